/*
 * Checks the common utilities against Robolectric shadows: MD5 hex output, the SDCARD status flag
 * taken from storage state, the top bar icons, the clock text, the preferred home activity and the
 * LED notification. Flags go through ContentDataWrapper, so the utilities and the test read and
 * write the same database.
 */
package it.velreria.vimar.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.beans.StatusFlagDTO;

@RunWith(RobolectricTestRunner.class)
public class VimarCommonUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void md5KeepsLeadingZerosLikeTheSeededPasswords() {
		assertEquals("21232f297a57a5a743894a0e4a801fc3", VimarCommonUtils.md5("admin"));
		// This digest starts with eight zeros, so the expected value checks that leading zeros are
		// kept in the hex text.
		assertEquals("0000000018e6137ac2caab16074784a6", VimarCommonUtils.md5("jk8ssl"));
	}

	@Test
	public void sdCardFlagAndTopBarFollowTheStatusFlags() {
		ContentDataWrapper wrapper = new ContentDataWrapper(app);
		File sd = new File(VimarCommonUtils.getExteranlSDPath());
		// The shadow marks the SD path mounted and then removed; checkSDInserted turns each state
		// into 1 or 0 in the SDCARD flag.
		ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
		VimarCommonUtils.checkSDInserted(app);
		assertEquals(1, wrapper.getStatusFlag("SDCARD").getValue());
		ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_REMOVED);
		VimarCommonUtils.checkSDInserted(app);
		assertEquals(0, wrapper.getStatusFlag("SDCARD").getValue());

		StatusFlagDTO absentFlag = wrapper.getStatusFlag("USER_ABSENT");
		absentFlag.setValue(1);
		wrapper.setStatusFlag(absentFlag);
		wrapper.setRingtonesVolume(0);
		ImageView absent = new ImageView(app), mute = new ImageView(app), door = new ImageView(app), card = new ImageView(app);
		// With the user-absent flag at 1 and ringtone volume 0, the absent and mute icons show and
		// the door icon stays invisible.
		VimarCommonUtils.updateStatusIcons(app, absent, mute, door, card);
		assertEquals(View.VISIBLE, absent.getVisibility());
		assertEquals(View.VISIBLE, mute.getVisibility());
		assertEquals(View.INVISIBLE, door.getVisibility());
		assertEquals(View.VISIBLE, card.getVisibility());

		// Forcing 24-hour format makes the time text two digits, a colon and two digits; the date
		// text spans two lines.
		ShadowSettings.set24HourTimeFormat(true);
		TextView time = new TextView(app), date = new TextView(app);
		VimarCommonUtils.updateClock(new ClockData(app, time, date));
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(2, date.getText().toString().split("\n").length);
	}

	@Test
	public void homeGoesToThisAppAndBackToTheStockLauncher() {
		PackageManager pm = app.getPackageManager();
		ResolveInfo stock = new ResolveInfo();
		stock.activityInfo = new ActivityInfo();
		stock.activityInfo.packageName = "com.android.launcher";
		stock.activityInfo.name = "com.android.launcher.Launcher";
		// Registers a stock launcher as a second HOME candidate that setDefaultHome can switch
		// back to.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);

		// 0 makes this app the preferred home activity, and 1 makes the stock launcher preferred
		// again.
		VimarCommonUtils.setDefaultHome(app, 0);
		assertEquals(app.getPackageName(), preferredHome(pm).getPackageName());
		VimarCommonUtils.setDefaultHome(app, 1);
		assertEquals("com.android.launcher", preferredHome(pm).getPackageName());
	}

	private static ComponentName preferredHome(PackageManager pm) {
		ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
		ArrayList<ComponentName> homes = new ArrayList<ComponentName>();
		pm.getPreferredActivities(filters, homes, null);
		// Exactly one preferred activity must exist, and its filter must carry the HOME category.
		assertEquals(1, homes.size());
		assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_HOME));
		return homes.get(0);
	}

	@Test
	public void ledsGoOnAndOffThroughTheNotificationLight() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Switching on posts a single notification with a positive LED on-time; switching off
		// cancels it, leaving none.
		VimarCommonUtils.switchLeds(app, true);
		assertEquals(1, shadowOf(nm).size());
		assertTrue(shadowOf(nm).getAllNotifications().get(0).ledOnMS > 0);
		VimarCommonUtils.switchLeds(app, false);
		assertEquals(0, shadowOf(nm).size());
	}
}
