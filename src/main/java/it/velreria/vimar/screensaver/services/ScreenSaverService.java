package it.velreria.vimar.screensaver.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.screensaver.activities.LockScreenActivity;
import it.velreria.vimar.screensaver.commons.ScreenSaverConstants;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Servizio che gestisce lo ScreenSaver
 */
public class ScreenSaverService extends Service {
	
	/**
	 * Static so the receiver, timer and instance are shared across the process.
	 */
	private static ScreenOnOffReceiver myReceiver;
	public static final String ACTION_SCREEN_SAVER = "android.intent.action.SCREEN_SAVER";
	private static Timer updateTimer;
	private static ScreenSaverService instance = null;
	/**
	 * Interval in milliseconds, 30 seconds, between SCREENSAVER_TIME_ELAPSED broadcasts while the
	 * lock screen runs.
	 */
	private static long TIMEOUT = 30 * 1000;
	
	@Override
	public void onCreate() { 
		super.onCreate();
		
		//Listener che gestisce gli stati di accensione e spegnimento dello schermo
		IntentFilter filter = new IntentFilter();
		// SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at runtime, which is
		// why the receiver is registered here rather than in the manifest.
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ACTION_SCREEN_SAVER);
		myReceiver = new ScreenOnOffReceiver();
		registerReceiver(myReceiver, filter);
		
		// Set after registration; the SCREEN_ON branch uses instance as the Context for setting
		// the brightness.
		instance = this;
	}
	
	public static  ScreenSaverService getInstance() {
		return instance;
	}
	
	@Override
	public void onDestroy() {
		
		try {
			unregisterReceiver(myReceiver);	
		} catch (Exception e) {}
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	//classe che gestisce il lancio dell'applicazione in on/off
	private class ScreenOnOffReceiver extends BroadcastReceiver {     
		@Override    
		public void onReceive(Context context, Intent intent) {
			//se riceve lo spegnimento
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				//se la lockScreenActivity è in esecuzione
				if (ScreenSaverConstants.lockScreenShowing) {
					try {
						//la chiude
						if (LockScreenActivity.getInstance() != null)
							LockScreenActivity.getInstance().finish();
					} catch (Exception e) {}
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				//adotta il backlight precedentemente selezionato dall'utente
				try{
					// If the user never saved a brightness, 255 is used.
					int scrBrgh = PreferenceManager.getDefaultSharedPreferences(context).getInt("backlight_brightness_key", 255);
					GenericUtils.setBrightness(instance, scrBrgh);//impostiamo la luminosità
					
					//Se è in esecuzione la schermata di lock la chiude
					if(LockScreenActivity.getInstance() != null){
						LockScreenActivity.getInstance().finish();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if (intent.getAction().equals(ACTION_SCREEN_SAVER)) {
				//lancia la lockScreenActivity
				if (!ScreenSaverConstants.lockScreenShowing) {
					try {
						Intent lock_screen = new Intent();
						lock_screen.setClass(ScreenSaverService.this, LockScreenActivity.class);
						lock_screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(lock_screen);
						// Registra il timer per controllare l'aggiornamento della schermata 
						updateTimer = new Timer();
						// The first broadcast fires immediately (delay 0), then every TIMEOUT
						// milliseconds until destroyTimer is called.
						updateTimer.scheduleAtFixedRate(new TimerTask() {
								@Override
								public void run() {
									updateDelay();
								}
							}, 
							0, 
							TIMEOUT);
					} catch (Exception e) {
						//distrugge il timer che controlla il tempo di attività della lock screen
						try {
							updateTimer.cancel();
							updateTimer = null;
						} catch (Exception e1) {}
					}
				}
			}
			
			//spegne i led
			VimarCommonUtils.switchLeds(context, false);
		}     
	}
	
	//distrugge il timer che controlla il tempo di attività della lock screen
	public void destroyTimer() {
		// When no timer exists, the NullPointerException is swallowed, so this call is harmless to
		// repeat.
		try {
			updateTimer.cancel();
			updateTimer = null;
		} catch (Exception e1) {}
	}
	
	//lancia l'update delay per l'Activity
	private void updateDelay () {
		Intent intent = new Intent(ScreenSaverConstants.SCREENSAVER_TIME_ELAPSED);
		sendBroadcast(intent);
	}  
	
}
