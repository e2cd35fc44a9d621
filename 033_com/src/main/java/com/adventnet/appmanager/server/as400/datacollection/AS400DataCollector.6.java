package com.adventnet.appmanager.server.as400.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Subsystem;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each collector method appends SQL statements to the supplied batch list and puts its rows into
 * data. It returns data even when collection fails, and it disconnects all AS400 services on exit.
 */
public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants
{
	ArrayList<String> toinsertbat = null;
	
	/**
	   * Gets the subsystem details from the host
	*/
	public Map<String, Object> subsystem(AS400 as400, Map<String,Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int subcount = 0;
		Map<String, Object> row = null;
		int subsysLimit = 1;
		try
		{
			String hostname = (String)data.get("hostname");
			try
			{
				subsysLimit = Integer.parseInt(as400Props.get("subsysLimit").toString());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Subsystem subList[] = Subsystem.listAllSubsystems(as400);
			AMLog.debug("AS400 DataCollector : Subsystem length for host "+ hostname + ":"+subList.length);
			for (Subsystem sbs:subList)
			{
				// subsysLimit defaults to 1 when the property is missing or unparseable. A limit
				// of 0 stops before the first subsystem, and a negative limit never matches, so
				// all subsystems are taken.
				if(subcount == subsysLimit)
				{
					break;
				}
				int cur = 0,max=0;
				try
				{
					// A failed refresh is only logged. The getters below still run and may return
					// older or missing values.
					sbs.refresh();//to get updated details 
				}
				catch(Exception e)
				{
					AMLog.debug("AS400 DataCollector : Problem while refreshing Subsystem "+ sbs.getName()+" for AS400 server : "+data.get("hostname")+ " due to Error:"+e.getMessage());
				}
				String status="", name="", lib="";
				row = new HashMap<String, Object>();
				// Incremented before use, so IDs start at 1 and match the ID column of the insert.
				subcount++;
				row.put("ID", subcount);
				try{
					name = sbs.getName();
					row.put("SUBNAME", name);
				}catch(Exception e){
					name = "-";
					row.put("SUBNAME", name);
				}
				try{
					lib = sbs.getLibrary();
					row.put("SUBLIBRARY",lib);
				}catch(Exception e){
					lib = "_";
					row.put("SUBLIBRARY",lib);
				}
				try
				{
					cur = sbs.getCurrentActiveJobs();
					// Negative job counts are stored as 0 in both the row and the insert.
					if( cur < 0)
					{
						cur=0;
						row.put("ACTIVE_JOBS",cur);
					}else{
						row.put("ACTIVE_JOBS", cur);
					}
				}catch(Exception e){
					cur=0;
					row.put("ACTIVE_JOBS", 0);
				}
				try
				{
					max = sbs.getMaximumActiveJobs();
					if( max < 0)
					{
						max=0;
						// The TOTAL_STORAGE key holds the maximum active jobs value, matching the
						// column position in the insert.
						row.put("TOTAL_STORAGE",max);
					}else{
						row.put("TOTAL_STORAGE", max);
					}
				}catch(Exception e)
				{
					max =0;
					row.put("TOTAL_STORAGE", max);
				}
				try{
					status = sbs.getStatus();
					if(status==null || status.isEmpty())
						status="-";
					row.put("STATUS", status);
				}catch(Exception e)
				{
					status="-";
					row.put("STATUS",status);
				}
				rows.add(row);

				// The values are positional, so their order must follow the AM_AS400_SUBSYSTEM
				// column order: resource, ID, name, library, active, max, status, time.
				String SqlStringForDbm = "insert into AM_AS400_SUBSYSTEM values("+data.get("resourceid")+","+subcount+",'"+quoteLiteral(name)+"','"+quoteLiteral(lib)+"',"+cur+","+max+",'"+quoteLiteral(status)+"',"+collectionTime1+")";
				toinsertbat.add(SqlStringForDbm);
			}
			AMLog.debug("AS400 DataCollector : SUBSYSTEM Count for host "+ hostname + ":"+subcount);
			data.put("subsystem",rows);
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs even on failure, so the AS400 object always leaves this method with all
			// services disconnected.
			as400.disconnectAllServices();
		}
		return data;
	}

	/**
	   * Gets the Monitored subsystem details from the host
	*/
	public Map<String, Object> monSubsystem(AS400 as400, Map<String,Object> data, long collectionTime1, ArrayList<String> toinsertbat) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Integer resid = (Integer)data.get("resourceid");
		AMThresholdApplier apply = new AMThresholdApplier();
		int subcount = 0;
		Map<String, Object> row = null;
		ResultSet rs = null;
		try
		{
			String hostname = (String)data.get("hostname");
			HashMap<Integer, Map <String, String>> monSubs = new HashMap<Integer, Map <String, String>>();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo "
					+"where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_Subsystem' and pcm.PARENTID="+resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				subcount++;
				Map<String, String> subsystem = new HashMap<String, String>();
				subsystem.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				subsystem.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				subsystem.put("RESOURCEID", rs.getString("RESOURCEID"));
				subsystem.put("ID", subcount+"");
				monSubs.put(subcount, subsystem);
			}
			// Closed as soon as the rows are copied. The finally block closes it again for the
			// failure path.
			AMConnectionPool.closeStatement(rs);
			//Iterate the Monitored subsystems
			for(Map<String, String> monSub : monSubs.values())
			{
				String[] subResName = new String[2];
				String subname="",libname="", toRemove="-", subsystem_name="";
				int subsystemrid=0;
				//resname is concatenation of subname and library
				subsystem_name = monSub.get("RESOURCENAME");
				try
				{
					String marker=":SUBSYSTEM-",remainder="";
					// RESOURCENAME is expected as "...:SUBSYSTEM-<name>-<library>". Splitting on
					// the first '-' with a limit of 2 keeps any later '-' in the library part, so
					// "h:SUBSYSTEM-QBATCH-QSYS" gives QBATCH and QSYS. A null RESOURCENAME throws
					// here and falls back to the SUBSYSTEM/LIBRARY defaults.
					remainder = subsystem_name.substring(subsystem_name.indexOf(marker)+marker.length())+"";
					subResName = remainder.split(toRemove,2);	
				}catch(Exception e){
					subResName = new String[]{"SUBSYSTEM","LIBRARY"};
					AMLog.debug("AS400 DataCollector :  Problem while getting subsystem details by splitting the res name for subsystem : "+subsystem_name+ " Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage()+".So setting default "+subResName[0]);
				}
				subname = subResName[0];
				libname = subResName[1];

				subsystemrid = Integer.parseInt(monSub.get("RESOURCEID"));
				Subsystem sbs = new Subsystem(as400,libname, subname);
				boolean isExists = true;
				// isExists stays true when exists() throws, so refresh and row collection are
				// still attempted. Only AS400, security and does-not-exist errors set the 2833
				// value to 0. Other errors leave it unapplied for this cycle.
				try
				{
					isExists = sbs.exists();
					if(isExists)
					{
						//Monitored subsystem exists in iseries
						apply.applyThreshold(subsystemrid, 2833, 1L, collectionTime1);
					}
					else
					{
						//Monitored subsystem does not exist in iseries. So applying the threshold to state as exception
						apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime1);
						AMLog.debug("AS400 DataCollector : The Monitored subsystem not exists for host "+data.get("hostname")+ " : "+subsystemrid+" . So considering the subsystem as ended");
					}
				}
				catch(Exception e)
				{
					AMLog.debug("AS400 DataCollector : Problem in retrieving Subsystem Details of the Monitored subsystem for host "+data.get("hostname")+ " : "+subsystemrid+ " due to Error: "+e.getMessage());
					if(e instanceof AS400Exception || e instanceof AS400SecurityException || e instanceof ObjectDoesNotExistException)
					{
						apply.applyThreshold(subsystemrid, 2833, 0L, collectionTime1,"Error:"+e.getMessage());

					}else{
						e.printStackTrace();
					}
				}
				//Apply the RCA
				AMRCAnalyser analyser = new AMRCAnalyser();
				// RCA runs for every monitored subsystem, whatever the existence check gave.
				analyser.applyRCA(subsystemrid,2828,collectionTime1);

				// subcount is not reset after the query loop, so row IDs continue from the
				// monitored count. With 3 monitored subsystems the rows get IDs 4, 5 and 6, and
				// the final log reports 6.
				subcount++;
				if(isExists)
				{
					try
					{
						sbs.refresh();//to get updated details 
					}
					catch(Exception e)
					{
						AMLog.debug("AS400 DataCollector : Problem while refreshing Subsystem "+ subsystem_name+" for AS400 server : "+data.get("hostname")+ "Error:"+e.getMessage());
					}
					String sts="", name="";
					int cur = 0,max=0;
					row = new HashMap<String, Object>();
					row.put("ID", subcount);
					try{
						name = sbs.getName();
						row.put("SUBNAME", name);
					}catch(Exception e){
						row.put("SUBNAME", "-");
					}
					try{
						row.put("SUBLIBRARY",sbs.getLibrary());
					}catch(Exception e){
						row.put("SUBLIBRARY","-");
					}
					try
					{
						cur = sbs.getCurrentActiveJobs();
						if( cur < 0)
						{
							row.put("ACTIVE_JOBS",0);
						}else{
							row.put("ACTIVE_JOBS", cur);
						}
					}catch(Exception e){
						cur=0;
						row.put("ACTIVE_JOBS", 0);
					}
					try
					{
						max = sbs.getMaximumActiveJobs();
						if( max < 0)
						{
							max=0;
							row.put("TOTAL_STORAGE",0);
						}else{
							row.put("TOTAL_STORAGE", max);
						}
					}catch(Exception e)
					{
						max =0;
						row.put("TOTAL_STORAGE", 0);
					}
					try{
						sts = sbs.getStatus();
						if(sts==null || sts.isEmpty())
							sts="-";
						row.put("STATUS", sts);
					}catch(Exception e)
					{
						sts="-";
						row.put("STATUS",sts);
					}
					rows.add(row);

					if(subsystemrid!=-1)
					{
						String SqlStringForDbm = "update AM_AS400_SUBSYSTEMMONITORING set ACTIVE_JOBS "+" = "+cur+" , TOTAL_STORAGE = "+max+
									", STATUS ='"+quoteLiteral(sts)+"', COLLECTIONTIME = "+collectionTime1+" where RESOURCEID = "+subsystemrid+"";
						toinsertbat.add(SqlStringForDbm);
					}
				}
			}
			AMLog.debug("AS400 DataCollector : Monitored SUBSYSTEM Count for host "+ hostname + ":"+subcount);
			// Any row returned by the query makes subcount positive, so the key is set even if no
			// subsystem exists on the host.
			if(subcount > 0)
				data.put("monsubsystem",rows);
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Subsystem Values for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			as400.disconnectAllServices();
			AMConnectionPool.closeStatement(rs);
		}
		return data;
	}

	
	/**
	   * Gets the Spooled file details from the host
	*/
	public Map<String, Object> spooledfile(AS400 as400, Map<String,Object> data, long collectionTime1, Map as400Props, ArrayList<String> toinsertbat) {
		int splcount = 0, spoolLimit=1;
		Map<String, Object> row = null;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		SpooledFileOpenList list = null;
		// The same pattern parses the stored DATE_CREATED and formats the value inserted below, so
		// both must keep this format.
		SimpleDateFormat ft = new SimpleDateFormat ("dd/MM/yy' 'HH:mm:ss");
		Calendar lastTime = Calendar.getInstance();
		boolean lastMonTimeAvail = false;
		ResultSet rs =null;
		try
		{
			String hostname = (String)data.get("hostname");
			String lastSplDate ="";
			try
			{
				// If spoolLimit is missing or not a number, the date query below is skipped too.
				// The list is then unfiltered by date and limited to 1 item.
				spoolLimit = Integer.parseInt(as400Props.get("spoolLimit").toString());

				String query = "select MAX(DATE_CREATED) as DATE from AM_AS400_SPOOL where RESOURCEID = "+data.get("resourceid");
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					lastSplDate = rs.getString("DATE");
					if(lastSplDate!=null)
					{
						lastTime.setTime(ft.parse(lastSplDate));
						// The filter starts one minute before the newest stored creation date, so
						// files created around that time are listed again rather than missed. A
						// stored 10:15:30 filters from 10:14:30.
						lastTime.add(Calendar.MINUTE, -1);
						lastMonTimeAvail = true;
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
			list = new SpooledFileOpenList(as400);
			list.setFilterUsers(new String[] {"*ALL"});
			if(lastMonTimeAvail)
				list.setFilterCreationDate(lastTime.getTime(), null);
			list.addSortField( 6, false );
			list.open();
			list.setFormat ("OSPL0200");
			AMLog.debug("AS400 DataCollector : SpoolFile List for host "+ hostname + " filter starts from "+lastSplDate );
			// Fetches at most spoolLimit items starting from the first.
			Object[] items = list.getItems(0,spoolLimit);
			String splStartEnd = "";
			for (Object obj:items)
			{
				row = new HashMap<String, Object>();
				splcount++;
				SpooledFileListItem item = (SpooledFileListItem)obj;
				String			name=	"";
                String          jobName =  "";
                String          jobUser =  "";
                String          status  =  "";
                String          printerName = "";
                String 		   date="";
                int             number = 0;
                int             totPages = 0;
                name = item.getName ();
                number = item.getNumber ();
                jobName = item.getJobName ();
                String          jobNumber = item.getJobNumber ();
                jobUser = item.getJobUser ();
                status = item.getStatus ();
                totPages = item.getTotalPages ();
                printerName=item.getPrinterName();
			
				row.put("ID", splcount);
				row.put("NAME", name);
				row.put("NUMBER", number);
				row.put("JOB_NAME",jobName);
				row.put("JOB_NUMBER", jobNumber);
				row.put("JOB_OWNER", jobUser);
                row.put ("STATUS", status);
                row.put ("TOTAL_PAGES", totPages);
                row.put("PRINTER_NAME", printerName);
                date=ft.format (item.getCreationDate ());
                row.put("DATE_CREATED", date);
                // Records the first and last creation dates. With a single item only the "From"
                // part is set.
                if(splcount == 1 || splcount == items.length){
					splStartEnd = splStartEnd.isEmpty() ? "Spooled files created From "+date : splStartEnd+ " to "+ date ;
				}
				rows.add(row);

				String SqlStringForDbm = "insert into AM_AS400_SPOOL values("+data.get("resourceid")+","+splcount+",'"+quoteLiteral(name)+"',"+number+",'"+quoteLiteral(jobName)+"','"+quoteLiteral(jobNumber)+"','"+quoteLiteral(jobUser)+"','"+quoteLiteral(status)+"',"+totPages+","+collectionTime1+",'"+quoteLiteral(printerName)+"','"+row.get("DATE_CREATED")+"')";
				toinsertbat.add(SqlStringForDbm);
			}
			AMLog.debug("AS400 DataCollector : SPOOL Count for host "+ hostname + ":"+splcount +" for resourceid "+data.get("resourceid") +". "+splStartEnd);
			 
			data.put("spooledfile",rows);
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : Problem in collecting Spooled file Values of spoolcount "+splcount+ " for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// list is still null if the failure came before it was created. The resulting
				// exception is caught and logged here.
				list.close();
			}
			catch(Exception e)
			{
				AMLog.debug("AS400 DataCollector : Problem in closing spooledfileopenlist for AS400 server : "+data.get("hostname")+  " resourceid "+data.get("resourceid")+" due to error :"+e.getMessage());
			}
			as400.disconnectAllServices();
		}
		return data;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, so A'B becomes
	 * A''B. A null value stays null and is concatenated into the statement as the text null.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

}
