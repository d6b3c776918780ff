/*
 * Runs one call operation on its own thread; only the missed-calls sync is handled, and any other
 * op or any exception is only logged. The sync works in three passes that must stay in order: the
 * table scan drops rows marked to delete and collects the names and the not-viewed count of the
 * rest, the folder scan inserts rows only for prefixed files not yet known, and the final count
 * sets the status flag.
 */
package it.velreria.vimar.lib.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.HashSet;

import it.velreria.vimar.lib.beans.StatusFlagDTO;

/**
 * Background operations on the calls. Op 3 = missed-calls sync: the missed_calls table is brought
 * in line with the video files in the lost-calls folders (new files are added as not viewed, calls
 * marked to delete lose their files and rows), then MISSED_CALLS_NOTIFICATION tells whether calls
 * not viewed remain.
 */
public class WSCallThread extends Thread {

	private static final String TAG = WSCallThread.class.getSimpleName();

	public static final int MISSED_CALLS_SYNC = 3;

	private Context ctx;
	private int op;

	public WSCallThread(Context ctx, int op, Object arg) {
		this.ctx = ctx;
		this.op = op;
	}

	public void run() {
		try {
			if (op == MISSED_CALLS_SYNC)
				syncMissedCalls();
			else
				Log.e(TAG, "Unknown operation " + op);
		} catch (Exception e) {
			Log.e(TAG, "operation " + op + " failed", e);
		}
	}

	private void syncMissedCalls() {
		ContentResolver cr = ctx.getContentResolver();
		File[] folders = { new File(VimarConstants.INTERNAL_MISSED_CALLS_PATH), new File(VimarConstants.EXTERNAL_MISSED_CALLS_PATH) };

		HashSet<String> known = new HashSet<String>();
		int notViewed = 0;
		// Columns are read by position (0 _id, 1 call_filename, 2 call_viewed, 3 call_to_delete),
		// so this projection order must match the indexes used below.
		Cursor c = cr.query(DBConstants.CONTENT_URI_MISSED_CALLS, new String[] {"_id", "call_filename", "call_viewed", "call_to_delete"}, null, null, null);
		try {
			while (c.moveToNext()) {
				String fileName = c.getString(1);
				// A row marked to delete has its file removed from both folders, since either may
				// hold it, and is left out of known and of the count.
				if (c.getInt(3) == 1) {
					for (File folder : folders)
						if (fileName != null)
							new File(folder, fileName).delete();
					cr.delete(DBConstants.CONTENT_URI_MISSED_CALLS, "_id=?", new String[] {c.getString(0)});
					continue;
				}
				// known holds the names of rows still in the table; e.g. rows a (viewed) and b
				// (not viewed) give known {a, b} and notViewed 1.
				known.add(fileName);
				if (c.getInt(2) == 0)
					notViewed++;
			}
		} finally {
			c.close();
		}

		for (File folder : folders) {
			File[] files = folder.listFiles();
			// listFiles gives null when the folder is missing or unreadable, for instance with no
			// SD card, so that folder is skipped.
			if (files == null)
				continue;
			for (File f : files) {
				if (!f.getName().startsWith(VimarConstants.MISSED_CALL_PREFIX) || known.contains(f.getName()))
					continue;
				ContentValues values = new ContentValues();
				values.put("call_timestamp", String.valueOf(f.lastModified()));
				values.put("call_filename", f.getName());
				values.put("call_viewed", 0);
				cr.insert(DBConstants.CONTENT_URI_MISSED_CALLS, values);
				// Adding the name keeps a file of the same name in the second folder from getting
				// another row.
				known.add(f.getName());
				notViewed++;
			}
		}

		ContentDataWrapper wrapper = new ContentDataWrapper(ctx);
		StatusFlagDTO flag = wrapper.getStatusFlag("MISSED_CALLS_NOTIFICATION");
		// E.g. one not-viewed row left plus one new file gives notViewed 2 and flag 1; the flag is
		// written only when it differs, and not at all when its row is absent.
		int value = notViewed > 0 ? 1 : 0;
		if (flag != null && flag.getValue() != value) {
			flag.setValue(value);
			wrapper.setStatusFlag(flag);
		}
		Log.i(TAG, "Missed calls not viewed: " + notViewed);
	}
}
