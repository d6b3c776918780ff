/*
 * Fetches the markets list from the server, stores the returned entity XML in the repository when
 * the reply is "ok", and replies to the caller's Messenger with a 1009 message. Without network it
 * replies "noConnection" and does not contact the server. The reply's result is "ok" with the
 * entity XML as message, "error" for a failed call, a missing "dm-result", or an "error" reply,
 * and "killApp" for any other value.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Each instance handles one request; the result fields live only for that run.
 */
public class GetMarketsThread extends Thread {
	private static final String TAG = GetMarketsThread.class.getSimpleName();
	private Context context;
	private Bundle extras;
	public static final String NAME = "GetMarketsThread";
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;

	public GetMarketsThread(Context context, Bundle extras) {
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
	}

	public void run() {
		if (!(VimarCommonUtils.fastNetworkCheck(context))) {
			Message msg = Message.obtain(null, 1009);
			Bundle data = new Bundle();

			data.putString("msg_uuid", extras.getString("uuid"));
			data.putString("msg_result", "noConnection");
			data.putString("msg_message", "noConnection");
			msg.setData(data);

			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			HashMap<String, String> results = null;

			try {
				results = ServerConnectionInterface.getMarkets();
			} catch (IOException e) {
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				e.printStackTrace();
			}
			// After an IOException the map is null, so this else branch replaces the exception
			// message with "RESULT IS NULL".
			if (results != null && results.get("dm-result") != null) {

				if (results.get("dm-result").compareTo("ok") == 0) {

					bundleMsgResult = "ok";
					// On success the message field carries the whole entity XML, not a status
					// text.
					bundleMsgMessage = results.get("entity");

					String xml = results.get("entity");

					
					// The XML is stored before the reply is sent, so the caller can read it from
					// the repository once "ok" arrives.
					DmServiceCommons.serviceRepositoryManager.setMarketsXML(xml);
					
				} else {
					// Se result uguale a Error
					if (results.get("dm-result").compareTo("error") == 0) {
						bundleMsgResult = "error";
						bundleMsgMessage = results.get("dm-returnMessage");
					} else {
						bundleMsgResult = "killApp";
						bundleMsgMessage = results.get("dm-returnMessage");
					}
				}
			} else {
				Log.e(TAG, "RESULT == NULL");
				bundleMsgResult = "error";
				bundleMsgMessage = "RESULT IS NULL";
			}

			Message msg = Message.obtain(null, 1009);
			Bundle data = new Bundle();

			data.putString("msg_uuid", extras.getString("uuid"));
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);

			msg.setData(data);

			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
