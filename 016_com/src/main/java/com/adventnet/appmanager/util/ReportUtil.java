/*
 * Reads monitor, attribute and group metadata from the application database and shapes it into the
 * lists, maps and SQL fragments the reporting screens use, all through static methods and static
 * fields. Resource types come from AM_ManagedResourceType, attributes from AM_ATTRIBUTES joined
 * with AM_ATTRIBUTES_EXT and AM_ATTRIBUTESDEPENDENCY, and group trees from AM_PARENTCHILDMAPPER,
 * mostly through SQL built by string concatenation. loadAllReportAttIds fills the shared tables
 * (allservers, servermap, attributeIdMap, responsetimeids, displayDivmap, tempwhHeadings,
 * scheduleRepList), and initComboxBox has to run first in it because the later init methods key
 * their combined entries off allservers. Other lookups are cached lazily in attribsForResType and
 * cachedservertype, and the getters at the end return the live static objects. Most database
 * methods catch Exception, print the stack trace and fall back to an empty or partial result
 * instead of throwing.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;

/**
 * All members are static, so every caller shares the same caches and lookup tables; nothing is
 * cleared between calls, and the load methods either replace entries or add to what is already
 * there.
 */
public class ReportUtil  {
	/**
	 * Fixed attribute ids kept as strings; within this class they are read only through contains()
	 * in getAttributesForWindows, which drops these ids from its result, and getAttributeList
	 * returns this same list object. "3602" is added twice, which a contains() check does not
	 * notice.
	 */
	private static List attributeList = new ArrayList();
	/**
	 * Ids of attributes that are archived and report enabled, as returned by
	 * getReportEnabledAttributes; loadAllAttributeDetails replaces the list and
	 * getRepoEnabledAttribs hands it out.
	 */
	private static ArrayList repoEnabledAttribs = new ArrayList();
	/**
	 * Cache from resource type name to its list of "id#label" strings from
	 * getAttributesForResourcetype; filled for every configured type by loadAllAttributeDetails
	 * and one type at a time by getAttribsForResType on a miss.
	 */
	private static Hashtable attribsForResType = new Hashtable();
	/**
	 * Resource type names of the SYS group, fetched on the first two-argument
	 * getSecondLevelAttribute call and reused afterwards as long as the list is non-empty.
	 */
	private static List cachedservertype = new ArrayList();
	/**
	 * Attribute ids below the Health children of every managed type, as last stored by
	 * loadAllSecondLevelAttribute; an empty list until that runs.
	 */
	private static List allSecondLevelAttribute = new ArrayList();
	/**
	 * Shared default display format: day, short month name, four-digit year, then hours on a
	 * 24-hour clock and minutes.
	 */
	public static SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
	/**
	 * Category label such as "Servers" or "Database Servers" mapped to the category's resource
	 * types joined as "a','b','c", a form meant to sit inside one pair of quotes in an SQL IN
	 * list; filled by initComboxBox and read by the other init methods to key their combined
	 * entries.
	 */
	public static Hashtable allservers = new Hashtable();
	/**
	 * Dropdown key such as "moSystems" mapped to a list of Properties with "label" and "value";
	 * the first entry of each list is the combined "all" option whose value is the joined type
	 * string.
	 */
	public static HashMap servermap = new HashMap();
	/**
	 * Category label mapped to its resource group code, for example "Servers" to "SYS"; read
	 * through getRescategoryType and getRescategoryTypes.
	 */
	public static Properties rescategoryTypes = new Properties();
	/**
	 * Report div key such as "cpuids" or "jdbcids" mapped to a Hashtable from a resource type, or
	 * a joined type string, to comma-separated attribute ids; each init method stores one or more
	 * tables here.
	 */
	public static HashMap attributeIdMap = new HashMap();
	/**
	 * Subgroup, resource type or joined type string mapped to the response time attribute id or
	 * ids; attributeIdMap holds this same object under "responsetimeids", so later puts show
	 * through there too.
	 */
	public static Hashtable responsetimeids = new Hashtable();
	/**
	 * Heading text keyed by the value a dropdown entry carries, from single types and subgroups up
	 * to the joined "all" strings.
	 */
	private static Hashtable tempwhHeadings = new Hashtable();
	/**
	 * Div key mapped to the list of dropdown values that have data for that div, for example "jvm"
	 * to the types with a jvm attribute; the "responsetime" list is extended again by
	 * getMONewCustomTypes.
	 */
	private static HashMap displayDivmap= new HashMap();
	/**
	 * Entries for the schedule report screen: index 0 maps the all-monitors label to every type,
	 * then each category adds a Properties of its label to its types followed by a Properties of
	 * display names or subgroups to types, with the custom monitor pair after the categories.
	 */
	private static ArrayList scheduleRepList  = new ArrayList();
	/**
	 * Set to true at the start of loadAllReportAttIds, before any table is loaded, and never
	 * reset; it tells callers that loading was started, not that it succeeded.
	 */
	public static boolean isinvokedAlready=false;
	
    static {
    	// Only contains() reads these within this class, so their order has no effect here; they
    	// are strings because getAttributesForWindows compares them with ResultSet.getString
    	// values.
    	attributeList.add("216");
        attributeList.add("6103");
        attributeList.add("315");
        attributeList.add("533");
        attributeList.add("13");
        attributeList.add("3408");
        attributeList.add("1357");
        attributeList.add("1377");
        attributeList.add("1457"); 
        attributeList.add("1473"); 
        attributeList.add("708");
        attributeList.add("1394");
        attributeList.add("1107");
        attributeList.add("1207"); 
        attributeList.add("1307");
        attributeList.add("1657");
        attributeList.add("1957");
        attributeList.add("1937");
        attributeList.add("807");
        attributeList.add("224");
        attributeList.add("6104");
        attributeList.add("316");
        attributeList.add("501");
        attributeList.add("11");
        attributeList.add("3305");
        attributeList.add("219");
        attributeList.add("319");
        attributeList.add("519");
        attributeList.add("235");
        attributeList.add("525");
        attributeList.add("35");
        attributeList.add("2411");
        attributeList.add("2405");
        attributeList.add("3103");
        attributeList.add("2619");
        attributeList.add("3138");
        attributeList.add("2617");
        attributeList.add("213");
        attributeList.add("508");
        attributeList.add("3424");
        attributeList.add("1352");
        attributeList.add("1372");
        attributeList.add("1452");
        attributeList.add("1472");
        attributeList.add("702");
        attributeList.add("1392");
        attributeList.add("1102");
        attributeList.add("1202"); 
        attributeList.add("803");
        attributeList.add("1302");
        attributeList.add("1652");
        attributeList.add("1952");
        attributeList.add("1932");
        attributeList.add("3608");
        attributeList.add("711");
        attributeList.add("3404");
        attributeList.add("3421");
        attributeList.add("3506");	
        attributeList.add("3602");
        attributeList.add("3757");
        attributeList.add("3758");
        attributeList.add("3754");
        attributeList.add("3751");
        attributeList.add("3752");
        attributeList.add("3709");
        attributeList.add("3749");
        attributeList.add("3731");
        attributeList.add("3734");
        attributeList.add("2402");
        attributeList.add("101");
        attributeList.add("3102");
        attributeList.add("2602");
        attributeList.add("8502");
        attributeList.add("1862");
        attributeList.add("151");
        attributeList.add("161");
        attributeList.add("1852");
        attributeList.add("1752"); 
        attributeList.add("9003");
        attributeList.add("1902");
        attributeList.add("2102");
        attributeList.add("2002");
        attributeList.add("2302");
        attributeList.add("1402");
        attributeList.add("402");
        attributeList.add("417");
        attributeList.add("3503");
        attributeList.add("1208");
        attributeList.add("1308");
        attributeList.add("1658");
        attributeList.add("1958");
        attributeList.add("1938");
        attributeList.add("805");
        attributeList.add("1358");
        attributeList.add("1378");
        attributeList.add("1458"); 
        attributeList.add("1474"); 
        attributeList.add("709");
        attributeList.add("1395");
        attributeList.add("1108");
        attributeList.add("3602");
        attributeList.add("4002");
        attributeList.add("1972");
        attributeList.add("1977");
        attributeList.add("1978");
        attributeList.add("3203");
        attributeList.add("3204");
        attributeList.add("3212");
        attributeList.add("3253");
      
    }
    
    /**
     * Builds the resource type picker as Properties with "label" and "value". With
     * Constants.sqlManager set, only the rows of the one resource type named in the query are
     * listed; otherwise each category from Constants.categoryLink, minus three skipped codes, adds
     * a header entry with the category title and code and then its resource types sorted by
     * display name. On any exception the trace is printed and the entries collected so far are
     * returned.
     */
    public static ArrayList populateResourceTypes() {
		ArrayList ls = new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String quer = "";
		try {
			if (Constants.sqlManager) {
				// In this mode no category header entries are added, only the rows of the single
				// type named in the WHERE clause.
				quer = "SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP FROM AM_ManagedResourceType where RESOURCEGROUP='DBS' and RESOURCETYPE='MSSQL-DB-server' ORDER BY DISPLAYNAME";
				rs = AMConnectionPool.executeQueryStmt(quer);
				while (rs.next()) {
					Properties dataProps1 = new Properties();
					// Display names are trimmed while the resource type value is stored exactly as
					// read.
					dataProps1.setProperty("label", rs.getString("DISPLAYNAME")
							.trim());
					dataProps1.setProperty("value", rs
							.getString("RESOURCETYPE"));
					ls.add(dataProps1);
				}
				rs.close();
			} else {
				
				// categoryTitle and categoryLink are read as parallel arrays with the same index,
				// so a title array shorter than the link array throws inside the loop and ends the
				// listing at that point.
				String[] categoryTitle = Constants.categoryTitle;
				String[] categoryLink = Constants.categoryLink;
				for (int c = 0; c < categoryLink.length; c++) {
					// Categories with these three link codes get neither a header entry nor
					// members.
					if (!((categoryLink[c].equals("NWD")) || (categoryLink[c]
							.equals("SCR")) || (categoryLink[c]
							.equals("CAM")))) {				
						// Constants.resourceTypes is spliced in as it stands, so it has to be a
						// complete parenthesised SQL list; beyond that filter, the fixed NOT IN,
						// NOT LIKE and display name lists drop further types from the picker.
						quer = "SELECT RESOURCETYPE,DISPLAYNAME,SUBGROUP FROM AM_ManagedResourceType where RESOURCEGROUP in ('"
								+ categoryLink[c] + "') and RESOURCETYPE in "+Constants.resourceTypes+" and  RESOURCETYPE NOT IN('Node','SUN PC','snmp-node','WTA','RMI','JMX1.2-MX4J-RMI','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows 2008','Windows 7','Windows Vista','Windows XP') and RESOURCETYPE NOT LIKE 'NMT%' and DISPLAYNAME NOT IN ('WebLogic Clusters','Windows 95','Tru64 UNIX')  ORDER BY DISPLAYNAME";
						// The header entry goes in before its query runs, so a category whose
						// query returns no rows still appears as a header with nothing under it.
						Properties dataProps = new Properties();
						dataProps.setProperty("label", categoryTitle[c]);
						dataProps.setProperty("value", categoryLink[c]);
						ls.add(dataProps);
						rs = AMConnectionPool.executeQueryStmt(quer);
						while (rs.next()) {
							Properties dataProps1 = new Properties();
							dataProps1.setProperty("label", rs.getString(
									"DISPLAYNAME").trim());
							dataProps1.setProperty("value", rs
									.getString("RESOURCETYPE"));
							ls.add(dataProps1);
						}
						rs.close();
						// After the SYS members an extra entry is appended whose label and value
						// are both the fixed literal used here; getDisplayNameForAttributes
						// compares against the same literal and then reads getAttributesForWindows
						// instead of a per-type list.
						if(categoryLink[c].equals("SYS")){
							Properties dataProps1 = new Properties();
							dataProps1.setProperty("label", "Windows");
							dataProps1.setProperty("value", "Windows");
							ls.add(dataProps1);	
						}		
				}	
				}
			}
		} catch (Exception ex) {
			// One failure ends the whole listing; the entries already added, possibly a header
			// whose members were never read, are still returned.
			ex.printStackTrace();
		}
		return ls;
	}
/**
 * Indents each level by two HTML non-breaking space entities; the two-argument form does the
 * ordering.
 */
public static ArrayList getDifferntiatedList(ArrayList allGroups){
        
        return getDifferntiatedList(allGroups,"&nbsp;&nbsp;");
}
/**
 * Orders rows of [name, id, parent id] depth first: each top-level row (null parent) is followed
 * by its descendants, each level indented by one more spacerToAppend. With B under A and C under B
 * the labels are "A", "&nbsp;&nbsp;B" and "&nbsp;&nbsp;&nbsp;&nbsp;C". A top-level row with a null
 * name or id is left out along with its subtree. Each level rescans the whole list, so the cost
 * grows with the square of the row count.
 */
public static ArrayList getDifferntiatedList(ArrayList allGroups,String spacerToAppend){
        ArrayList diffList=new ArrayList();
        
        for(int i=0; i<allGroups.size(); i++){
                // Each top-level row starts from an empty prefix; getSortedList adds one
                // spacerToAppend for every level below it.
                String spacer="";
                ArrayList InsideAllGroups=(ArrayList)allGroups.get(i);
                String ParentID=(String)InsideAllGroups.get(2);
                
                // Only rows without a parent start a subtree; every other row is reached through
                // recursion from its ancestor, so a row whose parent id is not in the list never
                // appears in the result.
                if(ParentID==null){
                        ArrayList InsideDiffList=new ArrayList();
                        
                        String ResName=(String)InsideAllGroups.get(0);
                        String ResID=(String)InsideAllGroups.get(1);
                        
                        if((ResName!=null) && (ResID!=null)){
                                InsideDiffList.add(ResName);
                                InsideDiffList.add(ResID);
                                diffList.add(InsideDiffList);
                                // The recursion runs right after the root is added, so each
                                // subtree follows its own root directly instead of all roots
                                // coming first.
                                getSortedList(ResID,allGroups,diffList,spacer,spacerToAppend);
                        }
                }
                spacer=null;
        }
        return diffList;
}

/**
 * Appends, in list order, every row whose parent id equals targetId, labelled with the prefix for
 * this depth, and recurses into each one before moving on to the next sibling. The prefix grows by
 * one spacerToAppend per call, and since Strings are immutable the longer prefix reaches only this
 * call and deeper ones, so siblings share a depth. A parent chain that loops back on itself keeps
 * recursing until the stack overflows, and StackOverflowError is not an Exception, so the catch
 * below does not take it.
 */
public static void getSortedList(String targetId,ArrayList allGroups,ArrayList diffList, String spacer,String spacerToAppend){
        spacer+=spacerToAppend;
        
        try{
        for(int i=0;i<allGroups.size();i++){
                ArrayList InsideAllGroups=(ArrayList)allGroups.get(i);
                String ParentId=(String)InsideAllGroups.get(2);
                
                // targetId is the receiver, so a null ParentId just fails to match and root rows
                // are never taken as children; a null targetId throws and is caught below.
                if(targetId.equals(ParentId)){
                        ArrayList InsideDiffList=new ArrayList();
                        
                        String ResName=(String)InsideAllGroups.get(0);
                        String ResID=(String)InsideAllGroups.get(1);
                        
                        // Example: with spacerToAppend "&nbsp;", a child of a root is labelled
                        // "&nbsp;" plus its name and a grandchild "&nbsp;&nbsp;" plus its name,
                        // because the prefix grows once on entry to each level's call.
                        InsideDiffList.add(spacer+ResName);
                        InsideDiffList.add(ResID);
                        
                        if(InsideDiffList.size()>0){
                                diffList.add(InsideDiffList);
                        }
                        getSortedList(ResID,allGroups,diffList,spacer,spacerToAppend);
                }
        }
        }catch(Exception ex){
                ex.printStackTrace();
        }
}
/**
 * Labels each row with its full path joined by "-->"; getSortedMonitorList builds the labels.
 */
public static ArrayList getDifferntiatedMonitorList(ArrayList allGroups){
    
    return getDifferntiatedMonitorList(allGroups,"-->");
}

/**
 * Unlike getDifferntiatedList, a root row is added even when its name or id is null; with a null
 * id the child lookup throws inside getSortedMonitorList, is printed there, and that root is
 * listed without children.
 */
public static ArrayList getDifferntiatedMonitorList(ArrayList allGroups,String spacerToAppend){
    ArrayList diffList=new ArrayList();
   
    for(int i=0; i<allGroups.size(); i++){
            String spacer="";
            ArrayList InsideAllGroups=(ArrayList)allGroups.get(i);
            String ParentID=(String)InsideAllGroups.get(2);
           
            if(ParentID==null){
                    ArrayList InsideDiffList=new ArrayList();
                   
                    String ResName=(String)InsideAllGroups.get(0);
                    String ResID=(String)InsideAllGroups.get(1);
                   
                            InsideDiffList.add(ResName);
                            InsideDiffList.add(ResID);
                            diffList.add(InsideDiffList);
                            getSortedMonitorList(ResID,ResName,allGroups,diffList,spacer,spacerToAppend);
            }
            spacer=null;
    }
    return diffList;
}

/**
 * Depth first like getSortedList, but each label is the whole path: the parent's label, the
 * separator, then the row's own name, so under root "A" a row "B" with child "C" gives "A-->B" and
 * "A-->B-->C". The spacer argument is overwritten with spacerToAppend on entry, so the nesting
 * shows through the growing targetName instead of a growing prefix.
 */
public static void getSortedMonitorList(String targetId,String targetName,ArrayList allGroups,ArrayList diffList, String spacer,String spacerToAppend){
    spacer=spacerToAppend;
   
    try{
    for(int i=0;i<allGroups.size();i++){
            ArrayList InsideAllGroups=(ArrayList)allGroups.get(i);
            String ParentId=(String)InsideAllGroups.get(2);
           
            if(targetId.equals(ParentId)){
                    ArrayList InsideDiffList=new ArrayList();
                   
                    String ResName=(String)InsideAllGroups.get(0);
                    String ResID=(String)InsideAllGroups.get(1);
                   
                    // targetName already carries every ancestor name, so only one separator is
                    // added per level.
                    InsideDiffList.add(targetName+spacer+ResName);
                    InsideDiffList.add(ResID);
                   
                    if(InsideDiffList.size()>0){
                            diffList.add(InsideDiffList);
                    }
                    // The label just built becomes the parent path passed to this row's children.
                    getSortedMonitorList(ResID,targetName+spacer+ResName,allGroups,diffList,spacer,spacerToAppend);
            }
    }
    }catch(Exception ex){
            ex.printStackTrace();
    }
}
	/**
	 * this method returns the group-subgroup heirarchy label for each entry of the sorted list
	 * @param groupsList rows of name, id and parent id
	 * @param sortedList groups to be labelled
	 * @return  list of label and id pairs
	 */
	public static ArrayList getGroupOrigin(ArrayList groupsList, ArrayList sortedList){
    	// For each entry of sortedList, the row of groupsList with the same id supplies the name
    	// and labelAppend puts its ancestors in front, giving "A -> B -> C" for C under B under A.
    	// When no row matches, the label stays empty; when several rows match, the last one
    	// decides it.
    	String label="",targetValue="";
    	ArrayList ResultList = new ArrayList();
    	for(int i=0;i<sortedList.size();i++){
    		ArrayList tempList=new ArrayList();
    		label="";
    		ArrayList tempSortList = (ArrayList)sortedList.get(i);
    		// The id is the second element of each sortedList entry, the layout
    		// getDifferntiatedList produces; a null id throws NullPointerException, which nothing
    		// here catches.
    		String sortValue = (String)tempSortList.get(1);
    		for(int j=0;j<groupsList.size();j++){
    			ArrayList tempGroupList = (ArrayList)groupsList.get(j);
    			String groupValue = (String)tempGroupList.get(1);
    			if(sortValue.equals(groupValue)){
    				label=(String)tempGroupList.get(0);
    	        	targetValue=(String)tempGroupList.get(2);
    	        	// Rows with a null parent keep their bare name, and a null name is passed on
    	        	// unchanged.
    	        	if(!(label==null || targetValue==null)){
    	        		label=labelAppend(targetValue,label,groupsList);
    	        	}
    			}
    		}
    		tempList.add(label);
    		tempList.add(sortValue);
    		ResultList.add(tempList);
    	}
    	return ResultList;
    }
    
    /**
     * Walks up the tree: finds every row whose id equals targetValue, puts that row's name and "
     * -> " in front of the label, and recurses on that row's parent id. A root's null parent is
     * replaced by "00", which ends the walk when no row has that id, and a row with a null name
     * stops it at that point. The scan goes on after a match, so two rows with the same id both
     * add a prefix, and a parent chain that loops back recurses until the stack overflows.
     */
    public static String labelAppend(String targetValue, String label, ArrayList groupsList){
    	for(int i=0;i<groupsList.size();i++){
    		ArrayList tempGroupList = (ArrayList)groupsList.get(i);
    		String groupValue = (String)tempGroupList.get(1); 
    		if(targetValue.equals(groupValue)){
    			String labelToAppend=(String)tempGroupList.get(0);
    			if(labelToAppend!=null){
    				// Example: for label "C" whose parent row is B this gives "B -> C", and the
    				// recursive call for B's parent A turns it into "A -> B -> C".
    				label= labelToAppend+" -> " + label;
    				targetValue=(String)tempGroupList.get(2);
    				if(targetValue==null){
    					targetValue="00";
    				}
    				label=labelAppend(targetValue,label,groupsList);
    			}
    		}
    	}
    	return label;
    }
 
    /**
	 * the below method collects the attributes of all resource types
	 * @return  map with attributeid and displayname
	 */
	
	public static Map getDisplayNameForAttributes(){
    	// Keys are attribute ids, or for combined entries comma-joined id lists, mapped to labels;
    	// a later entry with the same key replaces the earlier one.
    	Map toReturn=new HashMap();
    	try{
	    	// Every picker entry is looked up, including the category header entries whose value
	    	// is a group code rather than a resource type.
	    	ArrayList resTypes=ReportUtil.populateResourceTypes();
	    	for(int i=0;i<resTypes.size();i++){
				Properties resType=(Properties)resTypes.get(i);
			    String val=resType.getProperty("value");
				// The literal matches the extra entry populateResourceTypes appends after the SYS
				// group; those attributes come combined from getAttributesForWindows as
				// "id1,id2#label".
				if(!"Windows".equalsIgnoreCase(val)){
					List resAttribs = 	ReportUtil.getAttribsForResType(val);
					for(int j=0;j<resAttribs.size();j++){
						String name=resAttribs.get(j).toString();
				    	// Entries have the form "id#label"; a label that itself contains "#" is
				    	// cut there, and an entry without "#" throws
				    	// ArrayIndexOutOfBoundsException, which the outer catch turns into an
				    	// early return of the map built so far.
				    	String tempName[]=name.split("#");		    	
				    	toReturn.put(tempName[0],tempName[1]);
					}
				}
				else{
					List winAttribs=getAttributesForWindows();
					for(int j=0;j<winAttribs.size();j++){
						String name=winAttribs.get(j).toString();
				    	String tempName[]=name.split("#");
				    	
				    	toReturn.put(tempName[0],tempName[1]);					
				    }
				}
	    	}
    	}
    	catch(Exception ex){
    		// Any failure stops the whole walk, so the types after the failing one are missing
    		// from the map.
    		ex.printStackTrace();
    	}
    	return toReturn;
    
	}
	
	/**
	 * this method returns the report attributes of the given resource type
	 * as "attributeid#displayname" entries, followed by the second level
	 * attributes of its health attribute
	 * @param restype resource type
	 * @return List
	 */
     
      public static List getAttributesForResourcetype(String restype){
   	   List attList =new ArrayList();
   	   AMConnectionPool cp = AMConnectionPool.getInstance();
   	   ResultSet rs=null;
   	   String query=null;
   	   try{
   		   // Picker names are mapped to the resource type stored in AM_ATTRIBUTES: the three
   		   // combined names all become one type, and one display name becomes its short type name.
   		   if(restype!=null){
   			   if(restype.equals("HP-UX") || restype.equals("HP-TRU64") || restype.equals("HP-UX / Tru64")){
   				   restype = "HP-UX";
   			   }else if(restype.equals("Sun Solaris")){
   			   	restype = "SUN";
	   		   }
   		   }
   		  
   		   // Keeps attributes joined to AM_ATTRIBUTES_EXT with TYPE below 3, ISARCHIVEING other
   		   // than -2 and REPORTS_ENABLED below 2, dropping the Availability attribute and the
   		   // fixed id list. The type is quoted after escapeLiteral; a null type becomes the text
   		   // 'null', and the equals call just below then throws, so a null type yields an empty
   		   // list.
   		   query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,"+
   	   				"AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,"+
   	   				"AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING "+
				 	"from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID"+
				 	" and AM_ATTRIBUTES.resourcetype in ('"+escapeLiteral(restype)+"') "+ 
					" and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2750,2797,2798,2799,2751,2704,2795,2796,2781,2782,2783,2734,2735,2736,2737,2738,2739,2746,2747,2748,2755,2756,9)"+
	   	   			" and AM_ATTRIBUTES.TYPE < 3"+
	   	   			" AND AM_ATTRIBUTES_EXT.ISARCHIVEING!= -2"+
				 	" AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2"+
				 	" AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') ";
   		   
   		if(restype.equals("SAP-CCMS")){  
   			// For this one type an extra SQL fragment, fetched from DBQueryUtil by key, is
   			// appended after the filters, so the fragment has to continue the statement from that
   			// point.
   			query = query + "  "+DBQueryUtil.getDBQuery("am.reportutil.getAttributesForResourcetype.sapccms.union");
   		}
				   		  
	       ArrayList ar=new ArrayList();
	       rs=cp.executeQueryStmt(query);
	          
		   String healthid =null;
		   while (rs.next()){
			   // The Health row is not listed itself; its id is kept to fetch the second level
			   // attributes once all rows are read, and if several rows are named Health only the
			   // last id is used.
			   if("Health".equals(rs.getString("DISPLAYNAME"))){
				   healthid =rs.getString("ATTRIBUTEID");
			   }else{
				   String aid = rs.getString("ATTRIBUTEID");
				   // The display name is trimmed before FormatUtil.getString, and the unit goes
				   // through FormatUtil.getString too.
				   String aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
				   String unit = FormatUtil.getString(rs.getString("UNITS")); 
								 
				   // A unit other than null, "-" or empty is added as "<label> in <unit>", with
				   // the word "in" itself passed through FormatUtil.getString; otherwise the entry
				   // is just "<id>#<label>".
				   if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
					   attList.add(aid+"#"+aname+" "+FormatUtil.getString("in")+" "+unit);
				   }else{
					   attList.add(aid+"#"+aname);
				   }  
			   }
		   }
		   rs.close();
		   // Second level entries come after every first level one, each labelled with its owning
		   // resource type by getSecondLevelAttribute.
		   if(healthid!=null){
			   ArrayList secondLevel = getSecondLevelAttribute(healthid,restype);
			   for(int i=0;i<secondLevel.size();i++){
				   attList.add(secondLevel.get(i).toString());
			   }
		   }
   	}catch(Exception ex){
   		// On failure the entries read so far are returned, without the second level part when the
   		// failure came before it.
   		ex.printStackTrace();
   	}
   	return attList;
   }
     
      /**
 	 * @param attributeid attribute ids
 	 * @return true if the first matching attribute is archived and report enabled
 	 */
     public static boolean getReportEnabledAttributesForWindows(String attributeid){
      	boolean toReturn=false;
      	AMConnectionPool cp = AMConnectionPool.getInstance();
      	ResultSet rs=null;
		try {
			// toIdList parses every comma-separated id as a long, so a non-numeric id throws
			// NumberFormatException here, which the catch turns into false.
			String q1 = "Select ISARCHIVEING,REPORTS_ENABLED from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+toIdList(attributeid)+")";
			rs=cp.executeQueryStmt(q1);
			// Only the first row returned is checked, and the query sets no order, so with several
			// ids the answer depends on which row the database returns first.
			if(rs.next()){
				 String isAr = rs.getString("ISARCHIVEING");
				 String repEn = rs.getString("REPORTS_ENABLED");
				 // Both columns must read exactly "1"; any other value, null included, leaves the
				 // result false.
				 if("1".equals(isAr) && "1".equals(repEn))
				 	toReturn=true;
			}
			AMConnectionPool.closeStatement(rs);
			return toReturn;
		} catch (Exception ex) {
			ex.printStackTrace();
		return toReturn;
		}
      }
      
     /**
      * Lists the attributes of the seven resource types named in the query as one entry per
      * distinct label, "id1,id2#label", so a metric shared by those types is offered once. Ids
      * present in attributeList are left out. Health rows are not listed; their ids, comma-joined,
      * feed the two-argument getSecondLevelAttribute, whose entries follow the combined ones.
      */
     public static List getAttributesForWindows(){
    	 List attList =new ArrayList();
    	 AMConnectionPool cp = AMConnectionPool.getInstance();
    	 ResultSet rs=null;
    	 String query=null;
    	 try{
			   query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,"+
					 "AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,"+
					 "AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING "+
					 "from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID"+
					 " and AM_ATTRIBUTES.resourcetype in ('Windows 2000','Windows 2003','Windows XP','WindowsNT','Windows Vista','Windows 2008','Windows 7')"+ 
						" and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') order by DISPLAYNAME ";
					 
			   ArrayList ar=new ArrayList();
			   rs=cp.executeQueryStmt(query);
			  
			   String healthid =null;
			   StringBuffer health = new StringBuffer("");
			   List attribute=null;
			   String temp=null;
			   String tempunit=null;
			   HashMap attributeids= new HashMap();
			   while (rs.next()){
				   // The id of every Health row is collected, one for each of the types that has
				   // one, each followed by a comma.
				   if("Health".equals(rs.getString("DISPLAYNAME"))){
					   healthid =rs.getString("ATTRIBUTEID");
					   health.append(healthid+",");
				   }
				   else{
					   String aid = rs.getString("ATTRIBUTEID");
					   // Unlike getAttributesForResourcetype, the display name is not trimmed and
					   // a "-" unit is still appended.
					   String aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
					   String unit = FormatUtil.getString(rs.getString("UNITS")); 
										 
					   if(unit!=null && !"".equals(unit)){
						  aname=aname+" "+FormatUtil.getString("in")+" "+unit;
					   }
							if(!attributeList.contains(aid)){
									// Grouping is by the final label with its unit text, so two
									// types whose metric differs only in unit stay separate.
									// Example: the label "Used Memory in MB" read for ids 10 and
									// 20 collects the list [10, 20].
									if(!attributeids.containsKey(aname)){
										List tempattribute=new ArrayList();
										tempattribute.add(aid);
										attributeids.put(aname,tempattribute);
									}
									else{
										// The stored list is changed in place; putting it back
										// under the same key has no further effect.
										attribute=(ArrayList)attributeids.get(aname);
										attribute.add(aid);
										attributeids.put(aname,attribute);
									}
							}					
				   }
			   }
			   rs.close();
			   
			  // Entries follow HashMap iteration order, so the ORDER BY on DISPLAYNAME does not
			  // carry into the result.
			  Collection keys=attributeids.keySet();
			  Iterator itr=keys.iterator();
			  while(itr.hasNext())
			  {
				  String key=itr.next().toString();
				  ArrayList value=(ArrayList)attributeids.get(key);
				  StringBuffer condition=new StringBuffer();
				  for(int i=0;i<value.size();i++)
				  {
					 
					  // Ids are joined with commas and no trailing comma, so [10, 20] becomes
					  // "10,20#Used Memory in MB".
					  if(i+1==value.size())
					  {
						  condition.append(value.get(i));
					  }
					  else
					  {
						  condition.append(value.get(i)+",");
					  }
				  }
				  attList.add(condition.toString()+"#"+key);
			  }
			  String healthSubString=health.toString();
				 // Cuts the trailing comma; when no Health row was read the buffer is empty,
				 // substring(0,-1) throws, and the catch returns the combined entries without any
				 // second level ones.
				 healthSubString = healthSubString.substring(0,healthSubString.length()-1);//To remove the unwanted comma
			   if(healthSubString!=null){
				   // The quoted type list is passed as rType; getSecondLevelAttribute compares it
				   // as an exact string to choose its longer exclusion list, so the two literals
				   // have to stay identical.
				   ArrayList secondLevel = getSecondLevelAttribute(healthSubString,"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows XP','WindowsNT'");
				   for(int i=0;i<secondLevel.size();i++){
					   attList.add(secondLevel.get(i).toString());
				   }
			   }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return attList;
}
     /**
      * Returns attribute ids that are both archived and report enabled, plus the ids in
      * AM_ArchiverCAMConfig. The UNION removes duplicates only within the first query, and the
      * second query adds every AM_ArchiverCAMConfig id again, so ids found by both queries appear
      * twice; membership checks by callers are unaffected.
      */
     public static ArrayList getReportEnabledAttributes(){
        	 ArrayList toreturn=new ArrayList();
     		AMConnectionPool cp = AMConnectionPool.getInstance();
	        ResultSet rs=null;
	        try{
	        	String query="select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 and REPORTS_ENABLED=1 union select AM_ArchiverCAMConfig.ATTRIBUTEID from AM_ArchiverCAMConfig, AM_ATTRIBUTES where AM_ArchiverCAMConfig.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE ='SAP-CCMS'";  //archived and report enabled attributes from AM_ATTRIBUTES_EXT table
	        	rs=cp.executeQueryStmt(query);
	        	while(rs.next()){
	        		toreturn.add(rs.getString("ATTRIBUTEID"));
	        	}
	        	// Each result is closed before the variable is reused, so only one is open at a
	        	// time; the finally block closes the last one.
	        	cp.closeResultSet(rs);
	        	query="select * from AM_ArchiverCAMConfig";  //all the attributeids present in AM_ArchiverCAMConfig table
	        	rs=cp.executeQueryStmt(query);
	        	while(rs.next()){
	        		toreturn.add(rs.getString("ATTRIBUTEID"));
	        	}
	        }
	        catch(Exception ex){
	        	// A failure in the second query still leaves the ids gathered by the first.
	        	ex.printStackTrace();
	        }finally{
	        	cp.closeResultSet(rs);
	        }
			return toreturn;
     }
     
     /**
      * Works in two steps: first the Health attributes whose parent is one of the ids in healthid,
      * then the attributes other than Availability and Health under those children, each returned
      * as "id#label (type)". healthid is spliced unquoted into IN ( ), so it has to be a
      * comma-separated list of numbers, as getAttributesForResourcetype and
      * getAttributesForWindows pass it. rType chooses which child ids are excluded and, for one
      * type, which joins are used.
      */
     public static ArrayList getSecondLevelAttribute(String healthid,String rType){
        	 ArrayList toreturn=new ArrayList();
     		AMConnectionPool cp = AMConnectionPool.getInstance();
	        ResultSet rs=null;
	        String query=null;
	        try{
	        	List servertype = new ArrayList();
	        	// The SYS type list is fetched once and kept in cachedservertype; an empty result
	        	// does not count as cached, so the lookup repeats on each call while it stays
	        	// empty.
	        	if(cachedservertype!=null && cachedservertype.size()>0){
	        		servertype = cachedservertype;
	        	}else{
	        		cachedservertype = getResourcetypeForResourceGroup("SYS");
	        		servertype = cachedservertype;
	        	}
	        	
	        	// SYS types and the exact quoted list sent by getAttributesForWindows share the
	        	// longer exclusion list; any other type drops only one id.
	        	if(servertype.contains(rType) || "'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows XP','WindowsNT'".equals(rType)){
	        		query = 	"select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
					"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in "+
	    			"("+healthid+") and ATTRIBUTEID not in (401,405,2201,4838,4839,4842,4848,4858,4867,6242,6243,2734,2735,2736,2737,2738,2739,2746,2747,2748,2755,2756) "+
					"and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
	        	}else{
		        	query = 	"select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
	        				"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in "+
	        				"("+healthid+")  and ATTRIBUTEID not in (2201) "+
	        				" and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
	        	}
	        	// With Constants.sqlManager set, both the healthid argument and the query chosen
	        	// above are replaced by a fixed set of parent ids.
	        	if(Constants.sqlManager){
	        		healthid ="1301,3101,5001";
	        		query = 	"select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
					"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in "+
					"("+healthid+") "+
					" and ATTRIBUTEID not in (2201,401,405,5001,1301) "+
					" and ATTRIBUTE  in ('Health') group by ATTRIBUTEID,RESOURCETYPE";
	        	}
	        	rs=cp.executeQueryStmt(query);
	        	// The child ids read here become the parent-id condition of the next query through
	        	// DBUtil.getCondition.
	        	Vector ids = new Vector();
	        	while(rs.next()){
	        		ids.add(rs.getString("ATTRIBUTEID"));
	        	}
	        	rs.close();
	        	
	        	// Attributes under the children must be archived (ISARCHIVEING not -2) and not of
	        	// TYPE 3, and a fixed child id list is left out.
	        	String query1 = 	"select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where "+
				"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+
				DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", ids)+" and AM_ATTRIBUTESDEPENDENCY.childid not in "+
	    		"(214,215,415,4838,4839,4842,4848,4858,4867,6242,6243,2734,2735,2736,2737,2738,2739,2746,2747,2748,2755,2756) and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid "+
				"and AM_ATTRIBUTES_EXT.ISARCHIVEING!= -2  and ATTRIBUTE not in ('Availability','Health') and AM_ATTRIBUTES.TYPE<>3"; 
	        	
	        	// For this one type the AM_ATTRIBUTES_EXT join with its archiving and TYPE filters
	        	// is dropped, so every child attribute except the excluded ids qualifies.
	        	if(rType.equals("Generic WMI")){
	        		query1 = 	"select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
	        		"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and  "+
					DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", ids)+" and AM_ATTRIBUTESDEPENDENCY.childid not in "+
		    		"(214,215,415,4838,4839,4842,4848,4858,4867,6242,6243,2734,2735,2736,2737,2738,2739,2746,2747,2748,2755,2756) "+
					"and ATTRIBUTE not in ('Availability','Health') "; 
	        	}
		    	rs=cp.executeQueryStmt(query1);
		       
		    	while (rs.next()){
				    String attid = rs.getString("ATTRIBUTEID");
				    String restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
				    String disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
				    String unit = FormatUtil.getString(rs.getString("UNITS")); 
				    // Labels carry the owning type in brackets, such as "Disk Reads (T)" or with a
				    // unit "Disk Reads in KB (T)", which tells apart equal names under different
				    // child types.
				    String aname = disname+" ("+restype+")";
		    		if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
				    	aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
				    } 
			   		toreturn.add(attid+"#"+aname);
		    	}
			    rs.close();
	        }
	        catch(Exception ex){
	        	// Entries read before a failure are still returned.
	        	ex.printStackTrace();
	        }
			return toreturn;
        }
     
     /**
      * Unlike the two-argument form, healthid is escaped and quoted here, so it takes a single id.
      * It returns every attribute of the resource types owning the Health children, not only the
      * attributes below them; for SYS and Windows types more child ids are left out.
      */
     public static ArrayList getSecondLevelAttribute(String healthid,String rType,boolean allChild){
    	 ArrayList toreturn=new ArrayList();
 		AMConnectionPool cp = AMConnectionPool.getInstance();
        ResultSet rs=null;
        String query=null;
        try{
        	// The SYS type list is read afresh on each call here, not taken from cachedservertype.
        	List servertype = getResourcetypeForResourceGroup("SYS");
        	// The test is the reverse of the two-argument form: types outside SYS and the quoted
        	// list get the short exclusion list.
        	if(!servertype.contains(rType) && !"'Windows 2000','Windows 2003','Windows Vista','Windows 2008','Windows 7','Windows XP','WindowsNT'".equals(rType)){
        	query = 	
        		"select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
        		"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in "+
        		"('"+escapeLiteral(healthid)+"')   and ATTRIBUTE  in ('Health') and ATTRIBUTEID not in (2201)";
        	}else{
        	query = 	"select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+

    		"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in "+

    		"('"+escapeLiteral(healthid)+"') and ATTRIBUTEID not in (401,405,2201,4838,4839,4842,4848,4858,4867,6242,6243,2734,2735,2736,2737,2738,2739,2746,2747,2748,2755,2756) "+

    		"and ATTRIBUTE  in ('Health')";
        	}
        	rs=cp.executeQueryStmt(query);
        	String childAttrID = "";
        	String tempchildAttrID = "";
        	Vector ids = new Vector();
        	while(rs.next()){
        		tempchildAttrID = rs.getString("ATTRIBUTEID");
        		// Builds the child ids as "a,b,c," one at a time, and the trailing comma is cut
        		// just below.
        		childAttrID = childAttrID+tempchildAttrID+",";
        		ids.add(rs.getString("ATTRIBUTEID"));
        	}
        	rs.close();
        	if(childAttrID != null && ! childAttrID.equals("")){
        		childAttrID= childAttrID.substring(0,childAttrID.length()-1);
        	}
        	// Resource types that own the Health children; a type that owns several children comes
        	// back once per child, and the repeats do no harm inside the IN list built next.
        	String childResourceTypeQuery = "select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in ("+childAttrID+")";
        	rs=cp.executeQueryStmt(childResourceTypeQuery);
        	String childResType = "";
        	String tempchildResType = "";
        	while(rs.next()){
        		tempchildResType = rs.getString("RESOURCETYPE");
        		// Each type is escaped and quoted, giving "'t1','t2',", and the trailing comma is
        		// cut below.
        		childResType = childResType+"'"+escapeLiteral(tempchildResType)+"'"+",";
        	}
        	rs.close();
        	if(childResType != null && ! childResType.equals("")){
        		childResType= childResType.substring(0,childResType.length()-1);
        	}       	
        	// Selects every attribute of those types, not only those below the Health children,
        	// with no archiving or TYPE filter.
        	String childAttributeQuery = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES where RESOURCETYPE in "+ 
        	"("+childResType+")";
        	// Prints the full query to standard output on every call.
        	System.out.println("************the childAttributeQuery is======>"+childAttributeQuery);
        	rs=cp.executeQueryStmt(childAttributeQuery);
        	while (rs.next()){
		    	String attid = rs.getString("ATTRIBUTEID");
		    	String restype = rs.getString("RESOURCETYPE");
		    	String disname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
		    	String unit = FormatUtil.getString(rs.getString("UNITS")); 
		    	String aname = disname+" ("+restype+")";
				if(unit!=null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
			    	// Here the word "in" is a plain literal, not passed through
			    	// FormatUtil.getString as in the two-argument form.
			    	aname = disname+" in "+unit+" ("+restype+")";
			    }
				toreturn.add(attid+"#"+aname);
			}
			rs.close();
        	
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
		return toreturn;
     }
     
     /**
      * Returns the resource type names of one group in database order; the group is quoted after
      * escapeLiteral, and a failure returns the names read so far.
      */
     public static List getResourcetypeForResourceGroup(String resourcegroup){
       	   List restype = new ArrayList();
       	   AMConnectionPool cp = AMConnectionPool.getInstance();
       	   ResultSet rs=null;
       	   try{
       		   String query = "select resourcetype from AM_ManagedResourceType where RESOURCEGROUP in ('"+escapeLiteral(resourcegroup)+"')";
       		   rs = cp.executeQueryStmt(query);
       		   while(rs.next()){
       		   		String resourcetype = rs.getString("resourcetype");
       		   		restype.add(resourcetype);
       		   }
       		   rs.close();
       	   }catch(Exception ex){
       		ex.printStackTrace();
       	   }
       	   return restype;
     }
     /**
      * Returns the list held in allSecondLevelAttribute: the ids from the last
      * loadAllSecondLevelAttribute run, or the empty list created at class load before any run.
      */
     public static List getAllSecondLevelAttribute(){
    	 if(allSecondLevelAttribute != null){
    		 return allSecondLevelAttribute;
    	 }else{
    		 loadAllSecondLevelAttribute();
    		 return allSecondLevelAttribute;
    	 }
     }
     
     /**
      * Walks the attribute tree down from Health: first every Health attribute of a managed type,
      * then their Health children that are not themselves in that first set, then every attribute
      * under those children other than Availability and Health. The last query has no DISTINCT, so
      * an id reached through several parents is listed more than once.
      */
     public static void loadAllSecondLevelAttribute(){

    	 List toReturn = new ArrayList();
  		 AMConnectionPool cp = AMConnectionPool.getInstance();

 	     ResultSet rs=null;
 	    try {
 	    	String first_Query = "select  Distinct attributeid from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype"; 
     	 				
    		rs=cp.executeQueryStmt(first_Query);
    		Vector parentIds = new Vector();
    		while(rs.next()){
    			parentIds.add(rs.getString("attributeid"));
    		}
    		cp.closeResultSet(rs);
    		
    		String second_Query = 	"select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
     								"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+ 
     								 DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", parentIds)+
    								"  and ATTRIBUTE  in ('Health')";
    		rs=cp.executeQueryStmt(second_Query);
    		Vector childIds = new Vector();
    		
    		while(rs.next()){
    			if(!parentIds.contains(rs.getString("attributeid"))){
    					childIds.add(rs.getString("attributeid"));
    			}
    		}
    		cp.closeResultSet(rs);
    		String third_Query = 	"select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
									"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+  
									 DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", childIds)+  
									"   and ATTRIBUTE not in ('Availability','Health')";
		
    		rs=cp.executeQueryStmt(third_Query);
    		while(rs.next()){
    			toReturn.add(rs.getString("attributeid"));
    		}

 	    }catch(Exception ex){

 	    	ex.printStackTrace();

 	    }finally{
 	    	cp.closeResultSet(rs);
 	    }
 	    // The assignment comes after the try, so it also runs after a failed query and then stores
 	    // a partial or empty list.
 	    allSecondLevelAttribute = toReturn;
	}
     
    /**
     * Despite the name, returns the display name of a parent of resource resid in
     * AM_PARENTCHILDMAPPER, passed through FormatUtil.getString, or an empty string when it has
     * none. With several parents only the first row counts, and the query sets no order.
     */
    public static String getDisplayNameForAttribute(int resid) {
		 ResultSet set=null;
		 String query="";
		 String displayname="";
	     AMConnectionPool cp = AMConnectionPool.getInstance();
	     try{
	    	 query="SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
	    	 set = cp.executeQueryStmt(query);
	         if(set.next()){
	       	  	displayname=FormatUtil.getString(set.getString("DISPLAYNAME"));
	         }
	     }
	     catch(Exception e){
	    	 e.printStackTrace();
	     }
	     finally{
			try {
				if(set !=null){
					cp.closeStatement(set);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
	     return displayname;
    }
    /**
     * Returns the static list object itself, so changes made through it change what
     * getAttributesForWindows leaves out.
     */
    public static List getAttributeList(){
    	return attributeList;
    }
    
    /**
     * Finds up to five members of group haid with the highest average of the given attribute. It
     * reads the attribute's VALUE_COL, collects every attribute id with that value column, reads
     * their DATATABLE, ARCHIVEDDATA_TABLENAME and RESID_COL, then builds one SELECT per distinct
     * data table joined to AM_ManagedObject, joins them with UNION, orders by AVERAGE descending
     * and caps the rows at five. sys narrows the member list as getMonitorsInMG does, and
     * populateTop5Values runs the finished string.
     */
    public static Hashtable getTopNValues(String attributeid, String haid, String sys) {
		String query = "";
		try {
			boolean isRawTable = true;
			ResultSet result = null;
			String type = "";
			// The ids come back as "5,9,7," with a trailing comma; an empty buffer means the group
			// has no matching members, and an empty table is returned at once.
			StringBuffer resids = getMonitorsInMG(haid, null,sys);
			if(resids.length()<=0){
				return new Hashtable(); // return empty hashtable
			}
			resids = resids.deleteCharAt(resids.length() - 1);
			AMConnectionPool connectionpoolobject = AMConnectionPool.getInstance();

			/*
			 * Attribute ids sharing the value column of the given attribute
			 */
			query = "select VALUE_COL from AM_ATTRIBUTES_EXT where ATTRIBUTEID=" + Long.parseLong(attributeid);
			result = connectionpoolobject.executeQueryStmt(query);
			if (result.next()) {
				query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where VALUE_COL like '" + result.getString(1) + "'";
			}
			result.close();

			/*
			 * Finding out datatable names of all monitors for given monitor
			 * group
			 */
			result = connectionpoolobject.executeQueryStmt(query);
			// On the final row isLast closes the list with ") and ISARCHIVEING=1", so only
			// archived attributes supply tables.
			query = "select DATATABLE,ARCHIVEDDATA_TABLENAME,RESID_COL,VALUE_COL from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (";
			while (result.next()) {
				if (result.isLast()) {
					query += result.getString(1) + ") and ISARCHIVEING=1";
				} else {
					query += result.getString(1) + ",";
				}
			}

			result.close();

			// Each raw entry is "datatable:residcolumn", kept in a set so that attributes sharing
			// a data table produce one SELECT; type ends up holding the VALUE_COL of the last row,
			// which every row was selected by.
			HashSet rawTables = new HashSet();
			HashSet archivedTables = new HashSet();
			result = connectionpoolobject.executeQueryStmt(query);
			while (result.next()) {
				type = result.getString(4);
				rawTables.add(result.getString(1) + ":" + result.getString(3));
				archivedTables.add(result.getString(2));
			}
			result.close();

			/*
			 * Building the query for the top 5 values of given monitor group
			 */
			Iterator iter1 = rawTables.iterator();
			Iterator archIter = archivedTables.iterator();
			String table, archTable;
			query = "";
			if (isRawTable) {
				while (iter1.hasNext()) {
					table = iter1.next().toString();
					// On the admin server a table whose name contains "HostCpuMemDataCollected" is
					// replaced by a SELECT over every archived table, using MAXVALUE, MINVALUE and
					// TOTAL/TOTALCOUNT with a literal limit 5.
					if (EnterpriseUtil.isAdminServer() && table.indexOf("HostCpuMemDataCollected") != -1) {
						while (archIter.hasNext()) {
							archTable = archIter.next().toString();
							query += "select AM_ManagedObject.DISPLAYNAME, RESID, max(MAXVALUE) as MAX, min(MINVALUE) as MIN, avg(TOTAL/TOTALCOUNT) as AVERAGE from " + archTable + ",AM_ManagedObject where " + archTable + ".RESID in (" + resids.toString() + ") and RESID=AM_ManagedObject.RESOURCEID group by RESID";
							if (archIter.hasNext()) {
								query += " union ";
							} else {
								query += " order by AVERAGE desc limit 5";
								if (result != null)
									result.close();
							}
						}
					} else {
						// Example: entry "T:R" with value column V gives "select
						// AM_ManagedObject.DISPLAYNAME, T.R as RESID,max(V) as MAX, min(V) as MIN,
						// avg(V) as AVERAGE from T,AM_ManagedObject where T.R in (ids) and
						// T.R=AM_ManagedObject.RESOURCEID group by
						// AM_ManagedObject.DISPLAYNAME,T.R".
						query += "select AM_ManagedObject.DISPLAYNAME, " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + " as RESID," + "max(" + type + ") as MAX, " + "min(" + type + ") as MIN, " + "avg(" + type + ") as AVERAGE from " + table.substring(0, table.indexOf(":")) + ",AM_ManagedObject where " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + " in (" + resids.toString() + ") and " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + "=" + "AM_ManagedObject.RESOURCEID group by " + "AM_ManagedObject.DISPLAYNAME," + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1);
						if (iter1.hasNext()) {
							query += " union ";
						} else {
							query += " order by AVERAGE desc";
							// The ORDER BY follows the last SELECT so it sorts the whole UNION,
							// and DBQueryUtil.getTopNValues then caps the result at five rows.
							query = DBQueryUtil.getTopNValues(query, 5);
							if (result != null)
								result.close();
						}
					}
				}
			} else {
				iter1 = archivedTables.iterator();
				while (iter1.hasNext()) {
					table = iter1.next().toString();
					query += "select AM_ManagedObject.DISPLAYNAME, RESID, max(MAXVALUE) as MAX, min(MINVALUE) as MIN, avg(TOTAL/TOTALCOUNT) as AVERAGE from " + table + ",AM_ManagedObject where " + table + ".RESID in (" + resids.toString() + ") and RESID=AM_ManagedObject.RESOURCEID group by RESID";
					if (iter1.hasNext()) {
						query += " union ";
					} else {
						query += " order by AVERAGE desc limit 5";
						if (result != null)
							result.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Prints the final query string to standard output on every call, failed ones
			// included.
			System.out.println("Qqquueerryy---->" + query);
		}
		return populateTop5Values(query);
	}

	/**
	 * Public entry to getMonitorsInMG; a non-null resids buffer is appended to rather than
	 * replaced.
	 */
	public static StringBuffer getAllMonitorsInMG(String haid, StringBuffer resids,String type) {
		return getMonitorsInMG(haid, resids, type);
	}

	/*
	 * Collects the resids of the monitors in the group and its sub groups
	 */
	private static StringBuffer getMonitorsInMG(String haid, StringBuffer resids,String type) {
		// One buffer is created on the outer call and passed down, so every level of the recursion
		// appends into it.
		if (resids == null)
			resids = new StringBuffer();
		try {
			AMConnectionPool connectionpoolobject = AMConnectionPool.getInstance();
			ResultSet result = null;
			String query = "";
			// haid is parsed as a long before it is spliced; a non-numeric id throws, is caught,
			// and the buffer is returned as it was.
			long parentId = Long.parseLong(haid);
			// "sys" keeps children whose TYPE is in Constants.serverTypes, and "application" keeps
			// the others minus a NOT LIKE pattern; in those two modes a sub-group row is only
			// seen, and recursed into, if its own TYPE passes the same filter. Any other value,
			// null included, keeps every child.
			if(type != null && type.equalsIgnoreCase("sys")){				
				query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + parentId + " and CHILDID=RESOURCEID and AM_ManagedObject.TYPE  IN "+Constants.serverTypes;
			}else if(type != null && type.equalsIgnoreCase("application")){
				query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + parentId + " and CHILDID=RESOURCEID and AM_ManagedObject.TYPE  NOT IN "+Constants.serverTypes+" AND AM_ManagedObject.TYPE NOT LIKE '%OpManager%'";
			}else{
				query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + parentId + " and CHILDID=RESOURCEID";
			}
			result = connectionpoolobject.executeQueryStmt(query);
			while (result.next()) {
				// A sub-group's members are appended before the sub-group's own id, and that id is
				// kept as well. Example: group 1 with rows for monitor 5 and sub-group 7, which
				// holds monitor 9, yields "5,9,7,".
				if (result.getString(2).equalsIgnoreCase("hai")) {
					getMonitorsInMG(result.getString(1), resids,type);
				}
				resids.append(result.getString(1) + ",");
			}
			result.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resids;
	}

	/*
	 * To fill the top 5 values in the hashtable
	 */
	private static Hashtable populateTop5Values(String top5Query) {
		boolean isTableExist = false;
		AMConnectionPool connectionpoolobject = AMConnectionPool.getInstance();
		ResultSet result = null;
		Hashtable output = new Hashtable();
		String query = "";
		try {
			result = connectionpoolobject.executeQueryStmt(top5Query);
			while (result.next()) {
				ArrayList tempList = new ArrayList();
				tempList.add(result.getString(2));
				tempList.add(result.getString(1));
				tempList.add(result.getString(3));
				tempList.add(result.getString(4));
				tempList.add(Integer.valueOf(result.getInt(5)));
				// getRow() is autoboxed, so the keys are Integer objects and lookups have to use
				// Integer keys, not strings.
				output.put(result.getRow(), tempList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				result.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return output;
	}
	
	/**
	 * Summarises the alerts of every monitor in group haid and its sub-groups as
	 * "state:count/total". total counts distinct member monitors of the kind chosen by type: "sys"
	 * for server types, "nwd" for types matching the LIKE pattern, anything else for types whose
	 * resource group is outside five fixed groups. With no alert rows the answer is "up:0/total",
	 * or "NA" when total is 0; any exception, a null type included, gives null.
	 */
	public static String  getStatus(String haid,String type){
		   String query = "";
		   int totalCount=0;
		   int availabilityCount=0;
		   int healthCount=0;
		   String availabilityStatus="";
		   String healthStatus="";
		   String temp="";
		   String countQuery="";
		   HashMap AvailabilityIds=new HashMap();
		   boolean isAvailability=false;
		   HashMap HealthIds=new HashMap();
		   HashSet resIds=new HashSet();
		   AMConnectionPool cp = AMConnectionPool.getInstance();
		   Vector groupsVector = new Vector();
		   String haidString = null;
		   ResultSet result=null;
				try{
					// Round-trips haid through Long.parseLong so only a plain number reaches the
					// SQL.
					haid = String.valueOf(Long.parseLong(haid));
					// DBUtil.getChildIDs fills groupsVector, and Constants.convertVectorToString
					// joins it with haid into the PARENTID IN list.
					DBUtil.getChildIDs(groupsVector,haid);
					haidString = Constants.convertVectorToString(haid, groupsVector);
					if(type.equalsIgnoreCase("sys")){
						countQuery="SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER "+
						"WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID AND AM_ManagedObject.TYPE IN "+ Constants.serverTypes;
					}else if(type.equalsIgnoreCase("nwd")){
						countQuery="SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER "+
							"WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID AND AM_ManagedObject.TYPE LIKE '%OpManager%'";
					}else{
						countQuery="SELECT COUNT(distinct(AM_ManagedObject.RESOURCEID)) AS COUNT FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType "+
						"WHERE PARENTID IN ("+haidString+") AND CHILDID=RESOURCEID AND " +
						"AM_ManagedResourceType.RESOURCEGROUP NOT IN ('SYS','NODE','HAI','NET','NWD') and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE";
					}
					result=cp.executeQueryStmt(countQuery);
					// COUNT returns a single row, whose value the loop keeps.
					while(result.next()){
						totalCount = result.getInt(1);
					}
					result.close();
					query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES " +
					"WHERE ATTRIBUTE='Availability'";
					result = cp.executeQueryStmt(query);
					// Ids of every Availability and every Health attribute, used below to sort
					// each alert by its CATEGORY column.
					while (result.next()) {
						AvailabilityIds.put(result.getString(1),"Availability");
					}
					result.close();
					query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES " +
					"WHERE ATTRIBUTE='Health'";
					result = cp.executeQueryStmt(query);
					while (result.next()) {
						HealthIds.put(result.getString(1),"Health");
					}
					result.close();
					if(type.equalsIgnoreCase("sys")){
						query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER " +
						"where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE " +
						"AND AM_ManagedObject.TYPE IN "+ Constants.serverTypes;
					}else if(type.equalsIgnoreCase("nwd")){
						query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER " +
							"where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE " +
							"AND AM_ManagedObject.TYPE LIKE '%OpManager%'";
					}else{
						query = "SELECT CATEGORY,SEVERITY,SOURCE,MMESSAGE FROM Alert,AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType " +
						"where PARENTID IN ("+haidString+") AND CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCEID=Alert.SOURCE " +
						"AND AM_ManagedResourceType.RESOURCEGROUP NOT IN ('SYS','NODE','HAI','NET','NWD') and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE";
					}
					
					result = cp.executeQueryStmt(query);
					// Updating Availability Count & Health Count
					if(result.first()){
						result.beforeFirst();
						while (result.next()) {
							if (AvailabilityIds.containsKey(result.getString(1))) {
								isAvailability=true;
								// Severities are collected as strings such as "5,1,"; the
								// availability count keeps only severity 1, while the health count
								// keeps every severity below 5.
								availabilityStatus=availabilityStatus+result.getString(2)+",";
								if(result.getInt(2)==1)
									availabilityCount++;
							}
							if (HealthIds.containsKey(result.getString(1))) {
								healthStatus=healthStatus+result.getString(2)+",";
								if(result.getInt(2)<5)
									healthCount++;
							}
						}
					}else{
						if(totalCount>0){
							return "up:0/"+totalCount;
						}else{
							return "NA";
						}
					}
					// Availability wins: once any availability alert exists, health is ignored,
					// and without a "1" in the availability string the state is up. Otherwise
					// health gives critical on a "1" and warning on a "4", both counting every
					// health alert below 5. Example: health severities 1, 4 and 5 with total 10
					// give "critical:2/10".
					if(isAvailability&&availabilityStatus.contains("1")){
						return "down:"+availabilityCount+"/"+totalCount;
					}else if(!isAvailability&&healthStatus.contains("1")){
						return "critical:"+healthCount+"/"+totalCount;
					}else if(!isAvailability&&healthStatus.contains("4")){
						return "warning:"+healthCount+"/"+totalCount;
					}else{
						return "up:0/"+totalCount;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					try {
						if(result != null) {
							result.close();
						}
					} catch (Exception e) {
					}
				}
				return null;
	 }
	
	/**
	 * Adds to haids the chain of parents above resourceid, nearest first, following only the first
	 * parent row at each step, and returns the same list. Each result is closed before the
	 * recursive call, so one is open at a time. The contains check keeps repeats out of the list,
	 * but the walk goes on upward either way.
	 */
	public static ArrayList getAllMGs(ArrayList haids, String resourceid){
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet result=null;
		String query="select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER " +
				"where AM_PARENTCHILDMAPPER.CHILDID='"+escapeLiteral(resourceid)+"' and " +
				"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID";
		try{
			result=cp.executeQueryStmt(query);
			if(result.next()){
				String haidToAdd=result.getString("RESOURCEID");
				cp.closeResultSet(result);
				if(!haids.contains(haidToAdd)){
					haids.add(haidToAdd);
				}
				getAllMGs(haids, haidToAdd);
			}else{
				return (haids);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeResultSet(result);
		}
		return(haids);
	}
	
	/**
	 * Same upward walk as getAllMGs, but only through parents of TYPE 'HAI', recording each
	 * parent's RESOURCENAME. JSONObject.append puts each name into a JSONArray under the key of
	 * the current count, so starting from 0 the nearest group sits under "0" as a one-element
	 * array, the next one up under "1", and so on; the object passed in is returned.
	 */
	public static  JSONObject getAllMGNames(JSONObject parentGroups, String resourceid,int count){

		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet result=null;
		String query="select RESOURCENAME,RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER " +
				"where AM_PARENTCHILDMAPPER.CHILDID='"+escapeLiteral(resourceid)+"' and " +
				"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and " +
				"AM_ManagedObject.TYPE='HAI'";
		try{
			result=cp.executeQueryStmt(query);
			if(result.next()){
				String haidToAdd=result.getString("RESOURCENAME");
				String parentId=result.getString("RESOURCEID");
				cp.closeResultSet(result);
				parentGroups.append(count+"", haidToAdd);
				count++;
				getAllMGNames(parentGroups, parentId,count);
			}else{
				return (parentGroups);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cp.closeResultSet(result);
		}
		return(parentGroups);
	
	}
	
	//This Method adds the HAIDs of all the sub-groups below the given resourceid, down to the last level
	public static List getLastLevelSubGroup(List haids,String resourceid) throws Exception{
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String query="select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER " +
				"where AM_PARENTCHILDMAPPER.PARENTID='"+escapeLiteral(resourceid)+"' and " +
				"AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and " +
				"AM_ManagedObject.TYPE='HAI'";
		ResultSet result = cp.executeQueryStmt(query);
		if(result.next()){
			List childHaids = new ArrayList();
			childHaids.add(result.getString(1));
			while(result.next()){
				childHaids.add(result.getString(1));
			}
			result.close();
			for(int i=0;i<childHaids.size();i++){
				String haid = (String)childHaids.get(i);
				if(!haids.contains(haid))
					haids.add(haid);
				getLastLevelSubGroup(haids,haid);
			}
		}else{
			result.close();
		}
		
		return haids;
	}
	  /**
	   * Same walk as loadAllSecondLevelAttribute with one more level: Health attributes of managed
	   * types, their Health children outside that first set, the Health grandchildren not among
	   * those children, then every attribute other than Availability and Health under the
	   * grandchildren. The list is returned instead of cached, and a failure returns what was read
	   * so far.
	   */
	  public static List getAllThirdLevelAttribute(){
     	
     	 List toReturn = new ArrayList();
      	AMConnectionPool cp = AMConnectionPool.getInstance();

 	     ResultSet rs=null;
 	    try {
 	    	
 	    	String first_Query = "select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedResourceType where AM_ATTRIBUTES.ATTRIBUTE  in ('Health') and AM_ManagedResourceType.resourcetype=AM_ATTRIBUTES.resourcetype"; 
     	 	
    		rs=cp.executeQueryStmt(first_Query);
    		Vector parentIds = new Vector();
    		while(rs.next()){
    			parentIds.add(rs.getString("attributeid"));
    		}
    		cp.closeResultSet(rs);
    		
    		String second_Query = 	"select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
     								"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+ 
     								 DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", parentIds)+
    								"  and ATTRIBUTE  in ('Health')";
    		rs=cp.executeQueryStmt(second_Query);
    		Vector childIds = new Vector();
    		
    		while(rs.next()){
    			if(!parentIds.contains(rs.getString("attributeid"))){
    					childIds.add(rs.getString("attributeid"));
    			}
    		}
    		cp.closeResultSet(rs);
    		String third_Query = 	"select  Distinct ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
    		"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+  
    		 DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", childIds)+  
    		"  and ATTRIBUTE  in ('Health')";
    		rs=cp.executeQueryStmt(third_Query);
    		Vector grandChildIds = new Vector();
    		while(rs.next()){
    			if(!childIds.contains(rs.getString("attributeid"))){
    					grandChildIds.add(rs.getString("attributeid"));
    			}
    		}
    		
    		cp.closeResultSet(rs);
    		String fourth_Query = 	"select ATTRIBUTEID from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where "+
    		"AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+  
    		 DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid", grandChildIds)+  
    		"   and ATTRIBUTE not in ('Availability','Health')";
		
    		rs=cp.executeQueryStmt(fourth_Query);
    		while(rs.next()){
    			toReturn.add(rs.getString("attributeid"));
    		}
 	
 	    }catch(Exception ex){
 	    	ex.printStackTrace();
 	    }finally{
 	    	cp.closeResultSet(rs);
 	    }
 		return toReturn;
	}
	/**
	 * Refreshes three caches in turn: the report-enabled ids, the attribute list of every type in
	 * Constants.resourceTypes_array (one set of queries per type, replacing any cached list), and
	 * the second level ids.
	 */
	public static void loadAllAttributeDetails(){
		repoEnabledAttribs = getReportEnabledAttributes();
		String[] allResType = Constants.resourceTypes_array;
		
		for(int i=0;i< allResType.length; i++){
				attribsForResType.put(allResType[i],getAttributesForResourcetype(allResType[i]));
		}
		loadAllSecondLevelAttribute(); 
	}
     
	/**
	 * Fills the report tab tables. initComboxBox runs first because it puts the "Servers",
	 * "Application servers", "Database Servers", "Middleware Servers", "Web Services" and "ERP
	 * Servers" strings into allservers, which the later init methods use as keys for their
	 * combined entries; each init method that queries the database catches its own failures, so
	 * one failing table does not stop the rest.
	 */
	public static void loadAllReportAttIds(){
		
		AMLog.debug("Inside loadAllReportAttIds of reportutil started");
		// Set before loading starts, so it reads true while loading is still running and after a
		// failed load.
		isinvokedAlready=true;
		try{
	    	initComboxBox();
			initCPUIds();
			initJDKCPUIds();
			initJVMIds();
			initJdbcIds();
			initThreadIds();
			initBufferIds();
			initMemIds();
			initJDKMemIds();
			initDiskIds();
			initSessionIds();
			initCacheIds();
			initThroughputIds();
			initWebAppThroughputIds();
			initOperationResTimeIds();
			initConnectionTimeIds();
			initSAPIds();
			AMLog.debug("Report Attributes loaded Successfully");
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * For each resource group except three, builds the dropdown entries, the combined "all"
	 * string, the response time ids and the schedule entries, and publishes them in the static
	 * tables. Type lists are joined with "','" so a string like "a','b','c" fits inside one pair
	 * of quotes in an SQL IN list. Nothing is cleared first: a second run overwrites the map
	 * entries but appends to scheduleRepList again.
	 */
	private static void initComboxBox(){
		int k=1;
    	Properties data=new Properties();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;
        ArrayList monCategory = new ArrayList();
        
        String serversResTimeIds="";
        String servers="";
        StringBuilder allForSchedule=new StringBuilder();
        String winIds = "";
    	String hpIds = "";
    	List attributeids = new ArrayList();
    	List serverList = new ArrayList();
    	// Heading for the group type itself, which the category query below leaves out.
    	tempwhHeadings.put("HAI",FormatUtil.getString("am.reporttab.heading.holisticapplication.text"));
    	ArrayList responsetime = new ArrayList();
        
        	try { 
      	    	// The group codes come from the database, so a group that none of the branches
      	    	// below handles still runs both queries and adds its schedule entries, but gets no
      	    	// dropdown list.
      	    	String querycategory = "select distinct(RESOURCEGROUP) from AM_ManagedResourceType where RESOURCEGROUP not in ('NET','HAI','CAM')"; 
        		rs = cp.executeQueryStmt(querycategory);
        		while(rs.next()){
        			monCategory.add(rs.getString(1));
        		}
        		rs.close();
            }
            catch(Exception ex){
            	AMLog.debug("Failed Query:select distinct(RESOURCEGROUP) from AM_ManagedResourceType where RESOURCEGROUP not in ('NET','HAI','CAM')");
            	ex.printStackTrace();
            }
            finally{	
            	cp.closeStatement(rs);
            	
            }
	
           if(monCategory!=null && monCategory.size()>0){
        	   Iterator itr=monCategory.iterator();
        	   cp = AMConnectionPool.getInstance();
        	   rs = null;
        	   while(itr.hasNext()){
        		   k=1;
        		   String category=(String)itr.next();
        		   ArrayList templist = new ArrayList();
        		   serverList = new ArrayList();
        		   StringBuilder categoryServers=new StringBuilder();
        		   serversResTimeIds="";
        		   ArrayList includedSubgroups = new ArrayList();
        		   try{
        			   // The category's response time attributes are those archived in the
        			   // response-time archive table, read ordered by type; the category code
        			   // comes from the previous query.
        			   String query = "select att.RESOURCETYPE,att.ATTRIBUTEID,man.SUBGROUP from "+
        		   		"AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext "+
        		   		"where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP='"+ category+"' " +
        		   		"and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME IS NOT NULL " +
        		   		"and ext.ARCHIVEDDATA_TABLENAME='AM_RESPONSETIME_MinMaxAvgData' order by RESOURCETYPE";
        		   
        		   // This group keeps its response times in a different archive table, so the
        		   // query is swapped.
        		   if(category.equals("URL")){
        			   				query = "select att.RESOURCETYPE,att.ATTRIBUTEID,man.SUBGROUP from "+
        				   		"AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext "+
        				   		"where att.RESOURCETYPE=man.RESOURCETYPE and RESOURCEGROUP='"+ category+"' " +
        				   		"and ext.ATTRIBUTEID=att.ATTRIBUTEID  and ext.ATTRIBUTE_SHORTNAME IS NOT NULL " +
        				   		"and ext.ARCHIVEDDATA_TABLENAME='AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData' order by RESOURCETYPE";        		   			
        		   }
                   rs = cp.executeQueryStmt(query);
                        while(rs.next()) {
                        		String resourceType = rs.getString(1);
                        		String attributeId = rs.getString(2);
                        		String subgroup = rs.getString(3);
	    	                    // Every response time id of the category is collected for the
	    	                    // combined entry, whatever its subgroup.
	    	                    serversResTimeIds += rs.getString(2)+",";
	    	                    
	                    		// The first row of a subgroup in this category replaces any stored
	                    		// value with its own id and adds the subgroup to the responsetime
	                    		// list; later rows put their id in front of the stored ones.
	                    		// Example: rows with ids 10 then 20 for subgroup S leave "20,10"
	                    		// under S.
	                    		if(!includedSubgroups.contains(subgroup)){
	                    			includedSubgroups.add(subgroup);
	                    			responsetime.add(subgroup);
	                    		}else{
	                    			String tempId = (String)responsetimeids.get(subgroup);
	                    			if(tempId != null && !tempId.equals("")){
	                    				attributeId = attributeId + ","+tempId;
	                    			}
	                    		}
	                    		responsetimeids.put(subgroup,attributeId);
                        }
                        rs.close();
                }   
	    	    catch(Exception ex){
	    	   		 ex.printStackTrace();
	    	    }
	    	    finally{	
	            	cp.closeStatement(rs);
	            	
	            }
	    	    ResultSet rs1 = null;
	    	    Properties scheduleServers = new Properties();
                try{
                	 String allCatquery="";
                	  // Second pass over the category: every type that has attributes, with its
                	  // display name and subgroup.
                	  allCatquery = "select distinct(att.RESOURCETYPE),man.DISPLAYNAME,man.SUBGROUP from "+
                 		"AM_ManagedResourceType man,AM_ATTRIBUTES att where att.RESOURCETYPE=man.RESOURCETYPE and " +
                 		"RESOURCEGROUP='"+ category+"' order by RESOURCETYPE";
                	cp = AMConnectionPool.getInstance();
                	rs1 = cp.executeQueryStmt(allCatquery);
                	servers="";
                	  String unknownServers="";
                	  includedSubgroups = new ArrayList();
                	  boolean flag=false;
                     while(rs1.next()) {
                        String resourceType = rs1.getString(1);
                        String displayName = FormatUtil.getString(rs1.getString(2));
                        String subgroup = rs1.getString(3);
                        // Types whose display name reads "Unknown" after FormatUtil.getString get
                        // no dropdown entry; their names are kept for the SYS schedule entry.
                        if(!displayName.equals("Unknown")){
                        	data=new Properties();
                        	// Types with this prefix get neither a dropdown nor a schedule entry
                        	// but still count in categoryServers.
                        	if(!resourceType.startsWith("WTA")){
                        		// A type that is its own subgroup becomes an entry of its own; its
                        		// display name is also its heading and its schedule label.
                        		if(resourceType.equals(subgroup)){
                        			if(servers.indexOf("'"+resourceType+"'")==-1){
                        				data.setProperty("label",displayName);
                        				data.setProperty("value",resourceType);
                        				servers+=resourceType+"','"; 
                        				tempwhHeadings.put(resourceType,displayName);
                        				scheduleServers.setProperty(FormatUtil.getString(displayName),resourceType);
                        			}
                        		}else{
                        			// Types sharing a subgroup are offered as one entry whose
                        			// value is the subgroup name, added on the first member only;
                        			// the subgroup's schedule entry collects the member types,
                        			// each later member being put in front of the value stored so
                        			// far.
                        			String tempResType = resourceType;
                        			if(!includedSubgroups.contains(subgroup)){
                        				includedSubgroups.add(subgroup);
                        				if(servers.indexOf("'"+subgroup+"'")==-1){
                        					data.setProperty("label",FormatUtil.getString(subgroup));
                        					data.setProperty("value",subgroup);
		                            		servers+=subgroup+"','";
		                            		tempwhHeadings.put(subgroup,subgroup);
		                            		
                        				}                       			
                        			}
                        			else{
                        				tempResType += ","+scheduleServers.getProperty(subgroup);
                        			}
                        			scheduleServers.setProperty(FormatUtil.getString(subgroup),tempResType);                        			
                        		}
                        	}
                        	if(data!=null && data.size()>0)
                        		templist.add(data);
                            
                        }else{
                    		unknownServers+=resourceType+"','";
                        }
                       	  // categoryServers takes every type of the category, unknown and prefixed
                       	  // ones included, for the schedule lists.
                       	  categoryServers.append(resourceType);
    		              categoryServers.append("','");    		 
                     }
                     rs1.close();
                     // Only for SYS do the unknown types get a schedule entry, under the "Unknown"
                     // label passed through FormatUtil.getString.
                     if(category.equals("SYS")){
                      	if(unknownServers.endsWith(",'")){
                	    	 unknownServers = unknownServers.substring(0,unknownServers.length()-3);
                	     }
                      	scheduleServers.setProperty(FormatUtil.getString("Unknown"),unknownServers);
                     }
                }   
	    	    catch(Exception ex){
	    	   		 ex.printStackTrace();
	    	    }
	    	    finally{	
	            	cp.closeStatement(rs1);
	            	
	            }
	    	    // Cuts the trailing "','", three characters, so "a','b','" becomes "a','b".
	    	    if(servers.endsWith(",'")){
	       	    	 servers = servers.substring(0,servers.length()-3);
	       	     }
	    	    if(serversResTimeIds.endsWith(",")){
                	 serversResTimeIds = serversResTimeIds.substring(0,serversResTimeIds.length()-1);
                }
	    	    // allForSchedule takes the untrimmed string, so each category ends with "','" and
	    	    // the next one joins cleanly; the separator left at the very end is cut after the
	    	    // loop.
	    	    allForSchedule.append(categoryServers.toString());
	    	    if(categoryServers.toString().endsWith(",'")){
	    	    	categoryServers.delete(categoryServers.length()-3, categoryServers.length());
	    	    }
	    	    Properties alldata=new Properties();
	    	    alldata.setProperty("label",FormatUtil.getString("am.monitortab.all.text"));
				alldata.setProperty("value",servers);
				// The combined response time ids go under the joined type string, the same value
				// the "all" entry carries, so selecting "all" finds them directly.
				responsetimeids.put(servers,serversResTimeIds);
				responsetime.add(servers);
				Properties scheCategory=new Properties();
        		// Each handled group code puts its list under a fixed servermap key with the "all"
        		// entry moved to the front, and records its joined types in allservers along with
        		// its heading, schedule label and group code.
        		if(category.equals("APP")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.appserver"));
        			allservers.put("Application servers",servers);
        			scheCategory.setProperty(FormatUtil.getString("Application Servers"),categoryServers.toString());
        			servermap.put("moAppServers",serverList);
        			rescategoryTypes.setProperty("Application Servers",category);
        		}
        		else if(category.equals("DBS")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.dbserver"));
        			allservers.put("Database Servers",servers);
        			scheCategory.setProperty(FormatUtil.getString("Database Servers"),categoryServers.toString());
        			servermap.put("moDBServers",serverList);
        			rescategoryTypes.setProperty("Database Servers",category);
        		}
        		else if(category.equals("SER")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.services"));
        			allservers.put("Services",servers);
        			scheCategory.setProperty(FormatUtil.getString("Services"),categoryServers.toString());
        			servermap.put("moServices",serverList);
        			rescategoryTypes.setProperty("Services",category);
        		}
        		else if(category.equals("MOM")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("Middleware/Portal"));
        			allservers.put("Middleware Servers",servers);
        			scheCategory.setProperty(FormatUtil.getString("Middleware/Portal"),categoryServers.toString());
        			servermap.put("middleware",serverList);
        			rescategoryTypes.setProperty("Middleware Servers",category);
        		}
        		else if(category.equals("MS")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.reporttab.heading.mailserver.text"));
        			allservers.put("Mail Servers",servers);
        			servermap.put("moMailServers",serverList);
        			scheCategory.setProperty(FormatUtil.getString("Mail Servers"),categoryServers.toString());
        			rescategoryTypes.setProperty("Mail Servers",category);
        		}
	    	   
	    	    else if(category.equals("URL")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.webservices"));
        			allservers.put("Web Services",servers);
        			scheCategory.setProperty(FormatUtil.getString("Web Services"),categoryServers.toString());
        			servermap.put("moWebServices",serverList);
        			rescategoryTypes.setProperty("Web Services",category);

        			ArrayList moWebServers = new ArrayList();
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("am.monitortab.all.text"));
        			String webservers="Apache-server','IIS-server','PHP','WEB-server";
        			data.setProperty("value",webservers);
        			responsetimeids.put(webservers,"2102,2002,2302,1402");
        			responsetime.add(webservers);
        			 moWebServers.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("Apache Server"));
        			data.setProperty("value","Apache-server");
        			moWebServers.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("IIS Server"));
        			data.setProperty("value","IIS-server");
        			moWebServers.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("PHP"));
        			data.setProperty("value","PHP");
        			moWebServers.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("Web Server"));
        			data.setProperty("value","WEB-server");
        			moWebServers.add(data);
        			
        			tempwhHeadings.put(webservers,FormatUtil.getString("am.webclient.reports.reportlist.webserver.text"));
        			allservers.put("Web Servers",webservers);
        			servermap.put("moWebServers",moWebServers);
        			
        			ArrayList moUrls = new ArrayList();
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("am.monitortab.all.text"));
        			String urls="UrlMonitor','UrlSeq','RBM";
        			data.setProperty("value",urls);
        			responsetimeids.put(urls,"402,417,8112");
        			responsetime.add(urls);
        			moUrls.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("am.reporttab.shortname.urlmonitoring.text"));
        			data.setProperty("value","UrlMonitor");
        			moUrls.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("am.webclient.urlseq.type.text"));
        			data.setProperty("value","UrlSeq");
        			moUrls.add(data);
        			data=new Properties();
        			data.setProperty("label",FormatUtil.getString("am.webclient.rbm.type.text"));
        			data.setProperty("value","RBM");
        			moUrls.add(data);
        			tempwhHeadings.put(urls,FormatUtil.getString("am.webclient.reports.reportlist.urls.text"));
        			allservers.put("URLs-Web Apps",urls);
        			servermap.put("moUrls",moUrls);        
        			
        		}
        		else if(category.equals("SYS")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.servers"));
        			allservers.put("Servers",servers);
        			servermap.put("moSystems",serverList);
        			scheCategory.setProperty(FormatUtil.getString("Servers"),categoryServers.toString());
        			rescategoryTypes.setProperty("Servers",category);
        		}
        		else if(category.equals("TM")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.reporttab.heading.javaserver.text"));
        			allservers.put("Java-Transactions",servers);
        			servermap.put("moJavaServers",serverList);
        			scheCategory.setProperty(FormatUtil.getString("Java-Transactions"),categoryServers.toString());
        			rescategoryTypes.setProperty("Java-Transactions",category);
        		}
	    	    else if(category.equals("ERP")){
	    	    	serverList= templist;
	    	    	serverList.add(0,alldata);
    				tempwhHeadings.put(servers,FormatUtil.getString("am.reporttab.heading.erpserver.text"));
    				allservers.put("ERP Servers",servers);
    				servermap.put("moSapServers",serverList);
    				scheCategory.setProperty(FormatUtil.getString("am.reporttab.heading.erpserver.text"),categoryServers.toString());
    				rescategoryTypes.setProperty("ERP Servers",category);
    			}
        		else if(category.equals("VIR")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver"));
        			allservers.put("Virtualization",servers);
        			servermap.put("moVirtualServers",serverList);
        			scheCategory.setProperty(FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver"),categoryServers.toString());
        			rescategoryTypes.setProperty("Virtualization",category);
        		}
	    	    else if(category.equals("CLD")){
        			serverList = templist;
        			serverList.add(0,alldata);
        			tempwhHeadings.put(servers,FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps"));
        			allservers.put("Cloud Apps",servers);
        			servermap.put("moCloudApps",serverList);
        			scheCategory.setProperty(FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps"),categoryServers.toString());
        			rescategoryTypes.setProperty("Cloud Apps",category);
        		}
    	    	
  	    	  // Two entries per category, in this order: category label to all types, then display
  	    	  // name or subgroup to types.
  	    	  scheduleRepList.add(scheCategory);
  	    	  scheduleRepList.add(scheduleServers);
	    	    	   	}    	
        	   
			}
           // responsetimeids is stored by reference, so later puts, such as those from
           // getMONewCustomTypes, show through this entry.
           attributeIdMap.put("responsetimeids",responsetimeids);
           displayDivmap.put("responsetime",responsetime);
          
           try{
        	   // Custom monitor types are appended after all categories, both to scheduleRepList
        	   // and to allForSchedule.
        	   getCustomMonitors(scheduleRepList,allForSchedule); //custom monitors for the Schedule Report
           }catch(Exception e){
        	   e.printStackTrace();
           }
	   
	    	    if(allForSchedule.toString().endsWith(",'")){
	       		   allForSchedule.delete(allForSchedule.length()-3, allForSchedule.length());
	       	   }
	    	Properties allForschedule=new Properties();
	    	allForschedule.setProperty(FormatUtil.getString("am.monitortab.allmonitors.text"),allForSchedule.toString());
	    	// The all-monitors entry goes to index 0, ahead of every category pair.
	    	scheduleRepList.add(0,allForschedule);
	    	AMLog.debug("--------------------------------------------------------------------------");
	    	AMLog.debug("--------------------------------------------------------------------------");
	    	AMLog.debug("scheduleRepList-->"+scheduleRepList);
	    	AMLog.debug("--------------------------------------------------------------------------");
	    	AMLog.debug("--------------------------------------------------------------------------");
	}
    
     /**
      * Returns three items in this order: the resource groups of user-created monitor types in
      * first-seen order, a map from each group to its types that have attribute properties, and a
      * dropdown entry for every type. A type whose Constants.getAttributeProps is non-empty also
      * has its "ResponseTime" id stored in responsetimeids and its name added to the responsetime
      * list from displayDivmap, so initComboxBox has to have run; otherwise the first such type
      * throws, the trace is printed, and the returned list is empty. Each call appends to that
      * shared list again.
      */
     public static ArrayList getMONewCustomTypes(){
       	ArrayList moCustomTypesDetails=new ArrayList();
       	ArrayList moCustomType = new ArrayList(); 
        ResultSet rs = null;
        ArrayList customMonResGroups = new ArrayList();
        HashMap custMonitormap = new HashMap();
        	try  {
        		AMConnectionPool cp = AMConnectionPool.getInstance();
        		String qry = "select RESOURCEGROUP,typename,displayname from AM_ManagedResourceType,AM_MONITOR_TYPES "+
        		"where AMCREATED='NO' and RESOURCEGROUP <> 'NWD' and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
                rs = cp.executeQueryStmt(qry);
                ArrayList responsetime = (ArrayList)displayDivmap.get("responsetime");
                while(rs.next()) {
                	Properties data=new Properties();
                	data.setProperty("label",FormatUtil.getString(rs.getString(3)));
                    data.setProperty("value",rs.getString(2));
                    Properties p1 = Constants.getAttributeProps(rs.getString(2));
                    ArrayList customCategoryList = new ArrayList();
                    if(p1!=null && p1.size()>0){
                    	String responseTimeid = p1.getProperty("ResponseTime");
                        // Hashtable.put throws on a null value, so a property set without
                        // "ResponseTime" ends the loop in the catch and the returned list is
                        // empty.
                        responsetimeids.put(rs.getString(2),responseTimeid);
                        responsetime.add(rs.getString(2));
                      
                        customCategoryList.add(rs.getString(2));
                        // The first type of a group seeds the group's list; later types of the
                        // same group are added to the stored list.
                        if(!customMonResGroups.contains(rs.getString(1))){
                        	custMonitormap.put(rs.getString(1),customCategoryList);
                        	customMonResGroups.add(rs.getString(1));
                        }
                        else{
                        	ArrayList tempCustList = (ArrayList)custMonitormap.get(rs.getString(1));
                        	tempCustList.add(rs.getString(2));
                        	custMonitormap.put(rs.getString(1),tempCustList);
                        }
                    }
                    // Every type gets a dropdown entry, with or without attribute properties.
                    moCustomType.add(data);
                }
                displayDivmap.put("responsetime",responsetime);
                rs.close();
                moCustomTypesDetails.add(customMonResGroups);
                moCustomTypesDetails.add(custMonitormap);
                moCustomTypesDetails.add(moCustomType);
                }
                catch(Exception ex)
                {
                	AMConnectionPool.closeStatement(rs);
                    ex.printStackTrace();
                }
                finally{
                	AMConnectionPool.closeStatement(rs);
                }
        	return moCustomTypesDetails;
        }
/*
 *  Values of each div in Report tab.
 */ 
     private static void initCPUIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		ResultSet rs = null;
     		Hashtable cpuids = new Hashtable();
     		try {
         		String monTypes = "";
        		String attIds = "";
        		String winIds = "";
        		String hpIds = "";
        		
        		String querycpuIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID,att.ATTRIBUTE,ext.ATTRIBUTE_SHORTNAME,ext.ARCHIVEDDATA_TABLENAME " +
        			" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
        			" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
        			" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ARCHIVEDDATA_TABLENAME='AM_CPU_MinMaxAvgData '"+
        			" order by RESOURCETYPE";
        		rs = cp.executeQueryStmt(querycpuIds);
                while(rs.next()) {	
                	// Rows of the first excluded prefix go only to winIds and rows of the second
                	// only to hpIds; every other row is keyed by its own type or, for two
                	// prefixes, by a shared label where the last id read wins.
                	if(	(!(rs.getString(1).startsWith("Windows"))) && (!(rs.getString(1).startsWith("HP-TRU64")))){
                		if(rs.getString(1).startsWith("SUN")){
	                		cpuids.put("Sun Solaris",rs.getString(3));
	                		monTypes += "Sun Solaris','";           		
                		}else if(rs.getString(1).startsWith("FreeBSD")){
	                		 cpuids.put("FreeBSD / OpenBSD",rs.getString(3));
	                		 monTypes += "FreeBSD / OpenBSD','";
	                	}else{
	                		cpuids.put(rs.getString(1),rs.getString(3));
	                		monTypes += rs.getString(1)+"','";
		                	
	                	}
	                	attIds += rs.getString(3)+",";
	                }else if(rs.getString(1).startsWith("Windows")){
	                	winIds += rs.getString(3)+",";
	                }else if(rs.getString(1).startsWith("HP-")){
	                	hpIds += rs.getString(3)+",";
	                }
	                // A type with this prefix, which took the first branch, also adds the combined
	                // label to monTypes, so monTypes can name both the type and the combined
	                // label.
	                if(rs.getString(1).startsWith("HP-UX")){
	                		monTypes += "HP-UX / Tru64','";
	                }
                }
                rs.close();
                
                // The ids of every type go into the combined list, the two excluded groups last:
                // "1,2," plus "3," plus "4," gives "1,2,3,4" once the trailing comma is cut.
                attIds +=winIds+hpIds;
                if(winIds.endsWith(",")){
            		winIds = winIds.substring(0,winIds.length()-1);
            		// All ids of the first excluded group share one key, and that key joins
            		// monTypes here.
            		cpuids.put("Windows",winIds);
            		monTypes += "Windows','";
 	    	     }
                if(hpIds.endsWith(",")){
                	hpIds = hpIds.substring(0,hpIds.length()-1);
             		// The second group's ids go under the combined label that monTypes may already
             		// name.
             		cpuids.put("HP-UX / Tru64",hpIds);
  	    	     }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     }
                if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
                // Example: with allservers "Servers" set to "a','b", the combined ids are stored
                // under "a','b"; without it they go under monTypes.
                if(allservers!=null && (String)allservers.get("Servers")!=null && !((String)allservers.get("Servers")).trim().equals("")) {
                	cpuids.put((String)allservers.get("Servers"),attIds);
                }else{
                	cpuids.put(monTypes,attIds);
                }
                
                attributeIdMap.put("cpuids",cpuids);
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Builds "jdkcpuids" from attributes with short name jdkcpuid: each type maps to its id and
      * the joined types map to all ids. No allservers key is used, so types A and B with ids 1 and
      * 2 give {A=1, B=2, "A','B"="1,2"}.
      */
     private static void initJDKCPUIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		ResultSet rs = null;
     		Hashtable jdkcpuids = new Hashtable();
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		String queryJdkcpuIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID " +
        				" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
        				" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
        				" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='jdkcpuid'"+
        				" order by RESOURCETYPE";
        		rs = cp.executeQueryStmt(queryJdkcpuIds);
                while(rs.next()) {	
                		jdkcpuids.put(rs.getString(1),rs.getString(3));
               		monTypes += rs.getString(1)+"','";
    	   	        attIds += rs.getString(3)+",";
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
        		jdkcpuids.put(monTypes,attIds);
    	           
                rs.close();
                attributeIdMap.put("jdkcpuids",jdkcpuids);
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Builds "jvmids", "wlijvmids" and the "jvm" display list from attributes with short name
      * jvm. The one type named in the test is kept apart in wlijvmids, under its own name and
      * under the middleware "all" string or a fixed three-type string, and attribute id 321 is
      * left out of jvmids.
      */
     private static void initJVMIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		ResultSet rs = null;
     		Hashtable jvmids = new Hashtable();
     		Hashtable wlijvmids = new Hashtable();
     		ArrayList jvm= new ArrayList();
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		
        		String queryJvmIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID " +
        			" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
        			" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
        			" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='jvm'"+
        			" order by RESOURCETYPE";
        		rs = cp.executeQueryStmt(queryJvmIds);
                while(rs.next()) {	
                	if(!(rs.getString(1).equals("WEBLOGIC-Integration"))){
                		if(!(rs.getString(3).equals("321"))){
                			jvmids.put(rs.getString(1),rs.getString(3));
                			jvm.add(rs.getString(1));
                			monTypes += rs.getString(1)+"','";
                			attIds += rs.getString(3)+",";
                		
                		}
                	}else{
                		wlijvmids.put(rs.getString(1),rs.getString(3));
                		if(allservers!=null && (String)allservers.get("Middleware Servers")!=null && !((String)allservers.get("Middleware Servers")).trim().equals(""))
                			wlijvmids.put((String)allservers.get("Middleware Servers"),rs.getString(3));
                		else
                			wlijvmids.put("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration",rs.getString(3));
                	}
                	
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				// The combined entry goes under allservers "Application servers" when that is set
				// and is then also listed in jvm; the monTypes fallback key is not added to the
				// display list.
				if(allservers!=null && (String)allservers.get("Application servers")!=null && !((String)allservers.get("Application servers")).trim().equals("")){
					jvmids.put((String)allservers.get("Application servers"),attIds);
					jvm.add((String)allservers.get("Application servers"));
				}else{
					jvmids.put(monTypes,attIds);
				}
    	           
                rs.close();
                attributeIdMap.put("wlijvmids",wlijvmids);
                attributeIdMap.put("jvmids",jvmids);
                displayDivmap.put("jvm",jvm);
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Builds "jdbcids", "wlijdbcids" and the "jdbc" display list the way initJVMIds does, but
      * reaches the attributes through the dependency tree.
      */
     private static void initJdbcIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		ResultSet rs = null;
     		Hashtable jdbcids = new Hashtable();
     		Hashtable wlijdbcids = new Hashtable();
     		ArrayList jdbc = new ArrayList();
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		// The inner select finds each attribute with short name JDBC and its parent; the
        		// outer join climbs one level further to the grandparent, whose resource type
        		// labels the row. Column 4 is the JDBC attribute id itself, so each type maps to
        		// that id.
        		String queryjdbcIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from "+
        				"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
        				"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='JDBC' and am.ATTRIBUTEID=amdep.CHILDID and " +
        				"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
        				"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
        		rs = cp.executeQueryStmt(queryjdbcIds);
                while(rs.next()) {	
                	if(!(rs.getString(1).equals("WEBLOGIC-Integration"))){
	               		jdbcids.put(rs.getString(1),rs.getString(4));
	               		jdbc.add(rs.getString(1));
	               		monTypes += rs.getString(1)+"','";
	    	   	        attIds += rs.getString(4)+",";
                	}else{
                		wlijdbcids.put(rs.getString(1),rs.getString(4));
                		if(allservers!=null && (String)allservers.get("Middleware Servers")!=null && !((String)allservers.get("Middleware Servers")).trim().equals(""))
                			wlijdbcids.put((String)allservers.get("Middleware Servers"),rs.getString(4));
                		else
                			wlijdbcids.put("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration",rs.getString(4));
                	}
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				if(allservers!=null && (String)allservers.get("Application servers")!=null && !((String)allservers.get("Application servers")).trim().equals("")){
					jdbcids.put((String)allservers.get("Application servers"),attIds);
					jdbc.add((String)allservers.get("Application servers"));
				}else{
					jdbcids.put(monTypes,attIds);
				}
    	           
                rs.close();
                attributeIdMap.put("wlijdbcids",wlijdbcids);
                attributeIdMap.put("jdbcids",jdbcids);
                displayDivmap.put("jdbc",jdbc);
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Same as initJdbcIds for attributes with short name thread, into "threadids", "wlithreadids"
      * and the "thread" list.
      */
     private static void initThreadIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		ResultSet rs = null;
     		Hashtable threadids = new Hashtable();
     		Hashtable wlithreadids = new Hashtable();
     		ArrayList thread = new ArrayList();
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		String querythreadIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from "+
        			"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
        			"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='thread' and am.ATTRIBUTEID=amdep.CHILDID and " +
        			"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
        			"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
        		rs = cp.executeQueryStmt(querythreadIds);
                while(rs.next()) {	
                	if(!(rs.getString(1).equals("WEBLOGIC-Integration"))){
	               		threadids.put(rs.getString(1),rs.getString(4));
	               		thread.add(rs.getString(1));
	               		monTypes += rs.getString(1)+"','";
	    	   	        attIds += rs.getString(4)+",";
                	}else{
                		wlithreadids.put(rs.getString(1),rs.getString(4));
                		if(allservers!=null && (String)allservers.get("Middleware Servers")!=null && !((String)allservers.get("Middleware Servers")).trim().equals(""))
                			wlithreadids.put((String)allservers.get("Middleware Servers"),rs.getString(4));
                		else
                			wlithreadids.put("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration",rs.getString(4));
                	}
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				if(allservers!=null && (String)allservers.get("Application servers")!=null && !((String)allservers.get("Application servers")).trim().equals("")){
					threadids.put((String)allservers.get("Application servers"),attIds);
					thread.add((String)allservers.get("Application servers"));
				}else{
					threadids.put(monTypes,attIds);
				}
    	           
                rs.close();
                attributeIdMap.put("wlithreadids",wlithreadids);
                attributeIdMap.put("threadids",threadids);
                displayDivmap.put("thread",thread);
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Builds "bufferids" and "bufferhit": the first half of the UNION reaches buffer attributes
      * through their grandparent's type, skipping four group types, and the second half takes
      * attributes with short name buffer directly. A type found in both halves keeps the id of the
      * later row in the Hashtable while attIds keeps both; the combined entry is keyed by
      * allservers "Database Servers".
      */
     private static void initBufferIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		ResultSet rs = null;
     		Hashtable bufferids = new Hashtable();
     		ArrayList bufferhit = new ArrayList();
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		String querybufferIds = "select att.RESOURCETYPE,child as ATTRIBUTEID  from "+
        			"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
        			"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='buffer' and am.ATTRIBUTEID=amdep.CHILDID and " +
        			"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
        			"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID and att.RESOURCETYPE NOT IN ('HAI','DBS','CAM','NET') " +
        			" Union select att.RESOURCETYPE,att .ATTRIBUTEID " +
        			" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
        			" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
        			" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='buffer'"+
        			" order by RESOURCETYPE";
        		rs = cp.executeQueryStmt(querybufferIds);
                while(rs.next()) {	
               		bufferids.put(rs.getString(1),rs.getString(2));
               		bufferhit.add(rs.getString(1));
               		monTypes += rs.getString(1)+"','";
    	   	        attIds += rs.getString(2)+",";
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				if(allservers!=null && (String)allservers.get("Database Servers")!=null && !((String)allservers.get("Database Servers")).trim().equals("")){
					bufferids.put((String)allservers.get("Database Servers"),attIds);
					bufferhit.add((String)allservers.get("Database Servers"));
				}else{
					bufferids.put(monTypes,attIds);
				}
				rs.close();
                attributeIdMap.put("bufferids",bufferids);
                displayDivmap.put("bufferhit",bufferhit);
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Same as initBufferIds for short name cache, into "cacheids" and "cachehit".
      */
     private static void initCacheIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		Hashtable cacheids = new Hashtable();
     		ArrayList cachehit = new ArrayList();
     		ResultSet rs = null;
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		String querycacheIds = "select att.RESOURCETYPE,child as ATTRIBUTEID  from "+
        			"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
        			"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='cache' and am.ATTRIBUTEID=amdep.CHILDID and " +
        			"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
        			"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID and att.RESOURCETYPE NOT IN ('HAI','DBS','CAM','NET') " +
        			" Union select att.RESOURCETYPE,att .ATTRIBUTEID " +
        			" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
        			" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
        			" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='cache'"+
        			" order by RESOURCETYPE";
        		rs = cp.executeQueryStmt(querycacheIds);
                while(rs.next()) {	
               		cacheids.put(rs.getString(1),rs.getString(2));
               		cachehit.add(rs.getString(1));
               		monTypes += rs.getString(1)+"','";
    	   	        attIds += rs.getString(2)+",";
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				if(allservers!=null && (String)allservers.get("Database Servers")!=null && !((String)allservers.get("Database Servers")).trim().equals("")){
					cacheids.put((String)allservers.get("Database Servers"),attIds);
					cachehit.add((String)allservers.get("Database Servers"));
				}else{
					cacheids.put(monTypes,attIds);
				}
				rs.close();
                attributeIdMap.put("cacheids",cacheids);
                displayDivmap.put("cachehit",cachehit);
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Same pattern as initJdbcIds for short name session, into "sessionids", "wlisessionids" and
      * the "session" list.
      */
     private static void initSessionIds(){
    		AMConnectionPool cp = AMConnectionPool.getInstance();
     		Hashtable sessionids = new Hashtable();
     		Hashtable wlisessionids = new Hashtable();
     		ArrayList session = new ArrayList();
     		ResultSet rs = null;
     		try {
     			
         		String monTypes = "";
        		String attIds = "";
        		
        		
        		String querysessionIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from "+
        			"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
        			"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='session' and am.ATTRIBUTEID=amdep.CHILDID and " +
        			"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
        			"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
        		rs = cp.executeQueryStmt(querysessionIds);
                while(rs.next()) {	
                	if(!(rs.getString(1).equals("WEBLOGIC-Integration"))){
                		// One process type is recorded under the application server type named in
                		// the code, so its session id is offered for that type.
                		if((rs.getString(1)).equals("OAS-OPMN-Process")){
                			sessionids.put("ORACLE-APP-server",rs.getString(4));
                            session.add("ORACLE-APP-server");
                   			monTypes += "ORACLE-APP-server"+"','";
       	   	      		 		attIds += rs.getString(4)+",";
                		}else{
                			sessionids.put(rs.getString(1),rs.getString(4));
                            session.add(rs.getString(1));
                   			monTypes += rs.getString(1)+"','";
       	   	      		 		attIds += rs.getString(4)+",";
                		}
                   		
	                }else{
                		wlisessionids.put(rs.getString(1),rs.getString(4));
                		if(allservers!=null && (String)allservers.get("Middleware Servers")!=null && !((String)allservers.get("Middleware Servers")).trim().equals(""))
                			wlisessionids.put((String)allservers.get("Middleware Servers"),rs.getString(4));
                		else
                			wlisessionids.put("WebsphereMQ','OfficeSharePointServer','WEBLOGIC-Integration",rs.getString(4));
                	}
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				if(allservers!=null && (String)allservers.get("Application servers")!=null && !((String)allservers.get("Application servers")).trim().equals("")){
					sessionids.put((String)allservers.get("Application servers"),attIds);
					session.add((String)allservers.get("Application servers"));
				}else{
					sessionids.put(monTypes,attIds);
				}
    	           
                rs.close();
                attributeIdMap.put("wlisessionids",wlisessionids);
                attributeIdMap.put("sessionids",sessionids);
                displayDivmap.put("session",session);
                
                
         		
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }
     
     /**
      * Same folding of types as initCPUIds, for attributes archived in the memory archive table,
      * stored as "memids".
      */
     private static void initMemIds(){
  		   AMConnectionPool cp = AMConnectionPool.getInstance();
   		   Hashtable memids = new Hashtable();
      	   ResultSet rs=null;
      		try {
      			
          		String monTypes = "";
         		String attIds = "";
         		String winIds = "";
         		String hpIds = "";
         		
         		String querymemIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID,att.ATTRIBUTE,ext.ATTRIBUTE_SHORTNAME,ext.ARCHIVEDDATA_TABLENAME " +
         			" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
         			" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
         			" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ARCHIVEDDATA_TABLENAME='AM_MEM_MinMaxAvgData'"+
         			" order by RESOURCETYPE";

         		rs = cp.executeQueryStmt(querymemIds);
                
         		while(rs.next()) {
                	if(	(!(rs.getString(1).startsWith("Windows"))) && (!(rs.getString(1).startsWith("HP-TRU64")))){
                	if( (rs.getString(1).startsWith("SUN"))){
                		memids.put("Sun Solaris",rs.getString(3));
         				monTypes += "Sun Solaris','";
                	}else if(rs.getString(1).startsWith("FreeBSD")){
                		 memids.put("FreeBSD / OpenBSD",rs.getString(3));
                		 monTypes += "FreeBSD / OpenBSD','";
                	}else{
                		memids.put(rs.getString(1),rs.getString(3));
                		monTypes += rs.getString(1)+"','";
                	}
   	                attIds += rs.getString(3)+",";
	                }else if(rs.getString(1).startsWith("Windows")){
	                	winIds += rs.getString(3)+",";
	                }else if(rs.getString(1).startsWith("HP-")){
	                	hpIds += rs.getString(3)+",";
	                }
	                if(rs.getString(1).startsWith("HP-UX")){
            			monTypes += "HP-UX / Tru64','";
           		    }
                }
                rs.close();
                attIds +=winIds+hpIds;
                if( winIds.endsWith(",")){
                	 winIds = winIds.substring(0,winIds.length()-1);
                   	 memids.put("Windows",winIds);
                   	 monTypes += "Windows','";
          	     }
                if( hpIds.endsWith(",")){
            		hpIds = hpIds.substring(0,hpIds.length()-1);
                	memids.put("HP-UX / Tru64",hpIds);
  	    	     }
                if(monTypes.endsWith(",'")){
                	 monTypes = monTypes.substring(0,monTypes.length()-3);
                }
                if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
                
                if(allservers!=null && (String)allservers.get("Servers")!=null && !((String)allservers.get("Servers")).trim().equals("")){
                	memids.put((String)allservers.get("Servers"),attIds);
                }else{
                	memids.put(monTypes,attIds);
                }
                rs.close();
                attributeIdMap.put("memids",memids);
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }  
          
     /**
      * Same as initJDKCPUIds for short name memmb, stored as "jdkmemids"; the combined key is
      * always the joined types.
      */
     private static void initJDKMemIds(){
  		   AMConnectionPool cp = AMConnectionPool.getInstance();
  		   	ResultSet rs = null;
  		   	Hashtable jdkmemids = new Hashtable();
      		try {
      			
          		String monTypes = "";
          		String attIds = "";
        		
        		
        		String querycacheIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID " +
        			" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
        			" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
        			" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='memmb'"+
        			" order by RESOURCETYPE";

        		rs = cp.executeQueryStmt(querycacheIds);
                while(rs.next()) {	
                		jdkmemids.put(rs.getString(1),rs.getString(3));
                   		monTypes += rs.getString(1)+"','";
    	   	            attIds += rs.getString(3)+",";
                }
                if(monTypes.endsWith(",'")){
	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
	       	     	}
				if(attIds.endsWith(",")){
            		attIds = attIds.substring(0,attIds.length()-1);
            	}
				rs.close();
                jdkmemids.put(monTypes,attIds);
                attributeIdMap.put("jdkmemids",jdkmemids);
         	}catch(Exception ex){
         		ex.printStackTrace();
    	     }finally{
     				cp.closeStatement(rs);
     			}
         	
        }  
     
     /**
      * Disk attributes are reached through the dependency tree as in initJdbcIds, with the type
      * folding of initCPUIds; column 4 is the disk attribute id, and the result is stored as
      * "diskids".
      */
     private static void initDiskIds(){
   	  	   	AMConnectionPool cp = AMConnectionPool.getInstance();
    		ResultSet rs = null;
    		Hashtable diskids = new Hashtable();
    		
        	try {
    			
        		String monTypes = "";
        		String attIds = "";
        		String winIds = "";
        		String hpIds = "";
        		
        		String querydiskIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from "+
        			"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
        			"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='disk' and am.ATTRIBUTEID=amdep.CHILDID and " +
        			"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att" +
        			" where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
      		
        		rs = cp.executeQueryStmt(querydiskIds);
        		
                while(rs.next()) {	
                	if(	(!(rs.getString(1).startsWith("Windows"))) && (!(rs.getString(1).startsWith("HP-TRU64")))){
	                	if((rs.getString(1).startsWith("SUN"))){
	                		diskids.put("Sun Solaris",rs.getString(4));
	                		monTypes += "Sun Solaris','";
	           		     }else if(rs.getString(1).startsWith("FreeBSD")){
		                		 diskids.put("FreeBSD / OpenBSD",rs.getString(4));
		                		 monTypes += "FreeBSD / OpenBSD','";
		               	}else{
		                   	diskids.put(rs.getString(1),rs.getString(4));
		                   	monTypes += rs.getString(1)+"','";	                		 
		              	}	
		    	        attIds += rs.getString(4)+",";
	                }else if(rs.getString(1).startsWith("Windows")){
	                	winIds += rs.getString(4)+",";
	                }else if(rs.getString(1).startsWith("HP-")){
	                	hpIds += rs.getString(4)+",";
	                }
	                if(rs.getString(1).startsWith("HP-UX")){
	        			monTypes += "HP-UX / Tru64','";
	                }
                }
                rs.close();
                attIds +=winIds+hpIds;
                if( winIds.endsWith(",")){
               	 winIds = winIds.substring(0,winIds.length()-1);
              	 diskids.put("Windows",winIds);
              	 monTypes += "Windows','";
        	     }
               if( hpIds.endsWith(",")){
           		hpIds = hpIds.substring(0,hpIds.length()-1);
               	diskids.put("HP-UX / Tru64",hpIds);
	    	     }
               if(monTypes.endsWith(",'")){
               	 monTypes = monTypes.substring(0,monTypes.length()-3);
               }
               if(attIds.endsWith(",")){
           		attIds = attIds.substring(0,attIds.length()-1);
           	   }
               if(allservers!=null && (String)allservers.get("Servers")!=null && !((String)allservers.get("Servers")).trim().equals("")){
               	   diskids.put((String)allservers.get("Servers"),attIds);
               }else{
            	   diskids.put(monTypes,attIds);
               }
               
               attributeIdMap.put("diskids",diskids);
        	}catch(Exception ex){
        		ex.printStackTrace();
   	     	}finally{
    				cp.closeStatement(rs);
    			}
        	
       }
     
     /**
      * Attributes with short name throughput are taken directly, stored as "throughputids" with
      * the "throughput" display list and combined under allservers "Application servers".
      */
     private static void initThroughputIds(){
 		AMConnectionPool cp = AMConnectionPool.getInstance();
 		ResultSet rs = null;
 		Hashtable throughputids = new Hashtable();
 		ArrayList throughput = new ArrayList();
 		try {
 			
     		String monTypes = "";
    		String attIds = "";    		    		
    		
    		String querythroughputIds = "select att.RESOURCETYPE,man.DISPLAYNAME ,att .ATTRIBUTEID " +
    				" from AM_ManagedResourceType man,AM_ATTRIBUTES att, AM_ATTRIBUTES_EXT ext"+ 
    				" where att.RESOURCETYPE=man.RESOURCETYPE and ext.ATTRIBUTEID=att.ATTRIBUTEID"+
    				" and ext.ATTRIBUTE_SHORTNAME IS NOT NULL and ext.ATTRIBUTE_SHORTNAME='throughput'"+
    				" order by RESOURCETYPE";

    		rs = cp.executeQueryStmt(querythroughputIds);
            while(rs.next()) {	
            		throughputids.put(rs.getString(1),rs.getString(3));
            		throughput.add(rs.getString(1));
            		monTypes += rs.getString(1)+"','";
	   	            attIds += rs.getString(3)+",";
            }
            if(monTypes.endsWith(",'")){
       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
       	     	}
			if(attIds.endsWith(",")){
        		attIds = attIds.substring(0,attIds.length()-1);
        	}
			if(allservers!=null && (String)allservers.get("Application servers")!=null && !((String)allservers.get("Application servers")).trim().equals("")){
				throughputids.put((String)allservers.get("Application servers"),attIds);
				throughput.add((String)allservers.get("Application servers"));
			}else{
				throughputids.put(monTypes,attIds);
			}
            rs.close();
            attributeIdMap.put("throughputids",throughputids);
            displayDivmap.put("throughput",throughput);
     		
     	}catch(Exception ex){
     		ex.printStackTrace();
	     }finally{
 				cp.closeStatement(rs);
 			}
     	
    }
     
     /**
      * Dependency-tree lookup for short name webappthroughput, with the same process-type
      * remapping as initSessionIds, stored as "webappthroughputids" and "webappthroughput".
      */
     private static void initWebAppThroughputIds(){
     		AMConnectionPool cp = AMConnectionPool.getInstance();
      		ResultSet rs = null;
      		Hashtable webappthroughputids = new Hashtable();
      		ArrayList webappthroughput = new ArrayList();
      		try {
      			
          		String monTypes = "";
         		String attIds = "";
         		
         		String querywebthruIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from "+
         				"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
         				"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='webappthroughput' and am.ATTRIBUTEID=amdep.CHILDID and " +
         				"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
         				"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
         		rs = cp.executeQueryStmt(querywebthruIds);
                 while(rs.next()) {	
                	 if((rs.getString(1).equals("OAS-OPMN-Process"))){
                		 webappthroughputids.put("ORACLE-APP-server",rs.getString(4));
                		 webappthroughput.add("ORACLE-APP-server");
            	   		 monTypes += "ORACLE-APP-server"+"','";
   	   	      		 attIds += rs.getString(4)+",";
                	 }else{
                	   		webappthroughputids.put(rs.getString(1),rs.getString(4));
                	   		webappthroughput.add(rs.getString(1));
           	   				monTypes += rs.getString(1)+"','";
   	   	      				attIds += rs.getString(4)+",";
                	 }
                 }
                 if(monTypes.endsWith(",'")){
    	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
    	       	     	}
    			 if(attIds.endsWith(",")){
                		attIds = attIds.substring(0,attIds.length()-1);
                 }
                
    			 if(allservers!=null && (String)allservers.get("Application servers")!=null && !((String)allservers.get("Application servers")).trim().equals("")){
    				 webappthroughputids.put((String)allservers.get("Application servers"),attIds);
    				 webappthroughput.add((String)allservers.get("Application servers"));
    			 }else{
    				 webappthroughputids.put(monTypes,attIds);
                 }
                 rs.close();
                 attributeIdMap.put("webappthroughputids",webappthroughputids);
                 displayDivmap.put("webappthroughput",webappthroughput);
          		
          	}catch(Exception ex){
          		ex.printStackTrace();
         	}finally{
     				cp.closeStatement(rs);
     			}
         	
         }
     		
     /**
      * Dependency-tree lookup for short name operationExecutionTime; the combined entry is keyed
      * by allservers "Web Services", and no display list is kept.
      */
     private static void initOperationResTimeIds(){
  		   AMConnectionPool cp = AMConnectionPool.getInstance();
   		   Hashtable operationrestimeids = new Hashtable();
   		   ResultSet rs = null;
      		try {
      			
          		String monTypes = "";
         		String attIds = "";

         		String queryoperresIds = "select att.RESOURCETYPE,dep.PARENTID,parent,child from "+
         				"(select PARENTID parent,CHILDID child from AM_ATTRIBUTES am, AM_ATTRIBUTESDEPENDENCY "+
         				"amdep , AM_ATTRIBUTES_EXT ext where ext .ATTRIBUTE_SHORTNAME='operationExecutionTime' and am.ATTRIBUTEID=amdep.CHILDID and " +
         				"ext .ATTRIBUTEID=am.ATTRIBUTEID)as sub,AM_ATTRIBUTESDEPENDENCY dep, AM_ATTRIBUTES att " +
         				"where dep.CHILDID = parent and att.ATTRIBUTEID=dep.PARENTID";
         		rs = cp.executeQueryStmt(queryoperresIds);
                 while(rs.next()) {	
                	   		operationrestimeids.put(rs.getString(1),rs.getString(4));
           	   				monTypes += rs.getString(1)+"','";
    	   	   	      		attIds += rs.getString(4)+",";
                   }
                   if(monTypes.endsWith(",'")){
     	       	    	 monTypes = monTypes.substring(0,monTypes.length()-3);
     	       	     	}
    			   if(attIds.endsWith(",")){
                		attIds = attIds.substring(0,attIds.length()-1);
                   }
                   if(allservers!=null && (String)allservers.get("Web Services")!=null && !((String)allservers.get("Web Services")).trim().equals("")){
                	   operationrestimeids.put((String)allservers.get("Web Services"),attIds);
                   }else{
                	   operationrestimeids.put(monTypes,attIds);
                   }
                   rs.close();
                   attributeIdMap.put("operationrestimeids",operationrestimeids);
           	}catch(Exception ex){
           		ex.printStackTrace();
          	}finally{
     				cp.closeStatement(rs);
     			}
         	
         }
     
     /**
      * A single fixed entry from type to attribute id, with no database lookup.
      */
     private static void initConnectionTimeIds(){
  		   Hashtable connectiontimeids = new Hashtable();
		   connectiontimeids.put("JDK1.5","3602");
		   attributeIdMap.put("connectiontimeids",connectiontimeids);		
     }
     
     /**
      * Fixed attribute ids with no database lookup. Each table holds its id under the ERP "all"
      * string, allservers "ERP Servers" when set and otherwise the three-type default, and under
      * one type; the connection time table uses a different type key from the others.
      */
     private static void initSAPIds(){
    	   Hashtable sapcpuids = new Hashtable();
    	   Hashtable sapmemids = new Hashtable();
    	   Hashtable sapdiskids = new Hashtable();
	   	   Hashtable sappageinids = new Hashtable();
	   	   Hashtable sappageoutids = new Hashtable();
	   	   Hashtable sapbackgroundids = new Hashtable();
	   	   Hashtable sapspoolids = new Hashtable();
	   	   Hashtable sapenqids = new Hashtable();
	   	   Hashtable sapdrestimeids = new Hashtable();
	   	   Hashtable sapccmscontimeids = new Hashtable();
	   	   String erpServers="OracleEBS','SAP','SAP-CCMS";
    	   if(allservers!=null && (String)allservers.get("ERP Servers")!=null && !((String)allservers.get("ERP Servers")).trim().equals(""))
    		   erpServers=(String)allservers.get("ERP Servers");
       		   sapcpuids.put(erpServers,"3757");
       		   sapmemids.put(erpServers,"3758");
       		   sapdiskids.put(erpServers,"3754");
		   	   sappageinids.put(erpServers,"3751");
		   	   sappageoutids.put(erpServers,"3752");
		   	   sapbackgroundids.put(erpServers,"3709");
		   	   sapspoolids.put(erpServers,"3749");
		   	   sapenqids.put(erpServers,"3731");
		   	   sapdrestimeids.put(erpServers,"3734");
		   	   sapccmscontimeids.put(erpServers,"4002");
       		   sapcpuids.put("SAP","3757");
       		   sapmemids.put("SAP","3758");
       		   sapdiskids.put("SAP","3754");
	   	   	   sappageinids.put("SAP","3751");
	   	   	   sappageoutids.put("SAP","3752");
	   	   	   sapbackgroundids.put("SAP","3709");
	   	   	   sapspoolids.put("SAP","3749");
	   	   	   sapenqids.put("SAP","3731");
	   	   	   sapdrestimeids.put("SAP","3734");
	   	   	   sapccmscontimeids.put("SAP-CCMS","4002");
		   attributeIdMap.put("sapcpuids",sapcpuids);
	       attributeIdMap.put("sapmemids",sapmemids);
		   attributeIdMap.put("sapdiskids",sapdiskids);
	       attributeIdMap.put("sappageinids",sappageinids); 
	       attributeIdMap.put("sappageoutids",sappageoutids);
	       attributeIdMap.put("sapbackgroundids",sapbackgroundids);
	       attributeIdMap.put("sapspoolids",sapspoolids);
	       attributeIdMap.put("sapenqids",sapenqids);
	       attributeIdMap.put("sapdrestimeids",sapdrestimeids);
	       attributeIdMap.put("sapccmscontimeids",sapccmscontimeids);
     }
     
    /**
     * Returns the current list without querying; until loadAllAttributeDetails replaces it, that
     * is the empty list created at class load.
     */
    public static ArrayList getRepoEnabledAttribs(){
    	if(repoEnabledAttribs!=null)
    		return repoEnabledAttribs;
    	else{
	    	repoEnabledAttribs = getReportEnabledAttributes();
	    	return repoEnabledAttribs;
	    }
    }
    /**
     * Only tests the Hashtable reference, which is created at class load, so it reports true
     * whether or not any type has been loaded.
     */
    public static boolean isAttribsForResTypeSet(){
    	boolean retValue=false;
    	if(attribsForResType != null){
    		retValue=true;
    	}
    	return retValue;
    }
    /**
     * Reads the cache and queries on a miss; an empty result is stored as well, so that type is
     * not queried again. A null type makes Hashtable.get throw, which is caught and gives an empty
     * list.
     */
    public static List getAttribsForResType(String restype){
    	List attList = new ArrayList();
    	try{
    		if(attribsForResType.get(restype) !=null){
    			attList = (List) attribsForResType.get(restype);
    		}else{
    			List temp=getAttributesForResourcetype(restype);
    			attribsForResType.put(restype,temp);
    			attList = temp;
    		}
    	}catch(Exception ee){
    		ee.printStackTrace();
    	}
    	return attList;
    } 
    
	/**
	 * This method returns the monitor groups and their child monitors
	 * in form of hashmap 
	 * @return hashmap 
	 */
	public static HashMap getMonitorGroups() {
		System.out.println("Inside the new module:");
		ArrayList grouplist = new ArrayList();
		HashMap m = new HashMap();
		try{
			ArrayList MonitorsinMGs = new ArrayList();
			ArrayList list = new ArrayList(5);
			
			// One row per group and child pair; the left joins give a group with no children a
			// single row with null child columns, and the three '-1' columns fill the owner,
			// creation and modified slots.
			list = DBUtil.getRows("select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE " + 
					"from AM_ManagedObject as A1,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID " +
					"left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID " +
					"left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where " +
					"AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID  order by A1.DISPLAYNAME,child.DISPLAYNAME");
			
			// for the display of individual monitors in the group
			Hashtable childMOs=new Hashtable();
			Hashtable childMOsforMG=new Hashtable();
			for(int j=0;j<list.size();j++){
				ArrayList singlegroup1 = (ArrayList)list.get(j);
				String MO_NAME=(String)singlegroup1.get(0);
				String MO_DISPLAYNAME=(String)singlegroup1.get(1);
				String MO_CHILDMONITORSTATUS=(String)singlegroup1.get(2);
				String MO_OWNER=(String)singlegroup1.get(3);
				String MO_CREATIONDATE=(String)singlegroup1.get(4);
				String MO_MODIFIEDDATE=(String)singlegroup1.get(5);
				String MO_MGRESOURCEID=(String)singlegroup1.get(6);
				String MO_UNMANAGEDNODE = (String)singlegroup1.get(7);	
				String CHILD_RESOURCEID =(String)singlegroup1.get(8);				
				String CHILD_DISPLAYNAME =(String)singlegroup1.get(9);
				String CHILD_TYPE =(String)singlegroup1.get(10);
				String MO_ACTIONSTATUS =(String)singlegroup1.get(11);	
				String IMAGE_PATH =(String)singlegroup1.get(12);
				String SHORT_NAME =(String)singlegroup1.get(13);
				String  UNMANAGED_CHILDMONITOR=(String)singlegroup1.get(14);
				String MGTYPE=(String)singlegroup1.get(15);
				MonitorsinMGs.add(CHILD_RESOURCEID);
				// The first row of a group creates its grouplist entry and its first child list: a
				// sub-group child (TYPE "HAI") goes to childMOsforMG and any other child to
				// childMOs, and a row without a child stores an empty list in childMOs so the
				// group is not taken as new again.
				if(( !((childMOs.containsKey(MO_MGRESOURCEID)))) && (!(childMOsforMG.containsKey(MO_MGRESOURCEID)))) {
					ArrayList childmo1=new ArrayList();
					ArrayList singrow=new ArrayList();
					if(!(CHILD_RESOURCEID==null || CHILD_RESOURCEID.equalsIgnoreCase("null") || CHILD_TYPE==null )){
								// Child row layout: id, display name, type, image path, short
								// name, unmanaged marker, child action status.
								singrow.add(CHILD_RESOURCEID);
								singrow.add(CHILD_DISPLAYNAME);
								singrow.add(CHILD_TYPE);
								singrow.add(IMAGE_PATH);
								singrow.add(SHORT_NAME);
								singrow.add(UNMANAGED_CHILDMONITOR);
								singrow.add(MO_CHILDMONITORSTATUS);
								childmo1.add(singrow);
								if(CHILD_TYPE.equals("HAI"))
									childMOsforMG.put(MO_MGRESOURCEID,childmo1);
								else
									childMOs.put(MO_MGRESOURCEID,childmo1);
					}
					else{					
								ArrayList dummylist=new ArrayList();
								childMOs.put(MO_MGRESOURCEID,dummylist);
					}
					
						// Group row layout: name, display name, group type, owner, creation date,
						// modified date, id, "HAI", unmanaged marker, action status.
						ArrayList singlemonitorgroup = new ArrayList();
							singlemonitorgroup.add(MO_NAME);
							singlemonitorgroup.add(MO_DISPLAYNAME);
							singlemonitorgroup.add(MGTYPE);
							singlemonitorgroup.add(MO_OWNER);
							singlemonitorgroup.add(MO_CREATIONDATE);
							singlemonitorgroup.add(MO_MODIFIEDDATE);
							singlemonitorgroup.add(MO_MGRESOURCEID);
							singlemonitorgroup.add("HAI");
							singlemonitorgroup.add(MO_UNMANAGEDNODE);
							singlemonitorgroup.add(MO_ACTIONSTATUS);
							grouplist.add(singlemonitorgroup);
					}
					else{
					
					ArrayList childmo=null;
					
					if(CHILD_TYPE!=null){
						if(CHILD_TYPE.equals("HAI")){ 
							 if(childMOsforMG.get(MO_MGRESOURCEID)!=null)
								childmo = (ArrayList)childMOsforMG.get(MO_MGRESOURCEID);
							 else{
									childmo=new ArrayList();
									childMOsforMG.put(MO_MGRESOURCEID,childmo);
								}
							}
						else{
							if(childMOs.get(MO_MGRESOURCEID)!=null)
								childmo = (ArrayList)childMOs.get(MO_MGRESOURCEID);
							else{
								childmo=new ArrayList();
								childMOs.put(MO_MGRESOURCEID,childmo);
							}
						}
						ArrayList singrow=new ArrayList();
						// Later rows are appended to the matching list, which is created when
						// missing; rows whose child id is null or the text "null" are skipped.
						if(!(CHILD_RESOURCEID==null || CHILD_RESOURCEID.equalsIgnoreCase("null") || childmo==null)){
							singrow.add(CHILD_RESOURCEID);
							singrow.add(CHILD_DISPLAYNAME);
							singrow.add(CHILD_TYPE);
							singrow.add(IMAGE_PATH);
							singrow.add(SHORT_NAME);
							singrow.add(UNMANAGED_CHILDMONITOR);
							singrow.add(MO_CHILDMONITORSTATUS);
							childmo.add(singrow);
						}
					}
					}
				 
				}
			// Sub-groups come first, then monitors; the monitor rows are appended into the same
			// list object stored in childMOsforMG, so that stored list grows too. A group with
			// neither gets no childlist entry.
			Hashtable childlist = new Hashtable();
		
					try{

						for(int k=0;k<grouplist.size();k++){

							ArrayList singlerow=(ArrayList)grouplist.get(k);

							String tempid=(String)singlerow.get(6);

							ArrayList mosinOrder = new ArrayList();
							if(childMOsforMG.get(tempid)!=null)
								mosinOrder=(ArrayList)childMOsforMG.get(tempid);
							if(childMOs.get(tempid)!=null){
								ArrayList monitors = (ArrayList)childMOs.get(tempid);
								for(int w=0;w<monitors.size();w++){
									mosinOrder.add(monitors.get(w));
								}
							}
							
							if(mosinOrder!=null && mosinOrder.size()>0)
								childlist.put(tempid, mosinOrder);

						}

					}catch (Exception ex) {

						ex.printStackTrace();

					}

			m.put("grouplist", grouplist);
			m.put("childlist", childlist);

    }catch(Exception ex){
		ex.printStackTrace();
	} 
	return m;
}
	

	/**
	 * @param scriptID script resource id
	 * @return report enabled attribute ids of the script
	 */
	public static List getAttributesForScript(String scriptID) {
		List attList = new ArrayList();
		 AMConnectionPool cp = AMConnectionPool.getInstance();
		 ResultSet rs=null;
		String query=null;
		try {
			// The script id is parsed as a long before being spliced, and a non-numeric id is
			// caught and gives an empty list. The UNION merges mapped attributes with REPORTS=1
			// and the attributes of the script's tables.
			long scriptResourceId = Long.parseLong(scriptID);
			query="select ATTRIBUTEID from AM_Script_Resource_Attributes_Mapper where RESOURCEID="+scriptResourceId+" and REPORTS=1 UNION select cat.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES as cat,AM_SCRIPT_TABLES as st where st.SCRIPTID="+scriptResourceId+" and st.TABLEID=cat.GROUPID";
			rs=cp.executeQueryStmt(query);
		    while (rs.next()){
			   	attList.add(rs.getString("ATTRIBUTEID")); 
			}
		}catch(Exception ee){
		 	ee.printStackTrace();
		 }finally{
			try{
				if(rs != null)
					cp.closeStatement(rs);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return attList;
		}
	
	/**
	 * Returns {start, end} as millisecond strings for a period code: 1, 12, 13 and 2 go back 12,
	 * 6, 1 and 24 hours from now; 3 starts at today's start; 4 covers the 24 hours before today's
	 * start; 5 and 6 go back 7 and 30 days; 7 starts on the latest Sunday and 8 on the first of
	 * the month, both at the current time of day.
	 */
	public static String[] getTimeForRoid(String reportId){
		int hrToMs = 3600000;
		int roId = Integer.parseInt(reportId);
		Long start_time = null;
		Date end_date = new Date( System.currentTimeMillis());
		Long end_time = end_date.getTime(); 
	
		if(roId==1){
			// 12*3600000 is 43,200,000 in int arithmetic, well inside the int range, and widens to
			// long only in the subtraction.
			start_time = end_time-12*hrToMs;
		}else if(roId == 12){
			start_time = end_time-6*hrToMs;
		}else if(roId == 13){
			start_time = end_time-1*hrToMs;
		}else if(roId == 2){
			start_time = end_time-24*hrToMs;
		}else if(roId == 3){
			start_time = getTodayStartDate().getTime();
		}else if(roId == 4){
			end_time = getTodayStartDate().getTime();
			start_time = end_time-24*hrToMs;
		}else if(roId == 5){
			start_time = end_time-(24*7)*hrToMs;
		}else if(roId == 6){
			// Done in long because 720 hours is 2,592,000,000 ms, past the int maximum of
			// 2,147,483,647.
			long val1 = 24*30;
			long val2 = val1*hrToMs;
			start_time = end_time-val2;
		}else if(roId == 7){
			Date from_date = new Date( );
			// getDay() is 0 on Sunday, so subtracting it moves back to the latest Sunday, or keeps
			// today when it is Sunday; Date rolls a day below 1 into the previous month.
			from_date.setDate( from_date.getDate( ) - from_date.getDay( ) );
			start_time = from_date.getTime();
		}else if(roId == 8){
			Date from_date = new Date( );
			// Day 1 of the current month, keeping the current clock time.
			from_date.setDate(1);
			start_time = from_date.getTime();
		}
		String[] times = new String[2];
		times[0]=start_time.toString();
		times[1]=end_time.toString();
		return times;
	}
	
	/**
	 * Midnight of today in the default time zone, set through the deprecated Date setters; the
	 * milliseconds are not cleared, so the value can lie up to 999 ms past midnight.
	 */
	public static Date getTodayStartDate()
	   {
	     Date today_st_date = new Date();
	     today_st_date.setHours(0);
	     today_st_date.setMinutes(0);
	     today_st_date.setSeconds(0);
	     return today_st_date;
	   }
				
		
	/**
	 * This method returns the attribute ids of the given resource type
	 * whose TYPE is not 1 or 2.
	 * @param restype
	 * @return List with attribute ids
	 */
	public static List getAttributeIDsforResType(String restype){
		List attList = new ArrayList();
		 AMConnectionPool cp = AMConnectionPool.getInstance();
		 ResultSet rs=null;
		 // The type is quoted after escapeLiteral; a failure returns the ids read so far.
		 String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+escapeLiteral(restype)+"' and TYPE not in (1,2)";
		 try {			
			 rs=cp.executeQueryStmt(query);
		       while (rs.next()){
			   	attList.add(rs.getString("ATTRIBUTEID")); 
			    }
			} catch(Exception ee){
			 	ee.printStackTrace();
			 }finally{
				try{
					if(rs != null)
						cp.closeStatement(rs);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		return attList;
	}
	
	/**
	 * Adds the custom monitor schedule entries: every type of the CAM group except two skipped
	 * names, joined with "','" under the "Custom Monitors" label, then a Properties of display
	 * name to type. Each type is also appended to allForSchedule with a trailing "','", which the
	 * caller trims. If anything fails before the end, neither entry is added, though
	 * allForSchedule may already hold some types.
	 */
	public static void getCustomMonitors(ArrayList scheduleRepList,StringBuilder allForSchedule){
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ResultSet rs = null;
		StringBuilder categoryServers=new StringBuilder();
		   
	    
		String query = "select distinct(man.RESOURCETYPE),man.DISPLAYNAME " +
				" from AM_ManagedResourceType man where RESOURCEGROUP='CAM' order by RESOURCETYPE";
		Properties servers=new Properties();
		Properties cusServers = new Properties();
		try {
			rs = cp.executeQueryStmt(query);
		        while(rs.next()) {	
		        	if(!(rs.getString(1).equals("file") || rs.getString(1).equals("directory"))){ //file and directory types are skipped
		        		categoryServers.append(rs.getString(1));
		        		categoryServers.append("','");
		        		servers.setProperty(FormatUtil.getString(rs.getString(2)),rs.getString(1));
		        		allForSchedule.append(rs.getString(1));
		        		allForSchedule.append("','");
		        	}
		        }
		        
		        if(categoryServers.toString().endsWith(",'")){
		    		categoryServers.delete(categoryServers.length()-3, categoryServers.length());
		    	}
		        cusServers.setProperty(FormatUtil.getString("Custom Monitors"),categoryServers.toString());
			    scheduleRepList.add(cusServers);
			    scheduleRepList.add(servers);
	        }
		    catch(Exception ex){
		    		 ex.printStackTrace();
		    }
		    finally{	
		    	try{
		    		if(rs!= null)
		    			cp.closeStatement(rs);
		    	}catch(Exception ex){
		    		ex.printStackTrace();
		    	}
		    }
	}

	
	/**
	 * Same user-created type filter as getMONewCustomTypes, returning only the type names in
	 * TYPEID order.
	 */
	public static ArrayList getNewCustomMonitorNames(){
		 AMConnectionPool cp = AMConnectionPool.getInstance();
		 ResultSet rs = null;
		 String query = "select typename from AM_ManagedResourceType,AM_MONITOR_TYPES "+
		"where AMCREATED='NO' and RESOURCEGROUP <> 'NWD' and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
		 ArrayList customMonitorNameList = new ArrayList();
		 try{
			 rs = cp.executeQueryStmt(query);
			 while(rs.next()){
				 customMonitorNameList.add(rs.getString("typename"));
			 }
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }finally{
			 try{
				 // If the query failed, rs is still null, so this close throws and is caught just
				 // below.
				 rs.close();
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		 }
		 return customMonitorNameList;
		 
	}
	
	/**
	 * These getters return the static objects themselves, so changes made by a caller are seen by
	 * every other caller.
	 */
	public static HashMap getServerMap(){
	return servermap;
	}
	
	public static HashMap getAttributeIdMap(){
		return attributeIdMap;
	}
	 
	public static Hashtable getTempwhHeadings(){
		return tempwhHeadings;
	}
	
	public static HashMap getDisplayDivmap(){
		return displayDivmap;		
	}
	public static ArrayList getScheduleRepList(){
		return scheduleRepList;
	}
	
	public static Hashtable getserversTypes(){
		return allservers;
	}
	public static Properties getRescategoryTypes(){
		return rescategoryTypes;
	}
	/**
	 * Looks up the group code by category label; a label initComboxBox did not record gives null.
	 */
	public static String getRescategoryType(String resDisplayName){
		return rescategoryTypes.getProperty(resDisplayName);
	}
	public static boolean getisInvokedAlready(){
		return isinvokedAlready;
	}

	/**
	 * Doubles every backslash and then every single quote, so "it's" becomes "it''s" and "a\b"
	 * becomes "a\\b", for values placed between single quotes in the SQL built here. null comes
	 * back as null, which string concatenation then writes as "null".
	 */
	private static String escapeLiteral(String value){
		if(value == null){
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Splits on commas, trims each part, parses it as a long and rejoins with commas, so " 12, 7"
	 * gives "12,7". String.split drops trailing empty parts, so "1,2," gives "1,2", but an empty
	 * input or an empty part in the middle throws NumberFormatException.
	 */
	private static String toIdList(String ids){
		String[] parts = ids.split(",");
		StringBuilder list = new StringBuilder();
		for(int i=0;i<parts.length;i++){
			if(i>0){
				list.append(',');
			}
			list.append(Long.parseLong(parts[i].trim()));
		}
		return list.toString();
	}

	/**
	 * The DBPOLL value stored under key2, decrypted with key1 (see
	 * AMServerFramework.getValueForReport); null when there is none.
	 */
	public static String getValueForReport(String key1, String key2){
		return com.adventnet.appmanager.server.framework.AMServerFramework.getValueForReport(key1, key2);
	}

	/**
	 * Cleanup interval (hours) of the hourly archived data: the global config value
	 * HourlyScheduleInterval, else 2160 (90 days).
	 */
	public static long checkHourlyScheduleInterval(){
		return getScheduleInterval("HourlyScheduleInterval", 2160);
	}

	/**
	 * Cleanup interval (hours) of the daily archived data: the global config value
	 * DailyScheduleInterval, else 8760 (one year).
	 */
	public static long checkDailyScheduleInterval(){
		return getScheduleInterval("DailyScheduleInterval", 8760);
	}

	/**
	 * Cleanup interval (hours) of the MS SQL replication agent history: the global config value
	 * replAgentHistoryMaintenancePeriod, else 720 (30 days).
	 */
	public static long checkreplAgentHistoryScheduleInterval(){
		return getScheduleInterval("replAgentHistoryMaintenancePeriod", 720);
	}

	/**
	 * Cleanup interval (hours) of the MS SQL job history: the global config value
	 * sqlJobsHistoryMaintenancePeriod, else 720 (30 days).
	 */
	public static long checksqlJobsHistoryScheduleInterval(){
		return getScheduleInterval("sqlJobsHistoryMaintenancePeriod", 720);
	}

	private static long getScheduleInterval(String key, long defaultHours){
		// A missing, non-numeric or non-positive value gives the default.
		try{
			// Example: " 48 " gives 48 and "0" gives the default; a null value throws on trim and
			// lands in the catch.
			long hours = Long.parseLong(DBUtil.getGlobalConfigValue(key).trim());
			return hours > 0 ? hours : defaultHours;
		}catch(Exception e){
			return defaultHours;
		}
	}

	/**
	 * Attaches the note to the downtime of the monitor that began at downTime: with reasonId -1
	 * the note is stored as a new AM_DOWNTIMEREASON row, else the text of that reason is
	 * replaced; the downtime row (AM_MO_DowntimeData) then points to the reason.
	 */
	public static void insertDowntimeNote(String note, int reasonId, long resid, long downTime) throws Exception{
		java.sql.PreparedStatement ps = null;
		try{
			if(reasonId == -1){
				// The new REASONID comes from DBQueryUtil.getIncrementedID, and the note fills
				// both the short and the long description.
				reasonId = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
				ps = AMConnectionPool.getPreparedStatement("insert into AM_DOWNTIMEREASON (SHORT_DESCRIPTION,LONG_DESCRIPTION,REASONID) values (?,?,?)");
			}else{
				ps = AMConnectionPool.getPreparedStatement("update AM_DOWNTIMEREASON set SHORT_DESCRIPTION=?,LONG_DESCRIPTION=? where REASONID=?");
			}
			ps.setString(1, note);
			ps.setString(2, note);
			ps.setInt(3, reasonId);
			ps.executeUpdate();
			// The first statement is closed before the variable is reused, so the finally block
			// closes only the second.
			AMConnectionPool.closePreparedStatement(ps);
			// The downtime row is matched by resource id and exact DOWNTIME start; when none
			// matches nothing changes, and a reason inserted above stays without a downtime
			// pointing at it. The statements run separately, so a failure here leaves the first
			// one applied, and exceptions reach the caller.
			ps = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set REASONID=? where RESID=? and DOWNTIME=?");
			ps.setInt(1, reasonId);
			ps.setLong(2, resid);
			ps.setLong(3, downTime);
			ps.executeUpdate();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
}
