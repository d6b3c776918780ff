/*
 * Shared selection state for the settings screens, kept in static fields that menu rows, layouts
 * and dialogs read and write directly.
 */
package it.velreria.vimar.settings.beans;

import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.settings.layouts.SwitchableLayout;

import java.util.ArrayList;

public class CurrentState {

	public static String currentSelected_MenuItem = "";	
	public static String currentSelected_SubMenuItem = "";
	public static ArrayList<String> currentSubMenuLabels = null;	
	/**
	 * The dialogs cast this to NetLayout, DateTimeLayout or ConfigWSVLayout, so it must hold the
	 * matching layout before those dialogs open.
	 */
	public static SwitchableLayout currentLayout = null;	
	public static boolean currentSelected_SubMenuItem_HasPolicies = true;
	public static MarketsParser.Market currentSelectedMarket = null;
	public static MarketsParser.MarketCategory currentSelectedMarketCategory = null;
	public static MarketsParser.MarketService currentSelectedMarketService = null;
	
}
