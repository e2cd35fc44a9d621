package com.adventnet.appmanager.server.template;

/**
 * Gives the configuration object of a template type: 1 service templates, any other type process
 * templates.
 */
public class AMTemplateFactory {

    public static final int PROCESS_TEMPLATE = 0;
    public static final int SERVICE_TEMPLATE = 1;

    public static AMTemplateConfiguration getAMTemplateConfiguration(int templateType) {
        if (templateType == SERVICE_TEMPLATE) {
            return new AMServiceTemplateConfiguration();
        }
        return new AMProcessTemplateConfiguration();
    }
}
