/*
 * Background loop that toggles the LEDs every BLINK_MILLIS while blinking() holds, re-reading the
 * setting and the notifications on each pass. INSTANCE points at the most recently constructed
 * thread so other code can find it. stopMyThread clears myThread and interrupts the sleep, and the
 * finally block clears INSTANCE only if it still points here.
 */
package it.velreria.vimar.lib.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;

/**
 * Blinks the notification LEDs while visible notifications exist and the LED setting
 * (ENERGY_SAVE_LED_SWITCH) is "1"; leaves them off when it ends.
 */
public class NotificationLedThread extends Thread {

	private static final String TAG = NotificationLedThread.class.getSimpleName();
	private static final long BLINK_MILLIS = 500;

	private static NotificationLedThread INSTANCE;

	/**
	 * Cleared by stopMyThread; volatile so that run sees the change without locking.
	 */
	private volatile Thread myThread = this;
	private Context context;
	private ContentDataWrapper wrapper;

	public NotificationLedThread(Context context) {
		INSTANCE = this;
		this.context = context;
		this.wrapper = new ContentDataWrapper(context);
	}

	/** the last thread created, or null */
	public static NotificationLedThread getInstance() {
		return INSTANCE;
	}

	public void stopMyThread() {
		Thread tmpThread = this.myThread;
		this.myThread = null;
		if (tmpThread != null) {
			tmpThread.interrupt();
		}
	}

	public void run() {
		boolean on = false;
		try {
			while (this.myThread != null && blinking()) {
				// The first pass switches the LEDs on, and each later pass inverts them.
				on = !on;
				VimarCommonUtils.switchLeds(context, on);
				Thread.sleep(BLINK_MILLIS);
			}
		} catch (InterruptedException e) {
			Log.i(TAG, "stopped");
		} finally {
			VimarCommonUtils.switchLeds(context, false);
			// A newer thread may already have replaced INSTANCE, so it is cleared only when it
			// still points to this thread.
			if (INSTANCE == this)
				INSTANCE = null;
		}
	}

	private boolean blinking() {
		SettingItemDTO led = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_LED_SWITCH);
		ArrayList<NotificationDTO> visible = wrapper.getVisibleNotifications();
		return led != null && "1".equals(led.getValue()) && visible != null && !visible.isEmpty();
	}
}
