/*
 * Reacts to device shutdown and boot broadcasts. On shutdown it writes a log entry straight away
 * if the BOOT_LOG status flag is 1. On boot the card may not be mounted yet, so it stores the
 * formatted startup time in default SharedPreferences instead and always arms a one-shot exit
 * check. MediaCardReceiver reads both keys after the media scanner finishes, writes the deferred
 * startup entry and runs the check.
 */
package it.velreria.vimar.MainModule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import it.velreria.vimar.MainModule.utils.WriteBootLog;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.util.Calendar;

public class BootUpReceiver extends BroadcastReceiver {
	private static final String TAG = BootUpReceiver.class.getSimpleName();
	
	/*
	 * Utilizzate per impostare startup time in sharedpreference
	 */
	public static final String STARTUP_TIME_KEY = "startup_time_key";
	/**
	 * Set true on every boot and cleared by MediaCardReceiver before it looks for the
	 * no-auto-startup file.
	 */
	public static final String VERIFY_EXIT_TO_ANDROID_KEY = "verify_exit_to_android_key";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "STARTUP/SHUTDOWN DEVICE");
		StatusFlagDTO boot_log = null;

		try {
			ContentDataWrapper dataWrapper = new ContentDataWrapper (context);
			boot_log = dataWrapper.getStatusFlag("BOOT_LOG");

			if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
				if (boot_log.getValue() == 1) {
					Log.e(TAG, "SHUTDOWN");
					WriteBootLog.writeLog("SHUTDOWN DEVICE");
				}
			}
			else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				if (boot_log != null && boot_log.getValue() == 1) {
					//la sd potrebbe non essere ancora montata: salvo l'ora di avvio nelle sharedpreference,
					//il log verra scritto quando la card risulta montata
					Log.e(TAG, "STARTUP");
					String time = DateFormat.format("dd MM yyyy - hh:mm:ss", Calendar.getInstance()).toString();
					// commit writes synchronously, so the key is persisted before onReceive
					// returns.
					sharedPreferences.edit().putString(STARTUP_TIME_KEY, time).commit();
				}
				Log.e(TAG, "Force check exit to android");
				// This is set regardless of BOOT_LOG, so the exit check is armed on every boot.
				sharedPreferences.edit().putBoolean(VERIFY_EXIT_TO_ANDROID_KEY, true).commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
