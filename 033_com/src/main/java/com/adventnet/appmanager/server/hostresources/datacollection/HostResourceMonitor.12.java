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
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
	private static int maxQId = -1;
	private static int selQId = -1;
	int responseTime = -1;

	private Event generateEvent(Properties eventProps){
		Event ev = new Event();
        ev.setProperties(eventProps);
		return ev;
    }

	/**
	 * lineNumber and tokenNumber both start at 1. Example: for line 2 = "x 12 y" and tokenNumber
	 * 2, the result is "12".
	 */
	private String getValueForLineToken(int lineNumber, int tokenNumber, Vector stream){
		String fromOutput = null;
		if(stream.size() >= lineNumber && lineNumber >= 0){
			fromOutput = (String)stream.elementAt(lineNumber-1);
			StringTokenizer outTok = new StringTokenizer(fromOutput);
			if(outTok.countTokens() < tokenNumber){
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 Tokens less ")+outTok.countTokens()+" < "+tokenNumber+ApplnMonitorUtil.getString(". Output line ==")+fromOutput+"==", null);
				return null;
			}
			for(int j=0; j<tokenNumber-1; j++)
				outTok.nextToken();
			String value = outTok.nextToken();
			return value;
		}else{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")+stream.size()+" < "+lineNumber+ApplnMonitorUtil.getString(" for "), null);
			return null;
		}
	}

	private void checkForProcessRestart(int resourceId,long dcTime, long currElapsedTimeLong, int pollint,long scriptExecutionTime, AMThresholdApplier apply, String pName, long lastdcTime, boolean showProcessRestartAlert, boolean wasProcessUnderMaintenanceorUnmanaged){
		long previousElapsedTime = HostUtil.getPreviousElapsedTimeforProcess(resourceId);
		boolean isProcessRestarted = HostConfInfoGeneric.isResourceRestarted(lastdcTime,currElapsedTimeLong,previousElapsedTime,dcTime);
		String[] prevStatusDetails = apply.getPreviousSeverityAndMessage(resourceId,716);
		// A restart alert is raised only when alerts are enabled, the process was neither under
		// maintenance nor unmanaged, and a restart was detected. Every other case records the
		// running message.
		if(showProcessRestartAlert && !wasProcessUnderMaintenanceorUnmanaged && isProcessRestarted){
			String downtimeStr = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceId,dcTime,currElapsedTimeLong,isProcessRestarted,pollint,scriptExecutionTime,pName,lastdcTime);
			// downtimeStr has the form "start#end". No restart message is raised while the
			// previous message still says the process "is down".
			if(downtimeStr != null && !prevStatusDetails[1].contains("is down")){
				String downTimeStart = FormatUtil.formatDT(downtimeStr.split("#")[0]);
				String downTimeEnd = FormatUtil.formatDT(downtimeStr.split("#")[1]);
				apply.applyThreshold(resourceId,722,1L,dcTime, FormatUtil.getString("am.webclient.host.processRestarted.text",new String[]{pName,downTimeStart,downTimeEnd})+"<br>");
			}
			else
				apply.applyThreshold(resourceId, 722,5L,dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		}
		else{
			apply.applyThreshold(resourceId, 722,5L,dcTime, FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
		}
	}

	/**
	 * Returns -1 when the threshold name is empty, the handler or threshold is missing, or
	 * applying it throws. The long result is narrowed to int first.
	 */
	private int applyThreshold(EntityObject entityObject, long result, int previousSeverity, String targetName){
		String thresholdName = entityObject.getThresholdName();
        int severity = -1;
        ThresholdHandler th = ThresholdHandler.getInstance();
        if (!"".equals(thresholdName) && th != null) {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat != null) {
                    severity = th.applyThreshold(threshDat,(int)result,previousSeverity);
				}else{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Threshold ")+thresholdName+ApplnMonitorUtil.getString(" may not exist. Cannot apply threshold for ")+entityObject.getCategory()+"-"+entityObject.getEntityId()+ApplnMonitorUtil.getString(" for Host ")+targetName, null);
					return(-1);
				}
			} catch (Exception servExcep) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Service Exception while applying threshold ")+thresholdName+" "+servExcep+ApplnMonitorUtil.getString(" for target name ")+targetName, null);
				return(-1);
			}
		}
		return(severity);
	}

	private Properties comparePreValueAndGetProps(EntityObject entityObject, long result, int previousSeverity, String targetName){
		Properties props = new Properties();
		// Both statements go back to the pool in the finally block, on every path, including the
		// early return and the exception path.
		PreparedStatementWrapper pswmax = NmsUtil.relapi.fetchPreparedStatement(maxQId);
		PreparedStatementWrapper pswsel = NmsUtil.relapi.fetchPreparedStatement(selQId);
		try{
			PreparedStatement psmax = pswmax.getPreparedStatement();
			psmax.setString(1, targetName);
			psmax.setString(2, entityObject.getCategory());
			ResultSetWrapper rsmax = new ResultSetWrapper(psmax.executeQuery());
			long maxCT = -1;
			// The loop keeps the last row and stops at the first null, so maxCT stays -1 when
			// there is no earlier collection for this target and category.
			while (rsmax.next() && (rsmax.getString(1) != null)) {
				maxCT = Long.parseLong(rsmax.getString(1));
			}
			// With no earlier value, severity is Info and preResult is -1.
			if ((maxCT == -1)) {
				props.setProperty("severity", String.valueOf(NmsWrapperUtil.getSeverityInfo().getInfo()));
				props.setProperty("curResult", String.valueOf(result));
				props.setProperty("preResult", String.valueOf(maxCT));
				return(props);
			} else {
				PreparedStatement pssel = pswsel.getPreparedStatement();
				pssel.setString(1, targetName);
				pssel.setString(2, entityObject.getCategory());
				pssel.setLong(3, maxCT);
				ResultSetWrapper rssel = new ResultSetWrapper(pssel.executeQuery());
				long preCurValue = -1;
				while (rssel.next()) {
					preCurValue = Long.parseLong(rssel.getString(1));
				}
				// Only a changed value carries the entity's severity. An unchanged value gives
				// severity "-1".
				if ((result != preCurValue)) {
					props.setProperty("severity", String.valueOf(entityObject.getSeverity()));
					props.setProperty("curResult", String.valueOf(result));
					props.setProperty("preResult", String.valueOf(preCurValue));
					return(props);
				} else{
					props.setProperty("severity", "-1");
                    props.setProperty("curResult", String.valueOf(result));
                    props.setProperty("preResult", String.valueOf(preCurValue));
                    return(props);
				}
			}
		}catch(Exception e){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while fetch max curValue for target name ")+targetName, e);
			return(null);
		} finally {
			NmsUtil.relapi.returnPreparedStatement(pswmax);
			NmsUtil.relapi.returnPreparedStatement(pswsel);
		}
	}

	private String parseOptionForString(String name, String valueObtainedString, int optionType, String optionValue){
		String value = null;
		if(valueObtainedString == null)
			return(null);
        // optionType 0 cuts the value at the first optionValue. Example: "45%" with "%" gives
        // "45". If optionValue is not found, the value is returned unchanged.
        if(optionType == 0){
            if((valueObtainedString.indexOf(optionValue)) != -1){
                value = valueObtainedString.substring(0,valueObtainedString.indexOf(optionValue));
                return(value);
            }
            return(valueObtainedString);
        }else if(optionType == 1){
			Hashtable exprTable = new Hashtable();
			exprTable.put(name,valueObtainedString);
			// The value is bound to the variable name used in the expression. A result of -1 is
			// treated as failure, so a real result of -1 also gives null.
			long result = evaluateExpression(optionValue, exprTable);
			if(result != -1){
				return((new Long(result)).toString());
			}else{
				return(null);
			}
		}else{
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Wrong option") + optionType, null);
			return(null);
		}
	}

	private long evaluateExpression(String expression, Hashtable exprTable){
		if(expression == null)
			return(-1);
        long result = -1;
        try{
            ExpressionParser expParser = new ExpressionParser();
            String postfixForm = expParser.convertToPostFix(expression);
            expParser.setVariablesHash(exprTable);
            // The casts to long drop any fraction.
            result = (long)expParser.evaluateExpr(postfixForm);
        }catch(NullPointerException e){

        }catch(Exception ex){
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Expr not parsed ") + ex+ApplnMonitorUtil.getString(". Expr=") + expression, ex);
        }
        return(result);
	}

	/**
	 * Here lineOfOutput is a 0-based index, unlike getValueForLineToken, where the line number
	 * starts at 1.
	 */
	private String getStringAtToken(int tokenToRetrieve, int lineOfOutput, Vector stream){
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
		boolean needToChange = false;
		// On the third line (index 2), the words of "System Idle Process" are joined with '#' so
		// the name stays one token. Line 220 puts the spaces back in the value returned.
		if (lineOfOutput == 2) {
			if (currentLineOfOutput != null && currentLineOfOutput.indexOf("System Idle Process") != -1) {
				currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process", "System#Idle#Process");
				needToChange = true;
			}
		}

		// A blank line gives "" and a line with too few tokens gives null, so callers can tell the
		// two apart.
		if (currentLineOfOutput.trim().length() == 0) {
			return "";
		}
		StringTokenizer outTok = null;
		// Lines that start with LOCAL|, NETWORK| or MOUNT| are split on tabs only, so values with
		// spaces inside them stay whole. All other lines split on any whitespace.
		if (currentLineOfOutput.startsWith("LOCAL|") || currentLineOfOutput.startsWith("NETWORK|") || currentLineOfOutput.startsWith("MOUNT|")) {
			outTok = new StringTokenizer(currentLineOfOutput, "\t");
		} else {
			outTok = new StringTokenizer(currentLineOfOutput);
		}

		if(outTok.countTokens() < tokenToRetrieve){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
			return(null);
		}
		for(int j=0; j<tokenToRetrieve-1; j++)
			outTok.nextToken();
		String valueObtainedString = outTok.nextToken();
		if (needToChange) {
			valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process", "System Idle Process");
		}
		return(valueObtainedString);
	}
	private String[] getDiskValueFromCmd(int tokenToRetrieve, int lineOfOutput, Vector stream,int commandLength){
		String[] toreturn = {"","false"};
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
		// Unlike getStringAtToken, a blank line here gives null, not "".
		if (currentLineOfOutput.trim().length() == 0) {
			return null;
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput );
		// A short line is taken as one entry that wrapped onto the next line. Example:
		// "/dev/mapper/vg" followed by "100 40 60 40% /" with commandLength 6 joins into exactly 6
		// tokens. Any other count is rejected.
		if(outTok.countTokens() < commandLength){
			lineOfOutput = lineOfOutput +1;
			if(lineOfOutput < stream.size()){
				String nextLineOfOutput = (String)stream.elementAt(lineOfOutput);
				String combinedLineOutput = currentLineOfOutput  +" "+ nextLineOfOutput ;
				StringTokenizer combinedTokens = new StringTokenizer(combinedLineOutput);
				int tokenCount = combinedTokens.countTokens();
				if(tokenCount == commandLength)
				{
					for(int j=0; j < tokenToRetrieve-1; j++)
						combinedTokens.nextToken();
					String diskValue = combinedTokens.nextToken();
					toreturn[0] = diskValue;
					// "true" tells the caller that the following line was used up by this entry.
					toreturn[1] ="true";
					return(toreturn);
				}
				else{
					ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+tokenCount+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". CombinedLine == ")+combinedLineOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
					return(null);
				}
			}
			else{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
				return(null);
			}
		}
		else
		{
			for(int j=0; j<tokenToRetrieve-1; j++)
				outTok.nextToken();
			String diskValue = outTok.nextToken();
			toreturn[0] = diskValue;
			return(toreturn);
		}

	}


	private String getStringAtTokenGreaterThan(int tokenToRetrieve, int lineOfOutput, Vector stream){
		String currentLineOfOutput = (String)stream.elementAt(lineOfOutput);
		boolean needToChange = false;
		if (lineOfOutput == 2) {
			if (currentLineOfOutput != null && currentLineOfOutput.indexOf("System Idle Process") != -1) {
				currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process", "System#Idle#Process");
				needToChange = true;
			}
		}
		if (currentLineOfOutput.trim().length() == 0) {
			return "";
		}
		StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
		int count = outTok.countTokens();
		// Too few tokens gives "" here, not null.
		if(count < tokenToRetrieve){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")+outTok.countTokens()+" < "+tokenToRetrieve+ApplnMonitorUtil.getString(". Line == ")+currentLineOfOutput+ApplnMonitorUtil.getString("== at line no. ->")+lineOfOutput, null);
			return("");
		}
		for(int j=0; j<tokenToRetrieve-1; j++)
			outTok.nextToken();
		String valueObtainedString = "";
		// Collects every token from tokenToRetrieve to the end, each with a space before it, so
		// the result starts with a space. Example: "a b c d" with token 3 gives " c d".
		for(int j=tokenToRetrieve; j<=count; j++){
			valueObtainedString = valueObtainedString + " " +outTok.nextToken();
		}
		if (needToChange) {
			valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process", "System Idle Process");
		}
		return(valueObtainedString);
	}

     /**
      * Gives the threshold value set for the given severity, or -1 when it cannot be read.
      */
     public int getValuesForMessage(String thresholdName,int severity){
        ThresholdHandler th = ThresholdHandler.getInstance();
        int valueToBeReturned = -1;
        if (!thresholdName.equals("") && th != null){
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if(threshDat == null){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), null);
                }else{
                    threshDat.getThresholdType();
                    valueToBeReturned = threshDat.getThresholdValue(severity);
                }
		} catch (Exception e) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"), e);
		}
        }
        return(valueToBeReturned);
    }

    public int getThresholdType(String thresholdName){
        ThresholdHandler th = ThresholdHandler.getInstance();
        int thresholdType = -1;
        if (!thresholdName.equals("") && th != null){
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if(threshDat == null){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), null);
                }else{
                    thresholdType = threshDat.getThresholdType();
                }
		} catch (Exception e) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"), e);
		}
        }
        return(thresholdType);
    }

	/**
	 * Matches find as a literal string, not a regular expression. Returns null if any argument is
	 * null.
	 */
	protected String findReplace(String str, String find, String replace){
		if(str == null || find == null || replace == null)
			return(null);
		String des = new String();
		while(str.indexOf(find) != -1){
			des = des + str.substring(0,str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return(des);
	}

	/**
	 * Tests the configured ports of the host one after another and returns the first successful result,
	 * otherwise the result of the last port tested.
	 *
	 * @param host host Name
	 */
	private Properties testPorts(String host){
		String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
		StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
		Properties result = null;
		boolean portsSpecified = false;
		try{
			// Returns as soon as one port is up. Otherwise the last failed port result is kept.
			while(tokenizer.hasMoreTokens()){
				portsSpecified = true;
				String portStr = tokenizer.nextToken();
				int port = Integer.parseInt(portStr);
				Properties onePortTest = testPort(host, port);
				boolean up = new Boolean(onePortTest.getProperty("result"));
				if(up){
					//return success
					return onePortTest;
				}else{
					result =onePortTest;
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		if(!portsSpecified){
				result = new Properties();
				AMLog.serverOut("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
				result.setProperty("result", "false");
		}
		return result;
	}

	private Properties testPort(String host, int port)
	{
		Properties toReturn = new Properties();
		// The timeout is configured in seconds and socket connect needs milliseconds. Example: 5
		// becomes 5000 ms.
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
		AMLog.serverOut("Testing port" + port + " for host " + host + " with timeout as " + timeout + "ms");
		boolean result = false;
		try{
			int reponseTime = -1;
			long start = System.currentTimeMillis();
			Socket soc = new java.net.Socket();
			java.net.InetSocketAddress isa = new java.net.InetSocketAddress(host,port);
			soc.connect(isa,timeout);
			result = soc.isConnected();
			long end = System.currentTimeMillis();
			long responseTime = end - start;
			// responseTime is set only when the connect succeeds. On any exception "result" stays
			// "false".
			toReturn.setProperty("responseTime",String.valueOf(responseTime));
			soc.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		toReturn.setProperty("result", ""+result);
		return toReturn;
	}

}
