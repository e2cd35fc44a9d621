/*
 * Holds one custom field's settings and value, and reads two things for it from the database on
 * demand: the display text for a stored value id, and the list of options the field offers. Each
 * result is kept in an instance field, so later calls reuse it instead of running the query again.
 * Fields with the entitySelect type first read a metadata row naming the table and columns to
 * query. For every other type, the shared template-data table is used.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SingleMyField {
	private String fieldid;
	private String displayName;
	private String aliasName;
	private String dataType;
	private String value;
	/**
	 * Cached display text for the value. Null means it has not been resolved yet, and
	 * getComboValue then queries for it.
	 */
	private String comboValue;
	private String dataTable;
	private boolean enabled;
	private String resourceid, labelValue, description;
	private int valueid;
	/**
	 * Both enumeration lists start empty rather than null, so callers can iterate them before any
	 * setter runs.
	 */
	private ArrayList<String> enumerationList = new ArrayList<String>();
	private ArrayList<String> enumerationValueIdList = new ArrayList<String>();
	/**
	 * Null and empty are treated alike here: both mean the options have not been loaded yet.
	 */
	private ArrayList<HashMap<String, String>> optionsList;
	private int fieldType;
	
	public String getResourceid() {
		return resourceid;
	}

	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}

	
	public ArrayList<String> getEnumerationList() {
		return enumerationList;
	}
	
	public void setEnumerationList(ArrayList<String> enumeration) {
		enumerationList = enumeration;
	}
	
	public void setEnumerationValueIdList(ArrayList<String> enumeration) {
		enumerationValueIdList = enumeration;
	}
	
	public ArrayList<String> getEnumerationValueIdList() {
		return enumerationValueIdList;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setValueid(int valueid) {
		this.valueid = valueid;
	}

	public int getValueid() {
		return valueid;
	}

	public String getDataTable() {
		return dataTable;
	}

	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}

	/**
	 * Falls back to the raw value first, so that value is returned if the lookup finds nothing or
	 * fails. Whatever ends up here is cached. For example, a value of " 42 " is trimmed to "42"
	 * and looked up by VALUEID=42. If no row matches, " 42 " is returned and cached.
	 */
	public String getComboValue() {
		if(comboValue!=null)
			return comboValue;
		else{
			comboValue=getValue();
		
			String valueId = getValue();
			// Only text made of an optional minus sign and digits is placed into the query. Null
			// or non-numeric values are returned as they are, without a lookup.
			if(!isNumericId(valueId)){
				return comboValue;
			}
			valueId = valueId.trim();
			ResultSet rs=null, rs2 = null;
			try{
				
				String valueQuery = "select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID="+valueId;
				// The listbox branch builds the same query as the default. Only entitySelect
				// changes the query.
				if(getFieldType()==MyFields.listbox){
					valueQuery = "select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID="+valueId;
				}else if(getFieldType()==MyFields.entitySelect){
					String valueMetaQuery = "select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN from AM_MYFIELDS_ENTITY_METADATA where FIELDID="+getFieldid();
					String templateTable = "", idcolumn = "", valuecolumn = "";
					rs2 = AMConnectionPool.executeQueryStmt(valueMetaQuery);
					// Without a metadata row, valueQuery stays on the template-data table.
					if(rs2.next()){
						templateTable = rs2.getString("TEMPLATETABLE");
						idcolumn = rs2.getString("IDCOLUMN");
						valuecolumn = rs2.getString("VALUECOLUMN");
						valueQuery = "select  "+valuecolumn+" as VALUE from "+templateTable+" where "+idcolumn+"="+valueId;
					}
				}
				
							
				rs=AMConnectionPool.executeQueryStmt(valueQuery);
				// Only the first row is read. A missing row leaves the raw value in place.
				if(rs.next()){
					comboValue=rs.getString("VALUE");
				}	
			
			}	
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				// Both result sets are closed through the pool. An error while closing is ignored.
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
					if(rs2 != null){
						AMConnectionPool.closeStatement(rs2);
					}
				}
				catch(Exception ex){
					
				}
			}
			return comboValue;
		}
	}

	/**
	 * Trims before matching, so " 12 " and "-7" pass, while "1.5" and "" fail.
	 */
	private static boolean isNumericId(String id) {
		return id != null && id.trim().matches("-?\\d+");
	}

	/**
	 * Calls getOptionsList to load the options when none are held yet. It returns 0 if the list is
	 * still empty after that.
	 */
	public int getOptionsSize(){
		if(optionsList==null || optionsList.size()==0){
			optionsList=getOptionsList();
		}
		
		if(optionsList==null || optionsList.size()==0){
			return 0;
		}else{
			return optionsList.size();
		}
	}
	
	public void setComboValue(String comboValue) {
		this.comboValue = comboValue;
	}
	
	/**
	 * A field with no options leaves the list empty, so it is queried again on every call. A list
	 * that is not empty is returned as the same instance each time.
	 */
	public ArrayList<HashMap<String, String>> getOptionsList(){
		if(optionsList==null || optionsList.size()==0){
			optionsList= new ArrayList<HashMap<String, String>>();
		}else{
			return optionsList;
		}
		
		ResultSet rs=null, rs2 = null;;
		try{
			
			String optionsQuery = "select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+getFieldid();
			// The WHERECONDITION text is appended raw after the table name, so it must contain the
			// whole clause, keyword included.
			if(getFieldType()==MyFields.entitySelect){
				String tempalteTable ="", idcolumn="", valuecolumn = "", condition="";
				String optionsMetaQuery = "select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN,WHERECONDITION from AM_MYFIELDS_ENTITY_METADATA where FIELDID="+getFieldid();
				rs2 = AMConnectionPool.executeQueryStmt(optionsMetaQuery);
				if(rs2.next()){
					tempalteTable = rs2.getString("TEMPLATETABLE");
					idcolumn = rs2.getString("IDCOLUMN");
					valuecolumn = rs2.getString("VALUECOLUMN");
					condition = rs2.getString("WHERECONDITION");
				}
				optionsQuery = "select "+idcolumn+" as VALUEID,"+valuecolumn+" as VALUE from "+tempalteTable+" "+condition;
							
			}
			rs=AMConnectionPool.executeQueryStmt(optionsQuery);
			// Each row becomes a map holding "value" (the id) and "label" (the text), kept in
			// result order.
			while(rs.next()){
				String value=rs.getString("VALUEID");
				String label=rs.getString("VALUE");
				HashMap<String, String> option = new HashMap<String, String>();
				option.put("label", label);
				option.put("value", value);
				optionsList.add(option);
			}
			
		}	
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
				if(rs2 != null){
					AMConnectionPool.closeStatement(rs2);
				}
			}
			catch(Exception ex){
				
			}
		}
				
		return optionsList;
	}

	public void setOptionsList(ArrayList<HashMap<String, String>> optionsList) {
		this.optionsList = optionsList;
	}

	public String getFieldid() {
		return fieldid;
	}

	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String label) {
		this.labelValue = label;   

	}
	
	
}
