/*
 * Wraps a HorizontalMenuArrowGallery in a holder layout whose width comes from the theme's menu
 * width, with the gallery centred inside it. The result is exposed through GalleryLayoutInterface.
 * Item updates and clean-up are forwarded to the gallery, and getView returns this layout itself.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;

public class ArrowGalleryLayout extends RelativeLayout implements GalleryLayoutInterface{
	
	private ImageButton arrowLeft;
	private ImageButton arrowRight;
	private HorizontalMenuArrowGallery gallery;
	private RelativeLayout galleryHolder;
	private ThemeParser themeParser;
	
	
	public ArrowGalleryLayout(Context context) {
		// Only the four-argument constructor creates the gallery and holder; instances built with
		// this or the attribute constructors keep them null, so cleanUp and updateGalleryItems
		// need the four-argument form.
		super(context);
	}
	
	public ArrowGalleryLayout(Context context, ThemeParser themeParser, InterfaceParser interfaceParser, String fatherId){
		super(context);
		this.themeParser = themeParser;
		
		gallery = new HorizontalMenuArrowGallery(getContext(), this.themeParser, interfaceParser, fatherId);
		gallery.setId(100);
		gallery.setBackgroundColor(Color.TRANSPARENT);
		
		LayoutParams mainLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(mainLayoutParams);

		// The theme's menu width must parse as an integer, or construction fails with
		// NumberFormatException. For example, "800" gives a holder 800 pixels wide.
		LayoutParams galleryHolderParams = new LayoutParams(Integer.parseInt(themeParser.getMenuWidth()), RelativeLayout.LayoutParams.WRAP_CONTENT );
		LayoutParams galleryParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		galleryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		galleryHolder = new RelativeLayout(this.getContext());
		galleryHolder.addView(gallery, galleryParams);
		this.addView(galleryHolder, galleryHolderParams);
		
		gallery.requestFocus();
	}
	
	public void cleanUp(){
		// Clean-up runs from the inside out: the gallery first, then the holder's children, then
		// this layout's. Afterwards the `gallery` field still refers to the detached gallery.
		gallery.cleanUp();
		galleryHolder.removeAllViews();
		this.removeAllViews();
		// System.gc only requests a collection; it does not force one.
		System.gc();
	}
	
	/**
	 * update the menu appearance
	 * @param interfaceParser
	 * @param fatherId
	 */
	@Override
	public void updateGalleryItems(InterfaceParser interfaceParser, String fatherId){
		gallery.updateItems(interfaceParser, fatherId);
	}


	public ArrowGalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArrowGalleryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * return the arrow left
	 * 
	 */
	public ImageButton getArrowLeft() {
		return arrowLeft;
	}

	/**
	 * return the arrow right
	 * 
	 */
	public ImageButton getArrowRight() {
		return arrowRight;
	}

	/**
	 * return the gallery
	 * 
	 */
	@Override
	public HorizontalMenuArrowGallery getGallery() {
		return gallery;
	}
	
	@Override
	public RelativeLayout getView(){
		// The class is itself the RelativeLayout that holds the gallery, so it returns itself.
		return this;
	}
	
	
}
