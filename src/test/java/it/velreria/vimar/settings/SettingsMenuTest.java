/*
 * Drives the settings activity under Robolectric to check which main-menu sections and submenu
 * pages each login sees, what the header buttons do, and how logging in and out on the login
 * screen changes the menu. Each test starts settings through Pages.start, which logs the user in
 * before building the activity. rows and section read the menu lists through their adapters, and
 * header clicks the siblings of the logo by index. setUp and tearDown reset static fields (the
 * CurrentState selection and MainApplication.marketsParser), since static values outlive a single
 * test.
 */
package it.velreria.vimar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.AuthenticateActivity;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.EmptyLayout;
import it.velreria.vimar.settings.layouts.InfoLayout;
import it.velreria.vimar.settings.layouts.MarketServicesLayout;
import it.velreria.vimar.settings.layouts.SwitchableLayout;

/** The settings menu as each user sees it, its header buttons, and logging in and out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	/**
	 * The Robolectric application, whose shadow records the activities the code under test starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Cleared so that a menu row or page chosen by an earlier test does not carry over into
		// this one.
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		CurrentState.currentLayout = null;
		// the markets the engine downloaded from the DM server
		MainApplication.marketsParser = new MarketsParser(new String(Files.readAllBytes(Paths.get("stubs/dmserver/data/market.xml")), "UTF-8"));
	}

	@After
	public void tearDown() {
		// Nulled so the next test only sees markets if it loads or downloads them itself.
		MainApplication.marketsParser = null;
	}

	/**
	 * Reads labels from the adapter, not from the drawn children, so rows scrolled out of sight
	 * are counted too; each label is the item's toString.
	 */
	private static List<String> rows(VimarSettingsActivity settings, int list) {
		Adapter adapter = ((ListView) settings.findViewById(list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i).toString());
		return rows;
	}

	/**
	 * Taps only the main-menu row, because page is null, and returns that section's submenu
	 * labels; CurrentState.currentLayout then holds whatever page the section shows on its own.
	 */
	private static List<String> section(VimarSettingsActivity settings, String label) {
		Pages.open(settings, label, null);
		return rows(settings, R.id.subMenuListView);
	}

	/** the header's back, login and refresh buttons, after the logo */
	private static void header(VimarSettingsActivity settings, int button) {
		((ViewGroup) settings.findViewById(R.id.logoImg).getParent()).getChildAt(button).performClick();
		// Runs the main looper's posted work so the click's effects are complete before any
		// assertion.
		Pages.idle();
	}

	@Test
	public void eachUserSeesTheSectionsOfItsPermissions() {
		// With a null user no login happens, so this is the default user's menu.
		VimarSettingsActivity settings = Pages.start(null, null);
		assertEquals(Arrays.asList("General", "Network", "Videophone", "User management", "Updates"), rows(settings, R.id.mainMenuListView));
		assertEquals(Arrays.asList("System info"), section(settings, "General"));
		assertEquals(Arrays.asList("Application updates"), section(settings, "Updates"));
		assertTrue(section(settings, "Videophone").isEmpty());
		// A section with no pages leaves an EmptyLayout as the current page.
		assertTrue(CurrentState.currentLayout instanceof EmptyLayout);

		// the market sections are for who may install the entry-phone
		settings = Pages.start("installer", "inst");
		// The installer's sixth row, index 5, follows the five sections the default user also has.
		assertEquals("Services market", rows(settings, R.id.mainMenuListView).get(5));
		assertEquals(Arrays.asList("Information"), section(settings, "Services market"));
		assertTrue(CurrentState.currentLayout instanceof MarketServicesLayout);
		assertEquals(Arrays.asList("System info", "Audio output", "Save configuration", "Log collector"), section(settings, "General"));

		settings = Pages.start("administrator", "admin");
		assertEquals(5, rows(settings, R.id.mainMenuListView).size());
		assertEquals(Arrays.asList("System info", "Date and time", "Language and temperature", "Energy saving", "Log collector"),
				section(settings, "General"));
		assertEquals(Arrays.asList("Users", "Groups", "Permissions"), section(settings, "User management"));
	}

	@Test
	public void headerRefreshesOpensLoginAndGoesBack() {
		VimarSettingsActivity settings = Pages.start("administrator", "admin");
		SwitchableLayout page = Pages.open(settings, "General", "Energy saving");
		// Child 3 is refresh: it rebuilds the page as a new InfoLayout, and assertNotSame proves
		// it is a different object from the Energy saving page.
		header(settings, 3);
		assertTrue(CurrentState.currentLayout instanceof InfoLayout);
		assertNotSame(page, CurrentState.currentLayout);
		header(settings, 2);
		// Child 2 does not log in by itself; it only starts the login activity, which the shadow
		// records and getNextStartedActivity consumes.
		assertEquals(AuthenticateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		header(settings, 1);
		// Child 1 is back, which finishes the settings activity.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void loginWithTheRightPasswordThenLogout() {
		// Reads the logged-in user from the shared store, independent of either activity.
		ContentDataWrapper wrapper = new ContentDataWrapper(app);
		VimarSettingsActivity settings = Pages.start(null, null);
		AuthenticateActivity login = loginScreen(settings);
		Spinner users = (Spinner) login.findViewById(R.id.usersSpinner);
		assertEquals(2, users.getCount()); // the default user is not listed
		users.setSelection(1);
		assertEquals("installer", users.getSelectedItem());
		((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("admin");
		login.findViewById(R.id.loginButton).performClick();
		Pages.idle();
		assertEquals(app.getString(R.string.msg_login_error), ((TextView) login.findViewById(R.id.loginStatusMessages)).getText().toString());
		assertEquals("default_user", wrapper.getCurrentUser().getUsername());

		((EditText) login.findViewById(R.id.loginPasswordEditText)).setText("inst");
		login.findViewById(R.id.loginButton).performClick();
		Pages.idle();
		assertEquals("installer", wrapper.getCurrentUser().getUsername());
		assertTrue(login.isFinishing());
		// Robolectric does not resume settings when the login activity finishes, so onResume is
		// called by hand for settings to rebuild its menu for the new user.
		new Instrumentation().callActivityOnResume(settings); // back from the login screen
		Pages.idle();
		assertTrue(section(settings, "General").contains("Save configuration"));

		login = loginScreen(settings);
		// While someone is logged in, login is disabled until logout returns to the default user.
		assertFalse(login.findViewById(R.id.loginButton).isEnabled());
		login.findViewById(R.id.logoutButton).performClick();
		Pages.idle();
		assertEquals("default_user", wrapper.getCurrentUser().getUsername());
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());
		new Instrumentation().callActivityOnResume(settings); // back from the login screen
		Pages.idle();
		// After logout the General section is back to the default user's single page.
		assertEquals(Arrays.asList("System info"), section(settings, "General"));
	}

	/**
	 * Consumes the intent the header's login button just started and builds the login activity
	 * from it, so the button must be pressed right before the intent is read.
	 */
	private AuthenticateActivity loginScreen(VimarSettingsActivity settings) {
		header(settings, 2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		AuthenticateActivity login = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
		Pages.idle();
		return login;
	}
}
