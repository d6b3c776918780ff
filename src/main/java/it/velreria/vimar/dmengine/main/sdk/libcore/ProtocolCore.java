/*
 * Defines the shared vocabulary of a message protocol: integer codes that identify kinds of
 * message, and string keys under which each message's values are stored in a bundle. Sender and
 * receiver must use the same constants, because codes and keys are both matched by exact value.
 * Each integer code here is distinct, so one switch over all of them is unambiguous.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore;

public class ProtocolCore {
	
	/**
	 * Session messages sit in the 4000 range, stepping by 10 from session start at 4000 to error
	 * logging at 4060.
	 */
	public static final int MSG_SESSION_START 						= 4000;
	public static final int MSG_SESSION_STOP 						= 4010;
	public static final int MSG_SESSION_UPDATE 						= 4020;
	public static final int MSG_SESSION_LOG_EVENT 					= 4030;
	public static final int MSG_SESSION_LOG_EVENT_CUSTOM 			= 4040;
	public static final int MSG_SESSION_LOG_DEBUG 					= 4050;
	public static final int MSG_SESSION_LOG_ERROR 					= 4060;	
	
	/**
	 * Check requests use 2001 and 2002, just below the 2010 zone codes.
	 */
	public static final int MSG_CHECK_REGISTRATION 					= 2001;
	public static final int MSG_CHECK_UPDATE 						= 2002;
		
	/**
	 * Push delivery codes use the 2000 range and stay apart from the 3000 range used for push
	 * setup below.
	 */
	public static final int MSG_PUSH_MESSAGE_RECEIVED 				= 2060;
	public static final int MSG_PUSH_XML_RETURNED 					= 2070;
	
	/**
	 * Declaration order does not follow numeric order here. The chosen-instance code 2020 is lower
	 * than the to-choose code 2030, and reset location at 4070 is lower than update location at
	 * 4080, so compare codes by value, never by position.
	 */
	public static final int MSG_ZONE_LIST 							= 2010;
	public static final int MSG_ZONE_CHANGE 						= 2011;
	public static final int MSG_INSTANCE_TO_CHOOSE 					= 2030;
	public static final int MSG_INSTANCE_CHOOSEN 					= 2020;
	public static final int MSG_UPDATE_LOCATION 					= 4080;
	public static final int MSG_RESET_LOCATION 						= 4070;	
		
	/**
	 * Push setup codes mix ranges, with the token code 2050 falling among the 2000-range messages
	 * by value.
	 */
	public static final int MSG_PUSH_APS 							= 3000;
	public static final int MSG_PUSH_STATEMENT 						= 3010;
	public static final int MSG_PUSH_TOKEN 							= 2050;
	
	public static final int MSG_REGISTRATIONCODE_INSERT 			= 2040;
	public static final int MSG_MYDM_REGISTRATION 					= 3020;
	
	public static final int MSG_REGISTER_USERNAME 					= 3030;
	public static final int MSG_DEREGISTER_USERNAME 				= 3040;
	
	/**
	 * Bundle keys follow, each a distinct string. Changing a string breaks any peer that still
	 * reads the old key.
	 */
	public static final String BUNDLE_MSG_CONFIGURATION_INFOS	= "msg_configuration_infos";
	public static final String BUNDLE_MSG_DM_REGISTRATION_CODE	= "msg_dm_registration_code";
	public static final String BUNDLE_MSG_REGISTRATION_CODE		= "msg_registration_code";
	public static final String BUNDLE_MSG_CLIENT_ID				= "msg_client_id";
	public static final String BUNDLE_MSG_TOKEN					= "msg_token";
	public static final String BUNDLE_MSG_NEW_THEMES 			= "msg_new_theme";
	public static final String BUNDLE_MSG_NEW_DM 				= "msg_new_dm";
	public static final String BUNDLE_MSG_NEW_MENU 				= "msg_new_menu";
	public static final String BUNDLE_MSG_OS_VERSION 			= "msg_os_version";
	public static final String BUNDLE_MSG_DEVICE_MODEL 			= "msg_device_model";
	public static final String BUNDLE_MSG_DM_VERSION			= "msg_dm_version";
	public static final String BUNDLE_MSG_LANGUAGE 				= "msg_language";
	public static final String BUNDLE_MSG_STAGE 				= "msg_stage";
	public static final String BUNDLE_MSG_TECHNOLOGY 			= "msg_technology";
	public static final String BUNDLE_MSG_PUSH_BADGE 			= "msg_push_badge"; 
	public static final String BUNDLE_MSG_PUSH_SOUND 			= "msg_push_sound";
	public static final String BUNDLE_MSG_PUSH_ALERT 			= "msg_push_alert";
	public static final String BUNDLE_MSG_PUSH_ID 				= "msg_push_id";
	public static final String BUNDLE_MSG_PUSH_STATEMENT 		= "msg_push_statement";	
	public static final String BUNDLE_MSG_MESSAGE_XML			= "msg_message_xml";
	
	public static final String BUNDLE_MSG_ZONE_LIST				= "msg_zone_list";
	public static final String BUNDLE_MSG_INSTANCE_LIST			= "msg_instance_list";
	public static final String BUNDLE_MSG_ZONE_CODE				= "msg_zone_code";
	public static final String BUNDLE_MSG_INSTANCE_CODE			= "msg_instance_code";
	
	public static final String BUNDLE_MSG_RESULT 				= "msg_result";
	public static final String BUNDLE_MSG_MESSAGE 				= "msg_message";
	public static final String BUNDLE_SHOW_RESULT				= "msg_show_result";
	public static final String BUNDLE_MSG_SIM 					= "msg_sim";
	
	public static final String BUNDLE_MSG_SCREEN_RESOLUTION		= "msf_screen_resolution";
	public static final String BUNDLE_MSG_CHANGE_ZONE			= "msg_change_zone";
	
	public static final String BUNDLE_MSG_SERVICE_ID			= "msg_service_id";
	
}
