/*
 * Checks three activities started only with intent extras: the web page, the engine info and the
 * registration code. Each is built with Robolectric.buildActivity(...).setup(), which takes it
 * through create, start and resume, and the tests then act through views, the WebViewClient and
 * AlertDialog buttons. click and text are shared helpers; click is also used by
 * RestoreConfigurationTest.
 */
package it.velreria.vimar.MainModule.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;

/** The activities started with extras and no caller in the menu code: web page, engine info, registration code. */
@RunWith(RobolectricTestRunner.class)
public class SideActivitiesTest {

	@Test
	public void webContentLoadsItsUrlHandsVideoOnAsksCredentialsAndDrawsErrors() {
		// A loopback URL: the shadow WebView only records what it is asked to load, so nothing is
		// fetched.
		String url = "http://127.0.0.1:8089/dm/";
		WebContentActivity activity = Robolectric.buildActivity(WebContentActivity.class,
				new Intent().putExtra("URL", url)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview_compontent);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		assertEquals("ANDROID_CHEF_EXPRESS", web.getSettings().getUserAgentString());

		WebViewClient client = shadow.getWebViewClient();
		// A plain .mp4 link returns false and starts nothing, so the WebView loads it itself; a
		// "play?file=a.mp4" link returns true and starts an ACTION_VIEW intent typed video/mp4.
		assertFalse(client.shouldOverrideUrlLoading(web, url + "a.mp4"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, url + "play?file=a.mp4"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());

		// The failing URL holds an apostrophe: the error page must carry it as &#39; inside the
		// single-quoted href, or the attribute would end early.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", url + "x'y");
		String page = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("ERROR HOST LOOKUP") && page.contains("href='" + url + "x&#39;y'"));

		// A one-element array lets the anonymous handler record what was called: proceed stores
		// "user:password", cancel stores "cancel".
		final String[] answer = new String[1];
		HttpAuthHandler handler = new HttpAuthHandler() {
			public void proceed(String username, String password) { answer[0] = username + ":" + password; }
			public void cancel() { answer[0] = "cancel"; }
		};
		client.onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "panel");
		AlertDialog auth = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("panel", shadowOf(auth).getMessage());
		// The dialog's message is the realm passed in, and its view holds the username field first
		// and the password field second.
		LinearLayout fields = (LinearLayout) shadowOf(auth).getView();
		((EditText) fields.getChildAt(0)).setText("admin");
		((EditText) fields.getChildAt(1)).setText("secret");
		click(auth, DialogInterface.BUTTON_POSITIVE);
		assertEquals("admin:secret", answer[0]);
		// A second request opens a new dialog; its negative button must call cancel on the
		// handler.
		client.onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "panel");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", answer[0]);
	}

	@Test
	public void infoShowsTheEngineValuesAndNullsWithoutExtras() {
		Intent intent = new Intent().putExtra("server", "http://127.0.0.1:8089/dm/").putExtra("instance", "I1")
				.putExtra("group", "G1").putExtra("clientid", "C1").putExtra("technology", "T1")
				.putExtra("stage", "S1").putExtra("regcode", "R1").putExtra("usernameMydm", "u");
		Activity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		assertEquals("Server Url: http://127.0.0.1:8089/dm/", text(info, R.id.server));
		assertEquals("Registration Code: R1", text(info, R.id.regcode));
		assertEquals("Username: u", text(info, R.id.usermydm));
		info.findViewById(R.id.ok_button).performClick();
		assertTrue(info.isFinishing());

		// With no extras each value is null: the instance line shows "Instance Code: " + null,
		// i.e. "null", while the username line shows an empty value.
		Activity empty = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("Instance Code: null", text(empty, R.id.instance));
		assertEquals("Username: ", text(empty, R.id.usermydm));
	}

	@Test
	public void registrationCodeRefusesAnEmptyBoxAndReturnsTheTrimmedCode() {
		// The actualRegistrationCode extra prefills the box.
		Activity reg = Robolectric.buildActivity(RegistrationCodeActivity.class,
				new Intent().putExtra("actualRegistrationCode", "OLD")).setup().get();
		EditText box = (EditText) reg.findViewById(R.id.registrationcode);
		assertEquals("OLD", box.getText().toString());

		// With an empty box OK opens a bad_field dialog; its negative button closes it and the
		// activity stays open.
		box.setText("");
		reg.findViewById(R.id.dialog_buttonok).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reg.getString(R.string.bad_field), shadowOf(refused).getMessage());
		click(refused, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(refused.isShowing() || reg.isFinishing());

		// " NEW1 " is trimmed to "NEW1" and returned under "registration" with result code 2000.
		box.setText(" NEW1 ");
		reg.findViewById(R.id.dialog_buttonok).performClick();
		assertTrue(reg.isFinishing());
		assertEquals(2000, shadowOf(reg).getResultCode());
		assertEquals("NEW1", shadowOf(reg).getResultIntent().getStringExtra("registration"));

		// Without the extra the box starts empty, and cancel finishes with RESULT_CANCELED.
		Activity cancelled = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
		assertEquals("", ((EditText) cancelled.findViewById(R.id.registrationcode)).getText().toString());
		cancelled.findViewById(R.id.dialog_buttoncancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	/**
	 * Idles the main looper after the press so work posted by the click, such as dismissing the
	 * dialog or finishing the activity, has run before the caller asserts.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
