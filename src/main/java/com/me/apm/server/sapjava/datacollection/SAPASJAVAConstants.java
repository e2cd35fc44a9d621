package com.me.apm.server.sapjava.datacollection;

/**
 * The metrics SAPASJavaDataCollector reads from an SAP NetWeaver AS Java server's monitor tree:
 * per group (performance, kernel, services) the monitor paths and, at the same index, the name
 * each value is written under in the collector's output (the path's last segment). Only the
 * metrics the collector names are listed.
 */
public class SAPASJAVAConstants {

    public static final String[] PERFORMANCEMETRICNAMES = {};

    public static final String[] PERFATTRS = {};

    public static final String[] KERNELMETRICNAMES = {};

    public static final String[] KERLATTRS = {};

    public static final String[] SERVICESMETRICNAMES = {"/Services/Web Container/AverageProcessingTime"}; //No I18N

    public static final String[] SERVICESATTRS = {"AverageProcessingTime"}; //No I18N
}
