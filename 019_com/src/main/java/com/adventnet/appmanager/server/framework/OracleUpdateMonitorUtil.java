/*
 * Keeps Oracle monitor settings in step across the parent-child links in AM_PARENTCHILDMAPPER. The
 * discovery filter moves between an Oracle RAC and one of its instances. Shared argument columns
 * are copied from a RAC row to its ORACLE-DB-server children, and from each of those to its
 * OraclePDB children. A poll interval flows from a parent's AM_ScriptArgs row to its children and,
 * optionally, its grandchildren. Arguments live in per-type tables named AM_ARGS_<baseId>, where
 * the base id comes from DBUtil.getBaseId and -1 means the type has none. Updates to argument and
 * poll-interval rows are also passed, with their parameters as strings plus type names, to
 * EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OracleUpdateMonitorUtil 
{
	/**
	 * Largest number of monitor types setPollInterval binds into one write; above it nothing is
	 * written. The callers in this class pass one or two types.
	 */
	private static final int TYPES_UPPER_LIMIT = 200;
	/**
	 * Batch size for the queued child updates; for example, 2000 child ids become three queued
	 * queries of 900, 900 and 200 ids.
	 */
	private static final int IDS_PER_CENTRAL_QUERY = 900;

	/**
	 * Returns the DiscoveryFilterRegex of the child's parent of the given type, or null when that
	 * type has no base id or no such parent row exists. Failures, including a non-numeric base id,
	 * are thrown to the caller rather than logged.
	 */
	public static String getParentDiscoveryFilter(int childResourceId, String parentMonitorType) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			int parentBaseId = Integer.parseInt(DBUtil.getBaseId(parentMonitorType));
			if(parentBaseId == -1) {
				return null;
			}
			// The MO.TYPE condition keeps parents of other types out of the join. If several
			// parents of that type match, only the first row read is used.
			ps = AMConnectionPool.getPreparedStatement("SELECT ARG."+DBQueryUtil.escapeDBColumn("DiscoveryFilterRegex")
					+" FROM AM_ARGS_"+parentBaseId+" ARG, AM_PARENTCHILDMAPPER PC, AM_ManagedObject MO"
					+" WHERE PC.CHILDID=? AND ARG.RESOURCEID=PC.PARENTID AND MO.RESOURCEID=PC.PARENTID AND MO.TYPE=?");
			ps.setInt(1, childResourceId);
			ps.setString(2, parentMonitorType);
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next()) {
				return null;
			}
			return rs.getString(1);
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}

	/**
	 * Looks up the declared default of DiscoveryFilterRegex in the monitor type's argument
	 * definitions. It returns it trimmed, and returns "" when the default is null, the argument is
	 * absent, the list is null or reading fails, so callers never get null.
	 */
	public static String getDeclaredDiscoveryFilter(String monitorType)
	{
		try {
			ArrayList arguments = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(monitorType);
			for(int at=0; arguments != null && at<arguments.size(); at++) {
				Map argument = (Map)arguments.get(at);
				if("DiscoveryFilterRegex".equals(argument.get("Name"))) {
					Object declared = argument.get("DefaultValue");
					return declared == null ? "" : String.valueOf(declared).trim();
				}
			}
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: getDeclaredDiscoveryFilter : the definition of "
					+monitorType+" could not be read, error : "+e.getMessage(),e);
		}
		return "";
	}

	// A filter that is empty or equal to the declared default counts as not set
	public static boolean isUnsetDiscoveryFilter(String filter, String declaredDefault)
	{
		if(filter == null || filter.trim().isEmpty()) {
			return true;
		}
		// A null or empty default never matches, so for a non-blank filter only an exact match
		// after trimming counts. For example, " abc " with default "abc" is unset, but "abc" with
		// default "" is set.
		return declaredDefault != null && !declaredDefault.isEmpty() && declaredDefault.equals(filter.trim());
	}

	/**
	 * Gives a RAC the instance's filter, but only when the RAC has none of its own and the
	 * instance has a real one. Both checks use the declared default of their own type. Errors are
	 * logged and never thrown.
	 */
	public static void copyInstanceDiscoveryFilterToCluster(int racResourceId, int racBaseId, int instanceResourceId)
	{
		PreparedStatement read = null;
		ResultSet rs = null;
		PreparedStatement write = null;
		try {
			// hasDiscoveryFilter also answers false when its read fails, so a failed read lets the
			// copy go ahead.
			if(hasDiscoveryFilter(racResourceId, racBaseId)) {
				return;
			}
			int instanceBaseId = Integer.parseInt(DBUtil.getBaseId("ORACLE-DB-server"));
			if(instanceBaseId == -1) {
				return;
			}
			String column = DBQueryUtil.escapeDBColumn("DiscoveryFilterRegex");
			read = AMConnectionPool.getPreparedStatement("SELECT "+column+" FROM AM_ARGS_"+instanceBaseId+" WHERE RESOURCEID=?");
			read.setInt(1, instanceResourceId);
			rs = AMConnectionPool.executeQuery(read);
			if(!rs.next()) {
				return;
			}
			String instanceFilter = rs.getString(1);
			// Unset is judged against the ORACLE-DB-server default here, since the value comes
			// from an instance row.
			if(isUnsetDiscoveryFilter(instanceFilter, getDeclaredDiscoveryFilter("ORACLE-DB-server"))) {
				return;
			}
			// The trimmed value is the one both written and recorded, so the local row and the
			// recorded query carry the same text.
			instanceFilter = instanceFilter.trim();
			String query = "UPDATE AM_ARGS_"+racBaseId+" SET "+column+" = ? WHERE RESOURCEID = ?";
			write = AMConnectionPool.getPreparedStatement(query);
			write.setString(1, instanceFilter);
			write.setInt(2, racResourceId);
			AMConnectionPool.executeUpdateStmt(write);
			// Parameter values and type names follow the placeholder order of the UPDATE: the
			// filter first, then the RAC id.
			EnterpriseUtil.addUpdateQueryToFile(query, new String[]{instanceFilter, String.valueOf(racResourceId)}, new String[]{"string", "int"});
			AMLog.logOracleMonitorInfo("OracleUpdateMonitorUtil :: copyInstanceDiscoveryFilterToCluster : the Oracle RAC "
					+racResourceId+" takes the discovery filter of the instance "+instanceResourceId+" : "+instanceFilter);
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: copyInstanceDiscoveryFilterToCluster : problem while "
					+"giving the filter of the instance "+instanceResourceId+" to the Oracle RAC "+racResourceId
					+", error : "+e.getMessage(),e);
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,read);
			AMConnectionPool.closePreparedStatement(write);
		}
	}

	/**
	 * Writes the filter onto an instance only where its column is NULL or '', so a filter the
	 * instance already holds is kept. A null, blank or whitespace filter, or a missing base id,
	 * writes nothing.
	 */
	public static void saveDiscoveryFilterOnInstance(int instanceResourceId, String filter)
	{
		PreparedStatement ps = null;
		try {
			int instanceBaseId = Integer.parseInt(DBUtil.getBaseId("ORACLE-DB-server"));
			if(instanceBaseId == -1 || filter == null || filter.trim().isEmpty()) {
				return;
			}
			String column = DBQueryUtil.escapeDBColumn("DiscoveryFilterRegex");
			String query = "UPDATE AM_ARGS_"+instanceBaseId+" SET "+column+" = ? WHERE RESOURCEID = ? AND "
					+"("+column+" IS NULL OR "+column+" = '')";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, filter.trim());
			ps.setInt(2, instanceResourceId);
			// The update is recorded and logged only when a row really changed. A second call for
			// the same instance therefore finds the column filled and records nothing.
			if(ps.executeUpdate() > 0) {
				EnterpriseUtil.addUpdateQueryToFile(query, new String[]{filter.trim(),String.valueOf(instanceResourceId)}, new String[]{"string","int"});
				AMLog.logOracleMonitorInfo("OracleUpdateMonitorUtil :: saveDiscoveryFilterOnInstance : the Oracle instance "
						+"monitor resourceid "+instanceResourceId+" was given the discovery filter of its cluster");
			}
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: saveDiscoveryFilterOnInstance : problem while writing the "
					+"discovery filter of the Oracle instance monitor resourceid "+instanceResourceId,e);
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * True only when the RAC's arguments row exists and its filter is set compared with the
	 * ORACLE-RAC declared default. A missing row or a read error gives false.
	 */
	private static boolean hasDiscoveryFilter(int racResourceId, int racBaseId)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT "+DBQueryUtil.escapeDBColumn("DiscoveryFilterRegex")+" FROM AM_ARGS_"+racBaseId+" WHERE RESOURCEID=?");
			ps.setInt(1, racResourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next()) {
				return false;
			}
			return !isUnsetDiscoveryFilter(rs.getString(1), getDeclaredDiscoveryFilter("ORACLE-RAC"));
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: hasDiscoveryFilter : problem while reading the discovery "
					+"filter of the Oracle RAC resourceid "+racResourceId+", error : "+e.getMessage(),e);
			return false;
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}
	
	/**
	 * Copies each shared RAC argument into every ORACLE-DB-server child row that differs in at
	 * least one copied column. It then records the values for those children, audits them, aligns
	 * their credential profile mapping and repeats the copy from each instance to its PDBs. It
	 * returns false on a missing base id or any caught failure, and true when there is nothing to
	 * copy or no instance. Otherwise it returns true only if every PDB propagation returned true.
	 */
	public static boolean propagateSharedArgsToOracleRACInstances(int racResourceId, int racBaseId, boolean propagateEmptyFilter)
	{
		PreparedStatement ps = null;
		try {
			int instanceBaseId = Integer.parseInt(DBUtil.getBaseId("ORACLE-DB-server"));
			if(instanceBaseId == -1 || racBaseId == -1) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOracleRACInstances : skipped for the Oracle RAC resourceid "+racResourceId+", instanceBaseId : "+instanceBaseId+", racBaseId : "+racBaseId);
				return false;
			}

			// When empty filters are not to be spread and the RAC has no filter of its own, the
			// DiscoveryFilterRegex column is left out, so each instance keeps its own filter.
			boolean skipFilter = !propagateEmptyFilter && !hasDiscoveryFilter(racResourceId, racBaseId);
			StringBuilder setClause = new StringBuilder();
			List<String> copied = new ArrayList<String>();
			List<String> copiedForCentral = new ArrayList<String>();
			for(String argName : OracleDBConnectionUtil.ORACLE_RAC_SHARED_ARGS) {
				if(skipFilter && "DiscoveryFilterRegex".equals(argName)) {
					continue;
				}
				String column = DBQueryUtil.escapeDBColumn(argName);
				copied.add(column);
				// Every copied column goes into the local UPDATE. Columns named in
				// ORACLE_SHARED_ARGS_KEPT_IN_DB are left out of the queued query.
				if(!Arrays.asList(OracleDBConnectionUtil.ORACLE_SHARED_ARGS_KEPT_IN_DB).contains(argName)) {
					copiedForCentral.add(column);
				}
				// Each column is set from a subquery on the RAC row. With racBaseId 7 and
				// racResourceId 42, a column C becomes "C = (SELECT C FROM AM_ARGS_7 WHERE
				// RESOURCEID=42),", and the last comma is removed below.
				setClause.append(column).append(" = (SELECT ").append(column)
						.append(" FROM AM_ARGS_").append(racBaseId).append(" WHERE RESOURCEID=").append(racResourceId).append("),");
			}
			if(setClause.length()==0) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOracleRACInstances : nothing to copy to the instances of the Oracle RAC resourceid "+racResourceId);
				return true;
			}
			setClause.deleteCharAt(setClause.length()-1);

			List<Integer> instanceResourceIds = getChildResourceIds(racResourceId, "ORACLE-DB-server");
			if(instanceResourceIds.isEmpty()) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOracleRACInstances : the Oracle RAC resourceid "+racResourceId+" has no instance monitor yet");
				return true;
			}

			// The id list is built from ints, so it holds only digits and commas and can be placed
			// in the SQL text directly.
			String idList = instanceResourceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
			String childDiffersListQry = childDiffersFromParent(copied, "AM_ARGS_"+racBaseId, racResourceId);
			// This read must come before the UPDATE, because afterwards the updated rows no longer
			// differ. It returns null on failure, and the code below then falls back to all
			// instance ids.
			List<Integer> childDiffersList = childsToUpdate(instanceBaseId, idList, childDiffersListQry);
			String query = "UPDATE AM_ARGS_"+instanceBaseId+" SET "+setClause
					+" WHERE RESOURCEID IN ("+idList+") AND ("+childDiffersListQry+")";

			AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOracleRACInstances : query for the Oracle RAC resourceid "+racResourceId+" : "+query);

			ps = AMConnectionPool.getPreparedStatement(query);
			int updatedInstances = ps.executeUpdate();
			
			// The values queued are read from the RAC row, which the UPDATE leaves untouched, so
			// they match what the children were just given.
			if(updatedInstances > 0) {
				List<Integer> given =  childDiffersList==null ? instanceResourceIds : childDiffersList ;
				queueChildArgsToCentral(instanceBaseId, copiedForCentral, readSharedArgs(racBaseId, racResourceId, copiedForCentral),given);
				auditChildArgsChange(racResourceId, given);
			}
			// The credential mapping is aligned for every instance, whether or not any argument
			// row changed.
			mapInstancesToCredentialProfile(racResourceId, racBaseId, instanceResourceIds);
			AMLog.logOracleMonitorInfo("OracleUpdateMonitorUtil :: propagateSharedArgsToOracleRACInstances : updated "+updatedInstances+" Oracle instance monitor(s) of the Oracle RAC resourceid "+racResourceId);

			boolean pdbsGiven = true;
			for(int instanceResourceId : instanceResourceIds) {
				// The call is placed before "&& pdbsGiven" so every instance still has its PDBs
				// updated after an earlier one failed.
				pdbsGiven = propagateSharedArgsToOraclePDBs(instanceResourceId, instanceBaseId) && pdbsGiven;
			}
			return pdbsGiven;
		}catch (Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: propagateSharedArgsToOracleRACInstances : problem while updating the Oracle instance monitors of the Oracle RAC resourceid "+racResourceId+", error : "+e.getMessage(),e);
			return false;
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Same copy as for RAC instances, but from an instance row to its OraclePDB children, with no
	 * discovery-filter exception and no credential mapping. It returns true whenever the update
	 * ran, even if no row changed.
	 */
	public static boolean propagateSharedArgsToOraclePDBs(int cdbResourceId, int cdbBaseId)
	{
		PreparedStatement ps = null;
		try {
			int pdbBaseId = Integer.parseInt(DBUtil.getBaseId("OraclePDB"));
			if(pdbBaseId == -1 || cdbBaseId == -1) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOraclePDBs : skipped for the Oracle DB Server resourceid "+cdbResourceId+", pdbBaseId : "+pdbBaseId+", cdbBaseId : "+cdbBaseId);
				return false;
			}

			StringBuilder setClause = new StringBuilder();
			List<String> copied = new ArrayList<String>();
			List<String> copiedForCentral = new ArrayList<String>();
			for(String argName : OracleDBConnectionUtil.ORACLE_PDB_SHARED_ARGS) {
				String column = DBQueryUtil.escapeDBColumn(argName);
				copied.add(column);
				if(!Arrays.asList(OracleDBConnectionUtil.ORACLE_SHARED_ARGS_KEPT_IN_DB).contains(argName)) {
					copiedForCentral.add(column);
				}
				setClause.append(column).append(" = (SELECT ").append(column)
						.append(" FROM AM_ARGS_").append(cdbBaseId).append(" WHERE RESOURCEID=").append(cdbResourceId).append("),");
			}
			// Drops the trailing comma of the last "col = (SELECT ...)," item.
			setClause.deleteCharAt(setClause.length()-1);

			List<Integer> pdbResourceIds = getChildResourceIds(cdbResourceId, "OraclePDB");
			if(pdbResourceIds.isEmpty()) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOraclePDBs : the Oracle DB Server resourceid "+cdbResourceId+" has no PDB monitor yet");
				return true;
			}

			String idList = pdbResourceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
			String childDiffersListQry = childDiffersFromParent(copied, "AM_ARGS_"+cdbBaseId, cdbResourceId);
			List<Integer> childDiffersList = childsToUpdate(pdbBaseId, idList, childDiffersListQry);
			String query = "UPDATE AM_ARGS_"+pdbBaseId+" SET "+setClause
					+" WHERE RESOURCEID IN ("+idList+") AND ("+childDiffersListQry+")";

			AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagateSharedArgsToOraclePDBs : query for the Oracle DB Server resourceid "+cdbResourceId+" : "+query);

			ps = AMConnectionPool.getPreparedStatement(query);
			int updatedPDBs = ps.executeUpdate();

			if(updatedPDBs > 0) {
				// Null from childsToUpdate means the differing rows could not be read, so all PDB
				// ids are recorded and audited instead.
				List<Integer> given =  childDiffersList==null ? pdbResourceIds : childDiffersList ;
				queueChildArgsToCentral(pdbBaseId, copiedForCentral, readSharedArgs(cdbBaseId, cdbResourceId, copiedForCentral),given);
				auditChildArgsChange(cdbResourceId, given);
			}
			AMLog.logOracleMonitorInfo("OracleUpdateMonitorUtil :: propagateSharedArgsToOraclePDBs : updated "+updatedPDBs+" PDB monitor(s) of the Oracle DB Server resourceid "+cdbResourceId);
			return true;
		}catch (Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: propagateSharedArgsToOraclePDBs : problem while updating the PDB monitors of the Oracle DB Server resourceid "+cdbResourceId+", error : "+e.getMessage(),e);
			return false;
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Makes each instance use the RAC's credential profile. When the RAC uses none, any instance
	 * mapping is removed. An unmapped instance is added, a differently mapped one is updated, and
	 * an equal mapping is left alone. If the RAC's profile cannot be read, no mapping is touched.
	 * A failure on one instance is logged and the loop goes on to the next.
	 */
	private static void mapInstancesToCredentialProfile(int racResourceId, int racBaseId, List<Integer> instanceResourceIds)
	{
		if(instanceResourceIds == null || instanceResourceIds.isEmpty()){
			return;
		}
		CredentialManagerUtil credUtil = new CredentialManagerUtil();
		long clusterProfile;
		try {
			clusterProfile = credentialProfileOf(racResourceId, racBaseId);
		}catch(Exception e) {
			AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: mapInstancesToCredentialProfile : the credential profile of the Oracle RAC resourceid "+racResourceId+" could not be read, error : "+e.getMessage());
			return;
		}

		for(int instanceResourceId : instanceResourceIds) {
			try {
				long mapped = credUtil.checkResIDInMappingTable(instanceResourceId);
				// credentialProfileOf gives -1 for a RAC without a profile, and any value of zero
				// or less is treated the same way.
				if(clusterProfile <= 0) {
					if(mapped != -1){
						credUtil.removeFromMapping(String.valueOf(instanceResourceId));
					}
				}else if(mapped == -1){
					credUtil.addToCredentialToResourceMap(clusterProfile, instanceResourceId);
				}else if(mapped != clusterProfile){
					credUtil.updateCredentialToResourceMap(clusterProfile, instanceResourceId);
				}
			}catch(Exception e) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: mapInstancesToCredentialProfile : the Oracle "
						+"instance monitor resourceid "+instanceResourceId+" could not be mapped to the credential "
						+"profile of its cluster, error : "+e.getMessage());
			}
		}
	}

	/**
	 * Reads the named columns of one row in list order, so values[i] belongs to columns.get(i),
	 * and SQL NULLs stay null entries. It returns null for an empty column list, a missing row or
	 * a read error.
	 */
	private static String[] readSharedArgs(int baseId, int resourceId, List<String> columns)
	{
		if(columns.isEmpty()) {
			return null;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT "+String.join(",", columns)
					+" FROM AM_ARGS_"+baseId+" WHERE RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next()) {
				return null;
			}
			String[] values = new String[columns.size()];
			for(int i=0; i<columns.size(); i++){
				values[i] = rs.getString(i+1);
			}
			return values;
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: readSharedArgs : problem while reading the "
					+"shared arguments of the resourceid "+resourceId+", error : "+e.getMessage(),e);
			return null;
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}

	// Splits the children into batches so that no queued query has too many ids
	private static void queueChildArgsToCentral(int childBaseId, List<String> columns, String[] values, List<Integer> childResourceIds)
	{
		// A null values array means the parent row could not be read, so nothing is recorded
		// rather than recording a partial query.
		if(columns.isEmpty() || values == null || childResourceIds.isEmpty()) {
			return;
		}
		// subList takes the half-open range [from, from+900), capped at the list size, so the last
		// batch may be shorter.
		for(int from=0; from<childResourceIds.size(); from+=IDS_PER_CENTRAL_QUERY) {
			queueChildArgsBatch(childBaseId, columns, values, childResourceIds.subList(from, Math.min(from+IDS_PER_CENTRAL_QUERY,childResourceIds.size())));
		}
	}

	/**
	 * Builds one queued UPDATE for a batch of children. Null values are written as a literal NULL
	 * with no placeholder, so the parameter list stays aligned with the ? marks. For example,
	 * columns [A,B], values ["x",null] and ids [5,6] give "SET A = ?,B = NULL WHERE RESOURCEID IN
	 * (?,?)" with values ["x","5","6"] and types ["string","int","int"].
	 */
	private static void queueChildArgsBatch(int childBaseId, List<String> columns, String[] values, List<Integer> childResourceIds)
	{
		StringBuilder setClause = new StringBuilder();
		List<String> queryValues = new ArrayList<String>();
		List<String> dataTypes = new ArrayList<String>();
		for(int i=0; i<columns.size(); i++) {
			setClause.append(columns.get(i)).append(values[i]==null ? " = NULL,"  : " = ?,");
			if(values[i]!=null) {
				queryValues.add(values[i]);
				dataTypes.add("string");
			}
		}
		// The caller has already returned on an empty column list, so a trailing comma is always
		// there to remove.
		setClause.deleteCharAt(setClause.length()-1);
		StringBuilder placeholders = new StringBuilder();
		for(int childResourceId : childResourceIds) {
			placeholders.append(placeholders.length()>0 ? ",?" : "?");
			queryValues.add(String.valueOf(childResourceId));
			dataTypes.add("int");
		}
		String query = "UPDATE AM_ARGS_"+childBaseId+" SET "+setClause+" WHERE RESOURCEID IN ("+placeholders+")";
		AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: queueChildArgsToCentral : query for the central server : "+query);
		EnterpriseUtil.addUpdateQueryToFile(query, queryValues.toArray(new String[0]), dataTypes.toArray(new String[0]));
	}

	// SQL condition that holds when any of the columns differs from the parent's value, NULLs included
	private static String childDiffersFromParent(List<String> columns, String parentTable, int parentResourceId)
	{
		// "<>" alone yields unknown when either side is NULL, so the two IS NULL branches are
		// needed to catch a change between NULL and a value. Each column adds three ORed tests,
		// and columns are joined with OR.
		StringBuilder differs = new StringBuilder();
		for(String column : columns) {
			String ofParent = "(SELECT "+column+" FROM "+parentTable+" WHERE RESOURCEID="+parentResourceId+")";
			differs.append(differs.length()>0 ? " OR " : "")
			       .append("(").append(column).append(" IS NULL AND ").append(ofParent).append(" IS NOT NULL)")
			       .append(" OR (").append(column).append(" IS NOT NULL AND ").append(ofParent).append(" IS NULL)")
			       .append(" OR ").append(column).append(" <> ").append(ofParent);
		}
		return differs.toString();
	}

	/**
	 * Lists the children in idList whose row meets the differs condition, which is an empty list
	 * when none differ. It returns null on failure, and callers then treat every child as changed.
	 */
	private static List<Integer> childsToUpdate(int childBaseId, String idList, String differsCondition)
	{
		List<Integer> toUpdate = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ARGS_"+childBaseId
					+" WHERE RESOURCEID IN ("+idList+") AND ("+differsCondition+")");
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				toUpdate.add(rs.getInt(1));
			}
		}catch(Exception e) {
			AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: childsToUpdate : could not read which children change, error : "+e.getMessage());
			return null;
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return toUpdate;
	}

	/**
	 * Returns -1 when CredentialDetails is null or "nocm" (ignoring case and spaces), and
	 * otherwise the number held in cmValue. A missing row, an empty cmValue or a non-numeric
	 * cmValue throws, which the caller takes as "leave mappings unchanged".
	 */
	private static long credentialProfileOf(int resourceId, int baseId) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT "+DBQueryUtil.escapeDBColumn("CredentialDetails")
					+", "+DBQueryUtil.escapeDBColumn("cmValue")
					+" FROM AM_ARGS_"+baseId+" WHERE RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if(!rs.next()) {
				throw new Exception("the monitor "+resourceId+" has no arguments row");
			}
			String details = rs.getString(1);
			if(details == null || "nocm".equalsIgnoreCase(details.trim())) {
				return -1;
			}
			String profile = rs.getString(2);
			if(profile == null || profile.trim().isEmpty()) {
				throw new Exception("the monitor "+resourceId+" is set to use a credential profile but names none");
			}
			return Long.parseLong(profile.trim());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}
			
	/**
	 * Direct children only, filtered by the child's type in AM_ManagedObject. A read failure is
	 * logged and then rethrown, so callers abort instead of working on an empty list.
	 */
	private static List<Integer> getChildResourceIds(int parentResourceId, String childMonitorType) throws Exception
	{
		List<Integer> children = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT PC.CHILDID FROM AM_PARENTCHILDMAPPER PC, AM_ManagedObject MO "
					+"WHERE MO.RESOURCEID=PC.CHILDID AND PC.PARENTID=? AND MO.TYPE=?");
			ps.setInt(1, parentResourceId);
			ps.setString(2, childMonitorType);
			rs = ps.executeQuery();
			while(rs.next()) {
				children.add(rs.getInt(1));
			}
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: getChildResourceIds : problem while reading the "
					+childMonitorType+" monitors under the resourceid "+parentResourceId+", error : "+e.getMessage(),e);
			throw e;
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return children;
	}


	/**
	 * Gives the parent's poll interval to its children of one type and, if a second type is named,
	 * to their children of that type. It returns false when the parent has no AM_ScriptArgs row or
	 * a write fails, and true otherwise, even when no row changed.
	 */
	public static boolean propagatePollIntervalToChildMonitors(int parentResourceId, String childMonitorType, String secondLevelChildMonitorType)
	{
		PreparedStatement read = null;
		ResultSet rs = null;
		try {
			read = AMConnectionPool.getPreparedStatement("SELECT pollinterval FROM AM_ScriptArgs WHERE resourceid = ?");
			read.setInt(1, parentResourceId);
			rs = read.executeQuery();
			if(!rs.next()) {
				AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: propagatePollIntervalToChildMonitors : the resourceid "+parentResourceId+" has no poll interval of its own");
				return false;
			}
			// Under JDBC, getInt reads a SQL NULL as 0, so a parent row with no interval spreads
			// 0.
			int pollInterval = rs.getInt(1);
			// The parent id goes into the text as an int. The single ? stays open for the child
			// type, which setPollInterval binds after embedding this query as a subquery.
			String childIDQuery = "SELECT PC.CHILDID FROM AM_PARENTCHILDMAPPER PC, AM_ManagedObject MO WHERE MO.RESOURCEID=PC.CHILDID AND PC.PARENTID="+parentResourceId+" AND MO.TYPE=?";
			setPollInterval(parentResourceId, pollInterval, childIDQuery, new String[]{childMonitorType});
			// A null or blank second-level type skips the grandchild write. Both levels receive
			// the same interval read above.
			if(secondLevelChildMonitorType != null && !secondLevelChildMonitorType.trim().isEmpty())
			{
				// Parameters follow the order of the placeholders: grandchild type first, then child type
				String secondLevelChildIDQuery = "SELECT GC.CHILDID FROM AM_PARENTCHILDMAPPER GC, AM_ManagedObject GCMO WHERE GCMO.RESOURCEID=GC.CHILDID AND GCMO.TYPE=? AND GC.PARENTID IN ("+childIDQuery+")";
				setPollInterval(parentResourceId, pollInterval, secondLevelChildIDQuery, new String[]{secondLevelChildMonitorType,childMonitorType});
			}
			return true;
		}catch(Exception e) {
			AMLog.logOracleMonitorError("OracleUpdateMonitorUtil :: propagatePollIntervalToChildMonitors : problem while updating the monitors under the resourceid "+parentResourceId+", error : "+e.getMessage(),e);
			return false;
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,read);
		}
	}

	/**
	 * resourceIds is a SQL subquery whose ? marks are bound from monitorTypes in order. The same
	 * array binds both the UPDATE and the audit read in childMonitorsToChange. Only rows whose
	 * interval is NULL or different are updated, so the count reflects real changes. Exceptions
	 * reach the caller.
	 */
	private static void setPollInterval(int parentResourceId, int pollInterval, String resourceIds, String[] monitorTypes) throws Exception
	{
		if(monitorTypes.length > TYPES_UPPER_LIMIT) {
			AMLog.warning("OracleUpdateMonitorUtil :: setPollInterval : "+monitorTypes.length+" monitor types is more than one write takes, so nothing is written.");
			return;
		}
		PreparedStatement write = null;
		try{
			String query = "UPDATE AM_ScriptArgs SET pollinterval="+pollInterval+" WHERE resourceid IN ("+resourceIds+") AND (pollinterval IS NULL OR pollinterval <> "+pollInterval+")";
			write = AMConnectionPool.getPreparedStatement(query);
			for(int at=0; at<monitorTypes.length; at++){
				write.setString(at+1, monitorTypes[at]);
			}
			// Read the monitors that will change before the update makes them equal
			String changed = childMonitorsToChange(resourceIds, monitorTypes, pollInterval);
			int updated = write.executeUpdate();
			String[] dataTypes = new String[monitorTypes.length];
			Arrays.fill(dataTypes,"string");
			// The query is recorded even when no local row changed. Its parameters are the monitor
			// types, all typed as string, matching the ? marks in the subquery.
			EnterpriseUtil.addUpdateQueryToFile(query, monitorTypes, dataTypes);
			// For the grandchild call monitorTypes[0] is the grandchild type, so the log names the
			// level that was written.
			AMLog.logOracleMonitorInfo("OracleUpdateMonitorUtil :: setPollInterval : poll interval "+pollInterval+" given to "+updated+" "+monitorTypes[0]+" monitor(s) under the resourceid "+parentResourceId);
			// The audit entry is written against the parent and carries the comma-joined list of
			// changed monitors as its single argument.
			if(updated > 0 && !changed.isEmpty()) {
				new AuditUtil().addChangestoAudit(182, parentResourceId, "am.auditlog.operation.update.pollinterval.child_Monitors", new String[] {changed}, System.currentTimeMillis());
			}
		}finally{
			AMConnectionPool.closePreparedStatement(write);
		}
	}

	/**
	 * Uses the same id subquery and the same interval condition as the UPDATE, so it lists exactly
	 * the rows that update will change, formatted as "name (TYPE, id)" joined by ", ". A monitor
	 * with no AM_ScriptArgs row is not listed, matching the UPDATE, which cannot touch it. On a
	 * read error it returns whatever was gathered so far.
	 */
	private static String childMonitorsToChange(String resourceIds, String[] monitorTypes, int pollInterval)
	{
		PreparedStatement read = null;
		ResultSet rs = null;
		StringBuilder changed = new StringBuilder();
		try {
			read = AMConnectionPool.getPreparedStatement("SELECT TYPE,RESOURCEID,DISPLAYNAME FROM AM_ManagedObject"
					+" WHERE RESOURCEID IN ("+resourceIds+") AND RESOURCEID IN (SELECT resourceid FROM AM_ScriptArgs WHERE pollinterval IS NULL OR pollinterval <> "+pollInterval+")");
			for(int at=0; at<monitorTypes.length; at++){
				read.setString(at+1, monitorTypes[at]);
			}
			rs = AMConnectionPool.executeQuery(read);
			while(rs.next()) {
				changed.append(changed.length()>0 ? ", " : "")
				       .append(rs.getString("DISPLAYNAME")).append(" (").append(rs.getString("TYPE"))
				       .append(", ").append(rs.getInt("RESOURCEID")).append(")");
			}
		}catch(Exception e) {
			AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: childMonitorsToChange : could not read the child monitors for the audit log, error : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,read);
		}
		return changed.toString();
	}

	/**
	 * Writes one audit entry against the parent naming each given child as "name (TYPE, id)". A
	 * null or empty list writes nothing. Failures are logged at debug level only, so they never
	 * change the propagation result.
	 */
	private static void auditChildArgsChange(int parentResourceId, List<Integer> childResourceIds)
	{
		if(childResourceIds == null || childResourceIds.isEmpty()) {
			return;
		}
		PreparedStatement read = null;
		ResultSet rs = null;
		try {
			String idList = childResourceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
			// The id list comes from Integer values, so it contains only digits and commas.
			read = AMConnectionPool.getPreparedStatement("SELECT TYPE,RESOURCEID,DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN ("+idList+")");
			rs = AMConnectionPool.executeQuery(read);
			StringBuilder changed = new StringBuilder();
			while(rs.next()) {
				changed.append(changed.length()>0 ? ", " : "")
				       .append(rs.getString("DISPLAYNAME")).append(" (").append(rs.getString("TYPE"))
				       .append(", ").append(rs.getInt("RESOURCEID")).append(")");
			}
			if(changed.length() > 0) {
				new AuditUtil().addChangestoAudit(182, parentResourceId, "am.auditlog.operation.update.sharedargs.child_Monitors", new String[] {changed.toString()}, System.currentTimeMillis());
			}
		}catch(Exception e) {
			AMLog.logOracleMonitorDebug("OracleUpdateMonitorUtil :: auditChildArgsChange : could not record the change in the audit log, error : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,read);
		}
	}
}
