/*
 * Loads relationship types and predefined relationships from an XML file into two tables, in SAX
 * order. checkAndUpdateRelationships builds a fresh handler carrying the force flag from
 * RDBMappingParser. At the root tag, the handler aborts with SAXTerminatorException unless it is
 * forced or the version is newer; otherwise it clears old rows. Relationship tags queue inserts on
 * the shared batch statement ps. At the end of PossibleRelationships the batch runs, the generated
 * IDs are read back, and the inverse IDs are written. Mapping tags then resolve IDs through the
 * RDBMappingParser singleton, so they must follow the relationship list and the mapping parse. The
 * version is stored at the root end tag.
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
 * Class to parse the APM_Relationships.xml
 * Tables affected : AM_RELATIONSHIP_TYPES, AM_DEFINED_RELATIONSHIPS
 *
 */

public class RelationshipXmlParser extends DefaultHandler {

	/**
	 * Static so that the static updateXMLVersionInDB can store the value read from the root tag.
	 */
	private static int versionFromXml = 1; // Version of the parsed XML
	/**
	 * Values stay null until updateInverseRelationshipMapping reads the generated IDs; before
	 * that, only key presence matters, to avoid queuing a name twice.
	 */
	Map<String, Long> relationshipTypeMap = new HashMap<String, Long>(); // Caches relationship names and their DB IDs
	Map<String, String> inverseRelationMap = new HashMap<String, String>(); // Caches relationship names and their inverse relationship names
	/**
	 * Opened at the PossibleRelationships start tag and executed and closed at its end tag, so
	 * Relationship tags must sit inside that element.
	 */
	PreparedStatement ps = null; // Prepared Statement used to batch-insert relationship types while parsing
	boolean forcefullyUpdateRelationships = false;

	//Constructor
	public RelationshipXmlParser(boolean forcefullyUpdateRelationships) {
		this.forcefullyUpdateRelationships = forcefullyUpdateRelationships;
	}

	/**
	 * while parsing a start element
	 *
	 * @throws SAXException
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if("Configurations".equalsIgnoreCase(qName)){
			versionFromXml = Integer.parseInt(attributes.getValue("version"));

			// The force flag skips the version check; for example, a stored 5 and an XML 5 still
			// proceed when forced.
			if (!forcefullyUpdateRelationships && versionFromXml <= getLastParsedXMLVersion()) {
				throw new SAXTerminatorException();
			}
			removeOldData();
		}
		else if ("PossibleRelationships".equalsIgnoreCase(qName)) {
			try {
				// A failure is only printed, leaving ps unset for the Relationship tags that
				// follow.
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RELATIONSHIP_TYPES(RELATIONSHIP_TYPE_NAME) VALUES (?)");
			}
			catch (Exception e) {
			 e.printStackTrace();
			}
		}
		else if("Relationship".equalsIgnoreCase(qName)){
			insertRelationshipIntoDatabase(attributes.getValue("name"),attributes.getValue("inverseName"));
		}
		else if("Mapping".equalsIgnoreCase(qName)){
			insertPredefinedRelationships(attributes.getValue("fromCategory"),attributes.getValue("toCategory"),
					attributes.getValue("fromType"),attributes.getValue("toType"),attributes.getValue("relationship"));
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("PossibleRelationships".equalsIgnoreCase(qName)) {
			// The batch must run before updateInverseRelationshipMapping, which reads the inserted
			// rows back from the table.
			AMConnectionPool.executeBatchandClose(ps);
			updateInverseRelationshipMapping();
		}
		else if ("Configurations".equals(qName)) {
			updateXMLVersionInDB();
		}
	}

	/**
	 * Inserts into AM_RELATIONSHIP_TYPES
	 */
	private void insertRelationshipIntoDatabase(String name, String inverseName){
		try{
			// For example, name=A inverseName=B followed by name=B inverseName=A queues A and B
			// once each, while inverseRelationMap gets A→B and B→A.
			if(!relationshipTypeMap.containsKey(name)){
				ps.setString(1, name);
				ps.addBatch();
				relationshipTypeMap.put(name, null);
			}
			if(!relationshipTypeMap.containsKey(inverseName)){
				ps.setString(1, inverseName);
				ps.addBatch();
				relationshipTypeMap.put(inverseName, null);
			}
			inverseRelationMap.put(name, inverseName);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @return latest xml parsed version
	 */
	private int getLastParsedXMLVersion() {
		int version = 0;
		try {
			String value = DBUtil.getGlobalConfigValue("RDB.RELATIONSHIP.XML.VERSION");
			// Any exception is printed and the default 0 is kept, so any XML version of 1 or more
			// then counts as newer.
			version = (value == "") ? version : Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}


	/**
	 * Delete old records from relationship tables
	 */
	private void removeOldData() {
		try {
			// Defined relationships, which hold relationship type IDs, are deleted before the
			// types themselves.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DEFINED_RELATIONSHIPS");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RELATIONSHIP_TYPES");
			String query = null;
			if (DBQueryUtil.isPgsql()) {
				// The sequence is restarted so that new type IDs begin at 1.
				query = "ALTER SEQUENCE AM_RELATIONSHIP_TYPES_RELATIONSHIP_TYPE_ID_seq RESTART WITH 1";
			}
			else if(DBQueryUtil.isMssql()){
				query = "DBCC CHECKIDENT ('AM_RELATIONSHIP_TYPES',RESEED,1)";
			}
			AMConnectionPool.executeUpdateStmt(query);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attach inverse relationship types for each relationship type
	 */
	private void updateInverseRelationshipMapping(){
		ResultSet rs = null;
		try {
			// Replaces the null placeholders with the database IDs, which are needed for both the
			// inverse updates and the Mapping inserts.
			rs = AMConnectionPool.executeQueryStmt("SELECT RELATIONSHIP_TYPE_ID, RELATIONSHIP_TYPE_NAME FROM AM_RELATIONSHIP_TYPES");
			while (rs.next()) {
				relationshipTypeMap.put(rs.getString("RELATIONSHIP_TYPE_NAME"), rs.getLong("RELATIONSHIP_TYPE_ID"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}

		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RELATIONSHIP_TYPES SET INVERSE_RELATIONSHIP_TYPE_ID = ? WHERE RELATIONSHIP_TYPE_NAME = ?");
			// Each entry updates both directions: A→B sets A's inverse to B's ID and B's inverse
			// to A's ID, so a pair declared once still links both ways.
			for(Map.Entry<String, String> entry : inverseRelationMap.entrySet()){
				String relationshipName = entry.getKey();
				Long inverseRelationshipId = relationshipTypeMap.get(entry.getValue());
				ps.setLong(1, inverseRelationshipId);
				ps.setString(2, relationshipName);
				ps.addBatch();
				ps.setLong(1, relationshipTypeMap.get(relationshipName));
				ps.setString(2, entry.getValue());
				ps.addBatch();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs in finally, so updates queued before a failure in the loop are still executed.
			AMConnectionPool.executeBatchandClose(ps);
		}
	}

	/**
	 * Inserts the predefined relationships into the DB after getting the appropriate type and category IDs
	 */
	private void insertPredefinedRelationships(String fromCategory, String toCategory, String fromType, String toType, String relationship) {
		PreparedStatement relps = null;
		try {
			// Forms are checked in this order, so a tag giving both types and categories is stored
			// as type-to-type, and a tag with a type and a toCategory is stored as
			// type-to-category.
			if (fromType != null && toType != null) { //Relation between types
				relps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEFINED_RELATIONSHIPS(FROM_TYPE_ID,TO_TYPE_ID,RELATIONSHIP_TYPE_ID) VALUES(?,?,?)");

				// Type IDs come from the singleton's cache, which is loaded from
				// AM_RDB_TYPE_MAPPING on first use.
				relps.setLong(1, RDBMappingParser.getInstance().getApmTypeId(fromType));
				relps.setLong(2, RDBMappingParser.getInstance().getApmTypeId(toType));
				// The relationship ID exists only after the PossibleRelationships end tag has
				// filled the map.
				relps.setLong(3, relationshipTypeMap.get(relationship));
			}
			else if (fromType != null && toCategory != null) { //Relation between type and category
				relps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEFINED_RELATIONSHIPS(FROM_TYPE_ID,TO_CATEGORY_ID,RELATIONSHIP_TYPE_ID) VALUES(?,?,?)");

				relps.setLong(1, RDBMappingParser.getInstance().getApmTypeId(fromType));
				relps.setLong(2, RDBMappingParser.getInstance().getCategoryId(toCategory));
				relps.setLong(3, relationshipTypeMap.get(relationship));
			}
			else if (fromCategory != null && toCategory != null) { //Relation between categories
				relps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEFINED_RELATIONSHIPS(FROM_CATEGORY_ID,TO_CATEGORY_ID,RELATIONSHIP_TYPE_ID) VALUES(?,?,?)");

				relps.setLong(1, RDBMappingParser.getInstance().getCategoryId(fromCategory));
				relps.setLong(2, RDBMappingParser.getInstance().getCategoryId(toCategory));
				relps.setLong(3, relationshipTypeMap.get(relationship));
			}
			AMConnectionPool.executeUpdateStmt(relps);
		}
		catch (Exception e) {
			// A failed mapping is only printed, and the parse moves on to the next tag.
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(relps);
		}
	}

	/**
	 * For terminating SAXParser object while calling parse()
	 */
	private class SAXTerminatorException extends SAXException {

	}

	/**
	 * If the XML version is more recent, delete existing data and update the new relationships
	 */
	public static void checkAndUpdateRelationships(boolean forcefullyUpdateRelationships){
		StringBuilder relationshipXmlName = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator).append("conf").append(File.separator).append("APM_Relationships.xml");
		try {
			File relationshipXmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "APM_Relationships.xml");
			if (!relationshipXmlFile.exists()) {
				AMLog.logCiSync("RelationshipXmlParser.checkAndUpdateRelationships() | File does not exist:"+ relationshipXmlName.toString());
				return;
			}
			if(relationshipXmlFile.canRead()) {
				SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
				// A new handler is made each run, so the maps and the statement start empty.
				RelationshipXmlParser relationshipXmlParser = new RelationshipXmlParser(forcefullyUpdateRelationships);
				saxParser.parse(relationshipXmlFile, relationshipXmlParser);
			}
			else {
				AMLog.logCiSync("RelationshipXmlParser.checkAndUpdateRelationships() | Permission to read the file:"+ relationshipXmlName.toString());
			}
		}
		catch (SAXTerminatorException e) {
			// Thrown from startElement when the run is not forced and the version is not newer
			// than the stored one.
			e.printStackTrace();
			AMLog.logCiSync("RelationshipXmlParser.checkAndUpdateRelationships() | Not updating Relationships as the XML version has no change");
		}
		catch (FileNotFoundException fne) {
			if (fne.getMessage().contains("Access is denied")) {
				AMLog.logCiSync("RelationshipXmlParser.checkAndUpdateRelationships() | Access denied to read the file:"+ relationshipXmlName.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void updateXMLVersionInDB(){
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("RDB.RELATIONSHIP.XML.VERSION", String.valueOf(versionFromXml));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
