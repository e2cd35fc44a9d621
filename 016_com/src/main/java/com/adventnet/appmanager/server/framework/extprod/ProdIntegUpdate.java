/*
 * Drives data collection for the products listed in AM_INTEGRATEDPRODUCTS. getProdList turns each
 * row into a map, with the password decoded inside the SQL. update walks that list, skips products
 * blocked by edition, and runs a ProdIntegThread on the calling thread for each enabled product.
 * fullUpdate runs the inner ProdUpdate task, which does the same with a full-update flag and then
 * reschedules itself on the "main" scheduler twelve hours later. An exception for one product is
 * printed and the loop moves on to the next.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProdIntegUpdate {


	public ProdIntegUpdate(){
	}

	/**
	 * Rescheduling happens in finally, so the task runs again even when reading the product list
	 * fails.
	 */
	class ProdUpdate implements Runnable {
		public void run(){
			long startTime = System.currentTimeMillis();			
			try{
		  	List listOfExtProd = getProdList();
		  	int size = listOfExtProd.size();
		  	for (int i=0; i< size ;i++){
		  		Map jobInfo = (Map)listOfExtProd.get(i);
		  		String prodName = (String)jobInfo.get("PRODUCTNAME");
		  		String enableStatus = (String)jobInfo.get("STATUS");
		  		try{
		  			// Only the exact string "true" enables a product; null or "TRUE" is skipped.
		  			// The edition checks made in update are not applied on this path.
		  			if(enableStatus != null && enableStatus.equals("true")){
		  				AMLog.debug("Integration : Twice in a day ProdIntegThread thread started for the Product "+prodName+" with enableStatus:"+enableStatus);
		  				boolean fullUpdate = true;
		  				ProdIntegThread thread = new ProdIntegThread(prodName,jobInfo, fullUpdate);
		  				// Calling run() rather than start() makes each product finish before the
		  				// next starts, and the logged time covers all of them.
		  				thread.run();
		  			}
		  		} catch(Exception e){
		  			e.printStackTrace();
		  		}
		  	}
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				long endTime = System.currentTimeMillis();
				AMLog.debug("Integration : Twice in a day Fetching Process Initializing EndTime :"+(new Date(endTime))+ " Time taken "+(endTime - startTime)+" ms.");
				Date date = new Date();
				// 12*60*60*1000 = 43,200,000 ms, or twelve hours, counted from the end of this
				// run, so each run's start drifts later by the time the run took.
				date = new Date(date.getTime()+ 12*60*60*1000);
				AMLog.debug("Integration : Twice in a day Fetching Process next Schedule at ... "+date);
				Scheduler.getScheduler("main").scheduleTask(this,date);
			}	
		}
	}

	/**
	 * Some map keys differ from the column names: PRODUCT_NAME becomes PRODUCTNAME, URL becomes
	 * URLTOCONTACT, and POLLINGINTERVAL becomes POLLINTERVAL. ID is stored as an Integer and the
	 * rest as strings. If the query fails partway, the rows read so far are returned.
	 */
	public static List getProdList(){
		String sql = null;
		ResultSet rs = null;
		Map tempMap = null;
		List listOfExtProd = new ArrayList();
		try{
			sql = "select PRODUCT_NAME,PROTOCOL,HOST,PORT,ID,URL,USERNAME," +
					DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD," +
					"POLLINGINTERVAL,STATUS,BYPASSAUTH from AM_INTEGRATEDPRODUCTS";
			rs = AMConnectionPool.executeQueryStmt(sql);
			while(rs.next()){
				tempMap = new HashMap();
				tempMap.put("PRODUCTNAME",rs.getString("PRODUCT_NAME"));
				tempMap.put("ID",rs.getInt("ID"));
				tempMap.put("PROTOCOL",rs.getString("PROTOCOL"));
				tempMap.put("HOST",rs.getString("HOST"));
				tempMap.put("PORT",rs.getString("PORT"));
				tempMap.put("URLTOCONTACT",rs.getString("URL"));
				tempMap.put("USERNAME",rs.getString("USERNAME"));
				tempMap.put("PASSWORD",rs.getString("PASSWORD"));
				tempMap.put("STATUS",rs.getString("STATUS"));
				tempMap.put("BYPASSAUTH",rs.getString("BYPASSAUTH"));
				tempMap.put("POLLINTERVAL",rs.getString("POLLINGINTERVAL"));
				listOfExtProd.add(tempMap);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null){
				try{
					rs.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return listOfExtProd;
	}

	public void update(){
		String sql = "select * from AM_INTEGRATEDPRODUCTS";
		Map tempMap = null;

		FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = fed.getUserType();
	  	List listOfExtProd = getProdList();
	  	int size = listOfExtProd.size();
	  	for (int i=0; i< size ;i++){
	  		Map jobInfo = (Map)listOfExtProd.get(i);
	  		String prodName = (String)jobInfo.get("PRODUCTNAME");
	  		String enableStatus = (String)jobInfo.get("STATUS");
	  		try{
	  		if(prodName.equals("OpManager")){
				// User type "F" always skips the product. "R" skips it only when the matching
				// connector flag is false. A null or any other type goes on to the status check.
				// Example: "R" with the connector present is allowed through.
				if ( usrtype != null && (usrtype.equals("F") || (usrtype.equals("R") && !fed.isOpmanagerConnectorPresent()) )){
					AMLog.debug("OpManager Add-on needs to be purchased.Skipping the DataCollection.");
					continue;
				}
	  		}else if(prodName.equals("OpStor")){	
				if ( usrtype != null && (usrtype.equals("F") || (usrtype.equals("R") && !fed.isOpstorConnectorPresent()) )){
					AMLog.debug("OpStor Add-on needs to be purchased.Skipping the DataCollection.");
					continue;
				}
	  		}

	  		// A null prodName throws in the name checks above, and that is caught per product.
	  		if(enableStatus != null && enableStatus.equals("true")){
	  				AMLog.debug("Integration : ProdIntegThread thread started for the Product "+prodName);
	  				ProdIntegThread thread = new ProdIntegThread(prodName,jobInfo);
	  				thread.run();
	  			}
  		} catch(Exception e){
  			e.printStackTrace();
  		}
	  	}
	}

	/**
	 * Runs ProdUpdate on the calling thread, and its finally schedules a follow-up, so each call
	 * starts another twelve-hour chain.
	 */
	public void fullUpdate(){
		new ProdUpdate().run();
	}
}
