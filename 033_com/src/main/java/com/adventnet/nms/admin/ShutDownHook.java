/*
 * Thread intended to run as a JVM shutdown hook. Its run method does its work only once, guarded
 * by the static firstTime flag, and clears exitJVM. It then removes the virtual IP from the
 * network adapter. Unless properShutDown is already set, it checks whether the RMI registry still
 * answers, prints the interrupt message, records shutdown info and time, and calls
 * shutDownNMSServer(true). The static flags are public, so other code can read them and set
 * properShutDown beforehand to skip the server shutdown.
 */
package com.adventnet.nms.admin;

import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.IPHandler;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;

import java.net.InetAddress;
import java.rmi.Naming;
import java.text.MessageFormat;

/**
 * This class is used to shutdown the applications manager application
 * properly as a shutdown hook.
 * <br>
 * @see Runtime#addShutdownHook
 */
public class ShutDownHook extends Thread {

    /**
     * When true, run only removes the virtual IP and skips the RMI check and server shutdown.
     */
    public static boolean properShutDown = false;
    public static boolean firstTime = true;
    public static boolean exitJVM = true;
	
    public ShutDownHook()
    {
        super("NmsShutDownHook");
    }

    /**
    * Calls the shutDownNMSServer method from the ShutDown thread, thereby shutting
    * down the application.
    */
    public void run()
    {				
        /*Only the first call does the shutdown work; later calls return at once.*/
        
        if(!ShutDownHook.firstTime)
        		return;
                // Cleared before any work starts, so a second run returns at once even if this one
                // fails later.
                ShutDownHook.firstTime = false;
                  
                ShutDownHook.exitJVM = false;
                
                System.out.println("removeVIPFromNetworkAdapter() called from shutdownhook.java");
                // A failure removing the virtual IP is printed and does not stop the rest of the
                // shutdown.
                try{
                    IPHandler.getInstance();
                    IPHandler.removeVIPFromNetworkAdapter();
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(!properShutDown)
                {
                    // Runs before the server shutdown, so rmiBind is false by then if the registry
                    // no longer answers.
                    checkForRMIRegistry();
                    SystemUtil.cout.println(MessageFormat.format(NmsUtil.GetString("am.product.shutdown.interruptsignal.text"), new Object[]{ System.getProperty("product.name")}));
                    try {
                        AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through Wrapper Shutdown Call");
                        AMErrorPage.insertProperShutdownTime(System.currentTimeMillis());
                        ShutDownAPIImpl api = ShutDownAPIImpl.getInstance();
                        api.shutDownNMSServer(true);
                    } catch (Exception e) {
                        System.err.println(NmsUtil.GetString("Exception from ShutDownHook"));
                        AMErrorPage.writeShutdownAction( "Exception from WrapperShutDownHook :"+e.getMessage() );
                        e.printStackTrace(); 
                    }
                }
    }

    // Marks the RMI binding as gone when the local registry cannot be listed.
    private void checkForRMIRegistry(){
        try {
            String host_name = InetAddress.getLocalHost().getHostName();
            int registryport = NmsUtil.getRegistryPort();
            // A port of -1 from NmsUtil falls back to the standard RMI registry port 1099.
            if (registryport == -1)
                registryport = 1099;
            // A successful listing returns and leaves rmiBind unchanged; any exception, including
            // an unknown host, falls through to clear it.
            Naming.list("rmi://"+host_name+":"+registryport);
            return;
        }
        catch (Exception ex) {}
        
        PureServerUtilsBE.rmiBind = false;
    }

    /**
     * This thread is used to shutdown the applications manager application
     */
    private class ThreadToShutDownServer extends java.lang.Thread {

        /**
         * Named thread that runs the same server shutdown as the hook, without the firstTime, VIP
         * or RMI steps.
         */
        public ThreadToShutDownServer()
        {
            super("ThreadToShutDownServer");
            
        }

        public void run(){
            
            try {
                AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through WrapperShutdownThread Call");
            ShutDownAPIImpl api = ShutDownAPIImpl.getInstance();
            api.shutDownNMSServer(true);
            } catch (Exception e) {
                System.err.println(NmsUtil.GetString("Exception from ShutDownHook"));
                AMErrorPage.writeShutdownAction("Exception from ShutDownHookThread :"+e.getMessage() );
                e.printStackTrace(); 
            }
        }

    }/* End of ThreadToShutDownServer class*/

}
