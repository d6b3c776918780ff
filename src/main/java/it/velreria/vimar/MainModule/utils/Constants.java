package it.velreria.vimar.MainModule.utils;

import it.velreria.vimar.lib.model.VimarCommonUtils;

/**
 * Log files and the no-auto-startup file live on the SD card; like the card paths in
 * VimarConstants, they are fixed when this class loads.
 */
public class Constants {

	public static final String SYSTEM_LOG_FILE_PATH = VimarCommonUtils.getExteranlSDPath()+"/system_log.txt";
	public static final String BOOT_LOG_FILE_PATH = VimarCommonUtils.getExteranlSDPath()+"/boot_log.txt";
	// if present on the card, the launcher hands the home screen back to Android
	public static final String NO_AUTO_STARTUP_FILE = VimarCommonUtils.getExteranlSDPath()+"/no_auto_startup";

	// timer periods (ms)
	public static final long MISED_CALLS_SYNC_TIME = 5*60*1000L;
	public static final long CHECK_PACKAGES_SCHEDULE_TIME = 10*60*1000L;
}
