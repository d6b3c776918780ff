package it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses;

/**
 * A renewal of a package: the product bought on the market, with its price.
 */
public class RenewalPackagesRenewal {
	
	private String id;
	private String price;
	private String currency;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
