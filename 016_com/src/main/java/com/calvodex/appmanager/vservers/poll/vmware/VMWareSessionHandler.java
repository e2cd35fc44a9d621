/*
 * Keeps at most one logged-in VMware API connection per device name, shared by all callers through
 * a lazily created singleton. getVimService either reuses a stored connection after probing it
 * with a currentTime call, or logs in again over HTTPS and stores the new connection and the
 * host's ServiceContent under the device name. A timer started with the singleton probes every
 * stored connection at a fixed rate and drops the dead ones from the map. A JVM shutdown hook
 * stops that timer and logs out the connections still stored. getPerfMgr and serverLoggedIn use
 * the stored ServiceContent to reach the host's performance manager.
 */
package com.calvodex.appmanager.vservers.poll.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PerfInterval;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

public class VMWareSessionHandler{


	/**
	 * The single instance, created on the first getInstance call; its init starts the timer and
	 * registers the shutdown hook once.
	 */
	private static VMWareSessionHandler user_session = null;
	private boolean shutdown = false;
	/**
	 * Maps device name to ServerConnection; it is concurrent because the timer thread iterates and
	 * removes entries while callers put new ones.
	 */
	private Map viConnectionMap= new ConcurrentHashMap();	
	/**
	 * Maps device name to the ServiceContent returned at login; getVimService writes it, and
	 * getServiceContent and getPerfMgr read it.
	 */
	private Map viServiceContentMap= new HashMap();	
	private Timer timer = null;
	/**
	 * Checked by printDebug; while it is true, every debug message goes to standard output.
	 */
	private static boolean show_DEBUG=true;
	/**
	 * 20 * 60 = 1200 seconds, so the keepalive task repeats every 1,200,000 ms, that is every 20
	 * minutes.
	 */
	final static int KEEPALIVE_DELAY_SEC = 20*60;
	/**
	 * Reference to the root ServiceInstance object, filled in by the static block below; every
	 * isAlive probe passes it to currentTime.
	 */
	public static final ManagedObjectReference SERVICE_INSTANCE_MOR = new ManagedObjectReference();
	// Accepts the host's certificate and name on the client's own connections only: the
	// ignoreCert flag of ServiceInstance also turned off the host name check of every other
	// HTTPS connection of the JVM (HttpsURLConnection's default verifier).
	public static final TrustManager ANY_HOST_CERTIFICATE = new X509ExtendedTrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType) {}
		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {}
		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
		public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
	};

    /**
     * Synchronized so that two first callers cannot both create and init an instance, which would
     * start two timers and register two hooks.
     */
    public static synchronized VMWareSessionHandler getInstance(){

        if (user_session == null) {
            user_session = new VMWareSessionHandler();
            user_session.init();
        }
        return user_session;
    }

	private void init(){
		addShutdownHook();
		keepAliveSession();
		
	}
   private void addShutdownHook(){
         Runtime.getRuntime().addShutdownHook(
         new Thread()
         {
            public void run()
            {
            	   AMLog.debug(" VMWare : vimonitor shutdown hook called for ==> "+viConnectionMap);
            	   shutdown = true;
            	   if(timer != null){
            		   timer.cancel();   	   
            	   }
            	   // Copies the connections into an array first, so the logout loop works on a
            	   // fixed snapshot of the map.
            	   Collection sessionObjList = viConnectionMap.values();
            	   ServerConnection[] valArr =(ServerConnection[]) sessionObjList.toArray(new ServerConnection[sessionObjList.size()]);
            	   int size = valArr.length;
            	   for(int j=0;j<size;j++){
            		   ServerConnection sc = (ServerConnection)valArr[j];
            		      // Ends each stored session on the server before the JVM exits.
            		      sc.logout();
            		      AMLog.debug(" VMWare : logout session for -->"+sc);

            	   }
            }
         });

	 
   }//shutdown hook ends
  
    /**
     * Schedules the probe task at a fixed rate, starting at once (delay 0) and repeating every
     * KEEPALIVE_DELAY_SEC * 1000 ms; the task runs on the Timer's own thread.
     */
    private void keepAliveSession(){
		timer = new Timer();	
		try{
			timer.scheduleAtFixedRate(new TimerTask(){
				public void run(){
					
					long startTime = System.currentTimeMillis();
					printDebug(" vmware.keepalivecheck.started !! ");
					// Dead names are collected during the pass and removed only after it, so
					// removals do not happen in the middle of the key iteration.
					List cleanUpList = new ArrayList(2);
					int size = viConnectionMap.size();
					printDebug( " vmware.keepalive.session.size  "+ size);
					for (Iterator viServiceIterator = viConnectionMap.keySet().iterator(); viServiceIterator.hasNext();){
						// The try sits inside the loop, so one failing host does not stop the
						// check of the others.
						try{
						String deviceName = (String)viServiceIterator.next();
						
						ServerConnection sc = getServerConnection(deviceName);
						boolean alive = isAlive(sc);
						// A connection already gone from the map also counts as dead, because
						// isAlive returns false for null.
						if(!alive) {
							cleanUpList.add(deviceName);
						}
						printDebug("KeepAlive check for "+ deviceName + " : " + alive );
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
					//cleaning up disconnected sessions
						int limit = cleanUpList.size();
						for(int i=0;i<limit;i++){
							String devName = (String)cleanUpList.get(i);
							// Only the map entry is dropped; the next getVimService call for that
							// name finds nothing and logs in again.
							viConnectionMap.remove(devName);
						}
					long endTime = System.currentTimeMillis();
					printDebug(" vmware.keepalivecheck.totaltime "+ (endTime-startTime)/1000 + "msec" );
			   }
			},
				0,
				   KEEPALIVE_DELAY_SEC * 1000);

		}catch(Exception e)
		{
			System.out.println(" VMWare KeepAlive session could not be completed.  ");
			e.printStackTrace();
		}
	}
    static {
        // Sets both value and type to ServiceInstance, naming the root object that every
        // currentTime probe targets.
        SERVICE_INSTANCE_MOR.set_value("ServiceInstance");
        SERVICE_INSTANCE_MOR.setType("ServiceInstance");
    }

	/**
	 * Probes the port with a currentTime call; any exception, including a NullPointerException for
	 * a null service, yields false.
	 */
	public boolean isAlive(VimPortType service)
	{
		boolean alive =false;
		try
		{
			service.currentTime(SERVICE_INSTANCE_MOR);
			alive = true;
		}catch(Exception e){
			  printDebug("vmware.keepalivecheck.failed");
		}
		return alive;

	}
	/*keepalive for ServerConnection*/
	public boolean isAlive(ServerConnection sc)
	{
		boolean alive =false;
		if(sc == null)
		{
			return alive;
		}
		VimPortType service = (VimPortType)sc.getVimService();
		try
		{
			service.currentTime(SERVICE_INSTANCE_MOR);
			alive = true;
		}catch(Exception e){
			  printDebug("vmware.keepalivecheck.failed");
		}
		return alive;

	}
//get the vimservice object for non new session already exists
	public VimPortType getVimService(String deviceName){
		ServerConnection sc = (ServerConnection)getServerConnection(deviceName);
		if(sc == null) return null;
		
		VimPortType service = (VimPortType)sc.getVimService();
		if(isAlive(service)){
			return service;
		}
		else{
			return null;
		}
	}

	
/**
 * sslVersion is the protocol the caller chose ("TLSv1.2", ...); the connector library negotiates
 * the protocol itself (the highest one both ends allow), so it is only logged here.
 */
public VimPortType getVimService(String deviceName, String port, String userName, String password, String sslVersion, boolean createNewConn) throws MalformedURLException, InvalidLogin, RemoteException, Exception{
	AMLog.debug(" VMWareSessionHandler.getVimService for device:"+deviceName+" sslVersion:"+sslVersion);
	return getVimService(deviceName, port, userName, password, createNewConn);
}

/**
 * With createNewConn false, a live stored service is returned and no login happens; with true, or
 * when nothing live is stored, a fresh login is made.
 */
public VimPortType getVimService(String deviceName, String port, String userName, String password, boolean createNewConn) throws MalformedURLException, InvalidLogin, RemoteException, Exception{
	 
	 VimPortType service= null;
	 if(!createNewConn){
		 service = getVimService(deviceName);	 
		 if(service != null){
			 return service; 
		 }
	 }
		 String apiFolder="sdk";
		 StringBuffer protocol = new StringBuffer("https");
		 protocol.append("://");
		 protocol.append(deviceName);
		 protocol.append(":");
		 protocol.append(port);
		 protocol.append("/");
		 protocol.append(apiFolder);
		 String urlStr = protocol.toString();
		 System.out.println(" VMWareSessionHandler.urlStr >> "+ urlStr);
		 try {
			// Logs in with the user name and password and passes the trust manager above to the
			// client for its connections.
			ServiceInstance si = new ServiceInstance (new URL(urlStr), userName, password, ANY_HOST_CERTIFICATE);
			System.out.println(" VMWareSessionHandler.si >> "+ si);
			ServerConnection sc = si.getServerConnection();
			ServiceContent serviceContent = si.getServiceContent();
			System.out.println(" VMWareSessionHandler.ServiceInstance >> "+ sc);
			// put returns the connection it replaced, which is logged out unless it is the same
			// object, so a re-login does not leave the earlier session open on the server.
			ServerConnection oldSc = (ServerConnection)viConnectionMap.put(deviceName,sc);
			if(oldSc != null && oldSc != sc){
				oldSc.logout();
			}
			// Stores the ServiceContent beside the connection, so getPerfMgr can find it for every
			// device that logged in here.
			viServiceContentMap.put(deviceName,serviceContent);
			service = sc.getVimService();
		} 
		catch (MalformedURLException e) {
			System.out.println(" VMWareSessionHandler.ERROR >>>> "+ e);
			e.printStackTrace();
			throw new MalformedURLException(e.getMessage());
		}catch (InvalidLogin e) {
			System.out.println(" VMWareSessionHandler.ERROR  for device:"+deviceName+ " =======> "+ e);
			e.printStackTrace();
			throw new InvalidLogin();
		}catch (RemoteException e) {
			System.out.println(" VMWareSessionHandler.ERROR  for device:"+deviceName+ " =======> "+ e);
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		}catch (Exception e) {
			System.out.println(" VMWareSessionHandler.ERROR for device:"+deviceName+ "=======> " + e);
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		System.out.println(" VMWareSessionHandler.service for device:"+deviceName+ "========>" + service);
		return service;
	}

   /**
    * Plain map lookup with no probe; returns null when the device never logged in or its entry was
    * dropped as dead.
    */
   public ServerConnection getServerConnection(String devName){
		ServerConnection sc  = (ServerConnection)viConnectionMap.get(devName);
		return sc;
	} 	
/**
 * Lookup in the plain HashMap; returns null if the device never logged in here.
 */
public ServiceContent getServiceContent(String deviceName){
	return (ServiceContent) viServiceContentMap.get(deviceName);
}
	private static void printDebug(String message){

    	if(show_DEBUG){
    		System.out.println("DEBUG:  "+message);
    	}
    }
	
  /**
   * Expects host, port, user name and password as the first four arguments and makes one login;
   * nothing can be reused because the map starts empty.
   */
  public static void main(String args[]) throws MalformedURLException, RemoteException, Exception{
	  
	  String deviceName= args[0];//host name
	  String port=args[1];//portnumber
	  String username=args[2];//username
	  String password=args[3];//passwd

	  VMWareSessionHandler sessionMgr = getInstance();
		sessionMgr.getVimService(deviceName, port, username, password, false);
		System.out.println(" Got the connection !!!! ");
  }

    /**
     * Asks the host to keep statistics at a 60-second sampling period for 3600 * 2 = 7200 seconds,
     * that is 120 samples over two hours.
     */
    public void serverLoggedIn( String deviceName,VimPortType vimService)
   {
		// Create a one min interval
	    PerfInterval interval = new PerfInterval();
	    interval.samplingPeriod = 60;
	  
	    interval.length = 3600 * 2;

	    // perfManager is null when no ServiceContent is stored for the device; only a
	    // RemoteException from the update is caught below.
	    ManagedObjectReference perfManager = getPerfMgr(deviceName);
	    try {
			vimService.updatePerfInterval(perfManager, interval);
		} catch (RemoteException ex) {
			   System.err.println("Error: [vmmonitor] problem in creating a one minute perf interval");
		        ex.printStackTrace();
	
		}

   }


     /**
      * Probes the stored session first and ignores the result, then reads the performance manager
      * reference from the ServiceContent saved at login.
      */
     public static    ManagedObjectReference  getPerfMgr(String deviceName){
   	  VMWareSessionHandler sessionMgr = getInstance();
   	  sessionMgr.getVimService(deviceName);
		            
		  ServiceContent sc;
		  ManagedObjectReference perfMgr=null;
		  try {
			  sc = sessionMgr.getServiceContent(deviceName);
			  perfMgr = sc.perfManager;
		  }catch (Exception e) {
			e.printStackTrace();
		}
		return perfMgr;
   }
 

}
