/*
 * Settings screen for ringtones: one row per RINGTONE configurable item, a ring-volume bar, and a
 * timeout spinner. The volume is read from and written back to the wrapper and applied straight to
 * the system ring stream. The spinner position maps by index to a millisecond value in `timeSel`,
 * which is stored in the RINGTONE_TIMEOUT status flag. Rows open RingtoneDetailLayout to change an
 * item's file, or preview it through one shared MediaPlayer. Everything is built once in the
 * constructor, and resume() does nothing.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RingtonesLayout extends SwitchableLayout implements View.OnClickListener {

	private Context ctx;
	private LayoutInflater inflater;
	private LinearLayout frame;
	private ScrollView scrollv;
	private TableLayout table;
	private ContentDataWrapper wrapper;
	private MediaPlayer mp;
	private AudioManager am;
	private LinearLayout bar;
	private SeekBar sbar;
	/**
	 * Mirrors the seek bar position; the -/+ buttons step it and push it to the bar.
	 */
	private int volume_progress = 0;
	private StatusFlagDTO ringtoneTimeout;
	/**
	 * Default used when the RINGTONE_TIMEOUT flag is missing.
	 */
	private int timeoutValue = 60000;
	private Spinner ringtoneTimeoutSpinner;
	// the last entry (0) is selected when the stored timeout is 0
	private final int[] timeSel = {5000, 10000, 15000, 30000, 45000, 60000, 90000, 0};
	
	
	public RingtonesLayout(Context context) {
		super(context);

		this.ctx = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		wrapper = new ContentDataWrapper(context);
		
		//--------------------------TABLE CONTENTS-----------------------------------------//
		this.table = (TableLayout) inflater.inflate(R.layout.settings_table_layout, null);
		
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The stored volume is applied to the system ring stream as soon as the screen opens, and
		// the bar's range is the device's maximum ring level.
		int maxLevel = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		volume_progress = wrapper.getRingtonesVolume();
		am.setStreamVolume(AudioManager.STREAM_RING, volume_progress, 0);
		
		this.bar = (LinearLayout) this.inflater.inflate(it.velreria.vimar.lib.R.layout.volumebar_layout, null);

		this.sbar = (SeekBar) bar.findViewById(it.velreria.vimar.lib.R.id.volumeSeekBar);

		this.sbar.setMax(maxLevel);
		
		//default volume
		sbar.setProgress(volume_progress);
		
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) { }
			public void onStartTrackingTouch(SeekBar seekBar) { }	
			// Runs for user drags and for setProgress calls, so the -/+ buttons also persist and
			// apply the new level.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
				volume_progress = progress;
				wrapper.setRingtonesVolume(volume_progress);
				am.setStreamVolume(AudioManager.STREAM_RING, volume_progress, 0);
			}
		});

		Button decrease = (Button) this.bar.findViewById(it.velreria.vimar.lib.R.id.lessVolume);
		decrease.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Changes the value before setting it, keeping it within 0..max. At 0 a click does
				// nothing.
				if (volume_progress > 0) sbar.setProgress(--volume_progress);
			}});
		Button increase = (Button) this.bar.findViewById(it.velreria.vimar.lib.R.id.moreVolume);
		increase.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				if (volume_progress < sbar.getMax()) sbar.setProgress(++volume_progress);
			}});
		//-------------------------------------------------------------------------------------//

		this.scrollv = (ScrollView) this.frame.findViewById(R.id.VimarContentFrame);
		
		LinearLayout linear = new LinearLayout(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		linear.setOrientation(LinearLayout.VERTICAL);
		
		// If the flag is absent, timeoutValue stays 60000 and spinner choices are not saved.
		ringtoneTimeout = (StatusFlagDTO) this.wrapper.getStatusFlag("RINGTONE_TIMEOUT");
		if(ringtoneTimeout != null)	timeoutValue = (int) this.ringtoneTimeout.getValue();
		RelativeLayout ringtoneTimeoutContainer = (RelativeLayout) inflater.inflate(R.layout.ringtone_timeout_layout, null);
		this.ringtoneTimeoutSpinner = (Spinner) ringtoneTimeoutContainer.findViewById(R.id.timeout_spinner);
		ringtoneTimeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The selected position indexes timeSel, so position 3 gives 30000 ms.
				timeoutValue = timeSel[pos];
				if(ringtoneTimeout != null){
					ringtoneTimeout.setValue(timeoutValue);
					wrapper.setStatusFlag(ringtoneTimeout);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) { }});
		
		// 0 sits after larger values, so it is matched directly to the last position. Other values
		// are found by binary search over the array: for example 30000 is found at index 3.
		if(timeoutValue == 0) ringtoneTimeoutSpinner.setSelection(timeSel.length - 1);
		else ringtoneTimeoutSpinner.setSelection(Arrays.binarySearch(timeSel, timeoutValue));
		
		
		linear.addView(this.table);
		linear.addView(this.bar);
		linear.addView(ringtoneTimeoutContainer);
		
		// Table, volume bar and timeout row are stacked vertically inside the scroll view.
		this.scrollv.addView(linear, linearParams);
		
		this.layoutContents();

	}

	/**
	 * Rebuilds one row per RINGTONE item; each row keeps a reference to its item.
	 */
	private void layoutContents() {
		this.table.removeAllViews();

		ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("RINGTONE");
		for(ConfigurableItemDTO item : items)
			this.table.addView(new RingtoneContentTableRow(ctx, item));

	}

	public void onClick(View v) {	}

	private class RingtoneContentTableRow extends TableRow implements OnClickListener {
		private Button modify;
		private ImageButton play;
		private Context context;
		private ConfigurableItemDTO item;
		
		public RingtoneContentTableRow(Context context, ConfigurableItemDTO item) {
			super(context);

			this.item = item;
			this.context = context;

			Button userlabel = new Button(context);
			userlabel.setText(item.getDescription());
			userlabel.setClickable(false);

			this.modify = new Button(context);
			this.modify.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_witharrow_411x60);
			this.modify.setText(this.item.getValue());
			this.modify.setOnClickListener(this);
			
			this.play = new ImageButton(context);
			this.play.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			this.play.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_play));
			this.play.setOnClickListener(this);
			this.play.setClickable(true);
			
			this.addView(userlabel);
			this.addView(this.modify);
			this.addView(this.play);
		}

		public void onClick(View v) {
			if (v == this.modify) {
				// Sets the reload flag before switching to the detail screen for this row's item.
				saveChanges();
				SwitchableLayout detailsLayout = new RingtoneDetailLayout(this.context, this.item);
		    	VimarSettingsActivity.getInstance().switchLayout(RingtonesLayout.this, detailsLayout);
			}
			else if (v == this.play) {
				// A click while anything is playing stops it and resets all icons. Otherwise this
				// item's file starts and the pause icon is shown.
				if (mp != null && mp.isPlaying()) {
					stop();
					for (int i = 0; i < table.getChildCount(); i++)
						((RingtoneContentTableRow) table.getChildAt(i)).play.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_play));
				}
				else {
					playRingtone(this.item.getValue());
					this.play.setImageDrawable(this.getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_pause));
					}
				
				// After each click the current player gets a listener that resets this row's icon
				// at the end of playback.
				mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						play.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_play));
					}
				});
			}
		}
	}
	
	/**
	 * Stops playback if running, then releases and clears the player.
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
		Utils.setReloadFlag(wrapper);
	}

	/**
	 * Releases the previous player before creating a new one on the ring stream. Load errors are
	 * only printed.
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
		catch (IllegalStateException e) { 
			e.printStackTrace(); 
			}
		catch (IOException e) {
			e.printStackTrace(); 
			}
	}
	
	public void stop() {
		try{
			this.mp.stop();
			}
		catch (Exception e) { e.printStackTrace(); }
		}

	/**
	 * Rows are not rebuilt here; they are built once in the constructor.
	 */
	public void resume() {
		
	}

}
