/*
 * Sends push broadcasts to C2DMReceiver and checks its log messages and the notifications it
 * posts. send adds the app's package name as the intent category and idles the main looper, so the
 * receiver has run before logs reads the messages logged under the C2DMReceiver tag, in order.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/**
 * Push broadcasts through the manifest receiver. Dormant in this app: nothing calls setGCM or
 * writes the push settings, so the default C2DM names apply and no listener takes the token.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void tokenGoesToNoListenerAndPushesBecomeOneNotification() {
		// No callback is set, so the token reaches no listener and is only logged.
		assertNull(C2DMReceiver.getCallback());
		send(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "TOKEN1"));
		// the app's push service isn't running: a notification instead of the payload, the last one only
		send(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "first"));
		send(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "second"));
		assertEquals("[PushToken received, Push Message: first, ServiceRun:false AppRun: false, Push Message: second, "
				+ "ServiceRun:false AppRun: false]", logs().toString());
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		// flags must equal FLAG_AUTO_CANCEL exactly, so no other flag may be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.get(0).flags);
	}

	@Test
	public void registrationErrorAndUnregisteringAreOnlyLogged() {
		// With both error and registration_id present, only the error is logged and no token is
		// reported.
		send(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE")
				.putExtra("registration_id", "TOKEN1"));
		send(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertEquals("[There was an error with your device registration!, You have been unregistered!]", logs().toString());
	}

	/**
	 * Kept in logging order, so the comparisons also check the order of the messages.
	 */
	private List<String> logs() {
		return ShadowLog.getLogsForTag("C2DMReceiver").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
