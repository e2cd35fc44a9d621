/*
 * Keeps one Azure access token per parent resource ID, with its expiry time, in a static
 * concurrent map shared by every caller in the process. Callers store a token with
 * addTokenToCache, can check validateTokenExpiry before reading it back with getTokenFromCache,
 * and drop entries with removeTokens. The reuse switch and refresh buffer are read once from
 * global configuration when the class loads.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class AzureTokenCache {

    /**
     * Keyed by parent resource ID; a ConcurrentHashMap lets threads read and replace entries
     * without outside locking.
     */
    private static Map<Long, AzureTokenCache> tokenWithExpiryTime = new ConcurrentHashMap<>();
    private String token;
    private LocalDateTime expiryTime;
    public static boolean enableAccessTokenReuse;
    /**
     * Default of 20 minutes, used when the configured value is blank or not all digits.
     */
    public static int tokenRefreshBufferInMinutes = 20;

    static {
        enableAccessTokenReuse = DBUtil.getGlobalConfigValueasBoolean("am.azure.enable.access.token.reuse");
        String tokenReuseBufferInMinStr = DBUtil.getGlobalConfigValue("am.azure.token.reuse.buffer.minutes");
        // isNumeric accepts only digits, so values such as "-5" or "15.5" leave the default of 20.
        if(StringUtils.isNotBlank(tokenReuseBufferInMinStr) && StringUtils.isNumeric(tokenReuseBufferInMinStr)) {
            int tokenReuseBufferInMins = Integer.parseInt(tokenReuseBufferInMinStr);
            // Floors the configured buffer at 10 minutes: "5" gives 10, "30" gives 30.
            tokenRefreshBufferInMinutes = Math.max(tokenReuseBufferInMins, 10);
        }

    }

    public AzureTokenCache(String token, LocalDateTime expiryTime) {
        this.token = token;
        this.expiryTime = expiryTime;
    }

    public static boolean validateTokenExpiry(long parentResourceId)  {
        // Starts as true so an ID with no cached entry is reported as expired.
        boolean isTokenExpired = true;
        try {
            if(tokenWithExpiryTime.get(parentResourceId) != null) {
                // isBefore is strict, so a token whose expiry equals the current instant still
                // counts as not expired.
                isTokenExpired = tokenWithExpiryTime.get(parentResourceId).expiryTime.isBefore(LocalDateTime.now());
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureTokenCache::validateTokenExpiry()::Error validating token expiry::Error - "+e.getMessage());
            e.printStackTrace();
        }
        return isTokenExpired;
    }

    public static String getTokenFromCache(long parentResourceId)  {
        AzureTokenCache cached = tokenWithExpiryTime.get(parentResourceId);
        // Returns null when nothing is cached for the ID, without checking expiry.
        return cached == null ? null : cached.token;
    }

    public static void addTokenToCache(long parentResourceId, String token, LocalDateTime expiryTime) {
        // Replaces any earlier token and expiry stored for the same ID.
        tokenWithExpiryTime.put(parentResourceId, new AzureTokenCache(token, expiryTime));
    }

    public static void removeTokens(Collection<Long> parentResourceIds)  {
        if(parentResourceIds != null) {
            int dropped = 0;
            for (Long parentResourceId : parentResourceIds) {
                if(parentResourceId == null) {
                    continue;
                }
                tokenWithExpiryTime.remove(parentResourceId);
                // Counts every non-null ID, even one that had no cached entry.
                dropped++;
            }
            AMLog.logCloudMonitorInfo("AzureTokenCache::removeTokens()::Cached tokens dropped after a credential change::Monitors::" + dropped + "::ResIDs::" + parentResourceIds);
        }
    }
}
