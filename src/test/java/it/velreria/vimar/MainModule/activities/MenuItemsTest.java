/*
 * Taps the items of the menu that Launch.fresh downloads. A module item either starts an installed
 * app, with its parameters as extras, or reports that the app is missing. An APK module is
 * downloaded and handed to the package installer when it is absent or outdated. Browser and
 * Options items start a view intent and the settings activity. Installed apps are faked through
 * the package manager's shadow: paired sets the WSV flag so the home automation item appears in
 * Services, and installed registers a version of that package. Starts are read back in order from
 * the activity's shadow.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;

/** Tapping the items of the menu downloaded from the DM stand-in: modules, browser links, Options. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class MenuItemsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Launch.finish();
	}

	@Test
	public void moduleStartsWithItsParamsAsExtrasOrIsReportedMissing() throws Exception {
		MainActivity main = Launch.fresh();
		// With checkActivities(true), starting a component the package manager doesn't know fails,
		// so the first tap takes the not-available path.
		shadowOf(app).checkActivities(true);
		Launch.tap(main, "Intercom");
		assertEquals(main.getString(R.string.feature_not_available_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ComponentName intercom = new ComponentName("it.velreria.vimar.intercom", "it.velreria.vimar.intercom.IntercomActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(intercom);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A MAIN/DEFAULT filter on the registered component lets the same start resolve now.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(intercom, filter);
		Launch.tap(main, "Intercom");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(intercom, started.getComponent());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		// Categories print as a set, so DEFAULT must be the only one.
		assertEquals("{" + Intent.CATEGORY_DEFAULT + "}", started.getCategories().toString());
		assertEquals("intercom", started.getStringExtra("msg_service_id"));
		// The item's service id is passed under both extra keys.
		assertEquals("intercom", started.getStringExtra("service_id_key"));
	}

	@Test
	public void missingApkModuleIsDownloadedFromItsUrlAndInstalledThenStarts() throws Exception {
		MainActivity main = Launch.fresh();
		paired(main);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline tap, which must show dialog 5 and
		// start nothing.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Launch.tap(main, "Home automation");
		assertNotNull(Launch.dialog(main, 5));
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		Launch.tap(main, "Home automation");
		// The toast comes first; the download itself ends in the start that installIntent waits
		// for.
		assertEquals(main.getString(R.string.upd_download_app_message), ShadowToast.getTextOfLatestToast());
		Intent install = installIntent(main);
		assertEquals(Uri.fromFile(new File(app.getFilesDir(), "domotics.apk")), install.getData());
		// Compares byte for byte with the module file DmServerStub serves, read from a path
		// relative to the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/dmserver/data/modules/domotics.apk").toPath()),
				Files.readAllBytes(new File(app.getFilesDir(), "domotics.apk").toPath()));

		// With 1.2 installed, the same version as the menu's, the tap starts the module instead of
		// downloading it.
		installed("1.2");
		Launch.tap(main, "Home automation");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("it.velreria.vimar.domotics.DomoticsActivity", started.getComponent().getClassName());
		// gateway "wsv" is one of the item's parameters, passed as an extra.
		assertEquals("wsv", started.getStringExtra("gateway"));
		assertEquals("domotics", started.getStringExtra("msg_service_id"));
	}

	@Test
	public void outdatedApkModuleUpdateIsOfferedOnlyWithThePermissionAndAtMostEveryFiveDays() throws Exception {
		MainActivity main = Launch.fresh();
		paired(main);
		// 0.9 is older than the menu's 1.2, whatever the digits of each part
		installed("0.9");
		// the default user: "contact your installer", then the old module starts
		Launch.tap(main, "Home automation");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Launch.run(0);
		assertEquals("it.velreria.vimar.domotics", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
		// reset clears the latest dialog, so the null check after the second tap proves that no
		// prompt appeared again.
		ShadowAlertDialog.reset();
		Launch.tap(main, "Home automation");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("it.velreria.vimar.domotics", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		ContentDataWrapper wrapper = new ContentDataWrapper(app);
		// With an installer logged in, the same tap shows the update prompt.
		wrapper.doLogIn(wrapper.checkLogin("installer", "inst"));
		Launch.tap(main, "Home automation");
		assertEquals(main.getString(R.string.app_update_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting downloads the same file as for a missing module and ends in an install intent
		// for it.
		assertEquals(Uri.fromFile(new File(app.getFilesDir(), "domotics.apk")), installIntent(main).getData());
	}

	@Test
	public void browserItemOpensItsUrlAndOptionsOpensSettings() throws Exception {
		MainActivity main = Launch.fresh();
		Launch.tap(main, "Web");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:8089/dm/"), view.getData());

		// Each getNextStartedActivity call takes the oldest recorded start, so the Web start read
		// above can't be returned here.
		Launch.tap(main, "Options");
		assertEquals(VimarSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Services: the home automation item shows once the panel is paired with the web server (WSV) */
	private void paired(MainActivity main) throws Exception {
		Launch.tap(main, "Services");
		assertEquals("[Link]", Launch.texts(main.findViewById(R.id.mainContainer)).toString());
		ContentDataWrapper wrapper = new ContentDataWrapper(app);
		StatusFlagDTO wsv = wrapper.getStatusFlag("WSV");
		wsv.setValue(1);
		wrapper.setStatusFlag(wsv);
		// The item appears only after the flag change reaches the activity, so it is awaited for
		// up to 30 s.
		Launch.until(() -> Launch.texts(main.findViewById(R.id.mainContainer)).contains("Home automation"));
	}

	/** the package manager now knows the message board module in this version */
	private void installed(String version) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "it.velreria.vimar.domotics";
		pi.versionName = version;
		// Installing again with another version replaces the PackageInfo the app reads for this
		// package name.
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	/** waits for the downloaded module to be handed to the package installer */
	private static Intent installIntent(MainActivity main) throws Exception {
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the start that ended the wait. Each call
		// removes what it returns, so the first start recorded is the one that must be the
		// install.
		Launch.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, next[0].getAction());
		return next[0];
	}
}
