package it.velreria.vimar.dmengine.main.sdk.libcore.service.client;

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
 * Binds to the DM service and registers this client once connected. The registration id it gets
 * back is sent as "clientId" with every later request.
 */
public class DMServiceBinderCore extends DMServiceBinderCommon {

	private static final String TAG = DMServiceBinderCore.class.getSimpleName();
	private ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			dmService = IDmService.Stub.asInterface(service);
			
			Bundle extra = new Bundle();
			extra.putString("uuid", UUID.randomUUID().toString());
			// The constructor gives super a MessagesHandlerCore, and this cast relies on that. Its
			// messenger is how the service sends replies back.
			extra.putParcelable("messenger", ((MessagesHandlerCore)getMessagesHandler()).getInMessenger());
			try {
				// If registerClient throws, registrationId keeps its previous value, and that
				// value is logged below.
				registrationId = dmService.registerClient(extra);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "LD: Registration Id: "+registrationId);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			dmService = null;
			// -1 marks "not registered"; requests made before a new connection carry it as
			// clientId.
			registrationId = -1;

			Log.i(TAG, "LD: Disconnected from service");		
		}

	};

	public DMServiceBinderCore(Context context){
		super(context, new MessagesHandlerCore(context));
	}

	public void doBindService(){
		context.bindService(new Intent("it.velreria.vimar.action.BIND").setPackage(context.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
		isBound = true;
		Log.i(TAG, "LD: Binding to Service");
	}

	public void doUnbindService(){					
		if(isBound){
			Bundle extra = new Bundle();
			extra.putString("uuid", UUID.randomUUID().toString());
			extra.putInt("clientId",registrationId);
			try {
				// the service may not be connected yet, or may have been disconnected
				if (dmService != null) {
					dmService.unregisterClient(extra);
				}
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
			}
			// Unbinding still happens when unregisterClient failed or the service never connected,
			// so isBound always ends up false.
			context.unbindService(serviceConnection);
			isBound = false;
			Log.i(TAG, "LD: Unbinding from Service");			
		}
	}


}
