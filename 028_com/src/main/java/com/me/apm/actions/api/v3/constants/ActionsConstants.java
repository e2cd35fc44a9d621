/*
 * Holds shared integer and string codes for the actions API. The integer action codes are what the
 * DAO writes to and filters on in the AM_ACTIONPROFILE TYPE column; for example, email actions use
 * 1. The remaining groups name SMS modes, business-hour execution flags, response and payload
 * formats, and webhook auth types. The codes are not in numeric order, so a value can never be
 * inferred from where it is declared.
 */
package com.me.apm.actions.api.v3.constants;

public class ActionsConstants {
	/**
	 * Stored as AM_ACTIONPROFILE.TYPE when an email action is inserted; the DAO's email list query
	 * matches the literal TYPE=1, so the two must stay equal.
	 */
	public static final int EMAIL_ACTION = 1;
	public static final int EMAIL_BASED_SMS_ACTION = 2;
	public static final int SMS_MODEM_ACTION = 5;
	public static final int SMS_GATEWAY_ACTION = 20;
	public static final int EXECUTE_PROGRAM_ACTION = 3;
	public static final int MBEAN_OPERATION_ACTION = 4;
	public static final int TICKET_ACTION = 6;
	public static final int RESTAPI_TICKET_ACTION = 17;
	public static final int SDP_TICKET_CLOSE_ACTION = 18;
	public static final int SERVICENOW_INCIDENT_TICKET_ACTION	= 19;
	public static final int THREADDUMP_ACTION = 7;
	public static final int HEAPDUMP_ACTION = 8;
	public static final int PERFORMGC_ACTION = 9;
	public static final int V1_TRAP_ACTION = 11;
	public static final int V2_TRAP_ACTION = 12;
	public static final int V3_TRAP_ACTION = 13;
	public static final int CLOUD_START_ACTION = 14;
	public static final int CLOUD_STOP_ACTION = 15;
	public static final int CLOUD_RESTART_ACTION = 16;
	public static final int SLACK_ACTION = 21;
	public static final int AZURE_VM_START_ACTION = 22;
	public static final int AZURE_VM_STOP_ACTION = 23;	
	public static final int AZURE_VM_RESTART_ACTION = 24;
	public static final int NUTANIX_VM_START_ACTION = 26;
	public static final int NUTANIX_VM_STOP_ACTION = 27;
	public static final int SERVICENOW_EVENT_ACTION = 28;
	/**
	 * Each VM-style group follows one pattern: start ends in 01, stop in 02 and restart in 03
	 * within its hundred (101/102/103, 201/202/203 and so on).
	 */
	public static final int VM_START_ACTION = 101;
	public static final int VM_STOP_ACTION = 102;
	public static final int VM_RESTART_ACTION = 103;
	public static final int HYPER_VM_START_ACTION = 201;
	public static final int HYPER_VM_STOP_ACTION = 202;	
	public static final int HYPER_VM_RESTART_ACTION = 203;
	public static final int OVM_START_ACTION = 601;
	public static final int OVM_STOP_ACTION = 602;
	public static final int OVM_RESTART_ACTION = 603;
	public static final int KVM_START_ACTION = 701;
	public static final int KVM_STOP_ACTION = 702;
	public static final int KVM_RESTART_ACTION = 703;
	public static final int XEN_VM_START_ACTION = 801;
	public static final int XEN_VM_STOP_ACTION =802;
	public static final int XEN_VM_RESTART_ACTION = 803;
	
	/**
	 * The container codes sit at 850, 851 and 852, between the 800 and 900 ranges, rather than
	 * following the x01/x02/x03 pattern.
	 */
	public static final int DOCKER_CONTAINER_START_ACTION=850;
	public static final int DOCKER_CONTAINER_STOP_ACTION=851;
	public static final int DOCKER_CONTAINER_RESTART_ACTION=852;
	
	public static final int WINDOWS_SERVICE_START_ACTION = 301;
	public static final int WINDOWS_SERVICE_STOP_ACTION = 302;				
	public static final int WINDOWS_SERVICE_RESTART_ACTION = 303;
	public static final int SQLJOB_START_ACTION = 401;
	public static final int SQLJOB_STOP_ACTION =402;
	public static final int SQLJOB_RESTART_ACTION = 403;
	public static final int REST_API_ACTION = 501;
	
	/**
	 * The statement ends at WHERE with only the ENABLE value bound, so a caller must append its
	 * own condition before preparing it.
	 */
	public static final String ENABLE_DISABLE_ACTION_QUERY = "UPDATE AM_ACTIONPROFILE SET ENABLE = ? WHERE ";

	
	public static final String EMAIL_BASED_SMS_ACTION_MODE = "mail";
	public static final String SMS_MODEM_ACTION_MODE = "modem";
	public static final String SMS_GATEWAY_ACTION_MODE = "gateway";
	
	/**
	 * Matches the DAO's business-hour mapping, which stores 1 when executeWhen is "duringBH" and 0
	 * for anything else.
	 */
	public static final int EXECUTE_ACTION_DURING_BH = 1;
	public static final int EXECUTE_ACTION_OUTSIDE_BH = 0;
	
	public static final String SUCCESS_RESPONSE_TYPE_LINK = "link";
	public static final String SUCCESS_RESPONSE_TYPE_INLINE = "inline";
	
	/**
	 * Integer forms of the two success response types above: "link" pairs with 1 and "inline"
	 * pairs with 2.
	 */
	public static final int SUCCESS_RESPONSE_TYPE_LINK_INT = 1;
	public static final int SUCCESS_RESPONSE_TYPE_INLINE_INT = 2;
	
	public static final String PAYLOADTYPE_JSON = "JSON";
	public static final String PAYLOADTYPE_TEXT = "TEXT";
	public static final String PAYLOADTYPE_XML = "XML";
	public static final String PAYLOADTYPE_FORM = "FORM";
	
	public static final String ADMIN_ACTION_SUFFIX = "(Admin)";
		
	public static final int ADMIN_ACTION_ID_START = 10000;
	
	public static final String WEBHOOK_AUTH_TYPE_BASIC = "basic";
	public static final String WEBHOOK_AUTH_TYPE_OAUTH = "oauth";
	
}
