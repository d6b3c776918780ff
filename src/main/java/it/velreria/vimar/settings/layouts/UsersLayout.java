/*
 * Lists every user from the database as a table row with edit and remove buttons, plus an add
 * button in the command bar. Adding or removing a user writes through the ContentDataWrapper and
 * then rebuilds the whole table. Editing hands the user's stored values to a new UserDetailLayout
 * and switches to it.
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
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;

import java.util.Iterator;
import java.util.Vector;

public class UsersLayout extends SwitchableLayout implements View.OnClickListener {

	Context ctx;
	LinearLayout frame;
	LinearLayout fillableBox;
	TableLayout usertable;
	private LayoutInflater inflater;
	private ContentDataWrapper wrapper;
	ScrollView scrollv;

	public UsersLayout(Context context) {

		super(context);
		ctx = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		this.wrapper = new ContentDataWrapper(context);
		usertable = (TableLayout) inflater.inflate(R.layout.settings_table_layout, null);

		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		scrollv.addView(usertable);
		ImageButton addUser = new ImageButton(ctx);
		addUser.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		addUser.setImageResource(R.drawable.add_button);
		addUser.setOnClickListener(this);
		((LinearLayout) frame.findViewById(R.id.VimarCommandBar)).addView(addUser);

		layoutUsers();
	}

	/**
	 * Clears and refills the table from getAllUsers, so it is called after each change instead of
	 * updating single rows.
	 */
	private void layoutUsers() {

		usertable.removeAllViews();

		Vector<UserDTO> users = wrapper.getAllUsers();
		Iterator<UserDTO> it = users.iterator();

		while (it.hasNext()) {
			UserDTO user = it.next();
			usertable.addView(new UserlistTableRow(ctx, user));
		}
	}

	public void onClick(View view) {

		// The new user's username, label and password are all the user_prefix string followed by
		// the wrapper's next user id; e.g. with prefix text "user" and next id 7, all three would
		// be "user7".
		String name = getResources().getString(R.string.user_prefix) + wrapper.getNextUserId();
		wrapper.addUser(name, name, name);
		layoutUsers();
	}

	@Override
	public void saveChanges() {

	}

	// There is a modify and delete button next to every user, this handles the click of the button.
	private class UserlistTableRow extends TableRow implements View.OnClickListener {

		private UserDTO user;
		private Context context;
		private ImageButton modifyuser;
		private ImageButton removeuser;

		public UserlistTableRow(Context context, UserDTO user) {
			super(context);
			this.user = user;
			this.context = context;

			Button userlabel = new Button(context);
			userlabel.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_522x60);
			userlabel.setText(user.getLabel());
			userlabel.setClickable(false);

			modifyuser = new ImageButton(context);
			modifyuser.setBackgroundResource(R.drawable.empty_square_button_bg);
			modifyuser.setImageResource(R.drawable.edit_button);
			modifyuser.setOnClickListener(this);

			removeuser = new ImageButton(context);
			removeuser.setBackgroundResource(R.drawable.empty_square_button_bg);
			removeuser.setImageResource(R.drawable.remove_button);
			removeuser.setOnClickListener(this);
			removeuser.setClickable(true);
			// Read-only users get a disabled remove button, so they cannot be deleted from this
			// screen.
			if (user.isReadOnly()) {
				removeuser.setEnabled(false);
			}

			addView(userlabel);
			addView(modifyuser);
			addView(removeuser);
		}

		public void onClick(View v) {
			if (v == modifyuser) {
				// destroy is called before switching but does nothing in this class; the detail
				// screen receives the user's stored username, label, password and id.
				UsersLayout.this.destroy();
				VimarSettingsActivity.getInstance().switchLayout(
						UsersLayout.this,
						new UserDetailLayout(context, null, user.getUsername(), user.getLabel(), user.getPassword(), user.getId()));

			} else if (v == removeuser) {
				// Deletes by username and rebuilds the table, which also discards this row.
				wrapper.removeUser(user.getUsername());
				layoutUsers();
			}
		}

	}

	@Override
	public void destroy() {

	}

	@Override
	public void resume() {
	}

}
