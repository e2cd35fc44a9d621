package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * AMAttributesDependencyAdder class This class handles the Adding of Elements
 * to the Joiner Tables for PerformFailureCorrelation to work for Getting
 * Attributes also You can add dependency of these tables anywhere depending on
 * the Requirement i.e fine control on behaviour of RCA depending on Network
 * Topology etc. If record on the parentid,resourceid doesnt exist add it add by
 * giving four attributes parentResourceID, parentAttributeID, childResourceID,
 * childAttributeID
 */
public class AMAttributesDependencyAdder {

	/**
	 * The query methods below go through static AMConnectionPool calls and do not read this field.
	 */
	AMConnectionPool pool = AMConnectionPool.getInstance();

	/*
	 * Given two resources. It looks up DependencySettings in RCA to find out the
	 * attribute dependency. If there is a dependency it will write in to
	 * AM_RCAMAPPER Also make sure that "anyConditionValue" is set to 1 in the
	 * table AM_RCARULESMAPPER for the parent resource id. This tells RCA that all
	 * conditions withing that attribute evaluate to ANDs i.e. Rule is something
	 * like Attrib1_Condition1 AND Attrib1_Condition2 AND .... Attrib1_ConditionN =
	 * true
	 */
	public boolean addDependentAttributes(int parentResourceID, int childResourceID) {
		String query = "";
		Statement s = null;
		try {
			// With RCA disabled nothing is written and true is returned, so a caller cannot tell a
			// skipped call from a successful one.
			if (!FaultUtil.isRCAEnabled()) {
				return true;
			}
			// Every insert in this method is queued on this one statement, so nothing reaches the
			// database until executeBatch below.
			s = AMConnectionPool.getConnection().createStatement();
			// One row is found for each pair of a parent-type attribute and a child-type attribute
			// listed in AM_ATTRIBUTESDEPENDENCY; if no pair matches, no AM_RCAMAPPER row is
			// queued.
			query = "select dep.* from AM_ManagedObject m1,AM_ManagedObject m2,AM_ATTRIBUTES a1,AM_ATTRIBUTES a2,AM_ATTRIBUTESDEPENDENCY dep where m1.resourceid="
					+ parentResourceID + " and m2.resourceid=" + childResourceID
					+ " and a1.resourcetype=m1.type and a2.resourcetype=m2.type and dep.parentid=a1.attributeid and dep.childid=a2.attributeid";
			ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				query = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("
						+ parentResourceID + "," + rs.getString("PARENTID") + "," + childResourceID + "," + rs.getString("CHILDID") + ")";
				s.addBatch(query);
			}
			rs.close();
			// Making Sure the related Attributes are written Into the way that all
			// parents
			// which doesnt have conditions should not have that check
			// otherwise no RCA would occur
			query = "select attr.ATTRIBUTEID from AM_ATTRIBUTES attr,AM_ManagedObject mo where mo.resourceid=" + parentResourceID + " and  attr.resourcetype=mo.type";
			// Every attribute of the parent's type gets a rule row with ANYCONDITIONVALUE 1,
			// whether or not it has a dependency, and the insert runs without checking for an
			// existing row.
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				query = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + parentResourceID + "," + rs.getString("ATTRIBUTEID") + ",1)";
				s.addBatch(query);
			}
			rs.close();
			// A failure in executeBatch returns false, as does an SQLException from the queries
			// or from createStatement.
			try {
				s.executeBatch();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException ce) {
				}
			}
		}
		return true;
	}

	/*
	 * Same concept as above. Just equality will take place in this function for two
	 * different Attribute from same resource ids.
	 */

	public boolean addInterDependentAttributes(int resourceID) {
		String query = "";
		Statement s = null;
		ResultSet attr = null;
		ResultSet rs = null;
		try {
			if (!FaultUtil.isRCAEnabled()) {
				return true;
			}
			String resourceType = "";
			// If no managed object matches, resourceType stays empty, so neither the type list
			// below nor the JMX1.2-MX4J-RMI bound applies.
			attr = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject where AM_ManagedObject.RESOURCEID=" + resourceID);
			while (attr.next()) {
				resourceType = attr.getString(1);
			}
			attr.close();
			s = AMConnectionPool.getConnection().createStatement();
			// For these types, rows are also built from the attributes on this resource's
			// AM_CAM_SCREEN entries, in addition to the type-level rows built further down.
			if (resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WEBLOGIC-server")
					|| resourceType.equals("JBOSS-server") || resourceType.equals("WebSphere-server") || resourceType.equals("WEBLOGIC-Integration")) {
				// Only the child attribute has to be on one of the resource's screens; the parent
				// id is taken from the dependency row as it is.
				query = "SELECT dep.* FROM AM_ATTRIBUTESDEPENDENCY dep,AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE"
						+ " AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND "
						+ "AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and " + "AM_CAM_SCREEN.CAMID=" + resourceID
						+ " and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=dep.childid";

				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					query = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID + ","
							+ rs.getString("PARENTID") + "," + resourceID + "," + rs.getString("CHILDID") + ")";
					s.addBatch(query);
				}
				rs.close();

				// Making Sure the related Attributes are written Into the way that all
				// parents
				// which doesnt have conditions should not have that check
				// otherwise no RCA would occur
				String tmpQuery = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE"
						+ " AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND "
						+ "AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and " + "AM_CAM_SCREEN.CAMID=" + resourceID;

				rs = AMConnectionPool.executeQueryStmt(tmpQuery);
				while (rs.next()) {
					query = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID + "," + rs.getString("ATTRIBUTEID") + ",1)";
					s.addBatch(query);
				}
				rs.close();
			}

			String dependencyQuery = "select dep.* from AM_ATTRIBUTES attr1,AM_ATTRIBUTES attr2,AM_ManagedObject mo,AM_ATTRIBUTESDEPENDENCY dep where mo.resourceid=" + resourceID
					+ " and  attr1.resourcetype=mo.type and attr2.resourcetype=mo.type and (dep.parentid=attr1.attributeid and dep.childid=attr2.attributeid )";
			// For this type only, dependencies whose child id is 10000000 or more are left out
			// here; the rule-row query below uses the same bound.
			if (resourceType.equals("JMX1.2-MX4J-RMI")) {
				dependencyQuery = dependencyQuery + " and dep.childid < 10000000";
			}
			rs = AMConnectionPool.executeQueryStmt(dependencyQuery);
			while (rs.next()) {
				String tempQuery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceID
						+ "," + rs.getString("PARENTID") + "," + resourceID + "," + rs.getString("CHILDID") + ")";
				s.addBatch(tempQuery);
			}
			rs.close();
			// Making Sure the related Attributes are written Into the way that all
			// parents
			// which doesnt have conditions should not have that check
			// otherwise no RCA would occur
			dependencyQuery = "select attr.ATTRIBUTEID from AM_ATTRIBUTES attr,AM_ManagedObject mo where mo.resourceid=" + resourceID + " and  attr.resourcetype=mo.type";
			if (resourceType.equals("JMX1.2-MX4J-RMI")) {
				dependencyQuery = dependencyQuery + " and attr.ATTRIBUTEID < 10000000";
			}
			rs = AMConnectionPool.executeQueryStmt(dependencyQuery);
			while (rs.next()) {
				query = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + resourceID + "," + rs.getString("ATTRIBUTEID") + ",1)";
				s.addBatch(query);
			}
			rs.close();
			// As above, a batch failure closes the statement and returns false.
			try {
				s.executeBatch();
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
				if(s != null)
					s.close();
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeStatement(attr);
			AMConnectionPool.closeStatement(rs);
			if (s != null) {
				try {
					s.close();
				} catch (SQLException ce) {
				}
			}
		}
		return true;
	}

	/**
	 * Adds a mapper row only when AM_ATTRIBUTESDEPENDENCY links the two attributes and the same
	 * four-column row is not already present, so repeated calls add nothing twice.
	 */
	private void checkAndAdd(int parentResID, int parentAttribID, int childResId, int childAttribID) throws SQLException {
		ResultSet criteriaForRelation = AMConnectionPool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID=" + parentAttribID + " && CHILDID=" + childAttribID);
		if (criteriaForRelation.next()) {
			ResultSet alreadyAdded = AMConnectionPool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID=" + parentResID
					+ " && PARENT_RESOURCEATTRIBUTEMAPPERID=" + parentAttribID + " && CHILDRESOURCEID=" + childResId + " && CHILD_RESOURCEATTRIBUTEMAPPERID=" + childAttribID);
			if (!alreadyAdded.next()) {
				AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("
						+ parentResID + "," + parentAttribID + "," + childResId + "," + childAttribID + ")");
				// An existing rule row for the parent attribute is kept as it is, even if its
				// ANYCONDITIONVALUE is not 1.
				ResultSet forRCARules = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID=" + parentResID + " && ATTRIBUTE=" + parentAttribID);
				if (!forRCARules.next()) {
					// Anycondition value should be 1
					AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + parentResID + "," + parentAttribID + ",1)");
				}
				forRCARules.close();
			}
			alreadyAdded.close();
		}
		criteriaForRelation.close();
	}

	/**
	 * Removes only mappings where the resource is both parent and child, but every rule row for
	 * the resource, including rows written when it was a parent of another resource.
	 */
	public void deleteInterDependantAttributes(int resourceid) {
		String deletequery = "delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID=" + resourceid + " and AM_RCAMAPPER.CHILDRESOURCEID=" + resourceid + "";
		try {
			AMConnectionPool.executeUpdateStmt(deletequery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the first delete failed, since each delete has its own try.
		deletequery = "delete from AM_RCARULESMAPPER where AM_RCARULESMAPPER.RESOURCEID=" + resourceid + "";
		try {
			AMConnectionPool.executeUpdateStmt(deletequery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rule rows for the parent are not touched here, and neither are mappings between the parent
	 * and any other child.
	 */
	public void deleteDependantAttributes(int parentid, int childid) {
		String deletequery = "delete from AM_RCAMAPPER where AM_RCAMAPPER.PARENTRESOURCEID=" + parentid + " and AM_RCAMAPPER.CHILDRESOURCEID=" + childid + "";
		try {
			AMConnectionPool.executeUpdateStmt(deletequery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		System.out.println(" Addition Success??? " + adder.addDependentAttributes(1, 2));
	}
}
