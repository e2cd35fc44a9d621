package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

public class AS400CommandCall{
		AS400 as400 = null;
		/**
		 * Runs one command on the given connection and then disconnects only the command service.
		 * The other overload catches its own exceptions, so the disconnect still happens after a
		 * failed run.
		 * @return what the other overload returns, or the error text when the run could not start
		 */
		public String executeCommand(AS400 as400,String commandtext)
		{
			String msgText = "";
			try
			{
				CommandCall command = new CommandCall(as400);
				AS400CommandCall cce = new AS400CommandCall() ;
				msgText = cce.executeCommand(command,commandtext);
				as400.disconnectService(AS400.COMMAND);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				msgText = String.valueOf(e.getMessage());
			}
			return msgText;

		}

		/**
		 * Logs whether the command ran and each returned message as "ID:text". Failures are only
		 * logged and never rethrown.
		 * @return "" when the command ran, else the texts of its messages (or the error text)
		 */
		public String executeCommand(CommandCall command, String commandString)
		{
		   StringBuilder msgText = new StringBuilder();
		   boolean failed = false;
		   try
		   {
			   
			   System.out.println("AS400CommandCall  executeCommand :");
			  if (command.run(commandString) != true)
			  {
				AMLog.debug("AS400 DataCollector :"+commandString+"Command failed");
				failed = true;
			  }
			  else
			  {
				AMLog.debug("AS400 DataCollector :"+commandString+"Command successful");
			  }
			   AS400Message[] messagelist = command.getMessageList();
			  if (messagelist.length>0)
			  {
				AMLog.debug("AS400 DataCollector : messages from the command:");
			  }
			  for (int i = 0; i<messagelist.length; ++i) 
			  {  
				AMLog.debug("AS400 DataCollector :"+messagelist[i].getID() + ":" + messagelist[i].getText());
				if (failed)
				{
				  msgText.append(msgText.length() > 0 ? " " : "").append(messagelist[i].getText());
				}
			  }
		  } 
		  catch (Exception e)
		  {
			AMLog.debug("Command " + command.getCommand() + " did not run");
			return String.valueOf(e.getMessage());
		  }
		  return msgText.toString();

		} 
}
