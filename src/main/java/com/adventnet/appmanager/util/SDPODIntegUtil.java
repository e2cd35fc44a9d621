/*
 * Keeps the cloud help desk integration state in one lazily created, shared object: whether it is
 * on, whether it uses OAuth, and which OAuth provider id it uses. getAccessToken passes that
 * stored id to OAuthProviderUtil.
 */
package com.adventnet.appmanager.util;

/**
 * State of the cloud help desk integration.
 */
public class SDPODIntegUtil {

	private static SDPODIntegUtil instance = null;
	private volatile boolean sdpOd = false;
	private volatile boolean oAuthModel = false;
	/**
	 * Stays -1 until setSDPODOAuthProviderId is called, and getAccessToken passes the stored value
	 * on as it is.
	 */
	private volatile long sdpodOAuthProviderId = -1;

	public static synchronized SDPODIntegUtil getInstance() {
		if (instance == null) {
			instance = new SDPODIntegUtil();
		}
		return instance;
	}

	public boolean isSdpOd() {
		return sdpOd;
	}

	public void setSdpOd(boolean sdpOd) {
		this.sdpOd = sdpOd;
	}

	public boolean isOAuthModel() {
		return oAuthModel;
	}

	public void setOAuthModel(boolean oAuthModel) {
		this.oAuthModel = oAuthModel;
	}

	public long getSDPODOAuthProviderId() {
		return sdpodOAuthProviderId;
	}

	public void setSDPODOAuthProviderId(long id) {
		this.sdpodOAuthProviderId = id;
	}

	public String getAccessToken() {
		return OAuthProviderUtil.getAccessToken(sdpodOAuthProviderId);
	}
}
