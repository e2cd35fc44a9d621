/*
 * Reads and writes alarm action profiles in AM_ACTIONPROFILE through statements from
 * AMConnectionPool. The static lookups join AM_EMAILACTION to fetch a mail action's name and
 * addresses, and isValidEmailAction just reuses that lookup. The constructor a caller picks
 * decides which ProfileBuilder fields are filled, and build() then dispatches on the operation to
 * insert, rename, delete or list. Fields a constructor leaves out stay at -1 or null and are
 * carried into the returned profile.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An alarm action profile: a row of AM_ACTIONPROFILE (ID, NAME, TYPE). ProfileBuilder runs one
 * operation on the table; build() returns the profile, and for GETALLACTIONS the profiles in
 * actionProfileList.
 */
public class ActionProfile {

	private long id;
	private String name;
	private int type;
	/**
	 * Filled only by getAll, on a placeholder profile whose id and type are -1; every other
	 * profile leaves it empty.
	 */
	public List<ActionProfile> actionProfileList = new ArrayList<ActionProfile>();

	private ActionProfile(long id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/** The mail action of the given id with its addresses (AM_EMAILACTION); null when there is none. */
	public static Properties getEMailActionProfile(Long actionId) {
		// A null id returns before any query, so isValidEmailAction answers false for it.
		if (actionId == null) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The join and TYPE=1 together mean a profile of another type, or one without an
			// AM_EMAILACTION row, yields no row and so null.
			ps = AMConnectionPool.getPreparedStatement("SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_ACTIONPROFILE.ID=?");
			ps.setLong(1, actionId);
			rs = ps.executeQuery();
			if (rs.next()) {
				Properties props = new Properties();
				// NAME and TOADDRESS are set only when non-null because Properties, a Hashtable,
				// throws NullPointerException on a null value.
				props.setProperty("ID", rs.getString("ID"));
				if (rs.getString("NAME") != null) {
					props.setProperty("NAME", rs.getString("NAME"));
				}
				if (rs.getString("TOADDRESS") != null) {
					props.setProperty("TOADDRESS", rs.getString("TOADDRESS"));
				}
				return props;
			}
		} catch (Exception e) {
			// A database error is logged and falls through to return null, so it looks the same as
			// an unknown id.
			AMLog.debug("ActionProfile : getEMailActionProfile " + actionId + " : " + e.getMessage());
		} finally {
			// Runs on every path, including the return of the found properties.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/** True when the id is that of a mail action (AM_EMAILACTION). */
	public static boolean isValidEmailAction(Long actionId) {
		return getEMailActionProfile(actionId) != null;
	}

	public static class ProfileBuilder {

		public enum OPERATION {
			CREATE, UPDATE, DELETE, GETALLACTIONS
		}

		private final OPERATION operation;
		/**
		 * -1 marks a value no constructor set; an UPDATE result carries type -1, and a DELETE
		 * result carries a null name and type -1.
		 */
		private long id = -1;
		private String name;
		private int type = -1;

		/** CREATE: a new profile with the name and action type. */
		public ProfileBuilder(String name, int type, OPERATION operation) {
			this.name = name;
			this.type = type;
			this.operation = operation;
		}

		/** DELETE of the profile, or GETALLACTIONS (the id is not used then). */
		public ProfileBuilder(long id, OPERATION operation) {
			this.id = id;
			this.operation = operation;
		}

		/** UPDATE: a new name for the profile. */
		public ProfileBuilder(long id, String name, OPERATION operation) {
			this.id = id;
			this.name = name;
			this.operation = operation;
		}

		public ActionProfile build() throws Exception {
			switch (operation) {
			case CREATE:
				return create();
			case UPDATE:
				// Only NAME changes; the stored TYPE is kept.
				update("UPDATE AM_ACTIONPROFILE SET NAME=? WHERE ID=?", true);
				return new ActionProfile(id, name, type);
			case DELETE:
				update("DELETE FROM AM_ACTIONPROFILE WHERE ID=?", false);
				return new ActionProfile(id, name, type);
			case GETALLACTIONS:
			// Any other operation is treated as a listing.
			default:
				return getAll();
			}
		}

		private ActionProfile create() throws Exception {
			ResultSet rs = null;
			// The new id is max(ID)+1: with a largest id of 7 it is 8; on an empty table max gives
			// NULL, getLong reads 0, and the id becomes 1.
			long newId = 1;
			try {
				rs = AMConnectionPool.executeQueryStmt("select max(ID) from AM_ACTIONPROFILE");
				if (rs.next()) {
					newId = rs.getLong(1) + 1;
				}
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES(?,?,?)");
				ps.setLong(1, newId);
				ps.setString(2, name);
				ps.setInt(3, type);
				ps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
			id = newId;
			return new ActionProfile(newId, name, type);
		}

		private void update(String sql, boolean withName) throws Exception {
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(sql);
				// With a name, NAME binds to parameter 1 and ID to 2; the DELETE statement binds
				// ID to 1.
				int index = 1;
				if (withName) {
					ps.setString(index++, name);
				}
				ps.setLong(index, id);
				ps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}

		private ActionProfile getAll() throws Exception {
			ActionProfile all = new ActionProfile(-1, null, -1);
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt("select ID,NAME,TYPE from AM_ACTIONPROFILE");
				while (rs.next()) {
					all.actionProfileList.add(new ActionProfile(rs.getLong("ID"), rs.getString("NAME"), rs.getInt("TYPE")));
				}
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			return all;
		}
	}
}
