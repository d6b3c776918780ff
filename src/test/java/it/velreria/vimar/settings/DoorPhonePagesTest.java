/*
 * Drives the installer's videophone settings pages by clicking their views, then checks what
 * reaches the item store, the status flags, the door-entry device API, the broadcasts and the log.
 * Each test starts with a fresh settings activity from openSettings. Every view helper reads the
 * page through CurrentState.currentLayout, so a helper only sees the page that the last click or
 * Pages.open left showing. Stored items are read back with items(), which queries the
 * ContentDataWrapper by type on each call, so each assertion sees the store as it stands after the
 * click before it.
 */
package it.velreria.vimar.settings;

import static it.velreria.vimar.settings.PageViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.VideoCalibrationLayout;
import it.velreria.vimar.settings.layouts.VideocamsDetailLayout;
import it.velreria.vimar.settings.layouts.VideocamsLayout;

/** Settings › Videophone run by the installer: cameras, intercoms, door opener, call answering. */
@RunWith(RobolectricTestRunner.class)
public class DoorPhonePagesTest {

	/**
	 * Settings activity under test, opened again before every test.
	 */
	private VimarSettingsActivity activity;
	/**
	 * Bound to the activity and used to read back the items, flags and settings that the pages
	 * store.
	 */
	private ContentDataWrapper wrapper;

	@Before
	public void openSettings() {
		resetState();
		// Every test starts the settings activity with the installer user and password.
		activity = Pages.start("installer", "inst");
		wrapper = new ContentDataWrapper(activity);
	}

	private ArrayList<ConfigurableItemDTO> items(String type) {
		// The query runs on each call, so a list taken earlier does not show later edits.
		ArrayList<ConfigurableItemDTO> list = wrapper.getConfigurableItemByType(type);
		// A type with no items can come back as null; an empty list is returned instead, so size()
		// gives 0 and get(0) fails as an index error.
		return list == null ? new ArrayList<ConfigurableItemDTO>() : list;
	}

	/** the row's cells: order, icon, label, (up, down,) delete */
	private View cell(int row, int cell) {
		// Rows are counted over every TableRow on the current page, so row 0 is the first listed
		// item. Camera rows use cell 2 to edit, 3 to move up, 4 to move down and 5 to delete;
		// intercom rows have no up and down cells, so there 3 deletes.
		return all(CurrentState.currentLayout, TableRow.class).get(row).getChildAt(cell);
	}

	private View view(int id) {
		// Ids are resolved on whichever page is current, so they must be looked up after the click
		// that opens that page.
		return CurrentState.currentLayout.findViewById(id);
	}

	@Test
	public void videocams() throws Exception {
		Pages.open(activity, "Videophone", "Video cameras");
		// analog camera: description, targa, id
		click(command(0));
		// The form's views are taken in layout order: the first EditText is the description,
		// spinner 0 the targa and spinner 1 the id.
		List<EditText> fields = all(view(R.id.detailContainer), EditText.class);
		List<Spinner> spinners = all(view(R.id.detailContainer), Spinner.class);
		fields.get(0).setText("Gate");
		choose(spinners.get(0), 2);
		// With spinner 0 at position 2 and spinner 1 at position 7, the stored camera gets targa
		// "TARGA3" and value "7", as the checks below show.
		choose(spinners.get(1), 7);
		click(view(R.id.buttonConfirm));
		// Confirming returns to the camera list page.
		assertTrue(CurrentState.currentLayout instanceof VideocamsLayout);
		ConfigurableItemDTO gate = items("VIDEOCAM").get(0);
		assertEquals("Gate", gate.getDescription());
		assertEquals("TARGA3", gate.getTarga());
		assertEquals("7", gate.getValue());
		// the analog cameras go to the entry-phone interface
		Intent sent = null;
		// The config broadcast is not there right after confirm, so the broadcast log is polled up
		// to 100 times at 20 ms each, about 2 s. Each scan keeps the last matching intent; if none
		// arrives, sent stays null and the size check below cannot pass.
		for (int i = 0; i < 100 && sent == null; i++) {
			for (Intent in : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if ("com.vimar.vts10itf.VTS10_CONFIG_UPDATE".equals(in.getAction()))
					sent = in;
			Thread.sleep(20);
		}
		// The analog list holds only the one analog camera stored so far.
		assertEquals(1, sent.getParcelableArrayListExtra("ANALOG_CAMERAS_KEY").size());

		// IP camera, ELVOX with no port: the default 554 is stored
		click(command(0));
		// Choosing the IP camera switches the form from the analog fields to the IP fields.
		click(view(R.id.ipCamera));
		click(view(R.id.buttonElvox));
		((EditText) view(R.id.ipCameraDescriptionText)).setText("Yard");
		((EditText) view(R.id.ip_address)).setText("127.0.0.1");
		click(view(R.id.buttonConfirm));
		ConfigurableItemDTO yard = items("VIDEOCAM").get(1);
		// An IP camera has no targa; its settings are stored as a JSON object in the value.
		assertNull(yard.getTarga());
		JSONObject json = new JSONObject(yard.getValue());
		assertEquals("ELVOX", json.getString("cam_codec_tag"));
		// No port was typed, so the default 554 is stored.
		assertEquals("554", json.getString("ip_port_tag"));
		// Order indices start at 1, so the second camera added gets 2.
		assertEquals(2, yard.getOrder_index());

		// move up from the top does nothing; move the first down swaps the two
		click(cell(0, 3));
		// Cell 3 of row 0 is move up; on the first row it leaves the order unchanged.
		assertEquals("Gate", items("VIDEOCAM").get(0).getDescription());
		// Cell 4 moves row 0 down: Gate and Yard swap places, and Yard takes order index 1.
		click(cell(0, 4));
		assertEquals("Yard", items("VIDEOCAM").get(0).getDescription());
		assertEquals(1, items("VIDEOCAM").get(0).getOrder_index());

		// icon from the amb_ family
		click(cell(1, 1));
		// Picks the second view found in the icon popup; the check only needs the stored image
		// name to start with amb_.
		click(all(ShadowDialog.getLatestDialog().findViewById(R.id.popupContent), View.class).get(1));
		assertTrue(items("VIDEOCAM").get(1).getImage_name().startsWith("amb_"));

		// edit the analog camera, then cancel an edit: the stored value is kept
		click(cell(1, 2));
		// Tapping the label cell opens the item's detail page for editing.
		assertTrue(CurrentState.currentLayout instanceof VideocamsDetailLayout);
		all(view(R.id.detailContainer), EditText.class).get(0).setText("Front gate");
		click(view(R.id.buttonConfirm));
		click(cell(1, 2));
		all(view(R.id.detailContainer), EditText.class).get(0).setText("Never");
		// Cancel leaves the page without saving "Never".
		click(view(R.id.buttonCancel));
		// Since the swap, index 1 holds the analog camera that was edited.
		assertEquals("Front gate", items("VIDEOCAM").get(1).getDescription());

		// calibration: the levels go to the device while MASTER is held at 0
		VimarApiDoorEntry device = new VimarApiDoorEntry();
		// The device's current levels are kept so the test can check that cancel writes them back.
		int brightness = device.getVideoBrightness(), contrast = device.getVideoContrast();
		// MASTER is set to 2 first, so the test can see calibration force it to 0 and cancel
		// restore the earlier value.
		wrapper.setStatusFlag(flag("MASTER", 2));
		click(text(CurrentState.currentLayout, activity.getString(R.string.calibrate_video)));
		assertTrue(CurrentState.currentLayout instanceof VideoCalibrationLayout);
		assertEquals(0, wrapper.getStatusFlag("MASTER").getValue());
		assertEquals(5, device.getIdnComType()); // the chosen analog camera is switched on
		assertEquals(brightness, ((SeekBar) view(R.id.brightness_seekBar)).getProgress());
		click(view(R.id.increaseBrightness));
		// Each press moves a level by 21, clamped to 0..255. For example, from 240 an increase
		// gives min(255, 261) = 255, and from 10 a decrease gives max(0, -11) = 0.
		assertEquals(Math.min(255, brightness + 21), device.getVideoBrightness());
		click(view(R.id.decreaseContrast));
		assertEquals(Math.max(0, contrast - 21), device.getVideoContrast());
		click(view(R.id.buttonCancel));
		// Cancel writes the saved brightness back to the device; MASTER and the com type return to
		// the values they had before calibration.
		assertEquals(brightness, device.getVideoBrightness());
		assertEquals(2, wrapper.getStatusFlag("MASTER").getValue());
		assertEquals(0, device.getIdnComType());

		// delete after confirming; the one left is renumbered
		click(cell(0, 5));
		// The delete cell only removes the item after OK in the confirmation popup.
		popup(R.id.ok_popup_button);
		assertEquals(1, items("VIDEOCAM").size());
		// The camera that is left is renumbered from 2 to 1.
		assertEquals(1, items("VIDEOCAM").get(0).getOrder_index());
	}

	@Test
	public void intercomsDoorOpenerAndCallAnswering() throws Exception {
		Pages.open(activity, "Videophone", "Intercoms");
		// a switchboard and a flat; the secondary switchboards follow the ids 0-200
		String[] names = { "Porter", "Flat 5" };
		// The spinner position equals the stored id, so position 201 stores "201" and position 5
		// stores "5".
		int[] ids = { 201, 5 };
		for (int i = 0; i < 2; i++) {
			// Each pass opens a new detail form, fills it and confirms, so the items are stored in
			// loop order.
			click(command(0));
			all(view(R.id.detailContainer), EditText.class).get(0).setText(names[i]);
			choose(all(view(R.id.detailContainer), Spinner.class).get(0), ids[i]);
			click(view(R.id.buttonConfirm));
		}
		assertEquals("201", items("INTERCOM").get(0).getValue());
		assertEquals("5", items("INTERCOM").get(1).getValue());
		click(cell(0, 2));
		// Reopening the first intercom shows its stored id as the spinner position.
		assertEquals(201, all(view(R.id.detailContainer), Spinner.class).get(0).getSelectedItemPosition());
		click(view(R.id.buttonCancel));
		// Intercom rows have no move cells, so cell 3 is delete.
		click(cell(0, 3));
		popup(R.id.ok_popup_button);
		assertEquals(1, items("INTERCOM").size());
		// Flat 5 is left and renumbered to 1.
		assertEquals(1, items("INTERCOM").get(0).getOrder_index());

		// door opener: open and close the call, towards door 12, then towards a targa
		Pages.open(activity, "Videophone", "Door opener");
		// After button2 the page shows the target table. Row 0 picks a targa and row 1 a door
		// number, each with a selector in cell 0 and a spinner in cell 1.
		click(view(R.id.button2));
		List<TableRow> rows = all(view(R.id.table1), TableRow.class);
		click(rows.get(1).getChildAt(0));
		choose((Spinner) rows.get(1).getChildAt(1), 12);
		// The DOOR item is saved on the spinner choice itself, with no confirm button.
		ConfigurableItemDTO door = items("DOOR").get(0);
		assertEquals("1", door.getFunction());
		assertEquals("12", door.getValue());
		// Choosing a door clears the targa, and choosing a targa below clears the door value, so
		// the single DOOR item holds one target at a time.
		assertEquals("", door.getTarga());
		click(rows.get(0).getChildAt(0));
		choose((Spinner) rows.get(0).getChildAt(1), 3);
		door = items("DOOR").get(0);
		assertEquals("TARGA3", door.getTarga());
		assertEquals("", door.getValue());
		assertEquals(1, items("DOOR").size());

		// call answering: off tells the device the user is absent; a delay under 15 s is refused
		wrapper.setStatusFlag(flag("USER_ABSENT", 1));
		// USER_ABSENT is stored as 1 before the page opens; the page then shows call answering as
		// on ("1").
		Pages.open(activity, "Videophone", "Call answering");
		assertEquals("1", wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_STATUS).getValue());
		// The log is cleared so that logged() only finds what the Off click writes.
		ShadowLog.clear();
		click(view(R.id.buttonOff));
		assertEquals("0", wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_STATUS).getValue());
		assertTrue(logged("setUserAbsent true"));
		click(view(R.id.buttonOn));
		List<Spinner> delay = all(view(R.id.container2), Spinner.class);
		// Positions 1 and 5 store "65", which is 1 × 60 + 5. With the first spinner at 0 the delay
		// is 5, under the limit, so a warning is shown and 15 is stored instead.
		choose(delay.get(0), 1);
		choose(delay.get(1), 5);
		assertEquals("65", wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_ANSWER_DELAY).getValue());
		choose(delay.get(0), 0);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_answer_time_limit), shadowOf(warning).getMessage().toString());
		assertEquals("15", wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_ANSWER_DELAY).getValue());
		// greeting: record, stop; playing a greeting of no length stops by itself
		click(view(R.id.recordButton));
		// While recording, both record and play are disabled.
		assertFalse(view(R.id.recordButton).isEnabled());
		assertFalse(view(R.id.playButton).isEnabled());
		click(view(R.id.stopButton));
		assertTrue(view(R.id.playButton).isEnabled());
		click(view(R.id.playButton));
		// Waits up to 100 × 20 ms for record to be enabled again, idling each time so the tick
		// that the timer posts gets run.
		for (int i = 0; i < 100 && !view(R.id.recordButton).isEnabled(); i++) {
			Thread.sleep(20); // the recorder's tick comes from its timer thread
			Pages.idle();
		}
		assertTrue(view(R.id.recordButton).isEnabled());
	}

	/**
	 * Needs an exact match of the message text, under any log tag.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.equals(text))
				return true;
		return false;
	}

	private static it.velreria.vimar.lib.beans.StatusFlagDTO flag(String name, int value) {
		// Reads the flag through a new wrapper on the application and sets the value only in the
		// returned object; the caller stores it with setStatusFlag.
		it.velreria.vimar.lib.beans.StatusFlagDTO f = new ContentDataWrapper(RuntimeEnvironment.getApplication()).getStatusFlag(name);
		f.setValue(value);
		return f;
	}
}
