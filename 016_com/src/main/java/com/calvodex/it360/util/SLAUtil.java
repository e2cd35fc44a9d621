/*
 * Builds the data behind SLA configuration screens: fixed operator and schedule choices,
 * selectable business service groups and monitored resources, and stored SLA settings. Most
 * lookups build a SQL string, run it through AMConnectionPool, turn each row into a Properties or
 * Hashtable, and close the ResultSet in a finally block. Resource pickers key their results by
 * RESOURCEID in insertion-ordered maps. Each entry's "checked" value comes from comparing its id
 * with a comma-separated list of already selected ids via getResIdsArray and hasResId.
 * getSLADetails reads an SLA's name, objectives, mail action and selected resources into one
 * Properties object that getMailDetails and getSelectedResIdsString fill in.
 */
package com.calvodex.it360.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class SLAUtil {
	
	
	
	/**
	 * Doubles each backslash and each single quote so the value can sit inside a single-quoted SQL
	 * literal, e.g. O'Neil becomes O''Neil. Backslashes are handled first so the quotes added next
	 * are not touched. Null comes back as null, and string concatenation then writes the text null
	 * into the query.
	 */
	private static String escapeSql(String value)
	{
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Returns three operator choices in the order greater than, equal to, greater equal to. Each
	 * Properties holds "value", the word form, and "label", the symbol shown to the user.
	 */
	public static List getAvailabilityOperators()
	{
		List operators = new ArrayList();
		Properties operator = null;
		try
		{
			operator = new Properties();
			operator.setProperty("value","greater than");
			operator.setProperty("label",">");
			operators.add(operator);
			
			operator = new Properties();
			operator.setProperty("value","equal to");
			operator.setProperty("label","=");
			operators.add(operator);
			
			operator = new Properties();
			operator.setProperty("value","greater equal to");
			operator.setProperty("label",">=");
			operators.add(operator);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operators;
	}
	
	/**
	 * Mirror of getAvailabilityOperators for event volume, using less-than forms in the order <,
	 * =, <=.
	 */
	public static List getEventVolumeOperators()
	{
		List operators = new ArrayList();
		Properties operator = null;
		try
		{
			operator = new Properties();
			operator.setProperty("value","less than");
			operator.setProperty("label","<");
			operators.add(operator);
			
			operator = new Properties();
			operator.setProperty("value","equal to");
			operator.setProperty("label","=");
			operators.add(operator);
			
			operator = new Properties();
			operator.setProperty("value","less equal to");
			operator.setProperty("label","<=");
			operators.add(operator);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operators;
	}
	
	/**
	 * Puts three insertion-ordered maps on the request as "weekDays", "hours" and "minutes", so a
	 * page lists them in the array order.
	 */
	public void setWeekdaysHoursMinsAttrib(HttpServletRequest request)
    {
    	String wDays[]={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
    	String hrs[]={"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
    	// Minutes step by five, and 59 is added last so an end time can reach the final minute of
    	// an hour.
    	String mins[]={"00","05","10","15","20","25","30","35","40","45","50","55","59"};
    	
    	HashMap weekDays=new LinkedHashMap();
    	// Keys run from "1" to "7" with Sunday as "1", e.g. key "3" maps to Tuesday.
    	for(int i=1;i<=wDays.length;i++)
    	{
    		weekDays.put(i+"",wDays[(i-1)]);
    	}
    	request.setAttribute("weekDays",weekDays);
    	HashMap hours=new LinkedHashMap();
    	// Hours and minutes map each two-digit string to itself, so key and label are the same.
    	for(int i=0;i<hrs.length;i++)
    	{
    		hours.put(hrs[i],hrs[i]);
    	}
    	request.setAttribute("hours",hours);
    	
    	HashMap minutes=new LinkedHashMap();
    	for(int i=0;i<mins.length;i++)
    	{
    		minutes.put(mins[i],mins[i]);
    	}
    	request.setAttribute("minutes",minutes);
    	
    }
    
    /**
     * Returns BSG0 groups in the site that are not mapped to another SLA, then adds the groups
     * already mapped to slaId. A null siteId returns an empty map before any query runs. A
     * non-numeric siteId makes Integer.parseInt throw.
     */
    public LinkedHashMap getBSGs(String slaId,String type,String selectedResIds, String siteId) {
    	AMLog.debug("selectedResIds in getBSGs: "+selectedResIds+";;; siteId: "+siteId);
    	LinkedHashMap bsgsToConfigure=new LinkedHashMap();
    	if(siteId==null) {
    		return bsgsToConfigure;
    	}
    	HashMap filterprop = new HashMap();
		filterprop.put("siteId", Integer.parseInt(siteId));
		// Restricts every query in this method to resource ids that CustomerManagementAPI lists
		// for the site.
		String siteFilterCondn=" and "+CustomerManagementAPI.getCondition("AM_ManagedObject.RESOURCEID", CustomerManagementAPI.filterResourceIds(filterprop));
		// Excludes groups already mapped to any other SLA, so one group is offered to a single SLA
		// at a time.
		String alreadyConfigedBSGsQryCondn=" and AM_ManagedObject.RESOURCEID not in(select RESID from AM_SLA_RESID_MAPPER where SLA_ID!='"+escapeSql(slaId)+"')";
    	String bsgQuery="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from  AM_ManagedObject, AM_HOLISTICAPPLICATION_EXT where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' "+alreadyConfigedBSGsQryCondn+siteFilterCondn;
    	AMLog.debug("bsgQuery::::::::::::::::"+bsgQuery);
    	String selResIds[] = getResIdsArray(selectedResIds);
    	ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(bsgQuery);
	    	while(rs.next()){
		    	Properties resProps = new Properties();
		    	resProps.setProperty("resId", rs.getString("RESOURCEID"));
		    	resProps.setProperty("name", rs.getString("DISPLAYNAME"));
		    	resProps.setProperty("image", "/images/it360/icon_bsg.gif");
		    	resProps.setProperty("type", type);
		    	// hasResId gives "checked" when this id is in the caller's comma-separated
		    	// selection and "" otherwise.
		    	resProps.setProperty("checked", hasResId(rs.getString("RESOURCEID"), selResIds));
		    	AMLog.debug("BSG resProps : "+resProps);
		    	bsgsToConfigure.put(rs.getString("RESOURCEID"), resProps);
		    }
		    // The second query runs only for an existing SLA; an empty string or "undefined" means
		    // the SLA is new and has no mappings.
		    if(slaId!=null && !slaId.equals("") && !slaId.equals("undefined")){
		    	String selMGS="SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject, AM_SLA_RESID_MAPPER where AM_SLA_RESID_MAPPER.RESID=AM_ManagedObject.RESOURCEID and AM_SLA_RESID_MAPPER.SLA_ID='"+escapeSql(slaId)+"'"+siteFilterCondn;
	    		// The first ResultSet is closed before rs is reused, because the finally block
	    		// only closes the one rs points to last.
	    		AMConnectionPool.closeStatement(rs);
	    		rs = null;
	    		rs = AMConnectionPool.executeQueryStmt(selMGS);
	    		while(rs.next()){
			    	Properties resProps = new Properties();
			    	resProps.setProperty("resId", rs.getString("RESOURCEID"));
			    	resProps.setProperty("name", rs.getString("DISPLAYNAME"));
			    	resProps.setProperty("image", "/images/it360/icon_bsg.gif");
			    	resProps.setProperty("type", type);
			    	resProps.setProperty("checked", hasResId(rs.getString("RESOURCEID"), selResIds));
			    	AMLog.debug("selected BSG resProps : "+resProps);
			    	// A group returned by both queries keeps its first position in the
			    	// LinkedHashMap, but its Properties are replaced by this row's.
			    	bsgsToConfigure.put(rs.getString("RESOURCEID"), resProps);
			    }
		    }
		}
		catch(Exception ex){
			AMLog.debug("Exception in getting resources for network devices.."+ ex);
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
    	return bsgsToConfigure;
    }
    
    
    /**
     * Walks the group tree below parentId depth first. Each child is added and then immediately
     * followed by all of its descendants, e.g. children A and B with A holding A1 give A, A1, B.
     * Only groups with TYPE=1 are followed. The type is always "BSG".
     */
    public LinkedHashMap getSubBSGs(String parentId,String selectedResIds) {
    	LinkedHashMap subBSGsToConfigure=new LinkedHashMap();
    	String subBsgQuery="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.PARENTID='"+escapeSql(parentId)+"' and AM_PARENTCHILDMAPPER.CHILDID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.TYPE=1";	
    	String selResIds[] = getResIdsArray(selectedResIds);
    	ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(subBsgQuery);
	    	while(rs.next()){
		    	Properties resProps = new Properties();
		    	resProps.setProperty("resId", rs.getString("RESOURCEID"));
		    	resProps.setProperty("name", rs.getString("DISPLAYNAME"));
		    	resProps.setProperty("image", "/images/it360/icon_bsg.gif");
		    	resProps.setProperty("type", "BSG");
		    	resProps.setProperty("checked", hasResId(rs.getString("RESOURCEID"), selResIds));
		    	subBSGsToConfigure.put(rs.getString("RESOURCEID"), resProps);
		    	// The recursive call opens its own ResultSet while this one is still being read,
		    	// so one connection statement is held per tree level.
		    	LinkedHashMap subSubBSGs=getSubBSGs(rs.getString("RESOURCEID"),selectedResIds);
		    	if(subSubBSGs!=null && subSubBSGs.size()!=0)
		    	{
		    		Iterator itr=subSubBSGs.keySet().iterator();
		    		while(itr.hasNext()) {
		    			String key=(String)itr.next();
		    			Properties propVal=(Properties)subSubBSGs.get(key);
		    			subBSGsToConfigure.put(key,propVal);
		    		}
		    	}
		    }
		}
		catch(Exception ex){
			AMLog.debug("Exception in getting resources for network devices.."+ ex);
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
    	return subBSGsToConfigure;
    }
    
    /**
     * Collects selectable monitors for a device name or category by running one to three queries
     * and merging rows by RESOURCEID. siteId must parse as an integer. Here a null siteId throws,
     * unlike getBSGs, which returns an empty map.
     */
    public LinkedHashMap getResources(String devName,String type,String selectedResIdsString,String siteId) {
    	AMLog.debug("getResources called : type= "+type+"; devName= "+devName+"; selectedResIdsString= "+selectedResIdsString);
    	String selResIds[] = getResIdsArray(selectedResIdsString);
    	LinkedHashMap lhm = new LinkedHashMap();
    	HashMap filterprop = new HashMap();
		filterprop.put("siteId", Integer.parseInt(siteId));
		String siteFilterCondn=" and "+CustomerManagementAPI.getCondition("AM_ManagedObject.RESOURCEID", CustomerManagementAPI.filterResourceIds(filterprop));
    	ArrayList<String> qArrayList = new ArrayList<String>();
		// devName and type may arrive as the literal text "null" from request parameters, so that
		// string is treated like a null reference.
		if(devName!=null && !devName.equals("null")){
			qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, ExternalDeviceDetails.DISPLAYNAME, ExternalDeviceDetails.CATEGORY, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject, AM_ManagedResourceType, ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and ExternalDeviceDetails.CATEGORY = '"+escapeSql(type)+"' and AM_ManagedResourceType.DISPLAYNAME='"+escapeSql(devName)+"'"+siteFilterCondn);
			// For Windows the second query ignores the device display name and takes every
			// resource type in the subgroup.
			if(devName.equalsIgnoreCase("Windows")){
				qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.SUBGROUP='"+escapeSql(type)+"' "+siteFilterCondn);
			}
			else{
				qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.SUBGROUP='"+escapeSql(type)+"' and AM_ManagedResourceType.DISPLAYNAME='"+escapeSql(devName)+"'"+siteFilterCondn);
			}
		}
		else if(type!=null && !type.equals("null") && !type.equals("All")){
			
			qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, ExternalDeviceDetails.DISPLAYNAME, ExternalDeviceDetails.CATEGORY, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject, AM_ManagedResourceType, ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and ExternalDeviceDetails.CATEGORY = '"+escapeSql(type)+"'"+siteFilterCondn);
			qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='"+escapeSql(type)+"'"+siteFilterCondn);
		}
		else {
			// The unfiltered branch takes external devices other than interfaces, SYS resources
			// whose types have a TYPE=1 attribute, and every other group except SYS, NET and HAI
			// that is neither an OpManager type nor an InetService with a target.
			qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, ExternalDeviceDetails.DISPLAYNAME, ExternalDeviceDetails.CATEGORY, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject, AM_ManagedResourceType, ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and ExternalDeviceDetails.CATEGORY NOT in ('OpManager-Interface')"+siteFilterCondn);
			qArrayList.add("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ATTRIBUTES,AM_ManagedResourceType  where AM_ManagedObject.Type=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type=AM_ATTRIBUTES.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP='SYS' and AM_ATTRIBUTES.TYPE=1 "+siteFilterCondn);
	    	qArrayList.add("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH from AM_ManagedResourceType JOIN AM_ManagedObject on TYPE=RESOURCETYPE LEFT OUTER JOIN InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME where Inetservice.TARGETNAME is null and AM_ManagedResourceType.RESOURCEGROUP NOT IN ('SYS','NET','HAI') and AM_ManagedObject.TYPE NOT LIKE 'OpManager-%' "+siteFilterCondn);
		}
		// the first query reports its type in CATEGORY, the others in RESOURCEGROUP
		String diffColumn = "CATEGORY";
		int alSize = qArrayList.size();
		// Each query has its own try block, so a failing query is logged and the remaining ones
		// still run.
		for(int i=0; i<alSize; i++){
			ResultSet rs = null;
			try {
				// diffColumn is switched once at i=1 and stays RESOURCEGROUP for every later
				// query.
				if(i>0){
					diffColumn = "RESOURCEGROUP";
				}
				rs = AMConnectionPool.executeQueryStmt((String)qArrayList.get(i));
				while(rs.next()){
					Properties resProps = new Properties();
	    			resProps.setProperty("resId", rs.getString("RESOURCEID"));
	    			resProps.setProperty("resName", rs.getString("RESOURCENAME"));
	    			resProps.setProperty("name", rs.getString("DISPLAYNAME"));
	    			resProps.setProperty("image", rs.getString("IMAGEPATH"));
	    			resProps.setProperty("type", rs.getString(diffColumn));
	    			resProps.setProperty("checked", hasResId(rs.getString("RESOURCEID"), selResIds));
	    			AMLog.debug("getResources for i="+i+": resProps: "+resProps);
	    			// If two queries return the same RESOURCEID, the later query's Properties
	    			// replace the earlier ones, while the entry keeps its original position.
	    			lhm.put(rs.getString("RESOURCEID"), resProps);
				}
			}catch(Exception ex){
				AMLog.debug("Exception in getting resources for index:"+i+"; "+ex);
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
		AMLog.debug("getResources lhm: "+lhm);
		return lhm;
    }
    
    /**
     * Splits a comma-separated id list without trimming, e.g. "12,15" gives {"12","15"} but "12,
     * 15" gives " 15", which never matches. Null or "" gives an empty array, so hasResId then
     * always returns "".
     */
    public static String[] getResIdsArray(String resIdsString){
    	String resIds[] = new String[0];
    	if(!(resIdsString==null || resIdsString.equals(""))){
    		resIds = resIdsString.split(",");
    	}
    	return resIds;
    }
    
    /**
     * Linear scan with equals. A null resId matches nothing and yields "".
     */
    public static String hasResId(String resId, String selResIds[]){
    	for(String selResId: selResIds){
    		if(selResId.equals(resId)){
    			return "checked";
    		}
    	}
    	return "";
    }
    
    /**
     * Expects row i of serversList to be a list whose first three elements are id, name and image
     * path, and returns them in that order. The name is passed on unchanged as the display name.
     * An index past either list's end throws IndexOutOfBoundsException.
     */
    public String[] getServValues(int i,ArrayList serversList){
    	ArrayList servRow = (ArrayList)serversList.get(i);
		String servResId =(String) servRow.get(0);
		String servName =(String) servRow.get(1);
		 String servImage =(String) servRow.get(2);
		 
		String servDispName = servName;
		String values[] = new String[3];
		values[0] = servResId;
		values[1] = servDispName;
		values[2] = servImage;		
    	return values;
    }
    
    /**
     * Maps each distinct OpManager external-device category, excluding interfaces, to its
     * per-device-type counts within the site. Categories with no devices in the site are left out
     * of the table.
     */
    public Hashtable getAddedNetworkDevices(String owner, String role, String type, String siteId){
	    	Hashtable rethash = new Hashtable();
			ResultSet set=null;
			String qry="select CATEGORY from ExternalDeviceDetails where CATEGORY like 'OpManager-%' and CATEGORY NOT in ('OpManager-Interface') group by CATEGORY";
			try  	{
				set=AMConnectionPool.executeQueryStmt(qry);
				while(set.next()){
					String category=set.getString("CATEGORY");
					// The nested lookup runs while the category ResultSet is still open, one extra
					// statement per category.
					ArrayList subCategList = getsubCategList(category,siteId);
					if(subCategList != null && subCategList.size() != 0){
					rethash.put(category,subCategList);
					}
				}
			}
	        catch (Exception e) {
				// On failure the categories gathered before the error are returned.
				e.printStackTrace();
				return rethash;
			}
			finally {
				AMConnectionPool.closeStatement(set);
			}
			return rethash;
	}
			
		/**
		 * Returns one Hashtable per NWD device type in the given subgroup, sorted by display name,
		 * with "subCategory" and "count" held as strings. The count covers only resources that the
		 * site filter allows.
		 */
		public ArrayList getsubCategList(String category,String siteId)
		{
			HashMap filterprop = new HashMap();
			filterprop.put("siteId", Integer.parseInt(siteId));
			ArrayList subCatgegAList=new ArrayList();
			ResultSet set=null;
			String qry="select ab.DISPLAYNAME, count(*) as count from AM_ManagedResourceType as ab,AM_ManagedObject as bd where ab.RESOURCETYPE=bd.TYPE and ab.RESOURCEGROUP in ('NWD') and ab.SUBGROUP='"+escapeSql(category)+"' and "+CustomerManagementAPI.getCondition("bd.RESOURCEID", CustomerManagementAPI.filterResourceIds(filterprop))+" group by ab.DISPLAYNAME,ab.RESOURCEGROUP,ab.SUBGROUP order by ab.DISPLAYNAME";
			try{
				set=AMConnectionPool.executeQueryStmt(qry);
				while(set.next()){
						Hashtable devHash=new Hashtable();
						String subCategoryDispName = set.getString("DISPLAYNAME");
						String count = set.getString("count");
						devHash.put("subCategory",subCategoryDispName);
						devHash.put("count",count);	
						subCatgegAList.add(devHash);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return subCatgegAList;
			}
			finally
			{
				AMConnectionPool.closeStatement(set);	
			}
			return subCatgegAList;
		}
		
		/**
		 * Reads an SLA into one Properties object: name, description, mail settings, the two
		 * optional objectives, and the selected resource ids. The objective tables are outer
		 * joined and COALESCEd to '-1', so '-1' means that objective is not configured.
		 */
		public Properties getSLADetails(String slaId)
		{
			Properties slaProps = new Properties();
			ResultSet set=null;
			String q1="select distinct AM_SLA.ID,AM_SLA.NAME,AM_SLA.DESCRIPTION,AM_SLA.MAILOPTION,COALESCE(AM_SLO_APPLICATIONAVAILABLITY.OPERATOR,'-1') AS APPOP,COALESCE(AM_SLO_APPLICATIONAVAILABLITY.PERCENTAVAIL,'-1') AS APPVAL,COALESCE(AM_SLO_TROUBLETICKETVOLUME.OPERATOR,'-1') AS TICKOP, COALESCE(AM_SLO_TROUBLETICKETVOLUME.TICKETVALUE,'-1')  AS TICKVAL FROM AM_SLA,AM_SLO left outer join AM_SLO_APPLICATIONAVAILABLITY on AM_SLO.ID=AM_SLO_APPLICATIONAVAILABLITY.SLO_ID left outer join AM_SLO_TROUBLETICKETVOLUME on AM_SLO.ID=AM_SLO_TROUBLETICKETVOLUME.SLO_ID WHERE AM_SLA.ID=AM_SLO.SLA_ID and AM_SLA.ID='"+escapeSql(slaId)+"'";
			try
			{ 
				set = AMConnectionPool.executeQueryStmt(q1);
				boolean temp = true;
				// One row comes back per SLO. An objective found on any row sets its flag, and a
				// later row's operator and value overwrite an earlier one's.
				while(set.next()){
					
					if(temp){	//SLA-level fields are read from the first row only
						temp = false;
						slaProps.setProperty("slaId",set.getString("ID"));	
						// A null NAME or DESCRIPTION throws here. The catch logs it, and the
						// method still goes on to the resource lookups with the properties set so
						// far.
						slaProps.setProperty("slaName", set.getString("NAME").trim());
						slaProps.setProperty("slaDescription", set.getString("DESCRIPTION").trim());
					
						String mailOption=set.getString("MAILOPTION");
						if("true".equals(mailOption)){
							slaProps.setProperty("sendMail","checked");
							//adds mail from, to etc
							getMailDetails(slaId, slaProps);
						}
					}
					
					String appOp=set.getString("APPOP");
					if(!"-1".equals(appOp)){
						slaProps.setProperty("availability", "checked");
						slaProps.setProperty("appOp", appOp);
						slaProps.setProperty("appVal",set.getString("APPVAL"));
					}
					
					String tickOp=set.getString("TICKOP");
					if(!"-1".equals(tickOp)){
						slaProps.setProperty("eventVolume", "checked");
						slaProps.setProperty("tickOp",tickOp);
						slaProps.setProperty("tickVal", set.getString("TICKVAL"));
					}
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(set);
			}
			// q3 finds business service groups chosen for the SLA. q4 finds the group of type SLA
			// mapped to it, which holds individually picked monitors.
			String q3="select RESID from AM_SLA_RESID_MAPPER,AM_HOLISTICAPPLICATION_EXT where AM_HOLISTICAPPLICATION_EXT.APP_TYPE in ('BSG0', 'BSG1') and AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_SLA_RESID_MAPPER.RESID and AM_SLA_RESID_MAPPER.SLA_ID='"+escapeSql(slaId)+"'";
	   		String q4="select RESID from AM_SLA_RESID_MAPPER, AM_HOLISTICAPPLICATION_EXT where AM_SLA_RESID_MAPPER.RESID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and AM_HOLISTICAPPLICATION_EXT.APP_TYPE='SLA' and  AM_SLA_RESID_MAPPER.SLA_ID='"+escapeSql(slaId)+"'";
			String selectedResIdsString = getSelectedResIdsString("",q3);
			AMLog.debug("selectedResIdsString1 : "+selectedResIdsString);
			String isIndividualMonitorGroup = "false";
			// With no chosen groups, the SLA group's id is fetched and then replaced by its
			// children, e.g. group 501 with children 10 and 11 gives "10,11" and
			// isIndividualMonitorGroup "true".
			if("".equals(selectedResIdsString)){
				selectedResIdsString=getSelectedResIdsString(selectedResIdsString,q4);
				isIndividualMonitorGroup = "true";
				String individualResQry="select CHILDID as RESID from AM_PARENTCHILDMAPPER where PARENTID='"+escapeSql(selectedResIdsString)+"'";
				selectedResIdsString=getSelectedResIdsString("",individualResQry);
				AMLog.debug("selectedResIdsString2 : "+selectedResIdsString);
			}
			slaProps.setProperty("isIndividualMonitorGroup", isIndividualMonitorGroup);
			slaProps.setProperty("selectedResIdsString", selectedResIdsString);
	
			AMLog.debug("[SLA getSLADetails] slaProps:::::::::::::::::"+slaProps);
			return slaProps;
		}
		
		
		/**
		 * Copies the from, to, subject and message of the SLA's email action into slaProps and
		 * returns that same object. With several matching rows the last one wins. With none,
		 * slaProps is unchanged.
		 */
		public Properties getMailDetails(String slaId,Properties slaProps)
		{
			ResultSet set = null;
			AMLog.debug("slaProps b4 getMailDetails : "+slaProps);
			String mailDetails="select FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE from AM_EMAILACTION,AM_SLA_ACTION_MAPPER,AM_ACTIONPROFILE where AM_EMAILACTION.ID=AM_SLA_ACTION_MAPPER.ACTION_ID and AM_ACTIONPROFILE.ID=AM_SLA_ACTION_MAPPER.ACTION_ID and AM_ACTIONPROFILE.TYPE=25 and AM_SLA_ACTION_MAPPER.SLA_ID='"+escapeSql(slaId)+"'";
				
				try {
				set = AMConnectionPool.executeQueryStmt(mailDetails);
				while(set.next()){
					AMLog.debug("inside getMailDetails while");
					slaProps.setProperty("mailFrom", set.getString("FROMADDRESS"));
					slaProps.setProperty("mailTo", set.getString("TOADDRESS"));
					slaProps.setProperty("mailSubject", set.getString("SUBJECT"));
					slaProps.setProperty("mailMessage", set.getString("MESSAGE"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally	{
				AMConnectionPool.closeStatement(set);
			}
			AMLog.debug("slaProps after getMailDetails : "+slaProps);
			return slaProps;
			}
			
		/**
		 * Appends every RESID value to resIdsString with commas, e.g. seed "" and rows 7, 9 give
		 * "7,9", while seed "3" gives "3,7,9". The query must expose a column named RESID, which
		 * is why the child lookup aliases CHILDID. On error the ids gathered so far are returned.
		 */
		public String getSelectedResIdsString(String resIdsString,String query)
		{
			ResultSet set = null;
			try {
				set = AMConnectionPool.executeQueryStmt(query);
				while(set.next()){
						if(!"".equals(resIdsString))	{
							resIdsString+=","+set.getString("RESID");
						}
						else{
							resIdsString=set.getString("RESID");
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally	{
				AMConnectionPool.closeStatement(set);
			}
			return resIdsString;
		}
		
		
		
		/**
		 * Returns the RESID of the SLA-type group mapped to slaId. The last row wins when there
		 * are several, and the result is null when there are none or the query fails.
		 */
		public String getInternallyCreatedBSGId(String slaId)
		{
			AMLog.debug("[SLA getInternallyCreatedBSGId] slaId: "+slaId);
			String internalBSGId=null;
			ResultSet set=null;
			try {
				String query="select RESID from AM_SLA_RESID_MAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_EXT where AM_HOLISTICAPPLICATION.HAID=AM_SLA_RESID_MAPPER.RESID and AM_HOLISTICAPPLICATION_EXT.APP_TYPE='SLA' and AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_SLA_RESID_MAPPER.RESID and AM_SLA_RESID_MAPPER.SLA_ID='"+escapeSql(slaId)+"'";
				AMLog.debug("[SLA getInternallyCreatedBSGId] query: "+query);
				set = AMConnectionPool.executeQueryStmt(query);
				while(set.next()){
					internalBSGId=set.getString("RESID");
					AMLog.debug("[SLA getInternallyCreatedBSGId] internalBSGId:"+
							internalBSGId);
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally	{
				AMConnectionPool.closeStatement(set);
			}
			return internalBSGId;
		}
		
		/**
		 * Returns the first SITE_ID recorded for the SLA, or "-1" when no row exists.
		 */
		public static String getSiteId(String slaId) {
			String siteIdQry = "select SITE_ID from SLASITEINFO where SLA_ID='"+escapeSql(slaId)+"'";
			ArrayList al=CustomerManagementAPI.getRowsInArrayList("SITE_ID", siteIdQry);
			String siteId = "-1";
			if(al != null && al.size()!=0) {
				siteId =(String) al.get(0);
			}
			return siteId;
		}
		
		/**
		 * Returns every SLA_ID recorded for the site, in whatever form getRowsInArrayList gives.
		 */
		public static ArrayList getSLAIds(String siteId) {
			String slaIdsQry = "select SLA_ID from SLASITEINFO where SITE_ID='"+escapeSql(siteId)+"'";
			ArrayList al=CustomerManagementAPI.getRowsInArrayList("SLA_ID",slaIdsQry);
			return al;
		}
		
		/**
		 * Logs all request attributes and then all parameters between start and end markers tagged
		 * with identifyString. getParameter gives only the first value of a multi-valued
		 * parameter.
		 */
		public static void printRequest(HttpServletRequest request, String identifyString) {
			AMLog.debug("printRequest start: "+identifyString);
			Enumeration en = request.getAttributeNames();
			while(en.hasMoreElements()){
				String attribName = (String)en.nextElement();
				AMLog.debug("attribName : "+attribName+";  attribValue : "+request.getAttribute(attribName));
			}
			Enumeration en1 = request.getParameterNames();
			while(en1.hasMoreElements()){
				String paramName = (String)en1.nextElement();
				AMLog.debug("paramName : "+paramName+";  paramValue : "+request.getParameter(paramName));
			}
			AMLog.debug("printRequest end: "+identifyString);
		}
		
}
