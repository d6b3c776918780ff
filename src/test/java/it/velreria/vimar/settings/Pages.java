package it.velreria.vimar.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.layouts.SwitchableLayout;

/** Opens settings as a user does: log in, open Options, tap a section, then a page. */
public class Pages {

	/** settings started with the given user logged in (null: the default user) */
	public static VimarSettingsActivity start(String username, String password) {
		Host.offerBoundServices(RuntimeEnvironment.getApplication());
		if (username != null) {
			ContentDataWrapper wrapper = new ContentDataWrapper(RuntimeEnvironment.getApplication());
			wrapper.doLogIn(wrapper.checkLogin(username, password));
		}
		VimarSettingsActivity activity = Robolectric.buildActivity(VimarSettingsActivity.class).setup().get();
		idle();
		return activity;
	}

	/** taps the row with this text in the main menu, then in the submenu; returns the page shown */
	public static SwitchableLayout open(VimarSettingsActivity activity, String section, String page) {
		tap((ListView) activity.findViewById(R.id.mainMenuListView), section);
		if (page != null)
			tap((ListView) activity.findViewById(R.id.subMenuListView), page);
		return CurrentState.currentLayout;
	}

	public static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
