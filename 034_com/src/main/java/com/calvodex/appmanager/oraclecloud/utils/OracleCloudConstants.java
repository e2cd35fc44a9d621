/*
 * Holds the shared constants for the Oracle Cloud monitoring code. These include status and result
 * words, monitor argument keys, pieces of service host names and request parameter names. It also
 * holds thread counts and plain interval numbers, plus the markers and header row of a
 * child-resource table for compute instances. All values are fixed at class load, and some of them
 * are built by joining other constants.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class OracleCloudConstants {

    public static final String AUTHENTICATION = "authentication";
    public static final String PASSED = "passed";
    public static final String FAILED = "failed";
    public static final String CUSTOM_DC_ERROR = "error";
    
    /**
     * Upper-case state and result words; OracleCloudManageInstanceUtil writes SUCCESS or FAILURE
     * under the "Result" key of each instance record it returns.
     */
    public static final String ACTIVE = "ACTIVE";
    public static final String TERMINATED = "TERMINATED";
    public static final String RUNNING = "RUNNING";
    public static final String STOPPED = "STOPPED";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String STARTING = "STARTING";
    public static final String STOPING = "STOPING";
    public static final String ATTACHED = "ATTACHED";
    public static final String READY = "READY";

    public static final String ORACLE_CLOUD_ERROR_MESSAGE = "oracle_cloud_error_message";

    /**
     * The quoted 'T' and 'Z' are literal characters, so the formatter prints a Z suffix without
     * converting the time; the output is in whatever time zone the formatter is set to, which for
     * SimpleDateFormat defaults to the JVM zone.
     */
    public static final DateFormat SIMPLEDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public static final String COMPUTE = "Compute";
    public static final String DISCOVER = "Discover";
    public static final String DONOTDISCOVER = "DoNotDiscover";
    public static final String REMOVE = "Remove";
    public static final String UNMANAGE = "Unmanage";

    public static final String ALERT = "Alert";
    public static final String STOP = "Stop";

    public static final String SCALAR = "SCALAR";
    public static final String TABULAR = "TABULAR";
    public static final String METHODTYPE = "MethodType";
    public static final String URLPATH = "URLPATH";
    public static final String ID = "ID";
    public static final String GROUP = "GROUP";
    public static final String REPLACETAGS = "REPLACETAGS";
    public static final String PROPERTY = "PROPERTY";
    public static final String TABULARREPLACETAGS = "TABULARREPLACETAGS";
    public static final String TABLETYPE = "TABLETYPE";
    public static final String TOCONCAT = "TOCONCAT";
    public static final String CHECKPROPERTY = "checkProperty";
    public static final String SCALARPROPS = "scalarProps";

    /**
     * Names of the compute monitor types; ORACLECLOUDINSTANCE further down is the type whose
     * arguments OracleCloudManageInstanceUtil reads per resource id.
     */
    public static final String ORACLECLOUDCOMPUTE = "OracleCloudCompute";
    public static final String ORACLECLOUDCOMPUTEMETRICS = "OracleCloudComputeMetrics";
    public static final String STATISTIC = "STATISTIC";
    public static final String NAMESPACE = "NAMESPACE";
    public static final String METRICNAME = "metricName";
    public static final String PRIMARYKEY = "PRIMARYKEY";
    public static final String NAME = "NAME";
    public static final String DECIMAL = "DECIMAL";
    public static final String COUNT = "COUNT";
    public static final String YES = "YES";
    public static final String HEADERS = "headers";
    public static final String RECORDS = "records";
    public static final String NOTFOUND = "not found";
    public static final String SCALARREPLACETAGS = "SCALARREPLACETAGS";

    /**
     * Keys of monitor arguments; REGION is read from an instance's argument properties to build
     * the service host name.
     */
    public static final String ORACLECLOUD = "OracleCloud";
    public static final String TENANCYOCID = "TenancyOCID";
    public static final String USERID = "UserID";
    public static final String ORACLESERVICES = "OracleServices";
    public static final String PEMFILEPATH = "PEMFilePath";
    public static final String FINGERPRINT = "Fingerprint";
    public static final String COMPARTMENTOCID = "CompartmentOCID";
    public static final String INSTANCEID = "instanceId";
    public static final String REGION = "Region";
    public static final String HOMEREGION = "HomeRegion";
    public static final String COMPARTMENTSTOMONITOR = "CompartmentsToMonitor";
    public static final String REGIONSTOMONITOR = "RegionsToMonitor";
    public static final String STOPDISCOVERY = "StopDiscovery";
    public static final String SERVICESTONOTDISCOVER = "ServicesToNotDiscover";
    public static final String ACTIONONTERMINATEDRESOURCES = "ActionOnTerminatedResources";

    public static final String IDENTITY = "identity.";
    public static final String IAAS = "iaas.";
    public static final String TELEMETRY = "telemetry.";
    public static final String HTTPS = "https://";
    public static final String COM = ".oraclecloud.com";

    public static final String ACCESSLEVEL = "accessLevel";
    public static final String ACCESSIBLE = "ACCESSIBLE";
    public static final String COMPARTMENTIDINSUBTREE = "compartmentIdInSubtree";
    public static final String COMPARTMENTID = "compartmentId";
    public static final String SORTBY = "sortBy";
    public static final String DISPLAYNAME = "DISPLAYNAME";

    /**
     * SIXTY, FIFTEEN and THIRTY simply carry their literal values, so what unit or limit they
     * stand for is set where they are used.
     */
    public static final int ONLYCOMPARTMENTBASEDTHREADCOUNT = 2;
    public static final int MAXTHREADCOUNT = 10;
    public static final int SIXTY = 60;
    public static final int FIFTEEN = 15;
    public static final int THIRTY = 30;

    public static final String ORACLECLOUDINSTANCE = "OracleCloudInstance";
    /**
     * Holds exactly one entry, the instance type name.
     */
    public static final String [] SERVICESTOCHECK = {ORACLECLOUDINSTANCE};
    public static final int    OCIINSTANCESTARTAUDITID = 210;
    public static final int    OCIINSTANCESTOPAUDITID = 211;
    /**
     * Both markers embed ORACLECLOUDINSTANCE and end in a newline, giving "<--childresource
     * OracleCloudInstance starts-->" and the matching "ends" line.
     */
    public static final String INSTANCETABLESTARTS = "<--childresource "+ORACLECLOUDINSTANCE+" starts-->\n";
    public static final String INSTANCETABLEENDS = "<--childresource "+ORACLECLOUDINSTANCE+" ends-->\n";
    /**
     * Five pipe-separated column names; like the two markers above, the row ends with a newline.
     */
    public static final String INSTANCETABLECOLUMNS = "Resource Name|Display Name|@Argument-VMInstanceID|@Argument-Region|@Argument-CompartmentName\n";

}
