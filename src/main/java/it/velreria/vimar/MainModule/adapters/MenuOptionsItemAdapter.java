/*
 * Renders each menu item as a list row whose only child is a bold white TextView holding the
 * item's title in the device language. getView reuses the inflated row shell but rebuilds its
 * content on every call. It paints a row with the constructor's bgColor only when its position is
 * the ListView's checked position. getTitleByLocale maps each language to its title text and falls
 * back to the item's default title when the current language has no non-empty entry.
 */
package it.velreria.vimar.MainModule.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTitle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class MenuOptionsItemAdapter extends ArrayAdapter<InterfaceMenuItem> {
	private ArrayList<InterfaceMenuItem> items;
	private int bgColor=0;

	public MenuOptionsItemAdapter(Context context, int textViewResourceId, ArrayList<InterfaceMenuItem> items, int bgColor) {
		super(context, textViewResourceId,  items);
		this.items = items;
		this.bgColor=bgColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = convertView;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (v == null)
			v = mInflater.inflate(R.layout.row, null);		

		RelativeLayout rl= (RelativeLayout)v.findViewById(R.id.rowBase);
		// A recycled row still holds the TextView from its previous use, so its children are
		// removed before a new one is added.
		rl.removeAllViews();
		rl.setBackgroundColor(0);

		TextView text = new TextView(getContext());		
		InterfaceMenuItem o = items.get(position);

		// A null item leaves the row cleared, with whatever background `v` had from its last use.
		if (o != null) {


			text.setText(getTitleByLocale(o));
			text.setTextSize(18);
			text.setTextColor(Color.WHITE);
			text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.setMargins(12, 12, 12, 12);


			rl.addView(text, textParams);

			// Requires the adapter to be attached to a ListView, since the cast fails otherwise.
			// With nothing checked, getCheckedItemPosition returns INVALID_POSITION, so every row
			// gets background 0.
			if (position == ((ListView)parent).getCheckedItemPosition() ) {
				
				v.setBackgroundColor(bgColor);

			} else 
				v.setBackgroundColor(0);
		}

		return v;
	}
	
	public String getTitleByLocale(InterfaceMenuItem item) {
		String value = item.getTitle();
		Locale locale = Locale.getDefault();
		String prefix = "";

		try {
			// Two-letter language code, e.g. "it"; a locale without one leaves no translation.
			prefix = locale.getLanguage();
		} catch (Exception e) {
			prefix = "";
		}

		Hashtable<String, String> translations = new Hashtable<String, String>();		
		InterfaceTitle element;

		// Hashtable.put throws NullPointerException on a null language or text, and a repeated
		// language keeps its last text.
		for (int i = 0; i < item.getTitles().size(); i++) {
			element = (InterfaceTitle) item.getTitles().get(i);
			translations.put(element.getLang(), element.getInterTagValue());
		}

		// Example: with locale "it" and titles {en: "Settings", it: "Impostazioni"} the result is
		// "Impostazioni"; with {it: ""} the default title from getTitle() is kept.
		if (!(prefix.equals("")) && translations.containsKey(prefix)
				&& translations.get(prefix) != null) {
			String temp = translations.get(prefix);
			if (!(temp == null) && !(temp.equals(""))) {
				value = temp;
			}
		}

		Log.d("Translation = ", value);
		return value;
	}
}
