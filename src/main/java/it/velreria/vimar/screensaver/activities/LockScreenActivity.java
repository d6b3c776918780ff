/*
 * Runs a full-screen screensaver that shows a clock, an image gallery or a video and closes on the
 * first key release or touch. onCreate sets the screensaver brightness, builds all three
 * controllers in chooseLayout and adds the view for the chosen type to the root layout.
 * LockScreenMonitor calls onTimeUpdate on each broadcast tick, which rebuilds the layout if the
 * stored type has changed and then refreshes the current controller. onResume registers the
 * monitor and onStop unregisters it, then calls exitScreen, which clears the shared flags, stops
 * the service timer and restores normal brightness if the screen is still on.
 */
package it.velreria.vimar.screensaver.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.screensaver.commons.LockScreenMonitor;
import it.velreria.vimar.screensaver.commons.ScreenSaverConstants;
import it.velreria.vimar.screensaver.controllers.BaseController;
import it.velreria.vimar.screensaver.controllers.ClockController;
import it.velreria.vimar.screensaver.controllers.GalleryController;
import it.velreria.vimar.screensaver.controllers.VideoPlayController;
import it.velreria.vimar.screensaver.services.ScreenSaverService;
import it.velreria.vimar.screensaver.views.ClockView;
import it.velreria.vimar.screensaver.views.GalleryView;
import it.velreria.vimar.screensaver.views.VideoPlayView;

public class LockScreenActivity extends Activity implements
		LockScreenMonitor.TimedUdateScreen, BaseController.BaseControllerEvents {
	private static String TAG = LockScreenActivity.class.getSimpleName();
	/**
	 * Static handle to the activity created last, set in onCreate and never cleared here.
	 */
	private static LockScreenActivity instance = null;
	private RelativeLayout root;
	/**
	 * One of the ScreenSaverConstants type codes, which is the layout currently on screen.
	 * onTimeUpdate compares it with the stored preference to decide whether to rebuild.
	 */
	private int applicationType;
	
	private ContentDataWrapper wrapper;
	private SharedPreferences sharedPreferences;
	
	private BaseController currentController;
	private ClockController clockController;
	private GalleryController galleryController;
	private VideoPlayController videoPlayController;
	
	private LockScreenMonitor screenMonitor;

	public static LockScreenActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "START_LOCK_SCREEN");
		
		this.setContentView(R.layout.screensaver_lock_screen_activity);
		root = (RelativeLayout) this.findViewById(R.id.root);
		instance = this;
		wrapper = new ContentDataWrapper(this);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The screensaver brightness defaults to 0 when no value is stored. exitScreen later
		// restores the normal value under a separate key.
		int scrSvrBrgh = sharedPreferences.getInt("screensaver_backlight_brightness_key", 0);
		GenericUtils.setBrightness(this, scrSvrBrgh);
		
		chooseLayout();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The display size is published through static fields so other screensaver classes can
		// read it without a Context.
		ScreenSaverConstants.screenWidth = displaymetrics.widthPixels;
		ScreenSaverConstants.screenHeight = displaymetrics.heightPixels;
	}
	
	/**
	 * Builds all three controllers on every call, but attaches only the view for the chosen type
	 * to root. Callers that rebuild must clear root first, as onTimeUpdate does.
	 */
	public void chooseLayout() {
		
		ClockView clockView = new ClockView(this);
		clockController = new ClockController(this);
		clockController.setScreenView(clockView);
		clockController.setDelegate(this);
		
		GalleryView galleryView = new GalleryView(this);
		galleryController = new GalleryController(this, loadCurrentGalleryFolder());
		galleryController.setScreenView(galleryView);
		galleryController.setDelegate(this);
		
		VideoPlayView videoPlayView = new VideoPlayView(this);
		videoPlayController = new VideoPlayController(this, loadCurrentFileVideo());
		videoPlayController.setScreenView(videoPlayView);
		videoPlayController.setDelegate(this);
		
		applicationType = getApplicationTypePref();
		// && binds tighter than ||. Clock is chosen when the type is gallery with no elements, or
		// video that the controller reports as unsupported.
		if(applicationType == ScreenSaverConstants.GALLERY_APPLICATION_TYPE && !galleryController.hasElements() 
				|| applicationType == ScreenSaverConstants.VIDEO_APPLICATION_TYPE && !videoPlayController.isSupported()) {
			applicationType = ScreenSaverConstants.CLOCK_APPLICATION_TYPE;
			// The datetime type is written back to settings. Without this, the stored preference
			// would still differ from applicationType, and onTimeUpdate would clear and rebuild
			// the layout on every tick.
			SettingItemDTO screenSaverTypeSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE);
			screenSaverTypeSetting.setValue(DBConstants.SCREENSAVER_TYPE_DATETIME);
			wrapper.updateSettings(screenSaverTypeSetting);
		}
		
		// Created on the first call only and kept across rebuilds, so the registered monitor stays the same.
		if (screenMonitor == null) {
			screenMonitor = new LockScreenMonitor(this, this);
		}
		
		// The fallback has already run, so applicationType is one of the three codes and
		// currentController is set for all of them.
		switch(applicationType) {
		case ScreenSaverConstants.CLOCK_APPLICATION_TYPE:
			root.addView(clockView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			currentController = clockController;
			break;
		case ScreenSaverConstants.GALLERY_APPLICATION_TYPE:
			root.addView(galleryView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			currentController = galleryController;
			break;
		case ScreenSaverConstants.VIDEO_APPLICATION_TYPE:
			root.addView(videoPlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			currentController = videoPlayController;
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			ScreenSaverConstants.exitingLockScreen = false;
			ScreenSaverConstants.lockScreenShowing = true;
			// Any exception here is swallowed, so the flags may be set even if registration did
			// not happen.
			screenMonitor.registerReceiver();
		} catch(Exception ex) {}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		try {
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();
			
			// Normal brightness is restored only when the screen is on. If the screen went off,
			// the stored screensaver brightness is left in place.
			exitScreen(isScreenOn ? true : false);
		} catch(Exception ex) {}
		
		try {
			// exitScreen also unregisters, so this may be a second call. LockScreenMonitor
			// swallows the resulting exception.
			screenMonitor.unregisterReceiver();
		} catch(Exception ex) {}
		
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release closes the screensaver. Returning false leaves the event unconsumed.
		finish();	
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The activity finishes only on ACTION_UP, but it consumes every touch event. If
			// reading the event fails, it finishes anyway.
			if (MotionEvent.ACTION_UP == event.getAction()) {
				finish();
			}
		} catch(Exception ex) { finish(); }
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {		
		// The view is hidden while another window holds focus and is refreshed when focus returns.
		currentController.getScreenView().setVisibility(hasWindowFocus ? View.VISIBLE : View.GONE);
		
		if(hasWindowFocus) {
			currentController.updateView();
		}
	}

	@Override
	public void onTimeUpdate() {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int currentType = getApplicationTypePref();
				// For example, if the stored setting changes from slideshow to video, the codes
				// differ (1 vs 2). Root is then cleared and chooseLayout runs again, which also
				// applies the fallback to clock.
				if(applicationType != currentType) {
					try {
						root.removeAllViews();
					} catch(Exception ex) {}
					
					chooseLayout();
				}
				
				// Only the clock and gallery controllers get a refresh on each tick.
				switch(applicationType) {
				case ScreenSaverConstants.CLOCK_APPLICATION_TYPE:
					((ClockController) currentController).updateView();
					break;
				case ScreenSaverConstants.GALLERY_APPLICATION_TYPE:
					((GalleryController) currentController).updateView();
					break;
				}
				System.gc();
			}
		});
	}
	
	
	/**
	 * Runs on the UI thread. It marks the screensaver as exiting before unregistering, so code
	 * reading the shared flags sees the exit begin first.
	 */
	private void exitScreen(final boolean restoreBrightness) {
		
		LockScreenActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					ScreenSaverConstants.exitingLockScreen = true;
					try {
						screenMonitor.unregisterReceiver();
					} catch(Exception ex) {}
					
					ScreenSaverConstants.lockScreenShowing = false;
					try {
						ScreenSaverService.getInstance().destroyTimer();
					} catch(Exception ex) {}
					
					if (restoreBrightness) {
						// Normal brightness defaults to 255 when no value is stored.
						int scrBrgh = sharedPreferences.getInt("backlight_brightness_key", 255);
						GenericUtils.setBrightness(instance, scrBrgh);
					}
					// Any failure in these steps is swallowed, and garbage collection is still
					// requested in finally.
					finish();
				} catch(Exception ex) {
				} finally {
					System.gc();
				}
			}
		});

	}
	
	private int getApplicationTypePref() {
		// 0 equals CLOCK_APPLICATION_TYPE. Clock is therefore the result when the SDCARD flag is
		// 0, the stored type is empty or unrecognised, or the needed path is empty.
		int type = 0; 

		if (wrapper.getStatusFlag("SDCARD").getValue() != 0) {

			try {
				SettingItemDTO screenSaverTypeSetting = wrapper.getSettingByName(DBConstants
						.ENERGY_SAVE_SCREENSAVER_TYPE);

				if(screenSaverTypeSetting.getValue() != null && screenSaverTypeSetting.getValue().length() > 0) {
					if (screenSaverTypeSetting.getValue().equals(DBConstants.SCREENSAVER_TYPE_VIDEO)) {
						type = ScreenSaverConstants.VIDEO_APPLICATION_TYPE;
						SettingItemDTO screenSaverVideoPathSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH);
						// A video type with an empty or missing path falls back to clock, so the
						// video controller is never asked to play without a file.
						if(screenSaverVideoPathSetting == null || screenSaverVideoPathSetting.getValue() == null || screenSaverVideoPathSetting.getValue().length() <= 0) {
							type = ScreenSaverConstants.CLOCK_APPLICATION_TYPE;
						} 
					} else if (screenSaverTypeSetting.getValue().equals(DBConstants.SCREENSAVER_TYPE_SLIDESHOW)) {
						type = ScreenSaverConstants.GALLERY_APPLICATION_TYPE;
						SettingItemDTO screenSaverGalleryPathSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH);
						if(screenSaverGalleryPathSetting == null || screenSaverGalleryPathSetting.getValue() == null || screenSaverGalleryPathSetting.getValue().length() <= 0) {
							type = ScreenSaverConstants.CLOCK_APPLICATION_TYPE;
						} 
					} 
				}
			} catch(Exception ex) {}
		} 
		
		return type;
	}


	/**
	 * Returns null rather than an empty string when no gallery path is stored.
	 * loadCurrentFileVideo follows the same rule for the video path.
	 */
	private String loadCurrentGalleryFolder() {
		String path = null;
		SettingItemDTO screenSaverGalleryPathSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH);
		if(screenSaverGalleryPathSetting != null && screenSaverGalleryPathSetting.getValue() != null && screenSaverGalleryPathSetting.getValue().length() > 0) {	
			path = screenSaverGalleryPathSetting.getValue();
		} 
		return path;
	}
	
	private String loadCurrentFileVideo() {
		String path = null;
		SettingItemDTO screenSaverVideoPathSetting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH);
		if(screenSaverVideoPathSetting != null && screenSaverVideoPathSetting.getValue() != null && screenSaverVideoPathSetting.getValue().length() > 0) {	
			path = screenSaverVideoPathSetting.getValue();
		} 
		return path;
	}
	
}
