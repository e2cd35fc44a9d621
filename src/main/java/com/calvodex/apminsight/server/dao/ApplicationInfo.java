package com.calvodex.apminsight.server.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * An application with its instances. The counts follow the instances added.
 */
public class ApplicationInfo {

    private final long applicationId;
    private final String applicationName;
    private final Map<Long, InstanceInfo> instances = new LinkedHashMap<Long, InstanceInfo>();

    public ApplicationInfo(long applicationId, String applicationName) {
        this.applicationId = applicationId;
        this.applicationName = applicationName;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Adds the instance and returns true; an instance whose id is already present is not added
     * again and gives false.
     */
    public synchronized boolean addInstance(InstanceInfo iInfo) {
        if (iInfo == null || instances.containsKey(iInfo.getInstanceId())) {
            return false;
        }
        instances.put(iInfo.getInstanceId(), iInfo);
        return true;
    }

    public synchronized InstanceInfo[] getInstances() {
        return instances.values().toArray(new InstanceInfo[instances.size()]);
    }

    /**
     * Ids in the order the instances were added.
     */
    public synchronized Long[] getInstanceIds() {
        return instances.keySet().toArray(new Long[instances.size()]);
    }

    /**
     * Null when the instance does not belong to this application.
     */
    public synchronized InstanceInfo getInstanceInfoById(Long instanceId) {
        return instanceId == null ? null : instances.get(instanceId);
    }

    public synchronized int getInstanceCount() {
        return instances.size();
    }

    /**
     * Number of distinct hosts the instances run on.
     */
    public synchronized int getHostCount() {
        Set<String> hosts = new HashSet<String>();
        for (InstanceInfo iInfo : instances.values()) {
            hosts.add(iInfo.getHost());
        }
        return hosts.size();
    }

    /**
     * The application and its instances as JSON text, the form kept in the per-user cache of
     * application details.
     */
    public synchronized String getDataAsJSONStringForCache() {
        JSONObject json = new JSONObject();
        json.put("applicationId", applicationId);
        json.put("applicationName", applicationName);
        List<JSONObject> instanceList = new ArrayList<JSONObject>();
        for (InstanceInfo iInfo : instances.values()) {
            JSONObject ins = new JSONObject();
            ins.put("instanceId", iInfo.getInstanceId());
            ins.put("instanceName", iInfo.getInstanceName());
            ins.put("host", iInfo.getHost());
            ins.put("port", iInfo.getPort());
            ins.put("type", iInfo.getiType().name());
            ins.put("agentVersion", iInfo.getAgentVersion());
            ins.put("hostId", iInfo.getHostId());
            ins.put("hostLicensed", iInfo.isHostLicensed());
            ins.put("licenseId", iInfo.getLicenseId());
            ins.put("vmHost", iInfo.getVMHost());
            ins.put("ipAddress", iInfo.getIpAddress());
            ins.put("serviceVersion", iInfo.getServiceVersion());
            ins.put("cloudType", iInfo.getCloudType());
            ins.put("cloudIns", iInfo.isCloudIns());
            instanceList.add(ins);
        }
        JSONArray array = new JSONArray();
        array.addAll(instanceList);
        json.put("instances", array);
        return json.toJSONString();
    }
}
