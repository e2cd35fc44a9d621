/*
 * Collects one poll's worth of monitoring data for a single Oracle Cloud resource and returns it
 * as newline-separated key=value text, with delimited table blocks mixed in. callMain loads a
 * per-type constants object by reflection and checks credentials. It then fetches the resource
 * with a signed GET and parses the JSON reply. Configuration metrics are extracted first into
 * configMetrics, because the state gate, list-API URL templates and custom value calculators all
 * read them afterwards. Every method appends to the shared output buffer and may set the shared
 * availability field, which callMain writes out last as script_availability.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.oraclecloud.constants.OracleCloudFWConstants;
import com.calvodex.appmanager.oraclecloud.constants.OracleCloudFWTabularConstants;
import com.calvodex.appmanager.oraclecloud.utils.CustomValueCalculator;
import com.calvodex.appmanager.oraclecloud.utils.OCIFrameworkUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudConstants;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Framework-based data collector for Oracle Cloud monitor types, driven by configuration:
 * <ul>
 *   <li>Monitor type comes from {@code RESOURCETYPE} property</li>
 *   <li>API details, configuration and tabular metrics from {@code {monitorType}Constants}</li>
 *   <li>Telemetry metric configs from {@code {monitorType}Framework.xml}</li>
 * </ul>
 * <p>
 * Data collection flow per poll:
 * <ol>
 *   <li>CheckAuthentication - verify credentials</li>
 *   <li>Build OCI RequestSigner</li>
 *   <li>Invoke primary Get API (URL built from template + resource OCID)</li>
 *   <li>Extract configuration metrics from JSON response</li>
 *   <li>State-based performance data collection check</li>
 *   <li>Fetch telemetry metrics</li>
 *   <li>Fetch tabular data (from GET response or list API)</li>
 * </ol>
 */
public class OracleCloudFrameworkDataCollector implements CustomDCInf {

  /**
   * Singleton used for the request signer and for every HTTP call made here.
   */
  private final OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();
  /**
   * "0" unless a failure path sets it to "1"; handleResourceNotFound can reset it to "0" when the
   * terminated-resource action is Stop.
   */
  private String availability = "0";
  /**
   * Stays -1 until resourceid is parsed; it is passed to CustomValueCalculator and otherwise only
   * tags log lines.
   */
  private long resourceId = -1;
  /**
   * Taken from RESOURCETYPE. It builds the constants class name, the OCID property key
   * (monitorType + "ID"), the framework XML file name and the global config key for allowed
   * states.
   */
  private String monitorType = null;

  // Configuration objects loaded at runtime based on resource type
  private OracleCloudFWConstants fwConstants = null;

  /**
   * Poll properties kept so getCustomValue can hand them to CustomValueCalculator.
   */
  private Properties monitorProps = null;

  // Configuration metric values, also used for list API templates and custom value calculation
  private final Map<String, String> configMetrics = new LinkedHashMap<>();

  /**
   * Every step appends here, and callMain returns the accumulated text.
   */
  private StringBuilder output = new StringBuilder();

  // Max length for error message appended to displayed alert messages
  private static final int ERROR_MAX_LENGTH = 200;


  /**
   * Delegates to the utility singleton. callMain reads "authentication" ("passed" means success)
   * and "error" from the returned properties.
   */
  @Override
  public Properties CheckAuthentication(Properties properties) {
    return OracleCloudUtil.getInstance().CheckAuthentication(properties);
  }


  @Override
  public String callMain(Properties properties) {
    try {
      this.monitorProps = properties;
      // Step 1: Initialize - get monitor type and constants class
      monitorType = monitorProps.getProperty("RESOURCETYPE");

      // Without a resourceid, report an error and stop
      String resourceidStr = properties.getProperty("resourceid");
      // This early return skips the final script_availability append, so it appends
      // script_availability=1 itself; the constants check below does the same.
      if (StringUtils.isBlank(resourceidStr)) {
        AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType +
            "::callMain()::resourceid property is null or blank");
        String failedMsg = FormatUtil.getString("am.oci.fw.dc.failed.resourceid.missing");
        this.output.append("monitorError").append("=")
            .append(1).append("##")
            .append(failedMsg).append("\n");
        this.output.append("custom_dc_error_message").append("=")
            .append(failedMsg).append("\n");
        this.output.append("script_availability").append("=")
            .append("1").append("\n");
        return this.output.toString();
      }
      // A non-numeric value throws NumberFormatException, which the outer catch turns into the
      // connection-failed message.
      resourceId = Long.parseLong(resourceidStr);
      // For a monitor type "Foo" this resolves
      // com.calvodex.appmanager.oraclecloud.constants.FooConstants.
      String constantsClassName = "com.calvodex.appmanager.oraclecloud.constants." + monitorType + "Constants";
      Object constantsObj = CloudUtility.getClassObject(constantsClassName);
      if (constantsObj == null || !(constantsObj instanceof OracleCloudFWConstants)) {
        AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
            "]::callMain()::Failed loading constants class/class is not an OracleCloudFWConstants subclass: " + constantsClassName);
        String failedMsg = FormatUtil.getString("am.oci.fw.dc.failed.constants.notfound", new String[]{monitorType});
        this.output.append("monitorError").append("=")
            .append(1).append("##")
            .append(failedMsg).append("\n");
        this.output.append("custom_dc_error_message").append("=")
            .append(failedMsg).append("\n");
        this.output.append("script_availability").append("=")
            .append("1").append("\n");
        return this.output.toString();
      }

      fwConstants = (OracleCloudFWConstants) constantsObj;

      // Authentication runs only after the constants class has loaded, so a bad resource type is
      // reported without any credential check.
      Properties propsClone = CheckAuthentication(properties);
      if ("passed".equals(propsClone.getProperty("authentication"))) {
        String region = properties.getProperty("Region");
        // The OCID property is keyed by monitor type, e.g. "FooID" for type "Foo".
        String resourceOCID = properties.getProperty(monitorType + "ID");
        String compartmentName = properties.getProperty("CompartmentName");

        // Region, OCID and compartment are all required; if any is blank the invalid-arguments
        // message is emitted instead.
        if (StringUtils.isNotBlank(resourceOCID) && StringUtils.isNotBlank(region) && StringUtils.isNotBlank(compartmentName)) {
          // With a configured prefix "svc." and region "r1" this gives "svc.r1.oraclecloud.com".
          // Telemetry uses its own host, so proxy settings are resolved for both hosts and keyed
          // by hostname.
          String hostname = fwConstants.getServiceHostPrefix() + region + ".oraclecloud.com";
          String hostnameToCheckProxy = "telemetry." + region + ".oraclecloud.com";
          HashMap<String, Properties> proxyMap = new HashMap<>();
          proxyMap.put(hostname, ProxyUtil.proxyCheck(hostname));
          proxyMap.put(hostnameToCheckProxy, ProxyUtil.proxyCheck(hostnameToCheckProxy));
          // Emitted before any API call, so these two values appear even when later steps fail.
          output.append("CompartmentName").append("=").append(compartmentName).append("\n");
          output.append("Region").append("=").append(region).append("\n");

          // A null signer leads to the not-signed error, using the "error" property when it is set
          // and a missing-key message otherwise.
          RequestSigner signer = cloudUtil.getRequestSigner(properties);
          if (signer != null) {
            // MessageFormat puts the OCID into {0} of the template; single quotes in a template
            // are MessageFormat quote characters and must be doubled to appear literally.
            String getPath = MessageFormat.format(fwConstants.getGetAPIPath(), resourceOCID);
            String response = invokeOCIGetAPI(properties, hostname, proxyMap, signer, getPath);

            // invokeOCIGetAPI returns null on exception, so a null and a blank reply both go to
            // handleResourceNotFound, which reads error details from this same properties object.
            if (StringUtils.isNotBlank(response)) {
              JSONObject jsonResponse = new JSONObject(response);
              // Must run before the state gate and tabular fetches, since both read configMetrics.
              fetchConfigurationMetrics(jsonResponse);

              // Gate telemetry + tabular on the resource state; allowed states come from
              // the global config, defaulting to the monitor's declared UP list.
              boolean collectPerf = true;
              String[] stateGate = fwConstants.getStateMetricValues();
              // Expected layout: [0] is the configuration metric holding the state, [1] is the
              // label used in the message, and [2] is the default allowed-state list. With fewer
              // than three entries, collection always proceeds.
              if (stateGate != null && stateGate.length >= 3) {
                String currentState = configMetrics.get(stateGate[0]);
                // For type "Foo" the key is "am.foo.up.status.list", with stateGate[2] as the
                // default value.
                String configuredAllowedStates = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am." + monitorType.toLowerCase() + ".up.status.list", stateGate[2]);
                collectPerf = CloudUtility.isPerformanceDataCollectionAllowed(configuredAllowedStates, currentState, monitorType, resourceId);
                // Configuration metrics already written stay in the output; only telemetry and
                // tables are skipped.
                if (!collectPerf) {
                  availability = "1";
                  String stoppedMsg = FormatUtil.getString("am.oci.fw.state.not.active",
                      new String[]{monitorType, stateGate[1], currentState});
                  output.append("monitorError").append("=")
                      .append(1).append("##")
                      .append(stoppedMsg).append("\n");
                  output.append("custom_dc_error_message").append("=")
                      .append(stoppedMsg).append("\n");
                }
              }

              if (collectPerf) {
                fetchTelemetryMetrics(properties, jsonResponse, signer, hostname, hostnameToCheckProxy, proxyMap);
                fetchTabularData(signer, hostname, proxyMap, jsonResponse);
              }
            } else {
              handleResourceNotFound(properties);
            }
          } else {
            // Signing failed, so no API call is attempted.
            availability = "1";
            String error = properties.getProperty("error");
            String failMsg = FormatUtil.getString("am.oraclecloud.compute.request.notsigned", new String[]{
                StringUtils.isNotBlank(error) ? error : FormatUtil.getString("am.oci.fw.signer.invalid.missing.key")
            });
            output.append("monitorError").append("=")
                .append(1).append("##")
                .append(failMsg).append("\n");
            this.output.append("custom_dc_error_message").append("=")
                .append(failMsg).append("\n");
          }
        } else {
          availability = "1";
          AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
              "]::callMain()::Invalid arguments - Resource OCID, region or compartmentName is blank");
          String failedMsg = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
          output.append("monitorError").append("=")
              .append(1).append("##")
              .append(failedMsg).append("\n");
          this.output.append("custom_dc_error_message").append("=")
              .append(failedMsg).append("\n");
        }
      } else {
        // Authentication failed; the util's own error text is preferred over the generic message.
        availability = "1";
        String error = propsClone.getProperty("error");
        String failedMsg = StringUtils.isNotBlank(error) ? error : FormatUtil.getString("am.vm.discovery.errormsg.authfail");
        output.append("monitorError").append("=")
            .append(1).append("##")
            .append(failedMsg).append("\n");
        this.output.append("custom_dc_error_message").append("=")
            .append(failedMsg).append("\n");
      }
    } catch (Exception e) {
      // Any uncaught failure becomes the connection-failed message, with the exception text cut to
      // ERROR_MAX_LENGTH characters.
      availability = "1";
      String errorMessage = e.getMessage();
      AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId + "]::callMain()::Exception::" + errorMessage);
      String failedMsg = FormatUtil.getString("am.oraclecloud.connection.failed.msg",
          new String[]{limitErrorMessage(errorMessage)});
      output.append("monitorError").append("=")
          .append(1).append("##")
          .append(failedMsg).append("\n");
      this.output.append("custom_dc_error_message").append("=")
          .append(failedMsg).append("\n");
    }

    // Written once at the end for every path that did not return early.
    this.output.append("script_availability").append("=")
        .append(this.availability).append("\n");
    return this.output.toString();
  }


  /**
   * Invokes the primary Get API for the resource.
   */
  private String invokeOCIGetAPI(Properties properties, String hostname, HashMap<String, Properties> proxyMap,
      RequestSigner signer, String urlPath) {
    // Stays null when the call throws; the exception is only logged.
    String response = null;
    try {
      String url = "https://" + hostname + urlPath;
      HttpRequestBase request = new HttpGet(url);
      // The poll properties object is passed in, and handleResourceNotFound later reads error keys
      // from that same object.
      response = cloudUtil.getResponse(request, properties, proxyMap, hostname, "GET", urlPath, null, signer, false);
    } catch (Exception e) {
      AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
          "]::invokeOCIGetAPI()::Error invoking " + urlPath + "::Exception::" + e.getMessage());
    }
    return response;
  }


  /**
   * Fetches telemetry metrics through OCIFrameworkUtil and appends the returned
   * key=value lines to the output.
   */
  private void fetchTelemetryMetrics(Properties properties, JSONObject jsonResponse, RequestSigner signer,
      String hostname, String hostnameToCheckProxy, HashMap<String, Properties> proxyMap) {
    try {
      // Build replace tag values from JSON response
      HashMap<String, String> replaceTagValues = new HashMap<>();
      // Each mapping is looked up as a top-level key of the GET response; a missing key becomes
      // "". A non-string value makes getString throw, which skips telemetry for the whole poll.
      for (Map.Entry<String, String> entry : fwConstants.getReplaceTagMappings().entrySet()) {
        String tagName = entry.getKey();
        String jsonPath = entry.getValue();
        String value = jsonResponse.has(jsonPath) ? jsonResponse.getString(jsonPath) : "";
        replaceTagValues.put(tagName, value);
      }

      HashMap<String, String> keys = new HashMap<>();
      keys.put("MonitorType", monitorType);
      // For type "Foo" the metric definitions file name is "FooFramework.xml".
      keys.put("FILENAME", monitorType + "Framework.xml");
      keys.put("pollinterval", properties.getProperty("pollintervalinmin"));
      // Set on the shared poll properties before getData is called.
      properties.setProperty("status", "RUNNING");

      HashMap<String, Object> localProps = new HashMap<>();

      // getData returns lines that are appended unchanged.
      output.append(OCIFrameworkUtil.getInstance().getData(properties, replaceTagValues, hostname, proxyMap, signer, hostnameToCheckProxy, keys, localProps));

      // Any non-null "error" property at this point marks the resource unavailable and adds a
      // data-collection-failed message.
      if (properties.getProperty("error") != null) {
        availability = "1";
        output.append("custom_dc_error_message").append("=")
            .append(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[]{properties.getProperty("error")})).append("\n");
      }
    } catch (Exception ex) {
      AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
          "]::fetchTelemetryMetrics()::Failed Fetching telemetry metrics::Error - " + ex.getMessage());
    }
  }


  /**
   * Fetches all tabular data defined by the monitor's constants.
   * Two source modes:
   * <ul>
   *   <li>{@code GET_API} - subnodes present in the primary Get API response</li>
   *   <li>{@code LIST_API} - separate paginated list API calls</li>
   * </ul>
   * Each table is wrapped with {@code <--table X starts-->} / {@code <--table X ends-->} markers.
   */
  private void fetchTabularData(RequestSigner signer, String hostname, HashMap<String, Properties> proxyMap,
      JSONObject jsonResponse) {
    // Tables are emitted in the iteration order of getTabularMetrics. The try inside the loop
    // keeps one failing table from stopping the rest.
    for (Map.Entry<String, OracleCloudFWTabularConstants> tabEntry : fwConstants.getTabularMetrics().entrySet()) {
      try {
        OracleCloudFWTabularConstants tabCfg = tabEntry.getValue();
        // Falls back to the map key when no explicit table name is configured.
        String tableName = (tabCfg.getTableName() != null) ? tabCfg.getTableName() : tabEntry.getKey();

        // A source other than LIST_API or GET_API is silently skipped.
        if ("LIST_API".equals(tabCfg.getSource())) {
          fetchTabularFromListAPI(tableName, tabCfg, signer, hostname, proxyMap);
        } else if ("GET_API".equals(tabCfg.getSource())) {
          fetchTabularFromGetResponse(tableName, tabCfg, jsonResponse);
        }
      } catch (Exception e) {
        AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
            "]::fetchTabularData()::Error for table " + tabEntry.getKey() + "::" + e.getMessage());
      }
    }
  }


  /**
   * Fetches tabular data from its own API call using configuration metrics as replace tag values.
   */
  private void fetchTabularFromListAPI(String tableName, OracleCloudFWTabularConstants tabCfg,
      RequestSigner signer, String hostname, HashMap<String, Properties> proxyMap) {
    try {
      // Build URL path from template + replace tag values (from configMetrics)
      Object[] templateValues = tabCfg.getListAPIReplaceValues();
      Object[] actualValues = new Object[templateValues.length];
      for (int i = 0; i < templateValues.length; i++) {
        actualValues[i] = configMetrics.get(String.valueOf(templateValues[i]));
      }
      String listUriPath = MessageFormat.format(tabCfg.getListAPIURI(), actualValues);

      // Call list API
      JSONArray allItems = new JSONArray();
      String nextPageUrl = listUriPath;
      int page = 0;
      // Fall back to the framework-wide default when limits are not declared on this table
      int maxPages = (tabCfg.getMaxPaginationPages() > 0) ? tabCfg.getMaxPaginationPages() : fwConstants.getMaxPaginationPages();
      int maxRecords = (tabCfg.getMaxPaginationRecords() > 0) ? tabCfg.getMaxPaginationRecords() : fwConstants.getMaxPaginationRecords();

      // page++ counts requests made. With maxPages=3 the checks 0<3, 1<3 and 2<3 pass and 3<3
      // fails, so at most three requests go out.
      while (nextPageUrl != null && page++ < maxPages && allItems.length() < maxRecords) {
        String url = "https://" + hostname + nextPageUrl;
        HttpRequestBase request = new HttpGet(url);
        // A fresh properties object per request enables response headers; accumulatePageItems
        // receives it to work out the next page path.
        Properties fetchProps = new Properties();
        fetchProps.put("isResponseHeadersEnabled", true);
        String response = cloudUtil.getResponse(request, fetchProps, proxyMap, hostname, "GET", nextPageUrl, null, signer, true);

        if (StringUtils.isNotBlank(response)) {
          // Extract items from response using source node name
          JSONArray items = null;
          // If the named node is absent, getJSONArray throws to the outer catch, and every item
          // gathered from earlier pages of this table is dropped without output.
          if (StringUtils.isNotBlank(tabCfg.getSourceNodeName())) {
            JSONObject responseJson = new JSONObject(response);
            items = responseJson.getJSONArray(tabCfg.getSourceNodeName());
          } else {
            // Guard: ensure response is actually a JSON array before parsing
            if (!response.trim().startsWith("[")) {
              AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
                  "]::fetchTabularFromListAPI()::Unexpected non-array response for path " + nextPageUrl);
              break;
            }
            items = new JSONArray(response);
          }

          // Accumulate items and get the next page path, if any
          nextPageUrl = OracleCloudUtil.accumulatePageItems(items, allItems, fetchProps, listUriPath);

          // Stops paging once the record limit is reached, even if another page exists.
          if (allItems.length() >= maxRecords) {
            nextPageUrl = null;
          }
        } else {
          // A blank reply ends paging; items from earlier pages are still emitted.
          AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
              "]::fetchTabularFromListAPI()::Error response for path " + nextPageUrl);
          break;
        }
      }

      // Logged at info level whenever the loop ended with the page or record count at its limit.
      if (page >= maxPages || allItems.length() >= maxRecords) {
        AMLog.logCloudMonitorInfo("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
            "]::fetchTabularFromListAPI()::Hit pagination limit (pages=" + page + "/" + maxPages +
            ", records=" + allItems.length() + "/" + maxRecords + ") for table " + tableName);
      }

      // An empty result writes no table block at all, whereas GET_API with an empty array writes a
      // header-only block.
      if (allItems.length() > 0) {
        buildTabularOutput(tableName, tabCfg, allItems);
      }
    } catch (Exception e) {
      AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
          "]::fetchTabularFromListAPI()::Error::" + e.getMessage());
    }
  }


  /**
   * Fetches tabular data from subnodes present in the primary Get API response.
   */
  private void fetchTabularFromGetResponse(String tableName, OracleCloudFWTabularConstants tabCfg,
      JSONObject jsonResponse) {
    try {
      String subNodeName = tabCfg.getSourceNodeName();
      // An absent subnode produces no table block.
      if (jsonResponse.has(subNodeName)) {
        JSONArray items = jsonResponse.getJSONArray(subNodeName);
        buildTabularOutput(tableName, tabCfg, items);
      }
    } catch (Exception e) {
      AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
          "]::fetchTabularFromGetResponse()::Error::" + e.getMessage());
    }
  }


  /**
   * Builds tabular output in the standard format:
   * <pre>
   * &lt;--table X starts--&gt;
   * ColumnX|ColumnY|ColumnZ
   * value1|value2|value3|
   * &lt;--table X ends--&gt;
   * </pre>
   * Supports tableValuesConfig with an optional second element for custom value processing.
   */
  private void buildTabularOutput(String tableName, OracleCloudFWTabularConstants tabCfg, JSONArray items) {
    // Maps each column name to {jsonKey} or {jsonKey, customMethodName}.
    Map<String, String[]> tableValuesConfig = tabCfg.getTableValuesConfig();
    // Column order follows this set. A header with no entry in tableValuesConfig gets "N.D" in
    // every row.
    Set<String> outputTableValues = (tabCfg.getTableHeaders() != null) ? tabCfg.getTableHeaders() : tableValuesConfig.keySet();

    StringBuilder tableOutput = new StringBuilder();
    for (int i = 0; i < items.length(); i++) {
      try {
        // A non-object element throws, so that row is logged and skipped while the other rows are
        // still emitted.
        JSONObject item = items.getJSONObject(i);
        StringBuilder row = new StringBuilder();

        for (String column : outputTableValues) {
          String[] colConfig = tableValuesConfig.get(column);
          if (colConfig != null) {
            String jsonVar = colConfig[0];
            // A missing key or JSON null becomes "N.D". "N.D" is not blank, so a configured custom
            // method still runs on it, unlike in fetchConfigurationMetrics.
            Object value = item.has(jsonVar) ? item.get(jsonVar) : "N.D";
            String strValue = (value != null && !JSONObject.NULL.equals(value)) ? String.valueOf(value) : "N.D";

            // If custom value config exists (second element), process it
            if (colConfig.length > 1 && StringUtils.isNotBlank(colConfig[1])) {
              strValue = getCustomValue(column, strValue, colConfig[1]);
            }
            row.append(strValue);
          } else {
            row.append("N.D");
          }
          // Every value, including the last, is followed by "|". For columns A and B the header is
          // "A|B" and a row is "1|2|".
          row.append("|");
        }
        tableOutput.append(row).append("\n");
      } catch (Exception e) {
        AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
            "]::buildTabularOutput()::Error for row " + i + "::" + e.getMessage());
      }
    }

    // The table name passes through MessageFormat, so quotes or braces in it would be interpreted
    // rather than printed.
    output.append(MessageFormat.format("<--table {0} starts-->", tableName)).append("\n");
    output.append(String.join("|", outputTableValues)).append("\n");
    output.append(tableOutput);
    output.append(MessageFormat.format("<--table {0} ends-->", tableName)).append("\n");
  }


  /**
   * Extracts configuration metrics from JSON response.
   * Configuration metrics are stored in the output AND in {@link #configMetrics}
   * for use by list API templates and custom value calculation.
   */
  private void fetchConfigurationMetrics(JSONObject jsonResponse) {
    // Every configured metric produces exactly one output line and one configMetrics entry,
    // because the finally block writes even after an exception.
    for (Map.Entry<String, String[]> entry : fwConstants.getConfigurationMetrics().entrySet()) {
      String confName = entry.getKey();
      String value = null;
      try {
        String[] confDetails = entry.getValue();
        String jsonPath = confDetails[0];
        // The optional second element names a CustomValueCalculator method.
        String customValueConf = (confDetails.length > 1) ? confDetails[1] : "";

        // A missing path gives null, which becomes "N.D" in the finally block.
        Object obj = CloudUtility.getValueFromJSONPath(jsonResponse, jsonPath);
        value = (obj != null) ? obj.toString() : null;

        // Custom calculation runs only on non-blank raw values.
        if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(customValueConf)) {
          value = getCustomValue(confName, value, customValueConf);
        }
      } catch (Exception e) {
        AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
            "]::fetchConfigurationMetrics()::Error for metric " + confName + "::Exception::" + e.getMessage());
      } finally {
        if (StringUtils.isBlank(value)) {
          value = "N.D";
        }
        // configMetrics keeps insertion order and is handed live to calculators, so a calculator
        // sees the metrics that were processed before its own.
        configMetrics.put(confName, value);
        output.append(confName).append("=").append(value).append("\n");
      }
    }
  }


  /**
   * Invokes the custom value calculation method from {@link CustomValueCalculator}.
   */
  private String getCustomValue(String confName, String value, String customValueCalcMethod) {
    if (StringUtils.isNotBlank(customValueCalcMethod)) {
      try {
        // A new calculator is built per call, holding the metric name, raw value, monitor type,
        // resource id, poll properties and the live configMetrics map.
        CustomValueCalculator customValCalculator = new CustomValueCalculator(confName, value, monitorType, resourceId, this.monitorProps, this.configMetrics);
        // Only a public no-argument method is found. An unknown name throws NoSuchMethodException,
        // which is logged, and the raw value is kept.
        java.lang.reflect.Method method = customValCalculator.getClass().getMethod(customValueCalcMethod);
        Object calculatedVal = method.invoke(customValCalculator);
        // A null result also keeps the raw value.
        return (calculatedVal != null) ? calculatedVal.toString() : value;
      } catch (Exception e) {
        AMLog.logCloudMonitorDebug("OracleCloudFrameworkDC::" + monitorType + "[" + resourceId +
            "]::getCustomValue()::Error invoking '" + customValueCalcMethod + "' for metric " + confName +
            "::Exception::" + e.getMessage());
        return value;
      }
    }
    return value;
  }


  /**
   * Handles the case when the primary Get API fails.
   * Determines if resource is terminated/not found and applies appropriate error handling.
   */
  private void handleResourceNotFound(Properties properties) {
    // Unavailable by default; only the Stop action below resets it.
    availability = "1";
    String errorCode = properties.getProperty("oracle_cloud_error_message");

    // These error codes are matched case-insensitively; any other code goes to the generic branch.
    if ("NotFound".equalsIgnoreCase(errorCode) ||
        "NotAuthorizedOrNotFound".equalsIgnoreCase(errorCode)) {
      // Uses the display name from FW_MONITOR_TYPES_DISPLAY_NAME when one exists, otherwise the
      // raw monitor type.
      String failedMsg = FormatUtil.getString("am.oci.fw.terminated.resource",
          new String[]{OracleCloudConstants.FW_MONITOR_TYPES_DISPLAY_NAME.has(monitorType)
              ? OracleCloudConstants.FW_MONITOR_TYPES_DISPLAY_NAME.get(monitorType).getAsString() : monitorType});
      String actionOnTerminated = properties.getProperty("ActionOnTerminatedResources");
      // When the property is unset, the action defaults to "Alert".
      actionOnTerminated = (actionOnTerminated != null) ? actionOnTerminated : "Alert";
      // Stop reports the monitor as available and writes monitorError code 5 with an empty
      // message, an information error code and a health message. Both Stop and Alert still append
      // the terminated-resource message.
      if ("Stop".equals(actionOnTerminated)) {
        availability = "0";
        output.append("monitorError").append("=")
            .append(5).append("##").append("\n");
        output.append("custom_dc_error_code").append("=")
            .append("information").append("\n");
        output.append("script_health_message").append("=")
            .append(FormatUtil.getString("am.webclient.oci.stop.alerts.enabled")).append("\n");
      } else {
        output.append("monitorError").append("=")
            .append(1).append("##")
            .append(failedMsg).append("\n");
      }
      output.append("custom_dc_error_message").append("=")
          .append(failedMsg).append("\n");
    } else {
      // For other failures a message is written only if "error" is non-blank; otherwise
      // availability is 1 with no message.
      String error = properties.getProperty("error");
      if (StringUtils.isNotBlank(error)) {
        output.append("monitorError").append("=")
            .append(1).append("##")
            .append(error).append("\n");
        output.append("custom_dc_error_message").append("=")
            .append(FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[]{limitErrorMessage(error)})).append("\n");
      }
    }
  }


  /**
   * Keeps the first 200 characters, so a 250-character message shrinks to 200; null and shorter
   * strings are returned as they are.
   */
  private static String limitErrorMessage(String errorMsg) {
    return (errorMsg != null && errorMsg.length() > ERROR_MAX_LENGTH) ? errorMsg.substring(0, ERROR_MAX_LENGTH) : errorMsg;
  }

}
