package com.calvodex.eum.xen.xenserver.client;

import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.VM;

import java.util.HashMap;
import java.util.Map;

/**
 * The records of a XenConnection's pool: its pools, its hosts and its VMs by uuid. A call that
 * fails throws an IllegalStateException holding the XenAPI error.
 */
public class XenClient {

	private final Connection connection;

	XenClient(Connection connection) {
		this.connection = connection;
	}

	public Map<Pool, Pool.Record> getAllPools() {
		try {
			return Pool.getAllRecords(connection);
		} catch (Exception e) {
			throw new IllegalStateException("pool.get_all_records failed: " + e, e); // No I18N
		}
	}

	/** The hosts of the pool, by uuid. */
	public Map<String, Host.Record> getAllHostRecords() {
		try {
			Map<String, Host.Record> toRet = new HashMap<String, Host.Record>();
			for (Host.Record record : Host.getAllRecords(connection).values()) {
				toRet.put(record.uuid, record);
			}
			return toRet;
		} catch (Exception e) {
			throw new IllegalStateException("host.get_all_records failed: " + e, e); // No I18N
		}
	}

	/** The VMs, templates and control domains of the pool, by uuid. */
	public Map<String, VM.Record> getAllVMRecords() {
		try {
			Map<String, VM.Record> toRet = new HashMap<String, VM.Record>();
			for (VM.Record record : VM.getAllRecords(connection).values()) {
				toRet.put(record.uuid, record);
			}
			return toRet;
		} catch (Exception e) {
			throw new IllegalStateException("VM.get_all_records failed: " + e, e); // No I18N
		}
	}
}
