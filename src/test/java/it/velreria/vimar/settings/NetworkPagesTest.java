package it.velreria.vimar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
import it.velreria.vimar.settings.layouts.ConfigWSVLayout;
import it.velreria.vimar.settings.layouts.NetLayout;
import wsvstub.WsvStub;

/** Settings › Network: the ethernet/offline page and the WSV page, as the installer uses them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPagesTest {

	private static final String MAC = "00:0A:5C:00:00:01";
	private ContentDataWrapper wrapper;

	@Before
	public void setUp() {
		CurrentState.currentLayout = null;
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		WsvStub.stop();
	}

	@Test
	public void netPageOpensEthernetSettingsAndSwitchesOffline() {
		Host.offerBoundServices(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VimarSettingsActivity settings = Pages.start("installer", "inst");
		NetLayout page = (NetLayout) Pages.open(settings, "Network", "Network settings");

		page.findViewById(R.id.buttonConf).performClick();
		Intent ethernet = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.telechips.android.settings.EthernetSettings", ethernet.getComponent().getClassName());

		ToggleButton online = page.offLineModeButton;
		assertTrue(online.isChecked());
		// No keeps the mode
		online.performClick();
		button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(online.isChecked());
		assertEquals(0, wrapper.getSystemFlag("OFFLINE").getValue());
		// Yes goes offline and restarts the main screen
		online.performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		assertFalse(online.isChecked());
		assertEquals(1, wrapper.getSystemFlag("OFFLINE").getValue());
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void button(int which) {
		Pages.idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		Pages.idle();
	}
}
