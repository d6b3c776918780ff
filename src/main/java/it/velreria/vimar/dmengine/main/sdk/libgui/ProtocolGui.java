package it.velreria.vimar.dmengine.main.sdk.libgui;

/**
 * Message codes and the Bundle keys sent with them. Sender and receiver must use the same values.
 */
public class ProtocolGui {
	//TAGS
	/**
	 * <b>DESCR:</b> Set a user menu<br>
	 */
	public static final int MSG_GET_MENU = 2003;
	/**
	 * <b>DESCR:</b> Set a user theme<br>
	 */
	public static final int MSG_GET_THEME = 2004;
	/**
	 * <b>DESCR:</b> Set a user images<br>
	 */
	public static final int MSG_GET_IMAGES = 2005;
	/**
	 * <b>BUNDLE_MSG_RESULT:</b> result for requested method<br>
	 * <b>USE_ON:</b> MSG_GET_MENU, MSG_GET_THEME, MSG_GET_IMAGES<br>
	 */
	public static final String BUNDLE_MSG_RESULT = "msg_result";
	/**
	 * <b>BUNDLE_MSG_MENU:</b> arraylist interface menu items<br>
	 * <b>USE_ON:</b> MSG_GET_MENU<br>
	 */
	public static final String BUNDLE_MSG_MENU = "msg_menu";
	/**
	 * <b>BUNDLE_MSG_THEME:</b> interface theme parameters<br>
	 * <b>USE_ON:</b> MSG_GET_THEME<br>
	 */
	public static final String BUNDLE_MSG_THEME = "msg_theme";
	/**
	 * <b>BUNDLE_MSG_IMAGES:</b> interface images parameters<br>
	 * <b>USE_ON:</b> MSG_GET_IMAGES<br>
	 */
	public static final String BUNDLE_MSG_IMAGES = "msg_images";
	/**
	 * <b>BUNDLE_MSG_IMAGE_IDS:</b> interface images ids<br>
	 * <b>USE_ON:</b> MSG_GET_IMAGES<br>
	 */
	public static final String BUNDLE_MSG_IMAGE_IDS = "msg_image_ids";
	/**
	 * <b>BUNDLE_MSG_MESSAGE:</b> message parameters<br>
	 */
	public static final String BUNDLE_MSG_MESSAGE = "msg_message";
	/**
	 * <b>BUNDLE_MSG_THEME_ID:</b> theme id<br>
	 */
	public static final String BUNDLE_MSG_THEME_ID = "msg_theme_id";

}
