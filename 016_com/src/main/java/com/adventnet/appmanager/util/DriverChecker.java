/*
 * Reports whether a named jar sits in lib/ext under the parent of the working directory and
 * whether a named class can be loaded, returning the answer as a Hashtable of strings. Each named
 * wrapper fixes one jar and class pair and passes it to checkAndProvideDriverStatus. That method
 * first tests the file, then tries Class.forName, and folds both results into a status code, a
 * message, image paths and an optional help link. The folder path is computed once in the static
 * initializer.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.util.Hashtable;

public class DriverChecker
{
    public  static int DRIVERS_PRESENT 					= 0;
    public  static int DRIVERS_NOT_PRESENT 				= 1;
    public  static int DRIVERS_UPLOADED_BUT_NEEDS_RESTART   = 2;
    public  static int ALL_REQUISITES_MET 				= 3;

    private  static String AM_HOME_DIR = null;

    static
    {
        try
        {
            // Canonical path of the working directory's parent, ending with a separator so file
            // names can be appended directly; if resolving fails, the exception is ignored and the
            // field stays null.
            AM_HOME_DIR = new File(".."+File.separator).getCanonicalPath()+File.separator; 
        }
        catch(Exception ee)
        {
        }
    }

    
    public static Hashtable checkAndProvideDB2CCDriverStatus()
    {
	    String jarName = "db2jcc.jar";
	    String className = "com.ibm.db2.jcc.DB2Driver";
	    
	    return checkAndProvideDriverStatus(jarName,className);

    }
    
    public static Hashtable checkAndProvideDB2LicenseDriverStatus()
    {
    	String className = "com.ibm.db2.jcc.licenses.DB2UW";
    	String jarName = "db2jcc_license_cu.jar";
    	
    	return checkAndProvideDriverStatus(jarName,className);
    }
    
    public static Hashtable checkAndProvideSSH2JarOneStatus()
    {
	    String jarName = "sshtools-j2ssh-0.0.4-alpha.jar";
	    String className = "com.sshtools.j2ssh.SshServer";
	    
	    return checkAndProvideDriverStatus(jarName,className);
    }

    public static Hashtable checkAndProvideSSH2JarTwoStatus()
    {
	    String jarName = "jaxb-rt-1.0-ea.jar";
	    String className = "javax.xml.bind.NullValueException";
	    
	    return checkAndProvideDriverStatus(jarName,className);

    }

    public static Hashtable checkAndProvideCryptixJarStatus()
    {
    	// The class name comes from the SecurityProvider system property; when it is unset this is
    	// null, Class.forName then throws, and the class counts as missing.
    	String className = System.getProperty("SecurityProvider");
	    String jarName = "cryptix-jce-provider.jar";
	    return checkAndProvideDriverStatus(jarName,className);

    }
    
    public static Hashtable checkAndProvideDriverStatus(String jarName, String className)
    {
        Hashtable result = new Hashtable();

            boolean jarPresent = new File(AM_HOME_DIR+"lib"+File.separator+"ext"+File.separator+jarName).exists();
	        boolean classPresent = false;
            
	        try
	        {
	        	// Loads and initializes the class through the caller's class loader; any Exception
	        	// or a NoClassDefFoundError leaves classPresent false.
	        	Class.forName(className);
	            classPresent = true;
	        }
	        catch(Exception e)
        	{
	        }
	        catch(NoClassDefFoundError er)
	        {

	        }
        result.put("jarName",jarName);
        // Hashtable rejects null values, so a null class name is stored as the text null.
        if (className == null) {
        	className = "null";
        }
        result.put("className",className);
        String message = "";
        if(jarPresent)
        {
                message = "Jar has been uploaded.";
    	        result.put("result",DRIVERS_PRESENT+"");
                result.put("jarStatusImage","/images/prereq_configured.gif");
                result.put("message",message);
        }
        else if(!jarPresent)
        {
                message = "Jar has not been uploaded.";
   	            result.put("result",DRIVERS_NOT_PRESENT+"");
                result.put("jarStatusImage","/images/prereq_notconfigured.gif");
                result.put("message",message);
        }
        // This block always overwrites "result" and "message". "result" therefore ends as "3" when
        // the class loads, "2" when only the jar is present and "1" when neither is. Jar presence
        // also survives in jarStatusImage and the message text.
        if(classPresent)
        {
   	            result.put("result",ALL_REQUISITES_MET+"");
                result.put("message","Settings for "+ jarName +" complete");
                result.put("classStatusImage","/images/prereq_configured.gif");
        }
        else
        {
        	if(!jarPresent)
        	{
        		// The help link key is added only when both the jar file and the class are
        		// missing.
        		result.put("link","HelpLinkToBeAdded");
        	}
   	            // Example: with the jar present and the class missing, result is 2 and the message
   	            // is "Jar has been uploaded. Server needs restart"; with both missing, result is 1
   	            // and the message is the plain not-uploaded text.
   	            result.put("result",(jarPresent ? DRIVERS_UPLOADED_BUT_NEEDS_RESTART : DRIVERS_NOT_PRESENT)+"");
                result.put("message",jarPresent ? message+" Server needs restart" : message);
                result.put("classStatusImage","/images/prereq_notconfigured.gif");    
        }

        return result;
    }

    public static void main(String[] args)
    {
        if(args.length != 2)
        {
           System.out.println(" Usage java com.adventnet.appmanager.util.DriverChecker <jarName> <className>");   
           return;
        }
        System.out.println("Driver Status is .... \n "+checkAndProvideDriverStatus(args[0],args[1]));
    }
    
}
