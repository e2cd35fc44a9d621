/*
 * Turns database query results into SQL statement text and writes it to a Writer, so the rows can
 * be replayed into another database. writeSQL runs a query and reads its column types from the
 * metadata. For each row it writes an insert, or, with useReplace, a replace statement or (on the
 * mssql server type) a delete-then-insert pair, quoting and cleaning values by table name and
 * column position. escapeQuotes doubles single quotes for the string values it is given.
 * insertAnomalyRBMCount stores two counters in AM_GLOBALCONFIG, and fetchDataForQuickSynch reads
 * string flags from a map and calls a fixed sequence of synch methods that all write to the same
 * Writer.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CommDBUtil {
    /**
     * Writes one SQL statement line per row of sqlQuery's result into writer. tableName selects
     * the target table and every per-table special case, and replaceString substitutes a fixed
     * parent id for AM_RCAMAPPER. Column positions used below are 1-based result-set indices, so
     * the query's column order must match what each case expects.
     */
    public static void writeSQL(String sqlQuery,Writer writer,boolean useReplace,boolean  checkForNullCharacters,boolean includeColumnNamesInInsert,int replaceString,String tableName)throws SQLException,IOException
    {
              ResultSetMetaData rsmd=null;
              ResultSet rs=null;
              try{
                  // The full query is printed to standard output on every call, not through AMLog.
                  System.out.println("Enterprise : SQL ======>>>> "+sqlQuery);
	          rs=  AMConnectionPool.executeQueryStmt(sqlQuery);		 
                  rsmd = rs.getMetaData();
                }
	      catch(Exception ex)
                   {
		         ex.printStackTrace();
		         // Any failure from the pool, including runtime exceptions, is rethrown as
		         // SQLException with the original as its cause, so callers handle a single
		         // exception type.
		         throw new SQLException(ex.toString(), ex);
                   }
              List cols = new ArrayList();
          boolean removeResTypeIdColumn=false;
	  boolean checkToRemoveSingleQuote=false;
         // The am.dbserver.type system property must be set, since trim() is called on it. On the
         // mysql type, the first column of AM_ManagedResourceType is left out of both the column
         // list and the values.
         if((System.getProperty("am.dbserver.type").trim().equals("mysql") )&& (tableName.equals("AM_ManagedResourceType")))
         {
             removeResTypeIdColumn=true;
        }
        // For AM_INTEGRATEDPRODUCTS, column 9 is later written as a call to an encoding function
        // instead of as a quoted string.
        if(tableName.equals("AM_INTEGRATEDPRODUCTS"))
          {
              checkToRemoveSingleQuote=true;
          }
       int size = rsmd.getColumnCount();	
      // colType is indexed by column number minus one; when the first column is skipped, slot 0
      // stays 0 and is not read.
      int colType[] = new int[size];
       // Each name is appended with a trailing comma, and the last comma is swapped for a closing
       // parenthesis below; with no columns the text stays "(".
       String colNames="(";
       String colName = "";
		for (int i = 1; i <= size; i++) {
        if(removeResTypeIdColumn && i==1)
	{
            continue;
	}
          colName = rsmd.getColumnName(i);
			cols.add(colName);
			colNames=colNames+colName+",";
			colType[i-1]=rsmd.getColumnType(i);
		}
        // For example, columns ID and NAME build "(ID,NAME," which becomes "(ID,NAME)".
        if(!colNames.equals("("))
                colNames = colNames.substring(0,colNames.length()-1)+")";
       String prefixForQuery="insert";
       String condition="";
       // With includeColumnNamesInInsert false, the values are positional, so the target table's
       // column order must match the query's.
       String colsForInsert= (includeColumnNamesInInsert)? " "+colNames:"";
              try{
              while(rs.next()){
                               // The server type is re-read from the system property for each row.
                               if((System.getProperty("am.dbserver.type").trim().equals("mssql") )) {
                                                 // On mssql, replace mode writes a delete keyed on
                                                 // the row's identifying columns, followed by a plain
                                                 // insert; the key columns are chosen by tableName
                                                 // and read by position.
                                                 if(useReplace)
		                                              writer.write("delete from "+tableName +" where ");
                                                // A table not listed here keeps condition as it was
                                                // set for the previous row, starting from the empty
                                                // string.
                                                if(tableName.equals("Event"))
                                                        condition="ID="+rs.getString(1)+" and OWNERNAME='"+escapeQuotes(rs.getString(14))+"'";
                                                else if(tableName.equals("Alert"))
                                                          condition="ENTITY='"+escapeQuotes(rs.getString(6))+"' and OWNERNAME='"+escapeQuotes(rs.getString(15))+"'";
                                                else if(tableName.equals("AM_RCAMAPPER"))
                                                { 
                                                             String parentResID = rs.getString(1);
                                                             // If replaceString is 8, 7 or 9, that literal
                                                             // replaces the row's parent id in the key, matching
                                                             // the value written for column 1 below, so the
                                                             // delete targets the row being inserted. Any other
                                                             // value keeps column 1.
                                                             if(replaceString == 8)
                                                               parentResID = "8";
                                                               else if(replaceString == 7)
                                                                parentResID="7";
                                                             else if(replaceString == 9)
                                                                parentResID="9";

                                                  condition ="PARENTRESOURCEID="+parentResID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+
                                                         rs.getString(2)+" and CHILDRESOURCEID="+rs.getString(3)+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+rs.getString(4); 
                                               }
                                             else if(tableName.equals("AM_PARENTCHILDMAPPER"))
                                                 condition ="PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);                                                          
                                             else if(tableName.equals("AM_ManagedResourceType"))
                                            	{                                            	
                                            	 condition ="RESOURCETYPEID="+rs.getString(1);
                                            	} 
                                             else if(tableName.equals("AM_Script_Resource_Attributes_Mapper"))
                                            	{                                            			                            		
                                            		condition ="RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
                                            	} 
                                             else if (tableName.equals("AM_ATTRIBUTES_EXT"))
                                            	 {
                                            		 condition = "ATTRIBUTEID="+rs.getString(1);
                                            	 }
                                                          else if(tableName.equals("Node"))
                                                          condition = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(3))+"'";
                                                          else if(tableName.equals("ManagedObject"))                                                          
                                                          condition = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(16))+"'";
                                                          else if(tableName.equals("IpAddress")|| tableName.equals("Network"))                                                          
                                                            condition = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(4))+"'";                                                                                                                                    
                                                         else if(tableName.equals("InetService")||tableName.equals("CollectData") )                                                          
                                                              condition = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(2))+"'";                                                          
                                                         else if(tableName.equals("SnmpNode"))
                                                          condition = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(6))+"'";
                                                         else if(tableName.equals("SnmpInterface")||tableName.equals("TopoObject"))
							  condition = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(9))+"'";
							else if(tableName.equals("AM_INTEGRATEDPRODUCTS"))
			                                  condition ="ID="+rs.getString(1)+" and PRODUCT_NAME='"+escapeQuotes(rs.getString(2))+"' and MASID="+rs.getString(13);
			                                else if(tableName.equals("AM_ATTRIBUTESDEPENDENCY"))
			                                   condition ="PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
                                                         // Without useReplace, the condition is computed but
                                                         // not written, and the row becomes a plain insert.
                                                         if(useReplace)
                                                         {
                                                         writer.write(condition);
                                                         writer.write("\n");
                                                         }
                                                        // Both branches write the same insert prefix.
                                                        if(tableName.equals("AM_ManagedResourceType"))
                                            	         {                                          
                                           		  writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");                                            	                                           	 
                                            	} 
                                            	else
                                            	{
                                                	writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");
                                                }
                                              }
                                            else
                                              {
                                                // On other server types, useReplace switches the
                                                // keyword to replace; prefixForQuery is not reset,
                                                // so it stays replace for the remaining rows.
                                                if(useReplace)	
		                                 prefixForQuery="replace";
		
                                                writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");
                                           }                                                                                                                                                               
                                          // For AM_MAS_SERVER_EXT, the managed server index is
                                          // written as an extra leading value, so the statement
                                          // holds one more value than the query has columns.
                                          if(tableName.equals("AM_MAS_SERVER_EXT"))
                                          {
                                          int masserverindex = EnterpriseUtil.getManagedServerIndex();
                                          writer.write(masserverindex+",");

                                          }
                                          // size is reset to the number of listed columns; when
                                          // column 1 was skipped, it is raised by one so that i
                                          // still covers the original column numbers. Example:
                                          // five result columns with the first dropped give
                                          // cols.size() 4, size 5, and i running 2 to 5.
                                          size = cols.size();
                                          if(removeResTypeIdColumn)
                                          {
                                              size++;
                                          }
                                              for(int i=1;i<=size;i++ ){
                                              if(removeResTypeIdColumn && i==1){
                                                      continue;
                                              }
                                              // non-character columns are written unquoted
                                              if(colType[i-1]!=Types.CHAR&&colType[i-1]!=Types.VARCHAR&&colType[i-1]!=Types.LONGVARCHAR&&colType[i-1]!=Types.CLOB){
                                                // A null non-string value is written as -1, except
                                                // in AM_HOLISTICAPPLICATION, where the previous
                                                // column's value is written in its place.
                                                if(rs.getString(i)==null)
                                                {
                                                      if(tableName.equals("AM_HOLISTICAPPLICATION"))
  					                                        writer.write(rs.getString(i-1));
						        else
		                                               		writer.write("-1");
                                                }
                                                else if(tableName.equals("AM_RCAMAPPER") && i == 1)
                                                { 
                                                    // For AM_RCAMAPPER, column 1 is written as the
                                                    // literal replaceString when it is 8, 7 or 9,
                                                    // matching the delete key built above.
                                                    if(replaceString== 8)
                							            writer.write("8");
                                                        else if(replaceString == 7)
						                        writer.write("7");
                                                         else if(replaceString == 9)
						                        writer.write("9");
                                                        else
                                                        writer.write(rs.getString(i));
                                                }
                                                else
                                                  writer.write(rs.getString(i));
                                                }                                                                            
                                                else{
					                         // The opening quote is left out only for
					                         // AM_INTEGRATEDPRODUCTS column 9, whose value is
					                         // wrapped in a function call instead.
					                         if(!checkToRemoveSingleQuote || i!=9)
		       				                  writer.write("'");
					                          // checkForNullCharacters chooses between two
					                          // cleanups: this branch applies per-table rules,
					                          // while the else branch strips ignorable characters
					                          // from every string.
					                          if(!checkForNullCharacters)
					                         {
		       				                      String tempString=rs.getString(i);
	                                              // Backslashes are doubled unless DBQueryUtil reports
	                                              // mssql, because the mysql type treats backslash as
	                                              // an escape character in string literals by default.
	                                              if(tempString !=null && tempString.indexOf("\\") !=-1 && !DBQueryUtil.getDBType().equals("mssql")) 
	                                              {
										                tempString= FormatUtil.findReplace(tempString, "\\", "\\\\");
										           }			 
					                               // These listed columns are flattened to one line:
					                               // null becomes a single space and each single quote
					                               // becomes a space, so no quote doubling is applied
					                               // to them.
					                               if( ((tableName.equals("Alert"))&&(i==9)) ||
					                               (tableName.equals("Event") && i==2) || 
					                               (tableName.equals("AM_ManagedObject") && i==5)||
					                               (tableName.equals("AM_ManagedObject") && i==2)||
					                               (tableName.equals("AM_ManagedObject") && i==4)||
					                               (tableName.equals("AM_AssociatedExtDevices") && i==3)||
					                               (tableName.equals("AM_HEALTH_ALERTDATA") && i==6))  
				                                   {
					    	                             if(tempString == null)
								                         tempString = " ";
 							                             if(tempString.indexOf("'")!= -1)
							 	                         tempString =  FormatUtil.findReplace(tempString, "'", " ");
							// Each line is trimmed and prefixed with a space, so "disk full\n  on
							// host" becomes " disk full on host". Blank lines disappear because
							// StringTokenizer skips empty tokens.
							if(tempString.indexOf("\n") !=-1){
							String tokenString="";
							StringTokenizer token = new StringTokenizer(tempString,"\n");
							while(token.hasMoreTokens())
							{
								String tempToketString = token.nextToken();
								tempToketString = tempToketString.trim();
								tokenString = tokenString +" "+ tempToketString;
							}																									
							tempString=tokenString;										 	 
						} 
											 
										  		writer.write(tempString);
										  	}
									         	else if(tableName.equals("AM_ATTRIBUTES"))
								                        {
			                                       					   // For AM_ATTRIBUTES, null is written as an empty
			                                       					   // quoted string.
			                                       					   if(tempString==null)
				                                                                   {
										                              String emptyString = "";
										                              writer.write(emptyString);
										                           }
					                                                         else
								                                           {
									                                       writer.write(escapeQuotes(tempString)); 
						                	                                            }
                                                                                     }
							 			  else if(tableName.equals("SnmpNode") && i==3)
                                                                                  {
										 // SnmpNode column 3 is always re-joined, even without a
										 // newline, so its value always starts with a space;
										 // quotes here are doubled rather than removed.
										 if(tempString == null)
											   tempString = " ";
											 String tokenString="";
											 StringTokenizer token = new StringTokenizer(tempString,"\n");
											 while(token.hasMoreTokens())
											 {
												String tempToketString = token.nextToken();
												tempToketString = tempToketString.trim();
												tokenString = tokenString +" "+ tempToketString;
											 }
											 tempString=tokenString;
											writer.write(escapeQuotes(tempString));
									      }
									else if(checkToRemoveSingleQuote && i==9)
									{
								  		  // The value is trimmed and passed to the server's
								  		  // encoding function with the key constant:
								  		  // EncryptByPassPhrase(key, value) on mssql and
								  		  // ENCODE(value, key) otherwise, so the two calls take
								  		  // their arguments in opposite order.
								  		  if(tempString == null)
											   tempString = " ";
										tempString=tempString.trim();
											// This check reads the property without trim(), unlike
											// the other checks.
											if(System.getProperty("am.dbserver.type").equals("mssql")){
												writer.write("EncryptByPassPhrase('"+com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY+"','"+escapeQuotes(tempString)+"')");
									                    }else{
												writer.write("ENCODE('"+escapeQuotes(tempString)+"','"+com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY+"')");
									                        }
								           } 
									else if(tableName.equals("CollectData"))
									{     									 
										// CollectData column 10 is always written as the literal
										// false, whatever the row holds.
										if(i==10)
										{    											
											tempString="false";
											writer.write(tempString);												
										}	
										else
										{
											writer.write(escapeQuotes(tempString));
										}
			   					    	 }
									else			
									{
							   // In the default case, null is written as an empty quoted string.
							   if(tempString==null)
							   {
								String emptyString = "";
								writer.write(emptyString);
							   }
							   else
							   {
							     writer.write(escapeQuotes(tempString));
							   }
							}
						}
		       				else{	
							  // This branch treats null as an empty string for every table.
							  String tmp=rs.getString(i);
							  if(tmp==null)
								  tmp="";
							// SnmpInterface column 7 gets the same quote-to-space and line-joining
							// treatment as the listed columns above.
							if(tableName.equals("SnmpInterface") && i==7) 
						        {
							 if(tmp.indexOf("'")!= -1)
							 	tmp =  FormatUtil.findReplace(tmp, "'", " ");
							   if(tmp.indexOf("\n") !=-1){
								String tokenString="";
								StringTokenizer token = new StringTokenizer(tmp,"\n");
								while(token.hasMoreTokens())
								{
									String tempToketString = token.nextToken();
									tempToketString = tempToketString.trim();
									tokenString = tokenString +" "+ tempToketString;
								}
								tmp=tokenString;
							 }			  	 
							}
							  StringBuffer sb = new StringBuffer();
							  // Characters for which Character.isIdentifierIgnorable is true are
							  // dropped: NUL and most other control characters, plus format
							  // characters. Tab, line feed and carriage return are kept.
							  for(int k=0;k<tmp.length();k++){
								  if(!Character.isIdentifierIgnorable(tmp.charAt(k)))
													  sb.append(tmp.charAt(k));
							  }				
							  String value=sb.toString();
							  // Backslash doubling runs after stripping and before quote doubling,
							  // so neither escape touches the other's output.
							  if(value.indexOf("\\") !=-1 && !DBQueryUtil.getDBType().equals("mssql"))
							  {
								  value=FormatUtil.findReplace(value, "\\", "\\\\");
							  }
					        writer.write(escapeQuotes(value))  ;
					}
					// The empty statement skips the closing quote for the encoded column; every
					// other string value gets one.
					if(checkToRemoveSingleQuote && i==9);
					else writer.write("'");
                           }
		           // Commas go only between values, so the statement has no trailing comma even
		           // when the loop starts at 2.
		           if(i<size)
	                           writer.write(",");
                           
                }
			// Every branch ends the statement the same way, with ");" and a newline, giving one
			// statement per line.
			if((System.getProperty("am.dbserver.type").trim().equals("mssql"))) 
			{
			     if(tableName.equals("AM_ManagedResourceType"))
		              {
				 writer.write(");\n");
			      }
			      else
			      {
				writer.write(");\n");
	               }
		   }
		   else
		   {
			writer.write(");\n");
		   }
		       
             }//while end
   
              } finally {
            // The statement behind rs is closed even when a write fails partway through a row,
            // which leaves partial output in writer.
            AMConnectionPool.closeStatement(rs);
              }
    }
    /**
     * Doubles each single quote for use inside a SQL string literal, so it's becomes it''s; null
     * is returned as null.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : FormatUtil.findReplace(value, "'", "''");
    }
    /**
     * Stores acount under ANOMALYCOUNT and rcount under RBMCOUNT in AM_GLOBALCONFIG, updating an
     * existing row or inserting a new one.
     */
    public static void insertAnomalyRBMCount(int acount,int rcount)
    {
           ResultSet rs=null;
           ResultSet rs1=null;
       
        try{
               String sqlQuery="select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'";
               String sqlQuery1="select * from AM_GLOBALCONFIG where Name='RBMCOUNT'";
                		 rs=AMConnectionPool.executeQueryStmt(sqlQuery);
                                 // Both lookups run before either write, so both existence checks
                                 // see the table as it was before this call.
                                 rs1=AMConnectionPool.executeQueryStmt(sqlQuery1);
                          
           String updateQuery =null;
		   String updateQuery1 =null;
                   if(rs.next())
                         updateQuery ="update AM_GLOBALCONFIG set value="+acount+" where NAME='ANOMALYCOUNT'";
                   else
                          updateQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT'," + acount +")";
                   AMConnectionPool.executeUpdateStmt (updateQuery);
                   if(rs1.next())
                         updateQuery1 ="update AM_GLOBALCONFIG set value="+rcount+" where NAME='RBMCOUNT'";
                   else
                          updateQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT'," + rcount +")";
                         // If the first write throws, the catch below also skips this second
                         // write.
                         AMConnectionPool.executeUpdateStmt (updateQuery1);
                 }
		catch(Exception ex)
		{
			// Errors are printed and swallowed, so callers cannot tell whether the counts were
			// stored.
			ex.printStackTrace();
	    }
		finally
		{
			// Each result set is closed only if its query returned one; a failure in the first
			// query leaves rs1 null.
			if(rs!=null)
				AMConnectionPool.closeStatement(rs);
			if(rs1!=null)
				AMConnectionPool.closeStatement(rs1);
		}
     }

	/**
	 * Writes quick-synch data into sw by calling the synch methods in a fixed order, reading
	 * string values from algoInfo under fixed keys. The alertsOnly key must be present, because
	 * equals is called on it directly. Exceptions from the synch calls propagate to the caller.
	 */
	public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception 
	{
		// Boolean.parseBoolean returns true only for "true", ignoring case, so a missing key or
		// any other text gives false.
		boolean tempSynchReportsNow = (Boolean.parseBoolean((String)algoInfo.get("SynchReportsTableNow")));		
		boolean doNormalSync = (Boolean.parseBoolean((String)algoInfo.get("doNormalSync")));		
		boolean newlyAdded = (Boolean.parseBoolean((String)algoInfo.get("newlyAdded")));
		String alottedRangeForThisMAS = (String)algoInfo.get("alottedRangeForMas");
		String alertsOnly = (String)algoInfo.get("alertsOnly");
		// The first group runs when the server is not newly added, or when doNormalSync forces it;
		// otherwise a newly added server starts at synchMO.
		if(!newlyAdded || doNormalSync)
		{
		synchAMMO(sw,(String)algoInfo.get("AMMO_RESID"));
	        synchAMHA(sw,(String)algoInfo.get("AMMO_RESID"));
		synchAMHA_EXT(sw,(String)algoInfo.get("AMMO_RESID"));
		// synchExtProdIntegTables runs only when OEMUtil.isRemove returns true for
		// "enable.push.integ".
		if(OEMUtil.isRemove("enable.push.integ"))
		{
			synchExtProdIntegTables(sw,(String)algoInfo.get("AMMO_RESID"));
		}
		}
		// These calls run on every path; the RCA and parent-child calls also receive the reports
		// flag, the allotted range and newlyAdded.
		synchMO(sw,(String)algoInfo.get("AMMO_RESID"));
		synchGMapCountry(sw,(String)algoInfo.get("LOCATION_ID"));
		synchGMapLocation(sw,(String)algoInfo.get("NEWLOCATION_ID")); 
		AMLog.debug("[QuickSynch]calling synchAMMOParentChildMapper");
		synchRCA(sw,(String)algoInfo.get("AMMO_RESID"),tempSynchReportsNow,alottedRangeForThisMAS,newlyAdded);
		synchAMMOParentChildMapper(sw,(String)algoInfo.get("AMPARENTCHILD_RELID"),tempSynchReportsNow,alottedRangeForThisMAS,newlyAdded);
		// alertsOnly is compared case-sensitively with "true", unlike the flags parsed above.
		if(alertsOnly.equals("true"))
		{
			AMLog.debug(" EE :[QuickSynch1] Overwriting alerts and events");
			// In alerts-only mode, alerts are written before events, both with the flag set to
			// true; an empty string takes the place of the alert mod time and of the event id.
			synchAlerts(sw,"",true,(String)algoInfo.get("EventID"));
			synchEvents(sw,"",true,alottedRangeForThisMAS);
			AMLog.debug(" EE :[QuickSynch1]  Alerts and Events are overwritten completely");
		}
		else
		{
			// Otherwise events come first, and only for a server that is not newly added or is
			// under normal sync; alerts are always written, using AlertModTime and EventID.
			if(!newlyAdded || doNormalSync)
			{
				AMLog.debug(" EE :[QuickSynch1] Event synch");
				synchEvents(sw,(String)algoInfo.get("EventID"),tempSynchReportsNow,alottedRangeForThisMAS);  
			}
			AMLog.debug(" EE :[QuickSynch1] Alert synch");
			synchAlerts(sw,(String)algoInfo.get("AlertModTime"),tempSynchReportsNow,(String)algoInfo.get("EventID"));
		}
	}
       
}
