package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf {

	protected static int errorAttributeid;
	protected long collectiontime = -1L;
	private ArrayList<String> errorTableNames = new ArrayList<>();
	public static String errorTables;
	private boolean isCommand = false;
	private String healthseverity = "none";

	/**
	 * Returns {severity, message} of the latest event for the entity "resourceID_attributeID", or
	 * {"-1", ""} if the lookup fails; a missing key yields null in that slot.
	 */
	private String[] getPreviousSeverityAndMessage(int resourceID, int attributeID) {
		String[] forReturn = { "-1", "" };
		HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
		try {
			forReturn[0] = latestEvent.get("SEVERITY");
			forReturn[1] = latestEvent.get("MESSAGE");
		} catch (Exception ee) {
			AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message" + ee);
		}
		return forReturn;
	}

	public String superTrim(String text) {
		try {
			// ISO-8859-1 maps each char up to 0xFF to one byte, so a string decoded as Latin-1
			// gets its raw bytes back here; higher chars become '?'.
			byte[] bytes = text.getBytes("ISO-8859-1");
			if (isUTF8(bytes)) {
				text = printSkippedBomString(bytes);
			}
		} catch (UnsupportedEncodingException e) {
			AMLog.fatal("##UnsupportedEncodingException##" + e);
		}
		// Text without a leading byte order mark is returned unchanged.
		return text;
	}

	public void stripBomFrom(String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("ISO-8859-1");
		if (isUTF8(bytes)) {
			text = printSkippedBomString(bytes);
		}
	}

	/**
	 * Caller must pass at least 3 bytes, otherwise the array size is negative; e.g. 5 bytes leave
	 * 2 to decode.
	 */
	public static String printSkippedBomString(byte[] bytes) throws UnsupportedEncodingException {
		int length = bytes.length - 3;
		byte[] barray = new byte[length];
		System.arraycopy(bytes, 3, barray, 0, barray.length);

		return new String(barray, "UTF-8");
	}

	// Checks whether the bytes start with the UTF-8 byte order mark (EF BB BF)
	public static boolean isUTF8(byte[] bytes) {
		// Java bytes are signed, so they are masked before comparing; (byte) 0xEF is -17.
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts the eventName from the input line
	 * 
	 * @param line
	 * @return the extracted eventName
	 */
	protected static String getEventName(String line) {
		// replaceFirst takes a regex, but these markers hold no metacharacters, and only the first
		// "starts" and "event" are removed, so the name may still contain those words.
		String toreturn = line.replaceFirst("<--", "");
		toreturn = toreturn.replaceFirst("-->", "");
		toreturn = toreturn.trim(); // eg: toreturn = "starts event \"CPU
									// UTILIZATION\""
		toreturn = toreturn.replaceFirst("starts", ""); // eg: toreturn = "
														// event \"CPU
														// UTILIZATION\""
		toreturn = toreturn.replaceFirst("event", ""); // eg: toreturn = " \"CPU
														// UTILIZATION\""
		toreturn = toreturn.trim(); // eg: toreturn = "\"CPU UTILIZATION\""
		toreturn = toreturn.replaceFirst("\"", ""); // eg: toreturn = "CPU
													// UTILIZATION\""
		toreturn = toreturn.replaceFirst("\"", ""); // eg: toreturn = "CPU
													// UTILIZATION"
		toreturn = toreturn.trim();
		return toreturn;
	}

	/**
	 * Extract the events and raises the event in event manager
	 * 
	 * @param confOutput
	 * @param currentline
	 * @param moMap
	 * @param eventAttributesMap
	 */
	protected static void parseEventAttribute(StringTokenizer confOutput, String currentline, HashMap moMap,
			HashMap eventAttributesMap) {
		try {
			String eventName = getEventName(currentline);
			String monType = (String) moMap.get("RESOURCETYPE");
			String attributeID = null;
			String resourceID = String.valueOf(moMap.get("RESOURCEID"));
			String eventOfType = null;
			String coldelimiter = "\\|";
			Properties eventAttributeProps = null;
			Set eventAttributes = eventAttributesMap.keySet();
			long currentTime = System.currentTimeMillis();
			// 300L + 1000L adds 1300 ms to the current time.
			long nextPollTime = currentTime + 300L + 1000L;
			StringBuilder rcaMessageBuilder = new StringBuilder();
			int rcaSeverity = -1;
			// Unknown event names consume no tokens, so the rows are left for the caller.
			if (eventAttributes.contains(eventName)) {
				eventAttributeProps = (Properties) eventAttributesMap.get(eventName);
				coldelimiter = eventAttributeProps.getProperty("Delimiter");
				attributeID = eventAttributeProps.getProperty("ID");
				eventOfType = eventAttributeProps.getProperty("EVENTTYPE");
				StringBuilder vmwareRCAMessageBuilder = new StringBuilder();
				int delimiterIndex = -1;
				String column_Severity = null;
				String column_RCAMessage = null;
				// Attribute 7503 collects rows in its own builder under a heading, which is
				// swapped in only when the end marker arrives.
				if ("7503".equalsIgnoreCase(attributeID)) {
					vmwareRCAMessageBuilder.append("VMWare EVENTS");
					vmwareRCAMessageBuilder.append("<br/>");
				}
				while (confOutput.hasMoreTokens()) {
					String eachLine = confOutput.nextToken().trim();
					// The block ends on a line holding both "<--event" and "ends-->"; if no row
					// gave a severity, nothing is raised.
					if (eachLine.indexOf("<--event") != -1 && eachLine.indexOf("ends-->") != -1) {
						if ("7503".equalsIgnoreCase(attributeID)) {
							rcaMessageBuilder = vmwareRCAMessageBuilder;
						}
						if (rcaSeverity == -1) {
							return;
						} else {
							// Severity comes from the last parsed row, since each row overwrites
							// it.
							if (eventOfType.equalsIgnoreCase("Event")) {
								Properties eventProp = new Properties();
								Event eventz = new Event();
								eventProp.put("node", "");
								eventProp.put("source", resourceID);
								eventProp.put("category", attributeID);
								eventProp.put("groupName", "AppManager_Component");
								eventProp.put("entity", resourceID + "_" + attributeID);
								eventProp.put("time", String.valueOf(currentTime));
								eventProp.put("severity", String.valueOf(rcaSeverity));
								eventProp.put("text", rcaMessageBuilder.toString());
								AMLog.info("AMScriptDataCollector : parseEventAttribute : eventProp ====>" + eventProp);
								eventz.setProperties(eventProp);
								AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call addEvent for resourceid : "
										+ resourceID + " and resourcetype : " + monType + " Attribute ID : " + attributeID);
								FaultUtil.addEvent(eventz);
							} else if (eventOfType.equalsIgnoreCase("MOErrors")) {
								AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call Constants.updateErrors for resourceid : "
										+ resourceID + " and resourcetype : " + monType + " Attribute ID : " + attributeID);
								// resourceID must be numeric here, or the exception is caught
								// below and the error is not recorded.
								Constants.updateErrors(Integer.parseInt(resourceID), "error",
										rcaMessageBuilder.toString(), currentTime, nextPollTime, -1, currentTime);
							}
							return;
						}

					}
					// The delimiter is matched literally by indexOf; rows without it, or starting
					// with it, are skipped.
					delimiterIndex = eachLine.indexOf(coldelimiter);
					if ("7503".equalsIgnoreCase(attributeID) && delimiterIndex > 0) {
						column_Severity = eachLine.substring(0, delimiterIndex).trim();
						column_RCAMessage = eachLine.substring(delimiterIndex + 1).trim();
						// A non-numeric severity throws and ends parsing of the whole block, with
						// no event raised.
						rcaSeverity = Integer.parseInt(column_Severity);
						vmwareRCAMessageBuilder.append("-> ");
						vmwareRCAMessageBuilder.append(column_RCAMessage);
						vmwareRCAMessageBuilder.append("<br/>");
						continue;
					}
					if (delimiterIndex > 0) {
						column_Severity = eachLine.substring(0, delimiterIndex).trim();
						column_RCAMessage = eachLine.substring(delimiterIndex + 1).trim();
						rcaSeverity = Integer.parseInt(column_Severity);
						rcaMessageBuilder.append("-> ");
						rcaMessageBuilder.append(column_RCAMessage);
						rcaMessageBuilder.append("<br/>");
					}
				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void setIsCommand(boolean isCmd) {
		isCommand = isCmd;
	}

	public void alertSet(int resourceid) {
		AMThresholdApplier applyThreshold = new AMThresholdApplier();
		String rcMessage = "";
		try {
			// Non-empty names are joined with commas, e.g. ["A", "B"] gives "A,B".
			if (!errorTableNames.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				if (errorTableNames.size() > 1) {
					for (int count = 0; count < errorTableNames.size() - 1; count++) {
						builder.append(errorTableNames.get(count));
						builder.append(",");
					}
					builder.append(errorTableNames.get(errorTableNames.size() - 1));
				} else {
					builder.append(errorTableNames.get(0));
				}
				String tablesNames = builder.toString();
				// errorTables is static, so it is shared by all instances and holds the last list
				// set.
				errorTables = tablesNames;
				rcMessage = FormatUtil.getString("am.scripthost.errorScriptRow.error",
						new String[] { errorTables });
				// "critical", "warning" and "clear" map to severities 1, 4 and 5; "none" raises
				// nothing.
				if (!"none".equals(healthseverity)) {
					try {
						if ("critical".equals(healthseverity)) {
							applyThreshold.applyThreshold(resourceid, errorAttributeid, 1L,
									collectiontime, rcMessage.toString());
						} else if ("warning".equals(healthseverity)) {
							applyThreshold.applyThreshold(resourceid, errorAttributeid, 4L,
									collectiontime, rcMessage.toString());
						} else if ("clear".equals(healthseverity)) {
							applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L,
									collectiontime, rcMessage.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug(
								"AMScriptDataCollector alert empty row" + e.getMessage() + "Resourceid" + resourceid + "error" + e.getMessage());
					}
				}
			} else {
				// With no error tables the attribute is always cleared with severity 5.
				rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");
				applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L, collectiontime,
						rcMessage.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage() + "Resourceid" + resourceid + "Table_names:"
					+ errorTableNames + "error" + e.getMessage());
		}
	}
}
