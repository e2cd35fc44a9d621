/*
 * Synchronizes the local database from a remote server by POSTing to a server-command servlet and
 * reading back one SQL statement or command per line. All the work is in postRequest: it
 * classifies each line by table, drops, rewrites or acts on it, and writes the kept statements to
 * a file under mysql/mas_sql, which CommDBUtil.execQueries then runs. Monitor and BA deletions and
 * cache evictions happen while the stream is read. Alert actions, SDP notifications and type and
 * attribute reloads wait until the file has run. Resource IDs are accepted only inside the range
 * [alottedRangeForMas, alottedRangeForMas + EnterpriseUtil.RANGE).
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.extprod.IT360IntegUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPAssetManagementHandler;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ReportUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.methods.PostMethod;

public class AAMSynchRP extends AbstractRequestProcessor {

    private URL server = null;

    /**
     * Adds nothing to the superclass step.
     */
    @Override
    public void preRequest(Communication comm) throws CommException, IOException {
        super.preRequest(comm);
    }

    /**
     * Opens no connection and returns null; the HTTP exchange is made by a PostMethod inside
     * postRequest instead.
     */
    @Override
    public HttpURLConnection request(Communication comm) throws CommException, IOException {
        HttpURLConnection con = null;
        return con;
    }

    /**
     * Left empty because the response body is consumed in postRequest.
     */
    @Override
    public void handleRequest(Communication comm, HttpURLConnection con) throws CommException, IOException {}

    /**
     * Order matters here: the SQL file must be fully written and closed before execQueries runs
     * it, and alert actions, SDP notifications and reloads run only after that. Every failure
     * leaves as a CommException.
     */
    @Override
    public void postRequest(Communication comm, HttpURLConnection con) throws CommException, IOException {
        PostMethod postMethod =  null;
        BufferedReader br = null;
        PrintWriter pw = null;
   
        try {
            Map qryStr = comm.getQueryString();
            String getQueryString = HClient.getQueryString(qryStr);
            // Requests of type TOMAS go to the MAS command servlet; every other type uses the AAM
            // one.
            String servlet = "/servlet/aam_servercmd";
            if(comm.getRequestType().equals("TOMAS")) {
            	servlet = "/servlet/mas_servercmd";
            }
            String url = comm.getHttpString() + servlet + getQueryString;
            
            // A missing or non-numeric alottedRangeForMas throws NumberFormatException, which the
            // outer catch wraps as a CommException. The upper bound is exclusive, so with a start
            // of 3000000 the accepted IDs are 3000000 up to 3000000 + RANGE - 1.
            int masStartResId = Integer.parseInt((String)qryStr.get("alottedRangeForMas"));
            int masEndResId = masStartResId + EnterpriseUtil.RANGE;
            
            getTableList();
            ArrayList deleteList = getDeleteTableList();
            // The path is relative to the working directory, and FileWriter throws if the
            // mysql/mas_sql directory does not exist.
            File file = new File("mysql" + File.separator + "mas_sql" + File.separator + EnterpriseUtil.getUniqueFileName());
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            pw = new PrintWriter(bw);
            boolean isAttributesExtUpdate = false;
            long start = System.currentTimeMillis();
            AMLog.debug("[SYNCH_TIME_OUT] Before sending HTTP request ");
	    postMethod = new PostMethod(url);
			
	    // Adding the archiving table details in the postMethod
	    String archiveTables = getArchivingTables();

	    // The header carries a comma-separated list of lowercase MinMaxAvgData table names, or an
	    // empty string when none were found.
	    postMethod.setRequestHeader("archiving-tables" ,  archiveTables);
	    int respCode = 0;
	    try {
	                // A non-200 status throws inside this try and is rewrapped by the catch below,
	                // so br is set only on a 200 response.
	                respCode =  ConcurrentHttpClient.getHttpClient().executeMethod(postMethod);
	                if(respCode == 200) {
	                        br = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream()));
	                } else {
	                        throw new CommException("Unexpected response code : " + respCode, null);
	                }
	    } catch (Exception es) {
	                es.printStackTrace();
	                AMLog.debug("[SYNCH_ERROR]Error in connecting URL " + comm);
	                throw new CommException("Error in connecting URL" + comm, es);
	    }
	    long end = System.currentTimeMillis();

            AMLog.debug("[SYNCH_TIME_OUT] After sending HTTP request (Total time taken in ms secs) " + (end - start));

            String line = null;
            boolean isRefreshtypesNeeded = false;
            // Stays at the range end unless an AM_MONITOR_TYPES insert is seen.
            int maxtypeid = masEndResId ;
            HashMap<String,String> alertEntitiesMap = new HashMap<String,String>();
            Vector<String> resIdsList = new Vector();
            boolean it360LicResTypeAndDescrReload = false;
            // tableName is derived from each line and then drives every table-specific branch
            // below. Lines that match no branch keep an empty tableName and reach the writer check
            // only by prefix.
            while ((line = br.readLine()) != null) {
                String tableName = "";
                boolean isInsert = false;
                // Matching is by substring anywhere in the line, tested in this order: insert or
                // replace, then update, then delete, then create. An insert whose data contains
                // the word update is still treated as an insert.
                if (line.indexOf("insert into") == -1 && line.indexOf("replace into") == -1) {
                	if(line.indexOf("update") == -1 && line.indexOf("UPDATE") == -1) {
                		if(line.indexOf("delete from") == -1 && line.indexOf("DELETE") == -1) {
                			if(line.indexOf("create table") != -1 || line.indexOf("CREATE") != -1) {
                				tableName = "ReportsArchivedTable";
                			}
                        } else {
                        	int startIndex = line.indexOf("where");
                        	if(startIndex == -1) {
                                startIndex = line.indexOf("WHERE");
                            }
                            if(startIndex == -1) {
                                startIndex = line.length() + 1;
                            }
                            try {
                                // 12 is the length of "delete from ". Without a where clause
                                // startIndex is length + 1, so the substring runs to the end of
                                // the line. For example, "delete from Event where ENTITY='5_12'"
                                // gives "Event".
                                tableName =  line.substring(12,startIndex -1);
                                tableName = tableName.trim();
                                // Deletes for tables not in the list hit continue and are never
                                // written or acted on. For Event and Alert, the text between the
                                // first and last quote is removed from AMCacheHandler.events.
                                if (deleteList.contains(tableName)) {
                                    if (tableName.equals("Event")) {
                                        int firstIndex = line.indexOf("'");
                                        int lastIndex = line.lastIndexOf("'");
                                        String entity = line.substring(firstIndex + 1, lastIndex);
                                        AMCacheHandler.events.remove(entity);
                                    } else if (tableName.equals("Alert")) {
                                        int firstIndex = line.indexOf("'");
                                        int lastIndex = line.lastIndexOf("'");
                                        String entity = line.substring(firstIndex + 1, lastIndex);
                                        AMCacheHandler.events.remove(entity);
                                    }
                                } else {
                                    continue;
                                }
                            } catch(Exception e) {}
                        }
                    } else {
						int startIndex = line.indexOf("update");
						if(startIndex == -1) {
							startIndex = line.indexOf("UPDATE");
						}
						int endIndex = line.indexOf("set");
						if(endIndex == -1) {
							endIndex = line.indexOf("SET");
						}
						try {
							// 7 is the length of "update ", so "update AM_ATTRIBUTES set X=1"
							// yields "AM_ATTRIBUTES". A missing set keyword makes substring throw,
							// and the name falls back to "test".
							tableName =  line.substring(startIndex + 7,endIndex -1);
							tableName = tableName.trim();
						} catch(Exception e) {
							tableName = "test";
						}
					}
				} else {
					try {
						// Takes the third whitespace token, so "insert into Alert values (...)"
						// gives "Alert". Lines with fewer tokens fall back to "test".
						StringTokenizer tableNametokens = new StringTokenizer(line);
						tableNametokens.nextToken();
						tableNametokens.nextToken();
						tableName  = tableNametokens.nextToken();
						tableName = tableName.trim();
					} catch(Exception e) {
						tableName = "test";
					}
					isInsert =  true;
				}
				// The resource ID is the text from the first '(' after values up to the first
				// comma in the line. IDs outside this server's range skip the line entirely.
				// In-range inserts are queued for SDP notification when that OEM flag is set. A
				// parse failure is swallowed and the line is kept.
				if (tableName.equals("AM_ManagedObject")) {
					try {
						int ammoStartIndex = line.indexOf("values (");
						if(ammoStartIndex == -1) {
							ammoStartIndex = line.indexOf("values(");
						}
						int endIndex = line.indexOf(",");
						try {
							String resId = line.substring(line.indexOf('(', ammoStartIndex) + 1, endIndex);
							if ((Integer.parseInt(resId) >= masStartResId) && (Integer.parseInt(resId) < masEndResId)) {
								if(isInsert){
									if(OEMUtil.isRemove("it360.integ.assets.withSDP")){
										resIdsList.add(resId) ;
									}
								}
							} else {
							            continue;
							        }
						}catch(Exception e){}
					}catch(Exception e ){}
				}
				// Replaces the fixed group IDs 7, 8 and 9 with the local group IDs; only the first
				// matching pattern is applied. For example, with mailServerGroupId 12,
				// "(7,7070,1)" becomes "(12,7070,1)".
				if(tableName.equals("AM_RCAMAPPER")) {
					if(line.indexOf("(7,7070,") != -1) {
						String toReplace = "(" + EnterpriseUtil.mailServerGroupId + ",7070,";
						line = findAndReplaceAll(line,"(7,7070,",toReplace);
					} else if(line.indexOf("(7,7071,") != -1) {
						String toReplace = "(" + EnterpriseUtil.mailServerGroupId + ",7071,";
						line = findAndReplaceAll(line,"(7,7071,",toReplace);
					} else if(line.indexOf("(8,7080,") != -1) {
						String toReplace = "(" + EnterpriseUtil.transMonGroupId + ",7080,";
						line = findAndReplaceAll(line,"(8,7080,",toReplace);
					} else if(line.indexOf("(8,7081") != -1) {
						String toReplace = "(" + EnterpriseUtil.transMonGroupId + ",7081,";	
						line = findAndReplaceAll(line,"(8,7081,",toReplace);
					} else if(line.indexOf("(9,3700,") != -1){
						String toReplace = "(" + EnterpriseUtil.erpMonGroupId + ",3700,";
						line = findAndReplaceAll(line,"(9,3700,",toReplace);
					} else if(line.indexOf("(9,3701,") != -1){
						String toReplace = "(" + EnterpriseUtil.erpMonGroupId + ",3701,";
						line = findAndReplaceAll(line,"(9,3701,",toReplace);
					}
				} 
				// Lines not starting with "delete from" are rebuilt. For mssql the "values (...)"
				// text is kept and prefixed with an eight-column insert. Otherwise the text after
				// the opening parenthesis is prefixed with a seven-column replace and "values(".
				// If am.dbserver.type is unset, trim throws, the error is printed and the line
				// stays unchanged.
				if(tableName.equals("AM_ManagedResourceType")) {
					try {
						if(!line.startsWith("delete from")) {
							int resTypeStartIndex = -1;
							String values ="";
							if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
								resTypeStartIndex = line.indexOf("values (");
								if(resTypeStartIndex == -1) {
									resTypeStartIndex = line.indexOf("values(");
								}
								int endIndexResType = line.indexOf(",");
								values = line.substring(resTypeStartIndex, line.length());
								
							}
							else{
								resTypeStartIndex = line.indexOf("values (");
								if(resTypeStartIndex == -1) {
									resTypeStartIndex = line.indexOf("values(");
								}
								int endIndexResType = line.indexOf(",");
								values = line.substring(line.indexOf('(', resTypeStartIndex) + 1, line.length());
							}
							if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
								line = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) " + values ;
							}else{
								line = "replace into AM_ManagedResourceType (RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values(" + values ;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set for any line of this table, deletes included.
					if(com.adventnet.appmanager.util.Constants.isIt360){
						it360LicResTypeAndDescrReload = true;
					}
				}
				if(tableName.equalsIgnoreCase("Alert") && isInsert ){
					
					String linelowercase = "";
					try { 
							linelowercase = line.toLowerCase();
							int alertStartIndex = linelowercase.indexOf("values (");
			    			if(alertStartIndex != -1)
			    			{
			    				// 8 skips "values (" with its space; the "values(" form is not
			    				// found, so nothing is recorded for it.
			    				linelowercase = linelowercase.substring(alertStartIndex + 8) ;
			    				StringTokenizer alertColumnstokenizer = new StringTokenizer(linelowercase, ",");
			    				int i = 1;
			    				String currToken = null;
			    				String temp_severity ="";
			    				String temp_entity ="";
			    				boolean isNewAlertQuery = false;
			    				while(alertColumnstokenizer.hasMoreTokens()){
			    					 currToken = alertColumnstokenizer.nextToken().trim();
			    					 // Capture starts only when DBUtil.isNewAlertQuery returns
			    					 // false for the first value. Then the comma-separated
			    					 // positions 4, 6 and 9 give severity, entity and message,
			    					 // with quotes removed from the last two. All three are
			    					 // lowercase because they come from linelowercase.
			    					 if( i == 1  && !DBUtil.isNewAlertQuery(currToken)){
			    						 isNewAlertQuery = true;
			    					 }
			    					 if(isNewAlertQuery){
				    					 if( i == 4){
				    						 temp_severity = currToken;
				    					 }
				    					 if( i == 6 ){
				    						 temp_entity = ExtProdUtil.removeChar(currToken,'\'');
				    					 }
			
				    					 if( i == 9 ){
				    						 currToken = ExtProdUtil.removeChar(currToken,'\'');
				    						 // The key is "entity,severity", so a later alert for
				    						 // the same pair overwrites the earlier message. For
				    						 // example, entity 5_12 with severity 4 gives the key
				    						 // "5_12,4".
				    						 alertEntitiesMap.put(temp_entity+","+temp_severity,currToken);
				    						 break;
				    					 }
			    					 }
			    					 i++;
			    				}
			    			}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
		    		
				}
				
                // IDs come from the text after the last '='. An out-of-range ID leaves a null at
                // its index, and the array keeps the full token count: "=5,3000001" with a range
                // starting at 3000000 gives [null, "3000001"]. A non-numeric ID aborts the whole
                // sync through the outer catch. The deletion runs immediately, before the SQL file
                // is executed.
                if (line.startsWith(EnterpriseUtil.deleteMonitorsKey)) {
                    StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ",");
                    String[] delete = new String[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreTokens()) {
                        String idToDelete = st.nextToken();
                        if ((Integer.parseInt(idToDelete) >= masStartResId) && (Integer.parseInt(idToDelete) < masEndResId)) {
                            delete[i] = idToDelete;
                        }
                        i++;
                    }
                    DataCollectionDBUtil.deleteMonitor(delete, new Properties(), "All");
                } else if (line.startsWith(EnterpriseUtil.deleteBAKey)) {
                    StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ",");
                    String[] delete = new String[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreTokens()) {
                        String idToDelete = st.nextToken();
                        if ((Integer.parseInt(idToDelete) >= masStartResId) && (Integer.parseInt(idToDelete) < masEndResId)) {
                            delete[i] = idToDelete;
                        }
                        i++;
                    }
                    int result = CommDBUtil.deleteApplications(delete);
                    if(result == 1) {
                        AMLog.debug("Successfully deleted the BA(s)");
                    }
                    } else if (line.startsWith("insert")|| line.startsWith("update") || line.startsWith("replace") || line.startsWith("delete from") || line.startsWith("UPDATE") || line.startsWith("create")) {
                    // Only lines starting with these exact prefixes are written, so a line
                    // starting with "DELETE" is never written. The loop walks backwards so that
                    // deleting a character does not shift positions still to be checked.
                    StringBuffer strLine1 = new StringBuffer(line);
                    int indx = strLine1.length();
                    // strip NUL characters before writing the statement to the SQL file
                    while(indx-- > 0){
                    	if(strLine1.charAt(indx) == (char)0){
                    		AMLog.debug(line + " ==> deleting character at : "+indx);
                    		strLine1.deleteCharAt(indx);
                    	}
                    }
                    pw.println(strLine1.toString());
                }
				// Marks that attribute details must be reloaded after the file runs.
				if("am_attributes_ext".equalsIgnoreCase(tableName)){
					isAttributesExtUpdate = true;
				}
				// Queries the local database once, on the first monitor-type insert, before the
				// file has run. Both bounds are exclusive. If no rows match, MAX returns NULL and
				// getInt returns 0, so maxtypeid becomes 0.
				if("am_monitor_types".equalsIgnoreCase(tableName) && isInsert && !isRefreshtypesNeeded){
					String maxtypeidquery = "select max(TYPEID) from AM_MONITOR_TYPES where TYPEID > "+masStartResId+" and TYPEID < "+masEndResId;
					ResultSet maxtypeidset = AMConnectionPool.executeQueryStmt(maxtypeidquery);
					if(maxtypeidset.next()){
						maxtypeid = maxtypeidset.getInt(1);
					}
					isRefreshtypesNeeded = true;
					AMConnectionPool.closeStatement(maxtypeidset);
				}
            }
            // Closing the writers flushes all statements to disk before execQueries reads the
            // file.
            bw.close();
            pw.close();
            br.close();
			
            String filePath = file.getAbsolutePath();
            AMLog.debug("Enterprise : Going into execute sql file  " + filePath);
            Properties prop = new Properties();
            // Properties rejects null values, so a missing EventID or AlertModTime parameter
            // throws here and aborts the sync through the outer catch.
            prop.setProperty("eventID", (String)qryStr.get("EventID"));
            prop.setProperty("alertModTime", (String)qryStr.get("AlertModTime"));
            prop.setProperty("masStartResId", masStartResId + "");
            prop.setProperty("masEndResId", masEndResId + "");
            // Runs the collected statements, passing the event ID, alert time and ID range to the
            // executor.
            CommDBUtil.execQueries(filePath, prop);

			//TO RELOAD ResourceTypes From DB Table(AM_ManagedResourceType)
			if(com.adventnet.appmanager.util.Constants.isIt360 && it360LicResTypeAndDescrReload )
			{
				try{
					// Loaded by name so the reload is called only in IT360 mode when a
					// resource-type line was seen; failures are printed, not rethrown.
					Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil"); 
					Method meth = c.getMethod("reloadResourcetypesAndDescr"); 
					meth.invoke(new Object [0]);
				}catch(Exception e){e.printStackTrace();}
			}
			
            // Otherwise the generated SQL file is left on disk.
            if(EnterpriseUtil.canDeleteSQLFileAfterExecution())
            {
            	file.delete();
            }
			// Each key splits into entity and severity, and the entity into resource and attribute
			// at the underscore: "5_12,4" gives resource 5, attribute 12, severity 4. An entity
			// without an underscore throws and aborts through the outer catch. executeAction runs
			// once for each returned action ID other than -1.
			if(!alertEntitiesMap.isEmpty())
			{
				for(Map.Entry<String, String> mapEntry : alertEntitiesMap.entrySet()){
					String key = mapEntry.getKey();
					String entityAndSeverity[] = key.split(",");
					String resId_attrId = entityAndSeverity[0];
					int severity = Integer.parseInt(entityAndSeverity[1]) ;
					
					String[] temp = resId_attrId.split("_");
					String resourceID = temp[0];
					int attributeID = Integer.parseInt(temp[1]);
					String msg = mapEntry.getValue();
					
					ArrayList actionIDList = (ArrayList)DBUtil.getActionIDList(resourceID,attributeID,severity);
					Iterator<Integer> actionIter = actionIDList.iterator();				
					while(actionIter.hasNext()){
						int actionID = actionIter.next();
						if(actionID != -1)
						{
							AMActionExecuter.executeAction(Integer.parseInt(resourceID), attributeID, severity, msg);	
						}
					}
				}
			}
			/*SDP Project specific code START*/
			if(!resIdsList.isEmpty() ){
				// Notifications go only to IDs for which getResourceInfo returned details; MSP
				// editions also send customer and site names.
				if(OEMUtil.isRemove("it360.integ.assets.withSDP")){
					HashMap<String,Properties> resourceVsInfo =  IT360IntegUtil.getInstance().getResourceInfo(resIdsList);
					AMLog.debug(" AAMSyncRP resourceVsInfo  "+resourceVsInfo);
					if(resourceVsInfo != null) {
						HashMap toNotifier = null;
						Properties tempProps = new Properties();
						int listLen  = resIdsList.size();
						for(int i = 0 ;i < listLen;i++){
							if(resourceVsInfo.containsKey(resIdsList.get(i))){
								tempProps = resourceVsInfo.get(resIdsList.get(i));
								toNotifier = new HashMap();
								toNotifier.put("AMMObjectName", tempProps.getProperty("RESOURCENAME"));
								toNotifier.put("EventType", "Added");
								toNotifier.put("AMMObjectID", resIdsList.get(i));
								if(EnterpriseUtil.isIt360MSPEdition) {
									toNotifier.put("AMMObjectCustomerName", tempProps.getProperty("CUSTOMERNAME"));
									toNotifier.put("AMMObjectSiteName", tempProps.getProperty("SITENAME"));
								}
								SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
								sdpam.handle(toNotifier);
							}
						}
					}
				}
			}
			/*SDP Project specific code END*/
			try{
				// Reload failures are printed and do not fail the sync.
				if(isAttributesExtUpdate){
					ReportUtil.loadAllAttributeDetails();
				}
				if(isRefreshtypesNeeded){
					// Passes the highest type ID found in range, or the defaults described above,
					// together with the range end.
					com.adventnet.appmanager.util.Constants.updateResourcetypesAdminServer(maxtypeid,masEndResId);
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
        } catch (CommException ce) {
            // This catch also receives the wrapped non-200 and connection failures from the
            // request step.
            AMLog.debug("[SYNCH_TIME_OUT-Comm Exception]Error in connecting URL " + comm);
            throw new CommException("Error in connecting URL" + comm, ce);
        } catch (Exception e) {
            // Any other failure, including parse and SQL errors above, is logged as fatal and
            // rethrown as a CommException.
            AMLog.fatal("Error getting return value from Admin Server. Cannot continue");
            e.printStackTrace();
            throw new CommException("Error getting return value from Admin Server", e);
        } finally {
        	// Runs on success and failure alike; closing the writer and reader a second time after
        	// the normal closes has no further effect. releaseConnection hands the HTTP connection
        	// back to the shared client.
        	if(pw != null) {
        		pw.close();
        	}
        	if(br != null) {
        		try {
        			br.close();
        		} catch (IOException ioe) {
        			ioe.printStackTrace();
        		}
        	}
        	if(postMethod != null) {
        		postMethod.releaseConnection();
        	}
        }
        // The superclass step runs only when the caller supplied a connection.
        if (con != null) {
            super.postRequest(comm, con);
        }
    }

    /**
     * Only delete statements on these tables survive the stream filter; the lookup is
     * case-sensitive and repeated names have no effect on it.
     */
    private ArrayList getDeleteTableList() {
        ArrayList list = new ArrayList();
        list.add("AM_GMapCountryResourceRel");
        list.add("AM_GMapCountryCoord");
        list.add("AM_UnManagedNodes");
        list.add("AM_PARENTCHILDMAPPER");
        list.add("Alert");
        list.add("Event");
        list.add("AM_RCAMAPPER");
        list.add("AM_ManagedResourceType");
        list.add("AM_ArchiverCAMConfig");
        list.add("AM_INTEGRATEDPRODUCTS");
        list.add("AM_Script_Resource_Attributes_Mapper");
        list.add("AM_MONITOR_TYPES");
        list.add("AM_ManagedResourceType");
        list.add("AM_ATTRIBUTES");
        list.add("AM_ArchiverConfig");
        list.add("AM_ATTRIBUTES_EXT");
        list.add("AM_HEALTH_ALERTDATA");
		list.add("AM_MO_DowntimeData");
        list.add("AM_ATTRIBUTESDEPENDENCY");
        list.add("AM_EUM_PARENTCHILD_MAPPING");
        list.add("AM_RESOURCE_AGENT_MAPPING");
        list.add("AM_MYFIELDS_LABELDATA");
        list.add("AM_MYFIELDS_ENTITYDATA");
        list.add("AM_MYFIELDS_SYSTEMDATA");
        list.add("AM_MYFIELDS_USERDATA");
		list.add("AM_RBMAGENTDATA");
        list.add("AM_RBMAGENTSCHEDULE");
        list.add("AM_RESOURCE_AGENT_MAPPING");
        list.add("AM_EUMAGENT_DOWNTIMEDATA");
        list.add("AM_EUM_PARENTCHILD_MAPPING");

        // NetFlow monitors
        list.add("NetflowRouters");
        list.add("NetflowInterfaces");

        // In IT360 mode, deletes on the three Diagnostics tables are kept as well.
        if (com.adventnet.appmanager.util.Constants.isIt360) {
        	
            list.add("DiagnosticsEvent");
            list.add("DiagnosticsAlert");
            list.add("DiagnosticsAnnotation");
        }

        return list;
    }

    /**
     * Replaces non-overlapping matches from left to right: "(7,7070,1),(7,7070,2)" with
     * "(12,7070," gives "(12,7070,1),(12,7070,2)". find must be non-empty, because an empty string
     * matches at index 0 every time and str never shrinks.
     */
    public static String findAndReplaceAll(String str, String find, String replace) {
        StringBuffer des = new StringBuffer("");
        while (str.indexOf(find) != -1) {
            des.append(str.substring(0, str.indexOf(find)));
            des.append(replace);
            str = str.substring(str.indexOf(find) + find.length());
        }
        des.append(str);
        return des.toString();
    }

    /**
     * Builds a fixed table list, then appends names read from the database. Each query has its own
     * try, so a failure in one still keeps the other's names.
     */
    private ArrayList getTableList() {
        ArrayList list = new ArrayList();
        list.add("AM_MAS_SERVER");
        list.add("AM_ManagedObject");
        list.add("AM_HOLISTICAPPLICATION");
        list.add("ManagedObject");
        list.add("IpAddress");
        list.add("InetService");
        list.add("SnmpNode");
        list.add("SnmpInterface");
        list.add("TopoObject");
        list.add("CollectData");
        list.add("Network");
        list.add("AM_GMapCountryResourceRel");
        list.add("AM_PARENTCHILDMAPPER (PARENTID,CHILDID)");
        list.add("AM_PARENTCHILDMAPPER");
        list.add("AM_RCAMAPPER");
        list.add("AM_ManagedObjectData");
        list.add("AM_MO_DowntimeData");
        list.add("AM_ManagedObjectHistoryData");
        list.add("AM_EventHistoryData");
        list.add("Event");
        list.add("Alert");
        list.add("AM_CAM_DC_ATTRIBUTES");
        list.add("AM_ATTRIBUTES");
        list.add("AM_CAM_DC_GROUPS");
        list.add("AM_CAM_SCREEN");
        list.add("AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
        list.add("AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
        list.add("AM_CAM_TABLE_COLUMN_MAPPER");
        list.add("AM_ArchiverCAMConfig");
        list.add("AM_MinMaxAvgData");
        list.add("Node");
        list.add("AM_RCARULESMAPPER");
        list.add("AM_ATTRIBUTEACTIONMAPPER");
        list.add("AM_UnManagedNodes");
        list.add("AM_HOST_PROCESS_INFO");
        list.add("AM_MONITOR_TYPES");
        list.add("AM_AssociatedExtDevices");
        list.add("AM_ManagedResourceType");
        list.add("AM_INTEGRATEDPRODUCTS");
        list.add("AM_Script_Resource_Attributes_Mapper");
        list.add("AM_ArchiverConfig");
        list.add("AM_ATTRIBUTES_EXT");
        list.add("AM_HEALTH_ALERTDATA");
        list.add("test");

        try {
        	// Adds every distinct archived-data table name configured in AM_ATTRIBUTES_EXT.
        	String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT";
            ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
            
            while(rs.next())
            {
            	list.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
            rs.close();    
        }catch (Exception e) {
    		e.printStackTrace();
    	}
        
        try{
        	String typeId;
	        String tableName;
	        String sql = "select TYPEID from AM_MONITOR_TYPES";
	        ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
	
	        while(rs.next())
	        {
	            typeId = rs.getString("TYPEID");
	            // One table per monitor type; for example, TYPEID 12 yields "AM_12_MinMaxAvgData".
	            tableName = "AM_"+typeId+"_MinMaxAvgData";
	            list.add(tableName);
	        }
	        rs.close(); 
        }catch (Exception e) {
    		e.printStackTrace();
    	}

        // Appended last, matching the name the stream filter gives to create-table lines.
        list.add("ReportsArchivedTable");
        return list;
    }
	/* adding archiving table details
	*/
	private String getArchivingTables() {
		// Returns the names of existing tables ending in MinMaxAvgData, as sent in the
		// archiving-tables request header.
		ResultSet tableRes = null;
		String tablelist ="" ;

		try {
			String sql =" ";
			// mssql lists user tables from sysobjects; any other server type uses the SHOW TABLES
			// syntax.
			if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
	               sql = "select * from sysobjects where type='u' and name like '%MinMaxAvgData'";				
			}
			else{
			   sql ="show tables like '%MinMaxAvgData'";
			}
			tableRes = AMConnectionPool.executeQueryStmt(sql);
				
			while(tableRes.next())
			{
				// Each new name is put in front, so rows A then B give "b,a".
				if (tablelist.length() == 0 )
					tablelist = tableRes.getString(1).toLowerCase();
				else
					tablelist = tableRes.getString(1).toLowerCase() + "," + tablelist;
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
		}finally {
			try {
				if (tableRes != null)
					tableRes.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		
		// Empty when no table matched or the query failed.
		return tablelist ;

	}
}
