/*
 * Starts VimarSettingsActivity for every broadcast delivered here, whatever its action. Any
 * failure to start it is silently dropped.
 */
package it.velreria.vimar.MainModule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.velreria.vimar.settings.activities.VimarSettingsActivity;

/**
 * Receiver che ha il solo compito di lanciare l'activity delle impostazioni.
 *
 */
public class SettingsRequestReceiver extends BroadcastReceiver {

	private static final String TAG = FWUpgradeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent i = new Intent (context, VimarSettingsActivity.class);
			// NEW_TASK is required because a receiver's context is not an Activity, and starting
			// an activity from it fails without the flag.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);


		} catch (Exception e) {
		}

	}

}
