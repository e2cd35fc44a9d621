package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.extranet.threshold.server.ThresholdHandler;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{
	/**
	 * Ids of the pooled statements used in comparePreValueAndGetProps. The max query binds target
	 * and category, and the select query binds those plus the max value.
	 */
	private static int maxQId = -1;
	private static int selQId = -1;
	/**
	 * Returns -1 when no threshold data is found or when applying it throws. Otherwise it returns
	 * the handler's severity. The result is cast to int before being compared, so values beyond
	 * the int range wrap.
	 */
	private int applyThreshold( EntityObject entityObject , long result , int previousSeverity ,String targetName )
	{
		//get the threshold Name
		String thresholdName = entityObject.getThresholdName();

		int severity = -1;
		//check if there is a threshold to be applied to this result
		ThresholdHandler th = ThresholdHandler.getInstance();
		if(thresholdName != "" && th != null )
		{
			try
			{
				//fetch the threshDat corresponding to the threshName
				ThresholdData threshDat = th.getThresholdData(thresholdName);
				if(threshDat != null)
				{
					//apply the threshold
					severity = th.applyThreshold( threshDat , (int)result , previousSeverity );
				}
				else
				{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Threshold ")+thresholdName+ApplnMonitorUtil.getString(" may not exist. Cannot apply threshold for ")+ entityObject.getCategory()+"-"+entityObject.getEntityId()+ApplnMonitorUtil.getString(" for Host ")+targetName, null);
					return -1;
				}
			}catch( Exception servExcep )
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Service Exception while applying threshold ")+thresholdName +" "+servExcep+ApplnMonitorUtil.getString(" for target name ")+targetName, null);
				return -1;
			}
		}
		return severity;
	}

	private Properties comparePreValueAndGetProps( EntityObject entityObject , long result , int previousSeverity ,String targetName)
	{
		Properties props = new Properties();
		//Get max CT
		PreparedStatementWrapper pswmax = NmsUtil.relapi.fetchPreparedStatement(maxQId);
		PreparedStatementWrapper pswsel = NmsUtil.relapi.fetchPreparedStatement(selQId);
		try
		{
			PreparedStatement psmax = pswmax.getPreparedStatement();
			psmax.setString(1,targetName);
			psmax.setString(2,entityObject.getCategory());
			ResultSetWrapper rsmax = new ResultSetWrapper(psmax.executeQuery());
			long maxCT = -1;
			// The loop stops at the first row whose value is null, so maxCT keeps the last
			// non-null value read before that. If there are no rows, or the first value is null,
			// it stays -1.
			while(rsmax.next() && rsmax.getString(1) != null)
			{
				maxCT = Long.parseLong(rsmax.getString(1));
			}
			// -1 marks that no earlier value is stored for this target and category. The result
			// then gets the info severity and preResult "-1", and no comparison is made.
			if(maxCT == -1)//First time when we get no data for the resid
			{
				props.setProperty("severity",String.valueOf(NmsWrapperUtil.getSeverityInfo().getInfo()));
				props.setProperty("curResult",String.valueOf(result));
				props.setProperty("preResult",String.valueOf(maxCT));
				return props;
			}

			PreparedStatement pssel = pswsel.getPreparedStatement();
			pssel.setString(1,targetName);
			pssel.setString(2,entityObject.getCategory());
			pssel.setLong(3,maxCT);
			ResultSetWrapper rssel = new ResultSetWrapper(pssel.executeQuery());
			// If the select returns no rows, preCurValue stays -1, so any result other than -1
			// counts as changed.
			long preCurValue = -1;
			while(rssel.next())
			{
				preCurValue = Long.parseLong(rssel.getString(1));
			}
			//Compare
			//If different, set the severity to configured severity and set data else reset data
			if(result != preCurValue)
			{
				props.setProperty("severity",String.valueOf(entityObject.getSeverity()));
				props.setProperty("curResult",String.valueOf(result));
				props.setProperty("preResult",String.valueOf(preCurValue));
				return props;
			}
			// A severity of "-1" means the value did not change. Callers read it alongside
			// curResult and preResult.
			props.setProperty("severity","-1");
			props.setProperty("curResult",String.valueOf(result));
			props.setProperty("preResult",String.valueOf(preCurValue));
		}catch(Exception e)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while fetch max curValue for target name ")+targetName,e);
			// Any failure returns null instead of Properties, so callers must check for null
			// before reading the keys.
			return null;
		}finally
		{
			NmsUtil.relapi.returnPreparedStatement(pswmax);
			NmsUtil.relapi.returnPreparedStatement(pswsel);
		}
		return props;
	}

	/** takes a string, and option type and an optionvalue.
	 *  For option type 0 the option is a substring of the value obtained from the script
	 *  parser; the part before it is returned, or the whole string if it does not occur.
	 *  For option type 1 the option is an expression evaluated with the value bound to name. **/
	private String parseOptionForString(String name, String valueObtainedString, int optionType, String optionValue)
	{
		String value=null;
		if (valueObtainedString==null)
		{
			return null;
		}
		if (optionType==0)
		{
			if (valueObtainedString.indexOf(optionValue)!=-1)
			{
				value = valueObtainedString.substring(0,valueObtainedString.indexOf(optionValue));
				return value; //value between start of string and the option
			}
			else
			{
				return valueObtainedString;
			}
		}
		else if (optionType==1)
		{
			Hashtable exprTable = new Hashtable();
			exprTable.put(name, valueObtainedString);
			long result = evaluateExpression(optionValue, exprTable);
			if (result != -1)
			{
				return (new Long(result)).toString();
			}
			return null;
		}
		else
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Wrong option")+ optionType, null); //assume we do not get to this state.
			return null;
		}
	}

	private  long evaluateExpression(String expression, Hashtable exprTable)
	{
		//evaluate the expression with the variable values from exprTable
		if (expression == null)
		{
			return -1;
		}
		long result=-1;
		try
		{
			ExpressionParser expParser = new ExpressionParser();
			String postfixForm = expParser.convertToPostFix( expression );
			expParser.setVariablesHash( exprTable);
			result = (long)expParser.evaluateExpr(postfixForm);
		}
		catch(NullPointerException e)
		{
			//ignored, result stays -1
		}
		catch(Exception ex)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Expr not parsed ")+ex+ApplnMonitorUtil.getString(". Expr=")+expression, ex);
		}
		return result;
	}

	/*get the string at token position tokenToRetrieve (beginning with 1) on the given line of output*/
	private String getStringAtToken(int tokenToRetrieve, int lineOfOutput, Vector stream)
	{
		/** get the output from the shell command**/
		String valueObtainedString=null;
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);

		//The spaces in "System Idle Process" are replaced with # so that the name
		//stays one token; they are restored in the returned value.
		boolean needToChange = false;
		// The process-name swap is done only for output line index 2.
		if( lineOfOutput == 2 && currentLineOfOutput != null &&
			currentLineOfOutput.indexOf("System Idle Process") != -1)
		{
			currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process","System#Idle#Process");
			needToChange = true;
		}

		if( currentLineOfOutput.trim().length() == 0 )
		{
			return "";
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
		if (outTok.countTokens() < tokenToRetrieve)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
			return null;
		}
		for (int j=0;j<tokenToRetrieve-1;j++)
		{
			outTok.nextToken();
		}
		valueObtainedString = outTok.nextToken();
		if( needToChange )
		{
			valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process","System Idle Process");
		}
		return valueObtainedString;
	}
	
	
	/**
	 * Returns {value, "true"} when the value came from joining this line with the next one, and
	 * {value, "false"} when it came from this line alone. Returns null for a blank line, or when
	 * no join gives the expected token count. For example, with commandLength 6, the line
	 * "/dev/sda1" followed by "1000 400 600 40% /" joins into six tokens, and token 3 gives "400".
	 */
	private String[] getDiskValueFromCmd(int tokenToRetrieve, int lineOfOutput, Vector stream, int commandLength)
	{
		String toreturn[] = {"","false"};
		
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
	
		if( currentLineOfOutput.trim().length() == 0 )
		{
			return null;
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
		//The df -k output of some systems wraps a line, so checking for the number of tokens. if
		//it is less than the commandlength, check for the next line which should have the
		//remaining tokens, so combine both the lines and get the disk value.
		if (outTok.countTokens() < commandLength)
		{			
			lineOfOutput++;
			if( lineOfOutput < stream.size() )
			{
				String nextLineOfOutput = (String)stream.elementAt(lineOfOutput);
				String combinedLineOutput = currentLineOfOutput+" "+nextLineOfOutput;				
				StringTokenizer combinedTokens = new StringTokenizer(combinedLineOutput);
				int tokenCount = combinedTokens.countTokens();
				// A join is accepted only when it gives exactly commandLength tokens. Both fewer
				// and more are rejected.
				if( tokenCount == commandLength )
				{
					for (int j=0;j<tokenToRetrieve-1;j++)
					{
						combinedTokens.nextToken();
					}
					String diskValue = combinedTokens.nextToken();					
					toreturn[0]=diskValue;
					toreturn[1]="true";
					//output obtained  prepared return it.
				}
				else
				{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+tokenCount+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". CombinedLine == ")+combinedLineOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
					return null;
				}
			}
			else
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
				return null;
			}			
		}
		else
		{
			// A line with at least commandLength tokens is read on its own, without looking at the
			// next line.
			for (int j=0;j<tokenToRetrieve-1;j++)
			{
				outTok.nextToken();
			}
			String diskValue = outTok.nextToken();		
			toreturn[0]=diskValue;
		}
		return toreturn;
	}

	/**
	 * Returns every token from tokenToRetrieve to the end of the line, each with a leading space.
	 * For example, "a b c d" with token 3 gives " c d". Too few tokens returns "" instead of null.
	 */
	private String getStringAtTokenGreaterThan(int tokenToRetrieve, int lineOfOutput, Vector stream)
	{
		/** get the output from the shell command**/
		String valueObtainedString=null;
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);

		//The spaces in "System Idle Process" are replaced with # so that the name
		//stays one token; they are restored in the returned value.
		boolean needToChange = false;
		if( lineOfOutput == 2 && currentLineOfOutput != null &&
			currentLineOfOutput.indexOf("System Idle Process") != -1)
		{
			currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process","System#Idle#Process");
			needToChange = true;
		}

		if( currentLineOfOutput.trim().length() == 0 )
		{
			return "";
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
		int count = outTok.countTokens();
		if (count < tokenToRetrieve)
		{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
			return "";
		}
		for (int j=0;j<tokenToRetrieve-1;j++)
		{
			outTok.nextToken();
		}
		valueObtainedString = "";
		for(int j=tokenToRetrieve; j<=count;j++)
		{
			valueObtainedString = valueObtainedString + " "+outTok.nextToken();
		}
		//The returned value may itself contain the process name, so the # are
		//replaced back with spaces there.
		if( needToChange )
		{
			valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process","System Idle Process");
		}
		return valueObtainedString;
	}

	/**
	 * Method which returns the threshold values configured for the given threshold name and the given severity.
	 * @param thresholdName - String
	 * @param severity -  int
	 * @return int - threshold value for the given severity depending on the ThresholdType[Absolute/Relative]
	 */
	public int getValuesForMessage( String thresholdName , int severity) {

		ThresholdHandler th = ThresholdHandler.getInstance();
		int valueToBeReturned = -1;
		// thresholdName must not be null, because equals is called on it outside the try. -1 is
		// returned for an empty name, a missing handler, missing data, or any exception.
		if (!thresholdName.equals("") && th != null) {
			try {
				//fetch the threshDat corresponding to the threshName
				ThresholdData threshDat = th.getThresholdData(thresholdName);
				if (threshDat == null) {

					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), null);
				} else {

					threshDat.getThresholdType();
					valueToBeReturned = threshDat.getThresholdValue( severity );
				}
			}
			catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), e);
			}
		}
		return valueToBeReturned;
	}

	/**
	 * Method to get the threshold type
	 * @param thresholdName
	 * @return int
	 */
	public int getThresholdType( String thresholdName ) {

		ThresholdHandler th = ThresholdHandler.getInstance();
		int thresholdType = -1;
		if (!thresholdName.equals("") && th != null) {
			try {
				//fetch the threshDat corresponding to the threshName
				ThresholdData threshDat = th.getThresholdData(thresholdName);
				if (threshDat == null) {

					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), null);
				} else {

					thresholdType = threshDat.getThresholdType();
				}
			}
			catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), e);
			}
		}
		return thresholdType;
	}

	/* this method replaces the substring find in the given str by the substring replace */
	protected String findReplace( String str , String find , String replace )
	{
		if( str == null || find == null || replace == null )
		{
			return null;
		}
		String des = new String( );
		// Each match is replaced left to right, and the search restarts after the inserted text.
		// Replacements therefore never overlap, and the replacement text is never searched again.
		while ( str.indexOf( find ) != -1 )
		{
			des += str.substring( 0 , str.indexOf( find ) );
			des += replace;
			str = str.substring( str.indexOf( find ) + find.length());
		}
		des += str;
		return des;
	}
	/**
	 * Tests ports on the given host and returns availability information
	 * @param host  - Ip Address of the host whose ports are to be tested
	 * @return  Properties which contains both results of port test (with the key "result") as well as port response time (with the key "responseTime") <p>
	 * Note : responseTime information is present in the Properties returned ONLY IF THE PORT TEST SUCCEEDS
	 */
	private Properties testPorts(String host)
	{
		String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
		StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
		Properties result = null;
		boolean portsSpecified = false;
		try
		{
			while ( tokenizer.hasMoreTokens() )
			{
				portsSpecified = true;
				String portStr = tokenizer.nextToken();
				int port = Integer.parseInt( portStr );
				Properties onePortTest = testPort( host , port );
				boolean up = new Boolean( onePortTest.getProperty("result") ).booleanValue();
				if( up == true ) //take the first port which is up
				{
					return onePortTest;
				}
				result = onePortTest;
			}
		}
		catch( Exception ee )
		{
			ee.printStackTrace();
		}
		if( portsSpecified == false )
		{
			result = new Properties();
			AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
			result.setProperty("result","false");
		}
		return result;
	}

	/**
	 * Obtains port availability information for a given host and port
	 * @param host - Host ip address
	 * @param port - port number
	 * @return Properties which contains both results of port test (with the key "result") as well as port response time (with the key "responseTime") <p>
	 * Note : responseTime information is present in the Properties returned ONLY IF THE PORT TEST SUCCEEDS
	 */
	private Properties testPort( String host, int port )
	{
		//connect to <host> at port <port> and return the result
		Properties toReturn = new Properties();
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS;
		// The configured timeout is in seconds, while Socket.connect takes milliseconds. For
		// example, 5 becomes 5000.
		timeout = timeout*1000;
		AMLog.debug("Testing port"+port+" for host "+host+" with timeout as "+timeout+"ms");
		boolean result = false; //assume down to begin with
		try
		{
			int reponseTime = -1;
			long start = System.currentTimeMillis();
			// responseTime is set only after connect succeeds. On timeout or refusal the exception
			// skips it, and only "result" is returned.
			Socket soc = new Socket();
			InetSocketAddress isa = new InetSocketAddress( host , port );
			soc.connect( isa, timeout );
			result = soc.isConnected();
			long end = System.currentTimeMillis();
			//calc response time
			long responseTime = end - start;
			//put it in the properties
			toReturn.setProperty( "responseTime" , String.valueOf( responseTime ) );

			soc.close();
		}
		catch( Exception e )
		{ //most probably timeout exception
			e.printStackTrace();
		}
		toReturn.setProperty("result",""+result); //result - avail or unavail
		return toReturn;
	}

	/** get event logs from the host**/
	public Vector getEvents(Properties hostProps,long intervalinsec)
	{
		String host = hostProps.getProperty("targetAddress"); ;
		String username = null;
		String password = null;
		WMIDataCollector wdc = new WMIDataCollector();

		if( wdc.isResourceLocalHost( host ) )
		{
			username = "";
			password = "";
		}
		else
		{
			username = hostProps.getProperty("userName");
			password = hostProps.getProperty("password");
		}
		String errorMessage = null;
		String[] scriptExecute = null;
		String output = new String();
		Process p = null;
		String scriptfile = NmsUtil.AIM_ROOT + File.separator + "conf"
				+ File.separator + "application" + File.separator
				+ "scripts" + File.separator + "event.vbs";
		ArrayList commandArgs = new ArrayList();
		commandArgs.add("cscript");
		commandArgs.add("//Logo");
		commandArgs.add(scriptfile);
		// Null or empty values are left out, so for the local host the script gets only the host
		// and the interval.
		addCommandArg(commandArgs, host);
		addCommandArg(commandArgs, username);
		addCommandArg(commandArgs, password);
		commandArgs.add(String.valueOf(intervalinsec));
		scriptExecute = (String[])commandArgs.toArray(new String[commandArgs.size()]);
		Vector outputVector = new Vector();

		try {
			p = Runtime.getRuntime().exec(scriptExecute);
			BufferedReader br = null;
			if( Constants.isWMIEncoding ) {
				br = new BufferedReader(new InputStreamReader(p.getInputStream(), Constants.getWmiEncoding()));
			} else {
				br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			}
			//Read output to avoid the process to hang
			String str = null;
			Vector tempvector = new Vector();
			// All of the script's output is read before waitFor, so the child never blocks on a
			// full output pipe.
			while ((str = br.readLine()) != null) {
				tempvector.add(str);
			}

			p.waitFor();
			// The first two output lines are skipped. With //Logo, cscript prints its banner ahead
			// of the script's own output.
			int i = 2;
			int vectSize = tempvector.size();
			
			while (i < vectSize)
			{
	
				String event = (String)tempvector.get(i);
				
				
				// An event can span several lines. Every following line up to the next "Event:"
				// line is trimmed and joined with single spaces, and i jumps past them so they are
				// not read again. Lines before the first "Event:" line are skipped.
				if( event.startsWith("Event:"))
				{
					String nextEvent = null;
					int j=i+1;
					if(j < tempvector.size())
						nextEvent = (String)tempvector.get(j);
					while(nextEvent != null && ! nextEvent.startsWith("Event:"))
					{
						event=event + " "+nextEvent.trim();
						nextEvent=null;
						j++;
						if(j < tempvector.size())
							nextEvent = (String)tempvector.get(j);
					}
					i=j;			
					int indexvalue = event.indexOf("Event:");
					if(indexvalue != -1){
						
						event = event.substring(indexvalue);

						try
						{
							Vector tokvector=null;

							tokvector = toVector(event.substring(10));					
							if ( tokvector != null )
							{
								outputVector.add(tokvector);
							}
						}
						catch (Exception exe)
						{
							exe.printStackTrace();
							System.out.println("Error in parsing Event from eventlog :"+event);

						}
					}

				}
				else
				{
					i++;
				}
				
	
			}

		} catch (Exception ex) {
			// Any failure while running or reading the script discards everything collected and
			// returns null.
			ex.printStackTrace();
			return null;
		}
		return outputVector;

	}

	private static void addCommandArg(ArrayList args, String value)
	{
		if (value != null && value.length() > 0)
		{
			args.add(value);
		}
	}

	/**
	 * Used to get configured event rules to be applied
	 * 
	 * @return Hashtable containing the ArrayList of rule types (key "ruletypes")
	 *         and the ArrayList of enabled rules (key "rules")
	 */
	public Hashtable getRulesConfigured() {
		DataCollectionDBUtil dbutil = new DataCollectionDBUtil();
		Hashtable tosend = new Hashtable();
		String query1 = "select DESCRIPTION from AM_RULETYPE";
		ArrayList ruletypes = dbutil.getRows(query1);
		tosend.put("ruletypes", ruletypes);
		String query2 = "select "
				+ "AM_GLOBALEVENTLOGRULES.RULETYPE,"
				+ "AM_GLOBALEVENTLOGRULES.EVENTID,"
				+ "AM_GLOBALEVENTLOGRULES.SOURCE,"
				+ "AM_GLOBALEVENTLOGRULES.CATEGORY,"
				+ "AM_GLOBALEVENTLOGRULES.USERNAME,"
				+ "AM_GLOBALEVENTLOGRULES.EVENTTYPE,"
				+ "AM_GLOBALEVENTLOGRULES.DESCRIPTIONSTRING,"
				+ "AM_GLOBALEVENTLOGRULES.RULEID,"
				+ "AM_GLOBALEVENTLOGRULES.RULENAME,"
				+ "AM_GLOBALEVENTLOGRULES.ALERTSEVERITY"
				+ " from AM_GLOBALEVENTLOGRULES where STATUS=1 ";
		// Only rules with STATUS=1 are returned. Each row's columns follow the order of the select
		// list.
		ArrayList list = dbutil.getRows(query2);
		tosend.put("rules", list);
		return tosend;

	}

	/**
	 * Splits one event on "val:" into eight fields in a fixed order: log file (lower-cased), event
	 * id, source, category, user, event type, collection time, description. Fewer than seven parts
	 * ends in an exception and a null return. A missing description becomes "". Any "val:" inside
	 * the description ends it at that point.
	 */
	public static Vector toVector(String event)
	{
		try
		{
		Vector toreturn = new Vector();
		 
		String arr[] = event.split("val:");
		String logFileName = arr[0].trim();
		logFileName = logFileName.toLowerCase();
		String eventID = arr[1].trim();
		String source = arr[2].trim();
		String category = arr[3].trim();
		String user = arr[4].trim();
		String eventTypeToken = arr[5];
		String eventType = eventTypeToken.trim();
		String collectiontime = arr[6].trim();
		StringBuffer Description = new StringBuffer();
		try{
		if(arr.length > 7)
			Description.append(arr[7].trim());	
		else
			Description.append("");
		}
		catch(Exception ex){
			Description.append(" ");
		}
		toreturn.add(logFileName);
		toreturn.add(eventID);
		toreturn.add(source);
		toreturn.add(category);
		toreturn.add(user);
		toreturn.add(eventType);
		toreturn.add(collectiontime);
		toreturn.add(Description.toString());
		return toreturn;

		}catch(Exception ex)
		{
			System.out.println("Error in converting to vector"+event);
			ex.printStackTrace();
		}
		return null;
	}
	
	}
