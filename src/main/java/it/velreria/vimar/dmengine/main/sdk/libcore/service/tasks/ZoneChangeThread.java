/*
 * Asks the server to switch to the zone code given at construction, on its own thread, and reports
 * through the Messenger under "messenger" in the extras, echoing "uuid" as "msg_uuid". run checks
 * the network first and answers offline with what code 2001 and "noConnection". Otherwise it calls
 * zoneChange and maps the "dm-result" field to a result string. Unlike the session threads, the
 * online path always sends a reply with what code 2011, including when the call throws.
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

public class ZoneChangeThread extends Thread {
	
	private Context context;
	private String zoneCode;
	private static final String NAME = "ZoneChangeThread";
	private Bundle extras;
	
	public ZoneChangeThread(Context context, Bundle extras, String zoneCode) {
		this.setName(NAME);
		this.context = context;
		this.extras = extras;
		this.zoneCode = zoneCode;
	}
	
	/**
	 * Private here, so the outcome leaves this class only through the reply bundle.
	 */
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;

	
	public void run() {
		if(!VimarCommonUtils.fastNetworkCheck(context)) {
			// The offline reply uses what code 2001, not the 2011 used on the online path.
			Message msgReturnFalse = Message.obtain(null, 2001);
			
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
			HashMap<String, String> zoneChangeResults = null;
			
			try {
				zoneChangeResults = ServerConnectionInterface.zoneChange(this.zoneCode);
			} catch (IOException e) {
				// An IOException yields "error" with the exception text. zoneChangeResults stays
				// null, so the branch below is skipped and this error is what gets sent.
				bundleMsgResult = "error";
				bundleMsgMessage = e.getMessage();
				
				e.printStackTrace();
			}
	
			// Mapping: "ok" gives ok/ok, "error" gives error, "noZone" gives "forbidden", and
			// anything else gives "killApp". Every case except ok carries "dm-returnMessage" as
			// the message.
			if(zoneChangeResults != null) {
				if(zoneChangeResults.get("dm-result").compareTo("ok") == 0) {
					bundleMsgResult = "ok";
					bundleMsgMessage = "ok";
				}
				else if(zoneChangeResults.get("dm-result").compareTo("error") == 0) {
					bundleMsgResult = "error";
					bundleMsgMessage = zoneChangeResults.get("dm-returnMessage");
				}
				else if(zoneChangeResults.get("dm-result").compareTo("noZone") == 0) {
					bundleMsgResult = "forbidden";
					bundleMsgMessage = zoneChangeResults.get("dm-returnMessage");
				}
				else {
					bundleMsgResult = "killApp";
					bundleMsgMessage = zoneChangeResults.get("dm-returnMessage");
				}
			}
			
			Message msgReturn = Message.obtain(null, 2011);
	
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
}
