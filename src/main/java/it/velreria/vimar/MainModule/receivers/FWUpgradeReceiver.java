/*
 * On the firmware action, sets the FW_UPDATE system flag to 1 through ContentDataWrapper. Other
 * actions and any exception leave the flag unchanged.
 */
package it.velreria.vimar.MainModule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;

public class FWUpgradeReceiver extends BroadcastReceiver {

	public static final String FIRMWARE_ACTION = "com.vimar.action.ACTION_FIRMWARE";
	public static final String FIRMWARE_DOWNLOAD = "com.vimar.action.ACTION_DOWNLOAD";
	public static final String FIRMWARE_INTENT = "DN";
	private static final String TAG = FWUpgradeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Calling equals on the constant also covers an intent with a null action.
			if (FIRMWARE_ACTION.equals(intent.getAction())) {
				intent.getBooleanExtra(FIRMWARE_INTENT, true);

				ContentDataWrapper wrapper = new ContentDataWrapper(context);
				StatusFlagDTO fw = wrapper.getSystemFlag("FW_UPDATE");

				// The flag is written only if it already exists in the store; no new flag is
				// created.
				if (fw != null)  {
					fw.setValue(1);
					wrapper.setSystemFlag(fw);
				}


			}
		} catch (Exception e) {
		}

	}

}
