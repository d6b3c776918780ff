/*
 * Reports a session event to the server on a background thread and answers the client through the
 * Messenger in the extras Bundle. The event code picks the reply's message code: EVENT, CUSTM and
 * DEBUG, matched without regard to case, each get their own code, and anything else falls to 4060.
 * run replies noConnection at once when the quick network check fails. Otherwise doSessionEvent
 * calls the server with code, name and value, maps dm-result to ok, error or killApp, and then
 * sends one reply.
 */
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

public class SessionEventThread extends Thread {

	/**
	 * eventCode is matched against these names ignoring case, so "event" and "EVENT" pick the same
	 * reply code.
	 */
	public enum eventCodeConstants {

		EVENT, CUSTM, DEBUG, ERROR
	};

	private Context context;
	private String eventCode;
	private String name;
	private String value;
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	private Bundle extras;
	private static final String NAME = "SessionEventThread";
	

	public SessionEventThread(Context context, Bundle intentExtra, String eventCode, String name, String value) {

		this.context = context;
		setName(NAME);
		this.context = context;
		this.extras = intentExtra;
		this.eventCode = eventCode;
		this.name = name;
		this.value = value;
	}

	/**
	 * value is left null here, so the server call receives a null value.
	 */
	public SessionEventThread(Context context, Bundle intentExtra, String eventCode, String name) {
		this.context = context;
		setName(NAME);
		this.context = context;
		this.extras = intentExtra;
		this.eventCode = eventCode;
		this.name = name;

	}

	public void run() {

		if (!VimarCommonUtils.fastNetworkCheck(context)) {

			Message reply = null;
			// eventCode must be non-null, since it is the receiver of equalsIgnoreCase both here
			// and in doSessionEvent.
			if (eventCode.equalsIgnoreCase(eventCodeConstants.EVENT.name()))
				reply = Message.obtain(null, 4030);
			else if (eventCode.equalsIgnoreCase(eventCodeConstants.CUSTM.name()))
				reply = Message.obtain(null, 4040);
			else if (eventCode.equalsIgnoreCase(eventCodeConstants.DEBUG.name()))
				reply = Message.obtain(null, 4050);
			else
				reply = Message.obtain(null, 4060);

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
			doSessionEvent();
		}
	}

	public void doSessionEvent() {

		HashMap<String, String> sessionEventResults = null;
		try {

			// If this throws an IOException, the result stays null. The fields are then set to
			// "noConnection" and the reply below carries them.
			sessionEventResults = ServerConnectionInterface.sessionEvent(eventCode, name, value);

		} catch (IOException e) {
			e.printStackTrace();

			bundleMsgResult = "noConnection";
			bundleMsgMessage = e.getMessage();

		}

		// "ok" gives ok; "error" and any other value pass on the server's dm-returnMessage, as
		// error or killApp respectively.
		if (sessionEventResults != null) {
			if (sessionEventResults.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";

			} else if (sessionEventResults.get("dm-result").compareTo("error") == 0) {
				bundleMsgResult = "error";
				bundleMsgMessage = sessionEventResults.get("dm-returnMessage");
			} else {
				bundleMsgResult = "killApp";
				bundleMsgMessage = sessionEventResults.get("dm-returnMessage");
			}
		}

		// Recomputes the code chosen in run so that the reply matches the event: "debug" gives
		// 4050, while "ERROR" or any unknown code gives 4060.
		int msgTypeEvent = 0;

		if (eventCode.equalsIgnoreCase(eventCodeConstants.EVENT.name()))
			msgTypeEvent = 4030;
		else if (eventCode.equalsIgnoreCase(eventCodeConstants.CUSTM.name()))
			msgTypeEvent = 4040;
		else if (eventCode.equalsIgnoreCase(eventCodeConstants.DEBUG.name()))
			msgTypeEvent = 4050;
		else
			msgTypeEvent = 4060;

		// Send the Message back to the Activity
		Message reply = Message.obtain(null, msgTypeEvent);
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
