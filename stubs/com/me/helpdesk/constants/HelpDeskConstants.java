// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): the constants it shares with its callers.
package com.me.helpdesk.constants;

import java.io.File;

public interface HelpDeskConstants {

    /** ids of the CI sync jobs of the cloud help desk still to be polled, one per line */
    String SDPCLOUD_JOBID_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + "sdpcloud_ci_sync_jobs.txt"; // No I18N

    enum Operation {
        add, delete
    }

    enum TicketOperation {
        ADD_REQUEST
    }

    enum AdminOperation {
        account, accounts, assets, categories, category, enable_integration, get_integrations, group, groups,
        groups_default_settings, item, items, logged_in_tech, priorities, priority, request_template, request_templates,
        requester, sites, status, statuses, subcategories, subcategory, support_group, supportgroup, techgroup,
        technician, technician_group, template, udf_fields, urgency, urgencyFromTaskTable
    }

    enum SDPODJsonKeys {
        id, status_code
    }

    enum SDPODCIJsonKeys {
        ids
    }

    enum SDPCITypeField {
        Parent
    }
}
