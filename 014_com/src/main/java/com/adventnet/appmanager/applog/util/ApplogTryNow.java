package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ApplogTryNow - Wrapper class for Try Now Demo Manager for APPLOG module
 */
public class ApplogTryNow {
    
    /** Module identifier for APPLOG */
    private static final TryNowDemoManager.DemoModule MODULE = TryNowDemoManager.DemoModule.APPLOG;
    
    /**
     * Check if demo is available for activation
     */
    public static boolean isDemoAvailable() {
        return TryNowDemoManager.getInstance().isDemoAvailable(MODULE);
    }
    
    /**
     * Check if demo is currently active
     */
    public static boolean isDemoActive() {
        return TryNowDemoManager.getInstance().isDemoActive(MODULE);
    }
    
    /**
     * Activate Try Now demo
     */
    public static boolean activateDemo() {
        return TryNowDemoManager.getInstance().activateDemo(MODULE);
    }
    
    /**
     * Deactivate Try Now demo
     */
    public static boolean deactivateDemo() {
        return TryNowDemoManager.getInstance().deactivateDemo(MODULE);
    }
    
    /**
     * Update demo usage
     */
    public static boolean updateDemoUsage(long usageInBytes) {
        return TryNowDemoManager.getInstance().updateDemoUsage(MODULE, usageInBytes);
    }
    
    /**
     * Get demo status information
     */
    public static TryNowDemoManager.DemoStatus getDemoStatus() {
        return TryNowDemoManager.getInstance().getDemoStatus(MODULE);
    }
    
    /**
     * Get usage limit for APPLOG demo
     */
    public static long getUsageLimit() {
        return TryNowDemoManager.getInstance().getUsageLimit(MODULE);
    }
    
    /**
     * Check if feature is allowed during demo
     */
    public static boolean isFeatureAllowed() {
        return TryNowDemoManager.getInstance().isFeatureAllowed(MODULE);
    }
    
    /**
     * Check if APPLOG addon license is present
     */
    public static boolean isAddonLicensePresent() {
        return TryNowDemoManager.getInstance().isAddonLicensePresent(MODULE);
    }
    
    /**
     * Add Try Now demo status information to the given map
     * @param applogInfo Map to add Try Now info to
     */
    public static void addTryNowDemoStatusInfo(Map<String, Object> applogInfo) {
        // Any exception is logged and swallowed. applogInfo is then left without a "tryNowDemo"
        // entry, so callers must handle that key being absent.
        try {
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            TryNowDemoManager demoManager = TryNowDemoManager.getInstance();
            
            // Built as a separate map and attached only at the end, so a failure partway through
            // never leaves a partial entry in applogInfo.
            Map<String, Object> tryNowInfo = new HashMap<>();
            
            TryNowDemoManager.DemoStatus demoStatus = demoManager.getDemoStatus(MODULE);
            if (demoStatus != null) {
                int statusCode = demoStatus.getStatus();
                // Both the readable status string and the raw code are stored, so consumers can
                // use either one.
                String statusStr = demoManager.getStatusString(statusCode);
                
                tryNowInfo.put("status", statusStr);
                tryNowInfo.put("statusCode", statusCode);
                tryNowInfo.put("isActive", demoStatus.isActive());
                tryNowInfo.put("usageLimit", demoStatus.getUsageLimit());
                tryNowInfo.put("currentUsage", demoStatus.getCurrentUsage());
                tryNowInfo.put("remainingUsage", demoStatus.getRemainingUsage());
                tryNowInfo.put("usagePercentage", demoStatus.getUsagePercentage());
                tryNowInfo.put("limitUnit", demoStatus.getLimitUnit());
                tryNowInfo.put("activationTime", demoStatus.getActivationTime());
                tryNowInfo.put("hasReachedLimit", demoStatus.hasReachedLimit());
                
                // Status codes 2 and 3: demo has ended
                if (statusCode == 2 || statusCode == 3) {
                    Map<String, Object> availabilityInfo = new HashMap<>();
                    availabilityInfo.put("canActivateAgain", false);
                    availabilityInfo.put("reason", FormatUtil.getString("am.webclient.api.trynow.error.trynow_demo_expired"));
                    // This value comes from FreeEditionDetails, not from the demo manager's own
                    // addon check.
                    availabilityInfo.put("hasAddonLicense", fed.isApplogsAddOnPresent());
                    tryNowInfo.put("availabilityAfterExpiry", availabilityInfo);
                }
                
            } else {
                // With no status record, only status, statusCode and isActive are filled. The
                // usage and limit keys are left out rather than set to zero.
                tryNowInfo.put("status", "NOT_ACTIVATED");
                tryNowInfo.put("statusCode", 0);
                tryNowInfo.put("isActive", false);
            }
            
            applogInfo.put("tryNowDemo", tryNowInfo);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogTryNow :: addTryNowDemoStatusInfo() :: Error adding demo status info", e);
        }
    }
}
