/*
 * Holds the app's shared constants: storage paths, settings components, supported locales, module
 * package names with their update keys, policy and intent action strings, date format patterns and
 * device addresses. Most are compile-time literals. The external missed-calls path and the
 * ethernet settings package and class are computed by VimarCommonUtils when the class is first
 * initialised. A few arrays and audio levels are public and not final, so any code can change them
 * at run time.
 */
package it.velreria.vimar.lib.model;

import java.util.Locale;

public final class VimarConstants {
	// costanti di log
	public static final boolean log = false;
	
	// costanti kill and restart
	public static final String START_SYSTEM_LOG = "START SYSTEM LOG";
	public static final String STOP_SYSTEM_LOG = "STOP SYSTEM LOG";
	
	//PATH
	public static final String INTERNAL_PATH = "/sdcard";
	public static final String EXTERNAL_SDCARD_PATH_UVTS10_EMMC = "/mnt/ext_sd";
	public static final String EXTERNAL_SDCARD_PATH_VTS10 = "/mnt/sdcard/tflash";
	public static final String RECOVERY_SDCARD_PATH_UVTS10 = "/ext_sd";
	public static final String INTERNAL_MISSED_CALLS_PATH = "/sdcard/lost_calls";
	/**
	 * Evaluated once at class initialisation, so a card path that changes later is not picked up;
	 * the value is that path with /lost_calls appended.
	 */
	public static final String EXTERNAL_MISSED_CALLS_PATH = VimarCommonUtils.getExteranlSDPath()+"/lost_calls";
	public static final String MISSED_CALL_PREFIX = "VIMAR_VIDEO_";
	
	public static final String INTERNAL_SDCARD_PATH = "/mnt/sdcard";
	public static final String ELVOX = "ELVOX";
	
	//SETTINGS
	public static final String ETHERNET_SETTINGS_PACKAGE_VTS10 = "com.telechips.android.settings";
	public static final String ETHERNET_SETTINGS_CLASS_VTS10 = "com.telechips.android.settings.EthernetSettings";
	public static final String ETHERNET_SETTINGS_PACKAGE_UVTS10 = "com.android.settings";
	public static final String ETHERNET_SETTINGS_CLASS_UVTS10 = "com.android.settings.ethernet.EthernetSettings";
    /**
     * Chosen once by VimarCommonUtils during class initialisation and fixed for the life of the
     * process.
     */
    public static final String ETHERNET_SETTINGS_CLASS = VimarCommonUtils.getEthernetSettingClass();
    public static final String ETHERNET_SETTINGS_PACKAGE = VimarCommonUtils.getEthernetSettingsPackage();
    
    //LANGUAGE
    public static Locale defaultLocale = Locale.getDefault();
    /**
     * Language-only locales with no country; the array is not final and its elements can be
     * replaced. "iw" is the legacy Java code for Hebrew.
     */
    public static Locale[] LANGUAGES  = {new Locale("de"), // german 
										new Locale("en"), // english 
										new Locale("es"), // spanish 
										new Locale("fr"), // french 
										new Locale("it"), // italian
										new Locale("pl"), // polish
										new Locale("pt"), // portuguese
										new Locale("el"), // greek
										new Locale("iw"), // hebrew
										new Locale("ru"), // russian
										new Locale("tr"), // turkish
										new Locale("zh"), // chinese
													};
    /**
     * Every entry here also appears in LANGUAGES; Locale equality compares language, country and
     * variant, so these equal those entries.
     */
    public static Locale[] NOT_LATIN_LANGUAGES = {new Locale("el"), // greek
												new Locale("iw"), // hebrew
												new Locale("ru"), // russian
												new Locale("tr"), // turkish
												new Locale("zh"), // chinese
    };
    
  //MODULES
	public static final String DOMOTICS_MODULE = "it.velreria.vimar.domotics";
	/**
	 * Each module package name is followed by the key that pairs with it; the key strings,
	 * spelling included, must match exactly wherever they are read.
	 */
	public static final String DOMOTICS_UPDATE_KEY = "domotics_update_key";
    public static final String MAIN_MODULE = "it.velreria.vimar.MainModule";
	public static final String MAIN_MODULE_UPDATE_KEY = "main_module_update_key";
    public static final String FEED_READER_MODULE = "it.velreria.vimar.feedreader";
	public static final String FEED_READER_UPDATE_KEY = "feed_reeder_update_key";
    public static final String MESSAGE_BOARD_MODULE = "it.velreria.vimar.messageboard";
	public static final String MESSAGE_BOARD_UPDATE_KEY = "message_board_update_key";
	public static final String NEWS_MODULE = "it.velreria.vimar.news";
    public static final String NEWS_UPDATE_KEY = "news_upadate_key";
    public static  final String WEATHER_MODULE = "it.velreria.vimar.meteo";
	public static final String WEATHER_UPDATE_KEY = "weather_update_key";
	public static final String WEATHER_NEWS_MODULE = "it.velreria.vimar.meteonews";
	public static final String WEATHER_NEWS_UPDATE_KEY = "weather_news_update_key";
	public static final String VIDEO_ENTRY_PHONE_MODULE = "it.velreria.vimar.videoentryphone";
	public static final String VIDEO_ENTRY_PHONE_UPDATE_KEY = "video_entry_phone_update_key";
	
	//timeout
	public static final int MODULES_ASK_TO_UPDATE_TIME = 1000*60*60*24; // one day
	
	//COSTANTI CHIAVI
	public static final String ENTRYPOINT = "entrypoint";
    public static final String ENTRYPOINT_CAMERA = "telecamere";
	public static final String POLICY_ACCESS_TYPE = "ACCESS_POLICY";
	public static final String POLICY_HIDE_TYPE = "HIDE_POLICY";
	public static final String POLICY_HIDE_WHEN_OFFLINE_TYPE = "HIDE_WHEN_OFFLINE_POLICY";
	public static final String POLICY_UPDATE_TYPE = "UPDATE_POLICY";
	public static final String POLICY_HIDE_DOMOTIC = "domotica";
	/**
	 * Same string as ENTRYPOINT_CAMERA, so the two compare equal.
	 */
	public static final String POLICY_HIDE_CAMERA = "telecamere";
	public static final String POLICY_HIDE_VIDEOENTRYPHONE = "videocitofono";
	public static final String POLICY_HIDE_RECOVERY = "recovery";
	
	
	public static final int DEFAULT_VOLUME_LEVEL = 1;
	
	public static final String MJPG_AXIS = "MJPG_AXIS";
	public static final String MJPG_MOBOTIX = "MJPG_MOBOTIX";
	public static final String RTSP = "RTSP";
	
	/**
	 * Date pattern with two spaces between the date and the time; HH is 0–23.
	 */
	public static final String VIDEO_DESCRIPTION_FORMAT = "yyyy MM dd  HH:mm:ss"; 
	/**
	 * 45 seconds in milliseconds.
	 */
	public static final int DOORBELL_TIMEOUT = 45 * 1000;
	/**
	 * Fifteen names, TARGA1 to TARGA15, the same count as TARGA_ADDRESSES.
	 */
	public static final String[] VIDEOCAM_TARGAS = {"TARGA1","TARGA2","TARGA3","TARGA4","TARGA5","TARGA6","TARGA7","TARGA8","TARGA9","TARGA10","TARGA11","TARGA12","TARGA13","TARGA14","TARGA15"};
	/**
	 * Eighteen entries: F1, F2 and AUX1 to AUX16.
	 */
	public static final String[] ADDICTIONAL_FUNCTIONS = {"F1","F2","AUX1","AUX2","AUX3","AUX4","AUX5","AUX6","AUX7","AUX8","AUX9","AUX10","AUX11","AUX12","AUX13","AUX14","AUX15","AUX16"};
	public static final String[] ELVOX_STREAMS = {"main_stream", "sub_stream"};
	/**
	 * EEEE gives the full weekday name, and the embedded newline puts the day, month name and year
	 * on a second line.
	 */
	public static final String TOPBAR_DATE_FORMAT = "EEEE\ndd MMMM yyyy";
	/**
	 * Start, stop and resume commands for boot and video entry phone logging, alongside the system
	 * log pair at the top.
	 */
	public static final String START_BOOT_LOG = "START LOGGING BOOT EVENTS";
	public static final String START_VIDEO_ENTRYPHONE_LOG = "START LOGGING VIDEO ENTRYPHONE EVENTS";
	public static final String STOP_BOOT_LOG = "STOP LOGGING BOOT EVENTS";
	public static final String STOP_VIDEO_ENTRYPHONE_LOG = "STOP LOGGING VIDEO ENTRYPHONE EVENTS";
	public static final String RESUME_WRITING_BOOT_LOG_ON_SD_INSERTED  = "RESUME WRITING BOOT LOG ON SD INSERTED";
	public static final String RESUME_WRITING_VIDEO_ENTRYPHONE_LOG_ON_SD_INSERTED = "RESUME WRITING VIDEO ENTRYPHONE LOG ON SD INSERTED";
	public static final String RESUME_WRITING_SYSTEM_LOG_ON_SD_INSERTED = "RESUME WRITING SYSTEM LOG ON SD INSERTED";
	public static final String CAMERA_LOOP_PERIOD_KEY = "camera_loop_period_key";
	/**
	 * 5000 ms, declared as a long so it can go straight to millisecond APIs.
	 */
	public static final long CLOCK_UPDATE_PERIOD = 5000;
	/**
	 * kk runs 1–24, so 00:30 shows as 24:30; hh runs 1–12, so 13:05 shows as 01:05, and the
	 * pattern adds no AM/PM marker.
	 */
	public static final String CLOCK_TIME_FORMAT_KK = "kk:mm";
	public static final String CLOCK_TIME_FORMAT_AM_PM = "hh:mm";
	
	public static final int MIN_PASSWORD_LENGTH = 5;
	/**
	 * HH here is hours 0–23, as in VIDEO_FILE_FORMAT.
	 */
	public static final String EXPORT_FILE_FORMAT = "yyyy_MM_dd_HH_mm_ss";
	/**
	 * There are no separators within the time part, so 09:05:07 becomes 090507 here but 09_05_07
	 * in EXPORT_FILE_FORMAT.
	 */
	public static final String VIDEO_FILE_FORMAT = "yyyy_MM_dd_HHmmss";
	
	public static final String DEFAULT_RINGTONE_NAME = "Sweet_Bells.mp3";
	public static final String INTERNAL_RINGTONE_PATH = "/sdcard/ringtones";
	public static final String ANSWERING_MACHINE_MESSAGE_FILE_PATH = "/mnt/sdcard/answering_machine_voice_call";
	public static final String RING_BACK_ASSET_PATH = "ringback.mp3";
	public static final String RING_BACK_FILE_PATH = "/mnt/sdcard/ringback.mp3";
	public static final int MAX_EXTERNAL_RINGTONES = 3;
	/**
	 * 1000*60 gives 60,000 ms, one minute.
	 */
	public static final int DEFAULT_RINGTONE_TIMEOUT_MILLIS = 1000*60;
	
	public static final String STARTUP_DEVICE = "STARTUP DEVICE";
	public static final String SHUTDOWN_DEVICE = "SHUTDOWN DEVICE";
	public static final String EXTRA_SHOW_MISSED_CALLS_LAYOUT = "SHOW_MISSED_CALLS_LAYOUT";
	public static final String EXTRA_IGNORE_INTENT = "IGNORE_INTENT";
	public static final String DELETE_CACHE = "DOMOTIC_PURGE_CACHE";
	public static final String SHOW_VERSION = "SHOW_VERSION";
	
	/**
	 * Intent action strings; senders and receivers must use these exact values.
	 */
	public static final String ACTION_STOP_DOMOTICS_SERVICE ="vimar.intent.action.STOP_DOMOTICS_SERVICE";
	public static final String ACTION_FINISH_DOMOTICS_FOR_DETACH  = "vimar.intent.action.FINISH_DOMOTICS_FOR_DETACH" ;
	public static final String ACTION_KILL_AND_RESTART_DOMOTICS = "vimar.intent.action.KILL_AND_RESTART_DOMOTICS";
	
	public static final String SERVICE_ID_KEY = "service_id_key";
	public static final String EXTRA_DOWNLOAD_IN_PROGRESS_ = "DOWNLOAD_IN_PROGRESS_";
	
	//bundle extra
	public static final String EXTRA_PROC_ID = "PROC_ID";
	public static final String EXTRA_COM_TYPE = "COM_TYPE";
	public static final String EXTRA_RESTART_ACTIVITY = "RESTART_ACTIVITY";
	public static final String SKIP_NTOTIFICATION = "SKIP_NOTIFICATION";
	
	/**
	 * Input method ids in package/.Class form, where the leading dot makes the class name relative
	 * to the package.
	 */
	public static final String GREEK_KEYBOARD = "com.sql.greekkeyboard/.SoftKeyboard";
	public static final String CHINESE_KEYBOARD = "com.android.inputmethod.pinyin/.PinyinIME";
	public static final String LATIN_KEYBOARD = "com.android.inputmethod.latin/.LatinIME";

	// AEC_AIVOL
	public static int MIC1_VOL_VALUE = 1;
	/**
	 * These audio levels are public and not final, so any code can change them at run time.
	 */
	public static int MIC2_VOL_VALUE =1;
	public static int AXO_VOL_VALUE = 2;
	
	/**
	 * The casts are needed because these int literals exceed 127, the top of the signed byte
	 * range, so each is stored as a negative value, 0xFE as -2; the array itself is not final.
	 */
	public static byte[] TARGA_ADDRESSES = {(byte)0xFE,(byte)0xFD,(byte)0xFC,(byte)0xFB,(byte)0xFA,(byte)0xF9,(byte)0xF8,(byte)0xF7,(byte)0xF6,(byte)0xF5,(byte)0xF4,(byte)0xF3,(byte)0xF2,(byte)0xF1,(byte)0xF0};

	/**
	 * Scheme prefixes that include the ://, ready to put in front of a host.
	 */
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
}
