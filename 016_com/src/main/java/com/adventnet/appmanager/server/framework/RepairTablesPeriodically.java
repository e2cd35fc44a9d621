/*
 * Runs every 30 minutes through the framework scheduler. It repairs tables, then probes
 * AM_GLOBALCONFIG for a streaming result set error that can trigger a restart. It then handles
 * evaluation licenses: for type T after the trial period counted from the manager creation date,
 * it validates and installs a bundled free license or exits the JVM. For any license without a
 * never expiry, it sets AMServerFramework.toXtraMonitorsPage when monitors the license does not
 * allow are present.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/* This class is to repair the tables periodically
 * and to check the evaluation license state.
 */
class RepairTablesPeriodically implements Runnable
{
	public void run()
	{
		System.out.println("INSIDE REPAIR TABLE PERIODICALLY");
		ArrayList al = new ArrayList();
		// Repair runs first and always, before any query in this method touches the database.
		RepairTables.checkAndRepairTables();
		
		ResultSet rs= null;
		try
		{
			AMConnectionPool.getInstance();
			// The rows are not read; the query matters because an SQLException here is checked for
			// the streaming result set message.
			rs=AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG");
					
			al.add(rs);			
		}
		catch(SQLException exp)
		{
			System.out.println("The Exception Message is the ====>"+exp.getMessage());
			System.out.println("The auto_restart value is set to "+Constants.getAuto_restart()+" globally");
			// Only this driver message can lead to a restart; any other SQLException is just
			// printed.
			if(exp.getMessage().indexOf("Only one streaming result set may be open and in use per-connection")!=-1) //NO I18N
			{
				if(Constants.getAuto_restart().equals("true"))
				{	
					System.out.println("BottleNeck situation.Hence about to restart the server.");
					// Default restart command, run from the parent of the working directory; on
					// Windows the .bat form replaces it.
					String script="sh ./../startApplicationsManager.sh sleep_start"; //NO I18N
					String osName = System.getProperty("os.name");
					boolean iswindows=(osName.startsWith("Windows") || osName.startsWith("windows"));  //NO I18N
	 				if(iswindows)
    	        		script = "cmd /C ."+File.separator+".."+ File.separator+"startApplicationsManager.bat sleep_start"; //NO I18N 
			    	try
		            { 
						System.out.println("Restart script is being called");
		            	// The restart script is launched before the shutdown call; in the other
		            	// order the server would stop before the command was issued.
		            	Runtime.getRuntime().exec(script);
		                Thread.sleep(1000);
						System.out.println("Applications Manager is about to shutdown for auto-restart");
		                ShutDownAPIImpl.getInstance().shutDownNMSServer(true); 
					}
					catch(Exception exc1)
		            {
		         		 exc1.printStackTrace();
		            }
				}
				else
				{
					System.out.println("Auto restart is false and hence not restarting the server");
				}
			}
			exp.printStackTrace();		
		}
		try
		{
			long endvalue=0;
			if(rs != null)
			{
				rs.close();
			}
			// 60 days in ms: 60 * 86400000 = 5184000000.
			long sixtydays=5184000000L;
			AMConnectionPool.getInstance();
			rs=AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
			if(rs.next())
			{
				long value = rs.getLong("VALUE");				
				// The stored value is multiplied by 1000 to get ms; for example, 1000000 becomes
				// 1000000000, and adding 60 days gives 6184000000.
				long millis = value*1000 ;	
				endvalue = millis + sixtydays; 
			}
			System.currentTimeMillis(); 

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	
		//Convert Evaluation to Free Edition
		//If expiryDate is "Never" the license is a regular one
		
		//If AS an Evaluation license user , check the validity period of  the license 
		//if expired, validate and copy FreeLicense.xml
		//update FreeEdition and check the monitor count  
		//if exists show monitor limitation exceeds page otherwise show normal  
		try
		{
			Wield wield = Wield.getInstance();
			String workingdir = new File(".").getCanonicalPath();
			String homedir = new File(workingdir).getCanonicalPath();
			String usertype = wield.getUserType();
			
				// Any expiry date other than never, in any letter case, runs the whole evaluation
				// block, including the monitor checks; never skips it all.
				if(!wield.getEvaluationExpiryDate().equalsIgnoreCase("never"))
				{			
					//if expiryDate is "Never" then user is licensed one 
					File freeXmlFile = new File("."+File.separator+"classes"+File.separator+"FreeLicense.xml");	
					if( usertype != null &&  usertype.equals("T") )
					{
						long endtrialvalue=0;
						// 30 days in ms: 30 * 86400000 = 2592000000.
						long thirtydaysinds = 2592000000L;
						long sixtydays=5184000000L;
						AMConnectionPool.getInstance();
						rs=AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
						if(rs.next())
						{
							long value = rs.getLong("VALUE");				
							long millis = value*1000 ;	
							// For example, a stored value of 1000000 gives 1000000000 + 2592000000
							// = 3592000000 ms as the trial end.
							endtrialvalue = millis + thirtydaysinds; 
							// A product-name check extends the trial to 60 days.
							if(OEMUtil.getOEMString("product.name").equals("IT360"))
							{
								endtrialvalue = millis + sixtydays;//for IT360 the evaluation is for 60 days
							}	
						}
						long starttrialvalue = System.currentTimeMillis();    
						// With no MANAGERCREATEDATE row, endtrialvalue stays 0, so the trial
						// counts as ended at once.
						if( starttrialvalue >= endtrialvalue)
						{
							//check if the FreeLicense.xml file exists.
							if( freeXmlFile.exists())
							{ 
								Validation valid = Validation.getInstance();
								boolean success = valid.doValidation(homedir ,"Evaluation User",  "./classes/FreeLicense.xml",false,false);

								// Only a successful validation copies the license, reloads
								// FreeEditionDetails and sets the flag; after a failed validation,
								// the license is unchanged and the server keeps running.
								if(success)
								{
									try
									{
										valid.copyLicenseFile(homedir ,"./classes/FreeLicense.xml");
										FreeEditionDetails.getFreeEditionDetails().update();
										AMServerFramework.toXtraMonitorsPage = true;
									}
									catch(Exception exc)
									{
										exc.printStackTrace();
									}
								}
							}
							else
							{
								System.out.println("The FreeLicense.xml file does not exists and hence Exiting");
								// With no bundled free license file, the process exits with status
								// 0 once the trial has ended.
								System.exit(0);
							}
						}
					}
					// Each of the three checks below counts managed objects of one resource type
					// the license does not allow. Any count above zero sets the flag, and nothing
					// here clears it.
					FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
					if (!fed.isSAPAllowed()){
						String query = "select count(*) as count from AM_ManagedObject where type='SAP'";
						ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
						int count = 0;
						if(rs1.next()){
							count = rs1.getInt("count");
						}
						rs1.close();
						if (count > 0){
							AMServerFramework.toXtraMonitorsPage = true;
						}
					}
					
					if (!fed.isSAPCCMSAllowed()){
						String query = "select count(*) as count from AM_ManagedObject where type='SAP-CCMS'";
						ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
						int count = 0;
						if(rs1.next()){
							count = rs1.getInt("count");
						}
						rs1.close();
						if (count > 0){
							AMServerFramework.toXtraMonitorsPage = true;
						}
					}
					
					if (!fed.isAS400Allowed()){
						String query = "select count(*) as count from AM_ManagedObject where type='AS400/iSeries'";
						ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
						int count = 0;
						if(rs1.next()){
							count = rs1.getInt("count");
						}
						rs1.close();
						if (count > 0){
							AMServerFramework.toXtraMonitorsPage = true;
						}
					}
					ArrayList unsupported =new ArrayList(); 
					DataCollectionDBUtil mo = new DataCollectionDBUtil();
				
					String usrtype = fed.getUserType();
					try{
						// Minimized builds first collect the monitors whose types are in the
						// not-supported list.
						if(Constants.isMinimizedversion()){
						     String query2="select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.type in "+Constants.getNotSupported()+" and AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE order by AM_ManagedResourceType.RESOURCETYPE";
						     unsupported = mo.getRows(query2);
						}
						// For type F, or type R without the connector that fed reports, monitors
						// linked to the integrated product are added as well.
						if(usrtype !=null && (usrtype.equals("F") || (usrtype.equals("R") && ! fed.isOpmanagerConnectorPresent()))){
						
							 String opmanidquery="select ID from AM_INTEGRATEDPRODUCTS  where PRODUCT_NAME='OpManager'";
							 
							 ArrayList idlist = mo.getRows(opmanidquery);
							 // With no integrated product row, nothing is added from that source.
							 if(idlist.size()>0){
								String opmanid = (String)((ArrayList)idlist.get(0)).get(0);
								// The left outer join with the null test keeps only devices that
								// have no AM_UnManagedNodes row.
								String extquery = "select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH  from AM_AssociatedExtDevices inner join AM_ManagedObject on AM_AssociatedExtDevices.RESID =AM_ManagedObject.RESOURCEID and AM_AssociatedExtDevices.PRODUCTID="+
															opmanid+"  left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.RESOURCEID left outer join AM_ManagedResourceType on  AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE  where  AM_UnManagedNodes.resid is null ";
				   			     ArrayList unsupported2 = mo.getRows(extquery);
							      unsupported.addAll(unsupported2);
							 }
							System.out.println("AMServerFramework:unsupported:size :"+unsupported.size());
						
						}
					
					}
					catch( Exception ex){
						ex.printStackTrace();
					}
					
					// An exception in the lookups above is caught there, so rows gathered before
					// it still count here.
					if(unsupported.size() > 0){ 
						System.out.println("AMServerFramework:unsupported monitors present so toXtraMonitorsPage=true"); 
						AMServerFramework.toXtraMonitorsPage= true;
					}
					System.out.println("TO XTRA MONITORS PAGE "+ AMServerFramework.toXtraMonitorsPage);
				}
			
		}
		catch(Exception ex)
		{
			System.out.println("Exception occurs while converting Evaluation to Free Edition");
			ex.printStackTrace();
		}
		finally
		{
			System.out.println("TO XTRA MONITORS PAGE "+ AMServerFramework.toXtraMonitorsPage);
			try
			{
				// Closes whichever result set rs last referred to; any exception from closing,
				// including a null rs, is swallowed.
				rs.close();
			}catch(Exception exc)
			{}
		}

		
		if(AMServerFramework.schedular != null)
		{ 
			// 1800000 ms is 30 minutes, counted from the end of this run rather than its start.
			AMServerFramework.schedular.scheduleTask(this,System.currentTimeMillis()+1800000L); //Once in every 30 minutes
		}
	}
}
