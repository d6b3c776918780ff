package it.velreria.vimar.dmengine.module.sdk.libcommons.service.client;

/**
 * Class for manage the communication between the Application and the service binder 
 * 
 */
public class DMServiceBridgeCommon {

	/**
	 * The concrete implementation of Binder
	 */
	private DMServiceBinderCommon dmServiceBinderCommon;
	
	/**
	 * Get the instance of the concrete service binder
	 */
	protected DMServiceBinderCommon getBinder() {
		return dmServiceBinderCommon;
	}

	/**
	 * Creates the instance of the bridge passing the instance of Binder
	 * @param dmServiceBinderCommon the relative service binder
	 */
	public DMServiceBridgeCommon(final DMServiceBinderCommon dmServiceBinderCommon) {
		// The binder is fixed at construction and has no setter, so each bridge stays tied to one
		// binder for its lifetime.
		this.dmServiceBinderCommon = dmServiceBinderCommon;
	}
}
