/*
 * Writes the settings_collector and configurable_items rows as elements under one configuration
 * root, with each column as an attribute. Import parses the whole file into memory before writing
 * anything to the database. Because _id is never exported, reinserted rows receive new ids. Column
 * names travel as attribute names, so a file restores only into tables that have the same columns.
 */
package it.velreria.vimar.lib.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Saves the configuration kept in vimaruserdb (settings and configurable items) to an XML file and
 * restores it: settings are replaced by name, the configurable items as a whole.
 */
public class ImportExportUtils {

	private static final String TAG = ImportExportUtils.class.getSimpleName();

	/**
	 * Element names of the file; import parses other elements but stores nothing from them.
	 */
	private static final String ROOT = "configuration";
	private static final String SETTING = "setting";
	private static final String ITEM = "configurable_item";

	/** writes <dirPath>/<EXPORT_FILE_FORMAT>.xml; false on any error */
	public static boolean exportConfiguration(Context ctx, String dirPath) {
		// The file name is the current time formatted with VimarConstants.EXPORT_FILE_FORMAT, plus
		// .xml.
		String name = DateFormat.format(VimarConstants.EXPORT_FILE_FORMAT, System.currentTimeMillis()) + ".xml";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dirPath, name));
			XmlSerializer xml = Xml.newSerializer();
			// UTF-8 for both the stream and the declaration, matching the encoding
			// importConfiguration reads with.
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, ROOT);
			writeRows(ctx.getContentResolver(), xml, DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, SETTING);
			writeRows(ctx.getContentResolver(), xml, DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, ITEM);
			xml.endTag(null, ROOT);
			xml.endDocument();
			// Closed here on success; on failure the catch closes the stream itself.
			out.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "export failed", e);
			try {
				if (out != null) {
					out.close();
					// Removes the partly written file, so a failed export leaves nothing
					// half-written to import later.
					new File(dirPath, name).delete();
				}
			} catch (Exception e2) {
				/** Nothing to do */
			}
			return false;
		}
	}

	/** one element per row, one attribute per column but _id */
	private static void writeRows(ContentResolver cr, XmlSerializer xml, Uri uri, String tag) throws Exception {
		// A null cursor throws an exception here, which exportConfiguration turns into false.
		Cursor c = cr.query(uri, null, null, null, null);
		try {
			while (c.moveToNext()) {
				xml.startTag(null, tag);
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Skipping _id lets import insert the rows under fresh ids; NULL cells are
					// left out, so they return as absent columns rather than as text.
					if (!"_id".equals(c.getColumnName(i)) && !c.isNull(i))
						xml.attribute(null, c.getColumnName(i), c.getString(i));
				}
				xml.endTag(null, tag);
			}
		} finally {
			c.close();
		}
	}

	/** restores a file written by exportConfiguration; false if it can't be read */
	public static boolean importConfiguration(Context ctx, String xmlPath) {
		// Rows are collected per kind first, so nothing is written until the whole file has
		// parsed.
		ArrayList<ContentValues> settings = new ArrayList<ContentValues>();
		ArrayList<ContentValues> items = new ArrayList<ContentValues>();
		FileInputStream in = null;
		try {
			// read the whole file first: a broken file changes nothing
			in = new FileInputStream(xmlPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Set once the root element is seen; a well-formed file without it imports nothing.
			boolean root = false;
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev != XmlPullParser.START_TAG)
					continue;
				if (ROOT.equals(parser.getName())) {
					root = true;
					continue;
				}
				ContentValues values = new ContentValues();
				// Every attribute becomes a String column value, whatever the column's original
				// type.
				for (int i = 0; i < parser.getAttributeCount(); i++)
					values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				if (SETTING.equals(parser.getName()))
					settings.add(values);
				else if (ITEM.equals(parser.getName()))
					items.add(values);
			}
			// Returns before any write, so a file without the root changes nothing.
			if (!root)
				return false;

			ContentResolver cr = ctx.getContentResolver();
			for (ContentValues values : settings) {
				// A setting without setting_name skips the delete but is still inserted.
				if (values.getAsString("setting_name") != null)
					cr.delete(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, "setting_name=?", new String[] {values.getAsString("setting_name")});
				cr.insert(DBConstants.CONTENT_URI_SETTINGS_COLLECTOR, values);
			}
			// Items are cleared even when the file holds none, so a file exported from an empty
			// table empties it on import.
			cr.delete(DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, null, null);
			for (ContentValues values : items)
				cr.insert(DBConstants.CONTENT_URI_CONFIGURABLE_ITEMS, values);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "import failed", e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				/** Nothing to do */
			}
		}
	}
}
