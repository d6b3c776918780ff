/*
 * Sends a push action and token to the server on a background thread through
 * ServerConnectionInterface.pushRegistration. run sends a 2050 message with "noConnection" when
 * fastNetworkCheck fails and otherwise calls doPushRegistrationCheck. That method maps the
 * answer's dm-result to ok, error or killApp and sends another 2050 message. Both replies go to
 * the Messenger under "messenger" in extras with the caller's "uuid", and the online outcome also
 * stays in the public bundleMsg fields.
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

public class PushRegistrationThread extends Thread{
	private final static String NAME = "PushRegistrationThread";
	private final static String TAG = PushRegistrationThread.class.getSimpleName();
	private Context context;
	private Bundle extras;
	private String pushAction;
	private String pushToken;
	/**
	 * Public and null until doPushRegistrationCheck runs; afterwards they hold the values that
	 * were sent in the reply.
	 */
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	
	/**
	 * extras must hold "uuid" and "messenger"; pushAction and pushToken are passed to the server
	 * as given.
	 */
	public PushRegistrationThread( Context context,Bundle extras,String pushAction, String pushToken) {
		this.context			= context;
		setName(NAME);
		this.context			= context;
		this.extras 			= extras;
		this.pushAction			= pushAction;
		this.pushToken			= pushToken;
		 
	}
	
	@Override
	public void run() {
		if(!VimarCommonUtils.fastNetworkCheck(context)){
			Message msg = Message.obtain(null, 2050);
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
			doPushRegistrationCheck();
		}
	}
	
    public void doPushRegistrationCheck(){
            HashMap<String, String> pushRegistrationCheckResults = null;
            
            try {
            	Log.i(TAG + " PARAMS", "PSUHACTION = " + pushAction);
            	Log.i(TAG + " PARAMS", "PUSHTOKEN = " + pushToken);

            	pushRegistrationCheckResults = ServerConnectionInterface.pushRegistration(pushAction,pushToken);
            	
				// This log reads the returned map, so it is reached only when pushRegistration did
				// not throw.
				Log.i(TAG + " call done", "PUSH REGISTRATION RESULTS = " + pushRegistrationCheckResults.get("dm-result"));

			} catch (IOException e) {
				e.printStackTrace();
				// After an IOException the results stay null; the 2050 reply below carries these fields.
				bundleMsgResult = "noConnection";
				bundleMsgMessage = e.getMessage();
			}
			 
			  
			
			if(pushRegistrationCheckResults != null){
				 // ok gives the fixed text "ok"; error passes on dm-returnMessage; any other
				 // dm-result is reported as "killApp" with dm-returnMessage.
				 if(pushRegistrationCheckResults.get("dm-result").compareTo("ok") == 0){
					 bundleMsgResult = "ok";
					 bundleMsgMessage = "ok";
				 }else if(pushRegistrationCheckResults.get("dm-result").compareTo("error") == 0){
					 bundleMsgResult = "error";
					 bundleMsgMessage = pushRegistrationCheckResults.get("dm-returnMessage");
				 }else{
					 bundleMsgResult = "killApp";
					 bundleMsgMessage = pushRegistrationCheckResults.get("dm-returnMessage");
				 }
			}
			 // Sent whether the server answered or the call failed. The reply carries no
			 // msg_configuration_infos key, unlike the offline one.
			 Message msg = Message.obtain(null, 2050);
			 Bundle bundle = new Bundle();
			 // uuid is stored with putSerializable here, while the offline reply uses putString;
			 // both carry the same string taken from extras.
			 bundle.putSerializable("msg_uuid", extras.getString("uuid"));
			 bundle.putString("msg_result", bundleMsgResult);
			 bundle.putString("msg_message", bundleMsgMessage);
			 msg.setData(bundle);
			
				try {
					Messenger mess = (Messenger)extras.getParcelable("messenger");
					// If send throws RemoteException, it is printed and the caller gets no reply,
					// though the public fields still hold the outcome.
					mess.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            
    }
}
