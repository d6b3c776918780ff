/*
 * Chooses where door-entry audio goes (internal speaker, line-out or both) and sets the voice-call
 * volume. The chosen route is stored as the AUDIO_OUT system flag with values 0, 1 or 2 and
 * applied through VimarApiDoorEntry sound path calls. The volume lives in volume_progress, which
 * the seek bar and the minus/plus buttons share; every change goes through save(), which sets
 * STREAM_VOICE_CALL, stores the value and sets the reload flag. The three route toggles behave as
 * a radio group.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.utils.Utils;

public class LineOutLayout extends SwitchableLayout implements CompoundButton.OnCheckedChangeListener{


private Context ctx;
	
	//contenet provider
	private ContentDataWrapper wrapper;
	
	//views variables
	private ToggleButton buttonSpeaker;
	private ToggleButton buttonLineout;
	private ToggleButton buttonBoth;
	private LayoutInflater inflater;
	private StatusFlagDTO audioOutFlag;
	private VimarApiDoorEntry nativeInterface;
	private AudioManager am;
	private LinearLayout bar;
	private SeekBar sbar;
	/**
	 * Current voice-call volume, shared by the seek bar, the minus/plus buttons and save(); it
	 * ranges from 0 to the stream maximum.
	 */
	private int volume_progress = 0;
	/**
	 * Route code written into AUDIO_OUT: 0 speaker, 1 line-out, 2 both; it must be set before the
	 * matching set* method runs.
	 */
	private int stream = 0;

	private LinearLayout layout;
	
	public LineOutLayout(Context context) {
		super(context);
		
		ctx = context;
		nativeInterface = new VimarApiDoorEntry();
		wrapper = new ContentDataWrapper(context);
		audioOutFlag = wrapper.getSystemFlag("AUDIO_OUT");
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.settings_lineout_layout, this);
	
		layout.setOrientation(LinearLayout.VERTICAL);
		
		buttonSpeaker = (ToggleButton) layout.findViewById(R.id.buttonSpeaker);
		buttonLineout = (ToggleButton) layout.findViewById(R.id.buttonLineout);
		buttonBoth = (ToggleButton) layout.findViewById(R.id.buttonBoth);
		
		// volume bar, added to the bottom bar container
		am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// Inflated without a parent and added to bottomBarContainer at the end of the constructor.
		bar = (LinearLayout) inflater.inflate(it.velreria.vimar.lib.R.layout.volumebar_layout, null); 
		sbar = (SeekBar) bar.findViewById(it.velreria.vimar.lib.R.id.volumeSeekBar);
		final int maxLevel = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		volume_progress = wrapper.getSpeakerVolume();
		// Applies the stored volume to the voice-call stream as soon as the screen opens, with no
		// UI flags.
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume_progress, 0);
		Log.e("STREAM_VOICE_CALL", "STREAM_VOICE_CALL = " + volume_progress + "/" + maxLevel);
		sbar.setMax(maxLevel);
		// Progress is set before the listener is attached, so the initial value does not trigger
		// save().
		sbar.setProgress(volume_progress);
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for programmatic setProgress calls as well as user drags, so the buttons
				// below also pass through here.
				volume_progress = progress;
				save();
			}
		});
		
		Button decrease = (Button) bar.findViewById(it.velreria.vimar.lib.R.id.lessVolume);
		decrease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps by one within 0..max; for example at 0 the minus button does nothing.
				if (volume_progress > 0) {
					sbar.setProgress(--volume_progress);
					save();
				}
			}
		});
		Button increase = (Button) bar.findViewById(it.velreria.vimar.lib.R.id.moreVolume);
		increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (volume_progress < sbar.getMax()) {
					sbar.setProgress(++volume_progress);
					Log.e("TAG", "Button increase");
					Log.e("STREAM_VOICE_CALL", "STREAM_VOICE_CALL = " + volume_progress + "/" + sbar.getMax());
					save();
				}
			}
		});

		
		// Listeners are attached before the initial setChecked below, so restoring the state also
		// runs the route handler and rewrites the flag and native paths.
		buttonSpeaker.setOnCheckedChangeListener(this);
		buttonLineout.setOnCheckedChangeListener(this);
		buttonBoth.setOnCheckedChangeListener(this);
		
		// Value 1 selects line-out and 2 selects both; any other value, including 0, falls back to
		// the speaker.
		if (audioOutFlag.getValue() == 1)  buttonLineout.setChecked(true);
		else if (audioOutFlag.getValue() == 2) buttonBoth.setChecked(true);
		else buttonSpeaker.setChecked(true);

		LinearLayout buttonBarContainer = (LinearLayout) layout.findViewById(R.id.bottomBarContainer);
		buttonBarContainer.addView(bar);

	}

	
	
	/**
	 * Called on each volume step; it writes the volume to the audio stream and the DB and raises
	 * the reload flag via Utils.
	 */
	public void save() {

		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume_progress, 0);
		
		wrapper.setSpeakerVolume(volume_progress);
		Utils.setReloadFlag(wrapper);
	}


	@Override
	public void destroy() {
		
	}

	@Override
	public void saveChanges() {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Checking one button unchecks the other two, whose re-entrant uncheck events keep them
		// off because one button is checked; unchecking the only checked button turns it back on.
		if (v == buttonSpeaker) {
			if (isChecked) {
				buttonLineout.setChecked(false);
				buttonBoth.setChecked(false);
				stream = 0;
				setSpeakerAudio();
			} else {
				if (!buttonLineout.isChecked() && !buttonBoth.isChecked())
					buttonSpeaker.setChecked(true);
			}
		} else if (v == buttonLineout) {
			if (isChecked) {
				buttonSpeaker.setChecked(false);
				buttonBoth.setChecked(false);
				stream = 1;
				setLienoutAudio();
			} else {
				if (!buttonSpeaker.isChecked() && !buttonBoth.isChecked())
					buttonLineout.setChecked(true);
			}
		} else if (v == buttonBoth) {
			if (isChecked) {
				buttonSpeaker.setChecked(false);
				buttonLineout.setChecked(false);
				stream = 2;
				setBothLines();
			} else {
				if (!buttonSpeaker.isChecked() && !buttonLineout.isChecked())
					buttonBoth.setChecked(true);
			}
		}
	}
	
	/**
	 * Metodo che setta il percorso audio in vivavoce esterno e interno
	 */
	public void setBothLines () {
		// Unlike the other two routes, a failure while storing the flag is not caught here, so it
		// propagates and the native path calls are skipped.
		audioOutFlag.setValue(stream);
		wrapper.setSystemFlag(audioOutFlag);
		nativeInterface.soundPathToRoomOn();
		nativeInterface.soundPathToDoorOff();
	}

	/**
	 * Metodo che setta il percorso audio in vivavoce con altoparlante interno
	 */
	public void setSpeakerAudio () {
		
		// A failure while storing the flag is printed and ignored; the native route is still
		// applied.
		try {
			audioOutFlag.setValue(stream);
			wrapper.setSystemFlag(audioOutFlag);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		nativeInterface.soundPathToRoomOff();
		nativeInterface.soundPathToDoorOff();
	}
	
	/**
	 * Metodo che setta il percorso audio in vivavoce verso audio posteriore
	 */
	public void setLienoutAudio () {
		try {
			audioOutFlag.setValue(stream);
			wrapper.setSystemFlag(audioOutFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Line-out enables both the door and room paths, whereas the speaker route turns both off.
		nativeInterface.soundPathToDoorOn();
		nativeInterface.soundPathToRoomOn();
	}



	@Override
	public void resume() {
		
	}
	
	
	
}
