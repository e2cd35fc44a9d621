/*
 * Keeps the ServiceNow integration state in one lazily created, shared object: whether it is on,
 * whether it uses OAuth, and an OAuth provider id. Unlike the cloud help desk holder,
 * getAccessToken does not use the stored id and takes the provider id as an argument.
 */
package com.adventnet.appmanager.util;

/**
 * State of the ServiceNow integration.
 */
public class ServiceNowIntegUtil {

	private static ServiceNowIntegUtil instance = null;
	private volatile boolean serviceNow = false;
	private volatile boolean oAuthModel = false;
	private volatile long oauthProviderId = -1;

	/**
	 * Synchronized so concurrent first calls create only one instance. The volatile fields let a
	 * setter on one thread be seen by readers on another without locking.
	 */
	public static synchronized ServiceNowIntegUtil getInstance() {
		if (instance == null) {
			instance = new ServiceNowIntegUtil();
		}
		return instance;
	}

	public boolean isServiceNow() {
		return serviceNow;
	}

	public void setServiceNow(boolean serviceNow) {
		this.serviceNow = serviceNow;
	}

	public boolean isOAuthModel() {
		return oAuthModel;
	}

	public void setOAuthModel(boolean oAuthModel) {
		this.oAuthModel = oAuthModel;
	}

	public long getOauthProviderId() {
		return oauthProviderId;
	}

	public void setOauthProviderId(long id) {
		this.oauthProviderId = id;
	}

	public String getAccessToken(long providerId) {
		return OAuthProviderUtil.getAccessToken(providerId);
	}
}
