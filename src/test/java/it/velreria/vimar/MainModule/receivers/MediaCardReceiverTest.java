package it.velreria.vimar.MainModule.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.MainModule.utils.WriteBootLog;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.WriteVideoEntryphoneLog;

@RunWith(RobolectricTestRunner.class)
public class MediaCardReceiverTest {

	@Test
	public void videoEntryphoneLogResumesOnlyWhileItsFlagIsOn() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentDataWrapper wrapper = new ContentDataWrapper(ctx);
		setFlag(wrapper, "SDCARD", 1);
		for (int on = 0; on <= 1; on++) {
			setFlag(wrapper, "VIDEO_ENTRYPHONE_LOG", on);
			new MediaCardReceiver().onReceive(ctx, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
		}
		// the logger writes on its own thread (its file fails to open here, with no SD card): wait for it
		WriteVideoEntryphoneLog.executorService.submit(() -> null).get(10, TimeUnit.SECONDS);
		assertEquals(1, ShadowLog.getLogsForTag("WriteVideoEntryphoneLog").stream()
				.filter(l -> l.msg.startsWith("WRITE IN SD: EVENT: RESUME WRITING VIDEO ENTRYPHONE LOG")).count());
	}

	/** the card mounted after a boot: flag up, the startup entry written once, the exit check done once */
	@Test
	public void cardAfterBootWritesStartupOnceAndKeepsTheHome() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentDataWrapper wrapper = new ContentDataWrapper(ctx);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		setFlag(wrapper, "BOOT_LOG", 1);
		ShadowProcess.clearKilledProcesses();
		send(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));

		send(ctx, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
		assertEquals(0, wrapper.getStatusFlag("SDCARD").getValue());
		send(ctx, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/ext_sd")));
		assertEquals(1, wrapper.getStatusFlag("SDCARD").getValue());
		for (int scan = 0; scan < 2; scan++)
			send(ctx, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///mnt/ext_sd")));
		WriteBootLog.executorService.submit(() -> null).get(10, TimeUnit.SECONDS);
		// startup entry on the first scan, a resume entry on the second (the files fail to open here)
		assertEquals(1, ShadowLog.getLogsForTag("MediaCardReceiver").stream().filter(l -> l.msg.equals("WHILE STARTING UP DEVICE")).count());
		assertEquals(2, ShadowLog.getLogsForTag("WriteBootLog").size());
		assertNull(prefs.getString(BootUpReceiver.STARTUP_TIME_KEY, null));
		assertFalse(prefs.getBoolean(BootUpReceiver.VERIFY_EXIT_TO_ANDROID_KEY, true));
		// no no_auto_startup file on the card: the launcher stays
		assertEquals(1, ShadowLog.getLogsForTag("MediaCardReceiver").stream().filter(l -> l.msg.equals("FORCE EXIT")).count());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** only the card's own paths lower the flag, whether it is unmounted or ejected */
	@Test
	public void cardRemovalLowersTheFlag() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ContentDataWrapper wrapper = new ContentDataWrapper(ctx);
		for (String action : new String[] { Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_EJECT }) {
			setFlag(wrapper, "SDCARD", 1);
			send(ctx, new Intent(action, Uri.parse("file:///mnt/usb")));
			assertEquals(1, wrapper.getStatusFlag("SDCARD").getValue());
			send(ctx, new Intent(action, Uri.parse("file:///mnt/sdcard/tflash")));
			assertEquals(0, wrapper.getStatusFlag("SDCARD").getValue());
		}
	}

	/**
	 * Host part: Android hands a broadcast to each manifest receiver whose filter matches, data
	 * scheme included; Robolectric registers manifest receivers by their actions only, so a file:
	 * intent of the card would reach none. Delivered here as Android delivers it.
	 */
	private static void send(Context ctx, Intent intent) throws Exception {
		if (intent.getData() == null) {
			ctx.sendBroadcast(intent);
		} else {
			List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(intent, 0);
			assertEquals(1, receivers.size());
			((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(ctx, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setFlag(ContentDataWrapper wrapper, String name, int value) {
		StatusFlagDTO flag = wrapper.getStatusFlag(name);
		flag.setValue(value);
		wrapper.setStatusFlag(flag);
	}
}
