package com.adventnet.management.log;

import org.apache.log4j.Logger;

/**
 * Forwards LogUser calls to the Log4j Logger of the same name, mapping numeric levels through
 * LevelMatcher.
 */
public class Log4jLogUser  extends com.adventnet.management.log.LogUser {

      Logger logger = null;
       
      /**
       *
       * Creates a new instance of <code>Log4jLogUser</code>
       * @param name The name of the Log4j Logger.
       * @param level The Severity of the Log4j Logger.
       * @param lbw Object of LogBaseWriter.
       */   
      public Log4jLogUser(String name, int level, LogBaseWriter lbw) 
      {
        super(name, level, lbw); 
        logger=Logger.getLogger(name);
      }
       
	  /**
       *
       * Logs the text through the Log4j logger.
	   * @param text The text to be logged
       * @param level The Severity of the log
       */    
      public void log(String text, int level) 
      {       
	    // Only enabled users log, and only levels numerically at or below m_level pass.
	    if(m_is_enabled && (level <= m_level)) 
		{	       
	        if(logger!= null)
	        { 
	            logger.log(LevelMatcher.getLevel(level),text);
	        }
	        else
	        {
	            System.out.println("The logger  "+ m_name + " doensn't exist. Please check with the log4j conf file--");
	        }
		}	       
      }
      
      /**
       *Does nothing.
       */
    public void flush() 
    {
        
    }
    
    /**
     * Logs the exception through the Log4j logger.
     */
    public void logException(Throwable e, int level) 
    {
	    if(m_is_enabled && (level <= m_level)) 
		{
	        // e must not be null.
	        logger.log(LevelMatcher.getLevel(level),e.getMessage(),e);
		}
    }
    
    /**
     * Logs a new StackTrace 
     */
    public void logStackTrace(int level) 
    {	        
	    if(m_is_enabled && (level <= m_level)) 
		{
	        // The new Throwable records the call stack from here; its message is null.
	        logException( new Throwable(),level );
		}
    }
}
