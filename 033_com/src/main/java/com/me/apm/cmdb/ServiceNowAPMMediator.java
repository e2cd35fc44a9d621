/*
 * Implements the framework's Mediator contract for the integration held in ServiceNowIntegConfig,
 * building connection settings from its protocol and instance properties and taking ticket and CI
 * settings from the APMHDSettingsUtil caches. The outage callbacks carry state across a loss of
 * reach. hdDown saves alert details, saves CI and update-time details when CI sync is on, and
 * mails a status change. hdUp raises tickets for the saved alerts, starts an asynchronous CI
 * resync, stops the mailer task and mails the change back. CI types come from
 * ServiceNowCISyncUtil, keyed partly on an attribute of the composite's first CI.
 */
package com.me.apm.cmdb;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.cmdb.cisync.ServiceNow.ServiceNowCISyncUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.factory.interfaces.HelpDeskFactory;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

public class ServiceNowAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

    /**
     * Set by hdSettingsChanged and read by isHDSettingsChanged; nothing here resets it, so once
     * true it stays true for this instance.
     */
    private boolean hdSettingsChanged;

    public ServiceNowAPMMediator(HandlerConf handlerConf) {
        super(handlerConf, null);

    }

    public ServiceNowAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
        super(handlerConf, hdFactory);

    }

    @Override
    public TicketSettings getTicketSettings() {
        return APMHDSettingsUtil.getTicketSettingsCache();
    }

    public void hdDown() {
        // Alert details are saved on every outage whether or not ticketing is enabled; only the CI
        // details depend on CI sync being on.
        APMHDSettingsUtil.persistAlertDetails();
        AMLog.logCiSync("CMDB NOTIFICATION:SERVICENOW IS DOWN" + APMHDSettingsUtil.getAlertDetailsDuringHDDown());
        if (getCISettings().iscISyncEnabled()) {
            Map<Integer, List<String>> ciDetails = APMHDSettingsUtil.persistCIDetails();
            AMLog.logCiSync("CMDB NOTIFICATION:SERVICENOW IS NOT REACHABLE: ciDetails: " + ciDetails);
            Map<Integer, List<String>> ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
            AMLog.logCiSync("CMDB NOTIFICATION:SERVICENOW IS NOT REACHABLE: ciUpdateDetails: " + ciUpdateDetails);
        }


        // The same notification type is sent by hdUp with false, so the flag tells the two status
        // changes apart.
        APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, true);
    }

    @Override
    public void hdUp() {
        // On the caller's thread, tickets for alerts saved during the outage are raised before the
        // saved alert data is deleted, so the delete must follow the raise.
        Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
        AMLog.debug("CMDB NOTIFICATION:SERVICENOW IS RUNNING" + alertDetails);
        APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
        APMHDSettingsUtil.deleteSettings(3);

        // runAsync without an executor runs on the common fork-join pool, so this method continues
        // at once while the CI resync goes on.
        CompletableFuture.runAsync(() -> {
            AMLog.logCiSync("------------- Async thread starts --------------------");
            APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIDetailsDuringHDDown());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Saved CIs are synced first, then after a one-second pause the update-time sync
            // waits, polling every 30 seconds, until CMDBResyncThread reports AVAILABLE. An
            // interrupt breaks the wait, so the sync can then run while the thread is busy, which
            // the next log line records.
            while (CMDBResyncThread.getInstance().getSyncState() != CMDBResyncThread.SyncState.AVAILABLE) {
                try {
                    AMLog.logCiSync("CMDB Thread not available. Sleep for 30 seconds");
                    Thread.sleep(1000 * 30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            AMLog.logCiSync("CMDB NOTIFICATION: check for availability " + (CMDBResyncThread.getInstance().getSyncState() != CMDBResyncThread.SyncState.AVAILABLE) + " thread state: " + CMDBResyncThread.getInstance().getSyncState());
            APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown(), true);
            AMLog.logCiSync("------------- Async thread ends --------------------");
            // The saved update data is removed only after the sync that read it has run.
            APMHDSettingsUtil.deleteSettings(4);
            APMHDSettingsUtil.deleteSettings(5);
        });
        // These run right after the task is scheduled, not after it finishes, so the recovery mail
        // can go out while CIs are still resyncing.
        APMHelpDeskUtil.stopMailerTask();
        APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, false);
    }

    public void hdSettingsChanged() {
        this.hdSettingsChanged = true;
    }

    public boolean isHDSettingsChanged() {
        return hdSettingsChanged;
    }

    @Override
    public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        Properties prop = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
        String instance = prop.getProperty("instance");
        String protocol = prop.getProperty("protocol");
        ServiceNowConnectionSettings helpDeskConnectionSettings = null;
        // Boolean.valueOf gives false for a missing or non-"true" value, which selects the
        // username and password constructor.
        Boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
        if (isOAuth) {
            helpDeskConnectionSettings = new ServiceNowConnectionSettings(protocol, instance, prop.getProperty("accessToken"));
        } else {
            helpDeskConnectionSettings = new ServiceNowConnectionSettings(protocol, instance, prop.getProperty("username"), prop.getProperty("password"));
        }
        boolean isProxyRequired = false;
        isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        String proxyHost = "";
        int proxyPort = 80;
        String proxyUser = "";
        String proxyPassword = "";

        String fqdnHostName = instance;
        try {
            // A failed lookup is only printed, and fqdnHostName keeps the configured instance, so
            // the non-proxy check still compares a value.
            fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();   //To get FQDN Host Name
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // The proxy is applied only when the global useproxy flag is on and neither the instance
        // nor its canonical name, trimmed and lower-cased, matches the non-proxy list.
        if (isProxyRequired && !HTTPConnection.matchNonProxy(instance.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            helpDeskConnectionSettings.setProxyProperties(isProxyRequired, proxyprop);
        }
        return helpDeskConnectionSettings;
    }

    @Override
    public CISettings getCISettings() {
        return APMHDSettingsUtil.getCiSettingsCache();
    }

    @Override
    public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComp) {

        // Needs at least one CI in the composite, since get(0) on an empty list throws
        // IndexOutOfBoundsException. The APM-TYPE attribute must be a String or null for the cast
        // to succeed.
        return ServiceNowCISyncUtil.getConfigurationItemType(ciComp.getCiType(), (String) ciComp.getCis().get(0).getAttribute("APM-TYPE"));
    }

    @Override
    public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType) {
        return null;
    }

    @Override
    public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
        return null;
    }

    @Override
    public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite ciComposite) {
        return null;
    }

    /**
     * Returns false for every composite, whatever it holds.
     */
    @Override
    public boolean isAllowed(ConfigurationItemComposite ciComposite) {
        return false;
    }

    /**
     * The passed map is ignored, and getAdditionalMap returns null.
     */
    @Override
    public void setAdditionalMap(Map<String, String> map) {

    }
    
    public Map<String, String> getAdditionalMap(){
    	return null;
    }
}
