/*
 * Shows a dialog that lists one directory at a time, starting at a given root, with the current
 * path shown in a red label. Tapping a readable folder descends into it, and the up button returns
 * to the parent but not above the root. In file mode, tapping a file shows its path in the label;
 * in folder mode, files are refused with a toast. The OK button runs a listener supplied by the
 * caller, which can read the chosen path from the public label. Two parallel lists, refilled by
 * refreshDir, map each row position to its full path.
 */
package it.velreria.vimar.settings.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserDialog  extends AlertDialog {
	Context context;
	/**
	 * Starting directory; the up button stops here.
	 */
	String ROOT;
	/**
	 * Path of the directory being shown, kept for the up button. The listeners update it in place.
	 */
	StringBuffer currentDir;
	/**
	 * arrayItem holds display names, with a trailing slash for folders, and arrayPath holds the
	 * full path at the same index, so a row position maps straight to a path.
	 */
	ArrayList <String> arrayItem;
	ArrayList <String> arrayPath; 

	/**
	 * Public so that the caller's confirmation listener can read the selected path from it.
	 */
	public TextView textviewPathCurrent;
	ContentDataWrapper wrapper;
	boolean fileDialog;

	public FileBrowserDialog(Context ctx, boolean fileDialogBool, String root,
			
			View.OnClickListener onclickConfirmation) {
		super(ctx);
		this.context = ctx;
		this.fileDialog = fileDialogBool;		

		this.ROOT = root;
		wrapper = new ContentDataWrapper(context);

		currentDir = new StringBuffer(this.ROOT);

		arrayItem = new ArrayList<String>();
		arrayPath = new ArrayList<String>();

		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fileDialogView = inflater.inflate(R.layout.settings_file_select_dialog, null);

		textviewPathCurrent = ((TextView) fileDialogView.findViewById(R.id.dialogopenfile_tv_path));
		textviewPathCurrent.setText(ROOT);
		textviewPathCurrent.setTextColor(Color.RED);

		final ListView fileListView = (ListView) fileDialogView
		.findViewById(R.id.dialogopenfile_lv_itemlist);

		// Fills both lists and the adapter with the root's contents before any click can happen.
		refreshDir(ROOT, fileListView,arrayPath, arrayItem, context);
		fileListView.setTextFilterEnabled(true);


		// listener listview
		if (fileDialog == true) {

			refreshDir(ROOT, fileListView,arrayPath, arrayItem, context);

			// In file mode, tapping a file only updates the label, which the confirmation listener
			// can then read.
			fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The position indexes arrayPath because refreshDir fills both lists in the
					// same loop.
					File file = new File(arrayPath.get(position));
					if (file.isDirectory()) {					
						if (file.canRead()) {
							textviewPathCurrent.setText(file.getPath());
							currentDir.insert(0, arrayPath.get(position));
							// Replaces the buffer contents with the new path: starting from "/a",
							// inserting "/a/b" gives "/a/b/a", and cutting to 4 characters leaves
							// "/a/b".
							currentDir.setLength(arrayPath.get(position).length());
							refreshDir(arrayPath.get(position), fileListView, arrayPath, arrayItem, context);
						} else {

							// An unreadable folder is not entered, so the list and the label stay
							// as they were.
							Toast.makeText(
									context,
									context.getResources().getString(R.string.access_denied),
									Toast.LENGTH_LONG).show();
						}

					} else {						
						textviewPathCurrent.setText(file.getPath());
					}

				}
			});
		} else { // <-- else fileDialog == false
			refreshDir(ROOT, fileListView,arrayPath, arrayItem, context);

			// In folder mode only folders change the view, and tapping a file just shows a toast.
			fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					final File file = new File(arrayPath.get(position));
					if (file.isDirectory()) {						
						if (file.canRead()) {
							textviewPathCurrent.setText(file.getPath());
							currentDir.insert(0, arrayPath.get(position));
							currentDir.setLength(arrayPath.get(position).length());
							refreshDir(arrayPath.get(position), fileListView,arrayPath, arrayItem, context);

						} else {
							// can't read
							Toast.makeText(
									context,
									context.getResources().getString(R.string.access_denied),
									Toast.LENGTH_LONG).show();
						}
					} else {
						// is a file, not a folder
						Toast.makeText(
								context,
								context.getResources().getString(R.string.choose_folder),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		// --------------------------------------------------

		// listener btn up
		Button btnMoveUp = (Button) fileDialogView
		.findViewById(R.id.dialogopenfile_btn_upfolder);
		btnMoveUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				File file = new File(currentDir.toString());

				// The check matches only when ROOT is written in the same absolute form as the
				// path, for example "/mnt/sdcard" and not "/mnt/sdcard/".
				if (!(file.getAbsolutePath()
						.equals(ROOT)))
				{
					refreshDir(file.getParent(),  fileListView,arrayPath, arrayItem, v.getContext());

					if (!file.getParent().equals(ROOT)) {
						currentDir.insert(0,file.getParent());
						currentDir.setLength(file.getParent().length());
					} 
					textviewPathCurrent.setText(file.getParent());
				}   

			}
		});

		// listener btn ok										

		Button btnOpen = (Button) fileDialogView
		.findViewById(R.id.dialogopenfile_btn_ok);
		// The OK button runs the caller's listener as given; the dialog itself neither reads nor
		// returns a selection.
		btnOpen.setOnClickListener(onclickConfirmation);

		// listener btn cancel

		Button btnCancel = (Button) fileDialogView
		.findViewById(R.id.dialogopenfile_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close dialog
				dismiss();

			}
		});

		this.setIcon(it.velreria.vimar.lib.R.drawable.icon);
		this.setTitle(context.getResources().getString(R.string.lbl_choose_source));
		this.setView(fileDialogView);
		this.setCancelable(true);
	}

	/**
	 * Carica le cartelle in un menu ad elenco ...
	 * @param currentDir
	 * @param fileListView
	 * @param context
	 */
	private void refreshDir(String currentDir, ListView fileListView, ArrayList <String> arrayPath, ArrayList <String> arrayItem, Context context) {

		// Both lists are cleared first, so their indices never mix entries from two folders.
		arrayItem.clear();
		arrayPath.clear();

		try {
			Log.w("REFRESHDIR", "path = " + currentDir );
			File file = new File(currentDir);

			if (file.exists() && file.isDirectory()) {			
				// listFiles returns null when the folder can't be listed, and its order is not
				// defined, so rows appear unsorted.
				File[] ffList = file.listFiles();

				if (ffList != null) {
					for (int i = 0; i < ffList.length; i++) {
						File currFile = ffList[i];

						arrayPath.add(currFile.getPath());

						if (currFile.isDirectory()) {							
							arrayItem.add(currFile.getName() +"/");														

						} else {
							arrayItem.add(currFile.getName());
						}
					}
					// A new adapter over arrayItem is set on each successful listing.
					fileListView.setAdapter(new ArrayAdapter(
							context, // <- context
							R.layout.settings_file_row,
							arrayItem // <--array of strings representing the filenames in the current directory
					));
				} else {
					// There are no files
					Log.e("REFRESHDIR",   currentDir+"has no files");		
				}
			} else {
				Log.e("REFRESHDIR",   currentDir+"not exists or is not a directory");						
			}
		} catch (Exception e) {
			// Errors are only logged, so a failed listing leaves the dialog open with the lists
			// emptied.
			Log.e("REFRESHDIR",   "" + e.getMessage());	
		}
		return;
	}	

}
