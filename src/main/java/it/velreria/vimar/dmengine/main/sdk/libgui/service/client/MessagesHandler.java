/*
 * Routes each message from the service to one callback on a listener, chosen by the message's what
 * code. The listener comes from the two-argument constructor or from setOnMessageReceiveListener.
 * The bridge's listener-taking constructor calls that setter after the binder has built this
 * handler with the one-argument constructor. Until a listener is set, every message is dropped.
 * Codes outside the switch are ignored, and the only rewrite done here turns a killApp result into
 * noInstance before delivery.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.service.client;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.client.MessagesHandlerCore;

public class MessagesHandler extends MessagesHandlerCore {

	private final static String TAG = MessagesHandler.class.getSimpleName();
	
	/**
	 * This is a custom callback that will return the messages sent by the DMEngine service
	 */
	private OnMessageReceivedListener onMessageReceivedListenerGui;

	/**
	 * This is the class constructor.
	 *  
	 * @param context	The Android Context
	 * 
	 */
	public MessagesHandler(Context context) {
		// Leaves the listener null, so messages are discarded until setOnMessageReceiveListener is
		// called.
		super(context);
	}

	/**
	 * This is an alternative class constructor
	 *  
	 * @param context	The Android Context
     * @param onMessageReceivedListener callback instance on which the messages from DMService are returned
	 * 
	 */
	public MessagesHandler(Context context, OnMessageReceivedListener onMessageReceivedListener) {
		super(context);
		this.onMessageReceivedListenerGui = onMessageReceivedListener;
	}

	/**
	 * This method is called by the system to deliver the messages sent by the DMEngine service
	 * 
	 */
	@Override
	public void handleMessage(Message msg) {

		// A null listener skips the whole switch, including the class loader step, and nothing is
		// kept for later delivery.
		if (onMessageReceivedListenerGui != null) {
			// Sets the bundle's class loader to this app's before any callback reads it, so
			// Parcelable values in the data can be rebuilt with this app's classes.
			msg.getData().setClassLoader(getContext().getClassLoader());
			// Apart from 2020, each case passes the same Message on unchanged; the switch only
			// picks which callback receives it.
			switch (msg.what) {
			case 2010: onMessageReceivedListenerGui.onZoneListReceived(msg); break;
			case 2011: onMessageReceivedListenerGui.onZoneChangeReceived(msg); break;
			
			case 1001: onMessageReceivedListenerGui.onRegisterClientReceived(msg); break;
			case 1002: onMessageReceivedListenerGui.onUnregisterClientReceived(msg); break;
			case 2002: onMessageReceivedListenerGui.onCheckUpdateReceived(msg); break;
			case 1003: onMessageReceivedListenerGui.onGetRenewalPackagesReceived(msg); break;
			case 1004: onMessageReceivedListenerGui.onStatusUpdateReceived(msg); break;
			case 1005: onMessageReceivedListenerGui.onGetStatusReceived(msg); break;
			case 1006: onMessageReceivedListenerGui.onSendFeedbackDataReceived(msg); break;
			case 1007: onMessageReceivedListenerGui.onSendPurchaseNotifyDataReceived(msg); break;
			case 1008: onMessageReceivedListenerGui.onMarketServiceUpdateReceived(msg); break;
			case 1009: onMessageReceivedListenerGui.onGetMarketsReceived(msg); break;

			case 2001: onMessageReceivedListenerGui.onCheckRegistrationReceived(msg); break;
			
			case 2030: onMessageReceivedListenerGui.onInstanceToChoose(msg); break;
			case 2040: onMessageReceivedListenerGui.onRegistrationcodeInsert(msg); break;
			case 2020:
				// The null check guards compareToIgnoreCase. A result of killApp in any letter
				// case, such as KILLAPP, is replaced by noInstance in the same bundle, so
				// onInstanceChoosen never sees killApp.
				if (msg.getData().getString("msg_result") != null && 
						msg.getData().getString("msg_result").compareToIgnoreCase("killApp") == 0) {
					//killApp viene restituito come noInstance
					msg.getData().putString("msg_result", "noInstance");
					onMessageReceivedListenerGui.onInstanceChoosen(msg);
				} else {
					// Any other result, including a missing one, reaches the same callback
					// untouched.
					onMessageReceivedListenerGui.onInstanceChoosen(msg); 
				}
				break; 
			
			case 2070: Log.i (TAG, "XMLRETURNED");
				onMessageReceivedListenerGui.onPushTailXmlReceived(msg); break;
			case 3000: Log.i (TAG, "APS MESSAGE" );
				onMessageReceivedListenerGui.onPushMessageAPSReceived(msg); break;
			case 3010: Log.i (TAG, "STATEMENT MESSAGE" ); 
				onMessageReceivedListenerGui.onPushMessageStatementReceived(msg); break;
			case 3020: Log.i (TAG, "MYDM REGISTRATION" );
				onMessageReceivedListenerGui.onMydmRegistrationReceived(msg); break;
			case 3030: Log.i (TAG, "REGISTER USERNAME" );
				onMessageReceivedListenerGui.onRegisterUsernameReceived(msg); break;
			case 3040: Log.i (TAG, "DEREGISTER USERNAME" );
				onMessageReceivedListenerGui.onDeregisterUsernameReceived(msg); break;
				
			case 4000: onMessageReceivedListenerGui.onSessionStartReceived(msg); break;
			case 4010: onMessageReceivedListenerGui.onSessionStopReceived(msg); break;
			case 4020: onMessageReceivedListenerGui.onSessionUpdateReceived(msg); break;
			case 4030: onMessageReceivedListenerGui.onSessionLogEventReceived(msg); break;
			case 4040: onMessageReceivedListenerGui.onSessionLogEventCustom(msg); break;
			case 4050: onMessageReceivedListenerGui.onSessionLogDebugReceived(msg); break;
			case 4060: onMessageReceivedListenerGui.onSessionLogErrorReceived(msg); break;
			case 4080: onMessageReceivedListenerGui.onLocationUpdateReceived(msg); break;
			// Unlisted codes, such as 2003, end here and are dropped without notice.
			default: break;
			}
		}
	}

	/**
	 * 	This method sets the listener to which each message received will be returned
	 */
	public void setOnMessageReceiveListener(OnMessageReceivedListener onMessageReceivedListener) {
		// Replaces any earlier listener; passing null turns delivery off again.
		this.onMessageReceivedListenerGui = onMessageReceivedListener;
	}
	
}
