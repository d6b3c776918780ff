package it.velreria.vimar.dmengine.module.sdk.libcommons.utils;

/**
 * Common constants definitions
 *
 */
public class Constants {

	/**
	 * Enable logging
	 */
	public static final boolean LOGGING = true;

	/**
	 * Httpconnection timeout
	 */
	public static final int CONN_TIMEOUT = 30000;

	/**
	 * Identifier for log
	 */
	public static final String LOG_SUB_TAG = "LD: ";
}
