package com.calvodex.eum.xen.xenserver.client;

import com.calvodex.eum.xen.xenserver.exception.HostNotInPoolException;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Pool;
import com.xensource.xenapi.Session;

import java.net.URL;
import java.util.Map;

/**
 * A logged-in session on a XenServer host's XenAPI (XML-RPC): https on port 443, http on any other
 * port. Logging in to a pool member that is not the master throws Types.HostIsSlave (with the
 * master's address), wrong credentials Types.SessionAuthenticationFailed, an unreachable host an
 * XmlRpcException. A pool connection also throws HostNotInPoolException when the host is in no
 * named pool.
 */
public class XenConnection {

	private static final int CONNECT_TIMEOUT = 30;
	private static final int REPLY_TIMEOUT = 60;

	private final Connection connection;
	private final XenClient client;
	private boolean closed = false;

	public XenConnection(String host, int port, String userName, String password) throws Exception {
		this(host, port, userName, password, false);
	}

	public XenConnection(String host, int port, String userName, String password, boolean poolConnection) throws Exception {
		String scheme = port == 443 ? "https" : "http"; // No I18N
		String address = host != null && host.indexOf(':') != -1 && !host.startsWith("[") ? "[" + host + "]" : host;
		connection = new Connection(new URL(scheme, address, port, "/"), REPLY_TIMEOUT, CONNECT_TIMEOUT);
		Session.loginWithPassword(connection, userName, password, "1.0"); // No I18N
		client = new XenClient(connection);
		if (poolConnection) {
			Map<Pool, Pool.Record> pools;
			try {
				pools = client.getAllPools();
			} catch (Exception e) {
				close();
				throw e;
			}
			boolean named = false;
			for (Pool.Record pool : pools.values()) {
				named |= pool.nameLabel != null && !pool.nameLabel.equals("");
			}
			if (!named) {
				close();
				throw new HostNotInPoolException(host + " is not in a resource pool"); // No I18N
			}
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public XenClient getClient() {
		return client;
	}

	/** Logs the session out; a failure to do so is ignored, as the session ends on the host anyway. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			Session.logout(connection);
		} catch (Exception e) {
			// the host is gone or the session already ended
		}
	}
}
