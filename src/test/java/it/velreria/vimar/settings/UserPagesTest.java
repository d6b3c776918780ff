package it.velreria.vimar.settings;

import static it.velreria.vimar.settings.PageViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.GroupDTO;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.GroupsLayout;
import it.velreria.vimar.settings.layouts.UserDetailLayout;

/** Settings › User management run by the administrator: users, groups, permission grid. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

	private VimarSettingsActivity activity;
	private ContentDataWrapper wrapper;

	@Before
	public void openSettings() {
		resetState();
		activity = Pages.start("administrator", "admin");
		wrapper = new ContentDataWrapper(activity);
	}

	private List<TableRow> rows() {
		return all(CurrentState.currentLayout, TableRow.class);
	}

	private TableRow row(String label) {
		for (TableRow r : rows())
			if (all(r, android.widget.TextView.class).get(0).getText().toString().equals(label))
				return r;
		throw new AssertionError("no row " + label);
	}

	/** taps the field, types and presses Done */
	private static void type(View field, String text) {
		field.requestFocus();
		((EditText) field).setText(text);
		((EditText) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Pages.idle();
	}

	private View view(int id) {
		return CurrentState.currentLayout.findViewById(id);
	}

	/** clicks the popup's choice with this text */
	private static void pick(String text) {
		click(text(ShadowDialog.getLatestDialog().findViewById(R.id.popupContent), text));
	}

	private boolean member(String username, String group) {
		for (GroupDTO g : wrapper.getGroupsOfUser(username))
			if (g.getGroupName().equals(group))
				return true;
		return false;
	}

	@Test
	public void usersGroupsAndPermissions() {
		Pages.open(activity, "User management", "Users");
		int users = wrapper.getAllUsers().size();
		String name = "User" + wrapper.getNextUserId();
		click(command(0));
		assertEquals(users + 1, wrapper.getAllUsers().size());
		assertFalse(row("default_user").getChildAt(2).isEnabled()); // read-only: no delete

		// rename, relabel, password, membership
		click(row(name).getChildAt(1));
		assertTrue(CurrentState.currentLayout instanceof UserDetailLayout);
		type(view(R.id.editUsername), "guest");
		type(view(R.id.editUserLabel), "Guest");
		type(view(R.id.editPassword), "secret");
		assertNotNull(wrapper.checkLogin("guest", "secret"));
		click(command(0));
		pick("installers");
		assertTrue(member("guest", "installers"));
		click(all(view(R.id.usergroups), TableRow.class).get(0).getChildAt(1));
		assertFalse(member("guest", "installers"));

		// a password under 5 characters is refused with a warning
		type(view(R.id.editPassword), "abc");
		assertEquals(activity.getString(R.string.warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNotNull(wrapper.checkLogin("guest", "secret"));
		// a username already taken is refused and the field shows the old one again
		type(view(R.id.editUsername), "installer");
		assertEquals("username already exists", ShadowToast.getTextOfLatestToast());
		assertEquals("guest", ((EditText) view(R.id.editUsername)).getText().toString());
		assertNotNull(wrapper.checkLogin("installer", "inst"));

		click(command(1));
		click(row("Guest").getChildAt(2));
		assertEquals(users, wrapper.getAllUsers().size());
		// renaming the default user renames the panel too
		click(row("default_user").getChildAt(1));
		type(view(R.id.editUsername), "hall");
		assertEquals("hall", wrapper.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME).getValue());

		// groups: add, rename, add and remove a member, delete
		Pages.open(activity, "User management", "Groups");
		String group = "Group" + wrapper.getNextGroupId();
		click(command(0));
		click(row(group).getChildAt(1));
		type(view(R.id.editGroupName), "Night staff");
		assertEquals("Night staff", wrapper.getGroupByName(group).getGroupLabel());
		click(command(0));
		pick("installer");
		assertTrue(member("installer", group));
		click(all(view(R.id.groupusers), TableRow.class).get(0).getChildAt(1));
		assertFalse(member("installer", group));
		click(command(1));
		assertTrue(CurrentState.currentLayout instanceof GroupsLayout);
		click(row("Night staff").getChildAt(2));
		assertNull(wrapper.getGroupByName(group));

		// permission grid: one box per permission and group other than the first
		Pages.open(activity, "User management", "Permissions");
		text(CurrentState.currentLayout, "Edit the notice board");
		List<CheckBox> boxes = all(view(R.id.permissionsTable), CheckBox.class);
		int groups = wrapper.getAllGroups().size() - 1;
		assertEquals(wrapper.getAllPermissions().size() * groups, boxes.size());
		// EDIT_BLACKBOARD (row 9) for the users group (second column): the default user gets it
		CheckBox box = boxes.get(9 * groups + 1);
		assertFalse(box.isChecked());
		click(box);
		UserDTO user = wrapper.getDefaultUser();
		assertTrue(wrapper.getPermissionOfUserAsString(user, 1, "|").contains("EDIT_BLACKBOARD"));
		click(box);
		assertFalse(wrapper.getPermissionOfUserAsString(user, 1, "|").contains("EDIT_BLACKBOARD"));
	}

	/** leaving a user's password field as it was keeps the password */
	@Test
	public void unchangedPasswordFieldKeepsThePassword() {
		Pages.open(activity, "User management", "Users");
		click(row("installer").getChildAt(1));
		view(R.id.editPassword).requestFocus();
		view(R.id.editUserLabel).requestFocus();
		assertNotNull(wrapper.checkLogin("installer", "inst"));
	}

	/** the grid lists the assignable permissions, and the installers (first column) hold them all */
	@Test
	public void permissionGridTicksWhatTheGroupsHold() {
		Pages.open(activity, "User management", "Permissions");
		List<CheckBox> boxes = all(view(R.id.permissionsTable), CheckBox.class);
		int groups = wrapper.getAllGroups().size() - 1;
		for (int i = 0; i < boxes.size(); i += groups)
			assertTrue(boxes.get(i).isChecked());
	}
}
