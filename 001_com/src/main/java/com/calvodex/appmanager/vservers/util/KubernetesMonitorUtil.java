/*
 * Helpers for turning OpenShift "oc" CLI output into monitoring values; the command strings are
 * only defined here, not run. Output lines are joined by cmdOutputInString, parsed by
 * cmdOutputInJSON, and single fields are read with JSONNullCheck. dateFormat writes timestamps in
 * the "dd-M-yyyy HH:mm:ss" pattern that getTimeDifference parses back, so those two patterns must
 * stay the same. Quantity strings such as "512Mi" or "250m" become plain numbers through
 * convertingToByte and cpuProcessorDetails, and memoryConvertion scales bytes down to two
 * decimals. Most methods catch their own exceptions and return a fallback such as "-", null, 0 or
 * an empty JSON object.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class KubernetesMonitorUtil {
	
	public static final int OPENSHIFT_DELETE_ACTION = 207;
	public static final int OPENSHIFT_DESCRIBE_ACTION = 208;
	
	/**
	 * Powers of 1024, matching the Ki/Mi/Gi suffixes; the GB product 1073741824 is computed in int
	 * but still fits, so it does not overflow before widening to long.
	 */
	private static final long TO_KB_VALUE = 1024;
	private static final long TO_MB_VALUE = 1024 * 1024;
	private static final long TO_GB_VALUE = 1024 * 1024 * 1024;
	
	/**
	 * Each get command asks for JSON so its joined output can go through cmdOutputInJSON; projects
	 * and nodes are cluster-wide, while the rest span every namespace.
	 */
	public static final String PROJECT_COMMAND = "oc get project -o json";
	public static final String COMPONENT_COMMAND = "oc get componentstatuses -o json --all-namespaces";
	public static final String NODE_COMMAND = "oc get nodes -o json";
	public static final String PODS_COMMAND = "oc get pods -o json --all-namespaces";
	public static final String SERVICE_COMMAND = "oc get services -o json --all-namespaces";
	public static final String DEPLOYMENT_COMMAND = "oc get deployments -o json --all-namespaces";
	public static final String JOBS_COMMAND = "oc get jobs -o json --all-namespaces";
	public static final String REPLICASET_COMMAND = "oc get replicaset -o json --all-namespaces";
	public static final String REPLICATION_CONTROLLER_COMMAND = "oc get replicationcontroller -o json --all-namespaces";
	public static final String PVC_COMMAND = "oc get persistentvolumeclaims -o json --all-namespaces";
	
	/**
	 * These describe commands return plain text, not JSON; the deployment one is piped through
	 * grep so only the Name: and NewReplicaSet: lines come back.
	 */
	public static final String NODE_DESCRIBE_COMMAND ="oc describe nodes";
	public static final String DEPLOYMENT_DESCRIBE_COMMAND ="oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:'";
	public static final String LOGOUT_COMMAND = "oc logout";
	
	/** To set property For CLI Connection */
	 public static Properties setCLIProperty(Properties props) {
            // Copies the monitor settings into the key names the CLI connection reads and fixes
            // the login prompts. Properties.setProperty throws NullPointerException on a null
            // value, so a missing source key stops the copying there, and the catch returns
            // whatever was set up to that point.
            Properties cliProps = new Properties();
            try {
                cliProps.setProperty("targetAddress", props.getProperty("HostName"));//NO I18N
                cliProps.setProperty("userName", props.getProperty("username"));//NO I18N
                cliProps.setProperty("prompt", props.getProperty("prompt"));//NO I18N
                cliProps.setProperty("MODE", props.getProperty("mode"));//NO I18N
                cliProps.setProperty("port", props.getProperty("Port"));//NO I18N
                cliProps.setProperty("TIMEOUT", props.getProperty("timeout"));//NO I18N
                cliProps.setProperty("loginPrompt","login:");//NO I18N
                cliProps.setProperty("passwordPrompt","password:");//NO I18N
                cliProps.setProperty("removeCmdPrompt","true");//NO I18N
                // With key-based auth, the private key is taken from the source "description"
                // property and the passphrase is used as the password.
                if (Boolean.parseBoolean(props.getProperty("sshPKAuth"))) {//NO I18N
                    cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth"); //NO I18N
                    cliProps.setProperty("password", props.getProperty("passphrase"));//NO I18N
                    cliProps.setProperty("privateKey", props.getProperty("description"));//NO I18N
                    cliProps.setProperty("description", "");//NO I18N
                }else{
                	cliProps.setProperty("password", props.getProperty("password"));//NO I18N
                }
            } catch (Exception e) {
                AMLog.debug("KubernetesMonitorUtil :: Exception in Set Property For CLI :: " + e.getMessage());//NO I18N
                e.printStackTrace();
            }
            return cliProps;
        }
	 
	 /**
	  * Trims each line and joins them with no separator, so multi-line JSON such as ["{", "
	  * \"a\": 1", "}"] becomes {"a": 1}. Line breaks in plain-text output are lost the same way. A
	  * null list is caught and gives "".
	  */
	 public static String cmdOutputInString(List<String> list) {
		 StringBuilder strBuild =  new StringBuilder();
			try {
				for(int i=0; i<list.size(); i++) {
					strBuild.append(list.get(i).toString().trim());
				}
			}catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil :: Exception in CMD Output :: " + e.getMessage());
				e.printStackTrace();
			} 
			return strBuild.toString();
	    }
	 
	 /**
	  * Parse failures are logged with the raw text and give an empty JSONObject, so callers cannot
	  * tell unparsable output from an empty result; has() checks on it are simply false.
	  */
	 public static JSONObject cmdOutputInJSON(List<String> list) {
		 JSONObject jo ;
		 String Response = KubernetesMonitorUtil.cmdOutputInString(list);
			try {
				jo = new JSONObject(Response);
			} catch (JSONException e) {
				AMLog.debug("KubernetesMonitorUtil :: Exception in Converting to JSON :: The Actual String is: " + Response);
				jo = new JSONObject();
			}catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil :: Exception in Cmd Output :: " + e.getMessage());
				jo = new JSONObject();
				e.printStackTrace();
			}
			return jo;
	 }
	 
	 /**
	  * Returns "-" both when the key is absent and when anything throws, for example a null obj.
	  */
	 public static String JSONNullCheck(JSONObject obj,String jsonKey) {
			try
			{
				if(!obj.has(jsonKey))
				{
					return "-";
				}
				return obj.getString(jsonKey);
			}
			catch (Exception e) {
				e.printStackTrace();
				return "-";
			}
		}
	 
	 /**
	  * Reads a UTC timestamp with a literal trailing Z and formats it in the JVM default time
	  * zone, so the clock time shifts to local time. The month uses M, so it is not zero-padded.
	  * Returns null on a parse failure.
	  */
	 public static String dateFormat(String date) {
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date myDate = df.parse(date);
				DateFormat formatter = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
				return formatter.format(myDate);
			} catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil ::  Exception in DateFormat details :: " + e.getMessage());
				e.printStackTrace();
				return null;
			}
		}
	 
	 /**
	  * Both arguments must be in dateFormat's output pattern. LocalDateTime carries no zone, so
	  * the gap is plain wall-clock time. The Duration is read in seconds and divided by 60: 90 s
	  * gives 1.5 and 100 s gives 1.67. It is negative if end is before start, and 0.0 on a parse
	  * failure.
	  */
	 public static double getTimeDifference(String startDate,String endDate) {
			Double byteValue = 0.0;
			try {
				// Locale.ROOT with grouping off makes the formatted text use '.' and no
				// separators, so Double.parseDouble can read it back.
				NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
				nf.setMaximumFractionDigits(2);
				nf.setGroupingUsed(false);
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");
				LocalDateTime dateTimeStart = LocalDateTime.parse(startDate, formatter);
				LocalDateTime dateTimeEnd = LocalDateTime.parse(endDate, formatter);
				long diffInMinutes = Duration.between(dateTimeStart, dateTimeEnd).getSeconds();
				byteValue = Double.parseDouble(nf.format((double)diffInMinutes / 60));
			} catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil ::  Exception in getTimeDifference details :: " + e.getMessage());
				e.printStackTrace();
			}
			return byteValue;
		}
	 
	 /**
	  * Type 1 divides by KB, type 2 by MB, and any other value by GB; e.g. type 2 with size
	  * 1572864 gives 1.5. The result is rounded to two decimals by NumberFormat.
	  */
	 public static double memoryConvertion(int type,long size) {
			NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
			nf.setMaximumFractionDigits(2);
			nf.setGroupingUsed(false);
			Double byteValue = 0.0;
			try {
				if(type == 1) {
					byteValue = Double.parseDouble(nf.format((double)size / TO_KB_VALUE));
					}else if(type == 2){
					byteValue = Double.parseDouble(nf.format((double)size / TO_MB_VALUE));
					}else {
					byteValue = Double.parseDouble(nf.format((double)size / TO_GB_VALUE));
					}
			} catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil :: Exception in Memory Converting To Byte :: " + e.getMessage());
				e.printStackTrace();
			}
			return byteValue;
		}
	 
	 /**
	  * Checks "ki", "mi" and "gi" in that order and cuts the string at the first k, m or g. For
	  * example "512Mi" becomes "512mi", is cut at index 3 and gives 512 * 1048576 = 536870912.
	  * Text with none of these units is parsed as a whole number, and a parse failure returns 0. A
	  * null argument throws, because toLowerCase runs before the try.
	  */
	 public static long convertingToByte(String memory) {
			long toReturn = 0L;
			String memoryValue = memory.toLowerCase();
			try {
				int index = 0;
				if(memoryValue.contains("ki")) {
					index = memoryValue.indexOf("k");
					toReturn = Long.parseLong(memoryValue.substring(0, index));
					toReturn = toReturn * TO_KB_VALUE;
					}
					else if(memoryValue.contains("mi")) {
						index = memoryValue.indexOf("m");
						toReturn = Long.parseLong(memoryValue.substring(0, index));
						toReturn = toReturn * TO_MB_VALUE;
					}
					else if(memoryValue.contains("gi")) {
						index = memoryValue.indexOf("g");
						toReturn = Long.parseLong(memoryValue.substring(0, index));
						toReturn = toReturn * TO_GB_VALUE;
					}else {
						toReturn = Long.parseLong(memory);
					}
			} catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil :: Exception in Converting To Byte :: " + e.getMessage());
				e.printStackTrace();
			}
			return toReturn;
	 }
	 
	 /**
	  * "250m" gives 250. A value without m, such as "2", is parsed as it is and gives 2, so the
	  * unit of the result follows the input's suffix. A null argument throws before the try.
	  */
	 public static long cpuProcessorDetails(String cpuProcessor) {
			long toReturn = 0L;
			String cpuProcessorValue = cpuProcessor.toLowerCase();
			try {
				int index = 0;
				if(cpuProcessorValue.contains("m")) {
				    index = cpuProcessorValue.indexOf("m");
					toReturn = Long.parseLong(cpuProcessorValue.substring(0, index) );
				}else {
					toReturn = Long.parseLong(cpuProcessor);
				}
			} catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil ::  Exception in CPU ProcessorValue details :: " + e.getMessage());
				e.printStackTrace();
			}
			return toReturn;
		}
	 
	 /**
	  * Adds to the list it is given and returns that same list. Only text containing "(", "%" and
	  * ")" counts, and every non-digit is removed, so "(45%)" adds 45. Non-matching text leaves
	  * the list unchanged, and parse errors are only logged.
	  */
	 public static ArrayList<Integer> getPercentageValue(String percentageValue,ArrayList<Integer> memoryAndCPUValue) {
			try {
				if(percentageValue.contains("(")&& percentageValue.contains("%")&& percentageValue.contains(")")) {
					memoryAndCPUValue.add(Integer.parseInt(percentageValue.replaceAll("[^0-9]", "")));
				}
			} catch (Exception e) {
				AMLog.debug("KubernetesMonitorUtil ::  Exception in getting percentage Value details :: " + e.getMessage() +" :: Percentage Value :: " + percentageValue);
				}
			return memoryAndCPUValue;
		}
}
