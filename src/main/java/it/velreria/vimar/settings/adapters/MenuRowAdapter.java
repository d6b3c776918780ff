/*
 * List adapter for settings menu rows: each row shows one string from the given list, and its
 * background shows whether that string is the current selection held in CurrentState. A flag set
 * at construction picks whether rows are compared with the sub-menu selection or the top-level
 * menu selection, so one class serves both lists.
 */
package it.velreria.vimar.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.settings.beans.CurrentState;

import java.util.ArrayList;

public class MenuRowAdapter extends ArrayAdapter<String> {

	/**
	 * Per instance, tied to the context passed to this adapter.
	 */
	private LayoutInflater inflater = null;

	private ArrayList<String> items;
	private boolean isSubMenuItem = false;

	public MenuRowAdapter(Context context, int textViewResourceId, ArrayList<String> objects, boolean flag_sub_menu) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		items = objects;
		isSubMenuItem = flag_sub_menu;
	}

	public int getCount() {
		// A null list gives an empty list view, so getItem and getView are never asked for a row.
		return (items != null) ? items.size() : 0;
	}

	public long getItemId(int position) {
		// The position serves as the row id, so a row's id changes if items are inserted or
		// removed before it.
		return position;
	}

	public String getItem(int position) {
		return items.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Recycled rows skip inflation, so each branch below must set the background
			// explicitly; otherwise a reused row would keep the highlight of the row it showed
			// before.
			convertView = inflater.inflate(R.layout.settings_menu_row, null);
		} 		
		
		
		TextView tv = (TextView) convertView.findViewById(R.id.item_name);
		
		String item_name = (String) items.get(position);
		// A null entry is shown as blank text and keeps the equals calls below from throwing
		// NullPointerException.
		if(item_name == null) item_name = "";

		tv.setText(item_name);		

		if(isSubMenuItem) {
			// Example: with currentSelected_SubMenuItem set to "Network", only the row whose text
			// is exactly "Network" gets the _over background. The match is case-sensitive, and
			// every other row gets the plain background.
			if(item_name.equals(CurrentState.currentSelected_SubMenuItem)) { 
				convertView.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_170x60_over);
			} else {
				convertView.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_170x60); 
			}		
		} else {
			if(item_name.equals(CurrentState.currentSelected_MenuItem)) { 
				convertView.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_170x60_over);
			} else {
				convertView.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_170x60); 
			}
		}

		
		return convertView;
	}
}
