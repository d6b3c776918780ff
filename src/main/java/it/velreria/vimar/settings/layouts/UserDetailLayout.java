/*
 * Shows and edits one user: label, username and password fields, plus the list of groups the user
 * belongs to and a popup for adding a group. Edits are written to the database through the
 * ContentDataWrapper when a field loses focus, or for the password also on the keyboard's
 * Done/Send action. After a successful write the cached username, label or password is updated, so
 * later comparisons use the stored value. The group list is rebuilt from the database after every
 * add or remove, always queried by the current username, so a rename must update that field first.
 * The back button replaces this layout with a fresh UsersLayout.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.Toast;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.GroupDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.DoneOnEditorActionListener;

import java.util.ArrayList;
import java.util.Iterator;

public class UserDetailLayout extends SwitchableLayout implements View.OnFocusChangeListener {

	Context ctx;
	String username;
	String label;
	String password;
	/**
	 * Database id of the shown user; GrouplistTableRow compares it with group ids to decide
	 * whether the remove button is enabled.
	 */
	int id = -1;
	LinearLayout userdetail;
	TableLayout usergroups;
	private LinearLayout frame;
	ScrollView scrollv;
	EditText editusername;
	EditText editlabel;
	EditText edituserpwd;
	private LayoutInflater inflater;

	Dialog dialog;
	private ContentDataWrapper wrapper;
	/**
	 * True when the shown user has the same id as the wrapper's default user; a rename of that
	 * user is also copied into the NET_SETTINGS_VTS10_NAME setting.
	 */
	private boolean isDefaultUser = false;

	public UserDetailLayout(Context context) {
		super(context);
	}

	public UserDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor builds the screen; the two shorter ones leave every field unset. The
	 * strings and id are the user's stored values and seed both the edit fields and the cached
	 * copies used to detect changes.
	 */
	public UserDetailLayout(Context context, AttributeSet attrs, String user, String lbl, String pwd, int userid) {
		super(context, attrs);
		ctx = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		this.wrapper = new ContentDataWrapper(context);
		// The result of getDefaultUser is dereferenced directly, so this constructor needs a
		// default user to exist.
		UserDTO defaultUser = wrapper.getDefaultUser();
		if (userid == defaultUser.getId()) {
			this.isDefaultUser = true;
		}
		this.password = pwd;
		this.username = user;
		this.label = lbl;
		this.id = userid;

		// layout
		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		// Inflated without a parent and then added to the scroll view, so the detail content
		// scrolls inside the shared frame.
		userdetail = (LinearLayout) inflater.inflate(R.layout.settings_user_detail, null);
		usergroups = (TableLayout) userdetail.findViewById(R.id.usergroups);
		scrollv.addView(userdetail);

		editlabel = (EditText) userdetail.findViewById(R.id.editUserLabel);
		editlabel.setText(this.label);
		editlabel.setOnFocusChangeListener(this);
		editlabel.setSingleLine(true);
		editlabel.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editlabel.setOnEditorActionListener(new DoneOnEditorActionListener());

		editusername = (EditText) userdetail.findViewById(R.id.editUsername);
		editusername.setText(this.username);
		editusername.setOnFocusChangeListener(this);
		editusername.setSingleLine(true);
		editusername.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editusername.setOnEditorActionListener(new DoneOnEditorActionListener());

		edituserpwd = (EditText) userdetail.findViewById(R.id.editPassword);
		edituserpwd.setEllipsize(TextUtils.TruncateAt.END);
		edituserpwd.setSingleLine();
		edituserpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edituserpwd.setText(this.password);
		edituserpwd.setOnFocusChangeListener(this);
		edituserpwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Done or Send saves the password at once if it has at least 5 characters, otherwise shows
		// the same warning as onFocusChange. Either way the keyboard is hidden and the action is
		// consumed by returning true; other actions return false so default handling continues.
		edituserpwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
					try {

						if (v.getText().toString() != null && v.getText().toString().length() >= 5) {
							wrapper.changeUserPassword(username, v.getText().toString());
						} else {
							new AlertDialog.Builder(ctx).setIcon(it.velreria.vimar.lib.R.drawable.icon).setTitle(ctx.getResources().getString(R.string.warning)).setMessage(
									ctx.getResources().getString(R.string.msg_password_length_limit) + " " + 5 + " "
											+ ctx.getResources().getString(R.string.characters)).setNeutralButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}

					} catch (Exception e) {
					}
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				} else
					return false;

			}
		});

		// One Dialog instance is reused: each click of the add button sets the title and a new
		// content view, replacing the previous popup.
		dialog = new Dialog(context);
		LinearLayout buttonBar = ((LinearLayout) frame.findViewById(R.id.VimarCommandBar));

		ImageButton addGroupButton = new ImageButton(ctx);
		addGroupButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		addGroupButton.setImageDrawable(getResources().getDrawable(R.drawable.add_button));

		addGroupButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Add user to a group
				dialog.setTitle(UserDetailLayout.this.getResources().getString(it.velreria.vimar.lib.R.string.choose_group));

				LinearLayout popup = (LinearLayout) inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content = (LinearLayout) popup.findViewById(R.id.popupContent);
				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);

				cancelPopupButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// One button per existing group; its tag carries the group name that addUserGroup
				// needs, while the visible text is the label.
				for (GroupDTO grp : wrapper.getAllGroups()) {

					Button butt = new Button(ctx);
					butt.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_345x60);
					butt.setTextColor(getResources().getColor(it.velreria.vimar.lib.R.color.white));
					butt.setText(grp.getGroupLabel());
					butt.setTag(grp.getGroupName());
					butt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							try {
								wrapper.addUserGroup(username, ((Button) v).getTag().toString());
								// Rebuilds the rows so the newly joined group appears; the dialog
								// is dismissed whether or not the add succeeded.
								layoutGgoups();
							} catch (Exception e) {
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

		buttonBar.addView(addGroupButton);

		Button backButton = new Button(ctx);
		backButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_554x60);
		backButton.setTextColor(getResources().getColor(it.velreria.vimar.lib.R.color.white));
		backButton.setText(getResources().getString(it.velreria.vimar.lib.R.string.cancel));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackButtonPressed(v);
			}
		});
		buttonBar.addView(backButton);
		layoutGgoups();
	}

	/**
	 * Clears the table and adds one row per group returned for the current username, so the shown
	 * list matches the database after each change.
	 */
	private void layoutGgoups() {
		usergroups.removeAllViews();
		ArrayList<GroupDTO> groups = wrapper.getGroupsOfUser(username);
		Iterator<GroupDTO> it = groups.iterator();
		while (it.hasNext()) {
			GroupDTO grp = it.next();
			usergroups.addView(new GrouplistTableRow(ctx, grp));
		}
	}

	public void onBackButtonPressed(View v) {
		// Switches to a new UsersLayout, so the user list is re-read and shows any rename or
		// relabel made here.
		VimarSettingsActivity.getInstance().switchLayout(this, new UsersLayout(ctx));
	}

	/**
	 * Closes the shared group-choice dialog.
	 */
	public void onCancelPressed(View v) {
		dialog.dismiss();
	}

	// Row showing one group of the user, with a button that removes the user from that group.
	private class GrouplistTableRow extends TableRow implements View.OnClickListener {

		private ImageButton removegroup;

		public GrouplistTableRow(Context context, GroupDTO group) {
			super(context);
			Button grouplabel = new Button(context);
			grouplabel.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_554x60);
			grouplabel.setClickable(false);
			grouplabel.setText(group.getGroupLabel());

			removegroup = new ImageButton(context);
			removegroup.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			removegroup.setImageDrawable(getResources().getDrawable(R.drawable.remove_button));
			removegroup.setTag(group.getGroupName());

			removegroup.setOnClickListener(this);

			// Removal is disabled when the user id and the group id are both 1 or both 2; every
			// other membership can be removed.
			if ((UserDetailLayout.this.id == 1 && group.getId() == 1) || UserDetailLayout.this.id == 2 && group.getId() == 2) {
				removegroup.setEnabled(false);
			}

			addView(grouplabel);

			addView(removegroup);

		}

		/**
		 * Removes the membership named by the button's tag and rebuilds all rows, which discards
		 * this row.
		 */
		public void onClick(View v) {

			wrapper.removeUserGroup(username, (String) v.getTag());

			layoutGgoups();

		}

	}

	/**
	 * Nothing is kept for later, since each field is written when it loses focus.
	 */
	@Override
	public void saveChanges() {

	}

	@Override
	public void destroy() {

		// Hides the soft keyboard for each of the three fields, whichever of them holds focus when
		// the layout is switched away.
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editusername.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edituserpwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(editlabel.getWindowToken(), 0);
	}

	/**
	 * Called on both gain and loss of focus for all three fields; only a loss of focus with text
	 * differing from the cached value writes anything.
	 */
	public void onFocusChange(View v, boolean hasFocus) {

		String newpwd = edituserpwd.getText().toString();
		String newUsername = editusername.getText().toString();
		String newlabel = editlabel.getText().toString();
		if (v == editusername) {

			if (!hasFocus && !username.equals(newUsername)) {
				try {
					// Renames by the old username; the cached username changes only if this
					// succeeds, because group and password calls look the user up by it.
					wrapper.changeUsername(username, newUsername);
					username = newUsername;
					if (isDefaultUser) {
						try {
							// If the setting exists with a value it is overwritten with the new
							// username, otherwise a new setting is created; e.g. renaming the
							// default user to "anna" stores "anna" under that setting name.
							SettingItemDTO vts10Name = wrapper.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME);
							if (vts10Name != null && vts10Name.getValue() != null) {
								vts10Name.setValue(username);

								wrapper.updateSettings(vts10Name);
							} else {
								vts10Name = new SettingItemDTO(DBConstants.NET_SETTINGS_VTS10_NAME, username, "SETIING_NET");
								wrapper.addSettings(vts10Name);
							}
						} catch (Exception e) {
						}
					}
				} catch (SQLiteConstraintException e) {
					// A uniqueness conflict keeps the old name cached and puts it back into the
					// field, undoing the edit on screen.
					Toast toast = Toast.makeText(ctx, "username already exists", 1000);
					toast.show();
					editusername.setText(username);
				}
			}
		} else if (v == editlabel) {

			if (!hasFocus && !label.equals(newlabel)) {
				// The label change is keyed by the old label, not by username or id.
				wrapper.changeUserLabel(label, newlabel);
				label = newlabel;
			}
		} else if (v == edituserpwd) {

			if (!hasFocus && !password.equals(newpwd)) {
				try {
					// Passwords shorter than 5 characters are not stored and trigger a warning;
					// e.g. "abc" shows the alert while "abcde" is saved.
					if (newpwd != null && newpwd.length() >= 5) {
						wrapper.changeUserPassword(username, newpwd);
					} else {
						new AlertDialog.Builder(VimarSettingsActivity.getInstance()).setIcon(it.velreria.vimar.lib.R.drawable.icon).setTitle(ctx.getResources().getString(R.string.warning)).setMessage(
								ctx.getResources().getString(R.string.msg_password_length_limit) + " " + 5 + " "
										+ ctx.getResources().getString(R.string.characters)).setNeutralButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
					}

				} catch (Exception e) {
				}

				// The cached password changes only when the new one was long enough, so a rejected
				// entry is compared against the old value again on the next focus loss.
				if (newpwd != null && newpwd.length() >= 5) {
					password = newpwd;
				}
			}

		}
	}

	@Override
	public void resume() {
	}

}
