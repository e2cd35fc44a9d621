package com.adventnet.appmanager.sms;

/**
 * The settings an SMS gateway template gives for a gateway (AM_SMSGATEWAY): the request's URL,
 * method, headers ("name:value" pairs joined by _DEL_), parameters, payload type (F form, J
 * JSON), whether SSL is on, the text of a successful answer and the authentication type.
 */
public interface SMSTemplateInf {

	String getUrl();

	String getHeaders();

	String getMethod();

	String getSslEnabled();

	String getParams();

	String getpayLoadType();

	String getSuccessRes();

	String getAuthType();

	/** @return the gateway form's settings as JSON */
	String getparamsJson();
}
