/*
 * Fixed catalogue of APM Insight monitor attributes. Each constant carries an external name, an
 * integer type code, a display label or resource key, and a unit string. Two static helpers split
 * the constants into a base group and a health-dependent group.
 */
package com.calvodex.apminsight.server.attributes;

public enum Attribute {
     AVAILABILITY("Availability", 1, "Availability", ""),
     HEALTH("Health", 2, "Health", ""),
     RESPONSE_TIME("ResponseTime", 0, "ResponseTime", "ms"),
     APDEX("Apdex", 7, "Apdex", "T"),
     THROUGHPUT("Throughput", 7, "Throughput", "rpm"),
     SATISFIED("SATISFIED", 7, "apminsight.apdex.status.satisfied", "%"),
     TOLERATING("TOLERATING", 7, "apminsight.apdex.status.tolerating", "%"),
     FRUSTRATED("FRUSTRATED", 7, "apminsight.apdex.status.frustrated", "%"),
     COUNT("COUNT", 7, "apminsight.reqcount", ""),
     ERRORCOUNT("ERRORCOUNT", 7, "apminsight.error.count", ""),
     WARNINGCOUNT("WARNINGCOUNT", 7, "apminsight.warning.count", ""),
     FATALCOUNT("FATALCOUNT", 7, "apminsight.fatal.count", ""),
     CPUUTIL("CPUUTIL", 7, "apminsight.jvm.tableview.attribute.cpuutil", "%"),
     RUNTIMETOTALMEMORY("RUNTIMETOTALMEMORY", 7, "apminsight.attribute.runtimetotalmemory", "MB"),
     RUNTIMEFREEMEMORY("RUNTIMEFREEMEMORY", 7, "apminsight.attribute.runtimefreememory", "MB"),
     JITTIME("JITTIME", 7, "apminsight.jvm.tableview.attribute.jittime", "ms"),
     /**
      * Its name is "Error", and its display value is the plain "ERROR" rather than a resource key
      * like most others.
      */
     MONITORERROR("Error",0,"ERROR",""),
     HEAPMEMORYUSAGE("HEAPMEMORYUSAGE", 7, "apminsight.attribute.heapmemoryusage", "%"),
     GCCOUNT("GCCOUNT", 7, "apminsight.attribute.gccount", ""),
     GCTIME("GCTIME", 7, "apminsight.attribute.gctime", "ms"),
     LIVETHREADCOUNT("LIVETHREADCOUNT", 7, "apminsight.attribute.livethreadcount", ""),
     ERROR_COUNT_4xx("4XXERRORCOUNT", 7, "apminsight.attribute.errorcount4xx", ""),
     ERROR_COUNT_5xx("5XXERRORCOUNT", 7, "apminsight.attribute.errorcount5xx", ""),
     RUNTIMEMEMORYUSAGE("RUNTIMEMEMORYUSAGE", 7, "apminsight.attribute.runtimememoryusage", "%"),
    /**
     * Shares the display key "apminsight.error.count" with ERRORCOUNT but keeps a distinct name.
     */
    ERRORCOUNTVALUE("ERRORCOUNTVALUE", 7, "apminsight.error.count", ""),
    EXCEPTIONCOUNT("EXCEPTIONCOUNT", 7, "apminsight.attribute.exceptioncount", "");

    private final String name;

    private final int type;

    private final String displayName;

    private final String units;

    Attribute(String name, int type, String displayName, String units) {
        this.name = name;
        this.type = type;
        this.displayName = displayName;
        this.units = units;
    }

    /**
     * Returns the constructor's first argument, not the enum's own name(): RESPONSE_TIME gives
     * "ResponseTime" and ERROR_COUNT_4xx gives "4XXERRORCOUNT", so valueOf on this value can fail.
     */
    public String getName(){
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUnits() {
        return units;
    }

    public static Attribute[] getBaseAttributes(){
        // A new array is built on each call, so a caller that changes it does not affect later
        // callers.
        return new Attribute[]{AVAILABILITY, HEALTH};
    }

    public static Attribute[] getHealthDependentAttributes(){
        // Holds every constant except AVAILABILITY and HEALTH, so with getBaseAttributes each of
        // the 26 constants appears exactly once. A new constant appears in neither result until it
        // is added to one of the two arrays.
        return new Attribute[]{APDEX, SATISFIED,TOLERATING,FRUSTRATED, RESPONSE_TIME, THROUGHPUT, COUNT, ERRORCOUNT,WARNINGCOUNT,FATALCOUNT,CPUUTIL,RUNTIMETOTALMEMORY,RUNTIMEFREEMEMORY,JITTIME,MONITORERROR,HEAPMEMORYUSAGE,GCCOUNT,GCTIME,LIVETHREADCOUNT,ERROR_COUNT_4xx,ERROR_COUNT_5xx,RUNTIMEMEMORYUSAGE,ERRORCOUNTVALUE,EXCEPTIONCOUNT};
    }
}
