package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.LayoutDrivenReportTransformer;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.ReportTransformationContext;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.reportbook.model.result.table.SubHeader;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class AttributeSummaryDataFetcher  extends DataFetcherStrategy {

	public AttributeSummaryDataFetcher(Fetcher fetcher) {
        super(fetcher);
    }
	
	/**
	 * Replaced on every generateReport call with the latest context.
	 */
	public ReportContext reportContext;
	
	/**
	 * Collects stat names across the hierarchy. TreeSet keeps them sorted and unique, which fixes
	 * their column order. It is not cleared between calls on the same instance, so names from
	 * earlier runs remain.
	 */
	private Set<String> generalStats = new TreeSet<String>();

	@Override
	public Object generateReport(ReportContext reportContext) {
		try {
			this.reportContext=reportContext;
	        // Get configuration
	        AttributeSummaryCustomConfig customConfig = (AttributeSummaryCustomConfig) fetcher.getCustomConfig();
	        
	        // Check if hierarchyLevelCollection is empty 
	        List<HierarchyLevel> hierarchyLevels = customConfig.getHierarchyLevels();
	        AMLog.info("#Report Builder : Hierarchy Level Collection: " + hierarchyLevels);
	        
	        Map<String, Object> requestParams = reportContext.getRequestParams();
	        
	        // Returns null rather than an empty result when there is nothing to report, so callers
	        // must handle null.
	        if (hierarchyLevels.isEmpty()) {
	            AMLog.info("#Report Builder : No hierarchy levels defined in the configuration.");
	            return null;
	        }

	        // Extract time periods
	        AttributeSummaryCustomConfig.TimeSplit timeSplit = customConfig.getTimeSplit();
	        List<TimePeriodDTO> timePeriods = AttributeDataFetcherHelper.extractTimePeriods(reportContext, timeSplit);
	        AMLog.info("#Report Builder : time Periods: " + timePeriods);
	        
	        // Process the first level as root
	        HierarchyLevel rootLevel = hierarchyLevels.get(0);
	        // Only the root level's filters decide which resources are fetched.
	        List<LevelFilter> levelFilters = rootLevel.getLevelFilters();
	        
	        // Extract resource IDs from the first level filter
	        List<Long> resourceIds = extractResourceIds(requestParams, levelFilters);
	        
	        // An empty list here means no monitors matched the group and filters.
	        if (resourceIds == null || resourceIds.isEmpty()) {
	            AMLog.debug("#Report Builder : No resource IDs found for the provided parameters.");
	            return null;
	        }
	        
	        // Process the entire hierarchy recursively
	        ReportTree dataTree = AttributeDataFetcherHelper.processHierarchyLevel(
	            rootLevel, resourceIds, timePeriods, null, reportContext, generalStats
	        );            
	        
	        // Extract time period labels for headers
	        List<String> periodDisplayNames = timePeriods.stream()
	            .map(TimePeriodDTO::getDisplayName)
	            .collect(Collectors.toList());

	        
	        // Transform to template-ready format
	        LayoutDrivenReportTransformer transformer = new LayoutDrivenReportTransformer();
	        // Period labels keep the order of timePeriods, so the time columns follow the time
	        // split order.
	        ReportTransformationContext reportTransformationContext= new ReportTransformationContext(customConfig.getLayout(), dataTree, periodDisplayNames, new ArrayList<String>(generalStats));
	        ReportResult reportResultData = transformer.transform(reportTransformationContext);

	        // The debug dump runs only when the log level equals 4.
	        if(AMLog.getLogLevel() == 4) {
		        // Print the report result for debugging
				printReportResult(reportResultData);
	        }
			return reportResultData;
			
			
	    } catch (Exception e) {
	        // Every failure is rethrown wrapped in a RuntimeException. This includes a
	        // ClassCastException from a config of another type and the missing-group error.
	        AMLog.debug("#Report Builder : Error generating report: " + e.getMessage());
	        e.printStackTrace();
	        throw new RuntimeException("Failed to generate report", e);
	    }
	}

    /**
     * Prints the ReportResult object in a human-readable format for debugging.
     * @param reportResult The transformed report to display.
     */
    public static void printReportResult(ReportResult reportResult) {
        if (reportResult == null) {
            AMLog.debug("#Report Builder : ReportResult is null. Nothing to print.");
            return;
        }

        AMLog.debug("#Report Builder : \n=== TRANSFORMED REPORT RESULT ===");

        // --- Print Headers ---
        AMLog.debug("#Report Builder : \n=== HEADERS ===");
        if (reportResult.getHeaders() != null) {
            for (Header header : reportResult.getHeaders()) {
                AMLog.debug("#Report Builder :   Key: " + header.getKey() + ", Label: " + header.getLabel());
                
                if (header.getSubHeaders() != null && !header.getSubHeaders().isEmpty()) {
                    AMLog.debug("#Report Builder :     SubHeaders:");
                    for (SubHeader subHeader : header.getSubHeaders()) {
                        AMLog.debug("#Report Builder :       - Key: " + subHeader.getKey() + ", Label: " + subHeader.getLabel());
                    }
                }
            }
        } else {
            AMLog.debug("#Report Builder :   No headers found.");
        }

        // --- Print Header Order ---
        AMLog.debug("#Report Builder : \n=== HEADER ORDER ===");
        if (reportResult.getHeaderOrder() != null && !reportResult.getHeaderOrder().isEmpty()) {
            for (int i = 0; i < reportResult.getHeaderOrder().size(); i++) {
                String headerKey = reportResult.getHeaderOrder().get(i);
                AMLog.debug("#Report Builder :   " + (i + 1) + ". " + findHeaderLabel(reportResult.getHeaders(), headerKey) + " (Key: " + headerKey + ")");
            }
        } else {
            AMLog.debug("#Report Builder :   No header order defined.");
        }

        // --- Print Data Rows in Table Format ---
        AMLog.debug("#Report Builder : \n=== FULL DATA TABLE ===");
        if (reportResult.getHeaderOrder() != null && !reportResult.getHeaderOrder().isEmpty() && reportResult.getDataRows() != null) {
            // Print Table Header
            StringBuilder headerRowStr = new StringBuilder();
            for (String headerKey : reportResult.getHeaderOrder()) {
                // %-30s left-aligns and pads to 30 characters without truncating, so a
                // 35-character label shifts all later columns right.
                headerRowStr.append(String.format("%-30s", findHeaderLabel(reportResult.getHeaders(), headerKey)));
            }
            AMLog.debug(headerRowStr.toString());

            // Print Data Rows
            for (DataRow row : reportResult.getDataRows()) {
                StringBuilder dataRowStr = new StringBuilder();
                for (String headerKey : reportResult.getHeaderOrder()) {
                    dataRowStr.append(String.format("%-30s", formatCellValue(row.getCell(headerKey))));
                }
                AMLog.debug(dataRowStr.toString());
            }
        } else {
            AMLog.debug("#Report Builder :   No data to display in table format (header order or data rows missing).");
        }
    }
    
    /**
     * Finds a header label by its key, searching both top-level headers and sub-headers.
     * @param headers The list of all available headers.
     * @param key The key to search for.
     * @return The label corresponding to the key, or the key itself if not found.
     */
    private static String findHeaderLabel(List<Header> headers, String key) {
        // A null key yields "" and null headers yield the key itself. A header's own key is
        // checked before its sub-headers, and the first match wins.
        if (headers == null || key == null) return (key != null) ? key : "";
        for (Header header : headers) {
            if (key.equals(header.getKey())) return header.getLabel();
            if (header.getSubHeaders() != null) {
                for (SubHeader subHeader : header.getSubHeaders()) {
                    if (key.equals(subHeader.getKey())) return subHeader.getLabel();
                }
            }
        }
        return key;
    }

    /**
     * Formats a DataCell's value for printing in the table.
     * @param cell The DataCell to format.
     * @return A nicely formatted string representation of the cell value.
     */
    private static String formatCellValue(DataCell cell) {
        if (cell == null || cell.getValue() == null) return "";
        Object value = cell.getValue();
        // Only Double values are rounded: "#.##" prints 3.14159 as 3.14 and 2.0 as 2. All other
        // types use toString.
        if (value instanceof Double) {
            DecimalFormat df = new DecimalFormat("#.##");
            return df.format((Double) value);
        }
        return value.toString();
    }

    /**
     * Extract resource IDs from request parameters (using HAID) and level filters.
     * This logic queries for monitors based on a group ID and then applies custom field filters.
     */
    private List<Long> extractResourceIds(Map<String, Object> requestParams, List<LevelFilter> levelFilters) {
        
        // monitorGroupParam must be a String, or the cast fails.
        String haid = (String) requestParams.get("monitorGroupParam");
        if (haid != null && !haid.isEmpty()) {

        HashSet<String> monitors = new HashSet<String>();
        // The set starts empty and is filled only with monitors of the resource types named in the
        // level filters.
        ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haid, monitors, AttributeDataFetcherHelper.extractResourceTypesFromLevelFilters(levelFilters));

        if (monitors.isEmpty()) {
            AMLog.debug("#Report Builder : No monitors found for HAID: " + haid);
            return new ArrayList<>(); // Return empty list if haid is invalid or empty
        } else {
            AMLog.info("#Report Builder : Monitors found for HAID: " + monitors);
        }
        // Convert Set<String> to List<Long>
        List<Long> resourceIds = monitors.stream()
            .map(Long::valueOf)
            .collect(Collectors.toList());
        
        // Monitor IDs must be numeric, or Long.valueOf throws. Their order comes from the HashSet
        // and is not defined. Filters then narrow the list one after another, and only
        // CUSTOM_FIELD filters change it.
        for (LevelFilter levelFilter : levelFilters) {
            String type = levelFilter.getType();
            // In an exact-match filter the part before '#' is the column or field name and the
            // part after it is the value list. Filters without a '#' are skipped here.
            String[] tempValues = levelFilter.getValues().split("#");
            if (tempValues.length < 2) {
                continue;
            }
            String valueBase = tempValues[0];
			String values = tempValues[1];

            if ("CUSTOM_FIELD".equalsIgnoreCase(type)) {
                resourceIds = AttributeDataFetcherHelper.filterCustomFieldResources(resourceIds, valueBase, values);
            }
        }
        
        // Return the original full list or the filtered list.
        return resourceIds;
    }else{
            // A missing or empty monitorGroupParam always ends in the exception below.
            AMLog.debug("#Report Builder : No HAID provided in request parameters, using default resource IDs for testing.");

        // If no HAID is provided, we cannot proceed with the new logic which depends on it.
        // It's crucial to have the group ID.
        throw new RuntimeException("HAID is required in request parameters for report generation.");
    }
}
}
