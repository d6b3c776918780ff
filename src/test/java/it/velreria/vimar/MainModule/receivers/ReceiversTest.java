/*
 * Sends the broadcasts the launcher's manifest receivers take from other parts of the panel and
 * checks what each one leaves behind: boot and shutdown logging under BOOT_LOG, the
 * firmware-update flag, handing home back to the stock launcher, opening settings, and answering a
 * configuration request. setUp gives every test the application and a fresh ContentDataWrapper,
 * and send broadcasts and then idles the main looper, so receivers that run on the main thread
 * have finished before the assertions.
 */
package it.velreria.vimar.MainModule.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;

import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.utils.WriteBootLog;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.ConfigItem;

/** The broadcasts other parts of the panel send to the launcher, delivered through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * Set anew in setUp for each test.
	 */
	private Application app;
	private ContentDataWrapper wrapper;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wrapper = new ContentDataWrapper(app);
	}

	@Test
	public void bootAndShutdownAreLoggedOnlyWhileBootLogIsOn() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The same boot and shutdown pair runs with BOOT_LOG off (0), then on (1).
		for (int on = 0; on <= 1; on++) {
			StatusFlagDTO bootLog = wrapper.getStatusFlag("BOOT_LOG");
			bootLog.setValue(on);
			wrapper.setStatusFlag(bootLog);
			send(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// the startup entry waits for the card; the exit check is armed at every boot
			assertEquals(on == 1, prefs.getString(BootUpReceiver.STARTUP_TIME_KEY, null) != null);
			assertTrue(prefs.getBoolean(BootUpReceiver.VERIFY_EXIT_TO_ANDROID_KEY, false));
			// Clearing the preferences means the next round sees only what its own boot wrote.
			prefs.edit().clear().commit();
			send(new Intent(Intent.ACTION_SHUTDOWN));
		}
		// one shutdown entry goes to the boot log (its file on the card can't be opened here)
		WriteBootLog.executorService.submit(() -> null).get(10, TimeUnit.SECONDS);
		// Only the shutdown sent with BOOT_LOG at 1 is logged, so exactly one entry appears under
		// each tag.
		assertEquals(1, ShadowLog.getLogsForTag("BootUpReceiver").stream().filter(l -> l.msg.equals("SHUTDOWN")).count());
		assertEquals(1, ShadowLog.getLogsForTag("WriteBootLog").size());
	}

	@Test
	public void firmwareBroadcastRaisesTheUpdateFlag() {
		// The flag starts at 0, so a value of 1 afterwards can only come from the broadcast.
		assertEquals(0, wrapper.getSystemFlag("FW_UPDATE").getValue());
		send(new Intent(FWUpgradeReceiver.FIRMWARE_ACTION).putExtra(FWUpgradeReceiver.FIRMWARE_INTENT, true));
		assertEquals(1, wrapper.getSystemFlag("FW_UPDATE").getValue());
	}

	@Test
	public void switchHomeHandsHomeBackLogsOutAndEndsTheProcess() {
		// the stock launcher of the platform
		ResolveInfo stock = new ResolveInfo();
		stock.activityInfo = new ActivityInfo();
		stock.activityInfo.packageName = "com.android.launcher";
		stock.activityInfo.name = "com.android.launcher.Launcher";
		// A stock home activity is registered so the receiver has a launcher to make the preferred
		// home.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);
		// Logging in as administrator first lets the check after the broadcast show that the
		// current user was set back to the default user.
		wrapper.doLogIn(wrapper.checkLogin("administrator", "admin"));
		// Earlier kill records are cleared so wasKilled reflects only this broadcast.
		ShadowProcess.clearKilledProcesses();

		send(new Intent("it.velreria.vimar.intent.action.SWITCH_HOME"));
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		List<ComponentName> homes = new ArrayList<ComponentName>();
		app.getPackageManager().getPreferredActivities(filters, homes, null);
		assertEquals("[ComponentInfo{com.android.launcher/com.android.launcher.Launcher}]", homes.toString());
		assertEquals(wrapper.getDefaultUser().getUsername(), wrapper.getCurrentUser().getUsername());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void settingsRequestOpensSettings() {
		send(new Intent("com.vimar.action.ACTION_SETTINGS"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VimarSettingsActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Host.offerBoundServices(app);
		VimarSettingsActivity settings = Robolectric.buildActivity(VimarSettingsActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper has run, the settings main menu has at least one entry.
		assertTrue(((ListView) settings.findViewById(R.id.mainMenuListView)).getAdapter().getCount() > 0);
	}

	@Test
	public void configRequestIsAnsweredWithCamerasAndFunctions() throws Exception {
		// Two cameras, the first with targa T1 and the second with none, plus one additional
		// function F1.
		add("VIDEOCAM", "1", null, "Gate", "T1");
		add("VIDEOCAM", "2", null, "Ip camera", null);
		add("ADDICTIONAL", null, "F1", "Light", null);

		// the video-entryphone side listens for the reply
		final Intent[] reply = { null };
		// A runtime receiver plays the requester and keeps the reply intent.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reply[0] = intent;
			}
		}, new IntentFilter(VTS10ConfigRequestReceiver.ACTION_MSG_CONFIG_UPDATE));
		send(new Intent("com.vimar.vts10itf.VTS10_CONFIG_REQUEST"));
		// The reply can be sent from another thread: up to 500 rounds of 20 ms, about 10 seconds,
		// idling the main looper each round so a posted reply gets delivered.
		for (int wait = 0; reply[0] == null && wait < 500; wait++, shadowOf(Looper.getMainLooper()).idle())
			Thread.sleep(20);
		assertNotNull(reply[0]);
		// cameras without a targa are left out; functions carry their function as value
		assertEquals("[1/T1/Gate/0]", items(reply[0], VTS10ConfigRequestReceiver.EXTRA_ANALOG_CAMERAS));
		assertEquals("[F1/null/Light/1]", items(reply[0], VTS10ConfigRequestReceiver.EXTRA_ADITIONAL_FUNCTIONS));
	}

	/**
	 * Builds a ConfigurableItemDTO from the given fields and stores it through the wrapper.
	 */
	private void add(String type, String value, String function, String description, String targa) {
		ConfigurableItemDTO item = new ConfigurableItemDTO();
		item.setItem_type(type);
		item.setValue(value);
		item.setFunction(function);
		item.setDescription(description);
		item.setTarga(targa);
		wrapper.addConfigurableItem(item);
	}

	/** the items as value/targa/description/type, read back as the requester reads them */
	private static String items(Intent reply, String key) {
		List<String> out = new ArrayList<String>();
		for (ConfigItem item : reply.<ConfigItem>getParcelableArrayListExtra(key)) {
			// Each item is written to a new Parcel, rewound to 0 and read back as three strings
			// and an int, in the order writeToParcel wrote them; recycle returns the Parcel
			// afterwards.
			Parcel p = Parcel.obtain();
			item.writeToParcel(p, 0);
			p.setDataPosition(0);
			out.add(p.readString() + "/" + p.readString() + "/" + p.readString() + "/" + p.readInt());
			p.recycle();
		}
		return out.toString();
	}

	/**
	 * sendBroadcast only queues the delivery; idling the main looper runs the receiver.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
