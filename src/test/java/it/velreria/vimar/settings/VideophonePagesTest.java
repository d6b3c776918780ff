package it.velreria.vimar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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
import java.time.Duration;
import java.util.ArrayList;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.InstallVTS10Layout;
import it.velreria.vimar.settings.layouts.RingtoneManageLayout;
import it.velreria.vimar.settings.layouts.RingtonesLayout;

/** Settings › Videophone: installation, ringtones and additional functions, as the installer uses them. */
@RunWith(RobolectricTestRunner.class)
public class VideophonePagesTest {

	private ContentDataWrapper wrapper;
	private VimarSettingsActivity settings;
	/** folders the ringtone pages use by absolute path on the panel, made here for one test */
	private final ArrayList<File> made = new ArrayList<File>();

	@Before
	public void setUp() {
		CurrentState.currentLayout = null;
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		for (int i = made.size() - 1; i >= 0; i--)
			delete(made.get(i));
	}

	@Test
	public void installationSetsConfigurationOneOrTwoAndFactoryResets() {
		flag("CONFIGURED_VTS10", 1);
		settings = Pages.start("installer", "inst");
		InstallVTS10Layout page = (InstallVTS10Layout) Pages.open(settings, "Videophone", "Installation");
		page.findViewById(R.id.button1).performClick();
		assertEquals(-1, flag("MASTER"));
		assertEquals(0, flag("CONFIGURED_VTS10"));
		Pages.open(settings, "Videophone", "Ringtones");
		assertEquals(1, flag("MASTER"));
		page = (InstallVTS10Layout) Pages.open(settings, "Videophone", "Installation");
		page.findViewById(R.id.button2).performClick();
		Pages.open(settings, "Videophone", "Ringtones");
		assertEquals(2, flag("MASTER"));
		assertEquals("[cmdConfig master=true, cmdConfig master=false]", natives().toString());

		flag("USER_ABSENT", 1);
		page = (InstallVTS10Layout) Pages.open(settings, "Videophone", "Installation");
		page.findViewById(R.id.button3).performClick();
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		settings = Pages.start("installer", "inst");
		RingtonesLayout page = (RingtonesLayout) Pages.open(settings, "Videophone", "Ringtones");
		TableRow door = row(page, "Door call");
		assertEquals("Sweet_Bells.mp3", ((TextView) door.getChildAt(1)).getText().toString());

		// preview: the play button turns to pause until the tone ends
		ImageButton play = (ImageButton) door.getChildAt(2);
		play.performClick();
		assertEquals(it.velreria.vimar.lib.R.drawable.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(it.velreria.vimar.lib.R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		page.findViewById(it.velreria.vimar.lib.R.id.moreVolume).performClick();
		assertEquals(2, wrapper.getRingtonesVolume());
		((Spinner) page.findViewById(R.id.timeout_spinner)).setSelection(1);
		Pages.idle();
		assertEquals(10000, flag("RINGTONE_TIMEOUT"));

		// another tone for door calls; Cancel keeps the stored one
		door.getChildAt(1).performClick();
		Spinner tones = (Spinner) find(CurrentState.currentLayout, Spinner.class, null);
		assertEquals(2, tones.getCount());
		tones.setSelection(0);
		Pages.idle();
		CurrentState.currentLayout.findViewById(it.velreria.vimar.lib.R.id.moreVolume).performClick();
		click(CurrentState.currentLayout, "Cancel");
		assertEquals("Sweet_Bells.mp3", tone("Door call"));
		assertEquals(2, wrapper.getRingtonesVolume());
		row(CurrentState.currentLayout, "Door call").getChildAt(1).performClick();
		tones = (Spinner) find(CurrentState.currentLayout, Spinner.class, null);
		tones.setSelection(0);
		Pages.idle();
		click(CurrentState.currentLayout, "Confirm");
		assertEquals("Ding_Dong.mp3", tone("Door call"));
		assertEquals("Ding_Dong.mp3", ((TextView) row(CurrentState.currentLayout, "Door call").getChildAt(1)).getText().toString());
	}

	@Test
	public void ringtoneImportedFromSdIsChosenThenDeleted() throws Exception {
		File card = dir("/mnt/sdcard/tflash");
		File tones = dir("/sdcard/ringtones");
		Files.write(new File(card, "My Tone.MP3").toPath(), new byte[] {1});
		Files.write(new File(card, "notes.txt").toPath(), new byte[] {1});
		flag("SDCARD", 1);
		settings = Pages.start("installer", "inst");
		Pages.open(settings, "Videophone", "Ringtones");
		row(CurrentState.currentLayout, "Door call").getChildAt(1).performClick();
		click(CurrentState.currentLayout, "Manage ringtones");
		RingtoneManageLayout manage = (RingtoneManageLayout) CurrentState.currentLayout;

		pick(manage, "notes.txt");
		assertEquals(settings.getString(R.string.msg_select_mp3), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogopenfile_btn_cancel).performClick();
		pick(manage, "My Tone.MP3");
		assertTrue(new File(tones, "my_tone.mp3").isFile());
		assertTrue(row(manage, "my_tone.mp3") != null);
		pick(manage, "My Tone.MP3");
		assertEquals(settings.getString(R.string.msg_file_already_exists), ShadowToast.getTextOfLatestToast());

		// the imported tone is offered after the bundled ones
		click(manage, "Cancel");
		Spinner list = (Spinner) find(CurrentState.currentLayout, Spinner.class, null);
		assertEquals("my_tone.mp3", list.getItemAtPosition(2));
		list.setSelection(2);
		Pages.idle();
		click(CurrentState.currentLayout, "Confirm");
		assertEquals("my_tone.mp3", tone("Door call"));

		// deleting it gives door calls the default tone back
		flag("RELOAD_CONFIG", 0);
		row(CurrentState.currentLayout, "Door call").getChildAt(1).performClick();
		click(CurrentState.currentLayout, "Manage ringtones");
		manage = (RingtoneManageLayout) CurrentState.currentLayout;
		row(manage, "my_tone.mp3").getChildAt(1).performClick();
		assertFalse(new File(tones, "my_tone.mp3").exists());
		assertEquals("Sweet_Bells.mp3", tone("Door call"));
		assertEquals(1, flag("RELOAD_CONFIG"));

		flag("SDCARD", 0);
		click(manage, "+");
		assertEquals(settings.getString(R.string.msg_sd_check), ShadowToast.getTextOfLatestToast());
	}

	/** "+", then the file in the SD card folder, then OK */
	private static void pick(View manage, String name) {
		click(manage, "+");
		Dialog browser = ShadowDialog.getLatestDialog();
		Pages.tap((ListView) browser.findViewById(R.id.dialogopenfile_lv_itemlist), name);
		browser.findViewById(R.id.dialogopenfile_btn_ok).performClick();
		Pages.idle();
	}

	/** makes the folder and any missing parents, to be removed after the test */
	private File dir(String path) {
		File d = new File(path);
		if (!d.exists()) {
			dir(d.getParent());
			assertTrue("can't make " + path, d.mkdir());
			made.add(d);
		}
		return d;
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				delete(c);
		f.delete();
	}

	private int flag(String name) {
		return (int) wrapper.getStatusFlag(name).getValue();
	}

	private void flag(String name, int value) {
		StatusFlagDTO f = wrapper.getStatusFlag(name);
		f.setValue(value);
		wrapper.setStatusFlag(f);
	}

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
		Pages.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		Pages.idle();
	}

	/** the table row whose first cell shows this text */
	private static TableRow row(View root, String text) {
		return (TableRow) find(root, TextView.class, text).getParent();
	}

	private static void click(View root, String text) {
		find(root, TextView.class, text).performClick();
		Pages.idle();
	}

	/** the first view of this class (with this text, if given) in the tree */
	private static View find(View v, Class<?> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
