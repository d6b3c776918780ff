/*
 * Bundles a Context with the time and date TextViews so they can be passed as one object. It only
 * holds the references it is given and never updates the views itself.
 */
package it.velreria.vimar.lib.beans;

import android.content.Context;
import android.widget.TextView;

/**
 * The top bar clock of a screen, filled by VimarCommonUtils.updateClock.
 */
public class ClockData {

	private Context context;
	private TextView time;
	private TextView date;

	public ClockData(Context context, TextView time, TextView date) {
		this.context = context;
		this.time = time;
		this.date = date;
	}

	public Context getContext() {
		return context;
	}

	public TextView getTime() {
		return time;
	}

	public TextView getDate() {
		return date;
	}
}
