/*
 * Accepts log file uploads from agents and stores each one as a text file, after checking it
 * against usage limits. handleUploadData validates the log type and declared size, then checks the
 * overall and per-log-type quotas. It then copies the body to a timestamped file, updates usage
 * caches and the agent's last contact time, records the request and queues the file for indexing.
 * Rejections are reported to the agent through response headers. doLicenseCheckValidation only
 * reports whether overall usage still allows pushes.
 */
package com.adventnet.appmanager.serveragent;

import com.adventnet.appmanager.applog.util.ApplogUsage;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.serveragent.util.SubAgentUtils;
import com.adventnet.appmanager.util.AMLuceneIndexUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.talrazo.plus.client.api.handler.ApplogUploadHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplogUploadHandlerImpl extends ApplogUploadHandler {
    
    private static final long BYTES_IN_GB = 1024 * 1024 * 1024L;

	@Override
	public void handleUploadData(InputStream inputStream, LogRequestData logRequestData, HttpServletRequest req, HttpServletResponse response) {
		
		long time = System.currentTimeMillis();
        
        try {
            String logType = logRequestData.getLogType();
            if(!AMSecurityUtil.isValidName(logType)) {
                AMLog.logApplogAgentInfo("ApplogUploadHandlerImpl :: handleUploadData :: the Log type contains invalid characters: "+logType+"Hence Data recieved skipped from maintaining");
                response.setHeader("INVALID_LOGTYPE", "True" );
                return;
            }
            // Long.parseLong throws NumberFormatException on bad input. That exception is a
            // subclass of IllegalArgumentException, so its catch clause must stay before the
            // IllegalArgumentException one to get its own log message.
            long logSize = Long.parseLong(logRequestData.getLogSize());
            if (logSize < 0) {
                throw new IllegalArgumentException("Log size must not be negative: " + logSize);
            }
            long agentKey=AMSecurityUtil.parseLong(logRequestData.getAgentKey());
            
            long initialTotalUsage = ApplogUsage.getTotalLogUsageFromCache( "TOTAL_USAGE" );
            long updatedTotalUsage = initialTotalUsage + logSize;
            long overallTotalUsage = updatedTotalUsage;
            // On a managed server the probe's usage counts toward the same overall limit. The
            // upload is rejected when stored usage plus this upload's declared size would go over
            // that limit.
            if (EnterpriseUtil.isManagedServer()) {
                overallTotalUsage+=ApplogUsage.getTotalLogUsageFromCache( "PROBE_USAGE" );
            }
            if (overallTotalUsage > ApplogUsage.getApplogsMaxUsageInBytes()) {
            	response.setHeader("LOG_LICENSE_EXCEEDS", "True" );
                AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: Log file upload failed: Overall log usage exceeded for the AccountMaxLimit by agent " + agentKey+" overallTotalUsage: "+overallTotalUsage);
                return;
            }
            long previousLogTypeUsage = ApplogUsage.getLogTypeUsage( logType);
            long updatedLogTypeUsage = previousLogTypeUsage + logSize;
            // Per-type limits are configured in gigabytes and converted here, so a limit of 2
            // allows 2147483648 bytes for that log type.
            long maxLogTypeUsageInBytes = gbToBytes(ApplogUsage.getMaxUploadLimitByLogId( ApplogUsage.getLogIdByLogType(logType)));
            if (updatedLogTypeUsage > maxLogTypeUsageInBytes) {
                AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: Log file upload failed: Log type usage exceeded for the AccountMaxLimit "+logType+" by agent " + agentKey);
            	response.setHeader("BLOCKED_LOGTYPE", "True" );
            	return;
            }
        	String logDirectoryPath = AMSecurityUtil.AMFolders.LOG_MONITORING_FOLDER.getCanonicalPath();
            StringBuilder logFileNameBuilder = new StringBuilder();
            // The file name has one-second resolution, so it is unique per agent and log type only
            // if uploads are at least a second apart.
            logFileNameBuilder.append(logDirectoryPath)
                              .append(File.separator)
                              .append("LogMonitoring_")
                              .append(agentKey)
                              .append("_")
                              .append(logType)
                              .append("_")
                              .append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")))
                              .append(".txt");
            
            String logFileName = logFileNameBuilder.toString();
            File logDirectory = new File(logDirectoryPath);
            if (!logDirectory.exists()) {
            	logDirectory.mkdirs();
            }
            Path logFilePath = new File(logFileName).toPath();
            long copiedBytes = copyAtMost(inputStream, logFilePath, logSize);
            // copyAtMost stops one byte past the declared size, so any larger body shows up here
            // as copiedBytes > logSize and the partial file is removed. A shorter body is kept and
            // counted at the declared size.
            if (copiedBytes > logSize) {
                Files.deleteIfExists(logFilePath);
                AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: Log file upload failed: data received exceeds the declared log size " + logSize + " for LogType: " + logType + " by agent " + agentKey);
                return;
            }
            AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: Log file uploaded successfully: " + logFileName+" LogType: "+logType+" Usage: "+logSize);
            // Caches are only updated after the file is safely written, so rejected or failed
            // uploads never count toward usage.
            ApplogUsage.updateLogUsageCache(ApplogUsage.getLogIdByLogType(logType), logSize);
            if (TryNowDemoManager.getInstance().isDemoActive(TryNowDemoManager.DemoModule.APPLOG)) {
            	ApplogUsage.incrementTryNowDemoUsage(logSize);
            }
            SubAgentUtils.updateSubAgentLastCommunicationTime(agentKey, System.currentTimeMillis(), "APPLOGS_FSAGENT");
            String uploadId = req.getHeader("upload-id");
            // The upload-id header is echoed back so the agent can match this response to its
            // request.
            if (uploadId != null) {
                response.setHeader("UPLOAD_ID", uploadId);
            }
            long logtypeId = ApplogUsage.getLogIdByLogType(logType);
            // The size is recorded in whole kilobytes by integer division, so 1500 bytes is stored
            // as 1.
            logRequestInfo(agentKey, ApplogUsage.getLogTypeIdvsLogtypeDisplaynameCache(logtypeId) ,logtypeId,logSize/1024, System.currentTimeMillis()-time,logFileName);
            AMLuceneIndexUtil.addUnprocessedFile(logFileName);
        } catch (IOException ioException) {
            AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: IOException occurred during log upload: " + ioException.getMessage());
        } catch (NumberFormatException numberFormatException) {
            AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: Invalid number format in log request data: " + numberFormatException.getMessage());
        } catch (IllegalArgumentException illegalArgumentException) {
            AMLog.logApplogAgent("ApplogUploadHandlerImpl :: handleUploadData :: Invalid input detected: " + illegalArgumentException.getMessage());
        } catch (Exception exception) {
            AMLog.logApplogAgentErr("ApplogUploadHandlerImpl :: handleUploadData :: Unexpected error occurred: " + exception.getMessage(),exception);
        }
	}
	
	 public static long gbToBytes(long gigabytes) {
	        // Multiplies by 1073741824; the long constant keeps the product out of int arithmetic.
	        return gigabytes * BYTES_IN_GB;
	    }

	/**
	 * Writes at most limit + 1 bytes so the caller can tell "exactly limit" from "more than
	 * limit". For example, with limit 10000 the first read takes 8192 bytes. The next read asks
	 * for at most 10001 - 8192 = 1809, and the loop stops once total exceeds limit or the stream
	 * ends.
	 */
	private static long copyAtMost(InputStream in, Path target, long limit) throws IOException {
		long total = 0;
		try (OutputStream out = Files.newOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int read;
			while (total <= limit && (read = in.read(buffer, 0, (int) Math.min(buffer.length, limit + 1 - total))) > 0) {
				out.write(buffer, 0, read);
				total += read;
			}
		}
		return total;
	}
	 
	@Override
	public void doLicenseCheckValidation(HttpServletRequest req, HttpServletResponse response) {
		// Uses the cache's no-argument overall total, with no upload size added, and sets
		// LOG_PUSH_ALLOWED so the agent knows whether to send data. The agent's last contact time
		// is refreshed either way.
		long overallTotalUsage = ApplogUsage.getTotalLogUsageFromCache();
		if (overallTotalUsage > ApplogUsage.getApplogsMaxUsageInBytes()) {
			response.setHeader("LOG_PUSH_ALLOWED", "False" );
        }
        else {
        	response.setHeader("LOG_PUSH_ALLOWED", "True" );
        }
		long agentId = AMSecurityUtil.parseLong(agentReqObject.getAgentKey());
		SubAgentUtils.updateSubAgentLastCommunicationTime(agentId, System.currentTimeMillis(), "APPLOGS_FSAGENT");
	}
	
	/**
	 * Inserts one audit row for a stored upload. The agent key column is filled from
	 * agentReqObject, and REQUEST_RECEIVED_TIME is the time of insertion. Failures are only
	 * logged, so an audit error never fails the upload.
	 */
	public void logRequestInfo(Long agentKey, String logType,Long logTypeId,Long dataSizeKB, Long requestProcessingTime,String filename) {
        PreparedStatement ps=null;
        try {
            String insertQuery = "INSERT INTO AM_APPLOG_REQUEST_DATA (AGENTKEY, LOG_TYPE, LOG_TYPE_ID ,REQUEST_RECEIVED_TIME ,DATA_SIZE_KB ,REQUEST_PROCESSING_TIME, FILENAME) VALUES (?,?,?,?,?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setLong(1,  AMSecurityUtil.parseLong(agentReqObject.getAgentKey()) );
            ps.setString(2, logType);
            ps.setLong(3, logTypeId);
            ps.setLong(4, System.currentTimeMillis());
            ps.setLong(5, dataSizeKB);
            ps.setLong(6, requestProcessingTime);
            ps.setString(7,filename);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogUploadHandlerImpl :: logRequestInfo :: Exception occurred while logging request info: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
