/*
 * Round-trips the configuration through an XML export. The test stores a setting and a door item,
 * exports them into a temporary folder, then changes both. A truncated file must be rejected
 * without touching the data. Importing the real export must bring the values back without
 * duplicating seeded rows.
 */
package it.velreria.vimar.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;

@RunWith(RobolectricTestRunner.class)
public class ImportExportUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importRestoresWhatExportSaved() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentDataWrapper wrapper = new ContentDataWrapper(ctx);
		SettingItemDTO led = new SettingItemDTO(DBConstants.ENERGY_SAVE_LED_SWITCH, "1", "SETTING_ENERGY_SAVE");
		wrapper.addSettings(led);
		ConfigurableItemDTO door = new ConfigurableItemDTO();
		door.setItem_type("DOOR");
		door.setDescription("Garage");
		door.setFunction("1");
		wrapper.addConfigurableItem(door);

		File dir = tmp.newFolder();
		// The export reports success and writes exactly one .xml file into the given folder.
		assertTrue(ImportExportUtils.exportConfiguration(ctx, dir.getPath()));
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".xml"));

		led.setValue("0");
		wrapper.updateSettings(led);
		wrapper.removeConfigurableItem(door);
		// a file that is not an export changes nothing
		File bad = tmp.newFile("bad.xml");
		FileWriter w = new FileWriter(bad);
		// The tag is left unterminated, so parsing fails; import returns false and the door stays
		// deleted.
		w.write("<configuration><setting setting_name=\"x\"");
		w.close();
		assertFalse(ImportExportUtils.importConfiguration(ctx, bad.getPath()));
		assertEquals(0, wrapper.getConfigurableItemByType("DOOR").size());

		assertTrue(ImportExportUtils.importConfiguration(ctx, saved[0].getPath()));
		assertEquals("1", wrapper.getSettingByName(DBConstants.ENERGY_SAVE_LED_SWITCH).getValue());
		assertEquals(1, wrapper.getConfigurableItemByType("DOOR").size());
		assertEquals("Garage", wrapper.getConfigurableItemByType("DOOR").get(0).getDescription());
		// seeded rows come back once, not twice
		assertEquals(1, wrapper.getSettingsByType("SETTING_LOCAL").stream()
				.filter(s -> "SETTING_VIMAR_DB_CURRENT_VERSION".equals(s.getName())).count());
		// The seeded ringtone items also stay at one per category after the import.
		assertEquals(DBConstants.RINGTONE_CATEGORIES.length, wrapper.getConfigurableItemByType("RINGTONE").size());
	}
}
