/*
 * Builds SQL for a named query against tables partitioned over a time range. The partition handler
 * maps the lookup info and the two time bounds to table names. With one table, its name is written
 * into the parameter array at tableNameIdx and the query is formatted directly. With several
 * tables, each one is formatted in turn, wrapped in parentheses, joined by UNION ALL and passed as
 * the only parameter of the "<name>.union" query. On MSSQL an ORDER BY clause is removed from each
 * part first.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionHandler;

import java.util.regex.Pattern;

public class APMInsightQueryConstructor {

	private final String lookupInfo;
	/**
	 * Its first and second elements are passed to the partition handler as the range bounds.
	 */
	private final Long[] time;

	public APMInsightQueryConstructor(String lookupInfo, Long[] time) {
		this.lookupInfo = lookupInfo;
		this.time = time;
	}

	public String constructQuery(String queryName, PartitionContext context, Object[] queryParams) throws Exception{
		return constructQuery(queryName, context, queryParams, 0, null);
	}

	public String constructQuery(String queryName, PartitionContext context, Object[] queryParams, int tableNameIdx) throws Exception{
		return constructQuery(queryName, context, queryParams, tableNameIdx, null);
	}

	public String constructQuery(String queryName, PartitionContext context, Object[] queryParams, Object[] unionQueryParams) throws Exception{
		return constructQuery(queryName, context, queryParams, 0, unionQueryParams);
	}

	public String constructQuery(String queryName, PartitionContext context, Object[] queryParams, int tableNameIdx, Object[] unionQueryParams) throws Exception{
		String[] tableNames = PartitionHandler.getInstance().getTables(lookupInfo, time[0], time[1] , context);
		return constructQuery(queryName, tableNames, queryParams, tableNameIdx, unionQueryParams);
	}

	public String constructQuery(String queryName, String[] tableNames, Object[] queryParams, int tableNameIdx, Object[] unionQueryParams) throws Exception{
		String query = null;
		// An empty table array goes to the else branch and throws at tableNames[0].
		if(tableNames.length > 1){
			query = UnionQueryConstructor.constructUnionQuery(queryName, tableNames, queryParams, tableNameIdx, unionQueryParams);
		}
		else{
			// Overwrites the slot at tableNameIdx in the caller's array.
			queryParams[tableNameIdx] = tableNames[0];
			query = SQLQueryAPI.getSQLString(queryName, queryParams);
		}
		return query;
	}


	static class UnionQueryConstructor{
		private final String queryName;
		private final String[] unionTables;
		private final Object[] queryParams;
		private final Object[] unionQueryParams;

		public UnionQueryConstructor(String queryName, String[] unionTables, Object[] queryParams, Object[] unionQueryParams) {
			this.queryName = queryName;
			this.unionTables = unionTables;
			this.queryParams = queryParams;
			// A null union array is replaced by a one-slot array, which is enough for the single
			// sub-query parameter.
			this.unionQueryParams = unionQueryParams == null ? new Object[1] : unionQueryParams;
		}

		public String getUnionQuery() throws Exception{
			return getUnionQuery(0);
		}

		public String getUnionQuery(int tableNameIdx) throws Exception{
			StringBuilder subQuery = new StringBuilder();
			for(int i=0; i<unionTables.length ;i++){
				subQuery.append("(");
				// The same parameter array is reused on every pass, so after the loop it holds the
				// last table name.
				queryParams[tableNameIdx] = unionTables[i];
				QueryEnvironment.DBType dbType = SQLQueryAPI.getQueryEnvironment().getDBType();
				String query = SQLQueryAPI.getSQLString(queryName, queryParams);
					if(dbType.equals(QueryEnvironment.DBType.MSSQL)){
						subQuery.append(getPrunedMSSQLQuery(query));
					}
				else{
					subQuery.append(query);
				}
				subQuery.append(")");
				if(i< unionTables.length - 1){
					// No spaces are added; the parentheses separate the parts, e.g. (q1)UNION
					// ALL(q2).
					subQuery.append("UNION ALL");
				}
			}
			String unionQueryName = queryName+".union";
			unionQueryParams[0] = subQuery.toString(); //Union query should have only one param(the sub query)
			return SQLQueryAPI.getSQLString(unionQueryName, unionQueryParams);
		}

		public static String constructUnionQuery(String queryName, String[] unionTables, Object[] queryParams, int tableNameIdx, Object[] unionQueryParams) throws Exception{
			UnionQueryConstructor uqc = new UnionQueryConstructor(queryName, unionTables, queryParams, unionQueryParams);
			return uqc.getUnionQuery(tableNameIdx);
		}

		private String getPrunedMSSQLQuery(String sql){
			// ".*" is greedy and does not cross line breaks, so only the first match is removed,
			// from "order by" to the last non-space character on that line; e.g. "select a from t
			// order by a desc" becomes "select a from t ".
			String regex = "(order[\\s]*by[\\s]*.*(ASC|DESC)?[^\\s])" ;
			String changedSql = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(sql).replaceFirst("");
			return changedSql;
		}
	}

}
