/*
 * Builds a date and time settings panel backed by Android system settings. The constructor reads
 * AUTO_TIME, TIME_12_24 and DATE_FORMAT, writes a default for any that is absent, inflates the
 * layout and checks one toggle of each pair. Because listeners are attached first,
 * onCheckedChanged also applies those initial states. The auto/manual and 12h/24h toggles act as
 * radio pairs and write their choice back to system settings. The timezone spinner lists every
 * available zone with its GMT offset; picking one changes the default zone, pushes zone and time
 * to the system and redraws. Date, time, 24-hour flag, context and display view are static, shared
 * by all instances.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeLayout extends SwitchableLayout implements android.widget.CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = DateTimeLayout.class.getSimpleName();
	/**
	 * Starts false and is set when the constructor's check of a 12h/24h toggle reaches
	 * onCheckedChanged. It selects 24-hour display and which dialog the time button opens.
	 */
	private static boolean flag24 = false;
	private static String format1 = "dd/MM/yyyy";
	private static String dateFormat =  format1;
	private static String am_pm = null;
	/**
	 * Zero-based, as Calendar.MONTH returns it; updateDisplay adds one when showing it.
	 */
	private static int mYear;
	private static int mMonth;
	private static int mDay;
	private static int mHours;
	private static int mMinutes;
	
	LinearLayout pickButtonsContainer;
	
	private Calendar c;
	
	private LinearLayout auto_container;
	private LinearLayout manual_container;
	
	private static EditText mDateDisplay;
	private Button mPickDate;
	private Button mPickTime;
	private static ToggleButton button_ampm;
	private  static ToggleButton button_24h;
	private ToggleButton buttonAuto;
	private ToggleButton buttonManual;
	
	private static Context ctx;
	private String autoTime;
	private String time12_24;
	
	private LayoutInflater inflater;
	private LinearLayout frame;

	public DateTimeLayout(Context context) {
		super(context);
		ctx = context;
		
		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHours = c.get(Calendar.HOUR_OF_DAY);
		mMinutes = c.get(Calendar.MINUTE);
		try{
			autoTime = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.System.AUTO_TIME);
		}catch ( Exception e ) {
			Log.e(TAG, ""+e.getMessage());
		}
		// A null value means the setting was never stored. The default is written back so later
		// reads find it, and the same pattern follows for 12/24 and date format.
		if ( autoTime == null ) {
			autoTime = "1";
			android.provider.Settings.System.putString(ctx.getContentResolver(), android.provider.Settings.System.AUTO_TIME, autoTime);
		}
		
		try{
			time12_24 = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.System.TIME_12_24);
		}catch ( Exception e ){
			Log.e(TAG, ""+e.getMessage());
		}
		if ( time12_24 == null ) {
			time12_24 = "24";
			android.provider.Settings.System.putString(ctx.getContentResolver(), android.provider.Settings.System.TIME_12_24, time12_24);
		}
		
		try{
			dateFormat = android.provider.Settings.System.getString(ctx.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
		}catch ( Exception e ){
			Log.e(TAG, ""+e.getMessage());
		}
		if ( dateFormat == null ) {
			dateFormat = format1;
			android.provider.Settings.System.putString(ctx.getContentResolver(), android.provider.Settings.System.DATE_FORMAT, dateFormat);
		}
		
		Log.i(TAG, "autoTime = "+autoTime+" time12_24 = "+time12_24+" dateFormat = "+dateFormat);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_datetime_layout, this);
		auto_container = (LinearLayout) findViewById(R.id.auto_container);
		manual_container = (LinearLayout) findViewById(R.id.manual_container);
		pickButtonsContainer = (LinearLayout) findViewById(R.id.pickButtonsContainer);
		buttonAuto = (ToggleButton) findViewById(R.id.buttonAuto);
		buttonManual = (ToggleButton) findViewById(R.id.buttonManual);
		mDateDisplay = (EditText) frame.findViewById(R.id.dateDisplay);
		mPickDate = (Button) frame.findViewById(R.id.pickDate);
		mPickTime = (Button) frame.findViewById(R.id.picktime);
		
		// Attached before the initial setChecked, so the callback sets the auto and manual
		// container visibility for the starting state.
		buttonAuto.setOnCheckedChangeListener(this);
		buttonManual.setOnCheckedChangeListener(this);
		
		if ( autoTime.equals("1") ) {
			buttonAuto.setChecked(true);
		}
		else{
			buttonManual.setChecked(true);
		}
		
		mPickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsDialogs.showDialog(ctx, 1006);
			}
		});

		// add a click listener to the button
		mPickTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( flag24 )
					SettingsDialogs.showDialog(ctx, 1007);
				else
					SettingsDialogs.showDialog(ctx, 1008);
			}
		});

		button_ampm = (ToggleButton) frame.findViewById(R.id.button_ampm);
		button_24h = (ToggleButton) frame.findViewById(R.id.button_24h);
		button_ampm.setOnCheckedChangeListener(this);
		button_24h.setOnCheckedChangeListener(this);

		// Any value other than "24", such as "12", selects the AM/PM toggle.
		if ( time12_24.equals("24") )
			button_24h.setChecked(true);
		else 
			button_ampm.setChecked(true);

		/*
		 * fill content gmt titles
		 */
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Each ID gets one entry in the same order, so a spinner position indexes timezoneIDList
		// directly in onItemSelected.
		final String[] timezoneIDList = TimeZone.getAvailableIDs();
		ArrayList<String> timezoneArrayList = new ArrayList<String>(); 
		
		for ( int i = 0; i < timezoneIDList.length; i++ ) {
			timezoneArrayList.add(getTimezoneString(timezoneIDList[i]));
		}
		
		for ( int i = 0; i < timezoneArrayList.size(); i++ )
			adapter.add(timezoneArrayList.get(i));
		
		Spinner timezoneSpinner = (Spinner) findViewById(R.id.gmtSpinner);
		timezoneSpinner.setAdapter(adapter);
		timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The default zone is changed first, so Calendar.getInstance reads its fields in
				// the chosen zone. Those fields are passed so updateDisplay stores them, and
				// updateSystem true makes it set the system zone and broadcast the time.
				TimeZone.setDefault(TimeZone.getTimeZone(timezoneIDList[pos]));
				
				c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHours = c.get(Calendar.HOUR_OF_DAY);
				mMinutes = c.get(Calendar.MINUTE);
				c.setTimeZone(TimeZone.getTimeZone(timezoneIDList[pos]));
				updateDisplay(mYear, mMonth, mDay, mHours, mMinutes, c, true);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Matches formatted strings, so the entry for the current default zone is preselected.
		for ( int i = 0; i < timezoneArrayList.size(); i++ )
			if ( timezoneArrayList.get(i).equals(getTimezoneString(TimeZone.getDefault().getID())) )
				timezoneSpinner.setSelection(i);
		
		updateDisplay(mYear, mMonth, mDay, mHours, mMinutes, c, false);
	}
	
	public boolean get24h() {
		return (flag24);
	}
	
	/**
	 * A new array in the order year, zero-based month, day, hours, minutes; in 12-hour mode hours
	 * run 0 to 11.
	 */
	public int[] getValues() {
		final int mList[] = {mYear, mMonth, mDay, mHours, mMinutes};
		return (mList);
	}
	
	/**
	 * A negative year keeps the stored date, and a negative h keeps the stored hours and minutes.
	 * A non-null calendar still recomputes hours from itself, while minutes come from m or
	 * storage. When updateSystem is true, the zone of c goes to AlarmManager and its instant in
	 * milliseconds is broadcast as extra "millis" before the display is built.
	 */
	public void updateDisplay(int year, int month, int day, int h, int m, Calendar c, boolean updateSystem) {
		
		Log.i("--------------------------", "--------------------------");
		Log.i("DATE LAYOUT", "UPDATE DISPLAY: "+year+"-"+month+"-"+day );
		Log.i("--------------------------", "--------------------------");
		
		if ( updateSystem ) {
			try{	
				Log.i("--------------------------", "--------------------------");
				Log.i("UPDATE SYSTEM CLOCK", "UPDATE SYSTEM CLOCK" );
				Log.i("--------------------------", "--------------------------");
				AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
				alarm.setTimeZone(c.getTimeZone().getID());
				
				Intent intent = new Intent("android.intent.action.SET_TIME_MILLIS");
				intent.putExtra("millis", c.getTimeInMillis());
				VimarSettingsActivity.getInstance().sendBroadcast(intent);
			}catch ( Exception e ) {
				e.printStackTrace();
				Log.i("ERROR UPDATE SYSTEM CLOCK", e.getMessage() );
			}
		}
		
		if (year > -1){
			mYear = year;
			mMonth = month;
			mDay = day;
		}
		if (h > -1) {
			mHours = h;
			mMinutes = m;
		}
		if ( c != null ) {
			int hour24 = c.get(Calendar.HOUR_OF_DAY);
			// Calendar.HOUR runs 0 to 11, so it differs from HOUR_OF_DAY from 12:00 on. For
			// example, 15:07 gives hour12 3 and "PM", shown as "03:07 PM", while 09:30 gives equal
			// values and "AM".
			if(!(flag24)) {
				int hour12 = c.get(Calendar.HOUR);
				am_pm = "AM";
				if (hour24 != hour12)
					am_pm = "PM";
				
				mHours = hour12;
			}
			else {
				am_pm = null;
				mHours = hour24;
			}
		}
		
		// The text is always day/month/year, then two spaces and the time, with each field padded
		// to two digits; day 5 with mMonth 2 begins "05/03/".
		StringBuilder builder = new StringBuilder();
		
		if( mDay < 10)
			builder.append("0").append(mDay).append("/");
		else
			builder.append(mDay).append("/");
		
		// Because mMonth is zero-based, values below 9 display as 1 to 9 and need padding: mMonth
		// 8 shows "09" and mMonth 9 shows "10".
		if( mMonth < 9)
			builder.append("0").append(mMonth + 1).append("/");
		else
			builder.append(mMonth + 1).append("/");
		
		builder.append(mYear).append("  ");
		
		if(mHours < 10)
			builder.append("0").append(mHours).append(":");
		else
			builder.append(mHours).append(":");
		
		if (mMinutes < 10)
			builder.append("0").append(mMinutes);
		else
			builder.append(mMinutes);
		
		if(am_pm != null)
			builder.append(" ").append(am_pm);
		
		mDateDisplay.setText(builder);
	}
	
	/**
	 * The raw offset excludes daylight saving. It becomes whole seconds, hours truncate toward
	 * zero and minutes take the absolute remainder. For example, -12600000 ms gives -12600 s, hour
	 * -3, remainder -1800 s, 30 minutes, so "(GMT-3:30) id"; 20700 s gives "(GMT+5:45) id". %+d
	 * always prints the sign.
	 */
	private String getTimezoneString(String id) {
	    TimeZone mTimeZone = TimeZone.getTimeZone(id);
	    int offset = mTimeZone.getRawOffset()/ 1000;
	    int hour = offset / 3600;
	    int minutes = Math.abs(offset % 3600) / 60;
	 
	    return String.format("(GMT%+d:%02d) %s", hour, minutes, id);
	}

	@Override
	public void saveChanges() {
		
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each pair behaves as a radio pair. Checking one unchecks the other, whose own callback
		// then sees the first still checked and does nothing. Unchecking the only checked one by
		// tapping it re-checks it. Auto hides the manual controls and date display and writes "1"
		// to auto_time; manual does the opposite with "0".
		if ( buttonView == buttonAuto ) {
			if ( isChecked == true ) {
				manual_container.setVisibility(View.GONE);
				buttonManual.setChecked(false);
				auto_container.setVisibility(View.VISIBLE);
				pickButtonsContainer.setVisibility(View.GONE);
				Settings.System.putString(ctx.getContentResolver(), "auto_time", "1");
				mDateDisplay.setVisibility(View.INVISIBLE);
			}
			else if ( !buttonAuto.isChecked() && !buttonManual.isChecked() )
				buttonAuto.setChecked(true);
		}
		else if ( buttonView == buttonManual ) {
			if ( isChecked == true ) {
				auto_container.setVisibility(View.GONE);
				buttonAuto.setChecked(false);
				manual_container.setVisibility(View.VISIBLE);
				pickButtonsContainer.setVisibility(View.VISIBLE);
				Settings.System.putString(ctx.getContentResolver(), "auto_time", "0");
				mDateDisplay.setVisibility(View.VISIBLE);
			}
			else if ( !buttonAuto.isChecked() && !buttonManual.isChecked() )
				buttonManual.setChecked(true);
		}
		else if ( buttonView == button_ampm ) {
			if ( isChecked == true ) {
				// Passing -1 everywhere keeps the stored date and minutes, so only hours and AM/PM
				// are recomputed from a fresh calendar. The setting is written as "12" or "24",
				// the values the constructor checks.
				DateTimeLayout.flag24 = false;
				button_24h.setChecked(false);
				android.provider.Settings.System.putString(ctx.getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
				updateDisplay(-1, -1, -1, -1, -1, Calendar.getInstance(), false);
			}
			else if ( !button_24h.isChecked() && !button_ampm.isChecked() )
				button_ampm.setChecked(true);
		}
		else if ( buttonView == button_24h ) {
			if ( isChecked == true ) {
				DateTimeLayout.flag24 = true;
				button_ampm.setChecked(false);
				android.provider.Settings.System.putString(ctx.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
				updateDisplay(-1, -1, -1, -1, -1, Calendar.getInstance(), false);
			}
			else if ( !button_24h.isChecked() && !button_ampm.isChecked() )
				button_24h.setChecked(true);
		}
	}

	@Override
	public void resume() {
		
	}
}
