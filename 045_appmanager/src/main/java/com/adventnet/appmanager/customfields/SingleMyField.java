/*
 * Holds one custom field of a resource: its id, names, type, raw value and option lists. Two
 * getters load from the database on first use and cache the result in a field. getComboValue turns
 * the stored value id into display text. It reads AM_MYFIELDS_TEMPLATEDATA or, for entity-select
 * fields, the table and columns named in AM_MYFIELDS_ENTITY_METADATA. getOptionsList loads every
 * id/label pair the same way. Calling setComboValue or setOptionsList first avoids the query.
 * Lookup errors are printed and swallowed, so callers get a fallback value instead of an
 * exception.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class SingleMyField{
	 private String fieldid;
	 private String displayName;
	 private String aliasName;
	 private String dataType;
	 private int fieldType;
	 private String value;
	 private String comboValue;
	 private String dataTable;
	 private String description;
	 private String resourceid;
	 public void setResourceid(String resourceid){
		 this.resourceid=resourceid;
	 }
	 public String getResourceid(){
		 return resourceid;
	 }
	 
	 
	 /**
	  * Both lists start empty. Their setters replace the list reference rather than copying it.
	  */
	 private ArrayList<String> enumerationList = new ArrayList<String>();
	 private ArrayList<String> enumerationValueIdList = new ArrayList<String>();
	 private ArrayList<HashMap<String, String>> optionsList;//Contains list of Enumerated values(for ComboBox) or Templated values(for Listbox)
	 public void   setEnumerationList(ArrayList<String> enumeration){
		 this.enumerationList=enumeration;
	 }
	 
	  public void   setEnumerationValueIdList(ArrayList<String> enumeration){
			 this.enumerationValueIdList=enumeration;
	  }
	  public ArrayList<String> getEnumerationList(){
		 return this.enumerationList;
	  }
	  public ArrayList<String> getEnumerationValueIdList(){
		 return this.enumerationValueIdList;
	  }
	 private boolean enabled;
	 public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	private int valueid;
	  public void setValueid(int valueid)
	  {
		  this.valueid=valueid;
	  }
	  public int getValueid()
	  {
		  return valueid;
	  }
	  
	  
	 public String getDataTable() {
			return dataTable;
		}
		public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
		}
	private String labelValue;	  
	 /**
	  * A non-null cached comboValue is returned at once. Otherwise the raw value is used as a
	  * value id and looked up in the database.
	  */
	 public String getComboValue() {
		 if(comboValue!=null)
		 {
			 return comboValue;
		 }
		 // Seeding the cache with the raw value means a missing row or a failed lookup returns,
		 // and caches, the raw id itself.
		 comboValue=getValue();
		 // A null or empty value is returned without querying.
		 if(comboValue==null || "".equals(comboValue)){
			 return comboValue;
		 }
		 ResultSet rs= null;
		 ResultSet rs2=null;
		 PreparedStatement psQuery=null;
		 PreparedStatement psValueQuery=null;
		 try{
			 // This default also covers field types other than listbox and entity-select.
			 String valueQuery="select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID=?";
			 if(getFieldType()==MyFields.listbox){
				 valueQuery="select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID=?";
			 } else if(getFieldType()==MyFields.entitySelect){
				 String valueMetaQuery="select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN from AM_MYFIELDS_ENTITY_METADATA where FIELDID=?";
			   psQuery=AMConnectionPool.getPreparedStatement(valueMetaQuery);
			   psQuery.setInt(1,Integer.parseInt(getFieldid()));
			   String templateTable="",idcolumn="",valuecolumn="";
			   rs2=AMConnectionPool.executeQuery(psQuery);
			   // With no metadata row, the query stays the AM_MYFIELDS_TEMPLATEDATA query.
			   if(rs2.next()){
				   templateTable=rs2.getString("TEMPLATETABLE");
				   idcolumn=rs2.getString("IDCOLUMN");
				   valuecolumn=rs2.getString("VALUECOLUMN");
				   // The table and column names are concatenated into SQL, so each must be one or
				   // more letters, digits, hyphens, underscores or spaces. The exception lands in
				   // the catch below, leaving the raw value cached.
				   if(!SecurityUtil.isValidPattern(templateTable,"^[0-9a-zA-Z\\-_ ]+$") || !SecurityUtil.isValidPattern(idcolumn,"^[0-9a-zA-Z\\-_ ]+$") || !SecurityUtil.isValidPattern(valuecolumn,"^[0-9a-zA-Z\\-_ ]+$")){
					   AMLog.debug("SingleMyField :: Error due to Invalid Table/Column Name: templateTable:"+templateTable+" idcolumn:"+idcolumn+" valuecolumn:"+valuecolumn);
					   throw new Exception("SingleMyField :: Error due to Invalid Table/Column Name: templateTable:"+templateTable+" idcolumn:"+idcolumn+" valuecolumn:"+valuecolumn);
				   }
				 // With value column NAME, table T and id column ID, this builds "select  NAME as
				 // VALUE from T where ID=?".
				 valueQuery="select "+" "+valuecolumn+" "+"as VALUE"+" from "+templateTable+" where "+idcolumn+"=?";
			   }
			 }
		  psValueQuery=AMConnectionPool.getPreparedStatement(valueQuery);
		  // A non-numeric value makes parseInt throw. The exception is caught, so the raw value is
		  // returned.
		  psValueQuery.setInt(1,Integer.parseInt(getValue()));
		  rs=AMConnectionPool.executeQuery(psValueQuery);
			 // Only the first matching row is used.
			 if(rs.next()) {
				 comboValue=rs.getString("VALUE");
			 }
		 }
		 catch(Exception ex){
			 ex.printStackTrace();
		 }
		 finally {
			 // Both statement pairs are closed whichever branch ran. The metadata pair is still
			 // null outside the entity-select branch.
			 AMConnectionPool.closeResultSetandPrepStmt(rs2,psQuery);
			 AMConnectionPool.closeResultSetandPrepStmt(rs,psValueQuery);
		 }
			return comboValue;
		}
		
	 /**
	  * Loads the options when the cache is empty. Returns 0 if the cache is still empty after
	  * loading.
	  */
	 public int getOptionsSize(){
		 if(optionsList==null || optionsList.size()==0){
			 getOptionsList();
		 }
		 return (optionsList==null ||  optionsList.size()==0) ? 0 : optionsList.size();
	 }
	public void setComboValue(String comboValue) {
		this.comboValue = comboValue;
	}
	/**
	 * An empty cached list counts as not loaded, so a field with no options queries again on every
	 * call.
	 */
	public ArrayList<HashMap<String, String>> getOptionsList() {
		if(optionsList!=null && optionsList.size()!=0){
			return optionsList;
		}
		 // The new list is assigned before querying, so rows read before an exception are kept and
		 // returned.
		 optionsList=new ArrayList<HashMap<String,String>>();
		 ResultSet rs= null;
		 ResultSet rs2=null;
		 PreparedStatement psQuery=null;
		 try{
			  String optionsQuery="select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+Long.parseLong(getFieldid());
			  if(getFieldType()==MyFields.entitySelect){
				   String tempalteTable="",idcolumn="",valuecolumn="",condition="";
				  String optionsMetaQuery="select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN,WHERECONDITION from AM_MYFIELDS_ENTITY_METADATA where FIELDID=?";
				  psQuery=AMConnectionPool.getPreparedStatement(optionsMetaQuery);
				  psQuery.setInt(1,Integer.parseInt(getFieldid()));
				   rs2=AMConnectionPool.executeQuery(psQuery);
				   if(rs2.next()){
					   tempalteTable=rs2.getString("TEMPLATETABLE");
					   idcolumn=rs2.getString("IDCOLUMN");
					   valuecolumn=rs2.getString("VALUECOLUMN");
					   condition=rs2.getString("WHERECONDITION");
				   }
				   // Unlike getComboValue, this check runs even when no metadata row exists. Names
				   // left empty fail the one-or-more pattern, so the method throws into the catch
				   // and returns an empty list.
				   if(!SecurityUtil.isValidPattern(tempalteTable,"^[0-9a-zA-Z\\-_ ]+$") || !SecurityUtil.isValidPattern(idcolumn,"^[0-9a-zA-Z\\-_ ]+$") || !SecurityUtil.isValidPattern(valuecolumn,"^[0-9a-zA-Z\\-_ ]+$")){
					   AMLog.debug("SingleMyField :: Error due to Invalid Table/Column Name: templateTable:"+tempalteTable+" idcolumn:"+idcolumn+" valuecolumn:"+valuecolumn);
					   throw new Exception("SingleMyField :: Error due to Invalid Table/Column Name: templateTable:"+tempalteTable+" idcolumn:"+idcolumn+" valuecolumn:"+valuecolumn);
				   }
				   // The stored condition is appended after the table name, with one space
				   // between, without a pattern check.
				   optionsQuery="select "+idcolumn+" as VALUEID,"+valuecolumn+" as VALUE from "+tempalteTable+" "+condition;
			  }
			  rs=AMConnectionPool.executeQueryStmt(optionsQuery);
			  while(rs.next()){
				  // Each row becomes one map: "value" holds VALUEID and "label" holds VALUE.
				  String value=rs.getString("VALUEID");String label=rs.getString("VALUE");
				  HashMap<String, String> option =new HashMap<String, String>();
				  option.put("label",label);
				  option.put("value",value);
				  optionsList.add(option);
			  }
		 }
		 catch(Exception ex){
			 ex.printStackTrace();
		 }
		 finally {
			 // Closes the options result set and the metadata pair, even after an exception.
			 AMConnectionPool.closeStatement(rs);
			 AMConnectionPool.closeResultSetandPrepStmt(rs2,psQuery);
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
	private boolean isPii;
	public boolean getIsPii() {
		return isPii;
	}
	public void setIsPii(boolean isPii) {
		this.isPii = isPii;
	}


 
}
