package it.velreria.vimar.MainModule.layouts;

import android.widget.RelativeLayout;

import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;

/**
 * Wraps a GalleryViewInterface; callers place getView() in their layout and call cleanUp() to
 * clear it.
 */
public interface GalleryLayoutInterface {

	/**
	 * return the Relative layout holding gallery
	 * @return RelativeLayout view
	 */
	public RelativeLayout getView();
	
	/**
	 * return the gallery view
	 * @return GalleryViewInterface
	 */
	public GalleryViewInterface getGallery();	
	
	/**
	 * update the menu appearance
	 * @param interfaceParser
	 * @param fatherId
	 */
	public void updateGalleryItems(InterfaceParser interfaceParser, String fatherId);
	
	/**
	 * clean up gallery view
	 */
	public void cleanUp();
}
