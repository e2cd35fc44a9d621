/*
 * Loads one MIB file from ./mibs into its own MibOperations and flattens its scalars and tables
 * into a fixed 5000 by 400 string grid, one row per node. Each row holds label, numbered OID,
 * syntax name or "Table", and a description with double quotes and newlines replaced. Table rows
 * add four such cells per column. Parsing errors are caught and written into the grid instead of
 * being thrown.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Listnode
{
	public static String[][] nodeslist(String mibName)
	{
		MibOperations mibOps = new MibOperations();
		MibModule module=null;
		Vector attribs = new Vector();
		// Unused rows stay null. More than 5000 nodes, or a column index of 100 or more, overflows
		// the array and lands in the catch.
		String [][] list = new String[5000][400];
		MibNode node = null;
		MibNode tid = null;
		LeafSyntax LfSyn = null;
		int k = 0;
  
		try {
			Enumeration enumeration = null;
		
			// A null name returns an all-null grid.
			if(mibName != null) {			
				module = mibOps.loadMibModule(getMibFilePath(mibName));
				enumeration = module.getDefinedNodes();

				MibNode mibNT = null;
				while (enumeration.hasMoreElements()) {					
					mibNT = (MibNode) enumeration.nextElement();

					if (mibNT.isScalar()) {	//list all scalar nodes
						list[k][0] = mibNT.getLabel();
						list[k][1] = mibNT.getNumberedOIDString();
						LfSyn = mibNT.getSyntax();
						list[k][2] = LfSyn.getName() ;	
						String disc=mibNT.getDescription();
						// Double quotes and newlines become spaces, and single quotes become
						// "&#44".
						list[k][3]=disc.replaceAll("\"", " ").replaceAll("\n", " ").replaceAll("'", "&#44");
						k++;					
					}
					else if(mibNT.isTable()) { //list nodes which are holding table only 
						list[k][0] = mibNT.getLabel();
						list[k][1] = mibNT.getNumberedOIDString();
						list[k][2] ="Table" ;
						String disc=mibNT.getDescription();
						list[k][3]=disc.replaceAll("\"", " ").replaceAll("\n", " ").replaceAll("'", "&#44");
						Vector colmn = mibNT.getTableItems();
						MibNode entryNode = (MibNode)mibNT.getChildList().elementAt(0); //getting the entrynode, which holds the colum attributes
						//adding child elements of table in the string array
						for(int l=1;l<colmn.size();l++) {
							String colName = (String)colmn.elementAt(l);
							String colOIDStr = entryNode.getOIDString()+"."+colName;
							MibNode colNode = mibOps.getMibNode(colOIDStr);
							list[k][4*l] = (String)colmn.elementAt(l);
							list[k][4*l+1]= colNode.getNumberedOIDString() ;
							LfSyn = colNode.getSyntax();
							list[k][4*l+2]=LfSyn.getName() ;
							String discr=colNode.getDescription();
							list[k][4*l+3] = discr.replaceAll("\"", " ").replaceAll("\n", " ").replaceAll("'", "&#44"); 
						} 
						k++;
				        }
					
				}
			}
			}
			catch(Exception e) {
			System.out.println("###########################################################");
            System.out.println(" Exception occured during MIB parsing & it is "+e.toString());
            // The error text goes into the first cell of the next free row, unless all 5000 rows
            // are used.
            if(k < list.length) {
            	list[k][0] = e.toString();
            }
			} 
			return list;
	}				

	/**
	 * Rejects names that canonicalize outside ./mibs, e.g. "../x", and returns the path as
	 * ./mibs/<name>.
	 */
	private static String getMibFilePath(String mibName) throws IOException
	{
		File base = new File("./mibs").getCanonicalFile();
		File target = new File(base, mibName).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath())) {
			throw new IOException("MIB file not found in mibs directory: "+mibName);
		}
		return "./mibs/"+mibName;
	}
    
}
