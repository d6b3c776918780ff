package it.velreria.vimar.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.settings.beans.CurrentState;

/** Finds and clicks the views of a settings page as a user sees them. */
public class PageViews {

	/** settings state is static in the app: cleared before each test opens settings anew */
	public static void resetState() {
		CurrentState.currentSelected_MenuItem = "";
		CurrentState.currentSelected_SubMenuItem = "";
		CurrentState.currentSubMenuLabels = null;
		CurrentState.currentLayout = null;
	}

	/** views of the class under root, in drawing order */
	public static <T extends View> List<T> all(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		collect(root, cls, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, out);
	}

	/** the first view whose text equals text */
	public static TextView text(View root, String text) {
		for (TextView v : all(root, TextView.class))
			if (text.equals(v.getText().toString()))
				return v;
		throw new AssertionError("no view " + text);
	}

	public static void click(View v) {
		v.performClick();
		Pages.idle();
	}

	/** the n-th view of the page's command bar (add, back...) */
	public static View command(int n) {
		return ((ViewGroup) CurrentState.currentLayout.findViewById(R.id.VimarCommandBar)).getChildAt(n);
	}

	/** picks a row of a spinner; its listener hears of it at the next layout */
	public static void choose(AdapterView<?> list, int position) {
		list.setSelection(position);
		Pages.idle();
	}

	/** clicks the button with this id in the popup dialog shown last */
	public static void popup(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(id));
	}
}
