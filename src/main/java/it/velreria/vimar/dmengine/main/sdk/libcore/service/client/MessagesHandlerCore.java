/*
 * Receives Messages on the client side and turns each message code into a call on an
 * OnMessageReceivedListenerCore. The binder passes the getInMessenger() result of this handler to
 * the service at registration. handleMessage first sets the Bundle's class loader and then
 * switches on msg.what. The listener comes from the two-argument constructor or from
 * setOnMessageReceiveListener, and while it is null every message is dropped.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.client;

import android.content.Context;
import android.os.Message;

import it.velreria.vimar.dmengine.module.sdk.libmodule.service.client.MessagesHandlerModule;

public class MessagesHandlerCore extends MessagesHandlerModule {

	/**
	 * Null until set; handleMessage tests it before touching the message.
	 */
	private OnMessageReceivedListenerCore onMessageReceivedListenerCore;

	/**
	 * Used by DMServiceBinderCore, which leaves the listener to be installed later through
	 * setOnMessageReceiveListener.
	 */
	public MessagesHandlerCore(Context context) {
		super(context);
	}

	public MessagesHandlerCore(Context context, OnMessageReceivedListenerCore onMessageReceivedListenerCore) {
		super(context);
		this.onMessageReceivedListenerCore = onMessageReceivedListenerCore;
	}

	@Override	
	public void handleMessage(Message msg) {
		if (onMessageReceivedListenerCore != null) {
			// Setting the app's class loader lets Parcelable values in the Bundle be rebuilt when
			// a callback reads them; without it, unmarshalling falls back to a loader that may not
			// know the app's classes.
			msg.getData().setClassLoader(getContext().getClassLoader());
			// message codes sent back by the DM service
			switch (msg.what) {
			// Most of codes 1001 to 1009 call methods that OnMessageReceivedListenerCore inherits
			// rather than declares, for example 1004 reaching onStatusUpdateReceived; only 1003 is
			// declared in this package's interface.
			case 1001:
				onMessageReceivedListenerCore.onRegisterClientReceived(msg);
				break;
			case 1002:
				onMessageReceivedListenerCore.onUnregisterClientReceived(msg);
				break;
			case 1003:
				onMessageReceivedListenerCore.onGetRenewalPackagesReceived(msg);
				break;
			case 1004:
				onMessageReceivedListenerCore.onStatusUpdateReceived(msg);
				break;
			case 1005:
				onMessageReceivedListenerCore.onGetStatusReceived(msg);
				break;
			case 1006:
				onMessageReceivedListenerCore.onSendFeedbackDataReceived(msg);
				break;
			case 1007:
				onMessageReceivedListenerCore.onSendPurchaseNotifyDataReceived(msg);
				break;
			case 1008:
				onMessageReceivedListenerCore.onMarketServiceUpdateReceived(msg);
				break;
			case 1009:
				onMessageReceivedListenerCore.onGetMarketsReceived(msg);
				break;
			case 2001:
				onMessageReceivedListenerCore.onCheckRegistrationReceived(msg);
				break;
			case 2002:
				onMessageReceivedListenerCore.onCheckUpdateReceived(msg);
				break;
			case 2010:
				onMessageReceivedListenerCore.onZoneListReceived(msg);
				break;
			case 2011:
				onMessageReceivedListenerCore.onZoneChangeReceived(msg);
				break;
			case 2020:
				onMessageReceivedListenerCore.onInstanceChoosen(msg);
				break;
			case 2030:
				onMessageReceivedListenerCore.onInstanceToChoose(msg);
				break;
			case 2050:
				onMessageReceivedListenerCore.onPushTokenReceived(msg);
				break;
			case 2060:
				onMessageReceivedListenerCore.onPushMessageReceived(msg);
				break;
			case 2070:
				onMessageReceivedListenerCore.onPushTailXmlReceived(msg);
				break;
			case 3000:
				onMessageReceivedListenerCore.onPushMessageAPSReceived(msg);
				break;
			case 3010:
				onMessageReceivedListenerCore.onPushMessageStatementReceived(msg);
				break;
			case 3020:
				onMessageReceivedListenerCore.onMydmRegistrationReceived(msg);
				break;
			case 3030:
				onMessageReceivedListenerCore.onRegisterUsernameReceived(msg);
				break;
			case 3040:
				onMessageReceivedListenerCore.onDeregisterUsernameReceived(msg);
				break;
			case 4000:
				onMessageReceivedListenerCore.onSessionStartReceived(msg);
				break;
			case 4010:
				onMessageReceivedListenerCore.onSessionStopReceived(msg);
				break;
			case 4020:
				onMessageReceivedListenerCore.onSessionUpdateReceived(msg);
				break;     
			case 4030:
				onMessageReceivedListenerCore.onSessionLogEventReceived(msg);
				break;     
			case 4040:
				onMessageReceivedListenerCore.onSessionLogEventCustom(msg);
				break;     
			case 4050:
				onMessageReceivedListenerCore.onSessionLogDebugReceived(msg);
				break;     
			case 4060:
				onMessageReceivedListenerCore.onSessionLogErrorReceived(msg);
				break;     
			case 4080:
				onMessageReceivedListenerCore.onLocationUpdateReceived(msg);
				break;
			// Any other code, such as 4070 between 4060 and 4080, is ignored without error.
			default:
				break;
			}
		}
	}

	/**
	 * Replaces any listener passed to the constructor; passing null stops dispatch.
	 */
	public void setOnMessageReceiveListener(
			OnMessageReceivedListenerCore onMessageReceivedListenerCore) {
		this.onMessageReceivedListenerCore = onMessageReceivedListenerCore;
	}

}
