/*
 * Builds an editable grid of which user groups hold which permissions and writes each change
 * straight to the data store. layoutPerms fills two tables side by side: a labels table with one
 * translated description per permission, and a permission table whose header has one cell per
 * group with id above 1 and whose rows hold one checkbox per header cell. Each checkbox carries a
 * CheckBoxTag with its group and permission name, which onCheckedChanged uses to add or remove
 * that pairing, so saveChanges has nothing left to do.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.velreria.vimar.lib.R;
import it.velreria.vimar.lib.beans.GroupDTO;
import it.velreria.vimar.lib.beans.PermissionDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.util.HashMap;
import java.util.Vector;

public class PermissionsLayout extends SwitchableLayout implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Maps permission description codes to display text, filled from two string arrays paired by
	 * index; the values array must be at least as long as the keys array, and a repeated key keeps
	 * the later value.
	 */
	HashMap<String, String> permission_map = new HashMap<String, String>();
	private Context context;
	LayoutInflater inflater;
	LinearLayout layout;
	LinearLayout frame;
	private TableLayout permtable;
	private TableLayout labelstable;
	private ContentDataWrapper wrapper;

	public PermissionsLayout(Context context) {
		super(context);
		this.context = context;

		String[] permission_map_keys = context.getResources().getStringArray(R.array.map_perms_kyes);
		String[] permission_map_values = context.getResources().getStringArray(R.array.map_perms_values);
		for(int i = 0; i < permission_map_keys.length; i++) {
			permission_map.put(permission_map_keys[i], permission_map_values[i]);
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(it.velreria.vimar.MainModule.R.layout.settings_permissions_layout, this);
		permtable = (TableLayout) layout.findViewById(it.velreria.vimar.MainModule.R.id.permissionsTable);
		wrapper = new ContentDataWrapper(context);
		labelstable = (TableLayout) layout.findViewById(it.velreria.vimar.MainModule.R.id.permissionsLabelsTable);
		layoutPerms();
	}

	private void layoutPerms() {
		Vector<GroupDTO> groups = wrapper.getAllGroups();
		Vector<PermissionDTO> perms = wrapper.getAllPermissions();
		
		TableRow labelsHeader = new TableRow(context);
		TextView tvl = new TextView(context);
		// An empty cell above the labels lines the label rows up with the group header row of the
		// other table.
		labelsHeader.addView(tvl);	
		labelsHeader.setBackgroundResource(R.drawable.bg_empty_165x60);
		
		labelstable.addView(labelsHeader);

		TableRow header = new TableRow(context);
		header.setBackgroundResource(R.drawable.bg_empty_165x60);
		for(GroupDTO group: groups) {
			//Creo la prima riga che contiene i nomi dei gruppi
			if (group.getId() > 1) {
				Button tv = new Button(context);
				tv.setBackgroundResource(R.drawable.bg_empty_165x60);
				tv.setTextColor(Color.WHITE);
				tv.setClickable(false);
				tv.setText(group.getGroupLabel());
				// The tag keeps the group name that the checkbox columns match against, while the
				// visible text is the group label.
				tv.setTag(group.getGroupName());
				header.addView(tv);	
			}
		}
		
		permtable.addView(header);


		for(PermissionDTO perm: perms) {
			TableRow labelRow = new TableRow(context);
			Button tv = new Button(context);
			tv.setBackgroundResource(R.drawable.bg_empty_165x60);
			tv.setTextColor(Color.WHITE);
			tv.setClickable(false);
			Log.e("TRANSLATE PERMS", "code = " + perm.getPermissionDescr());
			tv.setText(tanslatePermissionDescr(perm.getPermissionDescr()));
			labelRow.addView(tv);
			
			labelstable.addView(labelRow);

			TableRow row = new TableRow(context);
			Vector<String> groupPerms = wrapper.getGroupsPerPermission(perm.getPermissionName());
			// One column is built per header cell; the tag on header child i gives that column's
			// group name.
			for(int i = 0; i < header.getChildCount(); i++) {
				CheckBox cb = new CheckBox(context);
				cb.setButtonDrawable(getResources().getDrawable(R.drawable.button_check_bg));
				// Header cells are Buttons, which are TextViews, so this cast holds.
				TextView tvbox = (TextView) header.getChildAt(i);
				String currGroup = (String) tvbox.getTag();
				if (groupPerms.contains(currGroup)) {
					// Checked before the listener is attached, so loading the stored state writes
					// nothing back.
					cb.setChecked(true);
				}
				cb.setTag(new CheckBoxTag(currGroup,perm.getPermissionName()));
				cb.setOnCheckedChangeListener(this);
				row.addView(cb);
			}
			permtable.addView(row);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton butt, boolean isChecked) {
		CheckBoxTag tag = (CheckBoxTag) butt.getTag();
		if (isChecked) {
			wrapper.addPermGroup(tag.getPerm(),tag.getGroup());
		} else {
			wrapper.removePermGroup(tag.getPerm(),tag.getGroup());
		}
	}

	@Override
	public void destroy() {

	}

	@Override
	public void saveChanges() {

	}

	@Override
	public void resume() {
	}

	/**
	 * Returns the key itself when the map has no entry for it, so unmapped codes show as raw text.
	 */
	public String tanslatePermissionDescr(String key) {
		String value = key;
		if (permission_map.containsKey(key)) {
			value = permission_map.get(key);
		}
		return value;
	}

	/**
	 * Ties a checkbox to the group column and permission row it stands for.
	 */
	private class CheckBoxTag {

		private String group;
		private String perm;

		public CheckBoxTag(String group, String perm) {
			this.group = group;
			this.perm = perm;
		}
		public String getGroup() {
			return this.group;
		}

		public String getPerm() {
			return this.perm;
		}
	}

}
