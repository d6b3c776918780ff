/*
 * A RelativeLayout that adds no behavior; its constructors pass straight to the framework ones, so
 * it can be created in code or inflated from XML.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainHolderLayout extends RelativeLayout {

	public MainHolderLayout(Context context) {
		super(context);
	}

	public MainHolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainHolderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
