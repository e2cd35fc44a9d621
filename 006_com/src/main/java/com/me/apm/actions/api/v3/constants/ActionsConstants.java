/*
 * Holds the integer codes, string keys and lookups that the actions API shares for action types.
 * Plain int constants give each action type its code, and virtualization, service, job, REST and
 * container actions each get their own hundreds range. The ActionType enum maps each code to a
 * resource key, and ActionTable maps the email and SMS codes to their execution table. The sync
 * constants tie some action types to property names through a map that the static block fills
 * once, when the class loads.
 */
package com.me.apm.actions.api.v3.constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActionsConstants {

	// =============================ACTIONTYPEIDS=============================
	public static final int EMAIL_ACTION = 1;				
	/**
	 * Codes are not sequential by group: the SMS types are 2, 5 and 20, and codes 10, 25 and 29
	 * appear only as ActionType entries with no constant here.
	 */
	public static final int EMAIL_BASED_SMS_ACTION = 2;		
	public static final int SMS_MODEM_ACTION = 5;			
	public static final int SMS_GATEWAY_ACTION = 20;		

	public static final int EXECUTE_PROGRAM_ACTION = 3;		
	public static final int MBEAN_OPERATION_ACTION = 4;

	public static final int TICKET_ACTION = 6;
	public static final int RESTAPI_TICKET_ACTION = 17;		// Rest API Ticketing action.
	public static final int SDP_TICKET_CLOSE_ACTION = 18;	// SDP ticket close action.
	public static final int SERVICENOW_INCIDENT_TICKET_ACTION = 19; // Close ServiceNow Incident

	public static final int THREADDUMP_ACTION = 7;
	public static final int HEAPDUMP_ACTION = 8;
	public static final int PERFORMGC_ACTION = 9;

	public static final int V1_TRAP_ACTION = 11;			// V1 SNMP trap
	public static final int V2_TRAP_ACTION = 12;			// V2 SNMP trap
	public static final int V3_TRAP_ACTION = 13;			//V3 SNMP trap

	public static final int CLOUD_START_ACTION = 14;
	public static final int CLOUD_STOP_ACTION = 15;
	public static final int CLOUD_RESTART_ACTION = 16;
	public static final int SLACK_ACTION = 21;
	public static final int AZURE_VM_START_ACTION = 22;
	public static final int AZURE_VM_STOP_ACTION =23;
	public static final int AZURE_VM_RESTART_ACTION =24;
	public static final int NUTANIX_VM_START_ACTION = 26;
	public static final int NUTANIX_VM_STOP_ACTION = 27;
	public static final int SERVICENOW_EVENT_ACTION = 28;

	// VMWare Host Actions
	public static final int VM_START_ACTION = 101;
	/**
	 * Each platform block uses start, stop and restart at offsets 1, 2 and 3 of its hundred, e.g.
	 * Hyper-V 201 to 203, while the Docker codes are 850 to 852.
	 */
	public static final int VM_STOP_ACTION = 102;
	public static final int VM_RESTART_ACTION = 103;
	// Hyper-V Actions
	public static final int HYPER_VM_START_ACTION = 201;
	public static final int HYPER_VM_STOP_ACTION = 202;
	public static final int HYPER_VM_RESTART_ACTION = 203;
	// Oracle Virtual Machine Actions
	public static final int OVM_START_ACTION = 601;
	public static final int OVM_STOP_ACTION = 602;
	public static final int OVM_RESTART_ACTION = 603;
	//KVM Virtual Host Actions
	public static final int KVM_START_ACTION = 701;
	public static final int KVM_STOP_ACTION = 702; 
	public static final int KVM_RESTART_ACTION = 703;
	//Xen Virtual Host Actions
	public static final int XEN_VM_START_ACTION = 801;
	public static final int XEN_VM_STOP_ACTION = 802; 
	public static final int XEN_VM_RESTART_ACTION = 803;
	
	public static final int DOCKER_CONTAINER_START_ACTION = 850;
	public static final int DOCKER_CONTAINER_STOP_ACTION = 851; 
	public static final int DOCKER_CONTAINER_RESTART_ACTION = 852;

	// Windows Services Actions
	public static final int WINDOWS_SERVICE_START_ACTION = 301;
	public static final int WINDOWS_SERVICE_STOP_ACTION = 302;
	public static final int WINDOWS_SERVICE_RESTART_ACTION = 303;

	public static final int SQLJOB_START_ACTION = 401;
	public static final int SQLJOB_STOP_ACTION = 402;
	public static final int SQLJOB_RESTART_ACTION = 403;
	
	public static final int REST_API_ACTION = 501;

	/**
	 * Ends with WHERE and a trailing space, so callers append their own condition; the single ?
	 * binds the new ENABLE value.
	 */
	public static final String ENABLE_DISABLE_ACTION_QUERY = "UPDATE AM_ACTIONPROFILE SET ENABLE = ? WHERE ";

	/**
	 * String counterparts of the three SMS action codes, paired by name with
	 * EMAIL_BASED_SMS_ACTION, SMS_MODEM_ACTION and SMS_GATEWAY_ACTION.
	 */
	public static final String EMAIL_BASED_SMS_ACTION_MODE = "mail";
	public static final String SMS_MODEM_ACTION_MODE = "modem";
	public static final String SMS_GATEWAY_ACTION_MODE = "gateway";

	public static final int EXECUTE_ACTION_DURING_BH = 1;
	public static final int EXECUTE_ACTION_OUTSIDE_BH = 0;
	
	public static final String SUCCESS_RESPONSE_TYPE_LINK = "link";
	public static final String SUCCESS_RESPONSE_TYPE_INLINE = "inline";
	
	/**
	 * Int forms of the two success response strings above: link pairs with 1 and inline with 2.
	 */
	public static final int SUCCESS_RESPONSE_TYPE_LINK_INT = 1;
	public static final int SUCCESS_RESPONSE_TYPE_INLINE_INT = 2;
	
	public static final String PAYLOADTYPE_JSON = "JSON";
	public static final String PAYLOADTYPE_TEXT = "TEXT";
	public static final String PAYLOADTYPE_XML = "XML";
	public static final String PAYLOADTYPE_FORM = "FORM";

	public static final String ADMIN_ACTION_SUFFIX = "(Central)";
	public static final int ADMIN_ACTION_ID_START = 10000;
	
	public static final String WEBHOOK_AUTH_TYPE_BASIC = "basic";
	public static final String WEBHOOK_AUTH_TYPE_OAUTH = "oauth";
	public static final String WEBHOOK_AUTH_TYPE_NONE = "none";
	
	
	/**
	 * EMAIL_ACTION is in this array but has no entry in ACTION_TYPE_SYNCKEY_MAP, so a map lookup
	 * for code 1 returns null.
	 */
	public static final int[] SYNC_AVAILABLE_ACTION_TYPES = {EMAIL_ACTION, SMS_MODEM_ACTION, SMS_GATEWAY_ACTION, EMAIL_BASED_SMS_ACTION, REST_API_ACTION};
	
	public static final String SMS_SYNC_ENABLED = "am.actions.sms.sync.enabled";
	public static final String WEBHOOK_SYNC_ENABLED = "am.actions.webhook.sync.enabled";
	public static final String EXEC_PROGRAM_SYNC_ENABLED = "am.actions.program.sync.enabled";
	
	/**
	 * Relative path built with the platform separator, e.g. conf/SMSServer.conf on Unix and
	 * conf\SMSServer.conf on Windows.
	 */
	public static final String SMS_SERVER_CONFIG_FILE = "conf"+File.separator+"SMSServer.conf";
	
	public static final String SMS_CONFIG_SYNCED = "am.sms.config.synced";
	public static final String WEBHOOK_CONFIG_SYNCED = "am.webhook.config.synced";
	
	/**
	 * Maps an action type code to the property name that turns its sync on: the three SMS codes
	 * share SMS_SYNC_ENABLED, and REST_API_ACTION uses WEBHOOK_SYNC_ENABLED.
	 */
	public static final Map<Integer,String> ACTION_TYPE_SYNCKEY_MAP = new HashMap<Integer, String>();
	static {
		ACTION_TYPE_SYNCKEY_MAP.put(SMS_GATEWAY_ACTION, SMS_SYNC_ENABLED);
		ACTION_TYPE_SYNCKEY_MAP.put(SMS_MODEM_ACTION, SMS_SYNC_ENABLED);
		ACTION_TYPE_SYNCKEY_MAP.put(EMAIL_BASED_SMS_ACTION, SMS_SYNC_ENABLED);
		ACTION_TYPE_SYNCKEY_MAP.put(REST_API_ACTION, WEBHOOK_SYNC_ENABLED);
	}
	
	/**
	 * Codes here repeat the int constants above as separate literals, so a changed code must be
	 * changed in both places. The second value is a resource key for the display name, and several
	 * types share one key, as 7, 8 and 9 do.
	 */
	public enum ActionType {
		
		EMAIL_ACTION(1,"am.webclient.viewaction.email"),
		SMS_ACTION(2,"am.webclient.viewaction.sms"),
		EXECPROGRAM_ACTION(3,"am.webclient.viewaction.program"),
		MOP_ACTION(4,"am.webclient.viewaction.mbean"),
		SMSMODEM_ACTION(5,"am.webclient.viewaction.sms"),
		TICKET_ACTION(6,"am.webclient.viewaction.ticket"),
		THREADDUMP_ACTION(7,"am.webclient.viewaction.jre"),
		HEAPDUMP_ACTION(8,"am.webclient.viewaction.jre"),
		PERFORMGC_ACTION(9,"am.webclient.viewaction.jre"),
		EXECQUERY_ACTION(10,"am.webclient.viewaction.query"),
		V1TRAP_ACTION(11,"am.webclient.viewaction.trap"),
		V2TRAP_ACTION(12,"am.webclient.viewaction.trap"),
		V3TRAP_ACTION(13,"am.webclient.viewaction.trap"),
		STARTINST_ACTION(14,"am.webclient.viewaction.cloud"),
		STOPINST_ACTION(15,"am.webclient.viewaction.cloud"),
		RESTARTINST_ACTION(16,"am.webclient.viewaction.cloud"),
		RESTAPI_TICKET_ACTION(17,"am.webclient.viewaction.ticket"),
		SDP_TICKET_CLOSE_ACTION(18,"am.webclient.viewaction.ticket"),
		SERVICENOW_INCIDENT_ACTION(19,"am.webclient.viewaction.ticket"),
		SMSGATEWAY_ACTION(20,"am.webclient.viewaction.sms"),
		SLACK_ACTION(21,"am.slackaction.viewaction"),
		AZUREVM_START_ACTION(22,"am.webclient.viewaction.cloud"),
		AZUREVM_STOP_ACTION(23,"am.webclient.viewaction.cloud"),
		AZUREVM_RESTART_ACTION(24,"am.webclient.viewaction.cloud"),
		MANAGER_ACTION(25,"am.webclient.viewaction.email"),
		NUTANIXVMSTART_ACTION(26,"am.vm.action"),
		NUTANIXVMSTOP_ACTION(27,"am.vm.action"),
		SERVICENOW_EVENT_ACTION(28,"am.webclient.viewaction.ticket"),
		CUSTOM_INTEGRATION_ACTION(29,"am.webclient.viewaction.customintegration"),

		//VmWare VM Actions
		VMSTART_ACTION(101,"am.vm.action"),
		VMSTOP_ACTION(102,"am.vm.action"),
		VMRESTART_ACTION(103,"am.vm.action"),
		HYPERVMSTART_ACTION(201,"am.vm.action"),
		HYPERVMSTOP_ACTION(202,"am.vm.action"),
		HYPERVMRESTART_ACTION(203,"am.vm.action"),
		//Oracle VM Actions
		OVMVMSTART_ACTION(601,"am.vm.action"),
		OVMVMSTOP_ACTION(602,"am.vm.action"),
		OVMVMRESTART_ACTION(603,"am.vm.action"),
		KVMVMSTART_ACTION(701,"am.vm.action"),
		KVMVMSTOP_ACTION(702,"am.vm.action"),
		KVMVMRESTART_ACTION(703,"am.vm.action"),
		XENVMSTART_ACTION(801,"am.vm.action"),
		XENVMSTOP_ACTION(802,"am.vm.action"),
		XENVMRESTART_ACTION(803,"am.vm.action"),

		WINSERVICE_START_ACTION(301,"am.windowsservices.action.createnew"),
		WINSERVICE_STOP_ACTION(302,"am.windowsservices.action.createnew"),
		WINSERVICE_RESTART_ACTION(303,"am.windowsservices.action.createnew"),

		CONTAINER_START_ACTION(850,"am.docker.container.actions.text"),
		CONTAINER_STOP_ACTION(851,"am.docker.container.actions.text"),
		CONTAINER_RESTART_ACTION(852,"am.docker.container.actions.text"),

		REST_API_ACTION(501,"am.restapiaction.viewaction"),

		SQLJOB_START_ACTION(401,"am.webclient.monitors.sqlserver.jobactions.title"),
		SQLJOB_STOP_ACTION(402,"am.webclient.monitors.sqlserver.jobactions.title"),
		SQLJOB_RESTART_ACTION(403,"am.webclient.monitors.sqlserver.jobactions.title");

		private final int code;
		private final String name;


		private ActionType(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public int getCode() {
			return code;
		}

		public String getName(){
			return name;
		}

		/**
		 * Scans values() and returns the key of the first entry whose code matches; all codes are
		 * distinct, so the order does not matter. An unmatched code returns the fixed text Unknown
		 * Action Type instead of a key, e.g. 21 gives am.slackaction.viewaction while 10000 gives
		 * Unknown Action Type.
		 */
		public static String getActionTypeName(int code){
			for (ActionType actionType : ActionType.values()){
				if(actionType.getCode() == code){
					return actionType.getName();
				}
			}
			return "Unknown Action Type";
		}
	}
	
/**
 * Maps the four email and SMS action codes to the table that stores their executions; every entry
 * names the same table.
 */
public enum ActionTable {
		
		EMAIL_ACTION(1,"AM_EMAIL_ACTION_EXECUTION"),
		EMAIL_BASED_SMS_ACTION(2,"AM_EMAIL_ACTION_EXECUTION"),
		SMS_GATEWAY_ACTION(20,"AM_EMAIL_ACTION_EXECUTION"),
		SMS_MODEM_ACTION(5,"AM_EMAIL_ACTION_EXECUTION");

		private final int actionType;
		private final String name;


		private ActionTable(int actionType, String name) {
			this.actionType = actionType;
			this.name = name;
		}

		public int getAactionType() {
			return actionType;
		}

		public String getName(){
			return name;
		}

		/**
		 * A linear scan like getActionTypeName; the result is a table name only for codes 1, 2, 5
		 * and 20, and any other code returns Unknown Action Type.
		 */
		public static String getActionTableName(int actionType) {
			for(ActionTable actionTable : ActionTable.values()) {
				if(actionTable.getAactionType() == actionType) {
					return actionTable.getName();
				}
			}
			return "Unknown Action Type";
		}
	}
}
