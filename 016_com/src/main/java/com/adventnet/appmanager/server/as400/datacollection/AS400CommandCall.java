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
		 */
		public void executeCommand(AS400 as400,String commandtext)
		{
			try
			{
				CommandCall command = new CommandCall(as400);
				AS400CommandCall cce = new AS400CommandCall() ;
				cce.executeCommand(command,commandtext);
				as400.disconnectService(AS400.COMMAND);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			

		}

		/**
		 * Logs whether the command ran and each returned message as "ID:text". Failures are only
		 * logged and never rethrown.
		 */
		public void executeCommand(CommandCall command, String commandString)
		{
		   try
		   {
			   
			   System.out.println("AS400CommandCall  executeCommand :");
			  if (command.run(commandString) != true)
			  {
				AMLog.debug("AS400 DataCollector :"+commandString+"Command failed");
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
			  }
		  } 
		  catch (Exception e)
		  {
			AMLog.debug("Command " + command.getCommand() + " did not run");
		  }

		} 
}
