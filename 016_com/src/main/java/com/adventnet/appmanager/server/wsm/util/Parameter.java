/*
 * Holds one parameter's value together with its Class; the name field is reachable only within the
 * package.
 */
package com.adventnet.appmanager.server.wsm.util;

public class Parameter {

	String name = "";
	Object value = null;
	Class  cls   = null;

	public void setValue(Object val){
		value = val;
	}

	public void setCls(Class pcls){
		cls = pcls;
	}

	public Class getCls(){
		return cls;
	}

	public Object getValue(){
		return value;
	}

}
