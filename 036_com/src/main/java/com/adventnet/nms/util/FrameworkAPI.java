package com.adventnet.nms.util;

import com.adventnet.management.log.Log4jHandler;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.severity.SeverityAPIImpl;

import java.io.File;

/**
 * This is a class for initializing the framework and API's for specified
 * Application. The following methods are available from this class.<br>
 * 1. {@link #init()}
 * <br>
 * 2. {@link #init(String, String, String, NmsCommonUtil)}
 *
 */
public class FrameworkAPI {

    /**
     * Home directory of the application
     */
    String homeDir = null;

    /**
     * This method is meant to initialize the Resource Bundle.
     * It makes use of the CommonUtil.openFile method to read the content from
     * the file system. The EnglishToNative properties file for the configured
     * language and country is used, falling back to the default file.
     *
     */
    public static void initializeResourceBundle() {

        // The localized file is used only when both parameters are set. For LANGUAGE "en" and
        // COUNTRY "US" it is EnglishToNative_en_US.properties. Otherwise NmsUtil's language and
        // country are used.
        String country = NmsUtil.getParameter ("COUNTRY");
        String language = NmsUtil.getParameter ("LANGUAGE");

        String serverName = "EnglishToNative";

        String defaultFileName = serverName + ".properties";
        String fileName=null;
        if(country != null && language != null)
          fileName = serverName + "_" + language.trim()+"_"+country.trim()+".properties";
        else
          fileName = serverName + "_" + NmsUtil.language+"_"+NmsUtil.country+".properties";

        // No separator is added, so rootDir must already end with one.
        String rootDir  = PureUtils.rootDir +"html";
        File nbres = null;

        nbres = new File ( rootDir , fileName);

        // The default file is not checked for existence; a failure to open it is only printed.
        if (!nbres.exists ()) {
            nbres = new File ( rootDir , defaultFileName);
        }

        try {
            NmsUtil.initializeResourceBundle ( CommonUtil.openFile ( nbres ) );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }
    /**
     * This is a variant of
     * {@link #init(String,String,String,NmsCommonUtil) init} method.<br>
     * If a log handler is configured, the custom logging framework is
     * initialized first. If that fails, NMS logging is used instead. Then the
     * logging, the common utility and the APIs are initialized.
     */

    public static void init() {
    	String logHandlerImpl = NmsUtil.LOG_HANDLER_IMPL;
    	try{
    		if ( logHandlerImpl != null ) {
		        System.out.println("Log handler name : " + logHandlerImpl);
		        System.out.println("XML File name  : " + NmsUtil.CUSTOMLOG_CONF_FILE);
		        Log4jHandler lfh = new Log4jHandler();
		        lfh.init();
			lfh.createCustomLogUser();
		        // These flags are set before initRemain so NMS logging starts knowing the custom
		        // handler already owns stdout and stderr.
		        LogMgr.initialized = true;
			SystemUtil.init();
		        lfh.setOutErr();
		        NmsUtil.setupStdOutErrDone = true;
    		}

    	}catch( Exception e ) {

        	// Flags are reset so initRemain runs as if no handler were configured. initRemain
        	// runs only once, either here or after the try.
        	LogMgr.initialized = false;
            	NmsUtil.setupStdOutErrDone = false;
    		initRemain();
    		// The error is logged only after initRemain, since NmsLogMgr is initialized there.
    		NmsLogMgr.MISCERR.log("Exception occured while intializing the custom logging framework. Hence using NMS logging ."+e , 3 );
    		NmsLogMgr.MISCERR.logException(e, 3);
    		return;
    	}
    	initRemain();
    }

    /**
     * Initializes the NMS logging, the server common utility and the APIs.
     */
    private static void initRemain() {
		NmsLogMgr.init();
	    // Replaces any common utility already set on the carrier.
	    CommonUtilCarrier.setInstance(new NmsCommonUtilServerImpl());
	    instantiatAPIs();

	}

    /**
     * This method is meant to intialize the logging and the resource bundle
     * for the NMS Utility module. Initialization steps whose arguments are
     * not given are skipped.
     *
     * @param dirName The path which contains the properties files <br>
     * @param serverName The name of the application like BE or UI <br>
     * @param fileName The properties file which wil initialize the framework <br>
     * @param common This is the CommonUtil class that has to be initialized as
     * the Common utility used for the application <br>
     */
    public static void init(String dirName, String serverName, String fileName,NmsCommonUtil common) {
 	// Each step is skipped on its own when its arguments are missing; the APIs are instantiated
 	// regardless.
 	if (dirName != null && serverName != null) {
            NmsLogMgr.init(dirName, serverName);
        }

        if (dirName != null && fileName != null) {

            File ebnative = null;
            
            ebnative = new File ( dirName , fileName);     
            
            try {
                NmsUtil.initializeResourceBundle ( CommonUtil.openFile ( ebnative ) );
            } catch ( Exception e ) {
                e.printStackTrace ();
            }
        }
        // With a null common, whatever instance the carrier already holds is kept.
        if(common != null){
        	CommonUtilCarrier.setInstance(common);
        }
        
	instantiatAPIs();
    }
    
    /**
     * A failure in one API is logged and does not stop the next. Nothing is thrown to the caller.
     */
    private static void instantiatAPIs() {
    	
    	try {
			NmsUtil.setAPI("SeverityAPI", new SeverityAPIImpl());
    	}catch(Exception e) {
            NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error while creating SeverityAPIImpl: ") + e,3);
    	}
    	try {
			GenericBEAPIImpl.getInstance();
		} catch (Exception e) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while creating GenericBEAPIImpl: ") +e.getMessage(),e);
		}
	
    }
}
