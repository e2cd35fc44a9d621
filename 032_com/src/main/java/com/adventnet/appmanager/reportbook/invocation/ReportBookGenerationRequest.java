/*
 * Holds, in final fields, one report book generation job: the config, template and output paths
 * plus the request parameters, which generateReportAsync reads back through the getters when the
 * job runs.
 */
package com.adventnet.appmanager.reportbook.invocation;

import java.util.Map;

/**
 * Represents a request to generate a report
 */
public class ReportBookGenerationRequest {
    private final String configFilePath;
    private final Map<String, Object> requestParams;
    private final String templatePath;
    private final String outputPath;
    
    public ReportBookGenerationRequest(String configFilePath, 
                             Map<String, Object> requestParams, 
                             String templatePath, 
                             String outputPath) {
        this.configFilePath = configFilePath;
        this.requestParams = requestParams;
        this.templatePath = templatePath;
        this.outputPath = outputPath;
    }
    
    // Getters
    public String getConfigFilePath() { return configFilePath; }
    public Map<String, Object> getRequestParams() { return requestParams; }
    public String getTemplatePath() { return templatePath; }
    public String getOutputPath() { return outputPath; }
    
    @Override
    public String toString() {
        // Prints the three paths but only the number of parameters, counting a null map as 0, so
        // parameter values never appear in this string.
        return "ReportRequest{" +
                "configFilePath='" + configFilePath + '\'' +
                ", templatePath='" + templatePath + '\'' +
                ", outputPath='" + outputPath + '\'' +
                ", paramCount=" + (requestParams != null ? requestParams.size() : 0) +
                '}';
    }
}
