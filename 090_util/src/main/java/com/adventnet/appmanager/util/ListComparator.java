/*
 * Orders rows held as ArrayLists by the String in column sortIndex, as floats or
 * case-insensitively as text, ascending unless sortDir is "DESC" in any case. In float mode a "-"
 * cell sorts after every number in both directions.
 */
package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.Comparator;

@SuppressWarnings("rawtypes")
class ListComparator implements Comparator<ArrayList>{
	String sortDir, dataType,dateFormat;
	int sortIndex;
	
	public ListComparator(String sortDir, int sortIndex, String dataType){
		this.sortDir=sortDir;
		this.sortIndex=sortIndex;
		this.dataType=dataType;
	}
	
	@Override
	public int compare(ArrayList object1, ArrayList object2){
		try{
			String str1 = (String) object1.get(sortIndex);
			String str2 = (String) object2.get(sortIndex);
			
			int compVal=0;
			
			if (dataType.equals("float")) {
				float val1=0, val2 = 0;
				if(str1.equals("-"))
					val1 = sortDir.equalsIgnoreCase("DESC")?-Float.MAX_VALUE:Float.MAX_VALUE;//Value greater than everything in ASC
				else
					val1 = Float.parseFloat(str1);
				
				if(str2.equals("-"))
					val2 = sortDir.equalsIgnoreCase("DESC")?-Float.MAX_VALUE:Float.MAX_VALUE;//Value greater than everything in ASC
				else
					val2 = Float.parseFloat(str2);
				
				compVal = Float.compare(val1, val2);
			}
			else if (dataType.equals("string")) {
				compVal = str1.compareToIgnoreCase(str2);
			}
			// In DESC a "-" was mapped to -Float.MAX_VALUE, so negating its comparison here puts
			// it last.
			if(sortDir.equalsIgnoreCase("DESC")){
				compVal = -1*compVal;
			}
			return compVal;
		}
		catch(Exception ex){
			ex.printStackTrace();
			// Any failure, such as a non-numeric cell, makes the first row compare as smaller.
			return -1;
		}
	}
}
