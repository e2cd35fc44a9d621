package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Admin server: builds the synchronisation algorithm information sent to a managed server with a
 * sync request. Each value tells the managed server where its synchronisation resumes: the
 * highest id, time or count found in that server's id band, plus the flags of this sync
 * (reports tables now, newly added server, quick sync, alerts only).
 */
public class SynchAlgoInfoProvider {

    private final Map masInfo;
    private final boolean newlyAdded;
    private final boolean synchReportsTableNow;
    private final boolean quickSynch;
    private final String alertsOnly;

    public SynchAlgoInfoProvider(Map masInfo, boolean newlyAdded, boolean synchReportsTableNow, boolean quickSynch, String alertsOnly) {
        this.masInfo = masInfo;
        this.newlyAdded = newlyAdded;
        this.synchReportsTableNow = synchReportsTableNow;
        this.quickSynch = quickSynch;
        this.alertsOnly = alertsOnly;
    }

    /**
     * masInfo must hold ALLOTED_GLOBAL_RANGE as a decimal String. MSAPIkeys is copied as it
     * stands, and only the presence of firstTime is checked. Queries outside a try block pass any
     * failure to the caller.
     */
    public Map<String, String> getSynchAlgInfo() throws Exception {



        	String rangeStr = (String) masInfo.get("ALLOTED_GLOBAL_RANGE");
        	System.out.println("Enterprise : Inside CommDBUtil.getSynchAlgoInfoForAAM"+" "+rangeStr);
        	// A missing or non-numeric range throws NumberFormatException here, before any query
        	// runs.
        	int range = Integer.parseInt(rangeStr);

        	//creating map to be sent to the managed server.

        	Object obj=masInfo.get("firstTime");
        	boolean isFirstTime=false;
        	if(obj!=null){
        	       isFirstTime=true;
        	}

        	//for normal synch is has to be set to true always.
        	boolean doNormalSync = true;

        	Map synchAlgoMap = new HashMap();
        	// Every value in the map is a String, so the flags go in as "true" or "false".
        	synchAlgoMap.put("SynchReportsTableNow",Boolean.toString(synchReportsTableNow));
        	synchAlgoMap.put("newlyAdded",Boolean.toString(newlyAdded));
        	synchAlgoMap.put("MSAPIkeys", ((String) masInfo.get("MSAPIkeys")));
        	synchAlgoMap.put("doNormalSync",Boolean.toString(doNormalSync));

        	// Every id and time query uses the half-open band from range inclusive to range +
        	// Constants.RANGE exclusive, so a value from the next server's band is never counted.
        	String qry = "select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);;
        	ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
        	// An aggregate without GROUP BY yields exactly one row, so this loop and the similar
        	// ones below run once. MAX over no rows is null, which wasNull detects.
        	while (rs.next()) {
            		int max = rs.getInt("RESOURCEID");
            		if (rs.wasNull()) {
    						 AMLog.debug("Enterprise : 301 It was null ");
                			// When the band is empty, id entries fall back to range, the band's
                			// lowest id. Time entries fall back to LOWEST_TIME instead.
                			max = range;
        			}
        		
        	synchAlgoMap.put("AMMO_RESID",String.valueOf(max));
		}
		AMConnectionPool.closeStatement(rs);
		// Relationship ids use a wider band than the allotted range: the range is cut to its
		// ten-millions digit, and each step owns fifty million ids. For example, range 20000000
		// gives d = 2, so the band is 100000000 inclusive to 150000000 exclusive. Integer division
		// drops any remainder, so 25000000 maps to the same band.
		long d = Long.parseLong(rangeStr)/10000000;
		long minserverid = d * 50000000;
		long maxserverid = minserverid+50000000;
		// A failure here is only printed. The method carries on, and AMPARENTCHILD_RELID is then
		// absent from the map. The later try blocks behave the same way for their own keys.
		try {
			String maxrelationshipQry = "select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER where RELATIONSHIPID >=" + minserverid + " AND RELATIONSHIPID < " + maxserverid;
			rs = AMConnectionPool.executeQueryStmt(maxrelationshipQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 301 It was null ");
					// The fallback is range, not minserverid, even though the query uses the
					// relationship band.
					max = range;
				}
				synchAlgoMap.put("AMPARENTCHILD_RELID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		qry = "select max(ID) from AM_WSM_Instance where ID >= " + range + " and ID < " + (range + Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while (rs.next()) {
			// getString passes the value on in the database's own text form. LOWEST_TIME is used
			// when the band holds no rows.
			String maxID = rs.getString(1);
			if (rs.wasNull()) {
				AMLog.debug("Enterprise : 302 It was null ");
				maxID = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
			}
			synchAlgoMap.put("WSM_ID",maxID);
		}
		AMConnectionPool.closeStatement(rs);

		try {
			String maxrbmAgentQry = "select max(AGENTID) from AM_RBMAGENTDATA where AGENTID >= " + range + " and AGENTID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(maxrbmAgentQry);
			if (rs.next()) {
				// This entry has no wasNull check, so an empty band sends "0" here. The same holds
				// for the other getLong queries in try blocks below, apart from
				// AMPARENTCHILD_RELID.
				long max = rs.getLong(1);
				synchAlgoMap.put("AMRBMAGENTDATA_AGENTID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			String maxrbmQry = "select max(RESOURCEID) from AM_RBMDATA where RESOURCEID >= " + range + " and RESOURCEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(maxrbmQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				synchAlgoMap.put("AMRBMDATA_RESID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			String maxRAMappingQry = "select max(RELATIONSHIPID) from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >= " + minserverid + " and RELATIONSHIPID < " + maxserverid;
			rs = AMConnectionPool.executeQueryStmt(maxRAMappingQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				synchAlgoMap.put("AM_RESOURCE_AGENT_MAPPING_RELID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			String maxRAMappingQry = "select max(RELATIONSHIPID) from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >= " + minserverid + " and RELATIONSHIPID < " + maxserverid;
			rs = AMConnectionPool.executeQueryStmt(maxRAMappingQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				synchAlgoMap.put("AM_EUM_PARENTCHILD_MAPPING_RELID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			String maxRADOWNQry = "select max(RELATIONSHIPID) from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >= " + minserverid + " and RELATIONSHIPID < " + maxserverid;
			rs = AMConnectionPool.executeQueryStmt(maxRADOWNQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				synchAlgoMap.put("AM_EUMAGENT_DOWNTIMEDATA_RELID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_ENTITYDATA where RELATIONID >= " + range + " and RELATIONID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				synchAlgoMap.put("AM_MYFIELDS_ENTITYDATA_RELID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_LABELDATA where RELATIONID >= " + range + " and RELATIONID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
			if (rs.next()) {
				long max = rs.getLong(1);
				synchAlgoMap.put("AM_MYFIELDS_LABELDATA_RELID", String.valueOf(max));
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		qry = "select MAX(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData where RESID >=" + range + " AND RESID <" + (range + Constants.RANGE);
		rs = AMConnectionPool.executeQueryStmt(qry);
		while (rs.next()) {
				String maxTime = rs.getString("ARCHIVEDTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 303 It was null ");
					maxTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("LastArchivedTime",maxTime);
		}
		AMConnectionPool.closeStatement(rs);

			// UNION drops duplicate rows, so this returns one row when both maxima are equal
			// (including both null) and two rows otherwise. The order of the rows is not fixed,
			// which is why the larger of the two values is picked below rather than taking either
			// row by position.
			qry = "select MAX(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where RESID >=" + range + " AND RESID <" + (range + Constants.RANGE) + " union " + "select MAX(AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData where RESID >=" + range + " AND RESID <" + (range + Constants.RANGE);

			String maxArchivedTime = "0";
			long archivedTime=0l;
			long archivedTime1=0l;
			rs = AMConnectionPool.executeQueryStmt(qry);
			int k = 0;
			// The first row goes to archivedTime and any later row to archivedTime1. getLong turns
			// a null MAX into 0, so an empty table reads as 0.
			while (rs.next()) {
				if(k == 0)
				{
					archivedTime = rs.getLong("ARCHIVEDTIME");
					k++;
				}
				else
				{
					archivedTime1 = rs.getLong("ARCHIVEDTIME");
				}
			}
			AMConnectionPool.closeStatement(rs);

			// The larger time wins. If both are 0, no report data exists in the band and
			// LOWEST_TIME is sent. If both are equal and non-zero, that shared value is sent.
			if(archivedTime > archivedTime1)
			{
		    		synchAlgoMap.put("ReportsLastArchivedTime",archivedTime+"");
			}
			else if (archivedTime1 > archivedTime){
                                        synchAlgoMap.put("ReportsLastArchivedTime",archivedTime1+"");
                        }
			else if(archivedTime == 0)
			{
				synchAlgoMap.put("ReportsLastArchivedTime",com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME);
			}
			else{
				synchAlgoMap.put("ReportsLastArchivedTime",archivedTime+"");
			}
			System.out.println("ReportsLastArchivedTime ========>>>>> " +archivedTime);
			qry = "select max(DOWNTIME) AS DOWNTIME from AM_MO_DowntimeData where RESID >= " + range + " " + " AND RESID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String dnTime = rs.getString("DOWNTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 303 It was null ");
					dnTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("DowntimeData_DownTime",dnTime);
			}
			AMConnectionPool.closeStatement(rs);

			qry = "select max(RESOURCETYPEID) AS RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPEID >= " + range + " " + " AND RESOURCETYPEID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String resTypeID = rs.getString("RESOURCETYPEID");
				if (rs.wasNull()) {
					System.out.println("Setting resourcetypeid  part : 301 It was null ");
					resTypeID = String.valueOf(range);
				}
				synchAlgoMap.put("AMMO_RESTYPEID",resTypeID);
			}
			AMConnectionPool.closeStatement(rs);

			qry = "select max(DOWNTIME) AS DOWNTIME from AM_HEALTH_ALERTDATA where RESID >= " + range + " " + " AND RESID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String dnTime = rs.getString("DOWNTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 303 It was null ");
					dnTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("DowntimeData_HealthAlertData",dnTime);
			}
			AMConnectionPool.closeStatement(rs);

			qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_ManagedObjectHistoryData where RESID >= " + range + " " + " AND RESID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("ARCHIVEDTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 304 It was null");
					archTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("HistoryData_ArchTime",archTime);
			}
			AMConnectionPool.closeStatement(rs);

			qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_EventHistoryData where RESID >= " + range + " " + " AND RESID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("ARCHIVEDTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 305 It was null");
					archTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("EventHistoryData_ArchTime",archTime);
			}
			AMConnectionPool.closeStatement(rs);
			qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_CONFIGURATION_INFO where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 305 It was null");
					archTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_CONFIGURATION_INFO",archTime);
			}

			AMConnectionPool.closeStatement(rs);

			qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_HOST_CONFIG_INFO where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);;
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					String archTime = rs.getString("COLLECTIONTIME");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 305 It was null");
						archTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
					}
					synchAlgoMap.put("AM_HOST_CONFIG_INFO",archTime);
			}

			AMConnectionPool.closeStatement(rs);
			qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MYSQL_CONFIGURATION_INFO where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : AM_MYSQL_CONFIGURATION_INFO It was null");
					archTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_MYSQL_CONFIGURATION_INFO",archTime);
			}
			AMConnectionPool.closeStatement(rs);

			qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MONITOR_DEBUG_INFO where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);;
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String archTime = rs.getString("COLLECTIONTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 335 It was null");
					archTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AM_MONITOR_DEBUG_INFO", archTime);
			}
			AMConnectionPool.closeStatement(rs);



			qry = "select max(ID) AS ID from Event where ID >= " + range + " AND ID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String eventID = rs.getString("ID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 306 It was null");
					eventID = rangeStr;
				}
				synchAlgoMap.put("EventID",eventID);
			}
			AMConnectionPool.closeStatement(rs);
			rs.close();
			qry = "select max(MODTIME) AS MODTIME from Alert where SOURCE >= " + range + " AND SOURCE < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String modTime = rs.getString("MODTIME");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 307 It was null ");
					modTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
				}
				synchAlgoMap.put("AlertModTime",modTime);
			}
			AMConnectionPool.closeStatement(rs);

			// These four keys are sent only when isIt360 is set.
			if (com.adventnet.appmanager.util.Constants.isIt360)
			{
				qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_ManagedObjectData where RESID >= " + range + " " + " AND RESID < " + (range + Constants.RANGE);
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					String collectionTime = rs.getString("COLLECTIONTIME");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 308 It was null ");
						collectionTime = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
					}
					synchAlgoMap.put("MOData_CollectionTime",collectionTime);
				}
				AMConnectionPool.closeStatement(rs);

				qry = "select max(TIME) AS TIME from DiagnosticsAlert where ID >= "+ range + " " + " AND ID < " + (range + Constants.RANGE);
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					String time = rs.getString("TIME");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 308 It was null ");
						time = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
					}
					synchAlgoMap.put("DiagnosticsAlert_TIME",time);
				}
				AMConnectionPool.closeStatement(rs);

				qry = "select max(TIME) AS TIME from DiagnosticsEvent where ID >= " + range + " " + " AND ID < " + (range + Constants.RANGE);
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					String time = rs.getString("TIME");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 308 It was null ");
						time = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
					}
					synchAlgoMap.put("DiagnosticsEvent_TIME",time);
				}
				AMConnectionPool.closeStatement(rs);

				qry = "select max(TIME) AS TIME from DiagnosticsAnnotation where ID >= " + range + " " + " AND ID < " + (range + Constants.RANGE);
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					String time = rs.getString("TIME");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 308 It was null ");
						time = com.adventnet.appmanager.server.framework.comm.Constants.LOWEST_TIME;
					}
					synchAlgoMap.put("DiagnosticsAnnotation_TIME",time);
				}
				AMConnectionPool.closeStatement(rs);

			}

			qry = "select max(ID) as mgID from AM_GMapCountryResourceRel where ID >= " + range + " " + " AND ID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String mgID = rs.getString("mgID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 308 It was null ");
					mgID = rangeStr;
				}
				synchAlgoMap.put("LOCATION_ID",mgID);
			}
			AMConnectionPool.closeStatement(rs);

			qry = "select max(ID) as locID from AM_GMapCountryCoord where ID >= " + range + " " + " AND ID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String locID = rs.getString("locID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 308 It was null ");
					locID = rangeStr;
				}
				synchAlgoMap.put("NEWLOCATION_ID",locID);
			}
			AMConnectionPool.closeStatement(rs);


			qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= " + range + " " + " AND ATTRIBUTEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String attributeid = rs.getString("ATTRIBUTEID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 309 It was null ");
					attributeid = rangeStr;
				}
				synchAlgoMap.put("Cam_AttrID",attributeid);
			}
			AMConnectionPool.closeStatement(rs);


			qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID >= " + range + " " + " AND ATTRIBUTEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String attributeid = rs.getString("ATTRIBUTEID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 309 It was null ");
					attributeid = rangeStr;
				}
				synchAlgoMap.put("AM_AttrID",attributeid);
			}
			AMConnectionPool.closeStatement(rs);


			qry = "select max(GROUPID) as GROUPID from AM_CAM_DC_GROUPS where GROUPID >= " + range + " " + " AND GROUPID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String groupid = rs.getString("GROUPID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 310 It was null ");
					groupid = rangeStr;
				}
				synchAlgoMap.put("Cam_GroupID",groupid);
			}
			AMConnectionPool.closeStatement(rs);


			qry = "select max(SCREENID) as SCREENID from AM_CAM_SCREEN where SCREENID >= " + range + " " + " AND SCREENID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				String screenid = rs.getString("SCREENID");
				if (rs.wasNull()) {
					AMLog.debug("Enterprise : 311 It was null ");
					screenid = rangeStr;
				}
				synchAlgoMap.put("Cam_ScreenID",screenid);
			}
			AMConnectionPool.closeStatement(rs);

			String unManagedNodeCount = "0";
			// COUNT(*) is never null and is 0 for an empty band, so this key is always present.
			qry = "select count(*) as COUNT from AM_UnManagedNodes where resid >=" + range + " " + " AND resid <" + (range + Constants.RANGE);
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					unManagedNodeCount = rs.getString("COUNT");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 313 It was null ");
						unManagedNodeCount = "0";
					}
					synchAlgoMap.put("unManagedNodeCount",unManagedNodeCount);
				}
			AMConnectionPool.closeStatement(rs);

			// Monitor types are selected by the managed server index derived from range, not by an
			// id band. "0" is sent when that index has no rows.
			int masId = EnterpriseUtil.getManagedServerIndex(range);
			String resTypeId = "0";
			qry = "select MAX(TYPEID) as TYPEID from AM_MONITOR_TYPES where MASID="+masId;
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					resTypeId = rs.getString("TYPEID");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 313 It was null ");
						resTypeId = "0";
					}
					synchAlgoMap.put("RESTYPEID",resTypeId);
				}
			AMConnectionPool.closeStatement(rs);
			
			String associatedResId = "0";
			// Unlike the other queries, the band limits here are written as quoted literals.
			qry = "select MAX(RESID) as RESID from AM_AssociatedExtDevices where RESID >='"+range+"' and RESID <'"+(range+Constants.RANGE)+"'";
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					associatedResId = rs.getString("RESID");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 313 It was null ");
						associatedResId = "0";
					}
					synchAlgoMap.put("ASSOCIATEDRESID",associatedResId);
				}
			AMConnectionPool.closeStatement(rs);

			qry = "select MAX(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverConfig where ATTRIBUTEID >= " + range + " " + " AND ATTRIBUTEID < " + (range + Constants.RANGE);
               		 rs = AMConnectionPool.executeQueryStmt(qry);
               		 while (rs.next()) {
                        	String attributeid = rs.getString("ATTRIBUTEID");
                        	if (rs.wasNull()) {
                                // No log line is written on this fallback. The same is true of the
                                // next two queries.
                                attributeid = rangeStr;
                        	}
			synchAlgoMap.put("ARCHIVERATTRID",attributeid);
               		 }
			AMConnectionPool.closeStatement(rs);

			qry = "select MAX(RESOURCEID) as RESOURCEID from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);
               		 rs = AMConnectionPool.executeQueryStmt(qry);
               		 while (rs.next()) {
                        	String resid = rs.getString("RESOURCEID");
                        	if (rs.wasNull()) {
                                resid = rangeStr;
                        	}
				synchAlgoMap.put("ARCHIVERRESID",resid);
               		 }
			AMConnectionPool.closeStatement(rs);
			 qry = "select max(RESOURCEID) AS RESOURCEID from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= " + range + " " + " AND RESOURCEID < " + (range + Constants.RANGE);
                        rs = AMConnectionPool.executeQueryStmt(qry);
                        while (rs.next()) {
                                String resId = rs.getString("RESOURCEID");
				if (rs.wasNull()) {
                                        resId = rangeStr;
                                }
                              synchAlgoMap.put("EC2INSTANCEOSMAP_RESID",resId);
                        }
			AMConnectionPool.closeStatement(rs);
			qry = "select max(RESID) AS RESOURCEID from AM_VM_GUESTOSMAPPING where RESID >= " + range + " " + " AND RESID < " + (range + Constants.RANGE);
                        rs = AMConnectionPool.executeQueryStmt(qry);
			// This variable is declared outside the loop. Inside the loop it is always assigned
			// from the row or from rangeStr, so the empty string is never stored.
			String resId="";
                        while (rs.next()) {
                                resId = rs.getString("RESOURCEID");
				if (rs.wasNull()) {
                                        resId = rangeStr;
                                }
                              synchAlgoMap.put("GUESTOSMAP_RESID",resId);
                        }
			AMConnectionPool.closeStatement(rs);
				
			qry = "select MAX(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverCAMConfig where ATTRIBUTEID >= " + range + " " + " AND ATTRIBUTEID < " + (range + Constants.RANGE);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
					String attributeid = rs.getString("ATTRIBUTEID");
					if (rs.wasNull()) {
						AMLog.debug("Enterprise : 312 It was null ");
					attributeid = rangeStr;
					}
				synchAlgoMap.put("Cam_archiverID",attributeid);
			}
			AMConnectionPool.closeStatement(rs);

			// The whole map is logged, including the MSAPIkeys value.
			AMLog.debug("Enterprise : SynchAlgoMap formed for passing " + synchAlgoMap);

		synchAlgoMap.put("quickSynch", Boolean.toString(quickSynch));
		synchAlgoMap.put("alertsOnly", alertsOnly);
		return synchAlgoMap;
    }
}
