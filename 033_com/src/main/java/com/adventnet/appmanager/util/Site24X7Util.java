/*
 * Pulls monitor status and configuration for one integrated-product id from a remote monitoring
 * service's JSON API. It caches the parsed monitors in static maps on DBUtil, applies their health
 * to the local resources associated with them, deletes local resources whose remote monitor has
 * gone, and can create and associate new ones. fetchSite24x7data drives the flow:
 * processSite24x7URL fetches each endpoint through validateSite24x7APIKey and getURLResponse,
 * records the outcome with statusUpdate, and hands every monitor object to parseSite24x7Monitors.
 * Deletion goes through deleteExtDeviceMonitors, which clears the same DBUtil maps, so those maps
 * are the state shared by every step.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.json.JSONUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.me.apm.server.audit.AuditUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Has no fields; every method is static, and shared state lives in DBUtil's static maps and the
 * database.
 */
public final class Site24X7Util
{
	
	/**
	 * Returns whether the remote data was fetched; the later sync and import steps only print
	 * their exceptions. On a full update the three endpoints are read in order and merged into one
	 * entry per monitor id, but only a currentstatus failure stops early, so processSts ends as
	 * the result of the configdetails call. A partial update reads currentstatus alone, so fields
	 * that only the other endpoints supply stay as they were in the cache.
	 */
	public static boolean fetchSite24x7data(boolean fullUpdate,String apiKey,int pid,boolean autoSync,boolean impMonitors)
	{
		boolean processSts=true;
		try
		{
			if(fullUpdate)
			{
				// removing the previous data
				if(DBUtil.site24x7monList.containsKey(pid+""))
				{
					DBUtil.site24x7monList.remove(pid+"");
				}
				processSts=processSite24x7URL(pid,"https://www.talrazo.com/api/json2/currentstatus?apikey="+apiKey);
				if(!processSts)
				{
					return processSts;
				}
				processSts=processSite24x7URL(pid,"https://www.talrazo.com/api/json2/listmonitors?apikey="+apiKey);
				processSts=processSite24x7URL(pid,"https://www.talrazo.com/api/json2/configdetails?apikey="+apiKey);
			}
			else
			{
				processSts=processSite24x7URL(pid,"https://www.talrazo.com/api/json2/currentstatus?apikey="+apiKey);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		try
		{
			if(processSts)
			{
				// Collects local resource ids as comma-terminated text such as "101,102,", the
				// form deleteExtDeviceMonitors expects.
				StringBuilder monIds=new StringBuilder();
				// loading the associated monitors
				DBUtil.loadassoExternalMonitors();
				HashMap<String,HashMap> s24x7monList=new HashMap<String,HashMap>();
				if(DBUtil.site24x7monList.containsKey(pid+""))
				{
					s24x7monList=DBUtil.site24x7monList.get(pid+"");
				}
				if(DBUtil.assoExternalMonitors!=null)
				{
					if(DBUtil.assoExternalMonitors.containsKey(pid+""))
					{
						try
						{
							// Keys are remote monitor ids, matched against s24x7monList, and
							// values are local resource ids held as strings.
							HashMap addedList=DBUtil.assoExternalMonitors.get(pid+"");
							Iterator itr=addedList.keySet().iterator();
							while(itr.hasNext())
							{
								String key = (String)itr.next();
								String resId=(String)addedList.get(key);
								String troubleMsg="";
								String dispName = null;
								int respTime = -1;
								// Fallback report link, kept when the cached monitor has no
								// rtreport field.
								String reportURL="http://www.talrazo.com/";
								if(s24x7monList.containsKey(key))
								{
									HashMap parseInfo=s24x7monList.get(key);
									// The remote monitor type is prefixed to form the local type
									// name whose attribute table supplies HEALTHATTRID.
									String type="Site24x7-"+(String)parseInfo.get("monitortype");
									dispName=(String)parseInfo.get("displayname");
									String message=(String)parseInfo.get("status");
									Hashtable attributeTable=ExtProdUtil.addAMAttributesTable(type);

									int attriID=(Integer)attributeTable.get("HEALTHATTRID");
									if(parseInfo.containsKey("errRsn0"))
									{
										troubleMsg=(String)parseInfo.get("errRsn0");
									}
									if(parseInfo.containsKey("responsetime"))
									{
										// respTime stays -1 when the monitor reported no
										// responsetime.
										respTime=DBUtil.parseResponseTime((String)parseInfo.get("responsetime"));
									}
									if(parseInfo.containsKey("rtreport"))
									{
										reportURL=(String)parseInfo.get("rtreport");
									}
									ExtProdUtil.applyRCAForSite24x7Monitors(Integer.parseInt(resId),attriID,System.currentTimeMillis(),message,dispName,troubleMsg,respTime);
									
									if(fullUpdate)
									{
										// Display name and report link are written to the database
										// only on full updates.
										updateSite24x7DisplayName(resId,dispName,reportURL);
									}
								}
								else
								{
									monIds.append(resId).append(",");
									// no longer present in Site24x7, so it has to be deleted.
								}
							
							}
							// Runs with productID null, so only the vanished monitors are deleted
							// and the integration row is kept; an empty builder deletes nothing.
							deleteExtDeviceMonitors(monIds,null);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
					}
				}
			}

			// Shared by auto sync and manual import, so both together add at most 150 monitors per
			// call.
			int count=0;
			// auto sync monitors
			try
			{
				if(autoSync && processSts)
				{
					HashMap mgList=DBUtil.monitorGroupList(true);
					HashMap urlmgList=DBUtil.urlmonitorGroupList();
					HashMap<String,HashMap> s24x7monList=new HashMap<String,HashMap>();
					if(DBUtil.site24x7monList.containsKey(pid+""))
					{
						s24x7monList=DBUtil.site24x7monList.get(pid+"");
					}
					Iterator itr1=s24x7monList.keySet().iterator();
					int childid=-1;
					while(itr1.hasNext())
					{
						String key = (String)itr1.next();
						HashMap monDetail = s24x7monList.get(key);
						// A monitor whose group name matches a local monitor group gets a new
						// child group under it. mgname was lowercased in parseSite24x7Monitors, so
						// the lookup depends on mgList keys using the same case.
						if(monDetail.containsKey("mgname") && (String)monDetail.get("mgname") != null && mgList.containsKey((String)monDetail.get("mgname")))
						{
							int parentid=Integer.parseInt((String)mgList.get((String)monDetail.get("mgname")));
							// A result of -1 means no group was created, and the monitor is then
							// skipped without being counted.
							childid=MGUtil.createSite24x7Group(parentid);
							if(childid!=-1)
							{
								ExtProdUtil.addAndAssociateSite24x7Monitors(key,childid+"");
								count++;
							}
						}
						else
						{
							// Otherwise the lowercased display name is matched against URL monitor
							// groups, and MAINGROUP wins over SUBGROUP. A monitor with no
							// displayname throws here, and the catch below ends the whole auto
							// sync pass.
							if(urlmgList.containsKey(((String)monDetail.get("displayname")).toLowerCase()))
							{
								HashMap matchList=(HashMap)urlmgList.get(((String)monDetail.get("displayname")).toLowerCase());
								if(matchList.containsKey("MAINGROUP"))
								{
									childid=Integer.parseInt((String)matchList.get("MAINGROUP"));
								}
								else
								{
									childid=Integer.parseInt((String)matchList.get("SUBGROUP"));
								}
								childid=MGUtil.createSite24x7Group(childid);
								if(childid!=-1)
								{
									ExtProdUtil.addAndAssociateSite24x7Monitors(key,childid+"");
									count++;
								}
							}
						}
					}
				}
				// Runs even when autoSync is false, so the association map reflects any monitors
				// added above before the import step.
				DBUtil.loadassoExternalMonitors();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// import monitors manually by users
			try
			{
				// Imports every cached monitor without any group matching until the shared count
				// reaches 150; for example, 40 auto-synced monitors leave room for 110 more.
				if(processSts && impMonitors)
				{
					HashMap<String,HashMap> s24x7monList=new HashMap<String,HashMap>();
					if(DBUtil.site24x7monList.containsKey(pid+""))
					{
						s24x7monList=DBUtil.site24x7monList.get(pid+"");
					}
					Iterator itr1=s24x7monList.keySet().iterator();
					while(itr1.hasNext() && count<150)
					{
						String key = (String)itr1.next();
						ExtProdUtil.addAndAssociateSite24x7Monitors(key,null);
						count++;
						if(count==150)
						{
							break;
						}
					}
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		catch(Exception es)
		{
			es.printStackTrace();
		}
		
		return processSts;
	}
	
	/**
	 * Makes two independent updates, each in its own try, so a failed display name update does not
	 * stop the report link update. Each update is also written as a literal SQL string to
	 * EnterpriseUtil.addUpdateQueryToFile with single quotes doubled; for example, it's becomes
	 * 'it''s'.
	 */
	public static void updateSite24x7DisplayName(String resId,String dspName,String reportURL)
	{
		PreparedStatement ps=null;
		try
		{
			long resourceId=Long.parseLong(resId.trim());
			ps=AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=? where RESOURCEID=?");
			// String.valueOf turns a null name into the text "null", and the literal query below
			// also writes 'null', so both paths store the same value.
			ps.setString(1,String.valueOf(dspName));
			ps.setLong(2,resourceId);
			ps.executeUpdate();
			String query="update AM_ManagedObject set DISPLAYNAME='"+(dspName==null?null:dspName.replace("'","''"))+"' where RESOURCEID="+resourceId;
			EnterpriseUtil.addUpdateQueryToFile(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		PreparedStatement ps2=null;
		try
		{
			long resourceId=Long.parseLong(resId.trim());
			ps2=AMConnectionPool.getPreparedStatement("update AM_AssociatedExternalMonitors set REPORTLINK=? where RESID=?");
			ps2.setString(1,String.valueOf(reportURL));
			ps2.setLong(2,resourceId);
			ps2.executeUpdate();
			String query="update AM_AssociatedExternalMonitors set REPORTLINK='"+(reportURL==null?null:reportURL.replace("'","''"))+"' where RESID="+resourceId;
			EnterpriseUtil.addUpdateQueryToFile(query);
			// DBUtil.resNamemapping maps a resource id to its report link; removeDataFromCache
			// drops the entry again on deletion.
			DBUtil.resNamemapping.put(resId+"",reportURL);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}
	
	/**
	 * Stores "NONE" when errmsg is null, which marks the last collection as error-free, and stamps
	 * LASTDC with the current time in milliseconds.
	 */
	public static void statusUpdate(int pid,String errmsg)
	{
		String errMsg="NONE";
		PreparedStatement ps=null;
		try
		{
			if(errmsg!=null)
			{
				errMsg=errmsg;
			}
			ps=AMConnectionPool.getPreparedStatement("update AM_INTEGRATEDPRODUCTS set ERRORMESSAGE=?,LASTDC=? where ID=?");
			ps.setString(1,errMsg);
			ps.setLong(2,System.currentTimeMillis());
			ps.setLong(3,pid);
			ps.executeUpdate();
		}
		catch(Exception ie)
		{
			ie.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns false when the fetch fails or any top-level object holds an error entry, and true
	 * otherwise, even when the body cannot be parsed. Accepted layouts are a top-level "group"
	 * (one object or an array) whose "monitor" is an object or array, or a top-level "monitor"
	 * (object or array). Each monitor table gets a "pid" entry before it is merged into the cache.
	 */
	public static boolean processSite24x7URL(int pid,String requestUrl)
	{
		String line=null;
		try
		{
			HashMap detailMap=validateSite24x7APIKey(requestUrl);
			// validateSite24x7APIKey returns an empty map when it throws, so no status is recorded
			// in that case.
			if(!detailMap.containsKey("status"))
			{
				return false;
			}
			boolean status=(Boolean)detailMap.get("status");
			if(!status)
			{
				statusUpdate(pid,(String)detailMap.get("message"));
				return false;
			}
			line=(String)detailMap.get("response");
			// A successful fetch resets the stored error message to "NONE".
			statusUpdate(pid,null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		Hashtable mDetails=new Hashtable();
		try
		{
			if(line!=null)
			{
				// If parsing fails, mDetails stays empty, the loop is skipped and the method still
				// returns true.
				mDetails = (Hashtable)JSONUtil.getObject(line);
			}
		}
		catch(Exception er)
		{
			er.printStackTrace();
		}
			
		Hashtable monDetail=null;
		String key=null;
		Enumeration e1=mDetails.keys();
		while (e1.hasMoreElements()) {
			 
			try
			{
				key = (String) e1.nextElement();
				monDetail=new Hashtable();
				// A non-array value is cast to Hashtable; a plain scalar value throws
				// ClassCastException, which the per-key catch prints before moving to the next
				// key.
				if(!(mDetails.get(key) instanceof ArrayList))
				{
					monDetail=(Hashtable)mDetails.get(key);
					if(monDetail.containsKey("error"))
					{
						// Returns at once, leaving the remaining keys unread; monitors already
						// merged for this pid stay in the cache.
						return false;
					}
					String status=null;
					if(monDetail.containsKey("status"))
					{
						//site24x7 users
						status=(String)monDetail.get("status");
					}
					// site24x7 device
					if(key.equals("group"))
					{	
						// The group's status and name go to parseSite24x7Monitors so each of its
						// monitors records mgname and mgstatus for auto sync.
						if((monDetail.get("monitor") instanceof ArrayList))
						{
							//site24x7 user for multi monitors
							for(int i=0;i<(((ArrayList)monDetail.get("monitor")).size());i++)
							{
								Hashtable mDetail=(Hashtable)(((ArrayList)monDetail.get("monitor")).get(i));
								mDetail.put("pid",pid+"");
								parseSite24x7Monitors(mDetail,status,(String)monDetail.get("name"),pid+"");
							}
						}
						else
						{
							Hashtable pTable=(Hashtable)monDetail.get("monitor");
							pTable.put("pid",pid+"");
							parseSite24x7Monitors(pTable,status,(String)monDetail.get("name"),pid+"");
						}

					}
					else if (key.equals("monitor"))
					{
						// Site 24x7 devices for single monitors
						monDetail.put("pid",pid+"");
						// Monitors outside any group pass null group data, so no mgname is stored
						// and auto sync can only match them by display name.
						parseSite24x7Monitors(monDetail,null,null,pid+"");
					}
				}
				else
				{
					// can be site24x7 user with multiple monitors array
					if(key.equals("group") && (mDetails.get(key) instanceof ArrayList))
					{
						// Handles an array of groups; each group's monitor value may be a single
						// table or an array, and any other type is skipped.
						for(int i=0;i<(((ArrayList)mDetails.get(key)).size());i++)
						{
							monDetail=(Hashtable)(((ArrayList)mDetails.get(key)).get(i));
							String status=null;
							if(monDetail.containsKey("status"))
							{
								status=(String)monDetail.get("status");
							}
							if((monDetail.get("monitor") instanceof Hashtable))
							{
								Hashtable pTable=(Hashtable)monDetail.get("monitor");
								pTable.put("pid",pid+"");
								parseSite24x7Monitors(pTable,status,(String)monDetail.get("name"),pid+"");
							}
							else if((monDetail.get("monitor") instanceof ArrayList))
							{
								ArrayList monLists=(ArrayList)monDetail.get("monitor");
								for(int j=0;j<(monLists.size());j++)
								{
									Hashtable pTable=(Hashtable)monLists.get(j);
									pTable.put("pid",pid+"");
									parseSite24x7Monitors(pTable,status,(String)monDetail.get("name"),pid+"");
								}
							}
						}
					}
					else if (key.equals("monitor") && (mDetails.get(key) instanceof ArrayList))
					{
						// Site 24x7 user with multiple monitors array
						for(int i=0;i<(((ArrayList)mDetails.get(key)).size());i++)
						{
							monDetail=(Hashtable)(((ArrayList)mDetails.get(key)).get(i));
							monDetail.put("pid",pid+"");
							parseSite24x7Monitors(monDetail,null,null,pid+"");
						}
					}
				}
				
				// other keys hold a summary of the monitors and are ignored
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
        }
		
		return true;
	}
	
	/**
	 * Copies each field of one monitor into DBUtil.site24x7monList[pid][monitorid] as a String.
	 * Boolean values and the listed keys are skipped, including monitorid itself, which is used
	 * only as the key. A non-String value, such as a nested table, throws ClassCastException in
	 * the copy, and the per-field catch drops just that field.
	 */
	public static void parseSite24x7Monitors(Hashtable monDetail,String mgStatus,String mgName,String pid)
	{
		try
		{
			String key5="";
			Enumeration e2=monDetail.keys();
			while(e2.hasMoreElements())
			{
				try
				{
					key5=(String)e2.nextElement();
					if(monDetail.get(key5) instanceof Boolean)
					{
						continue;
					}
					if(key5.equals("downReason") || key5.equals("QueryString") || key5.equals("secondarylocations") || key5.equals("contacts") || key5.equals("primarylocation") || key5.equals("locationfailures") || key5.equals("monitorid") || key5.equals("availabilityreport") || key5.equals("pollinterval") || key5.equals("timeout"))
					{
						continue;
					}

					// The cached map is read again for every field because the first copied field
					// is what creates the entry for this pid.
					HashMap<String,HashMap> s24x7monList=new HashMap<String,HashMap>();
					if(DBUtil.site24x7monList.containsKey(pid+""))
					{
						s24x7monList=DBUtil.site24x7monList.get(pid+"");
					}
					// for multiple GET call
					if(s24x7monList.containsKey((String)monDetail.get("monitorid")))
					{
						HashMap monDetails=s24x7monList.get((String)monDetail.get("monitorid"));
						if(mgStatus!=null && mgName!=null)
						{
							monDetails.put("mgname",mgName.toLowerCase());
							monDetails.put("mgstatus",mgStatus);
						}
						monDetails.put(key5,(String)monDetail.get(key5));
						s24x7monList.put((String)monDetail.get("monitorid"),monDetails);
						DBUtil.site24x7monList.put(pid+"",s24x7monList);
					}
					else
					{
						HashMap<String,String> monDetailsn=new HashMap<String,String>();
						monDetailsn.put(key5,(String)monDetail.get(key5));
						if(mgStatus!=null && mgName!=null)
						{
							monDetailsn.put("mgname",mgName.toLowerCase());
							monDetailsn.put("mgstatus",mgStatus);
						}
						s24x7monList.put((String)monDetail.get("monitorid"),monDetailsn);
						DBUtil.site24x7monList.put(pid+"",s24x7monList);
						// The reverse mapping from monitor id to pid is recorded only when the
						// entry is first created; removeDataFromCache uses it to find the owning
						// pid.
						DBUtil.site24x7monListMapping.put((String)monDetail.get("monitorid"),pid+"");
					}
				}
				catch(Exception ep)
				{
					ep.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes a whole integration. It collects every associated RESID, reads the account name and
	 * OAuth flag, deletes the monitors and the AM_INTEGRATEDPRODUCTS row through
	 * deleteExtDeviceMonitors, drops the OAuth mapping when flagged, and writes an audit entry. If
	 * the id query fails, monIds stays empty and only the integration row is removed.
	 */
	public static void deleteExtDevice(String productID)
	{
		ResultSet rs=null;
		StringBuilder monIds = new StringBuilder();
		String Query = "select RESID from AM_AssociatedExternalMonitors where PRODUCTID = ?";
		boolean isOAuth = false;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(Query);
			ps.setLong(1, Long.parseLong(productID));
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				monIds.append(rs.getString("RESID")).append(",");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	
		String displayName="";
		try {
		Query = "SELECT USERNAME,IS_REMOTE AS IS_OAUTH FROM AM_INTEGRATEDPRODUCTS WHERE ID = ?";
		ps = AMConnectionPool.getPreparedStatement(Query);
		ps.setLong(1, Long.parseLong(productID));
		rs = AMConnectionPool.executeQuery(ps);
		if(rs.next()) {
			displayName = rs.getString("USERNAME");
			// IS_REMOTE is aliased to IS_OAUTH, and only the text "true" in any case counts as
			// OAuth.
			isOAuth = "true".equalsIgnoreCase(rs.getString("IS_OAUTH"));
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Site24x7Util.deleteExtDevice() Exception while fetching display name for Site24x7 account with product id="+productID+" Exception :"+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		deleteExtDeviceMonitors(monIds,productID);
			
		if (isOAuth) {
			// The mapping key is the integration constant followed by the numeric product id.
			OAuthProviderUtil.deleteOAuthMappingtoResource(Constants.SITE24X7_INTEGRATION + Long.parseLong(productID));
		}
		
		AuditUtil au = new AuditUtil();
		// The audit message uses USERNAME as the account's display name; it stays empty if the
		// lookup failed.
		au.addChangestoAudit(131, 0L,
				"am.webclient.addonDeletion.audit.Site24x7.message",
				new String[] { displayName }, System.currentTimeMillis());
	}

	/**
	 * Takes comma-terminated resource ids and deletes their rows across the monitoring tables and
	 * caches; a non-null productID also removes that integration's cached maps and its
	 * AM_INTEGRATEDPRODUCTS row. The order matters: parent groups, resource names and alert
	 * entities are read before the batched deletes run, and group health is recomputed afterwards.
	 */
	public static void deleteExtDeviceMonitors(StringBuilder monIds,String productID)
	{
		ResultSet rs=null;
		String idsToBeDeleted = null;
		Statement stmt=null;
		try
		{
			if(monIds.length() != 0)
			{
				
				// Strips the trailing comma, so "101,102," becomes "101,102".
				idsToBeDeleted=monIds.substring(0, monIds.length()-1);
				for(String id : idsToBeDeleted.split(","))
				{
					// Parsing each id makes non-numeric text throw before any id is placed in the
					// SQL strings below; the outer catch then skips the rest of the method,
					// including removal of the integration row.
					Long.parseLong(id.trim());
				}
				try
				{
					stmt = AMConnectionPool.getConnection().createStatement();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				AMLog.debug("Site24x7 idsToBeDeleted > " + idsToBeDeleted);
				String[] resIDs = idsToBeDeleted.split(",");
				
				// Parent group ids are gathered before the AM_RCAMAPPER rows are deleted so those
				// groups can recompute their health afterwards.
				HashSet<String> mgIds=new HashSet<String>();
				try
				{
					for(String resourceid : resIDs)
					{
						// On an admin server only ids below EnterpriseUtil.RANGE are looked up for
						// parent groups; removeDataFromCache still runs for every id.
						if(!EnterpriseUtil.isAdminServer()||(EnterpriseUtil.isAdminServer() && Integer.parseInt(resourceid) < EnterpriseUtil.RANGE))
						{
							String Query="select PARENTRESOURCEID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resourceid+" and AM_RCAMAPPER.PARENTRESOURCEID !="+resourceid+"";
							try
							{
								rs=AMConnectionPool.executeQueryStmt(Query);
								while(rs.next())
								{
									mgIds.add(rs.getString("PARENTRESOURCEID"));
								}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
							finally
							{
								AMConnectionPool.closeStatement(rs);
							}
						}

						removeDataFromCache(resourceid);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(rs);
				}
				try
				{
					// Alert entities are evicted from the fault cache while their rows still
					// exist, because the batch below deletes them.
					rs=AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE IN ("+idsToBeDeleted+ ")");
					while(rs.next()){
						FaultUtil.deleteEventFromCache(rs.getString(1));
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(rs);
				}
				// The deletes are only queued here and run together at executeBatch, after the
				// cache and enterprise steps.
				stmt.addBatch("delete from AM_UnManagedNodes where RESID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from Event where SOURCE in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from Alert where SOURCE in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID in ("+idsToBeDeleted+") OR CHILDRESOURCEID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID in ("+idsToBeDeleted+")");		
				stmt.addBatch("delete from AM_ManagedObject where RESOURCEID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_ManagedObjectData where RESID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_ManagedObjectHistoryData where RESID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_MinMaxAvgData where RESID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_MO_DowntimeData where RESID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID in ("+idsToBeDeleted+")");
				stmt.addBatch("delete from AM_AssociatedExternalMonitors where RESID in ("+idsToBeDeleted+")");

				// Clears the product's account entry, its associations, its cached monitors and
				// the reverse mapping for each of its monitor ids.
				if(productID!=null)
				{
					// removing from hashmap
					if(DBUtil.site24x7Accounts.containsKey(productID))
					{
						DBUtil.site24x7Accounts.remove(productID);
					}
					if(DBUtil.assoExternalMonitors.containsKey(productID))
					{
						DBUtil.assoExternalMonitors.remove(productID);
					}
					if(DBUtil.site24x7monList.containsKey(productID))
					{
						try
						{
							HashMap delMap=DBUtil.site24x7monList.get(productID);
							Iterator it=delMap.keySet().iterator();
							while(it.hasNext())
							{
								String key=(String)it.next();
								DBUtil.site24x7monListMapping.remove(key);
							}
							DBUtil.site24x7monList.remove(productID);
						}
						catch(Exception er)
						{
							er.printStackTrace();
						}
					}
				}
				String deleteQuery="delete from AM_AssociatedExternalMonitors where RESID in ("+idsToBeDeleted+")";
				// Only the AM_AssociatedExternalMonitors delete is written to the update-query
				// file.
				EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
				for (String resourceId: resIDs) 
				{
					AMCacheHandler.removeThresholdConfigurationForResourceId(resourceId);
				}
				if(EnterpriseUtil.isManagedServer())
				{
					EnterpriseUtil.handleDeletionInAAM(resIDs);
				}
				try
				{
					stmt.executeBatch();
					stmt.clearBatch();
					stmt.close();
					String[] resIdList=idsToBeDeleted.split(",");
					if(resIdList != null)
					{
						for(String resourceId: resIdList)
						{
							// Anomaly data is removed per id only after the batch succeeds; if the
							// batch throws, this loop is skipped.
							AnomalyAPIImpl.getInstance().deleteAnomaly(Long.valueOf(Long.parseLong(resourceId)));
						}
					}
					
				}
				catch(Exception e)
				{
					AMLog.debug("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
					e.printStackTrace();
				}
				try
				{
					
					// to reflect the deletion
					for(String haid:mgIds)
					{
						// Each former parent group recomputes its health now that its child rows
						// are gone.
						ExtProdUtil.callApplyRCAForThisMG(haid);
					}
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
				finally
				{
					try
					{
						if(stmt != null)
						{
							stmt.close();
							AMConnectionPool.closeStatement(rs);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// Runs even when monIds is empty, so deleteExtDevice removes an integration that has
			// no monitors.
			if(productID!=null)
			{
				// removing the integration entry
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement("delete from AM_INTEGRATEDPRODUCTS where ID=?");
					ps.setLong(1, Long.parseLong(productID));
					ps.executeUpdate();
					if(DBUtil.site24x7Accounts.containsKey(productID))
					{
						DBUtil.site24x7Accounts.remove(productID);
					}

				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("Site24x7Util.deleteExtDeviceMonitors() | Exception while deleting Site24x7 Integration due to "+e.getMessage());
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}
		
	/**
	 * Removes one resource from the in-memory maps. RESOURCENAME is used as the remote monitor id
	 * in site24x7monListMapping and assoExternalMonitors, so this must run while the
	 * AM_ManagedObject row still exists, which holds because the batch in deleteExtDeviceMonitors
	 * executes later.
	 */
	public static void removeDataFromCache(String resourceid)
	{
		String resName=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try
		{
			if(DBUtil.resNamemapping.containsKey(resourceid))
			{
				DBUtil.resNamemapping.remove(resourceid);
			}
			 ps=AMConnectionPool.getPreparedStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");
			 ps.setLong(1,AMSecurityUtil.parseLong(resourceid.trim()));
			 rs=AMConnectionPool.executeQuery(ps);
			 if(rs.next())
			 {
				resName=rs.getString("RESOURCENAME");
			 }
			 String pid=null;
			 if(resName!=null && DBUtil.site24x7monListMapping.containsKey(resName))
			 {
				pid=DBUtil.site24x7monListMapping.get(resName);
				DBUtil.site24x7monListMapping.remove(resName);	
			 }
			 if(pid!=null && resName!=null && DBUtil.assoExternalMonitors.containsKey(pid))
			 {
				DBUtil.assoExternalMonitors.get(pid).remove(resName);
			 }
			 
		}
		catch(Exception q)
		{
			q.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}
	/**
	 * Returns status, message and response. A 200 body containing both "error" and "Specified
	 * apikey" is reported as a wrong API key, and any other non-200 code as not reachable. If
	 * anything throws, for example a null response body, the map is returned empty, and callers
	 * treat a missing status as failure.
	 */
	public static HashMap validateSite24x7APIKey(String url)
	{
		HashMap stausDetail=new HashMap();
		String msg = FormatUtil.getString("Success");
		boolean status=true;
		try
		{
			HashMap details=getURLResponse(url);
			int statusCode=(Integer)details.get("responsecode");
			String respon= (String)details.get("response");
			if(statusCode==200 && respon.contains("error") && respon.contains("Specified apikey"))
			{
				msg = FormatUtil.getString("am.webclient.site24x7.apikey.wrong");
				status=false;
			}
			else
			{
				if(statusCode!=200)
				{
					msg = FormatUtil.getString("am.webclient.site24x7.notreachable");
					status=false;
				}	
			}
			stausDetail.put("status",status);
			stausDetail.put("message",msg);
			stausDetail.put("response",respon);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return stausDetail;
	}

	public static HashMap getURLResponse(String url)
	{
		String reason = null;
		HashMap detailMap = new HashMap();
		boolean status = false;
		int responsecode = -1;
		String response = "";
		try
		{
			URI uri=new URI(getHostPort(url));
			HTTPConnection con=new HTTPConnection(uri);
			con.Get(getURI(url),"");
			HTTPResponse rsp = null;
			String tempuri=getURI(url);
			NVPair nvpair = new NVPair("Pragma","no-cache");
			NVPair[] headers = {nvpair};
			rsp=con.Get(tempuri.trim(),"",headers);
			byte[] wbresponse = rsp.getData();
			String contentype=rsp.getHeader("Content-Type");
			// With no usable charset in Content-Type, the body is decoded with the platform
			// default.
			String charset = getCharSet(contentype);
			if(wbresponse != null)
			{
				if(charset==null)
				{
					response = new String(wbresponse);
				}
				else
				{
					response = readInput(wbresponse,charset);
				}
			}
			else
			{
				wbresponse = new byte[0];
			}
		
			responsecode = rsp.getStatusCode();
			// Only 200 sets status true. 400, 401 to 499, 502 and 503 have their own reasons, and
			// any other code above 500 uses the gateway-timeout text; 500 and codes below 400
			// other than 200 leave reason null.
			if(responsecode == 200)
			{
				reason = "Ok";
				status = true;
			}
			else if(responsecode == 400)
			{
				reason = FormatUtil.getString("am.webclient.urlavailability.badrequestreason.text");
				status = false;
			}
			else if(responsecode > 400 && responsecode < 500)
			{
				reason = FormatUtil.getString("am.webclient.urlavailability.urlcannotreason.text");
				status = false;
			}
			else if(responsecode > 500)
			{
				if(responsecode == 502)
				{
					reason = FormatUtil.getString("am.webclient.urlavailability.badgatewayreason.text");
					status = false;
				}
				else if(responsecode == 503)
				{
					reason = FormatUtil.getString("am.webclient.urlavailability.serviceunavailablereason.text");
					status = false;
				}
				else
				{
					reason = FormatUtil.getString("am.webclient.urlavailability.gatewaytimeoutreason.text");
					status = false;
				}
			}
		}
		catch(ConnectException ce)
		{
			reason = FormatUtil.getString("am.webclient.urlavailability.unabletoconnectreason.text",new String[]{url});
			status = false;
		}
		catch(UnknownHostException ee)
		{
			reason = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
			status = false;
		}
		catch(NoRouteToHostException nre)
		{
			reason = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
			status = false;
		}
		catch(InterruptedIOException soc)
		{
			reason = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
			status = false;
		}
		catch(ProtocolException pr)
		{
			reason = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
			status = false;
		}
		catch(EOFException e)
		{
			reason = FormatUtil.getString("am.webclient.urlavailability.unabletorespondreason.text",new String[]{url});
			status = false;
		}
		catch(Exception e)
		{
			String message = e.getMessage();
			// Matched by message text because this condition arrives only as a generic exception.
			if(message!=null && message.startsWith("Network is unreachable."))
			{
				reason = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
				status = false;
			}
			else
			{
				reason = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
				status = false;
			}
		}
		detailMap.put("status",status);
		detailMap.put("message",reason);
		detailMap.put("response",response);
		detailMap.put("responsecode",responsecode);
		return detailMap;
	}
	
	/**
	 * The second argument is a charset name, not a content type. An unknown name throws
	 * UnsupportedEncodingException, an IOException, so the method returns null.
	 */
	public static String readInput(byte[] buf,String contenttype)
	{
		StringBuffer buffer = new StringBuffer();
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			InputStreamReader isr = new InputStreamReader(bis,contenttype);
			Reader in = new BufferedReader(isr);
			int ch;
			while ((ch = in.read()) > -1)
			{
				buffer.append((char)ch);
			}
			in.close();
			return buffer.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static String getHostPort(String url)
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport+"/";
	}

	private static String getURI(String url)
	{
		StringTokenizer tokens=new StringTokenizer(url,"/");
		StringBuffer uri=new StringBuffer();
		int i=0;
		while(tokens.hasMoreTokens())
		{
			if(i<2)
			{
				tokens.nextToken();
			}
			else
			{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(i < 2)
		{
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}
	
	/**
	 * For "application/json; charset=UTF-8" it returns "UTF-8" if the JVM knows that name exactly,
	 * in lowercase or in uppercase. A second parameter that is not charset falls back to
	 * ISO-8859-1. A missing parameter, a null header or a name that is not a canonical charset
	 * name returns null.
	 */
	private static String getCharSet(String contenttype)
	{
		ArrayList availablecharsets = new ArrayList(Charset.availableCharsets().keySet());
		try
		{
			StringTokenizer tokens=new StringTokenizer(contenttype,";");
			tokens.nextToken();
			if(tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				token = token.trim();
				tokens = new StringTokenizer(token,"=");
				String charset = "ISO-8859-1";
				if(tokens.hasMoreTokens())
				{
					token = tokens.nextToken();
					token=token.trim();
					if(token.equalsIgnoreCase("charset"))
					{
						charset = tokens.nextToken().trim();
						
					}
				}
				if(availablecharsets.contains(charset) || availablecharsets.contains(charset.toLowerCase()) || availablecharsets.contains(charset.toUpperCase()))
				{
					AMLog.debug(charset+" is supported");
					return charset;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		AMLog.debug("Using default charset");
		return null;
	}
}
