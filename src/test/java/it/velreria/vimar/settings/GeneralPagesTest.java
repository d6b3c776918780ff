/*
 * Opens each General settings page through the menu of a freshly started settings activity, then
 * checks what the page writes to system settings, shared preferences, the ContentDataWrapper
 * store, broadcasts and the log. Helpers click a view and then run Pages.idle, so work the page
 * posts is finished before an assertion; dialogs are reached as the latest one shown. Some tests
 * build the main screen first with mainScreen, because a language change or a configuration import
 * finishes it and starts it again. Status flags such as SDCARD are stored with setStatus before
 * the click that depends on them.
 */
package it.velreria.vimar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.utils.FileBrowserDialog;

/** Settings › General pages, opened from the menu as a user does. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The application, wrapper, resolver and zone are taken when the test instance is built; zone
	 * holds the default zone before any test changes it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentDataWrapper wrapper = new ContentDataWrapper(app);
	private final ContentResolver cr = app.getContentResolver();
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by open and read again later to check that the activity finishes.
	 */
	private VimarSettingsActivity settings;

	@Before
	public void setUp() {
		// CurrentState is static and outlives an activity, so its menu selection and layout are
		// cleared before each test.
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		CurrentState.currentLayout = null;
	}

	@After
	public void tearDown() {
		// The date and time test changes the JVM default zone; restoring it keeps later tests on
		// the original zone.
		TimeZone.setDefault(zone);
	}

	private View open(String user, String password, String page) {
		// The user and password go straight to Pages.start; the system info test passes null for
		// both.
		settings = Pages.start(user, password);
		return Pages.open(settings, "General", page);
	}

	/** the main screen the settings were opened from */
	private MainActivity mainScreen() {
		// Services are offered before MainActivity is built, and idle then runs what its setup
		// posted.
		Host.offerBoundServices(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pages.idle();
		return main;
	}

	private void setStatus(String name, int value) {
		StatusFlagDTO flag = wrapper.getStatusFlag(name);
		flag.setValue(value);
		// The changed value is stored through the wrapper, so the pages read it.
		wrapper.setStatusFlag(flag);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void click(View page, int id) {
		page.findViewById(id).performClick();
		// Idling after the click lets posted updates land before the caller asserts.
		Pages.idle();
	}

	private String setting(String name) {
		return wrapper.getSettingByName(name).getValue();
	}

	/**
	 * the user browses the file dialog to path and presses OK (the dialog is rooted at the panel's
	 * fixed SD mount point, which the host lacks: the path is put where browsing leaves it)
	 */
	private static void choose(String path) {
		FileBrowserDialog dialog = (FileBrowserDialog) ShadowDialog.getLatestDialog();
		// The path text is set directly, and OK acts on whatever path it shows.
		dialog.textviewPathCurrent.setText(path);
		dialog.findViewById(R.id.dialogopenfile_btn_ok).performClick();
		Pages.idle();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
	}

	@Test
	public void systemInfoShowsDeviceRowsByFlagAndModuleVersions() throws Exception {
		MainActivity main = mainScreen();
		// The menu declares one module item with a package name and SHOW_VERSION 1. With that
		// package installed at version 2.1 below, the last info row ends " Intercom : 2.1".
		main.interfaceParser = new InterfaceParser("<interface number=\"1\"><menu theme_id=\"home\">"
				+ "<menu_item id=\"2\" father_id=\"0\" hidden=\"0\"><titles><title lang=\"en\">Intercom</title></titles>"
				+ "<module name=\"Intercom\" url=\"\" version=\"1.0\"><params>"
				+ "<param name=\"package_name\">it.velreria.vimar.intercom</param><param name=\"SHOW_VERSION\">1</param>"
				+ "</params></module></menu_item></menu></interface>");
		PackageInfo module = new PackageInfo();
		module.packageName = "it.velreria.vimar.intercom";
		module.versionName = "2.1";
		shadowOf(app.getPackageManager()).installPackage(module);

		View page = open(null, null, "System info");
		// Only the text after the label is checked.
		assertTrue(text(page, R.id.mac_address).endsWith(" : 00:0A:5C:00:00:01"));
		assertTrue(text(page, R.id.serial_number).endsWith(" : VTS10-000001"));
		assertTrue(text(page, R.id.hw_version).endsWith(" : 2"));
		// With WSV and MASTER not yet set to 1, the web server row and the hw_1963 rows are
		// hidden.
		assertEquals(View.GONE, page.findViewById(R.id.ws_dial).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.hw_1963_version).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.modules_version).getVisibility());
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.info_container);
		assertTrue(((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString().endsWith(" Intercom : 2.1"));

		// attached to a web server and installed as master: their rows show after a refresh
		setStatus("WSV", 1);
		// Both flags at 1 make the hidden rows visible, but only once the page is refreshed.
		setStatus("MASTER", 1);
		((ViewGroup) settings.findViewById(R.id.logoImg).getParent()).getChildAt(3).performClick(); // refresh
		Pages.idle();
		// The refresh click on the child at index 3 beside the logo replaces the page, so the
		// current layout is read again.
		page = CurrentState.currentLayout;
		assertEquals(View.VISIBLE, page.findViewById(R.id.ws_dial).getVisibility());
		assertTrue(text(page, R.id.hw_1963_version).endsWith(" : 3"));
		assertTrue(text(page, R.id.sw_1963_version).endsWith(" : 1.4"));
	}

	@Test
	public void dateTimeSetsModeFormatDateTimeAndZone() {
		View page = open("administrator", "admin", "Date and time");
		// Manual mode turns AUTO_TIME off and shows the date and time pick buttons.
		click(page, R.id.buttonManual);
		assertEquals("0", Settings.System.getString(cr, Settings.System.AUTO_TIME));
		assertEquals(View.VISIBLE, page.findViewById(R.id.pickButtonsContainer).getVisibility());
		click(page, R.id.button_ampm);
		// The AM/PM button stores the 12-hour format.
		assertEquals("12", Settings.System.getString(cr, Settings.System.TIME_12_24));

		click(page, R.id.pickDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 0 is January. The chosen date is applied through a
		// SET_TIME_MILLIS broadcast, which lastTimeBroadcast reads back.
		date.updateDate(2030, 0, 15);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(lastTimeBroadcast());
		assertEquals(2030, set.get(Calendar.YEAR));
		assertEquals(15, set.get(Calendar.DAY_OF_MONTH));

		click(page, R.id.picktime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(15, 7);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		set.setTimeInMillis(lastTimeBroadcast());
		assertEquals(15, set.get(Calendar.HOUR_OF_DAY));
		// 15:07 is shown as "03:07 PM" because the 12-hour format was chosen above.
		assertTrue(text(page, R.id.dateDisplay).endsWith("03:07 PM"));

		Spinner zones = (Spinner) page.findViewById(R.id.gmtSpinner);
		// Zone items end with the zone id, and the last match is selected. Idle then runs the
		// selection listener, which sets the default zone.
		for (int i = 0; i < zones.getCount(); i++)
			if (zones.getItemAtPosition(i).toString().endsWith(" Asia/Kolkata"))
				zones.setSelection(i);
		Pages.idle();
		assertEquals("Asia/Kolkata", TimeZone.getDefault().getID());
	}

	private long lastTimeBroadcast() {
		// The result stays -1 when no broadcast matches; later broadcasts overwrite earlier ones,
		// so the last time set wins.
		long millis = -1;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("android.intent.action.SET_TIME_MILLIS".equals(i.getAction()))
				millis = i.getLongExtra("millis", -1);
		return millis;
	}

	@Test
	public void languageRestartsTheMainScreenAndTemperatureUnitIsStored() {
		MainActivity main = mainScreen();
		View page = open("administrator", "admin", "Language and temperature");
		click(page, R.id.buttonF);
		// The unit is stored at once, with no restart.
		assertEquals(DBConstants.TEMPERATURE_F, setting(DBConstants.LOCAL_SETTINGS_TEMPERATURE));

		// Cleared so that the next started activity read below is the restart caused by the
		// language change.
		shadowOf(app).clearNextStartedActivities();
		// the panel's keyboard (the host has no default input method)
		Settings.Secure.putString(cr, Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
		((Spinner) page.findViewById(R.id.languageSpinner)).setSelection(4); // Italian
		// Position 4 stores locale "it"; both activities then finish and a new MainActivity is
		// started.
		Pages.idle();
		assertEquals("it", setting(DBConstants.LOCAL_SETTINGS_LOCALE));
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void energySaveSetsBacklightScreensaverScreenOffAndLed() throws Exception {
		mainScreen();
		View page = open("administrator", "admin", "Energy saving");
		((SeekBar) page.findViewById(R.id.screenSeekBar)).setProgress(100);
		((SeekBar) page.findViewById(R.id.screenSaverSeekBar)).setProgress(40);
		// The backlight seek bar writes straight to the system brightness setting; the screensaver
		// level goes to the default shared preferences.
		assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("screensaver_backlight_brightness_key", 0));
		click(page, R.id.buttonLed);
		assertEquals("1", setting(DBConstants.ENERGY_SAVE_LED_SWITCH));

		// the screensaver must start before the screen goes off: a shorter screen-off is refused
		((Spinner) page.findViewById(R.id.screenSaverTimeoutSpinner)).setSelection(3);
		// Screensaver timeout position 3 stores 300000 ms.
		assertEquals(300000, Settings.System.getInt(cr, "screen_saver_timeout"));
		((Spinner) page.findViewById(R.id.screenOffTimeoutSpinner)).setSelection(2);
		Pages.idle();
		// The refused screen-off choice sets the timeout to Integer.MAX_VALUE and the switch to
		// "0", and an error dialog is shown.
		assertEquals(Integer.MAX_VALUE, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("0", setting(DBConstants.ENERGY_SAVE_SCREENOFF_SWITCH));
		assertEquals(app.getString(R.string.msg_error_screensaver_and_Screenoff),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// slideshow and video need the SD card
		assertFalse(page.findViewById(R.id.slideshowButton).isEnabled());
		// SDCARD at 1 enables the slideshow button once idle has run.
		setStatus("SDCARD", 1);
		Pages.idle();
		assertTrue(page.findViewById(R.id.slideshowButton).isEnabled());
		File folder = tmp.newFolder();
		File video = tmp.newFile("clip.mp4");
		click(page, R.id.slideshowButton);
		// A file chosen for the slideshow only brings a choose_folder toast; the folder chosen
		// next is stored.
		choose(video.getPath());
		assertEquals(app.getString(R.string.choose_folder), ShadowToast.getTextOfLatestToast());
		choose(folder.getPath());
		assertEquals(folder.getPath(), setting(DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH));
		click(page, R.id.movieButton);
		choose(video.getPath());
		assertEquals(video.getPath(), setting(DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH));
		// Choosing a video also sets the screensaver type to video.
		assertEquals(DBConstants.SCREENSAVER_TYPE_VIDEO, setting(DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE));

		click(page, R.id.screenSaverSwitch);
		assertEquals("0", setting(DBConstants.ENERGY_SAVE_SCREENSAVER_SWITCH));
		// Turning the screensaver off stores "0" and writes -1 as its timeout.
		assertEquals(-1, Settings.System.getInt(cr, "screen_saver_timeout"));
	}

	@Test
	public void lineOutSetsAudioPathAndCallVolume() {
		// The log is cleared so that lastCommands only sees this test's commands.
		ShadowLog.clear();
		View page = open("installer", "inst", "Audio output");
		click(page, R.id.buttonLineout);
		assertEquals(1, wrapper.getSystemFlag("AUDIO_OUT").getValue());
		// Each output choice logs two door-entry commands, and the check is on the last two.
		assertEquals("[soundPathToDoorOn, soundPathToRoomOn]", lastCommands(2));
		click(page, R.id.buttonBoth);
		// A second click on the chosen output keeps the value at 2.
		click(page, R.id.buttonBoth); // the chosen output stays chosen
		assertEquals(2, wrapper.getSystemFlag("AUDIO_OUT").getValue());
		assertEquals("[soundPathToRoomOn, soundPathToDoorOff]", lastCommands(2));

		int volume = wrapper.getSpeakerVolume();
		click(page, R.id.moreVolume);
		assertEquals(volume + 1, wrapper.getSpeakerVolume());
		// The new volume is both stored and applied to the voice-call stream, and RELOAD_CONFIG is
		// raised.
		assertEquals(volume + 1, ((AudioManager) app.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(1, wrapper.getStatusFlag("RELOAD_CONFIG").getValue());
		// For example, starting from 3 the level is now 4; the loop clicks 5 times, four clicks
		// reach 0 and the fifth leaves it at 0.
		for (int i = 0; i <= volume + 1; i++)
			click(page, R.id.lessVolume);
		assertEquals(0, wrapper.getSpeakerVolume());
	}

	private static String lastCommands(int n) {
		List<String> all = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VimarApiDoorEntry"))
			all.add(item.msg);
		// Needs at least n entries under the tag; returns the last n messages in log order as a
		// list string.
		return all.subList(all.size() - n, all.size()).toString();
	}

	@Test
	public void saveConfigurationExportsToAFolderAndImportsItBack() throws Exception {
		MainActivity main = mainScreen();
		View page = open("installer", "inst", "Save configuration");
		click(page, R.id.buttonBrowse);
		// Without an SD card, browse only shows msg_sd_check.
		assertEquals(app.getString(R.string.msg_sd_check), ShadowToast.getTextOfLatestToast());

		setStatus("SDCARD", 1);
		File folder = tmp.newFolder();
		click(page, R.id.buttonBrowse);
		choose(folder.getPath());
		assertEquals(folder.getPath(), text(page, R.id.pathTextView));
		click(page, R.id.buttonConfirm);
		// Confirm opens a confirmation dialog; its positive button writes one file into the folder
		// and clears the shown path.
		confirm();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertEquals("", text(page, R.id.pathTextView));

		SettingItemDTO unit = wrapper.getSettingByName(DBConstants.LOCAL_SETTINGS_TEMPERATURE);
		unit.setValue(DBConstants.TEMPERATURE_F);
		// F is stored after the export, so the import can be seen to bring back C.
		wrapper.updateSettings(unit);
		// button2 switches the page to import.
		click(page, R.id.button2);
		click(page, R.id.buttonBrowse);
		choose(folder.getPath());
		// A folder is not taken for import and brings the msg_select_xml toast; the saved file is
		// chosen next.
		assertEquals(app.getString(R.string.msg_select_xml), ShadowToast.getTextOfLatestToast());
		choose(saved[0].getPath());
		click(page, R.id.buttonConfirm);
		shadowOf(app).clearNextStartedActivities();
		confirm();
		// Importing finishes both activities, restores the exported C and starts MainActivity
		// again.
		assertTrue(settings.isFinishing() && main.isFinishing());
		assertEquals(DBConstants.TEMPERATURE_C, setting(DBConstants.LOCAL_SETTINGS_TEMPERATURE));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logCollectorSwitchesLogsOnlyWithAnSdCard() {
		View page = open("installer", "inst", "Log collector");
		click(page, R.id.btn_boot_log);
		// Without an SD card the toggle goes back to unchecked and BOOT_LOG stays 0.
		assertEquals(app.getString(R.string.msg_sd_check), ShadowToast.getTextOfLatestToast());
		assertFalse(((CompoundButton) page.findViewById(R.id.btn_boot_log)).isChecked());
		assertEquals(0, wrapper.getStatusFlag("BOOT_LOG").getValue());

		setStatus("SDCARD", 1);
		click(page, R.id.btn_boot_log);
		click(page, R.id.btn_system_log);
		click(page, R.id.btn_video_entryphone_log);
		assertEquals(1, wrapper.getStatusFlag("BOOT_LOG").getValue());
		assertEquals(1, wrapper.getStatusFlag("SYSTEM_LOG").getValue());
		assertEquals(1, wrapper.getStatusFlag("VIDEO_ENTRYPHONE_LOG").getValue());
		// A second click turns a log off again.
		click(page, R.id.btn_system_log);
		assertEquals(0, wrapper.getStatusFlag("SYSTEM_LOG").getValue());
	}
}
