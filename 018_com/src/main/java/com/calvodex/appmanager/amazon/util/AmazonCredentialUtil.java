/*
 * Supplies one shared key pair for role-based access and a per-resource cache of temporary session
 * credentials. getAPMAWSCredentials drives the fetch. It loads and caches a base64-encoded private
 * link from the DBPOLL table and validates it against a pattern. It then consults a simple circuit
 * breaker and calls a remote report API up to five times through the configured proxy, parsing the
 * first usable key pair. Failures are reported by putting a localized message under "error" in the
 * caller's Properties, and temporary credentials are stored and read separately through
 * putTempCredentials and getTempCredentials.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonCredentialUtil {

    /**
     * Read outside LOCK in the fast path; volatile lets a thread that skips the lock see a fully
     * constructed object assigned by another thread.
     */
    private static volatile AWSCredentials credentials = null;
    private static final Object LOCK = new Object();
    /**
     * Keyed by resource id; entries leave the map only when getTempCredentials finds them expired.
     */
    private static final ConcurrentHashMap<String, AWSTempCredentials> TEMP_CREDENTIALS_CACHE = new ConcurrentHashMap<>();

    private static final long ROTATION_INTERVAL_MS = TimeUnit.HOURS.toMillis(24);
    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 500;
    /**
     * The breaker opens only after four whole retry rounds have failed in a row, and stays open
     * for five minutes after the latest of them.
     */
    private static final long CIRCUIT_BREAKER_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);
    private static final int CIRCUIT_BREAKER_THRESHOLD = 4;
    private static final String PRIVATE_LINK_PATTERN = "^[a-zA-Z0-9_-]+$";

    /**
     * Shared counters updated by recordFailure and reset to zero by a successful attempt.
     */
    private static long lastFailureTime = 0;
    private static int consecutiveFailures = 0;

    private static final String CREATOR_HOST = AppManagerUtil.getCreatorHost();
    private static final String CREATOR_CREDENTIALS_REPORT_API = "/publishapi/v2/exampleorg/apm/report/APM_AWS_Role_Based_Access_APM_Keys_Report?privatelink=";
    private static final String CREATOR_FILTER = "&Account_Type=apm&To_delete=false";
    /**
     * Once a non-null value is stored it is never reloaded, even if it later fails validation.
     */
    private static String privateLink = null;

    private AmazonCredentialUtil() {
    }

    /**
     * Returns cached credentials while they are unexpired; otherwise one thread at a time
     * refetches, and any error message is left in authResult.
     */
    public static AWSCredentials getAPMAWSCredentials(Properties authResult) {
        AWSCredentials creds = credentials;
        if (creds == null || creds.isExpired()) {
            synchronized (LOCK) {
                creds = credentials;
                // Checked again under the lock so threads that queued behind a successful fetch
                // reuse its result instead of fetching again.
                if (creds == null || creds.isExpired()) {
                    AWSCredentials newCreds = fetchAPMAWSCredentialsFromCreator(authResult);
                    if (newCreds != null) {
                        AMLog.debug("AmazonCredentialUtil :: Successfully fetched new credentials from Zoho Creator.");
                        credentials = newCreds;
                    } else if (ProxyUtil.isProxyRequired(CREATOR_HOST)) {
                        // Runs only after the proxied fetch failed, to tell whether the proxy is
                        // the cause; it never stores credentials.
                        fetchAPMAWSCredsWithoutProxy(authResult);
                    }
                }
            }
        }
        // Reads the field rather than creds, so after a failed fetch the caller gets the previous
        // object, which may be expired, or null if none was ever stored.
        return credentials;
    }

    /**
     * Repeats the report request with no proxy settings and only adjusts authResult; any response
     * body is discarded.
     */
    private static void fetchAPMAWSCredsWithoutProxy(Properties authResult){
        try {
            String apiUrl = CREATOR_CREDENTIALS_REPORT_API + privateLink + CREATOR_FILTER;
            Properties apiProps = new Properties();
            String creatorResponse = CloudUtility.getResponse(CREATOR_HOST, "G", apiUrl, false, -1, null, null, false, apiProps);
            if (StringUtils.isNotBlank(creatorResponse)) {
                // A non-blank body means the host answers directly, so the error blames the proxy
                // path and replaces any earlier message under the same key.
                authResult.put("error",FormatUtil.getString("am.aws.role.based.cred.fetch.proxy.error"));
                AMLog.debug("AmazonCredentialUtil :: Successfully fetched credentials without proxy, but proxy is required.");
            } else {
                AMLog.info("AmazonCredentialUtil :: Error response from Zoho Creator API when fetching without proxy. Error: " + apiProps.getProperty("error") + "::Error response=" + apiProps.getProperty("errorResponse"));
            }
        } catch (Exception e) {
            AMLog.debug("AmazonCredentialUtil :: Failed to fetch credentials without proxy: " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Validation and the breaker are checked before any network call; any exception becomes a null
     * result.
     */
    private static AWSCredentials fetchAPMAWSCredentialsFromCreator(Properties authResult) {
        try {
            // Must run before the check below, since privateLink is null until the database has
            // been read.
            fetchPrivateLinkFromDB();
            if (!isValidPrivateLink()) {
                authResult.put("error", FormatUtil.getString("am.aws.role.based.private.link.error"));
                AMLog.debug("AmazonCredentialUtil :: Invalid or missing private link: " + privateLink);
                return null;
            }

            if (isCircuitBreakerOpen()) {
                authResult.put("error", FormatUtil.getString("am.aws.role.based.private.link.repeat.error"));
                AMLog.info("AmazonCredentialUtil :: Circuit breaker open, skipping fetch for " + (CIRCUIT_BREAKER_TIMEOUT_MS / 60000) + " minutes");
                return null;
            }

            return fetchAPMAWSCredWithRetry(authResult);

        } catch (Exception e) {
            AMLog.debug("AmazonCredentialUtil :: Exception fetching credentials: " + e.getMessage(), e);
            return null;
        }
    }

    private static boolean isValidPrivateLink() {
        return privateLink != null && privateLink.matches(PRIVATE_LINK_PATTERN);
    }

    /**
     * Example: after the fourth failed round at time T, calls until T plus 300000 ms are rejected;
     * afterwards one round is tried again, and if it fails the counter reaches 5 and the window
     * restarts.
     */
    private static boolean isCircuitBreakerOpen() {
        return consecutiveFailures >= CIRCUIT_BREAKER_THRESHOLD &&
               (System.currentTimeMillis() - lastFailureTime) < CIRCUIT_BREAKER_TIMEOUT_MS;
    }

    /**
     * Example: attempts 1 to 4 sleep 500, 1000, 1500 and 2000 ms after failing and attempt 5 does
     * not sleep, so a fully failed round waits 5000 ms before recording one failure.
     */
    private static AWSCredentials fetchAPMAWSCredWithRetry(Properties authResult) {
        for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
            try {
                AWSCredentials result = fetchAPMAWSCredFromCreator(authResult);
                if (result != null) {
                    // Any success clears the breaker count, even after earlier failed attempts in
                    // this round.
                    consecutiveFailures = 0;
                    return result;
                }
                sleepBeforeRetry(attempt);
            } catch (Exception e) {
                AMLog.info("AmazonCredentialUtil :: Attempt " + attempt + " failed: " + e.getMessage());
                sleepBeforeRetry(attempt);
            }
        }
        // Counted once per exhausted round, not once per attempt.
        recordFailure();
        return null;
    }

    /**
     * Returns parsed credentials or null; on an empty response it writes an error into authResult,
     * and each failed attempt overwrites the previous message.
     */
    private static AWSCredentials fetchAPMAWSCredFromCreator(Properties authResult){
        String apiUrl = CREATOR_CREDENTIALS_REPORT_API + privateLink + CREATOR_FILTER;
        HashMap<String, Properties> proxyChecks = new HashMap<>();
        // Passes the proxy settings for this host so the request goes through the configured
        // proxy.
        proxyChecks.put(CREATOR_HOST, ProxyUtil.proxyCheck(CREATOR_HOST));

        Properties apiProps = new Properties();
        String creatorResponse = CloudUtility.getResponse(CREATOR_HOST, "G", apiUrl, false, -1, proxyChecks, null, false, apiProps);
        if (StringUtils.isNotBlank(creatorResponse)) {
           return parseCredentials(creatorResponse);
        } else {
            // CloudUtility.getResponse reports failures through apiProps rather than by throwing,
            // so the message is read from there.
            String error = apiProps.getProperty("error");
            if (StringUtils.isNotBlank(error)) {
                AMLog.info("AmazonCredentialUtil :: Empty response from Zoho Creator API. Error: " + error + "::Error response=" + apiProps.getProperty("errorResponse"));
                authResult.put("error",FormatUtil.getString("am.aws.role.based.creator.cred.error",new String[]{error}));
            } else {
                AMLog.info("AmazonCredentialUtil :: Empty response from Zoho Creator API with no error message.");
                authResult.put("error",FormatUtil.getString("am.aws.role.based.creator.cred.error",new String[]{FormatUtil.getString("am.webclient.azure.virtualmachine.noApiResponse")}));
            }
        }
        return null;
    }

    /**
     * The delay grows linearly with the attempt number, and nothing is slept after the last
     * attempt because no retry follows.
     */
    private static void sleepBeforeRetry(int attempt) {
        if (attempt < MAX_RETRIES) {
            try {
                Thread.sleep(RETRY_DELAY_MS * attempt);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag; the retry loop still goes on to its next attempt.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void recordFailure() {
        consecutiveFailures++;
        lastFailureTime = System.currentTimeMillis();
    }

    /**
     * Returns the first item whose decoded keys are both non-blank, or null if the JSON lacks a
     * "data" array or no item qualifies.
     */
    private static AWSCredentials parseCredentials(String jsonResponse) {
        try {
            JSONObject responseObj = new JSONObject(jsonResponse);
            JSONArray dataArray = responseObj.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    JSONObject item = dataArray.getJSONObject(i);
                    // A missing field defaults to an empty string, which decodes to an empty key
                    // and is skipped by the blank check below.
                    String accessKey = new String(Base64.getDecoder().decode(item.optString("Access_Key", "")), StandardCharsets.UTF_8);
                    String secretKey = new String(Base64.getDecoder().decode(item.optString("Secret_Key", "")), StandardCharsets.UTF_8);

                    if (StringUtils.isNoneBlank(accessKey, secretKey)) {
                        return new AWSCredentials(accessKey, secretKey);
                    }
                } catch (Exception e) {
                    // A bad item, such as one with invalid base64, skips only that index and the
                    // loop moves on to the next.
                    e.printStackTrace();
                    AMLog.debug("AmazonCredentialUtil :: Failed to parse credential item at index " + i + "::Message::" + e.getMessage());
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonCredentialUtil :: Failed to parse credentials: " + e.getMessage(), e);
        }
        return null;
    }

    private static void fetchPrivateLinkFromDB() {
        // The database is read until a non-blank value has been stored, and after that never
        // again.
        if (privateLink != null) {
            return;
        }

        ResultSet rs = null;
        try {
            // The stored value is base64 text and is decoded below before use.
            String query = "SELECT " + DBQueryUtil.decode("VALUESTRING") + " AS PRIVATELINK FROM DBPOLL WHERE KEYSTRING='ME_APM_AWS_RBAC_PUBLISH_KEY'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                String encodedValue = rs.getString("PRIVATELINK");
                if (StringUtils.isNotBlank(encodedValue)) {
                    privateLink = new String(Base64.getDecoder().decode(encodedValue), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonCredentialUtil :: Failed to fetch private link: " + e.getMessage(), e);
        } finally {
            // Closed in finally so the result set is released on both the success and exception
            // paths.
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Long-lived key pair whose expiry depends only on when it was fetched, not on any expiry sent
     * by the server.
     */
    public static class AWSCredentials {
        public final String accessKey;
        public final String secretKey;
        private final long fetchTime;

        AWSCredentials(String accessKey, String secretKey) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.fetchTime = System.currentTimeMillis();
        }

        // Expired after the rotation interval or once a UTC day boundary has passed since fetching.
        boolean isExpired() {
            if (accessKey == null || secretKey == null) {
                return true;
            }
            long now = System.currentTimeMillis();
            // Example: fetched at 23:50 UTC, the pair becomes expired at 00:00 UTC, because
            // fetchTime is then before today's midnight, long before the 24-hour limit.
            long todayUTCMidnight = Instant.ofEpochMilli(now)
                                           .atZone(ZoneOffset.UTC)
                                           .truncatedTo(ChronoUnit.DAYS)
                                           .toInstant()
                                           .toEpochMilli();
            boolean odin24h = (now - fetchTime) >= ROTATION_INTERVAL_MS;
            boolean notToday = fetchTime < todayUTCMidnight;
            return odin24h || notToday;
        }
    }

    /**
     * Session credentials carrying their own expiry as an ISO offset date-time string.
     */
    public static class AWSTempCredentials {
        private final String accessKey;
        private final String secretKey;
        private final String sessionToken;
        private final String expirationTime;

        public AWSTempCredentials(String accessKey, String secretKey, String sessionToken, String expirationTime) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.sessionToken = sessionToken;
            this.expirationTime = expirationTime;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public String getExpirationTime() {
            return expirationTime;
        }

        public boolean isExpired() {
            if (expirationTime == null) {
                return true;
            }
            try {
                long expirationMillis = OffsetDateTime.parse(expirationTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                                                      .toInstant()
                                                      .toEpochMilli();
                // Treated as expired ten minutes early; with an expiration of 12:00:00Z the pair
                // counts as expired from 11:50:00Z onward.
                return System.currentTimeMillis() > (expirationMillis - TimeUnit.MINUTES.toMillis(10));
            } catch (Exception e) {
                AMLog.debug("AmazonCredentialUtil :: Failed to parse expiration time: " + e.getMessage(), e);
                return true;
            }
        }
    }

    /**
     * Returns null for unknown ids and for expired entries, so callers handle both cases the same
     * way.
     */
    public static AWSTempCredentials getTempCredentials(String resourceId) {
        AWSTempCredentials creds = TEMP_CREDENTIALS_CACHE.get(resourceId);
        if (creds != null && creds.isExpired()) {
            // Two-argument remove deletes the entry only if it still maps to this instance, so a
            // fresh entry put by another thread is kept.
            TEMP_CREDENTIALS_CACHE.remove(resourceId, creds);
            return null;
        }
        return creds;
    }

    public static void putTempCredentials(String resourceId, AWSTempCredentials credentials) {
        // Null ids and values are ignored because ConcurrentHashMap rejects null keys and values.
        if (resourceId != null && credentials != null) {
            TEMP_CREDENTIALS_CACHE.put(resourceId, credentials);
        }
    }
}
