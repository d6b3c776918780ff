/*
 * Runs the Updates and Services market settings pages as a user would: firmware from the SD card,
 * leaving to the stock Android home, application and module updates and install from SD, Check
 * now, and turning a market service on and off. Pages opens the page under test; view then looks
 * up that page's controls through CurrentState.currentLayout. Work that runs off the main thread
 * is awaited by polling: pause idles the main looper and sleeps 20 ms, and active, the loops in
 * mainScreenOnline and Launch.until repeat that. card creates the SD folder and records the
 * directories it made in made, which leaveMainScreen deletes after each test, together with
 * clearing the markets parser and calling Launch.finish.
 */
package it.velreria.vimar.settings;

import static it.velreria.vimar.settings.PageViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dmstub.DmServerStub;
import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.MarketServicesLayout;
import it.velreria.vimar.settings.layouts.UpdateAppsLayout;
import it.velreria.vimar.settings.layouts.UpdateOSLayout;

/** Settings › Updates run by the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePagesTest {

	/**
	 * The settings activity of the running test, set by each test through Pages.start.
	 */
	private VimarSettingsActivity activity;
	/**
	 * Made anew before each test; it reads and writes the status flags, users and stored settings
	 * the pages use.
	 */
	private ContentDataWrapper wrapper;

	@Before
	public void reset() {
		// Clears the static CurrentState that the settings activity keeps between tests.
		resetState();
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	private View view(int id) {
		// Searches the current page, not the activity, so after Pages.open switches pages the same
		// id finds the new page's view.
		return CurrentState.currentLayout.findViewById(id);
	}

	private void sdCard(int value) {
		// Rewrites the SDCARD status flag the pages read: with 0 Browse shows the msg_sd_check
		// toast, with 1 it opens the file browser.
		StatusFlagDTO sd = wrapper.getStatusFlag("SDCARD");
		sd.setValue(value);
		wrapper.setStatusFlag(sd);
	}

	@Test
	public void firmwareNeedsAnSdCardAndAFirmwareFile() {
		activity = Pages.start("installer", "inst");
		assertTrue(Pages.open(activity, "Updates", "Firmware update") instanceof UpdateOSLayout);
		// no serial.txt on the card: no way out to Android
		assertEquals(View.GONE, view(R.id.buttonQuitToAndroid).getVisibility());
		// Confirm stays disabled until a firmware file has been picked.
		assertFalse(view(R.id.buttonConfirm).isEnabled());
		sdCard(0);
		click(view(R.id.buttonBrowse));
		assertEquals(activity.getString(R.string.msg_sd_check), ShadowToast.getTextOfLatestToast());
		// with a card the browser opens on it; the card itself is no firmware file
		sdCard(1);
		click(view(R.id.buttonBrowse));
		Dialog browser = ShadowDialog.getLatestDialog();
		// The browser starts in the folder VimarCommonUtils.getExteranlSDPath returns.
		assertEquals(VimarCommonUtils.getExteranlSDPath(), ((TextView) browser.findViewById(R.id.dialogopenfile_tv_path)).getText().toString());
		// OK with only the folder selected is refused with a toast, and the browser stays open.
		click(browser.findViewById(R.id.dialogopenfile_btn_ok));
		assertEquals(activity.getString(R.string.msg_select_vimar_firmware), ShadowToast.getTextOfLatestToast());
		assertTrue(browser.isShowing());
		assertFalse(view(R.id.buttonConfirm).isEnabled());
	}
	/**
	 * The main screen brought online with the DM server stand-in: the panel is activated on the
	 * first instance offered and the markets arrive.
	 */
	private MainActivity mainScreenOnline() throws Exception {
		DmServerStub.start();
		Host.offerBoundServices(RuntimeEnvironment.getApplication());
		// The server stub is started and the bound services offered before the main activity is
		// built.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pages.idle();
		((DialogFragment) main.getFragmentManager().findFragmentByTag("8")).dismiss();
		main.startUp(); // what the first-install wizard ends with
		DialogFragment instances = null;
		// The lookup is evaluated before pause idles and sleeps, so up to 500 rounds of about 20
		// ms each pass while waiting for the fragment tagged 102; if it never appears, instances
		// stays null and the next line throws.
		for (int i = 0; i < 500 && instances == null; i++)
			instances = (DialogFragment) pause(main.getFragmentManager().findFragmentByTag("102"));
		((ListView) instances.getDialog().findViewById(R.id.instanceListView)).performItemClick(null, 0, 0);
		click(instances.getDialog().findViewById(R.id.btnOk));
		// Up to 750 rounds, roughly 15 seconds plus idling, for background work to set the markets
		// parser.
		for (int i = 0; i < 750 && MainApplication.marketsParser == null; i++)
			pause(null);
		assertNotNull(MainApplication.marketsParser);
		return main;
	}

	/**
	 * Runs posted main-thread work, then sleeps 20 ms so background threads can progress; returns
	 * o unchanged so that a lookup can be wrapped in it.
	 */
	private static Object pause(Object o) throws InterruptedException {
		Pages.idle();
		Thread.sleep(20);
		return o;
	}

	private boolean active(String service) throws InterruptedException {
		// Waits up to 250 rounds for the service id to show up among the available services; on
		// timeout it returns false rather than failing.
		for (int i = 0; i < 250 && !MainApplication.repository.getAvailableServicesStatusIds().contains(service); i++)
			pause(null);
		return MainApplication.repository.getAvailableServicesStatusIds().contains(service);
	}

	@Test
	public void marketServiceOnDemand() throws Exception {
		mainScreenOnline();
		activity = Pages.start("installer", "inst");
		assertFalse(MainApplication.repository.getAvailableServicesStatusIds().contains("weather"));
		Pages.open(activity, "Services market", "Information");
		assertTrue(CurrentState.currentLayout instanceof MarketServicesLayout);
		assertFalse(view(R.id.buttonConfirm).isEnabled());
		// text finds the toggle labelled Weather; selecting it enables Confirm.
		click(text(CurrentState.currentLayout, "Weather"));
		click(view(R.id.buttonConfirm));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The question is the activate_service string followed by " Weather?".
		assertEquals(activity.getString(R.string.activate_service) + " Weather?", shadowOf(ask).getMessage().toString());
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(activity.getString(R.string.request_sent), ShadowToast.getTextOfLatestToast());
		assertTrue(active("weather"));

		// the page opened again shows it on; switching it off deactivates it
		Pages.open(activity, "Updates", "Firmware update");
		Pages.open(activity, "Services market", "Information");
		ToggleButton weather = (ToggleButton) text(CurrentState.currentLayout, "Weather");
		assertTrue(weather.isChecked());
		click(weather);
		click(view(R.id.buttonConfirm));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// active returns at once while weather is still listed, so this loop alone waits, up to
		// 250 rounds, for it to be removed.
		for (int i = 0; i < 250 && active("weather"); i++)
			pause(null);
		assertFalse(MainApplication.repository.getAvailableServicesStatusIds().contains("weather"));
	}

	/** the card's folder at the panel's fixed path, made for one test */
	private File card() {
		// Walks up from the fixed path to the first existing ancestor, inserting each missing
		// directory at the front of made: if only /mnt exists, made becomes [/mnt/sdcard,
		// /mnt/sdcard/tflash], and deleting the first removes both.
		File card = new File("/mnt/sdcard/tflash");
		for (File d = card; !d.exists(); d = d.getParentFile())
			made.add(0, d);
		// mkdirs returns false for a folder that already exists, so isDirectory accepts that case.
		assertTrue(card.mkdirs() || card.isDirectory());
		return card;
	}

	/**
	 * Directories created by card in this test, outermost first; deleted in leaveMainScreen.
	 */
	private final List<File> made = new ArrayList<File>();

	/** picks the card's file in the page's file browser and taps OK */
	private Dialog pick(String name) {
		click(view(R.id.buttonBrowse));
		Dialog browser = ShadowDialog.getLatestDialog();
		ListView files = (ListView) browser.findViewById(R.id.dialogopenfile_lv_itemlist);
		// Every row is compared; if no row matches, nothing is selected and OK is still pressed.
		// The browser is returned so the caller can cancel it.
		for (int i = 0; i < files.getCount(); i++)
			if (name.equals(files.getItemAtPosition(i)))
				files.performItemClick(null, i, 0);
		click(browser.findViewById(R.id.dialogopenfile_btn_ok));
		return browser;
	}

	private String pathShown() {
		return ((TextView) view(R.id.pathTextView)).getText().toString();
	}

	private static Intent installStarted() {
		// Consumes the next started activity and checks it is a package install; with nothing
		// started the intent is null and getAction throws.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		return install;
	}

	private static void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Sets the connectivity manager's active network on its shadow; null means no network.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void firmwareFromSd() throws Exception {
		File card = card();
		// A one-byte file named like firmware is enough for the page to accept the pick.
		Files.write(new File(card, "vimar_firmware_2.0.zip").toPath(), new byte[] {1});
		sdCard(1);
		activity = Pages.start("installer", "inst");
		Pages.open(activity, "Updates", "Firmware update");
		pick("vimar_firmware_2.0.zip");
		assertEquals(card + "/vimar_firmware_2.0.zip", pathShown());
		click(view(R.id.buttonCancel));
		// Cancel clears the chosen path and disables Confirm again.
		assertEquals("", pathShown());
		assertFalse(view(R.id.buttonConfirm).isEnabled());

		pick("vimar_firmware_2.0.zip");
		click(view(R.id.buttonConfirm));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.question_firmware_update), shadowOf(ask).getMessage().toString());
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("VimarApiDoorEntry");
		// After confirming, settings finishes and the last VimarApiDoorEntry log line asks for a
		// reboot with the file under /ext_sd, not under the local card folder.
		assertEquals("rebootForFwUpdate /ext_sd/vimar_firmware_2.0.zip", log.get(log.size() - 1).msg);
	}

	@Test
	public void leaveToAndroid() throws Exception {
		// With serial.txt on the card the quit-to-Android button can be used, unlike in
		// firmwareNeedsAnSdCardAndAFirmwareFile.
		Files.write(new File(card(), "serial.txt").toPath(), new byte[] {1});
		ResolveInfo stock = new ResolveInfo();
		stock.activityInfo = new ActivityInfo();
		stock.activityInfo.packageName = "com.android.launcher";
		stock.activityInfo.name = "com.android.launcher.Launcher";
		// Registers the stock launcher as an answer to the home intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), stock);
		MainActivity main = Launch.home();
		activity = Pages.start("installer", "inst");
		Pages.open(activity, "Updates", "Firmware update");
		// Cleared so that wasKilled below reflects only this click.
		ShadowProcess.clearKilledProcesses();
		click(view(R.id.buttonQuitToAndroid));
		List<ComponentName> homes = new ArrayList<ComponentName>();
		activity.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), homes, null);
		// The stock launcher ends up as the only preferred activity.
		assertEquals("[ComponentInfo{com.android.launcher/com.android.launcher.Launcher}]", homes.toString());
		// Quitting also logs back in as the default user, finishes both activities and kills the
		// app's own process.
		assertEquals(wrapper.getDefaultUser().getUsername(), wrapper.getCurrentUser().getUsername());
		assertTrue(main.isFinishing() && activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** a new app version found by the daily check, the Weather module not installed; a failed download */
	@Test
	public void applicationAndModuleUpdates() throws Exception {
		MainActivity main = Launch.fresh();
		DmServerStub.setAppVersion("1.1");
		main.checkUpdates();
		// Waits until the daily check has stored settings of type SETIING_APPLICATION_UPDATES, the
		// type the updates page lists.
		Launch.until(() -> !wrapper.getSettingsByType("SETIING_APPLICATION_UPDATES").isEmpty());
		activity = Pages.start("installer", "inst");
		assertTrue(Pages.open(activity, "Updates", "Application updates") instanceof UpdateAppsLayout);
		ViewGroup updates = (ViewGroup) view(R.id.updatesContainer);
		// Three buttons: the app's new version, then Weather and Home automation, which are not
		// installed.
		assertEquals(3, updates.getChildCount());
		Button app = (Button) updates.getChildAt(0);
		Button weather = (Button) updates.getChildAt(1);
		assertEquals("Vimar 1.1", app.getText().toString());
		assertEquals("Weather [not installed] ", weather.getText().toString());
		assertEquals("Home automation [not installed] ", ((Button) updates.getChildAt(2)).getText().toString());
		// Downloaded apks are installed from the app's files folder through file URIs with this
		// prefix.
		String files = "file://" + activity.getApplicationInfo().dataDir + "/files/";

		click(app);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Uri.parse(files + "app.apk"), installStarted().getData());

		// the module: no network, then the server gone, then downloaded and installed
		NetworkInfo online = ((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);
		click(weather);
		// Without a network the click shows the fragment tagged 5 instead of starting a download.
		assertNotNull(activity.getFragmentManager().findFragmentByTag("5"));
		network(online);
		// With the server stopped the download fails: an error toast, and the button's label is
		// unchanged.
		DmServerStub.stop();
		click(weather);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Launch.until(() -> activity.getString(R.string.upd_download_app_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Weather [not installed] ", weather.getText().toString());
		DmServerStub.start();
		click(weather);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// With the server back the module downloads, settings finishes and an install is started
		// on weather.apk.
		Launch.until(() -> activity.isFinishing());
		assertEquals(Uri.parse(files + "weather.apk"), installStarted().getData());
		assertTrue(new File(activity.getFilesDir(), "weather.apk").length() > 0);
	}

	@Test
	public void installFromSd() throws Exception {
		File card = card();
		// The server stub's data folder holds real apk files, copied to the card here.
		File data = new File("stubs/dmserver/data");
		Files.write(new File(card, "notes.txt").toPath(), new byte[] {1});
		Files.write(new File(card, "broken.apk").toPath(), new byte[] {1});
		Files.copy(new File(data, "weather.apk").toPath(), new File(card, "weather.apk").toPath());
		Files.copy(new File(data, "app.apk").toPath(), new File(card, "panel.apk").toPath());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "it.velreria.vimar.weather";
		installed.versionName = "1.0";
		// The weather package is registered as installed with version 1.0, which makes weather.apk
		// on the card count as already installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Launch.fresh();
		sdCard(1);
		activity = Pages.start("installer", "inst");
		Pages.open(activity, "Updates", "Application updates");
		// refused: no apk, no package, the installed version already
		int[] refusals = {R.string.msg_select_apk, R.string.msg_not_valid_apk, R.string.msg_already_newer_version};
		String[] files = {"notes.txt", "broken.apk", "weather.apk"};
		for (int i = 0; i < files.length; i++) {
			Dialog browser = pick(files[i]);
			assertEquals(files[i], activity.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
			assertEquals("", pathShown());
			// After a refusal the browser stays open, so it is cancelled before the next pick.
			click(browser.findViewById(R.id.dialogopenfile_btn_cancel));
		}
		pick("panel.apk");
		assertEquals(card + "/panel.apk", pathShown());
		click(view(R.id.buttonConfirm));
		// Here the neutral button confirms; the install is then started on the card file's own
		// URI.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		assertEquals(Uri.fromFile(new File(card, "panel.apk")), installStarted().getData());
	}

	/** the default user: no install from SD; Check now needs the network, then the main screen updates */
	@Test
	public void checkNow() throws Exception {
		MainActivity main = Launch.fresh();
		activity = Pages.start(null, null);
		Pages.open(activity, "Updates", "Application updates");
		// The default user does not get install from SD.
		assertEquals(View.GONE, view(R.id.install_from_sd_layout).getVisibility());
		NetworkInfo online = ((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);
		click(view(R.id.buttonCheckUpdate));
		// Without a network Check now shows the fragment tagged 5 and settings stays open.
		assertNotNull(activity.getFragmentManager().findFragmentByTag("5"));
		assertFalse(activity.isFinishing());
		network(online);
		click(view(R.id.buttonCheckUpdate));
		assertTrue(activity.isFinishing());
		// With a network settings finishes and the main screen shows its progress dialog titled
		// with the checkUpdates string.
		assertEquals(main.getString(R.string.checkUpdates), shadowOf(main.progressSplashDialog).getTitle().toString());
		Launch.until(() -> Launch.menuDrawn(main));
	}

	@After
	public void leaveMainScreen() {
		// Cleared so the next test does not find markets left by this one.
		MainApplication.marketsParser = null;
		Launch.finish();
		for (File f : made)
			delete(f);
	}

	private static void delete(File f) {
		// Deletes depth-first; listFiles returns null for a plain file or missing path, which ends
		// the recursion, and failed deletions are ignored.
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				delete(c);
		f.delete();
	}
}
