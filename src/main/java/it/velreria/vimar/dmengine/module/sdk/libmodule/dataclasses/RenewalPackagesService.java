package it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses;

/**
 * A service related to a renewal package.
 */
public class RenewalPackagesService {
	
	private String id;
	
	public void setId(String id) {
		this.id = id;
	}
}
