/*
 * Checks the home screen after Launch.fresh has registered and drawn the server's menu. Each test
 * reads the main container's first child as the current renderer and its visible texts as the
 * menu. It changes state through ContentDataWrapper flags, key events, broadcasts or the remote
 * service's binder, and then lets Launch run the looper so the activity reacts. Flags written
 * through the wrapper show on screen only after Launch.run or Launch.until. appUpdateAndDailyCheck
 * replaces the activity's private scheduler by reflection, so scheduled delays are recorded and
 * the scheduled tasks never run.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import dmstub.DmServerStub;
import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.layouts.ArrowGalleryLayout;
import it.velreria.vimar.MainModule.layouts.GridGalleryLayout;
import it.velreria.vimar.MainModule.layouts.MenuElementLayout;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.services.IRemoteService;
import it.velreria.vimar.lib.services.VimarRemoteService;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;

/** The home screen as the start leaves it: menu navigation, feedback, policies, status bar, app update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class MainScreenTest {

	/**
	 * The application that Launch starts the activity in, so flags and users written through the
	 * wrapper below are the ones the activity reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentDataWrapper wrapper = new ContentDataWrapper(app);

	@After
	public void tearDown() {
		Launch.finish();
	}

	/**
	 * Returns the visible, non-empty texts of the main container in drawing order, printed as for
	 * example "[Services, Intercom, Web, Options]". Hidden items drop out, which is how the policy
	 * checks see them.
	 */
	private static String menu(MainActivity activity) {
		return Launch.texts(activity.findViewById(R.id.mainContainer)).toString();
	}

	/**
	 * Returns the renderer of the current menu level, the container's first child. The tests
	 * expect a GridGalleryLayout at the top level and an ArrowGalleryLayout inside Services.
	 */
	private static View gallery(MainActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.mainContainer)).getChildAt(0);
	}

	/**
	 * Fetches the stored DTO, changes only its value and writes the same object back, so the
	 * flag's other fields stay as they were stored.
	 */
	private void setFlag(String name, int value) {
		StatusFlagDTO flag = wrapper.getStatusFlag(name);
		flag.setValue(value);
		wrapper.setStatusFlag(flag);
	}

	/** a submenu shows its children in its theme's renderer; BACK returns to the parent */
	@Test
	public void submenuAndBack() throws Exception {
		MainActivity activity = Launch.fresh();
		assertTrue(gallery(activity) instanceof GridGalleryLayout);

		Launch.tap(activity, "Services");
		assertTrue(gallery(activity) instanceof ArrowGalleryLayout);
		assertEquals("[Link]", menu(activity));

		// Only ACTION_DOWN is sent, so the activity must react to the down event. Launch.run(0)
		// still makes one step because of its do-while, which lets the redraw run.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Launch.run(0);
		assertTrue(gallery(activity) instanceof GridGalleryLayout);
		assertEquals("[Services, Intercom, Web, Options]", menu(activity));

		Launch.tap(activity, "Web");
		// Reads from the application's shadow, which records starts from the activity as well.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8089/dm/", view.getDataString());
	}

	/** a browser item without an address shows the empty-address dialog and opens nothing */
	@Test
	public void emptyAddress() throws Exception {
		MainActivity activity = Launch.fresh();
		Launch.tap(activity, "Services");
		// Clears earlier starts so that one of them cannot break the null check after Link is
		// tapped.
		shadowOf(app).clearNextStartedActivities();
		Launch.tap(activity, "Link");
		assertTrue(Launch.dialog(activity, 2).isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** a click starts the module and is stored; the next update sends it to the server */
	@Test
	public void clickSentAsFeedbackOnNextUpdate() throws Exception {
		MainActivity activity = Launch.fresh();
		shadowOf(app).clearNextStartedActivities();
		Launch.tap(activity, "Intercom");
		Intent module = shadowOf(app).getNextStartedActivity();
		assertEquals("it.velreria.vimar.intercom.IntercomActivity", module.getComponent().getClassName());
		// The tap only stores the click: after 300 ms of looper and host work, DmServerStub has
		// still received no feedback.
		Launch.run(300);
		assertNull(DmServerStub.getLastFeedback());

		// An explicit update carries the stored click, and until allows it up to 30 s to reach the
		// server.
		activity.checkUpdates();
		Launch.until(() -> DmServerStub.getLastFeedback() != null);
		String sent = DmServerStub.getLastFeedback();
		// The sent body doubles as the failure message, so a failure shows everything sent; the
		// three parts are the item id, the action and a count of 1 for the single tap.
		assertTrue(sent, sent.contains("id=\"intercom\"") && sent.contains("action_id=\"click_number\"") && sent.contains(">1</service>"));
	}

	/** ACCESS, HIDE and HIDE_WHEN_OFFLINE policies hide an item; on-demand items are unavailable until active */
	@Test
	public void policiesAndOnDemand() throws Exception {
		MainActivity activity = Launch.fresh();
		Launch.tap(activity, "Services");
		assertEquals("[Link]", menu(activity));
		// The arrow gallery's first child holds the tiles. There are three of them while only Link
		// is shown, so hidden items are still laid out, only not visible.
		ViewGroup tiles = (ViewGroup) ((ViewGroup) ((ArrowGalleryLayout) gallery(activity)).getGallery()).getChildAt(0);
		assertEquals(3, tiles.getChildCount());
		assertFalse(((MenuElementLayout) tiles.getChildAt(0)).isVisible());

		// the panel installed (MASTER) and an installer logged in: the door camera shows
		setFlag("MASTER", 1);
		Launch.run(200);
		// MASTER set to 1 alone leaves the menu unchanged.
		assertEquals("[Link]", menu(activity));
		UserDTO installer = wrapper.checkLogin("installer", "inst");
		wrapper.doLogIn(installer);
		// Besides the stored login, the user's id and name are passed to the remote service over
		// its binder; the menu is read only after 200 ms of looper work.
		remoteService().setUser(installer.getId(), installer.getUsername());
		Launch.run(200);
		assertEquals("[Door camera, Link]", menu(activity));

		// offline: hidden again when the submenu is drawn next
		StatusFlagDTO offline = wrapper.getSystemFlag("OFFLINE");
		offline.setValue(1);
		wrapper.setSystemFlag(offline);
		// BACK and then Services again redraws the submenu, so the OFFLINE flag written above is
		// applied.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Launch.run(0);
		Launch.tap(activity, "Services");
		assertEquals("[Link]", menu(activity));
		// OFFLINE is reset so the on-demand step below is judged while online.
		offline.setValue(0);
		wrapper.setSystemFlag(offline);

		// the on-demand weather service activated: its item becomes available
		assertTrue(activity.onDemand("weather", "info", 1));
		// The call returns at once, but the menu changes only after later looper work, hence the
		// wait.
		Launch.until(() -> menu(activity).contains("Weather"));
		assertEquals("[Weather, Door camera, Link]", menu(activity));
	}

	/**
	 * Binds with the intent Host.offerBoundServices registered for the remote service, so this
	 * returns the binder registered there.
	 */
	private IRemoteService remoteService() throws Exception {
		// The one-element array lets the anonymous connection store the binder that the lambda
		// below reads.
		IBinder[] binder = new IBinder[1];
		app.bindService(new Intent(VimarRemoteService.class.getName()), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The binder is awaited with until, which runs the main looper where the connection
		// callback is delivered.
		Launch.until(() -> binder[0] != null);
		return IRemoteService.Stub.asInterface(binder[0]);
	}

	/** status icons follow the flags, the clock follows the time events of the remote service */
	@Test
	public void clockAndStatusIcons() throws Exception {
		MainActivity activity = Launch.fresh();
		int[] icons = { R.id.icon_state_absent, R.id.icon_state_mute, R.id.icon_state_door };
		for (int id : icons)
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		ImageView sd = (ImageView) activity.findViewById(R.id.icon_state_sdcard);
		// getCreatedFromResId tells which resource the SD icon's drawable was made from; at start
		// it is the not-found one.
		assertEquals(R.drawable.icon_sd_not_found, shadowOf(sd.getDrawable()).getCreatedFromResId());

		setFlag("USER_ABSENT", 1);
		setFlag("DOOR_OPEN", 1);
		// The mute icon follows the ringtone volume, not a status flag: volume 0 makes it visible.
		wrapper.setRingtonesVolume(0);
		setFlag("SDCARD", 1);
		Launch.run(200);
		for (int id : icons)
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		// Only the not-found drawable is ruled out, so any other SD drawable passes.
		assertFalse(shadowOf(sd.getDrawable()).getCreatedFromResId() == R.drawable.icon_sd_not_found);

		// The 24-hour setting makes the expected pattern "kk", hours 01 to 24.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		TextView clock = (TextView) activity.findViewById(R.id.digitalclock);
		// Emptied so a match proves the broadcast rewrote the clock, not that older text was left.
		clock.setText("");
		// Times taken before the broadcast and after it are both accepted: at 10:59:59.9 before,
		// either "10:59" or "11:00" passes.
		long before = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		Launch.run(0);
		String shown = clock.getText().toString();
		assertTrue(shown, shown.equals(DateFormat.format("kk:mm", before).toString())
				|| shown.equals(DateFormat.format("kk:mm", System.currentTimeMillis()).toString()));
	}

	/**
	 * a new app version on the server: "contact your installer" for the default user, the install
	 * prompt (opening the settings' update page) for a user allowed to; the daily check is scheduled
	 */
	@Test
	public void appUpdateAndDailyCheck() throws Exception {
		MainActivity activity = Launch.fresh();
		List<Long> delays = new ArrayList<Long>();
		Field scheduler = MainActivity.class.getDeclaredField("scheduler");
		scheduler.setAccessible(true);
		// This Timer overrides only schedule(TimerTask, long): it records the delay and never runs
		// the task.
		scheduler.set(activity, new Timer() {
			@Override
			public void schedule(TimerTask task, long delay) {
				delays.add(delay);
			}
		});
		DmServerStub.setAppVersion("1.1");
		activity.checkUpdates();
		Launch.until(() -> prompt() != null && prompt().contains(activity.getString(R.string.contact_your_installer)));
		// 86400000 ms is 24 × 60 × 60 × 1000, one day, and the list shows exactly one such call.
		assertEquals("[86400000]", delays.toString());

		// Closing this prompt first means the next wait can only be met by the new, showing
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		UserDTO installer = wrapper.checkLogin("installer", "inst");
		wrapper.doLogIn(installer);
		activity.checkUpdates();
		Launch.until(() -> prompt() != null && prompt().contains(activity.getString(R.string.reinstallation_will_prompted)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.run(0);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(VimarSettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("show_update_apps_layout", false));
		assertTrue(settings.getStringExtra("new_apk_file_path").endsWith("app.apk"));
	}

	private static String prompt() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null unless the latest dialog is showing, so a closed dialog is never matched;
		// the "" + turns a null message into "null", which keeps contains from throwing.
		return d == null || !d.isShowing() ? null : "" + shadowOf(d).getMessage();
	}
}
