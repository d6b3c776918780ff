/*
 * Maps the beans onto rows reached through a ContentResolver. Each getter queries a content URI,
 * copies every cursor row into a DTO or list, and closes the cursor; each setter builds
 * ContentValues and inserts, updates or deletes. Names are turned into _id values with idOf before
 * link tables or ACTION_* URIs are used; an unknown name gives -1, which link() skips and the
 * remove calls pass on as an argument. The login table is the state shared across calls: doLogIn
 * empties it before inserting, and getCurrentUser falls back to the default user when it finds no
 * match. Passwords pass through VimarCommonUtils.md5 on every write and on login checks, so stored
 * and typed values meet in the same form.
 */
package it.velreria.vimar.lib.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.GroupDTO;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.PermissionDTO;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.beans.UserDTO;

/**
 * Client of DataAdapterProvider: every read and write of vimaruserdb goes through here. Values
 * go as selection arguments; the ACTION_* paths splice their selection into SQL, so they only
 * get row ids.
 */
public class ContentDataWrapper {

	/**
	 * Taken once from the context in the constructor; every method below queries or writes through
	 * it.
	 */
	private ContentResolver cr;

	public ContentDataWrapper(Context ctx) {
		cr = ctx.getContentResolver();
	}

	/**
	 * Looks the column up by name, so a cursor without it throws IllegalArgumentException instead
	 * of reading some other column.
	 */
	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * Integer counterpart of str, used for _id and for the flag, order, display and readonly
	 * columns.
	 */
	private static int num(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	// _id of the row where column = value, -1 if none
	private int idOf(Uri uri, String column, String value) {
		int id = -1;
		// Sorting by _id makes the lowest id win when several rows share the value; for example,
		// rows 4 and 9 both matching give 4.
		Cursor c = cr.query(uri, null, column + "=?", new String[] {value}, "_id");
		// A null cursor keeps -1, so callers see a failed query the same way as an unknown name.
		if (c != null) {
			if (c.moveToFirst())
				id = num(c, "_id");
			c.close();
		}
		return id;
	}

	/**
	 * Turns each value into its String.valueOf form for selectionArgs; for example, args(7, "x")
	 * gives {"7", "x"}, which lets int ids share the same path as names.
	 */
	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = String.valueOf(values[i]);
		return result;
	}

	// --- flags ---

	private StatusFlagDTO getFlag(Uri uri, String prefix, String name) {
		// Both flag tables use the same layout under different prefixes, so prefix status_flag
		// queries status_flag_name=? and reads status_flag_value.
		StatusFlagDTO flag = null;
		Cursor c = cr.query(uri, null, prefix + "_name=?", args(name), "_id");
		if (c != null) {
			// Only the first matching row by _id is turned into a flag; an absent name returns
			// null.
			if (c.moveToFirst())
				flag = new StatusFlagDTO(num(c, "_id"), name, num(c, prefix + "_value"));
			c.close();
		}
		return flag;
	}

	/**
	 * Updates by name only: an unknown name changes no row and nothing is inserted, so a flag must
	 * already exist for a write to stick.
	 */
	private void setFlag(Uri uri, String prefix, String name, int value) {
		ContentValues v = new ContentValues();
		v.put(prefix + "_value", value);
		cr.update(uri, v, prefix + "_name=?", args(name));
	}

	public StatusFlagDTO getStatusFlag(String name) {
		return getFlag(DBConstants.CONTENT_URI_STATUS_FLAGS, "status_flag", name);
	}

	/**
	 * Only the name and value are used; the id carried by the flag is ignored.
	 */
	public void setStatusFlag(StatusFlagDTO flag) {
		setFlag(DBConstants.CONTENT_URI_STATUS_FLAGS, "status_flag", flag.getName(), flag.getValue());
	}

	public StatusFlagDTO getSystemFlag(String name) {
		return getFlag(DBConstants.CONTENT_URI_SYSTEM_FLAGS, "system_flag", name);
	}

	public void setSystemFlag(StatusFlagDTO flag) {
		setFlag(DBConstants.CONTENT_URI_SYSTEM_FLAGS, "system_flag", flag.getName(), flag.getValue());
	}

	private int getVolume(String name) {
		StatusFlagDTO flag = getStatusFlag(name);
		// A missing volume row reads as VimarConstants.DEFAULT_VOLUME_LEVEL, so the volume getters
		// always return a number.
		return flag == null ? VimarConstants.DEFAULT_VOLUME_LEVEL : flag.getValue();
	}

	public int getRingtonesVolume() {
		return getVolume("RINGTONE_VOLUME");
	}

	/**
	 * Updates only an existing RINGTONE_VOLUME row; without one, getRingtonesVolume keeps
	 * returning the default.
	 */
	public void setRingtonesVolume(int volume) {
		setFlag(DBConstants.CONTENT_URI_STATUS_FLAGS, "status_flag", "RINGTONE_VOLUME", volume);
	}

	public int getSpeakerVolume() {
		return getVolume("SPEAKER_VOLUME");
	}

	public void setSpeakerVolume(int volume) {
		setFlag(DBConstants.CONTENT_URI_STATUS_FLAGS, "status_flag", "SPEAKER_VOLUME", volume);
	}

	// --- configurable items ---

	private static ConfigurableItemDTO readItem(Cursor c) {
		// Reads the row at the cursor's current position; the item_value column maps to the DTO's
		// value, and the other columns keep their names.
		ConfigurableItemDTO item = new ConfigurableItemDTO();
		item.setId(num(c, "_id"));
		item.setDescription(str(c, "description"));
		item.setFunction(str(c, "function"));
		item.setTarga(str(c, "targa"));
		item.setImage_name(str(c, "image_name"));
		item.setValue(str(c, "item_value"));
		item.setOrder_index(num(c, "order_index"));
		item.setItem_type(str(c, "item_type"));
		return item;
	}

	/**
	 * _id is left out: insert takes the id from the returned URI, and updates carry it in the URI
	 * instead.
	 */
	private static ContentValues itemValues(ConfigurableItemDTO item) {
		ContentValues v = new ContentValues();
		v.put("description", item.getDescription());
		v.put("function", item.getFunction());
		v.put("targa", item.getTarga());
		v.put("image_name", item.getImage_name());
		v.put("item_value", item.getValue());
		v.put("order_index", item.getOrder_index());
		v.put("item_type", item.getItem_type());
		return v;
	}

	public ArrayList<ConfigurableItemDTO> getConfigurableItemByType(String type) {
		ArrayList<ConfigurableItemDTO> items = new ArrayList<ConfigurableItemDTO>();
		// Ordered by order_index, with _id breaking ties; for example, order_index 2 on ids 5 and
		// 3 lists id 3 first.
		Cursor c = cr.query(DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, null, "item_type=?", args(type), "order_index, _id");
		if (c != null) {
			while (c.moveToNext())
				items.add(readItem(c));
			c.close();
		}
		return items;
	}

	/**
	 * Inserts the item and stores the new row id in it, so later updates of the same object
	 * change that row.
	 */
	public void addConfigurableItem(ConfigurableItemDTO item) {
		// The id is taken only when the returned URI has a segment after the table path; for
		// example, .../configurable_items/12 sets id 12, and otherwise the item keeps its old id.
		Uri uri = cr.insert(DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, itemValues(item));
		// the provider answers null when the insert failed
		if (uri != null && uri.getPathSegments().size() > 1)
			item.setId((int) ContentUris.parseId(uri));
	}

	/**
	 * Targets the row by the item's id alone; all seven value columns are overwritten, null ones
	 * included.
	 */
	public void updateConfigurableItem(ConfigurableItemDTO item) {
		cr.update(ContentUris.withAppendedId(DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, item.getId()), itemValues(item), null, null);
	}

	/**
	 * Deletes by id only; the item's other fields are not compared.
	 */
	public void removeConfigurableItem(ConfigurableItemDTO item) {
		cr.delete(ContentUris.withAppendedId(DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, item.getId()), null, null);
	}

	// --- settings ---

	private ArrayList<SettingItemDTO> getSettings(String selection, String value) {
		ArrayList<SettingItemDTO> settings = new ArrayList<SettingItemDTO>();
		// Shared by the name and type lookups; the selection must hold exactly one ? for the
		// single argument.
		Cursor c = cr.query(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, null, selection, args(value), "_id");
		if (c != null) {
			while (c.moveToNext())
				settings.add(new SettingItemDTO(str(c, "setting_name"), str(c, "setting_value"), str(c, "setting_type")));
			c.close();
		}
		return settings;
	}

	public SettingItemDTO getSettingByName(String name) {
		ArrayList<SettingItemDTO> settings = getSettings("setting_name=?", name);
		// The first row by _id is returned; null means the setting was never stored.
		return settings.isEmpty() ? null : settings.get(0);
	}

	public ArrayList<SettingItemDTO> getSettingsByType(String type) {
		return getSettings("setting_type=?", type);
	}

	/**
	 * A name already stored is left as it is (the provider drops the failed insert).
	 */
	public void addSettings(SettingItemDTO setting) {
		// All three columns are written here, so the type a setting is filed under is fixed at
		// insertion; updateSettings never changes it.
		ContentValues v = new ContentValues();
		v.put("setting_type", setting.getType());
		v.put("setting_name", setting.getName());
		v.put("setting_value", setting.getValue());
		cr.insert(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, v);
	}

	public void updateSettings(SettingItemDTO setting) {
		ContentValues v = new ContentValues();
		v.put("setting_value", setting.getValue());
		// Changes only setting_value of the row with this name; an unknown name inserts nothing,
		// so a new setting needs addSettings first.
		cr.update(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, v, "setting_name=?", args(setting.getName()));
	}

	public void removeSettings(SettingItemDTO setting) {
		cr.delete(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, "setting_name=?", args(setting.getName()));
	}

	/**
	 * Clears a whole category, for example every SETTING_LOCAL row.
	 */
	public void removeAllSettingsOfType(String type) {
		cr.delete(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, "setting_type=?", args(type));
	}

	/**
	 * Marks the first-install wizard as done.
	 */
	public void setFirstInitDone() {
		// Goes through addSettings, so calling it again keeps the first stored row and its value.
		addSettings(new SettingItemDTO(DBConstants.FIRST_INIT_DONE, "1", "SETTING_LOCAL"));
	}

	// --- notifications ---

	private ArrayList<NotificationDTO> getNotifications(String selection, String[] args) {
		ArrayList<NotificationDTO> notifications = new ArrayList<NotificationDTO>();
		// The caller's selection and args go straight into the query, so args may be null when the
		// selection has no ?; rows come ordered by _id.
		Cursor c = cr.query(DBConstants.CONTENT_URI_NOTIFICATIONS, null, selection, args, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				NotificationDTO n = new NotificationDTO();
				n.setTimestamp(str(c, "notification_timestamp"));
				n.setModuleName(str(c, "notification_module_name"));
				n.setDescription(str(c, "notification_description"));
				n.setDisplay(num(c, "notification_display"));
				notifications.add(n);
			}
			c.close();
		}
		return notifications;
	}

	public void addNotification(NotificationDTO n) {
		ContentValues v = new ContentValues();
		v.put("notification_timestamp", n.getTimestamp());
		v.put("notification_module_name", n.getModuleName());
		v.put("notification_description", n.getDescription());
		v.put("notification_display", n.getDisplay());
		// Display is not checked: passing 0 stores a module command that getVisibleNotifications
		// skips.
		cr.insert(DBConstants.CONTENT_URI_NOTIFICATIONS, v);
	}

	public ArrayList<NotificationDTO> getVisibleNotifications() {
		// A literal selection with no ? placeholder, hence the null args.
		return getNotifications("notification_display=1", null);
	}

	public ArrayList<NotificationDTO> getAllNotificationsOfModule(String moduleName, boolean onlyVisible) {
		// For example, ("audio", true) queries notification_module_name=? AND
		// notification_display=1 with {"audio"}; false also returns the hidden command rows.
		return getNotifications("notification_module_name=?" + (onlyVisible ? " AND notification_display=1" : ""), args(moduleName));
	}

	public void removeAllNotificationsOfModule(String moduleName) {
		// Deletes visible and hidden rows of the module alike.
		cr.delete(DBConstants.CONTENT_URI_NOTIFICATIONS, "notification_module_name=?", args(moduleName));
	}

	// --- users and login ---

	private ArrayList<UserDTO> getUsers(Uri uri, String selection, String[] args, String order) {
		ArrayList<UserDTO> users = new ArrayList<UserDTO>();
		// Serves both the users table and the USERS_FOR_GROUP action, so both must expose _id,
		// username, password, label, default_flag and readonly, or getColumnIndexOrThrow throws;
		// readonly is true only for 1.
		Cursor c = cr.query(uri, null, selection, args, order);
		if (c != null) {
			while (c.moveToNext())
				users.add(new UserDTO(num(c, "_id"), str(c, "username"), str(c, "password"), str(c, "label"), num(c, "default_flag"),
						num(c, "readonly") == 1));
			c.close();
		}
		return users;
	}

	// the first user where selection holds, null if none
	private UserDTO getUser(String selection, String[] args) {
		ArrayList<UserDTO> users = getUsers(DBConstants.CONTENT_URI_USERS, selection, args, "_id");
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * The user in the login table, else the default user.
	 */
	public UserDTO getCurrentUser() {
		UserDTO user = null;
		// Only the first login row by _id is used; doLogIn leaves a single row after it runs.
		Cursor c = cr.query(DBConstants.CONTENT_URI_LOGIN, null, null, null, "_id");
		if (c != null) {
			// The login row holds only userid. The user is fetched again by that id, and an id
			// whose user is gone yields null, which leads to the default user.
			if (c.moveToFirst())
				user = getUser("_id=?", args(num(c, "userid")));
			c.close();
		}
		// Can still be null when no user has default_flag=1.
		return user == null ? getDefaultUser() : user;
	}

	public UserDTO getDefaultUser() {
		// The first user by _id with default_flag=1, or null.
		return getUser("default_flag=1", null);
	}

	/**
	 * The user when the md5 of password matches the stored one, else null.
	 */
	public UserDTO checkLogin(String username, String password) {
		// Name and hashed password both go as selection arguments; a null result does not tell a
		// wrong name apart from a wrong password.
		return getUser("username=? AND password=?", args(username, VimarCommonUtils.md5(password)));
	}

	/**
	 * The user replaces whoever was logged in.
	 */
	public void doLogIn(UserDTO user) {
		// Clearing first keeps the login table to one row, which getCurrentUser reads as the
		// current user.
		removeAllLoggedUsers();
		ContentValues v = new ContentValues();
		v.put("userid", user.getId());
		// Stores only the id; the object's other fields are not kept.
		cr.insert(DBConstants.CONTENT_URI_LOGIN, v);
	}

	public boolean doLogOut(UserDTO user) {
		// True when at least one login row for this user was deleted; false when the user was not
		// logged in.
		return cr.delete(DBConstants.CONTENT_URI_LOGIN, "userid=?", args(user.getId())) > 0;
	}

	/**
	 * A null selection deletes every login row; getCurrentUser then falls back to the default
	 * user.
	 */
	public void removeAllLoggedUsers() {
		cr.delete(DBConstants.CONTENT_URI_LOGIN, null, null);
	}

	public ArrayList<UserDTO> getUsersList() {
		return getUsers(DBConstants.CONTENT_URI_USERS, null, null, "_id");
	}

	public Vector<UserDTO> getAllUsers() {
		// A copy of getUsersList as a Vector, in the same _id order.
		return new Vector<UserDTO>(getUsersList());
	}

	/**
	 * A username or label already taken leaves the table unchanged.
	 */
	public void addUser(String username, String password, String label) {
		// Stores the md5 form that checkLogin compares against; default_flag and readonly are not
		// set here.
		ContentValues v = new ContentValues();
		v.put("username", username);
		v.put("password", VimarCommonUtils.md5(password));
		v.put("label", label);
		cr.insert(DBConstants.CONTENT_URI_USERS, v);
	}

	/**
	 * Removes the user and its group links in one transaction.
	 */
	public void removeUser(String username) {
		// The name is resolved to an id before the action is sent.
		int id = idOf(DBConstants.CONTENT_URI_USERS, "username", username);
		// An unknown name gives -1, and then no action is sent.
		if (id >= 0)
			cr.query(DBConstants.ACTION_DELETE_USER_TRANSACTION, null, "_id=" + id, null, null);
	}

	/**
	 * Throws SQLiteConstraintException when the new username is taken.
	 */
	public void changeUsername(String oldUsername, String newUsername) {
		ContentValues v = new ContentValues();
		v.put("username", newUsername);
		// Matches by the old name; an unknown old name updates no row.
		cr.update(DBConstants.CONTENT_URI_USERS, v, "username=?", args(oldUsername));
	}

	public void changeUserLabel(String oldLabel, String newLabel) {
		ContentValues v = new ContentValues();
		v.put("label", newLabel);
		// Matches by label, not by user: every row whose label equals oldLabel gets the new one.
		cr.update(DBConstants.CONTENT_URI_USERS, v, "label=?", args(oldLabel));
	}

	/**
	 * Hashes the new text before storing, so checkLogin keeps matching with the new password.
	 */
	public void changeUserPassword(String username, String password) {
		ContentValues v = new ContentValues();
		v.put("password", VimarCommonUtils.md5(password));
		cr.update(DBConstants.CONTENT_URI_USERS, v, "username=?", args(username));
	}

	/**
	 * One more than the largest _id in users; for example, ids 1, 2 and 5 give 6, and an empty
	 * table gives 1.
	 */
	public int getNextUserId() {
		return maxId(DBConstants.CONTENT_URI_USERS) + 1;
	}

	public int getNextGroupId() {
		return maxId(DBConstants.CONTENT_URI_GROUPS) + 1;
	}

	/**
	 * Scans every row and keeps the largest _id; a null cursor or an empty table leaves 0.
	 */
	private int maxId(Uri uri) {
		int max = 0;
		Cursor c = cr.query(uri, null, null, null, null);
		if (c != null) {
			while (c.moveToNext())
				max = Math.max(max, num(c, "_id"));
			c.close();
		}
		return max;
	}

	// --- groups ---

	private ArrayList<GroupDTO> getGroups(Uri uri, String selection, String[] args, String order) {
		// Serves both the groups table and the GROUPS_FOR_USER action, which must both expose _id,
		// groupname, grouplabel and readonly.
		ArrayList<GroupDTO> groups = new ArrayList<GroupDTO>();
		Cursor c = cr.query(uri, null, selection, args, order);
		if (c != null) {
			while (c.moveToNext())
				groups.add(new GroupDTO(num(c, "_id"), str(c, "groupname"), str(c, "grouplabel"), num(c, "readonly") == 1));
			c.close();
		}
		return groups;
	}

	public Vector<GroupDTO> getAllGroups() {
		return new Vector<GroupDTO>(getGroups(DBConstants.CONTENT_URI_GROUPS, null, null, "_id"));
	}

	public GroupDTO getGroupByName(String groupname) {
		// The first group by _id with that name, or null.
		ArrayList<GroupDTO> groups = getGroups(DBConstants.CONTENT_URI_GROUPS, "groupname=?", args(groupname), "_id");
		return groups.isEmpty() ? null : groups.get(0);
	}

	public void addGroup(String groupname) {
		ContentValues v = new ContentValues();
		v.put("groupname", groupname);
		// The label starts equal to the name; updateGroup can change the label later, and no
		// method here changes the name.
		v.put("grouplabel", groupname);
		cr.insert(DBConstants.CONTENT_URI_GROUPS, v);
	}

	public void updateGroup(GroupDTO group) {
		ContentValues v = new ContentValues();
		v.put("grouplabel", group.getGroupLabel());
		// Writes only grouplabel, to the row with the group's id.
		cr.update(ContentUris.withAppendedId(DBConstants.CONTENT_URI_GROUPS, group.getId()), v, null, null);
	}

	/**
	 * Removes the group with its user and permission links in one transaction.
	 */
	public void removeGroup(String groupname) {
		int id = idOf(DBConstants.CONTENT_URI_GROUPS, "groupname", groupname);
		// Same -1 guard as removeUser.
		if (id >= 0)
			cr.query(DBConstants.ACTION_DELETE_GROUP_TRANSACTION, null, "_id=" + id, null, null);
	}

	public ArrayList<GroupDTO> getGroupsOfUser(String username) {
		int id = idOf(DBConstants.CONTENT_URI_USERS, "username", username);
		// The id goes into the selection as users._id=<id>, for example users._id=3; no sort order
		// is passed, so the row order is left to the provider.
		return getGroups(DBConstants.ACTION_SELECT_GROUPS_FOR_USER, "users._id=" + id, null, null);
	}

	public ArrayList<UserDTO> getUsersOfGroup(String groupname) {
		int id = idOf(DBConstants.CONTENT_URI_GROUPS, "groupname", groupname);
		// Same pattern from the group side, with groups._id=<id>.
		return getUsers(DBConstants.ACTION_SELECT_USERS_FOR_GROUP, "groups._id=" + id, null, null);
	}

	private void link(Uri uri, String column, int id, int groupId) {
		// Inserts one link row holding column=id and groupid=groupId; an id of -1 from an unknown
		// name skips the insert.
		if (id < 0 || groupId < 0)
			return;
		ContentValues v = new ContentValues();
		v.put(column, id);
		v.put("groupid", groupId);
		cr.insert(uri, v);
	}

	/**
	 * Both names are resolved with idOf before link checks them.
	 */
	public void addUserGroup(String username, String groupname) {
		link(DBConstants.CONTENT_URI_USER_GROUP, "userid", idOf(DBConstants.CONTENT_URI_USERS, "username", username),
				idOf(DBConstants.CONTENT_URI_GROUPS, "groupname", groupname));
	}

	public void removeUserGroup(String username, String groupname) {
		// A name that cannot be resolved is passed as -1 in the arguments.
		cr.delete(DBConstants.CONTENT_URI_USER_GROUP, "userid=? AND groupid=?", args(idOf(DBConstants.CONTENT_URI_USERS, "username", username),
				idOf(DBConstants.CONTENT_URI_GROUPS, "groupname", groupname)));
	}

	// --- permissions ---

	/**
	 * The assignable permissions, the ones getGroupsPerPermission covers.
	 */
	public Vector<PermissionDTO> getAllPermissions() {
		Vector<PermissionDTO> permissions = new Vector<PermissionDTO>();
		// Only rows with assignable=1 are listed.
		Cursor c = cr.query(DBConstants.CONTENT_URI_PERMISSIONS, null, "assignable=1", null, "_id");
		if (c != null) {
			while (c.moveToNext())
				permissions.add(new PermissionDTO(str(c, "permissionname"), str(c, "permissiondescr")));
			c.close();
		}
		return permissions;
	}

	/**
	 * Names of the groups that hold the permission (assignable permissions only).
	 */
	public Vector<String> getGroupsPerPermission(String permissionname) {
		// The permission's id goes into the selection as permissions._id=<id>.
		int id = idOf(DBConstants.CONTENT_URI_PERMISSIONS, "permissionname", permissionname);
		Vector<String> groups = new Vector<String>();
		// Each returned row adds its groupname to the result; duplicates are kept.
		Cursor c = cr.query(DBConstants.ACTION_SELECT_GROUPS_FOR_PERMISSION, null, "permissions._id=" + id, null, null);
		if (c != null) {
			while (c.moveToNext())
				groups.add(str(c, "groupname"));
			c.close();
		}
		return groups;
	}

	public void addPermGroup(String permissionname, String groupname) {
		link(DBConstants.CONTENT_URI_PERMISSION_GROUP, "permid", idOf(DBConstants.CONTENT_URI_PERMISSIONS, "permissionname", permissionname),
				idOf(DBConstants.CONTENT_URI_GROUPS, "groupname", groupname));
	}

	public void removePermGroup(String permissionname, String groupname) {
		cr.delete(DBConstants.CONTENT_URI_PERMISSION_GROUP, "permid=? AND groupid=?", args(idOf(DBConstants.CONTENT_URI_PERMISSIONS, "permissionname", permissionname),
				idOf(DBConstants.CONTENT_URI_GROUPS, "groupname", groupname)));
	}

	/**
	 * Column col of permissions.* (1 = permissionname) for every permission of every group of
	 * the user, once each, joined by separator.
	 */
	public String getPermissionOfUserAsString(UserDTO user, int col, String separator) {
		// The subquery picks every group the user belongs to; for example, user 4 gives groups._id
		// IN (SELECT groupid FROM user_group WHERE userid=4).
		String selection = "groups._id IN (SELECT groupid FROM user_group WHERE userid=" + user.getId() + ")";
		// LinkedHashSet drops a permission held through two groups while keeping first-seen order.
		LinkedHashSet<String> permissions = new LinkedHashSet<String>();
		Cursor c = cr.query(DBConstants.ACTION_SELECT_PERMISSIONS_FOR_GROUP, null, selection, null, null);
		if (c != null) {
			// col is a raw column index into the action's result, so its meaning depends on the
			// column order the provider returns.
			while (c.moveToNext())
				permissions.add(c.getString(col));
			c.close();
		}
		// For example, {A, B} with "," gives "A,B", and no rows give an empty string.
		return TextUtils.join(separator, permissions);
	}
}
