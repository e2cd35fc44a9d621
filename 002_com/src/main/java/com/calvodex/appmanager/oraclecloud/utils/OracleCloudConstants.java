/*
 * Holds the fixed strings, numbers and date formats shared by the Oracle Cloud monitoring code:
 * status words, keys read from JSON and configuration, pieces for building OCI service hosts,
 * thread-related counts, block markers and pipe-separated column headers for base elements, and
 * REST path templates with ##name## placeholders. Two static blocks run at class load in source
 * order. The first builds the framework monitor type list and its display-name map. The second
 * sets both date formats to GMT once their fields already exist.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class OracleCloudConstants {

	/**
	 * Case differs between these values: passed and failed are lower case, while the lifecycle and
	 * result words from ACTIVE onward are upper case, so any match against them depends on the
	 * exact text given here.
	 */
	public static final String AUTHENTICATION                   =   "authentication";
	public static final String PASSED                           =   "passed";
	public static final String FAILED                           =   "failed";
	public static final String CUSTOM_DC_ERROR 		        	= 	"error";
	public static final String ACTIVE              				= 	"ACTIVE";
	public static final String TERMINATED              			= 	"TERMINATED";
	public static final String RUNNING              			= 	"RUNNING";
	public static final String STOPPED              			= 	"STOPPED";
	public static final String SUCCESS              			= 	"SUCCESS";
	public static final String FAILURE              			= 	"FAILURE";
	public static final String STARTING              			= 	"STARTING";
	public static final String STOPING              			= 	"STOPING";
	public static final String ATTACHED              			= 	"ATTACHED";
	public static final String READY              				= 	"READY";
	public static final String ORACLE_CLOUD_ERROR_MESSAGE       = 	"oracle_cloud_error_message";

	/**
	 * Both patterns quote the 'Z', so it is written and read as a plain letter rather than a zone
	 * offset, and the zone comes only from the GMT setting in the final static block. This format
	 * needs milliseconds, as in 12:30:45.123Z, while the next one takes text without them, as in
	 * 12:30:45Z.
	 */
	public static final DateFormat SIMPLEDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	public static final SimpleDateFormat SIMPLEDATEFORMATWITHOUTMILLISEONDS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * SCALAR and TABULAR pair with the SCALARREPLACETAGS and TABULARREPLACETAGS keys further down,
	 * and the tabular kind lines up with the table markers and column headers near the end of the
	 * class.
	 */
	public static final String COMPUTE                          =   "Compute";
	public static final String STORAGE                          =   "Storage";
	public static final String DATABASESERVICE                  =   "Database";
	public static final String REMOVE                           =   "Remove";
	public static final String UNMANAGE                         =   "Unmanage";
	public static final String ALERT                            =   "Alert";
	public static final String STOP                            	=   "Stop";
	public static final String SCALAR                           =   "SCALAR";
	public static final String TABULAR                          =   "TABULAR";

	/* JSON Constants */

	public static final String METHODTYPE                       =   "MethodType";
	/**
	 * These are key names looked up in JSON definitions, and their case is not uniform (URLPATH
	 * and MAPPINGNAME beside checkProperty and scalarProps), so each value must match the stored
	 * key letter for letter.
	 */
	public static final String URLPATH                          =   "URLPATH";
	public static final String MAPPINGNAME                      =   "MAPPINGNAME";
	public static final String ID                               =   "ID";
	public static final String GROUP                            =   "GROUP";
	public static final String REPLACETAGS                      =   "REPLACETAGS";
	public static final String PROPERTY                         =   "PROPERTY";
	public static final String TABULARREPLACETAGS               =   "TABULARREPLACETAGS";
	public static final String TABLETYPE                        =   "TABLETYPE";
	public static final String TOCONCAT                         =   "TOCONCAT";
	public static final String CHECKPROPERTY                    =   "checkProperty";
	public static final String SCALARPROPS                      =   "scalarProps";
	public static final String STATISTIC						=   "STATISTIC";
	public static final String NAMESPACE                        =   "NAMESPACE";
	public static final String METRICNAME                       =   "metricName";
	public static final String PRIMARYKEY                       =   "PRIMARYKEY";
	public static final String NAME                             =   "NAME";
	public static final String DECIMAL                          =   "DECIMAL";
	public static final String COUNT                            =   "COUNT";
	public static final String SIZE                             =   "size";
	public static final String YES                              =   "YES";
	public static final String HEADERS                          =   "headers";
	public static final String RECORDS                          =   "records";
	/**
	 * Two distinct not-found texts exist: "not found", lower case with a space, and
	 * NOTFOUNDMESSAGECODE as "NotFound"; one cannot stand in for the other.
	 */
	public static final String NOTFOUND                         =   "not found";
	public static final String SCALARREPLACETAGS                =   "SCALARREPLACETAGS";
	public static final String ORACLECLOUD                      =   "OracleCloud";
	public static final String COMPARTMENTNAME                  =   "CompartmentName";
	public static final String BUCKETNOTFOUND                   =   "BucketNotFound";
	public static final String CONFIGKEY                        =   "configKey";
	public static final String METRICKEY                        =   "metricKey";
	public static final String FILENAME                         =   "FILENAME";
	public static final String GMT                         	    =   "GMT";
	public static final String NOEXTENSION                      =   "No Extension";
	public static final String MONITORTYPE						=   "MonitorType";
	public static final String NOTFOUNDMESSAGECODE				=   "NotFound";
	public static final String HTMLBREAK						=   "<br>";
	public static final String AVAILABLE    					= 	"AVAILABLE";
	public static final String CONNECTIONTIME                   =   "ConnectionTime";
	public static final String OBJECTSTORAGENAMESPACE           =   "ObjectStorageNamespace";

	/* OCI Auth Config in Config File */
	public static final String TENANCYOCID                      =   "TenancyOCID";
	/**
	 * These name fields in the OCI authentication config. The tenancy, user, fingerprint and key
	 * file path together describe the API signing key, and a region value is what goes between the
	 * service prefix and domain suffix defined next.
	 */
	public static final String USERID                           =   "UserID";
	public static final String ORACLESERVICES                   =   "OracleServices";
	public static final String PEMFILEPATH                      =   "PEMFilePath";
	public static final String FINGERPRINT                      =   "Fingerprint";
	public static final String COMPARTMENTOCID                  =   "CompartmentOCID";
	public static final String INSTANCEID                       =   "instanceId";
	public static final String REGION                           =   "Region";
	public static final String HOMEREGION                       =   "HomeRegion";
	public static final String COMPARTMENTSTOMONITOR            =   "CompartmentsToMonitor";
	public static final String REGIONSTOMONITOR				 	=   "RegionsToMonitor";
	public static final String STOPDISCOVERY					=   "StopDiscovery";
	public static final String SERVICESTONOTDISCOVER			=   "ServicesToNotDiscover";
	public static final String ACTIONONTERMINATEDRESOURCES		=   "ActionOnTerminatedResources";

	/* OCI Service URL Constants */
	public static final String IDENTITY				         	=   "identity.";
	public static final String IAAS							 	=   "iaas.";
	public static final String FUNCTIONS					 	=   "functions.";
	public static final String OBJECTSTORAGE				 	=   "objectstorage.";
	public static final String FILESTORAGE				 	    =   "filestorage.";
	public static final String DATABASE						 	=   "database.";
	public static final String TELEMETRY					 	=   "telemetry.";
	public static final String HTTPS						 	=   "https://";
	public static final String COM							 	=   ".oraclecloud.com";

	/*Common Query Constants*/
	public static final  String ACCESSLEVEL                 =  "accessLevel";
	/**
	 * These are query parameter names paired with their values: accessLevel with ACCESSIBLE, and
	 * sortBy with DISPLAYNAME. compartmentIdInSubtree and compartmentId are parameter names whose
	 * values are supplied at the call.
	 */
	public static final  String ACCESSIBLE                  =  "ACCESSIBLE";
	public static final  String COMPARTMENTIDINSUBTREE      =  "compartmentIdInSubtree";
	public static final  String COMPARTMENTID               =  "compartmentId";
	public static final  String SORTBY                      =  "sortBy";
	public static final  String DISPLAYNAME                 =  "DISPLAYNAME";

	/*OCI THREAD CONSTANT*/
	public static final  int ONLYCOMPARTMENTBASEDTHREADCOUNT  	=   2;
	/**
	 * These are plain ints. SIXTY, FIFTEEN and THIRTY carry no unit, so whatever unit applies
	 * comes from the code that reads them.
	 */
	public static final  int MAXTHREADCOUNT  			 		=   10;
	public static final  int SIXTY  			 				=   60;
	public static final  int FIFTEEN  			 				=   15;
	public static final  int THIRTY				 				=   30;

	public static final String ORACLECLOUDINSTANCE			 	        = "OracleCloudInstance";
	public static final String ORACLECLOUDSTORAGE			 	        = "OracleCloudStorage";
	public static final String ORACLECLOUDAUTONOMOUSDATABASE 	        = "OracleCloudAutonomousDatabase";
	public static final String ORACLE_CLOUD_LOAD_BALANCER 				= "OracleCloudLoadBalancer";
	/**
	 * Holds three of the four resource type names defined here; ORACLE_CLOUD_LOAD_BALANCER is not
	 * in the array.
	 */
	public static final String[] SERVICESTOCHECK                        = {ORACLECLOUDINSTANCE,ORACLECLOUDSTORAGE,ORACLECLOUDAUTONOMOUSDATABASE};

	/*XML Attributes Constants*/
	public static final  String RESPONSE_HEADERS_ENABLED               	=  "isResponseHeadersEnabled";
	/**
	 * RESPONSE_HEADER_NEXT_PAGE is the OCI response header that carries the token for the next
	 * page of a list result. The CONF_SOURCE and TABULAR_SOURCE values are upper-case tags, while
	 * the header and JSON field names stay lower case as the API sends them.
	 */
	public static final  String RESPONSE_HEADERS_KEY                   	=  "responseHeaders";
	public static final  String RESPONSE_HEADER_NEXT_PAGE             	=  "opc-next-page";
	public static final  String JSON_FIELD_ID                          	=  "id";
	public static final  String CONF_SOURCE_REGION                     	=  "REGION";
	public static final  String CONF_SOURCE_COMPARTMENT                	=  "COMPARTMENT";
	public static final  String CONF_SOURCE_JSON_PATH                 	=  "JSON_PATH";
	public static final  String TABULAR_SOURCE_LIST_API                	=  "LIST_API";
	public static final  String TABULAR_SOURCE_GET_API                 	=  "GET_API";


	/**
	 * The trailing dot lets a simple name be appended directly. For example, prefix +
	 * "OracleCloudFunction" + FW_CONSTANTS_SUFFIX gives
	 * "com.calvodex.appmanager.oraclecloud.constants.OracleCloudFunctionConstants".
	 */
	public static final  String FW_CONSTANTS_PACKAGE                   =  "com.calvodex.appmanager.oraclecloud.constants.";
	public static final  String FW_CONSTANTS_SUFFIX                    =  "Constants";

	/**
	 * Wrapped as unmodifiable, so add or remove calls on it throw UnsupportedOperationException.
	 * Its three entries are also the keys of the display-name map, so a type added to the list
	 * needs a matching property in that map.
	 */
	public static final List<String> FW_MONITOR_TYPES;
	/**
	 * Each display name is fetched through FormatUtil.getString once, when the class loads, and
	 * stored as a JSON string property keyed by monitor type.
	 */
	public static final JsonObject FW_MONITOR_TYPES_DISPLAY_NAME;
	static {
        // The entries go into a local list first and are wrapped only after all three adds, so the
        // public field is assigned once with its final contents.
        List<String> types = new ArrayList<>();
        types.add("OracleCloudApplication");
        types.add("OracleCloudFunction");
        types.add("OracleCloudNATGateway");
        FW_MONITOR_TYPES = Collections.unmodifiableList(types);

        FW_MONITOR_TYPES_DISPLAY_NAME = new JsonObject();
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudApplication", FormatUtil.getString("am.oci.application.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudFunction", FormatUtil.getString("am.oci.function.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudNATGateway", FormatUtil.getString("am.oci.natgateway.display.name"));
    }

	/*AuditCustomActions constants*/
	public static final int OCIINSTANCESTARTAUDITID 			= 	 210;
	/**
	 * These IDs come in start/stop pairs, 210/211 for instances and 238/239 for databases, and
	 * each action keeps its own number.
	 */
	public static final int OCIINSTANCESTOPAUDITID 				= 	 211;
	public static final int OCIDATABASESTARTAUDITID 			= 	 238;
	public static final int OCIDATABASESTOPAUDITID  			= 	 239;

	/*BaseElements constants*/
	public static final String INSTANCETABLESTARTS                                  =   "<--childresource OracleCloudInstance starts-->\n";
	public static final String INSTANCETABLEENDS                                    =   "<--childresource OracleCloudInstance ends-->\n";
	public static final String INSTANCETABLECOLUMNS   										 =   "Resource Name|Display Name|@Argument-VMInstanceID|@Argument-Region|@Argument-CompartmentName\n";
	public static final String OBJECTSTORAGETABLESTARTS                             =   "<--childresource OracleCloudStorage starts-->\n";
	public static final String OBJECTSTORAGETABLEENDS                               =   "<--childresource OracleCloudStorage ends-->\n";
	public static final String OBJECTSTORAGETABLECOLUMNS   										=   "Resource Name|Display Name|@Argument-BucketName|@Argument-Region|@Argument-CompartmentName|@Argument-Namespace\n";
	public static final String FILESTORAGETABLESTARTS                               =   "<--table OCIFileStorage starts-->\n";
	public static final String FILESTORAGETABLEENDS                                 =   "<--table OCIFileStorage ends-->\n";
	public static final String FILESTORAGETABLECOLUMNS												  =   "FileSystemOCID|FileSystemName|Region|CompartmentName|Utilization|LifecycleState|TimeCreated|AvailabilityDomain|SnapshotName|BackupAge\n";
	public static final String TOPOBJECTDETAILSTABLESTARTS                          =   "<--table Top Object Details starts-->\n";
	public static final String TOPOBJECTDETAILSTABLEENDS                            =   "<--table Top Object Details ends-->\n";
	public static final String TOPOBJECTDETAILSTABLECOLUMNS          							  =   "TopObjectNameBySize|TopObjectSize|TopObjectTimeCreatedBySize\n";
	public static final String RECENTLYUPLOADEDOBJECTDETAILSTABLESTARTS             =   "<--table Recently Uploaded Object Details starts-->\n";
	public static final String RECENTLYUPLOADEDOBJECTDETAILSTABLEENDS               =   "<--table Recently Uploaded Object Details ends-->\n";
	public static final String RECENTLYUPLOADEDOBJECTDETAILSTABLECOLUMNS     			  =   "RecentUploadedObjectName|RecentUploadedObjectSize|RecentUploadedObjectTimeCreated\n";
	public static final String CATEGORYWISEOBJECTDETAILSTABLESTARTS                 =   "<--table Category Wise Object Details starts-->\n";
	public static final String CATEGORYWISEOBJECTDETAILSTABLEENDS                   =   "<--table Category Wise Object Details ends-->\n";
	public static final String CATEGORYWISEOBJECTDETAILSTABLECOLUMNS         			  =   "CategoryWiseObjectType|CategoryWiseObjectCount|CategoryWiseObjectSize\n";
	public static final String MOUNTTARGETSTABLESTARTS                              =   "<--table OCIMountTargets starts-->\n";
	public static final String MOUNTTARGETSTABLEENDS                                =   "<--table OCIMountTargets ends-->\n";
	public static final String MOUNTTARGETSTABLECOLUMNS          								  =   "MountTargetOCID|MountTargetName|LifecycleState|CompartmentName|Region|IPAddress|AvailabilityDomain\n";
	public static final String AUTONOMOUSDATABASETABLESTARTS                        =   "<--childresource OracleCloudAutonomousDatabase starts-->\n";
	public static final String AUTONOMOUSDATABASETABLEENDS                          =   "<--childresource OracleCloudAutonomousDatabase ends-->\n";
	public static final String AUTONOMOUSDATABASETABLECOLUMNS          						  = 	"Resource Name|Display Name|@Argument-DatabaseOCID|@Argument-Region|@Argument-CompartmentName|@Argument-WalletFilePath|@Argument-TNSAlias|@Argument-DBUserName|@Argument-DBPassword|@Argument-timeout|@Argument-allowEdit\n";
	public static final String LOAD_BALANCER_TABLE_STARTS               							=   "<--childresource OracleCloudLoadBalancer starts-->\n";
	public static final String LOAD_BALANCER_TABLE_ENDS                 							=   "<--childresource OracleCloudLoadBalancer ends-->\n";
	public static final String LOAD_BALANCER_TABLE_COLUMNS													  = 	"Resource Name|Display Name|@Argument-OracleCloudLoadBalancerOCID|@Argument-Region|@Argument-CompartmentName\n";

	/*URL Constants*/
	public static final String GETBUCKETURL                                         =   "/n/##namespace##/b/##bucketName##?fields=approximateCount,approximateSize";
	/**
	 * fields=size,timeCreated asks the object listing to include each object's size and creation
	 * time.
	 */
	public static final String LISTOBJECTSURL                                       =   "/n/##namespace##/b/##bucketName##/o?fields=size,timeCreated";
	public static final String GETAUTONOMOUSDATABASEURL                             =   "/20160918/autonomousDatabases/##DatabaseOCID##";
	public static final String GET_LOAD_BALANCER_URL                           	  	= 	"/20170115/loadBalancers/##OracleCloudLoadBalancerOCID##";
	public static final String GET_LOAD_BALANCER_HEALTH_URL                        	= 	"/20170115/loadBalancers/##OracleCloudLoadBalancerOCID##/health";

	/*Location of AutonomousDatabaseQueries.xml*/
	public static final String AUTONOMOUSDATABASEQUERIESFILEPATH					=	"."+ File.separator +"conf"+ File.separator +"OracleCloudConfigurations"+ File.separator +"AutonomousDatabaseQueries.xml";

	static {
		// This runs after both formats are constructed, because static initialisers execute in
		// source order. Without it, the quoted 'Z' times would be read and printed in the JVM
		// default zone instead of GMT.
		SIMPLEDATEFORMAT.setTimeZone(TimeZone.getTimeZone(GMT));
		SIMPLEDATEFORMATWITHOUTMILLISEONDS.setTimeZone(TimeZone.getTimeZone(GMT));
	}
}
