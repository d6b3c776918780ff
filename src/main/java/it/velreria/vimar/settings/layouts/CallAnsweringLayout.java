/*
 * Builds the settings panel for the automatic answering of missed calls. It loads, or creates with
 * defaults, three stored settings: the enabled status, saving on SD, and the answer delay in
 * seconds. It binds them to on/off toggles, an SD toggle and minute/second spinners, and persists
 * each change at once through the wrapper, then sets the reload flag. It also drives an audio
 * recorder with record, play, pause and stop buttons; the recorder's handler messages feed a
 * four-digit MMSS elapsed display and stop playback or recording once the expected length is
 * reached. Turning answering on or off also flips the native user-absent state when the absent
 * flag is set, and a read-only seek bar shows storage usage.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.utils.AudioRecorderController;
import it.velreria.vimar.settings.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CallAnsweringLayout extends SwitchableLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = CallAnsweringLayout.class.getSimpleName();
	/**
	 * Maps each digit character to a string resource id, so updateElapsedTime can set a digit
	 * view's text from one character of the MMSS string; it is filled by initDrawableMap in the
	 * constructor.
	 */
	private HashMap<Character, Integer> drawableMap;

	/**
	 * Minute and second spinner choices as text. selected_min stays null until the minute spinner
	 * reports a selection; calculateDelay then treats the failed parse as 0 minutes.
	 */
	private String selected_min = null;
	private String selected_sec = "15";

	/**
	 * message available to the handler coming from the audio recorder while recording
	 * <br> arg1 = elapsed time
	 * <br> arg2 = recording time expected
	 */

	private Handler elapsed_handler = new Handler() {
		
		// arg1 is the elapsed seconds and arg2 the expected length, where -1 means no limit. For
		// example, arg1=30 and arg2=30 updates the display to 00:30 and then clicks stop, which
		// resets the buttons and calls recorder.stopMode.
		@Override
		public void handleMessage(Message msg) {
			updateElapsedTime(msg.arg1);
			if(msg.arg2 != -1) {
				if(msg.arg2 <= msg.arg1) {
					if(stopButton != null)
						stopButton.performClick();
				}
			}
		}
	};
	
	/******************
	 * Variabili
	 *****************/

	/** context. */
	private Context ctx;
	/**
	 * Used here only to set or clear the user-absent state when answering is toggled.
	 */
	private VimarApiDoorEntry nativeInterface;

	private ContentDataWrapper wrapper;
	/**
	 * Read once in the constructor, so onCheckedChanged uses the absent value as it was when the
	 * panel was built.
	 */
	private StatusFlagDTO flagAbsent;

	private SettingItemDTO status;
	private SettingItemDTO save_on_sd;
	private SettingItemDTO answer_delay;

	private LayoutInflater inflater;

	private LinearLayout frame;
	private LinearLayout detailContainer;
	private LinearLayout timeContainer;
	private LinearLayout answering_machine;
	private TextView answering_machine_txt;
	private ToggleButton onButton;
	private ToggleButton offButton;
	private ToggleButton sdButton;
	private Button recordButton;
	private Button playButton;
	private Button pauseButton;
	private Button stopButton;
	private TextView elapsed1;
	private TextView elapsed2;
	private TextView elapsed3;
	private TextView elapsed4;

	
	private TextView memoryInfo;
	private SeekBar spaceAvailableSeekBar;
	
	private Spinner secondsSpinner;

	/**
	 * Set from the SDCARD status flag after checkSDInserted runs. It decides whether the SD toggle
	 * is shown and whether getSupportInfo may use the external path.
	 */
	public boolean hasSD = false;
	private boolean hasWSV = false;
	
	private AudioRecorderController recorder;

	public CallAnsweringLayout(Context context) {
		super(context);
		ctx = context;
		nativeInterface = new VimarApiDoorEntry();
		wrapper = new ContentDataWrapper(context);
		ArrayList<SettingItemDTO> items = wrapper.getSettingsByType("SETIING_MISSED_CALLS");
		flagAbsent = wrapper.getStatusFlag("USER_ABSENT");
		// Each setting is picked out by matching its name against the three constants; an item
		// whose name matches none of them is ignored.
		if (items != null && items.size() != 0) {
			for (SettingItemDTO item : items) {
				if (item.getName().equals(DBConstants.CALLS_SETTINGS_STATUS)) {
					status = item;
					continue;
				} else if (item.getName().equals(DBConstants.CALLS_SETTINGS_SAVE_ON_SD)) {
					save_on_sd = item;
					continue;
				} else if (item.getName().equals(DBConstants.CALLS_SETTINGS_ANSWER_DELAY)) {
					answer_delay = item;
				}
			}
		} else {
			// With no stored items, the defaults are answering on, SD off and a 15 second delay.
			// Each one is added and then read back by name, so later updateSettings calls work on
			// the copy the wrapper returns.
			status = new SettingItemDTO("SETIING_MISSED_CALLS");
			status.setName(DBConstants.CALLS_SETTINGS_STATUS);
			status.setValue("1");

			save_on_sd = new SettingItemDTO("SETIING_MISSED_CALLS");
			save_on_sd.setName(DBConstants.CALLS_SETTINGS_SAVE_ON_SD);
			save_on_sd.setValue("0");

			answer_delay = new SettingItemDTO("SETIING_MISSED_CALLS");
			answer_delay.setName(DBConstants.CALLS_SETTINGS_ANSWER_DELAY);
			answer_delay.setValue("15");

			wrapper.addSettings(status);
			status = wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_STATUS);
			wrapper.addSettings(save_on_sd);
			save_on_sd = wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_SAVE_ON_SD);
			wrapper.addSettings(answer_delay);
			answer_delay = wrapper.getSettingByName(DBConstants.CALLS_SETTINGS_ANSWER_DELAY);
		}

		// Runs before the SDCARD flag is read below.
		VimarCommonUtils.checkSDInserted(ctx);
		hasSD = (wrapper.getStatusFlag("SDCARD").getValue() == 1) ? true : false;
		hasWSV = (wrapper.getStatusFlag("WSV").getValue() == 1) ? true : false;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		frame = (LinearLayout) inflater.inflate(
				R.layout.settings_callanswer_layout, this);
		detailContainer = (LinearLayout) frame
				.findViewById(R.id.detailContainer);
		timeContainer = (LinearLayout) frame.findViewById(R.id.container2);
		
		answering_machine = (LinearLayout) frame.findViewById(R.id.answering_machine);
		answering_machine_txt = (TextView) frame.findViewById(R.id.answering_machine_txt);
		onButton = (ToggleButton) frame.findViewById(R.id.buttonOn);
		onButton.setOnClickListener(this);
		onButton.setOnCheckedChangeListener(this);
		offButton = (ToggleButton) frame.findViewById(R.id.buttonOff);
		offButton.setOnClickListener(this);
		offButton.setOnCheckedChangeListener(this);
		sdButton = (ToggleButton) frame.findViewById(R.id.buttonSD);
		sdButton.setOnClickListener(this);
		recordButton = (Button) frame.findViewById(R.id.recordButton);
		recordButton.setOnClickListener(this);
		playButton = (Button) frame.findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		pauseButton = (Button) frame.findViewById(R.id.pauseButton);
		pauseButton.setOnClickListener(this);
		stopButton = (Button) frame.findViewById(R.id.stopButton);
		stopButton.setOnClickListener(this);
		elapsed1 = (TextView) frame.findViewById(R.id.elapsed1);
		elapsed2 = (TextView) frame.findViewById(R.id.elapsed2);
		elapsed3 = (TextView) frame.findViewById(R.id.elapsed3);
		elapsed4 = (TextView) frame.findViewById(R.id.elapsed4);
		recorder = new AudioRecorderController(elapsed_handler);
		
		initDrawableMap();
		
		// Without an SD card the in-memory value is forced to "0" and the toggle hidden; this
		// value is not written back here.
		if (!hasSD) {
			save_on_sd.setValue("0");
			sdButton.setVisibility(View.INVISIBLE);
			sdButton.setChecked(false);
		} else if (save_on_sd.getValue().equals("1"))
			sdButton.setChecked(true);

		memoryInfo = (TextView) frame.findViewById(R.id.memoryInfo);
		spaceAvailableSeekBar = (SeekBar) frame.findViewById(R.id.spaceAvailableSeekBar);
		// the seek bar only displays memory usage, so touches are consumed
		spaceAvailableSeekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Called after the SD toggle state is settled, because getSupportInfo picks the storage
		// root from sdButton.isChecked().
		getSupportInfo();

		// The checked-change listener is already registered, so these setChecked calls run
		// onCheckedChanged during construction. That can update the native absent state and the
		// visibility of the answering-machine views.
		if (status.getValue().equals("1")) {
			onButton.setChecked(true);
			detailContainer.setVisibility(View.VISIBLE);
		} else {
			offButton.setChecked(true);
			detailContainer.setVisibility(View.INVISIBLE);
		}

		TextView label = new TextView(ctx);
		label.setText(getResources().getString(R.string.lbl_call_answer_time));
		timeContainer.addView(label);

		// Splits the stored delay into spinner positions, e.g. "95" gives 1 minute and 35 seconds
		// and "15" gives 0 and 15. A non-numeric value leaves both at 0.
		int minutesVal = 0;
		int secondsVal = 0;
		try {
			int value = Integer.parseInt(answer_delay.getValue());
			if (value >= 60) {
				minutesVal = value / 60;
				secondsVal = value % 60;
			} else {
				secondsVal = value;
			}
		} catch (Exception e) {
		}

		String mm = context.getResources().getString(R.string.minutes);
		int pos = 0;
		// One label per minute from 0 up to CALLS_SETTINGS_MAX_MINUTES - 1, such as "2 " followed
		// by the minutes string. If minutesVal is outside that range, the selection stays at 0.
		String[] minutes = new String[DBConstants.CALLS_SETTINGS_MAX_MINUTES];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = new StringBuilder().append(i).append(" ").append(mm).toString();
			if (minutesVal == i)
				pos = i;
		}

		Spinner minutesSpinner = (Spinner) inflater.inflate(
				it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
		ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, minutes);
		minutesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		minutesSpinner.setAdapter(minutesAdapter);
		minutesSpinner.setSelection(pos);
		// Every selection recomputes the total delay from both spinners, stores it immediately and
		// sets the reload flag, so saveChanges has nothing left to do.
		minutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				selected_min = "" + pos;
				calculateDelay();
				wrapper.updateSettings(answer_delay);
				Utils.setReloadFlag(wrapper);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
		timeContainer.addView(minutesSpinner);

		String ss = context.getResources().getString(R.string.seconds);
		// The default position 15 remains only when secondsVal is outside 0..59, for example when
		// a negative delay is stored.
		pos = 15;
		String[] seconds = new String[60];
		for (int i = 0; i < seconds.length; i++) {
			seconds[i] = new StringBuilder().append(i).append(" ").append(ss).toString();
			if (secondsVal == i)
				pos = i;
		}
		secondsSpinner = (Spinner) inflater.inflate(
				it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
		ArrayAdapter<String> secondsAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_spinner_item, seconds);
		secondsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		secondsSpinner.setAdapter(secondsAdapter);
		secondsSpinner.setSelection(pos);
		// Same flow as the minute spinner; calculateDelay may raise the stored value to 15 and
		// show a warning.
		secondsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				selected_sec = "" + pos;
				calculateDelay();
				wrapper.updateSettings(answer_delay);
				Utils.setReloadFlag(wrapper);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});
		timeContainer.addView(secondsSpinner);

	}
	
	/**
	 * Keys are the characters '0' to '9', matching the digits that formatIntoMMSS produces for
	 * non-negative input.
	 */
	private void initDrawableMap() {
		
		drawableMap = new HashMap<Character, Integer>();
		
		drawableMap.put('0',R.string.n0);
		drawableMap.put('1',R.string.n1);
		drawableMap.put('2',R.string.n2);
		drawableMap.put('3',R.string.n3);
		drawableMap.put('4',R.string.n4);
		drawableMap.put('5',R.string.n5);
		drawableMap.put('6',R.string.n6);
		drawableMap.put('7',R.string.n7);
		drawableMap.put('8',R.string.n8);
		drawableMap.put('9',R.string.n9);
		
	}

	@Override
	public void onClick(View v) {

		// The on and off toggles act as a pair: each click checks one, unchecks the other, shows
		// or hides the detail section and persists status as "1" or "0".
		if (v == onButton) {
			onButton.setChecked(true);
			offButton.setChecked(false);
			detailContainer.setVisibility(View.VISIBLE);
			status.setValue("1");
			wrapper.updateSettings(status);
			Utils.setReloadFlag(wrapper);

		} else if (v == offButton) {
			offButton.setChecked(true);
			onButton.setChecked(false);
			detailContainer.setVisibility(View.INVISIBLE);
			status.setValue("0");
			wrapper.updateSettings(status);
			Utils.setReloadFlag(wrapper);
		} else if (v == sdButton) {
			// The storage display is refreshed before saving so that it switches between internal
			// and SD figures at once.
			if (sdButton.isChecked())
				save_on_sd.setValue("1");
			else
				save_on_sd.setValue("0");
			getSupportInfo();
			wrapper.updateSettings(save_on_sd);
			Utils.setReloadFlag(wrapper);
		} else if(v == recordButton) {

	    	// While recording, record, play and pause are disabled, leaving only stop to end it;
	    	// the "over" drawable marks the active button.
	    	recordButton.setBackgroundResource(R.drawable.record_over_icon);
	    	playButton.setBackgroundResource(R.drawable.play_button_bg);
	    	pauseButton.setBackgroundResource(R.drawable.pause_button_bg);
	    	stopButton.setBackgroundResource(R.drawable.stop_button_bg);
			recordButton.setEnabled(false);
			playButton.setEnabled(false);
			pauseButton.setEnabled(false);
			recorder.recordMode();
		} else if(v == playButton) {

	    	// During playback only pause and stop stay usable.
	    	playButton.setBackgroundResource(R.drawable.play_over_icon);
	    	recordButton.setBackgroundResource(R.drawable.record_button_bg);
	    	pauseButton.setBackgroundResource(R.drawable.pause_button_bg);
	    	stopButton.setBackgroundResource(R.drawable.stop_button_bg);
			recordButton.setEnabled(false);
			playButton.setEnabled(false);
			pauseButton.setEnabled(true);
			recorder.playMode();
		} else if(v == pauseButton) {
			
	    	// Pausing re-enables play so playback can resume; record stays off until stop.
	    	pauseButton.setBackgroundResource(R.drawable.pause_over_icon);
	    	playButton.setBackgroundResource(R.drawable.play_button_bg);
	    	recordButton.setBackgroundResource(R.drawable.record_button_bg);
	    	stopButton.setBackgroundResource(R.drawable.stop_button_bg);
			playButton.setEnabled(true);
			recordButton.setEnabled(false);
			pauseButton.setEnabled(false);
			recorder.pauseMode();
		} else if(v == stopButton) {

	    	// Stop returns to the idle state, where recording or playback can start again.
	    	stopButton.setBackgroundResource(R.drawable.stop_over_icon);
	    	playButton.setBackgroundResource(R.drawable.play_button_bg);
	    	recordButton.setBackgroundResource(R.drawable.record_button_bg);
	    	pauseButton.setBackgroundResource(R.drawable.pause_button_bg);
			recordButton.setEnabled(true);
			playButton.setEnabled(true);
			pauseButton.setEnabled(false);
			recorder.stopMode();
		}

	}

	/**
	 * Simulates a stop click so the recorder is put in stop mode and the buttons are reset when
	 * the panel is destroyed.
	 */
	@Override
	public void destroy() {
		stopButton.performClick();
	}
	
	/**
	 * Total delay is mins * 60 + secs when at least one minute or 15 seconds is chosen, e.g. 2 min
	 * 5 s gives 125. Below that the value is forced to 15, e.g. 0 min 10 s stores 15. A warning is
	 * shown only if answering is on, and its OK button moves the seconds spinner to 15, which runs
	 * this method again without a dialog.
	 */
	private void calculateDelay() {
		
		int secs = 0, mins = 0;
		long value = 0;

		try {
			mins = Integer.parseInt(selected_min);
		} catch (Exception e) {
		}
		try {
			secs = Integer.parseInt(selected_sec);
		} catch (Exception e) {
		}

		if (mins > 0 || secs >= 15) {
			value = mins * 60 + secs;
			answer_delay.setValue("" + value);
		} else {
			// delays under 15 seconds are not allowed
			value = 15;
			answer_delay.setValue("" + value);
			if (onButton.isChecked()) 
				new AlertDialog.Builder(VimarSettingsActivity.getInstance())
				.setIcon(it.velreria.vimar.lib.R.drawable.icon)
				.setTitle(ctx.getResources().getString(R.string.warning))
				.setMessage(
						ctx.getResources().getString(
								R.string.msg_answer_time_limit))
				.setNeutralButton(
						ctx.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								secondsSpinner.setSelection(15);
								dialog.cancel();
							}
						}).show();
		}

	}
	
	/**
	 * Empty because every control persists its setting as soon as it changes.
	 */
	@Override
	public void saveChanges() {

	}

	/************************
	 * aggiorna i dati relativi allo spazio disponibile nelle varie memorie di supporto
	 */
	public void getSupportInfo() {
		// Defaults to the internal label and the "/sdcard" root. The external path and SD label
		// are used only when a card exists and the SD toggle is checked. Sizes use integer
		// division by 1024*1024, e.g. 8,000,000,000 bytes gives 7629. The figure labelled free is
		// the usable space. On any exception the stack trace is printed and the display keeps its
		// previous text.
		String support = getResources().getString(R.string.lbl_support_internal);
		try {
			File root = new File("/sdcard");
			if (hasSD && sdButton.isChecked()) {
				root = new File(VimarCommonUtils.getExteranlSDPath());
				support = getResources().getString(R.string.lbl_support_sd);
				sdButton.setVisibility(View.VISIBLE);
			}

			long totalSpace = root.getTotalSpace() / (1024 * 1024);
			long l = root.getFreeSpace() / (1024 * 1024);
			long usedSpace = (root.getTotalSpace() - root.getFreeSpace())
					/ (1024 * 1024);
			long usableSpace = (root.getUsableSpace()) / (1024 * 1024);

			String lbl_free = getResources().getString(R.string.lbl_free);
			String lbl_used = getResources().getString(R.string.lbl_used);

			String info = lbl_used + ": "  + usedSpace + "/" + totalSpace
					+ " Mb - ( " + lbl_free + ": " + usableSpace + " Mb )";

			// Max is the total and progress the used amount, both cast to int, so the bar shows
			// the used share of the medium.
			spaceAvailableSeekBar.setMax((int) totalSpace);
			spaceAvailableSeekBar.setProgress((int) usedSpace);

			memoryInfo.setText(support + " - " + info);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resume() {

	}

	
	/**
	 * Digits fill the four views from the right, with elapsed4 as the last seconds digit. For
	 * non-negative input formatIntoMMSS returns four characters, so the first branch runs, e.g.
	 * 125 gives "0205": elapsed1 '0', elapsed2 '2', elapsed3 '0', elapsed4 '5'.
	 */
	public void updateElapsedTime(int seconds) {
		String audioLengthMMSS = formatIntoMMSS(seconds);
		if (audioLengthMMSS.length() > 3 ) {
			elapsed4.setText(drawableMap.get(audioLengthMMSS.charAt(3)));
			elapsed3.setText(drawableMap.get(audioLengthMMSS.charAt(2)));
			elapsed2.setText(drawableMap.get(audioLengthMMSS.charAt(1)));
			elapsed1.setText(drawableMap.get(audioLengthMMSS.charAt(0)));
		} else if (audioLengthMMSS.length() > 2 ) {
			elapsed4.setText(drawableMap.get(audioLengthMMSS.charAt(2)));
			elapsed3.setText(drawableMap.get(audioLengthMMSS.charAt(1)));
			elapsed2.setText(drawableMap.get(audioLengthMMSS.charAt(0)));
		} else if (audioLengthMMSS.length() > 1 ) {
			elapsed4.setText(drawableMap.get(audioLengthMMSS.charAt(1)));
			elapsed3.setText(drawableMap.get(audioLengthMMSS.charAt(0)));
		} else if (audioLengthMMSS.length() > 0 ) {
			elapsed4.setText(drawableMap.get(audioLengthMMSS.charAt(0)));
		}
	}
	
	/**
	 * Hours are discarded by the modulo, so minutes range from 0 to 59, e.g. 3725 seconds gives
	 * remainder 125 and "0205".
	 */
	private String formatIntoMMSS(int secsIn) {
		/*
		 * Convert the seconds to MMSS format (zero-padded, no separator)
		 */
		int remainder = secsIn % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;

        return ( (minutes < 10 ? "0" : "") + minutes
                + (seconds < 10 ? "0" : "") + seconds );
	}
	
	/**
	 * Runs for both user clicks and programmatic setChecked calls, including those in the
	 * constructor and onClick. Only the checked transition acts. When the absent flag was 1,
	 * turning answering on clears the native absent state and turning it off sets it again. The
	 * answering-machine controls are visible only while answering is on.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == onButton) {
			if(isChecked) {
				//se  è settato assenza lo rimuovo prima di mandare in esecuzione la segreteria automatica
				if(flagAbsent != null && flagAbsent.getValue() == 1 ) {
					nativeInterface.setUserAbsent(false);
				}
				answering_machine.setVisibility(View.VISIBLE);
				answering_machine_txt.setVisibility(View.VISIBLE);
			}
		} else if (buttonView == offButton) {
			if(isChecked) {
				//se è settato assenza lo ripristino dopo aver disattivato la segreteria automatica
				if(flagAbsent != null && flagAbsent.getValue() == 1 ) {
					nativeInterface.setUserAbsent(true);
				}
				answering_machine.setVisibility(View.INVISIBLE);
				answering_machine_txt.setVisibility(View.INVISIBLE);
			}
		}
	}
}
