/*
 * Registers a user with the username and password given to the constructor, on a background
 * thread, and reports the outcome through the Messenger under "messenger" in the extras. run first
 * calls fastNetworkCheck; offline it sends a 3020 message with result "noConnection", online it
 * calls doMydmRegistrationCheck. That method calls ServerConnectionInterface.mydmRegistration,
 * turns the dm-result into bundleMsgResult and bundleMsgMessage, and sends them in another 3020
 * message, so the caller tells the two paths apart only by the bundle contents.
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

public class MydmRegistrationThread extends Thread{

private static final String NAME = "MydmRegistrationThread";
private static final String TAG = MydmRegistrationThread.class.getSimpleName();
private Context context;
private Bundle extras;
private String username;
private String password;
/**
 * Public so the outcome can be read from the thread object after doMydmRegistrationCheck returns;
 * null until then.
 */
public String bundleMsgResult = null;
public String bundleMsgMessage = null;


	/**
	 * extras must carry "uuid" and "messenger"; username and password are kept only for the server
	 * call.
	 */
	public MydmRegistrationThread(Context context, Bundle extras, String username,String password) {
		this.context			= context;
		setName(NAME);
		
		this.extras 			= extras;
		this.username			= username;
		this.password			= password;
		
	}
	
	@Override
	public void run() {
		if(!VimarCommonUtils.fastNetworkCheck(context)){
			Message msg = Message.obtain(null, 3020);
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
			doMydmRegistrationCheck();
		}
	}
	
    public void doMydmRegistrationCheck(){
            HashMap<String, String> mydmRegistrationCheckResults = null;
            
            try {
            	Log.i(TAG + " PARAMS", "USERNAME = " + username);
            	// Only the username is logged; the password line prints a fixed mask.
            	Log.i(TAG + " PARAMS", "PASSWORD = ***");
            	mydmRegistrationCheckResults = ServerConnectionInterface.mydmRegistration(username, password);
            	
				// This log reads dm-result from the returned map, so it is reached only when
				// mydmRegistration did not throw.
				Log.i(TAG + " call done", "MYDM REGISTRATION RESULTS = " + mydmRegistrationCheckResults.get("dm-result"));

			} catch (IOException e) {
				// After an IOException the results stay null, so only these fields are set and
				// the 3020 reply below carries them.
				e.printStackTrace();
				bundleMsgResult = "noConnection";
				bundleMsgMessage = e.getMessage();
			}
			 
			  
			
			if(mydmRegistrationCheckResults != null){
				 // ok gives the fixed text "ok"; error passes on dm-returnMessage; any other
				 // dm-result is reported as "killApp" with dm-returnMessage.
				 if(mydmRegistrationCheckResults.get("dm-result").compareTo("ok") == 0){
					 bundleMsgResult = "ok";
					 bundleMsgMessage = "ok";
				 }else if(mydmRegistrationCheckResults.get("dm-result").compareTo("error") == 0){
					 bundleMsgResult = "error";
					 bundleMsgMessage = mydmRegistrationCheckResults.get("dm-returnMessage");
				 }else{
					 bundleMsgResult = "killApp";
					 bundleMsgMessage = mydmRegistrationCheckResults.get("dm-returnMessage");
				 }
			}
			 // Sent whether the server answered or the call failed.
			 Message msg = Message.obtain(null, 3020);
			 Bundle bundle = new Bundle();
			 // The online reply stores uuid with putSerializable and has no
			 // msg_configuration_infos key, unlike the offline reply.
			 bundle.putSerializable("msg_uuid", extras.getString("uuid"));
			 bundle.putString("msg_result", bundleMsgResult);
			 bundle.putString("msg_message", bundleMsgMessage);
			 msg.setData(bundle);
			
				try {
					// If send throws RemoteException, it is printed and the outcome remains only
					// in the public fields.
					Messenger mess = (Messenger)extras.getParcelable("messenger");
					mess.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
        
    }
}
