package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.PropertyResourceBundle;

public class DBQueryUtil {
	
	private static String dbserver = "mysql";
	
	private static PropertyResourceBundle dbQueryList = null;
	
	static{
		initializeDBQuerySettings();
	}
	
	public static void initializeDBQuerySettings(){
		FileInputStream fileStreamMySQL = null;
		FileInputStream fileStreamMsSQL = null;
		try {
			Properties serverProperties = getAMServerProperties();
			if(serverProperties.get("am.dbserver.type")!=null){
				dbserver = (String)serverProperties.get("am.dbserver.type");
			}
			String tempPath = new File(".").getAbsolutePath();
			String nmshome = tempPath.substring(0,tempPath.length()-2);
			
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
			String query  = MessageFormat.format(getDBQuery(queryKey), replaceableParams);
			try {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rs;
		
	}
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
		String query  = MessageFormat.format(getDBQuery(queryKey), replaceableParams);
		try {
			AMConnectionPool.getInstance();
			i = AMConnectionPool.executeUpdateStmt(query, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}
	
	public static  String getDBQuery(String queryKey,Object[] replacableParams){
		String query = queryKey;
		try{
			query  = MessageFormat.format(getDBQuery(queryKey), replacableParams);
			
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return query;
	}
	
	public static String getDBQuery(String key){
		try {
				if(dbQueryList.handleGetObject(key) == null){
					return key;
				}
				String queryvalue = dbQueryList.getString(key);
				return queryvalue;
		} catch (Exception ee) {
			return key;
		}
		
	}
	private static Properties getAMServerProperties(){
		Properties newprops = new Properties();
		try{
			newprops.load(new FileInputStream(new File(".." + File.separator +"conf"+File.separator+ "AMServer.properties")));
			return newprops;
		}catch(Exception e){
			return newprops;
		}
	}
	private static String quoteLiteral(String value){
		String escaped = value.replace("'", "''");
		if(dbserver.equalsIgnoreCase("mysql")){//No I18N
			escaped = escaped.replace("\\", "\\\\");
		}
		return "'" + escaped + "'";
	}
	
	public static String encode(String datatoencode){
		String returnVal = null;
		if(!datatoencode.equals("?"))
		 datatoencode = quoteLiteral(datatoencode) ;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " ENCODE("+datatoencode +",'"+Constants.ENCODEKEY+"')" ;//No I18N
		}else{
			returnVal = " EncryptByPassPhrase('"+Constants.ENCODEKEY+"',"+datatoencode+")";//No I18N
		}
		return returnVal;
	}
	public static String encode(String datatoencode,String keystring){
		String returnVal = null;
		if(!datatoencode.equals("?"))
			 datatoencode = quoteLiteral(datatoencode) ;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " ENCODE("+datatoencode +","+quoteLiteral(keystring)+")" ;//No I18N
		}else{
			returnVal = " EncryptByPassPhrase("+quoteLiteral(keystring)+","+datatoencode+")";//No I18N
		}
		return returnVal;
	}
	
	public static String decode(String ciphertext){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " DECODE("+ciphertext+",'"+Constants.ENCODEKEY+"')";//No I18N
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase('"+Constants.ENCODEKEY+"',"+ciphertext+"))";//No I18N
		}
		return returnVal;
	}
	public static String decode(String keystring, String ciphertext){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " DECODE("+ciphertext+","+quoteLiteral(keystring)+")";//No I18N
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase("+quoteLiteral(keystring)+","+ciphertext+"))";//No I18N
		}
		return returnVal;
	}
	
	public static String AES_ENCRYPT(String datatoencrypt,String encryptionKey){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " AES_ENCRYPT("+datatoencrypt +"," + encryptionKey +")";//No I18N
		}else{
			returnVal = "EncryptByPassPhrase("+encryptionKey+","+datatoencrypt+")";//No I18N
		}
		return returnVal;
	}
	public static String AES_DECRYPT(String ciphertext,String keystring){
		String returnVal = null;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " AES_DECRYPT("+ciphertext+","+keystring+")";//No I18N
		}else{
			returnVal = "convert(varchar(250),DecryptByPassPhrase("+keystring+","+ciphertext+"))";//No I18N
		}
		return returnVal;
	}
	
	public static String getTopNValues(String query, int limit){
		return getTopNValues(query, limit+"");
	}
	
	public static String getTopNValues(String query, String limit){
		String returnVal = null;
		query.trim();
		if(dbserver.equalsIgnoreCase("mysql")){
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
	
	
	public static String getInBetweenValues(String query, int topLimit,int botLimit, String colName){
		String returnVal = null;
		int orderIndex = -1;
		int whereIndex = -1;
		
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = query +" LIMIT "+ topLimit +","+botLimit;//No I18N
		}else if(dbserver.equalsIgnoreCase("mssql")){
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
	public static String MD5(String datatoencrypt){
		String returnVal = null;
		if(!datatoencrypt.equals("?"))
		 datatoencrypt = quoteLiteral(datatoencrypt) ;
		if(dbserver.equalsIgnoreCase("mysql")){
			returnVal = " MD5("+datatoencrypt +")" ;//No I18N
		}else{
			returnVal = "hashbytes('MD5',"+datatoencrypt+")";//No I18N
		}
		return returnVal;
	}
	
	public static String concat(String concatargs[]){
		StringBuffer concatString = new StringBuffer();
		if(dbserver.equalsIgnoreCase("mysql")){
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
	
	public static int getIncrementedID(String columnName,String tablename){
		int tableid = -1;
		AMConnectionPool.getInstance();
		try{
			String qry = "select max("+columnName+")+1 as tableid from "+tablename;//No i18N
			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				String val = rs.getString(1);
				if( (val!=null) && !(val.equals("NULL")) ){
					tableid = Integer.parseInt(val);
				}else{
					tableid = 1;
				}
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return tableid;
	}
	
	
	public static String getHourForDifferentBackend(){
		String toreturn = "";
		try{
			toreturn = "DATE_FORMAT(from_unixtime(ARCHIVEDTIME/1000),'%k')";//No i18N                                    
			if("mssql".equals(DBQueryUtil.getDBType())){//NO I18N
				Calendar ucal = Calendar.getInstance();
				ucal.setTimeInMillis(0);
				String unixStartTime = ucal.get(Calendar.YEAR) +"-"+(ucal.get(Calendar.MONTH)+1)+"-"+ucal.get(Calendar.DAY_OF_MONTH)+" "+ ucal.get(Calendar.HOUR_OF_DAY) +":"+ucal.get(Calendar.MINUTE) +":"+ ucal.get(Calendar.SECOND);//NO i18N
				toreturn = "DATEPART(hh,DATEADD(ss, ARCHIVEDTIME/1000, '"+unixStartTime+"'))";//NO i18N  
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toreturn;
	}

	public static String encodeToVarBinary(String datatoencode) {
		String returnVal = null;
		if(!datatoencode.equals("?")) {
		 datatoencode = quoteLiteral(datatoencode) ;
		}
		 
		if(dbserver.equalsIgnoreCase("mysql")) {//No I18N
			returnVal = " ENCODE("+datatoencode +",'"+Constants.ENCODEKEY+"')" ;//No I18N
		}
		else {
			returnVal = " convert(varbinary, EncryptByPassPhrase('" + Constants.ENCODEKEY + "'," + datatoencode + "))";//No I18N
		}
		return returnVal;
	}
}
