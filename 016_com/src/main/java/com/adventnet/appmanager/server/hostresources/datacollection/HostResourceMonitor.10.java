/*
 * Looks up or creates the managed-object resource id for a host's child entity, such as a network
 * interface, page space, disk I/O statistics or disk, named by a colon-separated moname.
 * insertAMMO checks the HostUtil id cache first. On a miss it picks a branch from the text after
 * the last colon, queries AM_ManagedObject for an existing row, and otherwise creates one through
 * the DAO. For a new row it registers the row's attributes and maps it under the parent host id. A
 * non-negative result is written back to the cache, and getNetworkInterface forwards to its
 * overload with a fresh StringBuffer.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants{

	/**
	 * Returns -1 when neither the cache, the query nor creation yields an id; every exception is
	 * printed and swallowed rather than thrown. resourceid is the parent host, and driverType
	 * matters only for plain disks.
	 */
	public int insertAMMO(String moname, int resourceid, int driverType) {
		int resId = -1;

		try {
			// A cache hit returns at once, so none of the branches below, including the
			// parent-child mapping, runs again for a known name.
			resId =   HostUtil.getResourceId(moname);
			if(resId != -1) {
				return resId ;
			}
			PreparedStatement ps1 = null;
			// If moname has no colon, lastIndexOf gives -1 and the whole name is used; for
			// "h1:Page Space" the entity is "Page Space".
			String entityname = moname.substring(moname.lastIndexOf(":") + 1);
			AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ====>"+moname+"=========>inside page space  entity====>"+entityname);
			AMAttributesDependencyAdder attrAdder = new AMAttributesDependencyAdder();
			// Unlike the other branches, this one creates the row without first querying
			// AM_ManagedObject, relying only on the cache miss above.
			if (entityname.startsWith("NetInterface") || moname.indexOf(":NetInterface ") != -1) {
				try {
					AMManagedObjectDao daoObj = AMManagedObjectDao.getAMManagedObjectDao();
					AMManagedObject amObj = new AMManagedObject();
					amObj.setRESOURCENAME(moname);
					amObj.setType("NetInterface");
					amObj.setDISPLAYNAME(moname);
					amObj.setDESCRIPTION("Network Interface of " + moname);
					daoObj.create(amObj);
					resId = amObj.getRESOURCEID();
					attrAdder.addInterDependentAttributes(resId);
					DBUtil.insertParentChildMapper(resourceid, resId);
					attrAdder.addDependentAttributes(resourceid, resId);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if (entityname.startsWith("Page Space")) {
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.RESOURCENAME like ?");
                AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ====>"+moname+"=========>inside page space  check for entity====>"+entityname);

                ResultSet rs = null;
				try {
					AMConnectionPool.getInstance();
					ps.setString(1, moname);
					ps.setString(2, "%" + moname + "%");
					rs = ps.executeQuery();
					if (rs.next()) {
						// The id column is read as a string and parsed to an int.
						resId = Integer.parseInt(rs.getString(1));
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ====>"+moname+"=========>Already Inserted ");
						System.out.println("Already Inserted");
					} else {
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ====>"+moname+"=========>inserting herer");
						AMManagedObjectDao daoObj = AMManagedObjectDao.getAMManagedObjectDao();
						AMManagedObject amObj = new AMManagedObject();
						amObj.setRESOURCENAME(moname);
						amObj.setType("Page Space");
						amObj.setDISPLAYNAME(moname);
						amObj.setDESCRIPTION("Page Space of System " + moname);
						daoObj.create(amObj);
						resId = amObj.getRESOURCEID();
						attrAdder.addInterDependentAttributes(resId);
						DBUtil.insertParentChildMapper(resourceid, resId);
						attrAdder.addDependentAttributes(resourceid, resId);
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ====>"+moname+"=========>inserting finished");
					}

				} 
				catch(Exception e) {
                    AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ====>"+moname+"=========>inside exception+"+e.getMessage());
					e.printStackTrace();
				}
				finally{
                    try {
                        if (rs != null) {
                            AMConnectionPool.closeStatement(rs);
                            ps.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.fatal("HostResource : Error in Inserting the data for PageSpace into the parentchildmapper table",e);
                    }
				}
			} else if (entityname.startsWith("Disk IO Stats")) {
				// The lookup is the same as in the Page Space branch, but the row is created with
				// a display name that has the system part removed.
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.RESOURCENAME like ?");
				ResultSet rs = null;
				try {
					AMConnectionPool.getInstance();
					ps.setString(1, moname);
					ps.setString(2, "%" + moname + "%");
					rs = ps.executeQuery();
					if (rs.next()) {
						resId = Integer.parseInt(rs.getString(1));
					} else {
						// display name drops the leading system name part
						String availablename = moname;
						// The first colon is used here, while entityname used the last one. For
						// "h1:Disk IO Stats sda" the index is 2, giving the display name "Disk IO
						// Stats sda". A colon at index 0 is not cut, because the test requires
						// indexOf > 0.
						Integer indexOf = availablename.indexOf(":");
						String reqDispName = moname ;
						if(indexOf > 0) {
							reqDispName = availablename.substring(indexOf+1) ;
						}
						AMManagedObjectDao daoObj = AMManagedObjectDao.getAMManagedObjectDao();
						AMManagedObject amObj = new AMManagedObject();
						amObj.setRESOURCENAME(moname);
						amObj.setDISPLAYNAME(reqDispName);
						amObj.setType("Disk IO Stats");
						amObj.setDESCRIPTION("Disk partition for Node is added");
						daoObj.create(amObj);
						resId = amObj.getRESOURCEID();
						attrAdder.addInterDependentAttributes(resId);
						DBUtil.insertParentChildMapper(resourceid, resId);
						attrAdder.addDependentAttributes(resourceid, resId);
					}

				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						AMConnectionPool.closeStatement(rs);
						ps.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any name not matched above is treated as a disk, and the lookup is limited to
				// rows of TYPE 'Disk'.
				String diskQuery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE='Disk'";
                // on MySQL the name comparison is made case-sensitive with binary
                if( DBQueryUtil.getDBType().equals("mysql")){
                    diskQuery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE='Disk'";
                }

				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(diskQuery);
				ResultSet rs = null;
				try {
					AMConnectionPool.getInstance();
					ps.setString(1, moname);
                    // The second parameter is bound only for MySQL, matching the second
                    // placeholder that only the MySQL query has.
                    if ( DBQueryUtil.getDBType().equals("mysql")) {
                        ps.setString(2, moname);
                    }
					rs = ps.executeQuery();
					if (rs.next()) {
						resId = Integer.parseInt(rs.getString(1));
					}  else {
						AMManagedObjectDao daoObj = AMManagedObjectDao.getAMManagedObjectDao();
						AMManagedObject amObj = new AMManagedObject();
						amObj.setRESOURCENAME(moname);
						amObj.setType("Disk");
						// the label part is cut off from the display name
						try {
							if(moname.contains(":DiskUtilization-")) {
								if(moname.contains("Label:")) {
									// The name is cut two characters before "Label:"; with
									// "Label:" at index 20 the result keeps characters 0 to 19
									// minus those two, that is indexes 0 to 17. If "Label:" began
									// before index 2 the negative end would throw, and the catch
									// leaves moname unchanged. Because moname itself is
									// reassigned, the id is later cached under this shortened
									// name.
									moname = moname.substring(0, moname.indexOf("Label:") -2);
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						amObj.setDISPLAYNAME(moname);
						amObj.setDESCRIPTION("Disk partition for Node is added");
						daoObj.create(amObj);
						resId = amObj.getRESOURCEID();
						// The parent's resource type is looked up so the disk's inter-dependent
						// attributes can be added for that host type.
						String resType = DBUtil.getResourceType(String.valueOf(resourceid));
						
						attrAdder.addInterDependentAttributes(resId, false, resType);
						DBUtil.insertParentChildMapper(resourceid, resId);
						attrAdder.addDependentAttributes(resourceid, resId);
						// A drive-type row is written only for types 2 and 3; other values add no
						// row. A failed insert is printed but does not change the returned id.
						if(driverType == 2 || driverType == 3) {
							String ps2Query = "insert into AM_HOST_DRIVETYPE(HOSTID,DRIVEID,DRIVETYPE) values(?,?,?)";
							try {
								ps1 = AMConnectionPool.getConnection().prepareStatement(ps2Query);
								ps1.setInt(1, resourceid);
								ps1.setInt(2, resId);
								ps1.setInt(3, driverType);
								ps1.execute();
							} catch(Exception e) {
								e.printStackTrace();
							}finally{
								try{
									if(ps1!=null){
										ps1.close();
										// Resetting the field prevents a second close of the same
										// statement.
										ps1	=	null;
									}
								}
								catch(Exception exc){
									exc.printStackTrace();
								}
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						AMConnectionPool.closeStatement(rs);
						ps.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// A -1 result is not cached, so a later call for the same name retries the lookup and
		// creation.
		if(resId != -1)
			HostUtil.setResourceId(moname, resId);
		return resId;
	}

	public void getNetworkInterface(Vector networkInterface, int resourceid, Properties hostProps, HostDetails hostDls, long coltime){
		// The extra StringBuffer is created per call, so nothing it collects is kept by this
		// two-argument form.
		getNetworkInterface(networkInterface, resourceid, hostProps, hostDls, coltime, new StringBuffer());
	}

}
