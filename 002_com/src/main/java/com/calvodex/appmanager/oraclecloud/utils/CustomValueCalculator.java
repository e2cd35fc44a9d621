/*
 * Converts one raw Oracle Cloud metric value into display text: a parsed date, a comma-joined JSON
 * array, a string cut to 250 characters, or the Enabled/Disabled or Yes/No text from FormatUtil
 * for a boolean. joinList overwrites the stored value, so later calls on the same instance see the
 * joined text.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class CustomValueCalculator {

	String metricName, metricValue, monitorType;
	long resourceId;
	Properties monitorProps;
	Map<String, String> configMetrics;
	
	private final OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();

	public CustomValueCalculator(String metricName, String metricValue, String monitorType, long resourceId, Properties monitorProps, Map<String, String> configMetrics) {
		this.metricName = metricName;
		this.metricValue = metricValue;
		this.monitorType = monitorType;
		this.resourceId = resourceId;
		this.monitorProps = monitorProps;
		this.configMetrics = configMetrics;
	}

	/**
	 * A null parse result or any exception leaves the raw value as the answer, so text that is not
	 * a date passes through unchanged.
	 */
	public String parseDate() {
		try {
			Date date = cloudUtil.parseDate(metricValue);
			return (date != null) ? date.toString() : metricValue;

		} catch(Exception e) {
			AMLog.logCloudMonitorDebug("OCI::CustomValueCalculator::"+monitorType+"["+resourceId+"]::parseDate()::Error parsing date '"+metricValue+"'::Message="+e.getMessage());
		}

		return metricValue;
	}

	/**
	 * A 300-character value gives its first 250 characters plus "...", 253 in all; null, blank or
	 * shorter values come back unchanged.
	 */
	public String trimStringToColumnLimit() {		
		return StringUtils.isNotBlank(metricValue) && metricValue.length() > 250 ? metricValue.substring(0, 250)+"..." : metricValue;
	}

	/**
	 * ["a","b"] becomes "a, b" before trimming, and text not starting with "[" returns as is. A
	 * failure before the assignment keeps the original value.
	 */
	public String joinList() {
		try {
			if(metricValue != null && metricValue.startsWith("[")) {
				JSONArray array = new JSONArray(metricValue);
				StringJoiner joiner = new StringJoiner(", ");
				for(int index = 0; index < array.length(); index++) {
					joiner.add(array.getString(index));
				}
				metricValue = joiner.toString();

				return trimStringToColumnLimit();
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OCI::CustomValueCalculator::"+monitorType+"["+resourceId+"]::joinList()::Error joining list '"+metricValue+"'::Message="+e.getMessage());
		}
		return metricValue;
	}

	public String setEnabledDisabledForBoolean() {
		return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
	}

	public String setYesNoForBoolean() {
		return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
	}

}
