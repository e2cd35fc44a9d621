package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import jdbc.CreateWebNmsDB;
import org.apache.commons.io.FileUtils;

public class StartServer {
    
    /**
     * Makes sure AMServer.properties under webnms.rootdir/../conf holds a usable am.db.port,
     * taking the port from the OPM database params URL when it is missing or invalid. Every
     * exception is caught and logged, so startup goes on even if the file cannot be read or
     * written.
     */
    private static void checkDbPortInAmServerProp() {
        try {
            String amServerPath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
            Properties amServerProp = AMAutomaticPortChanger.loadProperties(amServerPath);
            boolean isPortInvalid = false;
            boolean isKeyMissing = false;
            if(amServerProp.containsKey("am.db.port")) {
                String dbPortPropValue = amServerProp.getProperty("am.db.port");
                try {
                    int port = Integer.parseInt(dbPortPropValue);
                    // Anything outside the TCP port range 1..65535, such as 0 or 70000, is treated
                    // like an unparseable value.
                    if(port < 1 || port > 65535) {
                        isPortInvalid = true;
                    }
                } catch(Exception e) {
                    isPortInvalid = true;
                    StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: am.db.port value is invalid: " + dbPortPropValue + " :: Exception : " + e.getMessage());
                }
            } else {
                isKeyMissing = true;
            }
            if(isPortInvalid || isKeyMissing) {
                String url = AppManagerStartUpUtil.getUrlFromDbParams(RequestUtil.OPM_DB_PARAMS_FILE);
                Properties prop = new CreateWebNmsDB().parseURL(url);
                if(prop != null) {
                    String portFromUrl = prop.getProperty("PORT", "");
                    // An empty PORT leaves the file unchanged. That state is only logged, so the
                    // check runs again on the next start.
                    if(!portFromUrl.equals("")) {
                        if(isPortInvalid) {
                            String fileContent = FileUtils.readFileToString(new File(amServerPath));
                            // Replaces each match from "am.db.port" to the end of its line,
                            // because '.' does not cross line breaks. With a URL port of 5432,
                            // "am.db.port=abc" becomes "am.db.port=5432".
                            fileContent = fileContent.replaceAll("am\\.db\\.port.*", "am.db.port=" + portFromUrl);
                            FileUtils.writeStringToFile(new File(amServerPath), fileContent);
                        } else {
                            // Appends with a leading line separator so the new key never joins the
                            // file's last line when that line has no trailing newline.
                            FileUtils.writeStringToFile(new File(amServerPath), System.getProperty("line.separator") + "am.db.port=" + portFromUrl, true);
                        }
                        StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Updating am.db.port with port of OPM database_params.conf");
                    } else {
                        StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Properties returned does not have the key 'PORT' after parsing url from OPM database_params.conf");
                    }
                } else {
                    StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Properties returned null after parsing url from OPM database_params.conf");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            StartUtil.printStr("StartServer :: checkDbPortInAmServerProp() :: Exception when checking am.db.port:"+e.getMessage());
        }
    }
    
    public static void alterTableForHealthStateInWeblogic(HashMap connectionDetails, String dbType) {
        Connection connection = null;
        try {
            connection = (Connection) connectionDetails.get("connection");
            // The AM_GLOBALCONFIG flag keeps the four ALTERs to a single run. addColumn catches
            // its own errors, so the flag is written even when an ALTER fails, and later starts
            // skip all four.
            boolean areTablesAlteredForHealthState = StartServer.getGlobalConfigKeyAsBooleanFromDB(connection, "am.wls.tables.altered.for.state.support");
            if(!areTablesAlteredForHealthState) {
                // checkColumnExist is true, so a column that already exists is skipped rather than
                // added twice.
                StartServer.addColumn(connection, "AM_WLS_WebAppData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.addColumn(connection, "AM_WLS_ThreadData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.addColumn(connection, "AM_JMSData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.addColumn(connection, "AM_WLS_JDBCData", "STATE", "VARCHAR", "100", null, true, false, dbType);
                StartServer.insertIntoGlobalConfig(connection, "am.wls.tables.altered.for.state.support", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                // This method closes the connection it took from connectionDetails, so callers
                // must not use that connection afterwards.
                if(connection != null){
                    connection.close();
                }
            } catch(Exception e){e.printStackTrace();}
        }
    }
    
    /**
     * Only the exact string "true" in the first matching row gives true. A missing row, a null
     * value, "TRUE", or any SQL error gives false.
     */
    public static Boolean getGlobalConfigKeyAsBooleanFromDB(Connection connection, String key){
        PreparedStatement ps = null;
        String retVal = "";
        ResultSet rs = null;
        try{
            ps = connection.prepareStatement("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            if(rs.next()){
                retVal = rs.getString("VALUE");
                if("true".equals(retVal)){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(rs != null){rs.close();}
            } catch(Exception e){};
            try{
                if(ps != null){ps.close();}
            } catch(Exception e){};
        }
        return false;
    }
    
    /**
     * Builds and runs an ALTER TABLE for pgsql, mysql or mssql. Failures are only printed, and the
     * connection stays open for the caller.
     */
    public static void addColumn(Connection connection, String tableName,String columnName,String columnType,String columnSize,String columnDefaultCondn,boolean checkColumnExist, boolean escapeColumnName, String dbType) {
        if (checkColumnExist) {
            boolean exist = isColumnExists(connection, tableName, columnName, dbType);
            if (exist) {
                return;
            }
        }
        StringBuilder queryBuilder = new StringBuilder();
        if ("pgsql".equalsIgnoreCase(dbType) || "mysql".equalsIgnoreCase(dbType)) {
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(columnName).append(" ").append(columnType);
            }
        } else if("mssql".equalsIgnoreCase(dbType)){
              // On mssql, "text" is turned into varchar(max).
              if("text".equalsIgnoreCase(columnType)) {
                  columnType = "varchar";
                  columnSize = "max";
              }
            if (escapeColumnName) {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(DBQueryUtil.getSpecialCharToAppend()).append(columnName).append(DBQueryUtil.getSpecialCharToAppend()).append(" ").append(columnType);
            } else {
                queryBuilder.append("ALTER TABLE ").append(tableName).append(" ADD ").append(columnName).append(" ").append(columnType);
            }
        }
        // The size goes in parentheses after the type, giving e.g. "ALTER TABLE AM_JMSData ADD
        // COLUMN STATE VARCHAR (100)".
        if (columnSize != null && columnSize.length() > 0) {
            queryBuilder.append(" ").append("(").append(columnSize).append(")");
        }
        if (columnDefaultCondn != null && columnDefaultCondn.length() > 0) {
            // The default condition is appended as raw SQL.
            queryBuilder.append(" ").append(columnDefaultCondn);
        }
        Statement statement = null;
        try {
            statement = connection.createStatement();
            statement.execute(queryBuilder.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                if(statement != null){
                    statement.close();
                }
            } catch(Exception e){}
        }
    }
    
    public static boolean isColumnExists(Connection connection,String tableName, String columnName, String dbType) {
        boolean checkColumnExists = false;
        String dataBaseName = AMAutomaticPortChanger.getDatabaseName();
        // With no database name this returns false, so addColumn will go ahead with the ALTER.
        if(dataBaseName == null || dataBaseName.length() == 0){
            return checkColumnExists;
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        String col = null;
        try {
            String query = null;
            if("pgsql".equalsIgnoreCase(dbType)) {
                // pgsql matches only the 'public' schema. mysql compares TABLE_SCHEMA to the
                // database name.
                query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)=? AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)=?";
            }
            else if("mysql".equalsIgnoreCase(dbType)){
                query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_SCHEMA )=? AND lower(TABLE_NAME)=?";
            }
            else if("mssql".equalsIgnoreCase(dbType)){
                query = "SELECT COLUMN_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)=? AND lower(TABLE_NAME)=?";
            }
            statement = connection.prepareStatement(query);
            // Names are lowered on both sides so the lookup does not depend on how the database
            // stores identifier case.
            statement.setString(1, dataBaseName.toLowerCase());
            statement.setString(2, tableName.toLowerCase());
            rs = statement.executeQuery();
            while (rs.next()) {
                col = rs.getString("COLUMN_NAME");
                if (col.equalsIgnoreCase(columnName)) {
                    checkColumnExists = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                if(rs != null){
                    rs.close();
                }
            } catch(Exception e){}
            try{
                if(statement != null){
                    statement.close();
                }
            } catch(Exception e){}
        }
        return checkColumnExists;
    }
    
    public static void insertIntoGlobalConfig(Connection connection, String key, String value){
        PreparedStatement ps = null;
        try{
            // The positional insert relies on AM_GLOBALCONFIG having exactly two columns, in NAME,
            // VALUE order. Errors are only printed.
            ps = connection.prepareStatement("INSERT INTO AM_GLOBALCONFIG VALUES (?,?)");
            ps.setString(1, key);
            ps.setString(2, value);
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(ps != null){
                    ps.close();
                }
            } catch(Exception e){}
        }
    }
    
}
