/*
 * Configures Log4j from a file in the product's conf directory or on the classpath, then sorts the
 * loggers that configuration defines into three static tables: fixed default names, the two
 * standard-stream names, and all others. init must run first: it picks the file (the user-set one,
 * else an XML default, else a properties default), seeds the name tables with String placeholders,
 * and replaces each placeholder whose Logger exists. createCustomLogUser then wraps the found
 * loggers in Log4jLogUser objects registered with LogMgr, and getCustomLogger looks names up
 * across the tables. The tables are static, so all instances share them.
 */
package com.adventnet.management.log;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;
import org.apache.log4j.xml.DOMConfigurator;

public class Log4jHandler implements CustomLogHandler
{
     /**
      * Holds the URL resolved by the latest configureIt call and is shared by all instances.
      */
     private static java.net.URL url = null;
     private static String conf_file="log4j_conf.xml"; 
     /**
      * Each default name starts as a String placeholder in defaultLoggers and is replaced by a
      * Logger only if the configuration defines that logger.
      */
     private static String[] names={"TOPOUSER","EVENTUSER","ALERTUSER","POLLUSER","MAPUSER","POLICYUSER","MISCUSER","ALERT_AUDITUSER","DISCOVERYUSER","TOPOERR","EVENTERR","ALERTERR","POLLERR","MAPERR","POLICYERR","MISCERR"};
     private static String[] stdNames={"SYS_OUT","SYS_ERR"};
     private static Hashtable defaultLoggers=new Hashtable();
     private static Hashtable stdLoggers= new Hashtable();
     private static Hashtable customLoggers= new Hashtable();
     /**
      * Result of the last configureIt attempt; false means no usable file was resolved.
      */
     private boolean configure = true ;
      //This will do the configuration part of the custom log Loggers.
  	  public void init()
  	  {
          //NmsUtil.CUSTOMLOG_CONF_FILE --> conf file specified by the user to configure the log4j.
          String configFile = NmsUtil.CUSTOMLOG_CONF_FILE;
          if(configFile != null && configFile != "")
          {
              conf_file = configFile;
              // A failed user file falls back to the defaults, and the error is logged only after
              // configureDefault, so SYS_ERR comes from a loaded configuration; by then conf_file
              // names the fallback file.
              configure = configureIt(conf_file);
              if(configure == false){
                configureDefault();
                Category cat=(Category)Logger.getLogger("SYS_ERR");
                cat.error("Not able to configure the Log4j with the conf file "+configFile+". Hence configured with the default configuration file " +conf_file+" .");   
              }
          }
          else{
              configureDefault();
          }
          LevelMatcher.init();
          assign(names,defaultLoggers);
          assign(stdNames,stdLoggers);
          // The placeholders must be seeded first, because addLoggers picks a logger's table by
          // whether its name is already present.
          addLoggers();//collects the loggers defined by the loaded configuration
  	  }
      
      private void configureDefault(){
          // Tries the XML default, then the properties default; if neither resolves, the process
          // exits with status 0.
          conf_file="log4j_conf.xml"; 
          configure = configureIt(conf_file);
          if(configure == false){
              conf_file = "log4j_conf.properties";
              configure = configureIt(conf_file);
              if(configure == false){
                 System.out.println("Not able to locate the configuration file for Log4j.Hence Exiting Web NMS. ");
                 System.exit(0);
              }
          }
      }
      
      private boolean configureIt(String fileName){
			// Looks first at PureUtils.rootDir + "conf/" + fileName; for example, "log4j_conf.xml"
			// gives rootDir followed by conf/log4j_conf.xml.
			File logFile = new File(PureUtils.rootDir + "conf/" + fileName);
  		   if (logFile.exists()) 
  		   {
  	             try{
  	                url = logFile.toURL();
                }catch(Exception e){
                   // The classpath lookup and the format choice below read conf_file rather than
                   // fileName, so callers set conf_file to the same name before calling.
                   url=Loader.getResource(conf_file);   		     
                }
  		   }
  	       else
  		    {
  		     url=Loader.getResource(conf_file);
  	        }   
  	        // The format is picked from the name: one containing ".xml" goes to DOMConfigurator
  	        // and one containing ".properties" to PropertyConfigurator; any other name, or no URL,
  	        // returns false.
  	        if(url!= null && conf_file.indexOf(".xml") != -1 )
  	        {
  	            DOMConfigurator.configure(url);
                return true;
  	        }
  	        else if(url!=null && conf_file.indexOf(".properties")!=-1)
  	        {
                PropertyConfigurator.configure(url);   
                return true;
             }
             else{
                return false;
             }
      }
      
      /**
       * Puts each name into the given Hashtable as a placeholder until its Logger is found. 
       */
      private void assign(String[] values,Hashtable table){
           for(int i=0;i<values.length;i++)
              table.put(values[i],values[i]);
      }
      
  	/**
      * This will add the log4j logger to the respective hashtables. 
      */
      private void addLoggers(){
           // Walks every logger the repository currently holds, including those created by the
           // loaded configuration.
           Enumeration end=LogManager.getLoggerRepository().getCurrentLoggers();
           while(end.hasMoreElements()){
               Logger l=(Logger)end.nextElement();
               String name=l.getName();
               if(defaultLoggers.containsKey(name)){
                  defaultLoggers.put(name,l);
               }else if(stdLoggers.contains(name)){
                  stdLoggers.put(name,l);
               }else{
                  // Loggers outside both name lists go to customLoggers, keyed by name.
                  if(l!=null && name!=""){
                     customLoggers.put(name,l);
                  }
               }
           }
      }
      /***
       * This will create LogUsers for the default and custom Log4j loggers specified in the 
       * configuration file.
       */
       public void createCustomLogUser(){
          // A default name that the loaded configuration does not define keeps its String
          // placeholder and gets no log user here.
          Enumeration end=defaultLoggers.elements();
          while(end.hasMoreElements()){
             Object o=end.nextElement();
             if(!(o instanceof Logger))
                continue;
             Logger l=(Logger)o;
             String name = l.getName();
             int level=LevelMatcher.getLevel(l.getLevel());
             Log4jLogUser log=new Log4jLogUser(name,level,null);
             LogMgr.putLogUser(name,log);
             // Only default loggers are also bound through NmsLogMgr and
             // LogMgr.assignCorrespondingLogUser; custom ones below are only registered with
             // LogMgr.putLogUser.
             NmsLogMgr.assignCorrespondingLogUser(log,name);
             LogMgr.assignCorrespondingLogUser(log,name);	         
          }
          end=customLoggers.elements();
          while(end.hasMoreElements()){
             Logger l=(Logger)end.nextElement();
             String name = l.getName();
             int level=LevelMatcher.getLevel(l.getLevel());
             LogMgr.putLogUser(name,new Log4jLogUser(name,level,null));
          }
       }
       
       public void setOutErr(){
            // Logger.getLogger creates SYS_OUT or SYS_ERR if the configuration did not define
            // them, so Log4jPrintStream always receives two loggers.
            Log4jPrintStream.init(Logger.getLogger("SYS_OUT"),Logger.getLogger("SYS_ERR"));
       }
       
       /**
        * This will return the Log4j Logger object with the corresponding name specified. 
        */
       public Object getCustomLogger(String name)
       {
           // Default names are checked before custom and standard ones; a default name whose entry
           // is still a String placeholder falls through, and a name found nowhere returns null.
           if(defaultLoggers.get(name) instanceof Logger)
              return(Logger)defaultLoggers.get(name);
           else if(customLoggers.containsKey(name))
              return(Logger)customLoggers.get(name);
            else if(stdLoggers.get(name) instanceof Logger)
                  return(Logger)stdLoggers.get(name);            
           else
              return null;    
       }
       
}
