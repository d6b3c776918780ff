/*
 * Dispatches messages arriving from the DM service to an OnMessageReceivedListenerModule, using
 * their what code from 1001 to 1009 with one listener callback per code. Unknown codes are
 * ignored, and while no listener is set every message is dropped. The listener comes from the
 * constructor or from setOnMessageReceiveListener, and it can be replaced at any time.
 */
package it.velreria.vimar.dmengine.module.sdk.libmodule.service.client;

import android.content.Context;
import android.os.Message;

import it.velreria.vimar.dmengine.module.sdk.libcommons.service.client.MessagesHandlerCommon;

public class MessagesHandlerModule extends MessagesHandlerCommon {
    
    private OnMessageReceivedListenerModule onMessageReceivedListenerModule;

    public MessagesHandlerModule(Context context) {
        super(context);
    }
    
    public MessagesHandlerModule(Context context, OnMessageReceivedListenerModule onMessageReceivedListenerModule) {
        super(context);
        this.onMessageReceivedListenerModule = onMessageReceivedListenerModule;
    }
    
    @Override
    public void handleMessage(Message msg) {
        
        if (onMessageReceivedListenerModule != null) {
            // The data Bundle is given the app's class loader so any Parcelables inside can be
            // unmarshalled with the app's classes when the listener reads them.
            msg.getData().setClassLoader(getContext().getClassLoader());
            switch (msg.what) {
				case 1001: // register client
					onMessageReceivedListenerModule.onRegisterClientReceived(msg);
					break;
				case 1002: // unregister client
					onMessageReceivedListenerModule.onUnregisterClientReceived(msg);
					break;
				case 1003: // renewal packages
					onMessageReceivedListenerModule.onGetRenewalPackagesReceived(msg);
					break;
				case 1004: // status update
					onMessageReceivedListenerModule.onStatusUpdateReceived(msg);
					break;
				case 1005: // get status
					onMessageReceivedListenerModule.onGetStatusReceived(msg);
					break;
				case 1006: // feedback data
					onMessageReceivedListenerModule.onSendFeedbackDataReceived(msg);
					break;
				case 1007: // purchase notify
					onMessageReceivedListenerModule.onSendPurchaseNotifyDataReceived(msg);
					break;
				case 1008: // market service update
					onMessageReceivedListenerModule.onMarketServiceUpdateReceived(msg);
					break;
				case 1009: // markets
					onMessageReceivedListenerModule.onGetMarketsReceived(msg);
					break;
				default:
					break;
				}
        }
    }
    
	/**
	 * Passing null turns dispatch off; DMServiceBridgeModule uses this setter to attach its
	 * listener after the binder has already built the handler.
	 */
	public void setOnMessageReceiveListener(OnMessageReceivedListenerModule onMessageReceivedListenerModule) {
        this.onMessageReceivedListenerModule = onMessageReceivedListenerModule;
    }
	

}
