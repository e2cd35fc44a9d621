/*
 * Collects data for REST API monitors in two phases, discovery and polling, and hands the HTTP
 * work to RestAPIEUMDataCollector. Discovery (discover, which calls CheckAuthentication) checks
 * the timeout and OAuth settings before calling the EUM collector, then rewrites any non-200 error
 * text. Polling (callMain) adds proxy, log-level and OAuth properties to the arguments and runs a
 * collection. On a 400, 403 or 404 with OAuth credentials it refreshes the token and collects once
 * more, then builds the result string. It also stores the raw response and turns it into
 * attributes through XSLT or a JSON schema. The static xsltOrJSONModifiedResIDs set is filled by
 * updateXsltOrJSONModifiedResIDs and emptied entry by entry in checkAndUpdateAPIResponse, which
 * links schema edits to the next poll.
 */
package com.adventnet.appmanager.server.restapi.datacollection;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.server.wsm.datacollection.WSMDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.restapi.datacollection.RestAPIEUMDataCollector;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Serves both as the custom data collector (callMain) and as the discovery step (discover) for the
 * same monitor type; both paths prepare the same Properties keys before calling
 * RestAPIEUMDataCollector.
 */
public class RestAPIDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Resource IDs, stored as text, whose XSLT or JSON schema changed since their last poll; the
     * value is the time of the change and is never read here.
     */
    public static Properties xsltOrJSONModifiedResIDs = new Properties();

    /**
     * Discovery and authentication checking are the same operation, so this just forwards to
     * CheckAuthentication.
     */
    @Override
    public Properties discover(Properties props) {
	return CheckAuthentication(props);
    }

    /**
     * Returns true only when the global "useproxy" setting is on and neither the URL host nor its
     * canonical name is matched by HTTPConnection.matchNonProxy. A malformed URL or any other
     * error gives false, so the request goes direct.
     */
    private boolean isProxyRequired(String api) {
	boolean isProxyReq = DBUtil.getGlobalConfigValueasBoolean("useproxy");
	try {

	    String urlhostname = new URL(api).getHost();
	    String fqdnHostName = urlhostname;
	    // If the DNS lookup fails, fqdnHostName keeps the raw host, so the non-proxy check simply
	    // runs twice on the same name.
	    try {
		fqdnHostName = InetAddress.getByName(urlhostname)
		        .getCanonicalHostName();
	    } catch (Exception ee) {
		ee.printStackTrace();
	    }
	    AMLog.info("RestAPIDataCollector : isProxyRequired : API Host =====>"
	            + urlhostname + " getCanonicalHostName ======>"
	            + fqdnHostName + " For URL ===> " + api);
	    if (isProxyReq
	            && !HTTPConnection.matchNonProxy(urlhostname.trim()
	                    .toLowerCase())
	            && !HTTPConnection.matchNonProxy(fqdnHostName.trim()
	                    .toLowerCase())) {
		return true;
	    } else {
		return false;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Each schema line has the form "attrName::path" and yields one map entry. For example, the
     * response {"data":{"items":[{"id":5}]}} with the line "Count::data.items[0].id" walks data,
     * then element 0 of items, then id, and puts Count=5.
     */
    private HashMap parseJSON(String response, String jsonSchema) {

	response = response.trim();
	jsonSchema = jsonSchema.trim();
	// An empty or whitespace-only schema still gives one line, and a line without "::" makes
	// attrVals[1] throw out of this method to the caller.
	String[] jsonSchemas = jsonSchema.split("\n");
	HashMap attrMap = new HashMap();
	JSONArray jsonArray = new JSONArray();
	JSONObject jsonObject = new JSONObject();

	for (String schema : jsonSchemas) {
	    String[] attrVals = schema.split("::");
	    schema = attrVals[1];
	    // The response is parsed again for every schema line because the walk below replaces
	    // jsonObject, so each path has to start from the root.
	    try {
		// A top-level array picks the element named by a leading "[n]" in the path, otherwise
		// element 0. An empty or unparsable response falls into the catch and leaves an empty
		// object, so every attribute becomes "".
		if (response.charAt(0) == '['
		        && response.charAt(response.length() - 1) == ']') {
		    jsonArray = new JSONArray(response);
		    if (schema.charAt(0) == '[') {
			int index = Integer.parseInt(schema.substring(1,
			        schema.indexOf(']')));
			jsonObject = jsonArray.getJSONObject(index);
		    } else {
			jsonObject = jsonArray.getJSONObject(0);
		    }
		} else {
		    jsonObject = new JSONObject(response);
		}
	    } catch (Exception e) {
		e.printStackTrace();
		jsonObject = new JSONObject();
		AMLog.debug("[RestAPIDataCollector][parseJSON] Error while parsing response :"
		        + response);
	    }

	    // A key that itself contains a dot must be written with "_sep_" in the schema, because the
	    // path is split on every dot.
	    String[] schemaKeys = schema.split("\\.");
	    String endRes = "";
	    for (String key : schemaKeys) {
		if (key != null && key.contains("_sep_")) {
		    AMLog.info("[RestAPIDataCollector][parseJSON] Replacing _sep_ with dot(.) : "
		            + key);
		    key = key.replaceAll("_sep_", ".");
		}

		// "key[n]" steps into element n of array key. An index out of range is only logged and
		// leaves jsonObject where it was.
		if (key.contains("[")) {
		    int index = Integer.parseInt(key.substring(key
		            .indexOf('[') + 1, key.indexOf(']')));
		    String arrKey = key.substring(0, key.indexOf('['));
		    if (jsonObject.has(arrKey)) {
			try {
			    jsonArray = jsonObject.getJSONArray(arrKey);
			    jsonObject = jsonArray.getJSONObject(index);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		} else if (jsonObject.has(key)) {
		    // Nested objects are walked into. When the value is not an object, getJSONObject
		    // throws and the value is kept as text, so only a scalar (or array text) at the end of
		    // the path produces a value.
		    try {
			jsonObject = jsonObject.getJSONObject(key);
		    } catch (Exception e) {
			try {
			    endRes = String.valueOf(jsonObject.get(key));
			} catch (org.json.JSONException je) {
			    je.printStackTrace();
			}
		    }
		}
	    }
	    // endRes stays "" when the path never reaches a non-object value.
	    attrMap.put(attrVals[0], endRes);
	}
	return attrMap;
    }

    /**
     * Stores the latest response and turns it into monitor attributes using the XSLT or JSON
     * schema saved for the resource. A resource with no row gets one inserted with empty XSLT and
     * schema, so its first poll produces no attributes.
     */
    private void checkAndUpdateAPIResponse(String resID, String htmlResp,
	    long collTime, String respType) {

	PreparedStatement ps = null;
	PreparedStatement insQuery = null;
	ResultSet rs = null;
	try {
	    ps = AMConnectionPool
	            .getPreparedStatement("select RESPONSE,XSLTINPUT,JSONSCHEMA from AM_RESTAPI_DETAILS where RESOURCEID=?");
	    // A non-numeric resID throws here and is caught below, so nothing is stored for it.
	    ps.setInt(1, Integer.parseInt(resID));
	    rs = ps.executeQuery();
	    if (rs.next()) {
		insQuery = AMConnectionPool
		        .getPreparedStatement("update AM_RESTAPI_DETAILS set RESPONSE=? where RESOURCEID=?");
		insQuery.setString(1, htmlResp);
		insQuery.setInt(2, Integer.parseInt(resID));
		insQuery.executeUpdate();

		String xsltInput = rs.getString(2);
		String jsonSchema = rs.getString(3);
		HashMap attrMap = new HashMap();
		// XSLT runs only for XML responses whose stored XSLT contains "?xml"; JSON parsing runs
		// only for JSON responses with a non-empty schema; any other case leaves attrMap empty.
		if ("XML".equalsIgnoreCase(respType) && xsltInput!=null && !"".equals(xsltInput) && xsltInput.contains("?xml")) {
			try {
				attrMap = WSMDataCollector.transformXML(htmlResp,
						xsltInput);
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.debug("[RestAPIDataCollector][checkAndUpdateAPIResponse] : got error - XSL Tranformation error for resourceid" + resID);
			}
		} else if ("JSON".equalsIgnoreCase(respType) && jsonSchema != null && !"".equals(jsonSchema)) {
			try {
				attrMap = parseJSON(htmlResp, jsonSchema);
			} catch (Exception ex) {
				ex.printStackTrace();
				AMLog.debug("[RestAPIDataCollector][checkAndUpdateAPIResponse]: got error - JSON processing error for resourceid" + resID);
			}
		}
		try {
			// Runs even with an empty attrMap, so a failed or skipped extraction still reaches the
			// attribute step for this collection time.
			WSMDataCollector.addXSLTAttributes(68502L, attrMap, resID,
					collTime, "RESTAPIMonitor",
					"AM_RestAPI_MinMaxAvgData");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("[RestAPIDataCollector][checkAndUpdateAPIResponse] Erro during attribute creation for resourceid : "
					+ resID + " with attrMap :" + attrMap);
		}
		//As a part XSLT and JSONSchema modified User resources the older the attributes which are no longer need to be monitored have to be deleted in Monitor
		if(xsltOrJSONModifiedResIDs.remove(resID) != null) {
			WSMDataCollector.modifyExistingXSLTAttributes(attrMap, resID);
		}
	    } else {
		insQuery = AMConnectionPool
		        .getPreparedStatement("insert into AM_RESTAPI_DETAILS (RESOURCEID,RESPONSE,XSLTINPUT,JSONSCHEMA) values (?,?,?,?)");
		insQuery.setInt(1, Integer.parseInt(resID));
		insQuery.setString(2, htmlResp);
		insQuery.setString(3, "");
		insQuery.setString(4, "");
		insQuery.execute();
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    // Statements and result set are closed in the finally block so that a failed query or
	    // update still releases them.
	    AMConnectionPool.closeResultSet(rs);
	    AMConnectionPool.closePreparedStatement(insQuery);
	    AMConnectionPool.closePreparedStatement(ps);
	}
    }

    /**
     * Replaces the custom_dc_error_message attribute of the first DC element with that text
     * formatted through FormatUtil with failedStr as the argument. Any failure, such as no DC
     * element or no such attribute, returns xmlData unchanged.
     */
    private String updateErrorMsg(String xmlData, String failedStr) {
	try {
	    DocumentBuilderFactory docFactory = DocumentBuilderFactory
	            .newInstance();
	    // no DOCTYPE, so no external entities are resolved
	    docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	    InputSource is = new InputSource(new StringReader(xmlData));
	    Document doc = docBuilder.parse(is);

	    Node dcNode = doc.getElementsByTagName("DC").item(0);
	    NamedNodeMap attrMap = dcNode.getAttributes();
	    Node attr = attrMap.getNamedItem("custom_dc_error_message");
	    String errMsg = attr.getNodeValue();
	    attr.setNodeValue(FormatUtil.getString(errMsg, new String[] {failedStr}));

	    DOMSource domSource = new DOMSource(doc);
	    StringWriter writer = new StringWriter();
	    StreamResult result = new StreamResult(writer);
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    transformer.transform(domSource, result);
	    return writer.toString();
	} catch (Exception e) {
	    AMLog.debug("[RestAPIDataCollector][updateErrorMsg]Error while updating error msg ");
	    e.printStackTrace();
	}
	return xmlData;
    }

    /**
     * The start time ct goes into args and is later passed as the collection time for the stored
     * attributes, so both record the same moment.
     */
    @Override
    public String callMain(Properties args) {
	long ct = System.currentTimeMillis();
	args.put("ct", ct);
	StringBuffer apiData = new StringBuffer();
	String resourceID = (String) args.get("resourceid");
	// Without a resource ID nothing is requested; the caller gets key=value lines that mark the
	// script unavailable with an error code.
	if (resourceID == null || resourceID.length() == 0) {
	   
	    apiData.append("script_availability=0\n");
	    apiData.append("script_message=Resource ID is not available\n");
	    apiData.append("custom_dc_error_message=Resource ID is not available\n");
	    apiData.append("custom_dc_error_code=error\n");

	    return apiData.toString();
	}
	if (isProxyRequired((String) args.get("API"))) {
	    Properties proxyprop = ProxyUtil.getProxyProps(true);
	    args.put("proxyprop", proxyprop);
	    args.put("isProxyRequired", true);
	} else {
	    args.put("isProxyRequired", false);
	}
	// Only log level 4 switches on logging ("1") in the EUM collector.
	if (AMLog.getLogLevel() == 4) {
	    args.put("log", "1");
	} else {
	    args.put("log", "0");
	}
	// check if the selected from DB is OAuth
	if ("oauth".equalsIgnoreCase((String) args.get("CredentialDetails"))
	        && args.get("OAuthVal") != null
	        && ((String) args.get("OAuthVal")).length() > 0) {

	    OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
	    Properties oauthProps = new Properties();
	    // OAuthVal must be numeric here; the parse is outside any try, so bad text makes callMain
	    // throw.
	    long providerID = Long.parseLong((String) args.get("OAuthVal"));
	    oauthProps = oauthUtil.getOAuthProps(providerID);
	    args.putAll(oauthProps);
	}

	RestAPIEUMDataCollector apiEUMDC = new RestAPIEUMDataCollector();
	HashMap hm = apiEUMDC.startDatacollection(args);
	// htmlContent and, below, responseCode are removed from hm so that they do not end up in the
	// result string built from it.
	String xmlData = (String) hm.get("xmlResponse");
	String htmlResp = (String) hm.remove("htmlContent");

	// When the API returns 400, 403 or 404 with OAuth credentials we refresh the Access token and collect again
        try {
            String respCode = (String) hm.remove("responseCode");
            // The null check comes second, but "".equalsIgnoreCase(null) is false, so a missing
            // code is still skipped before parseInt.
            if(!"".equalsIgnoreCase(respCode) && respCode != null) {
                int responseCode =  Integer.parseInt(respCode);
                if((responseCode == 400 || responseCode == 404 || responseCode == 403)  && "oauth".equalsIgnoreCase((String) args.get("CredentialDetails"))) {

                    // Only the first provider record returned is used to build the refresh job.
                    JSONArray refreshArray =  OAuthProviderUtil.getOAuthProviderDetails(Integer.parseInt((String) args.get("OAuthVal")));
                    JSONObject refreshObject = refreshArray.getJSONObject(0);
                    OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(refreshObject);
                    Thread t = new Thread(refreshObj);
                    Date date = new Date();
                    String threadName = "OAuthTokenRefresh#"+args.get("resourceid")+"#"+date.toString();
                    t.setName(threadName);
                    AMLog.debug("[RESTAPIDataCollector] Rest API resonse is not 200, going to refresh Access Token for provider with ID: "+args.get("OAuthVal"));
                    t.start();
                    //we wait for the thread to complete but only for a short time of 2 minutes.
                    try {
                        t.join(120000);
                    } catch (Exception e) {
                        AMLog.debug("[RESTAPIDataCollector] Exception while refreshing the access token for the RESTAPI monitor with ResID:"+args.get("resourceid")+" . Error ="+e.getMessage());
                        e.printStackTrace();
                    }
                    // A refresh still running after the wait is interrupted, and collection is
                    // retried whether or not the token was refreshed.
                    if(t.isAlive()) {
                        try {
                            AMLog.debug("[RESTAPIDataCollector] Thread "+threadName+" associated with  RESTAPI monitor with ResID:"+args.get("resourceid")+" is running after timeout. Hence interrupting thread");
                            t.interrupt();
                        } catch(Exception e) {
                            AMLog.debug("[RESTAPIDataCollector] Exception while interuppting thread: "+threadName+" . Error ="+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // The retry result replaces the first one entirely; there is only one retry,
                    // whatever its status.
                    hm = apiEUMDC.startDatacollection(args);
                    hm.remove("responseCode");
                    xmlData = (String) hm.get("xmlResponse");
                    htmlResp = (String) hm.remove("htmlContent");
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
	String failedString = (String) hm.remove("failedString");
	if (failedString != null && !"".equals(failedString)) {
	    try {
		// The formatted message replaces xmlResponse in hm, while xmlData keeps the unformatted
		// text.
		hm.put("xmlResponse", updateErrorMsg(xmlData, failedString));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} 

	// The result is built before the response is stored, so a database failure in the next call
	// does not change the returned data.
	String tableData = AgentUtil.getInstance().getResultString(hm);
	checkAndUpdateAPIResponse(resourceID, htmlResp, ct, args.getProperty("RespType"));

	return tableData;

    }

    /**
     * Timeout must parse as an int; otherwise discovery fails at once with the localized timeout
     * message and nothing is requested.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
	try {
	    try {
		Integer.parseInt((String) props.get("Timeout"));
	    } catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("[RESTAPIDataCollector][discovery] error :"
		        + e.getMessage());
		props.put("authentication", "failed");
		props.put(
		        "error",
		        FormatUtil
		                .getString("am.webclient.rbm.errormessage.timeoutnotnumeric"));
		return props;
	    }

	    long ct = System.currentTimeMillis();
	    props.put("ct", ct);

	    if (isProxyRequired((String) props.get("API"))) {
		Properties proxyprop = ProxyUtil.getProxyProps(true);
		props.put("proxyprop", proxyprop);
		props.put("isProxyRequired", true);
	    } else {
		props.put("isProxyRequired", false);
	    }

	    // check if the selected from DB is OAuth
	    if ("oauth".equalsIgnoreCase((String) props.get("CredentialDetails"))
	            && props.get("OAuthVal") != null
	            && ((String) props.get("OAuthVal")).length() > 0) {
		OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
		Properties oauthProps = new Properties();
		long providerID = Long.parseLong((String) props.get("OAuthVal"));
		oauthProps = oauthUtil.getOAuthProps(providerID);

		// We have to check if the OAuth is set to use Post Method and the
		// selected request type is GET
		// In such a scenario, there is no way to add the access token to
		// a get method
		if (Integer.parseInt(String.valueOf(oauthProps.get("RequestMethod"))) == 2) {
		    if ("GET".equalsIgnoreCase(props.getProperty("Method"))) {
			AMLog.debug("[RESTAPIDataCollector][discovery] error : User is making a GET request to a URL in which the access tokebn has be sent as POST payload.");
			props.put("authentication", "failed");
			props.put(
			        "error",
			        FormatUtil
			                .getString("am.restapi.oauthprovider.method.error"));
			return props;
		    } else if ("POST".equalsIgnoreCase(props.getProperty("Method"))) {
			// we are in the POST method
			// We need to make sure the payload type is FORM, since
			// we dont know how the DC should add the token to JSON
			// or XML payload type
			if (!"FORM".equalsIgnoreCase(props
			        .getProperty("payLoadType"))) {
			    AMLog.debug("[RESTAPIDataCollector][discovery] error : User selected payload type which is not FORM with a OAuth provider which is configured to send authentication params as POST Form data.");
			    props.put("authentication", "failed");
			    props.put(
			            "error",
			            FormatUtil
			                    .getString(
			                            "am.restapi.oauthprovider.payload.error",
			                            new String[] { props
			                                    .getProperty("payLoadType") }));
			    return props;
			}
		    }
		}
		// OAuth properties are merged only after those checks pass, so a rejected setup leaves
		// props without them.
		props.putAll(oauthProps);
	    }

	    RestAPIEUMDataCollector apiEUMDC = new RestAPIEUMDataCollector();
	    props = apiEUMDC.discover(props);
            
            //We have to check if discovery fails with a non-200 response code
            if("failed".equals(props.get("authentication")) && props.get("error") != null && ((String)props.get("error")).contains("Response Code not 200"))
            {
                String errMsg = (String)props.get("error");
                // The error text is expected to start with "<code>-". For example, "404-Response
                // Code not 200" gives "404", so the message begins "404-" plus
                // FormatUtil.getString("404").
                String respCode = errMsg.split("-")[0];
                String httpErrString = "";
                
                // Adding the http error message to rest API response code
                if(Integer.parseInt(respCode) > 0)
                {
                    httpErrString = respCode+"-"+FormatUtil.getString(respCode);
                }
                if("oauth".equalsIgnoreCase((String)props.get("CredentialDetails")))
                {
                    props.put("error",httpErrString + " " +FormatUtil.getString("am.oauthprovider.restapi.4xx.message")+" "+FormatUtil.getString("am.webclient.oauthprovider.restAPITroubleshooting"));
                }
                else
                {
                    props.put("error",httpErrString + " " +FormatUtil.getString("am.webclient.oauthprovider.restAPITroubleshooting"));
                }
            }
	} catch (Exception exp) {
	    exp.printStackTrace();
	    AMLog.debug("[RESTAPIDataCollector][discovery] error :"
	            + exp.getMessage());

	    props.put("authentication", "failed");
	    props.put("error", exp.getMessage());
	}
	return props;
    }

    /**
     * Marks a resource so that its next poll in checkAndUpdateAPIResponse prunes attributes no
     * longer produced by the changed XSLT or JSON schema.
     */
    public static void updateXsltOrJSONModifiedResIDs(long resId) {
	// The key is the resource ID as text (checkAndUpdateAPIResponse removes it by that text), with the current time as the value.
	xsltOrJSONModifiedResIDs.put(String.valueOf(resId),System.currentTimeMillis());
    }
}
