/*
 * Answers a configuration request by reading the wired video cameras and additional functions from
 * ContentDataWrapper on a background thread. It converts them to ConfigItem lists tagged 0 and 1
 * respectively, and broadcasts both as parcelable extras. The fields are recreated on each
 * onReceive and then filled by the worker thread, so they hold only the latest request's data.
 */
package it.velreria.vimar.MainModule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.beans.ConfigItem;

import java.util.ArrayList;

/**
 * l'itf chiede le configurazioni cablate sul device
 * 
 */
public class VTS10ConfigRequestReceiver extends BroadcastReceiver {

	public static final String ACTION_MSG_CONFIG_UPDATE = "com.vimar.vts10itf.VTS10_CONFIG_UPDATE";
	public static final String EXTRA_ANALOG_CAMERAS = "ANALOG_CAMERAS_KEY";
	public static final String EXTRA_ADITIONAL_FUNCTIONS = "ADITIONAL_FUNCTIONS_KEY";

	private ArrayList<ConfigItem> cameras;
	private ArrayList<ConfigItem> functions;
	private ArrayList<ConfigurableItemDTO> items;

	@Override
	public void onReceive(Context context, Intent intent) {
		cameras = new ArrayList<ConfigItem>();
		functions = new ArrayList<ConfigItem>();

		// The queries run off the main thread, so onReceive returns before the reply broadcast is
		// sent.
		new Thread(new Runnable() {
			@Override
			public void run() {

				ContentDataWrapper wrapper = new ContentDataWrapper(context);
				// items is reused for both queries; after the second call it holds only the
				// ADDICTIONAL result.
				items = wrapper.getConfigurableItemByType("VIDEOCAM");
				if(items != null && !items.isEmpty()) {
					for (ConfigurableItemDTO item: items) {
						try {
							// Cameras without a targa are skipped, whereas additional functions
							// below are added whether or not theirs is null.
							if (item.getTarga() != null) {
								// Cameras carry their value as the first ConfigItem argument,
								// while functions carry their function field in the same position.
								ConfigItem configItem = new ConfigItem(item.getValue(), item.getTarga(), item.getDescription(),0);
								cameras.add(configItem);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				items = wrapper.getConfigurableItemByType("ADDICTIONAL");
				if(items != null && !items.isEmpty()) {
					for (ConfigurableItemDTO item: items) {
						try {

							ConfigItem configItem = new ConfigItem(item.getFunction(), item.getTarga(), item.getDescription(),1);
							functions.add(configItem);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// When a query returns null or nothing, its list is sent empty rather than
				// omitted, so the receiver always finds both keys.
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(EXTRA_ANALOG_CAMERAS, cameras);
				bundle.putParcelableArrayList(EXTRA_ADITIONAL_FUNCTIONS, functions);

				Intent sendingIntent = new Intent(ACTION_MSG_CONFIG_UPDATE);
				sendingIntent.putExtras(bundle);

				// Exactly one reply is broadcast per request, even if every item failed to
				// convert.
				context.sendBroadcast(sendingIntent);
			}
		}).start();
	}
}
