package it.velreria.vimar.dmengine.module.sdk.libmodule.dataclasses;

import java.util.ArrayList;

/**
 * Represents all the packages available for purchase. Accepts only relational objects like service and renewal package 
 *
 */
public class RenewalPackagesPackage {
	/**
	 * This is the package id
	 * <b>important</b>
	 */ 
	private String id;
	
	/**
	 * This is the name to show to user. It's the name that the module must use in a dropdown onscreen spinner.
	 */ 
	private String name;
	
	/**
	 * This is a tag value to be internally represented and used for seeing the message to be shown to user 
	 * in the specific moment.
	 * 
	 */
	private String titleInterTagValue;
	
	/**
	 * Accepts all the services that have a relation with that package. The ID of the service must be unique on the returned list.
	 */
	private ArrayList<RenewalPackagesService> services = new ArrayList<RenewalPackagesService>();
	
	/**
	 * Accepts all the renewal values that have a relation with that packages. The renewal is the real product bought on the market.
	 */
	private ArrayList<RenewalPackagesRenewal> renewals = new ArrayList<RenewalPackagesRenewal>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitleInterTagValue() {
		return titleInterTagValue;
	}

	public void setTitleInterTagValue(String titleInterTagValue) {
		this.titleInterTagValue = titleInterTagValue;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller change this package.
	 */
	public ArrayList<RenewalPackagesService> getServices() {
		return services;
	}

	/**
	 * Replaces the list. Passing null makes a later addService throw NullPointerException.
	 */
	public void setServices(ArrayList<RenewalPackagesService> services) {
		this.services = services;
	}

	/**
	 * Nothing checks for duplicates. The caller has to keep service ids unique, as the field
	 * comment requires.
	 */
	public void addService(RenewalPackagesService service) {
		this.services.add(service);
	}

	/**
	 * Same rules as the services list: getRenewals returns the live list, and addRenewal appends
	 * without checking for duplicates.
	 */
	public ArrayList<RenewalPackagesRenewal> getRenewals() {
		return renewals;
	}

	public void setRenewals(ArrayList<RenewalPackagesRenewal> renewals) {
		this.renewals = renewals;
	}

	public void addRenewal(RenewalPackagesRenewal renewal) {
		this.renewals.add(renewal);
	}
}
