/*
 * Converts and saves a monitored application's custom instrumentation settings, and reads them
 * back in the format they were entered in. The update path validates the input, turns text-format
 * lines into a class-to-method-to-component JSON tree, writes the result to a per-user file, and
 * records the file details in the database. It does this for the application id and for every
 * instance id under it. The read path rebuilds the text lines from that tree. A lookup helper maps
 * comma-separated resource ids to application ids.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightMOCreater;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ApmInsightCustomInstrumentUtil {

    /**
     * Format codes stored as instrumentation_type: 1 means newline-separated
     * className:methods:component lines and 2 means JSON; both paths compare a parsed int against
     * these.
     */
    public static final Integer APMINSIGHT_CUSTOM_INSTRUMENTATION_TEXT_FORMAT = 1;
    public static final Integer APMINSIGHT_CUSTOM_INSTRUMENTATION_JSON_FORMAT = 2;
    /**
     * Character class used with find(), so a single listed character anywhere rejects the input;
     * colon, comma, period, asterisk and whitespace are not listed, which lets text-format lines
     * through.
     */
    public static final String APMINSIGHT_CHECK_INVALID_TAGS = "[!{}@#$%^&()';\"?+=<>]+";

    /**
     * Does nothing unless both instrumentation_type and custom_instrumentation are present, and
     * rewrites custom_instrumentation in inputParams with the parsed or converted value before
     * saving it.
     */
    public static void updateClientCustomInstrument(Map<String, Object> inputParams, Long applicationId) {
    	boolean isError=false;
    	boolean isJson=false;
    	Integer instrumentationType= APMINSIGHT_CUSTOM_INSTRUMENTATION_TEXT_FORMAT;
        if (inputParams.containsKey("instrumentation_type") && inputParams.containsKey("custom_instrumentation")) {
            // JSON format: blank input becomes an empty object, and input that fails to parse sets
            // isError.
            if(Integer.parseInt(inputParams.get("instrumentation_type").toString())==APMINSIGHT_CUSTOM_INSTRUMENTATION_JSON_FORMAT) {
            	/* To check whether it is a json or not */
    			try{
    				if(inputParams.get("custom_instrumentation").toString().trim().length()>0){
    					JSONObject json= (JSONObject) new JSONParser().parse(inputParams.get("custom_instrumentation").toString());
    					inputParams.put("custom_instrumentation", json);
    					isJson=true;
    				}
    				else{
    					isJson=true;
    					inputParams.put("custom_instrumentation", new JSONObject());
    				}
    				// Reached only when parsing succeeded; JSON input that fails to parse is an error
    				// and nothing is saved.
    				instrumentationType= APMINSIGHT_CUSTOM_INSTRUMENTATION_JSON_FORMAT;
    			}
    			catch(Exception e){
    				isJson=false;
    				isError=true;
    				AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]::Exception while parsing JSON. "+e.getMessage());
    			}
            	/* To check whether invalid tags are present in the String or not */
    			if(!isJson)
    			if(Pattern.compile(APMINSIGHT_CHECK_INVALID_TAGS).matcher(inputParams.get("custom_instrumentation").toString()).find()){
    				isError=true;
    				AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: INVALID TAGS present in the JSON");
    			}
    		} else{
    			// Text format is screened for forbidden characters before conversion, so rejected
    			// input is neither converted nor saved.
    			if(Pattern.compile(APMINSIGHT_CHECK_INVALID_TAGS).matcher(inputParams.get("custom_instrumentation").toString()).find()){
    				isError=true;
    				AMLog.debug("APM Insight::[ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: INVALID TAGS present in the input string");
    			} else if(inputParams.get("custom_instrumentation").toString().trim().length()>0){
    				try{
    					// Each line is one entry; "\r?\n" accepts both Windows and Unix line
    					// endings, and blank lines are skipped below.
    					String[] packageList=inputParams.get("custom_instrumentation").toString().split("\\r?\\n");
    					org.json.JSONObject convertedJson=new org.json.JSONObject();
    					for(int i=0; i<packageList.length; i++){	
    						String packages = packageList[i];
    						if(packages.trim().length()>0){
    							/* Entry format is className:methods:components */
    							String[] params=packages.split(":");
    							String className = params[0];							
    							// A class name alone instruments every method ("*") under the
    							// DEFAULT component.
    							if(params.length==1){
    								convertedJson = addToInstrumentationList(convertedJson, className, "*", "DEFAULT");
    							}	
    							else if(params.length==2){
    								if(params[1].trim().length()>0){
    									String[] methodNamesList=params[1].split(",");
    									for(String methodName:methodNamesList){
    										convertedJson = addToInstrumentationList(convertedJson, className, methodName, "DEFAULT");
    									}
    								}
    								else{
    									convertedJson = addToInstrumentationList(convertedJson, className, "*", "DEFAULT");
    								}
    							}
    							else if(params.length==3){
    								if(params[1].trim().length()>0){
    									if(params[2].trim().length()>0){
    										String[] methodNamesList=params[1].split(",");
    										String[] componentNames=params[2].split(",");
    										for(String methodName:methodNamesList){
    											convertedJson = addToInstrumentationList(convertedJson, className, methodName, componentNames[0]);
    										}
    									}
    									else{
    										String[] methodNamesList=params[1].split(",");
    										for(String methodName:methodNamesList){
    											convertedJson = addToInstrumentationList(convertedJson, className, methodName, "DEFAULT");
    										}
    									}
    								}
    								else{
    									if(params[2].trim().length()>0){
    										String[] componentNames=params[2].split(",");
    										convertedJson = addToInstrumentationList(convertedJson, className, "*", componentNames[0]);
    									}
    									else{
    										convertedJson = addToInstrumentationList(convertedJson, className, "*", "DEFAULT");
    									}
    								}
    							}					
    						}						
    					}
    					// If conversion throws, this replacement is skipped and the raw text stays
    					// in inputParams.
    					inputParams.put("custom_instrumentation", convertedJson);
    				} catch(Exception e){
    					AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Exception in creating JSONObject from text format. "+e.getMessage());
    				}
    			} else if(inputParams.get("custom_instrumentation").toString().trim().length()==0){
    				inputParams.put("custom_instrumentation", new JSONObject());
    			}
    		}
            // Saving is skipped after any validation or parse error.
            if(!isError) {
            	try {
            		Long time=System.currentTimeMillis();
            		/* Getting App Config Details */
            		JSONObject configParams=ApmInsightMOCreater.readInstrumentedPackages(applicationId);
            		String oldObject="";
            		String newObject=inputParams.get("custom_instrumentation").toString();
            		if(configParams!=null) {
            			oldObject=configParams.get("custom_instrumentation").toString();
            			if(oldObject=="" && newObject==""){
            				AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Both objects are EMPTY");
            			}
            			// Comparison is on string forms, so an identical input writes nothing.
            			if(oldObject.equals(newObject)){
            				AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Both objects are EQUAL");
            			} else if(time>Long.parseLong(configParams.get("time").toString())){
            				JSONObject newconfigParams=new JSONObject();
            				//creating time entry
            				newconfigParams.put("time", time.toString());
            				// updating custom_instrument entry into config_params
            				if(inputParams.get("custom_instrumentation").toString().trim().length()>0) {
            					newconfigParams.put("custom_instrumentation", inputParams.get("custom_instrumentation"));
            				} else {
            					newconfigParams.put("custom_instrumentation", "");
            				}
            				/* Writing the config into file and updating its details in DB */
            				Long userId = InsightUtilApi.getActualUserId();
            				String queryName = "update.custom.instrumentation";
            				JSONObject tempJson = new JSONObject();
            				// Relative path of the form userId/custom_<applicationId>.json, using
            				// the user id from InsightUtilApi.getActualUserId().
            				String filePath = userId.toString() + File.separator + "custom_" + applicationId + ".json";
            				Hashtable fileInfo = InsightUtilApi.writeDataIntoFile(filePath, newconfigParams.toJSONString(), true);
            				// The database is updated only when the write reports both filePath
            				// and blockID; that file info, as JSON, is the first query parameter.
            				if(fileInfo !=null && fileInfo.containsKey("filePath") && fileInfo.containsKey("blockID")) {
            					tempJson.putAll(fileInfo);
            					SQLQueryAPI.executeUpdate(queryName, new Object[]{tempJson.toJSONString(), instrumentationType, applicationId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            					// The same row update is repeated for each instance id so every
            					// instance carries the application's settings.
            					for (Long instanceId : APMInsightDBUtil.getInstanceIdsForAppId(applicationId)) {
            						SQLQueryAPI.executeUpdate(queryName, new Object[]{tempJson.toJSONString(), instrumentationType, instanceId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            					}
            				}
            				AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Given packages Updated in DB");
            			}
            		} else {
            			// The directory is created before the first config is made, for the
            			// application and then each of its instances.
            			if(inputParams.size()>0){
            				JSONObject customInstrumentation = new JSONObject();
            				customInstrumentation.put("custom_instrumentation", inputParams.get("custom_instrumentation"));
            				customInstrumentation.put("instrumentation_type", instrumentationType);
            				checkAndCreateDirectory();
            				APMInsightUtil.createCustomInstrumentation(applicationId, customInstrumentation);
            				for (Long instanceId : APMInsightDBUtil.getInstanceIdsForAppId(applicationId)) {
            					APMInsightUtil.createCustomInstrumentation(instanceId, customInstrumentation);
            				}
            			}
            			AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Created instrumentation for packages given");
            		}
            	} catch (Exception e) {
            		AMLog.debug("APM Insight:: [ApmInsightCustomInstrumentUtil] :: [updateClientCustomInstrument]:: Exception  while updating data to DB "+e.getMessage());
            	}
            }
        }
	}
	
    /**
     * Merges one method-to-component pair into the class's entry, creating the entry on first use,
     * so repeated calls for the same class accumulate. Whitespace is stripped from the method and
     * component but not from the class name. A later call for the same method overwrites its
     * component. Callers reassign their accumulator to the return value.
     */
    public static org.json.JSONObject addToInstrumentationList(org.json.JSONObject convertedJson, String className, String methodName, String compName) {
		org.json.JSONObject listOfNames=new org.json.JSONObject();
		try{
			listOfNames = convertedJson.has(className)? convertedJson.getJSONObject(className): new org.json.JSONObject();
			listOfNames.put(methodName.replaceAll("\\s", ""), compName.replaceAll("\\s",""));
			convertedJson.put(className, listOfNames);
			return convertedJson;
		}catch(Exception e){
			AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [addToInstrumentationList]::Exception while adding classes to the list "+e.getMessage());
			return listOfNames;
		}
	}

    /**
     * Returns a map with custom_instrumentation and instrumentation_type as a string, or an empty
     * map. It is empty when no config exists, the first instance is not DOTNET_CORE or Java, or
     * any step throws. An application with no instances makes instanceIds[0] throw, which the
     * outer catch turns into an empty result.
     */
    public static Object getInstrumentationDetailsfromFile(Long applicationId) {
        Map<String, Object> config=new HashMap<String, Object>();
        try{
			/* getting instance Ids for particular app Id */
        	Long[] instanceIds=APMInsightDBUtil.getInstanceIdsForAppId(applicationId);
			InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceIds[0]);
			InstanceType type = iInfo.getiType();
			if(type.equals(InstanceType.DOTNET_CORE) || type.isJava()){
				JSONObject instrumentationDetails=ApmInsightMOCreater.readInstrumentedPackages(applicationId);
				if(instrumentationDetails!=null) {
					String instrumentation=instrumentationDetails.get("custom_instrumentation").toString();
					JSONObject instrumentationJson=new JSONObject();
					/* Converting the instrumentation String into JSON */
					JSONParser parser=new JSONParser();
					try{
						// On parse failure instrumentationJson stays empty, so the result falls to
						// the empty-string branch.
						instrumentationJson=(JSONObject)parser.parse(instrumentation);
					}catch(Exception e){
						AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [getInstrumentationDetailsfromFile]:: Exception while parsing JSON."+e.getMessage());
					}
					if(instrumentationJson.size()>0){
						// Text format is rebuilt by grouping each class's methods by component.
						// For example {"Foo":{"get":"web","put":"web","run":"DEFAULT"}} gives
						// "Foo:get,put:web" and "Foo:run:DEFAULT", each followed by a newline.
						// Line and method order follow map iteration, not the original input
						// order.
						if(Integer.parseInt(instrumentationDetails.get("instrumentation_type").toString())==APMINSIGHT_CUSTOM_INSTRUMENTATION_TEXT_FORMAT) {
							StringBuilder customInstStr=new StringBuilder();
							Iterator<String> itr = instrumentationJson.keySet().iterator();
							while(itr.hasNext()){
								JSONObject componentJson=new JSONObject();

								String className = itr.next();
								JSONObject classObject = (JSONObject)parser.parse(instrumentationJson.get(className).toString());
								Iterator<String> itr1 = classObject.keySet().iterator();
								while(itr1.hasNext()) {
									String methodName = itr1.next();
									String componentName = classObject.get(methodName).toString();
									if(componentJson.containsKey(componentName)){
										// Methods sharing a component are joined with commas,
										// which reverses the split done when the text was
										// converted.
										componentJson.put(componentName, componentJson.get(componentName)+","+methodName);
									} else {
										componentJson.put(componentName, methodName);
									}
								}
								Set<String> keySet=componentJson.keySet();
								for(String component:keySet){
									customInstStr = customInstStr.append(className).append(":").append(componentJson.get(component)).append(":").append(component).append("\n");
								}
								
							}
							// The stored value is the StringBuilder itself, not a String.
							config.put("custom_instrumentation", customInstStr);
						} else {
							// JSON format is returned as stored, without conversion.
							config.put("custom_instrumentation", instrumentationDetails.get("custom_instrumentation"));
						}
					} else{
						config.put("custom_instrumentation", "");
					}
					config.put("instrumentation_type", instrumentationDetails.get("instrumentation_type").toString());
				}
			}
        } catch (Exception e) {
        	AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [getInstrumentationDetailsfromFile]:: Unable to read Custom Instrumentation Info " + e.getMessage());
        }
        return config;
    }

    /**
     * Builds the relative path apminsight/<userId> for the current user and logs any failure
     * instead of throwing.
     */
    public static void checkAndCreateDirectory() {
        String fileName = "apminsight" + File.separator + InsightUtilApi.getActualUserId();
        try {
            FileUtil.getInstance().createDirectory(fileName);
        } catch (Exception e) {
            AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [checkAndCreateDirectory] Exception while creating Directory" + e.getMessage());
            e.printStackTrace();
        }
        AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] :: [checkAndCreateDirectory] created Directory " + fileName);
    }

    /**
     * Returns the APPLICATIONID of each apm_instances row whose RESOURCEID is in the list. The
     * result can repeat an id when several resources belong to one application. Any failure,
     * including a non-numeric part, returns whatever was collected so far, usually an empty list.
     */
    public static List<Long> getAssociatedAppIdAsList(String resIds) {

        List<Long> resIdList = new ArrayList<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            /* Bind each comma separated resource id as a parameter */
            String[] resIdArray = resIds.split(",");
            // One placeholder per part: "12, 15" gives "IN (?,?)" bound to 12 and 15, so values
            // are bound rather than concatenated into the SQL.
            StringBuffer queryForGetAssociatedresId = new StringBuffer("SELECT APPLICATIONID FROM apm_instances WHERE RESOURCEID IN (");
            for (int i = 0; i < resIdArray.length; i++) {
                queryForGetAssociatedresId.append(i == 0 ? "?" : ",?");
            }
            queryForGetAssociatedresId.append(")");
            ps = AMConnectionPool.getPreparedStatement(queryForGetAssociatedresId.toString());
            for (int i = 0; i < resIdArray.length; i++) {
                // Each part is trimmed before parsing, so spaces after commas are accepted; an
                // empty input string yields one empty part, which fails to parse.
                ps.setLong(i + 1, Long.parseLong(resIdArray[i].trim()));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                resIdList.add(rs.getLong("APPLICATIONID"));
            }
        } catch (Exception e) {
            AMLog.debug("APM Insight :: [ApmInsightCustomInstrumentUtil] : [getAssociatedAppIdAsList] Exception while getting APMInsight resource Ids associated with monitors." + "Error Message : " + e.getMessage());
        } finally {
            // Closing in finally releases the result set and statement on both success and
            // failure.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return resIdList;
    }
}
