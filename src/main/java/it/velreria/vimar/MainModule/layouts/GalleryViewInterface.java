package it.velreria.vimar.MainModule.layouts;

import android.view.View;

import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;

/**
 * Menu view inside a GalleryLayoutInterface; updateItems picks which items show from the father
 * id, and each item's title is chosen for the current locale.
 */
public interface GalleryViewInterface {
	
	/**
	 * Build the gallery using the already settle main menu tree
	 */
	public void build();
	
	
	/**
	 * return the number of items inside the tree 
	 * @return The number of items
	 */
	public int getItemsCount();
	
	
	/**
	 * Update the items shown for the given father id
	 * @param interfaceParser
	 * @param fatherId
	 */
	public void updateItems(InterfaceParser interfaceParser, String fatherId);
	
	
	/**
	 * Set the click listener for menu's items
	 * @param listener
	 */
	public void setItemsClickListener(View.OnClickListener listener);
	
	/**
	 * Return the title of the item in the current locale
	 * @param menuItem
	 * @return the localized title
	 */
	public String getTitleByLocale (InterfaceMenuItem menuItem);
	
	
	/**
	 * Clean up of the view stack
	 */
	public void cleanUp();
	
}
