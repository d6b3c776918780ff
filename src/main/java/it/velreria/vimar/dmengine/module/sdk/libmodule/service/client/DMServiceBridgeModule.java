/*
 * Turns client requests into calls on the DM service reached through a DMServiceBinderModule. Each
 * request builds a Bundle with a fresh random uuid and the binder's registration id, calls the
 * matching IDmService method, and prints and then swallows any RemoteException. The calls return
 * nothing here; MessagesHandlerModule has matching reply codes that go to the listener. doBind
 * must come first and the connection must be up, because the calls dereference getDmService() with
 * no null check, and only sendPurchaseNotify catches the resulting exception. The three getDmData
 * methods instead read single named elements and return them directly.
 */
package it.velreria.vimar.dmengine.module.sdk.libmodule.service.client;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.DMServiceBinderCommon;
import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.DMServiceBridgeCommon;

import java.util.UUID;

public class DMServiceBridgeModule extends DMServiceBridgeCommon {
	

	/**
	 * Wraps an existing binder and attaches no listener, so any listener must already be on that
	 * binder's handler for replies to be dispatched.
	 */
	public DMServiceBridgeModule(DMServiceBinderCommon binder) {
		super(binder);
	}
	
	/**
	 * Creates its own binder, whose handler is built without a listener, and then wires the given
	 * listener into that handler.
	 */
	public DMServiceBridgeModule(Context context, OnMessageReceivedListenerModule messageReceivedListener) {
		
		super(new DMServiceBinderModule(context));
		((MessagesHandlerModule) getBinder().getMessagesHandler()).setOnMessageReceiveListener(messageReceivedListener);
	}
	
	public void doBind() {
		((DMServiceBinderModule) getBinder()).doBindService();
	}
	
	public void doUnbind() {
		((DMServiceBinderModule) getBinder()).doUnbindService();
	}	
    
	public void statusUpdate(String serviceId, String serviceCreditUsed, String serviceCredits) {
		Bundle statusUpdateExtras = new Bundle();
		statusUpdateExtras.putString("uuid", UUID.randomUUID().toString());
		// After a disconnect this id is -1.
		statusUpdateExtras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().statusUpdate(statusUpdateExtras, serviceId, serviceCreditUsed, serviceCredits);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void getStatus() {
		Bundle getStatusExtras = new Bundle();
		getStatusExtras.putString("uuid", UUID.randomUUID().toString());
		getStatusExtras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().getStatus(getStatusExtras);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void requestServiceOnDemand(String serviceId, String categoryId, int status) {

		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().requestServiceOnDemand(extras, serviceId, categoryId, status);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	public void downloadMarkets() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().downloadMarkets(extras);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendFeedbackData(String xml) {
		Bundle sendFeedbackDataExtras = new Bundle();
		sendFeedbackDataExtras.putString("uuid", UUID.randomUUID().toString());
		sendFeedbackDataExtras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().sendFeedbackData(xml);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void getRenewalPackages(String serviceId) {
		Bundle getRenewalPackagesExtras = new Bundle();
		getRenewalPackagesExtras.putString("uuid", UUID.randomUUID().toString());
		getRenewalPackagesExtras.putInt("clientId", getBinder().getRegistrationId());

		try {
			getBinder().getDmService().getRenewalPackages(getRenewalPackagesExtras, serviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * All eight strings go to the service unchanged. Unlike the other requests, this one catches
	 * every Exception, so a missing service handle is also only printed.
	 */
	public void sendPurchaseNotify(String serviceId, String renewal, String paymode,
								   String amount, String currency, String transactionid, String timestamp,
								   String info) {

		Bundle purchaseExtras = new Bundle();
		purchaseExtras.putString("uuid", UUID.randomUUID().toString());
		purchaseExtras.putInt("clientId", getBinder().getRegistrationId());

		try {
			getBinder().getDmService().sendPurchaseNotify(purchaseExtras, serviceId, renewal,
															paymode, amount, currency, transactionid,
															timestamp, info);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty string when the remote call throws, otherwise whatever the service returns
	 * for field_clientId; the username and password getters below follow the same pattern.
	 */
	public String getDmDataClientId() {
		String clientId = "";
		try {
			clientId = getBinder().getDmService().getDmDataElement("field_clientId");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return clientId;
	}

	public String getDmDataUsername() {
		String username = "";
		try {
			username = getBinder().getDmService().getDmDataElement("field_username");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return username;
	}

	public String getDmDataPassword() {
		String password = "";
		try {
			password = getBinder().getDmService().getDmDataElement("field_password");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return password;
	}
}
