package it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses;

/**
 * <b>NOME:</b><br>
 * Classe per la gestione di una tabella dell'elenco delle lingue del XML dell'interfaccia.
 */
public class InterfaceLanguage {
	/**
	 * Without an equals or hashCode override, two languages with the same id are still different
	 * objects.
	 */
	private String id;
	private String interTagValue;
	
	//-------------------------------------------------------------
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	//-------------------------------------------------------------
	public String getInterTagValue() {
		return interTagValue;
	}
	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}
	
}
