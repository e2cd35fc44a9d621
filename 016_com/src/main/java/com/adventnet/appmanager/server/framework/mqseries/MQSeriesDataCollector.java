/*
 * Connects to an IBM MQ queue manager through a PCF message agent and either reports whether the
 * connection works or gathers monitoring data as plain text. CheckAuthentication and callMain each
 * set the JVM-wide MQEnvironment.CCSID when one is configured, open their own PCFMessageAgent from
 * the Host Name, Listener Port and Server Connection Channel properties, and disconnect it in a
 * finally block. callMain passes that agent to getQueueStats, getchannelStats and
 * getListenerStatus. Each of these sends one PCF inquiry and returns a block framed by "<--table
 * ... starts-->" and "<--table ... ends-->" markers, with columns split by "|". Status codes are
 * turned into words by getChannelStatus and by the if-chain in getListenerStatus. The key=value
 * lines added after the three tables report the outcome of the whole run.
 */
package com.adventnet.appmanager.server.framework.mqseries;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFConstants;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Has no instance fields, so calls on one instance do not share state; the only shared state is
 * the static MQEnvironment.CCSID, which both entry methods may overwrite.
 */
public class MQSeriesDataCollector implements CustomDCInf {

        
        /**
         * Needs at least three arguments (host, port and channel, in that order); with fewer,
         * reading args throws ArrayIndexOutOfBoundsException before any connection is tried.
         */
        public static void main(String[] args)
    {
        Properties props = new Properties();
        
        MQSeriesDataCollector test = new MQSeriesDataCollector();
        
        //configuring server,listner port and server connection channel
        
        props.setProperty("Host Name", args[0]);
        props.setProperty("Listener Port", args[1]);
        props.setProperty("Server Connection Channel", args[2]);
        
        
        
        // Prints the same text that callMain returns: the three tables followed by the script_
        // lines.
        String output = test.callMain(props);
        System.out.println(output);
    }

	/**
	 * Tests the connection only: a PCFMessageAgent that is built without an exception counts as
	 * "passed". Returns a Properties object with "authentication" set to "passed" or "failed" and
	 * "error" set to a message. On success that message is "Authentication Passed", so callers
	 * should check "authentication" rather than whether "error" is present.
	 */
	public Properties CheckAuthentication(Properties props){
		String availmess = "Authentication Passed";
		String authentication="passed";
		Properties authresult = new Properties();

		PCFMessageAgent agent  = null;

		try {
			// A value of "-1" means no CCSID is configured. Otherwise the value is parsed and
			// written to the static MQEnvironment.CCSID, where it stays for every later connection
			// in this JVM. A value that is not a number throws NumberFormatException, which the
			// generic Exception catch reports as a connection error.
			if(!AMAutomaticPortChanger.mqccsid.equals("-1"))
			{
				MQEnvironment.CCSID = Integer.parseInt(AMAutomaticPortChanger.mqccsid);
			}

			// The connection is opened by this constructor. A missing or non-numeric "Listener
			// Port" makes parseInt throw NumberFormatException, and the generic catch below
			// handles it.
			agent = new PCFMessageAgent(props.getProperty("Host Name"),
					Integer.parseInt (props.getProperty("Listener Port")),
					props.getProperty("Server Connection Channel") );
		}
		catch (PCFException pcfe) 
		{
			authentication = "failed";
			availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text");
			System.err.println("Error in response: ");
			// PCFException has to be caught before MQException because it is a subclass, so the
			// order of these catch blocks must stay as it is. Its exceptionSource is cast to the
			// array of PCF responses, and each response is printed.
			PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;

			for (int i = 0; i < responses.length; i++){
				System.out.println(responses[i]);
			}
		}
		catch(com.ibm.mq.MQException mqe)
		{
			authentication = "failed";
				// The reason code picks the message key: 2059 gives "notavailable", 2009 gives
				// "correctparams", and any other code gives "monitordown". Unlike callMain, no
				// reason code is added to the text here.
				if (mqe.reasonCode == 2059) {
					availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text");
				}
				else if (mqe.reasonCode == 2009) {
					availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
				}
				else {
					availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text");
				}
			mqe.printStackTrace();
			System.out.println("Reason code   " +mqe.reasonCode);
		}
		catch (NoClassDefFoundError ex) {
			authentication = "failed";
			availmess = FormatUtil.getString("am.mqseries.errormsg.classmissing");
			ex.printStackTrace();
		}
		catch (Exception ex) {
			authentication = "failed";
			availmess = FormatUtil.getString("am.mqseries.error.connection.text");
			ex.printStackTrace();
		}
		finally{
			// Runs on success and on failure alike. Any exception from disconnect is only printed,
			// so it cannot change the result that was already chosen.
			try{
				if(agent!=null){agent.disconnect();}
			}
			catch(Exception ex){ex.printStackTrace();}
		}


		// Both keys are always set, so callers never get null for either of them.
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);
		return authresult;
	}

    /**
     * Collects all monitoring data over one connection and returns it as text: the queue, channel
     * and listener tables in that order, then "script_availability" and "script_message", and the
     * custom_dc_error lines only when an unexpected error happened. Here availability "0" means
     * success and "1" means the queue manager could not be reached or queried.
     */
    public  String callMain(Properties props)
    {
        // The default message is the resource key "am.datacollection.success" written as it is,
        // not looked up through FormatUtil like the error messages.
        String avaialability = "0";
        String availmess = "am.datacollection.success";
        String custom_dc_error_code = "information";
        String custom_dc_error_message = "Data Collection Successful";
        
        StringBuffer output = new StringBuffer();
        
        PCFMessageAgent agent  = null;
        
        try {
		// The CCSID is set before the agent is built so that the connection uses it. It is left in
		// place afterwards and also applies to any later connection in this JVM.
		if(!AMAutomaticPortChanger.mqccsid.equals("-1"))//use the CCSID only if one has been configured
                {
                    MQEnvironment.CCSID = Integer.parseInt(AMAutomaticPortChanger.mqccsid);
                }
		
                agent = new PCFMessageAgent(props.getProperty("Host Name"),
                Integer.parseInt (props.getProperty("Listener Port")),
                props.getProperty("Server Connection Channel") );
                
                // getQueueStats catches every exception inside itself, so a failing queue inquiry
                // only leaves an empty table. The channel and listener methods also catch
                // exceptions from their send calls. As a result, the MQ catches below mostly see
                // failures from building the agent.
                output.append(getQueueStats(agent));
                output.append(getchannelStats(agent));
                output.append(getListenerStatus(agent));
                
            }
            catch (PCFException pcfe) {
                avaialability = "1";
                availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text")+FormatUtil.getString("am.mqseries.errormsg.reasoncode")+pcfe.reasonCode;
                System.err.println("Error in response: ");
                PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
                
                for (int i = 0; i < responses.length; i++){
                 System.out.println(responses[i]);
                }
            }
            catch(com.ibm.mq.MQException mqe) {
                avaialability = "1";
                // The same mapping as in CheckAuthentication, except that the fallback message
                // also ends with the numeric reason code.
                if (mqe.reasonCode == 2059) {
                    availmess = FormatUtil.getString("am.mqseries.manager.notavailable.text");
                }
                else if (mqe.reasonCode == 2009) {
                    availmess = FormatUtil.getString("am.mqseries.manager.correctparams.text");
                }
                else {
                    availmess = FormatUtil.getString("am.mqseries.manager.monitordown.text")+FormatUtil.getString("am.mqseries.errormsg.reasoncode")+mqe.reasonCode;
                }
                // The tables are usually missing by this point, so this newline only separates any
                // partial output from the script lines.
                output.append("\n");
                mqe.printStackTrace();
                System.out.println("Reason code   " +mqe.reasonCode);
                System.out.println("Exception is %%%%% :"+PCFConstants.lookupReasonCode(mqe.reasonCode));
            }
            catch (NoClassDefFoundError ex) {
                // Missing MQ classes leave script_availability at "0" and report the problem only
                // through the custom_dc_error lines.
                custom_dc_error_code = "error";
                custom_dc_error_message = FormatUtil.getString("am.mqseries.errormsg.classmissing");
                ex.printStackTrace();
            }
            catch (Exception ex) {
            	// Covers a bad port number as well: for "Listener Port" set to "abc", parseInt
            	// throws, no tables are written, availability stays "0", and
            	// custom_dc_error_code=error is added with the connection-error text.
            	custom_dc_error_code = "error";
            	ex.printStackTrace();
            	custom_dc_error_message = FormatUtil.getString("am.mqseries.error.connection.text");
            }
            finally{
            	try{
            		if(agent!=null){agent.disconnect();}
            	}
            	catch(Exception ex){ex.printStackTrace();}
            }
            // These two lines are always written, whatever happened above, so the output ends with
            // them in every case.
            output.append("script_availability="+avaialability+"\n");
            output.append("script_message="+availmess+"\n");
            // The error code and its message appear only for the NoClassDefFoundError and generic
            // Exception paths. The MQ failure paths report through script_availability alone.
            if(custom_dc_error_code.equals("error"))
            {
                output.append("custom_dc_error_code="+custom_dc_error_code+"\n");
                output.append("custom_dc_error_message="+custom_dc_error_message+"\n");
            }
            return output.toString();
        }
        
        
        /**
         * Sends one inquiry and writes one row per response whose value read into def_type is 1,
         * under a five-column header. Every exception is caught here, so the start and end markers
         * are always written even when the table has no rows.
         */
        public String getQueueStats(PCFMessageAgent agent)
        {
            StringBuffer queuetable = new StringBuffer();
            
            queuetable.append("<--table Queue Monitoring starts-->\n");
            
            try{
                    // inquire all local queues
                    PCFMessage request = new PCFMessage( 13 );
                    request.addParameter(2016, "*");
                    request.addParameter(20, 1);
                    // The int array asks for the same six parameter ids that the loop below reads
                    // back from each response.
                    request.addParameter(1002,
                    new int [] { 2016,
                    3,
                    17,
                    18,
                    15,
                    7 } );
                    
                    // If send throws, the header row is never added, and the table holds only its
                    // start and end markers.
                    PCFMessage[]  responses = agent.send( request );
                    
                    queuetable.append("Queue Name");
                    queuetable.append("\t");
                    queuetable.append("|");
                    queuetable.append("Current Depth");
                    queuetable.append("\t");
                    queuetable.append("|");
                    queuetable.append("% of Queue Occupied");
                    queuetable.append("\t");
                    queuetable.append("|");
                    queuetable.append("Open Input Count");
                    queuetable.append("\t");
                    queuetable.append("|");
                    queuetable.append("Open Output Count");
                    queuetable.append("\n");
                    
                    for (int i = 0; i < responses.length; i++)
                    {
                        String name =  responses[i].getStringParameterValue(2016);
                        int depth = responses [i].getIntParameterValue(3);
                        int openinputcount = responses[i].getIntParameterValue(17);
                        int openoutputcount = responses[i].getIntParameterValue(18);
                        int maxdepth = responses[i].getIntParameterValue(15);
                        // Integer division rounds down. For depth 45 and maxdepth 5000: 4500 /
                        // 5000 = 0. For depth 2500: 250000 / 5000 = 50. A maxdepth of 0 throws
                        // ArithmeticException, which the generic catch takes, so that row and all
                        // later rows are lost, while the rows already written stay. This line runs
                        // before the def_type check, so every response takes part.
                        int percentQueueOcccupied = (depth * 100 / maxdepth);
                        int def_type = responses[i].getIntParameterValue(7);
                        // Responses whose def_type is anything other than 1 are read but not
                        // written to the table.
                        if(def_type==1)
                        {		
                            queuetable.append(name);
                            // Data rows separate columns with " \t |", while the header uses
                            // "\t|". Anything that parses this table has to allow for spaces
                            // around the values.
                            queuetable.append(" \t ");
                            queuetable.append("|");
                            queuetable.append(depth);
                            queuetable.append(" \t ");
                            queuetable.append("|");
                            queuetable.append(percentQueueOcccupied);
                            queuetable.append(" \t ");
                            queuetable.append("|");
                            queuetable.append(openinputcount);
                            queuetable.append(" \t ");
                            queuetable.append("|");
                            queuetable.append(openoutputcount);
                            queuetable.append("\n");
                        }
                    }
            }
            
            catch (PCFException pcfe)
            {
                System.err.println("Error in response: ");
                PCFMessage[] responses = (PCFMessage[])pcfe.exceptionSource;
                
                for (int i = 0; i < responses.length; i++){
                    System.out.println(responses[i]);
                }
            }
            
            catch(com.ibm.mq.MQException mqe)
            {
                mqe.printStackTrace();
                System.out.println("TEST222  " +mqe.reasonCode);
                System.err.println(mqe);
            }
            
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
            
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
            // Written after any catch as well, so every queue table is closed.
            queuetable.append("<--table Queue Monitoring ends-->\n");
            return queuetable.toString();
        }
        
        
        /**
         * Builds an eight-column channel table. The last two columns, custom_row_availability and
         * custom_row_message, come from getChannelStatus. The request is built outside the try
         * block, so anything thrown while building it goes to callMain. Failures of the send
         * itself are caught here.
         */
        public String getchannelStats(PCFMessageAgent agent) throws Exception
        {
            StringBuffer channeltable = new StringBuffer();

            channeltable.append("<--table Channel Monitoring starts-->\n");

            int chlCount = 0;
            
            // inquire the status of all channels
            PCFMessage  request = new PCFMessage( 42 );
            request.addParameter(3501, "*");
            int[] attrs = { 3501,
            3506,
            1534,
            3525,
            3524,
            1535,
            1536,
            1539,
            1538,
            1527};
            
            // The attribute list passes 1527 among its ids, and the loop reads that id as the
            // status code.
            request.addParameter(1524, attrs);
            try
            {
                // The header is added before send, so a failed inquiry still produces a header row
                // with no data rows.
                channeltable.append("Channel Name");
                channeltable.append("\t|");
                channeltable.append("Status");
                channeltable.append("\t|");
                channeltable.append("Bytes Sent");
                channeltable.append("\t|");
                channeltable.append("Bytes Received");
                channeltable.append("\t|");
                channeltable.append("Buffers Sent");
                channeltable.append("\t|");
                channeltable.append("Buffers Received");

                channeltable.append("\t|");
                channeltable.append("custom_row_availability");
                channeltable.append("\t|");
		channeltable.append("custom_row_message");
                channeltable.append("\n");
                
                PCFMessage[] responses = agent.send(request);
                
                for (int i = 0; i < responses.length; i++)
                {
                    
                    String channelName = responses[i].getStringParameterValue(3501);
                    String  connectionName  = responses[i].getStringParameterValue(3506);
                    int     chlStatus    = responses[i].getIntParameterValue(1527);
                    
                    // The three values come back as Strings under the keys "availability",
                    // "status" and "message". getChannelStatus fills all three for every input, so
                    // none of these casts will get null.
                    HashMap channelavailinfo = getChannelStatus(chlStatus);
                    String channel_avail = (String)channelavailinfo.get("availability");
                    String parsedchlStatus = (String)channelavailinfo.get("status");
                    String table_avaial_mesg = (String)channelavailinfo.get("message");
                   
                    // Values are read with getIntParameterValue and written as plain ints. There
                    // is no "-" fallback here, so a missing parameter throws, and the generic
                    // catch then ends the table early.
                    int bytessent = responses[i].getIntParameterValue(1535);
                    int bytesrcvd = responses[i].getIntParameterValue(1536);
                    int buffersrcvd = responses[i].getIntParameterValue(1539);
                    int bufferssent = responses[i].getIntParameterValue(1538);
                    
                    channeltable.append(channelName);
                    channeltable.append("\t|");
                    channeltable.append(parsedchlStatus);
                    channeltable.append("\t|");
                    channeltable.append(bytessent);
                    channeltable.append("\t|");
                    channeltable.append(bytesrcvd);
                    channeltable.append("\t|");
                    channeltable.append(bufferssent);
                    channeltable.append("\t|");
                    channeltable.append(buffersrcvd);

                    // availability and message columns for the channel status
                    channeltable.append("\t|");
                    // In this column "1" means the channel counts as available. That is the
                    // opposite way round from script_availability in callMain, where "0" means
                    // success.
                    channeltable.append(channel_avail);
		    channeltable.append("\t|");
		    channeltable.append(table_avaial_mesg);
                    channeltable.append("\n");
                }
            }
            catch(PCFException pcfException)
            {
                System.out.println("#########"+pcfException.reasonCode);
                pcfException.printStackTrace();
                // Reason code 3065 is ignored without a message and 3168 only prints a note. Every
                // other code is logged as not handled. In each case the table is closed below with
                // whatever rows were written before the exception.
                switch( pcfException.reasonCode )
                {
                    case 3065 :
                    {
                    }
                    break;
                    
                    case 3168:
                    {
                        System.out.println("bot active");
                    }
                    break;
                    
                    default:
                    {
                        System.out.println("PCF Exception NOT!! handled in ChannelStatus");
                    }
                }
            }
            
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            
            // Always written, so the channel block stays framed even after an exception.
            channeltable.append("<--table Channel Monitoring ends-->\n");
            return channeltable.toString();
        }
        
        /**
         * Writes one row per listener with four columns: name, status word, session count and
         * backlog. Missing integer parameters show as "-" through getIntValueFromResponse. The
         * name is read directly, so a response without it throws, and the catch then ends the
         * table.
         */
        public String getListenerStatus(PCFMessageAgent agent) throws Exception
        {
            StringBuffer listenertable = new StringBuffer();
            
            listenertable.append("<--table Listener Stats starts-->\n");
            // The header is part of the text before the try block, so it is always present, even
            // when the inquiry fails.
            listenertable.append("Listener Name \t| Status \t| Session Count \t|BackLog\n");
            try{
                // inquire the status of all listeners
                PCFMessage request = new PCFMessage(98);
                request.addParameter(3554, "*");
                int[] attrs = {  1599,
                1518,
                1602,
                1522
                };
                request.addParameter(1223, attrs);
                
                PCFMessage responses[] = agent.send(request);
                
                for(int i=0;i<responses.length;i++)
                {
                    String listnerstatus_str="-";
                    String name = responses[i].getStringParameterValue(3554);
                    // The helpers return Strings, so a missing status becomes "-". It matches none
                    // of the three checks below and so shows as "-".
                    String  listnerstatus = getIntValueFromResponse(responses[i],1599);
                    String sessioncount = getIntValueFromResponse(responses[i],1518);
                    String backlog = getIntValueFromResponse(responses[i],1602);
                    String xmitprotocl = getIntValueFromResponse(responses[i],1522);
                    // Maps status "1" to Starting, "2" to Running and "3" to Stopping. Any other
                    // value, including "-", leaves "-" in the table.
                    if(listnerstatus.equals("1"))
                    {
                        listnerstatus_str = "Starting";
                    }
                    else if(listnerstatus.equals("2"))
                    {
                        listnerstatus_str = "Running";
                    }
                    else if(listnerstatus.equals("3"))
                    {
                        listnerstatus_str = "Stopping";
                    }
                    listenertable.append(name);
                    listenertable.append("\t|");
                    listenertable.append(listnerstatus_str);
                    listenertable.append("\t|");
                    listenertable.append(sessioncount);
                    listenertable.append("\t|");
                    listenertable.append(backlog);
                    listenertable.append("\n");
                                        
                }
                
            }
            
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            listenertable.append("<--table Listener Stats ends-->\n");
            return listenertable.toString();
        }
        
        /**
         * Turns a numeric channel status into three strings keyed "status", "availability" and
         * "message". Only Running (3), Inactive (-1) and codes not listed count as available
         * ("1"). Every listed transitional or stopped state gives "0".
         */
        public HashMap getChannelStatus(int chlStatus)
        {
            HashMap toreturn = new HashMap();
            try
            {
                // For example, a status of 3 gives status "Running" and availability "1", and a
                // status of 6 gives "Stopped" and availability "0".
                if(chlStatus == 3 )
                {
                    toreturn.put("status", "Running");
                    toreturn.put("availability", "1");
                    toreturn.put("message", "Channel is Available as the status of the channel is Running.");
                }
                else if( chlStatus==6)
                {
                    toreturn.put("status", "Stopped");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Stopped.");
                }
                else if( chlStatus==8 )
                {
                    toreturn.put("status", "Paused");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Paused.");
                }
                else if( chlStatus==-1)
                {
                    toreturn.put("status", "Inactive");
                    toreturn.put("availability", "1");
                    toreturn.put("message", "Channel is Available as the status of the channel is Inactive.");
                }
                else if( chlStatus==4)
                {
                    toreturn.put("status", "Stopping");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Stopping.");
                }
                else if( chlStatus==13)
                {
                    toreturn.put("status", "Initializing");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Initializing.");
                }
                
                else if( chlStatus==2)
                {
                    toreturn.put("status", "Starting");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Starting.");
                }
                else if( chlStatus==5)
                {
                    toreturn.put("status", "Retrying");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Retrying.");
                }
                
                else if( chlStatus==7)
                {
                    toreturn.put("status", "Requesting");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Requesting.");
                }
                
                else if( chlStatus==1)
                {
                    toreturn.put("status", "Binding");
                    toreturn.put("availability", "0");
                    toreturn.put("message", "Channel is not Available as the status of the channel is Binding.");
                }
                else
                {
                    toreturn.put("status", "Unknown");
                    toreturn.put("availability", "1");
                    toreturn.put("message", "Channel is in Unknown state.");

                }
                
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return toreturn;
        }
        /**
         * Returns the integer parameter as text, or "-" when the response has no such parameter or
         * reading it as an int throws. For example, a value of 12 gives "12", and an absent
         * parameter gives "-".
         */
        public String getIntValueFromResponse(PCFMessage response,int parameter)
        {
            int value = -1;
            String toreturn="-";
            try
            {
                // The null check on the raw value comes first so that an absent parameter gives
                // "-" without going through the exception path.
                if(response.getParameterValue(parameter)!=null)
                {
                    value = response.getIntParameterValue(parameter);
                    toreturn = String.valueOf(value);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                toreturn = "-";
            }
            return toreturn;
        }
        /**
         * Works the same way as getIntValueFromResponse but for String parameters: it returns the
         * value as it is, or "-" when the parameter is absent or cannot be read as a String.
         */
        public String getStringValueFromResponse(PCFMessage response,int parameter)
        {
            String toreturn = "-";
            try
            {
                if(response.getParameterValue(parameter)!=null)
                {
                    toreturn = response.getStringParameterValue(parameter);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                toreturn = "-";
            }
            return toreturn;
        }
        
    }
