package it.velreria.vimar.MainModule.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.velreria.vimar.MainModule.layouts.GridElementLayout;

import java.util.ArrayList;

/**
 * Hands the GridView the element views GridGallery built: their ids (item indexes) and click
 * listeners are set on these very objects, so they are never recycled or inflated here.
 */
public class GridItemAdapter extends BaseAdapter {
	private ArrayList<GridElementLayout> items;

	public GridItemAdapter(Context context, ArrayList<GridElementLayout> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position);
	}
}
