/*
 * Lists the ringtone files kept in the ringtones folder on the sdcard and lets the user add,
 * delete and preview them. The "+" button opens a file browser on the external SD path, but only
 * when the SDCARD status flag is 1. The chosen mp3 is copied into the folder under a cleaned-up
 * lowercase name. Deleting a file resets every RINGTONE configurable item that pointed at it to
 * Sweet_Bells.mp3. The `files` array, the shared MediaPlayer `mp` and the table are shared by the
 * rows. The table is rebuilt from the folder each time resume() runs, and destroy() releases the
 * player.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.utils.FileBrowserDialog;
import it.velreria.vimar.settings.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RingtoneManageLayout extends SwitchableLayout implements View.OnClickListener {

	private LinearLayout frame;
	private Context ctx;
	private LayoutInflater inflater;
	private ContentDataWrapper wrapper;
	private ScrollView scrollv;
	private TableLayout table;
	private Button loadButton;
	private ConfigurableItemDTO confItem;
	/**
	 * Filled from the folder listing in resume(), where it stays null if the listing fails. After
	 * a successful copy it grows by one entry.
	 */
	private String[] files = null; //list of ringtone files currently loaded in sdcard
	private File ringtone_dir;
	private FileBrowserDialog dialog;
	/**
	 * One player shared by every row. playRingtone replaces it, so only one ringtone plays at a
	 * time.
	 */
	private MediaPlayer mp;
	
	public RingtoneManageLayout(Context context, ConfigurableItemDTO item) {
		super(context);
		
		ctx = context;
		this.confItem = item;
		wrapper = new ContentDataWrapper(context);
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing `this` as root attaches the frame layout to this view. The table is inflated
		// detached so it can be added to the scroll view.
		this.frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		this.table = (TableLayout) inflater.inflate(R.layout.settings_table_layout, null);
		
		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		scrollv.addView(table);
		
        // The folder is created when missing. mkdir creates only the last path level, so the
        // parent must already exist.
        ringtone_dir = new File("/sdcard/ringtones");
        files = null;
        if (!ringtone_dir.exists()) 
        	ringtone_dir.mkdir();
        
        LinearLayout buttonBarContainer = (LinearLayout) frame.findViewById(R.id.VimarCommandBar);
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBarContainer.addView(buttonBar);
        
   	    this.loadButton = new Button(this.ctx);
   	    this.loadButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
   	    this.loadButton.setText("+");
   	    this.loadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String path_to_sd = ""; 

				// Browsing is allowed only when the flag value is 1. Otherwise the path stays
				// empty and the "check SD" toast is shown.
				StatusFlagDTO sdCardFlag = wrapper.getStatusFlag("SDCARD");
				int sdMenu = (int) sdCardFlag.getValue();
				if (sdMenu == 1) {
					path_to_sd = VimarCommonUtils.getExteranlSDPath();
				}

				if (path_to_sd != null && path_to_sd != "") {
                	dialog = new FileBrowserDialog(ctx, true, path_to_sd, new View.OnClickListener() {	
   						public void onClick(View v) {
   							// The dialog's current-path text is taken as the file the user
   							// selected.
   							File src = new File(dialog.textviewPathCurrent.getText().toString());
   							//create a copy of selected file in ringtones directory
   							if (!src.isDirectory() && src.canRead() && 
   								src.getPath().toLowerCase().endsWith(".mp3")) {
   								
		   					    // The whole path is lowercased, spaces become underscores and
		   					    // quotes are dropped, for example "/x/My Song's.MP3" becomes
		   					    // "/x/my_songs.mp3". Only the part after the last separator is
		   					    // kept as the name.
		   					    String file_name = src.getPath().toLowerCase().replace(" ", "_").replace("\"", "").replace("'", "");
		   					    //extract last part from '/'
		   					    String file_basename = file_name.substring(file_name.lastIndexOf(File.separator) + 1);
		   					    // An existing file with the same name is never overwritten; the
		   					    // user gets a toast instead.
		   					    File dst = new File("/sdcard/ringtones"+File.separator+file_basename);
		   					    if (!dst.exists()) {  
		   	       					if (copy(src, dst)) { 
		   	       						// Copies the old entries and puts the new name last, so a
		   	       						// 2-entry array becomes 3 entries with the new name at
		   	       						// index 2. resume() then re-reads the folder anyway.
		   	       						String[] files_tmp = files;
		   	       						files = new String[files_tmp.length + 1];
		   	       						for (int i = 0; i < files.length; i++){
		   	       							if (i != files.length - 1)
		   	       								files[i] = files_tmp[i];
		   	       							else
		   	       								files[i] = file_basename;
		   	       						}
		   	       					}
		   	       				}
		   	       				else { 
		   	       					Toast.makeText(ctx, ctx.getResources().getString(R.string.msg_file_already_exists), 1).show();
		   	       				}
   								// Closing the dialog and refreshing happen whether the copy
   								// succeeded, failed or hit an existing name.
   								dialog.dismiss();
   								resume();
   	   						}
   							else {
   								Toast.makeText(v.getContext(), ctx.getResources().getString(R.string.msg_select_mp3), 1).show();
   							}
   						}
   					});
					dialog.show();
   				} else
				Toast.makeText(ctx, ctx.getResources().getString(R.string.msg_sd_check), 0).show();
			}
		});
   	    buttonBar.addView(this.loadButton);
   	    
		//--BACK BUTTON
		Button backButton = new Button(ctx);
		backButton.setText(this.getResources().getString(it.velreria.vimar.lib.R.string.cancel));
		backButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_554x60);
		backButton.setWidth(584);
		backButton.setOnClickListener(new OnClickListener() {
	      	public void onClick(View v) {
	      		RingtoneDetailLayout rd = new RingtoneDetailLayout(ctx, confItem);
	      		// Going back opens the detail screen for the same configurable item this screen
	      		// was opened with.
	      		VimarSettingsActivity.getInstance().switchLayout(RingtoneManageLayout.this, rd);
	      	}
		});
		buttonBar.addView(backButton);
		
		// Registers this screen as the current layout in the shared state.
		CurrentState.currentLayout = this;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns no more data, then closes both streams and
	 * returns true. On any exception it closes whatever was opened and returns false. It deletes
	 * the destination only if the output stream was created, so no partial file is left.
	 */
	private boolean copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
		    in = new FileInputStream(src);
		    out = new FileOutputStream(dst);
	
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		    return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			try { if (in != null) in.close(); } catch (IOException ignored) {}
			try { if (out != null) out.close(); } catch (IOException ignored) {}
			if (out != null) dst.delete();
			return false;
		}
	}
	
	public void onClick(View v) { 
	}
	
	
	/**
	 * Stops playback if running, then releases and clears the player so the next play starts with
	 * a new one.
	 */
	public void destroy() {
		if (mp != null && mp.isPlaying()) {
			stop();
		}
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	public void saveChanges() {
	}

	public void setReloadFlag() {
		Utils.setReloadFlag(wrapper);
	}

	/**
	 * Clears and rebuilds the rows from the current folder listing. With 3 or more files the "+"
	 * button is disabled, so at 3 files no more can be added until one is deleted.
	 */
	public void resume() { //this layout is showed several times, must refresh the list of ringtones!
		this.table.removeAllViews();
		files = ringtone_dir.list();
		if (files != null) {
			if (files.length >= 3) this.loadButton.setEnabled(false);
			else this.loadButton.setEnabled(true);
			for(String item : files) {
				table.addView(new RingtoneContentTableRow(ctx, item));
				
			}
		}
	}
	
	/**
	 * Releases any previous player before creating a new one on the ring stream. Load or prepare
	 * errors are only printed, which leaves the new player unstarted.
	 */
	public void playRingtone(String name) {
		if (mp != null) mp.release();
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_RING);
		try { 
			VimarCommonUtils.setFile(ctx, name, mp);
			mp.prepare(); 
			mp.start();
		}
		catch (IllegalStateException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
	}
	
	/**
	 * Errors from stopping, such as an invalid player state, are printed and swallowed.
	 */
	public void stop() {
		try{
			mp.stop();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * One row per file: a non-clickable label with the file name, a delete button and a play/pause
	 * button.
	 */
	private class RingtoneContentTableRow extends TableRow implements OnClickListener {
		private ImageButton delete;
		private ImageButton play;
		private Context context;
		private String item;
		
		public RingtoneContentTableRow(Context context, String item) {
			super(context);
			
			this.item = item;
			this.context = context;
			
			Button userlabel = new Button(context);
			userlabel.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_522x60);
			userlabel.setWidth(522);
			userlabel.setText(item);
			userlabel.setClickable(false);
			
			this.delete = new ImageButton(context);
			this.delete.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			this.delete.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_delete));
			this.delete.setOnClickListener(this);
			
			this.play = new ImageButton(context);
			this.play.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			this.play.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_play));
			this.play.setOnClickListener(this);
			this.play.setClickable(true);
			
			this.addView(userlabel);
			this.addView(this.delete);
			this.addView(this.play);
		}

		public void onClick(View v) {
			if (v == this.delete) {
				boolean mod = false;
				try { 
					// Any failure while removing the file is ignored, and the configurable items
					// are still updated.
					Utils.removeRingtoneFile(this.item, this.context);
				}
				catch (Exception e) {}
				
				//SET DEFAULT RINGTONE IN CONFIGURABLE ITEMS TABLE
				ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("RINGTONE");
				for(ConfigurableItemDTO record : items) {
					if (record.getValue().equals(item)) {
						record.setValue("Sweet_Bells.mp3");
						wrapper.updateConfigurableItem(record);
						mod = true;
					}
				}
				if (mod) Utils.setReloadFlag(wrapper);
				resume();
			}
			else if (v == this.play) {
				// A click while anything is playing stops it and resets every row's icon.
				// Otherwise it starts this row's file and shows the pause icon.
				if (mp != null && mp.isPlaying()) {
					stop();
					for (int i = 0; i < table.getChildCount(); i++)
						((RingtoneContentTableRow) table.getChildAt(i)).play.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_play));
				}
				else {
					playRingtone(this.item);
					this.play.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_pause));
				}
				
				// After each click the current player gets a listener that resets this row's icon
				// when playback ends.
				mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						play.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_play));
					}
				});
			}
		}
	}
}
