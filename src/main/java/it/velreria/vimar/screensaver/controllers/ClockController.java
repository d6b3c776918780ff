/*
 * Shows the current time and a two-line date on a ClockView each time updateView is called. The
 * time and date formats and the 24-hour setting are read again on every call. The date text is
 * split into words, re-capitalised and joined again, and an AM/PM label is set only in 12-hour
 * mode.
 */
package it.velreria.vimar.screensaver.controllers;

import android.content.Context;
import android.text.format.DateFormat;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.screensaver.views.ClockView;

import java.util.Calendar;

public class ClockController extends BaseController implements ClockView.ClockViewEvents{

	private String mDateFormat;
    private String mTimeFormat;
    private Calendar mCalendar;
    private static final String FORMAT_24_HOURS = "kk"+"."+"mm";
    private static final String FORMAT_12_HOURS = "h"+"."+"mm";
    private Context context;
    private String mAM;
    private String mPM;
       
    public ClockController (Context context) {
    	super(context, 0);
    	this.context = context;
    }
    
    /**
     * Reading the format resource and the 24-hour setting on every update lets a change to the
     * system setting show up without a new controller.
     */
    private void reinit() {
		mDateFormat = context.getString(R.string.date_format);
		mTimeFormat = is24HourMode(context) ? FORMAT_24_HOURS : FORMAT_12_HOURS;
		mCalendar = Calendar.getInstance();
    	mAM = "AM";
    	mPM = "PM";
    }
    
	@Override
	public void updateView () {
		
		reinit();
		
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		
		CharSequence time = DateFormat.format(mTimeFormat, mCalendar);
		CharSequence date = DateFormat.format(mDateFormat, mCalendar);
		
		// The date_format resource must produce at least four space-separated words (weekday, day
		// number, month, year), or the index lookups below throw; for example "MONDAY 5 MARCH
		// YEAR" becomes "Monday" on one line and "5 March Year" on the next.
		String split[] = date.toString().split(" ");
		
		String day = camelCaseFormat(split[0]);
		String dayNumber = split[1];
		String month = camelCaseFormat(split[2]);
		String year = camelCaseFormat(split[3]);
		
		CharSequence dateParsed = new StringBuilder(day).append("\n").append(dayNumber).append(" ").append(month).append(" ").append(year).toString();
		
		((ClockView) screenView).setTime(time);
		((ClockView) screenView).setDate(dateParsed);
		
		// In 24-hour mode the label is set to an empty string, which clears any AM/PM text left
		// from an earlier 12-hour update.
		if (!is24HourMode(context)) {
	        final boolean isMorning = mCalendar.get(Calendar.AM_PM) == Calendar.AM;
	        ((ClockView) screenView).setAmPm(isMorning? mAM : mPM);
	    } else {
	    	((ClockView) screenView).setAmPm("");
	    }
	}

	private static boolean is24HourMode(final Context context) {
        return DateFormat.is24HourFormat(context);
    }
	
	/**
	 * Upper-cases the first character and lower-cases the rest, so "mARCH" becomes "March"; an
	 * empty word throws.
	 */
	private String camelCaseFormat(String toConvert) {
		return new StringBuilder(toConvert.toUpperCase().substring(0, 1)).append(toConvert.toLowerCase().substring(1)).toString();
	}

}
