package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

/**
 * Decides whether a declarative data collection template may be loaded ; a template is
 * loaded only when its file name is registered in AM_DECLARATIVE_DC_FILES and the checksum of the
 * file on disk equals that registered checksum. Any other template is refused.
 */
public final class DeclarativeDCXmlChecksumValidator {	  
	
	/**
	 * The query is not ordered and only the first row is read, so with duplicate FILE_NAME rows
	 * the row that decides is not fixed.
	 */
	private static final String CHECKSUM_QUERY = "SELECT MONITOR_TYPE, CHECKSUM_VALUE FROM AM_DECLARATIVE_DC_FILES WHERE FILE_NAME = ?";
	
	
	/**
	 * Static helpers only, so instances are never needed.
	 */
	private DeclarativeDCXmlChecksumValidator() {	
	}
	
	
	/**
	 * Decides whether the template that obtained the supplied checksum may be loaded.
	 *
	 * @param fileName
	 *            The declarative DC XML file name
	 * @param sha256Checksum
	 *            The SHA-256 checksum of the template on disk
	 * @return true only when the template is registered and its checksum equals the registered one
	 */
	
	public static boolean isChecksumValid(String fileName, String sha256Checksum) {
		
		if ((isBlank(fileName)) || (isBlank(sha256Checksum))) {
			AMLog.warning("DeclarativeDCXmlChecksumValidator : refusing template check with blank arguments, fileName ["+fileName+"], checksum ["+sha256Checksum+"]");
			return false;
		}
		
		// The lookup uses the trimmed name, while the log lines print the name as it was passed.
		RegisteredChecksum registered = getRegisteredChecksum(fileName.trim());
		
		if (registered == null) {
			AMLog.warning("DeclarativeDCXmlChecksumValidator : no checksum is registered for template ["+fileName+"] in AM_DECLARATIVE_DC_FILES; the template will not be loaded");
			return false;
		}
		
		// Both sides are trimmed and compared ignoring case, so an upper-case hex digest matches
		// the lower-cased registered value.
		boolean valid = registered.checksum.equalsIgnoreCase(sha256Checksum.trim());		
		
		if (valid) {
			AMLog.debug("DeclarativeDCXmlChecksumValidator : template ["+fileName+"] of monitor type ["+registered.monitorType+"] passed its checksum check");
		} else {
			AMLog.warning("DeclarativeDCXmlChecksumValidator : template ["+fileName+"] of monitor type ["+registered.monitorType+"] FAILED its checksum check, registered ["+registered.checksum+"] but the file on disk has ["+sha256Checksum+"]; the template will not be loaded");
		}
		
		return valid;
	}
	
	
	private static RegisteredChecksum getRegisteredChecksum(String fileName) {
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			
			ps = AMConnectionPool.getPreparedStatement(CHECKSUM_QUERY);
			ps.setString(1, fileName);
			
			rs = AMConnectionPool.executeQuery(ps);
			
			if (rs.next()) {
				
				String checksum = rs.getString("CHECKSUM_VALUE");
				
				// A registered row with a blank checksum counts as not registered, so its template
				// is refused.
				if (isBlank(checksum)) {
					AMLog.warning("DeclarativeDCXmlChecksumValidator : template ["+fileName+"] is registered with a blank checksum in AM_DECLARATIVE_DC_FILES");
					return null;
				}
				
				return new RegisteredChecksum(rs.getString("MONITOR_TYPE"), checksum.trim().toLowerCase(Locale.ROOT));
			}
			
			return null;
			
		} catch (Exception e) {
			AMLog.warning("DeclarativeDCXmlChecksumValidator : could not read the registered checksum for template ["+fileName+"] : "+e.getMessage(), e);
			throw new IllegalStateException("The registered checksum of data collection template ["+fileName+"] could not be read from AM_DECLARATIVE_DC_FILES: "+e.getMessage(), e);
		} finally {
			// Runs on every path, including the early null returns and the rethrow.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	
	private static boolean isBlank(String value) {
		return ((value == null) || value.trim().isEmpty());
	}
	
	
	/**
	 * Registered row with its checksum already trimmed and lower-cased.
	 */
	private static final class RegisteredChecksum {
		
		private final String monitorType;
		private final String checksum;
		
		
		private RegisteredChecksum(String monitorType, String checksum) {
			this.monitorType = monitorType;
			this.checksum = checksum;
		}
	}
}
