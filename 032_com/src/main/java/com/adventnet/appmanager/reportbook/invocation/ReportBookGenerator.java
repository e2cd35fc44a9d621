/*
 * Drives report book generation. A configuration file is parsed into a ReportBook, and each
 * placeholder's fetcher produces data under a ReportContext built from the request parameters. The
 * resulting list is handed to DocxTemplateProcessor to fill the template and write the output
 * file, unless the format is excel. generateReport is the synchronous core and turns any Exception
 * into a failed result; the async methods queue it on one shared single-thread pool.
 * invokeScheduledReportGeneration looks up the stored configuration by report id, runs
 * generateReport once per resource, and returns the paths that succeeded.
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
import com.adventnet.appmanager.reportbook.util.ReportBuilderUtils;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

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
 * Main report generator class
 */
public class ReportBookGenerator {

    /**
     * One worker thread is shared by all async calls, so queued reports run one at a time in
     * submission order while callers return immediately.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);

    /**
     * Generate a report synchronously
     * 
     * @param configFilePath Path to the report configuration file
     * @param requestParams  Parameters for the report generation
     * @param templatePath   Path to the template file
     * @param outputPath     Path for the generated report
     * @return ReportBookGenerationResult containing the result of the operation
     */
    public static ReportBookGenerationResult generateReport(String configFilePath, 
                                           Map<String, Object> requestParams, 
                                           String templatePath, 
                                           String outputPath) {
        
        // Timing starts before validation, so the elapsed time in both success and failure results
        // covers every step, including a failed parse or template write.
        long startTime = System.currentTimeMillis();
        
        try {
            AMLog.debug("Starting report generation: " + configFilePath);
            
            // Validate inputs
            validateInputs(configFilePath, templatePath, outputPath);
            
            // Parse report configuration
            ReportBook reportBook = ReportBookConfigParser.parseReportConfig(configFilePath);
            
            // Create report context
            ReportContext context = new ReportContext(reportBook, requestParams);
            
            // Generate report data
            List<ReportResultData<?>> reportData = generateReportData(reportBook, context);
            
            
            // Process template and generate output
            if(!("excel".equalsIgnoreCase(String.valueOf(requestParams.get("reportFormat"))))) {
            	// This runs unless reportFormat is "excel" in any case, matching the scheduled
            	// path. For "excel" this method writes no file itself and reports
            	// success once data generation succeeds.
            	DocxTemplateProcessor processor = new DocxTemplateProcessor();
            	// Fills the template with reportData and writes outputPath; any failure here goes
            	// to the catch below, so a failed write yields a failed result rather than an
            	// exception.
            	processor.processTemplate(templatePath, outputPath, reportData);
            }
            
            long endTime = System.currentTimeMillis();
            long executionTime = endTime - startTime;
            
            String successMessage = "Report generated successfully: " + outputPath;
            AMLog.debug(successMessage + " (took " + executionTime + "ms)");
            
            return new ReportBookGenerationResult(true, successMessage, executionTime, null);
                    
        } catch (Exception e) {
            long endTime = System.currentTimeMillis();
            long executionTime = endTime - startTime;
            
            String errorMessage = "Report generation failed: " + e.getMessage();
            AMLog.debug(errorMessage, e);
            
            return new ReportBookGenerationResult(false, errorMessage, executionTime, e);
        }
    }
    
    /**
     * Generate a report asynchronously using a ReportBookGenerationRequest object
     * 
     * @param request ReportBookGenerationRequest containing all report generation parameters
     * @return CompletableFuture<ReportBookGenerationResult> for async execution
     */
    public static CompletableFuture<ReportBookGenerationResult> generateReportAsync(ReportBookGenerationRequest request) {
        // Checked before submitting, so a null request fails in the caller's thread; in
        // generateReportsAsync a null list element therefore throws out of the loop instead of
        // becoming a failed result.
        if (request == null) {
            throw new IllegalArgumentException("ReportBookGenerationRequest cannot be null");
        }
        
        // The getters are read on the worker thread when the task runs. Because generateReport
        // catches exceptions, the future normally completes with a result whose isSuccess is false
        // rather than completing exceptionally.
        return CompletableFuture.supplyAsync(() -> 
            generateReport(request.getConfigFilePath(), 
                          request.getRequestParams(), 
                          request.getTemplatePath(), 
                          request.getOutputPath()), EXECUTOR);
    }
    
    /**
     * Generate multiple reports asynchronously
     * 
     * @param reportBookGenerationRequests List of ReportBookGenerationRequest objects
     * @return CompletableFuture that completes when all reports are generated
     */
    public static CompletableFuture<List<ReportBookGenerationResult>> generateReportsAsync(List<ReportBookGenerationRequest> reportBookGenerationRequests) {
        // Null and empty input both yield an already-completed future holding a new empty list.
        if (reportBookGenerationRequests == null || reportBookGenerationRequests.isEmpty()) {
            return CompletableFuture.completedFuture(new ArrayList<>());
        }
        
        // Every request is submitted before any is awaited; with the single-thread pool they still
        // execute one after another.
        List<CompletableFuture<ReportBookGenerationResult>> futures = new ArrayList<>();
        
        for (ReportBookGenerationRequest request : reportBookGenerationRequests) {
            CompletableFuture<ReportBookGenerationResult> future = generateReportAsync(request);
            futures.add(future);
        }
        
        // allOf completes only after every future finishes, so get() below returns without
        // blocking and results line up with the request order.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .thenApply(v -> {
                    List<ReportBookGenerationResult> results = new ArrayList<>();
                    for (CompletableFuture<ReportBookGenerationResult> future : futures) {
                        try {
                            results.add(future.get());
                        } catch (Exception e) {
                            // Create error result for failed futures
                            results.add(new ReportBookGenerationResult(false, 
                                "Error getting result: " + e.getMessage(), 0, e));
                        }
                    }
                    return results;
                });
    }
    
    /**
     * Validate input parameters
     */
    private static void validateInputs(String configFilePath, String templatePath, String outputPath) {
        // Strings of only spaces count as empty, so "  " fails here.
        if (configFilePath == null || configFilePath.trim().isEmpty()) {
            throw new IllegalArgumentException("Config file path cannot be null or empty");
        }
        if (outputPath == null || outputPath.trim().isEmpty()) {
            throw new IllegalArgumentException("Output path cannot be null or empty");
        }
        
        // Template path is only required for DOCX output
        if ((templatePath == null || templatePath.trim().isEmpty()) && outputPath.endsWith(".docx")) {
            // Reached only when the output ends with the exact, case-sensitive ".docx"; "out.pdf"
            // or "OUT.DOCX" pass this check with no template.
            throw new IllegalArgumentException("Template path cannot be null or empty");
        }
    }
    
    /**
     * Generate data from report book configuration
     */
    private static List<ReportResultData<?>> generateReportData(ReportBook reportBook, ReportContext context) throws Exception {
        // Result order follows the placeholder order in the ReportBook, with one entry per
        // placeholder that has a fetcher.
        List<ReportResultData<?>> reportDataList = new ArrayList<>();
        List<Placeholder> placeholders = reportBook.getPlaceholders();
        
        // Missing or empty placeholders are not an error: an empty list is returned and the
        // template is still processed with no replacements.
        if (placeholders == null || placeholders.isEmpty()) {
            AMLog.warning("No placeholders found in report book");
            return reportDataList;
        } 

        for (Placeholder placeholder : placeholders) {
            try {
                // A placeholder without a fetcher is skipped with a warning and gets no data
                // entry, so its text stays in the output.
                Fetcher fetcher = placeholder.getFetcher();
                if (fetcher == null) {
                    AMLog.warning("No fetcher found for placeholder: " + placeholder.getName());
                    continue;
                }

                // A null strategy is fatal; the exception thrown here is caught just below and
                // wrapped again with the placeholder name.
                DataFetcherStrategy dataFetcher = DataFetcherFactory.create(fetcher);
                if (dataFetcher == null) {
                    throw new Exception("Failed to create data fetcher for: " + fetcher.getClassName());
                }

                Object reportResult = dataFetcher.generateReport(context);
                // The placeholder's type text is converted with PlaceholderType.fromText; the
                // template processor later switches on this type to choose text or table
                // replacement.
                ReportResultData<?> resultData = new ReportResultData<>(
                        placeholder.getName(),
                        PlaceholderType.fromText(placeholder.getType()),
                        reportResult
                );
                reportDataList.add(resultData);

            } catch (Exception e) {
                AMLog.debug("Failed to generate data for placeholder: " + placeholder.getName(), e);
                // Any single failure aborts the whole report: the remaining placeholders are not
                // fetched and generateReport returns a failed result.
                throw new Exception("Failed to generate data for placeholder: " + placeholder.getName(), e);
            }
        }

        return reportDataList;
    }

    /**
     * Runs one scheduled generation for the report id in requestParams and returns the output
     * paths that succeeded; throws RuntimeException when setup fails or no resource succeeds.
     */
    public static List<String> invokeScheduledReportGeneration(
            Map<String, Object> requestParams) {

        List<String> generatedFilePaths = new ArrayList<>();

        try {
            // The value is cast to String, so a non-String id throws ClassCastException, and a
            // non-numeric id makes Long.parseLong throw; both end in the outer catch.
            String reportId = (String) requestParams.get("reportId");
            if (reportId == null || reportId.isEmpty()) {
                throw new IllegalArgumentException("ReportBuilder: generation failed -> Report ID cannot be null or empty");
            }

            //Reading report configuration details
            ReportBookConfigurationDTO reportConfig = ReportBuilderUtils.getReportConfigDetails(Long.parseLong(reportId));
            //Extracting required parameters from the request parameters
            String period = (String) requestParams.get("period");
            String haidsParam = (String) requestParams.get("resourceid");
            String opPath = (String) requestParams.get("opPathBaseDirectory");
            String reportFormat = (String) requestParams.get("reportFormat");
            // Falls back to the default folder when no base directory is given or it is blank.
            if (opPath == null || opPath.trim().isEmpty()) {
                opPath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH;
            }
            // Define paths
            String templateFilePath = ReportBuilderUtils.getTemplateFilePath(reportConfig.getTemplateFileName(), Long.parseLong(reportId));
            // Both paths are resolved from the stored file names and the report id before the
            // loop, so every resource shares one template and one configuration.
            String configFilePath = ReportBuilderUtils.getConfigurationFilePath(reportConfig.getConfigurationFileName(), Long.parseLong(reportId));
            //Generate report for each resourceId if more than one resource is provided in requestParams
            String[] haids = haidsParam != null ?
                    ("excel".equalsIgnoreCase(reportFormat) ? new String[]{haidsParam} : haidsParam.split(","))
                    : new String[]{""};

            // haids keeps the whole resourceid string as one entry for excel (one consolidated
            // file); other formats split it on commas, so "12, 15" gives "12" and " 15"; a missing
            // resourceid gives one empty id.
            AMLog.info("ReportBuilder: Starting scheduled report generation for reportId: " + reportId + " with " + haids.length + " resource(s)");
            AMLog.info("ReportBuilder: Template path: " + templateFilePath);
            AMLog.info("ReportBuilder: Config path: " + configFilePath);

            for (String haid : haids) {
                // Trimming removes spaces left by the comma split, so " 15" becomes "15" before it
                // is used for file names and parameters.
                haid = haid.trim();

                try {

                    String outputFilePath;
                    // Excel names the file by the current time rather than by a resource, since
                    // only one iteration runs for it.
                    if ("excel".equalsIgnoreCase(reportFormat)) {
                        // group-level Excel file
                        outputFilePath = opPath + File.separator
                                + "Consolidated_Capacity_Review_Report_"
                                + FormatUtil.getCurrentTimeForFileName() + ".xlsx";
                    } else {
                        // resource-level DOCX/PDF
                        String displayName = DBUtil.getDisplaynameforResourceID(haid, false);
                        // Resources with the same display name, or that all fall back to the
                        // report name, get the resource id appended to keep paths distinct.
                        displayName = (displayName != null && !displayName.isEmpty())
                                ? displayName : reportConfig.getName();
                        // Slashes and backslashes become underscores, so a display name like "A/B"
                        // yields "A_B" and adds no directory level under opPath.
                        displayName = StringUtils.replaceChars(displayName, "/\\", "__");

                        // reportFormat doubles as the file extension, so "pdf" gives "Name.pdf"; a
                        // blank or null format falls back to docx.
                        String extension = StringUtils.isNotBlank(reportFormat) ? reportFormat : "docx";
                        outputFilePath = opPath + File.separator + displayName + "." + extension;
                        // Only paths from earlier successful resources are in the list: two
                        // resources named "Web" give "Web.docx", then "Web_15.docx" for id 15,
                        // while a failed first run leaves the plain name free.
                        if (generatedFilePaths.contains(outputFilePath)) {
                            outputFilePath = opPath + File.separator + displayName + "_"
                                    + StringUtils.replaceChars(haid, "/\\", "__") + "." + extension;
                        }

                    }

                    // Copied per resource so the overrides below neither change the caller's map
                    // nor carry into the next iteration.
                    Map<String, Object> reportGenerationParams = new HashMap<>(requestParams);
                    reportGenerationParams.put("resourceid", haid);
                    if (period != null) {
                        reportGenerationParams.put("period", period);
                    }

                    // monitorGroupParam is set only for a real id; with no resourceid the run gets
                    // an empty resourceid and no group parameter.
                    if (!haid.isEmpty()) {
                        reportGenerationParams.put("monitorGroupParam", haid);
                    }

                    reportGenerationParams.put("reportFormat", reportFormat);
                    // The output path also goes into the parameters, so it is visible through the
                    // ReportContext built from them.
                    reportGenerationParams.put("outputFilePath", outputFilePath);

                    AMLog.debug("ReportBuilder: Generating report for resourceId: " + haid + " -> Output path: "+ outputFilePath);

                    ReportBookGenerationResult result = generateReport(configFilePath, reportGenerationParams, templateFilePath, outputFilePath);

                    // generateReport does not throw for ordinary failures, so failure is detected
                    // through the result and the loop moves on to the next resource.
                    if (!result.isSuccess()) {
                        String errorMessage = "ReportBuilder: Scheduled report generation failed for reportId: " +reportId + " and resourceId: " + haid + " - " + result.getMessage();
                        AMLog.debug(errorMessage);

                        continue;
                    }

                    // Only successful paths are recorded, and this list also feeds the
                    // duplicate-name check above.
                    generatedFilePaths.add(outputFilePath);
                    AMLog.debug("ReportBuilder: Successfully generated scheduled report for reportId: " + reportId + " and resourceId: " + haid
                            + " at: " + outputFilePath + " (took " + result.getExecutionTimeMs() + "ms)");

                } catch (Exception e) {
                    AMLog.debug("ReportBuilder: Failed to generate report for resourceId: " + haid + " - " + e.getMessage(), e);
                }
            }

            // All resources failing becomes an error, and the outer catch wraps this exception
            // again.
            if (generatedFilePaths.isEmpty()) {
                throw new RuntimeException("ReportBuilder: No reports were generated successfully");
            }

            AMLog.debug("ReportBuilder: Successfully generated " + generatedFilePaths.size() + " report(s) for reportId: " + reportId);
            return generatedFilePaths;

        } catch (Exception e) {
            // Every failure leaves this method as a RuntimeException prefixed with "generation
            // failed ->" that wraps the original cause.
            String errorMessage = "ReportBuilder: generation failed -> " + e.getMessage();
            AMLog.debug(errorMessage, e);
            throw new RuntimeException(errorMessage, e);
        }
    }

}
