/*
 * Turns an incoming push payload into one or two messages for the client's Messenger, without any
 * network call or network check. doProcessPushMessageCheck parses message with PushMessageParser;
 * when the result has an aps part, its alert, badge and sound go out in a 3000 message, and when
 * messagexml is not null it is forwarded in a 3010 message. The APS message, if any, is sent
 * before the statement one. Each message gets a fresh random UUID instead of the caller's uuid.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.dataclasses.PushMessage;
import it.velreria.vimar.dmengine.main.sdk.libcore.parsers.PushMessageParser;

import java.util.UUID;

public class ProcessPushMessageThread extends Thread{
	private static final String NAME = "ProcessPushMessageThread";
	private static final String TAG = ProcessPushMessageThread.class.getSimpleName();
	private Bundle extras;
	private String message;
	private String messagexml;
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	/**
	 * Set from extras in doProcessPushMessageCheck and used by both send helpers, so those helpers
	 * must run after it is set.
	 */
	Messenger clientMessenger;
	
	
	/**
	 * Only extras, message and messagexml are kept; extras must hold the client Messenger under
	 * "messenger".
	 */
	public ProcessPushMessageThread( Context context,Bundle extras,String message, String messagexml) {
		setName(NAME);
		
		
		this.extras 			= extras;
		this.message			= message;
		this.messagexml			= messagexml;
		
	}
	
	@Override
	public void run() {

		// run passes its own fields, but doProcessPushMessageCheck can also be called directly
		// with other strings.
		doProcessPushMessageCheck(message, messagexml);
	}
	
    public void doProcessPushMessageCheck(String message, String messagexml){
    	PushMessageParser parser = new PushMessageParser(message);
    	PushMessage msg = parser.obtainData();
    	
    	clientMessenger = ((Messenger)extras.get("messenger"));
    	
    	if (msg.getAps() != null)
    		doProcessPushMessageAPS(msg.getAps().getAlert(), msg.getAps().getBadge(), msg.getAps().getSound());
    	
    	if (messagexml != null){
    		doProcessPushMessageStatment(messagexml);
    	}
    	
    	
        
    }
   
    private void doProcessPushMessageAPS(String alert, int badge, String sound){
   	 
    	Message msg = Message.obtain(null, 3000);
		 Bundle bundle = new Bundle();
		 bundle.putString("msg_uuid", UUID.randomUUID().toString());
		 // Each key is added only when it has a value: alert when not null, badge when above 0,
		 // sound when not null and not empty; for example badge 0 and a null sound give a bundle
		 // with only uuid and alert.
		 if (alert != null) 
			 bundle.putString("msg_push_alert",alert);
		 if (badge > 0)
			 bundle.putInt("msg_push_badge", badge);
		 if (sound != null && sound.length() > 0)
			 bundle.putString("msg_push_sound",sound);
		 
		 
		 msg.setData(bundle);
		 try {
         	
         	clientMessenger.send(msg);
         
         } catch (RemoteException e) {
         	
         	// A failed send is only logged as a warning, and the statement message is still
         	// attempted afterwards.
         	Log.w(TAG,"Remote Exception "+e);
         }
   }

    private void doProcessPushMessageStatment(String statement){
   	 
    	Message msg = Message.obtain(null, 3010);
		 Bundle bundle = new Bundle();
		 bundle.putString("msg_uuid", UUID.randomUUID().toString());
		 // The statement XML is forwarded unparsed, exactly as received.
		 bundle.putString("msg_push_statement",statement);
		 msg.setData(bundle);
		 try {
         	
         	clientMessenger.send(msg);
         
         } catch (RemoteException e) {
         	
         	Log.w(TAG,"Remote Exception "+e);
         }
   }
}
