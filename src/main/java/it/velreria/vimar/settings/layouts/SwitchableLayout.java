package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Defines a generic switchable layout.
 */
public abstract class SwitchableLayout extends LinearLayout implements SwitchableInterface{

	/**
	 * Instantiates a new switchable layout.
	 *
	 * @param context the context
	 */
	public SwitchableLayout(Context context) 
	{
		// resume is declared in SwitchableLayout rather than in SwitchableInterface, so every
		// SwitchableLayout subclass must provide it.
		super(context);
	}
	
	/**
	 * Instantiates a new switchable layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SwitchableLayout(Context context, AttributeSet attrs) 
	{
		// This constructor lets subclasses be inflated from XML. SaveConfLayout uses only the
		// context constructor.
		super(context, attrs);
	}
	
	/**
	 * Saves the changes made on the layout.
	 */
	public abstract void saveChanges();
	
	/**
	 * Releases resources.
	 */
	public abstract void destroy();
	
	/**
	 * Resumes the layout.
	 */
	public abstract void resume();

}
