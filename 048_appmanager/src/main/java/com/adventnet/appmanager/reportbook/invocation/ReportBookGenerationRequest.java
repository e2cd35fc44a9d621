/*
 * Carries the inputs for one report-book run: the report name, configuration file, template and
 * output paths, a parameter map, whether the run is scheduled, and the requesting user id and
 * role. The generator reads these through the getters and writes "outputFilePath" into the same
 * map that getRequestParams returns, since the map is stored and handed out as given, not copied.
 */
package com.adventnet.appmanager.reportbook.invocation;

import java.util.Map;

public class ReportBookGenerationRequest {
    private final String configFilePath;
    private final Map<String, Object> requestParams;
    private final String templatePath;
    private final String outputPath;
    private final String reportName;
    /**
     * Every constructor assigns this, so the false initializer only shows the default that the
     * shorter constructors pass along.
     */
    private boolean isScheduledReport = false;
    /**
     * -1 is the value the shorter constructors supply when no user is given; it is passed on as
     * the notification user id.
     */
    private long userId = -1L;
    private String role = null;

    /**
     * Delegates with scheduled false, user id -1 and a null role.
     */
    public ReportBookGenerationRequest(String reportName, String configFilePath,
            Map<String, Object> requestParams,
            String templatePath,
            String outputPath) {
        this(reportName, configFilePath, requestParams, templatePath, outputPath, false, -1L, null);
    }

    public ReportBookGenerationRequest(String reportName, String configFilePath,
            Map<String, Object> requestParams,
            String templatePath,
            String outputPath, boolean isScheduledReport) {
        this(reportName, configFilePath, requestParams, templatePath, outputPath, isScheduledReport, -1L, null);
    }

    public ReportBookGenerationRequest(String reportName, String configFilePath,
            Map<String, Object> requestParams,
            String templatePath,
            String outputPath, boolean isScheduledReport, long userId, String role) {
        this.configFilePath = configFilePath;
        this.requestParams = requestParams;
        this.templatePath = templatePath;
        this.outputPath = outputPath;
        this.reportName = reportName;
        this.isScheduledReport = isScheduledReport;
        this.userId = userId;
        this.role = role;
    }

    public String getConfigFilePath() { return configFilePath; }

    public Map<String, Object> getRequestParams() { return requestParams; }

    public String getTemplatePath() { return templatePath; }

    public String getOutputPath() { return outputPath; }

    public String getReportName() { return reportName; }

    public boolean isScheduledReport() { return isScheduledReport; }

    /**
     * Unlike the path and name fields, user id and role are not final, so they can be filled in
     * after construction.
     */
    public void setUserId(long reqUserId) { userId = reqUserId; }

    public long getUserId() { return userId; }

    public String getRole() { return role; }

    public void setRole(String role) { this.role = role; }

    @Override
    public String toString() {
        // Prints only the parameter count, not the map contents, name, schedule flag, user or
        // role.
        return "ReportRequest{" +
                "configFilePath='" + configFilePath + '\'' +
                ", templatePath='" + templatePath + '\'' +
                ", outputPath='" + outputPath + '\'' +
                ", paramCount=" + (requestParams != null ? requestParams.size() : 0) +
                '}';
    }
}
