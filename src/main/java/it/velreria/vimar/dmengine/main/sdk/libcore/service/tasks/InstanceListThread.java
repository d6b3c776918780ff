/*
 * Fetches the instance list from the server on a background thread and returns the answer to the
 * caller through the Messenger stored under "messenger" in the extras. With no network, run
 * replies at once with what 2001 and result "noConnection". Otherwise it calls
 * ServerConnectionInterface.instanceList, maps the answer's dm-result into bundleMsgResult and
 * bundleMsgMessage, and sends them in a 2030 message. On ok, the message text is the server's
 * "entity" value.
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

public class InstanceListThread extends Thread{
	private final static String NAME = "InstanceListThread";
	private Context context;
	private Bundle extras;
	/**
	 * Filled by run from the server answer or from an IOException; both start null and are sent as
	 * null if nothing sets them.
	 */
	private String bundleMsgResult = null;
	private String bundleMsgMessage = null;
	
	
	public InstanceListThread(Context context, Bundle extras) {
		setName(NAME);
		
		this.context			= context;
		this.extras 			= extras;
		
	}
	
	@Override
	public void run() {
		
		if(!VimarCommonUtils.fastNetworkCheck(context)){
			Message msg = Message.obtain(null, 2001);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", "noConnection");
			bundle.putString("msg_message", "noConnection");
			bundle.putSerializable("msg_configuration_infos", null);
			msg.setData(bundle);
			try {
				Messenger mess = (Messenger)extras.getParcelable("messenger");
				mess.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			 HashMap<String, String> instanceListResults = null;
	            
	            try {
	            	instanceListResults = ServerConnectionInterface.instanceList();
				} catch (IOException e) {
					bundleMsgResult = "error";	
					bundleMsgMessage = e.getMessage();
					e.printStackTrace();
				}
				 
				  
				
				if(instanceListResults != null){
					 // Three outcomes: "ok" returns the entity, "error" returns dm-returnMessage,
					 // and any other dm-result becomes "killApp" with dm-returnMessage.
					 if(instanceListResults.get("dm-result").compareTo("ok") == 0){
						 bundleMsgResult = "ok";
					     bundleMsgMessage = instanceListResults.get("entity");
					 }else if(instanceListResults.get("dm-result").compareTo("error") == 0){
						 bundleMsgResult = "error";
						 bundleMsgMessage = instanceListResults.get("dm-returnMessage");
					 }else{
						 bundleMsgResult = "killApp";
						 bundleMsgMessage = instanceListResults.get("dm-returnMessage");
					 }
					 
				}
				Message msg = Message.obtain(null, 2030);
				Bundle bundle = new Bundle();
				bundle.putString("msg_uuid", extras.getString("uuid"));
				bundle.putString("msg_result", bundleMsgResult);
				bundle.putString("msg_message", bundleMsgMessage);
				// msg_configuration_infos is put as null on both the offline and the online path.
				bundle.putSerializable("msg_configuration_infos", null);
				msg.setData(bundle);
				try {
					Messenger mess = (Messenger)extras.getParcelable("messenger");
					mess.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		 }
		
	}
}
