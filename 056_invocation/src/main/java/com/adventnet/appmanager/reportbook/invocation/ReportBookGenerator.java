/*
 * Builds report files in DOCX or Excel form from a parsed report configuration. It runs each
 * placeholder's data fetcher and hands the collected results to a template or spreadsheet writer.
 * generateReport is the core path: it validates the request, parses the config, settles the output
 * format and file path, creates a context and notification handler, gathers data, prepends
 * metadata rows and writes the file, returning a result object instead of throwing.
 * generateReportAsync queues that same call on a one-thread executor.
 * invokeScheduledReportGeneration loads a stored configuration by report id and calls
 * generateReport once per resource id, or once for a combined Excel file, flagging each request as
 * scheduled.
 */
package com.adventnet.appmanager.reportbook.invocation;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.dto.ReportBookConfigurationDTO;
import com.adventnet.appmanager.reportbook.export.DocxTemplateProcessor;
import com.adventnet.appmanager.reportbook.export.ReportBookExcelProcessor;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherFactory;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.Filter;
import com.adventnet.appmanager.reportbook.model.Placeholder;
import com.adventnet.appmanager.reportbook.model.ReportBook;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.placeholder.PlaceholderType;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.util.ReportBookConfigParser;
import com.adventnet.appmanager.reportbook.util.ReportBookNotificationHandler;
import com.adventnet.appmanager.reportbook.util.ReportBuilderUtils;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Main API for ReportBook generation.
 * Provides both synchronous and asynchronous report generation capabilities.
 */
public class ReportBookGenerator {

    /**
     * A single worker thread is shared by every caller, so asynchronous generations queue behind
     * each other and run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);

    /**
     * Synchronously generate a report from configuration.
     *
     * <p>This method processes the ReportBookGenerationRequest DTO, parses the configuration,
     * fetches the placeholder data and writes the DOCX or Excel output.
     *
     * @param reportBookGenerationRequest the report book generation request DTO containing all parameters
     * @return ReportBookGenerationResult containing generation status and details
     */
    public static ReportBookGenerationResult generateReport(ReportBookGenerationRequest reportBookGenerationRequest) {
        // Taken before any validation, so the duration reported on failure also covers the time
        // spent before the error.
        long startTime = System.currentTimeMillis();
        // Stays null until after parsing and path building, so failures in those earlier steps
        // return a failed result without any notification.
        ReportBookNotificationHandler notificationHandler = null;
        // Starts empty so the catch block has a usable name even when the failure happens before
        // the request's name is read.
        String reportName = "";
        try {
            String configFilePath = reportBookGenerationRequest.getConfigFilePath();
            Map<String, Object> requestParams = reportBookGenerationRequest.getRequestParams();
            String templatePath = reportBookGenerationRequest.getTemplatePath();
            String outputPath = reportBookGenerationRequest.getOutputPath();
            // The name is HTML-encoded once here, and this encoded form is what the notifications
            // and the first metadata row show.
            reportName = AMSecurityUtil.encodeHTML(reportBookGenerationRequest.getReportName());
            // Built before validation; a failure converting the user id is caught below and
            // returned as a failed result.
            InAppNotificationUserMappings userMappings = getInAppNotificationUserMappings(reportBookGenerationRequest);
            AMLog.debug("Starting report generation: " + configFilePath);

            // Validate config path
            if (configFilePath == null || configFilePath.trim().isEmpty()) {
                throw new IllegalArgumentException("Config file path cannot be null or empty");
            }

            // Parse the report configuration
            ReportBook reportBook = ReportBookConfigParser.parseReportConfig(configFilePath);
            // Decided from the fetcher class names in the parsed config before any data is
            // fetched; it later controls whether the Excel writer runs.
            boolean isPrecomputedExcel = hasPrecomputedExcelFetcher(reportBook);
            // Extract output format from config, default to DOCX
            String outputFormat = reportBook.getOutputFormat();
            // Only "xlsx" and "xls" are matched case-insensitively and folded to "xlsx". Any other
            // non-blank value keeps its case, so a config value of "DOCX" or "Excel" fails the
            // case-sensitive check below.
            if (outputFormat != null && !outputFormat.trim().isEmpty()) {
                if ("xlsx".equalsIgnoreCase(outputFormat) || "xls".equalsIgnoreCase(outputFormat)) {
                    outputFormat = "xlsx";
                }
            } else {
                // A missing or blank format means DOCX, which in turn makes the template path
                // mandatory.
                outputFormat = "docx"; // Default to DOCX
            }

            // Validate output format
            if (!"docx".equals(outputFormat) && 
                !"excel".equals(outputFormat) &&
                !"xlsx".equals(outputFormat) &&
                !"xls".equals(outputFormat)) {
                // Example: a config format of "pdf" reaches this line and comes back as a failed
                // result carrying this message.
                throw new IllegalArgumentException("Unsupported output format: " + outputFormat);
            }

            // Template path is required for DOCX output, optional for Excel
            if ("docx".equals(outputFormat) && 
                (templatePath == null || templatePath.trim().isEmpty())) {
                // For Excel formats the template path may be blank, and it is passed unchanged to
                // the Excel processor.
                throw new IllegalArgumentException("Template path cannot be null or empty for DOCX output");
            }

            // Output path is mandatory
            // Construct final output path: output_path_monitorgroupname_timestamp
            if (outputPath == null || outputPath.trim().isEmpty()) {
                // Checked for scheduled requests as well, even though their path is not decorated
                // below.
                throw new IllegalArgumentException("Output path cannot be null or empty");
            }

            // Reading from the map assumes it is non-null; a null map raises an exception that the
            // catch block turns into a failed result.
            Object haid = requestParams.get("monitorGroupParam");
            // Scheduled requests arrive with a full, unique path built by
            // invokeScheduledReportGeneration, so only interactive requests get the suffixes.
            // Example: path "sales", DOCX format, group name "A/B" gives "sales_A__B_" plus a
            // timestamp, which is then made unique.
            if(!reportBookGenerationRequest.isScheduledReport()) {
                if ("docx".equals(outputFormat) && haid != null && !String.valueOf(haid).isEmpty()) {
                    String monitorGroupName = getMonitorGroupName(String.valueOf(haid));
                    if (!monitorGroupName.isEmpty()) {
                        // Slashes and backslashes become underscores, so a group name cannot add
                        // directory levels to the file name.
                        outputPath = outputPath + "_" + StringUtils.replaceChars(monitorGroupName, "/\\", "__");
                    }
                }
                // Append timestamp to the output path
                outputPath = outputPath + "_" + FormatUtil.getCurrentTimeForFileName();
                // Generate unique file path to avoid duplicate outputs
                outputPath = ReportBuilderUtils.generateUniqueFilePath(outputPath, outputFormat);
            }
            // completePath is where the file is written. For interactive requests it is the
            // relative path with the report book base directory in front. The shorter outputPath
            // is what the completion notification and success message show.
            String completePath = outputPath;
            if(!reportBookGenerationRequest.isScheduledReport()) {
                completePath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH + completePath;
            }
            // Add outputFilePath to request params for fetchers that need it
            requestParams.put("outputFilePath", completePath);

            // Create report context with request params
            ReportContext context = new ReportContext(reportBook, requestParams);
            // Set just before the context is used and cleared in the finally block, so the flag
            // never outlives this call on the thread, even when generation fails.
            MyThreadLocal.setReportOnlyCP(true);
            // Create and set notification handler
            boolean inApp = !reportBookGenerationRequest.isScheduledReport();
            // Scheduled runs pass false as the in-app flag; the user mapping comes from the
            // request's user id in both cases.
            notificationHandler = new ReportBookNotificationHandler(inApp, userMappings);
            notificationHandler.notifyInitiated(reportName);

            // Set notification handler in context so report data fetchers can use it
            context.setNotificationHandler(notificationHandler);

            // Generate report data
            List<ReportResultData<?>> reportData = generateReportData(reportBook, context);

            // Fetch report properties for metadata
            List<ReportMetaProperty> reportMetaProperties = getReportMetaProperties(reportBookGenerationRequest, context);
            // Inserted at index 0, so the report name comes first, ahead of the monitor group,
            // period and generated-on rows.
            reportMetaProperties.add(0, new ReportMetaProperty(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportName)); // Add context meta informations

            // Generate output based on format
            if ("docx".equals(outputFormat)) {
                // The DOCX path uses only the placeholder data; the metadata rows built above are
                // not passed to it.
                DocxTemplateProcessor processor = new DocxTemplateProcessor();
                processor.processTemplate(templatePath, completePath, reportData);
            } else if ("excel".equals(outputFormat) ||
                       "xlsx".equals(outputFormat) ||
                       "xls".equals(outputFormat)) {
                // Skip excel generation only when the dataset was already written during fetch.
                if (!isPrecomputedExcel) {
                    // The Excel writer gets the metadata rows, the data and the optional template.
                    // When the config has a precomputed fetcher, this call is skipped entirely,
                    // based only on the class names found earlier.
                    ReportBookExcelProcessor reportBookExcelProcessor = new ReportBookExcelProcessor();
                    reportBookExcelProcessor.generateExcelReport(reportMetaProperties, reportData, completePath, templatePath);
                }
            }

            // Measured after the file is written, so the duration covers parsing, fetching and
            // writing.
            long duration = System.currentTimeMillis() - startTime;
            notificationHandler.notifyGenerationCompleted(reportName, outputPath, duration);

            String message = "Report generated successfully: " + outputPath;
            // A success result carries no exception; the message names the short output path, not
            // completePath.
            return new ReportBookGenerationResult(true, message, duration, null);

        } catch (Exception e) {
            // Only Exception subclasses are turned into a failed result; an Error still
            // propagates, after the finally block has run.
            long duration = System.currentTimeMillis() - startTime;
            String message = e.getMessage();
            AMLog.debug(message, e);
            // The error notification only goes out if the handler was already created, meaning the
            // failure came after path setup.
            if (notificationHandler != null) {
                notificationHandler.notifyError(reportName, message);
            }
            return new ReportBookGenerationResult(false, message, duration, e);
        } finally {
            // Runs on success and failure alike, undoing the flag set before data generation.
            MyThreadLocal.removeReportOnlyCP();
        }
    }

    /**
     * Builds metadata rows in a fixed order: monitor group when the "monitorGroupParam" key
     * exists, then period when the "period" key exists, then a "Generated On" row that is always
     * added. The list is mutable, so callers can insert rows in front.
     */
    public static List<ReportMetaProperty> getReportMetaProperties(ReportBookGenerationRequest reportBookGenerationRequest, ReportContext context) {
        List<ReportMetaProperty> reportProperties = new ArrayList<>();
        Map<String, Object> requestParams = reportBookGenerationRequest.getRequestParams();
        // Check if monitorGroupParam is present in requestParams
        if (requestParams.containsKey("monitorGroupParam")) {
            // Only the key's presence is tested, so a key mapped to null is looked up as the
            // string "null".
            String haid = String.valueOf(requestParams.get("monitorGroupParam"));
            String monitorGroupName = DBUtil.getDisplaynameforResourceID(haid,true);
            ReportMetaProperty reportMetaProperty = new ReportMetaProperty();
            reportMetaProperty.setName("Monitor Group");
            reportMetaProperty.setValue(monitorGroupName);
            reportProperties.add(reportMetaProperty);
        }
        if(requestParams.containsKey("period")){
            // The period row uses the context's start and end times, not the raw "period"
            // parameter; it shows both ends joined by " to ".
            long startTime = context.getStartTime();
            long endTime = context.getEndTime();
            ReportMetaProperty periodProperty = new ReportMetaProperty();
            periodProperty.setName("Report Period");
            String periodValue = AttributeDataFetcherHelper.formatTimeRange(startTime)+ " to " +  AttributeDataFetcherHelper.formatTimeRange(endTime);
            periodProperty.setValue(periodValue);
            reportProperties.add(periodProperty);
        }

        // Add generated on date
        ReportMetaProperty dateProperty = new ReportMetaProperty();
        dateProperty.setName("Generated On");
        // The current time is passed as a string of epoch milliseconds to the shared date
        // formatter.
        dateProperty.setValue(FormatUtil.formatDT(String.valueOf(System.currentTimeMillis())));
        reportProperties.add(dateProperty);
        return reportProperties;
    }


    /**
     * Uses the same display-name lookup as the metadata rows, but with false as the second
     * argument. A null or blank name becomes "", and generateReport reads that as "add no group
     * suffix to the file name".
     */
    private static String getMonitorGroupName(String haid) {
        String monitorGroupName = DBUtil.getDisplaynameforResourceID(haid,false);
        if (monitorGroupName == null || monitorGroupName.trim().isEmpty()) {
            monitorGroupName = "";
        }
        return monitorGroupName;
    }

    /**
     * Asynchronously generate a report from configuration.
     *
     * @param request the report generation request
     */
    public static void generateReportAsync(ReportBookGenerationRequest request) {
        // The null check runs on the caller's thread, so this is the only failure the caller ever
        // sees. Later outcomes show up only in logs and notifications, because both the result and
        // the future are discarded.
        if (request == null) {
            throw new IllegalArgumentException("ReportBookGenerationRequest cannot be null");
        }
        CompletableFuture.runAsync(() -> {
            generateReport(request);
        }, EXECUTOR);
    }

    /**
     * Generate report data by executing data fetchers defined in placeholders.
     * Each placeholder has a fetcher configuration that defines which class to use for data retrieval.
     *
     * @param reportBook the parsed report configuration
     * @param context the report context containing request parameters and time range
     * @return List of placeholder data with generated content
     * @throws Exception if data generation fails
     */
    private static List<ReportResultData<?>> generateReportData(ReportBook reportBook, ReportContext context) throws Exception {
        // Results keep placeholder order. Placeholders with no fetcher, or whose fetcher returns
        // null, are left out, so the list can be shorter than the placeholder list.
        List<ReportResultData<?>> reportDataList = new ArrayList<>();
        List<Placeholder> placeholders = reportBook.getPlaceholders();

        // A config without placeholders is not an error; the writers then get an empty list.
        if (placeholders == null || placeholders.isEmpty()) {
            AMLog.warning("No placeholders found in report book");
            return reportDataList;
        }

        // Execute data fetcher for each placeholder
        for (Placeholder placeholder : placeholders) {
            try {
                Fetcher fetcher = placeholder.getFetcher();

                // A missing fetcher is only logged and skipped, unlike a fetcher the factory
                // cannot build, which fails the report.
                if (fetcher == null) {
                    AMLog.warning("No fetcher found for placeholder: " + placeholder.getName());
                    continue;
                }

                DataFetcherStrategy dataFetcher = DataFetcherFactory.create(fetcher);
                // This exception is caught just below and wrapped again with the placeholder name.
                if (dataFetcher == null) {
                    throw new Exception("Failed to create data fetcher for: " + fetcher.getClassName());
                }

                // Execute the data fetcher
                Object reportResult = dataFetcher.generateReport(context);
                // A null result drops the placeholder silently, so the template or sheet gets no
                // data under that name.
                if(null == reportResult){
                    continue;
                }
                ReportResultData<?> resultData = new ReportResultData<>(
                    placeholder.getName(),
                    PlaceholderType.fromText(placeholder.getType()),
                    reportResult,
                    placeholder.getLabel()
                );
                reportDataList.add(resultData);

            } catch (Exception e) {
                AMLog.debug("Failed to generate data for placeholder: " + placeholder.getName(), e);
                // Every failure, including one from the fetcher itself, is rethrown with the
                // placeholder name and the original cause. This stops the loop, so no later
                // placeholders are fetched.
                throw new Exception("Failed to generate data for placeholder: " + placeholder.getName(), e);
            }
        }

        return reportDataList;
    }

    /**
     * Invoke report generation for scheduled reports.
     *
     * <p>Request params must include a valid reportId.
     *
     * @param requestParams dictionary containing:
     *                      - "reportId" (required, String): The reportId for which report needs to be generated
     *                      - "period" (optional, String): Time period
     *                      - "resourceid" (optional, String): Single resource ID or comma-separated list of monitor group IDs
     *                        If not provided, an empty resourceId is used
     *                      - "opPathBaseDirectory" (optional, String): Output directory
     *                      - "reportFormat" (optional, String): Output format
     * @return List&lt;String&gt; containing paths of all generated report files
     * @throws RuntimeException if generation fails for all resources
     *
     * <p>Example usage:
     * <pre>
     * Map&lt;String, Object&gt; params = new HashMap&lt;&gt;();
     * params.put("reportId", "12345");
     * params.put("period", "30");
     * params.put("resourceid", "id1,id2,id3");
     * List&lt;String&gt; reports = ReportBookGenerator.invokeScheduledReportGeneration(params);
     * </pre>
     */
    public static List<String> invokeScheduledReportGeneration(Map<String, Object> requestParams) {
        // Holds only the paths of reports that succeeded; resources that fail are logged and left
        // out.
        List<String> generatedFilePaths = new ArrayList<>();
        try {
            // A non-String value fails the cast, and a non-numeric id fails Long.parseLong below;
            // both end in the outer catch as a RuntimeException.
            String reportId = (String) requestParams.get("reportId");

            if (reportId == null || reportId.isEmpty()) {
                throw new IllegalArgumentException("ReportBuilder: generation failed -> Report ID cannot be null or empty");
            }

            // Fetch report configuration details
            ReportBookConfigurationDTO reportConfig = ReportBuilderUtils.getReportConfigDetails(Long.parseLong(reportId));

            String period = (String) requestParams.get("period");
            String haidsParam = (String) requestParams.get("resourceid");
            String opPath = (String) requestParams.get("opPathBaseDirectory");
            String reportFormat = (String) requestParams.get("reportFormat");
            String reportFileName = reportConfig.getName();

            // With no base directory given, files go to the same report book directory that
            // interactive requests use.
            if (opPath == null || opPath.trim().isEmpty()) {
                opPath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH;
            }

            // Get template file path from config
            String templateFilePath = ReportBuilderUtils.getTemplateFilePath(reportConfig.getTemplateFileName(), Long.parseLong(reportId));

            // Get configuration file path
            String configFilePath = ReportBuilderUtils.getConfigurationFilePath(reportConfig.getConfigurationFileName(), Long.parseLong(reportId));
            if (configFilePath == null || configFilePath.trim().isEmpty()) {
                throw new IllegalArgumentException("Config file path cannot be null or empty");
            }

            // Parse the report configuration
            ReportBook reportBook = ReportBookConfigParser.parseReportConfig(configFilePath);
            // A single-select monitor group filter means an Excel schedule is produced per
            // resource instead of as one combined file.
            boolean isMointorGroupSplit =  isMonitorGroupSplit(reportBook);

            // Parse resourceid: a single excel report keeps all ids together
            String[] haids = (haidsParam != null) ?  ("excel".equalsIgnoreCase(reportFormat) && !isMointorGroupSplit) ? new String[]{haidsParam} : haidsParam.split(","): new String[]{""};

            AMLog.info("ReportBuilder: Starting scheduled report generation for reportId: " + reportId + " with " + haids.length + " resource(s)");
            AMLog.info("ReportBuilder: Template path: " + templateFilePath);
            AMLog.info("ReportBuilder: Config path: " + configFilePath);

            // Generate report for each resource id
            for (String haid : haids) {
                // Trimming lets lists written as "1, 2" resolve to clean ids for the lookup and
                // the parameters.
                haid = haid.trim();
                try {
                    // Generate output path
                    String outputFilePath ;
                    String reportFormatExtention = "docx";
                    if("excel".equalsIgnoreCase(reportFormat) && !isMointorGroupSplit) { // take as single excel
                        // The combined workbook is named after the report configuration, since it
                        // does not belong to any one resource.
                        outputFilePath = opPath + File.separator + reportFileName + "_" + FormatUtil.getCurrentTimeForFileName() + ".xlsx" ;
                        reportFormatExtention = "xlsx";
                    }else {
                        String displayName = DBUtil.getDisplaynameforResourceID(haid,false);
                        // The resource's display name is used when the lookup finds one; otherwise
                        // the configuration name is used. Separators are then replaced so the name
                        // stays a single path segment.
                        displayName = (displayName != null && !displayName.isEmpty()) ? displayName : reportConfig.getName();
                        displayName = StringUtils.replaceChars(displayName, "/\\", "__");
                        // The extension is "docx" for a blank format, "xlsx" for "excel" in any
                        // case, and otherwise the format string as given. Example: "docx" gives
                        // ".docx".
                        reportFormatExtention = StringUtils.isNotBlank(reportFormat) ? "excel".equalsIgnoreCase(reportFormat) ? "xlsx" : reportFormat : "docx" ;
                        outputFilePath = opPath + File.separator + displayName + "_" + FormatUtil.getCurrentTimeForFileName() + "." +reportFormatExtention;
                    }
                    // Uniqueness is applied here, because generateReport leaves scheduled paths
                    // untouched.
                    outputFilePath = ReportBuilderUtils.generateUniqueFilePath(outputFilePath, reportFormatExtention);

                    // Prepare request params for this specific resource
                    Map<String, Object> reportGenerationParams = new HashMap<>(requestParams);
                    reportGenerationParams.put("resourceid", haid);

                    if (period != null) {
                        reportGenerationParams.put("period", period);
                    }

                    if(!haid.isEmpty()){
                        // Only a non-empty id becomes the monitor group parameter, which drives
                        // the group metadata row in generateReport.
                        reportGenerationParams.put("monitorGroupParam",haid);
                    }
                    // generateReport still takes its output format from the parsed config; this
                    // value only shapes the file name here and is passed on for fetchers.
                    reportGenerationParams.put("reportFormat",reportFormat);
                    // Fetchers can read the output path from request params
                    reportGenerationParams.put("outputFilePath", outputFilePath);

                    AMLog.debug("ReportBuilder: Generating report for resourceId: " + haid + " -> Output path: " + outputFilePath);
                    AMLog.debug("Starting report generation: " + configFilePath);

                    // The final true marks the request as scheduled, so generateReport keeps this
                    // exact path and passes false as the in-app flag.
                    ReportBookGenerationRequest reportBookGenerationRequest = new ReportBookGenerationRequest(reportFileName,configFilePath,reportGenerationParams,templateFilePath,outputFilePath,true);
                    ReportBookGenerationResult result = ReportBookGenerator.generateReport(reportBookGenerationRequest);

                    // A failed resource does not stop the loop; its path is not recorded.
                    if (!result.isSuccess()) {
                        String errorMessage = "ReportBuilder: Scheduled report generation failed for reportId: " + reportId +
                            " and resourceId: " + haid + " - " + result.getMessage();
                        AMLog.debug(errorMessage);
                        // Continue with next resource instead of throwing
                    } else {
                        generatedFilePaths.add(outputFilePath);
                        AMLog.debug("ReportBuilder: Successfully generated scheduled report for reportId: " + reportId +
                            " and resourceId: " + haid + " at: " + outputFilePath + 
                            " (took " + result.getExecutionTimeMs() + "ms)");
                    }
                } catch (Exception e) {
                    // Catches failures that happen while building the path or parameters, before
                    // or outside generateReport's own handling.
                    AMLog.debug("ReportBuilder: Failed to generate report for resourceId: " + haid + " - " + e.getMessage(), e);
                    // Continue with next resource instead of throwing
                }
            }

            // Thrown only when every resource failed. The outer catch wraps it again, so its
            // message gets the "generation failed ->" prefix.
            if (generatedFilePaths.isEmpty()) {
                throw new RuntimeException("ReportBuilder: No reports were generated successfully");
            }

            AMLog.debug("ReportBuilder: Successfully generated " + generatedFilePaths.size() + " report(s) for reportId: " + reportId);
            return generatedFilePaths;

        } catch (Exception e) {
            // Every failure leaves this method as a RuntimeException that keeps the original
            // cause.
            String errorMessage = "ReportBuilder: generation failed -> " + e.getMessage();
            AMLog.debug(errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        }
    }

    /**
     * Targets exactly one user, the requester, with an empty role list. Both lists are attached to
     * the mapping before it is returned.
     */
    private static InAppNotificationUserMappings getInAppNotificationUserMappings(ReportBookGenerationRequest request) {
        InAppNotificationUserMappings userMappings = new InAppNotificationUserMappings();
        List<Long> userIds = new ArrayList<>();
        List<String> roles = new ArrayList<>();
        userMappings.setRoles(roles);
        userIds.add(Long.valueOf(request.getUserId()));
        userMappings.setUserIds(userIds);
        return userMappings;
    }

    /**
     * Each level is null-checked, so a config that is incomplete or missing simply yields false.
     * The method returns true at the first placeholder whose fetcher class matches.
     */
    private static boolean hasPrecomputedExcelFetcher(ReportBook reportBook) {
        if (reportBook == null) {
            return false;
        }
        List<Placeholder> placeholders = reportBook.getPlaceholders();
        if (placeholders == null) {
            return false;
        }
        for (Placeholder placeholder : placeholders) {
            if (placeholder == null) {
                continue;
            }
            Fetcher fetcher = placeholder.getFetcher();
            if (fetcher == null) {
                continue;
            }
            String className = fetcher.getClassName();
            if (className == null) {
                continue;
            }
            // A suffix match, so the fetcher's package name does not matter, only the end of its
            // class name.
            if (className.endsWith("DownstreamReportDataFetcher")
                    || className.endsWith("NCIIPCReportDataFetcher")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the check above, this does not null-check the report book itself. Null filters are
     * skipped, and the result is true only for a "monitorGroupParam" filter of single-select
     * dropdown type.
     */
    private static boolean isMonitorGroupSplit(ReportBook reportBook) {
        List<Filter> filters = reportBook.getFilters();
        if (filters != null) {
            for (Filter filter : filters) {
                if (filter != null) {
                    if ("monitorGroupParam".equals(filter.getFormParamName())
                            && "single-select-dropdown".equals(filter.getType())) {
                            return true;
                    }
                }
            }
        }
        return false;
    }
}
