package it.velreria.vimar.MainModule.repository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.dmengine.main.sdk.libcore.utils.CoreUtils;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;

/**
 * Writes src/main/assets/dm_main.sqlite, the repository that Accept in the first-install dialog
 * installs (not a test: surefire runs it only when named). The app's own Repository makes the
 * schema and stores the default menu of tools/dm_main, its theme for the panel's resolution and
 * the flipped one, and the images, as a marshalled Parcel of this host, as the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class BundledDatabase {

	private static final File DIR = new File("tools/dm_main");

	@Test
	public void write() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Repository repository = MainApplication.repository;
		repository.insertInterfaceParser(new InterfaceParser(read("interface.xml")));
		String theme = read("theme.xml");
		for (String resolution : new String[] {CoreUtils.getResolution(app), CoreUtils.getResolutionFlipped(app)})
			repository.insertThemeParser(new ThemeParser(theme.replace("{resolution}", resolution)));
		for (File png : new File(DIR, "images").listFiles())
			repository.insertUpdateImageData(png.getName().replace(".png", ""), Files.readAllBytes(png.toPath()));
		repository.close();
		Files.copy(app.getDatabasePath(Repository.REPOSITORY_NAME).toPath(), Paths.get("src/main/assets", Repository.REPOSITORY_NAME),
				StandardCopyOption.REPLACE_EXISTING);
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
	}
}
