/*
 * Drives the Network pages with the installer login. The network page is checked against the main
 * screen for its ethernet and offline controls, and the web server page against WsvStub, a local
 * server started on a port in each test and stopped in tearDown. The WSV address and port are
 * written into settings before the page opens, as a search would leave them. Each step that talks
 * to the server ends in a settings dialog fragment; answer waits for the fragment tagged with a
 * dialog type and presses one of its buttons, so the order of dialog types in a test is the flow
 * the page must take.
 */
package it.velreria.vimar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;
import it.velreria.vimar.settings.layouts.ConfigWSVLayout;
import it.velreria.vimar.settings.layouts.NetLayout;
import wsvstub.WsvStub;

/** Settings › Network: the ethernet/offline page and the WSV page, as the installer uses them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPagesTest {

	/**
	 * Key under which WsvStub records this panel's role.
	 */
	private static final String MAC = "00:0A:5C:00:00:01";
	private ContentDataWrapper wrapper;

	@Before
	public void setUp() {
		// Clears the static page state left by an earlier test.
		CurrentState.currentLayout = null;
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Runs even when a test fails, so the stub started by that test does not keep running.
		WsvStub.stop();
	}

	@Test
	public void netPageOpensEthernetSettingsAndSwitchesOffline() {
		// The main screen is built first, so going offline has a screen to finish and start again.
		Host.offerBoundServices(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		VimarSettingsActivity settings = Pages.start("installer", "inst");
		NetLayout page = (NetLayout) Pages.open(settings, "Network", "Network settings");

		page.findViewById(R.id.buttonConf).performClick();
		Intent ethernet = shadowOf(settings).getNextStartedActivity();
		// The configure button starts an external ethernet settings activity.
		assertEquals("com.telechips.android.settings.EthernetSettings", ethernet.getComponent().getClassName());

		ToggleButton online = page.offLineModeButton;
		// Online mode shows as checked at start.
		assertTrue(online.isChecked());
		// No keeps the mode
		online.performClick();
		// No in the confirmation keeps the toggle checked and OFFLINE at 0.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(online.isChecked());
		assertEquals(0, wrapper.getSystemFlag("OFFLINE").getValue());
		// Yes goes offline and restarts the main screen
		online.performClick();
		// Yes unchecks the toggle, stores OFFLINE 1, finishes the main screen and starts a new
		// one.
		button(AlertDialog.BUTTON_POSITIVE);
		assertFalse(online.isChecked());
		assertEquals(1, wrapper.getSystemFlag("OFFLINE").getValue());
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Runs the main activity's remaining lifecycle to destroy it.
		home.pause().stop().destroy();
	}

	@Test
	public void wsvPageAttachesAsSecondaryThenMasterDetachesAndPurgesTheCache() throws Exception {
		int port = WsvStub.start();
		// what the search saves when the WSV answers
		setting(DBConstants.NET_SETTINGS_WSV_IP, "127.0.0.1");
		setting(DBConstants.NET_SETTINGS_WSV_PORT, "" + port);
		flag("WSV", 1);
		VimarSettingsActivity settings = Pages.start("installer", "inst");
		ConfigWSVLayout page = (ConfigWSVLayout) Pages.open(settings, "Network", "Web server");
		// The page shows the saved address at the end of result, and vts10Name shows
		// "default_user".
		assertTrue(page.result.getText().toString().endsWith(" 127.0.0.1"));
		assertEquals("default_user", ((TextView) page.findViewById(R.id.vts10Name)).getText().toString());

		page.findViewById(R.id.buttonSecondary).performClick();
		attach(settings);
		// A secondary attach records role "0" at the stub; master then records "1" and stores
		// setting WSV_MS "1".
		assertEquals("0", WsvStub.role(MAC));
		page.findViewById(R.id.buttonMaster).performClick();
		attach(settings);
		assertEquals("1", WsvStub.role(MAC));
		assertEquals("1", wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_MS).getValue());

		page.findViewById(R.id.buttonReset).performClick();
		// Reset asks twice. After both confirmations the stub forgets the panel, the address and
		// port settings are deleted, WSV goes to 0, result is cleared and STOP_DOMOTICS_SERVICE is
		// broadcast.
		answer(settings, 1009, AlertDialog.BUTTON_POSITIVE);
		answer(settings, 1010, AlertDialog.BUTTON_POSITIVE);
		assertNull(WsvStub.role(MAC));
		assertNull(wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP));
		assertNull(wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_PORT));
		assertEquals(0, wrapper.getStatusFlag("WSV").getValue());
		assertEquals("", page.result.getText().toString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "vimar.intent.action.STOP_DOMOTICS_SERVICE".equals(i.getAction())));

		NotificationDTO old = new NotificationDTO();
		old.setModuleName("it.velreria.vimar.domotics");
		old.setDescription("light on");
		old.setTimestamp("1");
		old.setDisplay(1);
		// An old domotics notification with display 1, for the cache purge to replace.
		wrapper.addNotification(old);
		page.findViewById(R.id.deleteCacheButton).performClick();
		// After the purge, the module has a single notification: the purge request with display 0.
		ArrayList<NotificationDTO> left = wrapper.getAllNotificationsOfModule("it.velreria.vimar.domotics", false);
		assertEquals(1, left.size());
		assertEquals("DOMOTIC_PURGE_CACHE", left.get(0).getDescription());
		assertEquals(0, left.get(0).getDisplay());
	}

	@Test
	public void wsvErrorsWhenUnknownUnreachableOrNotConfigured() throws Exception {
		int port = WsvStub.start();
		setting(DBConstants.NET_SETTINGS_WSV_IP, "127.0.0.1");
		setting(DBConstants.NET_SETTINGS_WSV_PORT, "" + port);
		flag("WSV", 1);
		VimarSettingsActivity settings = Pages.start("installer", "inst");
		ConfigWSVLayout page = (ConfigWSVLayout) Pages.open(settings, "Network", "Web server");
		// the WSV doesn't know this panel: detach refused, the address is kept
		page.findViewById(R.id.buttonReset).performClick();
		answer(settings, 1009, AlertDialog.BUTTON_POSITIVE);
		// The stub does not know this panel, so confirming the detach leads to dialog 1013 instead
		// of 1010, and WSV stays 1.
		answer(settings, 1013, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, wrapper.getStatusFlag("WSV").getValue());
		// nobody listens there any more
		WsvStub.stop();
		SettingsDialogs.showDialog(settings, 1011);
		answer(settings, 1011, AlertDialog.BUTTON_POSITIVE);
		// With no server listening, the attach ends in the same dialog 1013.
		answer(settings, 1013, AlertDialog.BUTTON_NEUTRAL);
		// not attached: detach is not tried
		flag("WSV", 0);
		page.findViewById(R.id.buttonReset).performClick();
		answer(settings, 1009, AlertDialog.BUTTON_POSITIVE);
		// With WSV at 0, dialog 1014 follows the first confirmation and the result stays empty.
		answer(settings, 1014, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", page.result.getText().toString());
	}

	/** the search found the WSV and shows its address: the installer confirms, the attach succeeds */
	private static void attach(Activity settings) throws InterruptedException {
		// The dialog is shown directly, and its positive button starts the attach; the test then
		// waits for the dialog 1015.
		SettingsDialogs.showDialog(settings, 1011);
		answer(settings, 1011, AlertDialog.BUTTON_POSITIVE);
		answer(settings, 1015, AlertDialog.BUTTON_POSITIVE);
	}

	/** waits (bounded) for the settings dialog of this type, then taps one of its buttons */
	private static void answer(Activity activity, int type, int which) throws InterruptedException {
		// The wait for a dialog is bounded at 10 s.
		long end = System.currentTimeMillis() + 10000;
		DialogFragment f;
		Pages.idle();
		// Fragments are tagged with the type as a string. Each poll idles the main looper, so
		// results posted from background work can show the dialog.
		while ((f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("" + type)) == null) {
			// Fails with the dialog type once the deadline passes.
			assertTrue("no dialog " + type, System.currentTimeMillis() < end);
			Thread.sleep(10);
			Pages.idle();
		}
		((AlertDialog) f.getDialog()).getButton(which).performClick();
		Pages.idle();
	}

	private void setting(String name, String value) {
		// The setting is added under the category string "SETIING_NET".
		SettingItemDTO s = new SettingItemDTO("SETIING_NET");
		s.setName(name);
		s.setValue(value);
		wrapper.addSettings(s);
	}

	private void flag(String name, int value) {
		StatusFlagDTO f = wrapper.getStatusFlag(name);
		f.setValue(value);
		wrapper.setStatusFlag(f);
	}

	private static void button(int which) {
		// Idling first lets the dialog from the last click show before the latest one is taken.
		Pages.idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		Pages.idle();
	}
}
