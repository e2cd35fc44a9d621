package com.adventnet.appmanager.reportbook.dto;

/**
 * A report book of AM_REPORT_DETAILS_1003: its name and description, and the file names of its
 * configuration and DOCX template (AM_REPORT_PARAMS_1003 CONFIGURATION_FILE_PATH and
 * TEMPLATE_FILE_PATH) in its folder under reportbook/.
 */
public class ReportBookConfigurationDTO {
    private String name;
    private String description;
    private String configurationFileName;
    private String templateFileName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfigurationFileName() {
        return configurationFileName;
    }

    public void setConfigurationFileName(String configurationFileName) {
        this.configurationFileName = configurationFileName;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }
}
