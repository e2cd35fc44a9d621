package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class CommDBUtil {

	public static String admindbtype = System.getProperty("am.dbserver.type");
	private static String adminServerDbType = null;

	public static void writeSQL(String sql, Writer xml_data) throws SQLException, IOException {
		writeSQL(sql, xml_data, "");
	}

	public static void writeSQL(String sql, Writer xml_data , String table) throws SQLException, IOException {
		writeSQL(sql, xml_data, false, false, false, 0, table);
	}
	
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise) throws SQLException, IOException {
		writeSQL(sql, xml_data, repl, onlyForEnterprise, false);
	}
	
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise, boolean include_values_in_insert) throws SQLException, IOException {

		writeSQL(sql, xml_data, repl, onlyForEnterprise, include_values_in_insert, 0);
	}
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise, boolean include_values_in_insert, int arrayName) throws SQLException, IOException {
		writeSQL(sql, xml_data, repl, onlyForEnterprise, include_values_in_insert, 0,"");

	}
	
	public static void writeSQL(String sql, Writer xml_data , boolean repl, boolean onlyForEnterprise, boolean include_values_in_insert, int arrayName, String tableName) throws SQLException, IOException {
		if(executeDirectMssqlToMssqlQuery(sql, tableName)) {
			return;
		}
		ResultSetMetaData rsmd = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		boolean isArgsTable = false;
        boolean columnInsertValueFromArgs = include_values_in_insert;
		if (tableName != null && tableName.startsWith("AM_ARGS_")) {
		    isArgsTable = true;
		    include_values_in_insert = true;
        }

        try {
                            	
            try
			{
            	AMLog.logSyncInfo("Enterprise : SQL ======>>>> "+sql);
				long startTime = System.currentTimeMillis();
            	
                if("AM_ManagedResourceType".equals(tableName) && com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
					ps = AMConnectionPool.getPreparedStatement(sql);
					String[] types = com.adventnet.appmanager.util.Constants.custom_types.split(",");
					int i=1;
					for (String type : types) {
						if(type.trim().length() > 2) 
							ps.setString(i++, type.trim().substring(1, (type.trim().length()-1)));
						else
							ps.setString(i++, type);
					}
					rs = AMConnectionPool.executeQuery(ps);
				} else {
					rs = AMConnectionPool.executeQueryStmt(sql);
				}
				long totalTimeTaken = (System.currentTimeMillis() - startTime);
				if(totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
					AMLog.logSyncDebug("Critical : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sql);
				} else if(totalTimeTaken > Constants.indQueryExecutionWarningTime) {
					AMLog.logSyncDebug("Warning : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sql);
				}
				
				rsmd = rs.getMetaData();
							
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            List cols = new ArrayList();
			boolean removeResTypeIdColumn = false;
			boolean checkToRemoveSingleQuote = false;
			if((admindbtype.equalsIgnoreCase("mysql")) && (tableName.equals("AM_ManagedResourceType"))){
				removeResTypeIdColumn = true; // remove first column(RESOURCETYPEID)data for AM_ManagedResourceType & column for table
				
			}
			
			if(tableName.equals("AM_INTEGRATEDPRODUCTS")) {
				checkToRemoveSingleQuote = true;
			}


            String colNames="(";
            try {
                if (isArgsTable) {
                    int monitorType = Integer.parseInt(tableName.split("_")[2]);
                    colNames += DBQueryUtil.escapeDBColumnByAdminDBType("resourceid", adminServerDbType)+",";
                    cols.add("resourceid");
                    for(String attributeName : ConfMonitorConfiguration.getInstance().getArgumentNames(monitorType)) {
                        cols.add(attributeName);
                        colNames += DBQueryUtil.escapeDBColumnByAdminDBType(attributeName, adminServerDbType)+",";
                    }
                } else {
                    cols.clear();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                AMLog.debug("Class : writeSQL : Exception while reading arguments ConfMonitorConfiguration : "+ex.getMessage()+" Query : "+sql+" tableName : "+tableName);
                colNames = "(";
                isArgsTable = false;
                include_values_in_insert = columnInsertValueFromArgs;
                cols.clear();
            }



            int size = rsmd.getColumnCount();
            int colType[] = new int[size];    // to keep the type of columns
            for (int i = 1; i <= size; ++i)
            {
				if((removeResTypeIdColumn) && (i == 1)){					
				} else {
                    if(!isArgsTable) {
					    String name = rsmd.getColumnName(i);
					    cols.add(name);
					    colNames += name +",";
					}
					colType[i - 1] = rsmd.getColumnType(i);
				}
            }

            if (!colNames.equals("(")) {
                colNames = colNames.substring(0, colNames.length() - 1) + ")";
            }

            String insert = "insert";
            String qry = "";

            String column_insert = include_values_in_insert ? " " + colNames : "";

            while (rs.next())
            {
				// Skipping API Key sync, if in Managed Server, there is no API Key available
				if("AM_MAS_SERVER_EXT".equals(tableName) && "".equals(rs.getString(1).trim())) {
					AMLog.logSyncDebug("CommDBUtil : Warning : Managed Server systemadmin_enterprise user API Key not synced with Admin as it is empty. We will try again in next normal sync");
					continue;
				}
                if(admindbtype.equalsIgnoreCase("mssql") || admindbtype.equalsIgnoreCase("pgsql")) {
					
					if (repl)
					{						
						xml_data.write( "delete from " +tableName +" where " );
							
						if(tableName.equals("Event"))
						{
							qry = "ID="+rs.getString(1)+" and OWNERNAME='"+escapeQuotes(rs.getString(14))+"'";
						}
						else if(tableName.equals("Alert"))
						{
							qry = "ENTITY='"+escapeQuotes(rs.getString(6))+"' and OWNERNAME='"+escapeQuotes(rs.getString(15))+"'";
						}
						else if(tableName.equals("AM_AssociatedExtDevices"))
						{
							qry = "RESID='"+escapeQuotes(rs.getString(1))+"' and MASID='"+escapeQuotes(rs.getString(4))+"'";
						}
						else if(tableName.equals("ExternalDeviceDetails"))
						{
							qry = "PRODUCTID='"+escapeQuotes(rs.getString(1))+"' and NAME='"+escapeQuotes(rs.getString(2))+"'";
						}
						else if(tableName.equals("ExternalDeviceInterfaceDetails"))
						{
							qry = "PRODUCTID='"+escapeQuotes(rs.getString(1))+"' and NAME='"+escapeQuotes(rs.getString(2))+"' and IFINDEX='"+escapeQuotes(rs.getString(4))+"'";
						}						
						else if(tableName.equals("AM_RCAMAPPER"))
						{
							String parentresid = rs.getString(1);
							
							if(arrayName == 8){
								parentresid = "8";
							} else if(arrayName == 7){
								parentresid = "7";
							} else if(arrayName == 9){
							    parentresid = "9";
							}
							
							qry = "PARENTRESOURCEID="+parentresid+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+rs.getString(2)+" and CHILDRESOURCEID="+rs.getString(3)+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+rs.getString(4);
						}
						else if(tableName.equals("AM_PARENTCHILDMAPPER"))
						{
							qry = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						}
						else if(tableName.equals("AM_ManagedResourceType"))
						{
							qry = "RESOURCETYPEID="+rs.getString(1);
						}
						else if(tableName.equals("AM_Script_Resource_Attributes_Mapper"))
						{
							qry = "RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
						}
						else if(tableName.equals("AM_ATTRIBUTES_EXT"))
						{
							qry = "ATTRIBUTEID="+rs.getString(1);
						}
						else if(tableName.equals("Node"))
						{
							qry = "NAME='"+escapeQuotes(rs.getString(1)) + "' and OWNERNAME='" + escapeQuotes(rs.getString(3)) + "'";
						}
						else if(tableName.equals("ManagedObject"))
						{
							qry = "NAME='"+escapeQuotes(rs.getString(1))+"' and OWNERNAME='"+escapeQuotes(rs.getString(16))+"'";
						}
						else if(tableName.equals("IpAddress") || tableName.equals("Network"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(4))+ "'";
						}
						else if(tableName.equals("InetService") || tableName.equals("CollectData"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(2))+ "'";
						}
						else if(tableName.equals("SnmpNode"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(6))+ "'";
						}
						else if(tableName.equals("SnmpInterface") || tableName.equals("TopoObject"))
						{
							qry = "NAME='" +escapeQuotes(rs.getString(1))+"' and OWNERNAME='" +escapeQuotes(rs.getString(9))+ "'";
						}
						else if(tableName.equals("AM_INTEGRATEDPRODUCTS"))
						{
							qry = "ID="+rs.getString(1)+" and PRODUCT_NAME='"+escapeQuotes(rs.getString(2))+"' and MASID="+rs.getString("MASID");
						}
						else if(tableName.equals("AM_PROMETHEUS_DETAILS"))
						{
							qry = "ID="+rs.getString("ID")+" and MASID="+rs.getString("MASID");
						}
						else if(tableName.equals("AM_ATTRIBUTESDEPENDENCY"))
						{
							qry = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						} 
						else if(tableName.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName.equalsIgnoreCase("DIAGNOSTICSANNOTATION"))
						{
							qry = " ID="+rs.getString("ID");
						}
						else if(tableName.equals("AM_PROBE_MODULES"))
						{
							qry = "MAS_ID='"+escapeQuotes(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeQuotes(rs.getString("PROBE_MODULE"))+"'";
						}
						
						xml_data.write(qry);
						xml_data.write(";\n");
					}
					
					if(tableName.equals("AM_ManagedResourceType"))
					{
						xml_data.write(insert + " into " + tableName + column_insert + " values (");
						
					}
					else
						xml_data.write(insert + " into " + tableName + column_insert + " values (");
                }
                else
                {
                	if (repl)
					{
						if(tableName.equals("AM_PROBE_MODULES"))
						{
							xml_data.write( "delete from " +tableName +" where " );
							qry = "MAS_ID='"+escapeQuotes(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeQuotes(rs.getString("PROBE_MODULE"))+"'";
							xml_data.write(qry);
							xml_data.write(";\n");		
						}
						else
							insert = "replace";
						
					}
					xml_data.write(insert + " into " + tableName + column_insert + " values (");
                }

				if (tableName.equals("AM_MAS_SERVER_EXT")) {
					xml_data.write(EnterpriseUtil.getManagedServerIndex() + ",");
				}

                size = isArgsTable ? colType.length : cols.size();
				if(removeResTypeIdColumn){
					size++;
				}
				
                for (int i = 1; i <= size; ++i)
                {
					if((removeResTypeIdColumn) && (i == 1)){
					} else {
						if (colType[i - 1] == java.sql.Types.NVARCHAR
								|| colType[i - 1] == java.sql.Types.CHAR
								|| colType[i - 1] == java.sql.Types.VARCHAR
								|| colType[i - 1] == java.sql.Types.LONGVARCHAR
								|| colType[i - 1] == java.sql.Types.CLOB
								|| colType[i - 1] == java.sql.Types.OTHER) 
						{
							if(checkToRemoveSingleQuote && (cols.get(i-1).equals("APIKEY") || cols.get(i-1).equals("PASSWORD") ) ) {

							} else if("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY")) {

							} else {
								xml_data.write( "'"); 
							}                    
							if(!onlyForEnterprise)
							{
								String tempString = rs.getString(i);
								if((tempString != null) && (tempString.indexOf("\\")!=-1) && (!admindbtype.equalsIgnoreCase("mssql")))
									tempString = FormatUtil.findReplace(tempString, "\\", "\\\\");
								
								if(tableName.equalsIgnoreCase("ExternalDeviceDetails") )
								{	
									if(tempString == null)
									{
										tempString = " ";
									}
									tempString = tempString.replaceAll("\\n", "");
									if(tempString.indexOf("'")!=-1)
									{
										tempString = FormatUtil.findReplace(tempString, "'", "''");
									}
								}
								// encrypting APIKEY
								try {
									if("AM_INTEGRATEDPRODUCTS".equals(tableName) && cols.get(i-1).equals("APIKEY") && tempString != null){
										tempString = DBQueryUtil.encode(tempString, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								if ("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY")) {
								    tempString = DBQueryUtil.encode(tempString, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
                                }
                                
                                if ( (tableName.equals ("Alert")          && (i == 9)) || 
									(tableName.equals ("Event")          && (i == 2)) ||
									(tableName.equals ("AM_ManagedObject") && (i == 5)) || 
									(tableName.equals ("AM_ManagedObject") && (i == 2)) || 
									(tableName.equals ("AM_ManagedObject") && (i == 4)) || 
									(tableName.equals ("AM_AssociatedExtDevices") && (i == 3)) || 
									(tableName.equals ("AM_HEALTH_ALERTDATA") && (i == 6)) ||
									(tableName.equalsIgnoreCase("ANNOTATION") && (i==5))
									)
								{
									if(tempString == null)
									{
										tempString = " ";
									}

									if(tableName.equals("AM_ManagedObject")) {
										// single quotes are doubled for AM_ManagedObject
										tempString = FormatUtil.findReplace(tempString, "'", "''");
									} else {
										if(tempString.indexOf("'")!=-1)
										{
											tempString = FormatUtil.findReplace(tempString, "'", " ");
										}
									}
									if(tempString.indexOf("\n")!=-1)
									{
										String temptokenString = "";
										StringTokenizer token = new StringTokenizer(tempString,"\n");
										while ( token.hasMoreTokens() )
										{
											String temptoketString = token.nextToken();
											// trim each line
											temptoketString = temptoketString.trim();
											temptokenString = temptokenString + " " + temptoketString;

										}
										tempString = temptokenString;
									}
									
									xml_data.write( tempString );
								}

								else if (tableName.equals("AM_ATTRIBUTES"))
								{
									if(tempString == null)
									{
										String empStr = "";
										xml_data.write(empStr );
									}
									else
										xml_data.write(escapeQuotes(tempString) );
								}
								else if ((tableName.equals ("SnmpNode") && (i == 3)))
								{

									if(tempString == null)
									{
										tempString = " ";
									}
									String temptokenString = "";

									StringTokenizer token = new StringTokenizer(tempString,"\n");
									while ( token.hasMoreTokens() )
									{
										String temptoketString = token.nextToken();
										temptoketString = temptoketString.trim();
										temptokenString = temptokenString + " " + temptoketString;
									}
									tempString = temptokenString;
									xml_data.write( escapeQuotes(tempString) );
								}     
								else if (checkToRemoveSingleQuote && cols.get(i-1).equals("PASSWORD")) {
    								
                                    if(tempString == null)
                                    {
                                        tempString = " ";
                                    }

									tempString = tempString.trim();
									xml_data.write( tempString );
								}
								else if (tableName.equals("CollectData"))
								{
									if(i==10)
									{
										tempString = "false";
										xml_data.write( tempString );
									}
									else{
											xml_data.write( escapeQuotes(tempString) );
									}
								}
								else if(("AM_APACHE_CONFIG".equalsIgnoreCase(tableName) && i == 4) || ("AM_RESOURCECONFIG".equalsIgnoreCase(tableName) && i == 3)) {
									xml_data.write("");
								}
								else
								{
									if(tempString == null)
									{
										String empStr = "";
										xml_data.write(empStr );
									}
									else{
										if(tableName.toUpperCase().startsWith("AM_ARGS_") && DBQueryUtil.getDBType().equals("mssql") && colType[i - 1] == 2005 && NewMonitorUtil.isPasswordColumn(tableName, (String) cols.get(i - 1))) {
											tempString = "";
										}
										boolean unquotedKey = cols.get(i-1).equals("APIKEY") && (checkToRemoveSingleQuote || "AM_MAS_SERVER_EXT".equals(tableName));
										if(!unquotedKey && !tableName.equalsIgnoreCase("ExternalDeviceDetails")) {
											tempString = escapeQuotes(tempString);
										}
										xml_data.write(tempString );
									}
								}	
                            }
                            else
                            {
                            	String tmp = rs.getString(i);
								if ((tableName.equals ("SnmpInterface") && (i == 7)))
								{
									if(tmp.indexOf("'")!=-1)
									{
										tmp = FormatUtil.findReplace(tmp, "'", " ");
									}
									if(tmp.indexOf("\n")!=-1)
									{
										String temptokenString = "";
										StringTokenizer token = new StringTokenizer(tmp,"\n");										
										while ( token.hasMoreTokens() )
										{
											String temptoketString = token.nextToken();
											temptoketString = temptoketString.trim(); // trim each line
											temptokenString = temptokenString + " " + temptoketString;
										}
										tmp = temptokenString;
									}
								}
								StringBuffer tmpsb = new StringBuffer();
								for(int k=0;k<tmp.length();++k)
								{
									if(!Character.isIdentifierIgnorable(tmp.charAt(k)))
									{
										tmpsb.append(tmp.charAt(k));
									}
								}
								String value = tmpsb.toString();
								if(!(checkToRemoveSingleQuote && (cols.get(i-1).equals("APIKEY") || cols.get(i-1).equals("PASSWORD"))) && !("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY"))) {
									value = escapeQuotes(value);
								}
								xml_data.write(value);
							}
                            if(checkToRemoveSingleQuote && (cols.get(i-1).equals("APIKEY") || cols.get(i-1).equals("PASSWORD") ) ) {

							} else if("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i-1).equals("APIKEY")) {
                            } else {
                                xml_data.write( "'" );
                            }
						} else
						xml_data.write(rs.getString(i) == null ?
						((tableName.equals("AM_HOLISTICAPPLICATION"))?
						rs.getString(i-1):(("AM_RESOURCECONFIG".equalsIgnoreCase(tableName)? "''" : "-1"))) :
							// AM_RCAMAPPER parent resource id is replaced by the given value
							((tableName.equals("AM_RCAMAPPER")) && (i == 1)) ?
								(arrayName == 8) ? "8" : (arrayName ==7) ? "7" : (arrayName == 9) ? "9" : rs.getString(i):
								// binary columns of these tables are written as empty strings
								((((tableName.toUpperCase().startsWith("AM_ARGS_") || tableName.toUpperCase().startsWith("AM_HOSTINFO") || "AM_RESOURCECONFIG".equalsIgnoreCase(tableName) || "HostDetails".equalsIgnoreCase(tableName) || "AM_APACHE_CONFIG".equalsIgnoreCase(tableName)) &&
								((colType[i - 1]  == java.sql.Types.BINARY) || (colType[i - 1]  == java.sql.Types.LONGVARBINARY))) ? "''" :
									(colType[i - 1]  == java.sql.Types.BIT) && "AM_APACHE_CONFIG".equalsIgnoreCase(tableName) ? "'"+rs.getString(i)+"'" : 
									((colType[i - 1]  == java.sql.Types.VARBINARY) && "HostDetails".equalsIgnoreCase(tableName)) ? "null" :
									(rs.getString(i)))));
						
							
						if (i < size) 
						{
							xml_data.write(",");
						}
					}
                }
                xml_data.write(");\n");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
		{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : FormatUtil.findReplace(value, "'", "''");
	}

	public static void insertAnomalyRBMCount(int anomalyCount, int rbmcount)
	{
		ResultSet rs=null;
		ResultSet rs1=null;
		try
		{
			String query = "select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'";
			String query1 = "select * from AM_GLOBALCONFIG where Name='RBMCOUNT'";
			rs = AMConnectionPool.executeQueryStmt(query);
			rs1 = AMConnectionPool.executeQueryStmt(query1);

			String insertQuery=null;
			String insertQuery1=null;
			if(rs.next())
			{
				insertQuery = "update AM_GLOBALCONFIG set value="+anomalyCount+" where NAME='ANOMALYCOUNT'";
			}
			else
			{
				insertQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT'," + anomalyCount +")";
			} 
			AMConnectionPool.executeUpdateStmt(insertQuery);

			if(rs1.next())
			{
				insertQuery1 = "update AM_GLOBALCONFIG set value="+rbmcount+" where NAME='RBMCOUNT'";
			}
			else
			{
				insertQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT'," + rbmcount +")";
			}
			AMConnectionPool.executeUpdateStmt(insertQuery1);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		finally
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				rs1.close();
			}
			catch (Exception e)
			{
			}			
		}
	}
}
