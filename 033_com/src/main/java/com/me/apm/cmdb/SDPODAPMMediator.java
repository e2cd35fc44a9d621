/*
 * Supplies the help-desk framework with what its Mediator contract asks for, for the integration
 * held in SDPODIntegConfig: connection settings built from stored properties, ticket and CI
 * settings from the APMHDSettingsUtil caches, and CI types from TypeUtil. Most of the work is
 * driven by the outage callbacks. hdDown saves pending alert and CI details while the help desk is
 * unreachable, and hdUp replays them, raising tickets at once and resyncing CIs on a background
 * task. Relationship, parent-type and additional-map queries return null, and isAllowed returns
 * false.
 */
package com.me.apm.cmdb;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.cmdb.cisync.TypeUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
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

public class SDPODAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants {

    /**
     * Set by hdSettingsChanged and read by isHDSettingsChanged; nothing here clears it, so once
     * true it stays true for this instance.
     */
    private boolean hdSettingsChanged;

    public SDPODAPMMediator(HandlerConf handlerConf) {
        super(handlerConf, null);

    }

    public SDPODAPMMediator(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
        super(handlerConf, hdFactory);

    }

    @Override
    public boolean isAllowed(ConfigurationItemComposite ciComposite) {
        return false;
    }

    @Override
    public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        Properties prop = SDPODIntegConfig.getInstance().getSdpOdConfig();
        SDPODConnectionSettings helpDeskConnectionSettings = null;
        String url = prop.getProperty("url");
        // Boolean.valueOf gives false for null or anything but a case-insensitive "true", so a
        // missing flag falls back to the technician-key constructor.
        Boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
        if (isOAuth) {
            helpDeskConnectionSettings = new SDPODConnectionSettings(url, prop.getProperty("accessToken"), true);
        } else {
            helpDeskConnectionSettings = new SDPODConnectionSettings(url, prop.getProperty("technKey"));
        }
        boolean isProxyRequired = false;
        isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        String instance = url.substring(url.indexOf("://") + 3); //To get ServiceDeskPlus URL
        if (url.indexOf("/app") != -1) {
            instance = url.substring(url.indexOf("://") + 3, url.indexOf("/app")); //To get the server URL
        }
        String fqdnHostName = instance;
        // A failed lookup is only printed, and fqdnHostName keeps the raw host so the non-proxy
        // check below still has a value.
        try {
            fqdnHostName = InetAddress.getByName(instance).getCanonicalHostName();   //To get FQDN Host Name
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // Proxy properties are attached only when the global useproxy flag is on and neither the
        // host nor its canonical name, both trimmed and lower-cased, matches the non-proxy list;
        // otherwise the settings carry no proxy.
        if (isProxyRequired && !HTTPConnection.matchNonProxy(instance.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            helpDeskConnectionSettings.setProxyProperties(isProxyRequired, proxyprop);
        }
        return helpDeskConnectionSettings;
    }

    @Override
    public TicketSettings getTicketSettings() {
        return APMHDSettingsUtil.getTicketSettingsCache();
    }

    @Override
    public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType) {
        return null;
    }

    @Override
    public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComp) {
        return TypeUtil.getConfigurationItemType(ciComp.getCiType());
    }

    @Override
    public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
        return null;
    }

    @Override
    public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite ciComposite) {
        return null;
    }

    @Override
    public void hdDown() {
        // Alert details are saved only with ticketing enabled, and CI and update-time details only
        // with CI sync enabled; with both off an outage records nothing.
        if (getTicketSettings().isTicketingEnabled()) {
            APMHDSettingsUtil.persistAlertDetails();
            AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE " + APMHDSettingsUtil.getAlertDetailsDuringHDDown());
        }
        if (getCISettings().iscISyncEnabled()) {
            Map<Integer, List<String>> ciDetails = APMHDSettingsUtil.persistCIDetails();
            AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE: ciDetails: " + ciDetails);
            Map<Integer, List<String>> ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
            AMLog.debug("CMDB NOTIFICATION:SDPOD IS NOT REACHABLE: ciUpdateDetails: " + ciUpdateDetails);

        }
    }

    @Override
    public void hdUp() {
        // On the caller's thread, tickets are raised for alerts saved during the outage before the
        // saved alert data is deleted, so the delete must stay after the raise.
        Map<Integer, List<String>> alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
        AMLog.debug("CMDB NOTIFICATION:SDPOD IS REACHABLE " + alertDetails);
        APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
        APMHDSettingsUtil.deleteSettings(3);
        // runAsync without an executor uses the common fork-join pool, so hdUp returns before any
        // CI resync ends.
        CompletableFuture.runAsync(() -> {
            AMLog.debug("------------- Async thread starts --------------------");
            APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIDetailsDuringHDDown());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // After the immediate sync of saved CIs and a one-second pause, the update-time sync
            // waits for CMDBResyncThread to report AVAILABLE, polling every 30 seconds. An
            // interrupt ends the wait early, so that sync may then run while the thread is busy;
            // the next log line shows whether it did.
            while (CMDBResyncThread.getInstance().getSyncState() != CMDBResyncThread.SyncState.AVAILABLE) {
                try {
                    AMLog.debug("CMDB Thread not available. Sleep for 30 seconds");
                    Thread.sleep(1000*30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            AMLog.debug("CMDB NOTIFICATION: check for availability " + (CMDBResyncThread.getInstance().getSyncState() != CMDBResyncThread.SyncState.AVAILABLE) + " thread state: " + CMDBResyncThread.getInstance().getSyncState());
            APMHelpDeskUtil.syncCIsDuringHDDown(APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown(), true);
            AMLog.debug("------------- Async thread ends --------------------");
            APMHDSettingsUtil.deleteSettings(4);
            APMHDSettingsUtil.deleteSettings(5);
        });
    }

    @Override
    public void hdSettingsChanged() {
        this.hdSettingsChanged = true;
    }

    public boolean isHDSettingsChanged() {
        return hdSettingsChanged;
    }

    @Override
    public CISettings getCISettings() {
        return APMHDSettingsUtil.getCiSettingsCache();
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
