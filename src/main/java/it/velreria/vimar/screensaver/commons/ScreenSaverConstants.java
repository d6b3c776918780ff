/*
 * Type codes, the tick broadcast action, and mutable static state shared between the lock screen
 * activity and other screensaver classes.
 */
package it.velreria.vimar.screensaver.commons;

public class ScreenSaverConstants {
	public static final int CLOCK_APPLICATION_TYPE = 0;
	public static final int GALLERY_APPLICATION_TYPE = 1;
	public static final int VIDEO_APPLICATION_TYPE = 2;
	public static String SCREENSAVER_TIME_ELAPSED = "vimar.intent.action.SCREENSAVER_TIME_ELAPSED";
	public static boolean lockScreenShowing = false;
	public static boolean exitingLockScreen = false;
	
	/**
	 * Defaults that LockScreenActivity.onCreate overwrites with the real display metrics.
	 */
	public static int screenWidth = 1024;
	public static int screenHeight = 600;
}
