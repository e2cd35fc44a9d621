/*
 * Loads the configuration-item type metadata for one product from an XML file in the conf
 * directory into three tables, using a SAX handler. checkAndUpdateTypeDetails builds the file path
 * and sets the static forceUpdate flag when the stored path setting differs from the file name. It
 * then checks that the file is readable and parses it with external entities disabled. On the root
 * element the handler compares versions and either aborts through SAXTerminatorException or
 * carries on. Nested RESOURCETYPE elements use a stack so each type row records its enclosing type
 * as parent. FIELDS and CIRELATIONSHIPS each open a shared batch that their children fill and
 * their end tag runs.
 */
package com.adventnet.appmanager.server.framework.extprod.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.AccessDeniedException;
import java.sql.PreparedStatement;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CITypeHandler extends DefaultHandler {

	/**
	 * Names of the RESOURCETYPE elements that are open right now, innermost on top; the top
	 * supplies the parent for a nested type and the owning type for each FIELD row.
	 */
	Stack<String> typehierarchy = new Stack<String>();
	/**
	 * Batch statement shared across callbacks: opened by a FIELDS or CIRELATIONSHIPS start tag,
	 * filled by the child rows, and executed and closed by the matching end tag.
	 */
	PreparedStatement ps = null;
	
	/**
	 * Static, so checkAndUpdateTypeDetails can set it before the handler instance exists, and
	 * startElement reads it during parsing.
	 */
	private static boolean forceUpdate = false;
	/**
	 * Static so the root end tag and the debug log in checkAndUpdateTypeDetails can both read the
	 * version taken from the root element.
	 */
	private static int versionFromXml  = 1;
	
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if("RESOURCETYPES".equalsIgnoreCase(qName)) {
			// A missing or non-numeric version attribute throws NumberFormatException out of the
			// parse; the generic catch in checkAndUpdateTypeDetails prints it.
			versionFromXml = Integer.parseInt(attributes.getValue("version"));
			// Example: stored version 3 and XML version 3, not forced, aborts the parse; XML
			// version 4 goes on. When forced but no path setting is stored, parsing goes on
			// without truncating the tables.
			if(!forceUpdate && versionFromXml <= getCiSyncXmlVersionFromDB()) {
				// Stop parsing when the XML version is not newer than the one stored in the DB
				throw new SAXTerminatorException();
			} else if(DBUtil.getGlobalConfigValue("cisync.xml.path") != null) {
				// Delete existing details and perform a fresh sync
				deleteExistingData();
			}
		}
		
		if("RESOURCETYPE".equalsIgnoreCase(qName)) {
			// The pushed name stays on the stack until the matching end tag pops it, so every
			// element nested inside sees this type.
			typehierarchy.push(insertType(attributes));
		} else if("FIELDS".equalsIgnoreCase(qName)) {
			try{
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO CMDB_FIELDS VALUES (?, ?, ?, ?, ?, ?)");
			} catch(Exception e){ throw new SAXException(e);}
		} else if("FIELD".equalsIgnoreCase(qName)) {
			addField(attributes);
		} else if("CIRELATIONSHIPS".equalsIgnoreCase(qName)) {
			try{
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO CMDB_RELATIONSHIPS VALUES (?, ?, ?)");
			} catch(Exception e){ throw new SAXException(e);}
		} else if("RELATIONSHIP".equalsIgnoreCase(qName)) {
			addRelationship(attributes);
		}
	}

	public void endElement (String uri, String localName, String qName) throws SAXException {
		if("RESOURCETYPE".equalsIgnoreCase(qName)) {
			typehierarchy.pop();
		} else if("FIELDS".equalsIgnoreCase(qName) || "CIRELATIONSHIPS".equalsIgnoreCase(qName)) {
			AMConnectionPool.executeBatchandClose(ps);
		}
		
		if("RESOURCETYPES".equalsIgnoreCase(qName)) {
			// Reached only when parsing was not aborted at the root, so the version is saved only
			// after the whole file has been processed.
			updateXMLVersionInDB();
		}
	}
	
	private String insertType(Attributes attributes) {
		String ciName = attributes.getValue("TYPE_INTERNAL_NAME");
		String apmType = attributes.getValue("APM_TYPE");
		String dispName = attributes.getValue("DISPLAYNAME");
		String relationShipID = attributes.getValue("RELATIONSHIP_ID");
		// Top-level types get a null parent.
		String parentCIType = typehierarchy.empty() ? null : typehierarchy.peek();
		
		PreparedStatement prepStmt = null;
		try {
			prepStmt = AMConnectionPool.getPreparedStatement("INSERT INTO CMDB_TYPE_DETAILS VALUES(?, ?, ?, ?, ?)");
			prepStmt.setString(1, apmType);
			prepStmt.setString(2, ciName);
			prepStmt.setString(3, parentCIType);
			prepStmt.setString(4, dispName);
			// A missing RELATIONSHIP_ID is stored as 0.
			prepStmt.setInt(5, relationShipID == null ? 0 : Integer.parseInt(relationShipID));
			prepStmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(prepStmt);
		}
		
		return ciName;
	}
	
	private void addField(Attributes attributes) {
		try{
			ps.setString(1, typehierarchy.peek());
			ps.setString(2, attributes.getValue("CONFIG_ATTRIBUTE"));
			ps.setString(3, attributes.getValue("INTERNAL_NAME"));
			ps.setString(4, attributes.getValue("TYPE"));
			ps.setString(5, attributes.getValue("TABLE_NAME"));
			ps.setString(6, attributes.getValue("COLUMN_NAME"));
			ps.addBatch();
		} catch (Exception e){e.printStackTrace();}
	}
	
	private void addRelationship(Attributes attributes) {
		try{
			// If ID does not parse, addBatch is never reached and that relationship row is
			// skipped.
			ps.setInt(1, Integer.parseInt(attributes.getValue("ID")));
			ps.setString(2, attributes.getValue("NAME"));
			ps.setString(3, attributes.getValue("INVERSE"));
			ps.addBatch();
		} catch (Exception e){e.printStackTrace();}
	}
	
	
	// Main static method which will be called to fetch the metadata of CITypes and Relationships from XML to DB
	public static void checkAndUpdateTypeDetails(String prodName) throws AccessDeniedException {
		StringBuilder fileName = new StringBuilder("CI_SYNC_").append(prodName).append(".xml");
		// Example: prodName "X" gives <webnms.rootdir>/conf/CI_SYNC_X.xml.
		StringBuilder file = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator).append("conf").append(File.separator).append(fileName);
		
		try {
			// The stored setting is compared with the bare file name, not the full path.
			if(DBUtil.getGlobalConfigValue("cisync.xml.path") == null || !DBUtil.getGlobalConfigValue("cisync.xml.path").equals(fileName.toString())){
				forceUpdate = true;
			}
			
			File inputFile = new File(file.toString());
			
			// An unreadable file becomes an AccessDeniedException with a localized message before
			// any parsing starts.
			if(!inputFile.canRead()) {
				throw new AccessDeniedException(FormatUtil.getString("am.webclient.helpdesk.file.noreadaccess.message", new String[] {file.toString()}));
			}
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			CITypeHandler typeHandler = new CITypeHandler();

			saxParser.parse(inputFile, typeHandler);

		} catch (SAXTerminatorException ste) {	
			AMLog.debug("CI Sync XML Parser : Fresh update or Product change: "+forceUpdate+", Version from XML: "+versionFromXml);
		} catch(FileNotFoundException fne) {
			// Only this message is mapped to AccessDeniedException; any other
			// FileNotFoundException is swallowed.
			if(fne.getMessage().contains("Access is denied")){
				throw new AccessDeniedException(FormatUtil.getString("am.webclient.helpdesk.file.noreadaccess.message", new String[] {file.toString()}));
			}
		} catch(SecurityException se) {
			throw new AccessDeniedException(FormatUtil.getString("am.webclient.helpdesk.file.noreadaccess.message", new String[] {file.toString()}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static int getCiSyncXmlVersionFromDB() {
		int version = 0;
		try {
			String value = DBUtil.getGlobalConfigValue("CISYNC.XML.VERSION");
			// A null setting makes parseInt throw; the exception is caught and leaves 0, so any
			// positive XML version counts as newer.
			version = value == "" ? version : Integer.parseInt(value);
		} catch (Exception e) { e.printStackTrace();}
		return version;
	}
	
	private static void updateXMLVersionInDB() {
		try {
	    	DBUtil.insertOrUpdateGlobalConfigValue("CISYNC.XML.VERSION", String.valueOf(versionFromXml));
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private static void deleteExistingData() {
		try {
			// All three truncations share one try, so if one fails the later ones are skipped.
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_TYPE_DETAILS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_FIELDS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_RELATIONSHIPS");
	    } catch (Exception e) {e.printStackTrace();}
	}
	
	
	/**
	 * Thrown only to stop the parse early; checkAndUpdateTypeDetails catches it by type.
	 */
	private class SAXTerminatorException extends SAXException {};

}
