/*
 * Turns database rows into SQL script text on a Writer and keeps two counters in AM_GLOBALCONFIG.
 * writeSQL runs one query, reads the column metadata once, then writes one statement per row:
 * insert, replace, or delete followed by insert. Each value is formatted by its column type, with
 * many rules tied to a table and a column position. fetchDataForQuickSynch calls a fixed sequence
 * of synch helpers, each given one key from the algoInfo map, so a single writer collects
 * statements for many tables. The database flavour comes from the am.dbserver.type system
 * property, which writeSQL reads on every row and so expects to be set.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Static helpers only; no state is kept between calls.
 */
public class CommDBUtil {

    /**
     * Builds one statement per row of sqlQuery into writer for tableName. useReplace chooses
     * replace or delete-then-insert semantics, checkForNullCharacters switches character columns
     * to the stripping path, and includeColumnNamesInInsert adds the column list. A replaceString
     * of 7, 8 or 9 overrides column 1 of AM_RCAMAPPER rows.
     */
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters, boolean includeColumnNamesInInsert, int replaceString, String tableName) throws SQLException, IOException {
        ResultSetMetaData rsmd = null;
        ResultSet rs = null;
        try {
            System.out.println("Enterprise : SQL ======>>>> "+sqlQuery);
            rs = AMConnectionPool.executeQueryStmt(sqlQuery);
            rsmd = rs.getMetaData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List cols = new ArrayList();
        boolean removeResTypeIdColumn = false;
        boolean checkToRemoveSingleQuote = false;
        // On MySQL the first column of AM_ManagedResourceType is left out of both the column list
        // and the values.
        if(System.getProperty("am.dbserver.type").trim().equals("mysql") && tableName.equals("AM_ManagedResourceType")){
           removeResTypeIdColumn = true;
        }
        // Column 9 of AM_INTEGRATEDPRODUCTS is written as an encoding function call instead of a
        // quoted literal.
        if(tableName.equals("AM_INTEGRATEDPRODUCTS")){
           checkToRemoveSingleQuote = true;
        }
        int size = rsmd.getColumnCount();
        // Indexed by original column position minus one, so value positions still line up when
        // column 1 is skipped (its slot stays 0).
        int[] colType = new int[size];
        String colNames = "(";
        for (int i = 1; i <= size; i++) {
        	if(removeResTypeIdColumn && i == 1) {
        	    continue;
        	}else{
            String colName = rsmd.getColumnName(i);
            cols.add(colName);
            colNames += colName + ",";
            colType[i-1] = rsmd.getColumnType(i);
        	}
        }
        // Drops the trailing comma, e.g. "(ID,NAME," becomes "(ID,NAME)"; if every column was
        // skipped the text stays "(".
        if (!colNames.equals("(")) {
            colNames = colNames.substring(0, colNames.length() - 1) + ")";
        }
        String prefixForQuery = "insert";
        String condition="";
        String colsForInsert=(includeColumnNamesInInsert)?( " "+colNames): "";
        while (rs.next()) {
        	 // On mssql each row is preceded by a condition line built from the key columns of
        	 // known tables, and the insert follows it. With useReplace that line completes a
        	 // delete statement.
        	 if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
        		if(useReplace){
        		    writer.write("delete from " + tableName + " where ");
        		}
        		  if(tableName.equals("Event")){
   				   // Event rows are keyed by column 1 and the owner name in column 14, with quotes
   				   // doubled.
   				   condition = "ID=" + rs.getString(1) + " and OWNERNAME='"+ escapeQuotes(rs.getString(14))+"'";
   			   }else if(tableName.equals("Alert")){
   				   condition = "ENTITY='" + escapeQuotes(rs.getString(6)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(15))+"'";
   			   }else if(tableName.equals("AM_RCAMAPPER")){
   				   // The delete key must carry the same parent id that the value loop writes for
   				   // column 1, e.g. replaceString 8 yields PARENTRESOURCEID=8 whatever the row
   				   // holds.
   				   String parentResID = rs.getString(1);
   				   if(replaceString == 8){
   					   parentResID = "8";
   				   }else if(replaceString == 7){
   					   parentResID = "7";
   				   }else if(replaceString == 9){
   					   parentResID = "9";
   				   }
   				   condition = "PARENTRESOURCEID=" +parentResID+ " and PARENT_RESOURCEATTRIBUTEMAPPERID=" + rs.getString(2) + " and CHILDRESOURCEID=" + rs.getString(3) + " and CHILD_RESOURCEATTRIBUTEMAPPERID="+rs.getString(4);
   			   }else if(tableName.equals("AM_PARENTCHILDMAPPER")){
   				   condition = "PARENTID=" + rs.getString(1) + " and CHILDID=" + rs.getString(2);
   			   }else if(tableName.equals("AM_ManagedResourceType")){
   				   condition = "RESOURCETYPEID=" + rs.getString(1);
   			   }else if(tableName.equals("AM_Script_Resource_Attributes_Mapper")){
   				   condition = "RESOURCEID=" + rs.getString(1) + " and ATTRIBUTEID=" + rs.getString(2);
   			   }else if(tableName.equals("AM_ATTRIBUTES_EXT")){
   				   condition = "ATTRIBUTEID=" + rs.getString(1);
   		       }else if(tableName.equals("Node")){
      				   condition = "NAME='" + escapeQuotes(rs.getString(1)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(3))+"'";
     			  }else if(tableName.equals("ManagedObject")){
      				   condition = "NAME='" + escapeQuotes(rs.getString(1)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(16))+"'";
     			  }else if(tableName.equals("IpAddress") || tableName.equals("Network")){
      				   condition = "NAME='" + escapeQuotes(rs.getString(1)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(4))+"'";
     			  }else if(tableName.equals("InetService") || tableName.equals("CollectData")){
      				   condition = "NAME='" + escapeQuotes(rs.getString(1)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(2))+"'";
     			  }else if(tableName.equals("SnmpNode")){
      				   condition = "NAME='" + escapeQuotes(rs.getString(1)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(6)) + "'";
     			  }else if(tableName.equals("SnmpInterface") || tableName.equals("TopoObject")){
      				   condition = "NAME='" + escapeQuotes(rs.getString(1)) + "' and OWNERNAME='"+ escapeQuotes(rs.getString(9)) + "'";
     			  }else if(tableName.equals("AM_INTEGRATEDPRODUCTS")){
      				   condition = "ID=" + rs.getString(1)+" and PRODUCT_NAME='"+ escapeQuotes(rs.getString(2))+"' and MASID="+rs.getString(13);
     			  }else if(tableName.equals("AM_ATTRIBUTESDEPENDENCY")){
      				   condition = "PARENTID=" + rs.getString(1)+" and CHILDID="+ rs.getString(2);
     			  }
        		 else if(com.adventnet.appmanager.util.Constants.isIt360 && (tableName.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName.equalsIgnoreCase("DIAGNOSTICSANNOTATION"))){
     				condition=" ID="+rs.getString("ID");
     			}
               // The condition ends with a newline, so the delete line and the insert line stay
               // separate statements.
               writer.write(condition);
               writer.write("\n");
               if(tableName.equals("AM_ManagedResourceType")){
   		           writer.write(prefixForQuery + " into " + tableName + colsForInsert + " values (");
               }else{
            	   writer.write(prefixForQuery + " into " + tableName + colsForInsert + " values (");
               }
        	 }else{
            // Off mssql, replace stands in for delete-then-insert, except for AM_PROBE_MODULES,
            // which gets an explicit delete keyed by MAS_ID and PROBE_MODULE.
            if (useReplace) {
            	if(!tableName.equals("AM_PROBE_MODULES")){
            		prefixForQuery = "replace";
            	}else{
            		writer.write("delete from " + tableName + " where ");
            		condition = "MAS_ID=" + rs.getString(1) + " and PROBE_MODULE=" + rs.getString(2);
            		writer.write(condition);
            		writer.write("\n");
            	}
            }
            writer.write(prefixForQuery + " into " + tableName + colsForInsert + " values (");
        	}
            // For this table the managed server index is written as an extra first value, ahead of
            // the row's own columns.
            if(tableName.equals("AM_MAS_SERVER_EXT")){
            	writer.write(EnterpriseUtil.getManagedServerIndex()+",");
            }
            // When column 1 was dropped, cols holds one fewer name, so one is added back to keep i
            // equal to the original column number; e.g. 5 columns give cols size 4, size 5, and
            // values for i 2 to 5.
            size = cols.size();
            if(removeResTypeIdColumn){
            	size = size + 1;
            }
            for (int i = 1; i <= size; i++) {
            	if(removeResTypeIdColumn && i == 1) {
            		continue;
            	}else{
                		// character columns are written quoted
                		if(colType[i - 1] == java.sql.Types.CHAR || colType[i - 1] == java.sql.Types.VARCHAR
               				|| colType[i - 1] == java.sql.Types.LONGVARCHAR || colType[i - 1] == java.sql.Types.CLOB) {
               	       // The opening quote is skipped for the encoded column, because its function
               	       // call writes its own quotes.
               	       if(!(checkToRemoveSingleQuote && i == 9 ))
               		    writer.write("'");
                        if (!checkForNullCharacters) {
                        	
                            String tempString = rs.getString(i);
                            
                            // Off mssql, backslashes are doubled so the literal keeps them, e.g.
                            // a\b is written as a\\b.
                            if(tempString != null && tempString.indexOf("\\") != -1 && ! DBQueryUtil.getDBType().equals("mssql")) {
                            	tempString = FormatUtil.findReplace(tempString, "\\", "\\\\");
                            }
                          
                            // These free-text columns lose their single quotes (each becomes a
                            // space), null becomes a single space, and multi-line text is
                            // flattened.
                            if ((tableName.equals("Alert") && i == 9) ||
                                (tableName.equals("Event") && i == 2 ) ||
                                (tableName.equals("AM_ManagedObject") && i == 5 ) ||
                                (tableName.equals("AM_ManagedObject") && i == 2 ) ||
                                (tableName.equals("AM_ManagedObject") && i == 4 ) ||
                                (tableName.equals("AM_AssociatedExtDevices") && i == 3 ) ||
                                (tableName.equals("AM_HEALTH_ALERTDATA") && i == 6 ) ) {
                                   if(tempString == null){
                                     tempString = " ";
                                   }
                                   if(tempString.indexOf("'")!= -1){
                                     tempString = FormatUtil.findReplace(tempString,"'"," ");
                                   }
                                   if(tableName.equals("AM_ManagedObject")){
                                   }
                                   // Each line is trimmed and joined with a leading space, e.g.
                                   // "up\n  down" becomes " up down".
                                   if(tempString.indexOf("\n") != -1){
                                    String tokenString = "";
                                    StringTokenizer token = new StringTokenizer(tempString,"\n");
                                    while(token.hasMoreTokens()){
                                     String tempToketString = token.nextToken();
                                     tempToketString = tempToketString.trim();
                                     tokenString = tokenString + " " + tempToketString;
                                    }
                                    tempString = tokenString;
                                   }
                                   writer.write(tempString);
                            } else if (tableName.equals("AM_ATTRIBUTES")) {
                                if (tempString == null) {
                                    String emptyString = "";
                                    writer.write(emptyString);
                                } else {
                                    writer.write(escapeQuotes(tempString));
                                }
                            }else if ((tableName.equals("SnmpNode")) &&(i == 3)) {
                                    if(tempString == null){
                                     tempString = " ";
                                   }

                                 String tokenString = "";
                                 StringTokenizer token = new StringTokenizer(tempString,"\n");
                                 while(token.hasMoreTokens()){
                                     String tempToketString = token.nextToken();
                                     tempToketString = tempToketString.trim();
                                     tokenString = tokenString + " " + tempToketString;
                                    }
                                 writer.write(escapeQuotes(tokenString));
                            } else if ((checkToRemoveSingleQuote && i == 9)) {
                                if(tempString == null){
                                     tempString = " ";
                                   }
                                tempString = escapeQuotes(tempString.trim());
                                if(System.getProperty("am.dbserver.type").equals("mssql")){
                                	 writer.write("EncryptByPassPhrase('" + com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY+"','"+tempString+"')");
                                }else{
                                	 writer.write("ENCODE('" + tempString +"','"+com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY+"')");
                                }
                            } else if(tableName.equals("CollectData")){
                            	          // CollectData column 10 is always written as false,
                            	          // whatever is stored.
                            	          if(i == 10){
                            	        	    tempString = "false";
                            	        	    writer.write(tempString);
                            	          }else{
                            	               writer.write(escapeQuotes(tempString));
                            	          }
                            	      }else{
                                	      // Default path: null gives an empty literal, and any
                                	      // other value has its quotes doubled.
                                	      if (tempString == null) {
                                	          String emptyString = "";
                                	          writer.write(emptyString);
                                	      } else {
                                	          writer.write(escapeQuotes(tempString));
                                	      }
                                	   }
                        } else {
                            // Stripping path: SnmpInterface column 7 first loses quotes and line
                            // breaks in the same way as the free-text columns.
                            String tmp = rs.getString(i);
                            if (tableName.equals("SnmpInterface") && i == 7) {
                                if (tmp.indexOf("'") != -1) {
                                    tmp = FormatUtil.findReplace(tmp, "'", " ");
                                }
                                if (tmp.indexOf("\n") != -1) {
                                    String tokenString = "";
                                    StringTokenizer token = new StringTokenizer(tmp, "\n");
                                    while (token.hasMoreTokens()) {
                                        String tempToketString = token.nextToken();
                                        tempToketString = tempToketString.trim();
                                        tokenString = tokenString + " " + tempToketString;
                                    }
                                    tmp = tokenString;
                                }
                            }
                            StringBuffer sb = new StringBuffer();
                            // Drops every character that Character.isIdentifierIgnorable reports,
                            // such as the NUL character, so control bytes never reach the script.
                            for (int k = 0; k < tmp.length(); k++) {
                                if (!Character.isIdentifierIgnorable(tmp.charAt(k))) {
                                    sb.append(tmp.charAt(k));
                                }
                            }

                            String value = sb.toString();
                            // Backslashes are doubled only after stripping, so removed characters
                            // cannot change what gets escaped.
                            if (value.indexOf("\\") != -1 && !DBQueryUtil.getDBType().equals("mssql")) {
                                value = value.replace("\\", "\\\\");
                            }
                            writer.write(escapeQuotes(value));
                        }
                         // Closes the literal opened above, with the same exception for the
                         // encoded column.
                         if(!(checkToRemoveSingleQuote && i == 9 )){ 
                           writer.write("'");
                         }
                 } else { // for all other column types.
                        	 
                            // Non-character values are written unquoted. A null becomes -1, except
                            // in AM_HOLISTICAPPLICATION, where the previous column's value is
                            // repeated.
                            if (rs.getString(i) == null) {
                            	if(tableName.equals("AM_HOLISTICAPPLICATION")){
                            		writer.write(rs.getString(i-1));
                            	}else{
                                writer.write("-1");
                            	}
                            } else {
                             // For RCA rows the parent resource id is replaced by the given id
                             if(tableName.equals("AM_RCAMAPPER") && i == 1){
                            	 // Only 7, 8 and 9 replace the stored parent id; any other
                            	 // replaceString keeps the row's own value.
                            	 if(replaceString == 8){
                    				 writer.write("8");
                    			 }else if(replaceString == 7){
                    				 writer.write("7");
                    			 }else if(replaceString == 9){
                    				 writer.write("9");
                    			 }else{
                            	     writer.write(rs.getString(i));
                            	 }
                             }else{
                    	          writer.write(rs.getString(i));        	 
                             }
                    	   
                    }
                 }
                // Separates values, with no comma after the last one, since i stops at size.
                if (i < size) {
                    writer.write(",");
                }
            }
          }
              // Every database flavour ends the statement with ");" and a newline.
              if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
      		    if(tableName.equals("AM_ManagedResourceType")){
      			    writer.write(");\n");
      		    }
      		      else{
      		        writer.write(");\n");
      		      }
            } else{
              writer.write(");\n");
            }
        }
        // Releases the query's statement through the pool once all rows are written.
        AMConnectionPool.closeStatement(rs);
    }

    /**
     * Doubles single quotes for SQL literals, e.g. O'Neil becomes O''Neil; null is returned
     * unchanged.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
     /**
      * Stores the two counts in AM_GLOBALCONFIG. Both lookups run first, then each counter is
      * updated if its row exists and inserted otherwise. Exceptions are only printed.
      */
     public static void insertAnomalyRBMCount(int acount,int rcount){
    	ResultSet rs =null;
    	ResultSet rs1=null;
    	try{
    	String sqlQuery="select * from AM_GLOBALCONFIG where Name='AnomalyCount'";
    	String sqlQuery1="select * from AM_GLOBALCONFIG where Name='RBMCount'";
    	 rs=AMConnectionPool.executeQueryStmt(sqlQuery);
    	 rs1=AMConnectionPool.executeQueryStmt(sqlQuery1);
    	 String updateQuery=null;
    	 String updateQuery1=null;
    	 // An existing row is updated in place; a missing one is inserted as a name/value pair.
    	 if(rs.next()){
    		 updateQuery="update AM_GLOBALCONFIG set value="+acount+" where NAME='ANOMALYCOUNT'";
    	 }else{
    		 updateQuery="INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT',"+acount+")";  
    	 }
    	 AMConnectionPool.executeUpdateStmt(updateQuery);
    	
    	 if(rs1.next()){
    		 updateQuery1="update AM_GLOBALCONFIG set value="+rcount+" where NAME='RBMCOUNT'";
    	 }else{
    		 updateQuery1="INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT',"+rcount+")";  
    	 }
    	 AMConnectionPool.executeUpdateStmt(updateQuery1);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
			// Each result set is closed in its own try, so a failure closing the first still lets
			// the second be closed.
			try{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}catch(Exception ex){
				
			}
			try{
				if(rs1 != null){
					AMConnectionPool.closeStatement(rs1);
				}
			}catch(Exception ex){
				
			}
		}
    	 
     }

    /**
     * Writes the values of the tables that are to be quick synched.
     * @param sw <code>Writer</code> to which the fetched table values are written.
     * @param algoInfo <code>Map</code> which gives the input for  sql executions for fetching values from tables.
     * @throws Exception 
     */
    public static void fetchDataForQuickSynch( Writer sw , Map algoInfo )
            throws Exception{
            
        // Boolean.parseBoolean turns a missing or non-"true" entry into false.
        boolean tempSynchReportsNow = Boolean.parseBoolean( (String) algoInfo.get( "SynchReportsTableNow" ) );
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get( "doNormalSync" ));
        boolean newlyAdded   = Boolean.parseBoolean((String) algoInfo.get( "newlyAdded" ));
        boolean fetchNow     = Boolean.parseBoolean((String) algoInfo.get( "fetchNow" ));
    	String alottedRangeForThisMAS = (String) algoInfo.get( "alottedRangeForMas" );
        String alertsOnly=(String)algoInfo.get( "alertsOnly" );
    	// Managed objects, health data and their extensions are written unless the server is newly
    	// added; doNormalSync forces them even then.
    	if( !newlyAdded || doNormalSync ){
    		synchAMMO (sw, (String)algoInfo.get( "AMMO_RESID" ));
    		synchAMHA(sw, (String)algoInfo.get( "AMMO_RESID" ));
    		synchAMHA_EXT(sw, (String)algoInfo.get( "AMMO_RESID" ));
    	            // The integration tables are added only when OEMUtil.isRemove returns true for
    	            // "enable.push.integ".
    	            if(OEMUtil.isRemove("enable.push.integ")){
                             synchExtProdIntegTables( sw , (String)algoInfo.get("AMMO_RESID"));
                         }
        }
         	// These tables are written on every call, whatever the flags say.
         	synchMO(sw, (String)algoInfo.get( "AMMO_RESID" ));    	
    	synchExtDeviceAssociatedMonitorsTable( sw , (String)algoInfo.get("ASSOCIATEDRESID")  );
    	String maxResTypeId = (String) algoInfo.get( "AMMO_RESTYPEID" );
    	syncAMManagedResourceTypeTable( sw , maxResTypeId  );
    	
    	// Country and location table data for map details
        synchGMapCountry(sw,(String)algoInfo.get( "LOCATION_ID"));
        synchGMapLocation(sw,(String)algoInfo.get( "NEWLOCATION_ID"));
    	AMLog.debug("[QuickSynch]calling synchAMMOParentChildMapper");
        // The RCA and parent-child mappings also receive the report flag, the allotted range and
        // the newly-added flag to decide which rows to include.
        synchRCA( sw , (String)algoInfo.get( "AMMO_RESID" ), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded );
        synchAMMOParentChildMapper( sw , (String)algoInfo.get( "AMPARENTCHILD_RELID" ), tempSynchReportsNow, alottedRangeForThisMAS,newlyAdded );
    	syncRBMAgentData( sw , (String)algoInfo.get("AMRBMAGENTDATA_AGENTID")  );
    	syncEUMAgentResourceData( sw , (String)algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID")  );    	
    	syncEUMParentChildMappingData( sw , (String)algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID") ); 
    	
    	AMEventBuffer eventBuffer=AMEventBuffer.getInstance();
    	// If events were already synched to the admin server and no immediate fetch is requested,
    	// only alerts changed since AlertModTime are written.
    	if(eventBuffer.isEventSynchedInAdminServer() && !fetchNow){
    		synchAlerts( sw, (String)algoInfo.get( "AlertModTime" ),tempSynchReportsNow,(String) algoInfo.get( "EventID" ) );    		
    	}else{
    		// With alertsOnly set to "true", alerts and events are written with an empty start
    		// marker and the overwrite flag, so each is replaced completely.
    		if(alertsOnly.equals("true")){    			
    			AMLog.debug(" EE :[QuickSynch1] Overwriting alerts and events");
    			synchAlerts( sw, "",true,(String) algoInfo.get( "EventID" ) );
    			
    			synchEvents( sw, "" , true,alottedRangeForThisMAS);
    			AMLog.debug(" EE :[QuickSynch1]  Alerts and Events are overwritten completely");
    			
    		}else{
	    		// Events are skipped for a newly added server unless doNormalSync is set; alerts
	    		// are written in either case.
	    		if(!newlyAdded || doNormalSync){
	    			AMLog.debug(" EE :[QuickSynch1] Event synch");	
	    			synchEvents( sw, (String)algoInfo.get( "EventID" ) , tempSynchReportsNow,alottedRangeForThisMAS);
	    		}
	    		AMLog.debug(" EE :[QuickSynch1] Alert synch");	
	        	synchAlerts( sw, (String)algoInfo.get( "AlertModTime" ),tempSynchReportsNow,(String) algoInfo.get( "EventID" ) );
    		}
    		// When push-model synching is enabled, the buffer is cleared and marked as synched
    		// after a full write. The next call then takes the incremental alert branch unless
    		// fetchNow is set.
    		if(eventBuffer.isPushModelSynchingEnabled()){
	    	AMEventBuffer.getInstance().clearBuffer();
	    	AMEventBuffer.getInstance().setEventSynchedInAdminServer(true);
    		}
    	}
    	
        
    	// The three diagnostics tables are written only when Constants.isIt360 is set, each
    	// starting from its own time key.
    	if(com.adventnet.appmanager.util.Constants.isIt360){
            synchIT360DiagnosticsAlert(sw,(String)algoInfo.get( "DiagnosticsAlert_TIME" ));
            synchIT360DiagnosticsEvent(sw,(String)algoInfo.get( "DiagnosticsEvent_TIME" ));
            synchIT360DiagnosticsAnnotation(sw,(String)algoInfo.get( "DiagnosticsAnnotation_TIME" ));    		
    	}
    }
}
