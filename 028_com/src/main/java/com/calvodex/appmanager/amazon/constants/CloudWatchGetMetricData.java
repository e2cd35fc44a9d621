/*
 * Configures a CloudWatch GetMetricData call: service monitoring, path /, and Action and Version
 * query parameters. getAPIRequestObject hands these to APIRequests with POST, passing the URI
 * twice and null as the fourth argument. It reports support for any account type and returns null
 * for the default region.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;

public class CloudWatchGetMetricData extends AmazonAPIConstants{
    public CloudWatchGetMetricData() {
        this.serviceName="monitoring";
        this.getAPIURI="/";
        this.queryParameters.put("Action","GetMetricData");
        this.queryParameters.put("Version","2010-08-01");
    }
    public APIRequests getAPIRequestObject() {
        return new APIRequests(serviceName, "POST", getGetApiUri(), null, getQueryParameters(), getGetApiUri());
    }
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        //AWS Service is supported for both Specific and Cross accounts.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties elementDetails) {
        return null;
    }
}
