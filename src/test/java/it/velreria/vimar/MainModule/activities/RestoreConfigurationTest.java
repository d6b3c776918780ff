/*
 * Checks that restoring a saved configuration from the settings page imports the file into the
 * settings store and restarts the main screen, and that a file that is not an export leaves the
 * main screen up with an error fragment. Each test starts the main screen with Launch.fresh and
 * then calls restore, which drives the settings UI from the status flag through the file browser
 * to the confirmation dialog. tearDown ends the launch after every test.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;

import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.ImportExportUtils;
import it.velreria.vimar.settings.Pages;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.layouts.SaveConfLayout;
import it.velreria.vimar.settings.utils.FileBrowserDialog;

/** Settings › General › Save configuration in restore mode hands the file to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class RestoreConfigurationTest {

	/**
	 * Each test gets its own folder, removed afterwards, so an export from one test is never
	 * picked up by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Runs after each test, failed ones included, to end what Launch.fresh started.
		Launch.finish();
	}

	@Test
	public void restoreImportsTheFileAndRestartsTheMainScreen() throws Exception {
		ContentDataWrapper wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
		// The LED setting is stored as "1" and exported, then set to "0" in the store, so reading
		// "1" after restore can only come from the imported file.
		SettingItemDTO led = new SettingItemDTO(DBConstants.ENERGY_SAVE_LED_SWITCH, "1", "SETTING_ENERGY_SAVE");
		wrapper.addSettings(led);
		File dir = tmp.newFolder();
		assertTrue(ImportExportUtils.exportConfiguration(RuntimeEnvironment.getApplication(), dir.getPath()));
		led.setValue("0");
		wrapper.updateSettings(led);

		MainActivity main = Launch.fresh();
		// The folder was new and empty before the export, so the first entry is a file
		// exportConfiguration wrote there.
		restore(dir.listFiles()[0]);
		assertEquals("1", wrapper.getSettingByName(DBConstants.ENERGY_SAVE_LED_SWITCH).getValue());
		assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		// A successful restore finishes this main screen and starts a new MainActivity; the & with
		// FLAG_ACTIVITY_NEW_TASK tests that one flag whatever other flags are set.
		assertTrue(main.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aFileThatIsNotAnExportShowsTheRestoreErrorAndKeepsTheScreen() throws Exception {
		File bad = tmp.newFile("bad.xml");
		FileWriter w = new FileWriter(bad);
		// Well-formed XML that is not an export, so the import has to fail.
		w.write("<settings/>");
		w.close();

		MainActivity main = Launch.fresh();
		restore(bad);
		// Pending work runs first, then the fragment tagged "1017" must be present and the screen
		// must not be finishing.
		Pages.idle();
		assertNotNull(main.getFragmentManager().findFragmentByTag("1017"));
		assertFalse(main.isFinishing());
	}

	/** the installer picks the file on the card in restore mode and confirms */
	private static void restore(File file) {
		// The SDCARD status flag is set to 1 before settings opens, because the page's restore
		// flow works from the card.
		ContentDataWrapper wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
		StatusFlagDTO sd = wrapper.getStatusFlag("SDCARD");
		sd.setValue(1);
		wrapper.setStatusFlag(sd);
		VimarSettingsActivity settings = Pages.start("installer", "inst");
		SaveConfLayout page = (SaveConfLayout) Pages.open(settings, "General", "Save configuration");
		// Per this method's note, button2 puts the page in restore mode before the browser is
		// opened.
		page.findViewById(R.id.button2).performClick();
		page.findViewById(R.id.buttonBrowse).performClick();
		FileBrowserDialog browser = (FileBrowserDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The path is typed straight into the browser's current-path field instead of navigating,
		// and OK hands it to the page; the assertion below checks the page received exactly that
		// path.
		browser.textviewPathCurrent.setText(file.getPath());
		browser.findViewById(R.id.dialogopenfile_btn_ok).performClick();
		assertEquals(file.getPath(), page.getPathTextView().getText().toString());
		page.findViewById(R.id.buttonConfirm).performClick();
		// click presses the positive button and idles the main looper, so settings has been told
		// to finish before isFinishing is checked.
		SideActivitiesTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
	}
}
