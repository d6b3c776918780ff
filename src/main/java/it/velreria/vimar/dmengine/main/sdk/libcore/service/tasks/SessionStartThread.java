/*
 * Starts a server session on a background thread and reports the outcome as a 4000 Message through
 * the Messenger in the extras Bundle. Three constructors fill timeout, user age and gender, which
 * default to 0, 0 and an empty string when not given. run replies noConnection at once if the
 * quick network check fails. Otherwise doSessionStart calls the server with those three values,
 * maps dm-result to ok, error or killApp, and sends one reply.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.platform.ServerConnectionInterface;
import it.velreria.vimar.lib.model.VimarCommonUtils;

import java.io.IOException;
import java.util.HashMap;

public class SessionStartThread extends Thread {

	private Context context;
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	private Bundle extras;
	/**
	 * Passed to sessionStart as given; it is 0 when the two-argument constructor is used.
	 */
	private int timeout;
	private int userAge;
	private String userGender;
	private static final String NAME = "SessionStartThread";
	private static final String TAG = SessionStartThread.class.getSimpleName();

	public SessionStartThread(Context context, Bundle intentExtra, int timeout) {

		this.context = context;
		setName(NAME);
		this.context = context;
		this.extras = intentExtra;
		this.timeout = timeout;
		this.userAge = 0;
		// Defaults to an empty string rather than null, so the server call always receives a
		// string from these two constructors.
		this.userGender = "";
	}

	public SessionStartThread(Context context, Bundle intentExtra) {
		this.context = context;
		setName(NAME);
		this.context = context;
		this.extras = intentExtra;
		this.timeout = 0;
		this.userAge = 0;
		this.userGender = "";

	}

	/**
	 * userAge and userGender are stored as passed, so a null gender reaches the server call
	 * unchanged.
	 */
	public SessionStartThread(Context context, Bundle intentExtra, int timeout, int userAge, String userGender) {
		this.context = context;
		setName(NAME);
		this.context = context;
		this.extras = intentExtra;
		this.timeout = timeout;
		this.userAge = userAge;
		this.userGender = userGender;

	}

	public void run() {
		Log.d(TAG, "sessionstart");
		if (!VimarCommonUtils.fastNetworkCheck(context)) {

			Message reply = Message.obtain(null, 4000);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", "noConnection");
			bundle.putString("msg_message", "noConnection");
			bundle.putSerializable("msg_configuration_infos", null);
			reply.setData(bundle);

			try {
				Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
				appMessenger.send(reply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			doSessionStart();
		}
	}

	public void doSessionStart() {

		HashMap<String, String> sessionStartCheckResults = null;

		try {
			Log.d(TAG, "sessionstart");
			// If this throws an IOException, the result stays null. The fields are then set to
			// "noConnection" and the 4000 reply below carries them.
			sessionStartCheckResults = ServerConnectionInterface.sessionStart(timeout, userAge, userGender);

		} catch (IOException e) {
			e.printStackTrace();

			bundleMsgResult = "noConnection";
			bundleMsgMessage = e.getMessage();
		}

		// Only a returned map overrides the noConnection values set in the catch above.
		if (sessionStartCheckResults != null) {
			if (sessionStartCheckResults.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";

			} else if (sessionStartCheckResults.get("dm-result").compareTo("error") == 0) {
				bundleMsgResult = "error";
				bundleMsgMessage = sessionStartCheckResults.get("dm-returnMessage");

			} else {
				bundleMsgResult = "killApp";
				bundleMsgMessage = sessionStartCheckResults.get("dm-returnMessage");
			}
		}

		// Send the Message back to the Activity
		Message reply = Message.obtain(null, 4000);
		Bundle bundle = new Bundle();
		bundle.putSerializable("msg_uuid", extras.getString("uuid"));
		bundle.putString("msg_result", bundleMsgResult);
		bundle.putString("msg_message", bundleMsgMessage);
		reply.setData(bundle);
		try {
			Messenger appMessenger = (Messenger) extras.getParcelable("messenger");
			appMessenger.send(reply);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
