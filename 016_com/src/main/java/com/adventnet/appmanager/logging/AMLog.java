/*
 * Routes log calls to one of two LogUser channels from LogMgr, a general one and an audit one.
 * When that channel is null, it prints "StandAloneLogger : " plus the message on standard output
 * instead. Loading the class runs AMLogController.init, which reads the stored setting and calls
 * back into setLogLevel, enableLogging or disableLogging. Each two-argument method hands only the
 * Throwable to the channel, so its message text reaches output only through the fallback print.
 */
package com.adventnet.appmanager.logging;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

public class AMLog {

    private static LogUser amLogUser = LogMgr.getLogUser("ME-AM");
    private static LogUser amAudit = LogMgr.getLogUser("AUDIT");
    
    /**
     * Level codes handed to LogUser, with FATAL the lowest; AMLogController also accepts -1 as the
     * code for logging off.
     */
    public static final int WARNING=2;
    public static final int FATAL=1;
    public static final int DEBUG=3;
    public static final int INFO=4;
    
    static{
    	// Runs after both LogUser fields above are set, since static initializers run in textual
    	// order; init calls back into setLogLevel and enableLogging, which read amLogUser.
    	AMLogController.init();
    }
    
    public static void setLogLevel(int level) {
    	if ( amLogUser!= null) {
    		amLogUser.setLevel(level);
    	}
    }


    
    public static void enableLogging() {
    	if ( amLogUser!= null) {
    		amLogUser.setStatus(true);
    	}
    }
    
    public static void disableLogging() {
    	if ( amLogUser!= null) {
    		amLogUser.setStatus(false);
    	}
    }
    
    public static void fatal(Object message) {
    	if ( amLogUser!= null) {
    		// The message must be a String when a channel exists, or this cast throws
    		// ClassCastException; the same holds for every single-argument method here.
    		amLogUser.log( (String) message,FATAL);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    
    public static void fatal(Object message, Throwable t) {
    	if ( amLogUser!= null) {
    		amLogUser.logException( t,FATAL);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
       
    public static void warning(Object message) {
    	if ( amLogUser!= null) {
    		amLogUser.log( (String) message,WARNING);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void warning(Object message, Throwable t) {
    	if ( amLogUser!= null) {
    		amLogUser.logException( t,WARNING);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void debug(Object message) {
    	if ( amLogUser!= null) {
    		amLogUser.log( (String) message,DEBUG);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void debug(Object message, Throwable t) {
    	if ( amLogUser!= null) {
    		amLogUser.logException( t,DEBUG);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }

    public static void info(Object message) {
    	if ( amLogUser!= null) {
    		amLogUser.log( (String) message,INFO);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void info(Object message, Throwable t) {
    	if ( amLogUser!= null) {
    		amLogUser.logException( t,INFO);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void audit(Object message) {
    	if ( amAudit!= null) {
    		// Audit entries always go out at DEBUG level on the separate audit channel.
    		amAudit.log( (String) message,DEBUG);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void audit(Object message, Throwable t) {
    	if ( amAudit!= null) {
    		amAudit.logException( t,DEBUG);
    	} else {
    	    System.out.println("StandAloneLogger : "+message);
    	}
    }
    
    public static void main(String[] args) {
    	 System.out.println(" Amloguse1");
    }
}
