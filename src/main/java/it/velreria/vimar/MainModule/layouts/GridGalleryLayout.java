/*
 * Holds one GridGallery pinned to the top, sized from the theme's menu width and height, and
 * passes cleanUp and item updates through to it.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;


public class GridGalleryLayout extends RelativeLayout implements GalleryLayoutInterface {
	private ThemeParser themeParser;
	GridGallery gallery;
	
	public GridGalleryLayout(Context context,ThemeParser themeParser, InterfaceParser interfaceParser,String fatherId) 
	{
		super(context);
		this.themeParser = themeParser;
		gallery = new GridGallery(this.getContext(), this.themeParser, interfaceParser, fatherId);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		// The size strings are parsed without a catch, so a non-numeric theme value throws from
		// the constructor.
		LayoutParams galleryHolderParams = new RelativeLayout.LayoutParams(Integer.parseInt(themeParser.getMenuWidth()),Integer.parseInt(themeParser.getMenuHeight()));
		galleryHolderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(gallery,galleryHolderParams);
		
		
	}
	public void cleanUp()
	{
		// The gallery releases its tiles first; then this holder drops it, and gc only asks the
		// runtime to collect.
		gallery.cleanUp();
		removeAllViews();
		System.gc();
	}
	public void updateGalleryItems(InterfaceParser interfaceParser,String fatherId)
	{
		gallery.updateItems(interfaceParser, fatherId);
	}
	/**
	 * The three framework constructors leave gallery null, so on such instances getGallery returns
	 * null and cleanUp and updateGalleryItems throw.
	 */
	public GridGalleryLayout(Context context) {
		super(context);
	}

	public GridGalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridGalleryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridGallery getGallery() {
		return gallery;
	}
	@Override
	public RelativeLayout getView() {
		return this;
	}
	
	
}
