/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * a client of a ServiceNow instance's REST Table API, signing in with the user name and password
 * of the settings (Basic) or with an OAuth access token (Bearer). It reads the fields of the
 * incident table from the dictionary (sys_dictionary).
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;

public class ServiceNowService {
    private static final int TIMEOUT_MILLIS = 60000;

    private final TPIServiceFactoryModel model;
    private ProxyProps proxyProps = null;

    public ServiceNowService(TPIServiceFactoryModel model) {
        this.model = model;
    }

    /**
     * Sends the requests through this proxy from now on (except to its excluded hosts).
     */
    public void initializeHTTPClient(ProxyProps proxyProps) {
        this.proxyProps = proxyProps;
    }

    /**
     * The incident fields, signing in with the settings' user name and password.
     */
    public TPIModelList<TPIRequestCustomFields> getIncidentCustomFields() throws IOException {
        TPISettings s = model.getTpiSettings();
        String basic = Base64.getEncoder().encodeToString(
                ((s.getUserName() == null ? "" : s.getUserName()) + ":" + (s.getPassword() == null ? "" : s.getPassword()))
                        .getBytes(StandardCharsets.UTF_8));
        return readIncidentFields("Basic " + basic);
    }

    /**
     * The incident fields, signing in with an OAuth access token.
     */
    public TPIModelList<TPIRequestCustomFields> getIncidentCustomFields(String accessToken) throws IOException {
        return readIncidentFields("Bearer " + accessToken);
    }

    private TPIModelList<TPIRequestCustomFields> readIncidentFields(String authorization) throws IOException {
        TPISettings s = model.getTpiSettings();
        String base = s.getServerURL();
        if (base == null) {
            throw new IOException("No ServiceNow URL configured");
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String query = URLEncoder.encode("name=incident^elementISNOTEMPTY", StandardCharsets.UTF_8);
        URL url = new URL(base + "api/now/table/sys_dictionary?sysparm_query=" + query
                + "&sysparm_fields=element,column_label,internal_type,mandatory");
        HttpURLConnection con = (HttpURLConnection) url.openConnection(proxyFor(url.getHost()));
        con.setConnectTimeout(TIMEOUT_MILLIS);
        con.setReadTimeout(TIMEOUT_MILLIS);
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Authorization", authorization);
        if (proxyProps != null && proxyProps.getUserName() != null) {
            String pa = Base64.getEncoder().encodeToString((proxyProps.getUserName() + ":"
                    + (proxyProps.getPassword() == null ? "" : proxyProps.getPassword())).getBytes(StandardCharsets.UTF_8));
            con.setRequestProperty("Proxy-Authorization", "Basic " + pa);
        }
        int status = con.getResponseCode();
        String body = read(status >= 400 ? con.getErrorStream() : con.getInputStream());
        if (status != 200) {
            log("ServiceNow answered " + status + " for the incident fields: " + body);
            throw new IOException("ServiceNow answered " + status + " for " + url);
        }
        JSONArray result = new JSONObject(body).getJSONArray("result");
        TPIModelList<TPIRequestCustomFields> list = new TPIModelList<TPIRequestCustomFields>();
        for (int i = 0; i < result.length(); i++) {
            list.add(new TPIRequestCustomFields(result.getJSONObject(i)));
        }
        return list;
    }

    private Proxy proxyFor(String host) {
        if (proxyProps == null || proxyProps.getHost() == null) {
            return Proxy.NO_PROXY;
        }
        String h = host.toLowerCase();
        for (String ex : proxyProps.getExcludedHosts()) {
            String e = ex.trim().toLowerCase();
            if (e.length() == 0) {
                continue;
            }
            if (e.startsWith("*")) {
                e = e.substring(1);
            }
            if (e.startsWith(".") ? h.endsWith(e) || h.equals(e.substring(1)) : h.equals(e)) {
                return Proxy.NO_PROXY;
            }
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProps.getHost(), proxyProps.getPort()));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return buf.toString(StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private void log(String msg) {
        Logger l = model.getTpilogerr();
        if (l != null) {
            l.log(Level.WARNING, msg);
        }
    }
}
