/*
 * Writes root-cause-analysis mappings. Rows in AM_RCAMAPPER link an attribute of a parent resource
 * to an attribute of a child resource, and AM_RCARULESMAPPER holds a rule row with
 * ANYCONDITIONVALUE 1 for a resource attribute. Each public add method first checks
 * FaultUtil.isRCAEnabled and, when it is off, returns without writing. Dependency pairs mostly
 * come from AM_ATTRIBUTESDEPENDENCY joined to each resource's type, and the inserts are queued on
 * one Statement batch that runs once at the end. The delete methods remove mapping and rule rows
 * by resource id.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AMAttributesDependencyAdder {

	AMConnectionPool pool=AMConnectionPool.getInstance();

    /**
     * Returns false on an SQLException raised before the batch runs and when the batch fails.
     */
    public boolean addDependentAttributes(int parentResourceID ,int childResourceID){

         ResultSet rs1 = null;
         Statement s = null;
        try {

			if(!FaultUtil.isRCAEnabled()){ //RCA Not enabled - No Root Cause Actions.
				return true;
			}
			s = AMConnectionPool.getConnection().createStatement();
			// When the parent has an AM_HOLISTICAPPLICATION row with GROUPTYPE 1010, the second
			// query replaces this one and drops the exclusion of child attributes 7911 to 7919;
			// otherwise those child attributes are never mapped.
			String selectQuery1 = "select * from AM_HOLISTICAPPLICATION where GROUPTYPE=1010 and HAID=" + parentResourceID;
			String selectQuery="select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1," +
					"AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep where m1.resourceid="+parentResourceID+" and m2.resourceid="+childResourceID+
					" and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid " +
					"and dep.childid=a2.attributeid and a2.attributeid not in (7911,7912,7913,7914,7915,7916,7917,7918,7919)";

			rs1 = AMConnectionPool.executeQueryStmt(selectQuery1);
			if(rs1.next()){
				selectQuery="select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1," +
						"AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep where m1.resourceid="+parentResourceID+" and m2.resourceid="+childResourceID+
						" and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid and dep.childid=a2.attributeid";
			}
			// The first result set is closed before rs1 is reused; the finally block closes
			// whichever set rs1 last held.
			AMConnectionPool.closeStatement(rs1);
			rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
			System.out.println("AMAttributesDependencyAdder : addDependentAttributes : Query ===========>"+selectQuery);
			// Each dependency row becomes one queued insert. For example, parent 1, child 2 and a
			// row with PARENTID 100 and CHILDID 200 queue values(1,100,2,200). Nothing is written
			// until executeBatch runs.
			while (rs1.next()) {
				s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
						"CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + parentResourceID+ "," + rs1.getString("PARENTID") + "," +
						childResourceID + "," + rs1.getString("CHILDID") + ")");
			}
			AMConnectionPool.closeStatement(rs1);
			// Rule rows are queued for every attribute of the parent's type, not only for
			// attributes found in dependencies.
			selectQuery = "select attr.ATTRIBUTEID from AM_ATTRIBUTES attr,AM_ManagedObject mo where mo.resourceid=" + parentResourceID + " and  attr.resourcetype=mo.type";
			rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
			while (rs1.next()) {
				s.addBatch("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + parentResourceID+ "," + rs1.getString("ATTRIBUTEID") + ",1)");
			}
			// A failed batch gives false without printing. An SQLException from the queries goes
			// to the outer catch, which prints it and falls through to return false.
			try {
				s.executeBatch();
			} catch (Exception exc) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs1);
			try{if(s!=null)s.close();}catch(Exception exc){}
		}
		return false;
	}

	/**
	 * Links the parent's availability attribute to the child's, and health to health, looking up
	 * each id by resource type. No rule rows are written here.
	 */
	public boolean addEUMDependentAttributes(int parentResourceID ,int childResourceID){

		Statement s = null;
        try {
            // The statement is opened before the RCA check; the finally block closes it on every
            // return path, including the disabled case.
            s = AMConnectionPool.getConnection().createStatement();
			if(!FaultUtil.isRCAEnabled()){ //RCA Not enabled - No Root Cause Actions.
				return true;
			}
			String pType= DBUtil.getResourceType(""+parentResourceID);
			String cType= DBUtil.getResourceType(""+childResourceID);
			s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
				"CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + parentResourceID+ "," + AMAttributesCache.getAvailabilityId(pType) + "," +
				childResourceID + "," + AMAttributesCache.getAvailabilityId(cType) + ")");
			s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
				"CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + parentResourceID+ "," + AMAttributesCache.getHealthId(pType) + "," +
				childResourceID + "," + AMAttributesCache.getHealthId(cType) + ")");
			try {
				s.executeBatch();
				s.close();
			} catch (Exception exc) {
				exc.printStackTrace();
				return false;
			}

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try{s.close();}catch(Exception exc){}
		}
		return false;
	}

	/**
	 * Maps the resource's health attribute over its own availability attribute and adds rule rows
	 * for both. Each insert runs on its own, so earlier inserts stay if a later one fails. Errors
	 * are only printed, and the result is true in every case.
	 */
	public boolean addEUMParentInterDependentAttributes(int resourceID){
		try {
			if(!FaultUtil.isRCAEnabled()){ //RCA Not enabled - No Root Cause Actions.
				return true;
			}
			String pType= DBUtil.getResourceType(""+resourceID);
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
					"CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resourceID+","+AMAttributesCache.getHealthId(pType)+","+resourceID+","+AMAttributesCache.getAvailabilityId(pType)+")");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID+ "," + AMAttributesCache.getHealthId(pType) + ",1)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID+ "," + AMAttributesCache.getAvailabilityId(pType) + ",1)");
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Maps attribute dependencies within one resource, with resourceID as both parent and child,
	 * adds rule rows, then refreshes predefined thresholds. Returns false on an SQLException or a
	 * failed batch, and true otherwise, including when RCA is off.
	 */
	public boolean addInterDependentAttributes(int resourceID){
        boolean batchFailed = false;
		Statement s = null;
		ResultSet attr = null;
		ResultSet rs = null;
        try {
			if(!FaultUtil.isRCAEnabled()){ //RCA Not enabled - No Root Cause Actions.
				return true;
			}
			String resourceType = "";
			// If no managed object matches, resourceType stays empty. No type check below matches,
			// and the predefined queries, which join on the same managed object, find nothing.
			attr = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject where AM_ManagedObject.RESOURCEID=" + resourceID);
			while (attr.next()) {
				resourceType = attr.getString(1);
			}
			AMConnectionPool.closeStatement(attr);
			s = AMConnectionPool.getConnection().createStatement();

            // For these types, attributes come from the CAM screen tables keyed by CAMID equal to
            // resourceID. Their dependency inserts and rule rows are queued before the predefined
            // ones.
            if(resourceType.equals("JMX1.2-MX4J-RMI")|| resourceType.equals("SNMP")||
            		resourceType.equals("RMI")|| resourceType.equals("WEBLOGIC-server")
            		|| resourceType.equals("JBOSS-server") || resourceType.equals("WebSphere-server") ||
            		resourceType.equals("WEBLOGIC-Integration")){
              	String query="SELECT dep.* FROM AM_ATTRIBUTESDEPENDENCY dep,AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+resourceID+" and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=dep.childid";
        		rs = AMConnectionPool.executeQueryStmt(query);

        		while (rs.next()) {
  				s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
					"CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + rs.getString("PARENTID") + "," +
					resourceID + "," + rs.getString("CHILDID") + ")");
				}

        		AMConnectionPool.closeStatement(rs);

        		String tmpQuery =  "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+resourceID;
        		rs = AMConnectionPool.executeQueryStmt(tmpQuery);
        		while (rs.next()) {
				s.addBatch("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID  + "," + rs.getString("ATTRIBUTEID") + ",1)");
				}
			  AMConnectionPool.closeStatement(rs);
            }

			rs = null;
			// Predefined Dependency
			String selectQuery = "select dep.* from AM_ATTRIBUTES attr1,AM_ATTRIBUTES attr2,AM_ManagedObject mo,AM_ATTRIBUTESDEPENDENCY dep where mo.resourceid=" + resourceID + " and  attr1.resourcetype=mo.type and attr2.resourcetype=mo.type and (dep.parentid=attr1.attributeid and dep.childid=attr2.attributeid )";
			// For JMX1.2-MX4J-RMI, only child attributes below 10000000 are taken from the
			// predefined dependencies; the same bound is applied to the rule rows below.
			if (resourceType.equals("JMX1.2-MX4J-RMI")) {
				selectQuery = selectQuery + " and dep.childid < 10000000";
			}
			rs = AMConnectionPool.executeQueryStmt(selectQuery);

			String healthId = null;
			while (rs.next()) {
  			s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
				"CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + rs.getString("PARENTID") + "," +
				resourceID + "," + rs.getString("CHILDID") + ")");
				// healthId ends up as the PARENTID of the last row returned. If no rows come back,
				// it stays null, and the OS insert below is skipped.
				healthId = rs.getString("PARENTID");
			}
			AMConnectionPool.closeStatement(rs);

			//Dependency on attribute 721 for operating system monitors
			if (healthId != null && (resourceType.equals("Linux") || resourceType.toLowerCase().contains("windows")  ||
				resourceType.equals("Novell") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") ||
				resourceType.equals("SUN") || resourceType.equals("AIX") || resourceType.equals("HP-UX") ||
				resourceType.equals("HP-TRU64"))) {
				// For example, a Linux resource 5 whose last dependency row has PARENTID 700
				// queues values(5,700,5,721).
				s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
				"CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + "," + healthId + "," + resourceID + ",721)");
			}

			// Rule rows cover every attribute of the resource's type.
			selectQuery = "select attr.ATTRIBUTEID from AM_ATTRIBUTES attr,AM_ManagedObject mo where mo.resourceid=" + resourceID + " and  attr.resourcetype=mo.type";
			if (resourceType.equals("JMX1.2-MX4J-RMI")) {
				selectQuery = selectQuery + " and attr.ATTRIBUTEID < 10000000";
			}
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while (rs.next()) {
				s.addBatch("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID+ "," + rs.getString("ATTRIBUTEID") + ",1)");
			}
			AMConnectionPool.closeStatement(rs);
			// A batch failure closes the statement and makes the result false; the method still
			// carries on to the threshold update.
			try {
				s.executeBatch();
				s.close();
			} catch (Exception exc) {
				batchFailed = true;
				if(s!=null){
					s.close();
				}
			}
			try{
				// Thresholds are updated after the batch whatever its outcome. An exception here
				// is dropped and does not change the result.
				AMPredefinedThresholdConfiguration.updateThreshold(resourceID);
			}catch(Exception et){
				et.getMessage();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeStatement(attr);
			AMConnectionPool.closeStatement(rs);
			try{if(s!=null)s.close();}catch(Exception exc){}
		}
		// True unless the batch threw.
		return !batchFailed;
	}

	/**
	 * Inserts a mapping only when AM_ATTRIBUTESDEPENDENCY lists the attribute pair and
	 * AM_RCAMAPPER does not hold it yet, then adds the parent's rule row if it has none.
	 * SQLException goes to the caller.
	 */
	private void checkAndAdd(int parentResID , int parentAttribID, int childResId, int childAttribID) throws SQLException {

		ResultSet criteriaForRelation=AMConnectionPool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+parentAttribID+" && CHILDID="+childAttribID);
		if(criteriaForRelation.next()){
			ResultSet alreadyAdded=AMConnectionPool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where" +
					" PARENTRESOURCEID="+parentResID+" && PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttribID+" && CHILDRESOURCEID="+childResId+" && CHILD_RESOURCEATTRIBUTEMAPPERID="+childAttribID);
			if(!alreadyAdded.next()){
				AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
					"CHILD_RESOURCEATTRIBUTEMAPPERID) values("+parentResID+","+parentAttribID+","+childResId+","+childAttribID+")");

				ResultSet forRCARules=AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+parentResID+" && ATTRIBUTE="+parentAttribID);
				if(!forRCARules.next()){
					AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+parentResID+","+parentAttribID+",1)");
				}
			   AMConnectionPool.closeStatement(forRCARules);
			}
			AMConnectionPool.closeStatement(alreadyAdded);
		}
		criteriaForRelation.close();
	}

	/**
	 * As addInterDependentAttributes(int), for a monitor created under a parent of parentType.
	 */
	public boolean addInterDependentAttributes(int resourceID, boolean isParent, String parentType){
		// isParent and parentType are only printed; the work is the same as in the one-argument
		// method.
		System.out.println("AMAttributesDependencyAdder : addInterDependentAttributes : " + resourceID + " (parent type " + parentType + ", parent " + isParent + ")");
		return addInterDependentAttributes(resourceID);
	}

	/**
	 * Maps the child attribute under the parent attribute in AM_RCAMAPPER (with the parent's
	 * rules row) unless the mapping is there already. Nothing is written while RCA is disabled.
	 */
	public void checkAndAddRCAMapperEntry(long parentResID, int parentAttribID, long childResID, int childAttribID){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if(!FaultUtil.isRCAEnabled()){
				return;
			}
			// The duplicate check comes first, so two calls with the same four values leave one
			// row.
			ps = AMConnectionPool.getPreparedStatement("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID=? and PARENT_RESOURCEATTRIBUTEMAPPERID=? and CHILDRESOURCEID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=?");
			ps.setLong(1, parentResID);
			ps.setInt(2, parentAttribID);
			ps.setLong(3, childResID);
			ps.setInt(4, childAttribID);
			rs = AMConnectionPool.executeQuery(ps);
			boolean mapped = rs.next();
			// Each statement is closed and its variables set to null before the next is prepared,
			// so the finally block closes only what is still open.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;
			if(!mapped){
				ps = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,?,?,?)");
				ps.setLong(1, parentResID);
				ps.setInt(2, parentAttribID);
				ps.setLong(3, childResID);
				ps.setInt(4, childAttribID);
				ps.executeUpdate();
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID=? and ATTRIBUTE=?");
				ps.setLong(1, parentResID);
				ps.setInt(2, parentAttribID);
				rs = AMConnectionPool.executeQuery(ps);
				// The rule row is keyed by parent resource and attribute only, so several children
				// under one parent attribute share one rule row.
				boolean hasRule = rs.next();
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				rs = null;
				ps = null;
				if(!hasRule){
					ps = AMConnectionPool.getPreparedStatement("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(?,?,1)");
					ps.setLong(1, parentResID);
					ps.setInt(2, parentAttribID);
					ps.executeUpdate();
				}
			}
		} catch (Exception e) {
			// Errors are printed, not thrown; a mapping inserted before the failure stays.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Removes only the self-mappings, where parent and child are both resourceid, plus all of that
	 * resource's rule rows. The two deletes are independent, so the second runs even if the first
	 * fails.
	 */
	public void deleteInterDependantAttributes(int resourceid){

        String deletequery="delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID="+resourceid+" and AM_RCAMAPPER.CHILDRESOURCEID="+resourceid+"";
		try{
		   AMConnectionPool.executeUpdateStmt(deletequery);
		}catch(Exception e){
			e.printStackTrace();
		}
		deletequery="delete from AM_RCARULESMAPPER where AM_RCARULESMAPPER.RESOURCEID="+resourceid+"";
		try{
			AMConnectionPool.executeUpdateStmt(deletequery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes every attribute mapping between the two resources; the parent's rule rows are kept.
	 */
	public void deleteDependantAttributes(int parentid, int childid){
		String deletequery="delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID="+ parentid + " and AM_RCAMAPPER.CHILDRESOURCEID="+childid+"";
		try{
			AMConnectionPool.executeUpdateStmt(deletequery);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Runs addDependentAttributes for parent 1 and child 2 through the pooled connection and
	 * prints the boolean result.
	 */
	public static void main(String[] args) {
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		System.out.println(" Addition Success??? " + adder.addDependentAttributes(	1, 2));
	}
}
