/*
 * Activities extending this get the current user at creation and live events from the remote
 * service. onCreate binds; once connected the callback is registered, each call arrives on a
 * binder thread and is posted to a main-looper handler, so manageMessage runs on the UI thread;
 * onDestroy unregisters and unbinds. Subclasses must call super.onCreate before using wrapper or
 * currentUser.
 */
package it.velreria.vimar.lib.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;

/**
 * Base of the screens bound to VimarRemoteService: the service's events reach manageMessage on
 * the UI thread (2 user changed: arg1 id, obj username; 3 status flags; 4 notifications; 5 time).
 */
public abstract class Binding extends Activity {

	private static final String TAG = Binding.class.getSimpleName();

	protected ContentDataWrapper wrapper;
	protected UserDTO currentUser;
	protected String currentUser_policies;
	protected IRemoteService mSecondaryService;

	private boolean mIsBound;

	/**
	 * Bound to the main looper because binder calls arrive on a pool thread, and manageMessage
	 * touches views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			manageMessage(msg);
		}
	};

	private final IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		public void valueChanged(int what, int arg1, String obj) {
			// what, arg1 and obj become msg.what, msg.arg1 and msg.obj; arg2 is always 0.
			mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0, obj));
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mSecondaryService = IRemoteService.Stub.asInterface(service);
			try {
				// No events arrive before this; mSecondaryService is null before connecting and
				// after a disconnect, so subclasses must check it.
				mSecondaryService.registerCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "registerCallback", e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mSecondaryService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper = new ContentDataWrapper(this);
		currentUser = wrapper.getCurrentUser();
		doBind();
	}

	/** binds VimarRemoteService (created if not running) */
	public void doBind() {
		if (mIsBound)
			return;
		// mIsBound records whether bindService accepted; it stops a second bind and gates the
		// unbind in onDestroy, as unbindService rejects a connection not bound.
		mIsBound = bindService(new Intent(VimarRemoteService.class.getName()), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (mIsBound) {
			if (mSecondaryService != null) {
				try {
					// Unregistered before unbinding so the service stops calling this activity; a
					// RemoteException only means the service already died.
					mSecondaryService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					/** the service is gone */
				}
			}
			unbindService(mConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	/** an event of VimarRemoteService, on the UI thread */
	public abstract void manageMessage(Message msg);
}
