/*
 * Holds fault events waiting to be pushed to the Admin Server, and starts the worker threads that
 * drain them. One shared instance reads Fault.properties once. When pushing is enabled, it builds
 * a main queue and a retry list, asks the Admin Server whether the latest stored event is already
 * there, and starts the configured number of AMEventTransmitter threads. Producers call addObject
 * and transmitters call getObject; events that fail to send come back through pushIntoQueue and
 * are served ahead of new ones. close freezes both paths and stops the transmitters.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AMEventBuffer implements Serializable // No I18N
{
	private static final long serialVersionUID = 1L;
	/**
	 * Main queue filled by addObject. It stays null when push syncing is off, because init returns
	 * before creating it.
	 */
	private ConcurrentLinkedQueue<Object> buffer = null;
	/**
	 * Retry list filled by pushIntoQueue. getObject empties it before touching buffer.
	 */
	private Vector<Object> tempQ=null;
	/**
	 * Set only by close; from then on addObject refuses events and getObject returns null.
	 */
	boolean freezeQ = false;
	/**
	 * First set from getEventSynchStatus, then updated by transmitters after each send, and
	 * cleared when an event is refused for lack of room.
	 */
	boolean isEventSynched = false;
	boolean enablePushModelSyncing = false;
	boolean enableCategoryBasedRCA = true;

	/**
	 * Capacity counted over buffer and tempQ together; it defaults to 500.
	 */
	private int qSize;
	/**
	 * Number of transmitter threads. When it is above one, pushIntoQueue re-sorts the retry list
	 * by event time.
	 */
	private int numOfThreads;

	private Vector<AMEventTransmitter> processors = null;  // No I18N
	private String urlString=null;

	 private AMEventBuffer()
	 {
		 init();
	 }

	private static AMEventBuffer eventBuffer = null;

	/**
	 * Synchronized so that two first callers cannot build two buffers and start two sets of
	 * threads.
	 */
	public static synchronized AMEventBuffer getInstance()
	{

		if ( eventBuffer == null )
		{
			eventBuffer = new AMEventBuffer() ;
		}
		return eventBuffer;
	}

	public int getEventCount()
	{
		return this.buffer.size();
	}
	public boolean isEventSynchedInAdminServer()
	{
		return this.isEventSynched;
	}
	public boolean isPushModelSynchingEnabled()
	{
		return this.enablePushModelSyncing;
	}
	/**
	 * Whether RCA runs for parents whose attribute is category based
	 * (am.categorybased.rca.enabled in Fault.properties, on by default).
	 */
	public boolean isCategoryBasedRCAEnabled()
	{
		return this.enableCategoryBasedRCA;
	}
	public void setEventSynchedInAdminServer(boolean flag)
	{
		this.isEventSynched = flag;
	}

	private synchronized void init(){
		Properties props = getBufferProperties();
		// Boolean.parseBoolean treats any value other than a case-insensitive "true" as off.
		this.enableCategoryBasedRCA = Boolean.parseBoolean(props.getProperty("am.categorybased.rca.enabled", "true"));
		String enablePushModelFromPropertyFile = props.getProperty("am.event.pushToAdminServer.enabled");
         // A missing key turns pushing on; a present key turns it on only when it reads "true".
         if(enablePushModelFromPropertyFile == null){
        	 this.enablePushModelSyncing = true;
         }
         else{
        	 this.enablePushModelSyncing = Boolean.parseBoolean(enablePushModelFromPropertyFile);
         }
		// With pushing off, the queues, processors and threads are never created.
		if(!enablePushModelSyncing){
			return;
		}
		this.numOfThreads = Integer.parseInt(props.getProperty("am.mas.event.transmitter.threadCount", "1")); //No I18N
		this.qSize = Integer.parseInt(props.getProperty("am.mas.event.transmitter.queueSize", "500")); // No I18N
		this.buffer = new ConcurrentLinkedQueue<Object>();
		this.tempQ = new Vector<Object>();
		processors = new Vector<AMEventTransmitter>();
		this.urlString = "/servlet/SyncEventServlet";
		// The newest stored event is what the Admin Server is asked about to seed isEventSynched.
		Event eventObj = DBUtil.getLatestEvent();
		this.isEventSynched = getEventSynchStatus(eventObj);

		AMEventTransmitter nt;
		// Threads are numbered from 1, so a threadCount of 3 gives names ending in 1, 2 and 3.
		for(int i=1;i<=numOfThreads;i++)
		{
			nt = new AMEventTransmitter(this,i,this.urlString);
			processors.add(nt);
			nt.start();
		}
	}

	/**
	 * This method is used to check whether the event object sends to AdminServer or not..
	 * @param evtObj The event Object which need to be send to AdminServer.
	 * @return  <code> true </code> if the event Object is sends to AdminServer <code> false </code> if the event Object is not sends to AdminServer.
	 */
	public boolean getEventSynchStatus(Event evtObj){
		// The query carries the event's entity and time so the server can look that event up.
		String urlStr = "https://"+EnterpriseUtil.getAdminServerHost()+":"+EnterpriseUtil.getAdminServerPort()+urlString+"?operation=checkEventSynch&entity="+evtObj.getEntity()+"&ttime="+evtObj.getTime();  // No I18N
		ObjectInputStream ois = null ;
		String toRet = null;
		try {
			URL urlObj = new URL(urlStr);
			HttpURLConnection connectionObj = new HttpURLConnection(urlObj);
			connectionObj.setRequestMethod("POST");   // No I18N
			connectionObj.setDoInput(true);
			connectionObj.setUseCaches(false);
			connectionObj.setRequestProperty("Content-type", "application/octet-stream");   // No I18N


			// The reply is one serialized String; any other class in the stream makes the read
			// throw.
			ois = openStringStream(connectionObj.getInputStream());
			toRet =(String) ois.readObject();

		} catch (Exception ioe) {
			AMLog.debug("Error while checking the Event Synch status in Admin Server. \nError Message :"+ioe.getMessage()); // No I18N
			AMLog.fatal("Error while checking the Event Synch status in Admin Server",ioe);  // No I18N
		} finally {
			try{
				if(ois != null){
					ois.close();
				}
			}catch(IOException e){
				AMLog.debug("[ClassName:AMEventBuffer,MethodName:getEventStatus()] Error while closing the stream \n Error Message:"+e.getMessage());  // No I18N
			}
		}
		// After any failure toRet is still null, and parseBoolean(null) is false, so errors count
		// as not synced.
		return Boolean.parseBoolean(toRet);
	}

	/**
	 * resolveClass throws InvalidClassException for any class name other than java.lang.String,
	 * and every proxy class is refused.
	 */
	private static ObjectInputStream openStringStream(InputStream is) throws IOException
	{
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in response"); // No I18N
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in response"); // No I18N
			}
		};
	}

	public Properties getBufferProperties()
	{
		FileInputStream fis = null;
		Properties bufferProps = new Properties();
		// Resolves to the conf directory one level above the webnms.rootdir system property.
		String AMHome=System.getProperty("webnms.rootdir")+File.separator+".."+File.separator;  // No I18N
		try{
			fis=new FileInputStream(AMHome+"conf"+File.separator+"Fault.properties");  // No I18N
			bufferProps.load(fis);

		}catch(Exception iex){
			AMLog.debug("[ClassName:AMEventBuffer,MethodName:getBufferProperties()] Exception while reading the properties form the BufferProperties file. & "+iex.getMessage(),iex);  // No I18N
		}finally{
			try{
				if(fis != null)
					fis.close();
			}catch(Exception e){
				AMLog.debug("[ClassName:AMEventBuffer,MethodName:getBufferProperties()] Exception while closing FileInputStream while getting the properties from the BufferProperties file"+e.getMessage(),e);  // No I18N
			}
		}
		// If the file could not be read, this is empty, and callers fall back to their defaults.
		return bufferProps;
	}

	protected ConcurrentLinkedQueue<Object> getBuffer()
	{
		return this.buffer;
	}
	public void clearBuffer(){
		
		this.buffer.clear();
		this.tempQ.clear();
	}

	public synchronized boolean addObject(Object evtObj)
	{
		if(this.freezeQ)
		{
			return false;
		}
		// The check uses "greater than" before adding, so with qSize 500 and 500 events queued,
		// 500 > 500 is false and the queue reaches 501.
		if ( this.buffer.size()+this.tempQ.size()>this.qSize )
		{
			AMLog.debug("Buffer size exceeds the qSize configured");
			// A refused event is lost, so the buffer no longer counts as in step with the Admin
			// Server.
			this.isEventSynched = false;
			return false;
		}
		return this.buffer.add(evtObj);
	}

	public synchronized Object getObject()
	{
		if ( this.freezeQ )
		{
			return null;
		}
		else if (this.tempQ.size() > 0 )
		{
			// Retried events are served before new ones.
			return this.tempQ.remove(0);
		}
		else if (this.isEmpty())
		{
			return null;
		}
		return  this.buffer.poll();
	}

	public void close()
	{
		this.freezeQ = true;
		// Each transmitter is closed and removed until the list is empty.
		while( processors.size() > 0 )
		{
			AMEventTransmitter nt = processors.elementAt(0);
			try{
			nt.close();
			processors.remove(nt);
			}
			catch(Exception ignore)
			{
				// Ignore
			}

		}
		this.buffer.clear();
	}

	public synchronized boolean isEmpty()
	{
		return this.buffer.isEmpty() && this.tempQ.isEmpty();
	}

	/**
	 * Locks tempQ as well as the buffer for the add and the sort.
	 */
	public synchronized void pushIntoQueue(Object obj){
		synchronized (this.tempQ) {
			this.tempQ.add(obj);
			if(this.numOfThreads > 1){
				sortEvents();
			}
		}
	}

	/**
	 * AMEventSorter compares by event time only; Collections.sort is stable, so equal times keep
	 * their insertion order.
	 */
	private void sortEvents(){
		AMEventSorter eventSorter = new AMEventSorter();
		Collections.sort(this.tempQ, eventSorter);
	}
}
