/*
 * Serves one SQLite database to other components through the ContentProvider interface: users,
 * groups and permissions with their two link tables, a login table, and tables for system flags,
 * status flags, notifications, missed calls, configurable items and named settings. A static
 * UriMatcher turns each request URI into an integer code. Insert, query, update and delete switch
 * on that code to pick a table, and for URIs ending in a number they narrow the statement to that
 * row. Extra codes reached through query run multi-table joins or removal transactions instead of
 * a plain table read. The nested DatabaseHelper creates and seeds the schema on first open and
 * patches older schemas on a version change. onCreate opens the single writable handle that every
 * other method shares.
 */
package it.velreria.vimar.lib.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.model.VimarConstants;

/**
 * Requests reach this provider only under the authority string registered in the static matcher
 * block, because UriMatcher compares the authority exactly; the manifest declaration must use the
 * same string.
 */
public class DataAdapterProvider extends ContentProvider {


	/**
	 * Log tag used by the upgrade messages in DatabaseHelper.
	 */
	private static final String TAG = DataAdapterProvider.class.getSimpleName();


	private static final String DATABASE_NAME = "vimaruserdb";
	/**
	 * SQLiteOpenHelper stores this number in the database file. Opening a file with a lower number
	 * calls onUpgrade with both numbers, while a new file gets onCreate only, so onCreate must
	 * build the full current schema by itself. The settings table also records this number, but as
	 * the literal '19' in onCreate and onUpgrade, so those literals do not follow this constant on
	 * their own.
	 */
	private static final int DATABASE_VERSION = 19;

	/**
	 * Match codes returned by uriMatcher. Each table has a list code for its bare path and an _ID
	 * code for path/number. The codes only need to be distinct, because every method compares them
	 * for equality.
	 */
	private static final int UTENTI = 1;
	private static final int UTENTI_ID = 2;

	private static final int GRUPPI = 3;
	private static final int GRUPPI_ID = 4;

	private static final int PERMESSI = 5;
	private static final int PERMESSI_ID = 6;

	private static final int REF_UTENTE_GRUPPO = 7;
	private static final int REF_UTENTE_GRUPPO_ID = 8;

	private static final int REF_PERMESSO_GRUPPO = 9;
	private static final int REF_PERMESSO_GRUPPO_ID = 10;

	/**
	 * Codes for paths that do not name a table. query hands their selection to a join helper or to
	 * a removal transaction instead of reading one table.
	 */
	private static final int ACTION_SELECT_GROUPS_FOR_USER = 11;
	private static final int ACTION_SELECT_USERS_FOR_GROUP = 12;
	private static final int ACTION_SELECT_GROUPS_FOR_PERMISSION = 13;
	private static final int ACTION_SELECT_PERMISSIONS_FOR_GROUP = 14;
	private static final int ACTION_DELETE_GROUP_TRANSACTION = 15;
	private static final int ACTION_DELETE_USER_TRANSACTION = 16;

	private static final int LOGIN = 17;
	private static final int LOGIN_ID = 18;

	private static final int CONFIGURABLE_ITEMS = 19;
	private static final int CONFIGURABLE_ITEMS_ID = 20;

	private static final int SYSTEM_FLAGS = 21;
	private static final int SYSTEM_FLAGS_ID = 22;

	private static final int STATUS_FLAGS = 23;
	private static final int STATUS_FLAGS_ID = 24;

	private static final int NOTIFICATIONS = 25;
	private static final int NOTIFICATIONS_ID = 26;

	private static final int MISSED_CALLS = 27;
	private static final int MISSED_CALLS_ID = 28;

	private static final int SETTINGS_COLLECTOR = 29;
	private static final int SETTINGS_COLLECTOR_ID = 30;

	/**
	 * Filled once in the static block at the end of the class. match returns NO_MATCH (-1) for any
	 * URI not registered there, and that value reaches the default branch of each switch.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Writable handle opened in onCreate and used by every request method; they all assume
	 * onCreate has run and set it.
	 */
	private SQLiteDatabase db;

	/**
	 * Holds the schema statements and the seed data, and is used only from the provider's
	 * onCreate. There, getWritableDatabase makes SQLiteOpenHelper call onCreate for a new file, or
	 * onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		//tabella per i flag di sistema
		private static final String SYSTEM_FLAGS_TABLE_CREATE =  "CREATE TABLE IF NOT EXISTS system_table ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"system_flag_name text NOT NULL unique," +
				"system_flag_value integer NOT NULL default 0 " +
				");";

		//tabella per i flag di stato
		private static final String STATUS_FLAGS_TABLE_CREATE = "CREATE TABLE  IF NOT EXISTS status_table ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"status_flag_name text NOT NULL unique," +
				"status_flag_value integer NOT NULL default 0" +
				");";

		//tabella per le chiamate perse
		private static final String MISSED_CALLS_TABLE_CREATE = "CREATE TABLE  IF NOT EXISTS missed_calls_table ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"call_timestamp text NOT NULL," +
				"call_infos text," +
				"call_viewed integer NOT NULL default 0," +
				"call_filename text," +
				"call_to_update integer NOT NULL default 0," +
				"call_to_delete integer NOT NULL default 0 " +				
				");";

		//tabella per le notifiche
		private static final String NOTIFICATIONS_TABLE_CREATE = "CREATE TABLE  IF NOT EXISTS notifications_table ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"notification_timestamp text NOT NULL," +
				"notification_module_name text NOT NULL," +
				"notification_description text," +
				"notification_display integer NOT NULL default 0" +
				");";

		/**
		 * setting_name is nullable here and gets its uniqueness from the separate index below
		 * rather than from the column definition. The upgrade path can therefore add that rule to
		 * tables that were created without it.
		 */
		private static final String SETTINGS_COLLECTOR_TABLE_CREATE = "CREATE TABLE  IF NOT EXISTS settings_collector_table ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"setting_type text NOT NULL," +
				"setting_name text," +
				"setting_value text " +
				");";

		/**
		 * Uniqueness of setting_name is what lets the INSERT OR IGNORE statements in onUpgrade
		 * skip settings that already exist. If older rows already hold duplicate names, building
		 * this index fails.
		 */
		private static final String SETTING_NAME_UNIQUE_INDEX_CREATE = 
				"CREATE UNIQUE INDEX IF NOT EXISTS setting_name_unique_index ON settings_collector_table(setting_name);";

		private static final String CONFIGURABLE_ITEMS_TABLE_CREATE = "CREATE TABLE  IF NOT EXISTS configurable_items_table ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"description text NOT NULL," +
				"function text," +
				"targa text," +
				"device_index text," +
				"image_name text," +
				"item_value text," +
				"order_index integer NOT NULL default 0," +
				"item_type text NOT NULL" +
				");";

		/**
		 * userid is unique, so a user id appears at most once. fixDefaultUsers relies on this for
		 * its INSERT OR IGNORE.
		 */
		private static final String LOGINTABLE_CREATE = "CREATE TABLE  IF NOT EXISTS login ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"userid integer unique" +
				");"; 

		/**
		 * username and label are each unique. readonly and default_flag are integer flags holding
		 * 0 or 1, and initPermissions marks every seeded account readonly 1.
		 */
		private static final String USERTABLE_CREATE = "CREATE TABLE  IF NOT EXISTS users ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"username text NOT NULL unique," +
				"password text NOT NULL," +
				"label text NOT NULL unique," +
				"default_flag integer NOT NULL default 0," +
				"readonly integer NOT NULL default 0" +
				");";

		private static final String GROUPTABLE_CREATE = "CREATE TABLE  IF NOT EXISTS groups ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"groupname text NOT NULL unique, " +
				"grouplabel text NOT NULL ," +
				"readonly integer NOT NULL default 0" +
				");"; 

		private static final String PERMSTABLE_CREATE = "CREATE TABLE  IF NOT EXISTS permissions ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"permissionname text NOT NULL unique," +
				"permissiondescr text NOT NULL," +
				"assignable integer NOT NULL default 1 " +
				");"; 

		/**
		 * The UNIQUE pair makes a repeated user-to-group link a constraint conflict. The OR IGNORE
		 * inserts in initPermissions turn that conflict into a no-op, so seeding can be run again
		 * without duplicating links.
		 */
		private static final String USERGROUPTABLE_CREATE = "CREATE TABLE  IF NOT EXISTS user_group ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"userid integer," +
				"groupid integer," +
				"UNIQUE (userid, groupid)," +
				"FOREIGN KEY(userid) REFERENCES users(_id)," +
				"FOREIGN KEY(groupid) REFERENCES groups(_id) " +
				");"; 

		/**
		 * Same rule as user_group. The permission grants in onUpgrade depend on this UNIQUE pair
		 * to skip links that already exist.
		 */
		private static final String PERMGROUPTABLE_CREATE = "CREATE TABLE  IF NOT EXISTS permission_group ( " +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"permid integer," +
				"groupid integer," +
				"UNIQUE (permid, groupid)," +
				"FOREIGN KEY(permid) REFERENCES permissions(_id)," +
				"FOREIGN KEY(groupid) REFERENCES groups(_id) " +
				");";

		/**
		 * Each key becomes the permissiondescr of the permission at the same index in
		 * permissionList, so the two arrays are matched by position. Inserting a key in the middle
		 * shifts the descriptions of every later permission.
		 */
		private String[] permission_map_keys = new String[] {
				"KEY_POLICY_ACCESS_APP_DOMOTIC",
				"KEY_POLICY_ACCESS_APP_FOTO_VIDEO",
				"KEY_POLICY_ACCESS_APP_MUSIC",
				"KEY_POLICY_ACCESS_APP_WEBRADIO",
				"KEY_POLICY_ACCESS_APP_CALENDAR",
				"KEY_POLICY_ACCESS_APP_BLACKBOARD",
				"KEY_POLICY_ACCESS_APP_METEO",
				"KEY_POLICY_ACCESS_APP_NEWS",
				"KEY_POLICY_ACCESS_APP_FEED_READER",
				"KEY_POLICY_EDIT_BLACKBOARD",
				"KEY_POLICY_EDIT_FEED",
				"KEY_POLICY_EDIT_NEWS",
				"KEY_POLICY_EDIT_METEO",
				"KEY_POLICY_VIEW_VIDEOCAMS_CYCLE",
				"KEY_POLICY_VIEW_MISSED_CALLS",
				"KEY_POLICY_VIEW_RESERVED_INFOS",
				"KEY_POLICY_EDIT_TIME_SETTINGS",
				"KEY_POLICY_SAVE_OR_LOAD_CONFIGURATION",
				"KEY_POLICY_EDIT_POWER_SETTINGS",
				"KEY_POLICY_EDIT_LANGUAGES",
				"KEY_POLICY_EDIT_LINEOUT_SETTINGS",
				"KEY_POLICY_ENTER_OPERATING_SYSTEM",
				"KEY_POLICY_EDIT_NETWORK_SETTINGS",
				"KEY_POLICY_SEARCH_VIMAR_WEB_SERVER",
				"KEY_POLICY_RELOAD_FACTORY_SETTINGS",
				"KEY_POLICY_INSTALL_ENTRYPHONE",
				"KEY_POLICY_CONFIGURE_INTERCOM",
				"KEY_POLICY_CONFIGURE_ACCESSORY_FUNCTIONS",
				"KEY_POLICY_CONFIGURE_RINGTONES",
				"KEY_POLICY_CONFIGURE_CAMS",
				"KEY_POLICY_CONFIGURE_DOORS",
				"KEY_POLICY_CONFIGURE_LOST_CALLS_MANAGEMENT",
				"KEY_POLICY_EDIT_USERS"
		};

		/**
		 * Rows of permission name, description key and assignable flag. The flag is stored in
		 * permissions.assignable, which getGroupsForPermission filters on; here only the first
		 * fifteen rows carry 1. The names must match the strings in permGroup and in the onUpgrade
		 * subqueries, which look permissions up by name.
		 */
		private String[][] permissionList = {  	
				{"ACCESS_APP_DOMOTIC", permission_map_keys[0], "1"},
				{"ACCESS_APP_FOTO_VIDEO", permission_map_keys[1], "1"},
				{"ACCESS_APP_MUSIC", permission_map_keys[2], "1"},
				{"ACCESS_APP_WEBRADIO", permission_map_keys[3], "1"},
				{"ACCESS_APP_CALENDAR", permission_map_keys[4], "1"},
				{"ACCESS_APP_BLACKBOARD", permission_map_keys[5], "1"},
				{"ACCESS_APP_METEO", permission_map_keys[6], "1"},
				{"ACCESS_APP_NEWS", permission_map_keys[7], "1"},
				{"ACCESS_APP_FEED_READER", permission_map_keys[8], "1"},
				{"EDIT_BLACKBOARD", permission_map_keys[9], "1"},
				{"EDIT_FEED", permission_map_keys[10], "1"},
				{"EDIT_NEWS", permission_map_keys[11], "1"},
				{"EDIT_METEO", permission_map_keys[12], "1"},
				{"VIEW_VIDEOCAMS_CYCLE", permission_map_keys[13], "1"},
				{"VIEW_MISSED_CALLS", permission_map_keys[14], "1"},
				{"VIEW_RESERVED_INFOS", permission_map_keys[15], "0"},
				{"EDIT_TIME_SETTINGS", permission_map_keys[16], "0"},
				{"SAVE_OR_LOAD_CONFIGURATION", permission_map_keys[17], "0"},
				{"EDIT_POWER_SETTINGS", permission_map_keys[18], "0"},
				{"EDIT_LANGUAGE_SETTINGS", permission_map_keys[19], "0"},
				{"EDIT_LINEOUT_SETTINGS", permission_map_keys[20], "0"},
				{"ENTER_OPERATING_SYSTEM", permission_map_keys[21], "0"},
				{"EDIT_NETWORK_SETTINGS", permission_map_keys[22], "0"},
				{"SEARCH_VIMAR_WEB_SERVER", permission_map_keys[23], "0"},
				{"RELOAD_FACTORY_SETTINGS", permission_map_keys[24], "0"},
				{"INSTALL_ENTRYPHONE", permission_map_keys[25], "0"},
				{"CONFIGURE_INTERCOM", permission_map_keys[26], "0"},
				{"CONFIGURE_ACCESSORY_FUNCTIONS", permission_map_keys[27], "0"},
				{"CONFIGURE_RINGTONES", permission_map_keys[28], "0"},
				{"CONFIGURE_CAMS", permission_map_keys[29], "0"},
				{"CONFIGURE_DOORS", permission_map_keys[30], "0"},
				{"CONFIGURE_LOST_CALLS_MANAGEMENT", permission_map_keys[31], "0"},
				{"EDIT_USERS", permission_map_keys[32], "0"}
		};

		/**
		 * Rows of username, password hash, label and default_flag. The hashes are computed by the
		 * shared md5 helper when the helper object is built, and only the last row has
		 * default_flag 1.
		 */
		private String[][] users = {	{"administrator", VimarCommonUtils.md5("admin"), "administrator", "0"},
				{"installer", VimarCommonUtils.md5("inst"), "installer", "0"},
				{"default_user", VimarCommonUtils.md5(""), "default_user", "1"} };

		/**
		 * These group names are reused as keys in userGroup and permGroup and in most onUpgrade
		 * subqueries, so renaming one here changes which group those rows attach to. The
		 * ENTER_OPERATING_SYSTEM grant in onUpgrade spells 'administrators' literally instead.
		 */
		private String GROUP_ADMINISTRATORS = "administrators";
		private String GROUP_INSTALLERS = "installers";
		private String GROUP_USERS = "users";
		/**
		 * Each group is stored with the same string as both name and label.
		 */
		private String[][] groups = {{GROUP_ADMINISTRATORS, GROUP_ADMINISTRATORS},
				{GROUP_INSTALLERS, GROUP_INSTALLERS},
				{GROUP_USERS, GROUP_USERS}};

		/**
		 * Pairs of username and groupname, which initPermissions turns into ids by subquery; each
		 * seeded user joins exactly one group.
		 */
		private String[][] userGroup = {{"administrator", GROUP_ADMINISTRATORS},
				{"installer", GROUP_INSTALLERS},
				{"default_user", GROUP_USERS}};

		/**
		 * Pairs of permission name and group name, resolved to ids the same way as userGroup.
		 * Administrators and installers get different sets of settings permissions. The users
		 * group gets only the nine ACCESS_APP_ permissions.
		 */
		private String[][] permGroup = {{"ACCESS_APP_DOMOTIC", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_FOTO_VIDEO", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_MUSIC", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_WEBRADIO", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_CALENDAR", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_BLACKBOARD", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_METEO", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_NEWS", GROUP_ADMINISTRATORS},
				{"ACCESS_APP_FEED_READER", GROUP_ADMINISTRATORS},
				{"EDIT_BLACKBOARD", GROUP_ADMINISTRATORS},
				{"EDIT_FEED", GROUP_ADMINISTRATORS},
				{"EDIT_NEWS", GROUP_ADMINISTRATORS},
				{"EDIT_METEO", GROUP_ADMINISTRATORS},
				{"VIEW_VIDEOCAMS_CYCLE", GROUP_ADMINISTRATORS},
				{"VIEW_MISSED_CALLS", GROUP_ADMINISTRATORS},
				{"VIEW_RESERVED_INFOS", GROUP_ADMINISTRATORS},
				{"EDIT_TIME_SETTINGS", GROUP_ADMINISTRATORS},
				{"EDIT_POWER_SETTINGS", GROUP_ADMINISTRATORS},
				{"EDIT_LANGUAGE_SETTINGS", GROUP_ADMINISTRATORS},
				{"ENTER_OPERATING_SYSTEM", GROUP_ADMINISTRATORS},
				{"CONFIGURE_RINGTONES", GROUP_ADMINISTRATORS},
				{"CONFIGURE_LOST_CALLS_MANAGEMENT", GROUP_ADMINISTRATORS},
				{"EDIT_USERS", GROUP_ADMINISTRATORS},

				{"ACCESS_APP_DOMOTIC", GROUP_INSTALLERS},
				{"ACCESS_APP_FOTO_VIDEO", GROUP_INSTALLERS},
				{"ACCESS_APP_MUSIC", GROUP_INSTALLERS},
				{"ACCESS_APP_WEBRADIO", GROUP_INSTALLERS},
				{"ACCESS_APP_CALENDAR", GROUP_INSTALLERS},
				{"ACCESS_APP_BLACKBOARD", GROUP_INSTALLERS},
				{"ACCESS_APP_METEO", GROUP_INSTALLERS},
				{"ACCESS_APP_NEWS", GROUP_INSTALLERS},
				{"ACCESS_APP_FEED_READER", GROUP_INSTALLERS},
				{"EDIT_BLACKBOARD", GROUP_INSTALLERS},
				{"EDIT_FEED", GROUP_INSTALLERS},
				{"EDIT_NEWS", GROUP_INSTALLERS},
				{"EDIT_METEO", GROUP_INSTALLERS},
				{"VIEW_VIDEOCAMS_CYCLE", GROUP_INSTALLERS},
				{"VIEW_MISSED_CALLS", GROUP_INSTALLERS},
				{"SAVE_OR_LOAD_CONFIGURATION", GROUP_INSTALLERS},
				{"EDIT_LINEOUT_SETTINGS", GROUP_INSTALLERS},
				{"ENTER_OPERATING_SYSTEM", GROUP_INSTALLERS},
				{"EDIT_NETWORK_SETTINGS", GROUP_INSTALLERS},
				{"SEARCH_VIMAR_WEB_SERVER", GROUP_INSTALLERS},
				{"RELOAD_FACTORY_SETTINGS", GROUP_INSTALLERS},
				{"INSTALL_ENTRYPHONE", GROUP_INSTALLERS},
				{"CONFIGURE_INTERCOM", GROUP_INSTALLERS},
				{"CONFIGURE_ACCESSORY_FUNCTIONS", GROUP_INSTALLERS},
				{"CONFIGURE_RINGTONES", GROUP_INSTALLERS},
				{"CONFIGURE_CAMS", GROUP_INSTALLERS},
				{"CONFIGURE_DOORS", GROUP_INSTALLERS},
				{"CONFIGURE_LOST_CALLS_MANAGEMENT", GROUP_INSTALLERS},

				{"ACCESS_APP_DOMOTIC", GROUP_USERS},
				{"ACCESS_APP_FOTO_VIDEO", GROUP_USERS},
				{"ACCESS_APP_MUSIC", GROUP_USERS},
				{"ACCESS_APP_WEBRADIO", GROUP_USERS},
				{"ACCESS_APP_CALENDAR", GROUP_USERS},
				{"ACCESS_APP_BLACKBOARD", GROUP_USERS},
				{"ACCESS_APP_METEO", GROUP_USERS},
				{"ACCESS_APP_NEWS", GROUP_USERS},
				{"ACCESS_APP_FEED_READER", GROUP_USERS}
		};

		public DatabaseHelper(Context context) {
			// A null CursorFactory makes queries on this database return the default cursor type.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Each CREATE uses IF NOT EXISTS, so these statements also succeed on a file that
			// already holds the tables.
			db.execSQL(SYSTEM_FLAGS_TABLE_CREATE);

			db.execSQL(STATUS_FLAGS_TABLE_CREATE);

			db.execSQL(MISSED_CALLS_TABLE_CREATE);

			db.execSQL(NOTIFICATIONS_TABLE_CREATE);

			db.execSQL(SETTINGS_COLLECTOR_TABLE_CREATE);

			// Created right after its table, because the index names settings_collector_table.
			db.execSQL(SETTING_NAME_UNIQUE_INDEX_CREATE);

			db.execSQL(CONFIGURABLE_ITEMS_TABLE_CREATE);

			db.execSQL(LOGINTABLE_CREATE);

			// The five access-control tables are created here but filled only at the end by
			// initPermissions.
			db.execSQL(USERTABLE_CREATE);
			db.execSQL(GROUPTABLE_CREATE);
			db.execSQL(PERMSTABLE_CREATE);
			db.execSQL(USERGROUPTABLE_CREATE);
			db.execSQL(PERMGROUPTABLE_CREATE);

			//creazione flag di sistema
			for (String val : DBConstants.SYSTEM_FLAGS_LIST) {
				// Every system flag starts at 0. Each name is spliced into the SQL text inside
				// single quotes, so names in SYSTEM_FLAGS_LIST must not contain a quote.
				int defaultValue = 0;
				db.execSQL(" INSERT INTO  system_table (system_flag_name, system_flag_value) VALUES ('"+val+"', "+defaultValue+");");
			}

			//creazione flag di stato
			for (String val : DBConstants.STATUS_FLAGS_LIST) {
				int defaultValue = 0; 
				// The three volume flags start at 1 and RINGTONE_TIMEOUT starts at 60000; any
				// other status flag starts at 0. For example, if the list holds SPEAKER_VOLUME,
				// that row gets value 1.
				if (val.equals("RINGTONE_VOLUME") || val.equals("LINEOUT_VOLUME") || val.equals("SPEAKER_VOLUME"))
					defaultValue = 1;
				else if (val.equals("RINGTONE_TIMEOUT"))
					defaultValue = 60000;

				db.execSQL(" INSERT INTO  status_table (status_flag_name, status_flag_value) VALUES ('"+val+"', "+defaultValue+");");
			}

			//creazione elementi dei parametri configurabili
			int i = 0;
			// i counts the categories, so order_index follows list order starting at 0. With three
			// categories the rows get 0, 1 and 2, each with the same ringtone file and item_type
			// RINGTONE.
			for (String val : DBConstants.RINGTONE_CATEGORIES) {
				db.execSQL(" INSERT INTO  configurable_items_table (description, item_value, order_index, item_type) " +
						"VALUES ('"+val+"','Sweet_Bells.mp3', "+i+" , 'RINGTONE');");
				i++;
			}

			// valori iniziali dei vari settings
			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_LOCAL', '" + DBConstants.LOCAL_SETTINGS_LOCALE + "',  '" + VimarConstants.defaultLocale.getLanguage() + "');");

			// This row and the locale row before it use setting_type SETTING_LOCAL; the rows that
			// follow use their own type strings, which readers filtering on setting_type must
			// match exactly as written.
			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_LOCAL', '" + DBConstants.LOCAL_SETTINGS_TEMPERATURE + "',  '" + DBConstants.TEMPERATURE_C + "');");

			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETIING_NET', '" + DBConstants.NET_SETTINGS_VTS10_NAME + "',  'default_user');");

			// The version is written as the literal '19', equal to DATABASE_VERSION. onUpgrade
			// writes the same literal, so both places need changing along with the constant.
			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_LOCAL', 'SETTING_VIMAR_DB_CURRENT_VERSION',  '19');");

			// The energy-save rows start with both switches at '1' and the screensaver type at its
			// date-time value. onUpgrade inserts the same three rows when they are missing.
			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_SCREENSAVER_SWITCH + "',  '1');");

			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE + "',  '" + DBConstants.SCREENSAVER_TYPE_DATETIME+"');");

			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_SCREENOFF_SWITCH + "',  '1');");

			// flag per le impostazioni di risparmio energetico personalizzate
			db.execSQL(" INSERT INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
					"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_USER_DEFINED + "',  'false');");

			// Runs last, after every table exists, because it fills users, groups, permissions and
			// both link tables.
			initPermissions(db);
		}


		/**
		 * Each step is written so that it can run again. Inserts use OR IGNORE against unique
		 * columns, and column additions are gated by version and wrapped in a catch.
		 * SQLiteOpenHelper runs this method inside one transaction, so an exception that escapes
		 * rolls back every step and leaves the stored version unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


			Log.i(TAG, "UPGRADE FROM "+oldVersion+" TO "+newVersion);

			// SQLiteOpenHelper sends downgrades to onDowngrade, so this guard passes for every
			// upgrade call it makes.
			if (oldVersion < newVersion) {

				// aggiorno la versione del database salvata nei settings
				try {

					// The version row is deleted and then inserted again, so it ends up holding
					// '19' whatever it held before. An insert alone would be ignored once the
					// unique index exists and a row is present.
					String where = "setting_name = 'SETTING_VIMAR_DB_CURRENT_VERSION'";

					db.delete("settings_collector_table", where, null);

					db.execSQL(" INSERT OR IGNORE INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
							"VALUES ('SETTING_LOCAL', 'SETTING_VIMAR_DB_CURRENT_VERSION',  '19');");

				} catch (Exception e) {
					e.printStackTrace();
				} 


				try	{   	
					// The index must exist before the OR IGNORE inserts below, because only a
					// uniqueness conflict makes them skip an existing setting; without the index,
					// each run would add another copy. If the index cannot be built, the exception
					// also skips these inserts.
					db.execSQL(SETTING_NAME_UNIQUE_INDEX_CREATE);

					db.execSQL(" INSERT OR IGNORE INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
							"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_SCREENSAVER_SWITCH + "',  '1');");

					db.execSQL(" INSERT OR IGNORE INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
							"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE + "',  '" + DBConstants.SCREENSAVER_TYPE_DATETIME+"');");

					db.execSQL(" INSERT OR IGNORE INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
							"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_SCREENOFF_SWITCH + "',  '1');");

					// flag per le impostazioni di risparmio energetico personalizzate
					db.execSQL(" INSERT OR IGNORE INTO settings_collector_table (setting_type, setting_name, setting_value)  " +
							"VALUES ('SETTING_ENERGY_SAVE', '" + DBConstants.ENERGY_SAVE_USER_DEFINED + "',  'true');");

				} catch (Exception e) {
					e.printStackTrace();
				} 	 

				// inserisco il permesso del sistema operativo per l'amministratore
				try {
					// The subqueries find the permission and group ids by name, so the grant
					// depends on initPermissions having seeded both rows. UNIQUE(permid, groupid)
					// turns a repeat into a no-op.
					db.execSQL(" INSERT OR IGNORE INTO permission_group (permid, groupid)  " +
							"VALUES ( " +
							"( SELECT  _id  FROM  permissions  WHERE  permissionname='ENTER_OPERATING_SYSTEM'),"+
							"( SELECT  _id  FROM  groups  WHERE  groupname='administrators'));");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// inserisco i nuovi flag di stato
				try {
					// Each insert adds a status flag only when no row of that name exists, relying
					// on status_flag_name being unique. Existing values are kept, so
					// RINGTONE_TIMEOUT is set to 60000 only when it is absent.
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('CONFIGURED_VTS10', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('HIDE_RECOVERY', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('VIDEO_ENTRYPHONE_LOG', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('BOOT_LOG', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('SYSTEM_LOG', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('MESSAGE_BOARD_NOTIFICATION', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('MISSED_CALLS_NOTIFICATION', 0);");
					db.execSQL(" INSERT OR IGNORE INTO  status_table (status_flag_name, status_flag_value) VALUES ('RINGTONE_TIMEOUT', 60000);");					
				} catch (Exception e) {
					e.printStackTrace();
				}


				// aggiungo le colonne call_to_update e call_to_delete alle chiamate perse
				if (oldVersion < 16) {
					// Each column has its own try, so a failure on the first one, for instance
					// because the column already exists, is logged and the second column is still
					// attempted.
					try {
						db.execSQL(" ALTER TABLE missed_calls_table ADD COLUMN call_to_update integer NOT NULL default 0");
					} catch (Exception e) {
						Log.e(TAG, "Ignoring inserting columns, cause they already exists");
						e.printStackTrace();
					}

					try {
						db.execSQL(" ALTER TABLE missed_calls_table ADD COLUMN call_to_delete integer NOT NULL default 0");
					} catch (Exception e) {
						Log.e(TAG, "Ignoring inserting columns, cause they already exists");
						e.printStackTrace();
					}	    					    		    		
				}

				// aggiungo permessi
				if (oldVersion <= 17) {
					db.execSQL(" INSERT OR IGNORE INTO  permission_group (permid, groupid)  " +
							"VALUES ( " +
							"( SELECT  _id  FROM  permissions  WHERE  permissionname='CONFIGURE_RINGTONES'),"+
							"( SELECT  _id  FROM  groups  WHERE  groupname='"+GROUP_ADMINISTRATORS+"'));");

					db.execSQL(" INSERT OR IGNORE INTO  permission_group (permid, groupid)  " +
							"VALUES ( " +
							"( SELECT  _id  FROM  permissions  WHERE  permissionname='CONFIGURE_LOST_CALLS_MANAGEMENT'),"+
							"( SELECT  _id  FROM  groups  WHERE  groupname='"+GROUP_ADMINISTRATORS+"'));");

					db.execSQL(" INSERT OR IGNORE INTO  permission_group (permid, groupid)  " +
							"VALUES ( " +
							"( SELECT  _id  FROM  permissions  WHERE  permissionname='CONFIGURE_RINGTONES'),"+
							"( SELECT  _id  FROM  groups  WHERE  groupname='"+GROUP_INSTALLERS+"'));");

					db.execSQL(" INSERT OR IGNORE INTO  permission_group (permid, groupid)  " +
							"VALUES ( " +
							"( SELECT  _id  FROM  permissions  WHERE  permissionname='CONFIGURE_LOST_CALLS_MANAGEMENT'),"+
							"( SELECT  _id  FROM  groups  WHERE  groupname='"+GROUP_INSTALLERS+"'));");
				}

				// fix users table
				if (oldVersion <= 18) {
					// Runs for files at version 18 or lower, after every step above has been
					// applied.
					fixDefaultUsers(db);
				}

			}	
		}


		/**
		 * Acts only when more than one user has default_flag 1. Each flagged user other than
		 * default_user gets a login row, the default_user row loses its login row, and then the
		 * default_user account is deleted. For example, with default_user (_id 3) and another
		 * flagged user (_id 5), login gains userid 5 and loses userid 3, and users loses _id 3.
		 * With one or no flagged user nothing changes.
		 */
		private void fixDefaultUsers(SQLiteDatabase db) {

			String sql = "SELECT users.* FROM users WHERE users.default_flag=1";
			Cursor cr = db.rawQuery(sql, null);

			if (cr != null) {

				if (cr.getCount() > 1) {

					String Q = "";

					if (cr.moveToFirst()) {

						do {

							// Each row gets its own transaction, nested inside the one
							// SQLiteOpenHelper holds around onUpgrade.
							db.beginTransaction();

							if (!"default_user".equals(cr.getString(cr.getColumnIndex("username")))) {

								// OR IGNORE relies on login.userid being unique, so a user who is
								// already in login is not added twice.
								try {
									// insert in login table
									Q = "INSERT OR IGNORE INTO login(userid) VALUES (" + (cr.getInt(cr.getColumnIndex("_id"))) + ")";
									db.execSQL(Q);
									db.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									db.endTransaction();
								}

							} else {

								// Only the default_user row reaches this branch; its login entry
								// is removed before the account itself is deleted below.
								try {
									// delete from login table
									Q = "DELETE FROM login WHERE login.userid=" + (cr.getInt(cr.getColumnIndex("_id")));
									db.execSQL(Q);
									db.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									db.endTransaction();
								}
							}

						} while(cr.moveToNext());

					}

					db.beginTransaction();

					// remove default_user
					try {

						// sqlEscapeString wraps the name in single quotes for the SQL literal.
						Q = "DELETE FROM users WHERE users.username="+DatabaseUtils.sqlEscapeString("default_user");
						db.execSQL(Q);
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}

				}

				// The cursor is closed whether or not any rows were changed; this happens only
				// inside the null check.
				cr.close();
			}

		}

		/**
		 * Order matters: users, groups and permissions are inserted before the two link tables,
		 * because the link rows look those ids up by name through subqueries. Every insert uses OR
		 * IGNORE on a unique column or pair, so rows that already exist are kept. Seeded users and
		 * groups get readonly 1.
		 */
		private void initPermissions(SQLiteDatabase db) {
			for (String[] user : users) {
				// default_flag is parsed from the fourth string of each users row, so that field
				// must hold an integer literal.
				db.execSQL(" INSERT OR IGNORE INTO  users (username, password, label, readonly, default_flag) VALUES ('"+user[0]+"','"+user[1]+"','"+user[2]+"', 1, "+Integer.parseInt(user[3])+" );");
			}

			for (String[] group : groups) {
				db.execSQL(" INSERT OR IGNORE INTO  groups (groupname, grouplabel, readonly) VALUES ('"+group[0]+"', '"+group[1]+"',1);");
			}

			for (String[] permission : permissionList) {
				db.execSQL(" INSERT OR IGNORE INTO  permissions (permissionname, permissiondescr, assignable) VALUES ('"+permission[0]+"','"+permission[1]+"','"+permission[2]+"');");
			}

			for (String[] usergroup : userGroup) {
				db.execSQL(" INSERT OR IGNORE INTO  user_group (userid, groupid)  " +
						"VALUES ( " +
						"( SELECT  _id  FROM  users WHERE  username='"+usergroup[0]+"'),"+
						"( SELECT  _id  FROM   groups   WHERE  groupname='"+usergroup[1]+"'));");
			}

			for (String[] permgroup : permGroup) {
				db.execSQL(" INSERT OR IGNORE INTO  permission_group (permid, groupid)  " +
						"VALUES ( " +
						"( SELECT  _id  FROM  permissions  WHERE  permissionname='"+permgroup[0]+"'),"+
						"( SELECT  _id  FROM  groups  WHERE  groupname='"+permgroup[1]+"'));");
			}
		}
	}

	/**
	 * Returns the number of rows removed. List URIs pass selection through unchanged; id URIs AND
	 * it with the row id. Observers of the URI are notified even when nothing was deleted. Any URI
	 * without a case here, including the ACTION_ paths, throws IllegalArgumentException.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		switch (uriMatcher.match(uri)) {
		case UTENTI:										
			count =  db.delete("users",selection,selectionArgs);
			break;
		case UTENTI_ID:		                	
			// Segment 0 is the table path and segment 1 is the number matched by '#'. A URI ending
			// in utenti/7 with selection "readonly=0" therefore deletes WHERE _id = 7 AND
			// (readonly=0).
			String id_utente = uri.getPathSegments().get(1);
			count = db.delete("users",
					"_id = " +id_utente +
					(!TextUtils.isEmpty(selection)? " AND (" +selection+')' : ""),
					selectionArgs);
			break;
		case GRUPPI:
			count = db.delete("groups", selection, selectionArgs);
			break;
		case GRUPPI_ID:
			String id_gruppo = uri.getPathSegments().get(1);
			count = db.delete("groups",
					"_id = " + id_gruppo +
					(!TextUtils.isEmpty(selection)?" AND (" + selection + ')' : ""), 
					selectionArgs);
			break;            
		case PERMESSI:
			count =  db.delete("permissions", selection, selectionArgs);
			break;
		case PERMESSI_ID:
			String id_permesso = uri.getPathSegments().get(1);
			count =  db.delete("permissions",
					"_id = " + id_permesso +
					(!TextUtils.isEmpty(selection)?" AND (" + selection + ')' : ""), 
					selectionArgs);
			break;
		case REF_UTENTE_GRUPPO:
			count =  db.delete("user_group", selection, selectionArgs);
			break;
		case REF_UTENTE_GRUPPO_ID:
			String id_rug = uri.getPathSegments().get(1);
			count =  db.delete("user_group",
					"_id = " + id_rug +
					(!TextUtils.isEmpty(selection)?" AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		case REF_PERMESSO_GRUPPO:
			count =  db.delete("permission_group", selection, selectionArgs);
			break;
		case REF_PERMESSO_GRUPPO_ID:
			String id_rpg = uri.getPathSegments().get(1);
			count =  db.delete("permission_group", 
					"_id = " + id_rpg +
					(!TextUtils.isEmpty(selection)?" AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		case LOGIN:										
			count =  db.delete("login",selection,selectionArgs);
			break;
		case LOGIN_ID:		                	
			String id_login = uri.getPathSegments().get(1);
			count = db.delete("login",
					"_id = " +id_login +
					(!TextUtils.isEmpty(selection)? " AND (" +selection+')' : ""),
					selectionArgs);
			break;
		case CONFIGURABLE_ITEMS:										
			count =  db.delete("configurable_items_table",selection,selectionArgs);
			break;
		case CONFIGURABLE_ITEMS_ID:		                	
			String id_param = uri.getPathSegments().get(1);
			count = db.delete("configurable_items_table",
					"_id = " +id_param +
					(!TextUtils.isEmpty(selection)? " AND (" +selection+')' : ""),
					selectionArgs);
			break;
		case SYSTEM_FLAGS:
			count = db.delete("system_table", selection, selectionArgs);
			break;
		case SYSTEM_FLAGS_ID:  
			// concatenateWhere puts the caller's selection first and the id test after it, and
			// appendSelectionArgs adds the id at the end, so the caller's ? placeholders keep
			// their positions. For example, "system_flag_name = ?" with args ["X"] on
			// system_flags/4 becomes (system_flag_name = ?) AND (_id = ?) with ["X", "4"].
			count = db.delete("system_table", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
			break;   
		case STATUS_FLAGS:	                	
			count = db.delete("status_table", selection, selectionArgs);
			break;
		case STATUS_FLAGS_ID:  
			count = db.delete("status_table", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
			break;  
		case NOTIFICATIONS:	                	
			count = db.delete("notifications_table", selection, selectionArgs);
			break;
		case NOTIFICATIONS_ID:  
			count = db.delete("notifications_table", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
			break;  
		case MISSED_CALLS:	                	
			count = db.delete("missed_calls_table", selection, selectionArgs);
			break;
		case MISSED_CALLS_ID:  
			count = db.delete("missed_calls_table", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
			break;    
		case SETTINGS_COLLECTOR:
			count = db.delete("settings_collector_table", selection, selectionArgs);
			break;
		case SETTINGS_COLLECTOR_ID:  
			count = db.delete("settings_collector_table", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
			break;

		default: 
			throw new IllegalArgumentException(
					"Unknown URI " + uri);
		}
		// Observers are notified on the URI as given, which is either a list URI or an id URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;

	}

	/**
	 * Returns a dir MIME type for list codes and an item type for most id codes. Codes without a
	 * case here throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)){
		case UTENTI:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.utenti";
		case UTENTI_ID:
			return "vnd.android.cursor.item/it.velreria.vimar.lib.utenti";
		case GRUPPI:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.gruppi";
		case GRUPPI_ID:
			return "vnd.android.cursor.item/it.velreria.vimar.lib.gruppi";
		case PERMESSI:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.permessi";
		case PERMESSI_ID:
			return "vnd.android.cursor.item/it.velreria.vimar.lib.permessi";
		case REF_UTENTE_GRUPPO:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.utente_gruppo";
		case REF_UTENTE_GRUPPO_ID:
			return "vnd.android.cursor.item/it.velreria.vimar.lib.utente_gruppo";
		case REF_PERMESSO_GRUPPO:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.permesso_gruppo";
		case REF_PERMESSO_GRUPPO_ID:
			return "vnd.android.cursor.item/it.velreria.vimar.lib.permesso_gruppo";
		case LOGIN:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.login";
		case LOGIN_ID:
			return "vnd.android.cursor.item/it.velreria.vimar.lib.login";
		case CONFIGURABLE_ITEMS:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.configurable_items";
		case CONFIGURABLE_ITEMS_ID:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.configurable_items";
		case SYSTEM_FLAGS:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.system_flags";
		case STATUS_FLAGS:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.status_flags";
		case NOTIFICATIONS:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.notifications";
		case MISSED_CALLS:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.missed_calls";
		case SETTINGS_COLLECTOR:
			return "vnd.android.cursor.dir/it.velreria.vimar.lib.settings_collector";

		default: throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Accepts only list URIs; id and action URIs throw. The result is built from the matching
	 * DBConstants content URI, not from the URI passed in, with the new row id appended.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		long rowID;
		Uri _uri = null;       

		switch (uriMatcher.match(uri)) {
		case UTENTI:
			_uri = DBConstants.CONTENT_URI_USERS;
			rowID = db.insert( "users", "", values);
			break;
		case GRUPPI:
			_uri = DBConstants.CONTENT_URI_GROUPS;
			rowID = db.insert( 	"groups", "", values);
			break;
		case PERMESSI:
			_uri = DBConstants.CONTENT_URI_PERMISSIONS;
			rowID = db.insert( 	"permissions", "", values);
			break;
		case REF_UTENTE_GRUPPO:
			_uri = DBConstants.CONTENT_URI_USER_GROUP;
			rowID = db.insert( 	"user_group", "", values);
			break;
		case REF_PERMESSO_GRUPPO:
			_uri = DBConstants.CONTENT_URI_PERMISSION_GROUP;
			rowID = db.insert( 	"permission_group", "", values);
			break;
		case LOGIN:
			_uri = DBConstants.CONTENT_URI_LOGIN;
			rowID = db.insert( 	"login", "", values);
			break;
		case CONFIGURABLE_ITEMS:
			_uri = DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS;
			rowID = db.insert( 	"configurable_items_table", "", values);
			break;
		case SYSTEM_FLAGS:
			_uri = DBConstants.CONTENT_URI_SYSTEM_FLAGS;
			rowID = db.insert( 	"system_table", "", values);
			break;
		case STATUS_FLAGS:
			_uri = DBConstants.CONTENT_URI_STATUS_FLAGS;
			rowID = db.insert( 	"status_table", "", values);
			break;
		case NOTIFICATIONS:
			_uri = DBConstants.CONTENT_URI_NOTIFICATIONS;
			rowID = db.insert( 	"notifications_table", "", values);
			break;
		case MISSED_CALLS:
			_uri = DBConstants.CONTENT_URI_MISSED_CALLS;
			rowID = db.insert( 	"missed_calls_table", "", values);
			break;
		case SETTINGS_COLLECTOR:
			_uri = DBConstants.CONTENT_URI_SETTINGS_COLLECTOR;
			rowID = db.insert( 	"settings_collector_table", "", values);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, so a rowID that is not above 0 gives a null
		// result and sends no notification.
		if (rowID>0)
		{
			_uri = ContentUris.withAppendedId(_uri, rowID);
			// Observers are notified on the new row's URI rather than on the list URI.
			getContext().getContentResolver().notifyChange(_uri, null);	
		}
		else
			_uri = null;
		return _uri;			
	}

	/**
	 * getWritableDatabase is what triggers DatabaseHelper.onCreate or onUpgrade, so schema
	 * creation and upgrades run when the provider is created rather than on the first request.
	 */
	@Override
	public boolean onCreate() {
		DatabaseHelper dbHelper = new DatabaseHelper(getContext());
		db = dbHelper.getWritableDatabase();
		// The return value tells the platform whether the provider loaded; it is false only when
		// no handle was obtained.
		return (db == null)? false:true;
	}

	/**
	 * Each table branch sets one table, adds an _id restriction for id URIs, and lets
	 * SQLiteQueryBuilder combine that restriction with the caller's selection by AND.
	 * ACTION_SELECT_ paths pass selection to a join helper, and ACTION_DELETE_ paths run a removal
	 * and return null. A URI that matches nothing also yields null rather than an exception.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();	
		Cursor c = null;

		if(uriMatcher.match(uri)==SYSTEM_FLAGS || uriMatcher.match(uri)==SYSTEM_FLAGS_ID)
		{
			if ((uriMatcher.match(uri)== SYSTEM_FLAGS_ID)){
				// appendWhere text is combined with selection: for system_flags/2 and selection
				// "system_flag_value = 1" the query in effect reads WHERE (_id = 2) AND
				// (system_flag_value = 1).
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("system_table");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order                 

		} else if(uriMatcher.match(uri)==STATUS_FLAGS || uriMatcher.match(uri)==STATUS_FLAGS_ID)
		{
			if ((uriMatcher.match(uri)== STATUS_FLAGS_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("status_table");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order   

		} else if(uriMatcher.match(uri)==NOTIFICATIONS || uriMatcher.match(uri)==NOTIFICATIONS_ID)
		{
			if ((uriMatcher.match(uri)== NOTIFICATIONS_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("notifications_table");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order                 

		} else if(uriMatcher.match(uri)==MISSED_CALLS || uriMatcher.match(uri)==MISSED_CALLS_ID)
		{
			if ((uriMatcher.match(uri)== MISSED_CALLS_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("missed_calls_table");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order                 

		} else if(uriMatcher.match(uri)==SETTINGS_COLLECTOR || uriMatcher.match(uri)==SETTINGS_COLLECTOR_ID)
		{
			if ((uriMatcher.match(uri)== SETTINGS_COLLECTOR_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("settings_collector_table");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order                 

		} else if(uriMatcher.match(uri)==CONFIGURABLE_ITEMS || uriMatcher.match(uri)==CONFIGURABLE_ITEMS_ID)
		{
			if ((uriMatcher.match(uri)== CONFIGURABLE_ITEMS_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("configurable_items_table");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order                 

		} else if(uriMatcher.match(uri)==LOGIN || uriMatcher.match(uri)==LOGIN_ID)
		{
			if ((uriMatcher.match(uri)== LOGIN_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("login");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order                 

		} else if(uriMatcher.match(uri)==UTENTI || uriMatcher.match(uri)==UTENTI_ID)
		{
			if ((uriMatcher.match(uri)== UTENTI_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1) );        
			}	                 
			sqlBuilder.setTables("users");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);     //sort order   
		}else if(uriMatcher.match(uri)==GRUPPI || uriMatcher.match(uri)==GRUPPI_ID)
		{
			if ((uriMatcher.match(uri)== GRUPPI_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1));        
			}	                        
			sqlBuilder.setTables("groups");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);   //sort order
		}else if(uriMatcher.match(uri)==PERMESSI || uriMatcher.match(uri)==PERMESSI_ID)
		{
			if ((uriMatcher.match(uri)== PERMESSI_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1));        
			}	                        
			sqlBuilder.setTables("permissions");
			c=  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);   //sort order
		} else if(uriMatcher.match(uri)==REF_UTENTE_GRUPPO || uriMatcher.match(uri)==REF_UTENTE_GRUPPO_ID)
		{
			if ((uriMatcher.match(uri)== REF_UTENTE_GRUPPO_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1));        
			}	                        
			sqlBuilder.setTables("user_group");
			c =  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);   //sort order
		}else if(uriMatcher.match(uri)==REF_PERMESSO_GRUPPO || uriMatcher.match(uri)==REF_PERMESSO_GRUPPO_ID)
		{
			if ((uriMatcher.match(uri)== REF_PERMESSO_GRUPPO_ID)){
				sqlBuilder.appendWhere("_id = " +uri.getPathSegments().get(1));        
			}	                        
			sqlBuilder.setTables("permission_group");
			c =  sqlBuilder.query(
					db,             //database to query
					projection,     //the columns to return from the query
					selection,      //columns for the where clause
					selectionArgs,  //values for the where clause
					null,           //don't group the rows
					null,           //don't filter by row groups
					sortOrder);   //sort order
		} else if (uriMatcher.match(uri)== ACTION_SELECT_GROUPS_FOR_USER){
			// Here selection is not a filter on one table but the extra condition placed into the
			// join, so its columns need table prefixes. projection and sortOrder are not used on
			// any ACTION_ path.
			c= getGroupsForUser(selection);
		}else if (uriMatcher.match(uri)== ACTION_SELECT_USERS_FOR_GROUP){
			c= getUsersForGroup(selection);
		}else if (uriMatcher.match(uri)== ACTION_SELECT_GROUPS_FOR_PERMISSION){
			c= getGroupsForPermission(selection);
		}else if (uriMatcher.match(uri)== ACTION_SELECT_PERMISSIONS_FOR_GROUP){
			c= getPermissionsForGroup(selection);
		}else if(uriMatcher.match(uri)==ACTION_DELETE_GROUP_TRANSACTION){
			// Removal runs through query. c stays null, so the caller receives null and the
			// notification step below is skipped.
			removeGroup(selection);
		}else if(uriMatcher.match(uri)==ACTION_DELETE_USER_TRANSACTION){
			removeUser(selection);
		} 
		if(c!=null){
			// Registers the cursor on the request URI, so a later notifyChange from insert, update
			// or delete on that URI reaches its observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);	
		}	                
		return c;
	}

	/**
	 * Returns the number of rows changed. Id URIs add the row id to the where clause: most of them
	 * write it into the text before the caller's selection, while SYSTEM_FLAGS_ID binds it as the
	 * last argument. Observers are notified whatever the count, and URIs without a case throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;

		switch (uriMatcher.match(uri))
		{
		case UTENTI:
			count =  db.update(
					"users", values, selection,
					selectionArgs);
			break;
		case UTENTI_ID:
			count =  db.update(
					"users", values,
					"_id = " +uri.getPathSegments().get(1) + 
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case GRUPPI:
			count =  db.update(
					"groups", values, selection,
					selectionArgs);
			break;
		case GRUPPI_ID:
			count =  db.update(
					"groups", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case PERMESSI:
			count =  db.update(
					"permissions", values, selection,
					selectionArgs);
			break;
		case PERMESSI_ID:
			count =  db.update(
					"permissions", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case REF_UTENTE_GRUPPO:
			count =  db.update(
					"user_group", values, selection,
					selectionArgs);
			break;
		case REF_UTENTE_GRUPPO_ID:
			count =  db.update(
					"user_group", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case REF_PERMESSO_GRUPPO:
			count =  db.update(
					"permission_group", values, selection,
					selectionArgs);
			break;
		case REF_PERMESSO_GRUPPO_ID:
			count =  db.update(
					"permission_group", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case LOGIN:
			count =  db.update(
					"login", values, selection,
					selectionArgs);
			break;
		case LOGIN_ID:
			count =  db.update(
					"login", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case CONFIGURABLE_ITEMS:
			count =  db.update(
					"configurable_items_table", values, selection,
					selectionArgs);
			break;
		case CONFIGURABLE_ITEMS_ID:
			count =  db.update(
					"configurable_items_table", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" +
							selection + ')' : ""),
							selectionArgs);
			break;
		case SYSTEM_FLAGS:
			count = db.update("system_table", values, 
					selection, selectionArgs);		               
			break;
		case STATUS_FLAGS:
			count = db.update("status_table", values, 
					selection, selectionArgs);		               
			break;
		case SYSTEM_FLAGS_ID:
			count = db.update("system_table", values, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
			break;
		case STATUS_FLAGS_ID:
			count = db.update("status_table", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);  
			break;
		case NOTIFICATIONS:
			count = db.update("notifications_table", values, 
					selection, selectionArgs);		               
			break;
		case NOTIFICATIONS_ID:
			count = db.update("notifications_table", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);  
			break;
		case MISSED_CALLS:
			count = db.update("missed_calls_table", values, 
					selection, selectionArgs);		               
			break;
		case MISSED_CALLS_ID:
			count = db.update("missed_calls_table", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);  
			break;
		case SETTINGS_COLLECTOR:
			count = db.update("settings_collector_table", values, 
					selection, selectionArgs);		               
			break;
		case SETTINGS_COLLECTOR_ID:
			count = db.update("settings_collector_table", values,
					"_id = " + uri.getPathSegments().get(1) +
					(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);  
			break;
		default: 
			throw new IllegalArgumentException(
					"Unknown URI " + uri);
		}
		// Notification goes out even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Elenco dei gruppi di un dato utente
	 * @param selction una selezione SQL del tipo USERS.USERNAME =  "administrator"
	 */
	private Cursor getGroupsForUser(String selction){
		// Joins users, groups and user_group through the link ids and appends the caller's
		// condition after AND; as in the Javadoc example, a condition on users narrows the result
		// to one user's groups. The string goes straight into the SQL and rawQuery gets no
		// arguments, so any values in it must already be quoted.
		String sql =
				"SELECT groups.*  FROM users,groups, user_group" +
						" WHERE users._id=user_group.userid" +
						" AND groups._id=user_group.groupid" +
						" AND "+
						selction+
						" ;";
		Cursor cr = db.rawQuery(sql, null);
		return cr;
	}

	/**
	 *Elenco degli utenti di un dato gruppo 														
	 */
	public Cursor getUsersForGroup(String selction){
		// The same join read from the other side: it returns users.* rows, and a condition on
		// groups, such as a groupname test, picks the group. A user linked to two matching groups
		// appears once per link.
		String sql =
				"SELECT users.* FROM users,groups, user_group" +
						" WHERE users._id=user_group.userid" +
						" AND groups._id=user_group.groupid" +
						" AND "+
						selction;


		Cursor cr = db.rawQuery(sql, null);

		return cr;
	}

	/**
	 *Elenco dei gruppi ai quali  e' assegnabile un dato permesso 														
	 */
	public Cursor getGroupsForPermission(String selection){
		// The extra permissions.assignable=1 test means that permissions seeded with 0 never
		// appear here, even when they are linked to a group.
		String sql =
				"SELECT groups.* FROM permissions, groups, permission_group" +
						" WHERE permission_group.groupid = groups._id" +
						" AND permission_group.permid=permissions._id" +
						" AND permissions.assignable=1" +
						" AND "+
						selection;

		Cursor cr = db.rawQuery(sql, null);

		return cr;
	}

	/**
	 *Elenco dei permessi assegnati a un dato gruppo														
	 */
	public Cursor getPermissionsForGroup(String selection){
		// Unlike getGroupsForPermission this has no assignable filter, so it lists every
		// permission linked to the selected group.
		String sql =
				"SELECT permissions.*  FROM permissions,groups,permission_group" +
						" WHERE permission_group.groupid=groups._id" +
						" AND permission_group.permid=permissions._id" +
						" AND "+
						selection;

		Cursor cr = db.rawQuery(sql, null);

		return cr;
	}

	/**
	 *Transazione unica per la rimozione di un gruppo:
	 *
	 *1- Rimozione delle associazioni con gli utenti - tutti gli utenti che fanno parte di quel gruppo
	 *vengono slegati da quel gruppo
	 *
	 *2- Rimozione delle associazioni con i permessi del gruppo
	 *
	 *3- Rimozione del gruppo .
	 */

	public void removeGroup(String selection){

		// The link rows are deleted before the group row, because their subqueries find the group
		// id through selection; deleting the group first would leave them nothing to match.
		// groupid = (...) compares against the first id the subquery returns, so selection is
		// expected to pick one group. On failure, endTransaction runs without the success mark and
		// rolls back all three deletes.
		db.beginTransaction();
		try {		
			String query1 = "DELETE FROM user_group WHERE groupid=(";
			query1+=
					"SELECT _id FROM groups" +
							" WHERE "+selection+");"; 					
			db.execSQL(query1);

			String query2 = "DELETE FROM permission_group WHERE groupid=(";
			query2+=
					"SELECT _id FROM groups" +
							" WHERE "+selection+");";					
			db.execSQL(query2);

			String query3 = "DELETE FROM groups WHERE "+selection+"";			
			db.execSQL(query3);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			// Rethrown unchecked, so the failure reaches the caller of query instead of being
			// swallowed.
			throw new RuntimeException(e);
		}finally{
			db.endTransaction();
		}	
	}

	/**
	 *Transazione unica per la rimozione di un utente
	 */

	public void removeUser (String selection){

		// The user's group links are removed before the user row, because the link delete finds
		// the user id through the same selection. Both deletes share one transaction, so either
		// both apply or neither does.
		db.beginTransaction();
		try {		
			db.execSQL(
					"DELETE FROM user_group WHERE userid = ("+
							"SELECT _id FROM users WHERE "+
							selection+
							");");

			db.execSQL(
					"DELETE FROM users WHERE "+selection);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed and the error is rethrown; endTransaction in finally then
			// rolls back both deletes.
			throw new RuntimeException(e);
		}finally{
			db.endTransaction();
		}	
	}

	static {
		// All paths share one authority string. '#' matches only a numeric segment, so a URI
		// ending in utenti/abc gives NO_MATCH. The ACTION_ paths are plain words, registered so
		// that query can route them.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "utenti", UTENTI);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "utenti/#", UTENTI_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "gruppi", GRUPPI);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "gruppi/#", GRUPPI_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "permessi", PERMESSI);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "permessi/#", PERMESSI_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "utente_gruppo", REF_UTENTE_GRUPPO);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "utente_gruppo/#", REF_UTENTE_GRUPPO_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "permesso_gruppo", REF_PERMESSO_GRUPPO);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "permesso_gruppo/#", REF_PERMESSO_GRUPPO_ID);	    
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "ACTION_SELECT_GROUPS_FOR_USER",ACTION_SELECT_GROUPS_FOR_USER);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "ACTION_SELECT_USERS_FOR_GROUP",ACTION_SELECT_USERS_FOR_GROUP);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "ACTION_SELECT_GROUPS_FOR_PERMISSION",ACTION_SELECT_GROUPS_FOR_PERMISSION);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "ACTION_SELECT_PERMISSIONS_FOR_GROUP",ACTION_SELECT_PERMISSIONS_FOR_GROUP);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "ACTION_DELETE_GROUP_TRANSACTION",ACTION_DELETE_GROUP_TRANSACTION);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "ACTION_DELETE_USER_TRANSACTION",ACTION_DELETE_USER_TRANSACTION);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "login", LOGIN);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "login/#", LOGIN_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "configurable_items", CONFIGURABLE_ITEMS);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "configurable_items/#", CONFIGURABLE_ITEMS_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "system_flags", SYSTEM_FLAGS);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "system_flags/#", SYSTEM_FLAGS_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "status_flags", STATUS_FLAGS);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "status_flags/#", STATUS_FLAGS_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "notifications", NOTIFICATIONS);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "notifications/#", NOTIFICATIONS_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "missed_calls", MISSED_CALLS);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "missed_calls/#", MISSED_CALLS_ID);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "settings_collector", SETTINGS_COLLECTOR);
		uriMatcher.addURI("it.velreria.vimar.lib.providers.DataAdapterProvider", "settings_collector/#", SETTINGS_COLLECTOR_ID);
	}
}
