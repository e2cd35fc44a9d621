/*
 * Collects one poll of data for a file or directory monitor and stores the results. getData sets
 * up the per-poll state (host, path, resource id, collection and next-poll times) and passes
 * control to collectFileData or collectDirectoryData. Those choose a route: a WMI script for local
 * Windows hosts or WMI mode, otherwise shell commands run either in a local process or over a CLI
 * session. Every route fills the shared collectedData map. Size growth, content-match severity and
 * the age check are then derived from that map, a row goes into AM_FILE or AM_DIR, thresholds are
 * applied, and generateAlerts writes availability and health. Nothing here clears collectedData or
 * the flags, so an instance's state builds up over every call of getData.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlparser.util.Translate;

/**
 * Runs one data collection per getData call; most of the state it needs between steps lives in
 * instance fields rather than being passed as arguments.
 */
public class FileDirectoryDataCollector implements AMMonitorInf
{

	/**
	 * Builds the shell commands and parses helpers; this class also sets its unaliasCmd and
	 * statusCommand fields, so that helper state belongs to this collector.
	 */
	FileDirUtil fdUtil = new FileDirUtil();
	/**
	 * Values are kept as strings and parsed back with Float.parseFloat or Long.parseLong where
	 * they are used. The presence of the STR_FILE_ERROR key marks a failed poll: storage is
	 * skipped and the monitor is reported down.
	 */
	private HashMap<String,String> collectedData = new HashMap<String,String>();//DC Data
	/**
	 * Keys into collectedData. Several of them (fileName, lineCount, outputFileCreated,
	 * MatchedContentWithLastLine) also match keys in filedata or in the WMI script output.
	 */
	private static final String STR_FILEDIR_SIZE = "fileSize";
	private static final String STR_FILEDIR_MOD = "lastModifiedDate";
	private static final String STR_FILEDIR_MOD_MS = "lastMoDInMS";
	private static final String STR_FILEDIR_AVAL = "isAvailable";
	private static final String STR_FILEDIR_NAME = "fileName";
	private static final String STR_FILE_LINECOUNT = "lineCount";
	private static final String STR_CONTENT_MATCHED_WITH_LINES = "MatchedContentWithLastLine";
	private static final String STR_FILE_ISCONTENTMATCHFOUND = "contentMatchFound";
	private static final String STR_FILE_CONTENTSMATCHED = "contentsMatched";
	private static final String STR_CONTENT_SEVERITY = "severityCriteria";
	private static final String STR_FILE_OUTFILE = "outputFileCreated";
	private static final String STR_FILE_CHECKSUM = "checksum";
	private static final String STR_FILE_SIZEINCREASED = "sizeValueIncreased";
	private static final String STR_FILE_SIZEPERCENT_INC = "sizePercIncreased";
	private static final String STR_FILE_CONTENTSCOUNT = "contentsCount";
	private static final String STR_FILE_ERROR = "Error";
	private static final String STR_DIR_FILECOUNT_MAINFOLDER = "fcountMainFolder";
	private static final String STR_DIR_FILECOUNT = "fcount";
	private static final String STR_DIR_SDCOUNT = "sdcount";
	private static final String STR_IS_FILE_MODIFIED = "IsFileModified";
	private static final String STR_FILEDIR_MOD_MINS = "modifiedMins";
	private static final String STR_FILEDIR_AGECHECK_SEVERITY = "ageCheckSeverity";
	private static final String STR_FILEDIR_AGECHECK_MESSAGE = "ageCheckMessgae";
	private static final String STR_FILEDIR_CURRENTDATE_MS = "currentDateinMS";
	private static final String STR_DIR_FILTERFILES_HTML = "filterFileHTML";

	/**
	 * Attribute ids passed to the threshold applier and RCA: file attributes use 6008 to 6016 and
	 * directory attributes use 6000 to 6023.
	 */
	private static final int ID_FILE_AVAILABILITY = 6008;
	private static final int ID_FILE_HEALTH = 6009;
	private static final int ID_FILE_SIZE = 6010;
	private static final int ID_FILE_SIZEPERC_INCR = 6011;//%
	private static final int ID_FILE_SIZEVALUE_INCR = 6012;
	private static final int ID_FILE_MOD_MIN = 6015;
	private static final int ID_FILE_CONTENT_MATCH = 6016;
	private static final int ID_DIR_AVAILABILITY = 6000;
	private static final int ID_DIR_HEALTH = 6001;
	private static final int ID_DIR_SIZE = 6002;
	private static final int ID_DIR_SIZEPERC_INCR = 6003;
	private static final int ID_DIR_SIZEVALUE_INCR = 6013;
	private static final int ID_DIR_FILESCOUNT = 6004;
	private static final int ID_DIR_SUBDIRCOUNT = 6005;
	private static final int ID_DIR_MOD_MIN = 6021;
	private static final int ID_DIR_FILESCOUNT_MAINFOLDER = 6022;
	private static final int ID_DIR_FILTERFILES = 6023;

	//MO details:
	private String hostname="";
	/**
	 * Stays -1 when filedata has no resourceid entry.
	 */
	private long resourceid = -1;
	private String displayname="";//file name is their in configuration field, so get display name.

	//DB queries:
	private static String ps_file_insert_value = "insert into AM_FILE(RESOURCEID,SIZE,SIZE_INCREASED,MODIFIEDTIME,CONTENTCOUNT,LINECOUNT,CONTENT,COLLECTIONTIME,SIZEVALUE_INCREASED,LASTMODFILE,CHECKSUM,MODIFIEDTIMEINMS,CONTENTMATCHEDSEVERITY,MODIFIEDTIMEINMINS) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The parameter positions in insertFileValues and insertDirValues must follow the column order
	 * of these two statements.
	 */
	private static String ps_directory_insert_value = "insert into AM_DIR(RESOURCEID,SIZE,SIZE_INCREASED,FILESCOUNT,NEWFILESCOUNT,DELETEDFILESCOUNT,MODIFIEDFILESCOUNT,COLLECTIONTIME,SIZEVALUE_INCREASED,SUBDIRECTORIESCOUNT,MODIFIEDTIME,MODIFIEDTIMEINMINS,FILESCOUNTMAINFOLDER,FILTERFILESHTML,FILTERFILESSEVERITY) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	//indicator
	private long collectiontime = 0L;
	private String filePath="";
	/**
	 * Set to true only by the CLI availability check or by the WMI detail parsers, and only when
	 * the target was found.
	 */
	private boolean isFileAvailable = false;
	/**
	 * When false, a missing file or directory does not by itself force availability down;
	 * generateAlerts keeps an earlier state instead.
	 */
	private boolean checkFileAvailability = true;
	/**
	 * Content rules in their configured order. Each object carries contents, ruleType,
	 * caseSensitive, isRegex, severityCriteria and an optional matchWholeWord. The CLI route stops
	 * at the first rule that is satisfied, and the WMI route reports a 1-based index into this
	 * array.
	 */
	private JsonArray contentsArr = new JsonArray();
	private long responsetime = 0L;
	/**
	 * -1 means content matching gave no verdict. findContentMatchedSeverity sets it to 1, 4 or 5,
	 * and generateAlerts turns 1 into availability down and 5 into up.
	 */
	int severityByContentMatch = -1;
	private String contentMatchMessage="";
	/**
	 * The severityCriteria of each rule, in rule order; only index 0 feeds generateAlerts.
	 */
	ArrayList<Integer> severityCriterias = new ArrayList<Integer>();
	private boolean isLocalHost = false;
	private boolean doCheckContent = false;
	private String logPrint="";


	private CLITelnetHandler telnetHandler = null;
	/**
	 * Built by setSessionKey and used by closeCLISession to drop the cached session.
	 */
	public String sessionKey = "";
	/**
	 * Set when content rules exist and checkEmpty is "1"; it lets an unmodified file with no match
	 * count as up.
	 */
	public boolean clearAlert = false;
	String resourcetype = "";
	String currentUnit = "Bytes";
	/**
	 * True for wildcard or date-pattern paths, so AM_FILE.LASTMODFILE records the file that was
	 * actually resolved.
	 */
	boolean lastModFileRequired = false;
	/**
	 * Passed on to Constants.updateErrors as the next expected poll time.
	 */
	private long nextpoll = 0L;
	/**
	 * Set only after FilterFiles parses as a JSON object; the condition object supplies category,
	 * filepattern, condition, value, unit and alertSeverity.
	 */
	private boolean filterFiles = false;
	private JsonObject filterFilesCondition = new JsonObject();

	@Override
		public HashMap getData(HashMap filedata)
		{
			try
			{
				// Serves both as the timestamp of every row written in this poll and as the start
				// point for responsetime.
				collectiontime = System.currentTimeMillis();
				resourcetype = (String)filedata.get("type");
				hostname = filedata.get("hostname") != null ? (String)filedata.get("hostname") : "localhost";
				displayname = filedata.get("displayname") != null ? (String)filedata.get("displayname") : "";
				filePath =(String)filedata.get("filename_path");
				// The id is read as a String; any other type throws, which is caught below and
				// ends the poll.
				resourceid = filedata.containsKey("resourceid") ? Long.parseLong((String)filedata.get("resourceid")) : -1;
				logPrint = resourceid+"_"+displayname;
				// The interval is in seconds: for example, 300 gives nextpoll = collectiontime +
				// 300000.
				long pollinterval = Long.parseLong(String.valueOf(filedata.get("pollinterval")));
				nextpoll = collectiontime+(pollinterval*1000);
				AMLog.logCustommonitors("Datacollection started for "+this.resourcetype+" monitor: "+logPrint+" Path:"+filePath+" host:"+hostname);

				// A local host runs its commands through runLocalCommand instead of a CLI session,
				// or through WMI on Windows.
				if("localhost".equalsIgnoreCase(hostname) || Constants.getAppHostName().equalsIgnoreCase(hostname))
				{
					isLocalHost = true;
				}

				// The resolved path is written back into filedata so that later readers see the
				// concrete path and not the pattern.
				if(FileDirUtil.checkPathContainsPatternForm(filePath)){
					filePath = fdUtil.replaceDateFormatPattern(filePath);
					filedata.put("filename_path",filePath);
					lastModFileRequired = true;
				}
				if(filePath.indexOf( "*") != -1)
					lastModFileRequired = true;
				// "file" is compared ignoring case but "directory" must match exactly; any other
				// type falls through to the null return.
				if("file".equalsIgnoreCase(resourcetype))
				{
					return collectFileData(filedata);

				}
				else if("directory".equals(resourcetype))
				{
					return collectDirectoryData(filedata);
				}
			}
			catch(Exception ex)
			{
				// Exceptions are only printed. Both collectors also return null, so getData always
				// returns null and its results reach the database only.
				ex.printStackTrace();
			}
			finally
			{
				// Logged on every exit path, failures included.
				AMLog.logCustommonitors("Datacollection Completed for "+this.resourcetype+" monitor: "+logPrint);
			}
			return null;
		}

	private HashMap collectFileData(HashMap filedata){
		try
		{
			String mode = (String)filedata.get("monitoringmode");
			// The previous poll's stored values (size, checksum, modInMs, lineCount and others)
			// are merged into filedata, overriding any keys with the same name, so later steps can
			// compare against them.
			Map latestFileData = fdUtil.getLatestFileData(resourceid);
			filedata.putAll(latestFileData);
			// When present, the flag must be a Boolean object.
			checkFileAvailability = filedata.containsKey("checkFileAvailability") ? ((Boolean)filedata.get("checkFileAvailability")).booleanValue() : true;
			// Content rules are parsed before collection because both the WMI arguments and the
			// CLI matching read contentsArr.
			if(filedata.containsKey("content")){
				String content = (String) filedata.get("content");
				parseContentAndSeverity(content);
				if(filedata.containsKey("checkEmpty") && "1".equals(String.valueOf(filedata.get("checkEmpty")))){
					clearAlert = true;
				}
			}
			// Local Windows or explicit WMI mode uses WMI; every other case, including a local
			// non-Windows host, uses shell commands.
			if((isLocalHost && (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows"))) || "WMI".equalsIgnoreCase(mode))
			{
				getWMIData(filedata);
			}
			else
			{
				getCLIData(filedata);
			}

			// Covers everything since getData started, including session creation and every
			// command.
			responsetime = System.currentTimeMillis() - collectiontime ;
			// A recorded error skips all derived values and inserts; only generateAlerts runs.
			if (!collectedData.containsKey(STR_FILE_ERROR))
			{
				if(isFileAvailable){
					// The size delta must be computed before insertFileValues, which reads the
					// derived keys.
					getSizeIncreasedStats((Float)latestFileData.get("size") , Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)));
					// The content verdict must also exist before the insert, because the insert
					// applies the content-match threshold.
					if(contentsArr.size()>0){
						findContentMatchedSeverity();
					}
					insertFileValues(filedata);
					// This runs after the insert because insertFileValues is what stores
					// STR_FILEDIR_MOD_MINS, which the age check needs.
					checkFileDirAge(filedata);
				}
			}
			// Runs in every case, so errors and missing files still update availability.
			generateAlerts(ID_FILE_AVAILABILITY,ID_FILE_HEALTH);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	private void checkFileDirAge(HashMap filedata)
	{
		String timeUnit,severityMsg;

		// Does nothing unless an age rule is configured and the minute age was stored by the
		// insert step.
		if(filedata.get("FileDirAge_MonStatus") != null && collectedData.containsKey(STR_FILEDIR_MOD_MINS))
		{
			int fileDirAge_MonStatus = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_MonStatus")));
			// A status of -1 turns the age check off.
			if(fileDirAge_MonStatus == -1){
				return;
			}
			AMLog.logCustommonitors("File/Directory: "+logPrint+" Age Check configured for Availability "+fileDirAge_MonStatus);
			// ChangeType 0 fires when the target was not modified within the limit; ChangeType 1
			// fires when it was.
			int fileDirAge_ChangeType = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_ChangeType")));
			int fileDirAge_TimeLimit = Integer.parseInt(String.valueOf(filedata.get("FileDirAge_TimeLimit")));
			String fileDirAge_timeUnit = (String) filedata.get("FileDirAge_TimeUnit");

			// Hours are converted to minutes: a limit of 2 Hours gives 120.
			int actualTimeInMin = fileDirAge_TimeLimit;
			if("Hours".equals(fileDirAge_timeUnit)){
				actualTimeInMin = fileDirAge_TimeLimit*60;
			}

			// Minutes since the last modification, as computed by insertFileValues or
			// insertDirValues.
			long mod_in_min = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MINS));
			boolean isModifiedinLimit = false;
			boolean ageCheckMatched = false;
			if(mod_in_min <= actualTimeInMin)
			{
				isModifiedinLimit = true;
			}

			timeUnit = fileDirAge_TimeLimit+" "+fileDirAge_timeUnit;
			severityMsg="";
			if(resourcetype.equals("file"))
			{
				severityMsg = isModifiedinLimit ?  FormatUtil.getString("am.webclient.script.fileModified.text",new String[]{timeUnit}) :  FormatUtil.getString("am.webclient.script.fileNotModified.text",new String[]{timeUnit});
			}
			else
			{
				severityMsg = isModifiedinLimit ?  FormatUtil.getString("am.webclient.script.dirModified.text",new String[]{timeUnit}) :  FormatUtil.getString("am.webclient.script.dirNotModified.text",new String[]{timeUnit});
			}
			// Worked example: ChangeType 0, limit 120 and an age of 150 gives "not modified", so
			// the check passes and the configured status is stored. With an age of 90 it fails.
			if(((fileDirAge_ChangeType == 0) && !isModifiedinLimit)  ||  ( (fileDirAge_ChangeType == 1) && isModifiedinLimit) )
			{
				AMLog.logCustommonitors("File/Directory: "+logPrint+" Age Check Passed: Hence Changing Availability as "+fileDirAge_MonStatus);
				collectedData.put(STR_FILEDIR_AGECHECK_SEVERITY,String.valueOf(fileDirAge_MonStatus) );
				collectedData.put(STR_FILEDIR_AGECHECK_MESSAGE,severityMsg);
			}
			else
			{
				// A failed check stores the opposite value: a configured 0 gives "1", and any
				// other value gives "0". generateAlerts uses this only while the target is
				// available.
				String severity = (fileDirAge_MonStatus == 0) ? "1" : "0";//If availability is down then revert to clear else down
				AMLog.logCustommonitors("File/Directory: "+logPrint+" Age Check Failed: Hence Changing Availability as "+severity);
				collectedData.put(STR_FILEDIR_AGECHECK_SEVERITY,severity );
				collectedData.put(STR_FILEDIR_AGECHECK_MESSAGE,severityMsg);
			}

		}

	}

	private HashMap collectDirectoryData(HashMap filedata){
		String mode = (String)filedata.get("monitoringmode");
		// The previous directory row supplies prevFcount and the baseline size.
		Map latestFileData = fdUtil.getLatestDirectoryData(resourceid);
		filedata.putAll(latestFileData);
		checkFileAvailability = filedata.containsKey("checkFileAvailability") ? ((Boolean)filedata.get("checkFileAvailability")).booleanValue() : true;
		// The filter is parsed before the route is chosen because both the WMI arguments and the
		// CLI commands read it.
		if(filedata.get("FilterFiles") != null)
		{
			parseFilterFilesCondition((String)filedata.get("FilterFiles"));
		}

		if((isLocalHost && (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows"))) || "WMI".equalsIgnoreCase(mode))
		{
			getWMIData(filedata);
		}
		else
		{
			// Only the CLI route gets the trailing '/', and it is added before any command is
			// built from filePath.
			if(!filePath.endsWith("/")){
				filePath = filePath + "/";
			}
			getCLIData(filedata);
		}

		// This method has no try block, so an exception here passes to getData and generateAlerts
		// does not run.
		responsetime = System.currentTimeMillis() - collectiontime ;
		if (!collectedData.containsKey(STR_FILE_ERROR))
		{
			if(isFileAvailable){
				// As for files, the derived size values must exist before insertDirValues, and the
				// age check needs the minutes that insert stores.
				getSizeIncreasedStats((Float)latestFileData.get("size") , Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)));
				insertDirValues(filedata);
				checkFileDirAge(filedata);
			}
		}
		generateAlerts(ID_DIR_AVAILABILITY,ID_DIR_HEALTH);
		return null;
	}

	private Vector<String> getArgsForDirMonitorWMI(HashMap filedata){
		Vector<String> cmdArgument = new Vector<String>();
		try
		{
			// Paths that start with \\ are left as they are; other paths have every backslash
			// doubled, so C:\logs becomes C:\\logs. The filePath field itself changes.
			if(!filePath.startsWith("\\\\"))
			{
				filePath =StrUtil.findReplace(filePath , "\\","\\\\") ;
			}
			// SubDirChk must be an Integer object.
			int subDirCntChk = ((Integer)filedata.get("SubDirChk")).intValue();
			// Arguments are positional: the quoted path, the subdirectory flag, and then the
			// filter arguments only when filterFiles is true.
			cmdArgument.add("\""+filePath+"\"");
			cmdArgument.add(String.valueOf(subDirCntChk));
			if(filterFiles)//FilterFiles condition
			{
				String category = filterFilesCondition.get("category").getAsString();
				cmdArgument.add(filterFilesCondition.get("filepattern").getAsString());
				cmdArgument.add(category);
				cmdArgument.add(filterFilesCondition.get("condition").getAsString());
				// fdUtil converts the configured value and unit into the single number passed as
				// the threshold for that category.
				cmdArgument.add(String.valueOf(fdUtil.getDirectoryFilterValue(category,filterFilesCondition.get("value").getAsInt(),filterFilesCondition.get("unit").getAsString())));
				cmdArgument.add(String.valueOf(resourceid));
				cmdArgument.add("\""+displayname+"\"");
				cmdArgument.add("\""+NmsUtil.AIM_ROOT+"\"");
				// Quoted so that spaces in the HTML content stay within one argument.
				cmdArgument.add("\""+fdUtil.getFilterFilesHTMLContent(filterFilesCondition)+"\"");//Content markup
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return cmdArgument;
	}

	private void parseContentAndSeverity(String content){
		try
		{
			if(content !=null && !"".equals(content))
			{
				// Set before parsing, so a parse failure leaves this true with an empty
				// contentsArr; generateAlerts also checks the array size.
				doCheckContent = true;
				// XML entities are unescaped first so the stored text becomes valid JSON; for
				// example, &quot; becomes ".
				content = StringEscapeUtils.unescapeXml(content);
				JsonParser parser = new JsonParser();
				JsonElement elem = parser.parse(content);
				// A value that is not a JSON array throws here; the exception is caught below and
				// no criteria are recorded.
				contentsArr = elem.getAsJsonArray();
				AMLog.logCustommonitors("File/Directory: "+logPrint+" Contents configured:"+contentsArr);
				for(int i = 0; i < contentsArr.size(); i++){
					JsonObject severityInfo = (JsonObject) contentsArr.get(i);
					int severityCriteria = severityInfo.get(STR_CONTENT_SEVERITY).getAsInt();
					severityCriterias.add(severityCriteria);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void parseFilterFilesCondition(String fltrString)
	{
		try
		{
			if(fltrString !=null && !"".equals(fltrString))
			{
				fltrString = StringEscapeUtils.unescapeXml(fltrString);
				JsonParser parser = new JsonParser();
				JsonElement elem = parser.parse(fltrString);
				// filterFiles becomes true only after this succeeds, so a bad condition leaves
				// filtering off.
				filterFilesCondition = elem.getAsJsonObject();
				filterFiles = true;
			}
		}
		catch(Exception e)
		{
			AMLog.logCustommonitors("Filter files parse condition failed : Resource id -  "+resourceid);
			e.printStackTrace();
		}
	}

	private void generateAlerts(int availabilityID,int healthID){
		try{
			// Severity of the latest availability event for this monitor, or -1 when there is
			// none.
			int prevAvail = getPreviousSeverity(resourceid,availabilityID);
			// -1 means "not yet decided"; the default rule below resolves it.
			int availability = -1;
			String message = FormatUtil.getString("am.datacollection.success");
			String errorType = "information";
			// Only the first rule's criteria is used; the values 0 and 1 let content matching
			// decide availability further down.
			int firstSeverityCriteria = -1;
			if(doCheckContent && contentsArr!=null && contentsArr.size() > 0){
				firstSeverityCriteria = severityCriterias.get(0).intValue();
			}
			// A session, command or WMI error means down. The script text "Error #76 Path not
			// found" is replaced with the localized path-not-found message.
			if (collectedData.containsKey(STR_FILE_ERROR)){//error will occur in telnet session creation error.
				//down
				availability = 0;
				message = collectedData.get(STR_FILE_ERROR);
				AMLog.logCustommonitors("Filter files parse condition failed : Resource id -  "+resourceid);
				if(message.contains("Error #76 Path not found")){
					message =  FormatUtil.getString("am.datacollection.pathNotFound");
				}
				errorType = "error";
			} 
			else if(!checkFileAvailability && !isFileAvailable){//checkFile availability check unset. and file not available.
				if(doCheckContent){
					if(firstSeverityCriteria == 0 &&  prevAvail == 1 ){
						availability = 1;
						errorType = "information";
						message =  FormatUtil.getString("am.file.reverting.previouscontentalerts");
					}
					else if(firstSeverityCriteria == 1 && prevAvail ==5 ){
						availability = 0;
						errorType = "information";
						message =  FormatUtil.getString("am.file.reverting.previouscontentalerts");
					}
				}else if(prevAvail == 1){
					availability = 1;
					message =  FormatUtil.getString("am.file.reverting.previousalerts");
				}
			}
			else if(checkFileAvailability && !isFileAvailable){
				availability =0;
				errorType = "error";
				if ("directory".equals(resourcetype)){
					message = FormatUtil.getString("am.datacollection.pathNotFound");
				}else{
					message = FormatUtil.getString("am.file.not.exists.accessible");
				}
			}
			else if(isFileAvailable && doCheckContent && (firstSeverityCriteria == 0 || firstSeverityCriteria == 1)){
				if(severityByContentMatch == 1){//health clear content match. 1--> changes availability
					availability = 0;
					errorType = "error";
					message = contentMatchMessage;
				}else if(severityByContentMatch == 5){
					availability = 1;//health clear 5 clears availability of health
					errorType = "information";
					message = contentMatchMessage;
				}
			}
			else if(isFileAvailable){
				//revered down to up. update as up 
				availability = 1;
			} 

			// Default when still undecided: 1 if there is no previous event or the previous
			// severity was 5, otherwise 0. For example, a previous severity of 1 gives 0.
			if(availability == -1){
				availability = (prevAvail == -1 || prevAvail == 5) ? 1 : 0;
			}

			// The age result applies only while the target is available. Equal values just append
			// the age message; availability 1 with age 0 becomes down with the age message; age 1
			// against availability 0 is ignored.
			if(isFileAvailable && collectedData.containsKey(STR_FILEDIR_AGECHECK_SEVERITY))
			{
				int ageSeverity = Integer.parseInt(collectedData.get(STR_FILEDIR_AGECHECK_SEVERITY));

				if(ageSeverity == availability)//Both Age check and avail match and requires message updation
				{
					message += "\n"+collectedData.get(STR_FILEDIR_AGECHECK_MESSAGE);
				}
				else if(availability == 1 && ageSeverity == 0)
				{	
					availability = ageSeverity;
					message = collectedData.get(STR_FILEDIR_AGECHECK_MESSAGE);
				}
			}


			// Availability goes through the threshold applier first, and then RCA derives health
			// for this collection time; an RCA result of -1 is stored as 5.
			new AMThresholdApplier().applyThreshold((int)resourceid,availabilityID,availability,collectiontime,message);
			int health = new AMRCAnalyser().applyRCA(Integer.parseInt(String.valueOf(resourceid)),healthID,collectiontime);
			if(health == -1)
			{
				health = 5;
			}

			// An up state clears the message, so updateErrorsforMonitor records the generic
			// success text.
			if(availability == 1){
				errorType = "information";
				message = "";
			}

			updateErrorsforMonitor(String.valueOf(resourceid),errorType,message);
			insertMOData(availability,health);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void insertMOData(int availabilityValue,int healthValue) {
		PreparedStatement ps = null;
		try {
			// The five positional values are resource id, availability, health, response time and
			// collection time.
			String query = "insert into AM_ManagedObjectData values( ? , ? , ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, availabilityValue);
			ps.setLong(3, healthValue);
			ps.setLong(4,responsetime);
			ps.setLong(5, collectiontime);
			ps.executeUpdate();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void getSizeIncreasedStats(float previousSize , float currentSize ){
		// -1 is the value stored when the size shrank or the current size is 0.
		float sizeInc = -1;
		float sizeIncPer = -1;
		try{
			// Example: previous 200 and current 250 give an increase of 50 and 25%. Previous 0 and
			// current 3 give 3 and 300, because the percentage then uses the raw increase times
			// 100. 250 down to 200 gives -1 for both.
			if(currentSize > 0 && currentSize >= previousSize){
				sizeInc = currentSize - previousSize;
				if(previousSize > 0){
					sizeIncPer = (sizeInc/previousSize) * 100;
				}
				else{
					sizeIncPer = sizeInc * 100;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		collectedData.put(STR_FILE_SIZEINCREASED,String.valueOf(sizeInc));
		collectedData.put(STR_FILE_SIZEPERCENT_INC,String.valueOf(sizeIncPer));
	}

	private void findContentMatchedSeverity()
	{
		StringBuilder tempMessage = new StringBuilder();
		boolean isContentMatched = false;
		try{
			// The match flag and details come from getContentMatchCLI or getContentMatchWMI.
			if(collectedData.containsKey(STR_FILE_ISCONTENTMATCHFOUND)){
				isContentMatched = Boolean.valueOf(collectedData.get(STR_FILE_ISCONTENTMATCHFOUND));
				if(isContentMatched && collectedData.containsKey(STR_FILE_CONTENTSMATCHED)){

					// The placeholder text stored when no RCA message option is configured is left
					// out of the alert message.
					if(!collectedData.get(STR_CONTENT_MATCHED_WITH_LINES).equals("File  monitor RCA message option not configured"))
					{
						tempMessage.append(collectedData.get(STR_CONTENT_MATCHED_WITH_LINES));
					}

					tempMessage.append(FormatUtil.getString("am.webclient.contentMatched.text",new String[]{collectedData.get(STR_FILE_CONTENTSMATCHED)}));
					AMLog.logCustommonitors(logPrint+":Content match found: "+tempMessage+" Output File:"+collectedData.get(STR_FILE_OUTFILE));
					// A value that already holds link markup is appended as it is; a bare file
					// name is turned into a link under /Debug-Info/FileMonitor/<resourceid>/.
					if(collectedData.containsKey(STR_FILE_OUTFILE))
					{
						String opfile = collectedData.get(STR_FILE_OUTFILE);
						if (opfile.indexOf("<a class='staticlinks-red' href='") != -1)
						{
							tempMessage.append(opfile);
						}
						else
						{
							tempMessage.append("&nbsp;<span><a class='staticlinks-red' href='").append(GenURLForHTML.getServerUrl()).append("/Debug-Info/FileMonitor/")
								.append(resourceid).append("/").append(opfile).append("'target=_blank>")
								.append(FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text")).append("</a></span>");
						}
					}
					// The matched rule's criteria maps to a verdict: 0 or 2 give 1, 3 gives 4, and
					// any other value gives 5.
					int actualSeverity = Integer.parseInt(collectedData.get(STR_CONTENT_SEVERITY));
					if(actualSeverity == 0 || actualSeverity ==2){//severity clear or 'warning'
						severityByContentMatch =1;
					}else if(actualSeverity == 3 ){//severity critical
						severityByContentMatch =4;//critical
					}else{//up
						severityByContentMatch = 5;//up
					}
				}
			}

			// With no match, the verdict depends on the set of configured criteria; any case not
			// listed below leaves the verdict at -1.
			if(!isContentMatched){
				//None of the contents matched. Decide the severity from the configured severity criterias.
				//If critical/warn and clear are selected and clear does not match, don't do any alert. just log.
				AMLog.logCustommonitors(logPrint+":Content not matched");
				// Checked first: with clearAlert set, an unmodified file counts as up.
				if(clearAlert && collectedData.containsKey(STR_IS_FILE_MODIFIED) && "false".equalsIgnoreCase(collectedData.get(STR_IS_FILE_MODIFIED)))
				{	
					//severity clear and None of the contents matched and File not modified
					severityByContentMatch =5;//up
					tempMessage.append(FormatUtil.getString("am.file.notmodified.alert.msg"));
				}
				else if(severityCriterias.size() == 3){
					if(severityCriterias.contains(2) && severityCriterias.contains(3) && severityCriterias.contains(4)){
						//Down and Critical/Warning check
						AMLog.logCustommonitors(logPrint+":None of the health Severity contents matched.Hence Severity won't change");
					}
				}else if(severityCriterias.size() == 2){
					if(severityCriterias.contains(0) && severityCriterias.contains(1)){//clear and Down/Critical/warn
						//clear and Down
						AMLog.logCustommonitors(logPrint+":None of the Availability Severity contents matched.Hence Severity won't change");
					}
					else if(severityCriterias.contains(4)){//health clear and Critical is selected
						AMLog.logCustommonitors(logPrint+":Content for Health Clear and Heath Critical/Warning not found.Hence Severity won't change");
					}
					else{//health clear and content clear/ availability clear selected
						severityByContentMatch = 5;//up
						tempMessage.append(FormatUtil.getString("am.file.contentnotfound"));
					}

				}
				else if(severityCriterias.size() == 1){
					//Availability down(0) and health down clear(2),content clear(3));
					if(!severityCriterias.contains(0) && !severityCriterias.contains(2) && !severityCriterias.contains(3)){
						severityByContentMatch =1;//health clear//content up
						tempMessage.append(FormatUtil.getString("am.file.contentnotfound"));
					}
					else{//still contents are available
						severityByContentMatch = 5;
						tempMessage.append(FormatUtil.getString("am.file.contentnotfound"));
					}
				}
			}

			// Stored even when empty; generateAlerts and the content threshold both read it.
			contentMatchMessage = tempMessage.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		AMLog.logCustommonitors(logPrint+":Content Match Message:" + contentMatchMessage);
	}

	private void insertFileValues(HashMap latestFileData)
	{
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(ps_file_insert_value);
			// A missing key becomes 0 in the row.
			float size = collectedData.containsKey(STR_FILEDIR_SIZE) ? Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)) : 0;
			float sizeIncPerc = collectedData.containsKey(STR_FILE_SIZEPERCENT_INC) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEPERCENT_INC)) : 0;
			float sizeInc = collectedData.containsKey(STR_FILE_SIZEINCREASED) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEINCREASED)) : 0;
			long mod_in_Min = 0;
			long mod_in_ms = 0;
			int actualseverity = -1;
			// The age uses the monitored host's own clock when it was read, so the gap between
			// server and host clocks does not count. Integer division truncates: a gap of 29.5
			// minutes stores 29.
			if(collectedData.containsKey(STR_FILEDIR_MOD_MS))
			{
				mod_in_ms = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MS));
				long currentDate = 0;
				if(collectedData.containsKey(STR_FILEDIR_CURRENTDATE_MS))
				{
					currentDate = Long.parseLong(collectedData.get(STR_FILEDIR_CURRENTDATE_MS));
				}else{
					currentDate = System.currentTimeMillis();
				}
				mod_in_Min = (currentDate - mod_in_ms)/(1000*60);//Converting ms to min
				// A modification time in the future is clamped to 0 minutes.
				if(mod_in_Min < 0)
				{
					mod_in_Min = 0;
				}
				// Stored for checkFileDirAge, which runs after this insert.
				collectedData.put(STR_FILEDIR_MOD_MINS,String.valueOf(mod_in_Min));
			}

			// The matched rule's criteria, or -1 when nothing matched.
			if(collectedData.containsKey(STR_CONTENT_SEVERITY))
			{
				actualseverity = Integer.parseInt(collectedData.get(STR_CONTENT_SEVERITY));
			}

			ps.setLong(1, resourceid);
			ps.setFloat(2, size);
			ps.setFloat(3, sizeIncPerc);
			// MODIFIEDTIME holds the Date.toString text, or "0" when it is unknown.
			ps.setString(4, collectedData.containsKey(STR_FILEDIR_MOD) ? collectedData.get(STR_FILEDIR_MOD) :"0");
			ps.setLong(5, collectedData.containsKey(STR_FILE_CONTENTSCOUNT) ? Long.parseLong(collectedData.get(STR_FILE_CONTENTSCOUNT)): 0);
			ps.setString(6, collectedData.containsKey(STR_FILE_LINECOUNT)  ? collectedData.get(STR_FILE_LINECOUNT):"0");
			ps.setString(7, collectedData.containsKey(STR_FILE_CONTENTSMATCHED) ? collectedData.get(STR_FILE_CONTENTSMATCHED): "");
			ps.setLong(8,collectiontime);
			ps.setFloat(9, sizeInc);
			// LASTMODFILE is filled only for wildcard or date-pattern paths.
			ps.setString(10,(lastModFileRequired && collectedData.containsKey(STR_FILEDIR_NAME)) ? collectedData.get(STR_FILEDIR_NAME): "");
			ps.setString(11,collectedData.containsKey(STR_FILE_CHECKSUM)  ? collectedData.get(STR_FILE_CHECKSUM):"");
			ps.setLong(12, mod_in_ms);
			ps.setInt(13, actualseverity);
			ps.setLong(14,mod_in_Min);
			ps.executeUpdate();

			int resId = (int)resourceid;
			AMThresholdApplier thapp = new AMThresholdApplier();
			// Each numeric attribute gets its own threshold check at this collection time.
			thapp.applyThreshold(resId,ID_FILE_SIZE,size,collectiontime);
			thapp.applyThreshold(resId,ID_FILE_SIZEPERC_INCR,sizeIncPerc,collectiontime);
			thapp.applyThreshold(resId,ID_FILE_SIZEVALUE_INCR,sizeInc,collectiontime);
			thapp.applyThreshold(resId,ID_FILE_MOD_MIN,mod_in_Min,collectiontime);

			// The content-match threshold is applied only when a verdict exists, and it carries
			// the message and display name.
			if(severityByContentMatch !=-1){
				thapp.applyThreshold(resId,ID_FILE_CONTENT_MATCH,severityByContentMatch,collectiontime,contentMatchMessage,displayname,"file");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void insertDirValues(HashMap fileData)
	{
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(ps_directory_insert_value);
			float size = collectedData.containsKey(STR_FILEDIR_SIZE) ? Float.parseFloat(collectedData.get(STR_FILEDIR_SIZE)) : 0;
			float sizeIncPerc = collectedData.containsKey(STR_FILE_SIZEPERCENT_INC) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEPERCENT_INC)) : 0;
			float sizeInc = collectedData.containsKey(STR_FILE_SIZEINCREASED) ? Float.parseFloat(collectedData.get(STR_FILE_SIZEINCREASED)) : 0;
			long mod_in_Min = 0;
			long mod_in_ms = 0;
			long fcount_main = 0;
			// prevFcount must be a String from the previous directory row; a parse failure aborts
			// the whole insert.
			int prevFcount = Integer.parseInt((String)fileData.get("prevFcount"));
			int fcount = 0;
			int newFiles = 0;
			int delFiles = 0;
			int modFiles = 0;
			int sdcount = 0;

			if(collectedData.containsKey(STR_DIR_FILECOUNT))
			{
				fcount = Integer.parseInt(collectedData.get(STR_DIR_FILECOUNT));
				fcount_main = Long.parseLong(collectedData.get(STR_DIR_FILECOUNT_MAINFOLDER));
				// The file changes come only from the difference in counts: 10 to 13 gives 3 new
				// and 3 modified, and 10 to 7 gives 3 deleted and 3 modified. An unchanged count
				// gives 0 for all three, even if files were swapped.
				if(prevFcount < fcount)
				{
					newFiles = fcount - prevFcount;
					modFiles = newFiles;
				}
				else if(prevFcount > fcount)
				{
					delFiles = prevFcount - fcount;
					modFiles = delFiles;
				}

			}

			if(collectedData.containsKey(STR_FILEDIR_MOD_MS)){
				mod_in_ms = Long.parseLong(collectedData.get(STR_FILEDIR_MOD_MS));
				long currentDate = 0;
				if(collectedData.containsKey(STR_FILEDIR_CURRENTDATE_MS))
				{
					currentDate = Long.parseLong(collectedData.get(STR_FILEDIR_CURRENTDATE_MS));
				}else{
					currentDate = System.currentTimeMillis();
				}
				mod_in_Min = (currentDate - mod_in_ms)/(1000*60);//Converting ms to min
				if(mod_in_Min < 0)
				{
					mod_in_Min = 0;
				}

				collectedData.put(STR_FILEDIR_MOD_MINS,String.valueOf(mod_in_Min));
			}

			if(collectedData.containsKey(STR_DIR_SDCOUNT)){
				sdcount = Integer.parseInt(collectedData.get(STR_DIR_SDCOUNT));
			}

			String filterFileName = "";
			int filterSeverity = -1;
			StringBuilder filterSeverityMessage = new StringBuilder("");
			// Files matching the filter use the configured alertSeverity and a link to the result
			// file under /Debug-Info/DirectoryMonitor/<resourceid>/. Otherwise the severity is 5,
			// with a no-match text or a filter-disabled text.
			if(filterFiles && collectedData.containsKey(STR_DIR_FILTERFILES_HTML))
			{
				filterSeverityMessage.append(FormatUtil.getString("am.dir.filterFiles.severityMessage"));
				filterFileName = collectedData.get(STR_DIR_FILTERFILES_HTML);
				filterSeverity = filterFilesCondition.get("alertSeverity").getAsInt();
				filterSeverityMessage.append("&nbsp;<span><a class='staticlinks-red' href='")
				.append(GenURLForHTML.getServerUrl()).append("/Debug-Info/DirectoryMonitor/")
				.append(resourceid).append("/").append(filterFileName)
				.append("' target=_blank>").append(FormatUtil.getString("am.dir.viewFileFilter.url.text")).append("</a></span>");
			}
			else
			{
				filterSeverity = 5;
				if(filterFiles)
				{
					filterSeverityMessage.append(FormatUtil.getString("am.dir.filterFiles.severityMessage.nomatch"));
				}
				else
				{
					filterSeverityMessage.append(FormatUtil.getString("am.dir.filterfiles.disabled"));
				}
			}

			// The parameter order follows the column list of ps_directory_insert_value.
			ps.setLong(1, resourceid);
			ps.setFloat(2, size);
			ps.setFloat(3, sizeIncPerc);
			ps.setInt(4, fcount);
			ps.setInt(5, newFiles);
			ps.setInt(6, delFiles);
			ps.setInt(7, modFiles);
			ps.setLong(8,collectiontime);
			ps.setFloat(9, sizeInc);
			ps.setInt(10, sdcount);
			ps.setString(11, collectedData.containsKey(STR_FILEDIR_MOD) ? collectedData.get(STR_FILEDIR_MOD) : "0");
			ps.setLong(12, mod_in_Min);
			ps.setLong(13, fcount_main);
			ps.setString(14, filterFileName);
			ps.setInt(15, filterSeverity);

			ps.executeUpdate();

			int resId = (int)resourceid;
			AMThresholdApplier thapp = new AMThresholdApplier();
			thapp.applyThreshold(resId,ID_DIR_SIZE,size,collectiontime);
			thapp.applyThreshold(resId,ID_DIR_SIZEPERC_INCR,sizeIncPerc,collectiontime);
			thapp.applyThreshold(resId,ID_DIR_SIZEVALUE_INCR,sizeInc,collectiontime);
			thapp.applyThreshold(resId,ID_DIR_FILESCOUNT,fcount,collectiontime);
			thapp.applyThreshold(resId,ID_DIR_SUBDIRCOUNT,sdcount,collectiontime);
			thapp.applyThreshold(resId,ID_DIR_MOD_MIN,mod_in_Min,collectiontime);
			thapp.applyThreshold(resId,ID_DIR_FILESCOUNT_MAINFOLDER,fcount_main,collectiontime);
			// The filter attribute is evaluated on every poll, even when filtering is off, and
			// then gets severity 5.
			thapp.applyThreshold(resId,ID_DIR_FILTERFILES,filterSeverity,collectiontime,filterSeverityMessage.toString(),displayname,"directory");

		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void getCLIData(HashMap filedata)
	{
		CLISession sess = null;
		try
		{
			// One shared handler provides sessions and runs commands for all monitors.
			telnetHandler = CLITelnetHandler.getInstance();
			int timeout = Integer.parseInt((String)filedata.get("timeout"));
			// This local hostname comes straight from filedata, without the localhost default, and
			// is used only for the session key.
			String hostname = (String)filedata.get("hostname");
			String username = (String)filedata.get("username");
			String uname = "";
			String lang = "";
			if(!isLocalHost)
			{
				sess = getCLISession(filedata);
				// A failure to create the session is recorded as the poll error. The method
				// returns, but the finally block still closes the session.
				if(filedata.containsKey("sessionCreationError") && filedata.get("sessionCreationError") != null )
				{
					collectedData.put(STR_FILE_ERROR, String.valueOf(filedata.get("sessionCreationError")) ); //error message based on connection failure.
					AMLog.logCustommonitors("File/Directory "+logPrint+" Error occured while sesssion creation:"+filedata.get("sessionCreationError"));
					return;
				}

				if(sess == null)
				{
					collectedData.put(STR_FILE_ERROR, "Unable to Create Session");	
					AMLog.logCustommonitors("#Error# Unable to Create Session" + resourceid);
					return;
				}
				AMLog.logCustommonitors("#FileMonitor:"+logPrint+" CLI Session Created successfully.");
				setSessionKey(hostname, username);
			}
			else
			{
				// For local runs the unalias prefix is set on fdUtil, which builds the later
				// commands.
				fdUtil.unaliasCmd = "unalias ls;unalias grep;unalias egrep;";
			}

			// System details come first because the later command builders need uname and lang
			// from them.
			getSystemDetailsCLI(sess, timeout);

			// Set when every system-details command failed and the session was dropped; nothing
			// more is attempted.
			if(collectedData.containsKey("sessionClosed") && "true".equals(collectedData.get("sessionClosed")))
			{
				return;
			}
			lang = collectedData.get("lang");
			uname = collectedData.get("uname");
			checkFileDirAvailabilityCLI(sess, timeout);

			if(isFileAvailable)
			{
				//For file availability check, only check whether file exist or not.
				//For below commands latestFile will be required. since user can user *. Paths
				if(collectedData.containsKey(STR_FILEDIR_NAME))
				{
					filePath = collectedData.get(STR_FILEDIR_NAME);
				}
				getFileDirSizeMODDetailsCLI(sess, uname, lang, timeout);

				if("file".equals(resourcetype))
				{
					getContentMatchCLI(sess, filedata,timeout);
				}else if("directory".equals(resourcetype))
				{
					int subDirCntChk = ((Integer)filedata.get("SubDirChk")).intValue();
					getDirectoryDetailsCLI(sess, subDirCntChk,timeout);
				}
			}	
		}
		catch(Exception ex)
		{
			AMLog.logCustommonitors("Error occured while CLI File Data Collection:"+logPrint+":"+filePath);
			ex.printStackTrace();
		}
		finally
		{
			// Runs on every exit path, including local runs where sess is null.
			telnetHandler.close(sess,"File System Monitor");	
		}
	}

	private void getSystemDetailsCLI(CLISession sess, int timeout)
	{
		try
		{
			Map commands = fdUtil.getSystemDetailsCommandsList();
			AMLog.logCustommonitors("File monitor:"+logPrint+" getSystemDetailsCLI: Commands:"+commands);
			Map<String, Vector> initialOutput = null; 
			if(isLocalHost)
			{
				// Local runs drop the unalias entry from the command map before executing it.
				commands.remove("unalias");
				initialOutput = getCLIOutputFromLocalhost(commands, timeout);
			}
			else
			{
				initialOutput = telnetHandler.getFileCommandsOutput(commands, sess, timeout);
			}
			AMLog.logCustommonitors("File monitor:"+logPrint+" getSystemDetailsCLI: Output:"+initialOutput);
			Vector errors = initialOutput.get("ErrorMessage");
			// Any error stops here, without storing uname or lang. When there are at least as many
			// errors as commands, the first error is recorded and the session is closed and
			// dropped.
			if(isCmdOpAvailable(errors))
			{
				if(errors.size() >= commands.size()){
					collectedData.put(STR_FILE_ERROR, (String)errors.get(0));
					collectedData.put("sessionClosed", "true");
					closeCLISession(sess, true);
					AMLog.logCustommonitors("File/Directory"+logPrint+" Error while fetching system details. Closing session for Host. Error:"+errors);
				}
				return;
			}

			collectedData.put("uname",(String)initialOutput.get("uname").get(0));
			// When the shell is unknown it is treated as sh. csh-family shells need $status, so
			// fdUtil's status command is switched for them.
			String shell = isCmdOpAvailable(initialOutput.get("shell")) ? ((String)initialOutput.get("shell").get(0)).trim() : "sh"; // fallback to sh.
			if(shell != null && shell.toLowerCase().indexOf("csh") != -1) //for c shells
			{
				fdUtil.statusCommand = "echo status=$status";
			}

			String lang = isCmdOpAvailable(initialOutput.get("lang")) ? String.valueOf(initialOutput.get("lang").get(0)) : "";
			// Empty, "null", "C", and outputs containing "LANG:" or "error" all fall back to
			// en_US.
			if("null".equals(lang) || "".equals(lang.trim()) || lang.indexOf("LANG:") != -1 || lang.trim().equals("C") || lang.indexOf("error") != -1)
				lang = "en_US"; //set lang to default
			collectedData.put("lang",lang);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void getContentMatchCLI(CLISession sess, HashMap filedata,int timeout)
	{
		try
		{
			int linesToSearch = 0;
			int prevLineCount=0;
			
			//if No Content is Specified Need Not Fetch Content Info in Script File monitor.
			if(contentsArr.size() == 0){
				return;
			}

			try{
				// The current line count must be numeric; a failure here logs the problem and
				// skips matching.
				int currentLineCount = Integer.parseInt(collectedData.get(STR_FILE_LINECOUNT));
				String prevCheckSum = String.valueOf(filedata.get("prevChecksum"));
				long prevMotinms = (Long)filedata.get("modInMs");
				long currentMotinms = Long.parseLong(collectedData.get("lastMoDInMS"));
				prevLineCount = filedata.get("lineCount") != null ? Integer.parseInt((String)filedata.get("lineCount")) : 0;
				// In check type "0" only the changes are searched. A file that is not newer is
				// marked unmodified and skipped. A changed checksum searches the whole file.
				// Otherwise only the added lines are searched: 100 lines before and 130 now
				// searches 30, but a file that shrank to 80 searches all 80.
				if("0".equals(String.valueOf(filedata.get("fCheckType"))))
				{
					if(currentMotinms <= prevMotinms )
					{
						linesToSearch = 0;
						collectedData.put("IsFileModified", "false");
						AMLog.logCustommonitors("#FileMonitor: File Not Modified. Content Match will not happen."+logPrint);
						return;
					}
					else if( !prevCheckSum.equalsIgnoreCase(collectedData.get("checksum"))){
						//File modified. So check whole content.
						linesToSearch = currentLineCount;
						AMLog.logCustommonitors("#FileMonitor: File is changed. Content Match will happen in whole file."+logPrint);
					}
					else{
						linesToSearch = currentLineCount >=prevLineCount ? currentLineCount - prevLineCount : currentLineCount;
					}
				}
				else
				{
					// Any other check type searches the whole file on every poll.
					linesToSearch = currentLineCount;//Search the whole file
				}
			}catch(Exception e)
			{
				AMLog.logCustommonitors("Error occured while detecting Line Count "+logPrint);
				e.printStackTrace();
				return;
			}

			if(linesToSearch <= 0)
			{
				AMLog.logCustommonitors("#FileMonitor: File Not Modified. Content Match will not happen."+logPrint);
				return;
			}

			// Rules are tried in configured order; the first one that reaches its ruleType
			// returns, and the rest are not checked.
			for(int i = 0; i < contentsArr.size(); i++)
			{
				JsonObject severityInfo = (JsonObject) contentsArr.get(i);
				JsonArray contentsList = severityInfo.get("contents").getAsJsonArray();
				int ruleType = Integer.parseInt(severityInfo.get("ruleType").getAsString());
				String caseSensitive = severityInfo.get("caseSensitive").getAsString();
				String isregex = severityInfo.get("isRegex").getAsString();
				String severityCriteria = severityInfo.get("severityCriteria").getAsString();
				//matchWholeWord is optional and defaults to false
				String matchWholeWord = "false";
				if(severityInfo.has("matchWholeWord")){
					matchWholeWord = severityInfo.get("matchWholeWord").getAsString(); 
				}
				
				// The contents of one rule are joined with "|" into a single match command.
				String separatedContents = fdUtil.getJsonArrayValueAsString(contentsList,"|");
				Map<String, String> contentCmds = fdUtil.getContentMatchCmds(filePath, separatedContents, String.valueOf(linesToSearch), caseSensitive, matchWholeWord, collectedData.get("lang"));
				AMLog.logCustommonitors("#FileMonitor: "+resourceid+" Content Match:"+i+" Commands:"+contentCmds);
				Map<String, Vector> contentOutput = isLocalHost ? getCLIOutputFromLocalhost(contentCmds, timeout) : telnetHandler.getFileCommandsOutput(contentCmds, sess, timeout);
				AMLog.logCustommonitors("#FileMonitor: "+resourceid+" Content Match:"+i+" Output:"+contentOutput);

				Vector contentMatch = contentOutput.get("contentMatch");

				// The server setting chooses the message style: allMatchedContent, appendLastLine,
				// or any other value for no matched text.
				String customRca = DBUtil.getServerConfigValue("am.file.updateRcaMessage");
				boolean matchWholeContent = "allMatchedContent".equals(customRca);
				StringBuilder contentMatchWithLastMatchedLine = new StringBuilder();
				// The output counts only when its last line is exactly "status=0"; the count comes
				// from the last line of contentMatchCount.
				if(contentMatch.size() > 0 && "status=0".equals(String.valueOf(contentMatch.lastElement())))
				{
					int count = Integer.parseInt(String.valueOf(contentOutput.get("contentMatchCount").lastElement()).trim());
					if(count > 0 && contentMatch.size() > 0)
					{
						ArrayList<String> matchedContents = new ArrayList<String>();
						// The status line is removed from the shared vector, so createData also
						// receives only matched lines.
						contentMatch.remove(contentMatch.size()-1);//Remove status
						// allMatchedContent uses the Vector.toString form "[a, b]"; the other
						// styles wrap each line in #&# so a single line can be cut out later.
						String entireContent  = matchWholeContent ? contentMatch.toString() : convertVectorToStringWithUniqueDelimiter(contentMatch);
						boolean isMatched = false;
						
						for (JsonElement str : contentsList) {
							String cont = str.getAsString();
							int lastMatchedPos = entireContent.lastIndexOf(cont);
							//Skip contents not found as is, nor case-insensitively when allowed, unless they are regex
							if(lastMatchedPos == -1 && (!"false".equalsIgnoreCase(caseSensitive) || entireContent.toLowerCase().indexOf(cont.toLowerCase()) == -1) && !"true".equalsIgnoreCase(isregex)){
								continue;
							}
							matchedContents.add(cont);//Adding this matched content to list.
							if("appendLastLine".equals(customRca))//Fetch last matched line in content to append
							{
								// Example: in "#&#a err#&#b ok#&#", "err" is last found at 5, the
								// delimiters are at 0 and 8, and substring(3, 8) gives "a err".
								lastMatchedPos = lastMatchedPos == -1 ? entireContent.toLowerCase().lastIndexOf(cont.toLowerCase()) : lastMatchedPos;
								int startIndex = -1;
								int endIndex = -1;
								String lastOccuredLine = null;
								if(lastMatchedPos != -1)
								{
									startIndex = entireContent.lastIndexOf("#&#", lastMatchedPos);
									endIndex = entireContent.indexOf("#&#", lastMatchedPos);
									if(startIndex >= 0 && endIndex >= 0)
									{
										lastOccuredLine = entireContent.substring(startIndex + 3, endIndex);
									}
								}
								else if("true".equalsIgnoreCase(isregex))
								{			
									// A regex that does not appear literally is compiled and
									// tested line by line from the end, so the first hit is the
									// last matching line.
									Pattern p = Pattern.compile(cont);
									Matcher m;
		
									for(int j = contentMatch.size()-1; j >=0 ;j--)
									{
										String line = (String)contentMatch.get(j);
										m = p.matcher(line);
										if(m.find()){
											lastOccuredLine = line;
											break;
										}
									}
								}
								if(lastOccuredLine != null)
								{
									contentMatchWithLastMatchedLine.append("  ").append(str).append(" : ").append(lastOccuredLine).append(",");
								}
								else
								{
									AMLog.logCustommonitors("Line appending failed for content "+cont+". Start index : "+startIndex+" End index : "+endIndex);
								}
							}
							else
							{
								// isMatched is set only in the styles other than appendLastLine,
								// and the whole-content block below uses it.
								isMatched = true;
							}
						}
						
						if(isMatched && matchWholeContent)
						{
							String wholeMatchedContent;
							// Only the last 8000 characters are kept: 10000 characters keep
							// positions 2000 onward.
							if(entireContent.length() <= 8000){
								wholeMatchedContent = entireContent;
							}else{
								wholeMatchedContent = entireContent.substring((entireContent.length()- 8000), entireContent.length());
							}
							if(wholeMatchedContent != null)
							{
								contentMatchWithLastMatchedLine.append("  ").append(" ").append("  ").append(wholeMatchedContent).append(",");
							}
							else
							{
								AMLog.logCustommonitors("Line appending failed for content entire content match linux.");
							}
						}

						// ruleType is the minimum number of contents that must match, capped at
						// the list size. With 5 against 3 contents, all 3 are needed; with 0, the
						// rule is satisfied even when none matched.
						if(ruleType > contentsList.size()){
							ruleType = contentsList.size();
						}
						if(matchedContents.size() >= ruleType )//severity for contents match
						{
							String contentsFound = matchedContents.toString();
							// The brackets of the list text are removed: [a, b] becomes "a, b".
							contentsFound = contentsFound.substring(1, contentsFound.length()-1);
							collectedData.put(STR_FILE_ISCONTENTMATCHFOUND, "true");
							collectedData.put(STR_FILE_CONTENTSMATCHED, contentsFound);
							collectedData.put(STR_FILE_CONTENTSCOUNT,String.valueOf(matchedContents.size()));
							collectedData.put(STR_CONTENT_SEVERITY,severityCriteria);
							if(matchWholeContent)
							{
								collectedData.put(STR_CONTENT_MATCHED_WITH_LINES,contentMatchWithLastMatchedLine.toString());
							}
							else if ("appendLastLine".equals(customRca))
							{
								collectedData.put(STR_CONTENT_MATCHED_WITH_LINES," Latest Matched line "+ contentMatchWithLastMatchedLine.toString());
							}
							else
							{
								collectedData.put(STR_CONTENT_MATCHED_WITH_LINES,"File  monitor RCA message option not configured");
							}
							AMLog.logCustommonitors("File Monitor :"+logPrint+" Match found for Severity:"+severityCriteria+" Contents:"+contentsFound);
							// The matched lines are written to a result file whose name becomes
							// the link target. The line offset is 0 for whole-content mode and
							// prevLineCount otherwise.
							String ouputFile = fdUtil.createData(contentMatch, displayname, hostname, contentsFound, filePath, resourceid,matchWholeContent == true ? 0 : prevLineCount);
							collectedData.put(STR_FILE_OUTFILE,ouputFile);
							return;
						}
					}
				}
				else
				{
					AMLog.logCustommonitors("Content not matched:"+separatedContents+" Monitor:"+logPrint+" "+( contentOutput.containsKey("ErrorMessage") ? contentOutput.get("ErrorMessage") : ""));
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private String convertVectorToStringWithUniqueDelimiter(Vector contentMatch){
		StringBuilder str = new StringBuilder();
		// Example: ["x","y"] gives "#&#x#&#y#&#". The leading and trailing delimiters put a
		// delimiter on both sides of every line, which the last-line cutting depends on.
		for(int i = 0;i<contentMatch.size();i++){
			str.append("#&#").append(contentMatch.get(i));
		}
		str.append("#&#");
		return str.toString();
	}

	private void getDirectoryDetailsCLI(CLISession sess, int subDirCntChk,int timeout){
		int fcount = 0;
		int dcount = 0;
		int fcountMainFolder=0;
		try{
			Map fdCountCmds = fdUtil.getFileDirCountCmds(filePath, subDirCntChk);
			// The filter commands go into the same map, so they run in the same batch as the
			// counts.
			if(filterFiles)//Adding filter cmd.
			{
				fdCountCmds.putAll(fdUtil.getDirectoryFilterCmds(filePath,filterFilesCondition));
			}
			Map<String, Vector> fdCountOp = isLocalHost ? getCLIOutputFromLocalhost(fdCountCmds, timeout) : telnetHandler.getFileCommandsOutput(fdCountCmds, sess, timeout);
			AMLog.logCustommonitors("#FileMonitor: "+resourceid+" File/Sub Dir Output:"+fdCountOp);
			if(fdCountOp != null){
				// Each count is the last line of its output. A missing key or a non-number stops
				// parsing, and the remaining counts stay 0.
				dcount = Integer.parseInt(((String)fdCountOp.get("directoryCount").lastElement()).trim());
				fcount = Integer.parseInt(((String)fdCountOp.get("fileCount").lastElement()).trim());
				fcountMainFolder = Integer.parseInt(((String)fdCountOp.get("fileCountMainFolder").lastElement()).trim());	
				
				if(filterFiles){
					Vector filterFilesVec = fdCountOp.get("filterCmd");
					// Needs at least one line besides the trailing status line, which is removed
					// before the result file is created.
					if(isCmdOpAvailable(filterFilesVec) && filterFilesVec.size() > 1)
					{
						filterFilesVec.remove(filterFilesVec.size()-1);//remove status=0 
						String outputFile = fdUtil.createDirectoryData(filterFilesVec,filterFilesCondition,hostname,resourceid,displayname,filePath);
						collectedData.put(STR_DIR_FILTERFILES_HTML,outputFile);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Always stored, so insertDirValues finds the counts even after a failure.
		collectedData.put(STR_DIR_FILECOUNT,String.valueOf(fcount));
		collectedData.put(STR_DIR_SDCOUNT,String.valueOf(dcount));
		collectedData.put(STR_DIR_FILECOUNT_MAINFOLDER,String.valueOf(fcountMainFolder));
	}

	private void getFileDirSizeMODDetailsCLI(CLISession sess, String uname, String lang, int timeout){
		ArrayList<String> sizeCmds = new ArrayList<String>();
		ArrayList<String> modifiedTimeCmds = new ArrayList<String>();
		String unit = "";
		try{
			// fdUtil fills sizeCmds and modifiedTimeCmds with alternative command keys in order of
			// preference; the parsers below try them one after another.
			Map<String, String> commands = fdUtil.getFileDirSizeMODCmds(filePath, uname, lang, sizeCmds,modifiedTimeCmds,resourcetype,doCheckContent);
			AMLog.logCustommonitors("#FileMonitor: "+logPrint+" Details Commands:"+commands);
			Map<String, Vector> output = isLocalHost ? getCLIOutputFromLocalhost(commands, timeout) : telnetHandler.getFileCommandsOutput(commands, sess, timeout);
			AMLog.logCustommonitors("#FileMonitor: "+logPrint+" Details Output:"+output);

			if("file".equals(resourcetype)){
				// A missing or failed line count is stored as 0.
				int currentLineCount = Integer.parseInt(isCmdOpAvailable(output.get("lineCount")) ? ((String) output.get("lineCount").get(0)).trim() : "0");
				collectedData.put(STR_FILE_LINECOUNT,String.valueOf(currentLineCount));
				collectedData.put(STR_FILE_CHECKSUM,isCmdOpAvailable(output.get("checksum")) ? (String) output.get("checksum").get(0) : "");
				unit = AMAutomaticPortChanger.getFileUnit();
			}else if("directory".equals(resourcetype)){
				unit = AMAutomaticPortChanger.getDirUnit();
		    }

			// Size, host date and modification time are parsed from the same output map.
			getParsedSizeCLI(output,sizeCmds,unit);
			getCurrentDateCLI(uname, output.get("currentDate"));
			getParsedModifiedTimeCLI(output,modifiedTimeCmds);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void getParsedSizeCLI(Map<String, Vector> output, ArrayList<String> sizeCmds , String unit){
		float size = 0.0F;
		boolean sizeDetected = false;
		try{
			// The first command wins when its status is 0 and no output element equals one of the
			// error markers listed.
			for(int i=0;i<sizeCmds.size() && !sizeDetected;i++){
				String cmd = sizeCmds.get(i);
				Vector sizeV = output.get(cmd);
				if(isCmdOpAvailable(sizeV) && (((String)sizeV.lastElement()).indexOf("status=0")!=-1) && sizeV.indexOf("stat:") == -1 && sizeV.indexOf("istat:") == -1 && sizeV.indexOf("ls:") == -1 && sizeV.indexOf("invalid option") == -1 && sizeV.indexOf("command not found") == -1 && sizeV.indexOf("du:") == -1 && sizeV.indexOf("illegal") == -1){
					try{
						String sizeStr = (String)sizeV.get(0);
						// The resolved name is removed from the line so only the number remains.
						sizeStr = sizeStr.replace(collectedData.get(STR_FILEDIR_NAME),"");
						size = Float.parseFloat(sizeStr);
						// dirSize_1 reports kilobytes, so currentUnit changes to KB, stays that
						// way for this instance, and the value is converted to the configured
						// unit.
						if(cmd.indexOf("dirSize_1") !=-1){// since unit is KB
							currentUnit = "KB";
						}
						size = fdUtil.sizeAsPerUnit(size, currentUnit, unit);
						sizeDetected = true;
						AMLog.logCustommonitors("File Monitor:"+logPrint+":Size found in command: "+sizeCmds.get(i));
					}catch(NumberFormatException ex){
						AMLog.logCustommonitors(logPrint+"Size Not found in command. Checking for other commands. "+sizeCmds.get(i));
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Always stored; it stays 0 when no command gave a size.
		collectedData.put(STR_FILEDIR_SIZE,String.valueOf(size));
	}

	private void getCurrentDateCLI(String uname, Vector output)
	{
		long currenDateinMs = System.currentTimeMillis();
		String curdate="";
		try
		{
			if(isCmdOpAvailable(output))
			{
				// AIX output uses the first line. Other systems use the last line with everything
				// from the first '.' removed, such as fractional seconds.
				if(uname.indexOf("AIX") != -1)
				{
					curdate = ((String)output.get(0)).trim(); 
				}
				else
				{
					curdate = ((String)output.lastElement()).trim();
					if(curdate.indexOf(".") != -1)
					{
						curdate = curdate.substring(0,curdate.indexOf("."));
					}
				}

				getCurrentDateFormat(curdate);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void getCurrentDateFormat(String currentDate)
	{
		try
		{
			// The text must match yyyy/MM/dd HH:mm:ss. When it does not parse, the key stays
			// absent and the age falls back to the server clock.
			SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", new Locale("en","US"));
			Date parsedDate = dbFormatter.parse(currentDate);
			long currenDateinMs = parsedDate.getTime();
			collectedData.put(STR_FILEDIR_CURRENTDATE_MS,String.valueOf(currenDateinMs));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void getParsedModifiedTimeCLI(Map<String, Vector> output, ArrayList<String> modifiedCmds){
		ArrayList<String> modifiedTimes = new ArrayList<String>();
		boolean moTdetected = false;
		try{
			// Commands are tried in order until one gives a parseable time.
			for(int i=0;i<modifiedCmds.size() && !moTdetected;i++){
				try{
					Vector mot = output.get(modifiedCmds.get(i));
					if(isCmdOpAvailable(mot) && (((String)mot.lastElement()).indexOf("status=0")!=-1)){
						String dateString = (String) mot.firstElement();
						dateString = dateString.trim();
						if(dateString.indexOf("stat:") != -1 || dateString.indexOf("istat:") != -1 || dateString.indexOf("ls:") != -1 || dateString.indexOf("invalid option") != -1 || dateString.indexOf("command not found") != -1){
							continue;
						}
						// The resolved name and any part after the first '.' are removed before
						// the pattern checks.
						dateString = dateString.replace(collectedData.get(STR_FILEDIR_NAME),"");
						dateString = dateString.indexOf(".") !=-1 ? dateString.split("\\.")[0] : dateString;

						// Each row of PAT_VS_DATEFMT pairs a regex with a SimpleDateFormat
						// pattern; the first regex that matches selects the format.
						for(int p=0;p<FileDirUtil.PAT_VS_DATEFMT.length;p++){
							String pattern = FileDirUtil.PAT_VS_DATEFMT[p][0];
							try{
								if (Pattern.matches(pattern, dateString)) {
									if (pattern.equals("^((?!\\d{4}).)*$"))//no year in the date, use the current one
									{
										// When the text has no four-digit year, the current year
										// is appended before parsing with that row's format.
										dateString += " "+Calendar.getInstance().get(Calendar.YEAR);
									}
									String dateFormatString = FileDirUtil.PAT_VS_DATEFMT[p][1];
									SimpleDateFormat dbFormatter = new SimpleDateFormat(dateFormatString, new Locale("en","US"));
									Date parsedDate = dbFormatter.parse(dateString);
									// The display text uses Date.toString in the server's zone,
									// and the millisecond value drives the age calculation.
									collectedData.put(STR_FILEDIR_MOD,parsedDate.toString());
									collectedData.put(STR_FILEDIR_MOD_MS,String.valueOf(parsedDate.getTime()));
									moTdetected = true;
									break;
								}
							}catch(ParseException e){
								AMLog.logCustommonitors(logPrint+"ParseException: "+pattern+" -> "+dateString);
							}
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void getWMIData(HashMap filedata)
	{
		try
		{
			WMIUtil wmiUtil = new WMIUtil();
			int timeout = Integer.parseInt((String)filedata.get("timeout"));
			String username =(filedata.get("username") != null) ? (String)filedata.get("username") : "";
			String password = (filedata.get("password") != null) ? (String)filedata.get("password") : "";

			String output ="";
			if("file".equals(resourcetype))
			{
				Vector<String> cmdArgument = getArgsForFileMonitorWMI(filedata, contentsArr);	
				AMLog.logCustommonitors("WMI File Cmd Arguments:"+logPrint+"::"+cmdArgument);
				// The script receives the positional arguments and returns key=value lines, which
				// parseWmiOutput reads.
				output = wmiUtil.execute(hostname, username, password, "collectFileData.vbs", cmdArgument, timeout);
			}
			else
			{
				Vector<String> cmdArgument = getArgsForDirMonitorWMI(filedata);
				AMLog.logCustommonitors("WMI Directory Cmd Arguments:"+logPrint+"::"+cmdArgument);
				output = wmiUtil.execute(hostname, username, password, "directorysize.vbs", cmdArgument, timeout);
			}

			AMLog.logCustommonitors("WMI Cmd Output:"+logPrint+"=>"+output);
			HashMap<String,String> parsedOp = parseWmiOutput(output);
			AMLog.logCustommonitors("Parsed WMI Output:"+logPrint+"::"+parsedOp);
			if(parsedOp.containsKey(STR_FILE_ERROR))
			{
				collectedData.put(STR_FILE_ERROR,parsedOp.get(STR_FILE_ERROR));
			}
			else
			{
				if("file".equals(resourcetype))
				{
					getFileDetailsWMI(parsedOp);
					// For an unmodified file the previous line count is carried over, so the
					// stored count does not fall back to 0.
					if(parsedOp.containsKey("FileModified") && "false".equals(parsedOp.get("FileModified")))
					{
						collectedData.put(STR_IS_FILE_MODIFIED, "false");
						if(filedata.get(STR_FILE_LINECOUNT) != null)
						{
							collectedData.put(STR_FILE_LINECOUNT,(String)filedata.get(STR_FILE_LINECOUNT));
						}
					}
					else
					{
						if(doCheckContent)
						{
							getContentMatchWMI(parsedOp, contentsArr);
						}
					}
				}
				else
				{
					getDirectoryDetailsWMI(parsedOp);
				}

				// The host's own current date, when reported, is used for the minute age in the
				// insert step.
				if(parsedOp.containsKey("CurrentDate"))
				{
					getCurrentDateFormat(parsedOp.get("CurrentDate"));
				}
			} 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	private void getDirectoryDetailsWMI(HashMap<String, String> parsedOp)
	{
		int fdCount = 0, sdCount = 0,fdcountmain = 0;
		float size = 0.0F;
		String mod="";
		long mod_in_ms = 0L;
		try
		{
			String dirExists = parsedOp.get("DirExists");
			// Only "true" counts as present. The finally block stores every value anyway, with
			// zeros or empty text when the directory is missing.
			if("true".equals(dirExists))
			{
				isFileAvailable = true;
				//DirectoryDetails
				try
				{
					size = Float.parseFloat(parsedOp.get("TotalSize"));
					// The script value is converted from currentUnit to the configured directory
					// unit.
					size = fdUtil.sizeAsPerUnit(size,currentUnit,AMAutomaticPortChanger.getDirUnit());
				}
				catch(NumberFormatException e)
				{
					AMLog.logCustommonitors("Directory Size Not found "+logPrint);
				}

				try
				{
					String modifiedTime = parsedOp.get("ModifiedTime");
					modifiedTime = (modifiedTime.indexOf(".") != -1) ? modifiedTime.substring(0,modifiedTime.indexOf(".")) : modifiedTime;//ModifiedTime:20130307102046. Have to ignore after dot.
					SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en","US"));
					Date parsedDate = dbFormatter.parse(modifiedTime);
					mod = parsedDate.toString();
					mod_in_ms = parsedDate.getTime();
				}
				catch (ParseException e) 
				{
					AMLog.logCustommonitors("Directory Last Modified date not found for "+logPrint);
				}

				fdCount = parsedOp.containsKey("FilesCount") ? Integer.parseInt(parsedOp.get("FilesCount")) : 0;
				sdCount = parsedOp.containsKey("SubdirectiesCount") ? Integer.parseInt(parsedOp.get("SubdirectiesCount")) : 0;
				fdcountmain  = parsedOp.containsKey("FilesCountMainFolder") ? Integer.parseInt(parsedOp.get("FilesCountMainFolder")) : 0;
			
				// The filter result file is recorded only when filtering is on and the script
				// created one.
				if(filterFiles && parsedOp.containsKey(STR_FILE_OUTFILE))
				{	
					collectedData.put(STR_DIR_FILTERFILES_HTML,parsedOp.get("outputFileCreated"));
				}				
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			collectedData.put(STR_FILEDIR_AVAL,String.valueOf(isFileAvailable));
			collectedData.put(STR_FILEDIR_SIZE,String.valueOf(size));
			collectedData.put(STR_FILEDIR_MOD,mod);
			collectedData.put(STR_FILEDIR_MOD_MS,String.valueOf(mod_in_ms));
			collectedData.put(STR_DIR_FILECOUNT,String.valueOf(fdCount));
			collectedData.put(STR_DIR_SDCOUNT,String.valueOf(sdCount));
			collectedData.put(STR_DIR_FILECOUNT_MAINFOLDER,String.valueOf(fdcountmain));
		}
	}

	private Vector<String> getArgsForFileMonitorWMI(HashMap filedata, JsonArray contentsArr)
	{
		Vector<String> cmdArgument = new Vector<String>();
		try
		{
			// Unlike the directory arguments, every backslash is doubled here, UNC paths included.
			filePath =StrUtil.findReplace(filePath , "\\","\\\\") ;
			cmdArgument.add("\""+filePath+"\"");
			// Without content rules only the path is passed. Otherwise 6 fixed arguments follow
			// and then 4 per rule, so two rules give 15 arguments.
			if(doCheckContent && contentsArr.size() > 0)
			{
				// Previous line count, but only in the incremental check type "0"; otherwise "0".
				String linesToCheck = "0".equals(String.valueOf(filedata.get("fCheckType"))) && filedata.get(STR_FILE_LINECOUNT) != null ? (String)filedata.get(STR_FILE_LINECOUNT) : "0";
				cmdArgument.add(linesToCheck);
				String formattedDate="0";
				try
				{
					// The previous modification time is sent as yyyyMMddHHmmss. When there is none
					// or it is not a Long, the argument stays "0".
					long prevMotinms = (Long) filedata.get("modInMs");
					if(prevMotinms > 0)
					{
						Date prevDate = new Date(prevMotinms);
						SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en","US"));
						formattedDate = dbFormatter.format(prevDate);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				cmdArgument.add("\""+formattedDate+"\"");
				cmdArgument.add(String.valueOf(resourceid));
				cmdArgument.add("\""+displayname+"\"");
				cmdArgument.add("\""+NmsUtil.AIM_ROOT+"\"");
				String checksum = filedata.containsKey("prevChecksum") ? String.valueOf(filedata.get("prevChecksum")) : "";
				cmdArgument.add("\""+checksum+"\"");//Previous checksum, current checksum comparison is enabled.
				for(int i = 0; i < contentsArr.size(); i++)
				{
					JsonObject severityInfo = (JsonObject) contentsArr.get(i);
					JsonArray contentsList = severityInfo.get("contents").getAsJsonArray();
					String ruleType = severityInfo.get("ruleType").getAsString();
					String caseSensitive = severityInfo.get("caseSensitive").getAsString();
					String isRegex = severityInfo.get("isRegex").getAsString();
					String matchWholeWord = "false";
					if(severityInfo.has("matchWholeWord")){
						matchWholeWord = severityInfo.get("matchWholeWord").getAsString();  
					}

					AMLog.logCustommonitors("matchwholewordval"+matchWholeWord);
					// The contents of one rule are joined with "##", taking matchWholeWord into
					// account.
					String separatedContents = fdUtil.getJsonArrayValueAsString(contentsList,"##",Boolean.valueOf(matchWholeWord));
					cmdArgument.add("\""+separatedContents+"\"");

					// Regex rules always pass 0 instead of their ruleType.
					if("true".equalsIgnoreCase(isRegex)){
						cmdArgument.add("0");
					}
					else{
						cmdArgument.add(ruleType);
					}
					cmdArgument.add(caseSensitive);
					cmdArgument.add(matchWholeWord);
				}
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return cmdArgument;
	}

	private void getFileDetailsWMI(HashMap<String, String> parsedOp)
	{
		int count = 0;
		float size=0;
		String fileName = "", mod="",checksum="";
		long mod_in_ms = 0L;
		try
		{
			try
			{
				// A FilesCount that is not a number is recorded as an error, which skips storage
				// and reports the monitor down.
				count = Integer.parseInt(parsedOp.get("FilesCount"));
			}
			catch(NumberFormatException e)
			{
				collectedData.put(STR_FILE_ERROR,"Unable to parse WMI data");
				AMLog.logCustommonitors("File/Directory Not found:"+logPrint);
			}
			// A count above 0 means the file was found.
			if(count > 0)
			{
				isFileAvailable = true;
				fileName = parsedOp.get("FileName");
				try
				{
					size = Float.parseFloat(parsedOp.get("FileSize"));
					size = fdUtil.sizeAsPerUnit(size,currentUnit,AMAutomaticPortChanger.getFileUnit());
				}
				catch(NumberFormatException e)
				{
					AMLog.logCustommonitors("File/Directory Size Not found:"+logPrint);
				}
				try
				{
					String modifiedTime = parsedOp.get("ModifiedTime");
					SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en","US"));
					Date parsedDate = dbFormatter.parse(modifiedTime);
					mod = parsedDate.toString();
					mod_in_ms = parsedDate.getTime();
				}
				catch (ParseException e) 
				{
					AMLog.logCustommonitors("File/Directory Last Modified date not found"+logPrint);
				}

				if(parsedOp.containsKey("md5value"))
				{
					checksum = parsedOp.get("md5value");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Written on every exit, so later steps always find these keys, empty when the file
			// was not found.
			collectedData.put(STR_FILEDIR_AVAL,String.valueOf(isFileAvailable));
			collectedData.put(STR_FILEDIR_NAME,fileName);
			collectedData.put(STR_FILEDIR_SIZE,String.valueOf(size));
			collectedData.put(STR_FILEDIR_MOD,mod);
			collectedData.put(STR_FILEDIR_MOD_MS,String.valueOf(mod_in_ms));
			collectedData.put(STR_FILE_CHECKSUM,checksum);
		}
	}

	private void getContentMatchWMI(HashMap<String, String> parsedOp,JsonArray contentsArr)
	{
		int lineCount = 0;
		try
		{
			try
			{
				lineCount = Integer.parseInt(parsedOp.get("lineCount"));
			}
			catch(NumberFormatException e)
			{
				AMLog.logCustommonitors("Line Count Not found:"+logPrint);
			}
			if(parsedOp.containsKey("MatchFoundForSeverity"))
			{
				// The script reports a 1-based rule index: "2" selects contentsArr.get(1) and its
				// severityCriteria.
				int severity = Integer.parseInt(parsedOp.get("MatchFoundForSeverity"));//severity
				JsonObject severityInfo = (JsonObject) contentsArr.get(severity-1);
				String severityCriteria = severityInfo.get("severityCriteria").getAsString();
				collectedData.put(STR_FILE_ISCONTENTMATCHFOUND,"true");

				String customRca = DBUtil.getServerConfigValue("am.file.updateRcaMessage");
				
				// Literal \b sequences are removed from the matched text before it is stored.
				if(parsedOp.get("MatchedString").indexOf("\\b") != -1)
				{
					collectedData.put(STR_FILE_CONTENTSMATCHED,parsedOp.get("MatchedString").replace("\\b",""));	
				}
				else
				{
					collectedData.put(STR_FILE_CONTENTSMATCHED,parsedOp.get("MatchedString"));
				}
				
				// Unlike the CLI route, any setting except defaultOption includes the last matched
				// line.
				if(!("defaultOption".equals(customRca)))
				{
					collectedData.put(STR_CONTENT_MATCHED_WITH_LINES," Latest Matched line "+ parsedOp.get("MatchedContentWithLastLine"));
				}
				else
				{
					collectedData.put(STR_CONTENT_MATCHED_WITH_LINES,"File  monitor RCA message option not configured");
				}
				collectedData.put(STR_FILE_CONTENTSCOUNT,parsedOp.get("MatchedContentsCount"));
				collectedData.put(STR_CONTENT_SEVERITY,severityCriteria);
				collectedData.put(STR_FILE_OUTFILE,parsedOp.get("outputFileCreated"));
			}
			else if(parsedOp.containsKey("FileModified") && "false".equals(parsedOp.get("FileModified")))
			{
				collectedData.put(STR_IS_FILE_MODIFIED, "false");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Always stored, 0 when the script gave no number.
			collectedData.put(STR_FILE_LINECOUNT,String.valueOf(lineCount));
		}
	}

	private HashMap<String,String> parseWmiOutput(String output)
	{
		HashMap<String,String> parsedOp = new HashMap<String,String>();
		try
		{
			if(output !=null && !"".equals(output))
			{
				// "Error #" anywhere makes the rest of the text, from that point, the error, and
				// no other keys are parsed.
				int errorIndex = output.indexOf("Error #");
				if(errorIndex != -1)
				{
					parsedOp.put(STR_FILE_ERROR,output.substring(errorIndex));
				}
				else
				{
					StringTokenizer st = new StringTokenizer(output,"\n");
					while(st.hasMoreTokens())
					{
						String line = st.nextToken();
						if(line.indexOf("=") !=-1)
						{
							// The key is the text before the first '='. The value is the next
							// piece, so "a=b=c" gives "b" and a key with nothing after it gives
							// "-".
							String[] lineSplit = line.split("=");//at checksum value length is 1
							String key = lineSplit[0],value="";
							if(key.equals(STR_CONTENT_MATCHED_WITH_LINES))
							{
								// This key keeps everything after the first '=' because the
								// matched line may itself contain '='.
								value = line.substring(line.indexOf("=") + 1);
							}
							else
							{
								value = lineSplit.length > 1 ? lineSplit[1] : "-";
							}
							parsedOp.put(key,value);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return parsedOp;
	}

	private void checkFileDirAvailabilityCLI(CLISession sess, int timeout)
	{
		try
		{
			Map<String, String> fileAvailCmds = null; 
			if(resourcetype.equals("file"))
			{
				fileAvailCmds = fdUtil.getCheckFileAvailabilityCommands(filePath);
			}
			else
			{
				fileAvailCmds = fdUtil.getCheckDirAvailabilityCommands(filePath);
			}

			AMLog.logCustommonitors("#File Monitor :"+logPrint+" Check Availability: Commands: "+fileAvailCmds);
			Map<String, Vector> output =  isLocalHost ? getCLIOutputFromLocalhost(fileAvailCmds, timeout) : telnetHandler.getFileCommandsOutput(fileAvailCmds, sess, timeout);
			AMLog.logCustommonitors("#File Monitor :"+logPrint+" Check Availability: Output: "+output);
			
			Vector errors = output.get("ErrorMessage");
			// Any error is recorded. The session is closed and dropped only when every command
			// reported one.
			if(isCmdOpAvailable(errors))
			{
				collectedData.put(STR_FILE_ERROR,(String)errors.get(0));
				if(errors.size() >= fileAvailCmds.size()){
					collectedData.put("sessionClosed", "true");
					closeCLISession(sess, true);
					AMLog.logCustommonitors("File/Directory : Error occured .Hence, Closing the session for Host. Error:"+errors);
				}
				return;
			}

			Vector fileExists = output.get("fileDirExists");
			// The target exists only when the last line of fileDirExists contains status=0.
			if(fileExists == null || fileExists.size()==0 || (fileExists != null && fileExists.size() !=0 && ((String)fileExists.lastElement()).indexOf("status=0") == -1  ))
			{
				collectedData.put(STR_FILEDIR_AVAL,"false");
				AMLog.logCustommonitors("File/Directory does not exist.");
			}
			else
			{
				isFileAvailable = true;
				collectedData.put(STR_FILEDIR_AVAL,"true");
				if(resourcetype.equals("file")){
					Vector file = output.get("latestfile");
					// For files, the first line of the latestfile output, in double quotes,
					// becomes the name used by later commands; without it the configured path is
					// used.
					String actualFile = isCmdOpAvailable(file)  ? "\""+(String)file.get(0)+"\"" : filePath;
					collectedData.put(STR_FILEDIR_NAME,actualFile);
				}else
				{
					collectedData.put(STR_FILEDIR_NAME,filePath);//For availability case, command failure will not occur.
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public CLISession getCLISession(HashMap data)
	{
		CLISession sess = null;
		try {
			Properties hostProps = new Properties();
			hostProps.setProperty("targetAddress", (String)data.get("hostname"));
			hostProps.setProperty("userName", (String)data.get("username"));
			hostProps.setProperty("password", (String)data.get("password"));
			// The stored prompt is HTML-decoded first; for example, &gt; becomes >.
			hostProps.setProperty("prompt", Translate.decode((String)data.get("commandprompt")));
			hostProps.setProperty("port", (String)data.get("port"));
			String monitoringmode = (String)data.get("monitoringmode");
			hostProps.setProperty("MODE", monitoringmode);
			hostProps.setProperty("loginPrompt", ":");
			hostProps.setProperty("passwordPrompt", ":");

			//Setting ssh type as keybased if monit mode is ssh_key
			if(monitoringmode != null && monitoringmode.equals("SSH_KEY"))
			{
				monitoringmode = "SSH";
				hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
				hostProps.setProperty("MODE", "SSH");
				hostProps.setProperty("privateKey", (String)data.get("description"));
			}
			hostProps.setProperty("MONITORTYPE", "File System Monitor");

			try 
			{
				sess = telnetHandler.getCLISession(hostProps); //creating session
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// The failure text is placed in data, where getCLIData checks for it right after
				// this call.
				data.put("sessionCreationError",FileDirUtil.returnErrorMessage(ex));
			}
			
			AMLog.logCustommonitors("File/Dir Session created for " + (String)data.get("hostname") + "]" + "sess:" + sess);
		}

		catch (Exception ar)
		{
			ar.printStackTrace();
		}
		return sess;
	}

	public void setSessionKey(String hostname, String username)
	{
		// Must produce the same key the handler uses, because closeCLISession removes the session
		// by it.
		sessionKey = "File System Monitor"+"-"+hostname+"-"+username;
	}

	public void closeCLISession(CLISession sess,boolean isException)
	{

		try
		{
			// Only remote sessions exist. Closing and removing the session means the next poll
			// opens a new one.
			if(!isLocalHost)
			{
				telnetHandler.close(sess,isException,"File System Monitor");
				telnetHandler.removeCLISession(sessionKey);

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void main()
	{
	}

	public int getPreviousSeverity(long resourceid , int attributeid){
		int prevSev = -1;
		try{
			// Events are keyed "<resourceid>_<attributeid>", for example 10001_6008. The result is
			// -1 when there is no event or on any failure.
			HashMap<String,String> eventInfo = FaultUtil.getLatestEvent(resourceid+"_"+attributeid);
			if(eventInfo!=null){
				prevSev = Integer.parseInt(eventInfo.get("SEVERITY"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return prevSev;
	}

	private boolean isCmdOpAvailable(Vector output)
	{
		// True for non-empty output whose last line has no "status=" or contains "status=0".
		// ["12","status=0"] and ["abc"] pass; ["status=1"] fails.
		if(output != null && output.size() > 0)
		{
			String lastVecEle = (output.lastElement()!=null)?(String)output.lastElement() : "";
			if( (lastVecEle.indexOf("status=") != -1) && (lastVecEle.indexOf("status=0") == -1) ){
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean isCmdErrorOccured(Vector output, String cmd){

		// True when the output is empty or its text contains "<cmd>:"; for example, "ls: cannot
		// access" with cmd "ls" counts as an error.
		if(output !=null && output.size() > 0){
			String opStr = output.toString();
			if(opStr.indexOf(cmd+":") == -1){
				return false;
			}
		}
		return true;
	}

	public Map<String, Vector> getCLIOutputFromLocalhost(Map<String, String> cmds,int timeout)
	{
		Map<String,Vector> output = new HashMap<String , Vector>();
		Iterator<String> it = cmds.keySet().iterator();
		while(it.hasNext())
		{
			String key ="", cmd="";
			Vector op = null;
			try
			{
				key = it.next();
				cmd = cmds.get(key);
				String opStr = runLocalCommand(cmd,timeout);
				// A command that gives no output is stored as a null entry.
				if(opStr == null){
					output.put(key, op);
					continue;
				}
				op = fdUtil.convertStrToVector(opStr);	
				// A last line with "Error=" becomes the ErrorMessage entry. Later errors replace
				// earlier ones, so the entry holds at most one line.
				if(op.lastElement().toString().indexOf("Error=")!=-1){
					Vector error = new Vector();
					error.add(op.lastElement().toString());
					output.put("ErrorMessage", error);
				}
				output.put(key, op);
			}

			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return output;
	}

	public String runLocalCommand(String command,int timeout)
	{
		String output = null;
		Process pr = null;

		try
		{
			// For wrapped commands only the text between the first and last ';' is run:
			// "a_CMD_OP_ST;ls;echo s" runs "ls".
			if(command.indexOf("_CMD_OP_ST") != -1)
			{
				command = command.substring(command.indexOf(";") + 1,command.lastIndexOf(";"));//keep only the command between the status wrappers
			}

			// Commands using md5sum run under bash; all others run under sh -c.
			if(command.indexOf("md5sum")!=-1)//for md5 bash is required.
			{
				String[] cmds = {"bash", "-c", command};
				pr = Runtime.getRuntime().exec(cmds);
			}else
			{
				String[] cmds = {"sh", "-c", command};
				pr = Runtime.getRuntime().exec(cmds);
			}

			if(timeout == -1)
			{
				timeout = Constants.cliResponseTimeout;
			}
			RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader("localhost", command, pr, timeout != -1 ? timeout : (Constants.cliResponseTimeout*1000));
			readerThread.start();
			// Polls every 100 ms until the reader finishes or reports a timeout; an unfinished
			// reader has its process killed and is interrupted.
			while (!readerThread.finished)
			{
				try
				{
					Thread.sleep(100);

					if(readerThread.isTimeoutExceeded())
					{
						break;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if(!readerThread.finished)
			{
				readerThread.killProcess();
				readerThread.intr();
			}

			if(readerThread.outputBuff != null)
			{
				output = readerThread.outputBuff.toString();
			}
			// Standard error is appended after "Error=" so that getCLIOutputFromLocalhost detects
			// it; messages that mention unalias are ignored.
			if(readerThread.errorBuff != null && !"".equals(readerThread.errorBuff.toString()))
			{
				String error = readerThread.errorBuff.toString();
				if(error.indexOf("unalias") == -1)
				{
					output += "Error=" + readerThread.errorBuff.toString();
				}
			}

			readerThread.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The process is destroyed on every exit, including after a timeout or an exception.
			if(pr !=null){
				pr.destroy();
			}
		}
		return output;
	}

	private void updateErrorsforMonitor(String resid , String error_type,String message)
	{
		// A null message records nothing. Otherwise the first known substring selects a resource
		// key, an empty message selects the success key, and anything else is stored as it is.
		if(message != null)
		{
			String error_msg="";
			if (message.indexOf("Permission denied") != -1)
			{
				error_msg="am.webclient.permission.message";		
			}

			else if(message.indexOf("Login Failure") != -1)
			{
				error_msg="am.webclient.script.loginexception.text";
			}
			else if(message.indexOf("Session Problem") != -1)
			{
				error_msg="am.webclient.script.loginexception.text";
			}
			else if(message.indexOf("Connection Exception") != -1)
			{
				error_msg="am.webclient.script.connectexception.text";
			}
			else if(message.indexOf("Access is denied") != -1)
			{
				error_msg="am.webclient.script.accessdenied.text";
			}
			else if(message.indexOf("The RPC server is unavailable") != -1)
			{
				error_msg="am.webclient.script.rpc.withoutlink";
			}
			else if(message.trim().equals(""))
			{
				error_msg="am.datacollection.success";
			}
			else
			{
				error_msg=message;
			}
			Constants.updateErrors(Integer.parseInt(resid),error_type,error_msg, collectiontime,nextpoll,-1,collectiontime);
		}
	}


}
