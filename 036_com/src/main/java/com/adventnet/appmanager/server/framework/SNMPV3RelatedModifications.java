/*
 * Adds SNMP v3 columns to AM_HOSTINFO and AM_SNMP_EXT_INFO, and replaces COMMUNITY with
 * CONTEXTNAME in AM_V3_TRAPACTION, using ALTER TABLE syntax chosen by the am.dbserver.type system
 * property. startSNMPV3RelatedChanges builds the statements and runs them only if AM_HOSTINFO has
 * at most six columns. A call made after the columns exist therefore runs no ALTER at all.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class SNMPV3RelatedModifications {

    AMConnectionPool pool  =AMConnectionPool.getInstance();

    public void startSNMPV3RelatedChanges() {
        performDatabaseChanges();
    }
   /**
    * am.dbserver.type must be set, because a null value throws before any statement runs. The
    * mysql form wraps added columns in parentheses, stores passwords as BLOB and drops COMMUNITY
    * in the same statement that adds CONTEXTNAME. Any other server type gets VARCHAR(255)
    * passwords and a separate drop statement.
    */
   private void performDatabaseChanges(){

       String dbservertype=System.getProperty("am.dbserver.type");
       String query_AMHOSTINFO ="";
       String query_AM_V3_TRAPACTION="";
       String query_AM_SNMP_EXT_INFO="";
       String query_AM_V3_TRAPACTION_drop="";
       if (dbservertype.equalsIgnoreCase("mysql")) {
           query_AMHOSTINFO="Alter Table AM_HOSTINFO add (SNMPVERSION VARCHAR(10) DEFAULT NULL,USERNAME VARCHAR(100) DEFAULT NULL, CONTEXTNAME VARCHAR(100) DEFAULT NULL, "
                   + "SECURITYLEVEL VARCHAR(50) DEFAULT NULL, AUTHPROTOCOL VARCHAR(20) DEFAULT NULL,AUTHPASSWORD BLOB,PRIVPROTOCOL VARCHAR(20) DEFAULT NULL,PRIVPASSWORD BLOB);";
           query_AM_V3_TRAPACTION="Alter Table AM_V3_TRAPACTION DROP COLUMN COMMUNITY, ADD (CONTEXTNAME VARCHAR(100));";
           query_AM_SNMP_EXT_INFO="Alter Table AM_SNMP_EXT_INFO add (VERSION VARCHAR(10) DEFAULT NULL, SNMPPORT INT(10) DEFAULT NULL, USERNAME VARCHAR(100) DEFAULT NULL,CONTEXTNAME VARCHAR(100) DEFAULT NULL,"
                   + "SECURITYLEVEL VARCHAR(30) DEFAULT NULL, AUTHPROTOCOL VARCHAR(10) DEFAULT NULL, AUTHPASSWORD BLOB, PRIVPROTOCOL VARCHAR(10) DEFAULT NULL, PRIVPASSWORD BLOB);";
       } else {
           query_AMHOSTINFO="Alter Table AM_HOSTINFO add SNMPVERSION VARCHAR(10) DEFAULT NULL,USERNAME VARCHAR(100) DEFAULT NULL, CONTEXTNAME VARCHAR(100) DEFAULT NULL, "
                   + "SECURITYLEVEL VARCHAR(50) DEFAULT NULL, AUTHPROTOCOL VARCHAR(20) DEFAULT NULL,AUTHPASSWORD VARCHAR(255) DEFAULT NULL,PRIVPROTOCOL VARCHAR(20) DEFAULT NULL,PRIVPASSWORD VARCHAR(255) DEFAULT NULL;";
           query_AM_V3_TRAPACTION_drop="Alter table AM_V3_TRAPACTION drop column COMMUNITY";
           query_AM_V3_TRAPACTION="Alter Table AM_V3_TRAPACTION ADD CONTEXTNAME VARCHAR(100);";
           query_AM_SNMP_EXT_INFO="Alter Table AM_SNMP_EXT_INFO add VERSION VARCHAR(10) DEFAULT NULL, SNMPPORT INT DEFAULT NULL, USERNAME VARCHAR(100) DEFAULT NULL,CONTEXTNAME VARCHAR(100) DEFAULT NULL,"
                   + "SECURITYLEVEL VARCHAR(30) DEFAULT NULL, AUTHPROTOCOL VARCHAR(10) DEFAULT NULL, AUTHPASSWORD VARCHAR(255) DEFAULT NULL, PRIVPROTOCOL VARCHAR(10) DEFAULT NULL, PRIVPASSWORD VARCHAR(255) DEFAULT NULL;";
           }

       String sizeQuery = "select * from AM_HOSTINFO";
       ResultSet rs = null;
       boolean executeQueries = true;
       // If the probe query fails, executeQueries stays true and all the ALTER statements are
       // still attempted.
       try
       {
         rs = pool.executeQueryStmt(sizeQuery);
         ResultSetMetaData rsMetaData  = rs.getMetaData();
         // the SNMP v3 columns are already present when the table has more than 6 columns
         if(rsMetaData.getColumnCount()>6)
         {
             executeQueries = false;
         }
       }catch(Exception ex)
       {
        ex.printStackTrace();
       }finally
       {
         if(rs!=null)
         {

           pool.closeStatement(rs);
         }
       }


       if(executeQueries){
             executeAlterTableQuery(query_AMHOSTINFO);
             // On non-mysql servers the drop runs before the CONTEXTNAME add, while the mysql
             // statement does both at once.
             if(!(dbservertype.equalsIgnoreCase("mysql")))
             {
                 executeAlterTableQuery(query_AM_V3_TRAPACTION_drop);
             }
             executeAlterTableQuery(query_AM_V3_TRAPACTION);
             executeAlterTableQuery(query_AM_SNMP_EXT_INFO);
         }
   }

   /**
    * Each statement runs on its own. A failure is logged as fatal with the query text and does not
    * stop the statements after it.
    */
   private void executeAlterTableQuery(String query)
   {
     try
        {
          pool.executeUpdateStmt(query);
        }catch(Exception ex){
         AMLog.fatal("Problem in executing the query ===>" + query);
         ex.printStackTrace();
     }
    }



   private boolean modifySeedFile()
   {
       return true;

    }

}
