package com.adventnet.appmanager.util;

/**
 * A quick fix package applied to the server (a row of AM_APPLIED_QPM): the build it was applied
 * on, its file name, its bug id and description, the files it changed (JSON), its size in MB,
 * when it was applied and whether a later change compromised it.
 */
public class AppliedQPMDTO {

	private String buildNumber;
	private String qpmName;
	private String modifiedFiles;
	private String bugId;
	private String description;
	private float qpmSize;
	private long modifiedTime;
	private boolean compromised;

	public String getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public String getQpmName() {
		return qpmName;
	}

	public void setQpmName(String qpmName) {
		this.qpmName = qpmName;
	}

	public String getModifiedFiles() {
		return modifiedFiles;
	}

	public void setModifiedFiles(String modifiedFiles) {
		this.modifiedFiles = modifiedFiles;
	}

	public String getBugId() {
		return bugId;
	}

	public void setBugId(String bugId) {
		this.bugId = bugId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getQpmSize() {
		return qpmSize;
	}

	public void setQpmSize(float qpmSize) {
		this.qpmSize = qpmSize;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public boolean isCompromised() {
		return compromised;
	}

	public void setCompromised(boolean compromised) {
		this.compromised = compromised;
	}

	@Override
	public String toString() {
		return "AppliedQPM[" + qpmName + ", build " + buildNumber + ", bug " + bugId + "]"; // No I18N
	}
}
