/*
 * Turns SCREENSAVER_TIME_ELAPSED broadcasts into onTimeUpdate callbacks on the thread that built
 * the monitor. The receiver posts a message to the handler, and the handler calls the screen's
 * callback. registerReceiver and unregisterReceiver bracket delivery and swallow failures.
 */
package it.velreria.vimar.screensaver.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

public class LockScreenMonitor {
	private static final int MSG_TIME_UPDATE = 301;

	private final Context mContext;
	private final TimedUdateScreen mScreen;
	private final Handler mHandler;

	IntentFilter mFilter;
	BroadcastReceiver mReceiver;

	public interface TimedUdateScreen {
		/**
		 * Timed update launch
		 */
		public void onTimeUpdate();
	}

	public LockScreenMonitor(Context mContext, TimedUdateScreen mScreen) {
		this.mContext = mContext;
		this.mScreen = mScreen;
		// The no-argument Handler binds to the Looper of the constructing thread. That is the main
		// thread when the monitor is built in an activity's onCreate.
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TIME_UPDATE:
					handleTimeUpdate();
					break;
				}
			}
		};
		mFilter = new IntentFilter();
		mFilter.addAction(ScreenSaverConstants.SCREENSAVER_TIME_ELAPSED);

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ScreenSaverConstants.SCREENSAVER_TIME_ELAPSED.equals(action)) {
					// The work is posted through the handler rather than called directly from
					// onReceive.
					mHandler.sendMessage(mHandler
							.obtainMessage(MSG_TIME_UPDATE));
				}
			}
		};

	}

	protected void handleTimeUpdate() {
		mScreen.onTimeUpdate();
	}

	public void registerReceiver() {
		try {
			mContext.registerReceiver(mReceiver, mFilter);
		} catch (Exception ex) {
		}
	}

	public void unregisterReceiver() {
		try {
			// Unregistering a receiver that is not registered throws in Android. Swallowing it
			// lets callers unregister more than once.
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception ex) {
		}
	}

}
