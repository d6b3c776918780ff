/*
 * Checks the network and, when it is available, calls ServerConnectionInterface.pushAck with the
 * id held in message, logging the server's result, code and text. The dm-result decides the reply:
 * ok echoes the id and puts dm-returnMessage under msg_message_xml, error forwards
 * dm-returnMessage, and any other value becomes "killApp". An IOException sets result
 * "noConnection" with the exception text. Replies go to the Messenger stored under "messenger" in
 * extras, tagged with the caller's "uuid".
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
 * Sends a push message id to the server as an acknowledgement. Both paths send a message (what
 * 2070); the online outcome is also left in the public fields.
 */
public class PushAckThread extends Thread{
	private static final String NAME = "PushAckThread";
	private static final String TAG = PushAckThread.class.getSimpleName();
	private Context context;
	private Bundle extras;
	private String message;
	/**
	 * Filled only by doPushAckCheck; bundleMsgMessageXml is set only on an ok answer and is sent
	 * as null for every other outcome.
	 */
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	public String bundleMsgMessageXml = null;

	
	
	/**
	 * extras must hold "uuid" and "messenger"; message is the push id to acknowledge.
	 */
	public PushAckThread( Context context,Bundle extras,String message) {
		this.context			= context;
		setName(NAME);
		this.context			= context;
		this.extras 			= extras;
		this.message			= message;
	}
	
	@Override
	public void run() {
		if(!VimarCommonUtils.fastNetworkCheck(context)){
			Message msg = Message.obtain(null, 2070);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", "PushAckThread");
			bundle.putString("msg_message", "noConnection");
			// msg_configuration_infos appears, as null, only in this offline reply; the online
			// reply carries msg_message_xml instead.
			bundle.putSerializable("msg_configuration_infos", null);
			msg.setData(bundle);
			try {
				Messenger mess = (Messenger)extras.getParcelable("messenger");
				mess.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			doPushAckCheck();
		}
	}
	
    public void doPushAckCheck(){
            HashMap<String, String> pushAckCheckResults = null;
            
            try {
            	Log.i(TAG + " PARAMS", "MESSAGEID = " + message);
            	pushAckCheckResults = ServerConnectionInterface.pushAck(message);
            	
				// This log reads the returned map, so it is reached only when pushAck did not
				// throw.
				Log.i(TAG + " call done", "PUSH ACK RESULTS = " + pushAckCheckResults.get("dm-result") 
            			 + pushAckCheckResults.get("dm-returnCode") + pushAckCheckResults.get("dm-returnMessage"));

			} catch (IOException e) {
				e.printStackTrace();
				bundleMsgResult = "noConnection";
				bundleMsgMessage = e.getMessage();
				
			}
			 
			  
			
			if(pushAckCheckResults != null){
				 if(pushAckCheckResults.get("dm-result").compareTo("ok") == 0){
					 bundleMsgResult = "ok";
					 // On ok, msg_message echoes the id that was sent, so acknowledging id 42
					 // returns "42", and the server text moves to msg_message_xml.
					 bundleMsgMessage = message;
					 bundleMsgMessageXml = pushAckCheckResults.get("dm-returnMessage");
				 }else if(pushAckCheckResults.get("dm-result").compareTo("error") == 0){
					 Log.i(TAG,"notKILL");
					 bundleMsgResult = "error";
					 bundleMsgMessage = pushAckCheckResults.get("dm-returnMessage");
				 }else{
					 // Any dm-result other than ok or error is reported as "killApp".
					 Log.i(TAG,"killapp");
					 bundleMsgResult = "killApp";
					 bundleMsgMessage = pushAckCheckResults.get("dm-returnMessage");
				 }
			}      
			// Sent after every online outcome, including an IOException, where the result is
			// "noConnection".
			Message msg = Message.obtain(null, 2070);
			Bundle bundle = new Bundle();
			bundle.putString("msg_uuid", extras.getString("uuid"));
			bundle.putString("msg_result", bundleMsgResult);
			bundle.putString("msg_message", bundleMsgMessage);
			bundle.putString("msg_message_xml", bundleMsgMessageXml);
			msg.setData(bundle);
			try {
				((Messenger) extras.getParcelable("messenger")).send(msg);
			} catch (RemoteException e) {
				// A failed send is printed; the outcome then remains only in the public fields.
				e.printStackTrace();
			}
            
    }
}
