package com.calvodex.appmanager.oraclecloud.beans;

/** The error body of an OCI API answer. */
public class APIError {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
