package it.velreria.vimar.dmengine.module.sdk.libcommons.service.client;

import android.content.Context;

import it.velreria.vimar.dmengine.module.sdk.serviceinterface.IDmService;

/**
 * Common base class to manage the communication from the service binder.
 * It's mean for developers not for DM-Service SDK functions
 *
 */
public class DMServiceBinderCommon {

	/**
	 * Remote DM-Service
	 */
	protected IDmService dmService;
	
	/**
	 * The remote service interface. This class never assigns it, so it stays null unless a
	 * subclass sets dmService.
	 */
	public IDmService getDmService() {
		return dmService;
	}

	/**
	 * The application context
	 */
	protected Context context;
	
	/**
	 * The DM-Service registration id 
	 */
	protected int registrationId = -1;
	
	/**
	 * True if the service is bound
	 */
	protected boolean isBound;
	
	private MessagesHandlerCommon messagesHandlerCommon;
	
	/**
	 * Creates the object
	 * @param context The application context
	 * @param messageHandlerCommon the MessagesHandler for the concrete service
	 */
	public DMServiceBinderCommon(final Context context, final MessagesHandlerCommon messageHandlerCommon) {
		// Both references are stored as given, without null checks. A subclass reads context
		// directly because the field is protected.
		this.context = context;
		this.messagesHandlerCommon = messageHandlerCommon;
	}
	
	/**
	 * Returns the service registration id used by the client to communicate with DM-Service after the binding
	 * @return the service registration id
	 */
	public int getRegistrationId() {
		// -1 means no registration id has been set. This class never changes the value.
		return registrationId;
	}
	
	/**
	 * Returns the state of the service (bound or unbound) 
	 * @return true if the client is bound on the service, false otherwise
	 */
	public boolean isBound() {
		return isBound;
	}
	
	/**
	 * Returns the messages handler.
	 * @return the messages handler
	 */
	public MessagesHandlerCommon getMessagesHandler() {
		return messagesHandlerCommon;
	}
}
