package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.appmanager.util.debug.DebugStorageDAO;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.log.LogUser;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Looks into AM_Audit_Monitor_Deletion for monitors whose mo's are deleted abnormally often, and
 * reports the shapes of the deleted names along with a discovery filter that would exclude them.
 */
public class MOFrequentDeletionNotifier {

    private static LogUser diagonisticLogger = AMLog.getSelfDiagLogUser();

    /**
     * No instances; everything is static.
     */
    private MOFrequentDeletionNotifier() {
    }

    /**
     * The deletions of one mo type counted against one monitor.
     */
    private static class Finding {

        private final String monitorName;
        private final String resourceId;
        private final String moType;
        /**
         * Deletions of this mo type within one slice.
         */
        private final long typeDeletions;
        /**
         * At least the threshold within that slice. Mo types under it are still kept for a
         * reported monitor.
         */
        private final boolean overThreshold;
        /**
         * The monitor's own type, or its parent's when the deletions were rolled up.
         */
        private final String filterMonitorType;
        // The monitor type of the monitors rolled up into these deletions. Null when nothing was rolled up.
        private final String rolledUpType;
        // How many audited monitors were rolled up into these deletions.
        private final int rolledUpCount;
        /**
         * Comma separated; split again in fillNamePatterns.
         */
        private final String auditedIds;
        /**
         * The first and last deletion within the slice, used as the last tie breaker in
         * sortWorstFirst.
         */
        private final long firstDeleted;
        private final long lastDeleted;
        // Filled in later, only for the monitors that are reported.
        private String shapes = "";
        private String suggestedFilter = "";
        private String currentFilter = "";

        private Finding(String monitorName, String resourceId, String moType, long typeDeletions, boolean overThreshold, String filterMonitorType, String rolledUpType, int rolledUpCount, String auditedIds, long firstDeleted, long lastDeleted) {
            this.monitorName = monitorName;
            this.resourceId = resourceId;
            this.moType = moType;
            this.typeDeletions = typeDeletions;
            this.overThreshold = overThreshold;
            this.filterMonitorType = filterMonitorType;
            this.rolledUpType = rolledUpType;
            this.rolledUpCount = rolledUpCount;
            this.auditedIds = auditedIds;
            this.firstDeleted = firstDeleted;
            this.lastDeleted = lastDeleted;
        }
    }

    private static final String WATCHED_MO_TYPES_KEY = "am.mo.frequent.deletion.watched.mo.types";
    private static final String MIN_FAMILY_DELETIONS_KEY = "am.mo.frequent.deletion.min.family.deletions";
    private static final String LAST_RUN_KEY = "am.mo.frequent.deletion.last.run.time";
    private static final String OVER_THRESHOLD_KEY = "am.mo.frequent.deletion.over.threshold";
    private static final String MAIL_BODY_KEY = "am.mo.frequent.deletion.mail.body";
    private static final String MAIL_REPORT_KEY = "am.mo.frequent.deletion.mail.report";
    private static final String MAIL_BUILT_AT_KEY = "am.mo.frequent.deletion.mail.built.at";
    private static final String NOTIFIED_KEY = "am.mo.frequent.deletion.notified";
    // Whatever was missed counts only back this many poll intervals.
    private static final int MAX_MISSED_POLLS = 7;
    // How many monitors the mail lists; the report lists them all.
    private static final int MONITORS_IN_MESSAGE = 10;
    /**
     * Zero means no limit in monitorsInMessage.
     */
    private static final int ALL_MONITORS = 0;
    private static final String REPORT_FOLDER = "temp";
    private static final String REPORT_FILE_NAME = "FrequentlyDeletedManagedObjects.html";
    private static final String REPORT_MODULE_TYPE = "FrequentMODeletion";
    private static final long REPORT_MODULE_ID = -7001;
    /**
     * How many shapes each finding lists; the rest are counted in a "more" line.
     */
    private static final int PATTERNS_IN_MESSAGE = 5;
    private static final String CELL = " valign=\"middle\" bgcolor=\"#F2F2F2\" style=\"vertical-align:middle;border:1px solid #AAAAAA;padding:6px 8px;background:#F2F2F2;font-family:Verdana,Helvetica,Arial,sans-serif;font-size:12px;\"";
    private static final String CURRENT_FILTER_CELL = " valign=\"middle\" bgcolor=\"#F2F2F2\" style=\"vertical-align:middle;border:1px solid #AAAAAA;padding:6px 8px;background:#F2F2F2;font-family:Consolas,Menlo,monospace;font-size:11px;word-break:break-all;color:#000000;\"";
    // The suggested filter cell is highlighted, so it stands apart from the filter already set.
    private static final String FILTER_CELL_OPEN = "<td valign=\"middle\" bgcolor=\"#F2F2F2\" style=\"vertical-align:middle;background:#F2F2F2;border:1px solid #AAAAAA;border-left:3px solid #006FC9;padding:6px 8px;font-family:Consolas,Menlo,monospace;font-size:11px;word-break:break-all;color:#006FC9;font-weight:bold;\"";
    private static final String DISCOVERY_FILTER_ARGUMENT = "DiscoveryFilterRegex";
    // The suggested filter is kept to this fraction of the field's length.
    private static final int FILTER_SHARE_OF_FIELD = 5;
    // Used when the field declares no length.
    private static final int DEFAULT_FILTER_FIELD_LENGTH = 10000;
    private static final String DIGIT_RUN = "<n>";
    // A trailing digit run that some names have and others lack.
    private static final String OPTIONAL_DIGIT_RUN = "<n?>";
    // How many ids one IN list holds.
    private static final int IDS_PER_QUERY = 900;
    /**
     * A cap on distinct shapes per monitor and mo type, so the counting map stays bounded.
     */
    private static final int MAX_DISTINCT_PATTERNS = 5000;

    /**
     * Checks what was deleted since the last run and tells the user about the monitors whose mo's
     * stayed over the threshold for enough checks in a row.
     *
     * @param runIntervalInMinutes the interval between two runs, used both for the window and to describe when the next run is.
     * @param deletionThreshold    how many deletions of one mo type under a monitor count as frequent.
     * @param consecutivePolls     how many checks in a row anything has to stay over the threshold before it is reported.
     * @return the number of monitors, the number of deletions, the report url and the resource kinds;
     *         an empty array when nothing is reported; null when the check cannot run or fails.
     */
    public static String[] checkFrequentlyDeletedMOsAndNotifyUser(long runIntervalInMinutes, long deletionThreshold, int consecutivePolls) {
        try {
            Map<String, String> watchedTypesAndFilters = getSettingAsPairs(WATCHED_MO_TYPES_KEY);
            long minFamilyDeletions = getConfigValue(MIN_FAMILY_DELETIONS_KEY);
            // A zero or negative interval has to stop here, because the slice loop below would
            // never advance. A missing or invalid minimum comes back from getConfigValue as -1 and
            // also stops the check. Null, unlike the empty array, tells the caller that the check
            // did not run.
            if (watchedTypesAndFilters.isEmpty() || minFamilyDeletions <= 0 || runIntervalInMinutes <= 0) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: checkFrequentlyDeletedMOsAndNotifyUser() :: The check cannot run. Watched types : " + watchedTypesAndFilters.size() + ", minimum family deletions : " + minFamilyDeletions + " from AM_MO_DELETION_CONFIG, poll interval : " + runIntervalInMinutes, 4);
                return null;
            }
            long now = System.currentTimeMillis();
            long pollWindowInMillis = TimeUnit.MINUTES.toMillis(runIntervalInMinutes);
            long lastRun = getConfigValue(LAST_RUN_KEY);
            // The window starts where the last run that finished ended, so one that is skipped or
            // fails leaves nothing unchecked, going back no more than MAX_MISSED_POLLS intervals.
            long maxWindow = MAX_MISSED_POLLS * pollWindowInMillis;
            // A last run of 0, of -1 or later than now is not trusted, and the window falls back
            // to one interval. With a 60 minute interval and the last run 3 hours ago, the window
            // starts 3 hours back. With the last run 10 hours ago, it is capped at 7 hours back.
            long lastCheckEnd = lastRun > 0 && lastRun < now ? lastRun : now - pollWindowInMillis;
            long windowStart = Math.max(now - maxWindow, lastCheckEnd);
            // A run counts as following a missed poll only when the window reaches back more than
            // one and a half intervals, so a run that starts a little late is not flagged. With 60
            // minutes, that means more than 90 minutes back.
            boolean afterMissedPoll = windowStart < now - pollWindowInMillis - pollWindowInMillis / 2;
            if (afterMissedPoll) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: checkFrequentlyDeletedMOsAndNotifyUser() :: The last check that finished was at " + new Date(windowStart) + ", so this run counts " + TimeUnit.MILLISECONDS.toMinutes(now - windowStart) + " minute(s) instead of the poll interval of " + runIntervalInMinutes + " minute(s)", 4);
            }
            List<Finding> frequentlyDeletedMonitors = new ArrayList<>();
            // The filterable parent found for an audited id.
            Map<Long, String[]> parentOfChild = new HashMap<>();
            Map<String, String> nameCache = new HashMap<>();
            Map<String, Boolean> filterableTypes = new HashMap<>();
            Map<String, Boolean> editableMonitors = new HashMap<>();
            // Each slice is one poll interval long, the last one cut off at now, and the threshold
            // is applied to each slice on its own, so deletions spread over several missed
            // intervals are never added up into one burst. One monitor and mo type can therefore
            // give one finding per slice. With a 60 minute interval and a 150 minute window, the
            // slices are 60, 60 and 30 minutes.
            for (long sliceStart = windowStart; sliceStart < now; sliceStart += pollWindowInMillis) {
                long sliceEnd = Math.min(sliceStart + pollWindowInMillis, now);
                frequentlyDeletedMonitors.addAll(getFrequentlyDeletedMonitors(sliceStart, sliceEnd, deletionThreshold, watchedTypesAndFilters.keySet(), filterableTypes, editableMonitors, parentOfChild, nameCache));
            }
            sortWorstFirst(frequentlyDeletedMonitors);
            // Only monitors that stayed over the threshold for enough checks in a row are reported.
            Map<String, Long> checksInARow = countChecksInARow(frequentlyDeletedMonitors);
            // Zero or a negative number of polls is taken as 1, so everything over the threshold
            // is reported at once.
            keepRecurring(frequentlyDeletedMonitors, checksInARow, Math.max(consecutivePolls, 1));
            diagonisticLogger.log("MOFrequentDeletionNotifier :: checkFrequentlyDeletedMOsAndNotifyUser() :: Monitors whose mo's are deleted abnormally often : " + countMonitors(frequentlyDeletedMonitors), 4);
            if (frequentlyDeletedMonitors.isEmpty()) {
                // Stored even when nothing is reported, so the counts of whatever dropped under
                // the threshold are cleared and the next window starts from here.
                rememberRun(now, checksInARow);
                return new String[0];
            }
            // Names are read only after keepRecurring, so the per-name queries run only for the
            // monitors that are reported.
            fillNamePatterns(frequentlyDeletedMonitors, windowStart, now, minFamilyDeletions, watchedTypesAndFilters);
            // The report lists every monitor, the mail only the worst of them.
            String report = getMailContent(frequentlyDeletedMonitors, runIntervalInMinutes, afterMissedPoll, ALL_MONITORS, windowStart, now);
            String reportUrl = storeReport(report);
            // The stored report's link goes into the notification, so the report is stored first.
            sendInAppNotification(frequentlyDeletedMonitors, reportUrl, runIntervalInMinutes);
            File reportFile = writeReportFile(report);
            // Left for the alarm to pick up through takeMailForAlarm().
            rememberMailForAlarm(getMailContent(frequentlyDeletedMonitors, runIntervalInMinutes, afterMissedPoll, MONITORS_IN_MESSAGE, windowStart, now), reportFile == null ? null : reportFile.getAbsolutePath());
            // Written only after everything else. A run that throws earlier leaves the last run
            // time and the counts as they were, so the next run checks the same period again.
            rememberRun(now, checksInARow);
            return new String[]{String.valueOf(countMonitors(frequentlyDeletedMonitors)), String.valueOf(countDeletions(frequentlyDeletedMonitors)), reportUrl, getResourceKinds(frequentlyDeletedMonitors)};
        } catch (Exception e) {
            // The stack trace goes to the debug log and the message to the self diagnostics log.
            AMLog.debug("MOFrequentDeletionNotifier :: see the self diagnostics log for what was being done", e);
            diagonisticLogger.log("MOFrequentDeletionNotifier :: checkFrequentlyDeletedMOsAndNotifyUser() :: Problem while running the check : " + e.getMessage(), 3);
        }
        return null;
    }

    /**
     * Finds the monitors whose mo's of any of the given types were deleted at least the given
     * threshold number of times between the two times.
     */
    private static List<Finding> getFrequentlyDeletedMonitors(long sliceStart, long sliceEnd, long threshold, Collection<String> moTypes, Map<String, Boolean> filterableTypes, Map<String, Boolean> editableMonitors, Map<Long, String[]> parentOfChild, Map<String, String> nameCache) throws Exception {
        List<Finding> toReturn = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = getDeletionCountQuery(sliceStart, sliceEnd, moTypes);
            rs = AMConnectionPool.executeQuery(ps);
            // Deletions per monitor and mo type, with the first and last deletion time of each.
            Map<String, Long> countPerMonitorAndMOType = new LinkedHashMap<>();
            Map<String, Long> firstDeletedOfKey = new HashMap<>();
            Map<String, Long> lastDeletedOfKey = new HashMap<>();
            // Deletions per monitor, over all mo types.
            Map<String, Long> countPerMonitor = new LinkedHashMap<>();
            Map<String, String> nameOfMonitor = new HashMap<>();
            // The audited monitors rolled up into each monitor and mo type, and their monitor type.
            Map<String, Set<String>> rolledUpOfMonitor = new HashMap<>();
            Map<String, String> rolledUpTypeOfMonitor = new HashMap<>();
            // The monitor type whose filter applies to each reported monitor, and the audited ids under it.
            // The rows are read first so the allow edit of all audited monitors can be read in one go.
            Map<String, String> filterTypeOfMonitor = new HashMap<>();
            Map<String, Set<String>> auditedIdsOfMonitor = new HashMap<>();
            List<Object[]> deletionRows = new ArrayList<>();
            Set<String> auditedMonitors = new LinkedHashSet<>();
            while (rs.next()) {
                deletionRows.add(new Object[]{rs.getLong("RESOURCEID"), rs.getString("TYPE"), rs.getString("PARENTTYPE"), rs.getLong("DELETIONCOUNT"), rs.getLong("FIRSTDELETED"), rs.getLong("LASTDELETED")});
                auditedMonitors.add(String.valueOf(rs.getLong("RESOURCEID")));
            }
            // The result set is closed before prefillAllowEdit runs its own queries. Both are set
            // to null so the finally block does not close them a second time.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            // Which of them may be edited, read once per table rather than once per monitor.
            prefillAllowEdit(auditedMonitors, editableMonitors);
            for (Object[] deletionRow : deletionRows) {
                long auditedResourceId = ((Long) deletionRow[0]);
                String moType = (String) deletionRow[1];
                String auditedMonitorType = (String) deletionRow[2];
                String[] reported = getReportedMonitor(auditedResourceId, auditedMonitorType, filterableTypes, editableMonitors, parentOfChild);
                String reportedId = reported[0];
                String reportedName = reported[1];
                long deletions = ((Long) deletionRow[3]);
                auditedIdsOfMonitor.computeIfAbsent(reportedId, key -> new HashSet<>()).add(String.valueOf(auditedResourceId));
                String moTypeKey = reportedId + "|" + moType;
                // Counts are summed per reported monitor and mo type. Several children rolled up
                // into one parent can therefore take the parent over the threshold even when none
                // of them is over it alone.
                countPerMonitorAndMOType.put(moTypeKey, countPerMonitorAndMOType.getOrDefault(moTypeKey, 0L) + deletions);
                firstDeletedOfKey.merge(moTypeKey, ((Long) deletionRow[4]), Math::min);
                lastDeletedOfKey.merge(moTypeKey, ((Long) deletionRow[5]), Math::max);
                countPerMonitor.put(reportedId, countPerMonitor.getOrDefault(reportedId, 0L) + deletions);
                filterTypeOfMonitor.put(reportedId, reported[2]);
                // A name comes back only when the deletions were moved onto a parent. A monitor
                // reported for itself is named further down from the monitor tables.
                if (reportedName != null) {
                    nameOfMonitor.put(reportedId, reportedName);
                    rolledUpOfMonitor.computeIfAbsent(moTypeKey, key -> new HashSet<>()).add(String.valueOf(auditedResourceId));
                    rolledUpTypeOfMonitor.put(moTypeKey, auditedMonitorType);
                }
            }
            // Monitors with a mo type over the threshold are reported; those not named through a
            // parent are looked up, sharing the cache across slices.
            Set<String> reportedMonitors = new LinkedHashSet<>();
            Set<String> toName = new LinkedHashSet<>();
            for (Map.Entry<String, Long> entry : countPerMonitorAndMOType.entrySet()) {
                if (entry.getValue() >= threshold) {
                    // The id is numeric, so the first '|' always ends it, even if a mo type holds
                    // one.
                    String reportedId = entry.getKey().substring(0, entry.getKey().indexOf('|'));
                    reportedMonitors.add(reportedId);
                    if (!nameOfMonitor.containsKey(reportedId)) {
                        toName.add(reportedId); // No parent that could be edited, so named on its own.
                    }
                }
            }
            // Ids already named in an earlier slice are not read again.
            toName.removeAll(nameCache.keySet());
            nameCache.putAll(getMonitorNames(toName));
            nameOfMonitor.putAll(nameCache);
            for (Map.Entry<String, Long> entry : countPerMonitorAndMOType.entrySet()) {
                String reportedId = entry.getKey().substring(0, entry.getKey().indexOf('|'));
                String moType = entry.getKey().substring(entry.getKey().indexOf('|') + 1);
                long monitorTotal = countPerMonitor.getOrDefault(reportedId, 0L);
                // Every mo type of a reported monitor is kept, also those under the threshold.
                if (reportedMonitors.contains(reportedId) && nameOfMonitor.get(reportedId) != null) {
                    int rolledUpCount = rolledUpOfMonitor.containsKey(entry.getKey()) ? rolledUpOfMonitor.get(entry.getKey()).size() : 0;
                    Set<String> auditedIds = auditedIdsOfMonitor.get(reportedId);
                    String auditedIdList = auditedIds == null ? reportedId : String.join(",", auditedIds);
                    toReturn.add(new Finding(nameOfMonitor.get(reportedId), reportedId, moType, entry.getValue(), entry.getValue() >= threshold, filterTypeOfMonitor.get(reportedId), rolledUpTypeOfMonitor.get(entry.getKey()), rolledUpCount, auditedIdList, firstDeletedOfKey.get(entry.getKey()), lastDeletedOfKey.get(entry.getKey())));
                    diagonisticLogger.log("MOFrequentDeletionNotifier :: getFrequentlyDeletedMonitors() :: Monitor " + nameOfMonitor.get(reportedId) + " (resourceid " + reportedId + ") : " + entry.getValue() + " deletion(s) of " + moType + ", " + monitorTotal + " for the monitor, monitors rolled up : " + rolledUpCount, 4);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * Fills in the name shapes, the suggested filter and the current filter of each finding. The
     * names are read once per monitor and mo type.
     */
    private static void fillNamePatterns(List<Finding> toReport, long windowStart, long windowEnd, long minFamilyDeletions, Map<String, String> watchedTypesAndFilters) {
        // The audited ids per monitor and mo type, and the monitor type whose filter applies.
        Map<String, Set<String>> idsOfMonitorAndType = new LinkedHashMap<>();
        Map<String, String> filterTypeOfKey = new HashMap<>();
        for (Finding finding : toReport) {
            String key = finding.resourceId + "|" + finding.moType;
            // Findings of one monitor and mo type from several slices share a key, and their
            // audited ids are joined.
            idsOfMonitorAndType.computeIfAbsent(key, at -> new HashSet<>()).addAll(Arrays.asList(finding.auditedIds.split(",")));
            filterTypeOfKey.put(key, finding.filterMonitorType);
        }
        // The shapes of the names found for a monitor and mo type and the regex that would exclude them.
        Map<String, String[]> shapesOfMonitorAndType = new HashMap<>();
        Map<String, String> currentFilters = new HashMap<>();
        // The names are read once per monitor and mo type, not once per slice.
        for (Map.Entry<String, Set<String>> entry : idsOfMonitorAndType.entrySet()) {
            String moType = entry.getKey().substring(entry.getKey().indexOf('|') + 1);
            String filterMonitorType = filterTypeOfKey.get(entry.getKey());
            shapesOfMonitorAndType.put(entry.getKey(), getNamePatterns(entry.getValue(), moType, filterMonitorType, windowStart, windowEnd, minFamilyDeletions, watchedTypesAndFilters));
        }
        for (Finding finding : toReport) {
            String[] shapesAndFilter = shapesOfMonitorAndType.get(finding.resourceId + "|" + finding.moType);
            finding.shapes = shapesAndFilter[0];
            finding.suggestedFilter = shapesAndFilter[1];
            // The filter already set on the monitor, shown beside the suggestion.
            finding.currentFilter = readCurrentFilter(finding.resourceId, finding.filterMonitorType, currentFilters);
        }
        diagonisticLogger.log("MOFrequentDeletionNotifier :: fillNamePatterns() :: Name shapes read for " + toReport.size() + " finding(s) over " + countMonitors(toReport) + " monitor(s)", 3);
    }

    /**
     * Finds the shapes of the display names of the mo's deleted under the given monitors, most
     * frequent first, and the regex that would exclude them. Only shapes of families deleted at
     * least the given number of times, and deleted more than once themselves, go into the regex.
     *
     * @param auditedResourceIds       the monitors deleted from.
     * @param moType                   the mo type whose display names are read.
     * @param filterMonitorType        the monitor type whose discovery filter applies.
     * @param windowStart              where reading the names starts.
     * @param windowEnd                where reading the names ends.
     * @param minFamilyDeletions       how many deletions a family of shapes must come from to be filtered.
     * @param watchedTypesAndFilters   the attribute the filter names for each watched mo type.
     * @return the shapes and how often they were deleted, one per line, and the suggested filter.
     */
    private static String[] getNamePatterns(Set<String> auditedResourceIds, String moType, String filterMonitorType, long windowStart, long windowEnd, long minFamilyDeletions, Map<String, String> watchedTypesAndFilters) {
        String[] shapesAndFilter = new String[]{"", ""};
        if (auditedResourceIds == null || auditedResourceIds.isEmpty()) {
            return shapesAndFilter;
        }
        try {
            Map<String, Long> deletionsPerName = new LinkedHashMap<>();
            List<String> allAuditedIds = new ArrayList<>(auditedResourceIds);
            // Batches of IDS_PER_QUERY keep each IN list to at most 900 ids.
            for (int from = 0; from < allAuditedIds.size(); from += IDS_PER_QUERY) {
                readDeletionCountsPerName(allAuditedIds.subList(from, Math.min(from + IDS_PER_QUERY, allAuditedIds.size())), moType, windowStart, windowEnd, deletionsPerName);
            }
            // The same shape with different digits, so that names collapse into a pattern.
            Map<String, Long> countPerPattern = new HashMap<>();
            // Shapes past the cap are only counted.
            long shapesBeyondTheCap = 0;
            for (Map.Entry<String, Long> deleted : deletionsPerName.entrySet()) {
                String pattern = getNamePattern(deleted.getKey());
                Long counted = countPerPattern.get(pattern);
                // Once 5000 shapes exist, each name whose shape is new adds one here and nothing
                // to any shape.
                if (counted == null && countPerPattern.size() >= MAX_DISTINCT_PATTERNS) {
                    shapesBeyondTheCap++;
                    continue;
                }
                countPerPattern.put(pattern, (counted == null ? 0L : counted) + deleted.getValue());
            }
            if (shapesBeyondTheCap > 0) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: getNamePatterns() :: " + moType + " has more than " + MAX_DISTINCT_PATTERNS + " name shapes, so " + shapesBeyondTheCap + " of them are counted only towards the total", 3);
            }
            // Folding first so the regex and the shown count are taken from the same statistics.
            mergeOptionalDigitShapes(countPerPattern);
            List<Map.Entry<String, Long>> patterns = new ArrayList<>(countPerPattern.entrySet());
            patterns.sort((left, right) -> Long.compare(right.getValue(), left.getValue()));
            // Only families deleted at least minFamilyDeletions times, and shapes in them deleted
            // more than once, go into the filter. The rest are still shown.
            List<Map.Entry<String, Long>> repeated = new ArrayList<>();
            long shapesBelowTheMinimum = 0;
            for (List<Map.Entry<String, Long>> family : groupSharedBeginnings(patterns)) {
                // With a minimum of 10, a family of "vol<n>" 8, "vol_x<n>" 3 and "vol_y" 1 counts
                // 12. The first two go into the filter, while "vol_y", deleted once, is only
                // shown.
                if (countOf(family) < minFamilyDeletions) {
                    shapesBelowTheMinimum += family.size();
                    continue;
                }
                for (Map.Entry<String, Long> shape : family) {
                    if (shape.getValue() < 2L) {
                        shapesBelowTheMinimum++;
                        continue;
                    }
                    repeated.add(shape);
                }
            }
            // Families come out in order of their beginnings, so the shapes are sorted by count
            // again. The most deleted go into the filter first and are the ones kept when the
            // field runs short.
            repeated.sort((left, right) -> Long.compare(right.getValue(), left.getValue()));
            if (shapesBelowTheMinimum > 0) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: getNamePatterns() :: " + moType + " has " + shapesBelowTheMinimum + " name shape(s) deleted fewer than " + minFamilyDeletions + " time(s), which are shown but are not filtered", 3);
            }
            StringBuilder toReturn = new StringBuilder();
            for (int i = 0; i < Math.min(patterns.size(), PATTERNS_IN_MESSAGE); i++) {
                if (i > 0) {
                    toReturn.append("\n");
                }
                toReturn.append(patterns.get(i).getKey()).append(" (").append(patterns.get(i).getValue()).append(")");
            }
            // For example, 8 shapes with 5 shown and 3 names past the cap give 3 + 3 = 6 more.
            long remainingShapes = Math.max(0, patterns.size() - PATTERNS_IN_MESSAGE) + shapesBeyondTheCap;
            if (remainingShapes > 0) {
                toReturn.append("\n").append(FormatUtil.getString("am.webclient.mo.frequent.deletion.more.patterns", new String[]{String.valueOf(remainingShapes)}));
            }
            shapesAndFilter[0] = toReturn.toString();
            // The shown list takes every shape, but the filter only the repeated ones of large
            // enough families.
            shapesAndFilter[1] = getSuggestedFilter(moType, filterMonitorType, repeated, watchedTypesAndFilters);
            return shapesAndFilter;
        } catch (Exception e) {
            // A failure leaves the finding with no shapes and no filter instead of dropping it.
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getNamePatterns() :: Problem while reading the names of the deleted mo's of " + moType + " : " + e.getMessage(), 3);
            return shapesAndFilter;
        }
    }

    /**
     * Adds how many mo's of the given type were deleted per display name under the given monitors
     * into the given map.
     */
    private static void readDeletionCountsPerName(List<String> auditedResourceIds, String moType, long windowStart, long windowEnd, Map<String, Long> deletionsPerName) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder("SELECT AUD.DISPLAYNAME, COUNT(*) AS DELETIONCOUNT");
            query.append(" FROM AM_Audit_Monitor_Deletion AUD");
            // Read over the whole window, not per slice, so a shape's count can exceed the
            // per-slice count shown for the finding.
            query.append(" WHERE AUD.DELETEDTIME >= ? AND AUD.DELETEDTIME < ?");
            query.append(" AND AUD.TYPE = ?");
            query.append(" AND AUD.RESOURCEID IN (");
            for (int i = 0; i < auditedResourceIds.size(); i++) {
                query.append(i > 0 ? ",?" : "?");
            }
            query.append(") GROUP BY AUD.DISPLAYNAME");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 1;
            ps.setLong(index++, windowStart);
            ps.setLong(index++, windowEnd);
            ps.setString(index++, moType);
            for (String auditedResourceId : auditedResourceIds) {
                ps.setLong(index++, Long.parseLong(auditedResourceId));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String displayName = rs.getString("DISPLAYNAME");
                Long already = deletionsPerName.get(displayName);
                // The same name can come back from several batches, so its counts are added rather
                // than replaced.
                deletionsPerName.put(displayName, (already == null ? 0L : already) + rs.getLong("DELETIONCOUNT"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    // The date and time of the first and the last, leaving out the second date when both fall on the same day.
    private static String formatDeletionRange(long firstDeleted, long lastDeleted) {
        try {
            Date first = new Date(firstDeleted);
            Date last = new Date(lastDeleted);
            DateFormat day = DateFormat.getDateInstance(DateFormat.MEDIUM);
            DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
            String from = day.format(first) + " " + formatTime(time, first);
            String to = day.format(last).equals(day.format(first)) ? formatTime(time, last) : day.format(last) + " " + formatTime(time, last);
            // When first and last fall in the same minute, the time to show equals the end of
            // from, so only one time is shown.
            return from.endsWith(to) ? from : from + " - " + to;
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: formatDeletionRange() :: Invalid deletion times " + firstDeleted + " and " + lastDeleted, 3);
            return "";
        }
    }

    // The time, upper-cased.
    private static String formatTime(DateFormat time, Date at) {
        return time.format(at).toUpperCase(Locale.getDefault());
    }

    private static String escapeForHTML(String text) {
        return text == null ? "" : AMSecurityUtil.encodeHTML(text);
    }

    /**
     * Groups the patterns that share their constant beginning, so that each family can be counted
     * whole.
     */
    private static List<List<Map.Entry<String, Long>>> groupSharedBeginnings(List<Map.Entry<String, Long>> patterns) {
        // Shortest beginnings first so each pattern joins the broadest group it already belongs to.
        patterns = new ArrayList<>(patterns);
        // List.sort is stable, so patterns whose beginnings have the same length keep their
        // most-deleted-first order.
        patterns.sort((left, right) -> Integer.compare(beginningOf(left.getKey()).length(), beginningOf(right.getKey()).length()));
        List<String> beginnings = new ArrayList<>();
        List<List<Map.Entry<String, Long>>> families = new ArrayList<>();
        for (Map.Entry<String, Long> pattern : patterns) {
            // An empty beginning never takes other patterns into its group.
            String beginning = beginningOf(pattern.getKey());
            int into = -1;
            for (int at = 0; at < beginnings.size() && into < 0; at++) {
                // "vol<n>" starts a family with "vol", and "vol_data<n>" begins with "vol" and
                // joins it. "<n>-log" begins with nothing and stays on its own.
                if (!beginnings.get(at).isEmpty() && beginning.startsWith(beginnings.get(at))) {
                    into = at;
                }
            }
            if (into < 0) {
                beginnings.add(beginning);
                families.add(new ArrayList<>(Arrays.asList(pattern)));
            } else {
                families.get(into).add(pattern);
            }
        }
        return families;
    }

    private static String beginningOf(String shape) {
        int marker = shape.indexOf('<');
        return marker >= 0 ? shape.substring(0, marker) : shape;
    }

    private static long countOf(List<Map.Entry<String, Long>> family) {
        long deletions = 0;
        for (Map.Entry<String, Long> shape : family) {
            deletions += shape.getValue();
        }
        return deletions;
    }

    /**
     * Merges a shape ending in a digit run with the same shape without it into one shape whose
     * trailing digits are optional, adding their counts.
     */
    private static void mergeOptionalDigitShapes(Map<String, Long> countPerPattern) {
        // Loops over a copy of the keys, because the map is changed inside the loop.
        for (String shape : new ArrayList<>(countPerPattern.keySet())) {
            if (!shape.endsWith(DIGIT_RUN)) {
                continue;
            }
            String withoutTheNumber = shape.substring(0, shape.length() - DIGIT_RUN.length());
            Long deletionsWithoutIt = countPerPattern.remove(withoutTheNumber);
            if (deletionsWithoutIt != null) {
                // "disk<n>" deleted 4 times and "disk" deleted 3 times become "disk<n?>" with 7. A
                // shape with no plain twin is left alone, since the remove found nothing.
                countPerPattern.put(withoutTheNumber + OPTIONAL_DIGIT_RUN, countPerPattern.remove(shape) + deletionsWithoutIt);
            }
        }
    }

    /**
     * Proposes the discovery filter that excludes the names of the given shapes, as many of them as
     * fit the field. Empty when the mo type names no attribute or there are no shapes.
     */
    private static String getSuggestedFilter(String moType, String filterMonitorType, List<Map.Entry<String, Long>> patterns, Map<String, String> watchedTypesAndFilters) {
        String attribute = watchedTypesAndFilters.get(moType);
        if (attribute == null || attribute.isEmpty() || patterns.isEmpty()) {
            return "";
        }
        // Shapes are added whole, never cut apart.
        List<String> usableShapes = new ArrayList<>();
        for (Map.Entry<String, Long> pattern : patterns) {
            String shape = toRegex(pattern.getKey());
            // A blank display name gives an empty shape, which would match only the empty name, so
            // it is left out.
            if (!shape.isEmpty()) {
                usableShapes.add(shape);
            }
        }
        // Names matching any of the shapes are excluded; everything else is discovered.
        String filterStart = attribute + "=^(?!(";
        String filterEnd = ")$).+$";
        // Only the shapes are trimmed to fit the field.
        int maxShapesLength = getMaxFilterLength(filterMonitorType) - filterStart.length() - filterEnd.length();
        StringBuilder shapes = new StringBuilder();
        int covered = 0;
        for (String shape : usableShapes) {
            // Stops at the first shape that does not fit instead of trying shorter ones after it,
            // so the filter holds the most deleted shapes in order.
            if (shapes.length() + shape.length() > maxShapesLength) {
                break;
            }
            shapes.append(shapes.length() > 0 ? "|" : "").append(shape);
            covered++;
        }
        if (covered < usableShapes.size()) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getSuggestedFilter() :: " + moType + " has " + usableShapes.size() + " name shapes, so the suggested filter covers the " + covered + " that fit the field", 4);
        }
        return filterStart + shapes.toString() + filterEnd;
    }

    /**
     * Reads the discovery filter the monitor carries already, so the report can show what is in
     * place beside what is suggested. Read once per monitor and monitor type.
     */
    private static String readCurrentFilter(String resourceId, String filterMonitorType, Map<String, String> cache) {
        String key = resourceId + "|" + filterMonitorType;
        // Failed reads are cached as "" as well, so they are not retried during the run.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        String filter = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A type whose base id is not a number throws, and the filter is logged and cached as
            // empty.
            int baseId = Integer.parseInt(DBUtil.getBaseId(filterMonitorType));
            if (baseId > 0) {
                // The table name is built only from the parsed integer.
                ps = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.escapeDBColumn(DISCOVERY_FILTER_ARGUMENT) + " FROM AM_ARGS_" + baseId + " WHERE RESOURCEID = ?");
                ps.setLong(1, Long.parseLong(resourceId));
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next() && rs.getString(1) != null) {
                    filter = rs.getString(1);
                }
            }
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: readCurrentFilter() :: could not read the discovery filter of " + resourceId + " : " + e.getMessage(), 3);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        cache.put(key, filter);
        return filter;
    }

    /**
     * The length the suggested filter may take: a share of the discovery filter field's declared
     * length, or of the default length when none is declared or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    private static int getMaxFilterLength(String filterMonitorType) {
        int fieldLength = DEFAULT_FILTER_FIELD_LENGTH;
        Map argument = getDiscoveryFilterArgument(filterMonitorType);
        Object declared = argument == null ? null : argument.get("MaxLength");
        try {
            if (declared != null) {
                // A declared value that is not a number falls through to the catch, and the
                // default stays.
                fieldLength = Integer.parseInt(String.valueOf(declared).trim());
            }
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getMaxFilterLength() :: The discovery filter field of " + filterMonitorType + " declares a length of " + declared + ", so " + DEFAULT_FILTER_FIELD_LENGTH + " is used instead", 3);
        }
        // Integer division: a declared length of 500 gives 100.
        return fieldLength / FILTER_SHARE_OF_FIELD;
    }

    /**
     * Turns a name shape into a regex: digit runs become [0-9]+, optional ones [0-9]*, and regex
     * characters are escaped.
     */
    private static String toRegex(String shape) {
        StringBuilder regex = new StringBuilder();
        int at = 0;
        while (at < shape.length()) {
            if (shape.startsWith(OPTIONAL_DIGIT_RUN, at)) {
                regex.append("[0-9]*");
                at += OPTIONAL_DIGIT_RUN.length();
            } else if (shape.startsWith(DIGIT_RUN, at)) {
                regex.append("[0-9]+");
                at += DIGIT_RUN.length();
            } else {
                char character = shape.charAt(at++);
                // Java regex always accepts a backslash before punctuation, so escaping '<', '>',
                // '-', '=' and '!' as well does no harm. "db-<n>.log" becomes "db\-[0-9]+\.log".
                if ("\\.[]{}()<>*+-=!?^$|".indexOf(character) != -1) {
                    regex.append('\\');
                }
                regex.append(character);
            }
        }
        return regex.toString();
    }

    /**
     * Replaces every run of digits in a display name with a token, so that names carrying
     * sequence numbers (comments-46 and comments-22 for instance) collapse into one pattern.
     */
    private static String getNamePattern(String displayName) {
        if (displayName == null || displayName.trim().isEmpty()) {
            return "";
        }
        StringBuilder pattern = new StringBuilder();
        boolean insideDigits = false;
        // The name is trimmed first. "comments-46" and "comments-22" both give "comments-<n>", and
        // "v1.2" gives "v<n>.<n>".
        for (char character : displayName.trim().toCharArray()) {
            if (Character.isDigit(character)) {
                if (!insideDigits) {
                    pattern.append(DIGIT_RUN);
                    insideDigits = true;
                }
            } else {
                pattern.append(character);
                insideDigits = false;
            }
        }
        return pattern.toString();
    }

    // One row per audited monitor, parent type and mo type, with the count and the first and last deletion time.
    private static PreparedStatement getDeletionCountQuery(long sliceStart, long sliceEnd, Collection<String> moTypes) throws Exception {
        StringBuilder query = new StringBuilder("SELECT AUD.RESOURCEID, AUD.PARENTTYPE, AUD.TYPE, COUNT(*) AS DELETIONCOUNT, MIN(AUD.DELETEDTIME) AS FIRSTDELETED, MAX(AUD.DELETEDTIME) AS LASTDELETED");
        query.append(" FROM AM_Audit_Monitor_Deletion AUD");
        query.append(" WHERE AUD.DELETEDTIME >= ? AND AUD.DELETEDTIME < ?");
        // Only the watched mo types.
        query.append(" AND AUD.TYPE IN (");
        for (int i = 0; i < moTypes.size(); i++) {
            query.append(i > 0 ? ",?" : "?");
        }
        // Grouping also by PARENTTYPE can give one audited monitor more than one row for a mo
        // type; the rows are summed per key afterwards.
        query.append(") GROUP BY AUD.RESOURCEID, AUD.PARENTTYPE, AUD.TYPE");
        PreparedStatement ps = AMConnectionPool.getPreparedStatement(query.toString());
        int index = 1;
        ps.setLong(index++, sliceStart);
        ps.setLong(index++, sliceEnd);
        for (String moType : moTypes) {
            ps.setString(index++, moType);
        }
        return ps;
    }

    /**
     * Finds the monitor the deletions of an audited monitor are reported against: the audited
     * monitor itself when it declares a discovery filter and can be edited, otherwise its nearest
     * filterable parent that can be edited, when there is one.
     *
     * @return the resourceid, name and monitor type of the monitor to report about. The name is null when the audited monitor itself is reported.
     */
    private static String[] getReportedMonitor(long auditedResourceId, String auditedMonitorType, Map<String, Boolean> filterableTypes, Map<String, Boolean> editableMonitors, Map<Long, String[]> parentOfChild) {
        // The audited monitor keeps its own deletions only when its type declares a discovery
        // filter and it can be edited. Otherwise a parent is looked for.
        if (!declaresDiscoveryFilter(auditedMonitorType, filterableTypes) || !canBeEdited(String.valueOf(auditedResourceId), editableMonitors)) {
            String[] parentMonitor = getFilterableParent(auditedResourceId, filterableTypes, editableMonitors, parentOfChild);
            if (parentMonitor != null) {
                return parentMonitor;
            }
        }
        // Also reached when no editable filterable parent exists. The audited monitor is then
        // reported for itself even though it may not be editable.
        return new String[]{String.valueOf(auditedResourceId), null, auditedMonitorType};
    }

    /**
     * Gets the display names of the given monitors from AM_ManagedObject and then from
     * AM_Secondary_ManagedObject, a name in the second table replacing one from the first.
     */
    private static Map<String, String> getMonitorNames(Collection<String> resourceIds) throws Exception {
        Map<String, String> names = new HashMap<>();
        if (resourceIds.isEmpty()) {
            return names;
        }
        // Order matters: the secondary table is read second, so its names overwrite those of the
        // first.
        readMonitorNames(resourceIds, names, "AM_ManagedObject");
        readMonitorNames(resourceIds, names, "AM_Secondary_ManagedObject");
        return names;
    }

    /**
     * Adds the display names of the given ones held in the given table to the given map.
     */
    private static void readMonitorNames(Collection<String> resourceIds, Map<String, String> names, String table) throws Exception {
        List<String> allResourceIds = new ArrayList<>(resourceIds);
        for (int from = 0; from < allResourceIds.size(); from += IDS_PER_QUERY) {
            readMonitorNamesBatch(allResourceIds.subList(from, Math.min(from + IDS_PER_QUERY, allResourceIds.size())), names, table);
        }
    }

    /**
     * Adds the display names of one batch of ids held in the given table to the given map.
     */
    private static void readMonitorNamesBatch(List<String> resourceIds, Map<String, String> names, String table) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder placeholders = new StringBuilder();
            for (int at = 0; at < resourceIds.size(); at++) {
                placeholders.append(at > 0 ? ",?" : "?");
            }
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, DISPLAYNAME FROM " + table + " WHERE RESOURCEID IN (" + placeholders + ")");
            int index = 1;
            for (String resourceId : resourceIds) {
                ps.setLong(index++, Long.parseLong(resourceId));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                names.put(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("DISPLAYNAME"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Finds the nearest filterable parent of the given monitor that can be edited, however many
     * levels up that is.
     *
     * @return the resourceid, name and monitor type of that parent, null when there is none.
     */
    private static String[] getFilterableParent(long childResourceId, Map<String, Boolean> filterableTypes, Map<String, Boolean> editableMonitors, Map<Long, String[]> cache) {
        if (cache.containsKey(childResourceId)) {
            return cache.get(childResourceId);
        }
        String[] found = null;
        // The link table can be cyclic, so a loop must not spin forever.
        Set<Long> walked = new HashSet<>();
        // walked.add returns false for an id seen before, which ends the walk on a cycle in
        // AM_PARENTCHILDMAPPER.
        for (long walkFrom = childResourceId; walked.add(walkFrom); ) {
            String[] parent = readFilterableParent(walkFrom, filterableTypes);
            // The walk ends at the first level with no filterable parent; it never climbs through
            // a parent that is not filterable.
            if (parent == null) {
                break;
            }
            // A parent that cannot be edited is walked past.
            if (canBeEdited(parent[0], editableMonitors)) {
                found = parent;
                break;
            }
            // A filterable parent that cannot be edited becomes the child for the next step up.
            walkFrom = Long.parseLong(parent[0]);
        }
        // A miss is cached as null too, so the same child is not walked again during the run.
        cache.put(childResourceId, found);
        return found;
    }

    /**
     * Finds a parent of the given monitor whose monitor type declares a discovery filter.
     *
     * @return the resourceid, name and monitor type of the parent, null when no such parent is listed or it cannot be read.
     */
    private static String[] readFilterableParent(long childResourceId, Map<String, Boolean> filterableTypes) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MO.RESOURCEID, MO.DISPLAYNAME, MO.TYPE FROM AM_ManagedObject MO, AM_PARENTCHILDMAPPER PC WHERE PC.CHILDID = ? AND MO.RESOURCEID = PC.PARENTID");
            ps.setLong(1, childResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            // When several parents are filterable, the first row returned is taken; the query sets
            // no order.
            while (rs.next()) {
                String parentMonitorType = rs.getString("TYPE");
                if (declaresDiscoveryFilter(parentMonitorType, filterableTypes)) {
                    return new String[]{String.valueOf(rs.getLong("RESOURCEID")), rs.getString("DISPLAYNAME"), parentMonitorType};
                }
            }
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: readFilterableParent() :: Problem while reading the parent monitors of " + childResourceId + " : " + e.getMessage(), 3);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Whether the given monitor can be edited, kept in the given map once read.
     */
    private static boolean canBeEdited(String resourceId, Map<String, Boolean> editableMonitors) {
        Boolean editable = editableMonitors.get(resourceId);
        if (editable == null) {
            editable = readAllowEdit(resourceId);
            editableMonitors.put(resourceId, editable);
        }
        return editable;
    }

    /**
     * Finds out which of the given monitors can be edited, one table at a time, so the rows are
     * looked for only in the tables that actually hold those monitors' arguments. Whatever cannot be
     * told this way is left for readAllowEdit.
     */
    private static void prefillAllowEdit(Collection<String> resourceIds, Map<String, Boolean> editableMonitors) {
        // The monitors whose arguments live in each table.
        Map<Integer, Set<String>> monitorsOfTable = new LinkedHashMap<>();
        // The answer for monitors that have no row in their table.
        Map<String, Boolean> answerWithoutARow = new HashMap<>();
        for (String resourceId : resourceIds) {
            if (editableMonitors.containsKey(resourceId)) {
                continue;
            }
            try {
                long monitorResourceId = Long.parseLong(resourceId.trim());
                String monitorType = DBUtil.getMonitorTypeforResourceID(monitorResourceId, AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(monitorResourceId));
                ConfMonitorConfiguration definitions = ConfMonitorConfiguration.getInstance();
                // The same fallback readAllowEdit takes, so that both answer alike.
                boolean dependent = definitions.isDependentMonitor(monitorType) || "RHEV Host".equals(monitorType) || "OracleVM Server".equals(monitorType);
                // A type with no allow edit link is answered from the dependent flag alone,
                // without reading any table.
                if (!definitions.getAllowEditLinkVsMonTypes(monitorType)) {
                    editableMonitors.put(resourceId, !dependent);
                    continue;
                }
                int baseId = Integer.parseInt(DBUtil.getBaseId(monitorType));
                if (baseId == -1) {
                    editableMonitors.put(resourceId, !dependent);
                    continue;
                }
                // Only monitors that need a row are queried by table; the others were answered
                // above.
                answerWithoutARow.put(resourceId, !dependent);
                monitorsOfTable.computeIfAbsent(baseId, at -> new LinkedHashSet<>()).add(resourceId);
            } catch (Exception e) {
                // Left unset, so canBeEdited later reads it on its own.
                diagonisticLogger.log("MOFrequentDeletionNotifier :: prefillAllowEdit() :: could not tell which table holds the arguments of " + resourceId + ", so it is read on its own : " + e.getMessage(), 3);
            }
        }
        for (Map.Entry<Integer, Set<String>> table : monitorsOfTable.entrySet()) {
            readAllowEdit(table.getKey(), new ArrayList<>(table.getValue()), answerWithoutARow, editableMonitors);
        }
    }

    /**
     * Reads the allow edit of the given monitors of one arguments table, one query per batch rather
     * than one per monitor, and gives the monitors without a row their answer without a row. When
     * the table cannot be read, nothing is set and the monitors are read one at a time later.
     */
    private static void readAllowEdit(int baseId, List<String> resourceIds, Map<String, Boolean> answerWithoutARow, Map<String, Boolean> editableMonitors) {
        Map<String, Boolean> read = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        for (int from = 0; from < resourceIds.size(); from += IDS_PER_QUERY) {
            List<String> batch = resourceIds.subList(from, Math.min(from + IDS_PER_QUERY, resourceIds.size()));
            try {
                StringBuilder query = new StringBuilder("SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("allowEdit") + " FROM AM_ARGS_" + baseId + " WHERE RESOURCEID IN (");
                for (int i = 0; i < batch.size(); i++) {
                    query.append(i > 0 ? ",?" : "?");
                }
                query.append(")");
                ps = AMConnectionPool.getPreparedStatement(query.toString());
                int index = 1;
                for (String resourceId : batch) {
                    ps.setLong(index++, Long.parseLong(resourceId.trim()));
                }
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    // Only the exact string "true" counts as editable.
                    read.put(String.valueOf(rs.getLong(1)), "true".equals(rs.getString(2)));
                }
            } catch (Exception e) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: readAllowEdit() :: could not read whether the monitors of AM_ARGS_" + baseId + " can be edited, so they are read one at a time : " + e.getMessage(), 3);
                // A failure drops the answers of the whole table, including batches already read.
                // None of its monitors get a value here, so canBeEdited reads each of them on its
                // own later.
                return;
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                // Reset so a failure in the next batch does not close the previous statement
                // again.
                rs = null;
                ps = null;
            }
        }
        // A row carries the answer for its monitor, the default whatever is left.
        for (String resourceId : resourceIds) {
            Boolean editable = read.get(resourceId);
            // A monitor with no row gets the default of its type, that is, editable unless it is a
            // dependent monitor.
            editableMonitors.put(resourceId, editable == null ? answerWithoutARow.get(resourceId) : editable);
        }
    }

    /**
     * Finds out whether the given monitor can be edited. A monitor that cannot be read is taken as
     * editable.
     */
    private static boolean readAllowEdit(String resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            long monitorResourceId = Long.parseLong(resourceId.trim());
            String monitorType = DBUtil.getMonitorTypeforResourceID(monitorResourceId, AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(monitorResourceId));
            ConfMonitorConfiguration definitions = ConfMonitorConfiguration.getInstance();
            // The same rule as prefillAllowEdit, so the batch answer and the single answer agree.
            boolean dependent = definitions.isDependentMonitor(monitorType) || "RHEV Host".equals(monitorType) || "OracleVM Server".equals(monitorType);
            if (!definitions.getAllowEditLinkVsMonTypes(monitorType)) {
                return !dependent;
            }
            int baseId = Integer.parseInt(DBUtil.getBaseId(monitorType));
            if (baseId == -1) {
                return !dependent;
            }
            ps = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.escapeDBColumn("allowEdit") + " FROM AM_ARGS_" + baseId + " WHERE RESOURCEID = ?");
            ps.setLong(1, monitorResourceId);
            rs = AMConnectionPool.executeQuery(ps);
            // A row says whatever the flag in it says and no row gives the default of the monitor type.
            return rs.next() ? "true".equals(rs.getString(1)) : !dependent;
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: readAllowEdit() :: could not read whether " + resourceId + " can be edited, so it is taken as editable : " + e.getMessage(), 3);
            // A monitor whose type or arguments cannot be read is taken as editable, so its
            // deletions stay with it instead of being passed up to a parent.
            return true;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Finds out whether the given monitor type declares the discovery filter field, kept in the
     * given map once read.
     */
    private static boolean declaresDiscoveryFilter(String monitorType, Map<String, Boolean> filterableTypes) {
        // An invalid type is answered false without being cached.
        if (!SecurityUtil.isValid(monitorType)) {
            return false;
        }
        Boolean declared = filterableTypes.get(monitorType);
        if (declared == null) {
            declared = getDiscoveryFilterArgument(monitorType) != null;
            filterableTypes.put(monitorType, declared);
        }
        return declared;
    }

    /**
     * Reads the definition of the given monitor type and gives the discovery filter field, null when
     * it declares none.
     */
    @SuppressWarnings("unchecked")
    private static Map getDiscoveryFilterArgument(String monitorType) {
        try {
            ArrayList arguments = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(monitorType);
            for (int at = 0; arguments != null && at < arguments.size(); at++) {
                Map argument = (Map) arguments.get(at);
                if (DISCOVERY_FILTER_ARGUMENT.equals(argument.get("Name"))) {
                    return argument;
                }
            }
            return null;
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getDiscoveryFilterArgument() :: The monitor definition of " + monitorType + " could not be read : " + e.getMessage(), 3);
            AMLog.debug("MOFrequentDeletionNotifier :: see the self diagnostics log for what was being done", e);
            return null;
        }
    }

    /**
     * Reads the "name=value" pairs out of a stored comma-separated value. An entry without a value
     * gets an empty one.
     */
    private static Map<String, String> getSettingAsPairs(String key) throws Exception {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String entry : getStoredValue(key).split(",")) {
            int separator = entry.indexOf('=');
            // "a=b, c" gives a with "b" and c with "". An entry starting with '=' keeps its whole
            // text as the name. A repeated name keeps its first position and takes its last value.
            String name = (separator > 0 ? entry.substring(0, separator) : entry).trim();
            if (SecurityUtil.isValid(name)) {
                pairs.put(name, separator > 0 ? entry.substring(separator + 1).trim() : "");
            }
        }
        return pairs;
    }

    /**
     * Leaves the mail and the path of the report file for the alarm to pick up.
     */
    private static void rememberMailForAlarm(String body, String reportFile) {
        rememberValue(MAIL_BODY_KEY, body == null ? "" : body);
        rememberValue(MAIL_REPORT_KEY, reportFile == null ? "" : reportFile);
        rememberValue(MAIL_BUILT_AT_KEY, String.valueOf(System.currentTimeMillis()));
    }

    // How long a mail body left for the alarm stays usable.
    private static final long MAIL_BODY_HOLD_TIME = 15 * 60 * 1000L;

    /**
     * Hands over the mail that was left for the alarm and clears it, so it is taken only once.
     * Returns the body and the report file path (null when there is none), or null when nothing
     * fresh was left.
     */
    public static String[] takeMailForAlarm() {
        try {
            String body = getStoredValue(MAIL_BODY_KEY);
            if (body == null || body.trim().isEmpty()) {
                return null;
            }
            // The body is cleared before its age is checked. A stale or unreadable body is
            // therefore dropped as well, and no body is ever handed over twice.
            rememberValue(MAIL_BODY_KEY, "");
            long builtAt = 0;
            try {
                builtAt = Long.parseLong(getStoredValue(MAIL_BUILT_AT_KEY).trim());
            } catch (Exception invalidTime) {
                return null;
            }
            if (System.currentTimeMillis() - builtAt > MAIL_BODY_HOLD_TIME) {
                return null;
            }
            String reportFile = getStoredValue(MAIL_REPORT_KEY);
            return new String[]{body, (reportFile == null || reportFile.trim().isEmpty()) ? null : reportFile};
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: takeMailForAlarm() :: Problem while reading the mail left for the alarm : " + e.getMessage(), 3);
            return null;
        }
    }

    /**
     * The monitor and mo type pairs the user is being told about, sorted and comma separated.
     *
     * @param frequentlyDeletedMonitors What the run found.
     * @return What the user is being told about.
     */
    private static String notifiedAbout(List<Finding> frequentlyDeletedMonitors) {
        // A TreeSet, so the same findings give the same text in any order, and pairs repeated
        // across slices count once.
        Set<String> named = new TreeSet<>();
        for (Finding finding : frequentlyDeletedMonitors) {
            named.add(finding.resourceId + "|" + finding.moType);
        }
        return String.join(",", named);
    }

    /**
     * Finds out whether the in-product notification is still worth sending, so a user is not told
     * about the same thing every run.
     *
     * @param about                What was found.
     * @param runIntervalInMinutes The length of one run.
     * @return true when it should be told, false when the same things were told about less than one run ago.
     */
    private static boolean worthNotifying(String about, long runIntervalInMinutes) {
        try {
            String stored = getStoredValue(NOTIFIED_KEY);
            int separator = stored.indexOf('|');
            if (separator < 0) {
                return true;
            }
            long toldAt = Long.parseLong(stored.substring(0, separator).trim());
            // The stored value is "time|pairs". The pairs hold '|' themselves, but the time before
            // the first one does not. The bell is skipped only when exactly the same pairs were
            // told within the last interval.
            return !stored.substring(separator + 1).equals(about) || (System.currentTimeMillis() - toldAt) > TimeUnit.MINUTES.toMillis(runIntervalInMinutes);
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: worthNotifying() :: Problem while reading " + NOTIFIED_KEY + " : " + e.getMessage(), 3);
            return true;
        }
    }

    /**
     * Tells the administrators in the product about what was found.
     *
     * @param frequentlyDeletedMonitors What the run found.
     * @param reportUrl                 Where the full report could be read.
     * @param runIntervalInMinutes      The length of one run, used to work out whether the same things were told about less than one of them ago.
     * @return whether the notification was sent.
     */
    private static boolean sendInAppNotification(List<Finding> frequentlyDeletedMonitors, String reportUrl, long runIntervalInMinutes) {
        boolean notificationSent = false;
        try {
            String about = notifiedAbout(frequentlyDeletedMonitors);
            if (!worthNotifying(about, runIntervalInMinutes)) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: sendInAppNotification() :: The same monitors were told less than " + runIntervalInMinutes + " minute(s) ago, so the bell is not told again", 4);
                return false;
            }
            InAppNotificationDetails notificationDetails = new InAppNotificationDetails();
            notificationDetails.setTitle(FormatUtil.getString("am.webclient.mo.frequent.deletion.notification.title", new String[]{getResourceKinds(frequentlyDeletedMonitors)}));
            notificationDetails.setContent(FormatUtil.getString("am.webclient.mo.frequent.deletion.notification.content", new String[]{String.valueOf(countMonitors(frequentlyDeletedMonitors)), getReportLink(frequentlyDeletedMonitors, reportUrl), getResourceKinds(frequentlyDeletedMonitors)}));
            notificationDetails.setImagePath("/images/console_warning.gif");
            List<String> userRoles = new ArrayList<>();
            userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
            userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
            notificationSent = InAppNotificationService.notifyAPM(InAppNotificationCode.MO_FREQUENT_DELETION_NOTIFICATION, InAppNotificationUtil.InAppNotificationTemplate.INTEGRATION, InAppNotificationUtil.InAppNotificationCategory.DISCOVERY, notificationDetails, userRoles, 0L);
            if (notificationSent) {
                // Remembered only after a successful send, so a failed send is tried again on the
                // next run.
                rememberValue(NOTIFIED_KEY, System.currentTimeMillis() + "|" + about);
            }
            diagonisticLogger.log("MOFrequentDeletionNotifier :: sendInAppNotification() :: Notification sent : " + notificationSent, 4);
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: sendInAppNotification() :: Problem while sending the product notification : " + e.getMessage(), 3);
            AMLog.debug("MOFrequentDeletionNotifier :: see the self diagnostics log for what was being done", e);
        }
        return notificationSent;
    }

    /**
     * Writes the report to a file in the working folder. Each run overwrites it.
     *
     * @param report The html of the report.
     * @return The file written to, null when it could not be.
     */
    private static File writeReportFile(String report) {
        try {
            File folder = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, REPORT_FOLDER);
            if (!folder.exists() && !folder.mkdirs()) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: writeReportFile() :: " + folder.getAbsolutePath() + " could not be created, so the mail goes without the report", 3);
                return null;
            }
            File reportFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, REPORT_FOLDER + File.separator + REPORT_FILE_NAME);
            // Each run replaces the file of the run before.
            Files.write(reportFile.toPath(), report.getBytes(StandardCharsets.UTF_8));
            return reportFile;
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: writeReportFile() :: Problem while writing the report to a file : " + e.getMessage(), 3);
            AMLog.debug("MOFrequentDeletionNotifier :: see the self diagnostics log for what was being done", e);
            return null;
        }
    }

    /**
     * Stores the report in the debug storage, so that there is a link the user can open. An empty
     * string is handed back when the report could not be stored, and the notification then goes
     * without a link.
     *
     * @param report The html of the report.
     * @return The address the report can be read at, empty when it was not stored.
     */
    private static String storeReport(String report) {
        try {
            String path = DebugStorageDAO.insertDebugResponseAndGetUrl(REPORT_MODULE_ID, REPORT_MODULE_TYPE, report);
            if (path != null) {
                return DebugStorageFramework.getServerUrl() + path;
            }
            diagonisticLogger.log("MOFrequentDeletionNotifier :: storeReport() :: The report could not be stored, so the notification carries no link to it", 3);
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: storeReport() :: Problem while storing the report : " + e.getMessage(), 3);
            AMLog.debug("MOFrequentDeletionNotifier :: see the self diagnostics log for what was being done", e);
        }
        return "";
    }

    /**
     * The part of the notification that sends the user to the full report.
     *
     * @param frequentlyDeletedMonitors What the run found.
     * @param reportUrl                 Where the report is, empty when the notification goes without one.
     * @return The line to put into the notification, empty when there is no report to read.
     */
    private static String getReportLink(List<Finding> frequentlyDeletedMonitors, String reportUrl) {
        // storeReport never returns null, so an empty check is enough.
        if (reportUrl.isEmpty()) {
            return "";
        }
        return FormatUtil.getString("am.webclient.mo.frequent.deletion.notification.report", new String[]{reportUrl, String.valueOf(countMonitors(frequentlyDeletedMonitors)), String.valueOf(countDeletions(frequentlyDeletedMonitors))});
    }

    /**
     * Whether any of the findings has a filter to suggest, which decides how the mail is worded
     * and whether the filter columns are shown.
     */
    private static boolean hasSuggestedFilter(List<Finding> frequentlyDeletedMonitors) {
        for (Finding finding : frequentlyDeletedMonitors) {
            if (!finding.suggestedFilter.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the findings so that the worst monitors come first and every monitor's mo types are
     * shown together, its worst mo type first, then by the first deletion.
     */
    private static void sortWorstFirst(List<Finding> findings) {
        Map<String, Long> totalOfMonitor = new HashMap<>();
        Map<String, Long> totalOfType = new HashMap<>();
        for (Finding finding : findings) {
            totalOfMonitor.merge(finding.resourceId, finding.typeDeletions, Long::sum);
            totalOfType.merge(finding.resourceId + "|" + finding.moType, finding.typeDeletions, Long::sum);
        }
        findings.sort((left, right) -> {
            // The totals add up every slice of the same monitor and mo type.
            int byMonitorTotal = Long.compare(totalOfMonitor.get(right.resourceId), totalOfMonitor.get(left.resourceId));
            if (byMonitorTotal != 0) {
                return byMonitorTotal;
            }
            // Ids are compared as strings, so "10" comes before "9". This only breaks ties between
            // equal totals. It keeps each monitor's findings next to each other, which
            // monitorsInMessage and the row layout rely on.
            int byMonitor = left.resourceId.compareTo(right.resourceId);
            if (byMonitor != 0) {
                return byMonitor;
            }
            int byTypeTotal = Long.compare(totalOfType.get(right.resourceId + "|" + right.moType), totalOfType.get(left.resourceId + "|" + left.moType));
            if (byTypeTotal != 0) {
                return byTypeTotal;
            }
            int byType = left.moType.compareTo(right.moType);
            return byType != 0 ? byType : Long.compare(left.firstDeleted, right.firstDeleted);
        });
    }

    /**
     * Puts the name patterns of a deletion into a small table, each pattern on a row of its own with
     * its count beside it.
     */
    private static String getPatternCell(String shapes) {
        StringBuilder cell = new StringBuilder("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" style=\"font-family:Verdana,Helvetica,Arial,sans-serif;font-size:12px;\">");
        // Escaped before splitting, so the newlines between shapes survive and each shape gets its
        // own row.
        for (String shape : escapeForHTML(shapes).split("\n")) {
            String name = shape;
            String count = "";
            // The count is the part after the last space bracket, not the first.
            int openBracket = shape.lastIndexOf(" (");
            if (openBracket > 0 && shape.endsWith(")")) {
                name = shape.substring(0, openBracket);
                count = shape.substring(openBracket + 2, shape.length() - 1);
            }
            cell.append("<tr>")
                    .append("<td style=\"padding:0 12px 2px 0;\">").append(name).append("</td>")
                    .append("<td align=\"right\" style=\"padding:0 0 2px 0;color:#777777;\">").append(count).append("</td>")
                    .append("</tr>");
        }
        return cell.append("</table>").toString();
    }

    private static long countDeletions(List<Finding> frequentlyDeletedMonitors) {
        long deletions = 0;
        for (Finding finding : frequentlyDeletedMonitors) {
            deletions += finding.typeDeletions;
        }
        return deletions;
    }

    /**
     * Lays out the rows of the details table for the given number of the worst monitors, one row per
     * finding, with a subtotal for monitors with more than one row and a line saying how many
     * monitors were left out.
     *
     * @param frequentlyDeletedMonitors What the run found.
     * @param withSuggestedFilter       Whether the suggested and current filter columns are shown.
     * @param limit                     How many of the worst monitors to lay out, all of them when zero.
     * @param windowFrom                Where the deletions were looked for from.
     * @param windowTo                  Where the deletions were looked for to.
     * @return The rows of the table, every dynamic value escaped before it goes into the html.
     */
    private static String getMonitorList(List<Finding> frequentlyDeletedMonitors, boolean withSuggestedFilter, int limit, long windowFrom, long windowTo) {
        Map<String, List<Finding>> inMessage = monitorsInMessage(frequentlyDeletedMonitors, limit);
        StringBuilder monitorList = new StringBuilder();
        int listed = 0;
        for (List<Finding> findings : inMessage.values()) {
            // A subtotal only when the monitor has more than one row.
            boolean withSubTotal = findings.size() > 1;
            long monitorTotal = 0;
            // The widest roll up of the monitor's findings is shown with its name.
            int rolledUpCount = 0;
            String rolledUpType = "";
            for (Finding finding : findings) {
                // On a tie, the first finding with the largest count wins.
                if (finding.rolledUpCount > rolledUpCount) {
                    rolledUpCount = finding.rolledUpCount;
                    rolledUpType = finding.rolledUpType;
                }
            }
            // The rows of one monitor share the same filter, so it is picked once and put into each of them.
            String currentFilter = "";
            for (Finding finding : findings) {
                // The first valid filter among the monitor's findings is used for all of its rows.
                if (SecurityUtil.isValid(finding.currentFilter)) {
                    currentFilter = finding.currentFilter;
                    break;
                }
            }
            // Grouping mo types together lets their cells span the rows of the type,
            // instead of repeating details for the same mo type.
            for (List<Finding> ofType : groupByMOType(findings).values()) {
                String typeSpan = ofType.size() > 1 ? " rowspan=\"" + ofType.size() + "\"" : "";
                boolean firstRowOfType = true;
                for (Finding finding : ofType) {
                    monitorTotal += finding.typeDeletions;
                    monitorList.append("<tr>");
                    monitorList.append("<td").append(CELL).append("><b>").append(getMonitorName(escapeForHTML(finding.monitorName), rolledUpType, rolledUpCount, finding.resourceId)).append("</b></td>");
                    // Cells spanning the rows of a mo type are written with its first row.
                    if (firstRowOfType) {
                        // Later rows of the same mo type leave these cells out, since the rowspan
                        // already covers them.
                        monitorList.append("<td").append(typeSpan).append(CELL).append(">").append(getResourceTypeLabel(finding)).append("</td>");
                    }
                    monitorList.append("<td align=\"right\"").append(CELL).append("><b>").append(finding.typeDeletions).append("</b></td>");
                    monitorList.append("<td").append(CELL).append(">").append(formatDeletionRange(finding.firstDeleted, finding.lastDeleted)).append("</td>");
                    if (firstRowOfType) {
                        monitorList.append("<td").append(typeSpan).append(CELL).append(">").append(getPatternCell(finding.shapes)).append("</td>");
                        if (withSuggestedFilter) {
                            monitorList.append(FILTER_CELL_OPEN).append(typeSpan).append(">").append(escapeForHTML(finding.suggestedFilter)).append("</td>");
                        }
                    }
                    if (withSuggestedFilter) {
                        // The filter already set on the monitor.
                        monitorList.append("<td").append(CURRENT_FILTER_CELL).append(">").append(currentFilter.isEmpty() ? "-" : escapeForHTML(currentFilter)).append("</td>");
                    }
                    monitorList.append("</tr>");
                    firstRowOfType = false;
                }
            }
            // The total appended after a monitor's mo types are done.
            if (withSubTotal) {
                monitorList.append("<tr>");
                monitorList.append("<td colspan=\"2\" align=\"right\"").append(CELL).append("><b>").append(FormatUtil.getString("am.webclient.mo.frequent.deletion.monitor.total")).append("</b></td>");
                monitorList.append("<td align=\"right\"").append(CELL).append("><b>").append(monitorTotal).append("</b></td>");
                // The time range, pattern and filter columns stay empty beneath the total.
                monitorList.append("<td colspan=\"").append(withSuggestedFilter ? 4 : 2).append("\"").append(CELL).append("></td>");
                monitorList.append("</tr>");
            }
            listed++;
        }
        // Says how many monitors were left out.
        int remaining = countMonitors(frequentlyDeletedMonitors) - listed;
        if (remaining > 0) {
            monitorList.append("<tr>");
            // Spans every column: 7 with the filter columns, 5 without.
            monitorList.append("<td colspan=\"").append(withSuggestedFilter ? 7 : 5).append("\"").append(CELL).append(">").append(FormatUtil.getString("am.webclient.mo.frequent.deletion.more.monitors", new String[]{String.valueOf(remaining)})).append("</td>");
            monitorList.append("</tr>");
        }
        return monitorList.toString();
    }

    /**
     * Returns the mail for the given findings, laid out from the mail template, listing the given
     * number of the worst monitors.
     *
     * @param frequentlyDeletedMonitors What the run found.
     * @param runIntervalInMinutes      The length of one run, used to describe when the checks run.
     * @param afterMissedPoll           Whether this run covers more than one poll interval because an earlier run was missed.
     * @param limit                     How many of the worst monitors to list, all of them when zero.
     * @param windowFrom                Where the deletions were looked for from.
     * @param windowTo                  Where the deletions were looked for to.
     *
     * @return The complete html of the mail, empty when it could not be laid out.
     */
    private static String getMailContent(List<Finding> frequentlyDeletedMonitors, long runIntervalInMinutes, boolean afterMissedPoll, int limit, long windowFrom, long windowTo) {
        String key = "am.webclient.mo.frequent.deletion.mail.";
        try {
            String mail = FormatUtil.getContentsAsString("./conf/MOFrequentDeletionMailTemplate.html");
            mail = FormatUtil.findReplace(mail, "~TOP_HEADING~", FormatUtil.getString(key + "topheading.text"));
            mail = FormatUtil.findReplace(mail, "~MAIN_HEADING~", getMailHeader(countMonitors(frequentlyDeletedMonitors)));
            mail = FormatUtil.findReplace(mail, "~REASON~", FormatUtil.getString(key + "reason.label"));
            mail = FormatUtil.findReplace(mail, "~REASON_VALUE~", FormatUtil.getString(key + "reason.value", new String[]{getResourceKinds(frequentlyDeletedMonitors)}));
            mail = FormatUtil.findReplace(mail, "~SOLUTION~", FormatUtil.getString(key + "solution.label"));
            boolean withFilter = hasSuggestedFilter(frequentlyDeletedMonitors);
            mail = FormatUtil.findReplace(mail, "~SOLUTION_VALUE~", FormatUtil.getString(key + (withFilter ? "solution.value" : "solution.nofilter.value")));
            mail = FormatUtil.findReplace(mail, "~DETAILS_TABLE~", FormatUtil.getString(key + (withFilter ? "details.table.withfilter" : "details.table.nofilter"), new String[]{getMonitorList(frequentlyDeletedMonitors, withFilter, limit, windowFrom, windowTo)}));
            mail = FormatUtil.findReplace(mail, "~ADDITIONAL_INFORMATION~", FormatUtil.getString(key + "additionalinfo.label"));
            String schedule = getRunScheduleText(runIntervalInMinutes);
            if (afterMissedPoll) {
                schedule += " " + FormatUtil.getString(key + "missedpoll.value");
            }
            String supportLink = getSupportEmailLink();
            mail = FormatUtil.findReplace(mail, "~ADDITIONAL_INFORMATION_VALUE~", FormatUtil.getString(key + (supportLink.isEmpty() ? "additionalinfo.nosupport.value" : "additionalinfo.value"), new String[]{supportLink, schedule}));
            mail = FormatUtil.findReplace(mail, "~REPORT_BY~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
            mail = FormatUtil.findReplace(mail, "~PRODUCT_NAME~", OEMUtil.getOEMString("product.name"));
            mail = FormatUtil.findReplace(mail, "~SERVER_LINK~", getServerLink());
            return mail;
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getMailContent() :: Problem while laying the mail out with ./conf/MOFrequentDeletionMailTemplate.html : " + e.getMessage(), 3);
            // An empty mail is still stored and written. takeMailForAlarm treats an empty body as
            // nothing left to hand over.
            return "";
        }
    }

    private static String getServerLink() {
        // Reads the server url when it has not been set yet.
        if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
            Constants.getApmUrl();
        }
        return Constants.apmUrlToSendRequest;
    }

    /**
     * The heading of the mail, naming the product, the server and the number of monitors.
     */
    private static String getMailHeader(int monitorCount) {
        return FormatUtil.getString("am.webclient.mo.frequent.deletion.mail.heading", new String[]{OEMUtil.getOEMString("product.name"), getServerLink(), String.valueOf(monitorCount)});
    }

    /**
     * The support e-mail as a mailto link, empty when there is no support address to show.
     */
    private static String getSupportEmailLink() {
        String address = getSupportEmailAddress();
        String safe = escapeForHTML(address);
        // The escaped address goes into both the link and its text.
        return address.isEmpty() ? address : "<a href=\"mailto:" + safe + "\" style=\"color:#1A6FC4;\">" + safe + "</a>";
    }

    /**
     * The address a support request can be sent to, empty when there is none to show.
     */
    private static String getSupportEmailAddress() {
        String address = null;
        try {
            address = UserUtil.getSupportMailID();
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getSupportEmailAddress() :: " + e.getMessage(), 3);
        }
        // An address without an @ or still holding a placeholder in braces is not shown.
        if (address == null || address.indexOf('@') == -1 || address.indexOf('{') != -1) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getSupportEmailAddress() :: no support address to show (" + address + ")", 4);
            return "";
        }
        return address;
    }

    /**
     * The resource kinds the findings were made about, in the order they came in, joined with "and"
     * wherever there is more than one of them.
     */
    private static String getResourceKinds(List<Finding> frequentlyDeletedMonitors) {
        Set<String> kinds = new LinkedHashSet<>();
        for (Finding finding : frequentlyDeletedMonitors) {
            kinds.add(getResourceTypeLabel(finding));
        }
        List<String> named = new ArrayList<>(kinds);
        if (named.size() < 2) {
            return named.isEmpty() ? "" : named.get(0);
        }
        String allButLast = String.join(", ", named.subList(0, named.size() - 1));
        // Kinds A, B and C pass "A, B" and "C" to the message.
        return FormatUtil.getString("am.webclient.mo.frequent.deletion.kinds.and", new String[]{allButLast, named.get(named.size() - 1)});
    }

    /**
     * The resource kind as shown to the user, with the wording for what was rolled up appended when
     * there is one.
     */
    private static String getResourceTypeLabel(Finding finding) {
        String kind = getResourceKind(finding.moType);
        String suffix = getWording("am.webclient.mo.frequent.deletion.rollup.suffix.", finding.rolledUpType, null);
        return suffix.isEmpty() ? kind : kind + " " + suffix;
    }

    /**
     * The part of a message that is picked by what was rolled up, empty when there is none for it.
     */
    private static String getWording(String keyPrefix, String rolledUpType, String[] arguments) {
        if (!SecurityUtil.isValid(rolledUpType)) {
            return "";
        }
        String key = keyPrefix + rolledUpType;
        String wording = arguments == null ? FormatUtil.getString(key) : FormatUtil.getString(key, arguments);
        // A key that comes back unchanged has no message defined, so there is no wording.
        return key.equals(wording) ? "" : wording;
    }

    /**
     * The table part of a mo type: what lies between the first underscore and the last "_ROW", or
     * the whole mo type otherwise.
     */
    private static String getTableName(String moType) {
        int afterMonitorType = moType.indexOf('_');
        int beforeRow = moType.lastIndexOf("_ROW");
        // "HOST_DISK_ROW" gives "DISK" and "A_B_C_ROW" gives "B_C". In "X_ROW" the "_ROW" starts
        // at the first underscore, so it stays whole.
        return afterMonitorType >= 0 && beforeRow > afterMonitorType ? moType.substring(afterMonitorType + 1, beforeRow) : moType;
    }

    // The localized name of the kind, or its table name when none is defined.
    private static String getResourceKind(String moType) {
        String table = getTableName(moType);
        String key = "am.webclient.mo.frequent.deletion.type." + table;
        String named = FormatUtil.getString(key);
        return key.equals(named) ? table : named;
    }

    /**
     * The monitor name with its resourceid, suffixed with how many monitors were rolled up when
     * there were any.
     */
    private static String getMonitorName(String monitorName, String rolledUpType, int rolledUpCount, String resourceId) {
        String named = monitorName + " (" + resourceId + ")";
        // Nothing was rolled up, so the name gets no roll up wording.
        if (rolledUpCount == 0) {
            return named;
        }
        String rolledUp = getWording("am.webclient.mo.frequent.deletion.rollup.count.", rolledUpType, new String[]{String.valueOf(rolledUpCount)});
        return rolledUp.isEmpty() ? named : named + " " + rolledUp;
    }

    /**
     * Groups the findings by the mo type that got deleted, in the order they come in.
     */
    private static Map<String, List<Finding>> groupByMOType(List<Finding> findings) {
        Map<String, List<Finding>> findingsOfType = new LinkedHashMap<>();
        for (Finding finding : findings) {
            findingsOfType.computeIfAbsent(finding.moType, key -> new ArrayList<>()).add(finding);
        }
        return findingsOfType;
    }

    /**
     * Groups the findings by the monitor whose mo's got deleted, in the order they come in.
     */
    private static Map<String, List<Finding>> groupByMonitor(List<Finding> frequentlyDeletedMonitors) {
        Map<String, List<Finding>> findingsOfMonitor = new LinkedHashMap<>();
        for (Finding finding : frequentlyDeletedMonitors) {
            findingsOfMonitor.computeIfAbsent(finding.resourceId, key -> new ArrayList<>()).add(finding);
        }
        return findingsOfMonitor;
    }

    /**
     * The findings of the first given number of monitors, all of them when the limit is zero or less.
     */
    private static Map<String, List<Finding>> monitorsInMessage(List<Finding> frequentlyDeletedMonitors, int limit) {
        Map<String, List<Finding>> findingsOfMonitor = groupByMonitor(frequentlyDeletedMonitors);
        // Taking the first entries gives the worst monitors only because the findings were sorted
        // by sortWorstFirst, and removeIf kept that order.
        if (limit <= 0 || findingsOfMonitor.size() <= limit) {
            return findingsOfMonitor;
        }
        Map<String, List<Finding>> inMessage = new LinkedHashMap<>();
        for (Map.Entry<String, List<Finding>> entry : findingsOfMonitor.entrySet()) {
            if (inMessage.size() == limit) {
                break;
            }
            inMessage.put(entry.getKey(), entry.getValue());
        }
        return inMessage;
    }

    private static int countMonitors(List<Finding> frequentlyDeletedMonitors) {
        return groupByMonitor(frequentlyDeletedMonitors).size();
    }

    /**
     * Counts the checks each monitor's mo types have stayed over the threshold, adding this run to
     * what was carried over from the last run.
     */
    private static Map<String, Long> countChecksInARow(List<Finding> found) throws Exception {
        Map<String, String> before = getSettingAsPairs(OVER_THRESHOLD_KEY);
        Map<String, Long> checksInARow = new LinkedHashMap<>();
        for (Finding finding : found) {
            if (!finding.overThreshold) {
                continue; // Only what is still over the threshold is carried on.
            }
            String key = finding.resourceId + "|" + finding.moType;
            long checksBefore = 0;
            try {
                checksBefore = before.containsKey(key) ? Long.parseLong(before.get(key).trim()) : 0;
            } catch (Exception e) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: countChecksInARow() :: " + key + " carries " + before.get(key) + " in " + OVER_THRESHOLD_KEY + ", which is not a count of checks", 3);
            }
            // Several slices of one run give the same key the same value, so a run counts as one
            // check however many slices it has. A key that is not over the threshold in this run
            // is not carried on, so its count starts again at 1. For example, a stored 2 that is
            // over the threshold again becomes 3.
            checksInARow.put(key, checksBefore + 1);
        }
        return checksInARow;
    }

    /**
     * Removes the monitors that have not stayed over the threshold for enough checks in a row from
     * what is about to be reported. Whatever is over the threshold is remembered either way.
     */
    private static void keepRecurring(List<Finding> found, Map<String, Long> checksInARow, int checksNeeded) {
        Set<String> monitorsToReport = new LinkedHashSet<>();
        for (Map.Entry<String, Long> entry : checksInARow.entrySet()) {
            // One mo type that has stayed over long enough keeps the whole monitor. That includes
            // its mo types under the threshold and those not yet counted long enough.
            if (entry.getValue() >= checksNeeded) {
                monitorsToReport.add(entry.getKey().substring(0, entry.getKey().indexOf('|')));
            }
        }
        int before = countMonitors(found);
        found.removeIf(finding -> !monitorsToReport.contains(finding.resourceId));
        if (before > monitorsToReport.size()) {
            AMLog.info("MOFrequentDeletionNotifier :: keepRecurring() :: " + (before - monitorsToReport.size()) + " monitor(s) are over the threshold for the first time, so they are counted and not reported yet. " + checksNeeded + " check(s) in a row are needed");
        }
    }

    /**
     * Remembers when the run ended and how many checks in a row each monitor and mo type has been
     * over the threshold, which is what the next run counts from.
     */
    private static void rememberRun(long now, Map<String, Long> checksInARow) {
        StringBuilder overThreshold = new StringBuilder();
        for (Map.Entry<String, Long> entry : checksInARow.entrySet()) {
            overThreshold.append(overThreshold.length() > 0 ? "," : "").append(entry.getKey()).append("=").append(entry.getValue());
        }
        // Written before the counts; each write stands on its own, and a failed one is only
        // logged.
        rememberValue(LAST_RUN_KEY, String.valueOf(now));
        rememberValue(OVER_THRESHOLD_KEY, overThreshold.toString());
    }

    /**
     * Stores the value of the given key in AM_MO_DELETION_CONFIG, updating the row or inserting it
     * when there is none.
     */
    private static void rememberValue(String key, String value) {
        PreparedStatement update = null;
        PreparedStatement insert = null;
        try {
            update = AMConnectionPool.getPreparedStatement("UPDATE AM_MO_DELETION_CONFIG SET VALUE = ? WHERE NAME = ?");
            update.setString(1, value);
            update.setString(2, key);
            // No row was updated, so the key is new and is inserted.
            if (AMConnectionPool.executeUpdateStmt(update) == 0) {
                insert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MO_DELETION_CONFIG (NAME, VALUE) VALUES (?, ?)");
                insert.setString(1, key);
                insert.setString(2, value);
                AMConnectionPool.executeUpdateStmt(insert);
            }
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: rememberValue() :: Problem while writing " + key + " to AM_MO_DELETION_CONFIG : " + e.getMessage(), 3);
            AMLog.debug("MOFrequentDeletionNotifier :: see the self diagnostics log for what was being done", e);
        } finally {
            AMConnectionPool.closePreparedStatement(update);
            AMConnectionPool.closePreparedStatement(insert);
        }
    }


    private static long getConfigValue(String key) throws Exception {
        String value = getStoredValue(key);
        if (SecurityUtil.isValid(value)) {
            try {
                return Long.parseLong(value.trim());
            } catch (Exception e) {
                diagonisticLogger.log("MOFrequentDeletionNotifier :: getConfigValue() :: Invalid value in " + key + " : " + value, 3);
            }
        }
        // -1 for a missing, blank or non-numeric value. For the last run time, that means one
        // interval back.
        return -1;
    }

    private static String getStoredValue(String key) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_MO_DELETION_CONFIG WHERE NAME = ?");
            ps.setString(1, key);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (Exception e) {
            diagonisticLogger.log("MOFrequentDeletionNotifier :: getStoredValue() :: Problem while reading " + key + " from AM_MO_DELETION_CONFIG : " + e.getMessage(), 3);
            // Rethrown, so a failed read of the settings ends the whole check, which then returns
            // null.
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // An empty string when the key has no row.
        return "";
    }

    /**
     * Describes the given interval in days, hours or minutes, whichever divides it evenly first.
     */
    private static String getRunScheduleText(long minutes) {
        String key = "am.webclient.mo.frequent.deletion.mail.schedule.";
        // 1440 gives daily, 2880 gives 2 days, 120 gives 2 hours and 90 gives 90 minutes.
        if (minutes % TimeUnit.DAYS.toMinutes(1) == 0) {
            long days = TimeUnit.MINUTES.toDays(minutes);
            return days == 1 ? FormatUtil.getString(key + "daily") : FormatUtil.getString(key + "days", new String[]{String.valueOf(days)});
        }
        if (minutes % TimeUnit.HOURS.toMinutes(1) == 0) {
            return FormatUtil.getString(key + "hours", new String[]{String.valueOf(TimeUnit.MINUTES.toHours(minutes))});
        }
        return FormatUtil.getString(key + "minutes", new String[]{String.valueOf(minutes)});
    }

}
