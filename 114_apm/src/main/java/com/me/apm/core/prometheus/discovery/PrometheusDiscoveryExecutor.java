/*
 * Discovers Prometheus monitors in two steps. It first asks the targets API for active scrape
 * targets and maps each job/instance name to a scrape URL, with localhost hosts replaced by the
 * server host. It then runs one discovery PromQL query per selected monitor type and keeps only
 * the series whose job/instance appears in that target map. Monitors are grouped by type. A type
 * with a non-200 response, no known targets or no JSON body is logged and left out, while an
 * exception in a type's query raises PrometheusException and ends discovery.
 */
package com.me.apm.core.prometheus.discovery;

import com.adventnet.appmanager.logging.AMLog;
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

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

public class PrometheusDiscoveryExecutor {

	

	/**
	 * A type can map to an empty list when its query succeeded but no series matched a known
	 * target.
	 */
	public static Map<String, List<PrometheusMonitor>> discoverMonitors(Prometheus prometheus) {
		List<PrometheusMonitor> monitors=null;
		PrometheusMonitorDC dcExecutor=null;
		HashMap<String, PrometheusQueryResult> dcResult=null;
		Map<String, List<PrometheusMonitor>> motypeVsMonitors = new HashMap<>();
		// Targets are fetched once and shared by all types; if that call fails the map is empty,
		// and every type then lands in the error list.
		Map<String,String> jobinstanceVsScrapeUrl= discoverTargets(prometheus);
		List<String> errMonitorTypesList= new ArrayList<>();
		
		dcExecutor=prometheus.getDCExecutorInstance();

		for(String monitortype :prometheus.getSelectedTypes())
		{    
			try
			{
				Map<String,String> queries= new HashMap<>();
				// Each type gets its own single-entry query map, so its result is read back under
				// the same "DISCOVERY" key.
				queries.put("DISCOVERY",PromUtils.getDiscoveryPromQLQuery(monitortype));
			    dcResult= dcExecutor.getData(queries);
			    monitors= parseDiscoveryResult(prometheus.getPrometheusId(),monitortype,dcResult.get("DISCOVERY"),jobinstanceVsScrapeUrl);
			    // Null covers a non-200 response, an empty target map or an absent JSON body; such
			    // types are only logged, not stored.
			    if(monitors==null)
			    {
			    	errMonitorTypesList.add(monitortype);
			    	continue;
			    }
			    motypeVsMonitors.put(monitortype, monitors);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any exception for one type stops the loop, and the monitors found for earlier
				// types are not returned.
				throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_DISCOVERY_ERROR.setInfo("methodName","PrometheusDiscoveryExecutor::discoverMonitors")
						.setInfo("PrometheusId",prometheus.getPrometheusId()), e);

			}
		}
		// Logged on every call, including when no type failed and the list is empty.
		AMLog.debug("[Prometheus] Discovery not happened properly for types : "+errMonitorTypesList);
		return motypeVsMonitors;
	}

	private static List<PrometheusMonitor> parseDiscoveryResult(long prometheusId,String monitorType, PrometheusQueryResult queryResult, Map<String, String> scrapeUrls) {
		List<PrometheusMonitor> discoveredMonitors =	null;
		int responseCode=queryResult.getResponseCode();

		// Checked before any parsing; with no known targets no series could become a monitor.
		if(responseCode!=200 || scrapeUrls.size()==0)
		{
			return null;
		}

		try
		{
			JsonObject metricObject =queryResult.getJsonResponse();
			if(metricObject!=null)
			{
				// The list is created once a JSON body exists, so a valid but empty result gives
				// an empty list rather than null, and the type counts as discovered.
				discoveredMonitors =	new ArrayList<PrometheusMonitor>();
				if(!PrometheusMetricUtil.isEmptyResult(metricObject))
				{
					JsonArray jobs= metricObject.getAsJsonObject("data").getAsJsonArray("result");
					for(int i=0;i<jobs.size();i++)
					{
						JsonObject scrapeJobObj = (JsonObject) jobs.get(i); 
						// Each series must carry "job" and "instance" labels; if one is missing
						// this throws, and the catch below returns the monitors collected up to
						// that point.
						String job = scrapeJobObj.getAsJsonObject("metric").get("job").getAsString();
						String instance = scrapeJobObj.getAsJsonObject("metric").get("instance").getAsString();
						// Only job/instance pairs that are active scrape targets become monitors
						String scrapeUrl= scrapeUrls.get(PromUtils.getMONameOfJobInstance(job, instance));
						if(scrapeUrl!=null)
						{
							PrometheusMonitor monitor=new PrometheusMonitor();
							monitor.setPrometheusId(prometheusId);
							monitor.setJob(job);
							monitor.setInstance(instance);
							monitor.setType(monitorType);
							monitor.setScrapeUrl(scrapeUrl);
							discoveredMonitors.add(monitor);

						} 
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return discoveredMonitors;	
	}

	public static Map<String,String> discoverTargets(Prometheus prometheus) {
		PrometheusMonitorDC dcExecutor=null;
		HashMap<String, PrometheusQueryResult> dcResult=null;
		Map<String,String> jobinstanceVsScrapeUrl= new HashMap<>() ;

		try
		{
			Map<String,String> queries = new HashMap<>();
			// One entry makes getData send exactly one request, whose result is read back under
			// "TARGETS".
			queries.put("TARGETS","");

			dcExecutor=prometheus.getDCExecutorInstance();

			// Passing "/api/v1/targets" as the sub-endpoint sends this request to the targets API
			// instead of the query path.
			dcResult= dcExecutor.getData(queries, "/api/v1/targets");

			PrometheusQueryResult queryResult=dcResult.get("TARGETS");
			int responseCode=queryResult.getResponseCode();

			// A non-200 response returns an empty map, which makes discoverMonitors treat every
			// type as failed.
			if(responseCode!=200)	return jobinstanceVsScrapeUrl;

			JsonObject jsonResp= queryResult.getJsonResponse();

			JsonObject data=jsonResp.getAsJsonObject("data");

			JsonArray targets = data.getAsJsonArray("activeTargets");

			// Only "activeTargets" is read; other target lists in the response are ignored.
			for(JsonElement target:targets) {

				String scrapeUrl=getGlobalScrapeUrl(target.getAsJsonObject(),prometheus.getApiParams().getHost());
				JsonObject labels =(JsonObject) target.getAsJsonObject().get("labels");	
				String job=labels.get("job").getAsString();
				String instance= labels.get("instance").getAsString();

				// If two targets produce the same job/instance name, the later scrape URL
				// overwrites the earlier one.
				jobinstanceVsScrapeUrl.put(PromUtils.getMONameOfJobInstance(job, instance),scrapeUrl);	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return jobinstanceVsScrapeUrl;
	}
	
	// Replaces a localhost scrape host with the Prometheus server host so the URL is reachable from outside
	public static String getGlobalScrapeUrl(JsonObject target,String prometheusHost) throws MalformedURLException, URISyntaxException {
		
		String scrapeUrl=null;
		scrapeUrl= target.get("scrapeUrl").getAsString();
		// A malformed scrapeUrl throws here; in discoverTargets that ends the loop and keeps the
		// targets mapped so far.
		URL url = new URL(scrapeUrl);
		String host=url.getHost();
		
		if(PromUtils.isLocalhost(host))
		{
			// Only the host is replaced; the scheme, port, path and query of the scrape URL stay
			// the same.
			return new URIBuilder(URI.create(url.toString())).setHost(prometheusHost).build().toString();
		}
		  return scrapeUrl;
	}
}
