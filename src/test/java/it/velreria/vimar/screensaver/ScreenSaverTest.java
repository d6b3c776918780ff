/*
 * Drives the screensaver from the platform broadcast through ScreenSaverService to
 * LockScreenActivity, and checks which view it shows, chosen from the stored screensaver type and
 * path settings. setUp creates the service and clears the static lockScreenShowing flag, which
 * would otherwise keep its value from an earlier test; tearDown stops the service's timer. open()
 * sends the broadcast and builds the activity from the intent the service started. shown() returns
 * the single child of its root, and choose() stores a type and path and marks the SD card present.
 */
package it.velreria.vimar.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.screensaver.activities.LockScreenActivity;
import it.velreria.vimar.screensaver.commons.ScreenSaverConstants;
import it.velreria.vimar.screensaver.services.ScreenSaverService;
import it.velreria.vimar.screensaver.views.ClockView;
import it.velreria.vimar.screensaver.views.GalleryView;
import it.velreria.vimar.screensaver.views.VideoPlayView;

/** The platform's screensaver broadcast, as the service started by the launcher receives it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private ContentDataWrapper wrapper;
	/**
	 * Holds the lock screen opened last, so tests can pause and stop it.
	 */
	private ActivityController<LockScreenActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wrapper = new ContentDataWrapper(app);
		ScreenSaverConstants.lockScreenShowing = false;
		Robolectric.buildService(ScreenSaverService.class).create();
	}

	@After
	public void tearDown() {
		ScreenSaverService.getInstance().destroyTimer();
	}

	@Test
	public void clockShowsAtDimmedBacklightUntilTouched() throws Exception {
		// Normal backlight 200 and screensaver backlight 20: opening dims to 20, and closing
		// restores 200.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("backlight_brightness_key", 200).putInt("screensaver_backlight_brightness_key", 20).commit();
		// A one-element array so the anonymous receiver can count.
		final int[] ticks = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ticks[0]++;
			}
		}, new IntentFilter(ScreenSaverConstants.SCREENSAVER_TIME_ELAPSED));
		LockScreenActivity lock = open();
		assertEquals(20, brightness());
		ClockView clock = (ClockView) shown(lock);
		// The clock shows hours, a dot and two minute digits.
		assertTrue(clock.getTime().toString().matches("\\d{1,2}\\.\\d\\d"));
		// the service's timer ticks for the lock screen
		for (int wait = 0; ticks[0] == 0 && wait < 500; wait++, idle())
			Thread.sleep(20);
		// The wait loop idles the looper every 20 ms for up to about 10 seconds and stops at the
		// first tick, so exactly one is counted.
		assertEquals(1, ticks[0]);

		// A press alone does not close the lock screen; the release finishes it.
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(lock.isFinishing());
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(lock.isFinishing());
		// Pausing and stopping restores brightness and clears lockScreenShowing.
		controller.pause().stop();
		idle();
		assertEquals(200, brightness());
		assertFalse(ScreenSaverConstants.lockScreenShowing);
	}

	@Test
	public void slideshowShowsTheFolderImagesInTurnUntilAKey() throws Exception {
		File folder = tmp.newFolder("photos");
		// All three files hold PNG data, so notes.txt is skipped for its extension, not its
		// content, while the upper-case .JPG is accepted.
		for (String name : new String[] { "a.png", "b.JPG", "notes.txt" })
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		choose(DBConstants.SCREENSAVER_TYPE_SLIDESHOW, DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH, folder.getPath());
		LockScreenActivity lock = open();
		ImageView image = (ImageView) ((GalleryView) shown(lock)).findViewById(R.id.gallery);
		Set<String> seen = new HashSet<String>();
		// Each elapsed broadcast advances the slideshow; three ticks over two images must show
		// both, and the set drops repeats.
		for (int tick = 0; tick < 3; tick++) {
			// The shadow bitmap's source path tells which file was decoded.
			seen.add(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
			app.sendBroadcast(new Intent(ScreenSaverConstants.SCREENSAVER_TIME_ELAPSED));
			idle();
		}
		assertEquals(2, seen.size());
		assertFalse(seen.toString().contains("notes.txt"));

		// Releasing the back key also finishes the lock screen.
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void videoPlaysTheChosenFile() throws Exception {
		choose(DBConstants.SCREENSAVER_TYPE_VIDEO, DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH, "/mnt/ext_sd/films/sea.MP4");
		VideoView video = ((VideoPlayView) shown(open())).getVideo();
		// The view plays the chosen path and shows the file name in a toast.
		assertEquals("/mnt/ext_sd/films/sea.MP4", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals("sea.MP4", ShadowToast.getTextOfLatestToast());
	}

	/** no card, an empty folder or an unknown format: the clock, and the clock is stored as the choice */
	@Test
	public void clockStandsInForMissingMedia() throws Exception {
		// Without the card the clock is shown, but the stored type stays video.
		choose(DBConstants.SCREENSAVER_TYPE_VIDEO, DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH, "/mnt/ext_sd/clip.mp4");
		setSdCard(0);
		assertTrue(shown(open()) instanceof ClockView);
		assertEquals(DBConstants.SCREENSAVER_TYPE_VIDEO, type());
		controller.pause().stop();

		setSdCard(1);
		for (String[] choice : new String[][] {
				{ DBConstants.SCREENSAVER_TYPE_SLIDESHOW, DBConstants.ENERGY_SAVE_SCREENSAVER_GALLERY_PATH, tmp.newFolder().getPath() },
				{ DBConstants.SCREENSAVER_TYPE_VIDEO, DBConstants.ENERGY_SAVE_SCREENSAVER_VIDEO_PATH, "/mnt/ext_sd/clip.wmv" } }) {
			// An empty folder or an unsupported format also gives the clock, and here the stored
			// type is reset to date and time.
			choose(choice[0], choice[1], choice[2]);
			assertTrue(shown(open()) instanceof ClockView);
			assertEquals(DBConstants.SCREENSAVER_TYPE_DATETIME, type());
			controller.pause().stop();
		}
	}

	/** while it shows, a second screensaver broadcast opens nothing and the screen going off closes it */
	@Test
	public void screenOffClosesTheLockScreen() throws Exception {
		LockScreenActivity lock = open();
		// While the lock screen shows, a second broadcast starts no activity, and screen off
		// finishes it.
		app.sendBroadcast(new Intent(ScreenSaverService.ACTION_SCREEN_SAVER));
		idle();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(lock.isFinishing());
	}

	/** the platform's broadcast reaches the service, which opens the lock screen; shown with focus */
	private LockScreenActivity open() {
		app.sendBroadcast(new Intent(ScreenSaverService.ACTION_SCREEN_SAVER));
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the new-task flag.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		controller = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().windowFocusChanged(true);
		idle();
		return controller.get();
	}

	private static View shown(LockScreenActivity lock) {
		ViewGroup root = (ViewGroup) lock.findViewById(R.id.root);
		// The root must hold exactly one child, the chosen screensaver view.
		assertEquals(1, root.getChildCount());
		return root.getChildAt(0);
	}

	private void choose(String type, String pathName, String path) {
		SettingItemDTO setting = wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE);
		setting.setValue(type);
		wrapper.updateSettings(setting);
		setting = wrapper.getSettingByName(pathName);
		// Path settings are not seeded, so the first choice adds the row and later ones update it.
		if (setting == null)
			wrapper.addSettings(new SettingItemDTO(pathName, path, "SETTING_ENERGY_SAVE"));
		else {
			setting.setValue(path);
			wrapper.updateSettings(setting);
		}
		setSdCard(1);
	}

	private void setSdCard(int value) {
		StatusFlagDTO sd = wrapper.getStatusFlag("SDCARD");
		sd.setValue(value);
		wrapper.setStatusFlag(sd);
	}

	private String type() {
		return wrapper.getSettingByName(DBConstants.ENERGY_SAVE_SCREENSAVER_TYPE).getValue();
	}

	private int brightness() throws Exception {
		// Reads the brightness the activity wrote into system settings.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
