package it.velreria.vimar.MainModule.receivers;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Context;
import android.content.Intent;

import it.velreria.vimar.lib.beans.StatusFlagDTO;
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

	private static void setFlag(ContentDataWrapper wrapper, String name, int value) {
		StatusFlagDTO flag = wrapper.getStatusFlag(name);
		flag.setValue(value);
		wrapper.setStatusFlag(flag);
	}
}
