package com.me.apm.server.siebel.datacollection;

/**
 * The srvrmgr command for a Siebel server cannot be built (a setting it needs is missing).
 */
public class SiebelException extends Exception {
	public SiebelException(String message) {
		super(message);
	}
}
