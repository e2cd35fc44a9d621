/*
 * Collects monitoring data for a single AWS Lambda function and returns it as newline-separated
 * key=value text. callMain reads the monitor properties into instance fields, validates them and
 * checks authentication, then fetches the function description through LambdaRequests. On success
 * it appends configuration details and CloudWatch metrics; otherwise it appends an error code and
 * message. The helper methods read the fields that callMain sets, so they only give meaningful
 * results after callMain has filled them in, and the last line of every reply is
 * script_availability.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.lambda.model.FunctionConfiguration;
import com.amazonaws.services.lambda.model.GetFunctionResult;
import com.amazonaws.services.lambda.model.VpcConfigResponse;
import com.calvodex.appmanager.amazon.comm.LambdaRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.calvodex.appmanager.amazon.util.CloudWatchRequestsConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class LambdaMainDataCollector implements CustomDCInf {

    /**
     * Credential, region, function name, resource id and poll interval are set on each callMain
     * and read later by the CloudWatch helpers and getServiceDimensions.
     */
    private AWSCredentials awsCredential = null;
    private String awsRegion = null;
    private String functionName = null;
    private long monitorResourceID = -1;
    /**
     * Poll interval in minutes; the default of 10 is replaced on every callMain, and
     * convertLAMBDAMetricsToCONFFormat divides invocation counts by it.
     */
    private int pollInterval = 10;

    @Override
    public Properties CheckAuthentication(Properties props) {
        return AWSUtil.getInstance().CheckAuthentication(props);
    }

    @Override
    public String callMain(Properties props) {
        StringBuffer toReturn = new StringBuffer();
        String availability = "0";
        String customDCErrorMsg=null;

        String monitorType = props.getProperty("RESOURCETYPE"); //No I18N
        // Long.parseLong throws NumberFormatException on a missing or non-numeric resourceid, and
        // this happens before the validation check below.
        monitorResourceID = Long.parseLong(props.getProperty("resourceid")); //No I18N
        functionName = props.getProperty("FUNCTION"); //No I18N
        awsRegion=props.getProperty("REGION"); //No I18N
        // A missing or non-numeric pollintervalinmin likewise throws here rather than being
        // reported through customDCErrorMsg.
        pollInterval=Integer.parseInt(props.getProperty("pollintervalinmin")); //No I18N

        String accessKey = props.getProperty("accessKey"); //No I18N
        String secretAccessKey = props.getProperty("Password"); //No I18N

        // Any empty required property or a negative resource id, such as the -1 default, skips all
        // AWS calls and reports invalid arguments with availability "1".
        if (StringUtils.isEmpty(monitorType) || StringUtils.isEmpty(accessKey) || StringUtils.isEmpty(secretAccessKey)
                || StringUtils.isEmpty(functionName) || StringUtils.isEmpty(awsRegion) || monitorResourceID<0 ) {
            availability = "1";
            customDCErrorMsg= FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
            AMLog.debug("AmazonMonitor::LAMBDA["+monitorResourceID+"]::callMain():: Invalid input monitor arguments");
        } else {

            // The credential is kept in a field because getCloudWatchMetrics reuses it after this
            // method's checks pass.
            awsCredential = new BasicAWSCredentials(accessKey, secretAccessKey);
            Properties checkAuth = CheckAuthentication(props);
            // Only an "authentication" value of exactly "passed" proceeds; any other value,
            // including none, takes the failure branch using the returned "error" text.
            if ("passed".equals(checkAuth.getProperty("authentication"))) { //No I18N
                GetFunctionResult result = LambdaRequests.describeLambdaFunction(awsCredential, awsRegion, functionName, null,String.valueOf(monitorResourceID));
                if (result != null && result.getConfiguration() != null) {
                    FunctionConfiguration config = result.getConfiguration();
                    // Role values equal to these marker names are treated as error outcomes rather
                    // than a real IAM role, and the description then supplies the detail used in
                    // messages and logs.
                    if ("LambdaFunctionNotFound".equals(config.getRole())) { //No I18N
                        // For a function that no longer exists, availability is "0" when
                        // checkIfAlertStoppedForDeletedResource returns true and "1" otherwise.
                        availability = AWSUtil.checkIfAlertStoppedForDeletedResource(props) ? "0" : "1";
                        customDCErrorMsg= FormatUtil.getString("am.amazon.lambda.notfound.dcmsg");
                        AMLog.debug("AmazonMonitor::Lambda::ResourceID["+monitorResourceID+"]::callMain()::Lambda ResourceNotFoundException occurred for function=" + functionName);
                    } else if("AccessDeniedException".equals(config.getRole())) { //No I18N
                        customDCErrorMsg= FormatUtil.getString("am.amazon.lambda.accessdenied.dcmsg",new String[]{config.getDescription()});
                        AMLog.debug("AmazonMonitor::Lambda::ResourceID["+monitorResourceID+"]::callMain()::Lambda AccessDeniedException occurred for function=" + functionName);
                    } else if("AmazonClientException".equals(config.getRole())) { //No I18N
                        customDCErrorMsg= FormatUtil.getString("am.amazon.authfailed.proxymsg");
                        AMLog.debug("AmazonMonitor::Lambda::ResourceID["+monitorResourceID+"]::callMain()::Lambda AmazonClientException occurred for function=" + functionName+";ExceptionMsg="+config.getDescription());
                    } else {
                        // Configuration keys are written first and metric keys after them, so both
                        // sets share one reply.
                        toReturn.append(getLambdaConfigurationDetails(result,awsRegion));
                        toReturn.append(getCloudWatchMetrics(config));
                    }
                } else {
                    // A null result or configuration also leaves availability at "0" while
                    // reporting that the details are not available.
                    customDCErrorMsg = FormatUtil.getString("am.webclient.aws.lambda.config.na");
                    AMLog.debug("AmazonMonitor::Lambda::ResourceID["+monitorResourceID+"]::callMain()::Issue in fetching Lambda details via 'getFunction' API. FunctionName="+functionName);
                }
            } else {
                availability="1";
                customDCErrorMsg = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg",new String[]{checkAuth.getProperty("error")});
                AMLog.debug("AmazonMonitor::Lambda::ResourceID["+monitorResourceID+"]:: Check Authentication failed::"+checkAuth.getProperty("error"));
            }

        }

        // The error keys appear only when some branch set a message; script_availability is
        // appended in every case as the final line.
        if(customDCErrorMsg!=null){
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); //No I18N
            toReturn.append("custom_dc_error_message").append("=").append(customDCErrorMsg).append("\n"); //No I18N
        }
        toReturn.append("script_availability").append("=").append(availability).append("\n"); //No I18N
        return toReturn.toString();

    }

    private String getCloudWatchMetrics(FunctionConfiguration config){

        StringBuilder toReturn=new StringBuilder();
        try{
            // Every setter call below must come before fetchCloudWatchMetrics, which reads this
            // configuration to query the function's metrics for the current poll interval.
            CloudWatchInstance cwInstance = CloudWatchInstance.getCloudWatchInstance();
            cwInstance.setServicePrimaryKey(String.valueOf(monitorResourceID));
            cwInstance.setAWSCredentials(awsCredential);
            cwInstance.setRegion(awsRegion);
            cwInstance.setInterval(pollInterval);
            cwInstance.setawsServiceName("LAMBDA");
            cwInstance.setListOfMetricsToBeCollected(Arrays.asList(CloudWatchRequestsConstants.lambdaMetricsList));
            cwInstance.setMetricsListJSON(CloudWatchRequestsConstants.lambdaMetricsListJSON);


            // The metrics are selected by a single FunctionName dimension built from the field set
            // in callMain.
            cwInstance.setServiceIdentifiers(getServiceDimensions());
            cwInstance.setConfFormat(false);
            cwInstance.fetchCloudWatchMetrics();
            // Scalar results are turned into key=value lines by convertLAMBDAMetricsToCONFFormat;
            // if anything in the try block throws, no metric lines are added and the exception is
            // only logged.
            toReturn.append(convertLAMBDAMetricsToCONFFormat(cwInstance.getScalarMetricsData()));
        }catch (Exception e ){
            AMLog.debug("AmazonMonitor::"+"LAMBDA["+monitorResourceID+"]"+ "::getLambdaPerformanceMetrics():: Exception while fetching cloudwatch metrics. Exception="+e.getMessage());
            e.printStackTrace();
        }
        //Dummy values
        toReturn.append("ErrorRate=0\n"); //No I18N
        // These lines sit outside the try block, so both keys are written even when the CloudWatch
        // fetch fails.
        toReturn.append("SuccessRate=0\n"); //No I18N

        return toReturn.toString();
    }

    /**
     * A null or empty map yields an empty builder, which means InvocationsPerMin is not written at
     * all in that case.
     */
    private StringBuilder convertLAMBDAMetricsToCONFFormat(HashMap<String,Double> scalarData){
        StringBuilder toReturn=new StringBuilder();
        try{
            if(scalarData!=null && !scalarData.isEmpty()){
                toReturn.append(AWSUtil.getInstance().parseAndConvertToConfFormat(scalarData));
                double invocationsPerMin=-1;
                // InvocationsPerMin stays -1 when ActualInvocations is absent or below -1... more
                // precisely, when it is absent or not greater than -1.
                if(scalarData.get("ActualInvocations")!=null && scalarData.get("ActualInvocations") >-1){ //No I18N
                    // Double division by the interval, e.g. ActualInvocations 50 with pollInterval
                    // 10 gives 5.0; a pollInterval of 0 gives Infinity, or NaN when the count is
                    // also 0, rather than an exception.
                    invocationsPerMin=scalarData.get("ActualInvocations")/pollInterval; //No I18N
                }
                // The value is written with Java's double formatting, so the missing case prints
                // "-1.0".
                toReturn.append("InvocationsPerMin"+ "="+invocationsPerMin).append("\n"); //No I18N

            }

        }catch (Exception e){
            // On an exception, lines already appended to toReturn are kept and returned, so the
            // output can be partial.
            AMLog.debug("AmazonMonitor::"+"LAMBDA["+monitorResourceID+"]"+ "::convertLAMBDAMetricsToCONFFormat():: Exception while looping Lambda scalar metrics. Exception="+e.getMessage()+";;toReturn="+toReturn);
            e.printStackTrace();
        }
        return toReturn;
    }

    private HashMap<String, String> getServiceDimensions() {

        HashMap<String, String> serviceDimensions = new HashMap<>();
        serviceDimensions.put("FunctionName", functionName); //No I18N
        return serviceDimensions;
    }

    /**
     * All nineteen keys are always written in a fixed order; fields the try block did not reach
     * keep their defaults, and null boxed numbers or a null trace mode print as the text "null".
     */
    private String getLambdaConfigurationDetails(GetFunctionResult result,String region) {

        StringBuilder toReturn = new StringBuilder();

        String codeDeployedServiceType="";
        String description = "";
        String dlqTargetARN = "";
        String functionARN = "";
        String handler = "";
        // The concurrency flag defaults to the localized "Disabled" and switches to "Enabled" only
        // when a reserved concurrency value is present.
        String isConcurrentExecutionsConfigured = FormatUtil.getString("Disabled");
        String lastModified = "";
        String regionName = "";
        String role = "";
        String runtime = "";
        String securityGroupIDs = "";
        String subnetIDs = "";
        String version = "";
        String vpcID = "";
        String xRayTraceMode = null;
        Integer memorySize = null;
        Integer reservedConcurrentExecutions = null;
        Integer timeout = null;
        Long codeSize = null;

        if (result != null) {
            // Only vpcID uses this placeholder, and only when a VPC config exists but has no id;
            // with no VPC config at all, vpcID stays empty.
            final String NA_STRING = "-"; //No I18N

            try {
                FunctionConfiguration config = result.getConfiguration();

                codeSize = config.getCodeSize();
                description = config.getDescription();
                dlqTargetARN = (config.getDeadLetterConfig() != null) ? config.getDeadLetterConfig().getTargetArn() : "";
                functionARN = config.getFunctionArn();
                handler = config.getHandler();
                // AWSUtil converts the Zulu-format LastModified timestamp to a local date string.
                lastModified = AWSUtil.getInstance().convertZuluToLocalDate(config.getLastModified());
                memorySize = config.getMemorySize();
                // The display name comes from the regionWiseCodeAndNames lookup keyed by the
                // region code, and falls back to the raw code when the code is not listed.
                regionName = AmazonResourcesConstants.regionWiseCodeAndNames.containsKey(awsRegion) ? AmazonResourcesConstants.regionWiseCodeAndNames.get(awsRegion) : awsRegion;

                role = config.getRole();
                runtime = config.getRuntime();
                timeout = config.getTimeout();
                version = config.getVersion();

                VpcConfigResponse vpcConfig = config.getVpcConfig();
                if (vpcConfig != null) {
                    vpcID = (vpcConfig.getVpcId() != null) ? vpcConfig.getVpcId() : NA_STRING;
                    // Multiple security group or subnet ids are joined with a comma and a space,
                    // such as "sg-1, sg-2".
                    securityGroupIDs = (vpcConfig.getSecurityGroupIds() != null) ? String.join(", ", vpcConfig.getSecurityGroupIds()) : "";
                    subnetIDs = (vpcConfig.getSubnetIds() != null) ? String.join(", ", vpcConfig.getSubnetIds()) : "";
                }

                xRayTraceMode = (config.getTracingConfig() != null) ? config.getTracingConfig().getMode() : "";

                // Both the concurrency object and its reserved value must be non-null before the
                // flag and the count are set.
                if (result.getConcurrency() != null && result.getConcurrency().getReservedConcurrentExecutions() != null) {
                    isConcurrentExecutionsConfigured = FormatUtil.getString("Enabled");
                    reservedConcurrentExecutions = result.getConcurrency().getReservedConcurrentExecutions();
                }

                // The repository type is copied only when the code location and its type are both
                // present; otherwise the key is written empty.
                if(result.getCode()!=null && result.getCode().getRepositoryType()!=null){
                    codeDeployedServiceType=result.getCode().getRepositoryType();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        toReturn.append("CodeSize").append("=").append(codeSize).append("\n"); //No I18N
        toReturn.append("IsConcurrentExecutionsConfigured").append("=").append(isConcurrentExecutionsConfigured).append("\n"); //No I18N
        toReturn.append("ReservedConcurrentExecutions").append("=").append(reservedConcurrentExecutions).append("\n"); //No I18N
        toReturn.append("Description").append("=").append(description).append("\n"); //No I18N
        toReturn.append("DLQTargetARN").append("=").append(dlqTargetARN).append("\n"); //No I18N
        toReturn.append("FunctionARN").append("=").append(functionARN).append("\n"); //No I18N
        toReturn.append("Handler").append("=").append(handler).append("\n"); //No I18N
        toReturn.append("LastModified").append("=").append(lastModified).append("\n"); //No I18N
        toReturn.append("MemorySize").append("=").append(memorySize).append("\n"); //No I18N
        toReturn.append("RegionName").append("=").append(regionName).append("\n"); //No I18N
        toReturn.append("Role").append("=").append(role).append("\n"); //No I18N
        toReturn.append("Runtime").append("=").append(runtime).append("\n"); //No I18N
        toReturn.append("SecurityGroupIDs").append("=").append(securityGroupIDs).append("\n"); //No I18N
        toReturn.append("SubnetIDs").append("=").append(subnetIDs).append("\n"); //No I18N
        toReturn.append("Timeout").append("=").append(timeout).append("\n"); //No I18N
        toReturn.append("Version").append("=").append(version).append("\n"); //No I18N
        toReturn.append("VPCId").append("=").append(vpcID).append("\n"); //No I18N
        toReturn.append("XRayTraceMode").append("=").append(xRayTraceMode).append("\n"); //No I18N
        toReturn.append("CodeRespositoryType").append("=").append(codeDeployedServiceType).append("\n"); //No I18N

        return toReturn.toString();
    }

}
