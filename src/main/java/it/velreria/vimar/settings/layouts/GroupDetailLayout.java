/*
 * Shows one group so its label can be edited and its members added or removed, and saves the label
 * through ContentDataWrapper. Only the constructor that takes a group name builds the screen: it
 * loads the group, puts the detail view into the frame's scroll area, wires the name field and the
 * command-bar buttons, then calls layoutUsers. Every membership change goes to the wrapper first,
 * and layoutUsers then rebuilds the member table from what the wrapper returns. The label is
 * written by saveChanges on the keyboard's Done key, on the back button and in destroy.
 */
package it.velreria.vimar.settings.layouts;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.GroupDTO;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;

import java.util.ArrayList;

/**
 * GroupDetailLayout Class
 * 
 * Provide group users configuration
 * 
 */

public class GroupDetailLayout extends SwitchableLayout {
	/**
	 * Set only by the constructor that takes a group name, which is the only constructor that
	 * builds any views; used to create every button, row and the dialog.
	 */
	private Context ctx;
	private LayoutInflater inflater;
	private LinearLayout frame;
	private ContentDataWrapper wrapper;

	/**
	 * Looked up by name at construction; its name keys every membership add and remove, and
	 * saveChanges writes its label back.
	 */
	private GroupDTO groupObj;
	private ScrollView scrollv;
	private LinearLayout groupdetail;
	/**
	 * Holds one UserlistTableRow per member; layoutUsers empties and refills it.
	 */
	private TableLayout groupusers;
	private EditText editgroupname;
	/**
	 * One dialog is reused for every add-user popup; each opening replaces its content view.
	 */
	private Dialog dialog;

	public GroupDetailLayout(Context ctx) {
		super(ctx);
	}

	public GroupDetailLayout(Context ctx, AttributeSet attributes) {
		super(ctx, attributes);
	}

	/**
	 * groupName must match a stored group, because the label is read from the lookup result
	 * straight away. readonly only locks the name field; members can still be added and removed.
	 */
	public GroupDetailLayout(Context context, AttributeSet attrs,
			String groupName, boolean readonly) {
		super(context, attrs);
		this.ctx = context;
		//inflate container layout
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the frame's views to this layout before the content
		// frame and command bar are looked up in it.
		frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		wrapper = new ContentDataWrapper(context);
		groupObj = wrapper.getGroupByName(groupName);

		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		//inflate main layout
		groupdetail = (LinearLayout) inflater.inflate(
				R.layout.settings_group_detail, null);
		groupusers = (TableLayout) groupdetail.findViewById(R.id.groupusers);
		scrollv.addView(groupdetail);

		editgroupname = (EditText) groupdetail
				.findViewById(R.id.editGroupName);
		editgroupname.setText(groupObj.getGroupLabel());
		editgroupname.setSingleLine(true);
		// Single line plus IME_ACTION_DONE gives the keyboard a Done key, which the listener below
		// handles.
		editgroupname.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		editgroupname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the keyboard and saves at once, and returns true to consume the
				// action; any other action returns false and gets default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					saveChanges();
				    return true;
				}else{
					return false;
				}
			}
		});
		
		// read-only groups cannot be renamed
		if (readonly)editgroupname.setEnabled(false);else editgroupname.setEnabled(true);

		dialog = new Dialog(ctx);
		LinearLayout buttonBar = (LinearLayout) frame
				.findViewById(R.id.VimarCommandBar);

		ImageButton addUserButton = new ImageButton(ctx);
		addUserButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		addUserButton.setImageDrawable(getResources().getDrawable(R.drawable.add_button));

		addUserButton.setOnClickListener(new OnClickListener() {
			// show popup to choose which user to add to the group
			public void onClick(View v) {
				// The popup is inflated again on each click, so its list matches the users stored
				// at that moment.
				dialog.setTitle(getResources().getString(it.velreria.vimar.lib.R.string.choose_user));

				LinearLayout popup = (LinearLayout) inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content = (LinearLayout) popup.findViewById(R.id.popupContent);
				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);
				cancelPopupButton.setOnClickListener(new OnClickListener() {
					// cancel popup
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// Lists every stored user, including ones already in the group. Each button's tag
				// holds the username that the click handler passes to addUserGroup.
				for (UserDTO _user : wrapper.getAllUsers()) {
					Button butt = new Button(ctx);
					butt.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_345x60);
					butt.setText(_user.getLabel());
					butt.setTag(_user.getUsername());
					
					butt.setOnClickListener(new OnClickListener() {
						// add user to the group 
						public void onClick(View v) {
							// On success the member rows are redrawn. If addUserGroup throws, the
							// redraw is skipped, but the dialog is still dismissed.
							try {
								wrapper.addUserGroup(
										((Button) v).getTag().toString(),
										groupObj.getGroupName());
								layoutUsers();
							} catch (Exception ex) {
							}
							dialog.dismiss();
						}
					});
					content.addView(butt);
				}
				dialog.setContentView(popup);
				dialog.show();
			}
		});
		buttonBar.addView(addUserButton);

		// Although it shows the cancel string, this button goes through onBackButtonPressed, so
		// the typed label is still saved.
		Button backButton = new Button(ctx);
		backButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_554x60);
		backButton.setTextColor(getResources().getColor(it.velreria.vimar.lib.R.color.white));
		backButton.setText(getResources().getString(it.velreria.vimar.lib.R.string.cancel));
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onBackButtonPressed(v);
			}
		});
		buttonBar.addView(backButton);

		layoutUsers();
	}

	// draw users into group
	private void layoutUsers() {
		// Each call appends one row per member, so clearing first keeps rows from being
		// duplicated.
		groupusers.removeAllViews();
		ArrayList<UserDTO> userlist = wrapper.getUsersOfGroup(groupObj
				.getGroupName());
		for (UserDTO _user : userlist) {
			groupusers.addView(new UserlistTableRow(ctx, _user));
		}
	}

	// go back to previous layout
	public void onBackButtonPressed(View v) {
		// Saving before the switch lets the new GroupsLayout, which reads all groups from the
		// wrapper as it is built, show the updated label.
		saveChanges();
		VimarSettingsActivity.getInstance().switchLayout(this,
				new GroupsLayout(ctx));
	}

	public void destroy() {
		saveChanges();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editgroupname.getWindowToken(),0);
	}

	/**
	 * Copies the field text into groupObj and persists it with updateGroup. Since Done, back and
	 * destroy all call it, the same label may be written more than once.
	 */
	public void saveChanges() {
		groupObj.setGroupLabel(editgroupname.getText().toString());
		wrapper.updateGroup(groupObj);
	}
	
	public void resume() {

	}

	/**
	 * One member row: a label button and a remove button whose tag is the username. The row itself
	 * is the remove button's click listener.
	 */
	private class UserlistTableRow extends TableRow implements
			android.view.View.OnClickListener {
		private ImageButton removeUser;

		public UserlistTableRow(Context context, UserDTO user) {
			super(context);
			Button userlabel = new Button(context);
			userlabel.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_554x60);
			userlabel.setText(user.getLabel());

			removeUser = new ImageButton(context);
			removeUser.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			removeUser.setImageDrawable(getResources().getDrawable(R.drawable.remove_button));
			removeUser.setTag(user.getUsername());
			removeUser.setOnClickListener(this);

			// user 1 cannot be removed from group 1
			if ((groupObj.getId() == 1) && (user.getId() == 1)) {
				removeUser.setEnabled(false);
			}
			// user 2 cannot be removed from group 2
			else if ((groupObj.getId() == 2) && (user.getId() == 2)) {
				removeUser.setEnabled(false);
			}
			addView(userlabel);
			addView(removeUser);
		}

		// remove user from the group 
		@Override
		public void onClick(View v) {
			// Removes the member by the tag's username and the group name, then redraws. An
			// exception skips the redraw and leaves the row in place.
			try {
				wrapper.removeUserGroup((String) v.getTag(), groupObj.getGroupName());
				layoutUsers();
			} catch (Exception ex) {
			}
		}
	}
}
