/*
 * Two calls that share only the resourceid. discover checks its form fields, picks the monitor
 * types and packs everything into a Properties object for
 * WEBMonitorDiscoveryUtil.discoverMonitors, then answers with the id and the chosen types. status
 * reads a per-id file under the webnms.rootdir folder and returns its JSON object. Inside
 * discover, parameter validation runs before the discovery permission check, so a malformed
 * request gets 400 even where discovery is not allowed.
 */
package com.me.apm.common.api.v3.controller;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.utils.client.WEBMonitorDiscoveryUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * The discovery of the web monitors of a site (WEBMonitorDiscoveryUtil): POST
 * /api/v3/web-monitors/discovery starts it for a URL (form: url, resourceid of the monitor or
 * group the discovery is kept under, and optionally displayname, groupName, parentHaid and
 * monitors, a comma list of ssl, dns, wpa, brm, wcm); GET /api/v3/web-monitors/discovery/{resourceid}
 * answers the status of each monitor type (in_progress, success with its resourceid, or failure
 * with its error).
 */
@Path("/web-monitors/discovery")
@Produces(MediaType.APPLICATION_JSON)
public class WebMonitorDiscoveryController {

    /**
     * Sets the order of the default selection and is the allowed set for an explicit monitors
     * field. An explicit item is matched exactly after trimming, so "SSL" in capitals answers 400.
     */
    private static final List<String> TYPES = Arrays.asList("ssl", "dns", "wpa", "brm", "wcm"); // No I18N

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response discover(@FormParam("url") String url, @FormParam("resourceid") String resourceId, @FormParam("displayname") String displayName,
            @FormParam("groupName") String groupName, @FormParam("parentHaid") String parentHaid, @FormParam("monitors") String monitors) throws APMAPIException {
        // A missing or empty parentHaid is accepted and simply not passed on, while a non-empty
        // one must be a numeric id, so "12a" answers 400.
        if (!isWebURL(url) || !isId(resourceId) || (parentHaid != null && !parentHaid.isEmpty() && !isId(parentHaid))) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
        }
        List<String> types = new ArrayList<>();
        if (monitors == null || monitors.trim().isEmpty()) {
            for (String type : TYPES) {
                // The web page analyzer is discovered only where it is allowed.
                if (!"wpa".equals(type) || WEBMonitorDiscoveryUtil.isWPADiscoveryAllowed()) { // No I18N
                    // Types are added in TYPES order, so the default answer lists them as ssl,
                    // dns, wpa, brm, wcm, less wpa where it is not allowed.
                    types.add(type);
                }
            }
        } else {
            // Explicit types keep request order and any duplicates, so " ssl,dns " gives [ssl,
            // dns]. An empty item, as in "ssl,,dns", trims to "" and answers 400.
            for (String type : monitors.split(",")) {
                if (!TYPES.contains(type.trim())) {
                    throw new APMAPIException(Response.Status.BAD_REQUEST, APMAPIErrorCodesImpl.INVALID_REQUEST_PARAMS);
                }
                types.add(type.trim());
            }
        }
        if (!WEBMonitorDiscoveryUtil.isWebMonitorDiscoveryAllowed()) {
            throw new APMAPIException(Response.Status.FORBIDDEN, "WEB_MONITOR_DISCOVERY_NOT_ALLOWED", "am.webclient.api.code.web_monitor_discovery_not_allowed"); // No I18N
        }
        Properties props = new Properties();
        props.setProperty("url", url.trim());
        props.setProperty("resourceid", resourceId.trim());
        if (displayName != null && !displayName.trim().isEmpty()) {
            props.setProperty("displayname", displayName.trim());
        }
        if (groupName != null && !groupName.trim().isEmpty()) {
            props.setProperty("groupName", groupName.trim());
        }
        if (parentHaid != null && !parentHaid.isEmpty()) {
            props.setProperty("parentHaid", parentHaid);
        }
        // Stored with put because the value is a String[]. Properties.getProperty returns null for
        // a non-String value, so this key must be read with get.
        props.put("monitorsToDiscover", types.toArray(new String[0]));
        AMLog.debug("WebMonitorDiscoveryController :: discovery of " + url + " for " + resourceId + " :: " + types);
        new WEBMonitorDiscoveryUtil().discoverMonitors(props);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("resourceid", resourceId.trim());
        data.put("monitors", types);
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(data);
        // The 202 answer carries only the trimmed id and the type list; per-type results are read
        // later through status.
        return Response.status(Response.Status.ACCEPTED).entity(response).build();
    }

    @GET
    @Path("{resourceid}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN"})
    public Response status(@PathParam("resourceid") String resourceId) throws APMAPIException {
        String text = null;
        if (isId(resourceId)) {
            try {
                // The path is built from the path value as given. For 3000001 it is
                // <rootdir>/discovery/URL/3000001_discoverystatus.js.
                File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_DISCOVERY_FOLDER, System.getProperty("webnms.rootdir") + File.separator
                        + "discovery" + File.separator + "URL" + File.separator + resourceId + "_discoverystatus.js", true); // No I18N
                // each update of the discovery rewrites the whole file (emptied first), so an empty read is taken again
                for (int i = 0; i < 20 && file.exists() && (text == null || text.isEmpty()); i++) {
                    // The first read runs at once and each later one after 50 ms, so there are at
                    // most 20 reads and about 950 ms of sleeping. The loop also stops as soon as
                    // the file is missing or a non-empty text has been read.
                    Thread.sleep(i == 0 ? 0 : 50);
                    text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                }
            } catch (Exception e) {
                // Any failure, including an interrupted sleep, is only logged and ends in the 404
                // below.
                AMLog.debug("WebMonitorDiscoveryController :: status of " + resourceId + " :: " + e.getMessage());
            }
        }
        // A non-numeric id, a missing file and a file still empty after every read all answer this
        // same 404.
        if (text == null || text.isEmpty()) {
            throw new APMAPIException(Response.Status.NOT_FOUND, "DISCOVERY_NOT_FOUND", "am.webclient.api.code.discovery_not_found"); // No I18N
        }
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        // toMap turns nested JSON objects and arrays into Maps and Lists, so the response writer
        // serializes plain collections.
        response.setData(new JSONObject(text).toMap());
        return Response.ok(response).build();
    }

    private static boolean isWebURL(String url) {
        try {
            URI uri = URI.create(url.trim());
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && uri.getHost() != null; // No I18N
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isId(String value) {
        // Accepts one to eighteen digits after trimming, so every accepted value fits in a long.
        // Signs, inner spaces and empty text all fail.
        return value != null && value.trim().matches("[0-9]{1,18}");
    }
}
