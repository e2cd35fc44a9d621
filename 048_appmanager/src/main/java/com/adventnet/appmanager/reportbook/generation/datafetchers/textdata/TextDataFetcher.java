/*
 * Produces a single text value for a report from the fetcher's configured data element, chosen by
 * the element's type: a resource display name, a formatted start or end time from the report
 * context, or else a matching fetcher argument. Each branch returns a plain string, and failures
 * come back as readable text such as "N/A", a fallback label or "Error: ..." rather than as an
 * exception.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.textdata;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.textfetcher.TextDataCustomConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Implementation of the {@link DataFetcherStrategy} for static and dynamic text templates
 * 
 * @see DataFetcherStrategy
 */
public class TextDataFetcher extends DataFetcherStrategy {

    public TextDataFetcher(Fetcher fetcher){
        super(fetcher);
    }

    @Override
    public Object generateReport(ReportContext reportContext) {
        TextDataCustomConfig config = (TextDataCustomConfig) fetcher.getCustomConfig();
        TextDataCustomConfig.DataElement dataElement = config.getDataElement();
        
        // Without a data element, the localized no-data text stands in for the whole result.
        if (dataElement == null) {
            return FormatUtil.getString("am.webclient.nodata.text");
        }

        String type = dataElement.getType();
        String source = dataElement.getSource();
        String format = dataElement.getFormat();

        try {
            // Type matching ignores case, so "start_time" selects the same branch as "START_TIME";
            // any unlisted type is treated as an argument name.
            switch (type.toUpperCase()) {
                case "RESOURCE_DISPLAYNAME":
                    return getResourceDisplayName(source, reportContext);
                    
                case "START_TIME":
                    return formatTime(reportContext.getStartTime(), format);
                    
                case "END_TIME":
                    return formatTime(reportContext.getEndTime(), format);
                    
                default:
                    return getFromArgumentsOrDefault(type, fetcher, reportContext);
            }
        } catch (Exception e) {
            AMLog.debug("Error generating text data for type '" + type + "': " + e.getMessage());
            return "Error: " + e.getMessage();
        }
    }

    private String getResourceDisplayName(String source, ReportContext reportContext) {
        // Only a FILTER source looks the name up; any other source, including null, gets the fixed
        // "Unknown Resource" label.
        if ("FILTER".equalsIgnoreCase(source)) {
            String resourceName = getMonitorGroupName(reportContext);
            if (resourceName != null) {
                return resourceName;
            }
            // Reached when the filter holds no group ID or the lookup returned null or failed.
            return "Selected Resource";
        }
        
        return "Unknown Resource";
    }

    private String getMonitorGroupName(ReportContext reportContext) {
        try {
            // The resource ID comes from the "monitorGroupParam" filter and is resolved to a name
            // through DBUtil.
            String monitorGroupID = reportContext.getFilterValue("monitorGroupParam");
            
            if (monitorGroupID == null || monitorGroupID.isEmpty()) {
                return null;
            }

            String monitorGroupName = DBUtil.getDisplaynameforResourceID(monitorGroupID);
            
            return monitorGroupName != null ? monitorGroupName : null;
            
        } catch (Exception e) {
            AMLog.debug("Error getting monitor group name: " + e.getMessage());
            return null;
        }
    }

    private String formatTime(Long timeValue, String format) {
        if (timeValue == null) {
            return "N/A";
        }

        try {
            // The value is read as epoch milliseconds and rendered in the server's default time
            // zone; for example 3600000 with pattern "HH:mm" gives "01:00" when that zone is UTC.
            Instant instant = Instant.ofEpochMilli(timeValue);
            
            if (format != null && !format.trim().isEmpty()) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format)
                    .withZone(ZoneId.systemDefault());
                return formatter.format(instant);
            } else {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneId.systemDefault());
                return formatter.format(instant);
            }
        } catch (Exception e) {
            AMLog.debug("Error formatting time: " + e.getMessage());
            return timeValue.toString();
        }
    }

    private String getFromArgumentsOrDefault(String type, Fetcher fetcher, ReportContext reportContext) {
        if (fetcher.getArguments() != null) {
            // The first argument whose name equals the type, ignoring case, is resolved through
            // the report context; with no match the placeholder "Default value for <type>" is
            // returned.
            return (String) fetcher.getArguments().stream()
                .filter(arg -> type.equalsIgnoreCase(arg.getName()))
                .map(arg -> reportContext.resolveArgument(arg))
                .findFirst()
                .orElse("Default value for " + type);
        }
        
        return "Default value for " + type;
    }
}
