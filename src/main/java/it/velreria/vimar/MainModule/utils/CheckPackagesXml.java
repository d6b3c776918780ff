package it.velreria.vimar.MainModule.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Checks the system package list. A packages.xml that does not parse loses every installed
 * package at the next boot; the package manager's backup copy can replace it.
 */
public class CheckPackagesXml {
	private static final String TAG = CheckPackagesXml.class.getSimpleName();
	private static final File PACKAGES_XML = new File("/data/system/packages.xml");
	private static final File PACKAGES_BACKUP_XML = new File("/data/system/packages-backup.xml");

	/**
	 * @param fix when true a broken packages.xml is replaced by a backup that parses
	 * @return true if packages.xml needs (or got) a fix; an unreadable file gives false
	 */
	public boolean fixPackages(boolean fix) {
		if (!PACKAGES_XML.canRead() || parses(PACKAGES_XML))
			return false;

		Log.w(TAG, "packages.xml does not parse");
		if (fix && parses(PACKAGES_BACKUP_XML)) {
			try {
				try (InputStream is = new FileInputStream(PACKAGES_BACKUP_XML);
						OutputStream os = new FileOutputStream(PACKAGES_XML)) {
					GenericUtils.CopyStream(is, os);
				}
				Log.w(TAG, "packages.xml restored from the backup");
			} catch (Exception e) {
				Log.e(TAG, "restore failed: " + e.getMessage());
			}
		}
		return true;
	}

	private boolean parses(File file) {
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
