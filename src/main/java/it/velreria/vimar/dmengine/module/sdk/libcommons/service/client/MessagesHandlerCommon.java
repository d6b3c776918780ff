package it.velreria.vimar.dmengine.module.sdk.libcommons.service.client;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

/**
 * Base class for manage the DM Service's messages. 
 * It's mean for developers not for DM-Service SDK functions
 *
 */
public class MessagesHandlerCommon extends Handler {

	/**
	 * Messenger that delivers incoming messages to this handler
	 */
	private Messenger inMessenger;

	/**
	 * The application context
	 */
	private Context context; 
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Creates the instance of MessageHandler
	 * @param context The application context
	 */
	public MessagesHandlerCommon(final Context context) {
		// The Messenger wraps this handler, so messages sent to it run in handleMessage on the
		// thread whose Looper was current when this object was constructed.
		this.inMessenger = new Messenger(this);
		this.context = context;
	}
		
	/**
	 * Returns the messenger
	 * @return the messenger passed to the server for send messages
	 */
	public Messenger getInMessenger() {
		// Always the same Messenger instance. This is the address the service sends its messages
		// back to.
		return inMessenger;
	}
}
