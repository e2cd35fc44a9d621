/*
 * Collects size, count, line, content and modification-age data for a monitored file or folder.
 * getData takes one of four paths: remote WMI scripts or remote shell output when serversite is
 * "2", local shell commands on a non-Windows host, or local WMI scripts otherwise. Each path fills
 * one Hashtable whose exit_code1 and contentcount keys carry the status and message. insertvalues
 * turns that table into an AM_FILE or AM_DIR row, growth figures and thresholds, and fault turns
 * it into availability and health. thresholdobj is created in getData, so insertvalues and fault
 * rely on getData having run first on the same instance.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * getData returns null, so callers get results only through the rows, error records and threshold
 * calls made during the poll. The instance keeps per-poll state in fields such as startTime,
 * nextpoll, serversite, errmsg and thresholdobj, so one instance should not run two polls at the
 * same time.
 */
public class AMFileDataCollector implements AMMonitorInf {


    private static Log log=LogFactory.getLog("DataCollection.script");
    private String error_message="";
    public static HashMap process_mem=new HashMap();
    private int availabilityid=0;

    private int healthid=0;

    private int responsetimeid=0;

    private AMThresholdApplier thresholdobj=null;

    /**
     * These fields hold literal shell command text, not results. exit_command, "echo $?", is the
     * key under which the remote output carries the last exit status, and getData sets it and
     * exit_command1 again before each remote or Windows run.
     */
    private String exit_code="echo $?";
    private String exit_code2 ="echo $?2";
    private String exit_code3 ="echo $?3";

    private String errmsg="";

    private String serversite="1";

    /**
     * fault writes this value into the AM_ManagedObjectData row. At the end of getData it is set
     * to the elapsed milliseconds since startTime.
     */
    private double responseTime = 0;

    private int availability = 1;


    private String exit_command = "echo $?";
    private String exit_command1 = exit_command+1;
    private String exit_command2 = exit_command+2;

    /**
     * startTime is reset at the start of each getData call. nextpoll is then recomputed from it,
     * and both are passed to Constants.updateErrors as the error record's times. The 600000 ms
     * offset set here only matters if updateErrorsforMonitor runs before getData has ever run on
     * this instance.
     */
    private long startTime = System.currentTimeMillis();
    private long nextpoll = startTime + 600000l;
    /**
     * This timestamp goes into every AM_FILE, AM_DIR and AM_ManagedObjectData row and into every
     * threshold call. It is set once when the instance is created. The local variable of the same
     * name in getData does not change it, so all rows written by one instance share one
     * COLLECTIONTIME.
     */
    private long collectiontime=System.currentTimeMillis();

    private String contentvalue=null;

    public AMFileDataCollector() {

    }

    /**
     * The filedata map must hold timeout, resourceid, pollinterval and SubDirChk, or parsing or
     * unboxing throws before anything is stored. Content keys (content, MonStatus, RuleType,
     * fCheckType) and FileDirAge_* keys are optional. mtype chooses the file or directory
     * handling, and serversite chooses between the remote and local paths. Every branch ends by
     * calling insertvalues, and fault then runs once on the final filevalues table.
     */
    public HashMap getData(HashMap filedata) {
        String resourcetype=(String)filedata.get("type");
        AMLog.debug("Executing for resourcetype : "+resourcetype);
        AMConnectionPool cp = AMConnectionPool.getInstance();
        int health=5;
        // String.valueOf turns a missing key into the text "null", so a missing timeout makes
        // parseInt throw and ends the poll before any row is written.
        int timeout = Integer.parseInt(String.valueOf(filedata.get("timeout")));
        String url =  "";
        boolean unknown = false;
        long collectiontime = -1;
        // Checking whether the file name contains a $DATE format or not
        String LastModFile = "-1";
        int resourceid=Integer.parseInt(String.valueOf(filedata.get("resourceid")));
        String filename_path = (String) filedata.get("filename_path");
        FileDirUtil fdUtil = new FileDirUtil();
        // A path holding any of the tokens $YY, $D or $M is expanded by
        // FileDirUtil.replaceDateFormatPattern. The expanded path is written back into filedata so
        // that later reads of filename_path, and the remote script run, use the concrete name.
        // LastModFile records that name; otherwise it stays "-1".
        if(filename_path!=null && (filename_path.indexOf("$YY")!=-1 || filename_path.indexOf("$D")!=-1
                || filename_path.indexOf("$M") !=-1)){
            filename_path = fdUtil.replaceDateFormatPattern(filename_path);
            filedata.put("filename_path",filename_path);
            LastModFile = filename_path;
        }
        String filesize = null;
        String content = "";
        int MonStatus = -1;
        int FileDirAge_MonStatus = -1;
        String RuleType = "";
        String fileDirAge_timeUnit = null;
        int FCheckType = -1;
        int FileDirAge_ChangeType = -1;
        int FileDirAge_TimeLimit = -1;
        // Content-check settings are read only when a content key exists. Without one, MonStatus
        // and FCheckType stay -1 and content stays empty, and the later content branches then
        // raise no content alert.
        if(filedata.get("content")!=null){
            content = (String)filedata.get("content");
            MonStatus = Integer.parseInt(String.valueOf(filedata.get("MonStatus")));
            RuleType = (String)filedata.get("RuleType");
            FCheckType = Integer.parseInt(String.valueOf(filedata.get("fCheckType")));
        }
        // When no age check is configured these three values stay -1. The age-check decision
        // tables below only act when ChangeType and MonStatus are 0 or 1, so -1 turns the age
        // check off.
        if(filedata.get("FileDirAge_MonStatus")!=null){
            FileDirAge_MonStatus = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_MonStatus")));
            FileDirAge_ChangeType = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_ChangeType")));
            FileDirAge_TimeLimit = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_TimeLimit")));
            fileDirAge_timeUnit = (String)filedata.get("FileDirAge_TimeUnit");
        }
        // This is an unboxing cast, so SubDirChk must be present as an Integer. A value of 1 turns
        // on subdirectory counting in every path; any other value leaves the subdirectory count at
        // "-1".
        int subDirCntChk = (Integer)filedata.get("SubDirChk");
        String timeUnit = "";
        // Only "Minutes" and "Hours" get a localized unit label. Any other unit leaves timeUnit
        // empty, so the message shows only the number.
        if("Minutes".equals(fileDirAge_timeUnit)){
             timeUnit=FormatUtil.getString("am.webclient.fileDirAgeChk.mins.text");
        }else if("Hours".equals(fileDirAge_timeUnit)){
             timeUnit=FormatUtil.getString("am.webclient.fileDirAgeChk.hrs.text");
        }
        // The messages are built from the limit as it was set, before any conversion from hours.
        // For example, a 2-hour limit shows as "2" followed by the hours label, while the
        // comparison below uses 120 minutes.
        String timeLimitMsg = FileDirAge_TimeLimit +" "+timeUnit;
        String dirModErrMsg = FormatUtil.getString("am.webclient.script.fileDirCreated.text",new Object[]{timeLimitMsg});
        String dirNotModErrMsg = FormatUtil.getString("am.webclient.script.fileDirNotCreated.text",new Object[]{timeLimitMsg});
        String fileModErrMsg = FormatUtil.getString("am.webclient.script.fileModified.text",new Object[]{timeLimitMsg});
        String fileNotModErrMsg = FormatUtil.getString("am.webclient.script.fileNotModified.text",new Object[]{timeLimitMsg});
        String linuxDirModErrMsg = FormatUtil.getString("am.webclient.script.dirModified.text",new Object[]{timeLimitMsg});
        String linuxDirNotModErrMsg = FormatUtil.getString("am.webclient.script.dirNotModified.text",new Object[]{timeLimitMsg});
        // to get serverpath of folder ,we use to find folder type for remote
        String serverpath = (String) filedata.get("filename_path");
        String mtype=(String)filedata.get("mtype");
        String lineCnt = "0";
        String prevMOD = "";
        // For files, the newest stored row gives the previous modified time and, only when
        // FCheckType is 0, the previous line count. Both go into ContentChk so the WMI script can
        // compare against the last poll, and prevMOD also feeds findMODDiff. When no row exists,
        // lineCnt stays "0" and prevMOD stays empty.
        if(mtype!=null && mtype.equals("file")){
            ResultSet rs = null;
            try {
                String query = "select LINECOUNT,MODIFIEDTIME from AM_FILE where RESOURCEID=" + resourceid + " order by COLLECTIONTIME desc";
                // The query is passed through DBQueryUtil.getTopNValues with a limit of 1, and
                // only the first row of the result is read.
                query = DBQueryUtil.getTopNValues(query,1);
                rs = cp.executeQueryStmt(query);
                if (rs.next()) {
                    if (FCheckType == 0) {
                        lineCnt = rs.getString("LINECOUNT");
                    }
                    prevMOD = rs.getString("MODIFIEDTIME");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
        int i=0;
        int j=0;
        int x=0;
        String fmod="0";
        String fsizeval=null;
        String dirsize=null;
        String filescount=null;
        String subDirCount = null;
        int sdirCount=0;
        // These command strings are not run here. The remote-shell branch uses them only as keys
        // into the output Hashtable returned by remoteexecute, so their text must match the keys
        // in that output exactly. dsize and sdcount are built from serverpath before any later
        // trimming of that variable.
        String dsize="du -s "+serverpath;
        String fcount="find "+serverpath+" -type f | wc -l";
        String sdcount = "find "+serverpath+" -type d | wc -l";
        // dirMod is the GNU stat form, with a "%y" timestamp. unixDirModCmd is the BSD-style "stat
        // -l -t" form, with a fixed "yyyy/mm/dd+HH:MM:SS" layout. The directory branch uses the
        // second only when the first reports a "stat:" error.
        String dirMod = "stat "+filename_path+" --printf='%y\n'" ;
        String unixDirModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' "+filename_path ;
        startTime = System.currentTimeMillis();
        long pollinterval = Long.parseLong(String.valueOf(filedata.get("pollinterval")));

        // pollinterval is given in seconds. For example, a value of 300 puts nextpoll 300000 ms
        // after startTime, and that time goes into the error records written during this poll.
        nextpoll = startTime+(pollinterval*1000);

        Hashtable filevalues=new Hashtable();
        int index=0;
        AMScriptDataCollector amscript=new AMScriptDataCollector();
        long exit_collection[]=new long[2];
        serversite=(String)filedata.get("serversite");
        Hashtable output=new Hashtable();
        Hashtable fileData=new Hashtable();
        Hashtable fcontent=new Hashtable();
        String mmode=(String)filedata.get("monitoringmode");
        String hostname=(String)filedata.get("hostname");
        String username=(String)filedata.get("username");
        String pwd      =(String)filedata.get("password");
        String args=(String)filedata.get("filename_path");
        String displayName = (String) filedata.get("displayname");
        // These are the arguments for filestatistics.vbs, added in a fixed order: the timeout
        // properties, the content text, RuleType, the previous line count, the previous modified
        // time, the display name and the install root. Changing the order changes what each
        // position means to the script.
        Vector ContentChk = new Vector();
        Properties pr = new Properties();
        pr.setProperty("timeout", String.valueOf(timeout));
        ContentChk.add(pr);
        ContentChk.add(content);
        ContentChk.add(RuleType);
        ContentChk.add(lineCnt);
        ContentChk.add(prevMOD);
        ContentChk.add(displayName);
        String rootdir = NmsUtil.AIM_ROOT;
        ContentChk.add(rootdir);
        thresholdobj=new AMThresholdApplier();
        WMIDataCollector wmi=new WMIDataCollector();
        String fileunit="";
        String dirunit="";
        // If either lookup throws, the unit stays empty. The directory scaling then falls through
        // to its default branch, and file scaling divides by 1024, which is the same as KB.
        try
        {
       fileunit=AMAutomaticPortChanger.getFileUnit();
       dirunit=AMAutomaticPortChanger.getDirUnit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

         // serversite "2" selects remote collection. WMI mode runs VBScript files through
         // WMIDataCollector, and any other mode reads the output of shell commands run by
         // AMScriptDataCollector.remoteexecute.
         if(serversite.equals("2")){
            Properties op=new Properties();
            Properties op1=new Properties();
            Properties op2=new Properties();
            Properties op3=new Properties();
            Properties op4 = new Properties();

            exit_command="echo $?";
            exit_command1=exit_command+1;
            if(mmode!=null && mmode.equals("WMI")){
                if(mtype!=null && mtype.equals("directory")){
                    // Each backslash is doubled before the path goes to the WMI script. For
                    // example, C:\logs becomes C:\\logs.
                    args = StrUtil.findReplace(args,"\\","\\\\");
                    System.out.println("the timeout passed from datacollection:"+timeout);
                    Properties pr1 = new Properties();
                    pr1.setProperty("timeout", String.valueOf(timeout));
                    Vector v = new Vector();
                    v.add(pr1);
                    v.add(subDirCntChk);
                    output=wmi.getFileData(hostname,username,pwd,args,v,"directorysize.vbs");
                    // A non-null ErrorMsg from the script means nothing was collected. A row is
                    // stored with size 0, counts of -1 and exit code "3", and the script's text
                    // becomes the message.
                    if(output.get("ErrorMsg")!=null){
                        String msg=(String)output.get("ErrorMsg");
                        System.out.println("Error message from WMI Datacollector:"+output.get("ErrorMsg"));
                        filevalues.put("exit_code1","3");
                        filevalues.put("dirsize","0");
                        filevalues.put("fcount","-1");
                        filevalues.put("sdcount","-1");
                        filevalues.put("Mod","0");
                        filevalues.put("mtype",mtype);
                        filevalues.put("contentcount",msg);
                        filevalues.put("url",url);
                        insertvalues(resourceid,filevalues);
                    }else{
                        Properties ds=new Properties();
                        String dirExists = null;
                        // The script may report DirExists either as a nested Properties holding
                        // the flag or as a plain String, so both shapes are accepted. Only the
                        // exact text "true" counts as existing.
                        if(output.get("DirExists")!=null && output.get("DirExists").getClass().getName().equals("java.util.Properties")){
                            ds= (Properties)output.get("DirExists");
                            dirExists= (String)ds.get("DirExists");
                        }else{
                            dirExists= (String)output.get("DirExists");
                        }
                        if(dirExists!=null && dirExists.equals("true")){
                            try{
                                String sdcnt = "-1";
                                op=(Properties)output.get("size");
                                op1=(Properties)output.get("File Count");
                                // The subdirectory count is read only when counting is enabled.
                                // Otherwise sdcnt stays "-1", and insertvalues stores that value.
                                if(subDirCntChk==1){
                                    op2=(Properties)output.get("SubDirectory Count");
                                    sdcnt =(String)op2.get("SubDirectory Count");
                                }
                                String currentMod = "0";
                                if(output.get("LastModifiedDate")!=null){
                                    op3 = (Properties)output.get("LastModifiedDate");
                                    currentMod = (String)op3.get("LastModifiedDate");
                                }
                                int fileAgeMinutes = 0;
                                boolean ageChkOutputExists = false;
                                if(output.get("fileAgeMinutes")!=null){
                                    op4= (Properties)output.get("fileAgeMinutes");
                                    if(op4.getProperty("fileAgeMinutes")!=null) {
                                        fileAgeMinutes=  Integer.parseInt(op4.getProperty("fileAgeMinutes"));
                                        ageChkOutputExists = true;
                                    }
                                }
                                // The script's size is taken as bytes and scaled to dirunit. An
                                // unrecognized unit falls back to MB. For example, 5242880 with
                                // unit MB becomes 5.0, and 1536 with unit KB becomes 1.5.
                                double drsize= Double.parseDouble((String)op.getProperty("size"));
                                AMLog.debug("dirunit :"+dirunit);
                                if(!dirunit.equalsIgnoreCase("Bytes")){
                                    if(dirunit.equalsIgnoreCase("KB"))
                                        drsize = (double)drsize/(double)1024;
                                    else if(dirunit.equalsIgnoreCase("MB"))
                                        drsize = (double)drsize/((double)1024*(double)1024);
                                    else if(dirunit.equalsIgnoreCase("GB"))
                                        drsize = (double)drsize/((double)1024*(double)1024*(double)1024);
                                    else
                                        drsize = (double)drsize/((double)1024*(double)1024);   //MB default value
                                }
                                filevalues.put("dirsize", formatTo2dec(drsize));
                                filevalues.put("fcount",(String)op1.get("File Count"));
                                filevalues.put("sdcount",sdcnt);
                                filevalues.put("Mod",currentMod);
                                filevalues.put("mtype",mtype);
                                filevalues.put("url",url);
                                // The time limit is converted to minutes because the script
                                // reports the age in minutes. For example, a 2-hour limit becomes
                                // 120. The conversion happens once, in whichever branch runs.
                                if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                                }
                                boolean dirModified = false; // true => Directory is modified ,false => not modified
                                // The item counts as modified when its age is within the limit.
                                // For example, an age of 30 minutes with a 60-minute limit is
                                // modified, and 90 minutes is not. Without an age figure from the
                                // script, dirModified stays false and no age branch can match.
                                if(ageChkOutputExists){
                                     if(fileAgeMinutes<=FileDirAge_TimeLimit){
                                        dirModified = true;
                                     }else{
                                        dirModified = false;
                                     }
                                }
                                AMLog.debug("flagVal :"+dirModified+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);
                                // Together these four branches raise exit code "4" exactly when
                                // dirModified equals (ChangeType != MonStatus). For example,
                                // ChangeType 1 with MonStatus 0 alerts on a recent change, and
                                // ChangeType 1 with MonStatus 1 alerts when no change happened.
                                // Any other case stores code "0" and a single-space message.
                                if((ageChkOutputExists && dirModified == true) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirModErrMsg);
                                }else if((ageChkOutputExists && dirModified == false) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirNotModErrMsg);
                                }
                                else if((ageChkOutputExists && dirModified == false) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirNotModErrMsg);
                                }
                                else if((ageChkOutputExists && dirModified==true) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirModErrMsg);
                                }else{
                                   filevalues.put("exit_code1", "0");
                                   filevalues.put("contentcount"," ");
                                }
                                insertvalues(resourceid,filevalues);
                            }catch(Exception ee){
                                System.out.println("Exception with WMI remote folder datacollection");
                                System.out.println("Resourceid:"+resourceid);
                                System.out.println("Serverpath:"+args);
                                System.out.println("the output from WMI:"+output);
                                ee.printStackTrace();
                            }
                        }else{
                            // A missing directory is stored with exit code "2". For directories,
                            // fault turns that into unavailable with the folder-not-found text.
                            filevalues.put("dirsize",Double.parseDouble("0"));
                            filevalues.put("fcount","-1");
                            filevalues.put("exit_code1","2");
                            filevalues.put("contentcount","Directory does not exist");
                            filevalues.put("mtype",mtype);
                            filevalues.put("url",url);
                            insertvalues(resourceid,filevalues);
                        }
                    }
                }else if(mtype.equals("file")){
                    args = StrUtil.findReplace(args,"\\","\\\\");
                    Properties fs=new Properties();
                    Properties cm = new Properties();
                    output=wmi.getFileData(hostname,username,pwd,args,ContentChk,"filestatistics.vbs");
                    String fileExists=null;
                    AMLog.debug("Output from remote machine is :"+output);
                    if(output.get("ErrorMsg")!=null){
                        String msg=(String)output.get("ErrorMsg");
                        System.out.println("Error message from WMI Datacollector:"+output.get("ErrorMsg"));
                        // The script's error text "2" is turned into exit code "1" and a readable
                        // message, just as an explicit "does not exist" error is. Any other script
                        // error becomes exit code "4", which fault turns into unavailable with the
                        // script's text.
                        if(msg.equals("2")){
                            filevalues.put("exit_code1","1");
                            msg = "File does not exist";
                        }else if(msg.contains("File/Directory does not exist")){
                            filevalues.put("exit_code1","1");
                        }else{
                            filevalues.put("exit_code1","4");
                        }
                        // fsize must be a Double, because insertvalues unboxes it with a cast
                        // before its first try block.
                        filevalues.put("fsize",(double)0);
                        filevalues.put("mod","0");
                        filevalues.put("mtype",mtype);
                        filevalues.put("contentcount",msg);
                        filevalues.put("linescount",  "0");
                        insertvalues(resourceid,filevalues);
                    }else{
                        if(output.get("FileExists")!=null && output.get("FileExists").getClass().getName().equals("java.util.Properties")){
                            fs = (Properties)output.get("FileExists");
                            fileExists = (String)fs.get("FileExists");
                        }else{
                            fileExists = (String)output.get("FileExists");
                        }
                        if(fileExists!=null && fileExists.equals("true")){
                            try{
                                op=(Properties)output.get("Size");
                                op2=(Properties)output.get("lineCount");
                                // With a wildcard path, the script reports which file it actually
                                // read. That name goes into the lastmodfile column instead of the
                                // expanded pattern.
                                if((args.indexOf("*")!=-1) && output.get("FileName")!=null){
                                   op3 = (Properties)output.get("FileName");
                                   LastModFile = (String)op3.get("FileName");
                                }
                                String lineCount = "";
                                String currentMod = "0";
                                if(output.get("Mod")!=null){
                                    op1=(Properties)output.get("Mod");
                                    currentMod =(String)op1.get("Mod");
                                }
                                // When the script reports no line count, the count from the
                                // previous row is stored again, so the line-count history does not
                                // drop to zero.
                                if(output.get("lineCount")!=null){
                                    lineCount=(String)op2.get("lineCount");
                                }else {
                                    lineCount = lineCnt;
                                }
                                boolean ageChkOutputExists = false;
                                int fileAgeMinutes = 0;
                                 if(output.get("fileAgeMinutes")!=null){
                                    op4= (Properties)output.get("fileAgeMinutes");
                                    if(op4.getProperty("fileAgeMinutes")!=null) {
                                        fileAgeMinutes=  Integer.parseInt(op4.getProperty("fileAgeMinutes"));
                                        ageChkOutputExists = true;
                                    }
                                }
                                double flsize= Double.parseDouble((String)op.getProperty("Size"));
                                 // A null or unknown file unit divides by 1024, so the value is in
                                 // KB. For example, 2048 bytes becomes 2.0 under both KB and an
                                 // unknown unit, and 0.0 after two-decimal rounding under GB.
                                 if(fileunit!=null){
                                  if(!fileunit.equalsIgnoreCase("Bytes"))
                                  {
                                      if(fileunit.equalsIgnoreCase("KB"))
                                        flsize = (double)flsize/(double)1024;
                                      else if(fileunit.equalsIgnoreCase("MB"))
                                        flsize = (double)flsize/((double)1024*(double)1024);
                                      else if(fileunit.equalsIgnoreCase("GB"))
                                        flsize = (double)flsize/((double)1024*(double)1024*(double)1024);
                                      else
                                        flsize = (double)flsize/(double)1024;
                                  }
                                }
                                else{
                                    flsize = (double)flsize/(double)1024;
                                }
                                filevalues.put("fsize", formatTo2dec(flsize));
                                filevalues.put("mod", currentMod);
                                filevalues.put("linescount",  lineCount);
                                filevalues.put("mtype",mtype);
                                filevalues.put("lastmodfile",LastModFile);
                                String conMatch = "";
                                // The script's contentmatch text decides the content alert below.
                                // When the script also wrote a file of matched lines, url becomes
                                // an HTML link to it under Debug-Info/FileMonitor/<display name>.
                                if(output.get("contentmatch")!=null && (content!="" || content!=null)){
                                    cm = (Properties)output.get("contentmatch");
                                    conMatch =(String)cm.get("contentmatch");
                                    Properties fcp = new Properties();
                                    String filecreatedPath = "";
                                    if(output.get("outputFileCreated")!=null){
                                        fcp = (Properties)output.get("outputFileCreated");
                                        filecreatedPath = (String)fcp.get("outputFileCreated");
                                        GenURLForHTML gen = new  GenURLForHTML ();
                                        url = "<br><a class=\"resourcename\" href='"+GenURLForHTML.getServerUrl()+"/Debug-Info/FileMonitor/"+displayName+"/"+filecreatedPath+"'"+ "target=_blank>" + FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text");
                                    }
                                }
                                if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                                }
                                boolean fileAgeCheck = false; // true => File is modified, false => File is not modified
                                if(ageChkOutputExists) {
                                    if(fileAgeMinutes<=FileDirAge_TimeLimit){
                                        fileAgeCheck = true;
                                    }else{
                                        fileAgeCheck = false;
                                    }
                                }
                                 StringBuilder sb = new StringBuilder();
                                 // With MonStatus 1, the script text "not matched" raises an
                                 // alert. With MonStatus 0, text holding "The content(s)" raises
                                 // an alert and attaches the link. Otherwise the exit code is "0"
                                 // so far, and the age check below may still raise it to "4".
                                 if((conMatch != "" && conMatch.indexOf("not matched")!=-1) && MonStatus==1){
                                      filevalues.put("exit_code1", "4");
                                      sb.append(fdUtil.conNotMatchedMsg(RuleType));
                                 }else if((conMatch != "" && conMatch.indexOf("The content(s)")!=-1) && MonStatus==0){
                                      filevalues.put("exit_code1", "4");
                                      filevalues.put("url", url);
                                      sb.append(FormatUtil.getString(conMatch));
                                 }else{
                                     filevalues.put("exit_code1", "0");
                                 }
                                // The age-check table works as in the directory branch. Its
                                // message is appended to any content message, joined by the
                                // localized "and" text, so one poll can report both problems in
                                // one string.
                                if((ageChkOutputExists && fileAgeCheck == true) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                    sb.append(fileModErrMsg);
                                }else if((ageChkOutputExists && fileAgeCheck == false) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                    sb.append(fileNotModErrMsg);
                                }
                                else if((ageChkOutputExists && fileAgeCheck == false) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                    filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                    sb.append(fileNotModErrMsg);
                                }
                                else if((ageChkOutputExists && fileAgeCheck==true) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                   filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                   sb.append(fileModErrMsg);
                                }else{
                                    sb.append("");
                                }
                                filevalues.put("contentcount",sb.toString());
                                insertvalues(resourceid,filevalues);
                            }catch(Exception e){
                                filevalues.put("contentcount","Unable to collect data for Directory Size");
                                System.out.println("Exception with WMI remote file datacollection");
                                System.out.println("Resourceid:"+resourceid);
                                System.out.println("Serverpath:"+args);
                                System.out.println("the output from remote WMI:"+output);
                                e.printStackTrace();
                            }
                        }else{
                            // A missing file gets exit code "1", which fault turns into
                            // unavailable with the file-not-found text. mtype is put back to the
                            // real type before the insert, because insertvalues chooses the table
                            // by this key.
                            AMLog.debug("File not exists---->:"+fileExists);
                            filevalues.put("mtype","0");
                            filevalues.put("fsize",Double.parseDouble("0"));
                            filevalues.put("mod","0");
                            filevalues.put("content", " ");
                            filevalues.put("contentcount","File does not exist");
                            filevalues.put("url",url);
                            filevalues.put("exit_code1","1");
                            filevalues.put("mtype",mtype);
                            insertvalues(resourceid,filevalues);
                        }
                    }
                }
            }else{
                // The shell defaults to "/sh" and error_status to "-1". If the remote output holds
                // no exit-status key, the check below fails and the poll is stored as missing or
                // failed.
                String shell="/sh";
                String error_status="-1";
                String curDateCmd = "date '+%Y/%m/%d %T'";  // Command to get the current date
                if(mtype.equals("file")){
                    boolean fileNotFound=false;
                    int linesinc=0;
                    // When a content check is configured, these flags are copied into filedata so
                    // that remoteexecute can include the content and check type in its run.
                    if(filedata.get("content")!=null){
                        filedata.put("content",content);
                        filedata.put("checkcontent","true");
                        filedata.put("fileCheckType",FCheckType);
                    }
                    String contentmatch=null;
                    String conmatched="";
                    String message="";
                    // The returned Hashtable maps each command's text to a Vector of its output
                    // lines. It may also hold a "failure" String when login or connection failed.
                    output=amscript.remoteexecute(filedata,resourceid,timeout);
                    AMLog.debug("output for remote linux file :"+output);
                    // A csh login shell reports the exit status through "echo $status". Otherwise
                    // the value under the "echo $?" key is used. Only a trimmed "0" lets
                    // collection go on.
                    if(output.get("echo $status")!=null){
                        shell=((String)(((Vector)output.get("echo $SHELL")).get(0))).trim();
                        if(shell.indexOf("/csh")!=-1){
                         error_status=((String)(((Vector)output.get("echo $status")).get(0))).trim();
                        }
                    }else if(output.get(exit_command)!=null){
                        error_status=((String)(((Vector)output.get(exit_command)).get(0))).trim();
                    }
                    // More than one output entry plus a zero exit status means the remote commands
                    // ran. Anything else goes to the not-found or failure branch.
                    if(output.size()>1 && error_status.equals("0")){


                        // For a wildcard path, "ls -t ... | head -1" gives the newest matching
                        // file. serverpath is replaced by that name, so every key built afterwards
                        // refers to it.
                        String lastModFileCmd = "ls -t "+serverpath+" | head -1";
                        if(output.get(lastModFileCmd)!=null){
                            LastModFile=((String)(((Vector)output.get(lastModFileCmd)).lastElement())).trim();
                            AMLog.debug("lastModFile for pattern file is :"+LastModFile);
                            serverpath = LastModFile;
                        }
                        // This takes the first output line of wc -l that names the path, and keeps
                        // the text before the first space. For example, "120 /var/log/app.log"
                        // becomes "120". An error such as "wc: /x: No such file" becomes "wc:",
                        // which marks the file as not found.
                        String line = "wc -l "+serverpath;
                        Vector lines = (Vector)output.get(line);
                        String licount = "0";
                        for(int kj=0;kj<lines.size();kj++){
                            if(((String)lines.get(kj)).indexOf(serverpath)!=-1){
                                licount=((String)lines.get(kj)).trim();
                                break;
                            }
                        }
                        if(licount.indexOf("Permission denied")!=-1){
                            message="Permission denied";
                        }else{
                            licount = licount.substring(0,licount.indexOf(" ")).trim();
                        }
                        if(licount.indexOf("wc:")!=-1){
                            fileNotFound=true;
                            licount="0";
                        }
                        int linecnt=0;
                        try{
                            // With FCheckType 0, only lines added since the last stored count are
                            // searched. For example, a previous count of 100 and a current count
                            // of 130 gives 30. A count that did not grow, such as 80 after 100,
                            // falls back to the whole current count of 80.
                            if(FCheckType==0){
                                HashMap getvaluem = new HashMap();
                                getvaluem=getTopFileLinecountAndSize(resourceid,1);
                                // getTopFileLinecountAndSize stores rows under Integer keys, 0
                                // being the newest, so get(0) here uses an Integer key, not a
                                // String.
                                if(((Properties)getvaluem.get("flinecnt")).get(0) !=null){
                                     linecnt=Integer.parseInt((String)(((Properties)getvaluem.get("flinecnt")).get(0))) ;
                                     linesinc=Integer.parseInt(licount)-linecnt;
                                }

                                if(linesinc<=0){
                                    linesinc=Integer.parseInt(licount);
                                }
                            }else{
                                linesinc=Integer.parseInt(licount);
                            }
                        }catch(Exception ex){
                            filevalues.put("mtype",mtype);
                            filevalues.put("fsize",(double)0);
                            filevalues.put("mod","0");
                            filevalues.put("linescount","0");
                            filevalues.put("contentcount","Unable to collect data for LinesCount ");
                            filevalues.put("url",url);
                            filevalues.put("exit_code1","1");
                            filevalues.put("serversite","2");
                            insertvalues(resourceid,filevalues);
                            AMLog.debug("Exception with CLI remote file datacollection");
                            AMLog.debug("Resourceid:"+resourceid);
                            AMLog.debug("Serverpath:"+serverpath);
                            AMLog.debug("the output from remote CLI:"+output);
                        }
                        String curdate="";
                        try{
                            // The remote date output uses the same "yyyy/mm/dd HH:MM:SS" layout as
                            // the stored modification time. Any fractional part is cut off, so
                            // findMODDiff compares two strings in the same format.
                            if(output.get(curDateCmd)!=null){
                                curdate=((String)(((Vector)output.get(curDateCmd)).lastElement())).trim();
                                if(curdate.indexOf(".")!=-1){
                                    curdate = curdate.substring(0,curdate.indexOf("."));
                                }
                            }
                        }catch(Exception modEx){
                            filevalues.put("mtype",mtype);
                            filevalues.put("fsize",(double)0);
                            filevalues.put("mod","0");
                            filevalues.put("linescount", "0");
                            filevalues.put("contentcount", "Unable to collect data for current Date ");
                            filevalues.put("url",url);
                            filevalues.put("exit_code1","1");
                            filevalues.put("serversite","2");
                            insertvalues(resourceid,filevalues);
                            AMLog.debug("Exception with CLI remote file datacollection");
                            AMLog.debug("Resourceid:"+resourceid);
                            AMLog.debug("Serverpath:"+serverpath);
                            AMLog.debug("the output from remote CLI:"+output);
                        }
                        String fileLastModDate = "0";
                        // The GNU stat form is read first. If it reports "stat:", the BSD-style
                        // form is read instead. If that also fails, statCmdExists becomes false,
                        // and the date is taken later from the ls -l line.
                        String fileModCmd = "stat "+serverpath+" --printf='%y\n'" ;
                        String unixfileModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' "+serverpath ;
                        boolean statCmdExists = true;
                        try{
                            if(output.get(fileModCmd)!=null || output.get(unixfileModCmd)!=null){
                                fileLastModDate = ((String)(((Vector)output.get(fileModCmd)).lastElement())).trim();
                                if(fileLastModDate.indexOf("stat:")!=-1){
                                    String statOp = ((String)(((Vector)output.get(unixfileModCmd)).lastElement())).trim();
                                    if(statOp.indexOf("stat:")!=-1){
                                        statCmdExists = false;
                                    }else{
                                        // The BSD-style output ends with the file name after a
                                        // space. The 19 characters before that last space are the
                                        // "yyyy/mm/dd+HH:MM:SS" field, and "+" is then replaced by
                                        // a space.
                                        index = statOp.lastIndexOf(" ");
                                        fileLastModDate=statOp.substring((index-19),index);
                                        AMLog.debug("fileLastModDate in remote linux :"+fileLastModDate);
                                        fileLastModDate = StrUtil.findReplace(fileLastModDate,"+"," ");
                                        statCmdExists = true;
                                    }
                                }
                                if(statCmdExists){
                                    // GNU stat prints "yyyy-mm-dd HH:MM:SS.fraction zone". Cutting
                                    // at the first "." and turning "-" into "/" leaves "yyyy/mm/dd
                                    // HH:MM:SS", which matches the date command's output.
                                    if(fileLastModDate.indexOf(".")!=-1){
                                        fileLastModDate = fileLastModDate.substring(0,fileLastModDate.indexOf("."));
                                    }
                                    if(fileLastModDate.indexOf("-")!=-1){
                                            fileLastModDate = StrUtil.findReplace(fileLastModDate,"-","/");
                                    }
                                }
                                AMLog.debug("fileLastMod before :"+fileLastModDate);
                            }
                        }catch(Exception modEx){
                            filevalues.put("mtype",mtype);
                            filevalues.put("fsize",(double)0);
                            filevalues.put("mod","0");
                            filevalues.put("linescount","0");
                            filevalues.put("contentcount","Unable to collect data for File Modified Date ");
                            filevalues.put("url",url);
                            filevalues.put("exit_code1","1");
                            filevalues.put("serversite","2");
                            insertvalues(resourceid,filevalues);
                            AMLog.debug("Exception with CLI remote file datacollection");
                            AMLog.debug("Resourceid:"+resourceid);
                            AMLog.debug("Serverpath:"+serverpath);
                            AMLog.debug("the output from remote CLI:"+output);
                            // After storing the failure row, this calls fault at once. fault runs
                            // again at the end of getData, so this poll can produce two
                            // availability rows.
                            fault(resourceid,filevalues);
                        }
                        AMLog.debug("curdate :"+curdate+"\t fileLastMod :"+fileLastModDate);
                        String contentcount=null;
                        String ccontent =null;
                        String contentline = null;
                        // Matched lines of all the contents, used to build the link to the matches
                        Vector mulContent = new Vector();

                        int noOfContents = 0;
                        boolean flag = false;
                        int cc=0;

                        // The content search below runs only while conChkFlag is true. When stat
                        // failed, the flag keeps its default of true, so content is still
                        // searched.
                        boolean conChkFlag = true;  // true => No change ,false => change
                        if(statCmdExists) {
                            conChkFlag = fdUtil.findMODDiff(prevMOD,fileLastModDate,0);
                        }
                        if(conChkFlag){
                            // Content is searched only when a content setting exists, is not
                            // empty, and linesinc is above zero.
                            if(filedata.get("content")!=null && !((String)filedata.get("content")).equals("") && linesinc >0){
                                content = (String)filedata.get("content");
                                // A comma-separated setting is checked one token at a time.
                                // noOfContents counts the tokens seen so far, cc counts the tokens
                                // that matched, and conmatched collects the matched tokens,
                                // separated by commas, for the message.
                                if(content.indexOf(",")!=-1){
                                    StringTokenizer st = new StringTokenizer(content,",");
                                    while(st.hasMoreTokens()){
                                        ccontent = st.nextToken();
                                        noOfContents++;
                                        // This command text is the output key for "tail -N file |
                                        // grep -in 'token'". That command prints the numbered,
                                        // case-insensitive matches among the last linesinc lines,
                                        // and those lines are collected for the link built by
                                        // createData.
                                        contentline = "tail -"+linesinc+" "+serverpath+" |grep -in '"+ccontent+"'";
                                        if((Vector)output.get(contentline)!=null){
                                            Vector data = (Vector)output.get(contentline);

                                            for(int z=0;z<data.size();z++){
                                                mulContent.add(data.get(z));
                                            }
                                        }
                                        contentmatch="tail -"+linesinc+" "+serverpath+" |grep -in '"+ccontent+"' | wc -l";
                                        if(output.get(contentmatch)!=null){
                                            contentcount=((String)(((Vector)output.get(contentmatch)).lastElement())).trim();
                                            try{
                                                 // Rule "All" needs every token to match. Once cc
                                                 // falls behind noOfContents, the flag is cleared and
                                                 // the loop stops. For example, with "error,fatal"
                                                 // and only error found, the second token leaves cc
                                                 // at 1 and noOfContents at 2.
                                                 if(RuleType!=null && RuleType.equals("All")){
                                                    if(Integer.parseInt(contentcount)>0){
                                                        if(cc >=1){
                                                            conmatched +=",";
                                                        }
                                                        conmatched +=ccontent;
                                                        cc=cc+1;
                                                        flag=true;
                                                    }else if(contentcount.indexOf("Permission denied")!=-1){
                                                        message="Permission denied";
                                                        licount="0";
                                                    }
                                                    if(noOfContents!=cc){
                                                        flag=false;
                                                        break;
                                                    }
                                                }else if(RuleType!=null && (RuleType.equals("1") || RuleType.equals("2") ||
                                                        RuleType.equals("3") || RuleType.equals("4"))){
                                                    if(Integer.parseInt(contentcount)>0){
                                                        if(cc >=1){
                                                            conmatched +=",";
                                                        }
                                                        conmatched +=ccontent;
                                                        cc++;
                                                    }else if(contentcount.indexOf("Permission denied")!=-1){
                                                        message="Permission denied";
                                                        licount="0";
                                                    }
                                                    if(RuleType.equals("1")){
                                                        if(cc>=1){
                                                            flag=true;
                                                        }else {
                                                            flag=false;
                                                        }
                                                    }if(RuleType.equals("2")){
                                                        if(cc>=2){
                                                            flag=true;
                                                        }else {
                                                            flag=false;
                                                        }
                                                    }if(RuleType.equals("3")){
                                                        if(cc>=3){
                                                            flag=true;
                                                        }else {
                                                            flag=false;
                                                        }
                                                    }if(RuleType.equals("4")){
                                                        if(cc>=4){
                                                            flag=true;
                                                        }else {
                                                            flag=false;
                                                        }
                                                    }
                                                }
                                                AMLog.debug("ccontent :"+ccontent+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
                                            }catch(Exception nfe){
                                                System.out.println("Problem in Content Match");
                                                contentcount="0";
                                                message=" ";
                                                nfe.printStackTrace();
                                            }
                                        }
                                    }
                                    // Matches from all tokens are turned into one link. The link
                                    // is stored only when an alert for matched content is raised
                                    // below.
                                    url = createData(mulContent,displayName,hostname,content,FCheckType,serverpath,resourceid,6008);
                                } else {
                                    // With a single token, the link and count are built only when
                                    // the grep output key exists. Otherwise flag stays false and
                                    // contentcount stays null.
                                    contentline = "tail -"+linesinc+" "+serverpath+" |grep -in '"+content+"'";
                                    Vector mulContent1 = new Vector();
                                    if((Vector)output.get(contentline)!=null){
                                        mulContent1 = (Vector)output.get(contentline);
                                        url = createData(mulContent1,displayName,hostname,content,FCheckType,serverpath,resourceid,6008);
                                        contentmatch="tail -"+linesinc+" "+serverpath+" |grep -in '"+content+"' | wc -l";
                                        contentcount = ((String)(((Vector)output.get(contentmatch)).lastElement())).trim();
                                        try{
                                            if(Integer.parseInt(contentcount)>0){
                                                flag=true;
                                                conmatched = content +"";
                                            }else if(contentcount.indexOf("Permission denied")!=-1){
                                                message="Permission denied";
                                                licount="0";
                                            }else{
                                               flag = false;
                                            }
                                        }catch(Exception nfe){
                                            System.out.println("Problem in Content Match");
                                            contentcount="0";
                                            message=" ";
                                            nfe.printStackTrace();
                                        }
                                        AMLog.debug("ccontent :"+content+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
                                    }
                                }
                            }else{
                                // When there is no content to check, or no new lines, only a
                                // "Permission denied" line count is turned into a message. Any
                                // other case leaves a single-space message.
                                contentcount="0";
                                if(licount.indexOf("Permission denied")!=-1){
                                    licount="0";
                                    message="Permission denied";
                                }else{
                                    System.out.println("Exception with CLI remote file datacollection");
                                    System.out.println("Resourceid:"+resourceid);
                                    System.out.println("Serverpath:"+serverpath);
                                    System.out.println("the output from remote CLI:"+output);
                                    message=" ";
                                }
                            }
                        }

                        String fsize="ls -l "+serverpath;

                        Vector v=(Vector)output.get(fsize);

                        if(v!=null){
                            for(int ij=0;ij<v.size();ij++){
                                // This picks the first ls -l output line that contains the path
                                // but is not the echoed command itself.
                                if(((String)v.get(ij)).indexOf(serverpath)!=-1 && ((String)v.get(ij)).indexOf("ls -l")==-1){
                                    fsizeval=(String)v.get(ij);
                                    break;
                                }
                            }
                        }
                        // Without stat, the modification time is the 12-character date-and-time
                        // field that ls -l prints just before the file name.
                        if(!statCmdExists){
                            try{
                                index = fsizeval.lastIndexOf(" ");
                                fileLastModDate=fsizeval.substring((index-12),index);
                            }catch(Exception modEx){
                                filevalues.put("mtype",mtype);
                                filevalues.put("fsize",(double)0);
                                filevalues.put("mod","0");
                                filevalues.put("linescount", "0");
                                filevalues.put("contentcount","Unable to collect data for File Modified Date ");
                                filevalues.put("url",url);
                                filevalues.put("exit_code1","3");
                                insertvalues(resourceid,filevalues);
                                fault(resourceid,filevalues);
                            }
                        }
                        // The fifth whitespace-separated field of an ls -l line is the size. For
                        // example, "-rw-r--r-- 1 owner group 2048 ..." gives 2048. Error text such
                        // as "No such file" in that place sets the size to 0 and marks the file as
                        // not found.
                        StringTokenizer st = new StringTokenizer(fsizeval," ");
                        i=0;
                        while(st.hasMoreTokens()){
                            String fs = st.nextToken();
                            ++i;
                            if(i==5){
                                filesize=fs;
                                if(filesize.indexOf("file")!=-1 || filesize.indexOf("No")!=-1 ){
                                    filesize="0";
                                    fileNotFound=true;
                                }
                                break;
                            }

                        }
                        try{
                            double flsize;
                            flsize=Double.parseDouble(filesize);
                            if(fileunit!=null)
                            {
                                if(!fileunit.equalsIgnoreCase("Bytes"))
                                 {
                                   if(fileunit.equalsIgnoreCase("KB"))
                                   flsize = (double)flsize/(double)1024;
                                   else if(fileunit.equalsIgnoreCase("MB"))
                                       flsize = (double)flsize/((double)1024*(double)1024);
                                   else if(fileunit.equalsIgnoreCase("GB"))
                                       flsize = (double)flsize/((double)1024*(double)1024*(double)1024);
                                   else
                                   flsize = (double)flsize/(double)1024;
                                 }
                            }
                            else
                            {
                                flsize = (double)flsize/(double)1024;
                            }
                            flsize =formatTo2dec(flsize);
                            filevalues.put("mtype",mtype);
                            filevalues.put("fsize", flsize);
                            filevalues.put("mod", fileLastModDate);
                            filevalues.put("linescount", licount);
                            filevalues.put("lastmodfile",LastModFile);
                            if(content!=null){
                                filevalues.put("content",content);
                            }else{
                                filevalues.put("content"," ");
                            }
                            filevalues.put("serversite","2");
                            // A file found missing by wc or ls gets exit code "1". No content or
                            // age evaluation happens for it.
                            if(fileNotFound==true){
                                filevalues.put("exit_code1","1");
                                filevalues.put("contentcount","File does not exist");
                            }else{
                               if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                                }
                                 StringBuilder sb = new StringBuilder();
                                // Content alerts need a message without "Permission denied". With
                                // MonStatus 1, no match raises "4". With MonStatus 0, a match
                                // raises "4", and the link and the matched tokens go into the
                                // message. A permission problem raises "4" with that text. Any
                                // other case stores "3", which fault reads as available.
                                if(conChkFlag){
                                    if(message.indexOf("Permission denied")==-1 && flag==false && MonStatus==1){
                                        filevalues.put("exit_code1", "4");
                                        message = fdUtil.conNotMatchedMsg(RuleType);
                                        sb.append(message);
                                    } else if(message.indexOf("Permission denied")==-1 && (flag==true) && MonStatus==0){
                                        filevalues.put("exit_code1", "4");
                                        filevalues.put("url", url);
                                        if(conmatched.indexOf(",")!=-1){
                                            message  = "The contents  "+conmatched+"  are matched";
                                        }else{
                                            message = "The content  "+conmatched+"  is matched";
                                        }
                                       sb.append(message);
                                    }else if(message.indexOf("Permission denied")!=-1){
                                        filevalues.put("exit_code1","4");
                                        sb.append(message);
                                    } else {
                                        filevalues.put("exit_code1", "3");
                                        sb.append("");
                                    }
                                }else{
                                    filevalues.put("exit_code1", "3");
                                    sb.append("");
                                }
                                AMLog.debug("message :"+message+"MonStatus :"+MonStatus+"flag :"+flag);
                                // findMODDiff compares the remote current date with the
                                // modification time against the limit in minutes. Its result feeds
                                // the same four-case table as the other paths, appending to any
                                // content message.
                                if(statCmdExists){
                                    boolean flagVal =  fdUtil.findMODDiff(curdate,fileLastModDate,FileDirAge_TimeLimit);
                                    if(flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0){
                                        filevalues.put("exit_code1", "4");
                                        if( sb.length()!=0 ){
                                            sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                        }
                                        sb.append(fileModErrMsg);
                                        message = sb.toString();
                                    }else if(!flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                        filevalues.put("exit_code1", "4");
                                        if( sb.length()!=0 ){
                                            sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                        }
                                        sb.append(fileNotModErrMsg);
                                        message = sb.toString();
                                    }
                                    else if(!flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                        filevalues.put("exit_code1", "4");
                                        if( sb.length()!=0 ){
                                            sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                        }
                                        sb.append(fileNotModErrMsg);
                                        message = sb.toString();
                                    }
                                    else if(flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                        filevalues.put("exit_code1", "4");
                                        if( sb.length()!=0 ){
                                            sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                        }
                                        sb.append(fileModErrMsg);
                                        message = sb.toString();
                                    }else{
                                        sb.append("");
                                        message = sb.toString();
                                    }
                                }else if(FileDirAge_MonStatus!=-1){
                                    if( sb.length()==0 ){
                                       filevalues.put("exit_code1","2");
                                    }
                                    sb.append(FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
                                    message = sb.toString();
                                 }
                                AMLog.debug("StringBuilder :"+sb.toString());
                                filevalues.put("contentcount",message);
                                AMLog.debug("filevalues :"+filevalues);
                                insertvalues(resourceid,filevalues);
                            }

                        }catch(Exception e){
                            filevalues.put("mtype",mtype);
                            filevalues.put("fsize",(double)0);
                            filevalues.put("mod", fileLastModDate);
                            filevalues.put("url",url);
                            filevalues.put("linescount", licount);
                            filevalues.put("contentcount","Unable to collect data for File Size");
                            if(content!=null){
                                filevalues.put("content",content);
                            }else{
                                filevalues.put("content"," ");
                            }
                            filevalues.put("serversite","2");
                            filevalues.put("exit_code1","1");
                            insertvalues(resourceid,filevalues);
                            System.out.println("Exception with CLI remote file datacollection");
                            System.out.println("Resourceid:"+resourceid);
                            System.out.println("Serverpath:"+serverpath);
                            System.out.println("the output from remote CLI:"+output);
                            e.printStackTrace();
                        }
                    }else{
                        // This branch runs when the exit status was not zero or output was
                        // missing. A "failure" entry turns into "4" with a login, connection or
                        // session message. Otherwise the file is reported as not existing with
                        // code "1".
                        filevalues.put("mtype","0");
                        filevalues.put("fsize",Double.parseDouble("0"));
                        filevalues.put("mod","0");
                        filevalues.put("linescount", "0");
                        filevalues.put("url",url);
                        filevalues.put("content","");
                        filevalues.put("contentcount", "File does not exist");
                        if(output.get("failure")!=null){
                            String log_con = ((String)output.get("failure")).trim();
                            filevalues.put("exit_code1","4");
                            if(log_con.equals("Login Exception")){
                                filevalues.put("contentcount","Login Failure");
                            }else if(log_con.equals("ConnectException")){
                                filevalues.put("contentcount","Connection Exception");
                            }else{
                                filevalues.put("contentcount","Session Problem");
                            }
                        }else{
                            filevalues.put("exit_code1", "1");
                        }
                        filevalues.put("mtype",mtype);
                    }
                    insertvalues(resourceid,filevalues);
                }else if(mtype.equals("directory")){
                    boolean dirNotFound=false;
                    // The subdirectory setting is copied into filedata under the key subDirCntChk
                    // before the remote run.
                    filedata.put("subDirCntChk",subDirCntChk);
                    output=amscript.remoteexecute(filedata,resourceid,timeout);
                    if(output!=null && output.get("echo $SHELL")!=null){
                        shell=((String)(((Vector)output.get("echo $SHELL")).get(0))).trim();
                    }
                    // The csh "$status" value is used only when the login shell is csh. Otherwise
                    // the "echo $?" entry gives the status.
                    if(output.get("echo $status")!=null && shell.indexOf("/csh")!=-1){
                         error_status=((String)(((Vector)output.get("echo $status")).get(0))).trim();
                    }else if(output.get(exit_command)!=null){
                        error_status=((String)(((Vector)output.get(exit_command)).get(0))).trim();
                    }
                    if(output.size()>1 && error_status.equals("0")){
                        try{
                        Vector v=(Vector)output.get(dsize) ;
                        // A trailing "/" is removed so that the search for the du output line uses
                        // the plain directory path.
                        if(serverpath.endsWith("/")){
                            serverpath =serverpath.substring(0,serverpath.lastIndexOf("/")) ;
                        }
                        AMLog.debug("serverpath is :"+serverpath);
                        for(int ij=0;ij<v.size();ij++){
                            if(((String)v.get(ij)).indexOf(serverpath)!=-1){
                                dirsize=(String)v.get(ij);
                                break;
                            }
                        }
                        filescount=((String)(((Vector)output.get(fcount)).lastElement())).trim();

                        subDirCount = "-1";
                        if(subDirCntChk==1){
                           // find -type d also counts the directory itself, so one is subtracted.
                           // For example, an output of 4 means 3 subdirectories.
                           subDirCount = ((String)(((Vector)output.get(sdcount)).lastElement())).trim();
                           sdirCount = Integer.parseInt(subDirCount);
                           sdirCount = sdirCount -1;
                           subDirCount = Integer.toString(sdirCount);
                        }
                        String curdate="";
                        if(output.get(curDateCmd)!=null){
                            curdate=((String)(((Vector)output.get(curDateCmd)).lastElement())).trim();
                            if(curdate.indexOf(".")!=-1){
                                curdate = curdate.substring(0,curdate.indexOf("."));
                            }
                        }

                        String dirLastMod="0";
                        boolean statCmdExists = true;
                        // The modification time uses the same GNU-then-BSD stat fallback as files.
                        // When both forms fail, it is stored as "0" and the age check is reported
                        // as not done.
                        if(output.get(dirMod)!=null || output.get(unixDirModCmd)!=null){
                            dirLastMod = ((String)(((Vector)output.get(dirMod)).lastElement())).trim();
                            if(dirLastMod.indexOf("stat:")!=-1){
                                String statOp = ((String)(((Vector)output.get(unixDirModCmd)).lastElement())).trim();
                                if(statOp.indexOf("stat:")!=-1){
                                    statCmdExists = false;
                                    dirLastMod = "0";
                                }else{
                                    index = statOp.lastIndexOf(" ");
                                    dirLastMod=statOp.substring((index-19),index);
                                    dirLastMod = StrUtil.findReplace(dirLastMod,"+"," ");
                                    statCmdExists = true;
                                }
                            }
                            if(statCmdExists){
                                if(dirLastMod.indexOf(".")!=-1){
                                    dirLastMod = dirLastMod.substring(0,dirLastMod.indexOf("."));
                                }
                                if(dirLastMod.indexOf("-")!=-1){
                                    dirLastMod = StrUtil.findReplace(dirLastMod,"-","/");
                                }
                            }
                        }
                        // du -s prints "size<tab>path". Taking the text up to one character before
                        // the first "/" keeps the size. For example, "2048\t/data" gives "2048".
                        // An error line starting with "du:" marks the folder as not found.
                        int indx1 = dirsize.indexOf(" ");
                        dirsize=dirsize.substring(0,(dirsize.indexOf("/")-1));
                        if(dirsize.indexOf("du:")!=-1){
                            dirsize="0";
                            dirNotFound=true;
                        }
                        double drsize=0;
                        // A size with a G, M or K suffix is converted to dirunit. For example,
                        // "1.5G" with MB becomes 1536.0. In the M branch an unknown unit keeps the
                        // value in MB.
                        if(dirsize.indexOf("G")!=-1){
                            dirsize=dirsize.substring(0,dirsize.indexOf("G"));
                            drsize = Double.parseDouble(dirsize);
                            if(dirunit.equalsIgnoreCase("Bytes"))
                                drsize = drsize*(double)1024*(double)1024*(double)1024;
                            else if(dirunit.equalsIgnoreCase("KB"))
                                drsize = drsize*(double)1024*(double)1024;
                            else if(dirunit.equalsIgnoreCase("MB"))
                               drsize = drsize*(double)1024;
                            else if(dirunit.equalsIgnoreCase("GB"))
                               drsize = drsize;
                            else{
                               drsize = drsize*(double)1024;
                            }
                        }else if(dirsize.indexOf("M")!=-1){
                            dirsize=dirsize.substring(0,dirsize.indexOf("M"));
                            drsize = Double.parseDouble(dirsize);
                            if(dirunit.equalsIgnoreCase("Bytes"))
                                drsize = drsize*(double)1024*(double)1024;
                            else if(dirunit.equalsIgnoreCase("KB"))
                                drsize = drsize*(double)1024;
                            else if(dirunit.equalsIgnoreCase("MB"))
                               drsize = drsize;
                            else if(dirunit.equalsIgnoreCase("GB"))
                               drsize = drsize/(double)1024;
                        }else if(dirsize.indexOf("K")!=-1){
                            dirsize=dirsize.substring(0,dirsize.indexOf("K"));
                            drsize = Double.parseDouble(dirsize);
                             if(dirunit.equalsIgnoreCase("Bytes"))
                                drsize = drsize*(double)1024;
                            else if(dirunit.equalsIgnoreCase("KB"))
                                drsize = drsize;
                            else if(dirunit.equalsIgnoreCase("MB"))
                               drsize = drsize/(double)1024;
                            else if(dirunit.equalsIgnoreCase("GB"))
                               drsize = drsize/((double)1024*(double)1024);
                            else{
                               drsize = drsize/(double)1024;
                            }
                        }else{
                             // A size without a suffix is treated as a count of KB. For example,
                             // 2048 with MB becomes 2.0, and with Bytes becomes 2097152.
                             drsize = Double.parseDouble(dirsize);
                             if(dirunit.equalsIgnoreCase("Bytes"))
                                drsize = drsize*(double)1024;
                            else if(dirunit.equalsIgnoreCase("KB"))
                                drsize = drsize;
                            else if(dirunit.equalsIgnoreCase("MB"))
                               drsize = drsize/(double)1024;
                            else if(dirunit.equalsIgnoreCase("GB"))
                               drsize = drsize/((double)1024*(double)1024);
                            else
                            {
                               drsize = drsize/(double)1024;
                            }
                        }
                        drsize =formatTo2dec(drsize);
                        filevalues.put("mtype",mtype);
                        filevalues.put("dirsize",drsize);
                        filevalues.put("fcount",filescount);
                        filevalues.put("sdcount",subDirCount);
                        filevalues.put("Mod", dirLastMod);
                        filevalues.put("url",url);
                        if(dirNotFound==true){
                            filevalues.put("exit_code1","1");
                            filevalues.put("contentcount","Folder does not exist");
                        }else{
                           if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                            }
                            if(statCmdExists){
                                boolean flagVal =  fdUtil.findMODDiff(curdate,dirLastMod,FileDirAge_TimeLimit);
                                AMLog.debug("flagVal :"+flagVal+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);
                                if(flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0){
                                     filevalues.put("exit_code1", "4");
                                     filevalues.put("contentcount",linuxDirModErrMsg);
                                }else if(!flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                     filevalues.put("exit_code1", "4");
                                     filevalues.put("contentcount",linuxDirNotModErrMsg);
                                }else if(!flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                     filevalues.put("exit_code1", "4");
                                     filevalues.put("contentcount",linuxDirNotModErrMsg);
                                }else if(flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                     filevalues.put("exit_code1", "4");
                                     filevalues.put("contentcount",linuxDirModErrMsg);
                                }else{
                                     filevalues.put("contentcount", " ");
                                     filevalues.put("exit_code1", "0");
                                }
                            }else if(FileDirAge_MonStatus!=-1){
                                filevalues.put("exit_code1", "3");
                                filevalues.put("contentcount",FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
                            }else{
                                filevalues.put("contentcount", " ");
                                filevalues.put("exit_code1", "0");
                               }
                        }
                        }catch(Exception e){
                                filevalues.put("mtype",mtype);
                                filevalues.put("dirsize",(double)0);
                                filevalues.put("fcount","-1");
                                filevalues.put("sdcount","-1");
                                filevalues.put("mod","0");
                                filevalues.put("contentcount","Unable to collect data for Directory Size");
                                filevalues.put("url",url);
                                filevalues.put("exit_code1","3");
                                insertvalues(resourceid,filevalues);
                                System.out.println("Exception with CLI remote file datacollection");
                                System.out.println("Resourceid:"+resourceid);
                                System.out.println("Serverpath:"+serverpath);
                                System.out.println("the output from remote CLI:"+output);
                                e.printStackTrace();
                        }
                    }else{
                        filevalues.put("dirsize",Double.parseDouble("0"));
                        filevalues.put("fcount","0");
                        filevalues.put("sdcount","-1");
                        filevalues.put("mod","0");
                        filevalues.put("url",url);
                        // A "failure" entry from the remote run gives exit code "3" and a login,
                        // connection or session message. With no failure entry, the folder is
                        // reported as not existing with code "1".
                        if(output.get("failure")!=null){
                            String log_con = ((String)output.get("failure")).trim();
                            System.out.println("The output for failure:"+log_con);
                            filevalues.put("exit_code1", "3");
                            if(log_con.equals("Login Exception")){
                                filevalues.put("contentcount","Login Failure");
                            }else if(log_con.equals("")){
                                filevalues.put("contentcount","Connection Exception");
                            }else{
                                filevalues.put("contentcount","Session Problem");
                            }
                        }else{
                            filevalues.put("exit_code1", "1");
                            filevalues.put("url",url);
                            filevalues.put("contentcount","Folder does not exist");
                            System.out.println("the output:"+output);
                        }
                        filevalues.put("mtype",mtype);

                    }
                    insertvalues(resourceid,filevalues);
                }
            }
        }else if(!System.getProperty("os.name").startsWith("Windows") && !System.getProperty("os.name").startsWith("windows") ){
            Process p=null;
            Process p1=null;
            Process p2=null;
            Process p3=null;
            Process p4=null;
            Process p5=null;
            double flsize=0;
            String exit_code1="0";
            String curdateCmd = "date '+%Y/%m/%d %T'" ;
            String message=" ";
            String curdate="";
            AMLog.debug("serverpath for local linux :"+serverpath);
            // Added for getting the system current time
            try {
                // The command is passed to "sh -c" so the shell handles the quoted date format.
                // Its first output line becomes curdate, cut at any ".". On failure, curdate
                // becomes "-1" and exit_code1 becomes "1".
                String[] curdatecmd=new String[3];
                curdatecmd[0]="sh";
                curdatecmd[1]="-c";
                curdatecmd[2]= curdateCmd;
                p1=Runtime.getRuntime().exec(curdatecmd);
                BufferedReader cdbr= new BufferedReader(new InputStreamReader(p1.getInputStream()));
                String str5= "0";
                if ((str5=cdbr.readLine())==null){
                    BufferedReader br1= new BufferedReader(new InputStreamReader(p1.getErrorStream()));
                    String errstr=null;
                    AMLog.debug("The ouput for command"+curdatecmd);
                    while ((errstr=br1.readLine())!=null){
                        AMLog.debug("Error msg is :"+errstr);
                    }
                    message = "Unable to get Current Date of System";
                    br1.close();
                } else{
                    curdate = str5.trim();
                    if(curdate.indexOf(".")!=-1){
                        curdate = curdate.substring(0,curdate.indexOf("."));
                    }
                }
                cdbr.close();
                p1.waitFor();
                p1.destroy();
            }catch (Exception e){
                e.printStackTrace();
                exit_code1="1";
                curdate = "-1";
                message = "Unable to get Current system time";
            }
            // For a wildcard path, the newest match from "ls -t | head -1" replaces both
            // filename_path and serverpath, so every later command and the File check use that
            // file.
            if(serverpath.indexOf("*")!=-1){
                try{
                    String[] lastModFileCmd=new String[3];
                    lastModFileCmd[0]="sh";
                    lastModFileCmd[1]="-c";
                    lastModFileCmd[2]= "ls -t "+shellQuotePath(serverpath)+" | head -1";
                    AMLog.debug("lastModFileCmd[2] :"+lastModFileCmd[2]);
                    p=Runtime.getRuntime().exec(lastModFileCmd);
                    BufferedReader br = new BufferedReader (new InputStreamReader (p.getInputStream ()));
                    String str = null;
                    if ((str=br.readLine())==null){
                        BufferedReader brls = new BufferedReader (new InputStreamReader (p.getErrorStream ()));
                        String errstr = null;
                        AMLog.debug("The ouput for command"+lastModFileCmd);
                        while ((errstr=brls.readLine ())!=null){
                            AMLog.debug(errstr);
                            message = "Unable to get last Modified File";
                        }
                        brls.close();
                    }else{
                        LastModFile = str.trim();
                        AMLog.debug("LastModFile for local linux :"+LastModFile);
                        filename_path = LastModFile;
                        serverpath = LastModFile;
                    }
                    br.close();
                    p.waitFor();
                    p.destroy();
                }catch (Exception e){
                    e.printStackTrace();
                    exit_code1="1";
                    LastModFile = "-1";
                    message = "Unable to get last Modified File";
                }
            }
            AMLog.debug("filename_path for local linux :"+filename_path);
            // The File existence check decides between full collection and the not-found row with
            // exit code "1".
            File f = new File(filename_path);
            try{
                if(mtype.equals("file")){
                    if(f.exists()){
                        AMLog.debug("serverpath Exists :"+f.exists());
                        //Last Modified Date of File
                        String[] modcommand=new String[3];
                        modcommand[0]="sh";
                        modcommand[1]="-c";
                        // Local stat uses only the GNU form. No output sets statCmdExists to
                        // false, and the date is then taken from the ls -l line below.
                        modcommand[2]="stat "+shellQuotePath(filename_path)+" --printf='%y\n'";
                        p=Runtime.getRuntime().exec(modcommand);
                        BufferedReader modbr = new BufferedReader (new InputStreamReader (p.getInputStream ()));
                        String strmod = "0";
                        String fileLastMod = "";
                        boolean statCmdExists = true;
                        strmod=modbr.readLine();
                        AMLog.debug(modcommand[2]+" o/p is :"+strmod);
                        if (strmod==null){
                            BufferedReader brmod = new BufferedReader (new InputStreamReader (p.getErrorStream ()));
                            String errstr = null;
                            AMLog.debug("The ouput for command"+modcommand);
                            while ((errstr=brmod.readLine ())!=null){
                                AMLog.debug("Error msg is :"+errstr);
                            }
                            message = "Unable to get Last Modification Date of Directory";
                            brmod.close();
                            statCmdExists = false;
                        } else{
                            fileLastMod = strmod.trim();
                        }
                        if(statCmdExists){
                            if(fileLastMod.indexOf(".")!=-1){
                                fileLastMod = fileLastMod.substring(0,fileLastMod.indexOf("."));
                            }
                            if(fileLastMod.indexOf("-")!=-1){
                                fileLastMod = StrUtil.findReplace(fileLastMod,"-","/");
                            }
                        }
                        modbr.close();
                        p.waitFor();
                        p.destroy();

                        //Get The File Size
                        String sizecommand="ls -l "+filename_path;
                        AMLog.debug("sizecommand  :"+sizecommand);
                        p=Runtime.getRuntime().exec(sizecommand);
                        BufferedReader br= new BufferedReader (new InputStreamReader (p.getInputStream ()));
                        String str = null;
                        if ((str=br.readLine())==null){
                            BufferedReader brls = new BufferedReader (new InputStreamReader (p.getErrorStream ()));
                            String errstr = null;
                            System.out.println("The ouput for command"+sizecommand);
                            while ((errstr=brls.readLine ())!=null){
                                System.out.println(errstr);
                                flsize = 0.0d;
                                message = "Unable to collect data for File Size";
                            }
                            brls.close();
                        }else{
                            try{
                                str=str.trim();
                                index = str.lastIndexOf(" ");
                                if(!statCmdExists){
                                    fileLastMod=str.substring(index-12,index);
                                }
                                StringTokenizer st=new StringTokenizer(str," ");
                                i=0;
                                while(st.hasMoreTokens()){
                                    String fs=st.nextToken();
                                    ++i;
                                    if(i==5){
                                        filesize=fs;
                                        break;
                                    }
                                }
                                flsize=Double.parseDouble(filesize);
                                AMLog.debug("flsize  :"+flsize);
                                if(fileunit!=null)
                                {
                                    if(!fileunit.equalsIgnoreCase("Bytes"))
                                    {
                                      if(fileunit.equalsIgnoreCase("KB"))
                                      flsize = (double)flsize/(double)1024;
                                      else if(fileunit.equalsIgnoreCase("MB"))
                                          flsize = (double)flsize/((double)1024*(double)1024);
                                      else if(fileunit.equalsIgnoreCase("GB"))
                                          flsize = (double)flsize/((double)1024*(double)1024*(double)1024);
                                      else
                                      flsize = (double)flsize/(double)1024;
                                    }
                                }
                                else
                                {
                                    flsize = (double)flsize/(double)1024;
                                }
                                flsize =formatTo2dec(flsize);
                                exit_code1 = "0";
                            }catch(Exception npe){
                                npe.printStackTrace();
                                exit_code1="1";
                                flsize=0.0d;
                                message = "Unable to collect data for File Size";
                            }
                        }
                        br.close();
                        p.waitFor();
                        p.destroy();
                        // Get the lines count of the file
                        String strlc="0";
                        String str1="0";
                        String lcount = "-1";
                        // stderr is read first. When it is empty, the last stdout line of wc -l
                        // gives the count before the first space; for example, "57 /tmp/a.log"
                        // gives "57". "Permission denied" sets the message, and any other error
                        // text sets exit_code1 to "1".
                        String totlinescount="wc -l "+filename_path;
                        AMLog.debug("totlinescount  :"+totlinescount);
                        try{
                        p1=Runtime.getRuntime().exec(totlinescount);
                        BufferedReader brlc = new BufferedReader (new InputStreamReader (p1.getErrorStream ()));
                        if ((strlc=brlc.readLine())==null){
                            BufferedReader br1 = new BufferedReader (new InputStreamReader (p1.getInputStream ()));
                            while((str1 = br1.readLine())!=null){
                                        lcount = str1.trim();
                            }
                            lcount = lcount.substring(0,lcount.indexOf(" "));
                            AMLog.debug("lcount :"+lcount);
                            br1.close();
                        }else{
                            if(strlc.indexOf("Permission denied")!=-1){
                                message="Permission denied";
                            }else {
                                exit_code1="1";
                            }
                            AMLog.debug("The ouput for command"+totlinescount);
                            AMLog.debug("Exception in parsing the file:=======>"+strlc);
                            while ((strlc=brlc.readLine())!=null){
                                 AMLog.debug(strlc);
                                 if(strlc.indexOf("Permission denied")!=-1){
                                 message="Permission denied";
                                 }else {
                                 exit_code1="1";
                                 }
                             }
                             brlc.close();
                        }
                    }catch(Exception pe){
                        pe.printStackTrace();
                        AMLog.debug("The File does not exist");
                        lcount = "0";
                        exit_code1="1";
                    }
                        p1.waitFor();
                        p1.destroy();
                        int linecnt=0;
                        int linesinc=0;
                        int lcountval=0;
                        try{
                            if(lcount!=null && !lcount.equals("")){
                                lcountval=Integer.parseInt(lcount);
                            }
                            // With FCheckType 0, only the lines added since the last stored count
                            // are searched. A negative difference, such as 40 lines after 100,
                            // falls back to the full count of 40. A difference of zero stays zero,
                            // so no content search runs.
                            if(FCheckType==0){
                                HashMap getvaluem = new HashMap();
                                getvaluem=getTopFileLinecountAndSize(resourceid,1);
                                if(((Properties)getvaluem.get("flinecnt")).get(0) !=null){
                                     linecnt=Integer.parseInt((String)(((Properties)getvaluem.get("flinecnt")).get(0))) ;
                                }
                                AMLog.debug("linecnt:::::::"+linecnt);
                                linesinc=lcountval-linecnt;
                                if(linesinc<0){
                                    linesinc=lcountval;
                                }
                            }else{
                                linesinc=lcountval;
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        String strcc = "0";
                        String str4=null;
                        String errormsg= null;
                        String ccontent = null;
                        String conmatched = "";
                        String contentcount = null;
                        int noOfContents = 0;
                        int cc = 0;
                        boolean flag = false;
                        Vector content_line = new Vector();
                        boolean conChkFlag = true;  // true => No change ,false => change
                        if(statCmdExists) {
                            conChkFlag = fdUtil.findMODDiff(prevMOD,fileLastMod,0);
                        }
                        if(conChkFlag){
                            // The text "-NA-" counts as no content, like an empty string.
                            if(content!=null && !content.equals("") && !content.equals("-NA-")){
                                if(content.indexOf(",")!=-1){
                                    StringTokenizer st = new StringTokenizer(content,",");
                                    while(st.hasMoreTokens()){
                                        noOfContents++;
                                        ccontent = st.nextToken();

                                        if(linesinc>0){
                                            try{
                                                // The path goes through shellQuotePath, and each "'"
                                                // in the token becomes "'\''", so a token such as
                                                // don't reaches grep as 'don'\''t'. The count comes
                                                // from the last stdout line, and any stderr output
                                                // marks a content-matching problem instead.
                                                String contentmatch="tail -"+linesinc+" "+shellQuotePath(serverpath)+" |grep -in '"+ccontent.replace("'","'\\''")+"' | wc -l" ;
                                                 AMLog.debug("contentmatch :"+contentmatch);
                                                 String[] linescount=new String[3];
                                                 linescount[0]="sh";
                                                 linescount[1]="-c";
                                                 linescount[2]= contentmatch;
                                                 p4=Runtime.getRuntime().exec(linescount);
                                                 BufferedReader brcc = new BufferedReader (new InputStreamReader (p4.getErrorStream ()));
                                                 if ((strcc=brcc.readLine())==null){
                                                      BufferedReader  br4= new BufferedReader (new InputStreamReader (p4.getInputStream()));
                                                      while ((str4=br4.readLine())!=null){
                                                          contentcount = str4.trim();
                                                          AMLog.debug("contentcount :"+contentcount+"\tccontent :"+ccontent);
                                                      }
                                                      try{
                                                          if(RuleType!=null && RuleType.equals("All")){
                                                              if(Integer.parseInt(contentcount)>0){
                                                                  if(cc >=1){
                                                                      conmatched +=",";
                                                                  }
                                                                  conmatched +=ccontent;
                                                                  cc=cc+1;
                                                                  flag=true;
                                                              }
                                                              // The "All" rule stops at the first token that does
                                                              // not match, the same as in the remote branch. With
                                                              // a comma list, only lines for the tokens checked
                                                              // before the stop are collected.
                                                              if(noOfContents!=cc){
                                                                  flag=false;
                                                                  break;
                                                              }
                                                          }else if(RuleType!=null && (RuleType.equals("1") || RuleType.equals("2") ||
                                                                RuleType.equals("3") || RuleType.equals("4"))){
                                                              if(Integer.parseInt(contentcount)>0){
                                                                  if(cc >=1){
                                                                      conmatched +=",";
                                                                  }
                                                                  conmatched +=ccontent;
                                                                  cc++;
                                                              }
                                                              if(RuleType.equals("1")){
                                                                  if(cc>=1){
                                                                      flag=true;
                                                                  }else {
                                                                     flag=false;
                                                                  }
                                                              }if(RuleType.equals("2")){
                                                                  if(cc>=2){
                                                                      flag=true;
                                                                  }else {
                                                                      flag=false;
                                                                  }
                                                              }if(RuleType.equals("3")){
                                                                  if(cc>=3){
                                                                      flag=true;
                                                                  }else {
                                                                      flag=false;
                                                                  }
                                                              }if(RuleType.equals("4")){
                                                                  if(cc>=4){
                                                                      flag=true;
                                                                  }else {
                                                                      flag=false;
                                                                  }
                                                              }
                                                          }
                                                          AMLog.debug("RuleType :"+RuleType+"\tflag :"+flag+"\tconmatched :"+conmatched);
                                                      }catch(Exception e){
                                                          AMLog.debug("Problem in Content Match");
                                                          contentcount="0";
                                                          message=" ";
                                                          e.printStackTrace();
                                                      }
                                                      br4.close();
                                                  }else{
                                                      String errstr=null;
                                                      System.out.println(strcc);
                                                      while ((errstr=brcc.readLine())!=null){
                                                          System.out.println(errstr);
                                                      }
                                                      message = "Problem with Content Matching";
                                                      System.out.println("Exception in Matching the content==========>:"+strcc);
                                                  }
                                                  brcc.close();
                                            }catch(Exception ce){
                                                ce.printStackTrace();
                                            }
                                            p4.waitFor();
                                            p4.destroy();
                                            String str5 = "";
                                            String linecontent = "";
                                            try{
                                                // A second run of the same pipeline without "wc -l"
                                                // collects the matching lines themselves. They are
                                                // added to content_line for the link built by
                                                // createData after the loop.
                                                String contentline = "tail -"+linesinc+" "+shellQuotePath(serverpath)+" |grep -in '"+ccontent.replace("'","'\\''")+"'";
                                                AMLog.debug("contentline :"+contentline);
                                                String[] countlines=new String[3];
                                                countlines[0]="sh";
                                                countlines[1]="-c";
                                                countlines[2]= contentline;
                                                p5=Runtime.getRuntime().exec(countlines);
                                                BufferedReader brlc = new BufferedReader (new InputStreamReader (p5.getErrorStream ()));
                                                if ((strlc = brlc.readLine())==null){
                                                    BufferedReader br5 = new BufferedReader(new InputStreamReader (p5.getInputStream ()));
                                                    while ((str5=br5.readLine())!=null){
                                                        linecontent = str5.trim();
                                                        content_line.add(linecontent);
                                                      }
                                                    br5.close();
                                                }else{
                                                    String errstr=null;
                                                    System.out.println(strlc);
                                                    while ((errstr=brlc.readLine())!=null){
                                                        System.out.println(errstr);
                                                    }
                                                    message = "Problem with Content Matching in finding the lines";
                                                    System.out.println("Exception in Matching the content==========>:"+strlc);
                                                }
                                                brlc.close();
                                            }catch(Exception ce){
                                                ce.printStackTrace();
                                            }
                                            p5.waitFor();
                                            p5.destroy();
                                        }else{
                                            message = " ";
                                            contentcount = "0";
                                        }
                                    }
                                    url = createData(content_line,displayName,hostname,content,FCheckType,serverpath,resourceid,6008);
                                }else{
                                    if(linesinc>0){
                                        try{
                                            String contentmatch="tail -"+linesinc+" "+shellQuotePath(serverpath)+" |grep -in '"+content.replace("'","'\\''")+"' | wc -l" ;
                                             AMLog.debug("contentmatch :"+contentmatch);
                                             String[] linescount=new String[3];
                                             linescount[0]="sh";
                                             linescount[1]="-c";
                                             linescount[2]= contentmatch;
                                             p4=Runtime.getRuntime().exec(linescount);
                                             BufferedReader brcc = new BufferedReader (new InputStreamReader (p4.getErrorStream ()));
                                             if ((strcc=brcc.readLine())==null){
                                                 BufferedReader  br4= new BufferedReader (new InputStreamReader (p4.getInputStream()));
                                                 while ((str4=br4.readLine())!=null){
                                                     contentcount = str4.trim();
                                                 }
                                                 if(Integer.parseInt(contentcount)>0){
                                                     flag=true;
                                                     conmatched = content +"";
                                                 }else{
                                                    flag = false;
                                                 }
                                                 br4.close();
                                             }else{
                                                 String errstr=null;
                                                 System.out.println(strcc);
                                                 while ((errstr=brcc.readLine())!=null){
                                                     System.out.println(errstr);
                                                 }
                                                 message = "Problem with Content Matching";
                                                 System.out.println("Exception in Matching the content==========>:"+strcc);
                                            }
                                            brcc.close();
                                        }catch(Exception ce){
                                            ce.printStackTrace();
                                        }
                                        p4.waitFor();
                                        p4.destroy();
                                        String str5 = "";
                                        String linecontent = "";
                                        try{
                                            String contentline = "tail -"+linesinc+" "+shellQuotePath(serverpath)+" |grep -in '"+content.replace("'","'\\''")+"'";
                                            AMLog.debug("contentline :"+contentline);
                                            String[] countlines=new String[3];
                                            countlines[0]="sh";
                                            countlines[1]="-c";
                                            countlines[2]= contentline;
                                            p5=Runtime.getRuntime().exec(countlines);
                                            BufferedReader brlc = new BufferedReader (new InputStreamReader (p5.getErrorStream ()));
                                            if ((strlc = brlc.readLine())==null){
                                                BufferedReader br5 = new BufferedReader(new InputStreamReader (p5.getInputStream ()));
                                                while ((str5=br5.readLine())!=null){
                                                    linecontent = str5.trim();
                                                    content_line.add(linecontent);
                                                  }
                                                url = createData(content_line,displayName,hostname,content,FCheckType,serverpath,resourceid,6008);
                                                br5.close();
                                            }else{
                                                String errstr=null;
                                                System.out.println("The ouput for command"+contentline);
                                                System.out.println(strlc);
                                                while ((errstr=brlc.readLine())!=null){
                                                    System.out.println(errstr);
                                                }
                                                message = "Problem with Content Matching in finding the lines";
                                                System.out.println("Exception in Matching the content==========>:"+strlc);
                                            }
                                            brlc.close();
                                        }catch(Exception ce){
                                            ce.printStackTrace();
                                        }
                                        p5.waitFor();
                                        p5.destroy();
                                    }else{
                                         contentcount="0";
                                         message=" ";
                                    }
                                }
                            }
                        }
                        // The local file row always carries serversite "2" and the resolved
                        // lastmodfile. The exit code and message are decided below.
                        filevalues.put("mtype",mtype);
                        filevalues.put("fsize",flsize);
                        filevalues.put("mod",fileLastMod);
                        filevalues.put("linescount", lcount);
                        if(content!=null){
                            filevalues.put("content",content);
                        }else{
                            filevalues.put("content","");
                        }
                        filevalues.put("serversite","2");
                        filevalues.put("lastmodfile",LastModFile);
                        if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                        }
                        StringBuilder sb = new StringBuilder();
                        AMLog.debug("message :"+message+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"FileDirAge_MonStatus :"+FileDirAge_MonStatus);
                        if(conChkFlag){
                            // Any message holding "Problem with Content Matching", including the
                            // "in finding the lines" variant, turns off both content rules and
                            // gives exit code "4" with that text. A clean result with no content
                            // alert gives "3".
                            if(message.indexOf("Problem with Content Matching")==-1 && flag==false && MonStatus==1){
                                filevalues.put("exit_code1", "4");
                                message = fdUtil.conNotMatchedMsg(RuleType);
                                sb.append(message);
                            } else if(message.indexOf("Problem with Content Matching")==-1 && (flag==true) && MonStatus==0){
                                filevalues.put("exit_code1", "4");
                                filevalues.put("url", url);
                                if(conmatched.indexOf(",")!=-1){
                                message  = "The contents  "+conmatched+"  are matched";
                                }else{
                                    message = "The content  "+conmatched+"  is matched";
                                }
                                sb.append(message);
                            }else if(message.indexOf("Problem with Content Matching")!=-1){
                                filevalues.put("exit_code1","4");
                                sb.append(message);
                            } else {
                                filevalues.put("exit_code1", "3");
                                sb.append("");
                            }
                        }else{
                            filevalues.put("exit_code1", "3");
                            sb.append("");
                        }
                        AMLog.debug("message :"+message+"MonStatus :"+MonStatus+"flag :"+flag);
                        if(statCmdExists){
                            boolean flagVal =  fdUtil.findMODDiff(curdate,fileLastMod,FileDirAge_TimeLimit);
                            if(flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0){
                                filevalues.put("exit_code1", "4");
                                if( sb.length()!=0 ){
                                    sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                }
                                sb.append(fileModErrMsg);
                            }else if(!flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                filevalues.put("exit_code1", "4");
                                if( sb.length()!=0 ){
                                    sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                }
                                sb.append(fileNotModErrMsg);
                            }
                            else if(!flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                filevalues.put("exit_code1", "4");
                                 if( sb.length()!=0 ){
                                     sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                 }
                                sb.append(fileNotModErrMsg);
                            }
                            else if(flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                filevalues.put("exit_code1", "4");
                                if( sb.length()!=0 ){
                                    sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                }
                                sb.append(fileModErrMsg);
                            }else{
                                sb.append("");
                                // When no age case matches, exit_code1 from the collection steps
                                // is used, so an earlier size or line-count failure shows as "1"
                                // even when the content rules gave "3".
                                filevalues.put("exit_code1",exit_code1);
                            }
                        }else if(FileDirAge_MonStatus!=-1){
                                if( sb.length()==0 ){
                                    filevalues.put("exit_code1","2");
                                 }
                             sb.append(FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
                        }
                        filevalues.put("contentcount",sb.toString());
                        insertvalues(resourceid,filevalues);
                    }else{
                        filevalues.put("mtype","0");
                        filevalues.put("fsize",Double.parseDouble("0"));
                        filevalues.put("mod","0");
                        filevalues.put("content", " ");
                        filevalues.put("contentcount","File does not exist or it may not be accessible");
                        filevalues.put("exit_code1","1");
                        filevalues.put("mtype",mtype);
                        filevalues.put("url",url);
                        insertvalues(resourceid,filevalues);
                    }
                }else if(mtype.equals("directory")){
                    if(f.exists()){
                        // du -s runs directly, without sh. Its first line is parsed the same way
                        // as in the remote branch, and a parse failure stores size 0 with
                        // exit_code1 "1".
                        String dsizecommand="du -s "+filename_path;
                        AMLog.debug("dsizecommand :"+dsizecommand);
                        p2=Runtime.getRuntime().exec(dsizecommand);
                        BufferedReader br2 = new BufferedReader (new InputStreamReader (p2.getInputStream ()));
                        String strds = "0";
                        if ((strds=br2.readLine())==null){
                            BufferedReader brdu = new BufferedReader (new InputStreamReader (p2.getErrorStream ()));
                            String errstr = null;
                            System.out.println("The ouput for command"+dsizecommand);
                            while ((errstr=brdu.readLine ())!=null){
                                System.out.println(errstr);
                            }
                            message = "Unable to collect data for Directory Size";
                            brdu.close();
                        } else{
                            dirsize = strds.trim();
                        }
                        br2.close();
                        p2.waitFor();
                        p2.destroy();
                        double drsize = 0.0;
                        try{
                            int indx = dirsize.indexOf(" ");
                            dirsize=dirsize.substring(0,(dirsize.indexOf("/")-1));
                            if(dirsize.indexOf("G")!=-1){
                                dirsize=dirsize.substring(0,dirsize.indexOf("G"));
                                drsize = Double.parseDouble(dirsize);
                                if(dirunit.equalsIgnoreCase("Bytes"))
                                     drsize = drsize*(double)1024*(double)1024*(double)1024;
                                 else if(dirunit.equalsIgnoreCase("KB"))
                                     drsize = drsize*(double)1024*(double)1024;
                                 else if(dirunit.equalsIgnoreCase("MB"))
                                    drsize = drsize*(double)1024;
                                 else if(dirunit.equalsIgnoreCase("GB"))
                                    drsize = drsize;
                                 else{
                                    drsize = drsize*(double)1024;
                                 }
                            }else if(dirsize.indexOf("M")!=-1){
                                 dirsize=dirsize.substring(0,dirsize.indexOf("M"));
                                 drsize = Double.parseDouble(dirsize);
                                 if(dirunit.equalsIgnoreCase("Bytes"))
                                     drsize = drsize*(double)1024*(double)1024;
                                 else if(dirunit.equalsIgnoreCase("KB"))
                                     drsize = drsize*(double)1024;
                                 else if(dirunit.equalsIgnoreCase("GB"))
                                    drsize = drsize/(double)1024;
                                 else if(dirunit.equalsIgnoreCase("MB"));
                            }else if(dirsize.indexOf("K")!=-1){
                                 dirsize=dirsize.substring(0,dirsize.indexOf("K"));
                                 drsize = Double.parseDouble(dirsize);
                                  if(dirunit.equalsIgnoreCase("Bytes"))
                                     drsize = drsize*(double)1024;
                                 else if(dirunit.equalsIgnoreCase("KB"))
                                     drsize = drsize;
                                 else if(dirunit.equalsIgnoreCase("MB"))
                                    drsize = drsize/(double)1024;
                                 else if(dirunit.equalsIgnoreCase("GB"))
                                    drsize = drsize/((double)1024*(double)1024);
                                 else{
                                    drsize = drsize/(double)1024;
                                 }
                            }else{
                                    // A size without a suffix is taken as KB. For example, 4096
                                    // becomes 4.0 in MB and 4194304.0 in Bytes.
                                    drsize=Double.parseDouble(dirsize);
                                    if(dirunit.equalsIgnoreCase("Bytes"))
                                         drsize = drsize*(double)1024;
                                     else if(dirunit.equalsIgnoreCase("KB"))
                                         drsize = drsize;
                                     else if(dirunit.equalsIgnoreCase("MB"))
                                        drsize = drsize/(double)1024;
                                     else if(dirunit.equalsIgnoreCase("GB"))
                                        drsize = drsize/((double)1024*(double)1024);
                                     else{
                                        drsize = drsize/(double)1024;
                                       }
                            }
                            exit_code1 = "0";
                            drsize =formatTo2dec(drsize);
                        }catch(Exception npe){
                            npe.printStackTrace();
                            drsize=0.0d;
                            exit_code1="1";
                            message = "Unable to collect data for Directory Size";
                        }

                        //Get The File Count of Folder
                        String[] fcountcommand=new String[3];
                        fcountcommand[0]="sh";
                        fcountcommand[1]="-c";
                        // The file count runs through "sh -c" so the pipe to wc works. The quoted
                        // path keeps any "*" unquoted so it can expand.
                        fcountcommand[2]="find "+shellQuotePath(filename_path)+" -type f | wc -l";
                        p3=Runtime.getRuntime().exec(fcountcommand);
                        BufferedReader br3 = new BufferedReader (new InputStreamReader (p3.getInputStream ()));
                        String strfc="0";
                        String flcount="0";
                        strfc=br3.readLine();
                        AMLog.debug(fcountcommand[2]+" o/p is  :"+strfc);
                        if (strfc==null){
                            BufferedReader brfi = new BufferedReader (new InputStreamReader (p3.getErrorStream ()));
                            String errstr = null;
                            System.out.println("The ouput for command"+fcountcommand);
                            while ((errstr=brfi.readLine ())!=null){
                                System.out.println(errstr);
                                message = " Files Count";
                            }
                            brfi.close();
                        } else{
                            flcount = strfc.trim();
                        }
                        br3.close();
                        p3.waitFor();
                        p3.destroy();

                        //Get The SubDirectory Count of Folder
                        String[] sdCntCommand = new String[3];
                        // sdcount stops holding the remote command text and now holds the result.
                        // It stays "-1" when subdirectory counting is off, and becomes "0" if find
                        // prints nothing.
                        sdcount="-1";
                        if(subDirCntChk==1){
                            sdCntCommand[0]="sh";
                            sdCntCommand[1]="-c";
                            sdCntCommand[2]="find "+shellQuotePath(filename_path)+" -type d | wc -l";
                            p4=Runtime.getRuntime().exec(sdCntCommand);
                            BufferedReader br4 = new BufferedReader (new InputStreamReader (p4.getInputStream()));
                            String strsdcnt = "0";
                            sdcount = "0";
                            if ((strsdcnt=br4.readLine())==null){
                                BufferedReader brsd = new BufferedReader (new InputStreamReader (p4.getErrorStream ()));
                                String errstr = null;
                                AMLog.debug("The ouput for command"+sdCntCommand);
                                while ((errstr=brsd.readLine ())!=null){
                                    AMLog.debug("Error msg is :"+errstr);
                                }
                                message="SubDirectory Count";
                                brsd.close();
                            }else{
                                sdcount = strsdcnt.trim();
                                sdirCount = Integer.parseInt(sdcount);
                                // One is subtracted because find -type d counts the directory
                                // itself.
                                sdirCount = sdirCount -1;
                                sdcount = Integer.toString(sdirCount);
                            }

                            br4.close();
                            p4.waitFor();
                            p4.destroy();
                        }
                        //Last Modified Date of Directory
                        String[] modcommand=new String[3];
                        modcommand[0]="sh";
                        modcommand[1]="-c";
                        modcommand[2]="stat "+shellQuotePath(filename_path)+" --printf='%y\n'";
                        p5=Runtime.getRuntime().exec(modcommand);
                        BufferedReader br5 = new BufferedReader (new InputStreamReader (p5.getInputStream ()));
                        String strmod = "0";
                        String dirLastMod = "";
                        boolean statCmdExists = true;
                        strmod=br5.readLine();
                        AMLog.debug(modcommand[2]+" o/p is :"+strmod);
                        if (strmod==null){
                            BufferedReader brmod = new BufferedReader (new InputStreamReader (p5.getErrorStream ()));
                            String errstr = null;
                            AMLog.debug("The ouput for command"+modcommand);
                            while ((errstr=brmod.readLine ())!=null){
                                AMLog.debug("Error msg is :"+errstr);
                            }
                            message = "Unable to get Last Modification Date of Directory";
                            brmod.close();
                            dirLastMod = "0";
                            statCmdExists = false;
                        } else{
                            dirLastMod = strmod.trim();
                            AMLog.debug("dirLastMod :"+dirLastMod);
                        }
                        if(statCmdExists){
                            if(dirLastMod.indexOf(".")!=-1){
                                dirLastMod = dirLastMod.substring(0,dirLastMod.indexOf("."));
                            }
                            if(dirLastMod.indexOf("-")!=-1){
                                dirLastMod = StrUtil.findReplace(dirLastMod,"-","/");
                            }
                            AMLog.debug("dirLastMod after :"+dirLastMod);
                        }
                        br5.close();
                        p5.waitFor();
                        p5.destroy();
                        filevalues.put("mtype",mtype);
                        filevalues.put("dirsize",drsize);
                        filevalues.put("fcount",flcount);
                        filevalues.put("sdcount",sdcount);
                        filevalues.put("Mod", dirLastMod);
                        AMLog.debug("dirsize :"+drsize+" fcount :"+flcount+" sdcount :"+sdcount+" dirLastMod:"+dirLastMod);
                        filevalues.put("url",url);
                        if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                        }
                        if(statCmdExists){
                            boolean flagVal =  fdUtil.findMODDiff(curdate,dirLastMod,FileDirAge_TimeLimit);
                            AMLog.debug("flagVal :"+flagVal+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);
                            if(flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0){
                                 filevalues.put("exit_code1", "4");
                                 filevalues.put("contentcount",linuxDirModErrMsg);
                            }else if(!flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                 filevalues.put("exit_code1", "4");
                                 filevalues.put("contentcount",linuxDirNotModErrMsg);
                            }else if(!flagVal && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                 filevalues.put("exit_code1", "4");
                                 filevalues.put("contentcount",linuxDirNotModErrMsg);
                            }else if(flagVal && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                 filevalues.put("exit_code1", "4");
                                 filevalues.put("contentcount",linuxDirModErrMsg);
                            }else{
                                 filevalues.put("contentcount", message);
                                 filevalues.put("exit_code1", exit_code1);
                            }
                        }else if(FileDirAge_MonStatus!=-1){
                                filevalues.put("exit_code1", "3");
                                filevalues.put("contentcount",FormatUtil.getString("am.webclient.script.FileAgeCheckNotDone.text"));
                        }else{
                                filevalues.put("contentcount", " ");
                                filevalues.put("exit_code1", "0");
                        }
                        insertvalues(resourceid,filevalues);
                    }else{
                        filevalues.put("dirsize",Double.parseDouble("0"));
                        filevalues.put("fcount","0");
                        filevalues.put("exit_code1", "1");
                        filevalues.put("sdcount","-1");
                        filevalues.put("Mod","0");
                        filevalues.put("mtype",mtype);
                        filevalues.put("contentcount","Folder does not exist or it may not be accessible");
                        filevalues.put("url",url);
                        insertvalues(resourceid,filevalues);
                        AMLog.debug("filevalues :"+filevalues);

                    }
                }
            }catch(Exception re){
                re.printStackTrace();
            }
        }else{
            // On a local Windows host, the VBScript files run against localhost with empty
            // credentials. The ErrorMsg, DirExists and FileExists handling follows the same scheme
            // as the remote WMI branch.
            Properties op=new Properties();
            Properties op1=new Properties();
            Properties op2=new Properties();
            Properties op3 = new Properties();
            Properties op4= new Properties();
            exit_command="echo $?";
            exit_command1=exit_command+1;
                if(mtype.equals("directory")){
                    // Paths beginning with a backslash, such as UNC paths, are passed unchanged.
                    // Other paths get each backslash doubled.
                    if(!args.startsWith("\\")){
                        args=StrUtil.findReplace(args,"\\","\\\\");
                    }
                    username="";
                    pwd="";
                    hostname="localhost";
                    Properties pr1 = new Properties();
                    pr1.setProperty("timeout", String.valueOf(timeout));
                    Vector v = new Vector();
                    v.add(pr1);
                    v.add(subDirCntChk);
                    output=wmi.getFileData(hostname,username,pwd,args,v,"localfolder.vbs");
                    Properties ds=new Properties();
                    String dirExists =null;
                    AMLog.debug("the output is :"+output);
                    if(output.get("ErrorMsg")!=null){
                        filevalues.put("exit_code1","3");
                        filevalues.put("dirsize", Double.parseDouble("0"));
                        filevalues.put("fcount","-1");
                        filevalues.put("sdcount","-1");
                        filevalues.put("Mod","0");
                        filevalues.put("contentcount",(String)output.get("ErrorMsg"));
                        filevalues.put("mtype",mtype);
                        filevalues.put("url",url);
                        insertvalues(resourceid,filevalues);
                    }else{
                        if(output.get("DirExists")!=null && output.get("DirExists").getClass().getName().equals("java.util.Properties")){
                            ds= (Properties)output.get("DirExists");
                            dirExists= (String)ds.get("DirExists");
                        }else{
                            dirExists= (String)output.get("DirExists");
                        }
                        if(dirExists!=null && dirExists.equals("true")){
                            try{
                                double drsize = 0;
                                // Unlike the remote WMI branch, a missing size entry leaves drsize
                                // at 0 instead of throwing.
                                if(output!=null && output.get("size")!=null){
                                    op=(Properties)output.get("size");
                                    drsize=Double.parseDouble((String)op.getProperty("size"));
                                }
                                if(!dirunit.equalsIgnoreCase("Bytes")){
                                    if(dirunit.equalsIgnoreCase("KB"))
                                        drsize = (double)drsize/(double)1024;
                                    else if(dirunit.equalsIgnoreCase("MB"))
                                        drsize = (double)drsize/((double)1024*(double)1024);
                                    else if(dirunit.equalsIgnoreCase("GB"))
                                        drsize = (double)drsize/((double)1024*(double)1024*(double)1024);
                                    else
                                        drsize = (double)drsize/((double)1024*(double)1024);   //MB default value
                                }
                                String sdcnt = "-1";
                                op1=(Properties)output.get("File Count");
                                if(subDirCntChk==1 && output!=null && output.get("SubDirectory Count")!=null){
                                    op2=(Properties)output.get("SubDirectory Count");
                                    sdcnt =(String)op2.get("SubDirectory Count");
                                }
                                String currentMod = "0";
                                if(output!=null && output.get("LastModifiedDate")!=null){
                                    op3 = (Properties)output.get("LastModifiedDate");
                                    currentMod = (String)op3.get("LastModifiedDate");
                                }
                                boolean flag = false;
                                int fileAgeMinutes = 0;
                                if(output.get("fileAgeMinutes")!=null){
                                    op4= (Properties)output.get("fileAgeMinutes");
                                    if(op4.getProperty("fileAgeMinutes")!=null) {
                                        fileAgeMinutes=  Integer.parseInt(op4.getProperty("fileAgeMinutes"));
                                        flag = true;
                                    }
                                }
                                filevalues.put("dirsize", formatTo2dec(drsize));
                                filevalues.put("fcount",(String)op1.get("File Count"));
                                filevalues.put("sdcount",sdcnt);
                                filevalues.put("Mod",currentMod);
                                filevalues.put("mtype",mtype);
                                filevalues.put("url",url);
                                if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                                }
                                boolean flagVal = false; // true => Directory is modified ,false => not modified
                                if(flag){
                                     if(fileAgeMinutes<=FileDirAge_TimeLimit){
                                        flagVal = true;
                                     }else{
                                        flagVal = false;
                                     }
                                }
                                AMLog.debug("flagVal :"+flagVal+"\tFileDirAge_ChangeType :"+FileDirAge_ChangeType+"\tFileDirAge_MonStatus :"+FileDirAge_MonStatus);
                                if((flag && flagVal==true) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirModErrMsg);
                                }else if((flag && flagVal==false) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirNotModErrMsg);
                                }
                                else if((flag && flagVal==false) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirNotModErrMsg);
                                }
                                else if((flag && flagVal==true) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                    filevalues.put("exit_code1", "4");
                                    filevalues.put("contentcount",dirModErrMsg);
                                }else if((!flag && FileDirAge_ChangeType!=-1) && (serverpath.startsWith("\\") || serverpath.length()==2 || serverpath.length()==3)){
                                   filevalues.put("exit_code1", "0");
                                   filevalues.put("contentcount",FormatUtil.getString("am.webclient.script.WinFileAgeCheckNotDone.text"));
                                }else{
                                   filevalues.put("exit_code1", "0");
                                   filevalues.put("contentcount"," ");
                                }
                                System.out.println("the filevalues:"+filevalues);
                                insertvalues(resourceid,filevalues);
                            }catch(Exception ex){
                                System.out.println("Exception with WMI local folder datacollection");
                                System.out.println("Resourceid:"+resourceid);
                                System.out.println("Serverpath:"+args);
                                System.out.println("the output from WMI:"+output);
                                ex.printStackTrace();
                            }
                        }else{
                            filevalues.put("dirsize", Double.parseDouble("0"));
                            filevalues.put("fcount","-1");
                            filevalues.put("exit_code1","2");
                            filevalues.put("contentcount","Directory does not exist");
                            filevalues.put("mtype",mtype);
                            filevalues.put("url",url);
                            insertvalues(resourceid,filevalues);
                        }
                    }
                }else if(mtype.equals("file")){
                    String linescount = "0";
                    if(!args.startsWith("\\")){
                        args=StrUtil.findReplace(args,"\\","\\\\");
                    }
                    hostname="localhost";
                    int response = linesIncreased(resourceid);

                    username="";
                    pwd="";
                    Properties fs=new Properties();
                    Properties cm = new Properties();
                    String fileExists = null;
                    output=wmi.getFileData(hostname,username,pwd,args,ContentChk,"filestatistics.vbs");
                    if(output.get("ErrorMsg")!=null){
                        filevalues.put("exit_code1","4");
                        filevalues.put("fsize",(double)0);
                        filevalues.put("mod","0");
                        filevalues.put("mtype",mtype);
                        filevalues.put("contentcount",(String)output.get("ErrorMsg"));
                        filevalues.put("url",url);
                        filevalues.put("linescount","0");
                        insertvalues(resourceid,filevalues);
                    }else{
                        if(output.get("FileExists")!=null && output.get("FileExists").getClass().getName().equals("java.util.Properties")){
                            fs = (Properties)output.get("FileExists");
                            fileExists = (String)fs.get("FileExists");
                        }else{
                            fileExists = (String)output.get("FileExists");
                        }
                        if(fileExists!=null && fileExists.equals("true")){
                            String conMatch = "";
                            Vector conMatchOutput = new Vector();
                            // Here url is built only when the script wrote a file of matched
                            // lines. It is attached to the row only when the matched-content rule
                            // raises the alert.
                            if((content!="" || content!=null) && output.get("contentmatch")!=null){
                                cm = (Properties)output.get("contentmatch");
                                conMatch =(String)cm.get("contentmatch");
                                Properties fcp = new Properties();
                                String filecreated = "";
                                if(output.get("outputFileCreated")!=null){
                                    fcp = (Properties)output.get("outputFileCreated");
                                    filecreated = (String)fcp.get("outputFileCreated");
                                    GenURLForHTML gen = new  GenURLForHTML ();
                                   url = "<br><a class=\"resourcename\" href='"+GenURLForHTML.getServerUrl()+"/Debug-Info/FileMonitor/"+displayName+"/"+filecreated+"'"+ "target=_blank>" + FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text");
                                }
                            }
                            try{
                                op=(Properties)output.get("Size");
                                double flsize= Double.parseDouble((String)op.getProperty("Size"));
                                if(fileunit!=null){
                                 if(!fileunit.equalsIgnoreCase("Bytes"))
                                 {
                                   if(fileunit.equalsIgnoreCase("KB"))
                                   flsize = (double)flsize/(double)1024;
                                   else if(fileunit.equalsIgnoreCase("MB"))
                                       flsize = (double)flsize/((double)1024*(double)1024);
                                   else if(fileunit.equalsIgnoreCase("GB"))
                                       flsize = (double)flsize/((double)1024*(double)1024*(double)1024);
                                   else
                                   flsize = (double)flsize/(double)1024;
                                 }
                                }
                                else
                                   flsize = (double)flsize/(double)1024;
                                op1=(Properties)output.get("Mod");
                                op2=(Properties)output.get("lineCount");
                                if((args.indexOf("*")!=-1) && output.get("FileName")!=null){
                                    op3 = (Properties)output.get("FileName");
                                    LastModFile = (String)op3.get("FileName");
                                }
                                // The Mod entry is read without a null check, so a missing Mod
                                // entry throws. The catch below then sets a message and stores no
                                // row.
                                String currentMod = (String)op1.get("Mod");
                                String lineCount = "";
                                if(output.get("lineCount")!=null){
                                     lineCount=(String)op2.get("lineCount");
                                }else{
                                    lineCount = lineCnt;
                                }
                                boolean flag = false;
                                int fileAgeMinutes = 0;
                                if(output.get("fileAgeMinutes")!=null){
                                    op4= (Properties)output.get("fileAgeMinutes");
                                    if(op4.getProperty("fileAgeMinutes")!=null) {
                                        fileAgeMinutes=  Integer.parseInt(op4.getProperty("fileAgeMinutes"));
                                        flag = true;
                                    }
                                }
                                filevalues.put("fsize", formatTo2dec(flsize));
                                filevalues.put("mod", currentMod);
                                filevalues.put("linescount",  lineCount);
                                filevalues.put("mtype",mtype);
                                filevalues.put("lastmodfile",LastModFile);
                                if(fileDirAge_timeUnit!=null && fileDirAge_timeUnit.equals("Hours")){
                                   FileDirAge_TimeLimit = FileDirAge_TimeLimit*60;
                                }
                                boolean flagVal = false; // true => File is modified, false => File is not modified
                                if(flag){
                                    if(fileAgeMinutes<=FileDirAge_TimeLimit){
                                        flagVal = true;
                                    }else{
                                        flagVal = false;
                                    }
                                }
                                 StringBuilder sb = new StringBuilder();
                                 if((conMatch != "" && conMatch.indexOf("not matched")!=-1) && MonStatus==1){
                                      filevalues.put("exit_code1", "4");
                                      sb.append(fdUtil.conNotMatchedMsg(RuleType));
                                 }else if((conMatch != "" && conMatch.indexOf("The content(s)")!=-1) && MonStatus==0){
                                      filevalues.put("exit_code1", "4");
                                      filevalues.put("url", url);
                                      sb.append(FormatUtil.getString(conMatch));
                                 }else{
                                     filevalues.put("exit_code1", "0");
                                 }
                                 if((flag && flagVal == true) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                    sb.append(fileModErrMsg);
                                }else if((flag && flagVal == false) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==0 ){
                                    filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                    sb.append(fileNotModErrMsg);
                                }
                                else if((flag && flagVal == false) && FileDirAge_ChangeType==1 && FileDirAge_MonStatus ==1 ){
                                    filevalues.put("exit_code1", "4");
                                    if( sb.length()!=0 ){
                                        sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                    }
                                    sb.append(fileNotModErrMsg);
                                }
                                else if((flag && flagVal == true) && FileDirAge_ChangeType==0 && FileDirAge_MonStatus ==1 ){
                                   filevalues.put("exit_code1", "4");
                                   if( sb.length()!=0 ){
                                       sb.append(" "+FormatUtil.getString("am.webclient.script.and.text")+" ");
                                   }
                                   sb.append(fileModErrMsg);
                                }else{
                                    sb.append("");
                                }
                               filevalues.put("contentcount",sb.toString());
                               insertvalues(resourceid,filevalues);
                            }catch(Exception e){
                                filevalues.put("contentcount","Unable to collect data for Directory Size");
                                System.out.println("Exception with WMI local file datacollection");
                                System.out.println("Resourceid:"+resourceid);
                                System.out.println("Serverpath:"+args);
                                System.out.println("the output from WMI:"+output);
                                e.printStackTrace();
                            }
                        }else{
                            filevalues.put("mtype","0");
                            filevalues.put("fsize",Double.parseDouble("0"));
                            filevalues.put("mod","0");
                            filevalues.put("content", " ");
                            filevalues.put("contentcount","file does not exist");
                            filevalues.put("url",url);
                            filevalues.put("exit_code1","1");
                            filevalues.put("mtype",mtype);
                            insertvalues(resourceid,filevalues);
                        }
                    }

                }
            }
        // contentvalue keeps the content setting of the last poll.
        contentvalue=(String)filedata.get("content");
        // fault runs once here on whatever filevalues holds after the chosen branch, including the
        // partly filled tables left by caught exceptions.
        fault(resourceid,filevalues);
        long endTime = System.currentTimeMillis();
        responseTime = (endTime - startTime);

        AMLog.debug("File System Monitor"+" : DataCollection for "+serverpath+" started @ "
                    +FormatUtil.formatDT(""+startTime)+" completed @"+FormatUtil.formatDT(""+endTime)+
                      " and took "+(endTime-startTime)+" ms");
        return null;
    }

    /**
     * Returns the absolute difference between the two newest stored line counts. For example, 120
     * after 100 gives 20, and 80 after 100 also gives 20. With only one row it returns that row's
     * count, with none it returns 0, and on any failure it returns 0.
     */
    public int linesIncreased(int resourceid) {
        int i=0;
        int linesinc=0;
        Properties linecount=new Properties();
        HashMap getvaluem = new HashMap();
        try{
            getvaluem=getTopFileLinecountAndSize(resourceid,2);
            linecount=(Properties)getvaluem.get("flinecnt");
            if(linecount.size()==1){
                linesinc = Integer.parseInt((String)linecount.get(0));
            }else if(linecount.size()>1){
                int prevalue=Integer.parseInt((String)linecount.get(1));
                int curvalue=Integer.parseInt((String)linecount.get(0));

                if(curvalue>prevalue){
                    linesinc=curvalue-prevalue;
                }else {
                    linesinc=prevalue-curvalue;
                }
            }else{
                linesinc = 0;
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return linesinc;
    }

    /**
     * Stores one poll from filevalues. The exit_code1 value is not read here; contentcount decides
     * the branch. An empty message inserts a row and records success. A non-empty message records
     * the error and inserts a row unless the text contains "not exist". Growth figures and
     * thresholds follow in both cases.
     */
    public void insertvalues(int resourceid,Hashtable values) {
        AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        // The serversite field is overwritten with the value from this table, which may be null.
        serversite=(String)values.get("serversite");
        String mtype=(String)values.get("mtype");
        Properties size_incf=new Properties();
        HashMap getvaluem = new HashMap();
        int i=0;
        if(mtype.equals("file")){
            int ccount=0;
            String ermsg=null;
            // fsize must be present as a Double. This cast sits outside any try block, so a
            // missing or differently typed value throws out of insertvalues.
            double size=(Double)values.get("fsize");
            String mod="0";
            if(values.get("mod") != null)
            {
            mod=(String)values.get("mod");
                if(mod == null)
                mod="0";
            }

            String lastmodfile=(String)values.get("lastmodfile");
            if(lastmodfile==null){
                lastmodfile="-1";
            }
            String linescount=(String)values.get("linescount");

            try{
                ermsg=(String)values.get("contentcount");
                ccount=0;
            }catch(Exception ex){
                ccount=0;
                ex.printStackTrace();
            }

            try{
                String content=null;
                if(values.get("content")!=null){
                    content=(String)values.get("content");
                }else{
                    content="";
                }
                // An empty or blank message means a clean poll. The row is inserted first, then
                // the empty message clears the stored error and is recorded as success.
                if(ermsg.trim().length()==0){
               // The columns, in order, are: resource id, size, a zero, modified time, content
               // count (always 0 here), line count, content text, collection time, another zero
               // and the last modified file name.
               PreparedStatement ps=cp.getConnection().prepareStatement("insert into AM_FILE values (?,?,?,?,?,?,?,?,?,?)");
                ps.setInt(1,resourceid);
                ps.setDouble(2,size);
                ps.setFloat(3,0);
                ps.setString(4,mod);
                ps.setInt(5,ccount);
                ps.setString(6,linescount);
                ps.setString(7,content);
                ps.setLong(8,collectiontime);
                ps.setDouble(9,0);
                ps.setString(10,lastmodfile);
                ps.executeUpdate();
                updateErrorMessage(resourceid,ermsg);
                updateErrorsforMonitor(resourceid, "error", ermsg);
                }else{
                    updateErrorMessage(resourceid,ermsg);
                    updateErrorsforMonitor(resourceid, "error", ermsg);
                    // Known read or connection failures store size -1. A size of -1 keeps the row
                    // in the history and stands apart from a real size of 0.
                    if(ermsg.indexOf("not exist")==-1){
                PreparedStatement pscon=cp.getConnection().prepareStatement("insert into AM_FILE values (?,?,?,?,?,?,?,?,?,?)");
                // Size is stored as -1 when the file could not be read
                if(ermsg.indexOf("Error #")!=-1 || ermsg.equals("Permission denied") || ermsg.equals("Login Failure") ||
                   ermsg.equals("Session Problem") || ermsg.equals("Connection Exception") ||
                   ermsg.equals("Access is denied") || ermsg.equals("The RPC server is unavailable") || ermsg.indexOf("File Size")!=-1){
                    size = -1;
                }
                pscon.setInt(1,resourceid);
                pscon.setDouble(2,size);
                 pscon.setFloat(3,0);
                pscon.setString(4,mod);
                pscon.setInt(5,ccount);
                 pscon.setString(6,linescount);
                pscon.setString(7,content);
                pscon.setLong(8,collectiontime);
                pscon.setDouble(9,0);
                pscon.setString(10,lastmodfile);
                pscon.executeUpdate();
                }
                }
                    //File size of the last two collections
                    getvaluem=getTopFileLinecountAndSize(resourceid,2);
                    size_incf=(Properties)getvaluem.get("fsize") ;
                    //Difference of file size previous and current
                    float fpercent=0,fref_value=0;
                    if(size_incf.size()>1){
                        float fsprevalue=((Double)size_incf.get(1)).floatValue();
                        float fscurvalue=((Double)size_incf.get(0)).floatValue();

                        // For example, sizes of 10 then 12.5 give an increase of 2.5 and 25
                        // percent. When the previous size is 0, the percent is the increase times
                        // 100, so growing from 0 to 2.5 gives 250.
                        fref_value=fscurvalue-fsprevalue;
                        cp.executeUpdateStmt("update AM_FILE set SIZEVALUE_INCREASED="+formatTo2dec(fref_value)+" where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
                        if(fsprevalue!=0)
                            fpercent=(fref_value/fsprevalue)*100;
                        else
                            fpercent=fref_value*100;
                        PreparedStatement ps4=cp.getConnection().prepareStatement("update AM_FILE set SIZE_INCREASED=? where RESOURCEID=? and COLLECTIONTIME=?");
                        ps4.setFloat(1,fpercent);
                        ps4.setInt(2,resourceid);
                        ps4.setLong(3,collectiontime);
                        ps4.executeUpdate();
                    }

                    // The size, the percent growth and the absolute growth go to the threshold
                    // applier under attribute ids 6010, 6011 and 6012, with this poll's collection
                    // time.
                    thresholdobj.applyThreshold(resourceid,6010,size,collectiontime);
                    thresholdobj.applyThreshold(resourceid,6011,fpercent,collectiontime);
                    thresholdobj.applyThreshold(resourceid,6012,fref_value,collectiontime);


            }catch(Exception ee){
                ee.printStackTrace();
            }
        }else{
            // For directories, exit_code1 is also not read. contentcount chooses between a clean
            // insert and an error insert.
            int newfilescount=0;
            int deletedfilescount=0;
            i=0;
            String ermsg=null;
            String mod="0";
            HashMap size_inc=new HashMap();
            HashMap filescountm=new HashMap();
            try{
                ermsg=(String)values.get("contentcount");
            }catch(Exception ex){
                ex.printStackTrace();
            }
            int fcount=0;
            int sdcount=0;

            try{
                // A failed parse of the counts leaves them at 0 and the remaining fields unparsed.
                // "-1" parses normally and is stored as -1.
                fcount=Integer.parseInt((String)values.get("fcount"));
                if(values.get("sdcount") != null)
                {
                sdcount=Integer.parseInt((String)values.get("sdcount"));
                }
                if(values.get("Mod") != null)
                {
                mod=(String)values.get("Mod");
                }else
                {
                    mod = "0";
                }
                AMLog.debug("sdcount :"+sdcount+"mod :"+mod);
            }catch(Exception exc){
                exc.printStackTrace();
            }

            double dirsize=-1;
            try{
                 // Concatenating with "" lets dirsize arrive either as a Double or as a String. A
                 // failed parse keeps -1.
                 dirsize = Double.parseDouble(""+values.get("dirsize"));
            }catch(Exception e){
                e.printStackTrace();
            }
            try{

                if(ermsg.trim().length()==0){
                // The columns, in order, are: resource id, size, a zero, file count, three zeros,
                // collection time, another zero, subdirectory count and modified time.
                PreparedStatement ps1=cp.getConnection().prepareStatement("insert into AM_DIR values (?,?,?,?,?,?,?,?,?,?,?)");
                ps1.setInt(1,resourceid);
                ps1.setDouble(2,dirsize);
                ps1.setFloat(3,0);
                ps1.setInt(4,fcount);
                ps1.setInt(5,0);
                ps1.setInt(6,0);
                ps1.setInt(7,0);
                ps1.setLong(8,collectiontime);
                ps1.setDouble(9,0);
                ps1.setInt(10,sdcount);
                ps1.setString(11,mod);
                ps1.executeUpdate();
                updateErrorMessage(resourceid,ermsg);
                 updateErrorsforMonitor(resourceid, "error", ermsg);
                }else{
                    updateErrorMessage(resourceid,ermsg);
                     updateErrorsforMonitor(resourceid, "error", ermsg);
                    // A message holding "Directory Size" or "Error #", or equal to a known access
                    // or connection failure, stores size -1. Messages holding "not exist" store no
                    // row.
                    if(ermsg.indexOf("not exist")==-1){
                     // Directory size is stored as -1 when the folder could not be read
                     if(ermsg.indexOf("Directory Size")!=-1 || ermsg.indexOf("Error #")!=-1 || ermsg.equals("Permission denied") || ermsg.equals("Login Failure") ||
                        ermsg.equals("Session Problem") || ermsg.equals("Connection Exception") ||
                        ermsg.equals("Access is denied") || ermsg.equals("The RPC server is unavailable") ){
                         dirsize = -1;
                    }
                PreparedStatement ps1=cp.getConnection().prepareStatement("insert into AM_DIR values (?,?,?,?,?,?,?,?,?,?,?)");
                ps1.setInt(1,resourceid);
                ps1.setDouble(2,dirsize);
                ps1.setFloat(3,0);
                ps1.setInt(4,fcount);
                ps1.setInt(5,0);
                ps1.setInt(6,0);
                ps1.setInt(7,0);
                ps1.setLong(8,collectiontime);
                ps1.setDouble(9,0);
                ps1.setInt(10,sdcount);
                ps1.setString(11,mod);
                ps1.executeUpdate();
                }
                }
               //Select the last 2 rows of the table
               String filescountquery="select SIZE from AM_DIR where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc";
               filescountquery = DBQueryUtil.getTopNValues(filescountquery,"2");
               ResultSet rscount=cp.executeQueryStmt(filescountquery);
                    while(rscount.next()){
                        size_inc.put(i,rscount.getDouble("SIZE"));
                        i=i+1;
                    }
                rscount.close();
            }catch(Exception eee){
                eee.printStackTrace();
            }
            try{
            // size increased and percent changed
            float percent=0,ref_value=0;
            // Same growth rule as for files. For example, 200 after 160 gives 40 and 25 percent,
            // and growth from 0 gives the increase times 100.
            if(size_inc.size() >1){
                float sprevalue=((Double)size_inc.get(1)).floatValue();
                float scurvalue=((Double)size_inc.get(0)).floatValue();
                ref_value=scurvalue-sprevalue;
                cp.executeUpdateStmt("update AM_DIR set SIZEVALUE_INCREASED="+formatTo2dec(ref_value)+" where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
                if(sprevalue!=0){
                    percent=(ref_value/sprevalue)*100;
                }else{
                    percent=ref_value*100;
                }
                PreparedStatement ps3=cp.getConnection().prepareStatement("update AM_DIR set SIZE_INCREASED=? where RESOURCEID=? and COLLECTIONTIME=?");
                ps3.setFloat(1,percent);
                ps3.setInt(2,resourceid);
                ps3.setLong(3,collectiontime);
                ps3.executeUpdate();
            }
             // These threshold calls run even when fewer than two rows exist, with the growth
             // values left at 0.
             thresholdobj.applyThreshold(resourceid,6002,dirsize,collectiontime);
             thresholdobj.applyThreshold(resourceid,6003,percent,collectiontime);
             thresholdobj.applyThreshold(resourceid,6004,fcount,collectiontime);
             thresholdobj.applyThreshold(resourceid,6005,sdcount,collectiontime);
             thresholdobj.applyThreshold(resourceid,6013,ref_value,collectiontime);

            }catch(Exception eee){
                eee.printStackTrace();
            }

        }
    }

    // Stores the error message of the monitor
    private void updateErrorMessage(int resourceid, String ermsg){
        // The statement is closed in finally, even when the update fails. Failures are printed and
        // not passed to the caller.
        try{
            PreparedStatement psErr=AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
            try{
                psErr.setString(1,ermsg);
                psErr.setInt(2,resourceid);
                psErr.executeUpdate();
            }finally{
                psErr.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

     /**
      * Returns a map with "fsize" and "flinecnt", each a Properties keyed by Integer row index
      * from 0 (newest) up to limit - 1. Sizes are Doubles and line counts are Strings. On a query
      * failure the map is empty, so callers that cast its entries fall into their own catch
      * blocks.
      */
     public HashMap getTopFileLinecountAndSize(int resourceid,int limit){
           HashMap retMap = new HashMap();
           AMConnectionPool cp = AMConnectionPool.getInstance();
           ResultSet rsp=null;
           try{
                int i=0;
                Properties size_incf=new Properties();
                Properties linecount=new Properties();
                String filesquery="select LINECOUNT,SIZE from AM_FILE where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc";
                filesquery =  DBQueryUtil.getTopNValues(filesquery,Integer.toString(limit));
                rsp=cp.executeQueryStmt(filesquery);
                while(rsp.next()){
                    size_incf.put(i,rsp.getDouble("SIZE"));
                    linecount.put(i,rsp.getString("LINECOUNT"));
                    i=i+1;
                }
                retMap.put("fsize",size_incf) ;
                retMap.put("flinecnt",linecount) ;
           }catch(Exception ex){
               ex.printStackTrace();
           }finally{
               try{
                    if(rsp!=null){rsp.close();}
                }catch(Exception e){
                    e.printStackTrace();
                }
           }
        return retMap;
       }
    /**
     * Turns the stored exit code and message into availability, an availability threshold call, an
     * RCA health value and one AM_ManagedObjectData row. Files and directories use different
     * attribute ids and different messages for the same exit codes.
     */
    public void fault(int resourceid,Hashtable values){
        String exitcode1 = (String)values.get("exit_code1");
        int availability=0;
        String query  = null;
        String url ="";
        String mtype=(String)values.get("mtype");
        AMConnectionPool cp=AMConnectionPool.getInstance();
        String error = (String)values.get("contentcount");
        try{
            if(values.get("url")!= null && !((String)values.get("url")).equals("null") && !((String)values.get("url")).equals("")){
                url = (String)values.get("url");
            }
            String conmessage = (String)values.get("contentcount");
            AMLog.debug("conmessage --->:"+conmessage);
            if(mtype!= null && mtype.equals("file") && exitcode1!=null){
                // Files: "1" is unavailable, not found; "2" is available with the message; "3" is
                // available with no message; "4" is unavailable with the message. Other codes are
                // available only for a few known messages such as "No change" or "Permission
                // denied", and otherwise unavailable with the message.
                if(exitcode1.startsWith("1")){
                    availability=0;
                    errmsg=FormatUtil.getString("am.webclient.fileNotExists.text");
                }else if(exitcode1.equals("2")){
                    availability=1;
                    errmsg= conmessage;
                }else if(exitcode1.equals("3")){
                    availability=1;
                    errmsg = "";
                }
                else if(exitcode1.equals("4")){
                  availability=0;
                  errmsg= conmessage;
                }else if(conmessage.equals("null") || conmessage.equals(" ") || conmessage.equals("No change") || conmessage.equals("Permission denied") || conmessage.equals("Content Matching is not supported in Windows")){
                  availability=1;
                  errmsg=FormatUtil.getString("am.webclient.fileExists.text");
                }else{
                    availability=0;
                    errmsg=conmessage;
                }
                // A blank message always ends as available with the file-exists text, even after
                // an exit code marked the file unavailable.
                if(errmsg!=null && errmsg.trim().equals("")){
                    availability=1;
                    errmsg=FormatUtil.getString("am.webclient.fileExists.text");
                }
                int i = 0;
                healthid=6009;
                availabilityid=6008;
                // The localized message is followed by the HTML link to the matched lines, if one
                // was stored in the url key.
                String errorMsg = FormatUtil.getString(errmsg)+url;
                thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,errorMsg);
                // applyRCA returns -1 when it cannot compute health. That case is stored as 5.
                int health=new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);
                if(health==-1){
                    health=5;
                }
                query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
                cp.executeUpdateStmt(query);
            }else{
                // Directories: "1" and "2" are unavailable with not-found texts, "3" is available
                // with the message, "4" is unavailable with the message, and "0" is available. Any
                // other code leaves availability at 0 and errmsg as it was left by the last call
                // on this instance.
                if(exitcode1!=null && exitcode1.startsWith("1")){
                    availability=0;
                    errmsg=FormatUtil.getString("am.webclient.dirNotExists.text");
                }else if(exitcode1!=null && exitcode1.equals("2")){
                    availability=0;
                    errmsg=FormatUtil.getString("am.webclient.folderNotExists.text");
                }else if(exitcode1!=null && exitcode1.equals("3")){
                    availability=1;
                    errmsg = conmessage;
                }else if(exitcode1!=null && exitcode1.equals("4")){
                    availability=0;
                    errmsg= conmessage;
                }else if(exitcode1!=null && exitcode1.equals("0")){
                    availability=1;
                    errmsg ="";
                }
                // A "Login Failure" message overrides the exit code and marks the directory
                // unavailable with the login-exception text.
                if(error!=null && error.trim().equals("Login Failure")){
                  availability=0;
                  errmsg = "am.webclient.script.loginexception.text";
                }
                if(errmsg!=null && errmsg.trim().equals("")){
                    errmsg=FormatUtil.getString("am.webclient.dirExists.text");
                }
                healthid=6001;
                responsetimeid=6014;
                availabilityid=6000;
                thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,FormatUtil.getString(errmsg));
                int health=new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);
                if(health==-1){
                    health=5;
                }
                query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
                cp.executeUpdateStmt(query);
            }
        }catch(Exception sqlexc){
            sqlexc.printStackTrace();
        }
    }

    // Quotes a path for sh, leaving '*' unquoted so that file patterns still expand
    private static String shellQuotePath(String path) {
        // The whole path goes in single quotes, and each "'" becomes "'\''". Each "*" is closed
        // out of the quotes so sh can still expand it. For example, /var/log/app*.log becomes
        // '/var/log/app'*'.log'.
        return "'" + path.replace("'", "'\\''").replace("*", "'*'") + "'";
    }

/**
 * Rounds to at most two decimals using the default locale's NumberFormat, then removes ","
 * grouping before parsing. For example, 1234.567 formats as "1,234.57" and returns 1234.57.
 */
public static double formatTo2dec(double val)
{
  NumberFormat nf=NumberFormat.getInstance();
  nf.setMaximumFractionDigits(2);
  String fmtValue = nf.format(val);
  // Remove grouping separators before parsing
  fmtValue = fmtValue.replace(",", "");
  double value=Double.parseDouble(fmtValue);
  return value;
}

    /**
     * Splits grep -n output lines of the form "number:text" into line-number and content pairs.
     * Lines without ":" are skipped. GenURLForHTML.processFileData turns the pairs into the link
     * text, and an empty string is returned when nothing is built.
     */
    private String createData(Vector contentline, String resourceName, String hostname, String contentmatch, int fileChkType, String serverpath, int resourceid, int attributeid) {
        String url="";
        Vector data = new Vector();
        for(int i=0;i<contentline.size(); i++){
             String line = (String)contentline.get(i);
            try{
                if(line.indexOf(":")!=-1){
                    String lineNumber = line.substring(0,line.indexOf(":"));
                    String content = line.substring(line.indexOf(":")+1);
                    Hashtable contentString = new Hashtable();
                    contentString.put("Line Number",lineNumber);
                    contentString.put("Content",content);
                    data.add(contentString);
                }
            }catch(Exception ex){ ex.printStackTrace();}
        }
        AMThresholdApplier amt = new AMThresholdApplier();
        // previous status of the content match attribute
        String[] preStatus = amt.getStatusForFileMonitor(resourceid,attributeid);
        for(int i=0;i<preStatus.length;i++){
            System.out.println("teh previous status========>:"+preStatus[i]);
        }
        // The link is built only when there is at least one parsed line and either the previous
        // status for the attribute is not "1" or the check type is 0 or 1.
        if((!preStatus[0].equals("1")|| fileChkType==0 || fileChkType==1) && data.size()!=0){
        url = GenURLForHTML.processFileData(data,resourceName,hostname,contentmatch,serverpath);
        }
        return url;
    }

    /**
     * Maps known failure texts to message keys: login and session problems share the
     * login-exception key, and any other non-blank text is stored as it is. A blank message
     * records an information entry for success. A null message records nothing.
     */
    private void updateErrorsforMonitor(int resourceid, String error_type, String message){
     boolean error = true;
     String error_msg = "";
      if(message!=null){
        if(message.equals("Permission denied")){
             error_msg = "am.webclient.permission.message";
        }else if(message.equals("Login Failure")){
             error_msg = "am.webclient.script.loginexception.text";
        }
        else if(message.equals("Session Problem")){
             error_msg = "am.webclient.script.loginexception.text";
        }
        else if(message.equals("Connection Exception")){
             error_msg = "am.webclient.script.connectexception.text";
        }
        else if(message.equals("Access is denied")){
             error_msg = "am.webclient.script.accessdenied.text";
        }
        else if(message.equals("The RPC server is unavailable")){
             error_msg = "am.webclient.script.rpc.withoutlink";
        }else if(message.trim().equals("")){
              error_msg ="am.datacollection.success";
              error = false;
        }else{
                error_msg = message;
        }
        if(error){
            // Both records use this poll's startTime and nextpoll. A row written before any
            // getData call would use the times set when the instance was created.
            Constants.updateErrors(resourceid, "error", error_msg, startTime, nextpoll, -1, startTime);
        }else{
            Constants.updateErrors(resourceid, "information", "am.datacollection.success", startTime, nextpoll, -1, startTime);
        }
    }
 }

}
