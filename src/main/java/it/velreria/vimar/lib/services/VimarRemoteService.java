/*
 * Bound service fanning change events out to every registered client. Status flag and notification
 * changes come from content observers on the provider URIs, clock ticks and time or zone changes
 * from a broadcast receiver, and user changes from a client calling setUser; each becomes one
 * broadcast call. Observers and the receiver are registered in onCreate and removed in onDestroy,
 * which also kills the callback list.
 */
package it.velreria.vimar.lib.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;

import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.VimarConstants;

/**
 * Tells every bound screen (Binding) that the current user (2), the status flags (3), the visible
 * notifications (4) or the time (5) changed.
 */
public class VimarRemoteService extends Service {

	private static final String TAG = VimarRemoteService.class.getSimpleName();

	/**
	 * RemoteCallbackList keys clients by their binder, so registering the same callback twice
	 * keeps one entry, and drops a client whose process dies.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();

	private ContentDataWrapper wrapper;
	/**
	 * Text form (see shown) of the notifications last announced; the notification observer
	 * compares against it.
	 */
	private String visibleNotifications;

	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		public void registerCallback(IRemoteServiceCallback cb) {
			if (cb != null) mCallbacks.register(cb);
		}
		public void unregisterCallback(IRemoteServiceCallback cb) {
			if (cb != null) mCallbacks.unregister(cb);
		}
		public void setUser(int userId, String username) {
			Log.i(TAG, "User changed: " + userId + " " + username);
			// Only relayed, nothing is stored here: arg1 carries the id and obj the username.
			broadcast(2, userId, username);
		}
	};

	private ContentObserver statusObserver;
	private ContentObserver notificationsObserver;

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK fires each minute; obj carries the time already formatted with the
			// 24 h pattern, arg1 is 0.
			broadcast(5, 0, DateFormat.format(VimarConstants.CLOCK_TIME_FORMAT_KK, System.currentTimeMillis()).toString());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		wrapper = new ContentDataWrapper(this);
		// Seeded at creation, so a later database change that leaves the shown list as it was
		// sends nothing.
		visibleNotifications = shown(wrapper.getVisibleNotifications());

		// Created on the thread running onCreate, the main thread of a service, so both observers
		// run there.
		Handler handler = new Handler();
		statusObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				broadcast(3, 0, null);
			}
		};
		notificationsObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				// only a change of what the screens show counts, not command notifications
				ArrayList<NotificationDTO> visible = wrapper.getVisibleNotifications();
				String shown = shown(visible);
				if (!shown.equals(visibleNotifications)) {
					visibleNotifications = shown;
					// E.g. three visible notifications send arg1 3 and the last one's description;
					// an empty list sends 0 and null.
					broadcast(4, visible.size(), visible.isEmpty() ? null : visible.get(visible.size() - 1).getDescription());
				}
			}
		};
		// true also fires the observers for changes on URIs below these, such as single rows.
		getContentResolver().registerContentObserver(DBConstants.CONTENT_URI_STATUS_FLAGS, true, statusObserver);
		getContentResolver().registerContentObserver(DBConstants.CONTENT_URI_NOTIFICATIONS, true, notificationsObserver);

		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timeReceiver);
		getContentResolver().unregisterContentObserver(statusObserver);
		getContentResolver().unregisterContentObserver(notificationsObserver);
		// kill unregisters every callback and refuses later registrations.
		mCallbacks.kill();
		super.onDestroy();
	}

	/** what the screens show of these notifications */
	private static String shown(ArrayList<NotificationDTO> notifications) {
		StringBuilder s = new StringBuilder();
		for (NotificationDTO n : notifications)
			s.append(n.getTimestamp()).append('\n').append(n.getModuleName()).append('\n').append(n.getDescription()).append('\n');
		return s.toString();
	}

	/** sends the event to every registered client */
	private synchronized void broadcast(int what, int arg1, String obj) {
		// synchronized because beginBroadcast may not be nested, and calls come from the main
		// thread and from binder threads through setUser.
		int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).valueChanged(what, arg1, obj);
			} catch (RemoteException e) {
				// the client is gone: RemoteCallbackList drops it
			}
		}
		mCallbacks.finishBroadcast();
	}
}
