package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of AttributeSummaryDataFetcher (and DownstreamReportDataFetcher): the hierarchy of
 * resource levels with their fields and attributes, how the report period is split, and the layout
 * of the resulting table.
 */
public class AttributeSummaryCustomConfig {
    private final List<HierarchyLevel> hierarchyLevels = new ArrayList<>();
    private TimeSplit timeSplit = new TimeSplit();
    private LayoutModel.Layout layout;

    public List<HierarchyLevel> getHierarchyLevels() {
        return hierarchyLevels;
    }

    public TimeSplit getTimeSplit() {
        return timeSplit;
    }

    public void setTimeSplit(TimeSplit timeSplit) {
        this.timeSplit = timeSplit;
    }

    public LayoutModel.Layout getLayout() {
        return layout;
    }

    public void setLayout(LayoutModel.Layout layout) {
        this.layout = layout;
    }

    /**
     * Whether and how the report period is split (unit MONTHLY), and the date format of the
     * period labels.
     */
    public static class TimeSplit {
        private boolean enabled;
        private String unit = "MONTHLY";
        private String dateFormat = "dd MMM yyyy";

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }
    }

    /**
     * An attribute of a level: its key (an attribute id, or a name that AttributeFetcherCache
     * maps to attribute ids) and the stats reported for it.
     */
    public static class Attribute {
        private String id;
        private final List<Stat> stats = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<Stat> getStats() {
            return stats;
        }

        @Override
        public String toString() {
            return "Attribute{" + id + "}";
        }
    }

    /**
     * A stat of an attribute: MIN, MAX, AVG, PERCENTILE_95 or LATEST_COLLECTED.
     */
    public static class Stat {
        private String type;

        public Stat() {
        }

        public Stat(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A field of a level's resources: a FieldQueryBuilder field (e.g. HOSTNAME, IPADDRESS,
     * START_DATE) or PK_D, the display name.
     */
    public static class Field {
        private String source;

        public Field() {
        }

        public Field(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
