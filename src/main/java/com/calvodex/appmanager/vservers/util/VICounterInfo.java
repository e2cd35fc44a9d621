package com.calvodex.appmanager.vservers.util;

/**
 * One performance counter a vCenter or ESX host publishes: its full name
 * (group.name.rollup), its id on that server and its roll-up type.
 */
public class VICounterInfo {
	public String name;
	public int id;
	public String rollupType;
}
