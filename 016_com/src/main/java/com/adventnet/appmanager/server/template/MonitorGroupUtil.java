/*
 * Loads every monitor group and its direct children with one joined query, then groups the rows by
 * group id. The first row for a group adds a ten-field group entry to the grouplist. Each row with
 * a child adds that child to one of two per-group lists: one for children of type HAI and one for
 * all other children. A second pass joins the two lists for each group, HAI children first, and
 * puts the result in childlist. The method returns a map holding the grouplist and the childlist,
 * and prints any failure instead of throwing it.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MonitorGroupUtil {
    
    /**
     * A single DBUtil shared by every call, used only for getRows.
     */
    private static DBUtil mo = new DBUtil();
    
    public static Map getMGDetails(){
        
        ArrayList listofGroups = new ArrayList();
        Hashtable childMOs =  new Hashtable();
        Hashtable childMOsforMG =  new Hashtable();
        Map returnlist=new HashMap();
        ArrayList MonitorsinMGs = new ArrayList();
        
        ArrayList list=null;
        try {

                // There is one row per group-child pair, ordered by group name and then child
                // name; a group with no children still yields one row with null child columns.
                // Columns 3 to 5 are fixed at '-1' and become owner and both dates.
                list = mo.getRows("select  A1.RESOURCENAME,A1.DISPLAYNAME,child.ACTIONSTATUS as childactionstatus,'-1','-1','-1',AM_HOLISTICAPPLICATION.HAID,AM_UnManagedNodes.resid,AM_PARENTCHILDMAPPER.CHILDID,child.DISPLAYNAME  as test,child.TYPE,A1.ACTIONSTATUS, AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME,secondunmanage.resid,AM_HOLISTICAPPLICATION.TYPE from AM_ManagedObject as A1,AM_HOLISTICAPPLICATION left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_HOLISTICAPPLICATION.HAID  left outer join AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID left outer join AM_ManagedObject as child on child.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_UnManagedNodes as secondunmanage on secondunmanage.resid=child.RESOURCEID left outer join AM_ManagedResourceType  on AM_ManagedResourceType.RESOURCETYPE=child.TYPE where AM_HOLISTICAPPLICATION.HAID=A1.RESOURCEID  order by A1.DISPLAYNAME,child.DISPLAYNAME");
                        
                for(int j=0;j<list.size();j++){
                ArrayList singlerow = (ArrayList) list.get(j);
                String resourcename = (String)singlerow.get(0);    
                String displayname = (String)singlerow.get(1);
                String childactionstatus = (String)singlerow.get(2);
                String owner = (String)singlerow.get(3);
                String CREATIONDATE=(String)singlerow.get(4);
                String MODIFIEDDATE=(String)singlerow.get(5);
                String MGresourceid =(String)singlerow.get(6);
                // On an admin server, ids above EnterpriseUtil.RANGE get "_" and the managed
                // server's name with port appended, so the same name from two servers stays
                // distinct. A non-numeric id throws and ends in the outer catch.
                if(MGresourceid!=null){
                    int residint=Integer.parseInt(MGresourceid);
                    if(EnterpriseUtil.isAdminServer() && residint > EnterpriseUtil.RANGE) {
                        displayname = displayname + "_" + CommDBUtil.getManagedServerNameWithPort(MGresourceid) ;
                    }
                }
                String unmanagednodes = (String)singlerow.get(7);
                String childid = (String)singlerow.get(8);
                String childname = (String)singlerow.get(9);
                // Both a Java null and the text "null" count as no child here.
                if(childid!=null && !childid.equalsIgnoreCase("null")){
                    int residint=Integer.parseInt(childid);
                    if(EnterpriseUtil.isAdminServer() && residint > EnterpriseUtil.RANGE) {
                        childname = childname + "_" +CommDBUtil.getManagedServerNameWithPort(childid) ;
                    }
                }
                String childtype = (String)singlerow.get(10);
                String MGactionstatus = (String)singlerow.get(11);
                String imagepath = (String)singlerow.get(12);
                String shortname = (String)singlerow.get(13);
                String unmanageChildmos = (String)singlerow.get(14);
                String MGType = (String)singlerow.get(15);
                MonitorsinMGs.add(childid);
                // A group is new only if neither table has its id yet, so its first row creates
                // the group entry and later rows only add children.
                if (!childMOs.containsKey(MGresourceid) && !childMOsforMG.containsKey(MGresourceid))
                {
                                ArrayList childmo1 = new ArrayList();
                                ArrayList singrow = new ArrayList();
                    if(childid!=null && !childid.equalsIgnoreCase("null") &&  childtype!=null){
                                    singrow.add(childid);
                                    singrow.add(childname);
                                    singrow.add(childtype);
                                    singrow.add(imagepath);
                                    singrow.add(shortname);
                                    singrow.add(unmanageChildmos);
                                    singrow.add(childactionstatus);
                                    childmo1.add(singrow);
                                    // A child of type HAI is itself a group, so it goes into the
                                    // sub-group table and not the monitor table.
                                    if(childtype.equals("HAI")){
                                        childMOsforMG.put(MGresourceid, childmo1);
                                    }else{
                                childMOs.put(MGresourceid, childmo1);
                            }
                    }    
                    else{
                                            // Storing an empty list marks the group as seen, so
                                            // its following rows take the else branch and do not
                                            // add the group twice.
                                            ArrayList dummylist = new ArrayList();
                                    childMOs.put(MGresourceid, dummylist);   
                                }
                                // The group entry layout is name, display name, HAI type, owner,
                                // creation, modified, id, "HAI", unmanaged marker and action
                                // status; the merge below reads the id at index 6.
                                ArrayList singlemonitorgroup = new ArrayList();
                                singlemonitorgroup.add(resourcename);
                                singlemonitorgroup.add(displayname);
                                singlemonitorgroup.add(MGType); 
                                singlemonitorgroup.add(owner);
                                singlemonitorgroup.add(CREATIONDATE);
                                singlemonitorgroup.add(MODIFIEDDATE);
                                singlemonitorgroup.add(MGresourceid);
                                singlemonitorgroup.add("HAI");    
                                singlemonitorgroup.add(unmanagednodes);    
                                singlemonitorgroup.add(MGactionstatus);    
                                listofGroups.add(singlemonitorgroup);
                    }
                    else{
                      // On later rows, the matching list is created if this is the first child of
                      // that kind for the group.
                      ArrayList childmo = null;
                            if(childtype != null) {
                                if(childtype.equals("HAI")){
                                    if(childMOsforMG.get(MGresourceid)!=null){
                                        childmo = (ArrayList)childMOsforMG.get(MGresourceid);       
                                    }else{
                                        childmo = new ArrayList();
                                        childMOsforMG.put(MGresourceid, childmo);
                                    }
                                }else{
                                    if(childMOs.get(MGresourceid)!=null){
                                        childmo = (ArrayList)childMOs.get(MGresourceid);       
                                    }else{
                                        childmo = new ArrayList();
                                        childMOs.put(MGresourceid, childmo);
                                    } 
                                }
                                ArrayList singrow = new ArrayList();
                                // Rows with no child or a child named "null" add nothing, though
                                // the list is still created.
                                if(childid != null && !(childid.equalsIgnoreCase("null")) && childmo != null ) {
                                    singrow.add(childid);
                                    singrow.add(childname);
                                    singrow.add(childtype);
                                    singrow.add(imagepath);
                                    singrow.add(shortname);
                                    singrow.add(unmanageChildmos);
                                    singrow.add(childactionstatus);
                                    childmo.add(singrow);
                                        }
                            }
                    }
                }
            // For example, group 10 with rows M1 (monitor), G2 (HAI) and M2 (monitor) gets
            // childMOs [M1, M2] and childMOsforMG [G2], which merge to [G2, M1, M2].
            Hashtable childlist = new Hashtable();
            try{
                for (int k=0;k<listofGroups.size();k++){
                        ArrayList singlerow = (ArrayList)listofGroups.get(k);
                        String tempid = (String)singlerow.get(6);
                    ArrayList mosinOrder=new ArrayList();
                // This uses the sub-group list object itself, so the monitors are appended into
                // that same list.
                if (childMOsforMG.get(tempid) != null) {
                        mosinOrder = (ArrayList) childMOsforMG.get(tempid);
                    }
                if (childMOs.get(tempid) != null) {
                    ArrayList monitors = (ArrayList) childMOs.get(tempid);
                    for (int w=0;w<monitors.size();w++){
                        mosinOrder.add(monitors.get(w));
                    }
                    }
                    // A group with no children gets no childlist key, so callers must handle a
                    // missing entry.
                    if(mosinOrder!=null && mosinOrder.size()>0){
                childlist.put(tempid,mosinOrder);
                    }
                }
            
        }catch(Exception ex){
                ex.printStackTrace();
            }
           returnlist.put("grouplist",listofGroups);
           returnlist.put("childlist",childlist); 

    }
    catch(Exception exc){
        exc.printStackTrace();
    }
            return returnlist;
    }
    

}
