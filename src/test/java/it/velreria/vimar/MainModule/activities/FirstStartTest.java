/*
 * Drives a fresh install through its first start. Each test starts the home activity with Launch,
 * accepts the first-install dialog, and then follows one branch: either the instance choice
 * followed by the registration code, or, with no active network, the offline choice. Launch.until
 * runs the main looper and the host's service starts until a dialog or the menu appears, so steps
 * that depend on background work wait for it instead of asserting at once.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dmstub.DmServerStub;
import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;

/** First start of a fresh install: instance choice, registration code, no network. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class FirstStartTest {

	/**
	 * Runs after every test, even a failed one, so no activity or running DmServerStub is carried
	 * into the next test.
	 */
	@After
	public void tearDown() {
		Launch.finish();
	}

	/** the chosen instance is stored; a refused code asks for one (101), a right one goes on to the menu */
	@Test
	public void chosenInstanceAndRegistrationCode() throws Exception {
		MainActivity activity = Launch.home();
		// This is set before Accept so that registration, which follows the instance choice,
		// checks against this code; the text typed into dialog 101 below is this same string.
		DmServerStub.setPanelCode("PANEL-42");
		Launch.accept(activity);
		Launch.until(() -> Launch.dialog(activity, 102) != null);
		// Checks the second row of the instance list; the assertion then reads back the code that
		// this choice stored in the repository.
		Launch.choose(activity, 1);
		assertEquals("office", MainApplication.repository.getInstanceCode());

		Launch.until(() -> Launch.dialog(activity, 101) != null);
		Dialog code = Launch.dialog(activity, 101);
		((EditText) code.findViewById(R.id.edit_text_1)).setText("PANEL-42");
		code.findViewById(R.id.OkButton).performClick();
		Launch.until(() -> Launch.menuDrawn(activity));
		assertEquals("[Services, Intercom, Web, Options]", Launch.texts(activity.findViewById(R.id.mainContainer)).toString());
	}

	/** no network at the first start: the offline-mode choice stores OFFLINE and starts without the engine on the bundled menu */
	@Test
	public void noNetworkOffersOfflineMode() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how ConnectivityManager reports no connection. It is set
		// before Launch.home so the app's first check already sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Launch.home();
		Launch.accept(activity);
		Launch.until(() -> Launch.dialog(activity, 9) != null);
		((AlertDialog) Launch.dialog(activity, 9)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The 200 ms run gives the offline start time to draw its menu before the texts are read.
		Launch.run(200);
		assertEquals(1, new ContentDataWrapper(activity).getSystemFlag("OFFLINE").getValue());
		assertNull(Launch.dialog(activity, 102));
		assertEquals("[Options]", Launch.texts(activity.findViewById(R.id.mainContainer)).toString());
		Launch.tap(activity, "Options");
		assertEquals(VimarSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
