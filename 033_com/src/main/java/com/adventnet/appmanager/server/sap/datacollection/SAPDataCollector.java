/*
 * Collects one poll of SAP monitoring data for a resource and stores it in the AM_SAP_* tables. It
 * runs through these steps in order: maintenance and unmanaged checks, building and connecting a
 * CCMS query handler from the stored connection settings, logging on, then a fixed sequence of
 * sections. The sections cover work processes, update, background, buffers, dialog, enqueue, OS,
 * spool, alerts and background jobs, plus tRFC and queue data when a flag is set. Each section
 * reads values through the handler, applies thresholds only for attribute IDs configured on the
 * resource or on its child, and writes rows, mostly through insert statements registered once in
 * initialize. Child resources for buffers, jobs and queues are created the first time they are
 * seen, and some are deleted when they disappear. The newDC setting picks per-tab or
 * monitor-template reads, and getHostData picks the monitored host's section out of each returned
 * map.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SAPDataCollector implements ApplnDataCollectionInf {

    /**
     * IDs of insert statements registered with AMConnectionPool in initialize. Each stays -1 until
     * then. The sections borrow the pooled statement by ID and hand it back afterwards, so
     * initialize must run before getCollectedData.
     */
    int bginfoid = -1;
    int buffinfoid = -1;
    int dinfoid = -1;
    int enqinfoid = -1;
    int osinfoid = -1;
    int spinfoid = -1;
    int bgjobid = -1;
    int trfccallid = -1;
    int qoutscdid = -1;
    int qscdid = -1;
    int qoutid = -1;
    int qinid = -1;
    int updateid = -1;
    int workprocessMetric = -1;
    /**
     * Replaced by a fresh list at the start of each getCollectedData call. If it is non-empty
     * after the sections run, its entries go into one error record together with the hosts-file
     * path, and then it is cleared.
     */
    private ArrayList<String> hostMissing = null;
    /**
     * Set again on each poll. It is true only when the AMLog level is 4, and that turns on the
     * per-section data dumps in the section methods.
     */
    boolean debug = false;
	/**
	 * Taken from the ResourceConfig at the start of each poll. They are passed to the six-argument
	 * applyThreshold calls used for work-process counts, so the sections rely on them holding the
	 * current resource's values.
	 */
	String displayName = "";
	String resType = "";

    /**
     * Read in initialize from the MANAGERCREATEDATE global value and multiplied by 1000, so a
     * stored 1234 becomes 1234000. It stays 0 when the row is missing or the query fails.
     */
    long installtime = 0;
    /**
     * Read once per instance from the global config. The readers compare it with "2" and "3" to
     * choose per-tab reads, the "Cache" tab for 2 and named sections for 3. Any other value
     * selects the CCMS monitor template reads.
     */
    public String newDC = DBUtil.getGlobalConfigValue("am.sap.new.dc.enable");


    /**
     * Registers one insert per table that is written through a pooled statement and keeps the pool
     * IDs in the fields above. The placeholder count in each query must match the setX positions
     * used by the section that borrows it, for example 13 for background info and 23 for enqueue.
     * The work-process, work-process-metric, update and alert tables are not registered here;
     * their methods prepare their own statements.
     */
    @Override
    public void initialize(String name) {
        String query = "insert into AM_SAP_BackgroundInfo (" +
                "RESOURCEID,SYSTEMWIDEQUEUELENGTH,SYSTEMWIDEFREEBPWP,BUTILIZATION,NUMBEROFWPBTC,ERRORSINWPBTC," +
                "ERRORFREQINWPBTC,ENDEDWPBTC,SERVERSPECIFICQUEUELENGTH,RUNNINGBGWP,WAITINGBGWP,STOPPEDBGWP,COLLECTIONTIME) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        bginfoid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_BufferInfo (RESOURCEID,DIRECTORYUSED,SPACEUSED,HITRATIO,SWAP,COLLECTIONTIME) " +
                "values (?,?,?,?,?,?)";
        buffinfoid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_DialogInfo (RESOURCEID,FRONTENDRESPONSETIME,RESPONSETIME,QUEUETIME," +
                "LOADPLUSGENTIME,DBREQUESTTIME,NETWORKTIME,USERSLOGGEDIN,TOTALDIAWP,RUNNINGDIAWP,WAITINGDIAWP," +
                "STOPPEDDIAWP,COLLECTIONTIME) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        dinfoid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_EnqueueInfo (RESOURCEID,ENQUEUEREQUESTS,ENQUEUEREQUESTREJECTS," +
                "ENQUEUEREQUESTSERRORS,DEQUEUEREQUESTS,DEQUEUEREQUESTSERRORS,DEQUEUEALLREQUESTS,CLEANUPREQUESTS," +
                "BACKUPREQUESTS,REPORTINGREQUESTS,OWNERNAMES,GRANULEARGUMENTS,GRANULEENTRIES,UPDATEQUEUE,RECENTLOCKTIME," +
                "RECENTLOCKWAITTIME,RECENTSERVERTIME,ENQUEUEFREQ,TOTALENQWP,RUNNINGENQWP,WAITINGENQWP," +
                "STOPPEDENQWP,COLLECTIONTIME) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        enqinfoid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_OSInfo (RESOURCEID,R3ROLLUSED,ESACT,HEAPACT,CPUUTILIZATION,PAGEIN," +
                "PAGEOUT,DISKUTILIZATION,SYSLOGFREQ,COLLECTIONTIME) " +
                "values (?,?,?,?,?,?,?,?,?,?)";
        osinfoid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_SpoolInfo (RESOURCEID,SUTILIZATION,NUMBEROFWPSPO," +
                "ERRORSINWPSPO,ENDEDWPSPO,QUEUELENGTH,SERVICEQUEUE,SERVICEQUEUEPRIV,SERVICEQUEUEPAGES,DEVICECACHEUSED," +
                "DEVICECACHEFIXED,HOSTSPOOLLISTUSED,USEDNUMBERS,RUNNINGSPWP,WAITINGSPWP,COLLECTIONTIME) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        spinfoid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_BACKGROUNDJOBINFO (RESOURCEID,CURRENTSTATUS," +
                "LASTRUNSTATUS,LASTRUNDATETIME,RUNTIME,DELAY,JOBCOUNT,ISCCMSJOB,COLLECTIONTIME,AGE) " +
                "values (?,?,?,?,?,?,?,?,?,?)";
        bgjobid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_TRFCCallInfo (RESOURCEID,TID,CALLER,FNAME,DESTINATION,TIME,STATUS,MESSAGE,TCODE," +
                "COLLECTIONTIME) " +
                "values (?,?,?,?,?,?,?,?,?,?)";
        trfccallid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_QSchedularInfo (RESOURCEID,QTYPE,CLIENT,STATE,GROUPINFO,HOST," +
                "TIME,COLLECTIONTIME) " +
                "values(?,?,?,?,?,?,?,?)";
        qscdid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_QoutData (RESOURCEID,CLIENT,QNAME,DESTINATION,STATE,MSG,DATE,COLLECTIONTIME) " +
                "values(?,?,?,?,?,?,?,?)";
        qoutid = AMConnectionPool.getPreparedStatementID(query);
        query = "insert into AM_SAP_QinData (RESOURCEID,CLIENT,QNAME,STATE,MSG,DATE,COLLECTIONTIME) " +
                "values(?,?,?,?,?,?,?)";
        qinid = AMConnectionPool.getPreparedStatementID(query);


        try {
            // A failing select is only logged, and installtime then keeps its previous value.
            ResultSet rset = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
            if (rset.next()) {
                installtime = rset.getLong("VALUE");
                installtime = installtime * 1000;
            }
            closeResultSet(rset);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs one poll for the resource behind collectData and returns null on every path. Results
     * reach the database, the threshold state and the error records through side effects. The
     * resource id, display name and type come from collectData cast to ResourceConfig.
     */
    @Override
    public ApplnData[] getCollectedData(CollectData collectData) {
		hostMissing = new ArrayList<String>();
		int resid = -1;
		boolean removeDcTimeCache = false;
		long colTime = System.currentTimeMillis();
		try {
			// Next expected poll time in milliseconds, used in every error or information record
			// of this poll. A poll interval of 300 seconds gives colTime + 300000.
			long nextpoll = colTime + collectData.getPollInterval() * 1000;
			debug = AMLog.getLogLevel() == 4;
			ResourceConfig obj=null;
			try {
				obj = (ResourceConfig) collectData;
			}catch(Exception e) {
				e.printStackTrace();
			}
			resid =obj.getresourceID();
			displayName = obj.getDisplayName();
			resType = obj.getResourceType();

			// Maintenance (checked with attribute 3702) and unmanaged resources are skipped with
			// an information record. Setting removeDcTimeCache makes the outer finally drop this
			// resource's timing entry instead of recording a duration.
			if (DataCollectionControllerUtil.underMaintenance(obj.getresourceID(), 3702, System.currentTimeMillis())) {
				removeDcTimeCache = true;
				Constants.updateErrors(resid, "information", "am.datacollection.maintenance", colTime, nextpoll, -1, colTime);
				return null;
			}
			if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resid))) {
				removeDcTimeCache = true;
				Constants.updateErrors(resid, "information", "am.datacollection.unmanaged", colTime, nextpoll, -1, colTime);
				return null;
			}
			AMThresholdApplier apply = new AMThresholdApplier();
			Properties conProps = getConnProps(resid);
			CCMSQueryHandlerInf handler = null;
			try {
				// Building and connecting the handler comes before any data is read. Any exception
				// here ends the poll after the availability, health and RCA steps in the catch
				// below; no section runs.
				handler = SAPUtil.getCCMSQueryHandler(conProps);
				handler.connect();
			} catch (Exception e) {
				// Error codes 1 and 2 differ only in the value passed to insertAvailandHealth and
				// in the message key. Any other code (0 too, when no handler could be made)
				// skips both and goes straight to RCA.
				int error = handler != null ? handler.getError() : 0;
				if (error == 1) {
					// For codes 1 and 2, attribute 3702 is evaluated with value 0. Only a
					// resulting severity of 1 writes the disconnection error text; any other
					// severity records a success entry.
					int sev = apply.applyThreshold(resid, 3702, 0L, colTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, 0, sev, 1L, colTime);
					if (sev == 1) {
						AMDataCollectionHandler.getInstance().updateError(resid, FormatUtil.getString("am.webclient.sap.disc.error2"));
						Constants.updateErrors(resid, "error", "am.webclient.sap.disc.error2", colTime, nextpoll, -1, colTime);
					} else {
						Constants.updateErrors(resid, "information", "am.datacollection.success", colTime, nextpoll, -1, colTime);
					}
				} else if (error == 2) {
					int sev = apply.applyThreshold(resid, 3702, 0L, colTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, 1, sev, 1L, colTime);
					if (sev == 1) {
						AMDataCollectionHandler.getInstance().updateError(resid, FormatUtil.getString("am.webclient.sap.disc.error3"));
						Constants.updateErrors(resid, "error", "am.webclient.sap.disc.error3", colTime, nextpoll, -1, colTime);
					} else {
						Constants.updateErrors(resid,"information","am.datacollection.success",colTime,nextpoll,-1,colTime);
					}

				}
				// RCA for 3703 runs for every connection failure, whatever the error code, before
				// returning.
				new AMRCAnalyser().applyRCA(resid, 3703, colTime);
				return null;
			}
			String alarmFilter = conProps.getProperty("ALARMFILTER");
			// The configured host is replaced by its canonical name when lookup succeeds, and
			// otherwise is used as configured. getHostData and the alert filter match against this
			// value.
			String hostname = conProps.getProperty("host");
			try {
				hostname = InetAddress.getByName(hostname).getCanonicalHostName();
			}catch(Exception e) {

			}
			// attrs maps resource id to its configured threshold attributes for the resource and
			// its children. sapAttrs is the parent's own list, or an empty list when it has none,
			// so the contains checks in the sections never see null.
			HashMap<String,ArrayList<String>> attrs = getThresholdAttributeIDs(resid);
			ArrayList<String> sapAttrs = attrs.containsKey(String.valueOf(resid))?attrs.get(String.valueOf(resid)):new ArrayList<String>();
			try {
				// Collection runs only when logon succeeds. A false logon skips everything down to
				// the finally, which closes the handler, and in that case no availability record
				// is written for this poll.
				if (handler.logon()) {
					try {
						// A failure in setSystemId is logged and collection continues. In mode 2,
						// allTabs is called here, before any per-tab read of the "Cache" tabs.
						handler.setSystemId();


                        if(newDC.equals("2")){
                            StartUtil.printStr("SAPDataCollector : Instance specific DC : fetching TID from cache started :");
                            handler.allTabs();
                        }else if(newDC.equals("3")){
                            StartUtil.printStr("SAPDataCollector : Instance specific DC started :");
                        }

					} catch (Exception e) {
						StartUtil.printStr("Exception while setting system ID information");
						e.printStackTrace();
					}

					// Each section has its own try, so one failing section does not stop the rest.
					// handleWorkProcessInfo must come first. It replaces the
					// AM_SAP_WorkProcessInfo rows that handleWorkProcessesMetrics counts, and it
					// passes the list to classifyWPForTypes before later sections read
					// getWorkProcessCache.
					try {
						handleWorkProcessInfo(handler, resid, hostname,colTime);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting work process information");
						e.printStackTrace();
					}

					try {
						handleWorkProcessesMetrics(resid, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting work processes metrics");
						e.printStackTrace();
					}

					try {
						handleBackgroundInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting background information");
						e.printStackTrace();
					}

					try {
						handleUpdateInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting background information");
						e.printStackTrace();
					}

					try {
						// Buffer, job and queue sections get the whole attribute map, because
						// their thresholds are configured per child id rather than on the SAP
						// resource.
						handleBufferInfo(handler, resid, hostname, colTime,attrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting buffer information");
						e.printStackTrace();
					}

					try {
						handleDialogInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting dialog information");
						e.printStackTrace();
					}
					try {
						handleEnqueueInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting enqueue information");
						e.printStackTrace();
					}
					// Starts true, so an exception thrown out of handleOSInfo still allows the
					// success message below. Only a false return suppresses it, which keeps any OS
					// collector error text handleOSInfo wrote.
					boolean oscolrunning = true;
					try {
						oscolrunning = handleOSInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting os information");
						e.printStackTrace();
					}

					try {
						handleSpoolInfo(handler, resid, hostname, colTime, sapAttrs);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting spool information");
						e.printStackTrace();
					}
					try {
						handleAlerts(handler, resid, hostname, colTime, alarmFilter);
					} catch (Exception e) {
						StartUtil.printStr("Exception while getting alert information");
						e.printStackTrace();
					}

					// Background jobs need a separate XBP logon. logoffXBP is called whether or
					// not that logon succeeded.
					if (handler.logonXBP()) {
						try {
							handleBackgroundJobInfo(handler, resid, colTime, attrs);
						} catch (Exception e) {
							StartUtil.printStr("Exception while getting background jobs information");
							e.printStackTrace();
						}
					}
					handler.logoffXBP();

					// tRFC and queue sections run only when this server config flag is on, and
					// each has its own try like the sections above.
					if(DBUtil.getServerConfigValueasBoolean("am.sap.rfc.monitoring.enabled")){
						try {
							handleTRFCCall(handler, resid, colTime, sapAttrs);
						} catch (Exception e) {
							StartUtil.printStr("SAPDatacollector : Exception while getting tRFC call details");
							e.printStackTrace();
						}
						try {
							handleQoutSchedular(handler, resid, colTime, attrs);
						} catch (Exception e) {
							StartUtil.printStr("SAPDatacollector : Exception while getting Qout schedular details");
							e.printStackTrace();
						}
						try {
							handleQinschedular(handler, resid, colTime, attrs);
						} catch (Exception e) {
							StartUtil.printStr("SAPDatacollector : Exception while getting Qin schedular details");
							e.printStackTrace();
						}
						try {
							handleQoutData(handler, resid, colTime, attrs);
						} catch (Exception e) {
							StartUtil.printStr("SAPDatacollector : Exception while getting Qout Data details");
							e.printStackTrace();
						}
						try {
							handleQinData(handler, resid, colTime, attrs);
						} catch (Exception e) {
							StartUtil.printStr("SAPDatacollector : Exception while getting Qin Data details");
							e.printStackTrace();
						}
					}

					// Attribute 3702 is evaluated with value 1 after a completed collection. Only
					// severity 5 writes the success records; any other severity leaves the earlier
					// error text in place.
					int sev = apply.applyThreshold(resid, 3702, 1L, colTime);
					if (sev == 5) {
						if(oscolrunning) {
							AMDataCollectionHandler.getInstance().updateError(resid, "SAP data collection successful");
						}
						Constants.updateErrors(resid, "information", "am.datacollection.success", colTime, nextpoll, -1, colTime);
					}
					if(!hostMissing.isEmpty()) {
						StringBuilder hostFilePath = null;
						// The hosts-file path in the message depends on os.name. On Windows it is
						// SystemRoot\system32\drivers\etc\hosts, which also applies when os.name
						// is unset because the default is "windows". Elsewhere it is /etc/hosts.
						hostFilePath =  System.getProperty("os.name", "windows").toLowerCase().startsWith("windows")
								? new StringBuilder().append(System.getenv("SystemRoot")).append(File.separator).append("system32").append(File.separator).append("drivers").append(File.separator).append("etc").append(File.separator).append("hosts")
								: new StringBuilder().append(File.separator).append("etc").append(File.separator).append("hosts");
						StartUtil.printStr("SAPDataCollector.getCollectedData() hostipmissing into update errors : " + FormatUtil.getString("am.webclient.sap.hostipmapping.error", new String[] { hostMissing.toString(), hostFilePath.toString() }));
						Constants.updateErrors(resid, "error", FormatUtil.getString("am.webclient.sap.hostipmapping.error", new String[] { hostMissing.toString(), hostFilePath.toString() }), colTime, nextpoll, -1, colTime);
						hostMissing.clear();
					}
					// Logoff comes before RCA. The RCA severity for 3703 and the 3702 severity are
					// then stored together as this poll's availability and health.
					handler.logoff();
					int sev1 = new AMRCAnalyser().applyRCA(resid, 3703, colTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(resid, sev, sev1, colTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the handler on every exit from the logon block, including exceptions, and
				// drops the reference.
				if (handler != null) {
					handler.close();
					handler = null;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Maintenance and unmanaged polls drop the timing entry. Every other poll, failed
				// ones included, records the elapsed time; colTime 1000 and a current time of 4500
				// record 3500 ms.
				if (removeDcTimeCache) {
					AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resid);
				} else {
					long dcTimeinMilliSecs = System.currentTimeMillis() - colTime;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resid, dcTimeinMilliSecs);
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return null;
	}


    /**
     * Reads the AM_SAP_Config row for resid into Properties. Returns null when no row exists or on
     * any exception. Properties rejects null values, so a null CLIENT, LANGUAGE, SYSTEMNUMBER,
     * USERNAME, password, HOST or POLLINTERVAL also throws inside the try and ends in null.
     */
    public static Properties getConnProps(int resid) {
        Properties conProps = null;
        ResultSet rs = null;
        try {
            conProps = new Properties();
            // resid is concatenated into the SQL as an int. The password column is wrapped in the
            // DBQueryUtil.decode expression and read back under the alias pass.
            rs = AMConnectionPool.executeQueryStmt("select HOST,CLIENT,LANGUAGE,SYSTEMNUMBER,USERNAME,"
                    + DBQueryUtil.decode("PASSWORD") + " as pass,MONITORSET,ROUTERSTRING,POLLINTERVAL,ALARMFILTER from AM_SAP_Config where resourceid=" + resid);
            if (rs.next()) {
                conProps.setProperty("client", rs.getString("CLIENT"));
                conProps.setProperty("language", rs.getString("LANGUAGE"));
                conProps.setProperty("systemnumber", rs.getString("SYSTEMNUMBER"));
                conProps.setProperty("username", rs.getString("USERNAME"));
                conProps.setProperty("password", rs.getString("pass"));
                conProps.setProperty("host", rs.getString("HOST"));
                // ALARMFILTER and monitorset fall back to an empty string, so readers need no null
                // check. getAlerts treats an empty filter as "fetch no alerts".
                if (rs.getString("ALARMFILTER") != null) {
                    conProps.setProperty("ALARMFILTER", rs.getString("ALARMFILTER"));
                } else {
                    conProps.setProperty("ALARMFILTER", "");
                }
                if (rs.getString("MONITORSET") != null) {
                    conProps.setProperty("monitorset", rs.getString("MONITORSET"));
                } else {
                    conProps.setProperty("monitorset", "");
                }
                String routerString = rs.getString("ROUTERSTRING");
                // routerString is set only for a non-null value that is neither empty nor a single
                // space. Its absence from the Properties therefore means no router string.
                if (routerString != null && !" ".equals(routerString) && !routerString.isEmpty()) {
                    conProps.setProperty("routerString", rs.getString("ROUTERSTRING"));
                }
                conProps.setProperty("resourceid", String.valueOf(resid));
                conProps.setProperty("pollInterval", rs.getString("POLLINTERVAL"));
            } else {
                conProps = null;
            }
        } catch (Exception e) {
            conProps = null;
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return conProps;
    }

    /**
     * Maps resource id, as a string, to the attribute IDs that have a threshold mapping, for the
     * SAP resource and for its children of the listed types. Rows (100,3704), (100,3705) and
     * (201,3712) give {"100":[3704,3705], "201":[3712]}. On a query error the map built so far is
     * returned, possibly empty, and the sections then apply no thresholds.
     */
    private HashMap<String, ArrayList<String>> getThresholdAttributeIDs(int resid) {
        HashMap<String, ArrayList<String>> toret = new HashMap<String, ArrayList<String>>();
        ResultSet rs = null;
        try {
            String query = "select tm.ID,tm.ATTRIBUTE from AM_ATTRIBUTETHRESHOLDMAPPER tm,AM_ATTRIBUTES a where tm.attribute=a.attributeid and a.resourcetype in ('SAP','SAPBuffer','SAP-BGJOB','SAP_QOUT_SCHEDULAR','SAP_QIN_SCHEDULAR','SAP_QOUT_DATA','SAP_QIN_DATA') and (" +
                    "tm.ID in (select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid=" + resid + " and pcm.childid=mo.resourceid and mo.type IN ('SAPBuffer','SAP-BGJOB','SAP_QOUT_SCHEDULAR','SAP_QIN_SCHEDULAR','SAP_QOUT_DATA','SAP_QIN_DATA')) " +
                    "OR tm.ID =" + resid + " )";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String id = rs.getString("ID");
                String atr = rs.getString("ATTRIBUTE");
                ArrayList<String> attrs = new ArrayList<String>();
                if (toret.containsKey(id)) {
                    attrs = toret.get(id);
                    attrs.add(atr);
                    toret.put(id, attrs);
                } else {
                    attrs.add(atr);
                    toret.put(id, attrs);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResultSet(rs);
        }
        return toret;
    }

    /**
     * Counts the rows that handleWorkProcessInfo just wrote, grouped by STATUS, and applies
     * thresholds 3795 to 3798 when they are configured. It then inserts one
     * AM_SAP_WorkProcessMetricInfo row. If the count query fails, every count stays 0 and a zero
     * row is still inserted.
     */
    private void handleWorkProcessesMetrics(int resid, long coltime, ArrayList<String> attrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        ResultSet rs = null;
        PreparedStatement ps = null;
        int total = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        String query = "select STATUS,COUNT(*) from AM_SAP_WorkProcessInfo where RESOURCEID=" + resid + " group by STATUS";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String status = rs.getString("STATUS");
                // Status names are compared ignoring case, so "Running" and "RUNNING" both count
                // as running.
                if ("running".equalsIgnoreCase(status)) {
                    running = rs.getInt(2);
                } else if ("waiting".equalsIgnoreCase(status)) {
                    waiting = rs.getInt(2);
                } else if ("stopped".equalsIgnoreCase(status)) {
                    stopped = rs.getInt(2);
                } else {
                    total += rs.getInt(2);
                }
            }
            // Example: running 3, waiting 5, stopped 0 and one other-status group of 2 gives total
            // 10. Each other-status group is added to total.
            total += running + waiting + stopped;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        if (attrs.contains("3795")) {
            apply.applyThreshold(resid, 3795, total, coltime,displayName,resType);
        }
        if (attrs.contains("3796")) {
            apply.applyThreshold(resid, 3796, running, coltime,displayName,resType);
        }
        if (attrs.contains("3797")) {
            apply.applyThreshold(resid, 3797, waiting, coltime,displayName,resType);
        }
        if (attrs.contains("3798")) {
            apply.applyThreshold(resid, 3798, stopped, coltime,displayName,resType);
        }

        try {
            // Prepared fresh on every call instead of borrowed by ID, and closed in the finally.
            ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_WorkProcessMetricInfo (RESOURCEID,TOTALWP,RUNNINGWP,WAITINGWP,STOPPEDWP,COLLECTIONTIME) values (?,?,?,?,?,?)");
            ps.setInt(1, resid);
            ps.setInt(2, total);
            ps.setInt(3, running);
            ps.setInt(4, waiting);
            ps.setInt(5, stopped);
            ps.setLong(6, coltime);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);

        }
    }

    /**
     * Combines two update work-process groups from the handler's cache (keys 2 and 6) with each
     * group's response time and utilisation, applies thresholds and inserts one AM_SAP_UpdateInfo
     * row. Each cache map must hold total, running, waiting and stopped. A missing key unboxes
     * null and throws before the insert, and the caller logs it.
     */
    private void handleUpdateInfo(CCMSQueryHandlerInf h,  int resid, String hostname, long coltime, ArrayList<String> attrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatement ps = null;
        int total = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        int totalUPD1 = 0;
        int runningUPD1 = 0;
        int waitingUPD1 = 0;
        int stoppedUPD1 = 0;

        int totalUPD2 = 0;
        int runningUPD2 = 0;
        int waitingUPD2 = 0;
        int stoppedUPD2 = 0;

        Map<String, Integer> wpStatusCountUPD1 = h.getWorkProcessCache(2);
        totalUPD1 = wpStatusCountUPD1.get("total");
        runningUPD1 = wpStatusCountUPD1.get("running");
        waitingUPD1 = wpStatusCountUPD1.get("waiting");
        stoppedUPD1 = wpStatusCountUPD1.get("stopped");

        Map<String, Integer> wpStatusCountUPD2 = h.getWorkProcessCache(6);
        totalUPD2 = wpStatusCountUPD2.get("total");
        runningUPD2 = wpStatusCountUPD2.get("running");
        waitingUPD2 = wpStatusCountUPD2.get("waiting");
        stoppedUPD2 = wpStatusCountUPD2.get("stopped");

        // Sums of the two groups. Group 2 with total 4 and running 1, plus group 6 with total 2
        // and running 0, gives total 6 and running 1.
        total = totalUPD1+totalUPD2;
        running = runningUPD1+runningUPD2;
        waiting = waitingUPD1+waitingUPD2;
        stopped = stoppedUPD1+stoppedUPD2;

        HashMap updateMap = h.getUpdateAttrValues();

        // Parsed without a null check, so a missing key makes parseDouble throw and ends the
        // method before any threshold or insert.
        double responseTimeUPD = Double.parseDouble((String)updateMap.get("PerformanceU1_ResponseTime"));
        double utilisationUPD = Double.parseDouble((String)updateMap.get("PerformanceU1_Utilisation"));

        double responseTimeUPD2 = Double.parseDouble((String)updateMap.get("PerformanceU2_ResponseTime"));
        double utilisationUPD2 = Double.parseDouble((String)updateMap.get("PerformanceU2_Utilisation"));

        if (attrs.contains("3768")) {
            apply.applyThreshold(resid, 3768, total, coltime,displayName,resType);
        }
        if (attrs.contains("3769")) {
            apply.applyThreshold(resid, 3769, running, coltime,displayName,resType);
        }
        if (attrs.contains("3772")) {
            apply.applyThreshold(resid, 3772, waiting, coltime,displayName,resType);
        }
        if (attrs.contains("3773")) {
            apply.applyThreshold(resid, 3773, stopped, coltime,displayName,resType);
        }
        if (attrs.contains("4005")) {
            apply.applyThreshold(resid, 4005, totalUPD1, coltime,displayName,resType);
        }
        if (attrs.contains("4006")) {
            apply.applyThreshold(resid, 4006, runningUPD1, coltime,displayName,resType);
        }
        if (attrs.contains("4007")) {
            apply.applyThreshold(resid, 4007, waitingUPD1, coltime,displayName,resType);
        }
        if (attrs.contains("4008")) {
            apply.applyThreshold(resid, 4008, stoppedUPD1, coltime,displayName,resType);
        }if (attrs.contains("4009")) {
            apply.applyThreshold(resid, 4009, totalUPD2, coltime,displayName,resType);
        }
        if (attrs.contains("4010")) {
            apply.applyThreshold(resid, 4010, runningUPD2, coltime,displayName,resType);
        }
        if (attrs.contains("4011")) {
            apply.applyThreshold(resid, 4011, waitingUPD2, coltime,displayName,resType);
        }
        if (attrs.contains("4012")) {
            apply.applyThreshold(resid, 4012, stoppedUPD2, coltime,displayName,resType);
        }
        if (attrs.contains("3791")) {
            // Response time and utilisation use the four-argument applyThreshold, without display
            // name and type, unlike the work-process counts above.
            apply.applyThreshold(resid, 3791, responseTimeUPD, coltime);
        }
        if (attrs.contains("3794")) {
            apply.applyThreshold(resid, 3794, utilisationUPD, coltime);
        }
        if (attrs.contains("4003")) {
            apply.applyThreshold(resid, 4003, responseTimeUPD2, coltime);
        }
        if (attrs.contains("4004")) {
            apply.applyThreshold(resid, 4004, utilisationUPD2, coltime);
        }


        try {
            ps = AMConnectionPool.getPreparedStatement("insert into AM_SAP_UpdateInfo (RESOURCEID,TOTALUPDWP,RUNNINGUPDWP,WAITINGUPDWP,STOPPEDUPDWP," +
                    "TOTALUPD1WP,RUNNINGUPD1WP,WAITINGUPD1WP,STOPPEDUPD1WP,RESPONSETIMEUPD1,UTILISATIONUPD1," +
                    "TOTALUPD2WP,RUNNINGUPD2WP,WAITINGUPD2WP,STOPPEDUPD2WP,RESPONSETIMEUPD2,UTILISATIONUPD2,COLLECTIONTIME)" +
                    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps.setInt(1, resid);
            ps.setInt(2, total);
            ps.setInt(3, running);
            ps.setInt(4, waiting);
            ps.setInt(5, stopped);
            ps.setInt(6, totalUPD1);
            ps.setInt(7, runningUPD1);
            ps.setInt(8, waitingUPD1);
            ps.setInt(9, stoppedUPD1);
            ps.setDouble(10, responseTimeUPD);
            ps.setDouble(11, utilisationUPD);
            ps.setInt(12, totalUPD2);
            ps.setInt(13, runningUPD2);
            ps.setInt(14, waitingUPD2);
            ps.setInt(15, stoppedUPD2);
            ps.setDouble(16, responseTimeUPD2);
            ps.setDouble(17, utilisationUPD2);
            ps.setLong(18, coltime);

            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reads background-processing values for the monitored host, applies any configured thresholds
     * among 3704 to 3710, 3784, 3788 and 3789, and inserts one row through the bginfoid statement.
     * Returns without writing when getBackgroundInfo has no data for the host.
     */
    private void handleBackgroundInfo(CCMSQueryHandlerInf h,  int resid, String hostname, long coltime, ArrayList<String> attrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = getBackgroundInfo(h, hostname);
        if (p == null) {
            return;
        }
        if (debug) {
            StartUtil.printStr("SAPDataCollector : Background information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
        }
        double swqlength = 0;
        double errorfreq = 0;
        double ssqlength = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        int ended = 0;
        int bcount = 0;
        int freewp = 0;
        int util = 0;
        int errorcount = 0;
        // getBackgroundInfo turns missing values into the text "null" through String.valueOf, so
        // both a real null and "null" leave the default 0. A configured threshold still runs on
        // that default.
        if (p.getProperty("SYSTEMWIDEQUEUELENGTH") != null && !p.getProperty("SYSTEMWIDEQUEUELENGTH").equalsIgnoreCase("null")) {
            swqlength = Double.parseDouble(p.getProperty("SYSTEMWIDEQUEUELENGTH"));
        }
        if (attrs.contains("3704")) {
            apply.applyThreshold(resid, 3704, swqlength, coltime);
        }
        if (p.getProperty("ERRORFREQINWPBTC") != null && !p.getProperty("ERRORFREQINWPBTC").equalsIgnoreCase("null")) {
            errorfreq = Double.parseDouble(p.getProperty("ERRORFREQINWPBTC"));
        }
        if (attrs.contains("3705")) {
            apply.applyThreshold(resid, 3705, errorfreq, coltime);
        }
        if (p.getProperty("ENDEDWPBTC") != null && !p.getProperty("ENDEDWPBTC").equalsIgnoreCase("null")) {
            // Counts are parsed as double and truncated, so "12.7" is stored as 12.
            ended = (int) Double.parseDouble(p.getProperty("ENDEDWPBTC"));
        }
        if (attrs.contains("3706")) {

            apply.applyThreshold(resid, 3706, ended, coltime);
        }
        if (p.getProperty("NUMBEROFWPBTC") != null && !p.getProperty("NUMBEROFWPBTC").equalsIgnoreCase("null")) {
            bcount = (int) Double.parseDouble(p.getProperty("NUMBEROFWPBTC"));
        }
        if (attrs.contains("3707")) {

            apply.applyThreshold(resid, 3707, bcount, coltime);
        }
        if (p.getProperty("SYSTEMWIDEFREEBPWP") != null && !p.getProperty("SYSTEMWIDEFREEBPWP").equalsIgnoreCase("null")) {
            freewp = (int) Double.parseDouble(p.getProperty("SYSTEMWIDEFREEBPWP"));
        }
        if (attrs.contains("3708")) {

            apply.applyThreshold(resid, 3708, freewp, coltime);
        }
        if (p.getProperty("UTILIZATION") != null && !p.getProperty("UTILIZATION").equalsIgnoreCase("null")) {
            util = (int) Double.parseDouble(p.getProperty("UTILIZATION"));
        }
        if (attrs.contains("3709")) {

            apply.applyThreshold(resid, 3709, util, coltime);
        }
        if (p.getProperty("SERVERSPECIFICQUEUELENGTH") != null && !p.getProperty("SERVERSPECIFICQUEUELENGTH").equalsIgnoreCase("null")) {
            ssqlength = Double.parseDouble(p.getProperty("SERVERSPECIFICQUEUELENGTH"));
        }
        if (attrs.contains("3710")) {
            apply.applyThreshold(resid, 3710, ssqlength, coltime);
        }
        // Errors in background work processes are stored, but no threshold is applied to them.
        if (p.getProperty("ERRORSINWPBTC") != null && !p.getProperty("ERRORSINWPBTC").equalsIgnoreCase("null")) {
            errorcount = (int) Double.parseDouble(p.getProperty("ERRORSINWPBTC"));
        }
        // Running, waiting and stopped come from work-process cache key 4, classified earlier in
        // the poll, not from the CCMS values read above.
        Map<String, Integer> wpStatusCount = h.getWorkProcessCache(4);
        running = wpStatusCount.get("running");
        waiting = wpStatusCount.get("waiting");
        stopped = wpStatusCount.get("stopped");
        if (attrs.contains("3784")) {

            apply.applyThreshold(resid, 3784, running, coltime,displayName,resType);
        }
        if (attrs.contains("3788")) {

            apply.applyThreshold(resid, 3788, waiting, coltime,displayName,resType);
        }
        if (attrs.contains("3789")) {

            apply.applyThreshold(resid, 3789, stopped, coltime,displayName,resType);
        }
        // The pooled statement is borrowed by ID and handed back in finally, even when binding or
        // execution fails. A failed insert is only logged.
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(bginfoid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            ps.setInt(1, resid);
            ps.setDouble(2, swqlength);
            ps.setInt(3, freewp);
            ps.setInt(4, util);
            ps.setInt(5, bcount);
            ps.setInt(6, errorcount);
            ps.setDouble(7, errorfreq);
            ps.setInt(8, ended);
            ps.setDouble(9, ssqlength);
            ps.setInt(10, running);
            ps.setInt(11, waiting);
            ps.setInt(12, stopped);
            ps.setLong(13, coltime);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Builds background properties for hostname. System-wide queue length and free work processes
     * come from the top level of the map. The rest come from the host entry's "Background" section
     * chosen by getHostData. Returns null when no host entry matches or on any exception.
     */
    private Properties getBackgroundInfo(CCMSQueryHandlerInf handler, String hostname) {
        try {
            String[] bginfo = {"SystemWideQueueLength", "SystemWideFreeBPWP", "Utilisation", "NumberOfWpBTC", "ErrorsInWpBTC", "ErrorFreqInWpBTC", "EndedWpBTC", "ServerSpecificQueueLength"};
            HashMap bgmap = null;
            HashMap bgmap2 = null;
            // In modes 2 and 3, two tab reads are merged, and entries of the second overwrite
            // equal keys of the first. Other modes read one monitor template.
            if(newDC.equals("2")) {
                bgmap = handler.getPerfValuePerTab("BackgroundTab1", "Cache", bginfo);
                bgmap2 = handler.getPerfValuePerTab("BackgroundTab2", "Cache", bginfo);
                bgmap.putAll(bgmap2);
            }else if(newDC.equals("3")){
                bgmap = handler.getPerfValuePerTab("BackgroundTab1", "Background", bginfo);
                bgmap2 = handler.getPerfValuePerTab("BackgroundTab2", "BackgroundService", bginfo);
                bgmap.putAll(bgmap2);
            }else{
                bgmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Background Processing", bginfo);
            }
            StartUtil.printStr("SAPDataCollector : Background Info " + hostname + " : " + bgmap);
            Properties p = new Properties();
            p.setProperty("SYSTEMWIDEQUEUELENGTH", String.valueOf(bgmap.get("SystemWideQueueLength")));
            p.setProperty("SYSTEMWIDEFREEBPWP", String.valueOf(bgmap.get("SystemWideFreeBPWP")));
            HashMap hostdata1 = getHostData(bgmap, hostname, bginfo);
            if (hostdata1 == null) {
                return null;
            }
            HashMap hostdata = (HashMap) hostdata1.get("Background");
            p.setProperty("UTILIZATION", String.valueOf(hostdata.get("Utilisation")));
            p.setProperty("NUMBEROFWPBTC", String.valueOf(hostdata.get("NumberOfWpBTC")));
            p.setProperty("ERRORSINWPBTC", String.valueOf(hostdata.get("ErrorsInWpBTC")));
            p.setProperty("ERRORFREQINWPBTC", String.valueOf(hostdata.get("ErrorFreqInWpBTC")));
            p.setProperty("ENDEDWPBTC", String.valueOf(hostdata.get("EndedWpBTC")));
            p.setProperty("SERVERSPECIFICQUEUELENGTH", String.valueOf(hostdata.get("ServerSpecificQueueLength")));
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes one row per buffer reported for the host, each under its own child resource. A buffer
     * seen for the first time gets a new child through getBufferId. The attribute map was read
     * before that, so a new buffer gets no thresholds until the next poll.
     */
    private void handleBufferInfo(CCMSQueryHandlerInf h,  int resid, String hostname, long coltime,HashMap<String, ArrayList<String>> allAttrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        HashMap p = getBufferInfo(h, hostname);
        if (p == null) {
            return;
        }
        if (debug) {
            StartUtil.printStr("SAPDataCollector : Buffer information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
        }
        HashMap existingBuffers = getExistingBuffers(resid);
        Iterator i = p.keySet().iterator();
        while (i.hasNext()) {
            String buffname = (String) i.next();
            String ebuffid = (String) existingBuffers.get(buffname);
            // Existing children are matched by resource name; an unknown name creates the child
            // here.
            int buffid = ebuffid != null ? Integer.parseInt(ebuffid) : getBufferId(resid, buffname);
            ArrayList<String> attrs = new ArrayList<String>();
            if (allAttrs.containsKey(String.valueOf(buffid))) {
                attrs = allAttrs.get(String.valueOf(buffid));
            }
            HashMap buffdata = (HashMap) p.get(buffname);
            int swap = 0;
            int hitratio = 0;
            int sused = 0;
            int dused = 0;
            // Same "null"-text guard as in the other sections, and values are truncated to int, so
            // a hit ratio of "98.9" is stored as 98.
            if (buffdata.get("SWAP") != null && !((String) buffdata.get("SWAP")).equalsIgnoreCase("null")) {
                swap = (int) Double.parseDouble((String) buffdata.get("SWAP"));
            }
            if (attrs.contains("3712")) {
                apply.applyThreshold(buffid, 3712, swap, coltime);
            }
            if (buffdata.get("HITRATIO") != null && !((String) buffdata.get("HITRATIO")).equalsIgnoreCase("null")) {
                hitratio = (int) Double.parseDouble((String) buffdata.get("HITRATIO"));
            }
            if (attrs.contains("3713")) {
                apply.applyThreshold(buffid, 3713, hitratio, coltime);
            }
            if (buffdata.get("SPACEUSED") != null && !((String) buffdata.get("SPACEUSED")).equalsIgnoreCase("null")) {
                sused = (int) Double.parseDouble((String) buffdata.get("SPACEUSED"));
            }
            if (attrs.contains("3714")) {
                apply.applyThreshold(buffid, 3714, sused, coltime);
            }
            if (buffdata.get("DIRECTORYUSED") != null && !((String) buffdata.get("DIRECTORYUSED")).equalsIgnoreCase("null")) {
                dused = (int) Double.parseDouble((String) buffdata.get("DIRECTORYUSED"));
            }
            if (attrs.contains("3715")) {
                apply.applyThreshold(buffid, 3715, dused, coltime);
            }
            PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(buffinfoid);
            PreparedStatement ps = (psw.getPreparedStatement());
            try {
                ps.setInt(1, buffid);
                ps.setInt(2, dused);
                ps.setInt(3, sused);
                ps.setInt(4, hitratio);
                ps.setInt(5, swap);
                ps.setLong(6, coltime);
                ps.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.returnPreparedStatement(psw);
            }
        }
    }

    /**
     * Maps buffer resource name to child id for this SAP resource. With duplicate names, the last
     * row read wins. On error it returns what was read so far.
     */
    private HashMap getExistingBuffers(int resid) {
        HashMap toret = new HashMap();
        ResultSet rs = null;
        try {
            String query = "select childid,mo.resourcename from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid=" + resid + " and pcm.childid=mo.resourceid and mo.type='SAPBuffer'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String resourcename = rs.getString("resourcename");
                String childid = rs.getString("childid");
                toret.put(resourcename, childid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResultSet(rs);
        }
        return toret;
    }

    /**
     * Returns a map from buffer name to a map of DIRECTORYUSED, SPACEUSED, HITRATIO and SWAP as
     * strings, taken from the host entry of the buffer read. Each sub-entry of the host is treated
     * as one buffer. Returns null when no host matches or on any exception, and handleBufferInfo
     * then writes nothing.
     */
    private HashMap getBufferInfo(CCMSQueryHandlerInf handler, String hostname) {
        try {
            HashMap toret = new HashMap();
            String[] buffinfo = {"DirectoryUsed", "SpaceUsed", "HitRatio", "Swap"};
            HashMap buffMap = null;
            if(newDC.equals("2")) {
                 buffMap = handler.getPerfValuePerTab("BufferTab", "Cache", buffinfo);
            }else if(newDC.equals("3")) {
                buffMap = handler.getPerfValuePerTab("BufferTab", "Buffers", buffinfo);
            }else{
                buffMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Buffers", buffinfo);
            }
            HashMap cmap = getHostData(buffMap, hostname, buffinfo);
            if (cmap == null) {
                return null;
            }
            Iterator i = cmap.keySet().iterator();
            while (i.hasNext()) {
                String buffer = (String) i.next();
                HashMap buffdata = (HashMap) cmap.get(buffer);
                HashMap p = new HashMap();
                p.put("DIRECTORYUSED", String.valueOf(buffdata.get("DirectoryUsed")));
                p.put("SPACEUSED", String.valueOf(buffdata.get("SpaceUsed")));
                p.put("HITRATIO", String.valueOf(buffdata.get("HitRatio")));
                p.put("SWAP", String.valueOf(buffdata.get("Swap")));
                toret.put(buffer, p);
            }
            return toret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a SAPBuffer child under resid, maps it to the parent and adds dependent attributes.
     * Returns -1 only when the failure happens before the new id is read. If a later step throws,
     * the id of the created object is still returned.
     */
    private int getBufferId(int resid, String buffname) {
        int buffid = -1;
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject mo = new AMManagedObject();
            mo.setRESOURCENAME(buffname);
            mo.setType("SAPBuffer");
            mo.setDISPLAYNAME(buffname);
            mo.setDESCRIPTION("SAP Buffer");
            dao.create(mo);
            buffid = mo.getRESOURCEID();
            DBUtil.insertParentChildMapper(resid, buffid);
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addDependentAttributes(resid, buffid);
            adder.addInterDependentAttributes(buffid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffid;
    }

    /**
     * Stores dialog timing values and users logged in for the host, plus dialog work-process
     * counts from cache key 1. Applies any configured thresholds among 3733 to 3739 and 3764 to
     * 3767, and inserts one row through dinfoid.
     */
    private void handleDialogInfo(CCMSQueryHandlerInf h,  int resid, String hostname, long coltime, ArrayList<String> attrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = getDialogInfo(h, hostname);
        if (p == null) {
            return;
        }
        if (debug) {
            StartUtil.printStr("SAPDataCollector : Dialog information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
        }
        int qtime = 0;
        int ferestime = 0;
        int usersloggedin = 0;
        int restime = 0;
        int loadgentime = 0;
        int nettime = 0;
        int dbreqtime = 0;
        if (p.getProperty("QUEUETIME") != null && !p.getProperty("QUEUETIME").equalsIgnoreCase("null")) {
            qtime = (int) Double.parseDouble(p.getProperty("QUEUETIME"));
        }
        if (attrs.contains("3733")) {
            apply.applyThreshold(resid, 3733, qtime, coltime);
        }
        if (p.getProperty("FRONTENDRESPONSETIME") != null && !p.getProperty("FRONTENDRESPONSETIME").equalsIgnoreCase("null")) {
            ferestime = (int) Double.parseDouble(p.getProperty("FRONTENDRESPONSETIME"));
        }
        if (attrs.contains("3734")) {

            apply.applyThreshold(resid, 3734, ferestime, coltime);
        }
        if (p.getProperty("USERSLOGGEDIN") != null && !p.getProperty("USERSLOGGEDIN").equalsIgnoreCase("null")) {
            usersloggedin = (int) Double.parseDouble(p.getProperty("USERSLOGGEDIN"));
        }
        if (attrs.contains("3735")) {

            apply.applyThreshold(resid, 3735, usersloggedin, coltime);
        }
        if (p.getProperty("RESPONSETIME") != null && !p.getProperty("RESPONSETIME").equalsIgnoreCase("null")) {
            restime = (int) Double.parseDouble(p.getProperty("RESPONSETIME"));
        }
        if (attrs.contains("3736")) {
            apply.applyThreshold(resid, 3736, restime, coltime);
        }
        if (p.getProperty("LOADPLUSGENTIME") != null && !p.getProperty("LOADPLUSGENTIME").equalsIgnoreCase("null")) {
            loadgentime = (int) Double.parseDouble(p.getProperty("LOADPLUSGENTIME"));
        }
        if (attrs.contains("3737")) {
            apply.applyThreshold(resid, 3737, loadgentime, coltime);
        }
        if (p.getProperty("NETWORKTIME") != null && !p.getProperty("NETWORKTIME").equalsIgnoreCase("null")) {
            nettime = (int) Double.parseDouble(p.getProperty("NETWORKTIME"));
        }
        if (attrs.contains("3738")) {
            apply.applyThreshold(resid, 3738, nettime, coltime);
        }
        if (p.getProperty("DBREQUESTTIME") != null && !p.getProperty("DBREQUESTTIME").equalsIgnoreCase("null")) {
            dbreqtime = (int) Double.parseDouble(p.getProperty("DBREQUESTTIME"));
        }
        if (attrs.contains("3739")) {
            apply.applyThreshold(resid, 3739, dbreqtime, coltime);
        }
        int total = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        Map<String, Integer> wpStatusCount = h.getWorkProcessCache(1);
        total = wpStatusCount.get("total");
        running = wpStatusCount.get("running");
        waiting = wpStatusCount.get("waiting");
        stopped = wpStatusCount.get("stopped");
        if (attrs.contains("3764")) {
            apply.applyThreshold(resid, 3764, total, coltime,displayName,resType);
        }
        if (attrs.contains("3765")) {
            apply.applyThreshold(resid, 3765, running, coltime, displayName, resType);
        }
        if (attrs.contains("3766")) {
            apply.applyThreshold(resid, 3766, waiting, coltime, displayName, resType);
        }
        if (attrs.contains("3767")) {
            apply.applyThreshold(resid, 3767, stopped, coltime, displayName, resType);
        }

        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(dinfoid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            ps.setInt(1, resid);
            ps.setInt(2, ferestime);
            ps.setInt(3, restime);
            ps.setInt(4, qtime);
            ps.setInt(5, loadgentime);
            ps.setInt(6, dbreqtime);
            ps.setInt(7, nettime);
            ps.setInt(8, usersloggedin);
            ps.setInt(9, total);
            ps.setInt(10, running);
            ps.setInt(11, waiting);
            ps.setInt(12, stopped);
            ps.setLong(13, coltime);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Builds dialog properties for hostname from the host entry's "Dialog" section, with
     * NETWORKTIME taken from FrontEndNetTime. Returns null when no host entry matches or on any
     * exception.
     */
    private Properties getDialogInfo(CCMSQueryHandlerInf handler, String hostname) {
        try {
            String[] dinfo = {"FrontEndNetTime"};
            HashMap dmap = null;
            if(newDC.equals("2")) {
                // This mode and mode 3 read all seven dialog values in one call. The default mode
                // reads them as described below.
                dinfo = new String[]{"FrontendResponseTime", "ResponseTime", "QueueTime","Load+GenTime", "DBRequestTime", "UsersLoggedIn", "FrontEndNetTime"};
                dmap = handler.getPerfValuePerTab("DialogTab", "Cache", dinfo);
            }else if(newDC.equals("3")){
                dinfo = new String[]{"FrontendResponseTime", "ResponseTime", "QueueTime","Load+GenTime", "DBRequestTime", "UsersLoggedIn", "FrontEndNetTime"};
                dmap = handler.getPerfValuePerTab("DialogTab", "Dialog", dinfo);
            }else{
             // Default mode makes two template reads. Dialog Overview supplies FrontEndNetTime and
             // Dialog per Application Server supplies the other six values; each host's second
             // Dialog section is then copied into the first. A host present in the first result
             // but absent from the second makes the cast chain throw, and the method returns null.
             // If the second read is null or empty, only FrontEndNetTime is set and the other
             // properties become "null".
             dmap = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog Overview", dinfo);
                StartUtil.printStr("SAPDataCollector.getDialogInfo() Dialog Overview dmap : " + dmap);
                dinfo = new String[]{"FrontendResponseTime", "ResponseTime", "QueueTime","Load+GenTime", "DBRequestTime", "UsersLoggedIn"};
                 HashMap dmap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Dialog per Application Server", dinfo);
                StartUtil.printStr("SAPDataCollector.getDialogInfo() Dialog per Application Server dmap1 : " + dmap1);
                Iterator i = dmap.keySet().iterator();
                while (i.hasNext()) {
                    String host = (String) i.next();
                        if(dmap1 != null && !dmap1.isEmpty()){
                         ((HashMap) ((HashMap) dmap.get(host)).get("Dialog")).putAll((HashMap) ((HashMap) dmap1.get(host)).get("Dialog"));
                        }
                }
            }
                // getHostData matches on the map keys alone; the names array passed here does not
                // change which entry is picked.
                HashMap hostdata = getHostData(dmap, hostname,dinfo);
                if(hostdata == null) {
                    return null;
                }
                HashMap ddata = (HashMap) hostdata.get("Dialog");
                Properties p = new Properties();
                p.setProperty("FRONTENDRESPONSETIME", String.valueOf(ddata.get("FrontendResponseTime")));
                p.setProperty("RESPONSETIME", String.valueOf(ddata.get("ResponseTime")));
                p.setProperty("QUEUETIME", String.valueOf(ddata.get("QueueTime")));
                p.setProperty("LOADPLUSGENTIME", String.valueOf(ddata.get("Load+GenTime")));
                p.setProperty("DBREQUESTTIME", String.valueOf(ddata.get("DBRequestTime")));
                p.setProperty("NETWORKTIME", String.valueOf(ddata.get("FrontEndNetTime")));
                p.setProperty("USERSLOGGEDIN", String.valueOf(ddata.get("UsersLoggedIn")));

                return p;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Stores enqueue request, lock and granule values, plus enqueue work-process counts from cache
     * key 3. Applies any configured thresholds among 3716 to 3732 and 3774 to 3779, and inserts
     * one row through enqinfoid. Values stay as doubles, except the update queue, which is
     * truncated to int.
     */
    private void handleEnqueueInfo(CCMSQueryHandlerInf h,  int resid, String hostname, long coltime, ArrayList attrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p = getEnqueueInfo(h, hostname);
        if (p == null) {
            return;
        }
        if (debug) {
            StartUtil.printStr("SAPDataCollector : Enqueue information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
        }
        double onames = 0;
        double dqall = 0;
        double servertime = 0;
        double dqreqerr = 0;
        double dqreq = 0;
        double cleanupreq = 0;
        double enqreqerr = 0;
        double recentlocktime = 0;
        double granuleargs = 0;
        double enqreqrej = 0;
        double recentlockwaittime = 0;
        double repreq = 0;
        double backupreq = 0;
        double granuleentries = 0;
        double enqreq = 0;
        int updateq = 0;
        if (p.getProperty("OWNERNAMES") != null && !p.getProperty("OWNERNAMES").equalsIgnoreCase("null")) {
            onames = Double.parseDouble(p.getProperty("OWNERNAMES"));
        }
        if (attrs.contains("3716")) {
            apply.applyThreshold(resid, 3716, onames, coltime);
        }
        if (p.getProperty("DEQUEUEALLREQUESTS") != null && !p.getProperty("DEQUEUEALLREQUESTS").equalsIgnoreCase("null")) {
            dqall = Double.parseDouble(p.getProperty("DEQUEUEALLREQUESTS"));
        }
        if (attrs.contains("3717")) {
            apply.applyThreshold(resid, 3717, dqall, coltime);
        }
        if (p.getProperty("RECENTSERVERTIME") != null && !p.getProperty("RECENTSERVERTIME").equalsIgnoreCase("null")) {
            servertime = Double.parseDouble(p.getProperty("RECENTSERVERTIME"));
        }
        if (attrs.contains("3718")) {
            apply.applyThreshold(resid, 3718, servertime, coltime);
        }
        if (p.getProperty("UPDATEQUEUE") != null && !p.getProperty("UPDATEQUEUE").equalsIgnoreCase("null")) {
            updateq = (int) Double.parseDouble(p.getProperty("UPDATEQUEUE"));
        }
        if (attrs.contains("3719")) {
            apply.applyThreshold(resid, 3719, updateq, coltime);
        }
        if (p.getProperty("DEQUEUEREQUESTSERRORS") != null && !p.getProperty("DEQUEUEREQUESTSERRORS").equalsIgnoreCase("null")) {
            dqreqerr = Double.parseDouble(p.getProperty("DEQUEUEREQUESTSERRORS"));
        }
        if (attrs.contains("3720")) {
            apply.applyThreshold(resid, 3720, dqreqerr, coltime);
        }
        if (p.getProperty("DEQUEUEREQUESTS") != null && !p.getProperty("DEQUEUEREQUESTS").equalsIgnoreCase("null")) {
            dqreq = Double.parseDouble(p.getProperty("DEQUEUEREQUESTS"));
        }
        if (attrs.contains("3721")) {
            apply.applyThreshold(resid, 3721, dqreq, coltime);
        }
        if (p.getProperty("CLEANUPREQUESTS") != null && !p.getProperty("CLEANUPREQUESTS").equalsIgnoreCase("null")) {
            cleanupreq = Double.parseDouble(p.getProperty("CLEANUPREQUESTS"));
        }
        if (attrs.contains("3722")) {
            apply.applyThreshold(resid, 3722, cleanupreq, coltime);
        }
        if (p.getProperty("ENQUEUEREQUESTERRORS") != null && !p.getProperty("ENQUEUEREQUESTERRORS").equalsIgnoreCase("null")) {
            enqreqerr = Double.parseDouble(p.getProperty("ENQUEUEREQUESTERRORS"));
        }
        if (attrs.contains("3723")) {
            apply.applyThreshold(resid, 3723, enqreqerr, coltime);
        }
        if (p.getProperty("RECENTLOCKTIME") != null && !p.getProperty("RECENTLOCKTIME").equalsIgnoreCase("null")) {
            recentlocktime = Double.parseDouble(p.getProperty("RECENTLOCKTIME"));
        }
        if (attrs.contains("3724")) {
            apply.applyThreshold(resid, 3724, recentlocktime, coltime);
        }
        if (p.getProperty("GRANULEARGUMENTS") != null && !p.getProperty("GRANULEARGUMENTS").equalsIgnoreCase("null")) {
            granuleargs = Double.parseDouble(p.getProperty("GRANULEARGUMENTS"));
        }
        if (attrs.contains("3725")) {
            apply.applyThreshold(resid, 3725, granuleargs, coltime);
        }
        if (p.getProperty("ENQUEUEREQUESTREJECTS") != null && !p.getProperty("ENQUEUEREQUESTREJECTS").equalsIgnoreCase("null")) {
            enqreqrej = Double.parseDouble(p.getProperty("ENQUEUEREQUESTREJECTS"));
        }
        if (attrs.contains("3726")) {
            apply.applyThreshold(resid, 3726, enqreqrej, coltime);
        }
        if (p.getProperty("RECENTLOCKWAITTIME") != null && !p.getProperty("RECENTLOCKWAITTIME").equalsIgnoreCase("null")) {
            recentlockwaittime = Double.parseDouble(p.getProperty("RECENTLOCKWAITTIME"));
        }
        if (attrs.contains("3727")) {
            apply.applyThreshold(resid, 3727, recentlockwaittime, coltime);
        }
        if (p.getProperty("REPORTINGREQUESTS") != null && !p.getProperty("REPORTINGREQUESTS").equalsIgnoreCase("null")) {
            repreq = Double.parseDouble(p.getProperty("REPORTINGREQUESTS"));
        }
        if (attrs.contains("3728")) {
            apply.applyThreshold(resid, 3728, repreq, coltime);
        }
        if (p.getProperty("BACKUPREQUESTS") != null && !p.getProperty("BACKUPREQUESTS").equalsIgnoreCase("null")) {
            backupreq = Double.parseDouble(p.getProperty("BACKUPREQUESTS"));
        }
        if (attrs.contains("3729")) {
            apply.applyThreshold(resid, 3729, backupreq, coltime);
        }
        if (p.getProperty("GRANULEENTRIES") != null && !p.getProperty("GRANULEENTRIES").equalsIgnoreCase("null")) {
            granuleentries = Double.parseDouble(p.getProperty("GRANULEENTRIES"));
        }
        if (attrs.contains("3730")) {
            apply.applyThreshold(resid, 3730, granuleentries, coltime);
        }
        if (p.getProperty("ENQUEUEREQUESTS") != null && !p.getProperty("ENQUEUEREQUESTS").equalsIgnoreCase("null")) {
            enqreq = Double.parseDouble(p.getProperty("ENQUEUEREQUESTS"));
        }
        if (attrs.contains("3731")) {
            apply.applyThreshold(resid, 3731, enqreq, coltime);
        }
        // Unlike the other values, the frequency defaults to -1 and its threshold runs only when a
        // value was read. An absent frequency is therefore stored as -1 and never evaluated.
        double enqfreq = -1;
        if (p.getProperty("ENQUEUEFREQ") != null && !p.getProperty("ENQUEUEFREQ").equalsIgnoreCase("null")) {
            enqfreq = Double.parseDouble(p.getProperty("ENQUEUEFREQ"));
            if (attrs.contains("3732")) {
                apply.applyThreshold(resid, 3732, enqfreq, coltime);
            }
        }
        int total = 0;
        int running = 0;
        int waiting = 0;
        int stopped = 0;
        Map<String, Integer> wpStatusCount = h.getWorkProcessCache(3);
        total = wpStatusCount.get("total");
        running = wpStatusCount.get("running");
        waiting = wpStatusCount.get("waiting");
        stopped = wpStatusCount.get("stopped");
        if (attrs.contains("3774")) {

            apply.applyThreshold(resid, 3774, total, coltime,displayName,resType);
        }
        if (attrs.contains("3777")) {

            apply.applyThreshold(resid, 3777, running, coltime,displayName,resType);
        }
        if (attrs.contains("3778")) {

            apply.applyThreshold(resid, 3778, waiting, coltime,displayName,resType);
        }
        if (attrs.contains("3779")) {

            apply.applyThreshold(resid, 3779, stopped, coltime,displayName,resType);
        }
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(enqinfoid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            ps.setInt(1, resid);
            ps.setDouble(2, enqreq);
            ps.setDouble(3, enqreqrej);
            ps.setDouble(4, enqreqerr);
            ps.setDouble(5, dqreq);
            ps.setDouble(6, dqreqerr);
            ps.setDouble(7, dqall);
            ps.setDouble(8, cleanupreq);
            ps.setDouble(9, backupreq);
            ps.setDouble(10, repreq);
            ps.setDouble(11, onames);
            ps.setDouble(12, granuleargs);
            ps.setDouble(13, granuleentries);
            ps.setInt(14, updateq);
            ps.setDouble(15, recentlocktime);
            ps.setDouble(16, recentlockwaittime);
            ps.setDouble(17, servertime);
            ps.setDouble(18, enqfreq);
            ps.setInt(19, total);
            ps.setInt(20, running);
            ps.setInt(21, waiting);
            ps.setInt(22, stopped);
            ps.setLong(23, coltime);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Request, lock and granule values are read from the top level of the enqueue map; only
     * EnqueueFreq is host-specific, from the host entry's "EnqueueClient" section. When no host
     * matches, ENQUEUEFREQ is left unset, which handleEnqueueInfo reads as -1, and the other
     * properties are still returned.
     */
    private Properties getEnqueueInfo(CCMSQueryHandlerInf handler, String hostname) {
        try {
            String[] einfo = {"Enqueue Requests", "Enqueue Request Rejects", "Enqueue Request Errors", "Dequeue Requests",
                    "Dequeue Request Errors", "DequeueAll Requests", "CleanUp Requests", "Backup Requests",
                    "Reporting Requests", "Owner Names Actual Utilisation", "Granule Arguments Actual Utilisation",
                    "Granule Entries Actual Utilisation", "Update Queue Actual", "Recent Lock Time (per minute)",
                    "Recent Lock Wait Time (per minute)", "Recent Server Time (per minute)","EnqueueFreq"};
            HashMap enqMap = null;
            if(newDC.equals("2")){
                enqMap = handler.getPerfValuePerTab("EnqueueTab", "Cache", einfo);
            }else if(newDC.equals("3")){
                enqMap = handler.getPerfValuePerTab("EnqueueTab", "Enqueue", einfo);
            }else{
                enqMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Enqueue", einfo);
            }
            Properties p = new Properties();
            p.setProperty("ENQUEUEREQUESTS", String.valueOf(enqMap.get("Enqueue Requests")));
            p.setProperty("ENQUEUEREQUESTREJECTS", String.valueOf(enqMap.get("Enqueue Request Rejects")));
            p.setProperty("ENQUEUEREQUESTERRORS", String.valueOf(enqMap.get("Enqueue Request Errors")));
            p.setProperty("DEQUEUEREQUESTS", String.valueOf(enqMap.get("Dequeue Requests")));
            p.setProperty("DEQUEUEREQUESTSERRORS", String.valueOf(enqMap.get("Dequeue Request Errors")));
            p.setProperty("DEQUEUEALLREQUESTS", String.valueOf(enqMap.get("DequeueAll Requests")));
            p.setProperty("CLEANUPREQUESTS", String.valueOf(enqMap.get("CleanUp Requests")));
            p.setProperty("BACKUPREQUESTS", String.valueOf(enqMap.get("Backup Requests")));
            p.setProperty("REPORTINGREQUESTS", String.valueOf(enqMap.get("Reporting Requests")));
            p.setProperty("OWNERNAMES", String.valueOf(enqMap.get("Owner Names Actual Utilisation")));
            p.setProperty("GRANULEARGUMENTS", String.valueOf(enqMap.get("Granule Arguments Actual Utilisation")));
            p.setProperty("GRANULEENTRIES", String.valueOf(enqMap.get("Granule Entries Actual Utilisation")));
            p.setProperty("UPDATEQUEUE", String.valueOf(enqMap.get("Update Queue Actual")));
            p.setProperty("RECENTLOCKTIME", String.valueOf(enqMap.get("Recent Lock Time (per minute)")));
            p.setProperty("RECENTLOCKWAITTIME", String.valueOf(enqMap.get("Recent Lock Wait Time (per minute)")));
            p.setProperty("RECENTSERVERTIME", String.valueOf(enqMap.get("Recent Server Time (per minute)")));
            HashMap hostdata = getHostData(enqMap, hostname, einfo);
            if(hostdata != null)
                p.setProperty("ENQUEUEFREQ",String.valueOf(((HashMap)hostdata.get("EnqueueClient")).get("EnqueueFreq")));
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when the OS collector state cannot be read, when that state is 3, or when
     * getOSInfo returns null; the caller then skips its success message. State 3 also records the
     * oscolerror text as the resource's error. Otherwise it applies thresholds 3751 to 3758,
     * inserts one row and returns true, even when the insert itself failed.
     */
    private boolean handleOSInfo(CCMSQueryHandlerInf h, int resid, String hostname, long coltime, ArrayList<String> attrs) {
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties p1 = getOSColState(h, hostname);
        if (p1 == null) {
            return false;
        }
        // A missing State arrives as the text "null", which parseDouble rejects. That exception
        // leaves this method, and the caller keeps oscolrunning true.
        int state = (int) Double.parseDouble(p1.getProperty("state"));
        if (state == 3) {
            AMDataCollectionHandler.getInstance().updateError(resid, FormatUtil.getString("am.webclient.sap.oscolerror.txt"));
            return false;
        }
        Properties p = getOSInfo(h, hostname);
        if (p == null) {
            return false;
        }
        if (debug) {
            StartUtil.printStr("SAPDataCollector : OS information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
        }
        int pagein = 0;
        int pageout = 0;
        int heapact = 0;
        int esact = 0;
        int r3rollused = 0;
        int syslogfreq = 0;
        int cpu = 0;
        int disk = 0;
        // Values are checked only for null, not for the "null" text, so one missing value makes
        // parseDouble throw. The catch then zeroes every value and the zero row is still inserted.
        // Thresholds applied before the failure stay applied.
        try {
            if (p.getProperty("PAGEIN") != null) {
                pagein = (int) Double.parseDouble(p.getProperty("PAGEIN"));
            }
            if (attrs.contains("3751")) {

                apply.applyThreshold(resid, 3751, pagein, coltime);
            }
            if (p.getProperty("PAGEOUT") != null) {
                pageout = (int) Double.parseDouble(p.getProperty("PAGEOUT"));
            }
            if (attrs.contains("3752")) {

                apply.applyThreshold(resid, 3752, pageout, coltime);
            }
            if (p.getProperty("HEAPACT") != null) {
                heapact = (int) Double.parseDouble(p.getProperty("HEAPACT"));
            }
            if (attrs.contains("3753")) {

                apply.applyThreshold(resid, 3753, heapact, coltime);
            }
            if (p.getProperty("ESACT") != null) {
                esact = (int) Double.parseDouble(p.getProperty("ESACT"));
            }
            if (attrs.contains("3754")) {

                apply.applyThreshold(resid, 3754, esact, coltime);
            }
            if (p.getProperty("R3ROLLUSED") != null) {
                r3rollused = (int) Double.parseDouble(p.getProperty("R3ROLLUSED"));
            }
            if (attrs.contains("3755")) {

                apply.applyThreshold(resid, 3755, r3rollused, coltime);
            }

            if (p.getProperty("SYSLOGFREQ") != null) {
                syslogfreq = (int) Double.parseDouble(p.getProperty("SYSLOGFREQ"));
            }
            if (attrs.contains("3756")) {

                apply.applyThreshold(resid, 3756, syslogfreq, coltime);
            }
            if (p.getProperty("CPUUTILIZATION") != null) {
                cpu = (int) Double.parseDouble(p.getProperty("CPUUTILIZATION"));
            }
            if (attrs.contains("3757")) {

                apply.applyThreshold(resid, 3757, cpu, coltime);
            }
            if (p.getProperty("DISKUTILIZATION") != null) {
                disk = (int) Double.parseDouble(p.getProperty("DISKUTILIZATION"));
            }
            if (attrs.contains("3758")) {

                apply.applyThreshold(resid, 3758, disk, coltime);
            }
        } catch (Exception e) {
            pagein = 0;
            pageout = 0;
            heapact = 0;
            esact = 0;
            r3rollused = 0;
            syslogfreq = 0;
            cpu = 0;
            disk = 0;
            StartUtil.printStr("SAPDataCollector : Error occured in OS information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
            e.printStackTrace();
        }
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(osinfoid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            ps.setInt(1, resid);
            ps.setInt(2, r3rollused);
            ps.setInt(3, esact);
            ps.setInt(4, heapact);
            ps.setInt(5, cpu);
            ps.setInt(6, pagein);
            ps.setInt(7, pageout);
            ps.setInt(8, disk);
            ps.setInt(9, syslogfreq);
            ps.setLong(10, coltime);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return true;
    }

    /**
     * Reads the Operating System template status and returns the host's OS_Collector State as a
     * string property. Returns null when no host matches or on error.
     */
    private Properties getOSColState(CCMSQueryHandlerInf handler, String hostname) {
        try {
            String[] stateinfo = {"State"};
            HashMap state = handler.getStatus("SAP CCMS Monitor Templates", "Operating System", stateinfo);
            HashMap hostdata = getHostData(state, hostname, stateinfo);
            if (hostdata == null) {
                return null;
            }
            HashMap osstatedata = (HashMap) hostdata.get("OS_Collector");
            Properties p = new Properties();
            p.setProperty("state", String.valueOf(osstatedata.get("State")));
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gathers three reads: memory, paging and CPU from Performance Overview; disk use from a
     * file-system read chosen by newDC; and SyslogFreq from Syslog. If the first read has no host
     * entry, those properties stay unset and handleOSInfo treats them as 0. If the syslog read has
     * no host entry, the chained get throws and the method returns null, so handleOSInfo returns
     * false.
     */
    private Properties getOSInfo(CCMSQueryHandlerInf handler, String hostname) {
        try {
            String[] osinfo = {"R3RollUsed", "EsAct", "HeapAct", "CPU_Utilization", "Page_In", "Page_Out"};
            HashMap osMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Performance Overview", osinfo);
            HashMap<String, HashMap> osdata = getHostData(osMap, hostname, osinfo);
            Properties p = new Properties();
            if (osdata != null) {
                // R3RollUsed is not always present in the host data
                if(osdata.containsKey("R3RollPaging") && osdata.get("R3RollPaging").containsKey("R3RollUsed")) {
                    p.setProperty("R3ROLLUSED", String.valueOf(osdata.get("R3RollPaging").get("R3RollUsed")));
                }
                // These entries expect the R3MemMgmtResources, Paging and CPU sections in the host
                // entry. A missing section returns null and the chained get throws, so the whole
                // method returns null.
                p.setProperty("ESACT", String.valueOf(osdata.get("R3MemMgmtResources").get("EsAct")));
                p.setProperty("HEAPACT", String.valueOf(osdata.get("R3MemMgmtResources").get("HeapAct")));
                p.setProperty("PAGEIN", String.valueOf(osdata.get("Paging").get("Page_In")));
                p.setProperty("PAGEOUT", String.valueOf(osdata.get("Paging").get("Page_Out")));
                p.setProperty("CPUUTILIZATION", String.valueOf(osdata.get("CPU").get("CPU_Utilization")));
            }
            osinfo = new String[]{"Freespace", "Percentage_Used"};
			HashMap osMap1 = null;
            if(newDC.equals("2")) {
				osMap1 = handler.getPerfValuePerTab("OSTab", "Cache", osinfo);
			}else if(newDC.equals("3")){
				osMap1 = handler.getPerfValuePerTab("OSTab", "Filesystems", osinfo);
			}else {
				osMap1 = handler.getPerfValue("SAP CCMS Monitor Templates", "Operating System", osinfo);
			}
            HashMap diskdata = getHostData(osMap1, hostname, osinfo);
            // DISKUTILIZATION is set on every path that reaches it, and is 0 when no drive data is
            // found.
            int diskutilization = 0;
            if (diskdata != null && !diskdata.isEmpty()) {
                diskutilization = calculateDiskUtilization(diskdata);
            }
            p.setProperty("DISKUTILIZATION", String.valueOf(diskutilization));
            String[] sysloginfo = {"SyslogFreq"};
            HashMap syslogMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Syslog", sysloginfo);
            HashMap map = (HashMap) getHostData(syslogMap, hostname, sysloginfo).get("R3Syslog");
            p.setProperty("SYSLOGFREQ", String.valueOf(map.get("SyslogFreq")));
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Averages Percentage_Used over every drive entry and truncates the result. For example, 40.0,
     * 55.0 and 70.5 give 165.5 / 3 = 55.17, returned as 55. Each value must be a Double. A failed
     * cast or a missing value ends the loop and returns 0, because diskUtil is set only after the
     * loop.
     */
    private static int calculateDiskUtilization(HashMap diskdata) {
        int diskUtil = 0;
        try {
            Iterator iter = diskdata.keySet().iterator();
            double totalusedPercentage = 0;
            int count = 0;
            while (iter.hasNext()) {
                String drivename = (String) iter.next();
                HashMap drivedata = (HashMap) diskdata.get(drivename);
                double usedper = ((Double) drivedata.get("Percentage_Used")).doubleValue();
                totalusedPercentage = totalusedPercentage + usedper;
                count++;
            }
            if (count != 0) {
                diskUtil = (int) (totalusedPercentage / count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return diskUtil;
    }

    /**
     * Stores spool queue, cache and work-process values for the host, applies any configured
     * thresholds among 3740 to 3750, 3783, 3792 and 3793, and inserts one row through spinfoid.
     * Nothing here is guarded: a missing value arrives as "null", parseDouble throws, and the
     * method ends before the insert while the caller logs it.
     */
    private void handleSpoolInfo(CCMSQueryHandlerInf h, int resid, String hostname, long coltime, ArrayList<String> attrs) {
        Properties p = getSpoolInfo(h, hostname);
        if (p == null) {
            return;
        }
        if (debug) {
            StartUtil.printStr("SAPDataCollector : Spool information for hostname : " + hostname + "  and resid " + resid + " data :" + p);
        }
        AMThresholdApplier apply = new AMThresholdApplier();
        int serviceqpriv = (int) Double.parseDouble(p.getProperty("SERVICEQUEUEPRIV"));
        if (attrs.contains("3740")) {
            apply.applyThreshold(resid, 3740, serviceqpriv, coltime);
        }
        int serviceqpages = (int) Double.parseDouble(p.getProperty("SERVICEQUEUEPAGES"));
        if (attrs.contains("3741")) {
            apply.applyThreshold(resid, 3741, serviceqpages, coltime);
        }
        int ended = (int) Double.parseDouble(p.getProperty("ENDEDWPSPO"));
        if (attrs.contains("3742")) {
            apply.applyThreshold(resid, 3742, ended, coltime);
        }
        double cacheused = Double.parseDouble(p.getProperty("DEVICECACHEUSED"));
        if (attrs.contains("3743")) {
            apply.applyThreshold(resid, 3743, cacheused, coltime);
        }
        int hostspoollistused = (int) Double.parseDouble(p.getProperty("HOSTSPOOLLISTUSED"));
        if (attrs.contains("3744")) {
            apply.applyThreshold(resid, 3744, hostspoollistused, coltime);
        }
        // UsedNumbers is rounded while the other values are truncated, so 7.5 becomes 8 here but 7
        // through a plain cast.
        int usednumbers = (int) Math.round(Double.parseDouble(p.getProperty("USEDNUMBERS")));
        if (attrs.contains("3783")) {
            apply.applyThreshold(resid, 3783, usednumbers, coltime);
        }
        int count = (int) Double.parseDouble(p.getProperty("NUMBEROFWPSPO"));
        if (attrs.contains("3745")) {
            apply.applyThreshold(resid, 3745, count, coltime);
        }
        int errors = (int) Double.parseDouble(p.getProperty("ERRORSINWPSPO"));
        if (attrs.contains("3746")) {
            apply.applyThreshold(resid, 3746, errors, coltime);
        }
        int qlength = (int) Double.parseDouble(p.getProperty("QUEUELENGTH"));
        if (attrs.contains("3747")) {
            apply.applyThreshold(resid, 3747, qlength, coltime);
        }
        int cachefixed = (int) Double.parseDouble(p.getProperty("DEVICECACHEFIXED"));
        if (attrs.contains("3748")) {
            apply.applyThreshold(resid, 3748, cachefixed, coltime);
        }
        int util = (int) Double.parseDouble(p.getProperty("UTILIZATION"));
        if (attrs.contains("3749")) {
            apply.applyThreshold(resid, 3749, util, coltime);
        }
        int serviceq = (int) Double.parseDouble(p.getProperty("SERVICEQUEUE"));
        if (attrs.contains("3750")) {
            apply.applyThreshold(resid, 3750, serviceq, coltime);
        }
        int running = 0;
        int waiting = 0;
        // Cache key 5 supplies only running and waiting counts for spool.
        Map<String, Integer> wpStatusCount = h.getWorkProcessCache(5);
        running = wpStatusCount.get("running");
        waiting = wpStatusCount.get("waiting");
        if (attrs.contains("3792")) {
            apply.applyThreshold(resid, 3792, running, coltime,displayName,resType);
        }
        if (attrs.contains("3793")) {
            apply.applyThreshold(resid, 3793, waiting, coltime,displayName,resType);
        }
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(spinfoid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            ps.setInt(1, resid);
            ps.setInt(2, util);
            ps.setInt(3, count);
            ps.setInt(4, errors);
            ps.setInt(5, ended);
            ps.setInt(6, qlength);
            ps.setInt(7, serviceq);
            ps.setInt(8, serviceqpriv);
            ps.setInt(9, serviceqpages);
            ps.setDouble(10, cacheused);
            ps.setInt(11, cachefixed);
            ps.setInt(12, hostspoollistused);
            ps.setInt(13, usednumbers);
            ps.setInt(14, running);
            ps.setInt(15, waiting);
            ps.setLong(16, coltime);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Brings the SAP-BGJOB children in line with the handler's current job list and evaluates
     * thresholds 3760 to 3763 per job. For terminated jobs it keeps a JSON trace file of error
     * logs. It batches one AM_SAP_BACKGROUNDJOBINFO row per job and executes the batch once after
     * the loop. An exception for any job ends the loop and the batch is not executed. The pooled
     * statement is handed back in finally, also on the early return when no job data is available.
     */
    private void handleBackgroundJobInfo(CCMSQueryHandlerInf h,  int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {

        int bgjobsid = -1;
        HashMap existingbgjob = null;
        List<String> bgjoblist = null;
        List<String> ccmslist = null;
        HashMap<String, HashMap> bgjobdata = null;
        JSONUtil jsonutil = new JSONUtil();
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(bgjobid);
        PreparedStatement ps = (psw.getPreparedStatement());
        DataCollectionControllerUtil UIutil = new DataCollectionControllerUtil();
		AMConnectionPool dbUtil = new AMConnectionPool();
        Vector vec = new Vector();
        String query;

        try {
            bgjoblist = h.getBackgroundJobList(resid);
            bgjobdata = h.getBackgroundJobData(resid);
            ccmslist = h.getCCMSBackgroundJobList();
            if (bgjobdata == null) {
                return;
            }
            if (debug) {
                StartUtil.printStr("SAPDataCollector for " + getConnProps(resid).getProperty("host") + " :Background Job Information :" + bgjobdata);
            }
            // Children whose names are no longer in the job list are deleted in one call before
            // any new row is built.
            existingbgjob = getExistingChild(resid, "SAP-BGJOB");
            Iterator itrmap = existingbgjob.entrySet().iterator();
            while (itrmap.hasNext()) {
                Map.Entry entry = (Map.Entry) itrmap.next();
                if (!bgjoblist.contains(entry.getKey())) {
                    vec.addElement(entry.getValue().toString());
                }
            }
            if (!vec.isEmpty()) {

                UIutil.deleteMO(String.valueOf(resid), vec, true);
                vec.clear();
            }
            Iterator itr = bgjoblist.iterator();
            while (itr.hasNext()) {
                String jobname = (String) itr.next();
                String ebgjobid = (String) existingbgjob.get(jobname);
                if (ebgjobid != null) {
                    bgjobsid = Integer.parseInt(ebgjobid);
                } else {
                    // A job seen for the first time gets a new child. Its thresholds apply from
                    // the next poll, since allAttrs was read at the start of this one.
                    bgjobsid = getNewMO(resid, jobname, jobname, "SAP-BGJOB", "SAP Backgroundjob");
                }
                ArrayList<String> attrs = new ArrayList<String>();
                if (allAttrs.containsKey(String.valueOf(bgjobsid))) {
                    attrs = allAttrs.get(String.valueOf(bgjobsid));
                }
                HashMap innermap = bgjobdata.get(jobname);
                String status = null, currstatus = null;
                long date = 0, age = 0;
                double delay = 0, runtime = 0, totaltime = 0;
                if (innermap.get("CURRENTSTATUS") != null) {
                    currstatus = innermap.get("CURRENTSTATUS").toString();
                }
                if (innermap.get("LASTRUNSTATUS") != null) {
                    status = innermap.get("LASTRUNSTATUS").toString();
                }
                // Only the last-run codes A and F go to the pattern matcher, as "Terminated" and
                // "Finished"; other codes are not evaluated for 3760.
                if (attrs.contains("3760")) {
                    if (status.equals("A")) {
                        apply.applyPatternMatcher(bgjobsid, 3760, "Terminated", coltime, "");
                    } else if (status.equals("F")) {
                        apply.applyPatternMatcher(bgjobsid, 3760, "Finished", coltime, "");
                    }
                }
                // Age is the current time minus the last run in milliseconds, and stays 0 when the
                // date is 0 or absent. The 3763 threshold receives it in whole minutes, so 5400000
                // ms gives 90.
                if (innermap.get("LASTRUNDATE") != null) {
                    date = Long.parseLong(innermap.get("LASTRUNDATE").toString());
                    long currenttime = System.currentTimeMillis();
                    if (date != 0) {
                        age = currenttime - date;
                    }
                }
                if (innermap.get("RUNTIME") != null) {
                    runtime = Double.parseDouble(innermap.get("RUNTIME").toString());
                }
                if (attrs.contains("3761")) {
                    apply.applyThreshold(bgjobsid, 3761, runtime, coltime);
                }
                if (innermap.get("DELAY") != null) {
                    delay = Double.parseDouble(innermap.get("DELAY").toString());
                }
                if (attrs.contains("3762")) {

                    apply.applyThreshold(bgjobsid, 3762, delay, coltime);
                }
                if (attrs.contains("3763")) {

                    apply.applyThreshold(bgjobsid, 3763, age / (60 * 1000), coltime);
                }
                ps.setDouble(1, bgjobsid);
                // The current-status codes R, Y, P and S are turned into readable labels for the
                // CURRENTSTATUS column.
                if (currstatus.equals("R")) {
                    ps.setString(2, "Active");
                } else if (currstatus.equals("Y")) {
                    ps.setString(2, "Waiting for Free WP");
                } else if (currstatus.equals("P")) {
                    ps.setString(2, "Scheduled");
                } else if (currstatus.equals("S")) {
                    ps.setString(2, "Released");
                } else if (currstatus.equals("No Released Job Exist")) {
                    ps.setString(2, "No Released Job Exist");
                }
                if (status.equals("F")) {
                    ps.setString(3, "Finished");
                } else if (status.equals("A")) {
                    ps.setString(3, "Terminated");
                    // For a terminated job, the file SAP_JobTrace_<child id>.json under
                    // SAPUtil.SAP_TRACE_FILES holds the job's error-log entries, newest first. The
                    // directory is created when it does not exist.
                    String dirname = SAPUtil.SAP_TRACE_FILES;
                    String filename = dirname + File.separator + "SAP_JobTrace_" + bgjobsid + ".json";
                    File dir = new File(dirname);
                    File tracefile = new File(filename);
                    try {
                        if (!dir.isDirectory()) {
                            dir.mkdir();
                        }
                        if (tracefile.exists()) {
                            // The directory listing is scanned for the trace file's name, so the
                            // update below runs only for a file found directly in that directory.
                            String[] filelist  = dir.list();

                            for (int i = 0; i < filelist.length; i++) {
                                if (filelist[i].equals(tracefile.getName())) {
                                    // The stored newest run time is read before this poll's batch
                                    // executes, so it still holds the previous run. A different
                                    // date means a new run, and only then is an entry added to the
                                    // head of the file. The same run seen again in a later poll
                                    // matches and adds nothing.
                                    query = "select max(LASTRUNDATETIME) as lastrundatetime from AM_SAP_BACKGROUNDJOBINFO where resourceid=" + bgjobsid;
                                    ResultSet rs = null;
                                    long olddate = 0;
                                    try {
                                        rs = dbUtil.executeQueryStmt(query);
                                        while(rs.next()) {
                                          olddate = rs.getLong("lastrundatetime");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        dbUtil.closeResultSet(rs);
                                    }
                                    if (date != olddate) {
                                        FileReader fr = new FileReader(tracefile);
                                        StringBuffer content = new StringBuffer();
                                        char[] buffer = new char[4096];
                                        int read = 0;
                                        // The do-while first appends the empty initial chunk, then
                                        // each chunk read, and stops when read returns -1.
                                        do {
                                            content.append(buffer, 0, read);
                                            read = fr.read(buffer);
                                        } while (read >= 0);
                                        fr.close();
                                        ArrayList tracelist = (ArrayList) jsonutil.getObject(content.toString());
                                        // The error log is fetched for this run's JOBCOUNT, and
                                        // only its first entry is put at index 0 of the stored
                                        // list.
                                        ArrayList<Hashtable> countlist = (ArrayList) h.getErrorLog(jobname, innermap.get("JOBCOUNT").toString());
                                        tracelist.add(0, countlist.get(0));
                                        FileWriter fw = new FileWriter(tracefile);
                                        fw.write(jsonutil.getString(tracelist));
                                        fw.flush();
                                        fw.close();
                                    }
                                }
                            }
                        } else if (tracefile.createNewFile()) {
                             ArrayList<Hashtable> countlist = (ArrayList<Hashtable>) h.getErrorLog(jobname, "*");
                             // newest entries first
                             Collections.sort(countlist, new Comparator<Hashtable>() {
                              @Override
                              public int compare(Hashtable o1, Hashtable o2) {
                              // DATE is parsed with "MMM dd, yyyy h:mm:ss a" in the default
                              // locale. A parse failure makes the pair compare as equal.
                              SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
                              try {
                              Date d1 = df.parse(o1.get("DATE").toString());
                              Date d2 = df.parse(o2.get("DATE").toString());
                              return (d1.getTime() > d2.getTime() ? -1 : (d1.getTime() < d2.getTime() ? 1 : 0));
                              } catch (Exception e) {
                              }
                              return 0;
                              }
                              });
                             FileWriter fw = new FileWriter(tracefile);
                             fw.write(jsonutil.getString(countlist));
                             fw.flush();
                             fw.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ps.setString(3, status);
                }
                ps.setLong(4, date);
                ps.setDouble(5, runtime);
                ps.setDouble(6, delay);
                // JOBCOUNT falls back to "-". The CCMS flag records whether the job name appears
                // in the handler's CCMS job list.
                if (innermap.get("JOBCOUNT") != null) {
                    ps.setString(7, (String) innermap.get("JOBCOUNT"));
                } else {
                    ps.setString(7, "-");
                }
                if (ccmslist.contains(jobname)) {
                    ps.setBoolean(8, true);
                } else {
                    ps.setBoolean(8, false);

                }
                ps.setLong(9, coltime);
                ps.setLong(10, age);

                ps.addBatch();

            }
            ps.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Creates a child managed object with the given name, type and description under resid, maps
     * it to the parent and adds dependent attributes. Returns -1 if creation fails. If a later
     * step fails, the id of the created object is still returned. Jobs and all four queue kinds
     * create their children through it.
     */
    public int getNewMO(int resid, String resourcename, String displayname, String type, String description) {
        int newmo = -1;
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject mo = new AMManagedObject();
            mo.setRESOURCENAME(resourcename);
            mo.setType(type);
            mo.setDISPLAYNAME(displayname);
            mo.setDESCRIPTION(description);
            dao.create(mo);
            newmo = mo.getRESOURCEID();
            DBUtil.insertParentChildMapper(resid, newmo);
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addDependentAttributes(resid, newmo);
            adder.addInterDependentAttributes(newmo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newmo;
    }

    /**
     * Maps child resource name to child id for children of resid that have the given type; the
     * type string is concatenated into the SQL. On error it returns the entries read so far, and
     * the callers then treat the others as new.
     */
    private HashMap getExistingChild(int resid, String type) {
        HashMap toret = new HashMap();
        ResultSet rs = null;
        try {
            String query = "select pcm.CHILDID,mo.RESOURCENAME from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.PARENTID="
                    + resid + " and pcm.CHILDID=mo.RESOURCEID and mo.TYPE='" + type + "'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String resourcename = rs.getString("RESOURCENAME");
                String childid = rs.getString("CHILDID");
                toret.put(resourcename, childid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return toret;
    }

    /**
     * Spool values come from the host entry's SpoolService section, except USEDNUMBERS, which is
     * read from the top level of the spool map in every mode. In modes 2 and 3 that top-level
     * entry is filled by a separate getValueforMteElement call. Returns null when no host matches
     * or on any exception.
     */
    private Properties getSpoolInfo(CCMSQueryHandlerInf handler, String hostname) {
        try {
            String[] spoolinfo = {"Utilisation", "NumberOfWpSPO", "ErrorsInWpSPO", "ErrorFreqInWpSPO", "EndedWpSPO",
                    "QueueLength", "ServiceQueue", "ServiceQueuePriv", "ServiceQueuePages", "DeviceCacheUsed",
                    "DeviceCacheFixed", "HostspoolListUsed", "UsedNumbers"};
			HashMap spoolMap = null;
			if(newDC.equals("2")){
				spoolMap =  handler.getPerfValuePerTab("SpoolTab","Cache",spoolinfo);
                spoolMap.put("UsedNumbers",handler.getValueforMteElement("UsedNumbers","SpoolNumbers","Spool" ));
			}else if(newDC.equals("3")){
				spoolMap = handler.getPerfValuePerTab("SpoolTab","SpoolService",spoolinfo);
                spoolMap.put("UsedNumbers",handler.getValueforMteElement("UsedNumbers","SpoolNumbers","Spool" ));
			}else{
				spoolMap = handler.getPerfValue("SAP CCMS Monitor Templates", "Spool System", spoolinfo);
			}

            HashMap hostdata = getHostData(spoolMap, hostname, spoolinfo);
            if (hostdata == null) {
                return null;
            }
            HashMap spdata = (HashMap) hostdata.get("SpoolService");
            Properties p = new Properties();
            p.setProperty("UTILIZATION", String.valueOf(spdata.get("Utilisation")));
            p.setProperty("NUMBEROFWPSPO", String.valueOf(spdata.get("NumberOfWpSPO")));
            p.setProperty("ERRORSINWPSPO", String.valueOf(spdata.get("ErrorsInWpSPO")));
            p.setProperty("ENDEDWPSPO", String.valueOf(spdata.get("EndedWpSPO")));
            p.setProperty("QUEUELENGTH", String.valueOf(spdata.get("QueueLength")));
            p.setProperty("SERVICEQUEUE", String.valueOf(spdata.get("ServiceQueue")));
            p.setProperty("SERVICEQUEUEPRIV", String.valueOf(spdata.get("ServiceQueuePriv")));
            p.setProperty("SERVICEQUEUEPAGES", String.valueOf(spdata.get("ServiceQueuePages")));
            p.setProperty("DEVICECACHEUSED", String.valueOf(spdata.get("DeviceCacheUsed")));
            p.setProperty("DEVICECACHEFIXED", String.valueOf(spdata.get("DeviceCacheFixed")));
            p.setProperty("HOSTSPOOLLISTUSED", String.valueOf(spdata.get("HostspoolListUsed")));
            p.setProperty("USEDNUMBERS", String.valueOf(spoolMap.get("UsedNumbers")));
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Replaces the stored work-process list for resid with the handler's current one. A null list
	 * returns before the delete and keeps the previous rows. An empty list deletes them and
	 * inserts nothing. The list goes to classifyWPForTypes before it is stored.
	 */
	private void handleWorkProcessInfo(CCMSQueryHandlerInf h, int resid, String hostname,long coltime) {
            ArrayList workProcesses = h.getWorkProcessesInfo();
            if(workProcesses == null){
                return;
            }

            h.classifyWPForTypes(workProcesses);
            if(debug){
              StartUtil.printStr("SAPDataCollector : Total alerts = " + workProcesses.size());
            }

            try {
                // Delete and insert are separate statements. A failed delete is only logged, and
                // the insert still runs.
                AMConnectionPool.executeUpdateStmt("delete from AM_SAP_WorkProcessInfo where RESOURCEID=" + resid);
            }catch (SQLException e) {
            e.printStackTrace();
            }

            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SAP_WorkProcessInfo (RESOURCEID,SERVERNAME,IDNO,TYPE,PID,STATUS,REASON,SEM,START,ERROR,CPU,TIME,USER_COL,REPORT,ACTION,TABLE_COL,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                int size = workProcesses.size();
                for(int i = 0; i < size; i++) {
                    HashMap workProcess = (HashMap) workProcesses.get(i);
                    String serverName = (String) workProcess.get("ServerName");

                    String no = (String) workProcess.get("No");
                    // Type_ID is parsed but not stored. A non-numeric value throws, and no row of
                    // this poll is inserted, since the batch runs only after the loop.
                    Integer.parseInt((String) workProcess.get("Type_ID"));
                    String type = (String) workProcess.get("Type");
                    int pid = Integer.parseInt((String) workProcess.get("PID"));
                    String status = (workProcess.get("STATUS") != null) ? (String) workProcess.get("STATUS") : "";
                    String reason = (workProcess.get("REASON") != null) ? (String) workProcess.get("REASON") : "";
                    // Numeric columns default to 0 when blank. ERROR also treats "**" as 0, and
                    // TIME is trimmed before parsing, so " 12" gives 12.
                    int sem = ((workProcess.get("SEM") != null) && ((String) workProcess.get("SEM")).length() > 0) ? Integer.parseInt((String) workProcess.get("SEM")) : 0;
                    String start = (workProcess.get("START") != null) ? (String) workProcess.get("START") : "";
                    int error = (workProcess.get("ERROR") != null && ((String) workProcess.get("ERROR")).length() > 0 && !((String) workProcess.get("ERROR")).equals("**")) ? Integer.parseInt((String) workProcess.get("ERROR")) : 0;
                    int time = (workProcess.get("TIME") != null && ((String) workProcess.get("TIME")).length() >0) ? Integer.parseInt(((String) workProcess.get("TIME")).trim()) : 0;
                    String user = (workProcess.get("USER") != null) ? (String) workProcess.get("USER") : "";
                    String report = (workProcess.get("REPORT") != null) ? (String) workProcess.get("REPORT") : "";
                    String action = (workProcess.get("ACTION") != null) ? (String) workProcess.get("ACTION") : "";
                    String tab = (workProcess.get("TABLE") != null) ? (String) workProcess.get("TABLE") : "";

                    ps.setInt(1, resid);
                    ps.setString(2, serverName);
                    ps.setString(3, no);
                    ps.setString(4, type);
                    ps.setInt(5, pid);
                    ps.setString(6, status);
                    ps.setString(7, reason);
                    ps.setInt(8, sem);
                    ps.setString(9, start);
                    ps.setInt(10, error);
                     if (((String) workProcess.get("CPU")).length() > 0) {
                        ps.setInt(11, Integer.parseInt((String) workProcess.get("CPU")));
                    } else {
                        ps.setInt(11, 0);
                    }
                    ps.setInt(12, time);
                    ps.setString(13, user);
                    ps.setString(14, report);
                    ps.setString(15, action);
                    ps.setString(16, tab);
                    ps.setLong(17, coltime);
                    ps.addBatch();
                }
                long l = System.currentTimeMillis();

                if(workProcesses.size() > 0) {
                    // The batch runs only for a non-empty list, and the logged time covers just
                    // the batch execution.
                    AMConnectionPool.executeBatch(ps);
                    StartUtil.printStr("SAPDataCollector : " + workProcesses.size() + " workProcesses from " + hostname + " with resourceid " + resid + " inserted after " + (System.currentTimeMillis() - l) + " ms");
                }
            } catch(Exception e) {
                StartUtil.printStr("Error occurred in handleWorkProcessInfo Method==>" + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Replaces the stored alerts for resid with those from getAlerts whose MSEGNAME names the
     * monitored host, numbering them 1, 2 and so on in the ID column. It then derives a severity
     * and message for attribute 3799 and a pattern-match message for 8090. A null from getAlerts
     * returns before the delete. With an empty alarm filter the list is empty: old rows are
     * deleted, nothing is inserted, and severity 5 with the no-system-error text is applied.
     */
    private void handleAlerts(CCMSQueryHandlerInf h,  int resid, String hostname, long coltime, String alarmFilter) {
        ArrayList alerts = getAlerts(h, alarmFilter);
        if (alerts == null) {
            return;
        }

        if (debug) {
            StartUtil.printStr("SAPDataCollector : Total alerts = " + alerts.size());
        }
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_SAP_Alerts where resourceid=" + resid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SAP_Alerts (RESOURCEID,ALSYSID,MSEGNAME," +
                    "ALUNIQNUM,ALINDEX,ALERTDATE,ALERTTIME,DUMMYALIGN,SHORTNAME,OBJECTNAME,ALSTATUS,COLOUR,SEVERITY,MSG,COLLECTIONTIME,ID)" +
                    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Iterating over a clone lets alerts be removed from the original list without
            // shifting the indexes being walked.
            ArrayList alertsCopy = (ArrayList) alerts.clone();
            int size = alertsCopy.size();
            for (int i = 0; i < size; i++) {
                HashMap alert = (HashMap) alertsCopy.get(i);
                Calendar d_cal = new GregorianCalendar();
                Calendar t_cal = new GregorianCalendar();
                long d = ((java.util.Date) alert.get("ALERTDATE")).getTime();
                long t = ((java.util.Date) alert.get("ALERTTIME")).getTime();
                d_cal.setTimeInMillis(d);
                t_cal.setTimeInMillis(t);
                d_cal.set(Calendar.HOUR_OF_DAY, t_cal.get(Calendar.HOUR_OF_DAY));
                d_cal.set(Calendar.MINUTE, t_cal.get(Calendar.MINUTE));
                // keep only alerts whose context names the monitored host
                String[] hostnamefromcontext = alert.get("MSEGNAME").toString().split("_");
                // Only the third "_" token of MSEGNAME is compared; for "A_B_host1" that is
                // "host1". It matches on equality with the host, its canonical name, IP or host
                // name, or when it appears anywhere inside the host name. An MSEGNAME with fewer
                // than three tokens does not match, so that alert is dropped.
                if (hostnamefromcontext.length > 2 && (hostnamefromcontext[2].equalsIgnoreCase(hostname) || hostname.toUpperCase().indexOf(hostnamefromcontext[2].toUpperCase()) != -1 || resolvesTo(hostnamefromcontext[2], hostname))){
                } else {
                    alerts.remove(alertsCopy.get(i));
                }
            }
            int size1 = alerts.size();
            for (int i = 0; i < size1; i++) {
                HashMap alert = (HashMap) alerts.get(i);
                ps.setInt(1, resid);
                ps.setString(2, (String) alert.get("ALSYSID"));
                ps.setString(3, (String) alert.get("MSEGNAME"));
                ps.setString(4, (String) alert.get("ALUNIQNUM"));
                ps.setString(5, (String) alert.get("ALINDEX"));
                ps.setLong(6, ((java.util.Date) alert.get("ALERTDATE")).getTime());
                ps.setLong(7, ((java.util.Date) alert.get("ALERTTIME")).getTime());
                ps.setString(8, (String) alert.get("DUMMYALIGN"));
                ps.setString(9, (String) alert.get("SHORTNAME"));
                ps.setString(10, (String) alert.get("OBJECTNAME"));
                ps.setInt(11, Integer.parseInt(alert.get("ALSTATUS").toString()));
                // The COLOUR column takes the alert's VALUE, and the same VALUE drives the
                // severity in getSeverityAndMessage.
                ps.setInt(12, Integer.parseInt(alert.get("VALUE").toString()));
                ps.setInt(13, Integer.parseInt(alert.get("SEVERITY").toString()));
                ps.setString(14, (String) alert.get("MSG"));
                ps.setLong(15, coltime);
                // ID is the 1-based position among the kept alerts. It restarts every poll because
                // the old rows were deleted above.
                ps.setLong(16, i + 1);
                ps.addBatch();
            }
            long l = System.currentTimeMillis();
            if (alerts.size() > 0) {
                ps.executeBatch();
                StartUtil.printStr("SAPDataCollector : " + alerts.size() + " alerts from " + hostname + " with resourceid " + resid + " inserted after " + (System.currentTimeMillis() - l) + " ms");
            }
            AMThresholdApplier apply = new AMThresholdApplier();
            // Severity and messages are worked out from the kept alerts only, after the host
            // filter.
            HashMap map = getSeverityAndMessage(alerts, resid, coltime);
            int sev = Integer.parseInt(map.get("severity").toString());
            String message = (String) map.get("message");
            apply.applyThreshold(resid, 3799, sev, coltime, message);
			String patternMatchMsg = (String) map.get("stringPatternMsg");
			apply.applyPatternMatcher(resid, 8090, patternMatchMsg , coltime, "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Splits the comma-separated filter. Entries containing "-" go to the short-name/object-name
     * list and the others to the short-name list, so "CPU,Disk-C" gives [CPU] and [Disk-C]. An
     * empty filter returns an empty list without querying. Any exception, including one from a
     * null filter, returns null.
     */
    private ArrayList getAlerts(CCMSQueryHandlerInf handler, String alarmFilter) {
        try {
            String[] alertinfo = null;
            alertinfo = alarmFilter.split(",");
            List<String> shortNameFilter = new ArrayList<String>();
            List<String> shortNameObjNameFilter = new ArrayList<String>();
            for (int i = 0; i < alertinfo.length; i++) {
                if (alertinfo[i].contains("-")) {
                    shortNameObjNameFilter.add(alertinfo[i]);
                } else {
                    shortNameFilter.add(alertinfo[i]);
                }
            }

            ArrayList alerts = new ArrayList();
            if (alertinfo.length > 0 && (!alarmFilter.equals(""))) {
                alerts = handler.getAlerts("SAP CCMS Monitor Templates", "Entire System", shortNameFilter, shortNameObjNameFilter);
            }
            return alerts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores tRFC entries newer than the previous collection and evaluates attribute 3790 over
     * them. Declared to throw, though failures inside are caught and logged here.
     */
    private void handleTRFCCall(CCMSQueryHandlerInf h, int resid, long coltime, ArrayList<String> attrs) throws Exception {
        long prvpoll = 0;
        // With am.sap.delete.rfc.mo on, every stored tRFC row for resid is deleted on each poll,
        // so the table holds only the window fetched below.
        if(DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo")){
            PreparedStatement ps1 = null;
            try {
                ps1 = AMConnectionPool.getPreparedStatement("DELETE from AM_SAP_TRFCCallInfo where RESOURCEID=?");
                ps1.setInt(1, resid);
                AMConnectionPool.executeUpdateStmt(ps1);
                StartUtil.printStr("SAPDatacollector : AM_SAP_TRFCCallInfo - deletion successful : " +resid );
            }catch(SQLException e){
                e.printStackTrace();
            }finally {
                AMConnectionPool.closePreparedStatement(ps1);
            }
        }
        try {
             // The window starts at the last collection time. With no previous time (0), it starts
             // at this poll's time, so only entries from now on are kept.
             prvpoll = ConfMonitorUtil.getInstance().getLastDCTime(String.valueOf(resid));
            if (prvpoll == 0) {
                prvpoll = coltime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HH is the 24-hour field, so the formatted text sorts in the same order as the times.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new java.util.Date(prvpoll));
        // The first 8 characters are yyyyMMdd and characters 8–14 are HHmmss. Only the date is
        // sent as the condition; date and time together are then compared here. Formatting uses
        // the JVM default time zone.
        String condition = "ARFCDATUM >= '" + date.substring(0, 8) + "'";
        HashMap<String, HashMap> table = h.getTRFCData(condition);
        // The fetched rows are then cut by full timestamp. ARFCDATUM followed by ARFCUZEIT has the
        // same 14-digit form, so text order matches time order, and rows sorting below the window
        // start are removed.
        for (Iterator<HashMap> it = table.values().iterator(); it.hasNext(); ) {
            HashMap rfc = it.next();
            if ((rfc.get("ARFCDATUM").toString() + rfc.get("ARFCUZEIT")).compareTo(date) < 0) {
                it.remove();
            }
        }

        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(trfccallid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            for (String key : table.keySet()) {
                HashMap rfc = table.get(key);
                ps.setInt(1, resid);
                ps.setString(2, (String) rfc.get("ARFCTIDCNT"));
                ps.setString(3, (String) rfc.get("ARFCUSER"));
                ps.setString(4, (String) rfc.get("ARFCFNAM"));
                ps.setString(5, (String) rfc.get("ARFCDEST"));
                // The row time is parsed with the same format, so the stored milliseconds use the
                // JVM default zone too.
                Date dt = sdf.parse(rfc.get("ARFCDATUM").toString() + rfc.get("ARFCUZEIT"));
                ps.setLong(6, dt.getTime());
                ps.setString(7, (String) rfc.get("ARFCSTATE"));
                ps.setString(8, (String) rfc.get("ARFCMSG"));
                ps.setString(9, (String) rfc.get("ARFCTCODE"));
                ps.setLong(10, coltime);
                ps.addBatch();
            }
            // A batch failure is only logged; the severity step still runs on the rows held in
            // memory.
            if (!table.isEmpty()) {
                try {
                    AMConnectionPool.executeBatch(ps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AMThresholdApplier apply = new AMThresholdApplier();
            HashMap map = getSeverityAndMessageOfTRFC(resid, table);
            // getSeverityAndMessageOfTRFC returns an empty map when no 3790 configuration exists
            // or no row matched any condition, and then no threshold is applied.
            if (!map.isEmpty()) {
                int sev = Integer.parseInt(map.get("severity").toString());
                String message = (String) map.get("message");
                apply.applyThreshold(resid, 3790, sev, coltime, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Writes one QOUT row per outbound scheduler, creating a child for new names and matching
     * STATE against 3771 when configured. With am.sap.delete.rfc.mo on, names seen this poll are
     * removed from the existing map, and the leftover children are deleted in chunks. An
     * exception, such as a non-numeric DATE, ends the method before the batch and the deletions.
     */
    private void handleQoutSchedular(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs) throws Exception {

        HashMap<String, HashMap> table;
        Vector vec = new Vector();
        DataCollectionControllerUtil UIutil = new DataCollectionControllerUtil();
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(qscdid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {
            table = h.getQoutScheduler();
            HashMap existingSchdlr = getExistingChild(resid, "SAP_QOUT_SCHEDULAR");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmmss");
            for (String schdlrName : table.keySet()) {
                HashMap qoutschedular = table.get(schdlrName);
                String eschdlrID = (String) existingSchdlr.get(schdlrName);
                int schdlrID = eschdlrID != null ? Integer.parseInt(eschdlrID) : getNewMO(resid, schdlrName, schdlrName, "SAP_QOUT_SCHEDULAR", "SAP Qout Schedular");
                ArrayList<String> attrs = new ArrayList<String>();
                if (allAttrs.containsKey(String.valueOf(schdlrID))) {
                    attrs = allAttrs.get(String.valueOf(schdlrID));
                }
                ps.setInt(1, schdlrID);
                ps.setString(2, "QOUT");
                ps.setString(3, (String) qoutschedular.get("CLIENT"));
                if (qoutschedular.get("STATE") != null && attrs.contains("3771")) {
                    apply.applyPatternMatcher(schdlrID, 3771, qoutschedular.get("STATE").toString(), coltime, "");
                }
                ps.setString(4, (String) qoutschedular.get("STATE"));
                ps.setString(5, (String) qoutschedular.get("GROUPINFO"));
                ps.setString(6, (String) qoutschedular.get("HOST"));
                ps.setLong(7, Long.parseLong(qoutschedular.get("DATE").toString()));
                ps.setLong(8, coltime);
                ps.addBatch();
                // Seen names are dropped only when the delete flag is on, which leaves just the
                // vanished children for the deletion loop below.
                if (existingSchdlr.containsKey(schdlrName) && (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))) {
                    existingSchdlr.remove(schdlrName);
                }
            }
            if (!table.isEmpty()) {
                try {
                    AMConnectionPool.executeBatch(ps);
                } catch (Exception be) {
                    be.printStackTrace();
                }
            }

           if((DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))){
            Iterator itrmap = existingSchdlr.entrySet().iterator();
               while (itrmap.hasNext()) {
                   Map.Entry entry = (Map.Entry) itrmap.next();
                   if (!table.containsKey(entry.getKey().toString())) {
                       vec.addElement(entry.getValue().toString());
                   }
                   // Deletion is flushed once more than 50 ids have gathered, that is at 51, and
                   // the remainder after the loop. So 120 stale children are deleted as 51, 51 and
                   // 18.
                   if (!vec.isEmpty() && vec.size() > 50) {
                       StartUtil.printStr("SAPDatacollector : exceeding 50 entries in QoutSchedular");
                       UIutil.deleteMO(String.valueOf(resid), vec, true);
                       vec.clear();
                   }
               }
               if (!vec.isEmpty()) {
                   UIutil.deleteMO(String.valueOf(resid), vec, true);
                   vec.clear();
               }
           }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Same flow as handleQoutSchedular for inbound schedulers. It writes through the same
     * registered statement with QTYPE "QIN" and evaluates attribute 3776.
     */
    private void handleQinschedular(CCMSQueryHandlerInf h, int resid, long coltime,HashMap<String, ArrayList<String>> allAttrs) throws Exception{

        HashMap<String, HashMap> table;
        Vector vec = new Vector();
        DataCollectionControllerUtil UIutil = new DataCollectionControllerUtil();
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(qscdid);
        PreparedStatement ps = (psw.getPreparedStatement());
           try {
            table = h.getQinScheduler();
            HashMap existingSchdlr =  getExistingChild(resid,"SAP_QIN_SCHEDULAR");
               SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddhhmmss");
               for (String schdlrName : table.keySet()) {
                  HashMap qoutschedular = table.get(schdlrName);
                  String eschdlrID = (String) existingSchdlr.get(schdlrName);
                  int schdlrID = eschdlrID != null ? Integer.parseInt(eschdlrID) : getNewMO(resid, schdlrName, schdlrName, "SAP_QIN_SCHEDULAR", "SAP Qin Schedular");
                  ArrayList<String> attrs = new ArrayList<String>();
                  if (allAttrs.containsKey(String.valueOf(schdlrID))) {
                      attrs = allAttrs.get(String.valueOf(schdlrID));
                  }
                  ps.setInt(1, schdlrID);
                  ps.setString(2, "QIN");
                  ps.setString(3, (String) qoutschedular.get("CLIENT"));
                  // The state letter becomes a description before matching and storing. Letters
                  // other than A, I, S, C, W, T, L and B are stored as received.
                  String state = qoutschedular.get("STATE").toString();
                  String stateDesc = state;
                  if (state.equals("A")) {
                      stateDesc = "ACTIVE";
                  } else if (state.equals("I")) {
                      stateDesc = "INACTIVE";
                  } else if (state.equals("S")) {
                      stateDesc = "SYSFAIL";
                  } else if (state.equals("C")) {
                      stateDesc = "CPICERR";
                  } else if (state.equals("W")) {
                      stateDesc = "WAITING";
                  } else if (state.equals("T")) {
                      stateDesc = "STARTING";
                  } else if (state.equals("L")) {
                      stateDesc = "RESOURCE LACK";
                  } else if (state.equals("B")) {
                      stateDesc = "BATCH";
                  }
                  if (stateDesc != null && attrs.contains("3776")) {
                      apply.applyPatternMatcher(schdlrID, 3776, stateDesc, coltime, "");
                  }
                  ps.setString(4, stateDesc);
                  ps.setString(5, (String) qoutschedular.get("GROUPINFO"));
                  ps.setString(6, (String) qoutschedular.get("HOST"));
                  ps.setLong(7, Long.parseLong(qoutschedular.get("DATE").toString()));
                  ps.setLong(8, coltime);
                  ps.addBatch();
                  if (existingSchdlr.containsKey(schdlrName) && (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))) {
                      existingSchdlr.remove(schdlrName);
                  }
              }
              if (!table.isEmpty()) {
                  try {
                      AMConnectionPool.executeBatch(ps);
                  } catch (Exception be) {
                      be.printStackTrace();
                  }
              }

            if((DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))){
                Iterator itrmap = existingSchdlr.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!table.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }

                    if (!vec.isEmpty() && vec.size() > 50) {
                        StartUtil.printStr("SAPDatacollector : exceeding 50 entries in Qinschedular");
                        UIutil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    UIutil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Same create, batch and optional deletion flow for outbound queue entries, keyed by queue
     * name. STATE is matched with 3781 and MSG with 3782 when present and configured, and stale
     * SAP_QOUT_DATA children are deleted when the flag is on.
     */
    private void handleQoutData(CCMSQueryHandlerInf h, int resid, long coltime,HashMap<String, ArrayList<String>> allAttrs) throws Exception{

        HashMap<String, HashMap> list;
        Vector vec = new Vector();
        DataCollectionControllerUtil UIutil = new DataCollectionControllerUtil();
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(qoutid);
        PreparedStatement ps = (psw.getPreparedStatement());

        try {

            list = h.getQoutData();
            HashMap existingqout = getExistingChild(resid, "SAP_QOUT_DATA");
            for (String qname : list.keySet()) {
                HashMap qoutdata = list.get(qname);
                String eqoutID = (String) existingqout.get(qname);
                int qoutID = eqoutID != null ? Integer.parseInt(eqoutID) : getNewMO(resid, qname, qname, "SAP_QOUT_DATA", "SAP Qout Data");
                ArrayList<String> attrs = new ArrayList<String>();
                if(allAttrs.containsKey(String.valueOf(qoutID))){
                  attrs =  allAttrs.get(String.valueOf(qoutID));
                }
                ps.setInt(1, qoutID);
                ps.setString(2, (String) qoutdata.get("CLIENT"));
                ps.setString(3, (String) qoutdata.get("QNAME"));
                ps.setString(4, (String) qoutdata.get("DEST"));
                if(qoutdata.get("STATE") != null && attrs.contains("3781")){
                    apply.applyPatternMatcher(qoutID,3781, qoutdata.get("STATE").toString(),coltime,"");
                }
                ps.setString(5, (String) qoutdata.get("STATE"));
                if(qoutdata.get("MSG") != null && attrs.contains("3782")){
                    apply.applyPatternMatcher(qoutID,3782, qoutdata.get("MSG").toString(),coltime,"");
                }
                ps.setString(6, (String) qoutdata.get("MSG"));
                ps.setLong(7, Long.parseLong(qoutdata.get("DATE").toString()));
                ps.setLong(8, coltime);
                ps.addBatch();
                if (existingqout.containsKey(qname) && (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))) {
                    existingqout.remove(qname);
                }
            }
            if (!list.isEmpty()) {
                try {
                    AMConnectionPool.executeBatch(ps);
                } catch (Exception be) {
                    be.printStackTrace();
                }
            }

            if((DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))){
                Iterator itrmap = existingqout.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!list.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    if (!vec.isEmpty() && vec.size() > 50) {
                        StartUtil.printStr("SAPDatacollector : exceeding 50 entries in QoutData");
                        UIutil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    UIutil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            } finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Inbound counterpart of handleQoutData. It uses 3786 for STATE and 3787 for MSG, writes
     * through qinid, and deletes vanished SAP_QIN_DATA children when the delete flag is on.
     */
    private void handleQinData(CCMSQueryHandlerInf h, int resid, long coltime, HashMap<String, ArrayList<String>> allAttrs)  throws Exception{

        HashMap<String, HashMap> list;
        Vector vec = new Vector();
        DataCollectionControllerUtil UIutil = new DataCollectionControllerUtil();
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(qinid);
        PreparedStatement ps = (psw.getPreparedStatement());
        try {

            list = h.getQinData();
            HashMap existingqin = getExistingChild(resid, "SAP_QIN_DATA");
            for (String qname : list.keySet()) {
                HashMap qoutdata = list.get(qname);
                String eqinID = (String) existingqin.get(qname);
                int qinID = eqinID != null ? Integer.parseInt(eqinID) : getNewMO(resid, qname, qname, "SAP_QIN_DATA", "SAP Qin Data");
                ArrayList<String> attrs = new ArrayList<String>();
                if(allAttrs.containsKey(String.valueOf(qinID))){
                    attrs =  allAttrs.get(String.valueOf(qinID));
                }
                ps.setInt(1, qinID);
                ps.setString(2, (String) qoutdata.get("CLIENT"));
                ps.setString(3, (String) qoutdata.get("QNAME"));
                if(qoutdata.get("STATE") != null && attrs.contains("3786")){
                    apply.applyPatternMatcher(qinID,3786, qoutdata.get("STATE").toString(),coltime,"");
                }
                ps.setString(4, (String) qoutdata.get("STATE"));
                if(qoutdata.get("MSG") != null && attrs.contains("3787")){
                    apply.applyPatternMatcher(qinID,3787, qoutdata.get("MSG").toString(),coltime,"");
                }
                ps.setString(6, (String) qoutdata.get("MSG"));
                ps.setString(5, (String) qoutdata.get("MSG"));
                ps.setLong(6, Long.parseLong(qoutdata.get("DATE").toString()));
                ps.setLong(7, coltime);
                ps.addBatch();
                if (existingqin.containsKey(qname) && (DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))) {
                    existingqin.remove(qname);
                }
            }
            if (!list.isEmpty()) {
                try {
                    AMConnectionPool.executeBatch(ps);
                } catch (Exception be) {
                    be.printStackTrace();
                }
            }

            if((DBUtil.getGlobalConfigValueasBoolean("am.sap.delete.rfc.mo"))){
                Iterator itrmap = existingqin.entrySet().iterator();
                while (itrmap.hasNext()) {
                    Map.Entry entry = (Map.Entry) itrmap.next();
                    if (!list.containsKey(entry.getKey().toString())) {
                        vec.addElement(entry.getValue().toString());
                    }
                    if (!vec.isEmpty() && vec.size() > 50) {
                        StartUtil.printStr("SAPDatacollector : exceeding 50 entries in QinData");
                        UIutil.deleteMO(String.valueOf(resid), vec, true);
                        vec.clear();
                    }
                }
                if (!vec.isEmpty()) {
                    UIutil.deleteMO(String.valueOf(resid), vec, true);
                    vec.clear();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.returnPreparedStatement(psw);
        }
    }

    /**
     * Derives three results from the alerts. Severity comes from the highest VALUE, mapped 0 or 1
     * to "5", 2 to "4", and anything higher to "1". An HTML message lists every MSG.
     * stringPatternMsg comes from the 8090 pattern configuration cached under resid_8090. For
     * example, VALUEs 1, 3 and 2 give 3 and severity "1"; no alerts give "5" with the
     * no-system-error text.
     */
    private HashMap getSeverityAndMessage(ArrayList alerts, int resid, long coltime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        HashMap map = new HashMap();
        HashMap<String, String> info = AMCacheHandler.getThresholdConfiguration(resid + "_" + 8090);
        HashMap p = new HashMap();
		StringBuffer message = new StringBuffer();
		StringBuffer criticalMsg = new StringBuffer();
		StringBuffer warningMsg = new StringBuffer();
		StringBuffer clearMsg = new StringBuffer();
		int serialCritcal = 1;
		int serialWarning = 1;
        int toret = 0;
        if (alerts.size() == 0) {
            message.append(FormatUtil.getString("am.webclient.sap.nosystemerror")).append("<br>");
        }

		String status = "";
        int size = alerts.size();
        for (int i = 0; i < size; i++) {
            HashMap alert = (HashMap) alerts.get(i);
            int sev = Integer.parseInt(alert.get("VALUE").toString());
            if (toret == 0 || sev > toret) {
                toret = sev;
            }
            String msg = (String) alert.get("MSG");
            if (i == 0) {
                message.append(FormatUtil.getString("System error occurred") + ".<br><br>").append(msg);
            } else {
                message.append("<br>").append(msg);
            }

			// Each alert text is checked against the critical condition first. After a critical
			// match, later alerts can add only to the critical list. After a warning, later alerts
			// can add critical or warning entries but no clear ones. Critical and warning entries
			// are numbered from 1. With no cached configuration, info is null, each check throws
			// inside this try, and all three lists stay empty.
			String value = msg;
				try {
					if((Boolean)apply.checkForMatch(value, info.get("CRITICALTHRESHOLDCONDITION"),info.get("CRITICALTHRESHOLDVALUE")).get("isMatched")) {
                     criticalMsg.append("-> \n "+serialCritcal++ +". "+value);
					 status = "CRITICAL";
					}else if(!(status.equals("CRITICAL"))&&(Boolean)apply.checkForMatch(value, info.get("WARNINGTHRESHOLDCONDITION"),info.get("WARNINGTHRESHOLDVALUE")).get("isMatched")){
                     warningMsg.append("-> \n "+serialWarning++ +". "+value);
					 status = "WARNING";

					}else
						if(!(status.equals("CRITICAL"))&&!(status.equals("WARNING"))){
                            clearMsg.append("-> \n "+value+" ");
						status = "CLEAR";

					}

				}catch(Exception e){
					e.printStackTrace();
				}
        }
        // The first non-empty list wins: critical, then warning, and otherwise the clear text,
        // which may be empty.
        if ((!("".equals(criticalMsg.toString()))) && (!(criticalMsg.equals(null)))) {
            map.put("stringPatternMsg", criticalMsg.toString());
        }else if(!("".equals(warningMsg.toString())) && (!(warningMsg.equals(null)))){
            map.put("stringPatternMsg", warningMsg.toString());
        }else {
            map.put("stringPatternMsg", clearMsg.toString());
        }
        if (toret == 1 || toret == 0) {
            map.put("severity", "5");
        } else if (toret == 2) {
            map.put("severity", "4");
        } else {
            map.put("severity", "1");
        }
        map.put("message", message.toString());
        return map;
    }

    /**
     * Returns the entry of data whose key names hostname. A key matches when it equals hostname
     * ignoring case, appears inside it ignoring case, or equals one of its resolved names through
     * resolvesTo. For example, key "SRV1" matches hostname "srv1.local", and a short key such as
     * "app" also matches "myapp1". The first match in HashMap order wins, so with several matching
     * keys the pick is not fixed. Returns null, after logging the data, when nothing matches or on
     * error.
     */
    private HashMap getHostData(HashMap data, String hostname, String... attrs) {

        List<String> attlist = Arrays.asList(attrs);
        Iterator iter = data.keySet().iterator();
		String hostNameAndIp = null;
		try {
			hostNameAndIp = InetAddress.getByName(hostname).getHostAddress();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (key.equalsIgnoreCase(hostname) || hostname.toUpperCase().indexOf(key.toUpperCase()) != -1 || resolvesTo(key, hostname)) {
					return (HashMap) data.get(key);

				}
			}
			StartUtil.printStr("SAPDataCollector : Host information not found for server " + hostname + " ( Canonical Host Name : " + InetAddress.getByName(hostname).getCanonicalHostName() + " - Host Name : " + InetAddress.getByName(hostname).getHostName() + " - Ip : " + InetAddress.getByName(hostname).getHostAddress() + ") in data : " + data);
		}catch(Exception e) {
			StartUtil.printStr("SAPDataCollector : Error occured in obtaining host information for server " + hostname + ". Error : " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves hostname and compares key, ignoring case, with its canonical name, IP address and
	 * host name. Any resolution failure gives false. Each call does its own lookup.
	 */
	private boolean resolvesTo(String key, String hostname) {
		try {
			InetAddress addr = InetAddress.getByName(hostname);
			return key.equalsIgnoreCase(addr.getCanonicalHostName()) || key.equalsIgnoreCase(addr.getHostAddress()) || key.equalsIgnoreCase(addr.getHostName());
		} catch (Exception e) {
			return false;
		}
	}

    /**
     * Reads the threshold and pattern configuration for attribute 3790 on resourceid. Returns a
     * map from attribute id to Properties holding the critical, warning and clear conditions and
     * values. The map is empty when nothing is configured, and getSeverityAndMessageOfTRFC then
     * returns an empty result.
     */
    public HashMap getConfiguredAttributeList(int resourceid) {
        HashMap configuredAttributes = new HashMap();
        String thresholdQuery ="select atm.ATTRIBUTE,tc.CRITICALTHRESHOLDCONDITION,pc.CRITICALTHRESHOLDVALUE,tc.WARNINGTHRESHOLDCONDITION,pc.WARNINGTHRESHOLDVALUE,tc.INFOTHRESHOLDCONDITION,pc.INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG as tc,AM_ATTRIBUTETHRESHOLDMAPPER as atm,AM_PATTERNMATCHERCONFIG as pc where tc.ID=atm.THRESHOLDCONFIGURATIONID  and tc.ID=pc.ID and atm.ID="+resourceid+" and atm.ATTRIBUTE in (3790)";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTE");
                String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
                String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
                String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
                String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
                String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
                String clearvalue = rs.getString("INFOTHRESHOLDVALUE");

                Properties p = new Properties();
                p.put("criticalcondition", criticalcondition);
                p.put("criticalvalue", criticalvalue);
                p.put("warningcondition", warningcondition);
                p.put("warningvalue", warningvalue);
                p.put("clearcondition", clearcondition);
                p.put("clearvalue", clearvalue);
                configuredAttributes.put(attributeid, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeResultSet(rs);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return configuredAttributes;
    }

    /**
     * Matches each tRFC entry's ARFCSTATE against the 3790 configuration. A critical match sets
     * status 1 and appends the entry. A warning match sets 4 only while no critical has been seen,
     * and a clear match sets 5 only while neither has. The critical and warning headers are added
     * once, before the first entry. Empty input gives severity "5" with the second clear text; no
     * match or no configuration gives an empty map.
     */
    public HashMap getSeverityAndMessageOfTRFC(int resid, HashMap<String, HashMap> trfcdata) {
        AMThresholdApplier apply = new AMThresholdApplier();
        HashMap config = getConfiguredAttributeList(resid);
        Properties p = (Properties) config.get("3790");
        int status = -1;
        StringBuilder criticalMessage = new StringBuilder();
        StringBuilder warningMessage = new StringBuilder();
        String warningMessage1 = FormatUtil.getString("am.webclient.sap.rfc.rca.warning.msg");
        String clearMessage = FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg");
        int index = 0;
        int index2 = 0;
        HashMap result = new HashMap();
        try {
            if (p != null) {
                if (!(trfcdata.isEmpty())) {
                    for (String key : trfcdata.keySet()) {
                        HashMap data = trfcdata.get(key);
                        if (apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("criticalcondition"), p.getProperty("criticalvalue"))) {
                            status = 1;
                            if (index == 0) {
                                criticalMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.critical.msg")).append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1", new String[]{data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString()}));
                            } else {
                                criticalMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1", new String[]{data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString()}));
                            }
                            index++;
                        } else if (status != 1 && (apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("warningcondition"), p.getProperty("warningvalue")))) {
                            status = 4;
                            if (index2 == 0) {
                                warningMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.warning.msg")).append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1", new String[]{data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString()}));
                            } else {
                                warningMessage.append(FormatUtil.getString("am.webclient.sap.rfc.rca.msg1", new String[]{data.get("ARFCTIDCNT").toString(), data.get("ARFCSTATE").toString()}));
                            }
                            index2++;
                        } else if ((status != 1) && (status != 4) && (apply.doesPatternMatch(data.get("ARFCSTATE").toString(), p.getProperty("clearcondition"), p.getProperty("clearvalue")))) {
                            status = 5;
                            // The clear message keeps only the state of the last entry that
                            // matched the clear condition.
                            clearMessage = FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg", new String[]{data.get("ARFCSTATE").toString()});
                        }
                    }
                    if (status == 1) {
                        // Severity is an Integer here but the string "5" for empty input. The
                        // caller converts through toString and parseInt, so both forms work.
                        result.put("severity", status);
                        result.put("message", criticalMessage.toString());
                    } else if (status == 4) {
                        result.put("severity", status);
                        result.put("message", warningMessage.toString());
                    } else if (status == 5) {
                        result.put("severity", status);
                        result.put("message", clearMessage);
                    }
                } else {
                    result.put("severity", "5");
                    result.put("message", FormatUtil.getString("am.webclient.sap.rfc.rca.clear.msg2"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes the result set to AMConnectionPool.closeStatement, as getConnProps and
     * getExistingChild also do directly.
     */
    private void closeResultSet(ResultSet rs) {
        AMConnectionPool.closeStatement(rs);
    }

}
