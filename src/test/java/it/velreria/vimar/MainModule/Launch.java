package it.velreria.vimar.MainModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dmstub.DmServerStub;
import it.velreria.vimar.Host;
import it.velreria.vimar.MainModule.activities.MainActivity;

/**
 * Starts the app as Android starts the panel's home screen: the DM server stand-in runs,
 * Robolectric creates MainApplication and the HOME activity, and the host does its part (the
 * services the app binds or starts are created and handed over) while the main looper runs. Taps
 * are the user's part.
 */
public class Launch {

	private static ActivityController<MainActivity> controller;

	/** the home activity of a fresh install, as Android starts a launcher (first-install dialog up) */
	public static MainActivity home() throws Exception {
		DmServerStub.start();
		Application app = RuntimeEnvironment.getApplication();
		Host.offerBoundServices(app);
		// a device has a default keyboard; Robolectric's settings have none
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		controller = Robolectric.buildActivity(MainActivity.class, home).setup();
		run(200);
		return controller.get();
	}

	/**
	 * fresh install: the user accepts the first install and picks the first instance; returns once
	 * registration and the update have drawn the server's menu
	 */
	public static MainActivity fresh() throws Exception {
		MainActivity activity = home();
		accept(activity);
		until(() -> dialog(activity, 102) != null);
		choose(activity, 0);
		until(() -> menuDrawn(activity));
		run(200);
		return activity;
	}

	/** destroys the activity (its timers and engine binding stop) and stops the stand-in */
	public static void finish() {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
		DmServerStub.stop();
	}

	/** taps Accept in the first-install dialog (8) */
	public static void accept(Activity activity) throws Exception {
		dialog(activity, 8).findViewById(R.id.btnAccept).performClick();
		run(0);
	}

	/** checks row i of the instance list (102) and taps OK */
	public static void choose(Activity activity, int i) throws Exception {
		Dialog d = dialog(activity, 102);
		((ListView) d.findViewById(R.id.instanceListView)).performItemClick(null, i, 0);
		d.findViewById(R.id.btnOk).performClick();
		run(0);
	}

	/** the menu stored by the update (not the bundled default, number 0) is drawn and no progress dialog is up */
	public static boolean menuDrawn(MainActivity activity) {
		String number = MainApplication.repository.getInterfaceNumber();
		return !"FIRST_INIT".equals(number) && !"0".equals(number)
				&& ((ViewGroup) activity.findViewById(R.id.mainContainer)).getChildCount() > 0
				&& (activity.progressSplashDialog == null || !activity.progressSplashDialog.isShowing());
	}

	/** taps the menu element showing this title */
	public static void tap(Activity activity, String title) throws Exception {
		View v = find(activity.getWindow().getDecorView(), title);
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		if (v == null)
			throw new AssertionError("no " + title);
		v.performClick();
		run(0);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** the dialog of the NotificationDialog of this type, or null */
	public static Dialog dialog(Activity activity, int type) {
		DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("" + type);
		return f == null ? null : f.getDialog();
	}

	/** runs the main looper and the host for about ms milliseconds */
	public static void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do
			step();
		while (System.currentTimeMillis() < end);
	}

	/** runs the main looper and the host until the condition holds (at most 30 s) */
	public static void until(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			step();
		}
	}

	private static void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Host.startRequestedServices(RuntimeEnvironment.getApplication());
		Thread.sleep(10);
	}

	/** the texts of the visible TextViews under this view, in drawing order */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)) */
	public static File screenshot(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
