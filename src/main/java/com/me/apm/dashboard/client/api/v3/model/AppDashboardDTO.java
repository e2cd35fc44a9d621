package com.me.apm.dashboard.client.api.v3.model;

/**
 * Request for an application dashboard: the dashboard fields plus the application and the RUM
 * monitor it shows (-1 when none).
 */
public class AppDashboardDTO extends DashboardDTO {

	private long appID = -1L;
	private long rumID = -1L;

	public long getAppID() {
		return appID;
	}

	public void setAppID(long appID) {
		this.appID = appID;
	}

	public long getRumID() {
		return rumID;
	}

	public void setRumID(long rumID) {
		this.rumID = rumID;
	}
}
