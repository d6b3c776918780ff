/*
 * Drives the settings activity's Videophone pages as the installer under Robolectric and checks
 * what they store. Each test starts the activity with Pages.start and opens a page with
 * Pages.open. It then clicks views that it finds by class or shown text, and calls Pages.idle
 * before reading results. Results are read through a ContentDataWrapper (status flags and
 * configurable items), through log lines tagged VimarApiDoorEntry and through recorded broadcasts.
 * setUp clears the static CurrentState, and tearDown removes the folders the SD-card test created
 * on the host filesystem.
 */
package it.velreria.vimar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.ConfigItem;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.InstallVTS10Layout;
import it.velreria.vimar.settings.layouts.RingtoneManageLayout;
import it.velreria.vimar.settings.layouts.RingtonesLayout;

/** Settings › Videophone: installation, ringtones and additional functions, as the installer uses them. */
@RunWith(RobolectricTestRunner.class)
public class VideophonePagesTest {

	/**
	 * Built on the application context, not the activity, so flags can be set before the activity
	 * starts and then read back after each step.
	 */
	private ContentDataWrapper wrapper;
	private VimarSettingsActivity settings;
	/** folders the ringtone pages use by absolute path on the panel, made here for one test */
	private final ArrayList<File> made = new ArrayList<File>();

	@Before
	public void setUp() {
		// CurrentState fields are static and outlive a test, so a layout or menu selection left by
		// an earlier test would otherwise still be seen here.
		CurrentState.currentLayout = null;
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Walks the list backwards so that folders are removed in the reverse of their creation
		// order. Only folders that dir created are listed, so parents that already existed stay.
		for (int i = made.size() - 1; i >= 0; i--)
			delete(made.get(i));
	}

	@Test
	public void installationSetsConfigurationOneOrTwoAndFactoryResets() {
		// Starts from a configured panel so the install buttons can be seen to clear
		// CONFIGURED_VTS10 to 0.
		flag("CONFIGURED_VTS10", 1);
		settings = Pages.start("installer", "inst");
		InstallVTS10Layout page = (InstallVTS10Layout) Pages.open(settings, "Videophone", "Installation");
		page.findViewById(R.id.button1).performClick();
		// Right after button1, MASTER reads -1. It shows 1 only once another page has been opened.
		assertEquals(-1, flag("MASTER"));
		assertEquals(0, flag("CONFIGURED_VTS10"));
		Pages.open(settings, "Videophone", "Ringtones");
		assertEquals(1, flag("MASTER"));
		page = (InstallVTS10Layout) Pages.open(settings, "Videophone", "Installation");
		page.findViewById(R.id.button2).performClick();
		Pages.open(settings, "Videophone", "Ringtones");
		assertEquals(2, flag("MASTER"));
		// natives keeps only the log messages that start with "cmd", so this shows exactly one
		// cmdConfig per install, in click order.
		assertEquals("[cmdConfig master=true, cmdConfig master=false]", natives().toString());

		// Set to 1 so that the factory reset can be seen clearing it to 0.
		flag("USER_ABSENT", 1);
		page = (InstallVTS10Layout) Pages.open(settings, "Videophone", "Installation");
		page.findViewById(R.id.button3).performClick();
		// Cancelling the reset confirmation leaves MASTER at 2.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, flag("MASTER"));
		page.findViewById(R.id.button3).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, flag("MASTER"));
		assertEquals(0, flag("USER_ABSENT"));
		assertTrue(natives().contains("cmdReset"));
	}

	@Test
	public void ringtonesPickPreviewVolumeAndTimeout() {
		// Every tone reports a duration of 200 ms with no preparation delay, so idling the main
		// looper for one second passes the end of the preview.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		settings = Pages.start("installer", "inst");
		RingtonesLayout page = (RingtonesLayout) Pages.open(settings, "Videophone", "Ringtones");
		// row returns the parent of the TextView showing "Door call". Child 1 shows the tone name
		// and child 2 is the play button.
		TableRow door = row(page, "Door call");
		assertEquals("Sweet_Bells.mp3", ((TextView) door.getChildAt(1)).getText().toString());

		// preview: the play button turns to pause until the tone ends
		ImageButton play = (ImageButton) door.getChildAt(2);
		play.performClick();
		assertEquals(it.velreria.vimar.lib.R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(it.velreria.vimar.lib.R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		// After one press, the stored volume reads 2.
		page.findViewById(it.velreria.vimar.lib.R.id.moreVolume).performClick();
		assertEquals(2, wrapper.getRingtonesVolume());
		((Spinner) page.findViewById(R.id.timeout_spinner)).setSelection(1);
		// Spinner index 1 stores RINGTONE_TIMEOUT as 10000.
		Pages.idle();
		assertEquals(10000, flag("RINGTONE_TIMEOUT"));

		// another tone for door calls; Cancel keeps the stored one
		door.getChildAt(1).performClick();
		// Clicking the tone name opens a chooser page. A null text makes find return the first
		// Spinner in the tree, and that spinner offers two tones.
		Spinner tones = (Spinner) find(CurrentState.currentLayout, Spinner.class, null);
		assertEquals(2, tones.getCount());
		tones.setSelection(0);
		Pages.idle();
		// A volume change and a new selection made on the chooser are both dropped by Cancel: the
		// tone stays Sweet_Bells.mp3 and the volume stays 2.
		CurrentState.currentLayout.findViewById(it.velreria.vimar.lib.R.id.moreVolume).performClick();
		click(CurrentState.currentLayout, "Cancel");
		assertEquals("Sweet_Bells.mp3", tone("Door call"));
		assertEquals(2, wrapper.getRingtonesVolume());
		// The list page is rebuilt after the chooser closes, so the row is looked up again in
		// CurrentState.currentLayout instead of reusing door.
		row(CurrentState.currentLayout, "Door call").getChildAt(1).performClick();
		tones = (Spinner) find(CurrentState.currentLayout, Spinner.class, null);
		tones.setSelection(0);
		Pages.idle();
		click(CurrentState.currentLayout, "Confirm");
		// Confirm stores index 0, Ding_Dong.mp3, and the rebuilt list row shows it too.
		assertEquals("Ding_Dong.mp3", tone("Door call"));
		assertEquals("Ding_Dong.mp3", ((TextView) row(CurrentState.currentLayout, "Door call").getChildAt(1)).getText().toString());
	}

	@Test
	public void ringtoneImportedFromSdIsChosenThenDeleted() throws Exception {
		// Both absolute paths are made on the host. Each created level is recorded in made for
		// tearDown.
		File card = dir("/mnt/sdcard/tflash");
		File tones = dir("/sdcard/ringtones");
		// One-byte files are enough: one has an upper-case .MP3 extension and a space in its name,
		// and the other is not an mp3.
		Files.write(new File(card, "My Tone.MP3").toPath(), new byte[] {1});
		Files.write(new File(card, "notes.txt").toPath(), new byte[] {1});
		flag("SDCARD", 1);
		settings = Pages.start("installer", "inst");
		Pages.open(settings, "Videophone", "Ringtones");
		row(CurrentState.currentLayout, "Door call").getChildAt(1).performClick();
		click(CurrentState.currentLayout, "Manage ringtones");
		RingtoneManageLayout manage = (RingtoneManageLayout) CurrentState.currentLayout;

		// A non-mp3 pick gives the msg_select_mp3 toast and leaves the browser open, so its cancel
		// button has to close it.
		pick(manage, "notes.txt");
		assertEquals(settings.getString(R.string.msg_select_mp3), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogopenfile_btn_cancel).performClick();
		pick(manage, "My Tone.MP3");
		// The import is stored under a lower-cased name, with the space turned into an underscore.
		assertTrue(new File(tones, "my_tone.mp3").isFile());
		assertTrue(row(manage, "my_tone.mp3") != null);
		pick(manage, "My Tone.MP3");
		// Picking the same file again is refused with msg_file_already_exists.
		assertEquals(settings.getString(R.string.msg_file_already_exists), ShadowToast.getTextOfLatestToast());

		// the imported tone is offered after the bundled ones
		click(manage, "Cancel");
		Spinner list = (Spinner) find(CurrentState.currentLayout, Spinner.class, null);
		// The two bundled tones take positions 0 and 1, so the imported tone is at 2.
		assertEquals("my_tone.mp3", list.getItemAtPosition(2));
		list.setSelection(2);
		Pages.idle();
		click(CurrentState.currentLayout, "Confirm");
		assertEquals("my_tone.mp3", tone("Door call"));

		// deleting it gives door calls the default tone back
		flag("RELOAD_CONFIG", 0);
		// RELOAD_CONFIG was cleared just before this, so reading 1 afterwards shows the delete
		// raised it.
		row(CurrentState.currentLayout, "Door call").getChildAt(1).performClick();
		click(CurrentState.currentLayout, "Manage ringtones");
		manage = (RingtoneManageLayout) CurrentState.currentLayout;
		// Child 1 of a managed tone row deletes it. Because that file was the door tone, door
		// calls fall back to Sweet_Bells.mp3.
		row(manage, "my_tone.mp3").getChildAt(1).performClick();
		assertFalse(new File(tones, "my_tone.mp3").exists());
		assertEquals("Sweet_Bells.mp3", tone("Door call"));
		assertEquals(1, flag("RELOAD_CONFIG"));

		// With SDCARD at 0, "+" opens no browser and gives the msg_sd_check toast instead.
		flag("SDCARD", 0);
		click(manage, "+");
		assertEquals(settings.getString(R.string.msg_sd_check), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void additionalFunctionsAddEditReorderDeleteAndUpdateTheEntryphone() throws Exception {
		settings = Pages.start("installer", "inst");
		Pages.open(settings, "Videophone", "Additional functions");
		// The indexes are spinner positions. Function 2 with targa 1 is sent as AUX1/TARGA2, and 0
		// with 0 as F1/TARGA1.
		add("Stairs light", 2, 1);
		// Each stored change broadcasts a fresh full list of functions, so the n-th update is
		// checked here.
		assertEquals("[AUX1/TARGA2/Stairs light/1]", update(1));
		add("Gate", 0, 0);
		assertEquals("[AUX1/TARGA2/Stairs light/1, F1/TARGA1/Gate/1]", update(2));
		// Order indexes start at 1 and follow insertion order.
		assertEquals("[1 Stairs light, 2 Gate]", functions());

		// edit; Cancel keeps what is stored
		click(CurrentState.currentLayout, "Gate");
		((TextView) find(CurrentState.currentLayout, EditText.class, null)).setText("Main gate");
		// Confirm sends a third update carrying the new description.
		CurrentState.currentLayout.findViewById(R.id.buttonConfirm).performClick();
		Pages.idle();
		assertEquals("[AUX1/TARGA2/Stairs light/1, F1/TARGA1/Main gate/1]", update(3));
		click(CurrentState.currentLayout, "Main gate");
		((TextView) find(CurrentState.currentLayout, EditText.class, null)).setText("Garage");
		// Cancel discards "Garage" and sends no update that is checked.
		CurrentState.currentLayout.findViewById(R.id.buttonCancel).performClick();
		Pages.idle();
		assertEquals("[1 Stairs light, 2 Main gate]", functions());

		// move up; the first row can't go higher
		row(CurrentState.currentLayout, "Main gate").getChildAt(3).performClick();
		// Child 3 moves a row up. The second press acts on the first row and leaves the order
		// unchanged.
		row(CurrentState.currentLayout, "Main gate").getChildAt(3).performClick();
		assertEquals("[1 Main gate, 2 Stairs light]", functions());

		// Child 1 opens the icon popup. Choosing its second entry stores that image on Stairs
		// light, which is the second item after the move.
		row(CurrentState.currentLayout, "Stairs light").getChildAt(1).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.popupContent)).getChildAt(1).performClick();
		assertEquals("lci_lucegiardin2_selezionabile", wrapper.getConfigurableItemByType("ADDICTIONAL").get(1).getImage_name());

		// Child 5 deletes the row after the popup's OK. The fourth update then carries only Stairs
		// light.
		row(CurrentState.currentLayout, "Main gate").getChildAt(5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_popup_button).performClick();
		Pages.idle();
		assertEquals("[1 Stairs light]", functions());
		assertEquals("[AUX1/TARGA2/Stairs light/1]", update(4));
	}

	/** "+" on the list, the description, function and targa, then Confirm */
	private static void add(String description, int function, int targa) {
		// "+" is taken as the last child of the command bar.
		ViewGroup bar = (ViewGroup) CurrentState.currentLayout.findViewById(R.id.VimarCommandBar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		View detail = CurrentState.currentLayout;
		((TextView) find(detail, EditText.class, null)).setText(description);
		// Spinners are collected in tree order: the first picks the function and the second the
		// targa.
		ArrayList<View> spinners = views(detail, Spinner.class, new ArrayList<View>());
		((Spinner) spinners.get(0)).setSelection(function);
		((Spinner) spinners.get(1)).setSelection(targa);
		Pages.idle();
		detail.findViewById(R.id.buttonConfirm).performClick();
		Pages.idle();
	}

	/**
	 * Lists each ADDICTIONAL item as "order description", in the order the wrapper returns them.
	 */
	private String functions() {
		ArrayList<String> out = new ArrayList<String>();
		for (ConfigurableItemDTO item : wrapper.getConfigurableItemByType("ADDICTIONAL"))
			out.add(item.getOrder_index() + " " + item.getDescription());
		return out.toString();
	}

	/** waits (bounded) for the n-th config update sent to the entry-phone side; its functions as "value/targa/description/type" */
	private static String update(int n) throws InterruptedException {
		// n is 1-based. The loop polls every 10 ms and fails with "no update n" if fewer than n
		// updates arrive within 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		ArrayList<Intent> sent;
		while ((sent = updates()).size() < n) {
			assertTrue("no update " + n, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		ArrayList<String> out = new ArrayList<String>();
		// Each ConfigItem is written to a Parcel, rewound to position 0, and read back as three
		// strings and an int. This relies on writeToParcel writing those four fields first.
		for (ConfigItem item : sent.get(n - 1).<ConfigItem>getParcelableArrayListExtra("ADITIONAL_FUNCTIONS_KEY")) {
			Parcel p = Parcel.obtain();
			item.writeToParcel(p, 0);
			p.setDataPosition(0);
			out.add(p.readString() + "/" + p.readString() + "/" + p.readString() + "/" + p.readInt());
			p.recycle();
		}
		return out.toString();
	}

	private static ArrayList<Intent> updates() {
		ArrayList<Intent> out = new ArrayList<Intent>();
		// Only intents with the VTS10_CONFIG_UPDATE action are kept, so update counts config
		// updates alone.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.vimar.vts10itf.VTS10_CONFIG_UPDATE".equals(i.getAction()))
				out.add(i);
		return out;
	}

	/** "+", then the file in the SD card folder, then OK */
	private static void pick(View manage, String name) {
		click(manage, "+");
		Dialog browser = ShadowDialog.getLatestDialog();
		// The file is chosen by its name in the browser's list, then OK imports it.
		Pages.tap((ListView) browser.findViewById(R.id.dialogopenfile_lv_itemlist), name);
		browser.findViewById(R.id.dialogopenfile_btn_ok).performClick();
		Pages.idle();
	}

	/** makes the folder and any missing parents, to be removed after the test */
	private File dir(String path) {
		// Recurses on the parent first, so made lists outer folders before inner ones. Each call
		// creates one level, and the test fails if mkdir fails.
		File d = new File(path);
		if (!d.exists()) {
			dir(d.getParent());
			assertTrue("can't make " + path, d.mkdir());
			made.add(d);
		}
		return d;
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file, which ends the recursion. Files written inside
		// a folder are removed before the folder itself.
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				delete(c);
		f.delete();
	}

	private int flag(String name) {
		// Status flag values are cast to int for comparison.
		return (int) wrapper.getStatusFlag(name).getValue();
	}

	private void flag(String name, int value) {
		// Reads the stored flag, changes its value and writes it back, so the flag must already
		// exist.
		StatusFlagDTO f = wrapper.getStatusFlag(name);
		f.setValue(value);
		wrapper.setStatusFlag(f);
	}

	/**
	 * Returns the value of the RINGTONE item whose description names the call category, or null if
	 * there is none.
	 */
	private String tone(String category) {
		for (ConfigurableItemDTO item : wrapper.getConfigurableItemByType("RINGTONE"))
			if (item.getDescription().equals(category))
				return item.getValue();
		return null;
	}

	private static ArrayList<String> natives() {
		ArrayList<String> cmds = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("VimarApiDoorEntry"))
			if (l.msg.startsWith("cmd"))
				cmds.add(l.msg);
		return cmds;
	}

	private static void button(int which) {
		// Idles first so the dialog is showing, then presses the given button on the latest
		// dialog.
		Pages.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		Pages.idle();
	}

	/** the table row whose first cell shows this text */
	private static TableRow row(View root, String text) {
		// find returns null when no view matches.
		return (TableRow) find(root, TextView.class, text).getParent();
	}

	private static void click(View root, String text) {
		find(root, TextView.class, text).performClick();
		Pages.idle();
	}

	/** the first view of this class (with this text, if given) in the tree */
	private static View find(View root, Class<?> cls, String text) {
		// Depth-first search that visits a view before its children. Text is compared only when
		// given, and then cls has to be a TextView type.
		for (View v : views(root, cls, new ArrayList<View>()))
			if (text == null || text.equals(((TextView) v).getText().toString()))
				return v;
		return null;
	}

	private static ArrayList<View> views(View v, Class<?> cls, ArrayList<View> out) {
		if (cls.isInstance(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), cls, out);
		return out;
	}
}
