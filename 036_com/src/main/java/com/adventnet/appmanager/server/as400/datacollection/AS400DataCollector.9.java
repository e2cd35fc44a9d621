/*
 * Turns AS400/iSeries problem and disk readings into database rows and threshold state, and
 * removes a resource's AS400 rows on request. checkthreshold loads a resource's threshold settings
 * into configuredAttributes. prbdisk then reads those settings to sort newly reported problems
 * into critical, warning or clear, so it must run after checkthreshold for that check to fire.
 * prbdisk queues problem and disk inserts on a batch statement the caller passes in, runs its own
 * batch for disk utilization, applies thresholds and RCA, and writes disk totals back into the
 * caller's data map. The instance fields hold severity flags and messages that keep their values
 * from one call to the next.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class AS400DataCollector implements com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Both builders are put into prbdisk's result map under the keys "insdisk" and "insprb".
     */
    StringBuilder insdisk = new StringBuilder();
    StringBuilder insprb = new StringBuilder();

//Storing Threshold attributes
    Hashtable configuredAttributes=new Hashtable();

//Problem status variable
    boolean prscritical=false;
    boolean prswarning=false;
    boolean prsclear=false;

//Message String for critical and warnings
    String prscriticalmessage="";
    String prswarningmessage="";
    StringBuffer sbprscriticalmessage = new StringBuffer();
    StringBuffer sbprswarningmessage = new StringBuffer();
   //maximum value
    long prsmaxvalue=0;  

    /**
     * Runs one join between the threshold config and the attribute mapper for data's "resourceid",
     * limited to the listed attribute ids. Each row becomes one Properties entry. A null column
     * makes Properties.put throw NullPointerException, which the catch below logs, and that ends
     * the loop early.
     */
    public void checkthreshold(Map data)
    {
    ResultSet rs=null;
    String thresholdQuery ="select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+data.get("resourceid")+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2751,2704,2705,2707,2708,2741,2742,2743,2744,2755,2746,2747,2748,2750,2784,2785,2786,2787,2487,2795,2796)";
    try{
        rs=AMConnectionPool.executeQueryStmt(thresholdQuery);
        while(rs.next())
        {
        String attributeid=rs.getString("ATTRIBUTE");
        String criticalcondition=rs.getString("CRITICALTHRESHOLDCONDITION");
        String criticalvalue=rs.getString("CRITICALTHRESHOLDVALUE");
        String warningcondition=rs.getString("WARNINGTHRESHOLDCONDITION");
        String warningvalue=rs.getString("WARNINGTHRESHOLDVALUE");
        String clearcondition=rs.getString("INFOTHRESHOLDCONDITION");
        String clearvalue=rs.getString("INFOTHRESHOLDVALUE");
        Properties p=new Properties();
        p.put("criticalcondition",criticalcondition);
        p.put("criticalvalue",criticalvalue);
        p.put("warningcondition",warningcondition);
        p.put("warningvalue",warningvalue);
        p.put("clearcondition",clearcondition);
        p.put("clearvalue",clearvalue);
        // If two rows have the same attribute id, the later row replaces the earlier one.
        configuredAttributes.put(attributeid,p);
        }

        } catch(Exception e){
         AMLog.debug( "AS400 DataCollector : Problem in Check Threshold AS400 Details: " + e.getMessage());
         e.printStackTrace();
          } finally {
         closeResultSet(rs);
          }
  }

  /**
   * Builds an id list from the resource and its AS400/iSeries children, so resid 10 with children
   * 11 and 12 gives "10,11,12". It returns the attribute ids mapped to any of those ids whose
   * resource type is in the four listed. On an error it returns whatever it has collected so far,
   * possibly an empty list.
   */
  private ArrayList getThresholdAttributeIDs(int resid)
  {
  ArrayList toret=new  ArrayList();
  ResultSet rs=null;
  try{
      String query="select pcm.childid from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where pcm.parentid="+resid+" and pcm.childid=mo.resourceid and mo.type='AS400/iSeries'";
      rs=AMConnectionPool.executeQueryStmt(query);

      String condition=resid+"";
      boolean first=true;
      while(rs.next()){
          String childid=rs.getString("childid");
          condition=condition+","+childid;
      }
      // The first result set is closed here because rs is reused, so the finally block only closes
      // the second one.
      AMConnectionPool.closeStatement(rs);

      query = "select tm.attribute from AM_ATTRIBUTETHRESHOLDMAPPER tm,AM_ATTRIBUTES a where tm.attribute=a.attributeid and a.resourcetype in ('AS400/iSeries','AS400_pool','Disk','AS400_disk') and ID in ("+condition+")";
      rs = AMConnectionPool.executeQueryStmt(query);
      while (rs.next()) {
          toret.add(rs.getString("attribute"));
      }
  }catch(Exception e){
      e.printStackTrace();

  }finally{
      closeResultSet(rs);
  }
  return toret;

}

  /**
   * Does nothing on null and only prints any exception, so callers can use it in finally blocks
   * without extra handling.
   */
  private void closeResultSet(ResultSet rs){
      try{
          if(rs != null){
              AMConnectionPool.closeStatement(rs);
          }
      }catch(Exception e){
          e.printStackTrace();
      }
  }

  /**
   * Name and type are escaped with sqlText before being put into the query. Returns -1 when no row
   * matches; when several rows match, the id from the last row read wins.
   */
  public int getresourceID(String name, String type){
           String idquery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME='"+sqlText(name)+"' and AM_ManagedObject.TYPE='"+sqlText(type)+"'";
           int id=-1;
           ResultSet rs=null;
           try{
               AMConnectionPool conPool=AMConnectionPool.getInstance();
               rs=AMConnectionPool.executeQueryStmt(idquery);
               int i=0;
               Vector v = new Vector();
               while(rs.next()){
                    i++;
                    v.add(rs.getInt(1)+"");
                    id=rs.getInt(1);
               }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                closeResultSet(rs);
            }
           return id;
  }
  /**
   * Copies the text before each match, then the replacement, then continues after the match. For
   * example, ("a'b'c", "'", "''") gives "a''b''c". Returns null if any argument is null.
   */
  protected String findReplace(String str,String find,String replace)
    {
      if(str == null || find == null || replace == null){
        return null;
      }
      String des = new String();
      while(str.indexOf(find) != -1){
        des = des + str.substring(0,str.indexOf(find));
        des = des + replace;
        str = str.substring(str.indexOf(find)+find.length());
      }
      des = des + str;
      return des;
    }

  /**
   * Doubles backslashes first and then single quotes, so "it's" becomes "it''s". A null value
   * becomes the text "null" through String.valueOf.
   */
  private String sqlText(Object value)
    {
      String str = String.valueOf(value);
      return findReplace(findReplace(str,"\\","\\\\"),"'","''");
    }

  /**
   * Null becomes an unquoted SQL null. A trimmed numeric string such as " -3.5e2 " is emitted bare
   * as -3.5e2. Anything else is quoted and escaped, so "N/A" becomes 'N/A'.
   */
  private String sqlNumber(Object value)
    {
      if(value == null){
        return "null";
      }
      String str = String.valueOf(value).trim();
      if(str.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")){
        return str;
      }
      return "'"+sqlText(str)+"'";
    }
 /**
  * Clears the resource's rows from nine AS400 tables one after another. All deletes share one try,
  * so the first failure skips the deletes after it.
  */
 public void deletequery(Map data) {
     Integer resid = (Integer)data.get("resourceid");
     AMConnectionPool conPool=AMConnectionPool.getInstance();
      try{
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_CONFIGURATION where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBS where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_MESSAGES where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SUBSYSTEM where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_SPOOL where RESOURCEID=" + resid+"");
         AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PRINTER where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_PROBLEMS where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_ALERTSTATUS where RESOURCEID=" + resid+"");
        AMConnectionPool.executeUpdateStmt("delete from AM_AS400_JOBTYPES where RESOURCEID=" + resid+"");
      }catch (Exception e) {
        AMLog.debug("AS400 DataCollector : Problem in Deleting AS400 Details into MYSQL Server due to error : " + e.getMessage());
        e.printStackTrace();
       }

  }



 /**
  * Problems are inserted through the caller's toinsertbat, which this method never executes. Disk
  * utilization rows go through a statement this method opens and executes itself. Returns a map
  * holding the two builder fields, and adds the disk totals to data.
  */
 public Map prbdisk(Map datagetdp,long collectionTime1,int resourceid,String hostname,Map data,Statement toinsertbat){

        Map prd = new HashMap();
    AMThresholdApplier apply=new AMThresholdApplier();
    Integer resid = (Integer)data.get("resourceid");
    ArrayList attrs=getThresholdAttributeIDs(resid);
    Statement toinsert=null;
    String query="";
    String query2="";
    String maxDateOpened = "";
    String maxTimeOpened = "";
    ResultSet rs =null;
    ResultSet rs2=null;
    Calendar lastPrb = Calendar.getInstance();
    Calendar curPrb = Calendar.getInstance();
    // Parses DATE_OPENED and TIME_OPENED joined by a space, matching the two-digit-year date and
    // six-digit time columns.
    SimpleDateFormat ft = new SimpleDateFormat ("yyMMdd' 'HHmmss");
     try {
//for problems
      try {
           if((datagetdp.get("problem")!=null)&&(!datagetdp.get("problem").equals("null")))
           {
               List n =new ArrayList();

               n = (ArrayList)datagetdp.get("problem");
               System.out.println("Error identity....:"+n);
                try{

                    // Finds the latest stored problem by taking the greatest date and then the
                    // greatest time on that date. lastPrb becomes that moment.
                    query="Select max(DATE_OPENED) as DATE_OPENED from AM_AS400_PROBLEMS where RESOURCEID = "+ resid;
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()){
                        maxDateOpened=rs.getString("DATE_OPENED");
                    }

                	query2 = "select max(TIME_OPENED) as TIME_OPENED from AM_AS400_PROBLEMS where DATE_OPENED ='"+maxDateOpened+"'"+" and RESOURCEID = "+ resid;
                    rs2 = AMConnectionPool.executeQueryStmt(query2);

                    while(rs2.next()){
                       maxTimeOpened=rs2.getString("TIME_OPENED");
                    }

                    lastPrb.setTime(ft.parse(maxDateOpened+" "+maxTimeOpened));
                } catch (Exception e) {
                	try{
                		lastPrb.setTime(ft.parse("000101"+" "+"000101"));
                	}catch(Exception ex){
                		AMLog.debug("AS400 DataCollector : Problem in getting the time of last problem collected  : " + e.getMessage());
                        e.printStackTrace();
                	}
                }

                for(int j=0;j<n.size();j++)
                {
                    Map pp1 = new HashMap();
                    pp1 = (HashMap)(n.get(j));

                    curPrb.setTime(ft.parse(pp1.get("DATE_OPENED").toString()+" "+pp1.get("TIME_OPENED").toString()));

                    // Only problems newer than lastPrb can change the severity flags and messages,
                    // but every reported problem is still queued for insert below.
                    if(curPrb.after(lastPrb)){

                    	// Attribute 2750 drives the problem-severity check. Critical is tested
                    	// first, then warning, then clear, and the first match wins. A missing
                    	// threshold value makes Long.parseLong throw, and the outer catch then
                    	// stops all problem processing.
                    	if(attrs.contains("2750") && pp1.get("PROBLEM_SEVERITY") != null)
                    	{
                    		long prbsev = Long.valueOf((String)pp1.get("PROBLEM_SEVERITY"));
                    		if(prbsev > prsmaxvalue){
                    			prsmaxvalue = prbsev;
                    		}

                    		if(configuredAttributes.containsKey("2750"))
                    		{
                    			Properties p = (Properties)configuredAttributes.get("2750");
                    			if(apply.doesThresholdMatch(prbsev,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue"))))
                    			{
                    				prscritical=true;
                    				  sbprscriticalmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;ProblemID&nbsp;"+pp1.get("PROBLEM_ID")+" (Severity&nbsp;"+prbsev+")&nbsp;</td></tr>");
                    			}
                    			else if(apply.doesThresholdMatch(prbsev,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue"))))
                    			{
                    				prswarning=true;
                    				  sbprswarningmessage.append("<tr><td class='whitegrayrightalign-process'>&nbsp;ProblemID&nbsp;"+pp1.get("PROBLEM_ID")+" (Severity&nbsp;"+prbsev+")&nbsp;</td></tr>");
                    			}
                    			else if(apply.doesThresholdMatch(prbsev,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue"))))
                    			{
                    				prsclear=true;
                    			}
                    		}
                    	}
                    }

                    String SqlStringForDbm=null;

                    // Numeric fields go through sqlNumber and text fields through sqlText. The
                    // statement is only added to the caller's batch, so it reaches the database
                    // when the caller executes that batch.
                    SqlStringForDbm=("insert into AM_AS400_PROBLEMS values("+( resourceid )+","+sqlNumber(pp1.get("PROBLEM_ID"))+","+sqlNumber(pp1.get("PROBLEM_SEVERITY"))+",'"+sqlText(pp1.get("PROBLEM_TYPE"))+"','"+sqlText(pp1.get("PROBLEM_STATUS"))+"','"+sqlText(pp1.get("DATE_OPENED"))+"','"+sqlText(pp1.get("TIME_OPENED"))+"','"+sqlText(pp1.get("USER_PREPARED"))+"',"+collectionTime1+")");
                    toinsertbat.addBatch(SqlStringForDbm);

                   }
                   // The HTML messages are regenerated from the accumulated buffers after every
                   // problem has been handled.
                   if(attrs.contains("2750"))
                    {
                   prscriticalmessage=GenURLForHTML.genURLAS400(sbprscriticalmessage, hostname,"AS400","prbsevcrt");
                   prswarningmessage=GenURLForHTML.genURLAS400(sbprswarningmessage, hostname,"AS400","prbsevwrg");
                    }
           }

       } catch (Exception exp) {
           AMLog.debug("AS400 DISK : Problem in Processing AS400/iSeries Problem Data: " + exp.getMessage());
           exp.printStackTrace();
        }
         prd.put("insprb",insprb);
        System.out.print("psdsdasd:"+insprb);
//disk

    AMConnectionPool conPool=AMConnectionPool.getInstance();
   // A separate statement on a pooled connection with a 600-second timeout. It carries only the
   // HostDiskUtilDataCollected inserts and is closed in the finally block.
   toinsert=AMConnectionPool.getConnection().createStatement(); 
   toinsert.setQueryTimeout(600);
    // Running totals across all disks, used for the DB_* values put into data.
    float total = 0, free = 0, use = 0,freePer=0;


           if((datagetdp.get("disk")!=null)&&(!datagetdp.get("disk").equals("null")))
           {

               List m =new ArrayList();

               m =(ArrayList)(datagetdp.get("disk"));


           for(int j=0;j<m.size();j++)
           {
               float total1 = 0, free1 = 0, use1 = 0,free1Per=0;
               Map p1 = new HashMap();
               p1 = (HashMap)(m.get(j));

              int us=0;
              long brd=0;
              long bw=0;
              long dc=0;
              long das=0;

              Integer rid = (Integer)data.get("resourceid");
               String disk_name = (String)p1.get("DISK_ARM_NUMBER");
               // A host "srv1" with arm number "0001" gives "srv1:DiskUtilization-0001".
               // CheckandinsertAMMO returns the id of that Disk object under the parent resource.
               disk_name = hostname+":"+"DiskUtilization"+"-"+disk_name;
               int diskrid=DataCollectionDBUtil.CheckandinsertAMMO( disk_name,"Disk",disk_name,rid.intValue());
              brd=Long.parseLong((String)p1.get("BLOCKS_READ"));
              bw=Long.parseLong((String)p1.get("BLOCKS_WRITE"));
              // DRIVE_CAPACITY and DRIVE_AVAILABLE_SPACE must be Long objects, while BLOCKS_READ,
              // BLOCKS_WRITE and UNIT_STATUS must be Strings. A mismatch throws and jumps to the
              // outer catch, which skips the rest of this method, including the batch execution.
              dc=(Long)p1.get("DRIVE_CAPACITY");
              das=(Long)p1.get("DRIVE_AVAILABLE_SPACE");
              us=Integer.parseInt((String)p1.get("UNIT_STATUS"));
              total+=Float.valueOf(((Long)p1.get("DRIVE_CAPACITY")).longValue());
              free+=Float.valueOf(((Long)p1.get("DRIVE_AVAILABLE_SPACE")).longValue());
              total1=Float.valueOf(((Long)p1.get("DRIVE_CAPACITY")).longValue());
              free1=Float.valueOf(((Long)p1.get("DRIVE_AVAILABLE_SPACE")).longValue());
              // A capacity of 200 with 50 available gives use1 = (150*100)/200 = 75 and free1Per =
              // 25. A capacity of zero gives 0 use.
              use1=(total1 > 0) ? ((total1-free1)*100)/total1 : 0;
              free1Per=100-use1;

              // Applies thresholds to each disk's read, write, capacity, available-space and
              // status values, then runs RCA for the disk and for the parent resource.
              apply.applyThreshold(diskrid,2746,brd,collectionTime1);
              apply.applyThreshold(diskrid,2747,bw,collectionTime1);
              apply.applyThreshold(diskrid,2748,dc,collectionTime1);
              apply.applyThreshold(diskrid,2755,das,collectionTime1);
              apply.applyThreshold(diskrid,2756,us,collectionTime1);
              new AMRCAnalyser().applyRCA(diskrid,2745,collectionTime1);
             new AMRCAnalyser().applyRCA(resourceid,2777,collectionTime1);

             try{
                 String SqlStringForDbm = "insert into HostDiskUtilDataCollected values ("+diskrid+","+total1+","+use1+","+free1+","+free1Per+","+collectionTime1+")";
                 toinsert.addBatch(SqlStringForDbm);
                  }
             catch(Exception ep){  System.out.println("Error:"+ep.getMessage()); }

            String SqlStringForDbm=null;

              SqlStringForDbm= ("insert into AM_AS400_DISK values("+( diskrid )+",'"+sqlText(p1.get("DISK_DRIVE_TYPE"))+"',"+sqlNumber(p1.get("BLOCKS_READ"))+","+sqlNumber(p1.get("BLOCKS_WRITE"))+","+sqlNumber(p1.get("DRIVE_CAPACITY"))+","+sqlNumber(p1.get("DRIVE_AVAILABLE_SPACE"))+","+sqlNumber(p1.get("DRIVE_PER"))+","+sqlNumber(p1.get("ASP_NUMBER"))+","+sqlNumber(p1.get("UNIT_STATUS"))+","+sqlNumber(p1.get("DISK_WAIT_TIME"))+","+ collectionTime1+")");
              toinsertbat.addBatch(SqlStringForDbm);
           }
           // Computed over all disks together. For example, 200/50 and 100/50 give total 300, free
           // 100, use 66.67 and freePer 33.33. This is float division, so a zero total gives NaN
           // instead of an exception.
           use=((total-free)*100)/total;
           freePer=100-use;
           data.put("DB_TOTAL",total);
           data.put("DB_PERCENTAGE",use);
           data.put("DB_FREE", free);
           data.put("DB_FREE_PER",freePer);
     }
    
try
{
// A failure here is only logged, and the returned map is still filled.
toinsert.executeBatch();
toinsert.clearBatch();

}catch(Exception exp)
{
	AMLog.debug("AS400 DISK : Problem in Executing batch Statements due to error : " + exp.getMessage());
  exp.printStackTrace();
}
        prd.put("insdisk",insdisk);

} catch(Exception e){
  AMLog.debug( "AS400 DataCollector : Problem in Problem Disk Details : " + e.getMessage());
  e.printStackTrace();
}
finally
{
	// Closes this method's own statement and both problem result sets. The caller's toinsertbat is
	// left open.
	try
	{
		if(toinsert!=null)
		{
			toinsert.close();
			toinsert = null;
		}
		AMConnectionPool.closeStatement(rs);
		AMConnectionPool.closeStatement(rs2);

	}catch(Exception exp)
	{
		exp.printStackTrace();
	}
}
        return prd;
}

}
