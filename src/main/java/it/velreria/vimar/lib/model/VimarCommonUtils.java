package it.velreria.vimar.lib.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.beans.StatusFlagDTO;

public class VimarCommonUtils {

	private static final String TAG = VimarCommonUtils.class.getSimpleName();

	// id of the notification that only carries the LED light
	private static final int LED_NOTIFICATION_ID = 0x1ED;

	/**
	 * True when the platform reports a connected network.
	 */
	public static boolean fastNetworkCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Lowercase hex md5 of the UTF-8 text: the form the passwords are stored in.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The uVTS10 mounts its card on /mnt/ext_sd; the VTS10 has no such folder. Called while
	 * VimarConstants loads, so only its compile-time constants are used here.
	 */
	private static boolean isUVTS10() {
		return new File(VimarConstants.EXTERNAL_SDCARD_PATH_UVTS10_EMMC).isDirectory();
	}

	public static String getExteranlSDPath() {
		return isUVTS10() ? VimarConstants.EXTERNAL_SDCARD_PATH_UVTS10_EMMC : VimarConstants.EXTERNAL_SDCARD_PATH_VTS10;
	}

	public static String getEthernetSettingClass() {
		return isUVTS10() ? VimarConstants.ETHERNET_SETTINGS_CLASS_UVTS10 : VimarConstants.ETHERNET_SETTINGS_CLASS_VTS10;
	}

	public static String getEthernetSettingsPackage() {
		return isUVTS10() ? VimarConstants.ETHERNET_SETTINGS_PACKAGE_UVTS10 : VimarConstants.ETHERNET_SETTINGS_PACKAGE_VTS10;
	}

	/**
	 * Sets the SDCARD status flag to 1 when the external card is mounted, else 0; writes only on a
	 * change.
	 */
	public static void checkSDInserted(Context context) {
		ContentDataWrapper wrapper = new ContentDataWrapper(context);
		StatusFlagDTO sdFlag = wrapper.getStatusFlag("SDCARD");
		int mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(getExteranlSDPath()))) ? 1 : 0;
		if (sdFlag != null && sdFlag.getValue() != mounted) {
			sdFlag.setValue(mounted);
			wrapper.setStatusFlag(sdFlag);
		}
	}

	/**
	 * Mode 0 makes this app's home screen the preferred HOME activity, mode 1 hands HOME to the
	 * first home screen of another package (the stock launcher).
	 */
	public static void setDefaultHome(Context context, int mode) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> homes = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		ComponentName[] set = new ComponentName[homes.size()];
		ComponentName target = null;
		try {
			for (int i = 0; i < set.length; i++) {
				ActivityInfo ai = homes.get(i).activityInfo;
				set[i] = new ComponentName(ai.packageName, ai.name);
				pm.clearPackagePreferredActivities(ai.packageName);
				if (target == null && ai.packageName.equals(context.getPackageName()) == (mode == 0))
					target = set[i];
			}
			if (target != null) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
				filter.addCategory(Intent.CATEGORY_HOME);
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, target);
			}
		} catch (SecurityException e) {
			// needs the platform signature
			Log.e(TAG, "setDefaultHome: " + e.getMessage());
		}
	}

	/**
	 * Notification LEDs: a steady light while on, none when off.
	 */
	@SuppressWarnings("deprecation")
	public static void switchLeds(Context context, boolean on) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (on) {
			Notification n = new Notification();
			n.icon = context.getApplicationInfo().icon;
			n.ledARGB = 0xFFFFFFFF;
			n.ledOnMS = 1;
			n.ledOffMS = 0;
			n.flags = Notification.FLAG_SHOW_LIGHTS;
			nm.notify(LED_NOTIFICATION_ID, n);
		} else {
			nm.cancel(LED_NOTIFICATION_ID);
		}
	}

	/**
	 * Data source of ringtone name: the asset ringtones/name, else the imported file in
	 * /sdcard/ringtones.
	 */
	public static void setFile(Context context, String name, MediaPlayer mp) throws IOException {
		AssetFileDescriptor afd;
		try {
			afd = context.getAssets().openFd("ringtones/" + name);
		} catch (IOException e) {
			mp.setDataSource(VimarConstants.INTERNAL_RINGTONE_PATH + "/" + name);
			return;
		}
		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
	}

	/**
	 * Writes the current time (24 h or 12 h as the system is set) and date into the clock views.
	 */
	public static void updateClock(ClockData clock) {
		long now = System.currentTimeMillis();
		String timeFormat = DateFormat.is24HourFormat(clock.getContext()) ? VimarConstants.CLOCK_TIME_FORMAT_KK : VimarConstants.CLOCK_TIME_FORMAT_AM_PM;
		clock.getTime().setText(DateFormat.format(timeFormat, now));
		clock.getDate().setText(DateFormat.format(VimarConstants.TOPBAR_DATE_FORMAT, now));
	}

	/**
	 * Top bar icons from the status flags: absent (USER_ABSENT), mute (ring volume 0), door
	 * (DOOR_OPEN) and the SD card with its free space.
	 */
	public static void updateStatusIcons(Context context, ImageView absent, ImageView mute, ImageView door, ImageView sdcard) {
		ContentDataWrapper wrapper = new ContentDataWrapper(context);
		showIcon(absent, R.drawable.state_icon_absent, isSet(wrapper.getStatusFlag("USER_ABSENT")));
		showIcon(mute, R.drawable.state_icon_mute, wrapper.getRingtonesVolume() == 0);
		showIcon(door, R.drawable.state_icon_door, isSet(wrapper.getStatusFlag("DOOR_OPEN")));
		int sdIcon = R.drawable.icon_sd_not_found;
		if (isSet(wrapper.getStatusFlag("SDCARD"))) {
			File sd = new File(getExteranlSDPath());
			long total = sd.getTotalSpace();
			long free = sd.getUsableSpace();
			if (total == 0 || free * 20 < total)
				sdIcon = R.drawable.icon_sd_full;
			else if (free * 4 < total)
				sdIcon = R.drawable.icon_sd_few_space;
			else if (free * 3 < total * 2)
				sdIcon = R.drawable.icon_sd_normal_space;
			else
				sdIcon = R.drawable.icon_sd_lot_of_space;
		}
		showIcon(sdcard, sdIcon, true);
	}

	private static boolean isSet(StatusFlagDTO flag) {
		return flag != null && flag.getValue() == 1;
	}

	private static void showIcon(ImageView icon, int image, boolean visible) {
		if (visible)
			icon.setImageResource(image);
		icon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
