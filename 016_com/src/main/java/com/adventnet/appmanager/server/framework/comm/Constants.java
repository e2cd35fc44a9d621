package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.util.EnterpriseUtil;

/**
 * Class Responsible for holding
 * all the Constants Used for M@MS. M@AS communication
 */
public class Constants {

	/**
	 * These command values are the keys of Communication's request-processor map, so changing one
	 * changes which commands find a processor.
	 */
	public static final String REGISTRATION_MAS	= "Register_Me_MAS";
	public static final String SYNCH_AAM = "SYNCH_AAM";

	//Command for the RequestProcessor to check for valid MAS Instance
	public static final String CHECKFORVALID_MAS = "MAS_Compatible";
	
	/**
	 * Copied once at class initialisation, so later changes to EnterpriseUtil.RANGE are not seen
	 * here.
	 */
	public static int RANGE = EnterpriseUtil.RANGE;
	public static String LOWEST_TIME = "10001";

	public static String MONITOR_TYPES = com.adventnet.appmanager.util.Constants.resourceTypes;

	public static String AAM_HTTPACCESS_USER = "admin";

	public static String AAM_HTTPACCESS_USER_ROLE = "USERS";

	public static String AAM_HTTPACCESS_TOKEN = "aamreqtk";

	public static String HEADER_KEY 	= "meam.aam.request";

	public static String HEADER_VAL = "please ack";

	/**
	 * Milliseconds after which a query run for a sync request is logged as critical or as a
	 * warning.
	 */
	/** Times (ms) above which a synchronization's HTTP request, or its queries, are logged as slow. */
	public static long httpRequestCriticalTime = 120000;
	public static long httpRequestWarningTime = 60000;
	public static long queryExecutionCriticalTime = 300000;
	public static long queryExecutionWarningTime = 60000;
	public static long indQueryExecutionCriticalTime = 30000;
	public static long indQueryExecutionWarningTime = 10000;

}
