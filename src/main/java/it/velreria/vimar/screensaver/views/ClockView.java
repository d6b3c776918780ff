/*
 * Screensaver clock widget: the constructor inflates the clock layout into this LinearLayout and
 * caches its three text fields, and callers then push and read the time, date and AM/PM text
 * through the accessors. The constructor must finish before any accessor runs, because each
 * accessor works on one of those cached fields.
 */
package it.velreria.vimar.screensaver.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;

public class ClockView extends LinearLayout {

    public static interface ClockViewEvents {

    }

    private TextView timeTextView;
    private TextView ampmTextView;
    private TextView dateTextView;


    public ClockView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated children to this view, which is why the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.screensaver_clock_view, this, true);

        timeTextView = (TextView) findViewById(R.id.Time);
        dateTextView = (TextView) findViewById(R.id.Date);
		// findViewById returns null when the layout has no such id, and the matching getter and
		// setter would then throw NullPointerException.
		ampmTextView = (TextView) findViewById(R.id.AM_PM);
    }

    public CharSequence getTime() {
        return timeTextView.getText();
    }

    public void setTime(CharSequence newTime) {
        timeTextView.setText(newTime);
    }

    public CharSequence getDate() {
        return dateTextView.getText();
    }

    public void setDate(CharSequence newDate) {
        dateTextView.setText(newDate);
    }

    public CharSequence getAmPm() {
        return ampmTextView.getText();
    }
    

    public void setAmPm(String newAmPm) {
    	ampmTextView.setText(newAmPm);
    }

}
