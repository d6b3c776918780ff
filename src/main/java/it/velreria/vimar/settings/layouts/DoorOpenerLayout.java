/*
 * Builds the settings panel for one door-opening item of type "DOOR". The item is loaded through a
 * ContentDataWrapper, or created fresh when none exists. Two groups of toggles act as radio
 * groups: one picks the function code "0" or "1", the other picks a target (last door, a targa
 * from a spinner, or a numeric door id from a second spinner). The chosen targa and id live in
 * selected_targa and selected_id. Each toggle handler clears the one not in use, and saveChanges
 * copies both into the item, inserting it the first time and updating it afterwards.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;

public class DoorOpenerLayout extends SwitchableLayout implements
		View.OnClickListener {

	private ConfigurableItemDTO item;
	/**
	 * True while the item exists only in memory; the first saveChanges inserts it and clears the
	 * flag, so every later save is an update.
	 */
	private boolean insertFlag;
	private Context ctx;
	private ToggleButton openDoor;
	private ToggleButton openDoorAndCloseComm;
	private ToggleButton buttonID;
	private Spinner idList;
	private String selected_id;
	private ToggleButton buttonTarga;
	private Spinner targaList;
	private String selected_targa;
	private ToggleButton buttonLastDoor;
	private ContentDataWrapper wrapper;

	public DoorOpenerLayout(Context context) {
		super(context);
		selected_targa = null;
		selected_id = null;
		insertFlag = false;
		this.ctx = context;
		wrapper = new ContentDataWrapper(context);
		ArrayList<ConfigurableItemDTO> items = null;
		try {

			// Only the first DOOR item is edited; an exception here leaves item null, and a new
			// default item is built instead.
			items = wrapper.getConfigurableItemByType("DOOR");
			if (items != null && items.size() > 0)
				item = items.get(0);

		} catch (Exception e) {

		}

		// No stored item: build a default one with function "0" and mark it for insertion.
		if (item == null) {
			item = new ConfigurableItemDTO();
			item.setDescription("DOOR");
			item.setItem_type("DOOR");
			item.setFunction("0");

			insertFlag = true;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout frame = (LinearLayout) inflater.inflate(
				R.layout.settings_opendoor_layout, this);

		/**
		 * Primo gruppo di radiobutton
		 */

		openDoor = (ToggleButton) frame.findViewById(R.id.button1);
		openDoor.setOnClickListener(this);
		openDoorAndCloseComm = (ToggleButton) frame.findViewById(R.id.button2);
		openDoorAndCloseComm.setOnClickListener(this);

		// Any function other than "1", including null, is shown as plain open and rewritten to
		// "0", so the item holds one of the two codes from here on.
		if (item.getFunction() != null && item.getFunction().equals("1"))
			openDoorAndCloseComm.setChecked(true);
		else {
			openDoor.setChecked(true);
			item.setFunction("0");
		}

		/**
		 * Secondo gruppo di radiobutton
		 */
		TableLayout table1 = (TableLayout) frame.findViewById(R.id.table1);

		buttonLastDoor = (ToggleButton) frame.findViewById(R.id.button3);
		buttonLastDoor.setOnClickListener(this);

		// riga con il radiobutton relativo alla selezione delle targhe
		TableRow row2 = new TableRow(ctx);
		// riga con il bottone relativo alla selezione degli id porte
		TableRow row3 = new TableRow(ctx);

		buttonTarga = (ToggleButton) inflater.inflate(
				R.layout.settings_togglebutton_door, null);
		buttonTarga.setOnClickListener(this);

		int i, pos;
		String[] targa_list = {
				"" + ((Context) context).getResources().getString(R.string.lbl_targa),
				"TARGA 1", "TARGA 2", "TARGA 3", "TARGA 4",
				"TARGA 5", "TARGA 6", "TARGA 7", "TARGA 8",
				"TARGA 9", "TARGA 10", "TARGA 11", "TARGA 12",
				"TARGA 13", "TARGA 14", "TARGA 15" };

		// Parallel to targa_list: spinner position i is stored as the code at index i here, e.g.
		// position 3 shows "TARGA 3" and stores "TARGA3"; position 0 is the prompt label and maps
		// to an empty string.
		String[] map_targa_list = { "", "TARGA1",
				"TARGA2", "TARGA3", "TARGA4", "TARGA5", "TARGA6", "TARGA7",
				"TARGA8", "TARGA9", "TARGA10", "TARGA11", "TARGA12",
				"TARGA13", "TARGA14", "TARGA15" };

		pos = 0;
		selected_targa = item.getTarga() == null ? "" : item.getTarga();

		try {
			// Finds the spinner position of the stored targa; an empty or unknown value leaves pos
			// at 0, the prompt entry.
			for (i = 0; i < map_targa_list.length; i++) {
				// controllo se la funzione è stata memorizzata
				if (map_targa_list[i].equals(selected_targa)) {
					pos = i;
					break;
				}
			}
		} catch (Exception e) {

		}

		// preparazione lista "targa"
		targaList = (Spinner) inflater.inflate(
				it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, targa_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targaList.setAdapter(adapter);
		targaList.setSelection(pos);
		targaList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						// Position 0 is the label, so it means no targa. Each selection callback
						// saves at once, including callbacks caused by setSelection.
						if (pos > 0)
							selected_targa = map_targa_list[pos];
						else
							selected_targa = "";

						saveChanges();

					}

					public void onNothingSelected(AdapterView<?> parent) {
						// do nothing
					}
				});

		buttonID = (ToggleButton) inflater.inflate(
				R.layout.settings_togglebutton_door, null);
		buttonID.setOnClickListener(this);

		// preparazione lista id porte
		String[] ids = new String[201];
		selected_id = item.getValue() == null ? "" : item.getValue();

		pos = 0;

		try {
			// Entry 0 is the label and entries 1 to 200 are the strings "1" to "200"; a stored
			// value such as "12" selects position 12, and any other value leaves the prompt
			// selected.
			for (i = 0; i < ids.length; i++) {

				if (i == 0)
					ids[i] = ""
							+ ((Context) context).getResources().getString(
									R.string.lbl_door_id);
				else
					ids[i] = "" + i;

				// controllo se la funzione è stata memorizzata
				if (ids[i].equals(selected_id))
					pos = i;
			}

		} catch (Exception e) {

		}

		idList = (Spinner) inflater.inflate(
				it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);

		ArrayAdapter<String> adp = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, ids);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idList.setAdapter(adp);
		idList.setSelection(pos);

		idList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// Position 0 clears the id; any other position stores its text, e.g. "12".
				if (pos > 0)
					selected_id = (String) parent.getItemAtPosition(pos);
				else
					selected_id = "";

				saveChanges();

			}

			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing

			}
		});

		row2.addView(buttonTarga);
		row2.addView(targaList);

		row3.addView(buttonID);
		row3.addView(idList);

		// add le 2 righe nella tabella
		table1.addView(row2);
		table1.addView(row3);

		// setto i radiobutton in base alla selezione precedente
		if (selected_targa.length() > 0) {
			// selected targa
			buttonTarga.setChecked(true);
			idList.setSelection(0);
			idList.setEnabled(false);
			selected_id = "";
		} else {

			if (selected_id.length() > 0) {
				buttonID.setChecked(true);
				targaList.setSelection(0);
				targaList.setEnabled(false);
				selected_targa = "";
			} else {
				// last door
				buttonLastDoor.setChecked(true);
				targaList.setSelection(0);
				targaList.setEnabled(false);
				selected_targa = "";
				idList.setSelection(0);
				idList.setEnabled(false);
				selected_id = "";
			}
		}
	}

	/**
	 * Both radio groups are handled by hand: the clicked toggle is forced on and its siblings off,
	 * so tapping a checked button never unchecks it.
	 */
	public void onClick(View v) {
		if (v == buttonLastDoor) {
			buttonLastDoor.setChecked(true);
			buttonTarga.setChecked(false);
			buttonID.setChecked(false);
			targaList.setSelection(0);
			targaList.setEnabled(false);
			selected_targa = "";
			idList.setSelection(0);
			idList.setEnabled(false);
			selected_id = "";
			saveChanges();
		} else if (v == buttonTarga) {
			buttonTarga.setChecked(true);
			buttonLastDoor.setChecked(false);
			buttonID.setChecked(false);
			targaList.setEnabled(true);
			idList.setSelection(0);
			idList.setEnabled(false);
			selected_id = "";

		} else if (v == buttonID) {
			buttonID.setChecked(true);
			buttonTarga.setChecked(false);
			buttonLastDoor.setChecked(false);
			idList.setEnabled(true);
			targaList.setSelection(0);
			targaList.setEnabled(false);
			selected_targa = "";
		} else if (v == openDoor) {
			openDoor.setChecked(true);
			openDoorAndCloseComm.setChecked(false);
			item.setFunction("0");
			saveChanges();
		} else if (v == openDoorAndCloseComm) {
			openDoorAndCloseComm.setChecked(true);
			openDoor.setChecked(false);
			item.setFunction("1");
			saveChanges();
		}
	}

	/**
	 * Nothing is held open here; every change is written through saveChanges as it happens.
	 */
	@Override
	public void destroy() {
		// do nothing
	}

	@Override
	public void saveChanges() {

		item.setTarga(selected_targa);
		item.setValue(selected_id);

		// A new item goes after the existing DOOR items: with two stored, its order_index becomes
		// 3.
		if (insertFlag) {
			ArrayList<ConfigurableItemDTO> items = wrapper
					.getConfigurableItemByType("DOOR");
			int i = items == null ? 0 : items.size();
			item.setOrder_index(i + 1);
			wrapper.addConfigurableItem(item);
			insertFlag = false;
		} else {
			wrapper.updateConfigurableItem(item);
		}
		

		// Runs after both insert and update, so every save sets the reload flag through the same
		// wrapper.
		Utils.setReloadFlag(wrapper);
	}

	@Override
	public void resume() {
		// do nothing
	}
}
