package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

    Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();

    ArrayList<String> toinsertbat = null;

    DataCollectionComponent dcc = new DataCollectionComponent();

    public Map<String, Object> applyThreshold_AS400(Map<String, Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
        Integer resid = (Integer) data.get("resourceid");
        String hostname = (String) data.get("hostname");
        AMThresholdApplier apply = new AMThresholdApplier();
        try {
            double aspper = 0, asptotal = 0;
            double dbper = 0, procper = 0, permaddper = 0, tmpaddper = 0, curunpusd = 0, maxunp = 0, mainstrg = 0, noofproc = 0, noofpools = 0, usersigon = 0, totjobs = 0, noofact = 0, noofbth = 0, jobinmsgw = 0;
            double actthreads = 0;
            double batendprintero = 0;
            double batchjobending = 0;
            double batchjobheldjq = 0;
            double batchjobheldwr = 0;
            double batchjobsonhjq = 0;
            double batchjbsonunjq = 0;
            double batchjobswtr = 0;
            double noofpart = 0;
            double usersoggpo = 0;
            double usersusgj = 0;
            double usersussr = 0;
            double usertempso = 0;
            double curproper = 0;
            double curintperf = 0;
            double shrdprocpoolp = 0;
            double uncapedcpupe = 0;
            double maxjobinsys = 0;

            
            aspper = Double.parseDouble(data.get("ASP_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2717")) {
                apply.applyThreshold(resid.intValue(), 2717, aspper, collectionTime1);
            }

            asptotal = Double.parseDouble(data.get("ASP_TOTAL").toString());
            if (configuredAttributes.containsKey(resid + "_2718")) {
                apply.applyThreshold(resid.intValue(), 2718, asptotal, collectionTime1);
            }

            try {
                dbper = Double.parseDouble(data.get("DB_PERCENTAGE").toString());
                if (configuredAttributes.containsKey(resid + "_711")) {
                    apply.applyThreshold(resid.intValue(), 711, dbper, collectionTime1);
                    new AMRCAnalyser().applyRCA(resid.intValue(), 710, collectionTime1);
                }
            } catch (Exception e) {
                AMLog.debug("DB_PERCENTAGE Error:" + e.getMessage());
            }

            procper = Double.parseDouble(data.get("PROCESSINGUNIT_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2720")) {
                apply.applyThreshold(resid.intValue(), 2720, procper, collectionTime1);
            }

            permaddper = Double.parseDouble(data.get("PERMANENT_ADDRESS_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2721")) {
                apply.applyThreshold(resid.intValue(), 2721, permaddper, collectionTime1);
            }

            tmpaddper = Double.parseDouble(data.get("TEMPORARY_ADDRESS_PERCENTAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2722")) {
                apply.applyThreshold(resid.intValue(), 2722, tmpaddper, collectionTime1);
            }

            curunpusd = Double.parseDouble(data.get("CURRENT_UNPROTECTED_USED").toString());
            if (configuredAttributes.containsKey(resid + "_2723")) {
                apply.applyThreshold(resid.intValue(), 2723, curunpusd, collectionTime1);
            }

            maxunp = Double.parseDouble(data.get("MAXIMUM_UNPROTECTED").toString());
            if (configuredAttributes.containsKey(resid + "_2724")) {
                apply.applyThreshold(resid.intValue(), 2724, maxunp, collectionTime1);
            }

            mainstrg = Double.parseDouble(data.get("MAIN_STORAGE").toString());
            if (configuredAttributes.containsKey(resid + "_2725")) {
                apply.applyThreshold(resid.intValue(), 2725, mainstrg, collectionTime1);
            }

            noofproc = Double.parseDouble(data.get("NUMBER_OF_PROCESSORS").toString());
            if (configuredAttributes.containsKey(resid + "_2726")) {
                apply.applyThreshold(resid.intValue(), 2726, noofproc, collectionTime1);
            }

            noofpools = Double.parseDouble(data.get("NUMBER_OF_POOLS").toString());
            if (configuredAttributes.containsKey(resid + "_2727")) {
                apply.applyThreshold(resid.intValue(), 2727, noofpools, collectionTime1);
            }

            usersigon = Double.parseDouble(data.get("USERS_SIGNED_ON").toString());
            if (configuredAttributes.containsKey(resid + "_2728")) {
                apply.applyThreshold(resid.intValue(), 2728, usersigon, collectionTime1);
            }

            totjobs = Double.parseDouble(data.get("TOTAL_JOBS").toString());
            if (configuredAttributes.containsKey(resid + "_2729")) {
                apply.applyThreshold(resid.intValue(), 2729, totjobs, collectionTime1);
            }

            noofact = Double.parseDouble(data.get("NO_OF_ACTIVE_JOBS").toString());
            if (configuredAttributes.containsKey(resid + "_2730")) {
                apply.applyThreshold(resid.intValue(), 2730, noofact, collectionTime1);
            }

            noofbth = Double.parseDouble(data.get("NO_OF_BATCH_JOBS").toString());
            if (configuredAttributes.containsKey(resid + "_2731")) {
                apply.applyThreshold(resid.intValue(), 2731, noofbth, collectionTime1);
            }

            jobinmsgw = Double.parseDouble(data.get("JOBS_WAITING_FOR_MSG").toString());
            if (configuredAttributes.containsKey(resid + "_2732")) {
                apply.applyThreshold(resid.intValue(), 2732, jobinmsgw, collectionTime1);
            }

            actthreads = Double.parseDouble(data.get("ACTIVE_THREADS").toString());
            if (configuredAttributes.containsKey(resid + "_2801")) {
                apply.applyThreshold(resid.intValue(), 2801, actthreads, collectionTime1);
            }

            batendprintero = Double.parseDouble(data.get("BATCHJOBENDENDWITHPRINTEROUTPUT").toString());
            if (configuredAttributes.containsKey(resid + "_2802")) {
                apply.applyThreshold(resid.intValue(), 2802, batendprintero, collectionTime1);
            }

            batchjobending = Double.parseDouble(data.get("BATCHJOBSENDING").toString());
            if (configuredAttributes.containsKey(resid + "_2803")) {
                apply.applyThreshold(resid.intValue(), 2803, batchjobending, collectionTime1);
            }

            batchjobheldjq = Double.parseDouble(data.get("BATCHJOBHELDONJOBQUEUE").toString());
            if (configuredAttributes.containsKey(resid + "_2804")) {
                apply.applyThreshold(resid.intValue(), 2804, batchjobheldjq, collectionTime1);
            }

            batchjobheldwr = Double.parseDouble(data.get("BATCHJOBSHELDWHILERUNNING").toString());
            if (configuredAttributes.containsKey(resid + "_2805")) {
                apply.applyThreshold(resid.intValue(), 2805, batchjobheldwr, collectionTime1);
            }

            batchjobsonhjq = Double.parseDouble(data.get("BATCHJOBSONHELDJOBQUEUE").toString());
            if (configuredAttributes.containsKey(resid + "_2806")) {
                apply.applyThreshold(resid.intValue(), 2806, batchjobsonhjq, collectionTime1);
            }

            batchjbsonunjq = Double.parseDouble(data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE").toString());
            if (configuredAttributes.containsKey(resid + "_2807")) {
                apply.applyThreshold(resid.intValue(), 2807, batchjbsonunjq, collectionTime1);
            }

            batchjobswtr = Double.parseDouble(data.get("BATCHJOBSWAITINGTORUN").toString());
            if (configuredAttributes.containsKey(resid + "_2808")) {
                apply.applyThreshold(resid.intValue(), 2808, batchjobswtr, collectionTime1);
            }

            noofpart = Double.parseDouble(data.get("NOOFPARTITIONS").toString());
            if (configuredAttributes.containsKey(resid + "_2809")) {
                apply.applyThreshold(resid.intValue(), 2809, noofpart, collectionTime1);
            }

            usersoggpo = Double.parseDouble(data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT").toString());
            if (configuredAttributes.containsKey(resid + "_2810")) {
                apply.applyThreshold(resid.intValue(), 2810, usersoggpo, collectionTime1);
            }

            usersusgj = Double.parseDouble(data.get("USERSUSPENDEDBYGROUPJOB").toString());
            if (configuredAttributes.containsKey(resid + "_2811")) {
                apply.applyThreshold(resid.intValue(), 2811, usersusgj, collectionTime1);
            }

            usersussr = Double.parseDouble(data.get("USERSUSPENDEDBYSYSTEMREQUEST").toString());
            if (configuredAttributes.containsKey(resid + "_2812")) {
                apply.applyThreshold(resid.intValue(), 2812, usersussr, collectionTime1);
            }

            usertempso = Double.parseDouble(data.get("USERSTEMPORARILYSOFF").toString());
            if (configuredAttributes.containsKey(resid + "_2813")) {
                apply.applyThreshold(resid.intValue(), 2813, usertempso, collectionTime1);
            }

            curproper = Double.parseDouble(data.get("CURRENTPROCESSINGCAPACITY").toString());
            if (configuredAttributes.containsKey(resid + "_2814")) {
                apply.applyThreshold(resid.intValue(), 2814, curproper, collectionTime1);
            }

            curintperf = Double.parseDouble(data.get("CURRENTINTRACTIVEPERFORMANCEPER").toString());
            if (configuredAttributes.containsKey(resid + "_2815")) {
                apply.applyThreshold(resid.intValue(), 2815, curintperf, collectionTime1);
            }
            
            maxjobinsys = Double.parseDouble(data.get("MAXIMUMJOBSINSYSTEM").toString());
            if (configuredAttributes.containsKey(resid + "_2818")) {
                apply.applyThreshold(resid.intValue(), 2818, maxjobinsys, collectionTime1);
            }

            try {
                shrdprocpoolp = Double.parseDouble(data.get("SHAREDPROCESSINGPOOLPER").toString());
                if (configuredAttributes.containsKey(resid + "_2816")) {
                    apply.applyThreshold(resid.intValue(), 2816, shrdprocpoolp, collectionTime1);
                }

                uncapedcpupe = Double.parseDouble(data.get("UNCAPPEDCPUCAPACITYPER").toString());
                if (configuredAttributes.containsKey(resid + "_2817")) {
                    apply.applyThreshold(resid.intValue(), 2817, uncapedcpupe, collectionTime1);
                }
            } catch (Exception ez) {
                ez.printStackTrace();
            }

        } catch (Exception ss) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to System Status Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + ss.getMessage());
            ss.printStackTrace();
        }

        // Apply threshold for Pool data
        try {
            boolean isPoolEnabled = true;
            isPoolEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "POOLMONITORING");
            if (data.containsKey("systempools") && isPoolEnabled) {
                List sp = (ArrayList) data.get("systempools");
                for (int j = 0; j < sp.size(); j++) {
                    Map p1 = (HashMap) sp.get(j);
                    int poolrid = 0;
                    int poolSize = 0, resSize = 0, dbPages = 0, dbFaults = 0, nondbPages = 0, nondbFaults = 0;
                    String poolName = "";
                    poolName = p1.get("POOL_NAME").toString();
                    poolName = hostname + ":" + "Pool-" + poolName;
                    poolrid = DataCollectionDBUtil.CheckandinsertAMMO(poolName, "AS400_pool", poolName, resid.intValue(), false);
                    if (poolrid != -1) {
                        poolSize = Integer.parseInt(p1.get("SIZE").toString());
                        resSize = Integer.parseInt(p1.get("RESERVED_SIZE").toString());
                        dbFaults = Integer.parseInt(p1.get("DB_FAULTS").toString());
                        dbPages = Integer.parseInt(p1.get("DB_PAGES").toString());
                        nondbFaults = Integer.parseInt(p1.get("NON_DB_FAULTS").toString());
                        nondbPages = Integer.parseInt(p1.get("NON_DB_PAGES").toString());

                        try {
                            if (configuredAttributes.containsKey(poolrid + "_2734") || configuredAttributes.containsKey(poolrid + "_2735") || configuredAttributes.containsKey(poolrid + "_2736") || configuredAttributes.containsKey(poolrid + "_2737") || configuredAttributes.containsKey(poolrid + "_2738") || configuredAttributes.containsKey(poolrid + "_2739")) {

                                apply.applyThreshold(poolrid, 2734, poolSize, collectionTime1);
                                apply.applyThreshold(poolrid, 2735, resSize, collectionTime1);
                                apply.applyThreshold(poolrid, 2737, dbFaults, collectionTime1);
                                apply.applyThreshold(poolrid, 2736, dbPages, collectionTime1);
                                apply.applyThreshold(poolrid, 2739, nondbFaults, collectionTime1);
                                apply.applyThreshold(poolrid, 2738, nondbPages, collectionTime1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for pool " + poolrid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(poolrid, 2800, collectionTime1);
                    }

                }
            } else {
                AMLog.debug("AS400 DataCollector : No data for Pool details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }
        } catch (Exception pl) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to System pool Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + pl.getMessage());
            pl.printStackTrace();
        }
        
        // Apply threshold for Job Details
        try {
            if (!data.containsKey("jobdetails") && !data.containsKey("monjobdetails")) {
                data.put("clearcnt", 0);
                data.put("warningcnt", 0);
                data.put("criticalcnt", 0);
                AMLog.debug("AS400 DataCollector : No data for Job details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            } else {

                long jpriority = 0, jthreads = 0, jobPriCriVal = 0, jobPriWarVal = 0, jobPriClrVal = 0, jobThrdCriVal = 0, jobThrdWarVal = 0, jobThrdClrVal = 0;
                boolean isCritical = false, isWarning = false, isCriticalPri = false, isWarningPri = false, isCriticalThrd = false, isWarningThrd = false;
                int jobrid = 0;
                long clearcnt = 0, warningcnt = 0, criticalcnt = 0;
                boolean isJobEnabled = true;
                ArrayList clearlst = (ArrayList) as400Props.get("clearlst");
                ArrayList warnglst = (ArrayList) as400Props.get("warnglst");
                ArrayList critllst = (ArrayList) as400Props.get("critllst");
                StringBuffer sbjobprioritythread = new StringBuffer();
                String jobprioritythread = "";
                long jobPriVal = 0, jobThrdVal = 0;

                isJobEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "JOBMONITORING");

                String jobSummaryMsgCritical = "";
                String jobSummaryMsgWarning = "";
                String criticalSts = "", warningSts = "", clearSts="";
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Jobs"), (String) data.get("hostname")});
                StringBuffer jobsummary = new StringBuffer();
                String jobsPriorityMsg = "";
                String jobsThreadsMsg = "";
                StringBuffer jobsPriority = new StringBuffer();
                StringBuffer jobsThreads = new StringBuffer();
                StringBuffer jobInfoHeader = new StringBuffer();

                if (data.containsKey("jobdetails")) {
                    jobInfoHeader.append("<tr class='heading-txt'><td>").append(FormatUtil.getString("am.webclient.as400.jobname")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.user")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.number")).append("</td><td>").append(FormatUtil.getString("am.webclient.as400.type")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.status")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.priority")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.threads")).append("</td></tr>");

                    jobsummary.append("<tr class='heading-txt'><td>").append(FormatUtil.getString("am.webclient.as400.jobname")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.user")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.number")).append("</td><td>").append(FormatUtil.getString("am.webclient.as400.type")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.status")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.priority")).append("</td><td >").append(FormatUtil.getString("am.webclient.as400.threads")).append("</td></tr>");

                    StringBuffer sbjobprioritythreadCritical = new StringBuffer();
                    StringBuffer sbjobprioritythreadWarning = new StringBuffer();

                    StringBuffer jobsummaryCritical = new StringBuffer();
                    StringBuffer jobsummaryWarning = new StringBuffer();

                    StringBuffer jobPriorityCritical = new StringBuffer();
                    StringBuffer jobPriorityWarning = new StringBuffer();

                    StringBuffer jobThreadsCritical = new StringBuffer();
                    StringBuffer jobThreadsWarning = new StringBuffer();

                    List jd = (ArrayList) data.get("jobdetails");

                    if (data.containsKey("monjobinstancedetails")) {
                        List temp = (ArrayList) data.get("monjobinstancedetails");
                        jd.addAll(temp);
                    }

                    for (int j = 0; j < jd.size(); j++) {
                        Map p1 = (HashMap) jd.get(j);
                        String name = "", status = "", number = "", user_name = "", jobtype = "";

                        status = (p1.get("STATUS").toString());
                        status = status.trim();
                        name = (p1.get("NAME").toString());
                        number = (p1.get("NUMBER").toString());
                        user_name = (p1.get("USER").toString());
                        jobtype = (p1.get("TYPE").toString());

                        if (!configuredAttributes.containsKey(resid + "_2786") && !configuredAttributes.containsKey(resid + "_2787") && !configuredAttributes.containsKey(resid + "_2837")) {
                            // No priority, thread or status threshold: count jobs by the status lists from the properties
                            if (!configuredAttributes.containsKey(resid + "_2837") && clearlst.contains(status)) {
                                clearcnt++;
                                if (configuredAttributes.containsKey(resid + "_2781")) {
                                    int i = 0;
                                }
                            } else if (!configuredAttributes.containsKey(resid + "_2837") && warnglst.contains(status)) {
                                warningcnt++;
                                jobsummaryWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                            } else if (!configuredAttributes.containsKey(resid + "_2837") && critllst.contains(status)) {
                                criticalcnt++;
                                jobsummaryCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                            } else {
                                AMLog.debug("AS400 DataCollector : The Job Status:" + status + " is not available in the AS400Server.properties List for host : " + data.get("hostname"));
                            }
                        } else {
                            jpriority = ((Integer) p1.get(("PRIORITY"))).longValue();
                            jthreads = ((Integer) p1.get(("THREADS"))).longValue();
                            boolean isCriticalP = false, isWarningP = false, isCriticalTh = false, isWarningTh = false;

                            HashMap criticalMatch = null, warningMatch = null, clearMatch = null;
                            boolean isCriticalSts = false, isWarningSts = false;

                            if (configuredAttributes.containsKey(resid + "_2786")) {
                                Properties p = configuredAttributes.get(resid + "_2786");
                                if (apply.doesThresholdMatch(jpriority, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                    jobPriCriVal = jpriority;
                                    isCriticalPri = true;
                                    isCriticalP = true;
                                } else if (apply.doesThresholdMatch(jpriority, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                    jobPriWarVal = jpriority;
                                    isWarningPri = true;
                                    isWarningP = true;
                                } else if (apply.doesThresholdMatch(jpriority, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                    jobPriClrVal = jpriority;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2787")) {
                                Properties t = configuredAttributes.get(resid + "_2787");
                                if (apply.doesThresholdMatch(jthreads, t.getProperty("criticalcondition"), Long.parseLong(t.getProperty("criticalvalue")))) {
                                    jobThrdCriVal = jthreads;
                                    isCriticalThrd = true;
                                    isCriticalTh = true;
                                } else if (apply.doesThresholdMatch(jthreads, t.getProperty("warningcondition"), Long.parseLong(t.getProperty("warningvalue")))) {
                                    jobThrdWarVal = jthreads;
                                    isWarningThrd = true;
                                    isWarningTh = true;
                                } else if (apply.doesThresholdMatch(jthreads, t.getProperty("clearcondition"), Long.parseLong(t.getProperty("clearvalue")))) {
                                    jobThrdClrVal = jthreads;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2837")) {
                                Properties str = configuredAttributes.get(resid + "_2837");

                                criticalMatch = apply.checkForMatch(status, str.getProperty("criticalcondition"), str.getProperty("criticalvalue"));
                                warningMatch = apply.checkForMatch(status, str.getProperty("warningcondition"), str.getProperty("warningvalue"));
                                clearMatch = apply.checkForMatch(status, str.getProperty("clearcondition"), str.getProperty("clearvalue"));

                                if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                    isCriticalSts = true;
                                    criticalSts = status;
                                    criticalcnt++;
                                    AMLog.info("AS400 DataCollector [" + resid + "]: The Job Summary Counter : CRITICAL STATUS=" + status + " CRITICAL COUNTER=" + criticalcnt);
                                    jobsummaryCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                                } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                    isWarningSts = true;
                                    warningSts = status;
                                    warningcnt++;
                                    AMLog.info("AS400 DataCollector [" + resid + "]: The Job Summary Counter : WARNING STATUS=" + status + " WARNING COUNTER=" + warningcnt);
                                    jobsummaryWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + name + "</td><td>" + user_name + "</td><td>" + number + "</td><td>" + jobtype + "</td><td>" + status + "</td><td>" + jpriority + "</td><td>" + jthreads + "</td></tr>");
                                } else if (clearMatch != null && Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
                                    clearSts = status;
                                    clearcnt++;
                                    AMLog.info("AS400 DataCollector [" + resid + "]: The Job Summary Counter : CLEAR STATUS=" + status + " CLEAR COUNTER=" + clearcnt);
                                }
                            }

                            if (isCriticalSts) {
                                isCritical = true;
                                sbjobprioritythreadCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            } else if (isWarningSts) {
                                isWarning = true;
                                sbjobprioritythreadWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            }

                            //jobPriority table
                            if (isCriticalP) {
                                jobPriorityCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            } else if (isWarningP) {
                                jobPriorityWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            }

                            //jobThreads table
                            if (isCriticalTh) {
                                jobThreadsCritical.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            } else if (isWarningTh) {
                                jobThreadsWarning.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("USER") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("PRIORITY") + "</td><td>" + p1.get("THREADS") + "</td></tr>");
                            }
                        }
                    }

                    data.put("clearcnt", clearcnt);
                    data.put("warningcnt", warningcnt);
                    data.put("criticalcnt", criticalcnt);

                    //jobPriority table
                    if (isCriticalPri) {
                        jobPriVal = jobPriCriVal;
                        jobsPriority.append(jobInfoHeader).append(jobPriorityCritical);
                    } else if (isWarningPri) {
                        jobPriVal = jobPriWarVal;
                        jobsPriority.append(jobInfoHeader).append(jobPriorityWarning);
                    } else {
                        jobPriVal = jobPriClrVal;
                    }

                    //jobsThreads table
                    if (isCriticalThrd) {
                        jobThrdVal = jobThrdCriVal;
                        jobsThreads.append(jobInfoHeader).append(jobThreadsCritical);
                    } else if (isWarningThrd) {
                        jobThrdVal = jobThrdWarVal;
                        jobsThreads.append(jobInfoHeader).append(jobThreadsWarning);
                    } else {
                        jobThrdVal = jobThrdClrVal;
                    }

                    if (configuredAttributes.containsKey(resid + "_2786") && (isCriticalPri || isWarningPri)) {
                        jobsPriorityMsg = GenURLForHTML.genURLAS400(jobsPriority, hostname, "AS400", "MatchedJobsPriority", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2787") && (isCriticalThrd || isWarningThrd)) {
                        jobsThreadsMsg = GenURLForHTML.genURLAS400(jobsThreads, hostname, "AS400", "MatchedJobsThread", title);
                    }

                    //jobPriorityThread table
                    if (isCritical) {
                        sbjobprioritythread.append(jobInfoHeader).append(sbjobprioritythreadCritical);
                    } else if (isWarning) {
                        sbjobprioritythread.append(jobInfoHeader).append(sbjobprioritythreadWarning);
                    }

                    if (configuredAttributes.containsKey(resid + "_2837") && (isCritical || isWarning)) {
                        jobprioritythread = GenURLForHTML.genURLAS400(sbjobprioritythread, hostname, "AS400", "MatchedJobsStatus", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2783") && criticalcnt > 0) {
                        jobSummaryMsgCritical = GenURLForHTML.genURLAS400(jobsummaryCritical, hostname, "AS400", "JobSummary", title);
                    }
                    if (configuredAttributes.containsKey(resid + "_2782") && warningcnt > 0) {
                        jobSummaryMsgWarning = GenURLForHTML.genURLAS400(jobsummaryWarning, hostname, "AS400", "JobSummary", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2781")) {
                        apply.applyThreshold(resid.intValue(), 2781, clearcnt, collectionTime1);
                    }
                    if (configuredAttributes.containsKey(resid + "_2782")) {
                        apply.applyThreshold(resid.intValue(), 2782, warningcnt, collectionTime1, jobSummaryMsgWarning);
                    }
                    if (configuredAttributes.containsKey(resid + "_2783")) {
                        apply.applyThreshold(resid.intValue(), 2783, criticalcnt, collectionTime1, jobSummaryMsgCritical);
                    }

                    if (configuredAttributes.containsKey(resid + "_2786")) {
                        apply.applyThreshold(resid.intValue(), 2786, jobPriVal, collectionTime1, jobsPriorityMsg);
                    }

                    if (configuredAttributes.containsKey(resid + "_2787")) {
                        apply.applyThreshold(resid.intValue(), 2787, jobThrdVal, collectionTime1, jobsThreadsMsg);
                    }

                    if (!criticalSts.equals("")) {
                        apply.applyPatternMatcher(resid.intValue(), 2837, criticalSts, collectionTime1, jobprioritythread);
                    } else if (!warningSts.equals("")) {
                        apply.applyPatternMatcher(resid.intValue(), 2837, warningSts, collectionTime1, jobprioritythread);
                    } else if (!clearSts.equals("")) {
                        apply.applyPatternMatcher(resid.intValue(), 2837, clearSts, collectionTime1, "");
                    }
                }

                if (data.containsKey("monjobdetails")) {
                    List monjd = (ArrayList) data.get("monjobdetails");
                    for (int j = 0; j < monjd.size(); j++) {
                        Map p1 = (HashMap) monjd.get(j);
                        String job_name = null;
                        String name = "", status = "", number = "", user_name = "", act_jobs = "", jobtype = "", subsystem = "", uptimes = "";
                        int actJobs = 0, inJobq = 0, inOutq = 0, threads = 0, cpuUsed = 0, tempStorage = 0;

                        name = (p1.get("NAME").toString());
                        number = (p1.get("NUMBER").toString());
                        user_name = (p1.get("USERNAME").toString());

                        status = p1.get("STATUS").toString();
                        status = status.trim();

                        jobtype = (p1.get("TYPE").toString());
                        subsystem = (p1.get("SUBSYSTEM").toString());
                        uptimes = (p1.get("UPTIME").toString());

                        String disp_name = hostname + ":" + "JOB-" + name + "-" + user_name + "-" + subsystem;
                        job_name = hostname + ":" + "JOB-" + name + "-" + user_name + "-" + subsystem + "-" + jobtype;
                        jobrid = DataCollectionDBUtil.CheckandinsertAMMO(job_name, "AS400_MonJob", disp_name, resid.intValue(), false);
                        if (jobrid != -1) {
                            act_jobs = p1.get("ACTIVE_JOBS").toString();

                            actJobs = Integer.parseInt(act_jobs);
                            inJobq = Integer.parseInt(p1.get("JOBQ_JOBS").toString());
                            inOutq = Integer.parseInt(p1.get("OUTQ_JOBS").toString());

                            threads = Integer.parseInt(p1.get("THREADS").toString());
                            cpuUsed = Integer.parseInt(p1.get("CPU_USED").toString());
                            tempStorage = Integer.parseInt(p1.get("TEMP_STORAGE").toString());

                            try {
                                if (configuredAttributes.containsKey(jobrid + "_2843") || configuredAttributes.containsKey(jobrid + "_2844") || configuredAttributes.containsKey(jobrid + "_2845") || configuredAttributes.containsKey(jobrid + "_2846") || configuredAttributes.containsKey(jobrid + "_2847") || configuredAttributes.containsKey(jobrid + "_2848")) {
                                    apply.applyThreshold(jobrid, 2843, actJobs, collectionTime1, "Severity matched for the following job instances : " + number);
                                    apply.applyThreshold(jobrid, 2844, inJobq, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2845, inOutq, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2846, cpuUsed, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2847, threads, collectionTime1, "");
                                    apply.applyThreshold(jobrid, 2848, tempStorage, collectionTime1, "");
                                }
                            } catch (Exception e) {
                                AMLog.debug("AS400 DataCollector :  Problem in applying threshold for monitored job " + jobrid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                                e.printStackTrace();
                            }

                            try {
                                if (configuredAttributes.containsKey(jobrid + "_2869") && actJobs > 0) {
                                    Properties t = configuredAttributes.get(jobrid + "_2869");
                                    String[] jobNumbers = number.split(",");
                                    String[] jobUptimes = uptimes.split(",");
                                    ArrayList<Long> criticalJobs = new ArrayList<Long>();
                                    ArrayList<Long> warningJobs = new ArrayList<Long>();
                                    ArrayList<Long> clearJobs = new ArrayList<Long>();
                                    boolean isCriticalJob = false, isWarningJob = false;
                                    String matchedThresholdDetails = "", rcaMsgToAppend = "";
                                    String criticalUptime = "0", warningUptime = "0", clearUptime = "0";

                                    for (int i = 0; i < jobUptimes.length; i++) {
                                        if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]), t.getProperty("criticalcondition"), Long.parseLong(t.getProperty("criticalvalue")))) {
                                            isCriticalJob = true;
                                            criticalUptime = jobUptimes[i];
                                            criticalJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]), t.getProperty("warningcondition"), Long.parseLong(t.getProperty("warningvalue")))) {
                                            isWarningJob = true;
                                            warningUptime = jobUptimes[i];
                                            warningJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else if (apply.doesThresholdMatch(Long.parseLong(jobUptimes[i]), t.getProperty("clearcondition"), Long.parseLong(t.getProperty("clearvalue")))) {
                                            clearUptime = jobUptimes[i];
                                            clearJobs.add(Long.parseLong(jobNumbers[i]));
                                        }
                                    }

                                    matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
                                            new Object[]{FaultUtil.eventTextSplitterEnd,
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + ""});


                                    String[] prevjobuptimeStatus = apply.getStatusForFileMonitor(jobrid, 2869);

                                    if (isCriticalJob) {
                                        Collections.sort(criticalJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{FormatUtil.getString("am.webclient.as400.activetimeinmins"), disp_name, FaultUtil.eventTextSplitterString, criticalUptime + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString()});
                                        if (isWarningJob) {
                                            Collections.sort(warningJobs);
                                            rcaMsgToAppend += " and " + warningJobs;
                                        }

                                        if (!prevjobuptimeStatus[0].equals("1") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2869, 1L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else if (isWarningJob) {
                                        Collections.sort(warningJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{FormatUtil.getString("am.webclient.as400.activetimeinmins"), disp_name, FaultUtil.eventTextSplitterString, warningUptime + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString()});

                                        if (!prevjobuptimeStatus[0].equals("4") || !prevjobuptimeStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2869, 4L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else {
                                        Collections.sort(clearJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{FormatUtil.getString("am.webclient.as400.activetimeinmins"), disp_name, FaultUtil.eventTextSplitterString, clearUptime + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString()});

                                        apply.applyThreshold(jobrid, 2869, 5L, collectionTime1, rcaMsgToAppend);
                                    }
                                }

                                if (configuredAttributes.containsKey(jobrid + "_2842") && actJobs > 0) {
                                    Properties t = configuredAttributes.get(jobrid + "_2842");
                                    String[] jobNumbers = number.split(",");
                                    String[] jobStatus = status.split(",");
                                    HashMap criticalMatch, warningMatch;
                                    ArrayList<Long> criticalJobs = new ArrayList<Long>();
                                    ArrayList<Long> warningJobs = new ArrayList<Long>();
                                    ArrayList<Long> clearJobs = new ArrayList<Long>();
                                    boolean isCriticalJob = false, isWarningJob = false;
                                    String matchedThresholdDetails = "", rcaMsgToAppend = "";
                                    String criticalStatus = "", warningStatus = "", clearStatus = "";

                                    for (int i = 0; i < jobStatus.length; i++) {
                                        criticalMatch = apply.checkForMatch(jobStatus[i], t.getProperty("criticalcondition"), t.getProperty("criticalvalue"));
                                        warningMatch = apply.checkForMatch(jobStatus[i], t.getProperty("warningcondition"), t.getProperty("warningvalue"));

                                        if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                            isCriticalJob = true;
                                            criticalStatus = jobStatus[i];
                                            criticalJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                            isWarningJob = true;
                                            warningStatus = jobStatus[i];
                                            warningJobs.add(Long.parseLong(jobNumbers[i]));
                                        } else {
                                            clearStatus = jobStatus[i];
                                            clearJobs.add(Long.parseLong(jobNumbers[i]));
                                        }
                                    }

                                    matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text",
                                            new Object[]{FaultUtil.eventTextSplitterEnd,
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "",
                                                FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + ""});


                                    String[] prevjobStatus = apply.getStatusForFileMonitor(jobrid, 2842);

                                    if (isCriticalJob) {
                                        Collections.sort(criticalJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.critical.message", new Object[]{FormatUtil.getString("am.webclient.as400.jobstatus"), disp_name, FaultUtil.eventTextSplitterString, criticalStatus + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("criticalcondition")), t.getProperty("criticalvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + criticalJobs.toString()});

                                        if (isWarningJob) {
                                            Collections.sort(warningJobs);
                                            rcaMsgToAppend += " and " + warningJobs;
                                        }

                                        if (!prevjobStatus[0].equals("1") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + criticalJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2842, 1L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else if (isWarningJob) {
                                        Collections.sort(warningJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.warning.message", new Object[]{FormatUtil.getString("am.webclient.as400.jobstatus"), disp_name, FaultUtil.eventTextSplitterString, warningStatus + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("warningcondition")), t.getProperty("warningvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + warningJobs.toString()});

                                        if (!prevjobStatus[0].equals("4") || !prevjobStatus[1].contains("Severity matched for the following job instances : " + warningJobs.toString())) {
                                            apply.applyThreshold(jobrid, 2842, 4L, collectionTime1, rcaMsgToAppend);
                                        }
                                    } else {
                                        Collections.sort(clearJobs);
                                        rcaMsgToAppend = FaultUtil.getString("am.fault.threshold.clear.message", new Object[]{FormatUtil.getString("am.webclient.as400.jobstatus"), disp_name, FaultUtil.eventTextSplitterString, clearStatus + "", FaultUtil.conditionNumericRepHash.get(t.getProperty("clearcondition")), t.getProperty("clearvalue") + "", "", matchedThresholdDetails, "Severity matched for the following job instances : " + clearJobs.toString()});

                                        apply.applyThreshold(jobrid, 2842, 5L, collectionTime1, rcaMsgToAppend);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new AMRCAnalyser().applyRCA(jobrid, 2840, collectionTime1);
                        }
                    }
                }
            }
        } catch (Exception j) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Job Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + j.getMessage());
            j.printStackTrace();
        }

        // Apply threshold for message
        try {
            if (data.containsKey("messagequeue")) {
                String query = "";
                String mesgInfo = "";
                ResultSet rs = null;
                Calendar lastMsg = Calendar.getInstance();
                Calendar curMsg = Calendar.getInstance();
                SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
                StringBuffer matchedMsgs = new StringBuffer();
                long msgSevCriVal = 0, msgSevWarVal = 0, msgSevClrVal = 0, msgSevVal = 0;
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Messages"), (String) data.get("hostname")});
                matchedMsgs.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.msgqueue") + "</td><td >" + FormatUtil.getString("am.webclient.as400.messageid") + "</td><td >" + FormatUtil.getString("am.webclient.as400.severity") + "</td><td >" + FormatUtil.getString("am.webclient.as400.type") + "</td><td>" + FormatUtil.getString("am.webclient.as400.message") + "</td><td >" + FormatUtil.getString("am.webclient.as400.date") + "</td></tr>");
                try {
                    query = "select MAX(DATE) as DATE from AM_AS400_MESSAGES where RESOURCEID = " + resid;
                    rs = AMConnectionPool.executeQueryStmt(query);

                    while (rs.next()) {
                        lastMsg.setTime(ft.parse(rs.getString("DATE")));
                    }
                } catch (Exception e) {
                    try {
                        lastMsg.setTime(ft.parse("01/01/00 00:01:01"));
                    } catch (Exception ex) {
                        AMLog.debug("AS400 DataCollector : Problem in getting the time of last message collected  : " + e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    AMConnectionPool.closeStatement(rs);
                }

                List mq = (ArrayList) data.get("messagequeue");
                String criticalMsgId = "", criticalMsg = "";
                String warningMsgId = "", warningMsg = "";
                String clearMsgId = "", clearMsg = "";
                boolean isCritical = false, isWarning = false, isCriticalM = false, isWarningM = false, isClearM = false, isClear = false;
                boolean isMsgArrived = false;

                for (int j = 0; j < mq.size(); j++) {
                    Map p1 = (HashMap) mq.get(j);
                    long msgseverity = 0;
                    int sevstatus = 0, msgidstatus = 0, msgstatus = 0;
                    String mesg = p1.get("MESSAGE").toString();
                    String mesg_id = p1.get("MSG_ID").toString();

                    curMsg.setTime(ft.parse(p1.get("DATE").toString()));

                    if (curMsg.after(lastMsg)) {
                        isMsgArrived = true;
                        msgseverity = ((Integer) p1.get("SEVERITY")).longValue();

                        if (configuredAttributes.containsKey(resid + "_2751") || configuredAttributes.containsKey(resid + "_2819") || configuredAttributes.containsKey(resid + "_2836")) {

                            Properties p = configuredAttributes.get(resid + "_2751");
                            Properties str = configuredAttributes.get(resid + "_2819");
                            Properties strId = configuredAttributes.get(resid + "_2836");

                            boolean isCriticalMsg = false, isCriticalId = false, isWarningMsg = false, isWarningId = false, isCriticalSev = false, isWarningSev = false, isClearMsg = false, isClearId = false, isClearSev = false;

                            if (configuredAttributes.containsKey(resid + "_2819")) {
                                HashMap criticalMatch = apply.checkForMatch(mesg, str.getProperty("criticalcondition"), str.getProperty("criticalvalue"));
                                HashMap warningMatch = apply.checkForMatch(mesg, str.getProperty("warningcondition"), str.getProperty("warningvalue"));
                                HashMap clearMatch = apply.checkForMatch(mesg, str.getProperty("clearcondition"), str.getProperty("clearvalue"));

                                if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                                    isCriticalMsg = true;
                                    criticalMsg = mesg;
                                    msgstatus = 1;
                                } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                                    isWarningMsg = true;
                                    warningMsg = mesg;
                                    msgstatus = 4;
                                } else if (clearMatch != null && Boolean.parseBoolean(clearMatch.get("isMatched").toString())) {
                                    isClearMsg = true;
                                    clearMsg = mesg;
                                    msgstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2836")) {
                                HashMap criticalMatchId = apply.checkForMatch(mesg_id, strId.getProperty("criticalcondition"), strId.getProperty("criticalvalue"));
                                HashMap warningMatchId = apply.checkForMatch(mesg_id, strId.getProperty("warningcondition"), strId.getProperty("warningvalue"));
                                HashMap clearMatchId = apply.checkForMatch(mesg_id, strId.getProperty("clearcondition"), strId.getProperty("clearvalue"));

                                if (criticalMatchId != null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
                                    isCriticalId = true;
                                    criticalMsgId = mesg_id;
                                    msgidstatus = 1;
                                } else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
                                    isWarningId = true;
                                    warningMsgId = mesg_id;
                                    msgidstatus = 4;
                                } else if (clearMatchId != null && Boolean.parseBoolean(clearMatchId.get("isMatched").toString())) {
                                    isClearId = true;
                                    clearMsgId = mesg_id;
                                    msgidstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2751")) {
                                if (apply.doesThresholdMatch(msgseverity, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                    msgSevCriVal = msgseverity;
                                    isCritical = true;
                                    isCriticalSev = true;
                                    sevstatus = 1;
                                } else if (apply.doesThresholdMatch(msgseverity, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                    msgSevWarVal = msgseverity;
                                    isWarning = true;
                                    isWarningSev = true;
                                    sevstatus = 4;
                                } else if (apply.doesThresholdMatch(msgseverity, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                    isClear = true;
                                    isClearSev = true;
                                    msgSevClrVal = msgseverity;
                                    sevstatus = 5;
                                }
                            }

                            if (isCriticalSev || isCriticalMsg || isCriticalId) {
                                isCriticalM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("MSG_QUEUE") + "</td><td>" + p1.get("MSG_ID") + "</td><td>" + msgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("MESSAGE") + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            } else if (isWarningSev || isWarningMsg || isWarningId) {
                                isWarningM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("MSG_QUEUE") + "</td><td>" + p1.get("MSG_ID") + "</td><td>" + msgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("MESSAGE") + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            }

                        }
                    }

                    // Single quotes in the text values are doubled so they cannot end the SQL literal
                    String SqlStringForDbm = "insert into AM_AS400_MESSAGES values(" + data.get("resourceid") + "," + p1.get("ID") + ",'" + sqlText(p1.get("MSG_ID")) + "'," + p1.get("SEVERITY") + ",'" + sqlText(p1.get("TYPE")) + "','" + sqlText(p1.get("MESSAGE")) + "','" + sqlText(p1.get("DATE")) + "','" + sqlText(p1.get("DEFREPLY")) + "','" + sqlText(p1.get("ALERTOPTION")) + "','" + sqlText(p1.get("CURRENTUSER")) + "','" + sqlText(p1.get("FROMJOBNUM")) + "','" + sqlText(p1.get("FROMPGM")) + "','" + sqlText(p1.get("MSG_QUEUE")) + "','" + sqlText(p1.get("REPLYSTATUS")) + "','" + sqlText(p1.get("FILENAME")) + "','" + sqlText(p1.get("MSGHELP")) + "'," + collectionTime1 + "," + msgidstatus + "," + sevstatus + "," + msgstatus + ")";
                    toinsertbat.add(SqlStringForDbm);
                }

                if (isCritical) {
                    msgSevVal = msgSevCriVal;
                } else if (isWarning) {
                    msgSevVal = msgSevWarVal;
                } else if (isClear) {
                    msgSevVal = msgSevClrVal;
                }

                if ((configuredAttributes.containsKey(resid + "_2751") || configuredAttributes.containsKey(resid + "_2819") || configuredAttributes.containsKey(resid + "_2836")) && (isCriticalM || isWarningM)) {
                    mesgInfo = GenURLForHTML.genURLAS400(matchedMsgs, hostname, "AS400", "MatchedMessages", title);
                }
                
                if (configuredAttributes.containsKey(resid + "_2751")) {
                    apply.applyThreshold(resid.intValue(), 2751, msgSevVal, collectionTime1, mesgInfo);
                }

                String[] prevMsgStatus = apply.getStatusForFileMonitor(resid, 2819);
                if (!criticalMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, criticalMsg, collectionTime1, mesgInfo);
                } else if (!warningMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, warningMsg, collectionTime1, mesgInfo);
                } else if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, clearMsg, collectionTime1, mesgInfo);
                }

                String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid, 2836);
                if (!criticalMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2836, criticalMsgId, collectionTime1, mesgInfo);
                } else if (!warningMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2836, warningMsgId, collectionTime1, mesgInfo);
                } else if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2836, clearMsgId, collectionTime1, mesgInfo);
                }

                if (!isMsgArrived) {
                    apply.applyPatternMatcher(resid.intValue(), 2819, "", collectionTime1, "No New Message(s) Retrieved");
                    apply.applyPatternMatcher(resid.intValue(), 2836, "", collectionTime1, "No New Message(s) Retrieved");
                }
                
            } else {
                AMLog.debug("AS400 DataCollector : No data for Message Queue details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }
        } catch (Exception m) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Message Queue Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + m.getMessage());
            m.printStackTrace();
        }
        
        // Apply threshold for Spool
        try {
            boolean isSpoolEnabled = true;
            String spooltotpage = "";
            StringBuffer sbspooltotpage = new StringBuffer();
            long spltpVal = 0, spltpCriVal = 0, spltpWarVal = 0, spltpClrVal = 0;
            boolean isCritical = false, isWarning = false;

            isSpoolEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SPOOLMONITORING");

            if (data.containsKey("spooledfile") && isSpoolEnabled) {
                ArrayList splclearlst = (ArrayList) as400Props.get("splclearlst");
                ArrayList splwarnglst = (ArrayList) as400Props.get("splwarnglst");
                ArrayList splcritllst = (ArrayList) as400Props.get("splcritllst");
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Spool"), (String) data.get("hostname")});
                StringBuffer spoolsummary = new StringBuffer();
                spoolsummary.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.spoolname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.number") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobname") + "</td><td>" + FormatUtil.getString("am.webclient.as400.jobnumber") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobowner") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td><td >" + FormatUtil.getString("am.webclient.as400.totalpages") + "</td></tr>");

                sbspooltotpage.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.spoolname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.number") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobname") + "</td><td>" + FormatUtil.getString("am.webclient.as400.jobnumber") + "</td><td >" + FormatUtil.getString("am.webclient.as400.jobowner") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td><td >" + FormatUtil.getString("am.webclient.as400.totalpages") + "</td></tr>");

                String splSummaryMsg = "";
                long sclearcnt = 0, swarningcnt = 0, scriticalcnt = 0;
                long spltotp = 0;
                List spl = (ArrayList) data.get("spooledfile");
                for (int j = 0; j < spl.size(); j++) {
                    Map p1 = (HashMap) spl.get(j);

                    if (configuredAttributes.containsKey(resid + "_2708")) {
                        spltotp = ((Integer) p1.get(("TOTAL_PAGES"))).longValue();
                        if (configuredAttributes.containsKey(resid + "_2708")) {
                            Properties p = configuredAttributes.get(resid + "_2708");
                            if (apply.doesThresholdMatch(spltotp, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                isCritical = true;
                                spltpCriVal = spltotp;
                                sbspooltotpage.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("JOB_NAME") + "</td><td>" + p1.get("JOB_NUMBER") + "</td><td>" + p1.get("JOB_OWNER") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("TOTAL_PAGES") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(spltotp, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                isWarning = true;
                                spltpWarVal = spltotp;
                                sbspooltotpage.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("NAME") + "</td><td>" + p1.get("NUMBER") + "</td><td>" + p1.get("JOB_NAME") + "</td><td>" + p1.get("JOB_NUMBER") + "</td><td>" + p1.get("JOB_OWNER") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("TOTAL_PAGES") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(spltotp, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                spltpClrVal = spltotp;
                            }
                        }
                    }

                    String name = "", number = "", status = "", jobName = "", jobNumber = "", jobUser = "", totPages = "";
                    status = p1.get("STATUS").toString();
                    name = p1.get("NAME").toString();
                    number = p1.get("NUMBER").toString();
                    jobName = p1.get("JOB_NAME").toString();
                    jobNumber = p1.get("JOB_NUMBER").toString();
                    jobUser = p1.get("JOB_OWNER").toString();
                    totPages = p1.get("TOTAL_PAGES").toString();

                    if (splclearlst.contains(status)) {
                        sclearcnt++;
                    } else if (splwarnglst.contains(status)) {
                        swarningcnt++;
                        spoolsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + name + "</td><td>" + number + "</td><td>" + jobName + "</td><td>" + jobNumber + "</td><td>" + jobUser + "</td><td>" + status + "</td><td>" + totPages + "</td></tr>");
                    } else if (splcritllst.contains(status)) {
                        scriticalcnt++;
                        spoolsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + number + "</td><td>" + jobName + "</td><td>" + jobNumber + "</td><td>" + jobUser + "</td><td>" + status + "</td><td>" + totPages + "</td></tr>");
                    } else {
                        AMLog.debug("AS400 DataCollector : The Spool Status " + status + " is not available in the AS400Server.properties List");
                    }
                }

                data.put("sclearcnt", sclearcnt);
                data.put("swarningcnt", swarningcnt);
                data.put("scriticalcnt", scriticalcnt);

                if (isCritical) {
                    spltpVal = spltpCriVal;
                } else if (isWarning) {
                    spltpVal = spltpWarVal;
                } else {
                    spltpVal = spltpClrVal;
                }

                if (configuredAttributes.containsKey(resid + "_2708") && (isCritical || isWarning)) {
                    spooltotpage = GenURLForHTML.genURLAS400(sbspooltotpage, hostname, "AS400", "MatchedSpooledFiles", title);
                }

                if ((configuredAttributes.containsKey(resid + "_2797") || configuredAttributes.containsKey(resid + "_2798") || configuredAttributes.containsKey(resid + "_2799")) && (scriticalcnt > 0 || swarningcnt > 0)) {
                    splSummaryMsg = GenURLForHTML.genURLAS400(spoolsummary, hostname, "AS400", "SpooledFilesSummary", title);
                }

                if (configuredAttributes.containsKey(resid + "_2797")) {
                    apply.applyThreshold(resid.intValue(), 2797, sclearcnt, collectionTime1, splSummaryMsg);
                }
                if (configuredAttributes.containsKey(resid + "_2798")) {
                    apply.applyThreshold(resid.intValue(), 2798, swarningcnt, collectionTime1, splSummaryMsg);
                }

                if (configuredAttributes.containsKey(resid + "_2799")) {
                    apply.applyThreshold(resid.intValue(), 2799, scriticalcnt, collectionTime1, splSummaryMsg);
                }

                if (configuredAttributes.containsKey(resid + "_2708")) {
                    apply.applyThreshold(resid.intValue(), 2708, spltpVal, collectionTime1, spooltotpage);
                }

            } else {
                data.put("sclearcnt", 0);
                data.put("swarningcnt", 0);
                data.put("scriticalcnt", 0);
                AMLog.debug("AS400 DataCollector : No data for Spool details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }

        } catch (Exception spl) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Message Queue Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + spl.getMessage());
            spl.printStackTrace();
        }

        // Apply threshold for subsystem
        try {
            if (!data.containsKey("subsystem") && !data.containsKey("monsubsystem")) {
                data.put("actsts", 0);
                data.put("inactsts", 0);
                AMLog.debug("AS400 DataCollector : No data for subsystem details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            } else {

                long actsts = 0, inactsts = 0, sbsactjobs = 0;
                int subsystemrid = 0;
                String subSummaryMsg = "";
                String subactjobmessage = "";
                StringBuffer sbsubactjobmessage = new StringBuffer();
                long actjobCriVal = 0, actjobWarVal = 0, actjobClrVal = 0, actjobVal = 0;
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Subsystem"), (String) data.get("hostname")});
                sbsubactjobmessage.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.subsystemname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.library") + "</td><td >" + FormatUtil.getString("am.webclient.as400.activejobs") + "</td><td>" + FormatUtil.getString("am.webclient.as400.mactivejobs") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td></tr>");
                StringBuffer subsummary = new StringBuffer();
                subsummary.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.subsystemname") + "</td><td >" + FormatUtil.getString("am.webclient.as400.library") + "</td><td >" + FormatUtil.getString("am.webclient.as400.activejobs") + "</td><td>" + FormatUtil.getString("am.webclient.as400.mactivejobs") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td></tr>");

                boolean isSubsystemEnabled = true;
                boolean isCritical = false, isWarning = false;

                isSubsystemEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "SUBSYSTEMMONITORING");

                if (data.containsKey("subsystem") && isSubsystemEnabled) {
                    List sbsys = (ArrayList) data.get("subsystem");

                    for (int j = 0; j < sbsys.size(); j++) {
                        Map p1 = (HashMap) sbsys.get(j);

                        sbsactjobs = ((Integer) p1.get(("ACTIVE_JOBS"))).longValue();
                        if (configuredAttributes.containsKey(resid + "_2704")) {
                            Properties p = configuredAttributes.get(resid + "_2704");
                            if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                isCritical = true;
                                actjobCriVal = sbsactjobs;
                                sbsubactjobmessage.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("SUBNAME") + "</td><td>" + p1.get("SUBLIBRARY") + "</td><td>" + sbsactjobs + "</td><td>" + p1.get("TOTAL_STORAGE") + "</td><td>" + p1.get("STATUS") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                isWarning = true;
                                actjobWarVal = sbsactjobs;
                                sbsubactjobmessage.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("SUBNAME") + "</td><td>" + p1.get("SUBLIBRARY") + "</td><td>" + sbsactjobs + "</td><td>" + p1.get("TOTAL_STORAGE") + "</td><td>" + p1.get("STATUS") + "</td></tr>");
                            } else if (apply.doesThresholdMatch(sbsactjobs, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                actjobClrVal = sbsactjobs;
                            }
                        }

                        String name = "", lib = "", status = "", curJobs = "", maxJobs = "";
                        name = p1.get("SUBNAME").toString();
                        lib = p1.get("SUBLIBRARY").toString();
                        status = p1.get("STATUS").toString();
                        curJobs = p1.get("ACTIVE_JOBS").toString();
                        maxJobs = p1.get("TOTAL_STORAGE").toString();

                        if (status.equalsIgnoreCase("*ACTIVE")) {
                            actsts++;
                            if (configuredAttributes.containsKey(resid + "_2795")) {
                                subsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#afe991;'><td >" + name + "</td><td>" + lib + "</td><td>" + curJobs + "</td><td>" + maxJobs + "</td><td>" + status + "</td></tr>");
                            }
                        } else if (status.equalsIgnoreCase("*INACTIVE")) {
                            inactsts++;
                            if (configuredAttributes.containsKey(resid + "_2796")) {
                                subsummary.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + name + "</td><td>" + lib + "</td><td>" + curJobs + "</td><td>" + maxJobs + "</td><td>" + status + "</td></tr>");
                            }
                        } else {
                            AMLog.debug("AS400 DataCollector : The Unknown Subsystem Status:" + status);
                        }
                    }

                    data.put("actsts", actsts);
                    data.put("inactsts", inactsts);

                    if (isCritical) {
                        actjobVal = actjobCriVal;
                    } else if (isWarning) {
                        actjobVal = actjobWarVal;
                    } else {
                        actjobVal = actjobClrVal;
                    }

                    if (configuredAttributes.containsKey(resid + "_2704") && (isCritical || isWarning)) {
                        subactjobmessage = GenURLForHTML.genURLAS400(sbsubactjobmessage, hostname, "AS400", "MatchedSubsystems", title);
                    }

                    if ((configuredAttributes.containsKey(resid + "_2795") || configuredAttributes.containsKey(resid + "_2796")) && (actsts > 0 || inactsts > 0)) {
                        subSummaryMsg = GenURLForHTML.genURLAS400(subsummary, hostname, "AS400", "SubsystemsSummary", title);
                    }

                    if (configuredAttributes.containsKey(resid + "_2795")) {
                        apply.applyThreshold(resid.intValue(), 2795, actsts, collectionTime1, subSummaryMsg);
                    }

                    if (configuredAttributes.containsKey(resid + "_2796")) {
                        apply.applyThreshold(resid.intValue(), 2796, inactsts, collectionTime1, subSummaryMsg);
                    }

                    if (configuredAttributes.containsKey(resid + "_2704")) {
                        apply.applyThreshold(resid.intValue(), 2704, actjobVal, collectionTime1, subactjobmessage);
                    }
                }

                if (data.containsKey("monsubsystem")) {
                    List monsbsys = (ArrayList) data.get("monsubsystem");
                    for (int j = 0; j < monsbsys.size(); j++) {
                        Map p1 = (HashMap) monsbsys.get(j);
                        String subsystem_name = "", disp_name = "", name = "", lib = "", status = "", cur1 = "", max1 = "";
                        int curJobs = 0, maxJobs = 0;

                        name = p1.get("SUBNAME").toString();
                        lib = p1.get("SUBLIBRARY").toString();
                        status = p1.get("STATUS").toString();
                        cur1 = p1.get("ACTIVE_JOBS").toString();
                        max1 = p1.get("TOTAL_STORAGE").toString();

                        curJobs = Integer.parseInt(cur1);
                        maxJobs = Integer.parseInt(max1);

                        disp_name = "SUBSYSTEM-" + name + "-" + lib;
                        subsystem_name = hostname + ":" + "SUBSYSTEM-" + name + "-" + lib;
                        subsystemrid = DataCollectionDBUtil.CheckandinsertAMMO(subsystem_name, "AS400_Subsystem", disp_name, resid.intValue(), false);
                        if (subsystemrid != -1) {
                            try {
                                if (configuredAttributes.containsKey(subsystemrid + "_2827") || configuredAttributes.containsKey(subsystemrid + "_2825") || configuredAttributes.containsKey(subsystemrid + "_2826")) {
                                    apply.applyPatternMatcher(subsystemrid, 2827, status, collectionTime1, "");
                                    apply.applyThreshold(subsystemrid, 2825, curJobs, collectionTime1);
                                    apply.applyThreshold(subsystemrid, 2826, maxJobs, collectionTime1);
                                }

                            } catch (Exception av) {
                                AMLog.debug("AS400 DataCollector :   Problem in applying threshold for monitored subsystem " + subsystemrid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + av.getMessage());
                            }
                            new AMRCAnalyser().applyRCA(subsystemrid, 2828, collectionTime1);
                        }
                    }
                }
            }

        } catch (Exception s) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Subsystem Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + s.getMessage());
            s.printStackTrace();
        }

        // Apply threshold for Printer
        try {
            boolean isPrinterEnabled = true;
            boolean isCritical = false, isWarning = false;
            StringBuffer sbprintertotpagespflsz = new StringBuffer();
            String mesgInfo = "";
            String criticalSts = "",  warningSts = "",  clearSts = "";

            isPrinterEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "PRINTERMONITORING");

            if (data.containsKey("printerdetails") && isPrinterEnabled && configuredAttributes.containsKey(resid + "_2834")) {

                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.Printer"), (String) data.get("hostname")});

                sbprintertotpagespflsz.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.devicename") + "</td><td>" + FormatUtil.getString("am.webclient.as400.deviceclass") + "</td><td>" + FormatUtil.getString("am.webclient.as400.devicetype") + "</td><td >" + FormatUtil.getString("am.webclient.as400.status") + "</td><td >" + FormatUtil.getString("am.webclient.as400.outputqueuename") + "</td><td >" + FormatUtil.getString("am.webclient.as400.outputqueuestatus") + "</td></tr>");

                List prt = (ArrayList) data.get("printerdetails");

                for (int j = 0; j < prt.size(); j++) {
                    Map p1 = (HashMap) prt.get(j);
                    String prtStatus = "";
                    boolean isCriticalSts = false, isWarningSts = false;

                    prtStatus = p1.get("STATUS").toString();

                    Properties ps = configuredAttributes.get(resid + "_2834");
                    HashMap criticalMatch = apply.checkForMatch(prtStatus, ps.getProperty("criticalcondition"), ps.getProperty("criticalvalue"));
                    HashMap warningMatch = apply.checkForMatch(prtStatus, ps.getProperty("warningcondition"), ps.getProperty("warningvalue"));

                    if (criticalMatch != null && Boolean.parseBoolean(criticalMatch.get("isMatched").toString())) {
                        isCritical = true;
                        isCriticalSts = true;
                        criticalSts = prtStatus;
                    } else if (warningMatch != null && Boolean.parseBoolean(warningMatch.get("isMatched").toString())) {
                        isWarning = true;
                        isWarningSts = true;
                        warningSts = prtStatus;
                    } else {
                        clearSts = prtStatus;
                    }
                    
                    if (isCriticalSts) {
                        sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("DEVICE_NAME") + "</td><td >" + p1.get("DEVICE_CLASS") + "</td><td >" + p1.get("DEVICE_TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("OUTPUT_QUEUE_NAME") + "</td><td>" + p1.get("OUTPUT_QUEUE_STATUS") + "</td></tr>");
                    } else if (isWarningSts) {
                        sbprintertotpagespflsz.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("DEVICE_NAME") + "</td><td >" + p1.get("DEVICE_CLASS") + "</td><td >" + p1.get("DEVICE_TYPE") + "</td><td>" + p1.get("STATUS") + "</td><td>" + p1.get("OUTPUT_QUEUE_NAME") + "</td><td>" + p1.get("OUTPUT_QUEUE_STATUS") + "</td></tr>");
                    }
                }

                
                if (isCritical || isWarning) {
                    mesgInfo = GenURLForHTML.genURLAS400(sbprintertotpagespflsz, hostname, "AS400", "MatchedPrinters", title);
                }

                String prevStatus[] = apply.getStatusForFileMonitor(resid, 2834);

                if (isCritical && !criticalSts.equals("") && !prevStatus[0].equals("1")) {
                    apply.applyPatternMatcher(resid.intValue(), 2834, criticalSts, collectionTime1, mesgInfo);
                } else if (!isCritical && isWarning && !warningSts.equals("") && !prevStatus[0].equals("4")) {
                    apply.applyPatternMatcher(resid.intValue(), 2834, warningSts, collectionTime1, mesgInfo);
                } else if (!isCritical && !isWarning && !clearSts.equals("") && !prevStatus[0].equals("5")) {
                    apply.applyPatternMatcher(resid.intValue(), 2834, clearSts, collectionTime1, mesgInfo);
                }

            } else {
                AMLog.debug("AS400 DataCollector : No data for Printer details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }

        } catch (Exception prt) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Printer Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + prt.getMessage());
            prt.printStackTrace();
        }

        //Apply threshold for History Log
        try {
            boolean isHstLogEnabled = true;
            long hisSevCriVal = 0, hisSevWarVal = 0, hisSevClrVal = 0, hisSevVal = 0;

            isHstLogEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")), "HISTORYMONITORING");

            if (data.containsKey("historylog") && isHstLogEnabled) {
                String mesgInfo = "";
                Calendar lastMsg = Calendar.getInstance();
                Calendar curMsg = Calendar.getInstance();
                SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yy' 'HH:mm:ss");
                StringBuffer matchedMsgs = new StringBuffer();
                String title = FormatUtil.getString("am.webclient.as400.debuginfo.title", new String[]{FormatUtil.formatDT(String.valueOf(collectionTime1)), FormatUtil.getString("am.webclient.as400innertabs.HistoryLog"), (String) data.get("hostname")});
                matchedMsgs.append("<tr class='heading-txt'><td>" + FormatUtil.getString("am.webclient.as400.messageid") + "</td><td >" + FormatUtil.getString("am.webclient.as400.severity") + "</td><td >" + FormatUtil.getString("am.webclient.as400.type") + "</td><td>" + FormatUtil.getString("am.webclient.as400.message") + "</td><td >" + FormatUtil.getString("am.webclient.as400.date") + "</td></tr>");

                List hl = (ArrayList) data.get("historylog");

                String criticalMsgId = "", criticalMsg = "";
                String warningMsgId = "", warningMsg = "";
                String clearMsgId = "", clearMsg = "";
                boolean isCritical = false, isWarning = false, isCriticalM = false, isWarningM = false;
                boolean isMsgArrived = false;

                for (int j = 0; j < hl.size(); j++) {
                    Map p1 = (HashMap) hl.get(j);
                    curMsg.setTime(ft.parse(p1.get("DATE").toString()));
                    lastMsg.setTime(ft.parse(data.get("HST_LAST_MSG").toString()));
                    int sevstatus = 0, msgidstatus = 0, msgstatus = 0;
                    long hlmsgseverity = 0;
                    String hmesg = p1.get("MESSAGE").toString();
                    String hmesg_id = p1.get("MSG_ID").toString();

                    if (curMsg.after(lastMsg)) {
                        isMsgArrived = true;
                        hlmsgseverity = ((Integer) p1.get("SEVERITY")).longValue();

                        if (configuredAttributes.containsKey(resid + "_2829") || configuredAttributes.containsKey(resid + "_2830") || configuredAttributes.containsKey(resid + "_2831")) {

                            Properties p = configuredAttributes.get(resid + "_2829");
                            Properties strMsg = configuredAttributes.get(resid + "_2830");
                            Properties strId = configuredAttributes.get(resid + "_2831");

                            boolean isCriticalId = false, isCriticalMsg = false, isWarningId = false, isWarningMsg = false, isCriticalSev = false, isWarningSev = false;

                            if (configuredAttributes.containsKey(resid + "_2831")) {
                                HashMap criticalMatchId = apply.checkForMatch(hmesg_id, strId.getProperty("criticalcondition"), strId.getProperty("criticalvalue"));
                                HashMap warningMatchId = apply.checkForMatch(hmesg_id, strId.getProperty("warningcondition"), strId.getProperty("warningvalue"));
                                if (criticalMatchId != null && Boolean.parseBoolean(criticalMatchId.get("isMatched").toString())) {
                                    isCriticalId = Boolean.parseBoolean(criticalMatchId.get("isMatched").toString());
                                    criticalMsgId = hmesg_id;
                                    msgidstatus = 1;
                                } else if (warningMatchId != null && Boolean.parseBoolean(warningMatchId.get("isMatched").toString())) {
                                    isWarningId = Boolean.parseBoolean(warningMatchId.get("isMatched").toString());
                                    warningMsgId = hmesg_id;
                                    msgidstatus = 4;
                                } else {
                                    clearMsgId = hmesg_id;
                                    msgidstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2830")) {
                                HashMap criticalMatchMsg = apply.checkForMatch(hmesg, strMsg.getProperty("criticalcondition"), strMsg.getProperty("criticalvalue"));
                                HashMap warningMatchMsg = apply.checkForMatch(hmesg, strMsg.getProperty("warningcondition"), strMsg.getProperty("warningvalue"));
                                if (criticalMatchMsg != null && Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString())) {
                                    isCriticalMsg = Boolean.parseBoolean(criticalMatchMsg.get("isMatched").toString());
                                    criticalMsg = hmesg;
                                    msgstatus = 1;
                                } else if (warningMatchMsg != null && Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString())) {
                                    isWarningMsg = Boolean.parseBoolean(warningMatchMsg.get("isMatched").toString());
                                    warningMsg = hmesg;
                                    msgstatus = 4;
                                } else {
                                    clearMsg = hmesg;
                                    msgstatus = 5;
                                }
                            }

                            if (configuredAttributes.containsKey(resid + "_2829")) {
                                if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("criticalcondition"), Long.parseLong(p.getProperty("criticalvalue")))) {
                                    hisSevCriVal = hlmsgseverity;
                                    sevstatus = 1;
                                    isCriticalSev = true;
                                    isCritical = true;
                                } else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("warningcondition"), Long.parseLong(p.getProperty("warningvalue")))) {
                                    hisSevWarVal = hlmsgseverity;
                                    sevstatus = 4;
                                    isWarningSev = true;
                                    isWarning = true;
                                } else if (apply.doesThresholdMatch(hlmsgseverity, p.getProperty("clearcondition"), Long.parseLong(p.getProperty("clearvalue")))) {
                                    hisSevClrVal = hlmsgseverity;
                                    sevstatus = 5;
                                }
                            }

                            if (isCriticalSev || isCriticalId || isCriticalMsg) {
                                isCriticalM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >" + p1.get("MSG_ID") + "</td><td>" + hlmsgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("MESSAGE") + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            } else if (isWarningSev || isWarningId || isWarningMsg) {
                                isWarningM = true;
                                matchedMsgs.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >" + p1.get("MSG_ID") + "</td><td>" + hlmsgseverity + "</td><td>" + p1.get("TYPE") + "</td><td>" + p1.get("MESSAGE") + "</td><td>" + p1.get("DATE") + "</td></tr>");
                            }

                        }
                    }

                    // Single quotes in the text values are doubled so they cannot end the SQL literal
                    String SqlStringForDbm = "insert into AM_AS400_HISTORYLOGS values(" + data.get("resourceid") + "," + p1.get("ID") + ",'" + sqlText(p1.get("MSG_ID")) + "'," + msgidstatus + "," + p1.get("SEVERITY") + "," + sevstatus + ",'" + sqlText(p1.get("TYPE")) + "','" + sqlText(p1.get("MESSAGE")) + "'," + msgstatus + ",'" + sqlText(p1.get("DATE")) + "'," + collectionTime1 + ")";
                    toinsertbat.add(SqlStringForDbm);
                }
                
                if (isCritical) {
                    hisSevVal = hisSevCriVal;
                } else if (isWarning) {
                    hisSevVal = hisSevWarVal;
                } else {
                    hisSevVal = hisSevClrVal;
                }

                if ((configuredAttributes.containsKey(resid + "_2829") || configuredAttributes.containsKey(resid + "_2830") || configuredAttributes.containsKey(resid + "_2831")) && (isCriticalM || isWarningM)) {
                    mesgInfo = GenURLForHTML.genURLAS400(matchedMsgs, hostname, "AS400", "MatchedHistoryLogs", title);
                }
                 
                if (configuredAttributes.containsKey(resid + "_2829")) {
                    apply.applyThreshold(resid.intValue(), 2829, hisSevVal, collectionTime1, mesgInfo);
                }

                String[] prevMsgStatus = apply.getStatusForFileMonitor(resid, 2830);
                if (!clearMsg.equals("") || (prevMsgStatus[0].equals("1") && !criticalMsg.equals("")) || (prevMsgStatus[0].equals("4") && !warningMsg.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, clearMsg, collectionTime1, mesgInfo);
                }
                if (!warningMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, warningMsg, collectionTime1, mesgInfo);
                }
                if (!criticalMsg.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, criticalMsg, collectionTime1, mesgInfo);
                }

                String[] prevMsgIdStatus = apply.getStatusForFileMonitor(resid, 2831);
                if (!clearMsgId.equals("") || (prevMsgIdStatus[0].equals("1") && !criticalMsgId.equals("")) || (prevMsgIdStatus[0].equals("4") && !warningMsgId.equals(""))) {
                    apply.applyPatternMatcher(resid.intValue(), 2831, clearMsgId, collectionTime1, mesgInfo);
                }
                if (!warningMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2831, warningMsgId, collectionTime1, mesgInfo);
                }
                if (!criticalMsgId.equals("")) {
                    apply.applyPatternMatcher(resid.intValue(), 2831, criticalMsgId, collectionTime1, mesgInfo);
                }

                if (!isMsgArrived) {
                    apply.applyPatternMatcher(resid.intValue(), 2830, "", collectionTime1, "No New Message(s) Retrieved");
                    apply.applyPatternMatcher(resid.intValue(), 2831, "", collectionTime1, "No New Message(s) Retrieved");
                }
            } else {
                AMLog.debug("AS400 DataCollector : No data for History Log details to apply threshold: " + data.get("hostname") + " with resourceid " + data.get("resourceid"));
            }
        } catch (Exception hst) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to History Logs Details for AS400 server : " + data.get("hostname") + " with resourceid " + data.get("resourceid") + " due to error : " + hst.getMessage());
            hst.printStackTrace();
        }
        
        //Apply Threshold for Monitored Data Queue
        try {
            if (data.containsKey("mondataqueuedetails")) {
                List mondq = (ArrayList) data.get("mondataqueuedetails");
                int queuerid = 0;

                for (int j = 0; j < mondq.size(); j++) {
                    Map p1 = (HashMap) mondq.get(j);
                    String queue_name = null;
                    String dataQueue = "", libName = "";
                    int objSize = 0, lastChanged = 0, noOfEntries = 0, entriesAllocatedUtil = 0, curEntriesPer = 0;

                    dataQueue = p1.get("DATAQUEUE").toString();
                    libName = p1.get("LIBRARY").toString();

                    String disp_name = "DTAQ-" + dataQueue + "-" + libName;
                    queue_name = hostname + ":" + "DTAQ-" + dataQueue + "-" + libName;
                    queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_DTAQ", disp_name, resid.intValue(), false);
                    if (queuerid != -1) {
                        objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
                        lastChanged = Integer.parseInt(p1.get("LAST_CHANGED").toString());
                        noOfEntries = Integer.parseInt(p1.get("MESSAGES").toString());
                        entriesAllocatedUtil = Integer.parseInt(p1.get("ENTRIES_ALLOCATED_UTIL").toString());
                        curEntriesPer = Integer.parseInt(p1.get("CURRENT_ENTRIES_PER").toString());

                        try {
                            if (configuredAttributes.containsKey(queuerid + "_2852") || configuredAttributes.containsKey(queuerid + "_2853") || configuredAttributes.containsKey(queuerid + "_2854") || configuredAttributes.containsKey(queuerid + "_2855") || configuredAttributes.containsKey(queuerid + "_2868")) {
                                apply.applyThreshold(queuerid, 2852, objSize, collectionTime1);
                                apply.applyThreshold(queuerid, 2853, lastChanged, collectionTime1);
                                apply.applyThreshold(queuerid, 2854, noOfEntries, collectionTime1);
                                apply.applyThreshold(queuerid, 2855, entriesAllocatedUtil, collectionTime1);
                                apply.applyThreshold(queuerid, 2868, curEntriesPer, collectionTime1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for dataqueue " + queuerid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(queuerid, 2850, collectionTime1);
                    }
                }
            }
        } catch (Exception dq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Data Queue Details for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + dq.getMessage());
            dq.printStackTrace();
        }

        //Apply Threshold for Monitored Job Queue
        try {
            if (data.containsKey("monjobqueuedetails")) {
                List monjq = (ArrayList) data.get("monjobqueuedetails");
                int queuerid = 0;
                for (int j = 0; j < monjq.size(); j++) {
                    Map p1 = (HashMap) monjq.get(j);
                    String queue_name = null;
                    String jobQueue = "", status = "", libName = "";
                    int objSize = 0, noOfJobs = 0, currentlyActive = 0;

                    jobQueue = p1.get("JOBQUEUE").toString();
                    libName = p1.get("LIBRARY").toString();

                    String disp_name = "JOBQ-" + jobQueue + "-" + libName;
                    queue_name = hostname + ":" + "JOBQ-" + jobQueue + "-" + libName;

                    queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_JOBQ", disp_name, resid.intValue(), false);
                    if (queuerid != -1) {
                        status = p1.get("STATUS").toString();
                        objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
                        noOfJobs = Integer.parseInt(p1.get("JOBS").toString());
                        currentlyActive = Integer.parseInt(p1.get("CURRENT_ACTIVE").toString());

                        try {
                            if (configuredAttributes.containsKey(queuerid + "_2858") || configuredAttributes.containsKey(queuerid + "_2859") || configuredAttributes.containsKey(queuerid + "_2860") || configuredAttributes.containsKey(queuerid + "_2861")) {
                                apply.applyPatternMatcher(queuerid, 2858, status, collectionTime1, "");
                                apply.applyThreshold(queuerid, 2859, objSize, collectionTime1);
                                apply.applyThreshold(queuerid, 2860, noOfJobs, collectionTime1);
                                apply.applyThreshold(queuerid, 2861, currentlyActive, collectionTime1);
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for jobqueue " + queuerid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(queuerid, 2856, collectionTime1);
                    }
                }
            }
        } catch (Exception jq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Job Queue Details for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + jq.getMessage());
            jq.printStackTrace();
        }

        //Apply Threshold for Monitored Out Queue
        try {
            if (data.containsKey("monoutqueuedetails")) {
                List monoq = (ArrayList) data.get("monoutqueuedetails");
                int queuerid = 0;
                for (int j = 0; j < monoq.size(); j++) {
                    Map p1 = (HashMap) monoq.get(j);
                    String queue_name = null;
                    String outQueue = "", libName = "", status = "", writer_status = "";
                    int objSize = 0, noOfFiles = 0;

                    outQueue = p1.get("OUTQUEUE").toString();
                    libName = p1.get("LIBRARY").toString();
                    String disp_name = "OUTQ-" + outQueue + "-" + libName;
                    queue_name = hostname + ":" + "OUTQ-" + outQueue + "-" + libName;

                    queuerid = DataCollectionDBUtil.CheckandinsertAMMO(queue_name, "AS400_OUTQ", disp_name, resid.intValue(), false);
                    if (queuerid != -1) {
                        status = p1.get("STATUS").toString();
                        writer_status = p1.get("WRITER_STATUS").toString();
                        objSize = Integer.parseInt(p1.get("OBJECT_SIZE").toString());
                        noOfFiles = Integer.parseInt(p1.get("FILES").toString());

                        try {
                            if (configuredAttributes.containsKey(queuerid + "_2864") || configuredAttributes.containsKey(queuerid + "_2865") || configuredAttributes.containsKey(queuerid + "_2866") || configuredAttributes.containsKey(queuerid + "_2867")) {
                                apply.applyPatternMatcher(queuerid, 2864, status, collectionTime1, "");
                                apply.applyThreshold(queuerid, 2865, objSize, collectionTime1);
                                apply.applyThreshold(queuerid, 2866, noOfFiles, collectionTime1);
                                apply.applyPatternMatcher(queuerid, 2867, writer_status, collectionTime1, "");
                            }
                        } catch (Exception e) {
                            AMLog.debug("AS400 DataCollector :  Problem in applying threshold for outqueue " + queuerid + " for host : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage());
                            e.printStackTrace();
                        }
                        new AMRCAnalyser().applyRCA(queuerid, 2862, collectionTime1);
                    }
                }
            }
        } catch (Exception oq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to Out Queue Details for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + oq.getMessage());
            oq.printStackTrace();
        }

        //Apply threshold for Queues failed to monitor
        try {
                String monqErrMsg = "";	
                if (data.containsKey("dataqueuesfailedtomon")) {
			           List failedQueues = (ArrayList) data.get("dataqueuesfailedtomon");
			           for (int fdq = 0; fdq< failedQueues.size(); fdq++){
			               Map fq = (HashMap)failedQueues.get(fdq);
					monqErrMsg += "<br/>"+ fq.get("DISPLAYNAME") + " : " +fq.get("ERROR");
			           }
                }
                if (data.containsKey("jobqueuesfailedtomon")) {
			           List failedQueues = (ArrayList) data.get("jobqueuesfailedtomon");
			           for (int fdq = 0; fdq< failedQueues.size(); fdq++){
			               Map fq = (HashMap)failedQueues.get(fdq);
					monqErrMsg += "<br/>"+ fq.get("DISPLAYNAME") + " : " +fq.get("ERROR");
			           }
                }
                if (data.containsKey("outqueuesfailedtomon")) {
			           List failedQueues = (ArrayList) data.get("outqueuesfailedtomon");
			           for (int fdq = 0; fdq< failedQueues.size(); fdq++){
			               Map fq = (HashMap)failedQueues.get(fdq);
					monqErrMsg += "<br/>"+ fq.get("DISPLAYNAME") + " : " +fq.get("ERROR");
			           }
                }
                if(!monqErrMsg.isEmpty()){
                   apply.applyThreshold(resid.intValue(), 721, 1L, collectionTime1, "Problem while monitoring Queues" + monqErrMsg + "<br>");
                }else{
                   apply.applyThreshold(resid.intValue(), 721, 5L, collectionTime1, FormatUtil.getString("am.datacollection.success")+"<br>");
                }

        } catch (Exception oq) {
            AMLog.debug("AS400 DataCollector : Problem in Applying Threshold to failed Queue to monitor for AS400 server : " + data.get("hostname") + " Resource id : " + data.get("resourceid") + " due to error : " + oq.getMessage());
            oq.printStackTrace();
        }   

        // Apply Health for AS400
        try {
            new AMRCAnalyser().applyRCA(resid.intValue(), 2702, collectionTime1);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AS400 DataCollector : Problem while applying health for AS400: "+data.get("hostname")+" with resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
        }
        return data;
    }

    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

}
