/*
 * Logs each step of a generation and, when built with inApp true, also sends the step as the
 * content of an in-app notification for the given user mappings. Each notify method formats a
 * localized message and passes it to notifyUser, and only the completion step passes a download
 * link. notifyUser keeps the notification it gets back so that later steps reuse it.
 */
package com.adventnet.appmanager.reportbook.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

/**
 * Tells about the progress of one report book generation: in the log, and, for a report asked for
 * interactively, in one in-app notification to the requesting user that each step updates (the
 * last one links the generated file).
 */
public class ReportBookNotificationHandler {

    private final boolean inApp;
    private final InAppNotificationUserMappings userMappings;
    /**
     * Null until the first in-app step; afterwards it holds the notification returned by the
     * service and is passed back on the next call.
     */
    private InAppNotification notification;

    public ReportBookNotificationHandler(boolean inApp, InAppNotificationUserMappings userMappings) {
        this.inApp = inApp;
        this.userMappings = userMappings;
    }

    public void notifyInitiated(String reportName) {
        AMLog.info("ReportBuilder: generation of " + reportName + " started");
        notifyUser(FormatUtil.getString("am.reportbook.generation.initiated", new String[] {reportName}), null);
    }

    /**
     * duration is logged as the caller's value in milliseconds.
     */
    public void notifyGenerationCompleted(String reportName, String outputPath, long duration) {
        AMLog.info("ReportBuilder: " + reportName + " generated in " + duration + " ms: " + outputPath);
        notifyUser(FormatUtil.getString("am.reportbook.generation.completed", new String[] {reportName}), ReportBuilderUtils.constructReportDownloadUrl(outputPath));
    }

    public void notifyError(String reportName, String message) {
        AMLog.info("ReportBuilder: generation of " + reportName + " failed: " + message);
        // String.valueOf turns a null message into the text "null" instead of failing the format.
        notifyUser(FormatUtil.getString("am.reportbook.generation.failed", new String[] {reportName, String.valueOf(message)}), null);
    }

    private void notifyUser(String content, String url) {
        // With inApp false, only the log line is written.
        if (!inApp) {
            return;
        }
        InAppNotificationDetails details = new InAppNotificationDetails();
        details.setTitle(ReportBuilderUtils.REPORT_BOOK_FOLDER_NAME);
        details.setContent(content);
        details.setUrl(url);
        // A url selects the BASIC template with a link; without one, BASIC_NO_LINK is used.
        notification = InAppNotificationService.updateExistingOrPushNewNotification(notification, InAppNotificationCode.REPORT_GENERATION_NOTIFICATION,
                url != null ? InAppNotificationUtil.InAppNotificationTemplate.BASIC : InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                InAppNotificationUtil.InAppNotificationCategory.REPORTS, details, userMappings);
    }
}
