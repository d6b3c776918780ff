/*
 * Checks that a fresh start through Launch.fresh ends with the repository on instance "home" and
 * interface number "3", and with the server's four menu labels shown in mainContainer. tearDown
 * ends the launch after the test.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.MainApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class StartTest {

	@After
	public void tearDown() {
		Launch.finish();
	}

	/** fresh install → first-install accepted → instance, registration, update → the server's menu */
	@Test
	public void freshInstallShowsTheServersMenu() throws Exception {
		MainActivity activity = Launch.fresh();
		assertEquals("home", MainApplication.repository.getInstanceCode());
		assertEquals("3", MainApplication.repository.getInterfaceNumber());
		// Launch.texts gives the texts in the container; the list's toString yields the bracketed,
		// comma-separated form compared here.
		assertEquals("[Services, Intercom, Web, Options]",
				Launch.texts(activity.findViewById(it.velreria.vimar.MainModule.R.id.mainContainer)).toString());
	}
}
