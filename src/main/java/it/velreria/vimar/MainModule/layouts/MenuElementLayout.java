/*
 * Builds one menu entry: a button showing the icon drawable, with a bold label of up to two lines
 * pinned to its bottom edge, plus a notification badge placed at fixed margins over it. The
 * constructor assembles both containers once. After that, showNotification toggles the badge,
 * setBackgroundDrawable swaps the icon and cleanUp detaches the views. The layout intercepts every
 * touch and forwards it to the inner button, so the button draws its pressed state while the click
 * is reported on this layout. Focus that reaches the layout is handed on to the button.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;

public class MenuElementLayout extends RelativeLayout {

	private TextView text;
	private Button icon;
	/**
	 * Stored only for isVisible; a false value also hides the button container and the badge when
	 * the entry is built.
	 */
	private boolean visible = true;
	private String package_name;
	private RelativeLayout buttonContainer;
	private RelativeLayout notifyContainer;

	public MenuElementLayout(Context context, Drawable icon_btn, int width, int height, String label, ThemeParser parser, boolean notification, boolean visible, String package_name) {
		super(context);

		setGravity(Gravity.CENTER);

		this.icon = new Button(getContext());
		this.icon.setFocusable(true);
		this.icon.setFocusableInTouchMode(true);
		// A fixed id is needed because the label's ALIGN_LEFT and ALIGN_RIGHT rules refer to the
		// button by id; with no id those rules would have nothing to align to.
		this.icon.setId(100);
		this.icon.setBackground(icon_btn);
		
		this.text = new TextView(getContext());
		this.text.setText(label);
		this.text.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		
		this.text.setMaxLines(2);
		this.text.setGravity(Gravity.CENTER);

		this.visible = visible;
		this.package_name = package_name;

		buttonContainer = new RelativeLayout(getContext());

		RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(width, height);
		container_params.addRule(ALIGN_PARENT_TOP);

		// The button is given the same width and height as its container, so CENTER_VERTICAL only
		// matters if the container is laid out smaller.
		RelativeLayout.LayoutParams button_params = new RelativeLayout.LayoutParams(width, height);
		button_params.addRule(CENTER_VERTICAL);

		RelativeLayout.LayoutParams label_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		label_params.addRule(CENTER_HORIZONTAL);
		label_params.addRule(ALIGN_LEFT, this.icon.getId());
		label_params.addRule(ALIGN_RIGHT, this.icon.getId());
		label_params.addRule(ALIGN_PARENT_BOTTOM);

		// 14 stays the size whenever getMenuFontSize throws, and also when parser is null, since
		// the resulting NullPointerException is caught too.
		float txtSize = 14;
		try {
			txtSize = parser.getMenuFontSize();
		} catch (Exception e) {
			/* On error we keep the default font size */
		}
		this.text.setTextSize(txtSize);

		buttonContainer.addView(this.icon, button_params);
		buttonContainer.addView(this.text, label_params);

		ImageView notificationIV = new ImageView(getContext());
		notificationIV.setBackgroundResource(R.drawable.icon_notify);

		notifyContainer = new RelativeLayout(getContext());

		RelativeLayout.LayoutParams notificationIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		notificationIconParams.addRule(ALIGN_PARENT_TOP);
		// The badge is positioned by absolute margins from the top-left of this layout (130
		// across, 20 down), not relative to the icon.
		notificationIconParams.setMargins(130, 20, 0, 0);

		notifyContainer.addView(notificationIV);

		this.addView(buttonContainer, container_params);
		this.addView(notifyContainer, notificationIconParams);

		// The hidden entry stays in its parent; only its inner content is removed from layout.
		if (!visible)
			buttonContainer.setVisibility(View.GONE);

		// The badge is shown only when the entry is visible and a notification is pending. Any
		// other combination leaves it GONE.
		if (visible && notification)
			notifyContainer.setVisibility(View.VISIBLE);
		else
			notifyContainer.setVisibility(View.GONE);
	}

	public String getPackageName() {
		return this.package_name;
	}

	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * This toggles the badge on the flag alone, without consulting the visible field the
	 * constructor checked.
	 */
	public void showNotification(boolean flag) {
		if (notifyContainer != null) {
			if (flag) 
				notifyContainer.setVisibility(View.VISIBLE);
			else 
				notifyContainer.setVisibility(View.GONE);
		}
	}

	public void cleanUp() {
		buttonContainer.removeAllViews();
		this.removeAllViews();
	}

	/**
	 * This redirects background changes to the icon button, so the layout's own background is
	 * never set through this call.
	 */
	@Override
	public void setBackgroundDrawable(Drawable d) {
		icon.setBackground(d);
	}

	/**
	 * The method always returns true, so this layout consumes the whole gesture. Any ACTION_UP
	 * fires performClick, wherever the finger is lifted.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {			
			icon.dispatchTouchEvent(event);
			if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				performClick();
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * Every event is intercepted, so the child button never gets touches directly; they reach it
	 * only through the forwarding in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (gainFocus) {
			icon.requestFocus();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
