package com.calvodex.apm.cloud.api.v3.util;

import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shapes the cloud API's answers. */
public class CloudAPIUtility {

    /**
     * The services of a cloud with their "displayName" (an i18n key) resolved to its text, in
     * lists and maps at any depth.
     */
    @SuppressWarnings("unchecked")
    public static Object resolveDisplayNames(Object services, String user) {
        if (services instanceof List) {
            List<Object> resolved = new ArrayList<>();
            for (Object service : (List<Object>) services) {
                resolved.add(resolveDisplayNames(service, user));
            }
            return resolved;
        }
        if (services instanceof Map) {
            Map<String, Object> resolved = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) services).entrySet()) {
                Object value = e.getValue();
                if ("displayName".equals(e.getKey()) && value instanceof String) {
                    resolved.put(e.getKey(), FormatUtil.getString((String) value));
                } else {
                    resolved.put(e.getKey(), resolveDisplayNames(value, user));
                }
            }
            return resolved;
        }
        return services;
    }

    /**
     * Adds the rows of an AWS account query (region, vpc id/name/resource id, subnet id/name, ENI
     * id/name) to region -> "vpcid (vpcname)" -> "subnetid (subnetname)" -> ENIs, and the VPCs'
     * resource ids by VPC key.
     */
    public static void processAwsAccountRow(ResultSet rs, Map<String, Map<String, Map<String, List<String>>>> hierarchy,
            Map<String, Long> vpcResourceIds) throws Exception {
        while (rs.next()) {
            String region = rs.getString("region");
            String vpcKey = label(rs.getString("vpcid"), rs.getString("vpcname"));
            vpcResourceIds.put(vpcKey, rs.getLong("vpcresourceid"));
            Map<String, List<String>> subnets = hierarchy.computeIfAbsent(region, k -> new LinkedHashMap<>())
                    .computeIfAbsent(vpcKey, k -> new LinkedHashMap<>());
            String subnetId = rs.getString("subnetid");
            if (subnetId == null) {
                continue;
            }
            List<String> enis = subnets.computeIfAbsent(label(subnetId, rs.getString("subnetname")), k -> new ArrayList<>());
            String eniId = rs.getString("eniid");
            if (eniId != null) {
                String eni = label(eniId, rs.getString("eniname"));
                if (!enis.contains(eni)) {
                    enis.add(eni);
                }
            }
        }
    }

    private static String label(String id, String name) {
        return (name == null || name.isEmpty() || name.equals(id)) ? id : id + " (" + name + ")";
    }
}
