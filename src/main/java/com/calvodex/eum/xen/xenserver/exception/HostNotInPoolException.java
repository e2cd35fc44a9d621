package com.calvodex.eum.xen.xenserver.exception;

/**
 * Thrown by a pool connection (XenConnection with pool checking) to a host that belongs to no
 * resource pool: its pool has no name.
 */
public class HostNotInPoolException extends Exception {

	public HostNotInPoolException(String message) {
		super(message);
	}
}
