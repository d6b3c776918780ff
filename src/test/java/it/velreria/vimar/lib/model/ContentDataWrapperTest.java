/*
 * Exercises the content-provider-backed data wrapper as the screens call it: seeded users, groups,
 * permissions, flags and settings; login and logout; user, group and permission links;
 * configurable items; and notifications. Each test gets a new wrapper in setUp, and the counts
 * asserted assume the database starts with only its seeded rows.
 */
package it.velreria.vimar.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.beans.UserDTO;

/**
 * The wrapper as the screens use it, over DataAdapterProvider as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDataWrapperTest {

	private ContentDataWrapper wrapper;

	@Before
	public void setUp() {
		wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void freshInstallIsSeededAndLoginSwitchesTheCurrentUser() {
		// Seeded state: 3 users, 3 groups, 15 permissions, every system flag at 0, a ringtone
		// timeout of 60000 and a ringtone volume of 1.
		assertEquals(3, wrapper.getAllUsers().size());
		assertEquals(3, wrapper.getAllGroups().size());
		assertEquals(15, wrapper.getAllPermissions().size());
		for (String name : DBConstants.SYSTEM_FLAGS_LIST)
			assertEquals(0, wrapper.getSystemFlag(name).getValue());
		assertEquals(60000, wrapper.getStatusFlag("RINGTONE_TIMEOUT").getValue());
		assertEquals(0, wrapper.getStatusFlag("MASTER").getValue());
		assertEquals(1, wrapper.getRingtonesVolume());

		UserDTO standard = wrapper.getCurrentUser();
		assertEquals("default_user", standard.getUsername());
		assertEquals(standard.getId(), wrapper.getDefaultUser().getId());
		// The arguments 1 and "|" ask for the user's policy names joined with "|"; the default
		// user lacks EDIT_USERS.
		assertFalse(wrapper.getPermissionOfUserAsString(standard, 1, "|").contains("EDIT_USERS"));

		// A wrong password returns null instead of throwing.
		assertNull(wrapper.checkLogin("administrator", "wrong"));
		UserDTO admin = wrapper.checkLogin("administrator", "admin");
		wrapper.doLogIn(admin);
		assertEquals("administrator", wrapper.getCurrentUser().getUsername());
		String policies = wrapper.getPermissionOfUserAsString(wrapper.getCurrentUser(), 1, "|");
		// Matching "|EDIT_USERS" also checks the separator: EDIT_USERS is joined after another
		// policy name.
		assertTrue(policies.contains("ENTER_OPERATING_SYSTEM") && policies.contains("|EDIT_USERS"));
		// installer logs in over the administrator, then logs out: back to the default user
		wrapper.doLogIn(wrapper.checkLogin("installer", "inst"));
		// Logging out returns true and falls back to the default user, not to the administrator
		// who was logged in before the installer.
		assertTrue(wrapper.doLogOut(wrapper.getCurrentUser()));
		assertEquals(standard.getId(), wrapper.getCurrentUser().getId());
	}

	@Test
	public void newUserGetsPermissionsThroughItsGroup() {
		// Names are built from the next free ids so they cannot clash with seeded rows.
		String user = "User" + wrapper.getNextUserId();
		String group = "Group" + wrapper.getNextGroupId();
		wrapper.addUser(user, user, user);
		wrapper.addGroup(group);
		wrapper.addUserGroup(user, group);
		wrapper.addPermGroup("ACCESS_APP_METEO", group);
		wrapper.addPermGroup("EDIT_NEWS", group);
		UserDTO added = wrapper.checkLogin(user, user);
		// The user holds no permission directly; both arrive through the group, joined in the
		// order they were added.
		assertEquals("ACCESS_APP_METEO|EDIT_NEWS", wrapper.getPermissionOfUserAsString(added, 1, "|"));
		assertTrue(wrapper.getGroupsPerPermission("EDIT_NEWS").contains(group));
		assertEquals(group, wrapper.getGroupsOfUser(user).get(0).getGroupName());
		assertEquals(user, wrapper.getUsersOfGroup(group).get(0).getUsername());

		// a taken username is refused on insert and on rename; a quote is only data
		wrapper.addUser("installer", "x", "other label");
		// Four users means the duplicate "installer" insert was dropped without an exception,
		// while renaming onto that name below throws SQLiteConstraintException.
		assertEquals(4, wrapper.getUsersList().size());
		try {
			wrapper.changeUsername(user, "installer");
			fail();
		} catch (SQLiteConstraintException expected) {
		}
		// The apostrophe is stored and found again by login, so names are passed as values rather
		// than spliced into SQL text.
		wrapper.changeUsername(user, "o'neil");
		wrapper.changeUserPassword("o'neil", "secret");
		// The same id proves the rename and the password change both hit the original row.
		assertEquals(added.getId(), wrapper.checkLogin("o'neil", "secret").getId());

		wrapper.removePermGroup("EDIT_NEWS", group);
		assertEquals("ACCESS_APP_METEO", wrapper.getPermissionOfUserAsString(added, 1, "|"));
		wrapper.removeGroup(group);
		assertNull(wrapper.getGroupByName(group));
		// Removing the group also drops its links, and the user's permission string becomes empty,
		// not null.
		assertEquals("", wrapper.getPermissionOfUserAsString(added, 1, "|"));
		wrapper.removeUser("o'neil");
		assertEquals(3, wrapper.getAllUsers().size());
	}

	@Test
	public void settingsAndFlagsRoundTrip() {
		SettingItemDTO name = wrapper.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME);
		assertEquals("default_user", name.getValue());
		// The type is stored with this exact spelling, and lookups by type must use it.
		assertEquals("SETIING_NET", name.getType());
		assertEquals("false", wrapper.getSettingByName(DBConstants.ENERGY_SAVE_USER_DEFINED).getValue());
		// The WSV IP setting is not seeded, so the lookup returns null.
		assertNull(wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP));

		// adding an existing name keeps the stored value; updates key on the name
		wrapper.addSettings(new SettingItemDTO(DBConstants.NET_SETTINGS_VTS10_NAME, "other", "SETIING_NET"));
		assertEquals("default_user", wrapper.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME).getValue());
		// This constructor sets only the type; name and value are filled in afterwards.
		SettingItemDTO delay = new SettingItemDTO("SETIING_MISSED_CALLS");
		delay.setName(DBConstants.CALLS_SETTINGS_ANSWER_DELAY);
		delay.setValue("15");
		wrapper.addSettings(delay);
		delay.setValue("75");
		// updateSettings finds the row by name, so 15 becomes 75 without an id.
		wrapper.updateSettings(delay);
		assertEquals("75", wrapper.getSettingsByType("SETIING_MISSED_CALLS").get(0).getValue());
		wrapper.removeAllSettingsOfType("SETIING_MISSED_CALLS");
		assertTrue(wrapper.getSettingsByType("SETIING_MISSED_CALLS").isEmpty());

		StatusFlagDTO master = wrapper.getStatusFlag("MASTER");
		master.setValue(2);
		wrapper.setStatusFlag(master);
		StatusFlagDTO offline = wrapper.getSystemFlag("OFFLINE");
		offline.setValue(1);
		wrapper.setSystemFlag(offline);
		wrapper.setSpeakerVolume(7);
		assertEquals(2, wrapper.getStatusFlag("MASTER").getValue());
		assertEquals(1, wrapper.getSystemFlag("OFFLINE").getValue());
		assertEquals(7, wrapper.getSpeakerVolume());
		assertEquals(0, wrapper.getStatusFlag("WSV").getValue());
		// An unknown flag name gives null, not a default flag.
		assertNull(wrapper.getStatusFlag("NO_SUCH_FLAG"));
	}

	@Test
	public void configurableItemGetsItsIdAndCanBeUpdatedAndRemoved() {
		// One RINGTONE item is seeded per ringtone category.
		assertEquals(DBConstants.RINGTONE_CATEGORIES.length, wrapper.getConfigurableItemByType("RINGTONE").size());
		ConfigurableItemDTO door = new ConfigurableItemDTO();
		door.setItem_type("DOOR");
		door.setDescription("door");
		door.setFunction("0");
		wrapper.addConfigurableItem(door);
		// addConfigurableItem writes the generated row id back into the DTO;
		// updateConfigurableItem below relies on it to find the row.
		assertTrue(door.getId() > 0);
		door.setFunction("1");
		door.setTarga("TARGA2");
		wrapper.updateConfigurableItem(door);
		ArrayList<ConfigurableItemDTO> doors = wrapper.getConfigurableItemByType("DOOR");
		assertEquals(1, doors.size());
		assertEquals("1", doors.get(0).getFunction());
		assertEquals("TARGA2", doors.get(0).getTarga());
		wrapper.removeConfigurableItem(doors.get(0));
		assertTrue(wrapper.getConfigurableItemByType("DOOR").isEmpty());
	}

	@Test
	public void onlyVisibleNotificationsAreListed() {
		// Display 0 marks a hidden command notification and 1 a visible one.
		wrapper.addNotification(notification(VimarConstants.DOMOTICS_MODULE, VimarConstants.DELETE_CACHE, 0));
		wrapper.addNotification(notification(VimarConstants.MESSAGE_BOARD_MODULE, "new message", 1));
		ArrayList<NotificationDTO> visible = wrapper.getVisibleNotifications();
		assertEquals(1, visible.size());
		assertEquals("new message", visible.get(0).getDescription());
		// true limits the module's list to visible notifications; false returns all of them, here
		// the single hidden one.
		assertTrue(wrapper.getAllNotificationsOfModule(VimarConstants.DOMOTICS_MODULE, true).isEmpty());
		assertEquals(1, wrapper.getAllNotificationsOfModule(VimarConstants.DOMOTICS_MODULE, false).size());
		wrapper.removeAllNotificationsOfModule(VimarConstants.MESSAGE_BOARD_MODULE);
		assertTrue(wrapper.getVisibleNotifications().isEmpty());
	}

	@Test
	public void deletingANotificationByItsUriKeepsTheOthers() {
		wrapper.addNotification(notification(VimarConstants.MESSAGE_BOARD_MODULE, "first", 1));
		wrapper.addNotification(notification(VimarConstants.MESSAGE_BOARD_MODULE, "second", 1));
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The provider is queried directly, ordered by _id, so the first row is the first
		// notification inserted.
		Cursor c = cr.query(DBConstants.CONTENT_URI_NOTIFICATIONS, new String[] { "_id" }, null, null, "_id");
		c.moveToFirst();
		long first = c.getLong(0);
		c.close();
		// Deleting through the item URI removes exactly that row.
		assertEquals(1, cr.delete(ContentUris.withAppendedId(DBConstants.CONTENT_URI_NOTIFICATIONS, first), null, null));
		ArrayList<NotificationDTO> left = wrapper.getVisibleNotifications();
		assertEquals(1, left.size());
		assertEquals("second", left.get(0).getDescription());
	}

	private static NotificationDTO notification(String module, String description, int display) {
		NotificationDTO n = new NotificationDTO();
		n.setTimestamp("" + System.currentTimeMillis());
		n.setModuleName(module);
		n.setDescription(description);
		n.setDisplay(display);
		return n;
	}
}
