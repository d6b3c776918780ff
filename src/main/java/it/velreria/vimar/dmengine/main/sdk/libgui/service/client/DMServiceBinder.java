package it.velreria.vimar.dmengine.main.sdk.libgui.service.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.DMServiceBinderCommon;
import it.velreria.vimar.dmengine.module.sdk.serviceinterface.IDmService;

import java.util.UUID;

/**
 * This class has to handle the connection and disconnection to the binded service.
 * It mainly does these operations: 
 * - doBindService() - binds the client app to the service
 * - doUnbindService() - unregisters the client app and unbinds it from the service
 * - registers the client app with the service when the connection is established
 * Be care to always execute the doUnbindService() before the application is killed 
 */
public class DMServiceBinder extends DMServiceBinderCommon {
	
	/**
	 * Tag used for every log line of this binder.
	 */
	private final static String TAG = DMServiceBinder.class.getSimpleName();

	public DMServiceBinder(Context context) {
		// The binder owns this handler; DMServiceBridge reaches it through getMessagesHandler() to
		// attach the listener afterwards.
		super(context, new MessagesHandler(context));
	}
	
	/**
	 * This method binds the application to the service  
	 */
	public void doBindService () {
		try {
			// Prevents a second bind. isBound turns true as soon as the request is sent, before
			// onServiceConnected runs, so dmService may still be null while bound.
			if (!this.isBound) {
				context.bindService(new Intent("it.velreria.vimar.action.BIND").setPackage(context.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
				this.isBound = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "LD: Binding to Service" );
	}
	
	/**
	 * This method unbinds the application from the service.
	 * It is important to always execute this method 
	 */
	public void doUnbindService () {
		if (this.isBound) {
			
			//unregistra il dm engine client
			Bundle extras = new Bundle();
			// A new UUID on every call; the client to drop is identified by the registrationId got
			// at connection time.
			extras.putString("uuid", UUID.randomUUID().toString());
			extras.putInt("clientId", registrationId);
	    	try {
				// Unregistering comes before unbindService so the call still goes over a live
				// connection.
				if (dmService != null) dmService.unregisterClient(extras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
	    	// Detach existing connection.
			context.unbindService(serviceConnection);
			// Cleared so a later doBindService binds again.
			this.isBound = false;
            
			Log.i(TAG, "LD: Unbinding from Service" );
		} 
		
		
	}
	
	/**
	 * This serviceConnection stores the service reference and the clientId after registration
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		/**
		 * Called by the system when the connection to the service is established:
		 * registers this client with the service.
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Every DMServiceBridge call goes through this reference.
			dmService = IDmService.Stub.asInterface(service);

			Bundle extras = new Bundle();
			extras.putString("uuid", UUID.randomUUID().toString());
			// The service replies through this messenger; its messages arrive in
			// MessagesHandler.handleMessage.
			extras.putParcelable("messenger", ((MessagesHandler)getMessagesHandler()).getInMessenger());
	    	try {
				// If this throws, registrationId keeps its previous value.
				registrationId = dmService.registerClient(extras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Called by the system when the connection to the service is lost:
		 * clears the service reference and the registration id.
		 */
		@Override
		public void onServiceDisconnected(ComponentName className) {
			dmService = null;
			// -1 marks that no registration is held.
			registrationId = -1;
			Log.i(TAG, "LD: Disconnected from service" );
		}
	};
	
}
