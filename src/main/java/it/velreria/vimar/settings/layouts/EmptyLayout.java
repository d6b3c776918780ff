/*
 * Fills a settings slot with the static settings_frame_layout view. Every SwitchableLayout
 * callback and every click is a no-op, so there is nothing to save or restore.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import it.velreria.vimar.MainModule.R;

public class EmptyLayout extends SwitchableLayout implements View.OnClickListener {

	
	
	public EmptyLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated frame as a child of this view.
		inflater.inflate( R.layout.settings_frame_layout, this );
		
	}

	@Override
	public void onClick(View v) {
		// do nothing
		
	}

	@Override
	public void destroy() {
		// do nothing
		
	}

	@Override
	public void saveChanges() {
		// do nothing
		
	}

	@Override
	public void resume() {
		// do nothing
		
	}

}
