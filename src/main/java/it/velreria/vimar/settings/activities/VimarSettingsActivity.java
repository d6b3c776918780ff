/*
 * Builds and runs the settings screen: a main menu list, a submenu list and a content box that
 * holds one settings panel at a time. onCreate reads the menu labels and their parallel policy
 * lists into two tables keyed by main-menu label, and adds one entry per market when a markets
 * parser exists. A main-menu click installs that entry's submenu, filtered by the user's policies,
 * then clicks its first row. A submenu click builds the matching SwitchableLayout, and
 * switchLayout saves and destroys the old panel before showing the new one. Selection and the
 * visible panel live in the static fields of CurrentState, so they outlive a single instance of
 * the activity.
 */
package it.velreria.vimar.settings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.AuthenticateActivity;
import it.velreria.vimar.MainModule.utils.GenericUtils;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.services.Binding;
import it.velreria.vimar.settings.adapters.MenuRowAdapter;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.AddictionalFunctionsLayout;
import it.velreria.vimar.settings.layouts.CallAnsweringLayout;
import it.velreria.vimar.settings.layouts.ConfigWSVLayout;
import it.velreria.vimar.settings.layouts.DateTimeLayout;
import it.velreria.vimar.settings.layouts.DoorOpenerLayout;
import it.velreria.vimar.settings.layouts.EmptyLayout;
import it.velreria.vimar.settings.layouts.EnergySaveLayout;
import it.velreria.vimar.settings.layouts.GroupsLayout;
import it.velreria.vimar.settings.layouts.InfoLayout;
import it.velreria.vimar.settings.layouts.InstallVTS10Layout;
import it.velreria.vimar.settings.layouts.IntercomsLayout;
import it.velreria.vimar.settings.layouts.LangTempLayout;
import it.velreria.vimar.settings.layouts.LineOutLayout;
import it.velreria.vimar.settings.layouts.LogCollectorLayout;
import it.velreria.vimar.settings.layouts.MarketServicesLayout;
import it.velreria.vimar.settings.layouts.NetLayout;
import it.velreria.vimar.settings.layouts.PermissionsLayout;
import it.velreria.vimar.settings.layouts.RingtonesLayout;
import it.velreria.vimar.settings.layouts.SaveConfLayout;
import it.velreria.vimar.settings.layouts.SwitchableLayout;
import it.velreria.vimar.settings.layouts.UpdateAppsLayout;
import it.velreria.vimar.settings.layouts.UpdateOSLayout;
import it.velreria.vimar.settings.layouts.UsersLayout;
import it.velreria.vimar.settings.layouts.VideocamsLayout;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class VimarSettingsActivity extends Binding {

	/**
	 * Log tag taken from the class's simple name.
	 */
	private static final String TAG = VimarSettingsActivity.class.getSimpleName();
	/**
	 * One-shot flag read by onResume: when false, the next resume skips the refresh and sets it
	 * back to true.
	 */
	public boolean toRefresh = true;
	// VIEWS
	private LinearLayout fillableBox;
	/**
	 * The main list shows navigationLabels; the submenu list shows the policy-filtered labels of
	 * the selected main entry.
	 */
	private ListView mainMenuListView, subMenuListView;
	private ImageView logoImg;
	/**
	 * Blank panel used whenever no real panel can be chosen or built.
	 */
	private SwitchableLayout emptyLayout;
	/**
	 * Status icons, updated together through VimarCommonUtils.updateStatusIcons in
	 * updateStatusFlag.
	 */
	private ImageView stateAbsent;
	private ImageView stateMute;
	private ImageView stateDoor;
	private ImageView stateSDcard;

	//NAVIGATION LISTS AND STRUCTURES (General,Network; Videophone; User management)	
	private ArrayList<String> navigationLabels;
	/**
	 * Submenu labels for each fixed main entry, read from string arrays; their order decides which
	 * panel each row opens.
	 */
	private ArrayList<String> subNavigationLabels_general;
	private ArrayList<String> subNavigationLabels_net;
	private ArrayList<String> subNavigationLabels_videophone;
	private ArrayList<String> subNavigationLabels_users;
	private ArrayList<String> subNavigationLabels_updates;

	// Entry phone market
	private ArrayList<MarketsParser.Market> markets;

	/**
	 * Maps a main-menu label to its full, unfiltered list of submenu labels; market labels are
	 * added as keys too.
	 */
	private Hashtable<String, ArrayList<String>> navigationTable;
	//-------------------

	//POLICIES RELATED LISTS AND STRUCTURES (General,Network; Videophone; User management)
	private ArrayList<String> subNavigationLabels_general_policies;
	/**
	 * Policy names that line up by index with the matching submenu label lists.
	 */
	private ArrayList<String> subNavigationLabels_net_policies;
	private ArrayList<String> subNavigationLabels_videophone_policies;
	private ArrayList<String> subNavigationLabels_users_policies;
	private ArrayList<String> subNavigationLabels_updates_policies;
	/**
	 * Maps a main-menu label to its policy list, keyed the same way as navigationTable so both can
	 * be read with one label.
	 */
	private Hashtable<String, ArrayList<String>> policiesTable;
	//-------------------	
	private LinearLayout frame;
	/**
	 * Set in onCreate and returned by getInstance; getPolicyFilteredArray reads hasPolicy through
	 * it.
	 */
	private static VimarSettingsActivity instance;
	// Entry phone market labels
	private ArrayList<String> marketLabels;
	// Clock view
	private ClockData clock;

	/**
	 * Returns the door-entry API object created in onCreate.
	 */
	public VimarApiDoorEntry getVimarApiDoorEntry() {
		return doorEntryApi;
	}

	/**
	 * Static, so a new instance of the activity replaces the object made by the one before.
	 */
	private static VimarApiDoorEntry doorEntryApi;

	/* (non-Javadoc)
		* @see android.app.Activity#onCreate(android.os.Bundle)
		*/

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inherited wrapper and currentUser are used right after this call, so it must run
		// first.
		super.onCreate(savedInstanceState);
		// Published before any view work, so getInstance works while the menus are being built
		// below.
		instance = this;
		// A new door-entry API object is created each time the activity is created.
		doorEntryApi = new VimarApiDoorEntry();
		// The user's permissions joined with "|"; hasPolicy searches this string.
		currentUser_policies = wrapper.getPermissionOfUserAsString(currentUser, 1, "|");
		// GET THE BASE FRAME LAYOUT
		LayoutInflater inflater = getLayoutInflater();

		// Inflated with no parent and then set as the content view, so the views are found in it
		// below.
		frame = (LinearLayout) inflater.inflate(R.layout.settings_main_layout, null);
		fillableBox = (LinearLayout) frame.findViewById(R.id.fillableBox);
		setContentView(frame);
		// Made once per activity and reused as the fallback panel by every branch of the submenu
		// listener.
		this.emptyLayout = new EmptyLayout(this);

		// Tapping the logo closes the settings screen.
		this.logoImg = (ImageView) frame.findViewById(R.id.logoImg);
		logoImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Both views are handed to the ClockData built at the end of onCreate.
		TextView digitalClock = (TextView) frame
			.findViewById(R.id.digitalclock);
		TextView today = (TextView) frame.findViewById(R.id.date);
		this.stateAbsent = (ImageView) frame.findViewById(R.id.icon_state_absent);
		this.stateMute = (ImageView) frame.findViewById(R.id.icon_state_mute);
		this.stateDoor = (ImageView) frame.findViewById(R.id.icon_state_door);
		this.stateSDcard = (ImageView) frame.findViewById(R.id.icon_state_sdcard);

		//SINGLE-CHOICE MENU LABELS(GENERAL,NET,VIDEOPHONE, USERS, UPDATES)

		navigationLabels = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.menu_labels)));

		// Each label list is a copy in an ArrayList, so onResume can add and remove entries from
		// navigationLabels.
		subNavigationLabels_general = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_general_settings)));

		subNavigationLabels_net = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_net_settings)));

		subNavigationLabels_users = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_user_settings)));

		subNavigationLabels_videophone = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_videophone_settings)));

		subNavigationLabels_updates = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_updates_settings)));

		// The first five entries of menu_labels are taken in fixed order as general, network,
		// videophone, users and updates; the submenu listener relies on the same indices.
		navigationTable = new Hashtable<String, ArrayList<String>>();
		// fill the table
		navigationTable.put(navigationLabels.get(0),
			subNavigationLabels_general);
		// Network entry.
		navigationTable.put(navigationLabels.get(1), subNavigationLabels_net);
		// Videophone entry.
		navigationTable
			.put(navigationLabels.get(2), subNavigationLabels_videophone);
		// User management entry.
		navigationTable
			.put(navigationLabels.get(3), subNavigationLabels_users);
		// Updates entry.
		navigationTable
			.put(navigationLabels.get(4), subNavigationLabels_updates);

		//POLICIES RELATIVE LISTS
		subNavigationLabels_general_policies = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_general_settings_policies)));

		// Each policy array has to be at least as long as its label array, because
		// getPolicyFilteredArray reads both lists by the same index.
		subNavigationLabels_net_policies = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_net_settings_policies)));

		// User management policies.
		subNavigationLabels_users_policies = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_user_settings_policies)));

		// Videophone policies.
		subNavigationLabels_videophone_policies = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_labels_videophone_settings_policies)));

		// Updates policies.
		subNavigationLabels_updates_policies = new ArrayList<String>(Arrays.asList(getResources()
			.getStringArray(R.array.submenu_updates_settings_policies)));

		// Keyed by the same navigationLabels entries as navigationTable.
		policiesTable = new Hashtable<String, ArrayList<String>>();
		// fill the table
		policiesTable
			.put(navigationLabels.get(0), subNavigationLabels_general_policies);
		// Network policies.
		policiesTable
			.put(navigationLabels.get(1), subNavigationLabels_net_policies);
		// Videophone policies.
		policiesTable
			.put(navigationLabels.get(2), subNavigationLabels_videophone_policies);
		// User management policies.
		policiesTable
			.put(navigationLabels.get(3), subNavigationLabels_users_policies);
		// Updates policies.
		policiesTable
			.put(navigationLabels.get(4), subNavigationLabels_updates_policies);


		// Market entries exist only when the parser is present; otherwise markets and marketLabels
		// stay null and every market check below is skipped.
		if (MainApplication.marketsParser != null) {

			// Keeps the parser's list; the main-menu listener finds a market in it by position.
			markets = MainApplication.marketsParser.getMarkets();
			// Kept apart from navigationLabels so onResume can add or remove every market label at
			// once, based on policy.
			marketLabels = new ArrayList<String>();

			// One label per market, in the parser's order.
			for (MarketsParser.Market m : markets) {
				marketLabels.add(m.getLabel());
			}
			// fill the global menu
			MarketsParser.Market market;
			// Reused for each market in the loop; a fresh list is made on every pass.
			ArrayList<String> category_labels;
			// Policies for the category rows of the current market.
			ArrayList<String> category_policies;
			// The categories of the current market.
			ArrayList<MarketsParser.MarketCategory> categories;

			// For the markets read
			for (int i = 0; i < markets.size(); i++) {

				// The market whose categories become its submenu rows.
				market = markets.get(i);
				// A new list for this market's category labels.
				category_labels = new ArrayList<String>();
				// A new list for this market's category policies.
				category_policies = new ArrayList<String>();
				// Read once per market; its order decides which row maps to which category.
				categories = market.getCategories();

				// for each category inside a market
				for (int j = 0; j < categories.size(); j++) {

					// The category label becomes one submenu row.
					category_labels.add(categories.get(j).getLabel());
					// Every category row needs the same install-entryphone policy, so filtering
					// shows either all of a market's categories or none, and a row's position
					// stays equal to its category index.
					category_policies.add(getString(R.string.policy_install_entryphone));
				}

				// save into the menu tables (for navigation and policies)
				navigationTable.put(market.getLabel(), category_labels);
				// Two markets with the same label would share one entry, and the later one wins in
				// both tables.
				policiesTable.put(market.getLabel(), category_policies);
			}

		}


		/** SUB MENU LIST */
		subMenuListView = (ListView) frame.findViewById(R.id.subMenuListView);
		// Rows are drawn with no dividers between them.
		subMenuListView.setDividerHeight(0);

		// Starts with the general labels unfiltered; the default main-menu click at the end of
		// onCreate replaces this adapter with a filtered one.
		subMenuListView.setAdapter(new MenuRowAdapter(this, R.layout.settings_menu_row,
			subNavigationLabels_general, true));

		// Chooses the panel for the clicked row by matching its label against
		// CurrentState.currentSubMenuLabels, the unfiltered list, so hidden rows do not shift
		// which label maps to which panel.
		AdapterView.OnItemClickListener subMenuListClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
				final View view, final int position, final long id) {

				/** THIS METHOD HAS TO DO TWO FUNDAMENTAL THINGS
				 * 
				 * 		1) Retrive a custom Layout_General for display form the settings_Layout collection, relatively to the selected submenu item
				 * 		2) display the Layout_General changing correctly  the displayed view
				 * ********/
				try {
					// Stays emptyLayout unless a branch records the panel being replaced; when no
					// label matches, switchLayout gets emptyLayout as the old panel and adds the
					// unchanged current panel back.
					SwitchableLayout oldLayout = emptyLayout;
					// Cleared only when an already-selected, non-empty row is clicked again, so
					// that no switch happens.
					boolean flagSwitchSubmenu = true;
					// Stays empty if the list has no row at this position, which sends control to
					// the empty-panel case below.
					String item = "";
					// Any failure to read the row, such as an empty filtered list, leaves item as
					// the empty string.
					try {
						item = parent.getItemAtPosition(position).toString();
					} catch (Exception e) {
					}
					// A different label counts as a new selection; the first automatic click after
					// a main-menu change always gets here, because that click resets the selection
					// to "".
					if (!CurrentState.currentSelected_SubMenuItem.equals(item)) { //this means that the item has changed
						// Stored before the panel is built, so a failed build still counts as
						// selected.
						CurrentState.currentSelected_SubMenuItem = item;

						// Null until the main-menu listener has stored a label list.
						if (CurrentState.currentSubMenuLabels != null) {

							// DISPLAY ACCORDINGLY THE PANEL
							if (CurrentState.currentSelected_MenuItem
								.equals(navigationLabels.get(4))) /** UPDATES */
							{
								// In each branch below, a build that runs out of memory or throws
								// falls back to emptyLayout, so a panel is still shown.
								try {
									// Row 0 opens the OS update panel; every other row of this
									// section opens the app update panel.
									if (CurrentState.currentSubMenuLabels.get(0).equals(item)) {
										oldLayout = CurrentState.currentLayout;
										// OS update panel.
										CurrentState.currentLayout = new UpdateOSLayout(
											VimarSettingsActivity.this);
									} else {
										// Any other updates row.
										oldLayout = CurrentState.currentLayout;
										// App update panel.
										CurrentState.currentLayout = new UpdateAppsLayout(
											VimarSettingsActivity.this);
									}
								} catch (java.lang.OutOfMemoryError e) {
									// Asks for garbage collection before falling back to the blank
									// panel.
									Runtime.getRuntime().gc();
									// Second garbage collection request.
									System.gc();
									// Out-of-memory fallback.
									CurrentState.currentLayout = emptyLayout;
								} catch (Exception e) {
									// Any other failure also shows the blank panel.
									e.printStackTrace();
									// Exception fallback.
									CurrentState.currentLayout = emptyLayout;
								}
							} else if (CurrentState.currentSelected_MenuItem
								.equals(navigationLabels.get(3))) /** USER MANAGEMENT */
							{
								// Rows 0, 1 and 2 open the users, groups and permissions panels;
								// any other label leaves the current panel in place.
								try {
									// Row 0.
									if (CurrentState.currentSubMenuLabels.get(0).equals(item))
									{
										// Records the panel that switchLayout will save and
										// destroy.
										oldLayout = CurrentState.currentLayout;
										// Users panel.
										CurrentState.currentLayout = new UsersLayout(
											VimarSettingsActivity.this);
									} else {
										// Row 1.
										if (CurrentState.currentSubMenuLabels.get(1)
											.equals(item))
										{
											// Records the panel being replaced.
											oldLayout = CurrentState.currentLayout;
											// Groups panel.
											CurrentState.currentLayout = new GroupsLayout(
												VimarSettingsActivity.this);
										} else { //the third Element
											// Row 2.
											if (CurrentState.currentSubMenuLabels.get(2)
												.equals(item)) {
												// Records the panel being replaced.
												oldLayout = CurrentState.currentLayout;
												// Permissions panel.
												CurrentState.currentLayout = new PermissionsLayout(
													VimarSettingsActivity.this);
											}
										}
									}
								} catch (java.lang.OutOfMemoryError e) {
									// Out-of-memory fallback for user management.
									Runtime.getRuntime().gc();
									System.gc();
									// Blank panel on out-of-memory.
									CurrentState.currentLayout = emptyLayout;
								} catch (Exception e) {
									// Exception fallback for user management.
									e.printStackTrace();
									// Blank panel on exception.
									CurrentState.currentLayout = emptyLayout;
								}
							} else if (CurrentState.currentSelected_MenuItem
								.equals(navigationLabels.get(2))) /** VIDEOPHONE */
							{
								// Rows 0 to 6 of the videophone list map to seven panels in this
								// order; a label list shorter than the matched index throws and
								// ends on emptyLayout.
								try {
									// Row 0.
									if (CurrentState.currentSubMenuLabels.get(0).equals(item)) {
										// Records the panel being replaced.
										oldLayout = CurrentState.currentLayout;
										// Install panel.
										CurrentState.currentLayout = new InstallVTS10Layout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(1)
										.equals(item)) {
										// Row 1.
										oldLayout = CurrentState.currentLayout;
										// Ringtones panel.
										CurrentState.currentLayout = new RingtonesLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(2)
										.equals(item)) {
										// Row 2.
										oldLayout = CurrentState.currentLayout;
										// Additional functions panel.
										CurrentState.currentLayout = new AddictionalFunctionsLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(3)
										.equals(item)) {
										// Row 3.
										oldLayout = CurrentState.currentLayout;
										// Video cameras panel.
										CurrentState.currentLayout = new VideocamsLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(4)
										.equals(item)) {
										// Row 4.
										oldLayout = CurrentState.currentLayout;
										// Intercoms panel.
										CurrentState.currentLayout = new IntercomsLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(5)
										.equals(item)) {
										// Row 5.
										oldLayout = CurrentState.currentLayout;
										// Door opener panel.
										CurrentState.currentLayout = new DoorOpenerLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(6)
										.equals(item)) {
										// Row 6; updateStatusFlag rebuilds this panel when the SD
										// card state changes.
										oldLayout = CurrentState.currentLayout;
										// Call answering panel.
										CurrentState.currentLayout = new CallAnsweringLayout(
											VimarSettingsActivity.this);
									}
								} catch (java.lang.OutOfMemoryError e) {
									// Out-of-memory fallback for videophone.
									Runtime.getRuntime().gc();
									System.gc();
									// Blank panel on out-of-memory.
									CurrentState.currentLayout = emptyLayout;
								} catch (Exception e) {
									// Exception fallback for videophone.
									e.printStackTrace();
									// Blank panel on exception.
									CurrentState.currentLayout = emptyLayout;
								}
							} else if (CurrentState.currentSelected_MenuItem
								.equals(navigationLabels.get(1))) /** NETWORK */
							{
								// Row 0 opens the network panel and row 1 the WSV configuration
								// panel.
								try {
									// Row 0.
									if (CurrentState.currentSubMenuLabels.get(0).equals(item)) {
										// Records the panel being replaced.
										oldLayout = CurrentState.currentLayout;
										// Network panel.
										CurrentState.currentLayout = new NetLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(1)
										.equals(item)) {
										// Row 1.
										oldLayout = CurrentState.currentLayout;
										// WSV configuration panel.
										CurrentState.currentLayout = new ConfigWSVLayout(
											VimarSettingsActivity.this);
									}
								} catch (java.lang.OutOfMemoryError e) {
									// Out-of-memory fallback for network.
									Runtime.getRuntime().gc();
									System.gc();
									// Blank panel on out-of-memory.
									CurrentState.currentLayout = emptyLayout;
								} catch (Exception e) {
									// Exception fallback for network.
									e.printStackTrace();
									// Blank panel on exception.
									CurrentState.currentLayout = emptyLayout;
								}
							} else if (CurrentState.currentSelected_MenuItem
								.equals(navigationLabels.get(0))) /** GENERAL */
							{
								// Rows 0 to 6 map to seven panels; unlike the other sections, a
								// label that matches none of them shows the blank panel.
								try {
									// Row 0.
									if (CurrentState.currentSubMenuLabels.get(0).equals(item)) {
										// Records the panel being replaced.
										oldLayout = CurrentState.currentLayout;
										// Info panel.
										CurrentState.currentLayout = new InfoLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(1)
										.equals(item)) {
										// Row 1.
										oldLayout = CurrentState.currentLayout;
										// Date and time panel.
										CurrentState.currentLayout = new DateTimeLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(2)
										.equals(item)) {
										// Row 2.
										oldLayout = CurrentState.currentLayout;
										// Language and temperature panel.
										CurrentState.currentLayout = new LangTempLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(3)
										.equals(item)) { //energy save
										// Row 3.
										oldLayout = CurrentState.currentLayout;
										// Energy save panel.
										CurrentState.currentLayout = new EnergySaveLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(4)
										.equals(item)) { //line out
										// Row 4.
										oldLayout = CurrentState.currentLayout;
										// Line out panel.
										CurrentState.currentLayout = new LineOutLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(5)
										.equals(item)) {
										// Row 5.
										oldLayout = CurrentState.currentLayout;
										// Save configuration panel.
										CurrentState.currentLayout = new SaveConfLayout(
											VimarSettingsActivity.this);
									} else if (CurrentState.currentSubMenuLabels.get(6)
										.equals(item)) {
										// Row 6.
										oldLayout = CurrentState.currentLayout;
										// Log collector panel.
										CurrentState.currentLayout = new LogCollectorLayout(
											VimarSettingsActivity.this);
									} else
										CurrentState.currentLayout = emptyLayout;
								} catch (java.lang.OutOfMemoryError e) {
									// Out-of-memory fallback for general.
									Runtime.getRuntime().gc();
									System.gc();
									// Blank panel on out-of-memory.
									CurrentState.currentLayout = emptyLayout;
								} catch (Exception e) {
									// Exception fallback for general.
									e.printStackTrace();
									// Blank panel on exception.
									CurrentState.currentLayout = emptyLayout;
								}
							} else { // market: load the layout of the selected category
								// A main entry outside the five fixed sections is handled as a
								// market only if its label is one of the market labels.
								if (markets != null && marketLabels != null
									&& marketLabels.contains(CurrentState.currentSelected_MenuItem)) {
									// Here the clicked position indexes the market's categories
									// directly, which holds because category rows are never partly
									// filtered.
									try {
										if (CurrentState.currentSelectedMarket != null
											&& CurrentState.currentSelectedMarket
											.getCategories() != null
											&& CurrentState.currentSelectedMarket
											.getCategories().get(position) != null) {
											// Records the chosen category alongside the new panel.
											CurrentState.currentSelectedMarketCategory = CurrentState.currentSelectedMarket
												.getCategories().get(position);
											// Logs the clicked position.
											Log.e(TAG, "POSITION: " + position);
											// Records the panel being replaced.
											oldLayout = CurrentState.currentLayout;
											// Market services panel for the chosen category.
											CurrentState.currentLayout = new MarketServicesLayout(
												VimarSettingsActivity.this, CurrentState.currentSelectedMarket
												.getCategories().get(position));
										} else
											CurrentState.currentLayout = emptyLayout;
									} catch (java.lang.OutOfMemoryError e) {
										// Out-of-memory case for the market panel.
										Runtime.getRuntime().gc();
										System.gc();
									} catch (Exception e) {
										// Exception fallback for the market panel.
										e.printStackTrace();
										// Blank panel on exception.
										CurrentState.currentLayout = emptyLayout;
									}
								} else
									CurrentState.currentLayout = emptyLayout;
							}

						} else
							CurrentState.currentLayout = emptyLayout;
						// Redraws the rows after the selection changed.
						subMenuListView.invalidateViews();
					} else { /** IF THE ELEMENT HASN'T BEEN NEWLY SELECTED, KEEP THE CURRENT LAYOUT */
						if (item.length() > 0) {
							// Same non-empty row: keep the panel as it is.
							flagSwitchSubmenu = false;
						} else if (item.equals("")) {
							// Empty label on both sides: replace the current panel with the blank
							// one.
							oldLayout = CurrentState.currentLayout;
							CurrentState.currentLayout = emptyLayout;
						}
					}

					// switchLayout runs for every path except a repeated click on the same
					// non-empty row.
					if (flagSwitchSubmenu)
						switchLayout(oldLayout, CurrentState.currentLayout);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Attaches the submenu click handler.
		subMenuListView.setOnItemClickListener(subMenuListClickListener);

		/** MAIN MENU LIST */
		mainMenuListView = (ListView) frame.findViewById(R.id.mainMenuListView);
		// Main rows drawn with no dividers.
		mainMenuListView.setDividerHeight(0);
		// Backed by navigationLabels itself, so onResume can add and remove market rows through
		// notifyDataSetChanged.
		mainMenuListView.setAdapter(new MenuRowAdapter(this, R.layout.settings_menu_row, navigationLabels, false));
		mainMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// id == 1 forces a rebuild even when the clicked entry is already selected;
			// onRefreshFeedPressed uses this, while normal taps and the default click pass 0 or
			// the adapter's id.
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

				String item = "";
				// An unreadable row leaves item empty, and empty items are ignored.
				try {
					item = parent.getItemAtPosition(position).toString();
				} catch (Exception e) {

				}
				if (!item.equals("") && (!CurrentState.currentSelected_MenuItem.equals(item) || id == 1)) {
					/** THIS METHOD HAS TO DO A FUNDAMENTAL THING
					 * Change the displayed SubmenuList relatively to the selected Main Menu item
					 * ********/
					CurrentState.currentSelected_MenuItem = item;
					// Clearing the submenu selection makes the automatic first-row click below
					// count as a new choice.
					CurrentState.currentSelected_SubMenuItem = "";

					//custom market
					if (markets != null && marketLabels != null && marketLabels.contains(item)) {
						// Market rows follow the fixed entries at the end of navigationLabels.
						// With 5 fixed entries and 2 markets the list has 7 rows, so position 6
						// gives 6 - (7 - 2) = 1, the second market.
						CurrentState.currentSelectedMarket = markets.get(position - (navigationLabels.size() - markets.size()));
					}

					// Full, unfiltered labels for the clicked entry.
					ArrayList<String> items = navigationTable.get(item);

					/**
					 *  FILTER THE ITEMS BY POLICY **
					 */

					ArrayList<String> policies = policiesTable.get(item);
					// The unfiltered list is stored for label matching in the submenu listener,
					// while the adapter gets the filtered copy.
					CurrentState.currentSubMenuLabels = items;
					// The new adapter shows only the rows the user's policies allow.
					subMenuListView.setAdapter(new MenuRowAdapter(VimarSettingsActivity.this,
						R.layout.settings_menu_row, getPolicyFilteredArray(items, policies), true));

					// Redraws before the automatic click.
					subMenuListView.invalidateViews();
					// Clicks the first visible row, so the first allowed panel opens at once.
					subMenuListView.performItemClick(null, 0, 0);
					// Redraws after the click.
					subMenuListView.invalidateViews();
				}
				// Redraws the main list even when the click was ignored.
				mainMenuListView.invalidateViews();
			}
		});
		// set the default position selection
		mainMenuListView.performItemClick(null, 0, 0);
		// Built after the menus, using the two text views found above.
		this.clock = new ClockData(instance, digitalClock, today);


		// Get extra data for open(install apk) specific tab
		try {
			// When started with this extra, installs the given APK once and then removes both
			// extras.
			if (getIntent() != null && getIntent().getBooleanExtra("show_update_apps_layout", false)) {
				// Path of the APK to install.
				String apkFile = getIntent().getStringExtra("new_apk_file_path");
				// No install when the path is missing.
				if (apkFile != null) GenericUtils.installApk(apkFile, this, true);
				// Removed so the extras are not acted on again.
				getIntent().removeExtra("new_apk_file_path");
				// Removes the flag extra as well.
				getIntent().removeExtra("show_update_apps_layout");
			}
		} catch (Exception e) {
			// Any failure here is only printed and does not stop the activity.
			e.printStackTrace();
		}

	}

	/* (non-Javadoc)
		 * @see android.app.Activity#onResume()
		 */
	@Override
	protected void onResume() {

		// The user and permission string are read again on each resume, so policy checks use the
		// current values.
		super.onResume();
		// Current user from the wrapper.
		currentUser = wrapper.getCurrentUser();
		// Rebuilds the permission string that hasPolicy searches.
		currentUser_policies = wrapper.getPermissionOfUserAsString(currentUser, 1, "|");
		// Refreshes the status icons.
		updateStatusFlag();

		// Refreshes on every resume unless toRefresh was cleared, and a cleared flag skips only
		// one resume.
		if (toRefresh) {
			// Full refresh of the menus and the panel.
			this.onRefreshFeedPressed(null);
		} else {
			// Re-arms the flag for the next resume.
			toRefresh = true;
		}
		// Brings the clock up to date.
		updateClock();

		// Market rows are appended at the end of the main menu only while the user holds the
		// install-entryphone policy, and removed otherwise; the position formula in the main-menu
		// listener relies on this order.
		if (navigationLabels != null && marketLabels != null) {
			// Policy check for market rows.
			if (hasPolicy(getString(R.string.policy_install_entryphone))) {
				// Adds the market rows only if they are not already there.
				if (!navigationLabels.containsAll(marketLabels)) {
					// Market rows go at the end of the main menu.
					navigationLabels.addAll(marketLabels);
				}
			} else {
				// Removes the market rows only if they are present.
				if (navigationLabels.containsAll(marketLabels)) {
					// Drops every market row.
					navigationLabels.removeAll(marketLabels);
				}
			}
			// Tells the adapter that the list it shares changed.
			if (mainMenuListView != null && mainMenuListView.getAdapter() != null) {
				((MenuRowAdapter) mainMenuListView.getAdapter()).notifyDataSetChanged();
				// Redraws the main list.
				mainMenuListView.invalidate();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees memory before the base class tears down.
		Utils.freeMemory();
		super.onDestroy();
	}

	/**
	 * ************************************************************************************************************
	 * SETTINGS BUTTONS HANDLING METHODS
	 * *************************************************************************************************************
	 */
	/**
	 * refresh the feed of the current section displayed
	 *
	 * @param v refresh button
	 */
	public void onRefreshFeedPressed(View v) {

		// The shown panel is saved and destroyed before the views are cleared.
		if (CurrentState.currentLayout != null) {
			// Saves the current panel.
			CurrentState.currentLayout.saveChanges();
			// Destroys the current panel.
			CurrentState.currentLayout.destroy();
		}

		// Empties the content box.
		fillableBox.removeAllViews();
		// Redraws the submenu list.
		subMenuListView.invalidateViews();
		// Redraws the main list.
		mainMenuListView.invalidateViews();

		// Falls back to the first main label if nothing was selected.
		if (CurrentState.currentSelected_MenuItem.length() == 0) {
			CurrentState.currentSelected_MenuItem = this.navigationLabels
				.get(0);
		}

		// A forced click (id 1) on row 0 rebuilds the first main entry's submenu and panel even if
		// it is already selected.
		mainMenuListView.performItemClick(null, 0, 1);

		// Also refreshes the status icons.
		updateStatusFlag();

	}

	/**
	 * Saves and destroys the old layout and displays the new one
	 *
	 * @param oldLayout layout to dismiss
	 * @param newLayout layout to display
	 */
	public void switchLayout(SwitchableLayout oldLayout,
		SwitchableLayout newLayout) {

		// The old panel may be null; otherwise it is saved before it is destroyed, so its edits
		// are kept.
		if (oldLayout != null) {
			oldLayout.saveChanges();
			oldLayout.destroy();
		}
		// Stored before the view is added, so CurrentState matches the shown panel even if adding
		// fails.
		CurrentState.currentLayout = newLayout;
		// At most one panel sits in the box at a time.
		fillableBox.removeAllViews();
		// Shows the new panel.
		fillableBox.addView(newLayout);
		// resume is called only after the panel is attached.
		CurrentState.currentLayout.resume();

	}

	/**
	 * PUBLIC UTILITIES METHODS
	 */
	public static VimarSettingsActivity getInstance() {
		// Null until an instance has run onCreate.
		return instance;
	}

	public void onBackButtonPressed(View v) {
		// Closes the settings screen.
		finish();
	}

	/**
	 * Opens AuthenticateActivity.
	 */
	public void onSettingsPressed(View v) {
		// Intent for AuthenticateActivity.
		Intent intent = new Intent(this, AuthenticateActivity.class);
		// Starts it.
		startActivity(intent);
	}


	@Override
	public void finish() {
		// The current panel is destroyed without saveChanges when the screen closes.
		if (CurrentState.currentLayout != null) {
			// Destroys the current panel.
			CurrentState.currentLayout.destroy();
		}

		// Base finish.
		super.finish();
	}

	/**
	 * Posts the work to the UI thread, so it can be called from any thread, as manageMessage does.
	 */
	public void updateStatusFlag() {
		// Runs the icon update and the SD card check on the UI thread.
		Runnable r = new Runnable() {
			public void run() {
				// Updates the four status icons.
				VimarCommonUtils.updateStatusIcons(VimarSettingsActivity.this, stateAbsent,
					stateMute, stateDoor, stateSDcard);

				// An SDCARD flag of 1 counts as card present; any other value counts as absent.
				boolean thereIsSD = (wrapper.getStatusFlag("SDCARD").getValue() == 1) ? true : false;
				// Failures in the panel update below are swallowed.
				try {
					// A call answering panel that was built for the other SD card state is
					// replaced by a new one through switchLayout.
					if (CurrentState.currentLayout instanceof CallAnsweringLayout) {
						// Current panel cast to CallAnsweringLayout.
						CallAnsweringLayout myLayout = (CallAnsweringLayout) CurrentState.currentLayout;
						// Rebuilds only when the SD card state differs.
						if (myLayout.hasSD != thereIsSD) {
							// Replaces it with a fresh call answering panel.
							switchLayout(myLayout, new CallAnsweringLayout(VimarSettingsActivity.this));
						}
					} else
						if (CurrentState.currentLayout instanceof EnergySaveLayout) {
							((EnergySaveLayout) CurrentState.currentLayout).manageSDstatus();
						}
				} catch (Exception e) {
				}
			}
		};
		// Posts the work to the UI thread.
		this.runOnUiThread(r);
	}


	/**
	 * Keeps items.get(i) when the user holds policies.get(i); both lists are read by the same
	 * index, so policies must be at least as long as items, and the result keeps the items' order.
	 */
	private ArrayList<String> getPolicyFilteredArray(ArrayList<String> items, ArrayList<String> policies) {
		// The label being checked.
		String item;
		// The allowed labels.
		ArrayList<String> filtered = new ArrayList<String>();
		// Walks the labels by index.
		for (int i = 0; i < items.size(); i++) {
			// Label at this index.
			item = items.get(i);
			// Checks the policy at the same index.
			if (VimarSettingsActivity.getInstance().hasPolicy(policies.get(i)))
				filtered.add(item);
		}
		// Returns the allowed labels.
		return filtered;
	}

	/**
	 * "FREE_ACCESS" always passes; any other name passes when it appears anywhere in the
	 * "|"-joined permission string.
	 */
	public boolean hasPolicy(String policyName) {
		// Passes for FREE_ACCESS or any match in the permission string.
		return policyName.equals("FREE_ACCESS") || currentUser_policies.indexOf(policyName) > -1;
	}


	/**
	 * Posts the clock update to the UI thread.
	 */
	public void updateClock() {
		// Runs on the UI thread.
		Runnable r = new Runnable() {
			public void run() {
				// Updates the ClockData made in onCreate.
				VimarCommonUtils.updateClock(clock);
			}
		};
		// Posts the runnable.
		this.runOnUiThread(r);
	}

	/**
	 * Returns the configurable items of type VIDEOCAM, or null if the lookup throws.
	 */
	public ArrayList<ConfigurableItemDTO> getCameraList() {

		// Stays null if the lookup fails.
		ArrayList<ConfigurableItemDTO> videocams = null;
		// Failures are logged, not thrown.
		try {
			// Asks the wrapper for VIDEOCAM items.
			videocams = wrapper.getConfigurableItemByType("VIDEOCAM");
		} catch (Exception e) {
			// Adding "" avoids a null log message.
			Log.e(TAG, e.getMessage() + "");
		}
		// Returns the list or null.
		return videocams;
	}

	/**
	 * Message code 2 refreshes everything, 3 refreshes the status icons and 5 the clock; any other
	 * code is ignored.
	 */
	@Override
	public void manageMessage(Message msg) {
		// Branches on the message code.
		switch (msg.what) {
			// Full refresh.
			case 2: // update all views
				// The refresh touches views, so it is posted to the UI thread; the other two
				// methods already post their own work.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs the full refresh.
						onRefreshFeedPressed(null);
					}
				});
				// End of code 2.
				break;
			// Status icons.
			case 3: // update status flags
				// Updates the status icons.
				updateStatusFlag();
				// End of code 3.
				break;
			// Clock.
			case 5: // update clock
				// Updates the clock.
				updateClock();
				// End of code 5.
				break;
			// Other codes.
			default:
				// Nothing to do.
				break;
		}

	}



	/**
	 * Gives panels access to the inherited data wrapper.
	 */
	public ContentDataWrapper getContentWrapper() {
		// Returns the inherited wrapper.
		return wrapper;
	}


}
