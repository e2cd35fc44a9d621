/*
 * Loads a resource-type mapping XML into the database through SAX callbacks, then passes control
 * to RelationshipXmlParser. checkAndUpdateRelationships finds the file and parses it with the
 * shared singleton handler. At the root tag, the XML version attribute is compared with the stored
 * one. An older or equal version aborts the parse. A newer one wipes the type, identifier and
 * category tables and refills the categories. Each ResourceType then inserts a type row, and its
 * nested Identifier tags insert rows keyed by that type's ID. The version is recorded at the
 * closing root tag, and the two maps later serve name-to-ID lookups for the relationship parser.
 */
package com.adventnet.appmanager.server.framework.extprod.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *This class will parse the APM_Relationships_Mapping.xml file and store it into DB.
 * DB Tables affected : AM_RDB_UNIQUE_IDENTIFIERS, AM_RDB_TYPE_MAPPING & AM_CATEGORIES
 *
 */
public class RDBMappingParser extends DefaultHandler {

	/**
	 * Static so that the static updateXMLVersionInDB can store the value read at the root start
	 * tag; for example, an XML version of 3 over a stored 2 proceeds and later writes "3".
	 */
	private static int versionFromXml = 1; //Version of the parsed XML
	/**
	 * Set at each ResourceType start tag and reset to 0 at its end tag; Identifier tags are
	 * inserted only while it is nonzero, so identifiers outside a type, or under a type whose
	 * insert returned no row, are skipped.
	 */
	long apmTypeId = 0; // Value of ID column for an APM Type
	/**
	 * Name-to-ID caches filled lazily by getCategoryId and getApmTypeId when empty; apmTypeMap
	 * also receives each type inserted during parsing.
	 */
	private Map<String, Long> apmCategoryMap = new HashMap<String, Long>();
	private Map<String, Long> apmTypeMap = new HashMap<String, Long>();
	
	private static RDBMappingParser instance;
	private RDBMappingParser(){
		
	}
	/**
	 * The instance is created lazily, so the parse and later lookups from RelationshipXmlParser
	 * share the same maps.
	 */
	public static RDBMappingParser getInstance(){
		if(instance == null){
			instance = new RDBMappingParser();
		}
		return instance;
	}
	
	/**
	 * while parsing a start element
	 *
	 * @throws SAXException
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("ResourceTypeMapping".equalsIgnoreCase(qName)) {
			// A missing or non-numeric version makes parseInt throw, which escapes parse and ends
			// up in the generic catch of checkAndUpdateRelationships.
			versionFromXml = Integer.parseInt(attributes.getValue("version"));

			// The abort happens before any delete, so an equal or older file leaves the tables
			// untouched; for example, stored 2 and XML 2 stops here.
			if (versionFromXml <= getLastParsedXMLVersion()) {
				throw new SAXTerminatorException();
			}
			// Old rows are deleted first so that categories refilled from AM_ManagedResourceType
			// get IDs starting again at 1.
			removeOldData();
			populateApmCategories();
		}
		else if ("ResourceType".equalsIgnoreCase(qName)) {
			insertElementTypeMapping(attributes.getValue("APM_TYPE"),
											attributes.getValue("ITOM_ELEMENT_TYPE"));
		}
		else if ("Identifier".equalsIgnoreCase(qName) && apmTypeId != 0) {
			insertUniqueIdentifierMapping(apmTypeId,attributes.getValue("ATTR_NAME"), 
											attributes.getValue("CONFIG_ATTRIBUTE"),
											attributes.getValue("TABLE_NAME"), 
											attributes.getValue("COLUMN_NAME"), 
											Integer.parseInt(attributes.getValue("ATTR_ORDER")));
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("ResourceType".equalsIgnoreCase(qName)) {
			apmTypeId = 0;
		}
		else if("ResourceTypeMapping".equals(qName)){
			// The version is stored only after the whole document has been processed, so a parse
			// that fails midway keeps the old version and the next run retries.
			updateXMLVersionInDB();
		}
	}
	
	/**
	 * Insert unique identifier mapping for an element type 
	 * @param apmTypeId ID in AM_RDB_TYPE_MAPPING
	 */	
	private void insertUniqueIdentifierMapping(long apmTypeId,String identifierName, String apmAttribute, String tableName, String columnName,
			int attrOrder) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RDB_UNIQUE_IDENTIFIERS (APM_TYPE_ID, ATTR_NAME, APM_ATTRIBUTE, TABLE_NAME, COLUMN_NAME, ATTR_ORDER) VALUES (?, ?, ?, ?, ?, ?)");
			ps.setLong(1, apmTypeId);
			ps.setString(2, identifierName);
			ps.setString(3, apmAttribute);
			ps.setString(4, tableName);
			ps.setString(5, columnName);
			ps.setInt(6, attrOrder);
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Rethrowing stops the parse; checkAndUpdateRelationships then catches it as a generic
			// exception and leaves the force flag false.
			throw new RuntimeException(e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Populate APM categories in DB
	 */
	private static void populateApmCategories() {
		PreparedStatement ps = null;
		try {
			//Enter distinct categories into AM_CATEGORIES
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CATEGORIES (CATEGORY_NAME) SELECT DISTINCT RESOURCEGROUP FROM AM_ManagedResourceType ORDER BY 1");
			AMConnectionPool.executeUpdateStmt(ps);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Load apmCategoryMap with values from category table
	 */
	private void loadCategoryCache() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT CATEGORY_NAME, CATEGORY_ID FROM AM_CATEGORIES");
			while (rs.next()) {
				apmCategoryMap.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Insert element type mapping into DB
	 */
	private void insertElementTypeMapping(String apmType, String elementType){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Both dialect forms return the generated ID as a one-row result set, which is read
			// through executeQuery rather than an update call.
			String query = DBQueryUtil.isPgsql()
					? "INSERT INTO AM_RDB_TYPE_MAPPING (APM_TYPE, RDB_TYPE) VALUES (?, ?) RETURNING ID"
					: "INSERT INTO AM_RDB_TYPE_MAPPING (APM_TYPE, RDB_TYPE) VALUES (?, ?) SELECT SCOPE_IDENTITY()";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, apmType);
			ps.setString(2, elementType);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				apmTypeId = rs.getLong(1);
				apmTypeMap.put(apmType, apmTypeId);
			}
			else {
				apmTypeId = 0;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private int getLastParsedXMLVersion() {
		int version = 0;
		try {
			String value = DBUtil.getGlobalConfigValue("RDB.MAPPING.XML.VERSION");
			// Any exception from the lookup or from parsing the stored value is printed and the
			// default 0 is returned, so any XML version of 1 or more then counts as newer.
			version = (value == "") ? version : Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	/**
	 * Remove old data from AM_RDB_TYPE_MAPPING, AM_RDB_UNIQUE_IDENTIFIERS & AM_CATEGORIES tables
	 */
	private void removeOldData() {
		try {
			// Identifier rows, which hold type IDs, are deleted before the type rows.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RDB_UNIQUE_IDENTIFIERS");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RDB_TYPE_MAPPING");
			String query = null;
			if (DBQueryUtil.isPgsql()) {
				// The sequence is restarted so that new type IDs begin at 1 after the delete.
				query = "ALTER SEQUENCE AM_RDB_TYPE_MAPPING_ID_seq RESTART WITH 1";
			}
			else if(DBQueryUtil.isMssql()){
				query = "DBCC CHECKIDENT ('AM_RDB_TYPE_MAPPING',RESEED,1)";
			}
			 AMConnectionPool.executeUpdateStmt(query);

			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CATEGORIES");
			if (DBQueryUtil.isPgsql()) {
				query = "ALTER SEQUENCE AM_CATEGORIES_CATEGORY_ID_seq RESTART WITH 1";
			}
			else if(DBQueryUtil.isMssql()){
				query = "DBCC CHECKIDENT ('AM_CATEGORIES',RESEED,1)";
			}
			 AMConnectionPool.executeUpdateStmt(query);
		}
		catch (Exception e) {
			// A failure is only printed; the parse goes on over whatever rows remain.
			e.printStackTrace();
		}
	}

	/**
	 * For terminating SAXParser while calling parse()
	 */
	private class SAXTerminatorException extends SAXException {

	}

	/**
	 * If the XML version is more recent, delete existing data and update the new mapping
	 */
	public static void checkAndUpdateRelationships(){
		// Set true only when parse returns normally, meaning type and category IDs were just
		// regenerated.
		boolean forcefullyUpdateRelationships = false;
		StringBuilder relationshipXmlName = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator).append("conf").append(File.separator).append("APM_Relationships_Mapping.xml");
		try {
			// The file is resolved through AMSecurityUtil in the APM_CONF folder;
			// relationshipXmlName serves only the log messages.
			File relationshipXmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "APM_Relationships_Mapping.xml");
			if (!relationshipXmlFile.exists()) {
				AMLog.logCiSync("RDBMappingParser.checkAndUpdateRelationships() | File does not exist:"+ relationshipXmlName.toString());
				return;
			}
			if(relationshipXmlFile.canRead()) {
				SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
				RDBMappingParser relationshipXmlParser = RDBMappingParser.getInstance();
				saxParser.parse(relationshipXmlFile, relationshipXmlParser);
				forcefullyUpdateRelationships = true;
			}
			else {
				AMLog.logCiSync("RDBMappingParser.checkAndUpdateRelationships() | Permission to read the file:"+ relationshipXmlName.toString());
			}
		}
		catch (SAXTerminatorException e) {
			// Thrown from startElement when the XML version is not newer than the stored one.
			e.printStackTrace();
			AMLog.logCiSync("RDBMappingParser.checkAndUpdateRelationships() | Not updating Relationships as the XML version has no change");
		}
		catch (FileNotFoundException fne) {
			// Other FileNotFoundException messages are ignored without logging.
			if (fne.getMessage().contains("Access is denied")) {
				AMLog.logCiSync("RDBMappingParser.checkAndUpdateRelationships() | Access denied to read the file:"+ relationshipXmlName.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Skipped only by the missing-file return; passing true makes the relationship parser
		// rebuild even when its own version is unchanged.
		RelationshipXmlParser.checkAndUpdateRelationships(forcefullyUpdateRelationships);
	}

	/**
	 * Return APM category ID from hash map or DB
	 */
	public Long getCategoryId(String categoryName) {
		// When the category table is empty, the cache stays empty and is reloaded on every call.
		if(apmCategoryMap.isEmpty()){
			loadCategoryCache();
		}
		return apmCategoryMap.get(categoryName);
	}
	
	/**
	 * Get all element types from DB
	 */
	private void loadApmTypeCache() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT APM_TYPE, ID FROM AM_RDB_TYPE_MAPPING");
			while (rs.next()) {
				apmTypeMap.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Get ID for an ELement type from either hash map or Database
	 */
	public Long getApmTypeId(String typeName) {
		if(apmTypeMap.isEmpty()){
			loadApmTypeCache();
		}
		return apmTypeMap.get(typeName);
	}
	
	private static void updateXMLVersionInDB(){
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("RDB.MAPPING.XML.VERSION", String.valueOf(versionFromXml));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
