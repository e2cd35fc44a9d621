/*
 * Filter action that runs a configured command for an alert, expanding the command and the timeout
 * text through parseStr against that alert. When stdout or stderr must be appended to the alert
 * message, the command runs in the calling thread, so the message is updated before runAction
 * returns. Otherwise a copy of the action runs it on a new thread. The command is polled every 100
 * ms and stopped once the timeout has passed.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunCmd;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class ExecuteProgram extends FilterAction  implements Runnable
{
    String command = "";
    String parsed_cmd = "";
    boolean append = false;
    boolean errappend = false;
    /**
     * Timeout in milliseconds, derived from time by runAction.
     */
    int timeout;
    /**
     * Timeout text in seconds. runAction multiplies the parsed value by 1000, so "60" becomes
     * 60000 ms.
     */
    String time= "60000";
    Alert alt= null;

    public Alert runAction(Alert a)
    {
        alt= a;
        parsed_cmd = parseStr(command, alt);
        try
        {
            String temp = parseStr(time, alt);
            timeout = Integer.parseInt(temp);
			timeout *= 1000;
        } catch (NumberFormatException nfe)
        {
            System.out.println (" "+NmsUtil.GetString("Number Format Exception in Run Command - Alert Administration"+nfe.getMessage()));
            // An unparsable timeout skips the command and returns the alert unchanged.
            return a;
        }
        // Run synchronously when the output has to be appended to the alert message
        if (append || errappend)
        {
            run();
        } else
        {
            // The copy gets the already-parsed command, timeout and flags, so its run() needs
            // nothing else. The alert object itself is shared with the new thread.
            ExecuteProgram ep = new ExecuteProgram();
            ep.parsed_cmd = parsed_cmd;
            ep.alt = alt;
            ep.timeout = timeout;
            ep.append = append;
            ep.errappend = errappend;
            Thread t= new Thread(ep);
            t.start();

        }
        return a;
    }

    public void run()
    {
	java.util.Date d0 = new java.util.Date();        
        RunCmd runc= null;
        // A blank command is reported in the alert message instead of being run.
        if ((parsed_cmd == null) || (parsed_cmd.trim().equals("")))
        {
           if(alt != null) alt.setMessage(alt.getMessage()+NmsUtil.GetString(" Empty command specified. Cannot Execute Program")+parsed_cmd);
           return;
        }
        runc = new RunCmd(parsed_cmd);
        runc.start();
        while (runc.isAlive()) 
        {
            try  
            { 
                Thread.sleep(100);
            } catch (Exception e)
            { 
            }
            java.util.Date d1 = new java.util.Date();
            // With a 30000 ms timeout, the command is stopped on the first 100 ms check after 30 s
            // have passed since d0.
            if (d1.getTime() > d0.getTime()+timeout)
            {
               runc.stopCommand();     //thread stopped
               if(alt != null) alt.setMessage(alt.getMessage()+NmsUtil.GetString("Error Executing Program : Timed out after") + timeout/1000 + " " + NmsUtil.GetString("secs") + "<br>");
               break;
       	    }
        }
        // Output captured before a timeout is still appended. An empty output adds a note saying
        // so.
        if ((append)  && (runc.stdout != null) && (alt != null))
        {
            if (alt.getMessage() == null)   alt.setMessage("");
            String output = runc.stdout.toString();
            if (!output.equals(""))
            {
                alt.setMessage(alt.getMessage()+NmsUtil.GetString(" <br> 'Execute Program' Output : ") + output);
            }
            else 
            {
                alt.setMessage(alt.getMessage() + NmsUtil.GetString (" <br> 'Execute Program' output is empty"));
            }
        }
        // Error text is appended only when it contains more than whitespace.
        if (errappend && runc.stderr != null && !( runc.stderr.toString().trim().equals("")) && alt != null)
        {
            alt.setMessage(alt.getMessage() + NmsUtil.GetString("<br>'Execute Program' error --> ") + runc.stderr.toString() + "\n");
        }                
    }//run

	/**
	 * time is stored under "timeout", so the value saved is the seconds text, not the millisecond
	 * field.
	 */
	public Properties getProperties()
	{
		Properties p = new Properties();
		p.put("name", name);
		p.put("command", command);
		putBooleanProp(p, "append", append);
		putBooleanProp(p, "errappend", errappend);
		p.put("timeout", time);
		return(p);
	}

	public void setProperties(Properties p)
	{
		String nam;
		String val;

		Enumeration e = p.propertyNames();
		while (e.hasMoreElements())
		{
			nam = (String)e.nextElement();
			val = (String)p.get(nam);

			if (nam.equals("name"))	 name = (val);
			if (nam.equals("command"))	 command = (val);
			else if (nam.equals("append"))  append = (getBooleanProp(val));
			else if (nam.equals("errappend"))  errappend = (getBooleanProp(val));
			else if (nam.equals("timeout"))  time = val;
		}
	}
}
