/*
 * Turns a report-book request into a generated file: it validates the request, parses the
 * configuration into a ReportBook, asks one data fetcher per placeholder for its data, and for
 * DOCX output fills the template with that data, sending initiated, completed or error
 * notifications along the way. generateReport does the work on the calling thread and reports the
 * outcome as a result object instead of throwing; generateReportAsync queues the same call on one
 * background thread. invokeScheduledReportGeneration builds one request per resource ID, derives
 * each output file name, and collects the paths of runs that succeeded. A thread-local report flag
 * is held for the duration of each generateReport call.
 */
package com.adventnet.appmanager.reportbook.invocation;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.dto.ReportBookConfigurationDTO;
import com.adventnet.appmanager.reportbook.export.DocxTemplateProcessor;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherFactory;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.model.Fetcher;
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
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Main API for generating reports, synchronously or on a background thread.
 */
public class ReportBookGenerator {
    
    /**
     * One worker thread, so asynchronous reports run one after another in submission order, never
     * in parallel; because the thread is reused, generateReport clears its thread-local flag in
     * finally.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
    
    /**
     * Generate a report synchronously
     * 
     * @param reportBookGenerationRequest The report generation request
     * @return ReportBookGenerationResult with success/failure status and details
     */
    public static ReportBookGenerationResult generateReport(ReportBookGenerationRequest reportBookGenerationRequest) {
        // Taken before validation so that failed requests also report how long they took.
        long startTime = System.currentTimeMillis();
        ReportBookNotificationHandler notificationHandler = null;
        // Starts empty so the catch block has a non-null name even if the failure happens before
        // it is read.
        String reportName = "";

        try {
            String configFilePath = reportBookGenerationRequest.getConfigFilePath();
            Map<String, Object> requestParams = reportBookGenerationRequest.getRequestParams();
            String templatePath = reportBookGenerationRequest.getTemplatePath();
            String outputPath = reportBookGenerationRequest.getOutputPath();
            // The HTML-encoded name is used only for notifications, not for file names.
            reportName = AMSecurityUtil.encodeHTML(reportBookGenerationRequest.getReportName());
            InAppNotificationUserMappings userMappings = getInAppNotificationUserMappings(reportBookGenerationRequest);

            AMLog.debug("Starting report generation: " + configFilePath);

            // Validate parameters
            if (configFilePath == null || configFilePath.trim().isEmpty()) {
                throw new IllegalArgumentException("Config file path cannot be null or empty");
            }

            // Parse report configuration
            ReportBook reportBook = ReportBookConfigParser.parseReportConfig(configFilePath);
            // A missing or blank format becomes docx; the check is case-sensitive, so "DOCX" is
            // rejected while "docx", "excel" and "xlsx" pass.
            String outputFormat = reportBook.getOutputFormat();
            if (outputFormat == null || outputFormat.trim().isEmpty()){
                outputFormat = "docx";
            }
            if (!("docx".equals(outputFormat) || "excel".equals(outputFormat) || "xlsx".equals(outputFormat))) {
                throw new IllegalArgumentException("Unsupported output format: " + outputFormat);
            }
            // Only DOCX needs a template; excel and xlsx runs may have none.
            if ("docx".equals(outputFormat) && (templatePath == null || templatePath.trim().isEmpty())) {
                throw new IllegalArgumentException("Template path cannot be null or empty for DOCX output");
            }
            if (outputPath == null || outputPath.trim().isEmpty()) {
                throw new IllegalArgumentException("Output path cannot be null or empty");
            }

            // Make the output file path unique
            outputPath = ReportBuilderUtils.generateUniqueFilePath(outputPath, outputFormat);
            String completePath = outputPath;
            // Interactive requests get REPORT_BOOK_OP_FILE_PATH prepended by plain string
            // concatenation; scheduled requests already carry a path built from their base
            // directory, so it is used as is.
            if (!reportBookGenerationRequest.isScheduledReport()) {
                completePath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH+completePath;
            }

            // This writes into the caller's map, not a copy; invokeScheduledReportGeneration reads
            // this key back after a successful run to learn the final path.
            requestParams.put("outputFilePath", completePath);
            ReportContext context = new ReportContext(reportBook, requestParams);
            // The finally block removes this flag on every exit, including exceptions thrown
            // before it was set, so it cannot carry over to the next task on the shared executor
            // thread.
            MyThreadLocal.setReportOnlyCP(true);

            // Initialize notification handler and send INITIATED notification
            notificationHandler = new ReportBookNotificationHandler(!reportBookGenerationRequest.isScheduledReport(), userMappings);
            notificationHandler.notifyInitiated(reportName);

            // Pass notification handler to context for data fetchers to use
            context.setNotificationHandler(notificationHandler);

            // Generate data for all placeholders
            List<ReportResultData<?>> reportData = generateReportData(reportBook,context);

            // Process template if DOCX format
            if ("docx".equals(outputFormat)) {
                DocxTemplateProcessor processor = new DocxTemplateProcessor();
                processor.processTemplate(templatePath, completePath, reportData);
            }

            long executionTime =  System.currentTimeMillis() -startTime;

            // Send GENERATED notification
            notificationHandler.notifyGenerationCompleted(reportName, outputPath, executionTime);

            String message = "Report generated successfully: " + outputPath;
            return new ReportBookGenerationResult(true, message, executionTime, null);

        } catch (Exception e) {
            long executionTime = System.currentTimeMillis() - startTime;
            String message = e.getMessage();
            AMLog.debug(message, e);

            // Send ERROR notification
            if (notificationHandler != null) {
                notificationHandler.notifyError(reportName, message);
            }

            return new ReportBookGenerationResult(false, message, executionTime, e);
        } finally {
            MyThreadLocal.removeReportOnlyCP();
        }
    }
    
    /**
     * Generate a report asynchronously
     * 
     * This method submits the report generation task to a single-thread
     * background executor and returns immediately.
     * 
     * @param reportBookGenerationRequest The report generation request
     */
    public static void generateReportAsync(ReportBookGenerationRequest reportBookGenerationRequest) {
         // Checked here so the caller gets the exception at once instead of it surfacing inside
         // the background task.
         if (reportBookGenerationRequest == null) {
            throw new IllegalArgumentException("ReportBookGenerationRequest cannot be null");
        }
        
        // The returned future is discarded; since generateReport catches its own exceptions, the
        // outcome is visible only through notifications and the log.
        CompletableFuture.runAsync(
                () -> ReportBookGenerator.generateReport(reportBookGenerationRequest),
                EXECUTOR
        );
    }
    
    
    /**
     * Generate data for all placeholders in the report
     * 
     * @param reportBook The report book model
     * @param context The report context
     * @return List of generated report data
     * @throws Exception if data generation fails
     */
    private static List<ReportResultData<?>> generateReportData(ReportBook reportBook, ReportContext context) throws Exception {
        List<ReportResultData<?>> reportDataList = new ArrayList<>();
        List<Placeholder> placeholders = reportBook.getPlaceholders();

        // No placeholders yields an empty list, not an error, so the template is filled with no
        // data.
        if (placeholders == null || placeholders.isEmpty()) {
            AMLog.warning("No placeholders found in report book");
            return reportDataList;
        }

        // Results keep placeholder order; a placeholder without a fetcher is skipped with a
        // warning and contributes no entry.
        for (Placeholder placeholder : placeholders) {
            try {
                // Get fetcher from placeholder
                Fetcher fetcher = placeholder.getFetcher();
                
                if (fetcher == null) {
                    AMLog.warning("No fetcher found for placeholder: " + placeholder.getName());
                    continue;
                }

                // Create data fetcher using factory
                DataFetcherStrategy dataFetcher = DataFetcherFactory.create(fetcher);
                
                // Unlike a missing fetcher, a factory that returns null fails the whole report.
                if (dataFetcher == null) {
                    throw new Exception("Failed to create data fetcher for: " + fetcher.getClassName());
                }

                // Generate report data
                Object reportResult = dataFetcher.generateReport(context);
                
                // Create ReportResultData
                ReportResultData<?> resultData = new ReportResultData<>(
                        placeholder.getName(),
                        PlaceholderType.fromText(placeholder.getType()),
                        reportResult);

                reportDataList.add(resultData);

            } catch (Exception e) {
                AMLog.debug("Failed to generate data for placeholder: " + placeholder.getName(), e);
                throw new Exception("Failed to generate data for placeholder: " + placeholder.getName(), e);
            }
        }

        return reportDataList;
    }

    /**
     * Invokes scheduled report generation
     * 
     * @param requestParams The request parameters
     * @return Paths of the successfully generated reports
     */
    public static List<String> invokeScheduledReportGeneration(Map<String, Object> requestParams) {
        List<String> generatedFilePaths = new ArrayList<>();
        try {
            // The cast means a non-string reportId raises ClassCastException, which the outer
            // catch wraps like any other failure.
            String reportId = (String) requestParams.get("reportId");

            if (reportId == null || reportId.isEmpty()) {
                throw new IllegalArgumentException("ReportBuilder: generation failed -> Report ID cannot be null or empty");
            }

            // A non-numeric id makes Long.parseLong throw NumberFormatException, ending the whole
            // run before any report is attempted.
            ReportBookConfigurationDTO reportConfig = ReportBuilderUtils.getReportConfigDetails(Long.parseLong(reportId));
            String period = (String) requestParams.get("period");
            String haidsParam = (String) requestParams.get("resourceid");
            String opPath = (String) requestParams.get("opPathBaseDirectory");
            String reportFormat = (String) requestParams.get("reportFormat");
            String reportFileName = reportConfig.getName();

            // Use default output path if not provided
            if (opPath == null || opPath.trim().isEmpty()) {
                opPath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH;
            }

            String templateFilePath = ReportBuilderUtils.getTemplateFilePath(reportConfig.getTemplateFileName(),Long.parseLong(reportId));
            String configFilePath = ReportBuilderUtils.getConfigurationFilePath(reportConfig.getConfigurationFileName(),Long.parseLong(reportId));

            // For excel the whole resource string stays one entry, giving one consolidated file;
            // otherwise "101, 102" splits into "101" and " 102", two reports; with no resource one
            // empty entry still produces one report.
            String[] haids = (haidsParam != null) ?
                    ("excel".equalsIgnoreCase(reportFormat) ? new String[] {haidsParam} : haidsParam.split(",")) :
                    new String[] {""};
            AMLog.info("ReportBuilder: Starting scheduled report generation for reportId: " + reportId +
                    " with " + haids.length + " resource(s)");
            AMLog.info("ReportBuilder: Template path: " + templateFilePath);
            AMLog.info("ReportBuilder: Config path: " + configFilePath);

            // Generate report for each resource ID
            for (String haid : haids) {
                // Trimming after the split keeps spaces after commas out of the name lookup and
                // the parameters.
                haid = haid.trim();
                try {
                    String outputFilePath;
                    // Excel files get a fixed base name plus a timestamp rather than a resource
                    // name.
                    if ("excel".equalsIgnoreCase(reportFormat)) {
                        outputFilePath = opPath + File.separator + "Consolidated_Capacity_Review_Report" + "_"
                                + FormatUtil.getCurrentTimeForFileName() + ".xlsx";
                    } else {
                        // Falls back to the report name when no display name is found; each slash
                        // and backslash then becomes an underscore, so "App/Web" gives "App_Web"
                        // and stays one file name.
                        String displayName = DBUtil.getDisplaynameforResourceID(haid, false);
                        displayName = (displayName != null && !displayName.isEmpty()) ? displayName
                                : reportConfig.getName();
                        displayName = StringUtils.replaceChars(displayName, "/\\", "__");

                        outputFilePath = opPath + File.separator + displayName + "_"
                                + FormatUtil.getCurrentTimeForFileName() + "."
                                + (StringUtils.isNotBlank(reportFormat) ? reportFormat : "docx");
                    }
                    // A path that resolves outside opPath throws IllegalArgumentException, which
                    // the per-resource catch logs, skipping only this resource.
                    ensureWithinDirectory(opPath, outputFilePath);

                    // A fresh copy per resource keeps keys set for one resource, including the
                    // outputFilePath that generateReport rewrites, out of the next iteration and
                    // out of the caller's map.
                    Map<String, Object> reportGenerationParams = new HashMap<>(requestParams);
                    reportGenerationParams.put("resourceid", haid);
                    if (period != null) {
                        reportGenerationParams.put("period", period);
                    }
                    // Only set when a resource is given; the empty no-resource entry leaves the
                    // key out.
                    if (!haid.isEmpty()) {
                        reportGenerationParams.put("monitorGroupParam", haid);
                    }
                    reportGenerationParams.put("reportFormat", reportFormat);
                    reportGenerationParams.put("outputFilePath", outputFilePath);

                    AMLog.debug("ReportBuilder: Generating report for resourceId: " + haid
                            + " -> Output path: " + outputFilePath);

                    ReportBookGenerationRequest reportBookGenerationRequest = new ReportBookGenerationRequest(
                            reportFileName,
                            configFilePath,
                            reportGenerationParams,
                            templateFilePath,
                            outputFilePath, true);

                    // The scheduled flag makes generateReport use outputFilePath without the
                    // directory prefix.
                    ReportBookGenerationResult result = generateReport(reportBookGenerationRequest);

                    if (!result.isSuccess()) {
                        String errorMessage = "ReportBuilder: Scheduled report generation failed for reportId: " + reportId
                                + " and resourceId: " + haid + " - " + result.getMessage();
                        AMLog.debug(errorMessage);
                    } else {
                        // Re-read because generateReport replaced this entry in the same map with
                        // its unique path, which can differ from the name built above.
                        outputFilePath = (String) reportGenerationParams.get("outputFilePath");
                        generatedFilePaths.add(outputFilePath);
                        AMLog.debug("ReportBuilder: Successfully generated scheduled report for reportId: "
                                + reportId + " and resourceId: " + haid + " at: " + outputFilePath
                                + " (took " + result.getExecutionTimeMs() + "ms)");
                    }
                } catch (Exception e) {
                    AMLog.debug("ReportBuilder: Failed to generate report for resourceId: " + haid + " - " + e.getMessage(), e);
                    // Continue with other resources instead of failing completely
                }
            }

            // At least one successful report is required; otherwise the run counts as failed.
            if (generatedFilePaths.isEmpty()) {
                throw new RuntimeException("ReportBuilder: No reports were generated successfully");
            }

            AMLog.debug("ReportBuilder: Successfully generated " + generatedFilePaths.size()
                    + " report(s) for reportId: " + reportId);
            return generatedFilePaths;

        } catch (Exception e) {
            String errorMessage = "ReportBuilder: generation failed -> " + e.getMessage();
            AMLog.debug(errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        }
    }

    /**
     * Both paths are made canonical, resolving "." and ".." and symbolic links, before comparing;
     * Path.startsWith compares whole name elements, so "/outer/x" is not inside "/out".
     * getCanonicalFile may throw IOException.
     */
    private static void ensureWithinDirectory(String baseDirectory, String filePath) throws IOException {
        File base = new File(baseDirectory).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IllegalArgumentException("Output file path is outside the output directory: " + filePath);
        }
    }

    /**
     * The mappings hold exactly one user id, -1 when the request never set one, and an empty role
     * list; the request's role is not read here.
     */
    private static InAppNotificationUserMappings getInAppNotificationUserMappings(ReportBookGenerationRequest reportBookGenerationRequest) {
        InAppNotificationUserMappings userMappings = new InAppNotificationUserMappings();
        List<Long> userIds = new ArrayList<>();
        List<String> roles = new ArrayList<>();
        userMappings.setRoles(roles);
        userIds.add(reportBookGenerationRequest.getUserId());
        userMappings.setUserIds(userIds);
        return userMappings;
    }
}
