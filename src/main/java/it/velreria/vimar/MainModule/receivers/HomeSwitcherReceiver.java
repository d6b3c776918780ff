/*
 * On the switch-home action (matched case-insensitively), sets the default home to 1, logs out
 * every user and kills this app's own process.
 */
package it.velreria.vimar.MainModule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;

public class HomeSwitcherReceiver extends BroadcastReceiver {

	private static final String ACTION_SWITCH_HOME = "it.velreria.vimar.intent.action.SWITCH_HOME";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ACTION_SWITCH_HOME.equalsIgnoreCase(intent.getAction())) {
			VimarCommonUtils.setDefaultHome(context, 1);
			// A failure while clearing users is swallowed, so the process is still killed.
			try {
				ContentDataWrapper wrapper = new ContentDataWrapper(context);
				wrapper.removeAllLoggedUsers();
			}catch (Exception e) {}
			// killProcess on the current pid ends the process at once, so nothing after this line
			// runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
