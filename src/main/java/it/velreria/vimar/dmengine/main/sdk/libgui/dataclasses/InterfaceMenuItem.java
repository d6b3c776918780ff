/*
 * Stores one menu entry as plain string attributes plus a titles list and optional module, browser
 * and embedded parts, filled either field by field through the setters or in one go from a
 * key-value map. The map constructor matches each key against the constant names of
 * MENUITEM_PARAMS and routes the value to the matching setter, so map keys must spell those names
 * exactly. The no-argument constructor prepares an empty titles list for addTitle, while the map
 * constructor leaves titles unset unless the map supplies them.
 */
package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * <b>NOME:</b><br>
 * Classe per la gestione di una tabella dell'elenco del menu del XML dell'interfaccia.
 */
public class InterfaceMenuItem {
	//ATTRIBUTI---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private 			String 						 id;
	/**
	 * The flag-like fields (hidden, configurable, notifiable, manageSubscription, onDemand) are
	 * kept as raw strings; nothing here parses or checks their values.
	 */
	private 			String 						 fatherId;
	private 			String 						 hidden;
	private 			String 						 themeId;
	private 			String 						 imgIconId;
	private 			String 						 imgIconOverId;
	private 			String 						 service;
	private 			String 						 title;
	private 			String 						 configurable;
	private 			String 						 notifiable;
	private 			String 						 manageSubscription;
	private 			String 						 onDemand;
	private 			ArrayList<InterfaceTitle>   titles;
	private InterfaceModule module;
	private InterfaceBrowser browser;
	private InterfaceEmbedded embedded;
	
	/**
	 * The constant names double as the map keys read by the map constructor, so renaming a
	 * constant changes which key is accepted; snake_case names such as father_id map onto
	 * camelCase fields such as fatherId.
	 */
	public enum MENUITEM_PARAMS{
		id,
		father_id,
		hidden,
		theme_id,
		img_icon_id,
		img_icon_over_id,
		service,
		title,
		configurable,
		notifiable,
		manage_subscription,
		on_demand,
		titles,
		module,
		browser,
		embedded;
	}
	
	//COSTRUTTORI-------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public InterfaceMenuItem(){
		// Only this constructor creates the titles list, so addTitle works right away on an item
		// built this way.
		titles = new ArrayList<InterfaceTitle>();
	}
	
	/**
	 * Keys are compared with equals, so matching is case-sensitive; unknown keys are skipped, and
	 * each value is cast to its setter's type, so a value of the wrong type throws
	 * ClassCastException. Example: {"id": "5", "father_id": "1"} sets id to "5" and fatherId to
	 * "1" and leaves every other field null, titles included.
	 */
	public InterfaceMenuItem(HashMap<String, Object> map)
	{
		Set<String> keys;
		keys = map.keySet();
		
		for(String key:keys)
		{
			Object value = map.get(key);
			// A null value leaves the field at its default, so a map holding a key with null
			// behaves like a map without that key.
			if(value == null)
				continue;
			
			if(key.equals(MENUITEM_PARAMS.id.name()))
			{
				this.setId((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.father_id.name()))
			{
				this.setFatherId((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.hidden.name()))
			{
				this.setHidden((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.theme_id.name()))
			{
				this.setThemeId((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.img_icon_id.name()))
			{
				this.setImgIconId((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.img_icon_over_id.name()))
			{
				this.setImgIconOverId((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.service.name()))
			{
				this.setService((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.title.name()))
			{
				this.setTitle((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.configurable.name()))
			{
				this.setConfigurable((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.notifiable.name()))
			{
				this.setNotifiable((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.manage_subscription.name()))
			{
				this.setManageSubscription((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.on_demand.name()))
			{
				this.setOnDemand((String)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.titles.name()))
			{
				// Unchecked cast: only the list reference is checked here, so elements of another
				// type surface only when read as InterfaceTitle; the list is stored, not copied,
				// so the caller and this item share it.
				this.setTitles((ArrayList<InterfaceTitle>)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.module.name()))
			{
				this.setModule((InterfaceModule)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.browser.name()))
			{
				this.setBrowser((InterfaceBrowser)value);
				continue;
			}
			if(key.equals(MENUITEM_PARAMS.embedded.name()))
			{
				this.setEmbedded((InterfaceEmbedded)value);
				continue;
			}
		}
	}
	
	//METHODS-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	//-------------------------------------------------------------
	public String getFatherId() {
		return fatherId;
	}
	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
	
	//-------------------------------------------------------------
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	
	//-------------------------------------------------------------
	public String getThemeId() {
		return themeId;
	}
	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	
	//-------------------------------------------------------------
	public String getImgIconId() {
		return imgIconId;
	}
	public void setImgIconId(String imgIconId) {
		this.imgIconId = imgIconId;
	}
	
	//-------------------------------------------------------------
	public String getImgIconOverId() {
		return imgIconOverId;
	}
	public void setImgIconOverId(String imgIconOverId) {
		this.imgIconOverId = imgIconOverId;
	}
	
	//-------------------------------------------------------------
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	
	//-------------------------------------------------------------
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	//-------------------------------------------------------------
	public String getConfigurable() {
		return configurable;
	}
	public void setConfigurable(String configurable) {
		this.configurable = configurable;
	}
	
	//-------------------------------------------------------------
	public String getNotifiable() {
		return notifiable;
	}
	public void setNotifiable(String notifiable) {
		this.notifiable = notifiable;
	}
	
	//-------------------------------------------------------------
	public String getManageSubscription() {
		return manageSubscription;
	}
	public void setManageSubscription(String manageSubscription) {
		this.manageSubscription = manageSubscription;
	}
	
	//-------------------------------------------------------------
	public ArrayList<InterfaceTitle> getTitles() {
		return titles;
	}
	/**
	 * Replaces the list reference; the list passed here is the one addTitle appends to afterwards.
	 */
	public void setTitles(ArrayList<InterfaceTitle> titles) {
		this.titles = titles;
	}
	/**
	 * Requires titles to be non-null: build the item with the no-argument constructor or set a
	 * list first, since the map constructor only sets one when the map carries a titles key.
	 */
	public void addTitle(InterfaceTitle title){
		this.titles.add(title);
	}

	//-------------------------------------------------------------
	public InterfaceModule getModule() {
		return module;
	}
	public void setModule(InterfaceModule module) {
		this.module = module;
	}
	
	//-------------------------------------------------------------
	public InterfaceBrowser getBrowser() {
		return browser;
	}
	public void setBrowser(InterfaceBrowser browser) {
		this.browser = browser;
	}
	
	//-------------------------------------------------------------
	public InterfaceEmbedded getEmbedded() {
		return embedded;
	}
	public void setEmbedded(InterfaceEmbedded embedded) {
		this.embedded = embedded;
	}
	
	//-------------------------------------------------------------
	public String getOnDemand() {
		return onDemand;
	}
	
	public void setOnDemand(String onDemand) {
		this.onDemand = onDemand;
	}
}
