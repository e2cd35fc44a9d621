package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom fields ("my fields") defined in AM_MYFIELDS_METADATA (FIELDID, DISPLAYNAME, ALIASNAME,
 * FIELDTYPE, DATATABLE, ...). Values of list fields are kept in AM_MYFIELDS_LISTDATA (RESOURCEID,
 * FIELDID, VALUEID) with the choices in AM_MYFIELDS_TEMPLATEDATA (FIELDID, VALUEID, VALUE); values
 * of text fields in AM_MYFIELDS_TEXTDATA (RESOURCEID, FIELDID, VALUE); the built-in fields are
 * columns of AM_MYFIELDS_LABELDATA.
 */
public class MyFieldUtil {

	/** Table and column names must match this before they are put into SQL. */
	public static final String TABLENAME_ALIASNAME_REGEX = "^[A-Za-z_][A-Za-z0-9_]{0,127}$";

	public enum FieldMETA {
		TEXT("AM_MYFIELDS_TEXTDATA", "VALUE"),
		LIST("AM_MYFIELDS_LISTDATA", "VALUEID"),
		LABEL("AM_MYFIELDS_LABELDATA", "VALUEID");

		private final String tableName;
		private final String valueAliasName;

		FieldMETA(String tableName, String valueAliasName) {
			this.tableName = tableName;
			this.valueAliasName = valueAliasName;
		}

		public String getTableName() {
			return tableName;
		}

		public String getValueAliasName() {
			return valueAliasName;
		}

		/** The data table of a field type named TEXT, LIST or LABEL (any case), else null. */
		public static String getTableName(String fieldType) {
			for (FieldMETA meta : values()) {
				if (meta.name().equalsIgnoreCase(fieldType)) {
					return meta.tableName;
				}
			}
			return null;
		}
	}

	/**
	 * The field name and value as AM_MYFIELDS_METADATA.DISPLAYNAME and AM_MYFIELDS_TEMPLATEDATA.VALUE
	 * hold them for the display name and value a user gives: user-defined fields keep the text
	 * the user gave them.
	 */
	public static String[] getEtoNKeyNameFromDisplayName(String displayName, String value) {
		return new String[] { displayName, value };
	}

	/** Field types that users define (text, list, text area); the others are built in. */
	public static boolean isDefinedCustomFields(int fieldType) {
		return fieldType == MyFields.textbox || fieldType == MyFields.listbox || fieldType == MyFields.textarea;
	}

	public static boolean isListTypeField(int fieldType) {
		return fieldType == MyFields.listbox;
	}

	public static String getTableNameByFieldType(int fieldType) {
		return isListTypeField(fieldType) ? FieldMETA.LIST.getTableName() : FieldMETA.TEXT.getTableName();
	}

	public static String getAliasNameByFieldType(int fieldType) {
		return isListTypeField(fieldType) ? FieldMETA.LIST.getValueAliasName() : FieldMETA.TEXT.getValueAliasName();
	}

	private static String metadata(String column, int fieldId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select " + column + " from AM_MYFIELDS_METADATA where FIELDID=?");
			ps.setInt(1, fieldId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			AMLog.debug("MyFieldUtil : " + column + " of field " + fieldId + " : " + e.getMessage());
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public static int getFieldType(int fieldId) {
		String type = metadata("FIELDTYPE", fieldId);
		try {
			return type == null ? -1 : Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static int getFieldType(String fieldId) {
		try {
			return getFieldType(Integer.parseInt(fieldId.trim()));
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getFieldValueAliasName(int fieldId) {
		return getFieldValueAliasName(String.valueOf(fieldId));
	}

	public static String getFieldTableName(int fieldId) {
		return getFieldTableName(String.valueOf(fieldId));
	}

	/** Column that holds the field's value in its data table. */
	public static String getFieldValueAliasName(String fieldId) {
		int type = getFieldType(fieldId);
		if (isDefinedCustomFields(type)) {
			return getAliasNameByFieldType(type);
		}
		try {
			return metadata("ALIASNAME", Integer.parseInt(fieldId.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/** Data table of the field. */
	public static String getFieldTableName(String fieldId) {
		int type = getFieldType(fieldId);
		if (isDefinedCustomFields(type)) {
			return getTableNameByFieldType(type);
		}
		try {
			return metadata("DATATABLE", Integer.parseInt(fieldId.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/** Text of a list choice. */
	public static String getTemplateDataValue(int valueId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID=?");
			ps.setInt(1, valueId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			AMLog.debug("MyFieldUtil : getTemplateDataValue " + valueId + " : " + e.getMessage());
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public static int getFieldIDByValueID(int valueId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select FIELDID from AM_MYFIELDS_TEMPLATEDATA where VALUEID=?");
			ps.setInt(1, valueId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception e) {
			AMLog.debug("MyFieldUtil : getFieldIDByValueID " + valueId + " : " + e.getMessage());
			return -1;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** The user-defined fields with the values of the resource. */
	public static List<SingleMyField> getMyFields(int resourceId) {
		List<SingleMyField> fields = new ArrayList<SingleMyField>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select FIELDID,DISPLAYNAME,ALIASNAME,FIELDTYPE,DATATYPE,DESCRIPTION from AM_MYFIELDS_METADATA where FIELDTYPE in (1,2,3) and ENABLED=1 order by FIELDID");
			rs = ps.executeQuery();
			while (rs.next()) {
				int fieldType = rs.getInt("FIELDTYPE");
				SingleMyField field = new SingleMyField();
				field.setFieldid(rs.getString("FIELDID").trim());
				field.setDisplayName(rs.getString("DISPLAYNAME"));
				field.setAliasName(getAliasNameByFieldType(fieldType));
				field.setFieldType(fieldType);
				field.setDataType(rs.getString("DATATYPE"));
				field.setDescription(rs.getString("DESCRIPTION"));
				field.setDataTable(getTableNameByFieldType(fieldType));
				field.setResourceid(String.valueOf(resourceId));
				readValue(field, rs.getInt("FIELDID"), fieldType, resourceId);
				fields.add(field);
			}
		} catch (Exception e) {
			AMLog.debug("MyFieldUtil : getMyFields " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return fields;
	}

	private static void readValue(SingleMyField field, int fieldId, int fieldType, int resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String column = getAliasNameByFieldType(fieldType);
			ps = AMConnectionPool.getPreparedStatement("select " + column + " from " + getTableNameByFieldType(fieldType) + " where RESOURCEID=? and FIELDID=?");
			ps.setInt(1, resourceId);
			ps.setInt(2, fieldId);
			rs = ps.executeQuery();
			if (rs.next()) {
				if (isListTypeField(fieldType)) {
					field.setValueid(rs.getInt(1));
				} else {
					field.setValue(rs.getString(1));
				}
			}
		} catch (Exception e) {
			AMLog.debug("MyFieldUtil : value of field " + fieldId + " for " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
