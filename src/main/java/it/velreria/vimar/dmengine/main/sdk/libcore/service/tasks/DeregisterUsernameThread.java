/*
 * Asks the server to deregister the username and replies to the caller's Messenger with a 3040
 * message. Without network it replies "noConnection" and does not contact the server. Otherwise
 * doDeregisterUsernameCheck maps the server's "dm-result" into bundleMsgResult and
 * bundleMsgMessage: "ok" gives "ok", "error" gives "error" with the server message, and any other
 * value gives "killApp". The public fields keep the last outcome after the run ends.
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

/**
 * Thread that implements deregistrazione tasks
 * 
 * 
 */
public class DeregisterUsernameThread extends Thread {
	private Context context;
	private Bundle extras;
	private static final String TAG = DeregisterUsernameThread.class.getSimpleName();
	private static final String NAME = "DeregisterUsernameThread";
	/**
	 * Null until doDeregisterUsernameCheck assigns it, and still null if the server returns no map
	 * and no exception.
	 */
	public String bundleMsgResult;
	public String bundleMsgMessage;

	public DeregisterUsernameThread(Context context, Bundle extras) {
		bundleMsgResult = null; 
		bundleMsgMessage = null;

		this.context = context;
		this.setName(NAME);
		this.extras = extras;
	}

	public void run() {
		if (!(VimarCommonUtils.fastNetworkCheck(context))) {

			Message msg = Message.obtain(null, 3040);
			Bundle data = new Bundle();

			data.putString("msg_uuid", extras.getString("uuid"));
			data.putString("msg_result", "noConnection");
			data.putString("msg_message", "noConnection");
			data.putSerializable("msg_configuration_infos", null);
			
			msg.setData(data);

			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else {
			doDeregisterUsernameCheck();
		}

	}

	/**
	 * Public, so a direct call runs the server request and reply on the caller's thread instead of
	 * this one.
	 */
	public void doDeregisterUsernameCheck() {

		HashMap<String, String> deregisterUsernameCheckResults = null;

		try {
			deregisterUsernameCheckResults = ServerConnectionInterface.deregisterUsername();

			Log.i(TAG + " call done", "DEREGISTERUSERNAME RESULTS = " + deregisterUsernameCheckResults.get("dm-result"));
		} catch (IOException e) {
			e.printStackTrace();
			// These fields are set on an IOException; the 3040 reply below carries them.
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e.getMessage();
		}

		// When the call threw, the map is null and the "noConnection" values set in the catch are
		// what gets sent.
		if (deregisterUsernameCheckResults != null) {
			// The comparison is case-sensitive, so "OK" falls through to "killApp".
			if (deregisterUsernameCheckResults.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";				
			} else if (deregisterUsernameCheckResults.get("dm-result").compareTo("error") == 0) {
				bundleMsgResult = "error";
				bundleMsgMessage = deregisterUsernameCheckResults.get("dm-returnMessage");

			} else {
				// Example: a "dm-result" of "expired" becomes "killApp" with the server's return
				// message.
				bundleMsgResult = "killApp";
				bundleMsgMessage = deregisterUsernameCheckResults.get("dm-returnMessage");
			}
		}

		Message msg = Message.obtain(null, 3040);
		Bundle data = new Bundle();

		// The reply has no configuration infos entry, unlike the no-connection reply above.
		data.putSerializable("msg_uuid", extras.getString("uuid"));
		data.putString("msg_result", bundleMsgResult);
		data.putString("msg_message", bundleMsgMessage);
		
		msg.setData(data);

		try {
			((Messenger) extras.getParcelable("messenger")).send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
