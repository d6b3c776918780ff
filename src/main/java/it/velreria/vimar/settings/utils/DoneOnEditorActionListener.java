package it.velreria.vimar.settings.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Done on a single-line field hides the soft keyboard and leaves the field, so layouts that save
 * on focus change store the text.
 */
public class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.clearFocus();
			return true;
		}
		return false;
	}
}
