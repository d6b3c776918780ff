package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the user's age and gender to the server on its own thread and answers the Messenger under
 * "messenger" in extras with a 4020 message carrying the caller's "uuid".
 */
public class SessionUpdateThread extends Thread {

	private Context context;
	private String userGender;
	private int userAge;
	private static final String NAME = "SessionUpdateThread";
	private Bundle extras;

	public SessionUpdateThread (Context context, Bundle extras, int userAge, String userGender) {
		this.context = context;
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
		this.userAge = userAge;
		this.userGender = userGender;
	}

	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;

	public void run() {
		// When offline, the server is not contacted and the reply carries "noConnection" as both
		// result and message.
		if(!VimarCommonUtils.fastNetworkCheck(context)) {
			Message msgReturnFalse = Message.obtain(null, 4020);

			Bundle b = new Bundle();
			b.putString("msg_uuid", extras.getString("uuid"));
			b.putString("msg_result", "noConnection");
			b.putString("msg_message", "noConnection");
			b.putSerializable("msg_configuration_infos", null);

			msgReturnFalse.setData(b);
			try {
				((Messenger)this.extras.getParcelable("messenger")).send(msgReturnFalse);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else {
			this.doSessionStart();
		}
	}

	public void doSessionStart() {
		HashMap<String, String> sessionParamsResults = null;

		try {
			sessionParamsResults = ServerConnectionInterface.sessionUpdate(userAge, userGender);
		} catch (IOException e) {
			e.printStackTrace();
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e.getMessage();
		}

		if(sessionParamsResults != null) {
			// Any dm-result other than "ok" or "error" is reported as "killApp". Both non-ok
			// outcomes pass the server's dm-returnMessage through as the message.
			if(sessionParamsResults.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";
			}
			else if(sessionParamsResults.get("dm-result").compareTo("error") == 0) {
				bundleMsgResult = "error";
				bundleMsgMessage = sessionParamsResults.get("dm-returnMessage");
			}
			else {
				bundleMsgResult = "killApp";
				bundleMsgMessage = sessionParamsResults.get("dm-returnMessage");
			}

		}

		Message msgReturn = Message.obtain(null, 4020);

		Bundle b = new Bundle();

		b.putSerializable("msg_uuid", extras.getString("uuid"));
		b.putString("msg_result", bundleMsgResult);
		b.putString("msg_message", bundleMsgMessage);

		msgReturn.setData(b);

		try {
			((Messenger)this.extras.getParcelable("messenger")).send(msgReturn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
