/*
 * Discovers Prometheus monitors by querying a Prometheus server through the executor that the
 * Prometheus model supplies. First it reads the active targets and builds a map from job to scrape
 * URL. Then, for each selected monitor type, it runs a discovery PromQL query and turns each
 * result series into a PrometheusMonitor. It keeps only series whose job has a known scrape URL.
 * Kubernetes and OpenShift results also run a kubelet service-info query, which decides per job
 * which of the two types may claim it.
 */
package com.me.apm.core.prometheus.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.PrometheusErrorCode;
import com.me.apm.core.prometheus.PrometheusException;
import com.me.apm.core.prometheus.PrometheusMetricUtil;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

public class PrometheusDiscoveryExecutor
{
    
    /**
     * Discovering monitors -
     * Step 1 : Discover globalScrapeUrl for all job
     * Step 2: Discover job,instance,endpoint for all monitor based on job
     * 
     * @param prometheus
     * 
     * @return Map of monitorTypes vs Monitors list [key will be MonitorType
     *         value will be PrometheusMonitor Object]
     */
    public static Map<String, List<PrometheusMonitor>> discoverMonitors(Prometheus prometheus)
    {
        List<PrometheusMonitor> monitors = null;
        PrometheusMonitorDC dcExecutor = null;
        HashMap<String, PrometheusQueryResult> dcResult = null;
        Map<String, List<PrometheusMonitor>> motypeVsMonitors = new HashMap<>();
        // The target map is fetched once and shared by every type; if it comes back empty,
        // parseDiscoveryResult returns null for each type, so every type lands in the error list.
        Map<String, String> jobVsScrapeUrl = discoverTargets(prometheus);
        List<String> errMonitorTypesList = new ArrayList<String>();
        // Instantiating DC-Executor
        dcExecutor = prometheus.getDCExecutorInstance();
        // Fetching monitors for types
        for (String monitortype : prometheus.getSelectedTypes()) {
            try {
                Map<String, String> queries = new HashMap<>();
                queries.put("DISCOVERY", PromUtils.getDiscoveryPromQLQuery(monitortype));
                // The service-info query is added only for the two container types, so for other
                // types the SERVICEDISCOVERY entry is absent and null is passed on.
                if ("Kubernetes".equalsIgnoreCase(monitortype) || "OpenShift".equalsIgnoreCase(monitortype)) {
                    queries.put("SERVICEDISCOVERY", "sum by (job, instance, endpoint, service) (kube_service_info{service='kubelet'})");
                }
                dcResult = dcExecutor.getData(queries);
                monitors = parseDiscoveryResult(prometheus.getPrometheusId(),
                    monitortype, dcResult.get("DISCOVERY"), dcResult.getOrDefault("SERVICEDISCOVERY", null), jobVsScrapeUrl);
                // A null list means the query failed or no targets were known; an empty list means
                // the query succeeded but matched nothing, and it is still stored under its type.
                if (monitors != null) {
                    motypeVsMonitors.put(monitortype, monitors);
                }
                else {
                    errMonitorTypesList.add(monitortype);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any exception from one type aborts the whole loop, so types not yet processed
                // and results already gathered are not returned.
                throw new PrometheusException(
                    PrometheusErrorCode.PROMETHEUS_DISCOVERY_ERROR
                        .setInfo("methodName", "PrometheusDiscoveryExecutor::discoverMonitors")
                        .setInfo("PrometheusId", prometheus.getPrometheusId()),
                    e);
            }
        }
        // This is logged on every call, including when the list is empty.
        AMLog.debug(
            "[Prometheus] Discovery not happened properly for types : " + errMonitorTypesList);

        return motypeVsMonitors;
    }
    
    /**
     * Builds monitors from one discovery query result. It returns null when the response is not
     * HTTP 200, when no scrape URLs are known, or when the JSON body is null. It returns an empty
     * list for an empty result.
     */
    private static List<PrometheusMonitor> parseDiscoveryResult(
        long prometheusId, String monitorType, PrometheusQueryResult queryResult, PrometheusQueryResult serviceQueryResult, Map<String, String> scrapeUrls)
    {
        JsonObject metricObject = null;
        List<PrometheusMonitor> discoveredMonitors = null;
        int responseCode = queryResult.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK || scrapeUrls.size() == 0) {
            return null;
        }

        try {
            metricObject = queryResult.getJsonResponse();
            if (metricObject != null) {
                discoveredMonitors = new ArrayList<>();
                if (!PrometheusMetricUtil.isEmptyResult(metricObject)) {
                    // Each entry of data.result is one series whose metric labels give job,
                    // instance and endpoint; instance and endpoint are optional.
                    JsonArray jobs = metricObject.getAsJsonObject("data").getAsJsonArray("result");
                    for(int i=0; i<jobs.size(); i++) {
                        try {
                            JsonObject scrapeJobObj = (JsonObject) jobs.get(i);
                            JsonObject metric = scrapeJobObj.getAsJsonObject("metric");
                            // Series whose job has no active target are dropped, so every monitor
                            // built here has a non-null scrape URL.
                            if (metric.has("job") && scrapeUrls.containsKey(metric.get("job").getAsString())) {
                                String job = metric.get("job").getAsString();
                                // For container types each job is filtered through the kubelet
                                // service check so that Kubernetes and OpenShift do not both claim
                                // the same job.
                                if ("Kubernetes".equalsIgnoreCase(monitorType) || "OpenShift".equalsIgnoreCase(monitorType)) {
                                    if (!isValidContainerMonitor(monitorType, job, serviceQueryResult)) {
                                        continue;
                                    }
                                }
                                String scrapeUrl = scrapeUrls.get(job);
                                PrometheusMonitor monitor = new PrometheusMonitor();
                                monitor.setPrometheusId(prometheusId);
                                monitor.setJob(job);
                                if (metric.has("instance")) {
                                    monitor.setInstance(metric.get("instance").getAsString());
                                }
                                if (metric.has("endpoint")) {
                                    monitor.setEndpoint(metric.get("endpoint").getAsString());
                                }
                                monitor.setType(monitorType);
                                monitor.setScrapeUrl(scrapeUrl);
                                discoveredMonitors.add(monitor);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return discoveredMonitors;
    }
    
    /**
     * Decides whether a job belongs to the given container type by looking for it among the
     * kubelet service-info series. The rule is inverted between the two types: a Kubernetes job is
     * valid only if found there, and an OpenShift job only if not found. For example, if job
     * "kubelet" appears in the service results, a Kubernetes monitor for it is kept and an
     * OpenShift one is dropped. If the check cannot be made, Kubernetes defaults to false and
     * OpenShift to true.
     */
    private static Boolean isValidContainerMonitor(String monitorType, String jobName, PrometheusQueryResult serviceQueryResult)
    {
        Boolean isValid = "Kubernetes".equalsIgnoreCase(monitorType) ? false : true;
        try {
            if (SecurityUtil.isValid(serviceQueryResult)) {
                int responseCode = serviceQueryResult.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JsonObject metricObject = serviceQueryResult.getJsonResponse();
                    Boolean isEmptyResult = PrometheusMetricUtil.isEmptyResult(metricObject);
                    // For OpenShift an empty service result means no job can match, so true is
                    // returned at once.
                    if("OpenShift".equalsIgnoreCase(monitorType) && isEmptyResult) {
                        return isEmptyResult;
                    }
                    if(!isEmptyResult) {
                        JsonArray jobs = metricObject.getAsJsonObject("data").getAsJsonArray("result");
                        for(int i=0; i<jobs.size(); i++) {
                            try {
                                JsonObject scrapeJobObj = (JsonObject) jobs.get(i);
                                JsonObject metric = scrapeJobObj.getAsJsonObject("metric");
                                // A series without a job label throws here and is skipped by the
                                // inner catch.
                                String job = metric.get("job").getAsString();
                                if(jobName.equalsIgnoreCase(job)) {
                                    // Job names are compared ignoring case, and the first match
                                    // ends the scan.
                                    isValid = "Kubernetes".equalsIgnoreCase(monitorType) ? true : false;
                                    break;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                    }
                    else {
                        isValid = "Kubernetes".equalsIgnoreCase(monitorType) ? false : true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors fall back to the same per-type default as the initial value.
            isValid = "Kubernetes".equalsIgnoreCase(monitorType) ? false : true;
        }

        return isValid;
    }
    
    /**
     * Reads the active targets from the targets endpoint and maps each job to its rewritten scrape
     * URL. A non-200 response or a failure returns an empty or partial map rather than throwing.
     */
    public static Map<String, String> discoverTargets(Prometheus prometheus)
    {
        PrometheusMonitorDC dcExecutor = null;
        HashMap<String, PrometheusQueryResult> dcResult = null;
        Map<String, String> jobinstanceVsScrapeUrl = new HashMap<>();
        try {
            Map<String, String> queries = new HashMap<>();
            // The TARGETS key only labels the result; its empty query string is not used as
            // PromQL, since the request goes to the targets path instead.
            queries.put("TARGETS", "");
            dcExecutor = prometheus.getDCExecutorInstance();
            dcResult = dcExecutor.getData(queries, "/api/v1/targets");
            int responseCode = dcResult.get("TARGETS").getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return jobinstanceVsScrapeUrl;
            }
            JsonObject jsonResp = dcResult.get("TARGETS").getJsonResponse();
            // Step1: Fetch target and scrape url for all jobs
            JsonObject data = jsonResp.getAsJsonObject("data");
            JsonArray targets = data.getAsJsonArray("activeTargets");
            for (JsonElement target : targets) {
                try {
                    String scrapeUrl = getGlobalScrapeUrl(target.getAsJsonObject(), prometheus.getApiParams().getHost());
                    JsonObject labels = (JsonObject) target.getAsJsonObject().get("labels");
                    String job = labels.get("job").getAsString();
                    // Keys hold the job alone, so when a job has several targets, each later
                    // target overwrites the earlier one and only the last URL is kept.
                    jobinstanceVsScrapeUrl.put(job, scrapeUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jobinstanceVsScrapeUrl;
    }
    
    /**
     * Returns the target's scrape URL as reported by Prometheus unless its host is local. Only
     * then is the host replaced with the Prometheus host, so the URL can be reached from outside
     * that server. It throws when the URL is missing or cannot be parsed.
     */
    public static String getGlobalScrapeUrl(JsonObject target, String prometheusHost)
        throws MalformedURLException, URISyntaxException
    {
        String scrapeUrl = null;
        scrapeUrl = target.get("scrapeUrl").getAsString();
        URL url = new URL(scrapeUrl);
        String host = url.getHost();
        if (PromUtils.isLocalhost(host)) {
            // URIBuilder swaps only the host, keeping the scheme, port, path and query of the
            // original scrape URL.
            return new URIBuilder(URI.create(url.toString())).setHost(prometheusHost).build().toString();
        }
        return scrapeUrl;
    }

}
