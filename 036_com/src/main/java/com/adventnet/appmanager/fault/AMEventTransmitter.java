/*
 * A worker thread that takes events from the shared AMEventBuffer and posts each one, as a JSON
 * form field, to the Admin Server's event servlet. Each thread builds the full https URL once from
 * the configured host and port. While the buffer is empty or the server is marked down, it sleeps
 * in 100 ms steps; otherwise it drains the buffer event by event. The server's String reply, read
 * as a boolean, decides whether the event counts as synced. A false reply, a disabled admin sync
 * or a send error puts the event back through pushIntoQueue for a later try, and I/O errors also
 * record the server as down through EnterpriseUtil.setAdminServerStatus.
 */
package com.adventnet.appmanager.fault;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.NVPair;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ConnectException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONObject;

public class AMEventTransmitter extends Thread {
  AMEventBuffer eventBuffer=null;
  /**
   * A cached "Admin Server is up" flag, reloaded from EnterpriseUtil before each drain pass and
   * after each send.
   */
  boolean running=false;

  /**
   * The default relative path. The constructor replaces it with urlString when that is non-null,
   * and init then prefixes the scheme, host and port.
   */
  private String servletUrl = "/servlet/SyncEventServlet";

  public AMEventTransmitter(AMEventBuffer buff,int count,String urlString)
  {
    super("AMEventTransmitter"+" - "+count);
    this.eventBuffer = buff;
    if(urlString != null){
    this.servletUrl = urlString;
    }
    init();
  }
  private void init()
  {
	String adminServerHost = EnterpriseUtil.getAdminServerHost();
	int adminServerPort;
	try
	{
		// A port that does not parse, such as "abc", falls back to 8443.
		adminServerPort =  Integer.parseInt(EnterpriseUtil.getAdminServerPort());
	}
	catch (NumberFormatException nfe)
	{
		adminServerPort = 8443;	
	}
	
	this.servletUrl="https://"+adminServerHost+":"+adminServerPort+this.servletUrl;// No I18N
        this.running = EnterpriseUtil.isAdminServerRunning();
  }

  private HttpURLConnection getConnection(String urlServlet) throws IOException
  {
    URL urlObject = new URL(urlServlet);
    HttpURLConnection connectionObj = new HttpURLConnection(urlObject);
    connectionObj.setDoOutput(true);
	connectionObj.setDoInput(true);
	connectionObj.setUseCaches(false);
    connectionObj.setRequestProperty("Content-type", "application/octet-stream");   // No I18N
	connectionObj.setAllowUserInteraction(false);
    return connectionObj;
  }

  public void run()
  {
	  Event eventObj = null;
      AMLog.info("####### Starting "+this.getName()+" THREAD #########");   //No I18N

        // The thread ends when an interrupt lands during the sleep (the catch returns) or is still
        // pending when a pass finishes.
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                if (this.eventBuffer.isEmpty() || !this.running)
                {
                    // Sleeps when both queues are empty or the Admin Server was last reported as
                    // not running. close() interrupts the sleep.
                    Thread.sleep(100);
                }
            }
            catch (InterruptedException ie)
            {
                return;
            }

            // The status is reloaded each pass, whether or not the thread slept.
            this.running = EnterpriseUtil.isAdminServerRunning();
            // The pass keeps going while pushing is enabled, the server is up and getObject
            // returns an event; getObject returns null when frozen or when both queues are empty.
            while (this.eventBuffer.isPushModelSynchingEnabled() && this.running && ((eventObj = (Event)this.eventBuffer.getObject()) != null))
            {
            	String entity = eventObj.getEntity();
                // The attribute ID is the text after the first underscore, so "12_345" gives
                // "345". An entity with no underscore gives indexOf -1, which yields the whole
                // string.
                String attributeID = entity.substring(entity.indexOf("_")+1, entity.length());
                // getObject has already removed the event, and the break also ends this pass, so
                // remaining events wait for the next outer iteration.
                if (Constants.categoryBasedAttributeIDs.contains(attributeID))
			{
                    // Events of category based attributes are dropped instead of being sent
                    break;
                }
        	    
        	  // With admin sync disabled, the event goes back to the retry list and the pass ends,
        	  // so it is offered again on a later pass.
        	  if(!EnterpriseUtil.isAdminSyncEnabled())
        	  {
        		  eventBuffer.pushIntoQueue(eventObj);
        		  eventBuffer.setEventSynchedInAdminServer(false);
        		  break;
        	  }
                ObjectInputStream in = null;
                try
                {
        	    // Every event property is copied into the JSON object as a key and its getProperty
        	    // value.
        	    JSONObject jsObj = new JSONObject();
        	    Properties prop = eventObj.getProperties();
        	    Enumeration enu = prop.keys();
        	    while(enu.hasMoreElements()){
        		String key = (String)enu.nextElement();
        		String value = prop.getProperty(key);
        		jsObj.put(key, value);
        	    }
        	    // The whole event travels as a single form field named eventParams.
        	    NVPair[] form_data = new NVPair[1];
		    form_data[0] = new NVPair("eventParams", jsObj.toString());
		    AMLog.info("Sending Event Object to Admin Server with entity="+eventObj.getEntity());
        	    URL urlObject = new URL(servletUrl);
        	    HTTPConnection conn = new HTTPConnection(urlObject);
        	    // Posts to the path and query of the servlet URL on the connection opened to that
        	    // URL's host and port.
        	    HTTPResponse rep = conn.Post(urlObject.getFile(), form_data);
                in = openStringStream(rep.getInputStream());
                String resultStr = (String)in.readObject();
                boolean result = Boolean.parseBoolean(resultStr);
                  // A false reply means the server did not take the event, so it is marked
                  // unsynced and queued again.
                  if(!result){
                	this.eventBuffer.setEventSynchedInAdminServer(false);
                      this.eventBuffer.pushIntoQueue(eventObj);
                  }
                  else{
                	this.eventBuffer.setEventSynchedInAdminServer(true);
                	AMLog.info("Event Object with entity "+eventObj.getEntity()+" added successfully in the Admin Server");  //No I18N
                  }
                  if (in != null)
                  {
                      in.close();
                  }
                  // Any readable reply, true or false, proves the server is reachable.
                  this.running = true;
                  EnterpriseUtil.setAdminServerStatus(this.running);
                  AMLog.info("Event Object send successfully with entity="+eventObj.getEntity()); // No I18N
                }
                catch (Exception ioe)
                {
                    AMLog.debug("[ClassName:AMEventTransmitter,MethodName:run()] Error while sending the Event Object with entity "+eventObj.getEntity()+" to the AdminServer"+"\n Error Message :"+ioe.getMessage());  // No I18N
                    // Connection problems mark the Admin Server as not running
                    if ((ioe instanceof ConnectException) || (ioe instanceof IOException))
                    {
                        this.running = false;
                        EnterpriseUtil.setAdminServerStatus(this.running);
                    }
                    // The failed event is retried on a later pass, ahead of new events.
                    this.eventBuffer.pushIntoQueue(eventObj);
                }
                finally
                {
		  // Closes the stream on the error paths, where the try block never reached its own close.
		  if (in != null)
                  {
                      try
                      {
                          in.close();
                      }
                      catch (Exception e)
                      {
                      }
                  }
		}
	     }
        }
  }

  /**
   * Writes the event as one serialized object on the connection's output stream; for a null event,
   * only the stream header is sent. The stream is closed in every case, and errors are passed on
   * to the caller.
   */
  private void sendEventObjectToAdminServer(HttpURLConnection connection,Event eventObj) throws IOException
  {
    ObjectOutputStream out = null;
    try
    {
      out = new ObjectOutputStream(connection.getOutputStream());
      if(eventObj != null)
      {
        out.writeObject(eventObj);
      }
      out.flush();
    }
    catch (IOException io)
    {
      throw io;
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
  }

  /**
   * Reads a single String reply. A missing reply or any text other than "true" gives false, and
   * read errors reach the caller after the stream is closed.
   */
  private boolean getResponseFromAdminServer(HttpURLConnection connection) throws Exception
  {
      ObjectInputStream in = null;
      String result = null;

      try
      {
          in = openStringStream(connection.getInputStream());
          result = (String)in.readObject();
      }
      catch (Exception e)
      {
          throw e;
      }
      finally
      {
          if (in != null)
          {
              in.close();
          }
      }
      return Boolean.parseBoolean(result);
  }

  /**
   * resolveClass accepts only java.lang.String, and proxy classes are always refused, so any other
   * object in a reply fails the read.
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

  /**
   * Clears running and interrupts the thread. A sleeping thread returns at once; otherwise the
   * pending interrupt flag stops the outer loop after the current pass.
   */
  public void close()
  {
	  this.running = false;
	  try{
    this.interrupt();
	  }
	  catch(Exception ignore)
	  {
		  // Ignore
	  }
  }
}
