/*
 * Receives push-messaging broadcasts and routes each one either as a registration result or as an
 * incoming message. Action and extra names come from shared preferences, falling back to the
 * standard C2DM names, and are cached in static fields shared by all receiver instances. A
 * received token or message payload is packed into a Bundle and sent through a MessagesHandlerCore
 * built with the static callback set by setGCM; when the configured service is not among the
 * running services, a notification is shown instead. isServiceRunning and isAppRunning compare the
 * running services or tasks with package and class names stored in the same preferences.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.client.MessagesHandlerCore;
import it.velreria.vimar.dmengine.main.sdk.libgui.service.client.OnMessageReceivedListener;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class C2DMReceiver extends BroadcastReceiver {
	private static final String TAG = C2DMReceiver.class.getSimpleName();
	/**
	 * Static, so it is shared by every receiver instance the system creates; each
	 * MessagesHandlerCore built here is handed whatever listener setGCM last stored.
	 */
	protected static OnMessageReceivedListener callback = null;
	
	public static OnMessageReceivedListener getCallback() {
		return callback;
	}

	public static void setGCM(OnMessageReceivedListener callback) {
		C2DMReceiver.callback = callback;
	}
	
	/**
	 * These four stay null until the first broadcast loads them; after that, preference changes
	 * are not reread for the life of the process.
	 */
	protected static String registration = null;
	protected static String receive = null;
	protected static String registrationId = null;
	protected static String payload = null;

	
	@Override
	public void onReceive(Context context, Intent intent) {	
         // action and extra names are read once from the client's preferences
         if (registration == null && registrationId == null && receive == null && payload == null) {
        	SharedPreferences prefs = context.getSharedPreferences("it.velreria.chefexpress.push_settings_shared_key", Context.MODE_PRIVATE);
        	registration = prefs.getString("REGISTRATIONCALLBACKGCMURL", "com.google.android.c2dm.intent.REGISTRATION");
        	registrationId = prefs.getString("REGISTRATION_ID_GCM", "registration_id");
        	receive = prefs.getString("RECEIVERGCMURL", "com.google.android.c2dm.intent.RECEIVE");
        	payload = prefs.getString("PAYLOAD_GCM", "payload");
        }
        
		// Actions other than the two configured ones fall through both checks and are ignored.
		if (intent.getAction().equals(registration)) {
			handleRegistration(context, intent);
		} else if(intent.getAction().equals(receive)) {
			handleMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String e = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		// The checks run in priority order: an error extra wins over an unregistered extra, which
		// wins over a token; an intent with none of them does nothing.
		if (e != null) { 
			Log.w(TAG, "There was an error with your device registration!"); 
		} else if(unregistered != null) {
			Log.i(TAG, "You have been unregistered!");
		} else if(intent.getStringExtra(registrationId) != null) {
			Log.i(TAG, "PushToken received");

			// The token travels as msg_message together with a fresh random uuid and msg_result
			// "ok"; a send failure is only logged.
			Message reply = Message.obtain(null, 2050);			
			MessagesHandlerCore core = new MessagesHandlerCore(context, callback);
			
			Bundle data = new Bundle();
			data.putString("uuid", UUID.randomUUID().toString());
			data.putString("msg_result", "ok");
			data.putString("msg_message", String.valueOf(intent.getStringExtra(registrationId)));
			
			reply.setData(data);
			
			try {
				core.getInMessenger().send(reply);
			} catch (RemoteException e1) {
				Log.w(TAG, "RemoteException: " + e1);
			}		
		} 
	}

	private void handleMessage(Context context, Intent intent) {
		Log.i(TAG, "Push Message: " + intent.getExtras().getString(payload));
		Log.i(TAG, "ServiceRun:" + isServiceRunning(context) + " AppRun: " + isAppRunning(context));
        // The running service decides the path: if it is found, the launch activity of the
        // configured package is started and the payload is forwarded to it; otherwise only a
        // notification is posted and the payload is not passed on.
        if(isServiceRunning(context)) {
           //Start Activity Main
            SharedPreferences prefs = context.getSharedPreferences("it.velreria.chefexpress.push_settings_shared_key", Context.MODE_PRIVATE);
	    	Intent resumeIntent = context.getPackageManager().getLaunchIntentForPackage(prefs.getString("PackageApp", "")); 
	    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    	context.startActivity(resumeIntent);
    		sendPushMessageMainActvity(context, intent);
	    } else {
           // Notification gcm
            notificationManagerForApplication(context );
        }
	}
	
	private void notificationManagerForApplication(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("it.velreria.chefexpress.push_settings_shared_key", Context.MODE_PRIVATE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Every earlier notification of this app is cleared first, so only the newest push stays
		// visible.
		nm.cancelAll(); 
		// The icon is looked up by the drawable resource name "icon" inside the package stored as
		// PackageApp.
		int icon = context.getResources().getIdentifier("icon", "drawable", prefs.getString("PackageApp", ""));
        CharSequence tickerText = prefs.getString("NotificationTitleApp", "");
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
       
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        CharSequence contentTitle = prefs.getString("AppName", "");
        CharSequence contentText = prefs.getString("NotificationTextApp", "");
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(prefs.getString("PackageApp", "")); 
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // A random id makes each notification distinct to the system, though cancelAll above has
        // already removed the previous ones.
        nm.notify(new Random().nextInt(), notification);
	}
	
	private void sendPushMessageMainActvity(Context context, Intent intent) {
		// Uses the same Bundle layout as the registration reply, with the push payload as
		// msg_message; any exception from sending is caught and logged.
		Message reply = Message.obtain(null, 2060);
		MessagesHandlerCore core = new MessagesHandlerCore(context, callback);
		
		Bundle data = new Bundle();
		data.putString("uuid", UUID.randomUUID().toString());
		data.putString("msg_result", "ok");
		data.putString("msg_message", intent.getExtras().getString(payload));
		
		reply.setData(data);
		
		try {
			core.getInMessenger().send(reply);
		} catch (Exception e) {
			Log.w(TAG, "RemoteException: " + e);
		}
	}
	
	public static boolean isServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for all running services; a match needs both the package name and
	    // the class name to equal the stored PackageApp and ServiceApp values.
	    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
	    boolean isServiceFound = false;
	    SharedPreferences pref = context.getSharedPreferences("it.velreria.chefexpress.push_settings_shared_key", Context.MODE_PRIVATE);
	    if(pref.getString("PackageApp", "") == null || pref.getString("ServiceApp", "") == null) {
	    	return isServiceFound;
	    } else {
	    	for (int i = 0; i < services.size(); i++) {
	    		if (pref.getString("PackageApp", "").equals(services.get(i).service.getPackageName()) && pref.getString("ServiceApp", "").equals(services.get(i).service.getClassName())) {
	    			isServiceFound = true;
	    		}
	    	}
	    }
	    return isServiceFound;
	}
	
	public boolean isAppRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares the base activity of every running task with PackageApp and MainActivityApp; in
	    // this receiver the result is only written to the log in handleMessage.
	    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
	    boolean isAppRunning = false;
	    SharedPreferences pref = context.getSharedPreferences("it.velreria.chefexpress.push_settings_shared_key", Context.MODE_PRIVATE);
	    if(pref.getString("PackageApp", "") == null || pref.getString("MainActivityApp", "") == null) {
	    	return isAppRunning;
	    } else {
	    	for (int i = 0; i < tasks.size(); i++) {
	    		if (pref.getString("PackageApp", "").equals(tasks.get(i).baseActivity.getPackageName()) && pref.getString("MainActivityApp", "").equals(tasks.get(i).baseActivity.getClassName())) {
	    			isAppRunning = true;
	    		}
	    	}
	    }
	    return isAppRunning;
	}
}
