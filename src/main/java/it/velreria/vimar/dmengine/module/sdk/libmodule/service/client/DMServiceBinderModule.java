package it.velreria.vimar.dmengine.module.sdk.libmodule.service.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.DMServiceBinderCommon;
import it.velreria.vimar.dmengine.module.sdk.libmodule.ProtocolModule;
import it.velreria.vimar.dmengine.module.sdk.serviceinterface.IDmService;

import java.util.UUID;

/**
 * Binds to the service behind the BIND action and registers this client, keeping the returned
 * registration id for later requests.
 */
public class DMServiceBinderModule extends DMServiceBinderCommon {
	private static final String TAG = DMServiceBinderModule.class.getSimpleName();
    private ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			dmService = IDmService.Stub.asInterface(service);
			Bundle registerClientExtras = new Bundle();
			// Every request gets a fresh random uuid. The messenger lets the service send replies
			// back to this module's message handler.
			registerClientExtras.putString("uuid", UUID.randomUUID().toString());
			registerClientExtras.putParcelable("messenger", ((MessagesHandlerModule) getMessagesHandler()).getInMessenger());
			try {
				registrationId = dmService.registerClient(registerClientExtras);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
			}
			
			Log.d(TAG, "LD: Registration Id: "+registrationId);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			dmService = null;
			// -1 is sent as clientId by every later request until the next connection registers
			// again.
			registrationId = -1;
			Log.i(TAG, "LD: Disconnected from service");

		}

    };


    public DMServiceBinderModule(Context context) {
		
		super(context, new MessagesHandlerModule(context));
	}
	
	public void doBindService() {
	    // With flags 0 the bind does not create the service; the callbacks fire only once it is
	    // running.
	    context.bindService(new Intent("it.velreria.vimar.action.BIND").addCategory(ProtocolModule.SERVICE_STANDARD_INTENT_CATEGORY_BINDER), serviceConnection, 0);
	    isBound = true;	 
	    Log.i(TAG, "LD: Binding to Service");
	}
	
	public void doUnbindService() {
	    // The service is told to drop this clientId before the connection is released.
	    if (isBound) {
			Bundle unRegisterExtras = new Bundle();
			unRegisterExtras.putString("uuid", UUID.randomUUID().toString());
			unRegisterExtras.putInt("clientId", registrationId);
			try {
				if (dmService != null) {
					dmService.unregisterClient(unRegisterExtras);
				}
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
			}
        	context.unbindService(serviceConnection);
	        isBound = false;
	        Log.i(TAG, "LD: Unbinding from Service");

	    }
	}

}
