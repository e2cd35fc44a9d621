package com.calvodex.apminsight.apm;

/**
 * Interface fields are implicitly public static final, so these serve as shared constants.
 */
public interface DataConstants {

  String APDEX_ATTR_TYPE_DESC = "Added by APMINSIGHT for attribute APDEX of type FLOAT";

  String DUMMY_FIELD_VALUE_STR = "Dummy value";
  int DUMMY_FIELD_VALUE_INT = 0;

	// Rule type where the time is n/a for actions to be carried out
	public static final int DEFAULT_RCARULESMAPPER_ANYTIME = 1;
	
	// Response Time threshold ID
	public static final int DEFAULT_RESPTIME_THRESHOLDID = 3;
	
	//Apdex threshold ID
	public static final int DEFAULT_APDEX_THESHOLDID = 8;
	
}
