/*
 * Helpers for host-resource data collection. They pull single tokens, or the rest of a line, out
 * of command output held as a Vector of lines, optionally cut or evaluate that text as an
 * expression, and map numeric results to severities through ThresholdHandler.
 * comparePreValueAndGetProps checks a new value against the last stored one using two pooled
 * prepared statements, identified by the static ids shared by every instance; both must be
 * registered with NmsUtil.relapi before it runs. checkForProcessRestart turns a drop in a
 * process's elapsed time into a restart or running status. testPorts probes a configured port list
 * with testPort to decide whether a host is reachable.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.extranet.threshold.server.ThresholdHandler;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants
{
  /**
   * Query ids used by comparePreValueAndGetProps: maxQId reads a single long (used as maxCT) for a
   * target and category, and selQId reads the value stored for that target, category and maxCT;
   * both hold -1 until assigned.
   */
  private static int maxQId = - 1;
  private static int selQId = - 1;
  
  /**
   * Copies the given properties into a new Event without checking or adding any keys.
   */
  private Event generateEvent(Properties eventProps){
       Event ev =  new Event();
       ev.setProperties(eventProps);
       return ev;
   }
  
  private String getValueForLineToken(int lineNumber, int tokenNumber,
      Vector stream)
  {
    String fromOutput = null;
    if(stream.size() >= lineNumber && lineNumber >= 0)
    {
      // Subtracting 1 converts the 1-based line number to the Vector's 0-based index.
      fromOutput = (String)stream.elementAt(lineNumber - 1); //line number counting starts from 1.
    }
    else
    {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")+ 
          stream.size()  + " < "+ lineNumber +ApplnMonitorUtil.getString(" for "), null);
      return null;
    }
    StringTokenizer outTok = new StringTokenizer(fromOutput);
    if(outTok.countTokens() < tokenNumber) 
    {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 Tokens less ")+ 
          outTok.countTokens() + " < "+ tokenNumber +ApplnMonitorUtil.getString(". Output line ==")+ 
          fromOutput + "==", null);
      return null;
    }
    // Skips the first tokenNumber-1 tokens so that the next token read is the requested one.
    for(int j=0; j < tokenNumber-1; j++)
	{
	  outTok.nextToken();
	}
    String value = outTok.nextToken();
    return value;
  }
  
  /**
   * Only acts when HostConfInfoGeneric reports a restart from the stored and current elapsed
   * times. It then sets attribute 722 either to severity 1 with a restart message, or to severity
   * 5 with the running message.
   */
  private void checkForProcessRestart(int resourceid, long dcTime,
      long currElapsedTimeLong, int pollint, long scriptExecutionTime,
      AMThresholdApplier apply, String pName)
  {
    long previousElapsedTime = HostUtil.getPreviousElapsedTimeforProcess(resourceid);
    boolean isProcessRestarted = HostConfInfoGeneric.isResourceRestarted(resourceid, 
        currElapsedTimeLong, previousElapsedTime, dcTime);
    if(isProcessRestarted)
    {
      String[] prevStatusDetails = apply.getPreviousSeverityAndMessage(resourceid, 716);
      String downtimeStr = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid,
          dcTime, currElapsedTimeLong, isProcessRestarted, pollint, 
          scriptExecutionTime,pName);
      // The restart message needs both a downtime window and a previous status for attribute 716
      // whose message (element 1) lacks "is down"; the window arrives as "start#end" and each half
      // is formatted separately.
      if(downtimeStr != null && !prevStatusDetails[1].contains("is down"))
      {
        String downTimeStart = FormatUtil.formatDT(downtimeStr.split("#")[0]);
        String downTimeEnd = FormatUtil.formatDT(downtimeStr.split("#")[1]);
        apply.applyThreshold(resourceid, 722, 1l, dcTime, FormatUtil.getString("am.webclient.host.processRestarted.text", new String[]{pName,downTimeStart,downTimeEnd}) + "<br>");
      }
      else
      {
        apply.applyThreshold(resourceid, 722, 5l, dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));    
      }
    }
  }
  
  /**
   * Returns the severity computed from the named threshold and the previous severity. Returns -1
   * when the name is empty, no handler exists, the threshold is not found or the lookup throws.
   */
  private int applyThreshold(EntityObject entityObject, long result, int previousSeverity, String targetName)
  {
    String thresholdName = entityObject.getThresholdName();
    int severity = -1;
    ThresholdHandler th = ThresholdHandler.getInstance();
    if(!"".equals(thresholdName) && th != null)
    {
      try
      {
        ThresholdData threshDat = th.getThresholdData(thresholdName);
        if(threshDat != null)
        {
          // The long result is narrowed to int because the handler takes an int value.
          severity = th.applyThreshold(threshDat, (int)result,previousSeverity);
          return severity;
        }
        else
        {
          ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Threshold ")+ thresholdName +
              ApplnMonitorUtil.getString(" may not exist. Cannot apply threshold for ")+ entityObject.getCategory() +
              "-"+ entityObject.getEntityId()+ApplnMonitorUtil.getString(" for Host ")+ 
              targetName, null);
          return -1;
        }
      }
      catch (Exception servExcep) 
      {
        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Service Exception while applying threshold ")+ thresholdName + " " +
           servExcep+ApplnMonitorUtil.getString(" for target name ")+ targetName,null);     
       return -1; 
      }
    }
    return severity;
  }
  
  /**
   * Returns properties severity, curResult and preResult. With no stored row, severity is the info
   * level and preResult is -1. A changed value takes the entity's own severity. An unchanged value
   * gets "-1". For example, result 5 against a stored 3 gives the entity severity and preResult 3,
   * while result 3 against 3 gives severity "-1". Returns null if any query step throws.
   */
  private Properties comparePreValueAndGetProps(EntityObject entityObject, long result, int previousSeverity, String targetName)
  {
    Properties props = new Properties();
    PreparedStatementWrapper pswmax = NmsUtil.relapi.fetchPreparedStatement(maxQId);
	PreparedStatementWrapper pswsel = NmsUtil.relapi.fetchPreparedStatement(selQId);
	ResultSet rawmax = null;
	ResultSet rawsel = null;
	try
	{
	  PreparedStatement psmax = pswmax.getPreparedStatement();
	  psmax.setString(1,targetName);
	  psmax.setString(2,entityObject.getCategory());
	  rawmax = psmax.executeQuery();
	  ResultSetWrapper rsmax = new ResultSetWrapper(rawmax);
	  
	  long maxCT = -1;
	  // Keeps the last non-null value read, and stops at the first null column, so maxCT stays -1
	  // when nothing usable comes back.
	  while(rsmax.next() && rsmax.getString(1) != null)
	  {
	    maxCT = Long.parseLong(rsmax.getString(1));
	  }
	  
	  // No earlier data for this target and category, so the second query is skipped.
	  if(maxCT == -1)
	  {
	    props.setProperty("severity",String.valueOf(NmsWrapperUtil.getSeverityInfo().getInfo()));
	    props.setProperty("curResult", String.valueOf(result));
        props.setProperty("preResult", String.valueOf(maxCT));
        return props;
	  }
	  PreparedStatement pssel = pswsel.getPreparedStatement();
	  pssel.setString(1,targetName);
	  pssel.setString(2,entityObject.getCategory());
	  pssel.setLong(3,maxCT);
	  rawsel = pssel.executeQuery();
	  ResultSetWrapper rssel = new ResultSetWrapper(rawsel);
	  
	  long preCurValue = -1; 
	  // The last row wins; with no rows preCurValue stays -1, so any result other than -1 counts
	  // as a change.
	  while (rssel.next())
	  {
		preCurValue = Long.parseLong(rssel.getString(1));
	  }
		
	  if(result != preCurValue)
	  {				
	    props.setProperty("severity",String.valueOf(entityObject.getSeverity()));
		props.setProperty("curResult", String.valueOf(result));
		props.setProperty("preResult", String.valueOf(preCurValue));
		return props;				
      }
      else
      {
        props.setProperty("severity", "-1");
        props.setProperty("curResult", String.valueOf(result));
        props.setProperty("preResult", String.valueOf(preCurValue));
        return props;
      }
    }
    catch (Exception e) 
    {
	  ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while fetch max curValue for target name ")+ targetName, e);
	  return null;
    }
    finally
    {
	  // Runs on every path, including the early returns, so both result sets are closed and both
	  // statements go back to the pool.
	  AMConnectionPool.closeResultSet(rawmax);
	  AMConnectionPool.closeResultSet(rawsel);
	  NmsUtil.relapi.returnPreparedStatement(pswmax);
      NmsUtil.relapi.returnPreparedStatement(pswsel);
    }
  }
  
//parses String value for an option type name option(0 for indexOf and 1 for expressions) 
  private String parseOptionForString(String name, String valueObtainedString, 
      int optionType, String optionValue)
  {
    // optionType 0 cuts the text at the first occurrence of optionValue, so "45%" with "%" gives
    // "45", and text without it is returned whole. optionType 1 binds the text to name and
    // evaluates optionValue as an expression.
    String value = null;
    if(valueObtainedString == null) 
    {
      return null;
    }
    if (optionType == 0)
    {
      if((valueObtainedString.indexOf(optionValue)) != -1)
      {
        value = valueObtainedString.substring(0,
                               valueObtainedString.indexOf(optionValue));
      }
      else
      {
        value = valueObtainedString;
      }
      return value;
    }
    else if (optionType == 1)
    {
      Hashtable exprTable = new Hashtable();
      exprTable.put(name, valueObtainedString);
      long result = evaluateExpression(optionValue,exprTable);
      // evaluateExpression uses -1 to mean failure, so an expression that really evaluates to -1
      // also yields null here.
      if(result != -1)
      {
        return (new Long(result)).toString();
      }
      return null;
    }
    else
    {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Wrong option")+ optionType, null);
      return null;
    }
  }
  
  
  /**
   * Evaluate the given expression.
   * Symbol table with the required constants is given in <code>Hashtable</code>
   * @param expression  expression to be evaluated.
   * @param exprTable   <code>Hashtable</code> with constants and their values.
   */
  private long evaluateExpression(String expression, Hashtable exprTable)
  {
    // A null expression gives the same -1 that marks a failed evaluation.
    if(expression == null)
    {
      return -1;
    }
    long result = -1;
    try
    {
      ExpressionParser expParser = new ExpressionParser();
      //get the postfix string
      String postfixForm = expParser.convertToPostFix(expression);
      //set the variables
      expParser.setVariablesHash(exprTable);
      // The evaluated value is cast to long, which drops any fractional part; for example 12.9
      // becomes 12.
      result = (long)expParser.evaluateExpr(postfixForm);
    }
    catch(NullPointerException e)
    {
      //Ideally should not happen. Because every variable in expression must be present in symbol table.
      //If not error has been logged. So doing nothing here.
    }
    catch(Exception ex)
    {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Expr not parsed ")+ ex + ApplnMonitorUtil.getString(". Expr=") + expression,ex);
    }
    // Still -1 if either exception was caught, because result is only assigned after evaluation
    // succeeds.
    return result;
  }
  
//parses a string at tokenToRetrieve token at lineOfOutput line number in stream output stream and returns it as String
  private String getStringAtToken(int tokenToRetrieve, int lineOfOutput,
      Vector stream)
  {
    // Unlike getValueForLineToken, lineOfOutput is a 0-based index here. Returns "" for a blank
    // line and null when the line has too few tokens.
    String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
    boolean needToChange = false;
    // On index 2, the spaces in "System Idle Process" become '#' so the name stays one token; the
    // spaces are put back after extraction.
    if(lineOfOutput == 2 && ((currentLineOfOutput != null) && (currentLineOfOutput.indexOf("System Idle Process") != -1))) {
      currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process", "System#Idle#Process");
      needToChange = true;
    }
    if (currentLineOfOutput.trim().length() == 0)
    {
      return "";
    }
    StringTokenizer outTok = null;
    // Lines tagged LOCAL|, NETWORK| or MOUNT| are split on tabs only, so fields containing spaces
    // remain single tokens.
    if(currentLineOfOutput.startsWith("LOCAL|") || currentLineOfOutput.startsWith("NETWORK|") || currentLineOfOutput.startsWith("MOUNT|")) {
    		outTok = new StringTokenizer(currentLineOfOutput, "\t");
    }
    else {
    		outTok = new StringTokenizer(currentLineOfOutput);
    }
    if(outTok.countTokens() < tokenToRetrieve) 
    {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+ 
          outTok.countTokens() + " < "+ tokenToRetrieve +ApplnMonitorUtil.getString(". Line == ")+ 
              currentLineOfOutput +ApplnMonitorUtil.getString("== at line no. ->") +  lineOfOutput, null);
      return null;
    }
		for(int j=0; j < tokenToRetrieve-1; j++)
		{
		    outTok.nextToken();
		}
    String valueObtainedString = outTok.nextToken();
    if(needToChange) {
      valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process", "System Idle Process");
    }
		return valueObtainedString;
  }
  
  //parses a string at tokenToRetrieve token at lineOfOutput line number in stream output stream, joining the next line when the line is too short,
  //and returns it together with a flag telling whether the next line was joined
  private String[] getDiskValueFromCmd(int tokenToRetrieve, int lineOfOutput, Vector stream, int commandLength)
  {
	  // Element 0 holds the value and element 1 holds "true" only when the next line was joined,
	  // which tells the caller that line has been consumed. Returns null for a blank line or when
	  // the tokens cannot be made to match.
	  String[] toreturn = new String[] {"","false"}; 
	  String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
	  if (currentLineOfOutput.trim().length() == 0)
	  {
		  return null;
	  }
	  StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
	  // commandLength is the expected number of tokens per line. A shorter line is joined with the
	  // next one, and the join must then give exactly commandLength tokens. For example, with
	  // commandLength 6, "/dev/sda1" followed by "100 50 50 50% /" gives 6 tokens, and token 2 is
	  // "100".
	  if(outTok.countTokens() < commandLength) 
	  { 
		  lineOfOutput++;
		  if (lineOfOutput < stream.size() )
		  {
			  String nextLineOfOutput= (String)stream.elementAt(lineOfOutput);
			  String combinedLineOutput = currentLineOfOutput + " " + nextLineOfOutput;
			  StringTokenizer combinedTokens = new StringTokenizer(combinedLineOutput);
			  int tokenCount = combinedTokens.countTokens();
			  if ( tokenCount == commandLength )
			  {
			  		for(int j=0; j < tokenToRetrieve-1; j++)
			  		{
			  			combinedTokens.nextToken();
			  		}
			  		String diskValue = combinedTokens.nextToken();
			  		toreturn[0] = diskValue;
			  		toreturn[1] = "true";
			  		return toreturn;
		    }  
			else
			{
		      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+ 
		          tokenCount + " < "+ tokenToRetrieve +ApplnMonitorUtil.getString(". CombinedLine == ")+ 
		              combinedLineOutput +ApplnMonitorUtil.getString("== at line no. ->") +  lineOfOutput, null);
		      return null;

			}
		  }
		  else
		  {
		      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+ 
		    		  outTok.countTokens() + " < "+ tokenToRetrieve +ApplnMonitorUtil.getString(". Line == ")+ 
		              currentLineOfOutput +ApplnMonitorUtil.getString("== at line no. ->") +  lineOfOutput, null);
		      return null;
		  }
	  }
	  
	  // Reached when the line alone has at least commandLength tokens, so the flag stays "false".
	  for(int j=0; j < tokenToRetrieve-1; j++)
	  {
		  outTok.nextToken();
	  }
	  String diskValue = outTok.nextToken();
	  toreturn[0] = diskValue;
	  return toreturn;
  }
  //parses a string atleast tokenToRetrieve token at lineOfOutput line number in stream output stream and returns it as String
  private String getStringAtTokenGreaterThan(int tokenToRetrieve, int lineOfOutput, Vector stream)
  {
    // Joins every token from tokenToRetrieve to the end of the line, each preceded by a space; "1
    // 2 java -jar x" with token 3 gives " java -jar x". A short line returns "", not null as in
    // getStringAtToken.
    String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
    boolean needToChange = false;
    if(lineOfOutput == 2 && ((currentLineOfOutput != null) && (currentLineOfOutput.indexOf("System Idle Process") != -1))) {
      currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process", "System#Idle#Process");
      needToChange = true;
    }
    if (currentLineOfOutput.trim().length() == 0)
    {
      return "";
    }
    StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
    int count = outTok.countTokens();
    if(count < tokenToRetrieve) 
    {
      ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+ 
          outTok.countTokens() + " < "+ tokenToRetrieve +ApplnMonitorUtil.getString(". Line == ")+ 
              currentLineOfOutput +ApplnMonitorUtil.getString("== at line no. ->") +  lineOfOutput, null);
      return "";
    }
    for(int j=0; j < tokenToRetrieve-1; j++)
	{
	  outTok.nextToken();
	}
    String valueObtainedString = "" ;
    // Runs count-tokenToRetrieve+1 times, which consumes exactly the tokens left after the skip.
    for(int j= tokenToRetrieve ; j <= count ; j++){
          valueObtainedString = valueObtainedString +" "+outTok.nextToken(); 
    }
    if(needToChange) {
      valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process", "System Idle Process");
    }
    return valueObtainedString;
  }
  
//returns the values for the threshold specified by thresholdName and severity
  public int getValuesForMessage(String thresholdName , int severity)
  {
    // Gives the threshold's value for the given severity, or -1 when the name is empty, no handler
    // exists, the threshold is not found or the lookup throws.
    ThresholdHandler th = ThresholdHandler.getInstance();
    int valueToBeReturned = - 1;
    if(!thresholdName.equals("") && th != null)
    {
      try
      {
        ThresholdData threshDat = th.getThresholdData(thresholdName); 
        if(threshDat == null)
        {
          ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), null);
        }
        else
        {
          threshDat.getThresholdType();
          valueToBeReturned = threshDat.getThresholdValue(severity);
        }
      }
      catch(Exception e)
      {
        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), e);
      }
    }
    return valueToBeReturned;
  }
  
  public int getThresholdType(String thresholdName)
  {
    // Does the same lookup as getValuesForMessage but returns the threshold type, with -1 for the
    // same failure cases.
    ThresholdHandler th = ThresholdHandler.getInstance();
    int thresholdType = -1;
    if(!thresholdName.equals("") && th != null)
    {
      try
      {
        ThresholdData threshDat = th.getThresholdData(thresholdName);
        if(threshDat == null)
        {
          ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), null);
        }
        else
        {
          thresholdType = threshDat.getThresholdType();
        }
      }
      catch(Exception e)
      {
        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), e);
      }
    }
    return thresholdType;
  }
  
  protected String findReplace(String str,String find,String replace)
  {
    // Replaces each non-overlapping occurrence from left to right, so "a.b.c" with "." and "/"
    // gives "a/b/c". Returns null if any argument is null.
    if((str != null) && (find != null) && (replace != null))
    {
      String des = new String();
      while(str.indexOf( find ) != -1)
      {
        des = des + str.substring( 0, str.indexOf( find ) );
        des = des + replace;
        str = str.substring( str.indexOf( find ) + find.length() );
      }
      des = des + str;
      return des;
    }
    else
    {
      return null;
    }
  }
  
  private Properties testPorts(String host) {
      // Ports come from a comma-separated list and are tried in order; the first one that connects
      // is returned. Otherwise the last port's failed result is returned, and an empty list gives
      // result "false".
      String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
      StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
      Properties result = null;
      boolean portsSpecified = false;
      try {
          while(tokenizer.hasMoreTokens()) {
              portsSpecified = true;
              String portStr = tokenizer.nextToken();
              int port = Integer.parseInt(portStr);
              Properties onePortTest= testPort(host,port);
              boolean up = new Boolean(onePortTest.getProperty("result")).booleanValue();
              if(up) {
                  return onePortTest;
              }
              result = onePortTest;
          }
      }
      catch(Exception ee) {
          ee.printStackTrace();
      }
      if(!portsSpecified) {
          result = new Properties();
          AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
          result.setProperty("result","false");
      }
      return result;
  }
  
  private Properties testPort(String host, int port) {
      Properties toReturn = new Properties();
      // The timeout is configured in seconds, so for example 5 becomes 5000 ms for Socket.connect.
      int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
      AMLog.debug("Testing port"+port+" for host "+host+" with timeout as "+timeout+"ms");
      boolean result = false;
      try {
          int reponseTime=-1;
          long start = System.currentTimeMillis();
          Socket soc = new Socket();
          InetSocketAddress isa = new InetSocketAddress(host,port);
          soc.connect(isa,timeout);
          result = soc.isConnected();
          long end = System.currentTimeMillis();
          long responseTime = end - start;
          // responseTime is set only when connect returns normally; a failed or timed-out connect
          // leaves only result "false".
          toReturn.setProperty("responseTime",String.valueOf(responseTime));
          soc.close();
      }
      catch(Exception e) {
          e.printStackTrace();
      }
      toReturn.setProperty("result",""+result);
      return toReturn;
  }

}
