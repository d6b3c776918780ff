package it.velreria.vimar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import it.velreria.vimar.MainModule.Launch;
import it.velreria.vimar.MainModule.activities.MainActivity;

/**
 * The README start command (not a test: surefire runs it only when named): the app started as
 * the panel's home screen on a fresh install, against the DM server stand-in. The user accepts
 * the first install and picks the first instance; the main looper then runs a few seconds more.
 * Writes target/start.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = Launch.fresh();
		Launch.run(3000);
		File png = Launch.screenshot(activity, new File("target/start.png"));
		System.out.println("\n===== Screen =====");
		for (String text : Launch.texts(activity.getWindow().getDecorView()))
			System.out.println(text.replace('\n', ' '));
		System.out.println("===== Screenshot: " + png.getAbsolutePath() + " =====\n");
		Launch.finish();
	}
}
