/*
 * Exposes the DM service's operations as plain method calls on top of a DMServiceBinderCore. Every
 * request follows one pattern: build a Bundle holding a fresh random uuid and the client id the
 * binder got at registration, call the matching method on the binder's IDmService proxy, and log
 * any RemoteException instead of throwing it. No request reads a return value, so outcomes reach
 * the caller only through the OnMessageReceivedListenerCore that the second constructor installs
 * on the binder's MessagesHandlerCore. Requests need the binder to be connected, so that it holds
 * a dmService.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.DMServiceBinderCommon;
import it.velreria.vimar.dmengine.module.sdk.libmodule.service.client.DMServiceBridgeModule;

import java.util.UUID;

public class DMServiceBridgeCore extends DMServiceBridgeModule {

	private static final String TAG = DMServiceBridgeCore.class.getSimpleName();


	/**
	 * Accepts any DMServiceBinderCommon, but doBind and doUnbind cast it to DMServiceBinderCore,
	 * so only that subclass supports them.
	 */
	public DMServiceBridgeCore(DMServiceBinderCommon dmServiceBinderCommon){
		super(dmServiceBinderCommon);
	}

	/**
	 * Creates its own binder, whose constructor supplies a MessagesHandlerCore; that makes the
	 * cast on the next line hold, and every reply the handler dispatches then goes to callback.
	 */
	public DMServiceBridgeCore(Context context, OnMessageReceivedListenerCore callback) {
		super(new DMServiceBinderCore(context));
		((MessagesHandlerCore)getBinder().getMessagesHandler()).setOnMessageReceiveListener(callback);
	}

	/**
	 * Binding goes through the binder's doBindService, which builds its own action intent and
	 * marks the binder bound.
	 */
	public void doBind(Intent intent) {
		((DMServiceBinderCore)getBinder()).doBindService();
	}

	/**
	 * Unregisters with the stored client id and then unbinds; a second call does nothing because
	 * the binder clears isBound.
	 */
	@Override
	public void doUnbind() {
		((DMServiceBinderCore)getBinder()).doUnbindService();
	}

	/**
	 * Example: with a registration id of 7, the Bundle holds a new random uuid string and clientId
	 * 7, while doRegistrationMode and registrationCode travel as separate arguments outside the
	 * Bundle.
	 */
	public void checkRegistration(boolean doRegistrationMode, String registrationCode) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		// A RemoteException is only logged, so the caller cannot tell a failed send from a sent
		// one.
		try {
			getBinder().getDmService().checkRegistration(extras, doRegistrationMode, registrationCode);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * Forwards resultsToDisplay and forceUpdate unchanged, alongside the standard uuid and
	 * clientId Bundle.
	 */
	public void checkUpdate(String resultsToDisplay, boolean forceUpdate) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().checkUpdate(extras, resultsToDisplay, forceUpdate);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}
	
	/**
	 * Overrides the module version with the same Bundle-plus-argument form, passing serviceId
	 * through.
	 */
	@Override
	  public void getRenewalPackages(String serviceId) {
	    Bundle extras = new Bundle();
	    extras.putString("uuid", UUID.randomUUID().toString());
	    extras.putInt("clientId", getBinder().getRegistrationId());
	    try {
	      getBinder().getDmService().getRenewalPackages(extras, serviceId);
	    } catch (RemoteException e) {
	      Log.e(TAG, "RemoteException: " + e.toString());
	    }
	  }

	/**
	 * Only the Bundle is sent, and its uuid differs on every call even when the request repeats.
	 */
	public void getZoneList() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().getZoneList(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * zoneCode is passed exactly as given, with no check here for null or empty.
	 */
	public void zoneChange(String zoneCode) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().zoneChange(extras, zoneCode);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * Like getZoneList, this sends only the Bundle.
	 */
	public void getInstanceList() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().getInstanceList(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * The credentials go to the service as separate string arguments, not inside the Bundle, and
	 * this class does not keep them.
	 */
	public void mydmRegistration(String username, String password) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().mydmRegistration(extras, username, password);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * pushAction and pushToken are forwarded unchanged; this class interprets neither.
	 */
	public void pushRegistration(String pushAction, String pushToken) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().pushRegistration(extras, pushAction, pushToken);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * The two debug lines record the binder and the current proxy; the proxy logs as null when the
	 * service is not connected.
	 */
	public void pushAck(String messageId) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		Log.d("DMServiceBridgeCore", "binder: " + getBinder().toString());
		Log.d("DMServiceBridgeCore", "dmservice: " + getBinder().getDmService());
		try {
			getBinder().getDmService().pushAck(extras, messageId);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	public void pushTail() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().pushTail(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * The local name differs from the remote method: it calls processPushMessage with both message
	 * and messagexml.
	 */
	public void processPushManagement(String message, String messagexml) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().processPushMessage(extras, message, messagexml);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * username, provider and providerUrl go to registerUsername in that order.
	 */
	public void registerUsername(String username, String provider, String providerUrl) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().registerUsername(extras, username, provider, providerUrl);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * Takes no username; the service gets only the Bundle carrying the stored clientId.
	 */
	public void deregisterUsername() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().deregisterUsername(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * sessionStart, sessionStartTimeoutParameter and sessionStartAllParameters call three distinct
	 * remote methods rather than overloads of one call.
	 */
	public void sessionStart() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().sessionStart(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	public void sessionStartTimeoutParameter(int timeout) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().sessionStartTimeoutParameter(extras, timeout);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * Calls sessionStartAllParameter, singular, on the service, with the arguments in the order
	 * timeout, userAge, userGender.
	 */
	public void sessionStartAllParameters(int timeout, int userAge, String userGender) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().sessionStartAllParameter(extras, timeout, userAge, userGender);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	public void sessionStop() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().sessionStop(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * Sends age and gender without a timeout.
	 */
	public void sessionUpdate(int userAge, String userGender) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().sessionUpdate(extras, userAge, userGender);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * The session log methods map to remote methods without the session prefix: logEvent,
	 * logDebug, logEventCustom and logError.
	 */
	public void sessionLogEvent(String name) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().logEvent(extras, name);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	public void sessionLogDebug(String name, String value) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().logDebug(extras, name, value);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	public void sessionLogEventCustom(String name, String parameters) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().logEventCustom(extras, name, parameters);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	public void sessionLogError(String errorCode, String errorDescription) {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().logError(extras, errorCode, errorDescription);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * The boxed Float values reach the proxy as they are, in the order latitude, longitude,
	 * orizontalAccuracy, altitude, verticalAccuracy.
	 */
	public void updateLocation(Float latitude, Float longitude, Float orizontalAccuracy, Float altitude, Float verticalAccuracy){
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().updateLocation(extras, latitude, longitude, orizontalAccuracy, altitude, verticalAccuracy);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
	}

	/**
	 * Sends only the Bundle, with no coordinates.
	 */
	public void resetLocation() {
		Bundle extras = new Bundle();
		extras.putString("uuid", UUID.randomUUID().toString());
		extras.putInt("clientId", getBinder().getRegistrationId());
		try {
			getBinder().getDmService().resetLocation(extras);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException: " + e.toString());
		}
		
	}

}
