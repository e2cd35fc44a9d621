package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/* This class collects host specific data and updates the status
 * of the Host Resource and its child resources. */

public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants
{
    public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long dcStartTime) {
    	checkForDisk(resourceid, disks, resourceName, dcStartTime,new StringBuffer());
    }
    //Checks for configured disks that are no longer reported and deletes or reports them
    public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long dcStartTime,StringBuffer hostErrorMsg)
    {
        try
        {
            String delDisk="true";
            AMThresholdApplier apply=new AMThresholdApplier();
            ResultSet rs = null;
            ResultSet rs1 = null;
            String diskId="";
            String diskMessage="";
            String returnmail="";
            int diskId1=0;
            boolean present=true;
            String diskName="";
            delDisk=AMAutomaticPortChanger.getHostDiskDel();
            try
            {
                AMConnectionPool connpool=AMConnectionPool.getInstance();
                String diskQry="select PARENTID,CHILDID,RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='Disk'";
                rs = AMConnectionPool.executeQueryStmt(diskQry);
                while(rs.next())
                {
                    String resName=rs.getString("RESOURCENAME");
                    diskId1=rs.getInt("CHILDID");
                    diskId=String.valueOf(diskId1);
                    diskName="";
                    if(resName.indexOf(":") !=-1)
                    {
                        diskName=resName.substring(resName.indexOf(":")+1);
                    }
                    if(!disks.contains(diskName.trim()))
                    {
                        if(delDisk.equals("true"))
                        {
                            
                            writeIntoFile(diskId);
                            DataCollectionControllerUtil.deleteChild(String.valueOf(diskId));
                        }
                        else
                        {
                            if(!diskMessage.equals(""))
                                diskMessage=diskMessage+","+diskName;
                            else
                                diskMessage=diskName;
                        }
                     }
                }
                if(!diskMessage.trim().equals(""))
	        {
		    if(hostErrorMsg.length() > 1)
	            {
	            	hostErrorMsg.append("<br>");
	            }
	            hostErrorMsg.append(diskMessage);
	        }
                AMConnectionPool.closeStatement(rs);

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            disks.clear();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    private void writeIntoFile(String resourceid)
    {
        if (EnterpriseUtil.isManagedServer())
        {
            try
            {
                File commands = new File(EnterpriseUtil.deleteDetailsFilePath);
                commands.createNewFile();
                Properties prop = new Properties();
                try
                {
                    prop.load(new FileInputStream(commands));
                }
                catch(Exception ex)
                {
                	ex.printStackTrace();
                }
                String id ="";
                if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey))
                {
                    id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
                    id = id + ",";
                }
                id= id + resourceid + ",";
                prop.setProperty(EnterpriseUtil.deleteMonitorsKey, id.substring(0, id.length() - 1));
                prop.store(new FileOutputStream(commands), "");
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
    }

    public Vector getNetworkInterfaceWMI(Hashtable output)
	{

		Vector networkinterfaceVector=new Vector();
		try {
			Object netinterfaceObject=output.get("NetworkInterface.vbs");
			String netinterfaceString=netinterfaceObject.toString();
			netinterfaceString=netinterfaceString.replace("[","");
			netinterfaceString=netinterfaceString.replace("]","");
			String[] NetInterface=netinterfaceString.split(",");
			for(int i=2;i<NetInterface.length;i++)
			{
				ArrayList temp=new ArrayList();
				String[] netinterfaceSplit=NetInterface[i].split("\t");
				for(int j=0;j<netinterfaceSplit.length;j++)
				{
					if(netinterfaceSplit[j]!=null && !netinterfaceSplit[j].equals(""))
					{
						temp.add(removeSpecialChar(netinterfaceSplit[j]));
					}
					else
					{
						temp.add("-1");
					}
				}
				temp.add("1");
				String interfaceName=(String)temp.get(0);
				if(interfaceName.contains("Loopback") || interfaceName.contains("loopback"))
				{
					continue;
				}
				networkinterfaceVector.add(temp);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkinterfaceVector;

	}

	private static String removeSpecialChar(String tempStr)
	{
	    StringBuffer sbf = new StringBuffer();
	    try
	    {
	        for (int j=0; j<tempStr.length(); j++)
	        {
	        	if(tempStr.charAt(j)=='\'')
	        	{
	        		sbf.append(" ");
	        	}
	            else if ((tempStr.charAt(j) >= '\u0000' && tempStr.charAt(j) <= '\u001f') ||
	                (tempStr.charAt(j) >= '\u00a1' && tempStr.charAt(j) <= '\u00ff'))
	            {
	            	break;
	                // A control or extended character is detected
	            }
	            else
	            {
	                sbf.append(tempStr.charAt(j));
	                // No control character
	            }
	        }
	    } catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return sbf.toString();
	}

	public Vector getConfiguredProcessForHost(String resourceid)
	{
		ResultSet rs=null;

		try
		{
		AMConnectionPool connectionpool=AMConnectionPool.getInstance();
		String processquery="select * from AM_HOST_PROCESS_INFO where PARENTID="+resourceid;
		Vector toreturn=new Vector();
		rs=AMConnectionPool.executeQueryStmt(processquery);
		while(rs.next())
		{
			Vector v=new Vector();
			v.add(rs.getString("RESOURCEID"));
			v.add(rs.getString("PROCESSNAME"));
			v.add(findReplace(rs.getString("COMMAND"),"\\","\\\\"));
			toreturn.add(v);
		}
		return toreturn;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new Vector();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch(Exception rsexc)
			{
				rsexc.printStackTrace();
			}
		}

	}

	public Vector getConfiguredServicesForHost(String resourceid)
	{
		ResultSet rs=null;

		try
		{
		AMConnectionPool connectionpool=AMConnectionPool.getInstance();
		String processquery="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE='Service'";
		Vector toreturn=new Vector();
		rs=AMConnectionPool.executeQueryStmt(processquery);
		while(rs.next())
		{
			Vector v=new Vector();
			v.add(rs.getString("RESOURCEID"));
			v.add(rs.getString("RESOURCENAME"));
			v.add(rs.getString("DISPLAYNAME"));
			toreturn.add(v);
		}
		return toreturn;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new Vector();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs);
			}
			catch(Exception rsexc)
			{
				rsexc.printStackTrace();
			}
		}

	}


	public void checkServicesIsRunning(int hostid,Vector listofservicestocheck,Vector listofservicesrunning,long dcTime)
	{
		AMLog.info("HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicestocheck vector===>for the resource id ====>"+hostid+" ====>"+listofservicestocheck);
		if(listofservicestocheck.size()==0 || listofservicesrunning.size()==0)
			return;

		AMThresholdApplier apply=new AMThresholdApplier();
		for(int i=0;i<listofservicestocheck.size();i++)
		{
			Vector servicetocheck=(Vector)listofservicestocheck.get(i);
			String resourceid=(String) servicetocheck.get(0);
			boolean isServiceUnderMaintenance;
			isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);

			if(isServiceUnderMaintenance)
			{
				continue;
			}
			String sname=(String) servicetocheck.get(1);
			String displayname=(String)servicetocheck.get(2);
			boolean running=false;
			String insertquery=null;

			String insert1=null;
			String insert2=null;
			for(int j=1;j<listofservicesrunning.size();j++)
			{
				Vector servicerunning=(Vector) listofservicesrunning.get(j);

				String runsname=((String) servicerunning.get(0)).trim();
				String runstatus=((String) servicerunning.get(2)).trim();

				if(sname.equalsIgnoreCase(runsname) && runstatus.equalsIgnoreCase("true"))
				{
					running=true;
					break;
				}
			}
			if(running)
			{
				apply.applyThreshold(Integer.parseInt(resourceid),731,1L,dcTime,FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
			}
			else
			{
				apply.applyThreshold(Integer.parseInt(resourceid),731,0L,dcTime,FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
			}
		}


	}

	public void checkProcessIsRunning(Vector listofprocesstocheck,Vector listofprocessrunning,long dcTime,int hostid)
	{
		  checkProcessIsRunning(listofprocesstocheck, listofprocessrunning, dcTime,"",0.0,hostid);
	}



}
