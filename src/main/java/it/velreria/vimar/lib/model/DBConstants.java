/*
 * Gathers the content URIs that the data classes here address, plus the fixed names stored in the
 * flag and settings tables. Each URI is the provider authority followed by one path segment. The
 * table URIs take ordinary queries and writes, while ContentDataWrapper sends the ACTION_* ones
 * through query() for joins and deletes. Setting names are grouped under the setting_type they are
 * filed with.
 */
package it.velreria.vimar.lib.model;

import android.net.Uri;

/**
 * Content URIs of DataAdapterProvider and the names and values stored in its tables. The strings
 * are written into vimaruserdb, so they must not change and must not contain quotes.
 */
public final class DBConstants {

	/**
	 * Authority and trailing slash shared by every URI below; appending a path such as "login"
	 * names a table or an action.
	 */
	private static final String BASE = "content://it.velreria.vimar.lib.providers.DataAdapterProvider/";

	/**
	 * Table URIs are used as they are for multi-row operations, or with an id appended through
	 * ContentUris.withAppendedId for one row, as in .../configurable_items/12.
	 */
	public static final Uri CONTENT_URI_USERS = Uri.parse(BASE + "utenti");
	public static final Uri CONTENT_URI_GROUPS = Uri.parse(BASE + "gruppi");
	public static final Uri CONTENT_URI_PERMISSIONS = Uri.parse(BASE + "permessi");
	public static final Uri CONTENT_URI_USER_GROUP = Uri.parse(BASE + "utente_gruppo");
	public static final Uri CONTENT_URI_PERMISSION_GROUP = Uri.parse(BASE + "permesso_gruppo");
	public static final Uri CONTENT_URI_LOGIN = Uri.parse(BASE + "login");
	public static final Uri CONTENT_URI_CONFIGURABLE_ITEMS = Uri.parse(BASE + "configurable_items");
	public static final Uri CONTENT_URI_SYSTEM_FLAGS = Uri.parse(BASE + "system_flags");
	public static final Uri CONTENT_URI_STATUS_FLAGS = Uri.parse(BASE + "status_flags");
	public static final Uri CONTENT_URI_NOTIFICATIONS = Uri.parse(BASE + "notifications");
	public static final Uri CONTENT_URI_MISSED_CALLS = Uri.parse(BASE + "missed_calls");
	public static final Uri CONTENT_URI_SETTINGS_COLLECTOR = Uri.parse(BASE + "settings_collector");

	// query-only actions: the selection is spliced into the provider's SQL
	public static final Uri ACTION_SELECT_GROUPS_FOR_USER = Uri.parse(BASE + "ACTION_SELECT_GROUPS_FOR_USER");
	public static final Uri ACTION_SELECT_USERS_FOR_GROUP = Uri.parse(BASE + "ACTION_SELECT_USERS_FOR_GROUP");
	public static final Uri ACTION_SELECT_GROUPS_FOR_PERMISSION = Uri.parse(BASE + "ACTION_SELECT_GROUPS_FOR_PERMISSION");
	public static final Uri ACTION_SELECT_PERMISSIONS_FOR_GROUP = Uri.parse(BASE + "ACTION_SELECT_PERMISSIONS_FOR_GROUP");
	/**
	 * ContentDataWrapper sends both delete actions through query(), not delete(), with a selection
	 * such as _id=12.
	 */
	public static final Uri ACTION_DELETE_GROUP_TRANSACTION = Uri.parse(BASE + "ACTION_DELETE_GROUP_TRANSACTION");
	public static final Uri ACTION_DELETE_USER_TRANSACTION = Uri.parse(BASE + "ACTION_DELETE_USER_TRANSACTION");

	// flags seeded with value 0 (volumes 1, RINGTONE_TIMEOUT 60000) when the database is created
	public static final String[] SYSTEM_FLAGS_LIST = {"OFFLINE", "AUDIO_OUT", "FW_UPDATE"};
	/**
	 * The names getStatusFlag looks up in status_flag_name; RINGTONE_VOLUME and SPEAKER_VOLUME
	 * back the volume getters.
	 */
	public static final String[] STATUS_FLAGS_LIST = {"MASTER", "WSV", "SDCARD", "HIDE_RECOVERY", "USER_ABSENT",
		"CONFIGURED_VTS10", "DOOR_OPEN", "BOOT_LOG", "SYSTEM_LOG", "VIDEO_ENTRYPHONE_LOG", "MESSAGE_BOARD_NOTIFICATION",
		"MISSED_CALLS_NOTIFICATION", "RINGTONE_TIMEOUT", "RINGTONE_VOLUME", "LINEOUT_VOLUME", "SPEAKER_VOLUME", "RELOAD_CONFIG"};

	// descriptions of the RINGTONE configurable items
	public static final String[] RINGTONE_CATEGORIES = {"Door call", "Intercom call", "Floor call"};

	// SETTING_LOCAL
	public static final String LOCAL_SETTINGS_LOCALE = "LOCAL_SETTINGS_LOCALE";
	/**
	 * TEMPERATURE_C and TEMPERATURE_F are the two values defined next to it.
	 */
	public static final String LOCAL_SETTINGS_TEMPERATURE = "LOCAL_SETTINGS_TEMPERATURE";
	public static final String TEMPERATURE_C = "C";
	public static final String TEMPERATURE_F = "F";
	/**
	 * setFirstInitDone stores it with value "1" under SETTING_LOCAL.
	 */
	public static final String FIRST_INIT_DONE = "FIRST_INIT_DONE";

	// SETIING_NET
	public static final String NET_SETTINGS_VTS10_NAME = "NET_SETTINGS_VTS10_NAME";
	public static final String NET_SETTINGS_WSV_IP = "NET_SETTINGS_WSV_IP";
	public static final String NET_SETTINGS_WSV_PORT = "NET_SETTINGS_WSV_PORT";
	public static final String NET_SETTINGS_WSV_MS = "NET_SETTINGS_WSV_MS";

	// SETTING_ENERGY_SAVE
	public static final String ENERGY_SAVE_SCREENSAVER_SWITCH = "ENERGY_SAVE_SCREENSAVER_SWITCH";
	/**
	 * Defined alongside the SCREENSAVER_TYPE_* values below.
	 */
	public static final String ENERGY_SAVE_SCREENSAVER_TYPE = "ENERGY_SAVE_SCREENSAVER_TYPE";
	public static final String ENERGY_SAVE_SCREENSAVER_GALLERY_PATH = "ENERGY_SAVE_SCREENSAVER_GALLERY_PATH";
	public static final String ENERGY_SAVE_SCREENSAVER_VIDEO_PATH = "ENERGY_SAVE_SCREENSAVER_VIDEO_PATH";
	public static final String ENERGY_SAVE_SCREENOFF_SWITCH = "ENERGY_SAVE_SCREENOFF_SWITCH";
	/**
	 * NotificationLedThread blinks only while this setting's value is exactly "1".
	 */
	public static final String ENERGY_SAVE_LED_SWITCH = "ENERGY_SAVE_LED_SWITCH";
	public static final String ENERGY_SAVE_USER_DEFINED = "ENERGY_SAVE_USER_DEFINED";
	/**
	 * The three type values defined next to ENERGY_SAVE_SCREENSAVER_TYPE.
	 */
	public static final String SCREENSAVER_TYPE_DATETIME = "DATETIME";
	public static final String SCREENSAVER_TYPE_SLIDESHOW = "SLIDESHOW";
	public static final String SCREENSAVER_TYPE_VIDEO = "VIDEO";

	// SETIING_MISSED_CALLS
	public static final String CALLS_SETTINGS_STATUS = "CALLS_SETTINGS_STATUS";
	public static final String CALLS_SETTINGS_SAVE_ON_SD = "CALLS_SETTINGS_SAVE_ON_SD";
	public static final String CALLS_SETTINGS_ANSWER_DELAY = "CALLS_SETTINGS_ANSWER_DELAY";
	// entries of the answer delay minutes spinner (0..4)
	public static final int CALLS_SETTINGS_MAX_MINUTES = 5;
}
