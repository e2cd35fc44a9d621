package com.calvodex.apminsight.server.license;

/**
 * Agent kinds as the licence grants them, with the module name each has in the licence file. ALL
 * is the module that grants every kind; NONE grants nothing.
 */
public enum ApmInsightLicenseType {

    ALL("APM-Insight"),
    JAVA("APM-Insight-Java"),
    DOTNET("APM-Insight-Dotnet"),
    NODEJS("APM-Insight-Nodejs"),
    PHP("APM-Insight-PHP"),
    PYTHON("APM-Insight-Python"),
    RUBY("APM-Insight-Ruby"),
    OTEL("APM-Insight-Otel"),
    NONE("none");

    private final String licenseTypeInLicenseFile;

    ApmInsightLicenseType(String licenseTypeInLicenseFile) {
        this.licenseTypeInLicenseFile = licenseTypeInLicenseFile;
    }

    public String getLicenseTypeInLincenseFile() {
        return licenseTypeInLicenseFile;
    }
}
