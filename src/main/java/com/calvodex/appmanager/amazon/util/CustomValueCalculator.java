package com.calvodex.appmanager.amazon.util;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * The converters that the framework monitor types name for their metrics (the second entry of a
 * metric's setting): each public method gives the shown value of one metric value.
 */
public class CustomValueCalculator {

	private static final java.util.Map<String, String> ENGINE_NAMES = new java.util.HashMap<>();
	static {
		ENGINE_NAMES.put("mysql", "MySQL"); // No I18N
		ENGINE_NAMES.put("postgres", "PostgreSQL"); // No I18N
		ENGINE_NAMES.put("postgresql", "PostgreSQL"); // No I18N
		ENGINE_NAMES.put("mariadb", "MariaDB"); // No I18N
		ENGINE_NAMES.put("oracle", "Oracle"); // No I18N
		ENGINE_NAMES.put("sqlserver", "SQL Server"); // No I18N
		ENGINE_NAMES.put("aurora", "Aurora"); // No I18N
	}

	private final String key;
	private final String value;
	private final Object valueObject;
	private final Document document;
	private final Properties monitorProps;
	private final Properties apiResponse;

	public CustomValueCalculator(String key, String value, Object valueObject, Document document, Properties monitorProps, Properties apiResponse) {
		this.key = key;
		this.value = value;
		this.valueObject = valueObject;
		this.document = document;
		this.monitorProps = monitorProps;
		this.apiResponse = apiResponse;
	}

	public String convertZuluToLocalDate() {
		return AWSUtil.getInstance().convertZuluToLocalDate(value);
	}

	/** "available" becomes "Available". */
	public String changeFirstLetterToUpperCase() {
		return StringUtils.capitalize(value);
	}

	/** "AVAILABLE" becomes "Available". */
	public String capitalizeFirstLetterAndRestToLower() {
		return value == null ? null : StringUtils.capitalize(value.toLowerCase());
	}

	/** "true" becomes Enabled, anything else Disabled. */
	public String setEnabledDisabledForBoolean() {
		return Boolean.parseBoolean(value) ? "Enabled" : "Disabled"; // No I18N
	}

	/** The region of the monitor (REGION argument). */
	public String getRegionFromProps() {
		return monitorProps != null ? monitorProps.getProperty("REGION") : null;
	}

	/** The display name of the region code. */
	public String getRegionNameForRegion() {
		String region = StringUtils.isNotBlank(value) ? value : getRegionFromProps();
		return region != null && AmazonResourcesConstants.regionWiseCodeAndNames.containsKey(region) ? AmazonResourcesConstants.regionWiseCodeAndNames.get(region) : region;
	}

	/** The engine as shown: mysql becomes MySQL, aurora-postgresql becomes Aurora PostgreSQL... */
	public String getRDSDBEngine() {
		if (value == null) {
			return null;
		}
		StringBuilder shown = new StringBuilder();
		for (String part : value.split("-")) {
			String name = ENGINE_NAMES.get(part);
			shown.append(shown.length() > 0 ? " " : "").append(name != null ? name : StringUtils.capitalize(part));
		}
		return shown.toString();
	}

	/** Whether the engine is an Aurora engine. */
	public String getRDSAuroraDBEngine() {
		return value != null && value.startsWith("aurora") ? "Aurora" : "RDS"; // No I18N
	}

	/** The source of a read replica as an ARN (an identifier is given as the source's ARN). */
	public String getRDSReplicationSourceARN() {
		if (StringUtils.isBlank(value)) {
			return "-";
		}
		return value.startsWith("arn:") ? value : "-"; // No I18N
	}

	public String getRDSReplicationSourceRegion() {
		if (StringUtils.isBlank(value)) {
			return "-";
		}
		String region = AWSUtil.parseRegionCodeFromARN(value);
		return region != null ? region : getRegionFromProps();
	}

	public String getRDSReplicationSourceId() {
		if (StringUtils.isBlank(value)) {
			return "-";
		}
		return value.substring(value.lastIndexOf(':') + 1);
	}

	public String getDBClusterIsWriter() {
		return Boolean.parseBoolean(value) ? "Yes" : "No"; // No I18N
	}

	public String getDBClusterRole() {
		return Boolean.parseBoolean(value) ? "Writer" : "Reader"; // No I18N
	}
}
