/*
 * Starts the backend by handing it an argument array of keyword and value pairs built from ports,
 * the root directory and the locale. main publishes port settings as system properties, works out
 * the language and country, and fills args1. It then closes the log writer, switches standard
 * output to StartUtil.console, prints setup warnings and finally calls NmsMainBE.main. It needs at
 * least one argument, the root directory. On Windows with native ping tests enabled, it needs two
 * more, which are passed through unchanged.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.startnms.NmsMainBE;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;
import java.util.Properties;

public class Nmsstarter
{
     /**
      * Starts as true; checkwindows overwrites it from os.name, and main picks the argument layout
      * from it.
      */
     public static boolean isWindows = true;

    public static File logsfile = null;

    public static FileWriter logwriter = null;
   
    public static void checkwindows()
    {
        String osName = System.getProperty("os.name");
        isWindows = (osName.startsWith("Windows") || osName.startsWith("windows"));

    }
    
    public static void main(String args[])
    {
    	Properties runproperties = new Properties();	
	int len = args.length;
        
    	// Check for Windows or UNIX system
        checkwindows();
	System.out.println("Got inside the nmsstarter class");
	// Setting the System properties for the ports
        
	
	try
	{
       	    // If any getter returns null, setProperty throws and the properties after it stay
       	    // unset; the failure is only printed.
       	    System.setProperty("webserver.port", AMAutomaticPortChanger.getwebserverport());
	    
	    System.setProperty("ssl.port", AMAutomaticPortChanger.getsslport());
	    System.setProperty("tomcatshutdown.port", AMAutomaticPortChanger.tomcatshutdownport());
	    System.setProperty("rmi.port", AMAutomaticPortChanger.getrmiport());
	    System.setProperty("webcontainer.port", AMAutomaticPortChanger.getwebcontainerport());
	    System.out.println("System properties has been set");
	    
        }
	catch (Exception q)
	{
	    System.out.println("methods call to return the ports for setting the properties had failed!!!!");
	    System.out.println("Some problem in setting the ports");

    	}
    	
	// Locale passed on to the NMS backend
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();

        // The locale property must look like "fr_FR": characters 0-1 give the language and
        // everything from index 3 the country. A value without a country part gives an empty
        // country; one shorter than two characters throws and stops startup.
        if (System.getProperty("locale") != null)
        {
            language = System.getProperty("locale").trim().substring(0, 2);
            country = System.getProperty("locale").trim().length() >= 3 ? System.getProperty("locale").trim().substring(3) : "";
        }
        else
        {
            country = locale.getCountry();
            language = locale.getLanguage();
        }
		
	// Sized for the argument count plus seven, or plus nine when running as a service, so three
	// arguments give 10 or 12 slots. Slots the chosen layout does not fill stay null.
	String args1[] = new String[len+3+4];
	if((System.getProperty("am.server.service")!=null) && (System.getProperty("am.server.service").equalsIgnoreCase("true")))
	{
		args1 = new String[len+3+6];
	}
        args1[0] = "NMS_BE_PORT";
        // Each keyword is followed by its value: first the shutdown port, then args[0] as the root
        // directory.
        args1[1] = AMAutomaticPortChanger.getshutdownport();
        args1[2] = "ROOT_DIR";
        args1[3] = args[0];
	if(isWindows)
		{
			if(PingTestConstants.NATIVEPING_TESTS_ENABLED)
			{ 
				// With native ping tests enabled, args[1] and args[2] are copied through as one
				// more pair. This shifts COUNTRY and LANGUAGE to slots 6 to 9 and SERVICE to slots
				// 10 and 11.
				args1[4] = args[1];
				args1[5] = args[2];
				args1[6] = "COUNTRY";
				args1[7] = country;	
				args1[8] = "LANGUAGE";
				args1[9] = language;
				System.out.println("The extra arguements(NATIVE_PING  and true) has been set for windows");
				
				if((System.getProperty("am.server.service")!=null) && (System.getProperty("am.server.service").equalsIgnoreCase("true")))
				{
					args1[10] = "SERVICE";
					args1[11] = "true";
					System.out.println("The extra arguements(SERVICE  and true) has been set for windows");
                }
			}
			else
			{
				args1[4] = "COUNTRY";
				args1[5] = country;	
				args1[6] = "LANGUAGE";
				args1[7] = language;
				if((System.getProperty("am.server.service")!=null) && (System.getProperty("am.server.service").equalsIgnoreCase("true")))
				{
					args1[8] = "SERVICE";
					args1[9] = "true";
					System.out.println("The extra arguements(SERVICE  and true) has been set for windows");
                }
			}
		}
		else
		{	
			// Outside Windows, only COUNTRY and LANGUAGE follow the root directory. SERVICE is not
			// added even when am.server.service is true.
			args1[4] = "COUNTRY";
			args1[5] = country;	
			args1[6] = "LANGUAGE";
			args1[7] = language;
		}
	System.out.println("nms had been called finally");
	try
	{
	// Any failure to close the writer, including when it was never assigned, is ignored.
	logwriter.close();
	}
	catch(Exception e)
	{
	}
	
	// Output from here on goes to StartUtil.console, so the warnings below appear there.
	System.setOut(StartUtil.console);
	
	StartUtil.closeErrorStream();
        if(AMServerStartup.warn_display)
        {
            System.out.println("*****************************************");
            System.out.println("WARNING : It seems that the DISPLAY variable has not been set properly");
            System.out.println("*****************************************");
       	}
        
	if(AMServerStartup.warn_file_permission)
       	{
            
       	}
        
       	// Shown only when both the startup check and the AMAutomaticPortChanger switch are on.
       	if(AMServerStartup.warn_space && AMAutomaticPortChanger.warn_space_enable)
       	{
            System.out.println("*****************************************");
            System.out.println("WARNING : There is insufficient hard disk space for proper functioning of"+FormatUtil.getString("product.name")+".");
            System.out.println("*****************************************");
        }
	// Hands control to the backend with the assembled array, including any unfilled null slots.
	NmsMainBE.main(args1);
    }
}
