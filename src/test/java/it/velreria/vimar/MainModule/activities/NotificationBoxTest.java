/*
 * Posts notices through ContentDataWrapper.addNotification and waits for the main screen's
 * notifications box to list them; a tap on a listed notice starts its module. Each entry shows the
 * notice's description followed by its module's label. tearDown stops the LED thread singleton, if
 * any, before Launch.finish. The last test shows that the video entryphone's notice depends on the
 * MASTER status flag and also sets MISSED_CALLS_NOTIFICATION.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.NotificationLedThread;

/** Notices that module apps post through the provider, as the main screen lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class NotificationBoxTest {

	private final ContentDataWrapper wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		// The LED thread is a singleton that is stopped here when one exists, so it does not keep
		// running after the test.
		if (NotificationLedThread.getInstance() != null)
			NotificationLedThread.getInstance().stopMyThread();
		Launch.finish();
	}

	@Test
	public void noticeIsListedWithItsModuleATapStartsItAndTheLedsBlink() throws Exception {
		MainActivity main = Launch.fresh();
		// The LED setting is stored before the notice is posted; the test then expects the LED
		// thread to be alive.
		wrapper.addSettings(new SettingItemDTO(DBConstants.ENERGY_SAVE_LED_SWITCH, "1", "SETTING_ENERGY_SAVE"));
		View box = main.findViewById(R.id.notificationsBox);
		// GONE, taking no space, while nothing is listed.
		assertEquals(View.GONE, box.getVisibility());

		post("it.velreria.vimar.intercom", "2 calls");
		// The box shows only after the provider change reaches the activity, hence the polling.
		Launch.until(() -> box.getVisibility() == View.VISIBLE);
		// The text of each entry is the description, a space and the module's label, as in "2
		// calls INTERCOM".
		assertEquals("[2 calls INTERCOM]", Launch.texts(main.findViewById(R.id.notificationsLinksContainer)).toString());
		assertTrue(NotificationLedThread.getInstance().isAlive());

		Launch.tap(main, "2 calls INTERCOM");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("it.velreria.vimar.intercom.IntercomActivity", started.getComponent().getClassName());
		assertEquals("intercom", started.getStringExtra("msg_service_id"));
	}

	/** a module edits the text of its visible notice: the box shows the new text */
	@Test
	public void editedNoticeIsListedAnew() throws Exception {
		MainActivity main = Launch.fresh();
		View box = main.findViewById(R.id.notificationsBox);
		post("it.velreria.vimar.intercom", "2 calls");
		Launch.until(() -> box.getVisibility() == View.VISIBLE);
		ContentValues v = new ContentValues();
		v.put("notification_description", "3 calls");
		// With a null selection the update applies to every notification row, here the single
		// posted one.
		RuntimeEnvironment.getApplication().getContentResolver().update(DBConstants.CONTENT_URI_NOTIFICATIONS, v, null, null);
		// The box is already visible, so the wait is on the text itself.
		Launch.until(() -> Launch.texts(box).toString().equals("[3 calls INTERCOM]"));
	}

	@Test
	public void missedCallsStayHiddenWithoutTheVideoEntryphoneAndOpenItsListWithIt() throws Exception {
		MainActivity main = Launch.fresh();
		View box = main.findViewById(R.id.notificationsBox);
		post("it.velreria.vimar.videoentryphone", "1 missed call");
		post("it.velreria.vimar.weather", "storm");
		Launch.until(() -> box.getVisibility() == View.VISIBLE);
		// MASTER is 0: the door camera's notice is skipped, the other one listed
		assertEquals("[storm WEATHER]", Launch.texts(box).toString());
		// While the entryphone notice is skipped, this flag stays 0.
		assertEquals(0, wrapper.getStatusFlag("MISSED_CALLS_NOTIFICATION").getValue());

		StatusFlagDTO master = wrapper.getStatusFlag("MASTER");
		master.setValue(1);
		wrapper.setStatusFlag(master);
		// Two texts mean the skipped notice is now listed next to the weather one.
		Launch.until(() -> Launch.texts(box).size() == 2);
		assertEquals(1, wrapper.getStatusFlag("MISSED_CALLS_NOTIFICATION").getValue());
		Launch.tap(main, "1 missed call DOOR CAMERA");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("it.velreria.vimar.videoentryphone", started.getComponent().getPackageName());
		assertTrue(started.getBooleanExtra("SHOW_MISSED_CALLS_LAYOUT", false));
		// The start also carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Adds one displayed row timestamped with the current time; each call adds another.
	 */
	private void post(String module, String description) {
		NotificationDTO n = new NotificationDTO();
		n.setTimestamp(String.valueOf(System.currentTimeMillis()));
		n.setModuleName(module);
		n.setDescription(description);
		n.setDisplay(1);
		wrapper.addNotification(n);
	}
}
