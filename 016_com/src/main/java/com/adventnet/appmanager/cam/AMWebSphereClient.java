/*
 * Before connecting, checks that a fixed set of client jars exists under lib/was in the parent of
 * the working directory. It adds those jars to the WebSphereClient superclass's jar loader and
 * records the directory as "WebSphereHome" in the info map. Only then does the superclass connect.
 * registerMBean passes registrations to the connected server.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.websphere.WebSphereClient;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.net.ConnectException;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class AMWebSphereClient extends WebSphereClient {
    
    
    @Override
    public void connect(String host,int webSpherePort,Object info) throws java.net.ConnectException {
        try{
            // The library directory comes from the working directory: with a working directory of
            // /opt/app/bin, localWasHome is /opt/app/lib/was.
            String currentPath = new File(".").getCanonicalPath();
        	File ff = new File(currentPath).getParentFile();
			String localWasHome = ff.getCanonicalPath() + File.separator + "lib" + File.separator + "was";
			if(info instanceof Map){
				((Map)info).put("WebSphereHome", localWasHome);
			}
			// The jars must be on the loader before super.connect, which needs their classes. A
			// missing jar or an I/O error is logged and rethrown as ConnectException with the
			// original message, and super.connect is not reached.
			Vector vec = getReqWSJarVect(localWasHome);
			JarLoader classLoader = super.getClassLoader();
			for(int i=0; i<vec.size(); i++){
				classLoader.addJar((String)vec.elementAt(i));
			}
        }
		catch(Exception e){
		    e.printStackTrace();
                    AMLog.fatal("WebSphere : Exception caught : Unable to connect to the server",e);
                    throw new ConnectException(e.getMessage());
        }
        super.connect(host,webSpherePort,info);
    }
    
    public ObjectInstance registerMBean(Object object,ObjectName name) throws
                                                                        InstanceAlreadyExistsException,
                                                                        MBeanRegistrationException,
                                                                        NotCompliantMBeanException {
        // Delegates to the superclass's mbeanserver field, and its exceptions pass straight to the
        // caller.
        ObjectInstance bean = mbeanserver.registerMBean(object, name);
        return bean;
    }

	private Vector getReqWSJarVect(String wasHome) throws Exception {
		Vector jarsVect = new Vector();
		// Backslashes become forward slashes here, while validateAndAddJarLocation joins names
		// with File.separator.
		wasHome = wasHome.replace('\\', '/');
		// Twenty-one jars are checked in this order. The first missing one throws, so later names
		// are neither checked nor added.
		validateAndAddJarLocation(wasHome, "pmi.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "pmiclient.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "security.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "bootstrap.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "idl.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "iwsorb.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "j2ee.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "jmxc.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "admin.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "wasjmx.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "wsexception.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "log.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "mail.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "ras.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "wssec.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "sas.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "soap.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "utils.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "ffdc.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "jmxx.jar", jarsVect);
		validateAndAddJarLocation(wasHome, "jflt.jar", jarsVect);

		return jarsVect;
	}
	
	private void validateAndAddJarLocation(String wasHome, 
			String jarName, Vector jarsVect) throws Exception {
		String currLoc = wasHome + File.separator;
		if(new File(currLoc + jarName).exists()){
			jarsVect.addElement(wasHome + File.separator + jarName);
		} else {
			// The message carries an HTML help link and reaches the caller through the
			// ConnectException built in connect.
			throw new Exception("The file "+ jarName +" is not present under "+currLoc+" directory. <a href=help/managing-business-applications/j2ee-snmp-custom-application.html#websphere target='_blank'>More Help</a>");
		}
	}
}
