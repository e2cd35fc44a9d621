/*
 * Builds database-specific SQL fragments and runs common queries for MySQL, MSSQL and PostgreSQL,
 * choosing the dialect from a server type read when the class loads. The static initializer reads
 * am.dbserver.type from a properties file and loads a bundle of named queries. getDBQuery resolves
 * names from that bundle, so the execute methods accept either a key or raw SQL. The encode,
 * decode, limit, concat and quoting helpers all branch on that one shared type, and quoteLiteral
 * is their common path for turning values into string literals. Many query helpers pass SQL to
 * AMConnectionPool, catch and print failures, and return null, 0, -1, false or an empty collection
 * instead of throwing.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Vector;

public class DBQueryUtil {
	
	/**
	 * Dialect that nearly every builder branches on. It stays "mysql" unless the server properties
	 * set am.dbserver.type. Methods treat an unrecognised value differently: encode falls to the
	 * MSSQL form, while getTopNValues returns null.
	 */
	private static String dbserver = "mysql";
	
	/**
	 * Named queries loaded by initializeDBQuerySettings. It is null when the first load failed,
	 * and then getDBQuery hands every key back unchanged.
	 */
	private static PropertyResourceBundle dbQueryList = null;
	
	/**
	 * Overrides dbserver only for the admin-type checks; null means those checks follow dbserver.
	 */
	private static String adminServerDBType = null;
	
	/**
	 * getPrimaryKeyAddedTables returns this very list, so callers add to it, and
	 * addTableDetailsIntoMetracker reports whatever has been added.
	 */
	private static List<String> primaryKeyAddedTables = new ArrayList<String>();
	
	public static int dbMajorVersion = 0;
	
	static{
		// Runs once when the class loads, so dbserver and the query bundle are set before any
		// other static method is used.
		initializeDBQuerySettings();
	}
	
	/**
	 * Can be called again to reload the bundle; dbserver changes only when the property is
	 * present, so dropping it keeps the previous type.
	 */
	public static void initializeDBQuerySettings(){
		FileInputStream fileStreamMySQL = null;
		FileInputStream fileStreamMsSQL = null;
		try {
			Properties serverProperties = getAMServerProperties();
			if(serverProperties.get("am.dbserver.type")!=null){
				dbserver = (String)serverProperties.get("am.dbserver.type");
			}
			// The absolute path of "." ends in a separator and a dot, so dropping two characters
			// gives the working directory, e.g. "/opt/app/bin/." becomes "/opt/app/bin".
			String tempPath = new File(".").getAbsolutePath();
			String nmshome = tempPath.substring(0,tempPath.length()-2);
			
			// Only "mssql" gets its own file; "pgsql" and any other type load the MySQL query
			// file.
			if("mssql".equals(dbserver)){//MSSQL
				File propertyFileMsSQL = new File(nmshome + File.separator +"dbutil"+File.separator+"mssql"+File.separator+"DBQueryParams_MsSQL.properties");// No I18N
				fileStreamMsSQL = new FileInputStream(propertyFileMsSQL); 
				dbQueryList = new PropertyResourceBundle(fileStreamMsSQL);
			}else{//MySQL
				File propertyFileMySQL = new File(nmshome + File.separator +"dbutil"+File.separator+"mysql"+File.separator+"DBQueryParams_MySQL.properties");// No I18N
				fileStreamMySQL = new FileInputStream(propertyFileMySQL); 
				dbQueryList = new PropertyResourceBundle(fileStreamMySQL);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			// Closes whichever stream was opened; at most one of the two is non-null.
			try {
				if (fileStreamMySQL != null) {
					fileStreamMySQL.close();
				}
				if (fileStreamMsSQL != null) {
					fileStreamMsSQL.close();
				}
			} catch (Exception exc) {
			}
		}
		
	}
	
	
	/**
	 * The key is resolved through getDBQuery, so raw SQL with no matching key runs as written.
	 * Returns null when the query fails.
	 */
	public static ResultSet executeQueryStmt(String queryKey) {
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(getDBQuery(queryKey));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rs;
	}
	
	public static ResultSet executeQueryStmt(String queryKey, Object[] replaceableParams){
			ResultSet rs = null;
			// MessageFormat runs outside the try, so a malformed pattern throws
			// IllegalArgumentException to the caller. Stored queries must double any single quote,
			// because MessageFormat treats a single quote as an escape. Number arguments are
			// formatted with grouping, e.g. 12345 becomes "12,345" in an English locale.
			String query  = MessageFormat.format(getDBQuery(queryKey), replaceableParams);
			try {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rs;
		
	}
	/**
	 * Returns the affected row count, or 0 when the statement fails; that 0 looks the same as an
	 * update that matched no rows.
	 */
	public static int executeUpdateStmt(String queryKey){
		int i=0;
		try {
			AMConnectionPool.getInstance();
			i = AMConnectionPool.executeUpdateStmt(getDBQuery(queryKey), false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
		
	}
	
	public static int executeUpdateStmt(String queryKey, Object[] replaceableParams){
		int i=0;
		// Same formatting rules as the parameterised executeQueryStmt; a formatting error is
		// thrown before the try.
		String query  = MessageFormat.format(getDBQuery(queryKey), replaceableParams);
		try {
			AMConnectionPool.getInstance();
			i = AMConnectionPool.executeUpdateStmt(query, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Unlike the execute methods, a formatting failure is caught here, and the bare key is
	 * returned rather than the resolved query.
	 */
	public static  String getDBQuery(String queryKey,Object[] replacableParams){
		String query = queryKey;
		try{
			query  = MessageFormat.format(getDBQuery(queryKey), replacableParams);
			
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return query;
	}
	
	/**
	 * Returns the stored query for the key, or the key itself when the key is absent or the bundle
	 * is null; in the null case the NullPointerException lands in the catch.
	 */
	public static String getDBQuery(String key){
		try {
				// handleGetObject returns null for a missing key, whereas getString would throw
				// MissingResourceException.
				if(dbQueryList.handleGetObject(key) == null){
					return key;
				}
				String queryvalue = dbQueryList.getString(key);
				return queryvalue;
		} catch (Exception ee) {
			return key;
		}
		
	}
	/**
	 * The path is relative to the working directory. A missing file gives an empty Properties,
	 * which leaves dbserver at its default.
	 */
	private static Properties getAMServerProperties(){
		Properties newprops = new Properties();
		try{
			try(FileInputStream propStream = new FileInputStream(new File(".." + File.separator +"conf"+File.separator+ "AMServer.properties"))){
				newprops.load(propStream);
			}
			return newprops;
		}catch(Exception e){
			return newprops;
		}
	}
	/**
	 * Doubles single quotes and wraps the value in them, e.g. O'Brien becomes 'O''Brien'. A null
	 * value throws NullPointerException.
	 */
	private static String quoteLiteral(String value){
		String escaped = value.replace("'", "''");
		// Only MySQL, by default, treats backslash as an escape inside literals, so only there is
		// it doubled too: a\b becomes 'a\\b'.
		if(dbserver.equalsIgnoreCase("mysql")){//No I18N
			escaped = escaped.replace("\\", "\\\\");
		}
		return "'" + escaped + "'";
	}
	
	/**
	 * Returns an SQL expression, with a leading space, that encrypts the value with
	 * Constants.ENCODEKEY. "?" is left unquoted so it stays a bind placeholder; any other value
	 * becomes a quoted literal.
	 */
	public static String encode(String datatoencode){
		String returnVal = null;
		if(!datatoencode.equals("?"))
		 datatoencode = quoteLiteral(datatoencode) ;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " ENCODE("+datatoencode +",'"+Constants.ENCODEKEY+"')" ;//No I18N
		}else if(isPgsql()){
			returnVal = " pgp_sym_encrypt("+datatoencode +",'"+Constants.ENCODEKEY+"')" ;//No I18N
		}else{
			returnVal = " EncryptByPassPhrase('"+Constants.ENCODEKEY+"',"+datatoencode+")";//No I18N
		}
		return returnVal;
	}
	/**
	 * Same as encode(String), but with the given key, which is quoted as a literal as well.
	 */
	public static String encode(String datatoencode,String keystring){
		String returnVal = null;
		if(!datatoencode.equals("?"))
			 datatoencode = quoteLiteral(datatoencode) ;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " ENCODE("+datatoencode +","+quoteLiteral(keystring)+")" ;//No I18N
		}else if(isPgsql()){
			returnVal = " pgp_sym_encrypt("+datatoencode +","+quoteLiteral(keystring)+")" ;//No I18N
		}else{
			returnVal = " EncryptByPassPhrase("+quoteLiteral(keystring)+","+datatoencode+")";//No I18N
		}
		return returnVal;
	}
	
	/**
	 * ciphertext is inserted as written, so it is normally a column name or an expression, not a
	 * value.
	 */
	public static String decode(String ciphertext){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " DECODE("+ciphertext+",'"+Constants.ENCODEKEY+"')";//No I18N
		}else if(isPgsql()){
			returnVal = " pgp_sym_decrypt(CAST("+ciphertext+" AS bytea),'"+Constants.ENCODEKEY+"')";//No I18N
		}else{
			// The MSSQL result is converted to varchar(250), so decrypted text is limited to that
			// length; decodeToString uses nvarchar(max) instead.
			returnVal = "convert(varchar(250),DecryptByPassPhrase('"+Constants.ENCODEKEY+"',"+ciphertext+"))";//No I18N
		}
		return returnVal;
	}
	/**
	 * The key is the first argument here, unlike decode(String). The key is quoted, and the
	 * ciphertext is inserted as written.
	 */
	public static String decode(String keystring, String ciphertext){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " DECODE("+ciphertext+","+quoteLiteral(keystring)+")";//No I18N
		}else if(isPgsql()){
			returnVal = " pgp_sym_decrypt(CAST("+ciphertext+" AS bytea),"+quoteLiteral(keystring)+")";//No I18N
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase("+quoteLiteral(keystring)+","+ciphertext+"))";//No I18N
		}
		return returnVal;
	}
	
	/**
	 * Neither argument is quoted, so callers pass "?" placeholders or ready literals. For MSSQL
	 * the key comes first in the generated call, which shifts placeholder positions (see
	 * insertOrUpdateDBPoll).
	 */
	public static String AES_ENCRYPT(String datatoencrypt,String encryptionKey){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " AES_ENCRYPT("+datatoencrypt +"," + encryptionKey +")";//No I18N
		}else if(isPgsql()){
			returnVal = " pgp_sym_encrypt("+datatoencrypt +"," + encryptionKey +")";//No I18N
		}else{
			returnVal = "EncryptByPassPhrase("+encryptionKey+","+datatoencrypt+")";//No I18N
		}
		return returnVal;
	}
	/**
	 * Same argument handling as AES_ENCRYPT; PostgreSQL casts the column to bytea before
	 * decrypting.
	 */
	public static String AES_DECRYPT(String ciphertext,String keystring){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " AES_DECRYPT("+ciphertext+","+keystring+")";//No I18N
		}else if(isPgsql()){
			returnVal = " pgp_sym_decrypt(CAST("+ciphertext+" AS bytea),"+keystring+")";//No I18N
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase("+keystring+","+ciphertext+"))";//No I18N
		}
		return returnVal;
	}
	
	public static String getTopNValues(String query, int limit){
		return getTopNValues(query, limit+"");
	}
	
	/**
	 * For MSSQL the query must begin with "Select " (7 characters). If it contains "distinct" in
	 * any case, it must instead begin with "Select Distinct" (15 characters). That prefix is cut
	 * off and rebuilt with TOP, e.g. "SELECT NAME FROM T" with 5 gives "Select TOP 5 NAME FROM T".
	 * Returns null for any type other than the three.
	 */
	public static String getTopNValues(String query, String limit){
		String returnVal = null;
		query.trim();
		if(dbserver.equalsIgnoreCase("mysql") || isPgsql()){
			returnVal = query +" LIMIT "+ limit;//No I18N
		}else if(dbserver.equalsIgnoreCase("mssql")){
			if(query.toLowerCase().contains("distinct")){
				returnVal = "Select Distinct TOP "+limit+" "+query.substring(15);//No I18N
			}else{
				returnVal = "Select TOP "+limit+" "+query.substring(7);//No I18N
			}
		}
		return returnVal;
	}
	
	
	/**
	 * topLimit is the number of rows to skip and botLimit the number to return. Values 20 and 10
	 * give "LIMIT 20,10" on MySQL and "LIMIT 10 OFFSET 20" on PostgreSQL, i.e. rows 21 to 30.
	 * Returns null for other types.
	 */
	public static String getInBetweenValues(String query, int topLimit,int botLimit, String colName){
		String returnVal = null;
		int orderIndex = -1;
		int whereIndex = -1;
		
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = query +" LIMIT "+ topLimit +","+botLimit;//No I18N
		}else if(isPgsql()){
			returnVal = query +" LIMIT "+ botLimit +" OFFSET "+topLimit;//No I18N
		}else if(dbserver.equalsIgnoreCase("mssql")){
			// ORDER is searched for in three fixed casings only. The outer MSSQL query keeps the
			// text before it and appends an "and" condition, so the query needs a WHERE clause
			// already. Skipped rows are excluded with NOT IN over a TOP topLimit subquery on
			// colName.
			if(query.indexOf("ORDER") != -1){//No I18N
				orderIndex = query.indexOf("ORDER");//No I18N
			}else if(query.indexOf("order") != -1){//No I18N
				orderIndex = query.indexOf("order");//No I18N
			}else if(query.indexOf("Order") != -1){//No I18N
				orderIndex = query.indexOf("Order");//No I18N
			}
			if(orderIndex != -1){
				returnVal = "Select TOP "+botLimit+" "+query.substring(7,orderIndex) +" and "+colName+" NOT IN ( select TOP "+topLimit+colName+query.substring(8)+")";//No I18N
			}else{
				returnVal = "Select TOP "+botLimit+" "+query.substring(7) +" and "+colName+" NOT IN ( select TOP "+topLimit+colName+query.substring(8)+")";//No I18N
			}
		}
		return returnVal;
	}
	/**
	 * "?" stays a placeholder. MySQL and PostgreSQL MD5 return a hex string, while MSSQL hashbytes
	 * returns binary, so the result type differs between servers.
	 */
	public static String MD5(String datatoencrypt){
		String returnVal = null;
		if(!datatoencrypt.equals("?"))
		 datatoencrypt = quoteLiteral(datatoencrypt) ;
		if(dbserver.equalsIgnoreCase("mysql") || isPgsql()){
			returnVal = " MD5("+datatoencrypt +")" ;//No I18N
		}else{
			returnVal = "hashbytes('MD5',"+datatoencrypt+")";//No I18N
		}
		return returnVal;
	}
	
	/**
	 * Arguments are inserted as written, as columns or already-quoted literals. ["a","b"] gives
	 * "concat(a,b)" on MySQL and PostgreSQL and "a+b" on MSSQL; any other type gives an empty
	 * string.
	 */
	public static String concat(String concatargs[]){
		StringBuffer concatString = new StringBuffer();
		if(dbserver.equalsIgnoreCase("mysql") || isPgsql()){
			concatString.append("concat(");
			for(int i=0; i< concatargs.length ; i++){
				concatString.append(concatargs[i]);
				if(i< concatargs.length-1)
					concatString.append(",");
			}
			concatString.append(")");
			
		}
		else if(dbserver.equalsIgnoreCase("mssql")){
			for(int i=0; i< concatargs.length ; i++){
				concatString.append(concatargs[i]);
				if(i< concatargs.length-1)
					concatString.append("+");
			}
		}
		return concatString.toString();
	
	}
	
	public static String getDBType(){//No i18N
		return dbserver;
	}
	
	/**
	 * Next id is max(column)+1, e.g. a max of 41 gives 42. Returns -1 when the query fails or
	 * returns no row.
	 */
	public static int getIncrementedID(String columnName,String tablename){
		int tableid = -1;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try{
			String qry = "select max("+columnName+")+1 as tableid from "+tablename;//No i18N
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				String val = rs.getString(1);
				// An empty table makes max() NULL; a null value or the text "NULL" both give 1.
				if( (val!=null) && !(val.equals("NULL")) ){
					tableid = Integer.parseInt(val);
				}else{
					tableid = 1;
				}
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}
	
	
	/**
	 * Returns an expression for the hour of ARCHIVEDTIME, a millisecond epoch divided by 1000 to
	 * get seconds. The MySQL form uses '%k', giving 0 to 23 without padding, in the session time
	 * zone.
	 */
	public static String getHourForDifferentBackend(){
		String toreturn = "";
		try{
			toreturn = "DATE_FORMAT(from_unixtime(ARCHIVEDTIME/1000),'%k')";//No i18N                                    
			if("mssql".equals(DBQueryUtil.getDBType())){//NO I18N
				// The epoch is rendered in the JVM's default time zone, so DATEADD lands on local
				// time. At UTC+5:30 the base is "1970-1-1 5:30:0", and 0 seconds gives hour 5.
				Calendar ucal = Calendar.getInstance();
				ucal.setTimeInMillis(0);
				String unixStartTime = ucal.get(Calendar.YEAR) +"-"+(ucal.get(Calendar.MONTH)+1)+"-"+ucal.get(Calendar.DAY_OF_MONTH)+" "+ ucal.get(Calendar.HOUR_OF_DAY) +":"+ucal.get(Calendar.MINUTE) +":"+ ucal.get(Calendar.SECOND);//NO i18N
				toreturn = "DATEPART(hh,DATEADD(ss, ARCHIVEDTIME/1000, '"+unixStartTime+"'))";//NO i18N  
			}else if(isPgsql()){
				// to_timestamp returns a timestamp with time zone, so the hour is taken in the
				// session's time zone.
				toreturn = "CAST(EXTRACT(HOUR FROM to_timestamp(ARCHIVEDTIME/1000)) AS INTEGER)";//NO i18N
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}

	/**
	 * Same quoting as encode(String), with a PostgreSQL form that accepts a byte-bound parameter
	 * and an MSSQL form converted to varbinary.
	 */
	public static String encodeToVarBinary(String datatoencode) {
		String returnVal = null;
		if(!datatoencode.equals("?")) {
		 datatoencode = quoteLiteral(datatoencode) ;
		}
		 
		if(dbserver.equalsIgnoreCase("mysql")) {//No I18N
			returnVal = " ENCODE("+datatoencode +",'"+Constants.ENCODEKEY+"')" ;//No I18N
		}
		else if(isPgsql()) {
			// a parameter is bound as bytes (setBytes): its text is what is encrypted
			returnVal = " pgp_sym_encrypt("+(datatoencode.equals("?") ? "convert_from(?,'UTF8')" : datatoencode) +",'"+Constants.ENCODEKEY+"')" ;//No I18N
		}
		else {
			returnVal = " convert(varbinary, EncryptByPassPhrase('" + Constants.ENCODEKEY + "'," + datatoencode + "))";//No I18N
		}
		return returnVal;
	}

	public static boolean isMysql(){
		return "mysql".equalsIgnoreCase(dbserver);//No I18N
	}
	
	public static boolean isMssql(){
		return "mssql".equalsIgnoreCase(dbserver);//No I18N
	}
	
	public static boolean isPgsql(){
		return "pgsql".equalsIgnoreCase(dbserver);//No I18N
	}
	
	/**
	 * The jTDS driver has no setNString; only the Microsoft driver binds NVARCHAR parameters.
	 */
	public static boolean isMssqlNoNVarcharSupport(){
		return isMssql() && !Constants.useMSJdbcDriver;
	}
	
	/**
	 * Falls back to this server's type until setAdminServerDBType stores one; storing null
	 * restores the fallback.
	 */
	public static String getAdminDBType(){
		return (adminServerDBType != null) ? adminServerDBType : dbserver;
	}
	
	public static void setAdminServerDBType(String dbType){
		adminServerDBType = dbType;
	}
	
	public static boolean isAdminMysql(){
		return "mysql".equalsIgnoreCase(getAdminDBType());//No I18N
	}
	
	public static boolean isAdminPgsql(){
		return "pgsql".equalsIgnoreCase(getAdminDBType());//No I18N
	}
	
	/**
	 * MySQL quotes identifiers with backticks and the others with double quotes:
	 * escapeDBColumn("NAME") gives `NAME` or "NAME".
	 */
	public static String getSpecialCharToAppend(){
		return isMysql() ? "`" : "\"";//No I18N
	}
	
	public static String escapeDBColumn(String column){
		return getSpecialCharToAppend() + column + getSpecialCharToAppend();
	}
	
	public static String escapeColumn(String column){
		return escapeDBColumn(column);
	}
	
	public static String escapeColumn(String column, String attributeId){
		return escapeDBColumn(column);
	}
	
	/**
	 * Picks the quote for the given type, or for this server's type when adminDBType is null; any
	 * type other than mysql gets double quotes.
	 */
	public static String escapeDBColumnByAdminDBType(String column, String adminDBType){
		String splChar = "mysql".equalsIgnoreCase(adminDBType != null ? adminDBType : dbserver) ? "`" : "\"";//No I18N
		return splChar + column + splChar;
	}
	
	/**
	 * Escapes a value that the caller puts between single quotes.
	 */
	public static String addEscapeSequence(String value){
		// Reuses quoteLiteral and strips its outer quotes, e.g. it's becomes it''s, so the same
		// escaping rules apply as for the literals built here.
		String escaped = quoteLiteral(value);
		return escaped.substring(1, escaped.length() - 1);
	}
	
	/**
	 * MySQL's CAST accepts CHAR but not VARCHAR; MSSQL gets a fixed length of 50.
	 */
	public static String castasVarchar(String column){
		return isMssql() ? "CAST(" + column + " AS VARCHAR(50))" : isPgsql() ? "CAST(" + column + " AS VARCHAR)" : "CAST(" + column + " AS CHAR)";//No I18N
	}
	
	/**
	 * @param datatoencode the value, "?" or (isColumn) a column or SQL expression taken as it is
	 * @param dbType the database the SQL is meant for; null is the one of this server
	 */
	public static String encode(String datatoencode, String keystring, String dbType, boolean isColumn){
		return encode(datatoencode, keystring, dbType, isColumn, null);
	}
	
	/**
	 * Quoting happens before the optional cast, so CAST wraps the literal. "5" with VARCHAR(10) on
	 * PostgreSQL gives pgp_sym_encrypt(CAST('5' AS VARCHAR(10)) followed by the quoted key. When
	 * isColumn is true the text is never quoted. Any type other than mysql or pgsql gets the MSSQL
	 * form.
	 */
	public static String encode(String datatoencode, String keystring, String dbType, boolean isColumn, String dataType){
		String type = (dbType != null) ? dbType : dbserver;
		if(!isColumn && !datatoencode.equals("?")){
			datatoencode = quoteLiteral(datatoencode);
		}
		if(dataType != null && dataType.trim().length() > 0){
			datatoencode = "CAST(" + datatoencode + " AS " + dataType + ")";//No I18N
		}
		if(type.equalsIgnoreCase("mysql")){
			return " ENCODE(" + datatoencode + "," + quoteLiteral(keystring) + ")";//No I18N
		}else if(type.equalsIgnoreCase("pgsql")){
			return " pgp_sym_encrypt(" + datatoencode + "," + quoteLiteral(keystring) + ")";//No I18N
		}
		return " EncryptByPassPhrase(" + quoteLiteral(keystring) + "," + datatoencode + ")";//No I18N
	}
	
	public static String encodetoBytes(String datatoencode){
		return encodeToVarBinary(datatoencode);
	}
	
	/**
	 * @param isColumn true re-encodes the column in place
	 */
	public static String encodetoBytes(String datatoencode, boolean isColumn){
		// A column is encoded with the shared key through the five-argument encode. On MSSQL it is
		// also converted to varbinary, matching encodeToVarBinary.
		if(!isColumn){
			return encodeToVarBinary(datatoencode);
		}
		String returnVal = encode(datatoencode, Constants.ENCODEKEY, null, true);
		return isMssql() ? " convert(varbinary, " + returnVal.trim() + ")" : returnVal;//No I18N
	}
	
	public static String decodeBytes(String ciphertext){
		return decode(ciphertext);
	}
	
	/**
	 * MySQL's DECODE returns a binary string, hence the CAST to CHAR. MSSQL uses nvarchar(max), so
	 * unlike decode there is no 250-character limit. PostgreSQL's pgp_sym_decrypt already returns
	 * text, so decode is used as it is.
	 */
	public static String decodeToString(String ciphertext){
		if(isMysql()){
			return " CAST(DECODE(" + ciphertext + ",'" + Constants.ENCODEKEY + "') AS CHAR)";//No I18N
		}else if(isMssql()){
			return " convert(nvarchar(max),DecryptByPassPhrase('" + Constants.ENCODEKEY + "'," + ciphertext + "))";//No I18N
		}
		return decode(ciphertext);
	}
	
	/**
	 * A blank dataType falls back to the default form; MySQL ignores dataType and always casts to
	 * CHAR.
	 */
	public static String decodeToString(String ciphertext, String dataType){
		if(dataType == null || dataType.trim().length() == 0){
			return decodeToString(ciphertext);
		}
		if(isMysql()){
			return decodeToString(ciphertext);
		}else if(isMssql()){
			return " convert(" + dataType + ",DecryptByPassPhrase('" + Constants.ENCODEKEY + "'," + ciphertext + "))";//No I18N
		}
		return " CAST(" + decode(ciphertext).trim() + " AS " + dataType + ")";//No I18N
	}
	
	/**
	 * @return " IN (?,?,...) " with one placeholder per value
	 */
	public static String getInPreparedStmt(int count){
		// A count of 3 gives " IN (?,?,?) "; a count of 0 gives " IN () " with no placeholder.
		StringBuilder sb = new StringBuilder(" IN (");//No I18N
		for(int i = 0; i < count; i++){
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(") ").toString();
	}
	
	/**
	 * Binds the ids in list order to the placeholders from startIndex on (as many as getInPreparedStmt
	 * gave for the list).
	 */
	public static void setLongListInPrepStmt(PreparedStatement ps, java.util.List<Long> values, int startIndex) throws SQLException{
		// A null element throws NullPointerException when unboxed for setLong.
		for(int i = 0; i < values.size(); i++){
			ps.setLong(startIndex + i, values.get(i));
		}
	}

	public static String getNotInPreparedStmt(int count){
		return " NOT" + getInPreparedStmt(count);//No I18N
	}
	
	/**
	 * National-character binding is used only on MSSQL with the Microsoft driver; every other case
	 * binds a plain string.
	 */
	public static void setNString(PreparedStatement ps, int index, String value) throws SQLException{
		if(isMssql() && !isMssqlNoNVarcharSupport()){
			ps.setNString(index, value);
		}else{
			ps.setString(index, value);
		}
	}
	
	public static void setCacheValuesInPrepStmt(PreparedStatement ps, String[] values, int startIndex) throws SQLException{
		for(int i = 0; i < values.length; i++){
			ps.setString(startIndex + i, values[i]);
		}
	}
	
	/**
	 * Each value is trimmed and parsed; a non-numeric entry throws NumberFormatException, and
	 * binding stops there.
	 */
	public static void setStringArrayAsLongValuesInPrepStmt(PreparedStatement ps, String[] values, int startIndex) throws SQLException{
		for(int i = 0; i < values.length; i++){
			ps.setLong(startIndex + i, Long.parseLong(values[i].trim()));
		}
	}
	
	/**
	 * Splits the values of a list written out as "a, b, c".
	 */
	public static String[] splitCacheValues(String values){
		// String.split drops trailing empty pieces, so "a,b," gives [a, b]; an empty input gives
		// one empty string.
		String[] toReturn = values.split(",");
		for(int i = 0; i < toReturn.length; i++){
			toReturn[i] = toReturn[i].trim();
		}
		return toReturn;
	}
	
	/**
	 * @return "column in ('a','b')"; an empty list gives "column in (' ')"
	 */
	public static String getConditionWithQuotes(String column, ArrayList<String> values){
		// Each value goes through quoteLiteral, so quotes inside values are doubled; a null
		// element becomes the literal 'null'.
		StringBuilder sb = new StringBuilder(column + " in (");//No I18N
		if(values == null || values.isEmpty()){
			// The single-space literal keeps the SQL valid, and it matches only a value that is
			// exactly one space.
			return sb.append("' ')").toString();
		}
		for(int i = 0; i < values.size(); i++){
			sb.append(i == 0 ? "" : ",").append(quoteLiteral(String.valueOf(values.get(i))));
		}
		return sb.append(")").toString();
	}
	
	/**
	 * @return "column in (1,2)"; an empty list gives "column in (-1)"
	 */
	public static String getConditionLong(String column, ArrayList values){
		// Each value is parsed as a long, so only numbers reach the SQL; a non-numeric entry
		// throws NumberFormatException.
		StringBuilder sb = new StringBuilder(column + " in (");//No I18N
		if(values == null || values.isEmpty()){
			// -1 keeps the IN list valid and matches only rows whose value is -1.
			return sb.append("-1)").toString();
		}
		for(int i = 0; i < values.size(); i++){
			sb.append(i == 0 ? "" : ",").append(Long.parseLong(String.valueOf(values.get(i)).trim()));
		}
		return sb.append(")").toString();
	}
	
	/**
	 * @param isAscending the order of orderColumn, when the query has no ORDER BY of its own (MSSQL needs one)
	 */
	public static String addLimit(String query, int offset, int limit, String orderColumn, boolean isAscending){
		// With offset 20 and limit 10, MySQL gets "LIMIT 20,10" and PostgreSQL gets "LIMIT 10
		// OFFSET 20".
		if(isMysql()){
			return query + " LIMIT " + offset + "," + limit;//No I18N
		}else if(isPgsql()){
			return query + " LIMIT " + limit + " OFFSET " + offset;//No I18N
		}
		StringBuilder sb = new StringBuilder(query);
		// MSSQL's OFFSET ... FETCH requires an ORDER BY. One is added only when the lower-cased
		// query lacks "order by" with a single space and orderColumn is non-empty, so a query with
		// neither gets no ORDER BY.
		if(query.toLowerCase().indexOf("order by") == -1 && orderColumn != null && orderColumn.trim().length() > 0){//No I18N
			sb.append(" ORDER BY ").append(orderColumn).append(isAscending ? " ASC" : " DESC");//No I18N
		}
		return sb.append(" OFFSET ").append(offset).append(" ROWS FETCH NEXT ").append(limit).append(" ROWS ONLY").toString();//No I18N
	}
	
	/**
	 * MySQL uses MODIFY, PostgreSQL uses ALTER COLUMN ... TYPE, and the rest use ALTER COLUMN with
	 * the bare type. Example: T, C, INT gives "ALTER TABLE T MODIFY C INT" on MySQL.
	 */
	public static String getAlterColumnQuery(String tableName, String columnName, String columnType){
		if(isMysql()){
			return "ALTER TABLE " + tableName + " MODIFY " + columnName + " " + columnType;//No I18N
		}else if(isPgsql()){
			return "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " TYPE " + columnType;//No I18N
		}
		return "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " " + columnType;//No I18N
	}
	
	/**
	 * The argument type "4" gets an unbounded text column; every other value gets 1024 characters,
	 * as NVARCHAR on MSSQL.
	 */
	public static String getColumnTypeForArgsTable(String argumentType){
		if("4".equals(argumentType)){
			return isMssql() ? "NVARCHAR(MAX)" : "TEXT";//No I18N
		}
		return isMssql() ? "NVARCHAR(1024)" : "VARCHAR(1024)";//No I18N
	}
	
	/**
	 * Only builds the statement, e.g. columns ["A","B"] give "ADD PRIMARY KEY (A,B)";
	 * addPrimaryKeyConstraint runs the same form from a ready column list.
	 */
	public static String getPrimaryKeyQuery(String tableName, List<String> columns){
		return "ALTER TABLE " + tableName + " ADD PRIMARY KEY (" + String.join(",", columns) + ")";//No I18N
	}
	
	public static void addPrimaryKeyConstraint(String tableName, String columns) throws SQLException{
		AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ADD PRIMARY KEY (" + columns + ")");//No I18N
	}
	
	/**
	 * Drops the primary key of the table; a table without one is left as it is.
	 */
	public static void dropPrimayKeyConstraint(String tableName) throws SQLException{
		// MySQL drops a primary key without naming it, but the lookup still runs so that a table
		// without a key is left untouched.
		if(isMysql()){
			if(getPrimaryKeyName(tableName) != null){
				AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP PRIMARY KEY");//No I18N
			}
			return;
		}
		// Other servers need the constraint's name, quoted with the dialect's identifier quote.
		String constraintName = getPrimaryKeyName(tableName);
		if(constraintName != null){
			AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP CONSTRAINT " + escapeDBColumn(constraintName));//No I18N
		}
	}
	
	/**
	 * Limits the lookup to the current database or schema. MSSQL gets no filter, so same-named
	 * tables in other schemas also match.
	 */
	private static String getPrimaryKeySchemaCondition(){
		return isMysql() ? " AND TABLE_SCHEMA=database()" : isPgsql() ? " AND TABLE_SCHEMA=current_schema()" : "";//No I18N
	}
	
	/**
	 * Table names match case-insensitively. Returns the first constraint found, or null on no
	 * match or on any error.
	 */
	private static String getPrimaryKeyName(String tableName){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT CONSTRAINT_NAME FROM information_schema.table_constraints WHERE CONSTRAINT_TYPE='PRIMARY KEY' AND lower(TABLE_NAME)=lower(?)" + getPrimaryKeySchemaCondition());//No I18N
			ps.setString(1, tableName);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}
	
	/**
	 * @return the given tables that have a primary key, each mapped to 1
	 */
	public static HashMap<String, Integer> getTablenameWithPrimarykeyValuesMap(ArrayList<String> tableNames){
		HashMap<String, Integer> toReturn = new HashMap<String, Integer>();
		// Constraint rows are matched in lower case through this map, so result keys keep the
		// caller's spelling. Two inputs that differ only in case keep just the later one.
		HashMap<String, String> lowerCaseNames = new HashMap<String, String>();
		for(String tableName : tableNames){
			lowerCaseNames.put(tableName.toLowerCase(), tableName);
		}
		ResultSet rs = null;
		try{
			// Reads every primary-key constraint in scope with one query, instead of one lookup
			// per table.
			rs = AMConnectionPool.executeQueryStmt("SELECT TABLE_NAME FROM information_schema.table_constraints WHERE CONSTRAINT_TYPE='PRIMARY KEY'" + getPrimaryKeySchemaCondition());//No I18N
			while(rs.next()){
				String tableName = lowerCaseNames.get(rs.getString(1).toLowerCase());
				if(tableName != null){
					toReturn.put(tableName, 1);
				}
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	public static List<String> getPrimaryKeyAddedTables(){
		return primaryKeyAddedTables;
	}
	
	public static void addTableDetailsIntoMetracker(){
		// Reports the tables as one comma-joined string under a fixed key through TrackerUtil.
		TrackerUtil.insertOrUpdateDataforMetrack("DBSchemaPrimaryKeyUpdatedTables", String.join(",", primaryKeyAddedTables));//No I18N
	}
	
	/**
	 * The default value is always quoted as a string literal. MSSQL needs a named constraint, e.g.
	 * table T and column C give DF_T_C.
	 */
	public static void addDefaultConstraint(String tableName, String columnName, String defaultValue) throws SQLException{
		if(isMssql()){
			AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ADD CONSTRAINT DF_" + tableName + "_" + columnName + " DEFAULT " + quoteLiteral(defaultValue) + " FOR " + columnName);//No I18N
		}else{
			AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " SET DEFAULT " + quoteLiteral(defaultValue));//No I18N
		}
	}
	
	/**
	 * Creates one index per entry (a column, or columns separated by commas), named
	 * tableName + position + "_ndx". An index that fails is logged and the next one is created.
	 */
	public static void createIndex(String tableName, ArrayList indexList){
		// A null list creates nothing. Example: table T with ["A", "B,C"] creates T0_ndx on (A)
		// and T1_ndx on (B,C).
		if(indexList == null){
			return;
		}
		for(int i = 0; i < indexList.size(); i++){
			try{
				AMConnectionPool.executeUpdateStmt("CREATE INDEX " + tableName + i + "_ndx ON " + tableName + " (" + indexList.get(i) + ")");//No I18N
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Blank criteria use the two-argument form. Otherwise the long result is narrowed to int,
	 * which wraps for values above Integer.MAX_VALUE.
	 */
	public static int getIncrementedID(String columnName, String tablename, String criteria){
		if(criteria == null || criteria.trim().length() == 0){
			return getIncrementedID(columnName, tablename);
		}
		return (int)getIncrementedLongID(columnName, tablename, criteria);
	}
	
	/**
	 * Takes the table first and the column second, the reverse of the other id methods.
	 */
	public static long getLongIncrementedID(String tablename, String columnName){
		return getIncrementedLongID(columnName, tablename, null);
	}
	
	private static long getIncrementedLongID(String columnName, String tablename, String criteria){
		long tableid = -1;
		ResultSet rs = null;
		try{
			// criteria is appended as a raw WHERE condition, e.g. "TYPE=1" gives "... from T where
			// TYPE=1".
			String qry = "select max(" + columnName + ")+1 as tableid from " + tablename + (criteria != null ? " where " + criteria : "");//No i18N
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				// getLong returns 0 for SQL NULL, so wasNull tells an empty set (giving 1) apart
				// from a real value.
				long val = rs.getLong(1);
				tableid = rs.wasNull() ? 1 : val;
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return tableid;
	}
	
	/**
	 * @return the column labels of the result set, in order
	 */
	public static List<String> getResultSetHeader(ResultSet rs) throws SQLException{
		// Uses labels, so a column aliased with AS appears under its alias.
		List<String> header = new ArrayList<String>();
		java.sql.ResultSetMetaData metaData = rs.getMetaData();
		for(int i = 1; i <= metaData.getColumnCount(); i++){
			header.add(metaData.getColumnLabel(i));
		}
		return header;
	}
	
	/**
	 * Reads the remaining rows of the result set as text: "QueryResponse" (one list of column
	 * values a row), "TotalRowCount" and "ResultSetTrimmed" (false: every row is read).
	 */
	public static HashMap<String, Object> convertToList(ResultSet rs) throws SQLException{
		List<List<String>> rows = new ArrayList<List<String>>();
		int columnCount = rs.getMetaData().getColumnCount();
		// Reads from the current cursor position to the end, so the result set is consumed; SQL
		// NULLs stay null in the rows.
		while(rs.next()){
			List<String> row = new ArrayList<String>();
			for(int i = 1; i <= columnCount; i++){
				row.add(rs.getString(i));
			}
			rows.add(row);
		}
		HashMap<String, Object> toReturn = new HashMap<String, Object>();
		toReturn.put("QueryResponse", rows);
		toReturn.put("TotalRowCount", rows.size());
		toReturn.put("ResultSetTrimmed", false);
		return toReturn;
	}
	
	/**
	 * @return the first column of the first row as a number, 0 when there is none
	 */
	public static long getCountValue(String query){
		ResultSet rs = null;
		try{
			// SQL NULL also gives 0, because getLong returns 0 for it; a failure is printed and
			// gives 0 as well.
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				return rs.getLong(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return 0;
	}
	
	/**
	 * @return the first column of all rows joined by commas, null when there are none
	 */
	public static String getStringResponseForQuery(String query){
		Vector<String> values = getVectorResponseForQuery(query);
		// Values are joined without spaces, e.g. 3 and 7 give "3,7".
		return values.isEmpty() ? null : String.join(",", values);
	}
	
	public static Vector<String> getVectorResponseForQuery(String query){
		Vector<String> toReturn = new Vector<String>();
		ResultSet rs = null;
		try{
			// Only the first column is read; on an error, the rows read so far are returned.
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				toReturn.add(rs.getString(1));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * Runs the statement and closes it.
	 */
	public static ArrayList<String> getRowsForSingleLongColumn(PreparedStatement ps){
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet rs = null;
		try{
			// getLong turns SQL NULL into 0, so a NULL row comes back as "0". The statement is
			// closed afterwards, so the caller cannot reuse it.
			rs = ps.executeQuery();
			while(rs.next()){
				toReturn.add(String.valueOf(rs.getLong(1)));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	/**
	 * @param ids numbers separated by commas
	 * @return the values of the column for those ids, joined by ", "
	 */
	private static List<String> getNamesForIds(String query, String ids){
		List<String> names = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Adds one placeholder per id: "3, 7" gives "... IN (?,?) " bound to 3 and 7 as longs.
			// Names come in the order the database returns them, not in the order of the ids.
			String[] idArray = splitCacheValues(ids);
			ps = AMConnectionPool.getPreparedStatement(query + getInPreparedStmt(idArray.length));
			setStringArrayAsLongValuesInPrepStmt(ps, idArray, 1);
			rs = ps.executeQuery();
			while(rs.next()){
				names.add(rs.getString(1));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return names;
	}
	
	/**
	 * @return the display names of the monitors, null when none is found
	 */
	public static String getDisplayNameFromIds(String resourceIds){
		// Returns null rather than an empty string when no id matches.
		List<String> names = getNamesForIds("SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID", resourceIds);//No I18N
		return names.isEmpty() ? null : String.join(", ", names);
	}
	
	public static String getActionNameForActionIds(String actionIds){
		List<String> names = getNamesForIds("SELECT NAME FROM AM_ACTIONPROFILE WHERE ID", actionIds);//No I18N
		return names.isEmpty() ? null : String.join(", ", names);
	}
	
	/**
	 * @return the display names of the attributes, "-" when none is found
	 */
	public static String getAttributeNameForAttributeIds(String attributeIds, String resourceType){
		List<String> names = getNamesForIds("SELECT DISPLAYNAME FROM AM_ATTRIBUTES WHERE ATTRIBUTEID", attributeIds);//No I18N
		for(int i = 0; i < names.size(); i++){
			// Each name goes through FormatUtil.getString before joining.
			names.set(i, FormatUtil.getString(names.get(i)));
		}
		return names.isEmpty() ? "-" : String.join(", ", names);
	}
	
	public static boolean checkIfAttributeExists(int parentId, int childId){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// The UNION finds a row when childId is any attribute at all, or when it is mapped as
			// a child of parentId; childId fills both placeholders 1 and 3.
			ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=? UNION SELECT CHILDID FROM AM_ATTRIBUTESDEPENDENCY WHERE PARENTID=? AND CHILDID=?");//No I18N
			ps.setInt(1, childId);
			ps.setInt(2, parentId);
			ps.setInt(3, childId);
			rs = ps.executeQuery();
			return rs.next();
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
	
	/**
	 * @return the children of the children of the monitor
	 */
	public static Vector<String> getThirdLevelMOResourceIDs(int resourceId){
		return getThirdLevelMOResourceIDs(resourceId, null);
	}
	
	/**
	 * @param resourceType only children of this type; null for all
	 */
	public static Vector<String> getThirdLevelMOResourceIDs(int resourceId, String resourceType){
		Vector<String> toReturn = new Vector<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Joins the mapping table to itself: monitor 1 with child 2, which has children 3 and
			// 4, yields 3 and 4. AM_ManagedObject is joined, and placeholder 2 bound, only when a
			// type filter is given.
			String query = "SELECT pc2.CHILDID FROM AM_PARENTCHILDMAPPER pc1, AM_PARENTCHILDMAPPER pc2" + (resourceType != null ? ", AM_ManagedObject mo" : "") + " WHERE pc1.PARENTID=? AND pc2.PARENTID=pc1.CHILDID";//No I18N
			ps = AMConnectionPool.getPreparedStatement(resourceType != null ? query + " AND mo.RESOURCEID=pc2.CHILDID AND mo.TYPE=?" : query);//No I18N
			ps.setInt(1, resourceId);
			if(resourceType != null){
				ps.setString(2, resourceType);
			}
			rs = ps.executeQuery();
			while(rs.next()){
				toReturn.add(rs.getString(1));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	/**
	 * @return the resource id of the monitor type's template (type + "-TEMPLATE"), -1 when there is none
	 */
	public static Long getMonitorTypeTemplateId(String resourceType){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?");//No I18N
			// Type "X" looks up the object whose TYPE is "X-TEMPLATE"; the first row wins.
			ps.setString(1, resourceType + "-TEMPLATE");//No I18N
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getLong(1);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1L;
	}
	
	public static boolean isMonitorAddedForType(String resourceType){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// The query starts with "SELECT ", as getTopNValues needs for MSSQL, where it becomes
			// "Select TOP 1 RESOURCEID FROM ..."; a single row is enough to answer.
			ps = AMConnectionPool.getPreparedStatement(getTopNValues("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?", 1));//No I18N
			ps.setString(1, resourceType);
			rs = ps.executeQuery();
			return rs.next();
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
	
	/**
	 * @return the number of monitors by category (RESOURCEGROUP of the monitor's type)
	 */
	public static HashMap<String, String> getListOfMonitorsBasedOnCategory(){
		HashMap<String, String> toReturn = new HashMap<String, String>();
		ResultSet rs = null;
		try{
			// Counts are returned as strings keyed by resource group; a group with no monitors
			// does not appear.
			rs = AMConnectionPool.executeQueryStmt("SELECT rt.RESOURCEGROUP, count(mo.RESOURCEID) FROM AM_ManagedObject mo, AM_ManagedResourceType rt WHERE mo.TYPE=rt.RESOURCETYPE GROUP BY rt.RESOURCEGROUP");//No I18N
			while(rs.next()){
				toReturn.put(rs.getString(1), String.valueOf(rs.getLong(2)));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	public static void updateDescriptionForDefaultMonitor(long resourceId){
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DESCRIPTION=? WHERE RESOURCEID=?");//No I18N
			ps.setString(1, "Default Monitor");//No I18N
			ps.setLong(2, resourceId);
			ps.executeUpdate();
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Stores the value in DBPOLL under the key, encrypted with encryptionKey.
	 */
	public static void insertOrUpdateDBPoll(String key, String value, String encryptionKey){
		PreparedStatement ps = null;
		try{
			// AES_ENCRYPT("?","?") puts the value first and the key second for MySQL and
			// PostgreSQL, but the key first for MSSQL. So MySQL binds the value to 1 and the key
			// to 2, and MSSQL does the reverse; the key string is always placeholder 3.
			ps = AMConnectionPool.getPreparedStatement("UPDATE DBPOLL SET VALUESTRING=" + AES_ENCRYPT("?", "?") + " WHERE KEYSTRING=?");//No I18N
			ps.setString(isMssql() ? 2 : 1, value);
			ps.setString(isMssql() ? 1 : 2, encryptionKey);
			ps.setString(3, key);
			// When the update touches no row, a row is inserted. The update statement is closed
			// first because ps is reused, and the finally block closes whichever statement ps then
			// holds.
			if(ps.executeUpdate() == 0){
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL (KEYSTRING,VALUESTRING) VALUES (?," + AES_ENCRYPT("?", "?") + ")");//No I18N
				ps.setString(1, key);
				// In the insert the key string is placeholder 1, and the value and encryption key
				// take 2 and 3, swapped the same way for MSSQL.
				ps.setString(isMssql() ? 3 : 2, value);
				ps.setString(isMssql() ? 2 : 3, encryptionKey);
				ps.executeUpdate();
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
