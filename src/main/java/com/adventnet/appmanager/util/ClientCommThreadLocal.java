package com.adventnet.appmanager.util;

import java.util.Properties;

/**
 * Request and response details of the admin/managed server request that the current thread
 * serves.
 */
public class ClientCommThreadLocal {

	public static final ThreadLocal<Properties> clientCommTLObj = ThreadLocal.withInitial(Properties::new);
}
