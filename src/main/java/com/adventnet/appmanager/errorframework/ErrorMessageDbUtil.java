/*
 * Keeps attribute groups and the last error code stored per resource and group. getGroupId finds a
 * group whose attribute set exactly matches a given list. checkAttributeIdInDbSameAsListPassed and
 * insertIntoAttributeGroupMapperTable add rows to the group mapper.
 * insertOrUpdateInAmAttributeErrorResponseTable stores a code, and getErrorMessageCode reads it
 * back. Every query closes its statement in a finally block. Failures while reading groups or
 * writing surface as ErrorApiException, while getErrorMessageCode only logs and returns
 * NO_DATA_AVAILABLE.
 */
package com.adventnet.appmanager.errorframework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables of the error framework:
 * AM_ATTRIBUTE_GROUP_MAPPER (GROUPID, ATTRIBUTEID, RESOURCETYPE, MODE): the attribute groups;
 * AM_ATTRIBUTE_ERROR_RESPONSE (RESOURCEID, GROUPID, ERRORCODE, DCTIME): the last error code of a
 * group of a resource.
 */
public class ErrorMessageDbUtil {

	/** Returned when there is no group or no stored code. */
	public static final long NO_DATA_AVAILABLE = -1L;

	private static String modeColumn() {
		return "MODE";
	}

	/**
	 * Lists a group's attribute ids as stored. It has no error handling of its own, so SQL
	 * failures reach the caller, which wraps them.
	 */
	private static List<Long> getAttributesOfGroup(long groupId) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTE_GROUP_MAPPER where GROUPID=?");
			ps.setLong(1, groupId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ids;
	}

	/** The group holding exactly these attributes for the type and mode; NO_DATA_AVAILABLE if none. */
	public Long getGroupId(List<Long> attributeIds, String resourceType, String mode) throws ErrorApiException {
		if (attributeIds == null || attributeIds.isEmpty()) {
			return NO_DATA_AVAILABLE;
		}
		// A set, so that order and duplicates in the caller's list do not matter in the equality
		// test below.
		Set<Long> wanted = new HashSet<Long>(attributeIds);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The candidates are the groups of this type and mode that contain the first
			// attribute. Any exact match must contain that attribute too, so the full set check
			// below decides.
			ps = AMConnectionPool.getPreparedStatement("select DISTINCT GROUPID from AM_ATTRIBUTE_GROUP_MAPPER where ATTRIBUTEID=? and RESOURCETYPE=? and " + modeColumn() + "=?");
			ps.setLong(1, attributeIds.get(0));
			ps.setString(2, resourceType);
			ps.setString(3, mode);
			rs = ps.executeQuery();
			List<Long> candidates = new ArrayList<Long>();
			while (rs.next()) {
				candidates.add(rs.getLong(1));
			}
			// Closed early and nulled so that the finally block does not close them a second time
			// while getAttributesOfGroup opens its own statements.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;
			for (Long candidate : candidates) {
				// Example: wanted {5,7}. A candidate holding {5,7,9} is not equal and is skipped;
				// one holding {5,7} is returned.
				if (new HashSet<Long>(getAttributesOfGroup(candidate)).equals(wanted)) {
					return candidate;
				}
			}
			return NO_DATA_AVAILABLE;
		} catch (Exception e) {
			// SQL failures from either query, including those of getAttributesOfGroup, are wrapped
			// with the type and mode.
			throw new ErrorApiException("Unable to read the attribute group of " + resourceType + "/" + mode, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public void insertIntoAttributeGroupMapperTable(List<AttributeGroupMapperObject> rows) throws ErrorApiException {
		PreparedStatement ps = null;
		try {
			// All rows go into one batch on a single statement. A null list fails inside the try
			// and surfaces as ErrorApiException.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTE_GROUP_MAPPER (GROUPID,ATTRIBUTEID,RESOURCETYPE," + modeColumn() + ") values (?,?,?,?)");
			for (AttributeGroupMapperObject row : rows) {
				ps.setLong(1, row.getGroupId());
				ps.setLong(2, row.getAttributeId());
				ps.setString(3, row.getResourceType());
				ps.setString(4, row.getMode());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			throw new ErrorApiException("Unable to store the attribute group", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Adds to the group the attributes of the list that it does not hold yet. */
	public void checkAttributeIdInDbSameAsListPassed(Long groupId, List<Long> attributeIds, String resourceType, String mode) throws ErrorApiException {
		try {
			List<Long> stored = getAttributesOfGroup(groupId);
			List<AttributeGroupMapperObject> missing = new ArrayList<AttributeGroupMapperObject>();
			for (Long attributeId : attributeIds) {
				// Membership is tested against the stored list, so the group only grows; stored
				// attributes that are absent from the list are kept.
				if (!stored.contains(attributeId)) {
					missing.add(new AttributeGroupMapperObject(groupId, attributeId, resourceType, mode));
				}
			}
			if (!missing.isEmpty()) {
				insertIntoAttributeGroupMapperTable(missing);
			}
		} catch (ErrorApiException e) {
			// Rethrown unchanged so that the insert's own message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new ErrorApiException("Unable to check the attribute group " + groupId, e);
		}
	}

	public void insertOrUpdateInAmAttributeErrorResponseTable(long errorCode, long resourceId, Long groupId, long dcTime) throws ErrorApiException {
		PreparedStatement ps = null;
		try {
			// Update first. A row count of zero means no row exists yet for this resource and
			// group, and the insert below creates it.
			ps = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTE_ERROR_RESPONSE set ERRORCODE=?,DCTIME=? where RESOURCEID=? and GROUPID=?");
			ps.setLong(1, errorCode);
			ps.setLong(2, dcTime);
			ps.setLong(3, resourceId);
			// A null groupId fails on unboxing here and is reported as ErrorApiException.
			ps.setLong(4, groupId);
			int rows = ps.executeUpdate();
			// The update statement is closed before the insert is prepared; after that, the
			// finally block closes whichever statement ps holds.
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			if (rows == 0) {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTE_ERROR_RESPONSE (RESOURCEID,GROUPID,ERRORCODE,DCTIME) values (?,?,?,?)");
				ps.setLong(1, resourceId);
				ps.setLong(2, groupId);
				ps.setLong(3, errorCode);
				ps.setLong(4, dcTime);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			throw new ErrorApiException("Unable to store the error of " + resourceId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** The stored error code; NO_DATA_AVAILABLE when there is none. */
	public int getErrorMessageCode(long resourceId, long groupId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ERRORCODE from AM_ATTRIBUTE_ERROR_RESPONSE where RESOURCEID=? and GROUPID=?");
			ps.setLong(1, resourceId);
			ps.setLong(2, groupId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			// Errors are only logged, so a caller gets the same -1 for a failed read as for a
			// missing row.
			AMLog.debug("ErrorMessageDbUtil : getErrorMessageCode " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// NO_DATA_AVAILABLE narrowed to int, which gives -1.
		return (int) NO_DATA_AVAILABLE;
	}
}
