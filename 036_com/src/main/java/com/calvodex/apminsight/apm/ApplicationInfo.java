/*
 * Holds an application's instances plus a map from host name to the ids of the instances on that
 * host. addInstance and removeInstance keep instanceCount and hostCount in step with these
 * collections, while the setters overwrite the counts directly.
 */
package com.calvodex.apminsight.apm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ApplicationInfo implements Cloneable{
    private long applicationId;
	private String applicationName;
	private List<InstanceInfo> instances;
	/**
	 * Each host key maps to the ids of the instances reported on that host, and hostCount equals
	 * the number of keys.
	 */
	private HashMap<String, ArrayList<Long>> hosts;
	private int instanceCount;
	private int hostCount;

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
	 * Creates the list and map on first use, files the instance id under its host, then recomputes
	 * both counts. Adding instances 1 and 2 on "h1" gives instanceCount 2 and hostCount 1; adding
	 * instance 3 on "h2" makes it 3 and 2.
	 */
	public void addInstance(InstanceInfo iInfo) {
		if (instances == null) {
			instances = new ArrayList<InstanceInfo>(4);
		}
		instances.add(iInfo);
		if (hosts == null) {
			hosts = new HashMap<String, ArrayList<Long>>();
		}
		if (!hosts.containsKey(iInfo.getHost())) {
			hosts.put(iInfo.getHost(), new ArrayList<Long>());
		}
		hosts.get(iInfo.getHost()).add(iInfo.getInstanceId());
		instanceCount = instances.size();
		hostCount = hosts.size();
	}

	/**
	 * If the instance is the only one left on its host, the whole host entry is dropped and
	 * hostCount falls; otherwise only its id is removed from that host's list.
	 */
	public void removeInstance(Long instanceId) {
		InstanceInfo iInfo = getInstanceInfoById(instanceId);
		if (hosts.get(iInfo.getHost()).size() <= 1) {
			hosts.remove(iInfo.getHost());
			hostCount = hosts.size();
		} else {
			// instanceId is a Long, so this calls remove(Object) and removes by value, not by
			// index.
			hosts.get(iInfo.getHost()).remove(instanceId);
		}
		instances.remove(iInfo);
		instanceCount = instances.size();
	}

	/**
	 * Replaces only the instance list; hosts, instanceCount and hostCount are left as they were.
	 */
	public void setInstances(InstanceInfo[] instances) {
		this.instances = Arrays.asList(instances);
	}

	/**
	 * Copies into a new array, so changes to the returned array do not reach the list.
	 */
	public InstanceInfo[] getInstances() {
		return instances.toArray(new InstanceInfo[instances.size()]);
	}

	public void setInstanceCount(int insCount) {
		instanceCount = insCount;
	}

	public int getInstanceCount() {
		return instanceCount;
	}
	
	public void setHostCount(int hostCount) {
		this.hostCount = hostCount;
	}

	public int getHostCount() {
		return hostCount;
	}

	public Long[] getInstanceIds() {
		Long[] instanceIds = new Long[instances.size()];
		int i = 0;
		for (InstanceInfo iInfo : instances) {
			instanceIds[i++] = iInfo.getInstanceId();
		}
		return instanceIds;
	}

	/**
	 * Linear search by id that returns null when no instance matches.
	 */
	public InstanceInfo getInstanceInfoById(long instanceId) {
		for (InstanceInfo iInfo : instances) {
			if (instanceId == iInfo.getInstanceId()) {
				return iInfo;
			}
		}
		return null;
	}
	
	/**
	 * The clone gets its own instance list, host map and per-host id lists. The
	 * InstanceInfo objects are shared with the original.
	 */
	@Override
	public ApplicationInfo clone() throws CloneNotSupportedException {
		ApplicationInfo clonedApplicationInfo = (ApplicationInfo) super.clone();
		if (instances != null) {
			clonedApplicationInfo.instances = new ArrayList<InstanceInfo>(instances);
		}
		if (hosts != null) {
			clonedApplicationInfo.hosts = new HashMap<String, ArrayList<Long>>();
			for (String host : hosts.keySet()) {
				clonedApplicationInfo.hosts.put(host, new ArrayList<Long>(hosts.get(host)));
			}
		}
		clonedApplicationInfo.instanceCount = new Integer(instanceCount);
		clonedApplicationInfo.hostCount = new Integer(hostCount);
		return clonedApplicationInfo;
	}
}
