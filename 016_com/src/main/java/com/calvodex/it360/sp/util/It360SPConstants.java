/*
 * Shared string constants: key names, and SQL text over AM_ManagedObject and
 * AM_HOLISTICAPPLICATION_EXT joined on RESOURCEID. The SQL filters by APP_TYPE, with BSG0 and BSG1
 * on one side and CUSTOMER and SITE on the other.
 */
package com.calvodex.it360.sp.util;

public interface It360SPConstants 
{
	/**
	 * Plain key strings, distinct from one another; the SQL constants start at BSG_QUERY.
	 */
	String ALLCUST = "allcustomers";
	
	String ALLBSG = "allbsgs";
	
	String SELECTEDCUST = "selectedcustomer";
	
	String CUSTLIST = "customerlist";
	
	/**
	 * Returns seven columns for each parent and child pair: parent ID, display name, resource
	 * name, parent type, child ID, child display name and child type. The left joins keep parents
	 * that have no children, with null child columns.
	 */
	String BSG_QUERY= "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE "
			+ "from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('BSG0', 'BSG1') "
			+ "left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "
			+ "left join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='BSG1' where parent.RESOURCEID=ha.HAID order by parent.RESOURCEID";
	
	/**
	 * BSG_LIST0 returns BSG0 resources only; BSG_LIST returns both BSG0 and BSG1.
	 */
	String BSG_LIST0 = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=ammo.RESOURCEID and APP_TYPE='BSG0'";
	
	String BSG_LIST = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT ext on ext.RESOURCEID=ammo.RESOURCEID and APP_TYPE in ('BSG0', 'BSG1')";
	
	/**
	 * Returns the same seven columns as BSG_QUERY. Because ext2 is an inner join here, only rows
	 * whose child is a SITE remain, so a customer with no sites yields no row.
	 */
	String CUST_QUERY = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE "
			+ "from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') "
			+ "left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "
			+ "join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' where parent.RESOURCEID=ha.HAID";

	/**
	 * The text ends with an open quote after parent.RESOURCEID=, so it is not complete SQL until
	 * an ID and a closing quote are appended.
	 */
	String SEL_CUST = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE "
			+ "from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') "
			+ "left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "
			+ "join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' where parent.RESOURCEID=ha.HAID and parent.RESOURCEID='";
	
	/**
	 * Both lists return an ID and a display name for each resource of one type.
	 */
	String CUST_LIST = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='CUSTOMER'";
	
	String SITE_LIST = "select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='SITE'";
	
	/**
	 * Both fragments begin with a space and refer to the alias parent. ORDER BY must come last, so
	 * CUST_CONSTRAIN goes before CUST_ORDERBY, as in CUST_QUERY + CUST_CONSTRAIN + "5" +
	 * CUST_ORDERBY.
	 */
	String CUST_ORDERBY = " order by parent.RESOURCEID";
	
	String CUST_CONSTRAIN = " and parent.RESOURCEID=";
	
	/**
	 * More key strings, like those at the top.
	 */
	String NFABVIDS = "nfabvids";

	String OPMBVNAMES = "opmbvnames";
	
	String BSGUSER = "bsguser";
	
	String CUSTUSER = "custuser";
}
