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
 * Runs a session stop on its own thread and answers the Messenger stored under "messenger" in
 * extras, echoing the caller's "uuid" so the reply can be matched.
 */
public class SessionStopThread extends Thread {
	
	private Context context;
	private static final String NAME = "SessionStopThread";
	private Bundle extras;
	
	public SessionStopThread(Context context, Bundle extras) {
		this.context = context;
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
	}

	
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	public void run() {
				
		// When the device is offline, the server is not contacted and a 4010 reply with result
		// "noConnection" goes out at once.
		if(!VimarCommonUtils.fastNetworkCheck(context)) {
			
			Message msgReturnFalse = Message.obtain(null, 4010);
			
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
			this.doSessionStop();
		}
	}

	
	public void doSessionStop() {
		HashMap<String, String> sessionStopResults = null;
		
		try {
			sessionStopResults = ServerConnectionInterface.sessionStop();
		} catch (IOException e) {
			e.printStackTrace();
			bundleMsgResult = "noConnection";
			bundleMsgMessage = e.getMessage();
		}
		
		if(sessionStopResults != null) {
			// The server's dm-result maps to three outcomes: "ok", "error", and "killApp" for any
			// other value. The last two pass dm-returnMessage through as the message.
			if(sessionStopResults.get("dm-result").compareTo("ok") == 0) {
				bundleMsgResult = "ok";
				bundleMsgMessage = "ok";
			}
			else if(sessionStopResults.get("dm-result").compareTo("error") == 0) {
				bundleMsgResult = "error";
				bundleMsgMessage = sessionStopResults.get("dm-returnMessage");
			}
			else {
				bundleMsgResult = "killApp";
				bundleMsgMessage = sessionStopResults.get("dm-returnMessage");
			}
		
		}

		Message msgReturn = Message.obtain(null, 4010);
			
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
