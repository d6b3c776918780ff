/*
 * Binds a Binding activity subclass to the remote service and checks which events reach it. The
 * test changes the user, sets a status flag, adds notifications and sends a time tick. It idles
 * the main looper after each step so the message is delivered before the assertion.
 */
package it.velreria.vimar.lib.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;

@RunWith(RobolectricTestRunner.class)
public class VimarRemoteServiceTest {

	/** a screen bound to the service, recording "what/arg1/obj" of each event */
	public static class Screen extends Binding {
		/**
		 * Each entry is "what/arg1/obj" text, so a whole sequence can be compared as one string.
		 */
		final ArrayList<String> events = new ArrayList<String>();

		@Override
		public void manageMessage(Message msg) {
			// Messages must arrive on the main looper, as screens update views from them.
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			events.add(msg.what + "/" + msg.arg1 + "/" + msg.obj);
		}
	}

	@Test
	public void boundScreenHearsUserFlagsAndVisibleNotifications() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// what the activity manager does: create the service and hand its binder to the binder
		VimarRemoteService service = Robolectric.setupService(VimarRemoteService.class);
		Intent intent = new Intent(VimarRemoteService.class.getName());
		// Robolectric does not resolve bindService itself; this maps the service intent to the
		// service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, VimarRemoteService.class), service.onBind(intent));
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// Runs the callbacks posted while the activity was set up, before mSecondaryService is
		// used.
		shadowOf(Looper.getMainLooper()).idle();

		screen.mSecondaryService.setUser(1, "administrator");
		shadowOf(Looper.getMainLooper()).idle();
		// A user change arrives as what 2, with the user id in arg1 and the name in obj.
		assertEquals("[2/1/administrator]", screen.events.toString());
		screen.events.clear();

		StatusFlagDTO absent = screen.wrapper.getStatusFlag("USER_ABSENT");
		absent.setValue(1);
		screen.wrapper.setStatusFlag(absent);
		shadowOf(Looper.getMainLooper()).idle();
		// Setting the user-absent flag arrives as what 3 with no argument or object.
		assertEquals("[3/0/null]", screen.events.toString());
		screen.events.clear();

		// a hidden command notification is no news for the screens, a visible one is
		screen.wrapper.addNotification(notification(0, "DOMOTIC_PURGE_CACHE"));
		// The hidden command notification yields no event, so the only one recorded is what 4 for
		// the visible notification, carrying its description.
		shadowOf(Looper.getMainLooper()).idle();
		screen.wrapper.addNotification(notification(1, "3 messages"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[4/1/3 messages]", screen.events.toString());
		screen.events.clear();

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.events.size());
		// A time tick gives exactly one event whose text starts with 5; arg1 and obj are not
		// checked.
		assertEquals('5', screen.events.get(0).charAt(0));
	}

	private static NotificationDTO notification(int display, String description) {
		NotificationDTO n = new NotificationDTO();
		n.setTimestamp(String.valueOf(System.currentTimeMillis()));
		n.setModuleName("it.velreria.vimar.messageboard");
		n.setDescription(description);
		n.setDisplay(display);
		return n;
	}
}
