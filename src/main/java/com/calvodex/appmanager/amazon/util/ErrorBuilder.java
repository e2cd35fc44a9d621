package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The errors of one poll of an AWS framework monitor, by kind (1 authentication, 2 API call,
 * 3 resource, 4 table, 5 settings) and table. Every error is shown in the poll's message; those
 * marked as monitor errors also go into the monitor error line.
 */
public class ErrorBuilder {

	private final String monitorType;
	private final long resourceId;
	private final Set<String> errors = new LinkedHashSet<>();
	private final Set<String> monitorErrors = new LinkedHashSet<>();

	public ErrorBuilder(String monitorType, long resourceId) {
		this.monitorType = monitorType;
		this.resourceId = resourceId;
	}

	/** An error (a message key or text); with isMonitorError it is also a monitor error. */
	public void addError(int kind, String tableName, boolean isMonitorError, String message) {
		if (message == null || message.trim().isEmpty()) {
			return;
		}
		String text = (tableName != null ? tableName + ": " : "") + FormatUtil.getString(message); // No I18N
		errors.add(text);
		if (isMonitorError) {
			monitorErrors.add(text);
		}
	}

	/** An error shown in the poll's message only. */
	public void addError(int kind, String tableName, String message) {
		addError(kind, tableName, false, message);
	}

	/** An error of a message key with its arguments; resource errors (3) are monitor errors. */
	public void addError(int kind, String tableName, String messageKey, String[] args) {
		addError(kind, tableName, kind == 3, FormatUtil.getString(messageKey, args));
	}

	/** An error of a message key with its arguments, a monitor error or not. */
	public void addError(int kind, String tableName, boolean isMonitorError, String messageKey, String[] args) {
		addError(kind, tableName, isMonitorError, FormatUtil.getString(messageKey, args));
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public String getErrorString() {
		return String.join("<br>", errors); // No I18N
	}

	public boolean hasMonitorErrors() {
		return !monitorErrors.isEmpty();
	}

	public String getMonitorErrors() {
		return String.join("<br>", monitorErrors); // No I18N
	}

	@Override
	public String toString() {
		return monitorType + "[" + resourceId + "]" + errors;
	}
}
