/*
 * Lists all stored groups, each as a row with edit and remove buttons, and has an add button that
 * creates a group with a generated name. Each change is written through ContentDataWrapper, then
 * layoutGroups rebuilds the table from the wrapper's current list. Edit hands the group's name and
 * read-only flag to a new GroupDetailLayout through the settings activity's switchLayout. Changes
 * are stored as they happen, so destroy, saveChanges and resume have no work to do.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.GroupDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;

import java.util.Vector;

/**
 * GroupList Class
 * 
 * Provide group configuration
 * 
 */

public class GroupsLayout extends SwitchableLayout implements View.OnClickListener {
	Context ctx;
	LayoutInflater inflater;
	LinearLayout frame;
	private ContentDataWrapper wrapper;
	TableLayout grouptable;
	ScrollView scrollv;
	
	public GroupsLayout(Context context) {
		super(context);
		this.ctx = context;
		//inflate container layout
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the frame's views to this layout before the content
		// frame and command bar are looked up.
		frame = (LinearLayout) inflater
				.inflate(R.layout.settings_frame_layout, this);
		wrapper = new ContentDataWrapper(ctx);
		//inflate main layout
		grouptable = (TableLayout) inflater.inflate(
				R.layout.settings_table_layout, null);
		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		scrollv.addView(grouptable);
		ImageButton addGroup = new ImageButton(ctx);
		addGroup.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		addGroup.setImageDrawable(getResources().getDrawable(R.drawable.add_button));
		addGroup.setOnClickListener(this);
		
		LinearLayout buttonBar = (LinearLayout) frame.findViewById(R.id.VimarCommandBar);
		buttonBar.addView(addGroup);
		layoutGroups();
	}
	
	// draw groups list
	private void layoutGroups() {
		// Clearing first keeps rows from being duplicated, since each group adds one row.
		grouptable.removeAllViews();
		Vector<GroupDTO> grouplist = wrapper.getAllGroups();
		for (GroupDTO group : grouplist) {
			grouptable.addView(new GrouplistTableRow(ctx, group));
		}		
	}
	
	// button to create a new group 
	public void onClick(View arg0) {
		// The name is the group_prefix string followed by the wrapper's next group id; for a
		// prefix P and a next id of 5 it is P5.
		String groupname = new StringBuilder(getResources().getString(R.string.group_prefix)).append(wrapper.getNextGroupId()).toString();
		wrapper.addGroup(groupname);
		layoutGroups();
	}

	/**
	 * A row for one group. One listener serves both buttons and tells them apart by identity.
	 */
	private class GrouplistTableRow extends TableRow implements android.view.View.OnClickListener {
		private GroupDTO group;
		private ImageButton modifygroup;
		private ImageButton removegroup;

		public GrouplistTableRow(Context context, GroupDTO groupItem) {
			super(context);
			group = groupItem;
			// draw group label
			Button userlabel = new Button(context);
			userlabel.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_522x60);
			userlabel.setText(group.getGroupLabel());
			// The label only displays the name; editing goes through the edit button.
			userlabel.setClickable(false);

			// draw edit button
			modifygroup = new ImageButton(context);
			modifygroup.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			modifygroup.setImageDrawable(getResources().getDrawable(R.drawable.edit_button));
			modifygroup.setOnClickListener(this);
			
			// draw remove button
			removegroup = new ImageButton(context);
			removegroup.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			removegroup.setImageDrawable(getResources().getDrawable(R.drawable.remove_button));
			removegroup.setOnClickListener(this);
			// Read-only groups cannot be removed, but they can still be opened, where the name
			// field is then locked.
			removegroup.setEnabled(!group.isReadOnly());

			addView(userlabel);
			addView(modifygroup);
			addView(removegroup);
		}
		
		
		/**
		 * Edit replaces this layout with the group's detail view. Remove deletes the group by name
		 * and rebuilds the whole list.
		 */
		public void onClick(View v) {
			// edit group
			if (v == modifygroup)
				VimarSettingsActivity.getInstance().switchLayout(GroupsLayout.this, new GroupDetailLayout(ctx, null, group.getGroupName(), group.isReadOnly()));
			// remove group
			else if (v == removegroup) {
				wrapper.removeGroup(group.getGroupName());
				layoutGroups();
			}
		}
	}
	
	/**
	 * Each press moves the scroll view one arrow step up or down.
	 */
	public void onScrollUpPressed(View view) {
		scrollv.arrowScroll(View.FOCUS_UP);
	}

	public void onScrollDownPressed(View view) {
		scrollv.arrowScroll(View.FOCUS_DOWN);
	}
	
	public void destroy() {
		
	}

	public void saveChanges() {
		
	}

	public void resume() {
		
	}
}
