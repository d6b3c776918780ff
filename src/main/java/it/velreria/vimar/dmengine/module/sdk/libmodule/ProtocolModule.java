package it.velreria.vimar.dmengine.module.sdk.libmodule;

/**
 * Class used as communication protocol between DmService and modules
 *
 */
public class ProtocolModule {

	/**
	 * Messages type
	 */
	public static final int MSG_REGISTER_CLIENT = 1001;
	/**
	 * Message type codes shared with the service. Both sides must use the same numbers, so an
	 * existing value must not change, and a new type needs a code not yet used in this list.
	 */
	public static final int MSG_UNREGISTER_CLIENT = 1002;
	public static final int MSG_GET_RENEWAL_PACKAGES = 1003;		// Asks the server for Renewal Packages
	public static final int MSG_STATUS_UPDATE = 1004;		// Asks the server for sending status to module
	public static final int MSG_GET_STATUS = 1005;						// Asks the server for sending feedback informations
	public static final int MSG_SEND_FEEDBACK_DATA = 1006; 	// Send feedback data
	public static final int MSG_PURCHASE_NOTIFY = 1007;		// Send the purchaser a msg that the transaction is succesfull
	public static final int MSG_MARKET_SERVICE_UPDATE = 1008; 
	public static final int MSG_GET_MARKETS = 1009; 
	
	/**
	 * Message contents keys
	 */
	
	/**
	 * Registration id
	 */
	public static final String BUNDLE_MSG_REGISTRATION_ID = "msg_registration_id";
	
	/**
	 * any message string 
	 */
	public static final String BUNDLE_MSG_MESSAGE = "msg_message";

	/**
	 * message result value
	 */
	public static final String BUNDLE_MSG_RESULT = "msg_result";

	/**
	 * Client id
	 */
	public static final String BUNDLE_MSG_CLIENT_ID = "msg_client_id";

	/**
	 * The UUID. contains a String
	 */
	public static final String BUNDLE_MSG_UUID = "msg_uuid";
	
	/**
	 * Renewal options
	 */
	public static final String BUNDLE_MSG_RENEWAL_OPTIONS = "msg_renewal_options";
	
	
	/**
	 * DynamicMonetization-Service package SDK-AIDL complete intent action and category 
	 * for connecting to the service. 
	 */
	public static final String SERVICE_STANDARD_INTENT_ACTION_BIND = "it.velreria.vimar.action.BIND";
	/**
	 * A bind intent has to carry this category together with the action above to reach the
	 * DynamicMonetization service. Both strings must match what the service declares, so changing
	 * either one stops modules from binding.
	 */
	public static final String SERVICE_STANDARD_INTENT_CATEGORY_BINDER = "it.velreria.vimar.category.BINDER";
	
	/**
	 * call back parameter status
	 */
	public static final String BUNDLE_MSG_STATUS = "msg_status";

	/**
	 * call back parameter xml_feedbackData
	 */
	public static final String BUNDLE_MSG_XML_FEEDBACK = "msg_xml_feedback";

	/**
	 * credit used
	 */
	public static final String BUNDLE_MSG_SERVICE_CREDIT_USED = "msg_service_credit_used";

	/**
	 * service credits
	 */
	public static final String BUNDLE_MSG_SERVICE_CREDITS = "msg_service_credits";
	
	/**
	 * general - all messages
	 */
	public static final String BUNDLE_MSG_STAGE = "msg_stage";
	
	/**
	 * general - all messages
	 */
	public static final String BUNDLE_MSG_TECHNOLOGY = "msg_technology";
	
	/**
	 * service id chosen bye the user 
	 */
	public static final String BUNDLE_MSG_SERVICE_ID = "msg_service_id";
	
	/**
	 * service instance code chosen bye the user 
	 */
	public static final String BUNDLE_MSG_INSTANCE_CODE = "msg_instance_code";

	/**
	 * service group code chosen by the user 
	 */
	public static final String BUNDLE_MSG_GROUP_CODE = "msg_group_code";	
	
	/**
	 * service language to be shown to the user
	 */
	public static final String BUNDLE_MSG_LANGUAGE = "msg_language";
	
}
