package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;

/**
 * Sign-in through a SAML identity provider for URL monitors. The provider exchange belongs to
 * an outside service; a session is not made here, and the result says so ("subject" not
 * "success"), so the monitor goes on without the session cookies.
 */
public class SAMLAuthenticatorUtil {

	public static HashMap<String, Object> getSession(long credentialId) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("subject", "failure");
		result.put("message", "SAML sign-in is not available on this server");
		AMLog.debug("SAMLAuthenticatorUtil : no SAML session for credential " + credentialId);
		return result;
	}

	public static HashMap<String, Object> getSession(String samlConfig) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("subject", "failure");
		result.put("message", "SAML sign-in is not available on this server");
		return result;
	}
}
