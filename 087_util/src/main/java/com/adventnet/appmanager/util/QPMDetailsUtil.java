/*
 * Keeps per-server state for QPM files in AM_QPM_DETAILS, where a row's DOWNLOADSTATUS and
 * UPGRADESTATUS move among NONE, INPROGRESS, COMPLETED, FAILED and SKIPPED, and carries out the
 * file and process work behind each change. Rows enter through insertAdminQPMDetails (already
 * downloaded) or insertManagedQPMDetails (both NONE). getDownloadPendingQPM and downloadEachQPM
 * then fetch pending files from the admin server with an external script, accepting each one only
 * when its checksum equals the stored one. applyQPM acts on the row's upgrade status: from NONE it
 * marks INPROGRESS, starts an upgrade script and shuts the server down; a later call in INPROGRESS
 * confirms the fix in specs.xml, records it in AM_APPLIED_QPM and a JSON file, moves the file and
 * marks older pending rows SKIPPED. updateCompromisedBugs flags and unflags AM_APPLIED_QPM rows
 * from bug ID lists in two text files, and methods taking a Connection use it when non-null and
 * otherwise go through AMConnectionPool.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.store.NmsStorageException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QPMDetailsUtil {
    /**
     * Returns the MODIFIEDTIME of a row for this name and server whose download and upgrade are
     * both COMPLETED, or 0 when no row matches or the query throws. Callers read a value of 0 or
     * less as "not applied", so an error and a missing row look the same. Only the first row read
     * counts. A non-null connection is used directly and left open; with null the statement comes
     * from the pool.
     */
    public static long hasQPMApplied(String qpmName, int serverId, Connection connection) {
        long appliedTime = 0;
        String qpmDetailsQuery = "Select MODIFIEDTIME from AM_QPM_DETAILS where QPMNAME = ? and SERVERID=? and DOWNLOADSTATUS = ? and UPGRADESTATUS = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection != null ? connection.prepareStatement(qpmDetailsQuery)
                    : AMConnectionPool.getPreparedStatement(qpmDetailsQuery);
            ps.setString(1, qpmName);
            ps.setLong(2,serverId);
            ps.setString(3,"COMPLETED");
            ps.setString(4,"COMPLETED");
            if (connection != null) {
                rs = ps.executeQuery();
            } else {
                rs = AMConnectionPool.executeQuery(ps);
            }
            if (rs.next()) {
                appliedTime = rs.getLong("MODIFIEDTIME");
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::hasQPMApplied: Exception occurred while retrieving data from the AM_QPM_DETAILS table for the QPM file: " + qpmName);
            e.printStackTrace();
        } finally {
            // Closes the result set and statement on every path; the connection itself is never
            // closed here, whether it came from the caller or the pool.
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return appliedTime;
    }

    /**
     * Returns one DTO per row matching the server and both statuses. Any exception yields an empty
     * set, so a failed query cannot be told apart from "no rows". The DTOs carry only the columns
     * getQPMDetailsObject reads, so CHECKSUM and APPLYONLYONADMIN are not filled.
     */
    private static Set<QPMDetailsDTO> getQPMData(int serverID, String downloadStatus, String upgradeStatus) {
        String query = "Select * from AM_QPM_DETAILS where SERVERID = ? and DOWNLOADSTATUS = ? and UPGRADESTATUS = ?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, serverID);
            ps.setString(2, downloadStatus);
            ps.setString(3, upgradeStatus);

            // getQPMDetailsObject closes the result set it opens; the statement itself is closed
            // in the finally below.
            return getQPMDetailsObject(ps);
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil :: getQPMData : Error executing query: " + query + ". Exception message: " + e.getMessage());
            e.printStackTrace();
            return new HashSet<>();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Builds three comma-separated strings in parallel, so the i-th entry of each belongs to the
     * same row: rows (a.ppm, c1, 100) and (b.ppm, c2, 200) give "a.ppm,b.ppm", "c1,c2" and
     * "100,200". Only fully completed rows not limited to the admin server and modified after
     * syncTimeStamp are included. With no rows the three keys map to empty strings; if the query
     * throws, the map has no keys at all.
     */
    public static Map<String,String> getQPMDetailsForMasSync(long syncTimeStamp) {
        Map<String,String> qpmDetailsMap = new HashMap<>();
        String query = "Select QPMNAME,CHECKSUM,MODIFIEDTIME from AM_QPM_DETAILS where MODIFIEDTIME > ? and DOWNLOADSTATUS=? and UPGRADESTATUS=? and APPLYONLYONADMIN=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder qpmNames = new StringBuilder();
            StringBuilder checkSums = new StringBuilder();
            StringBuilder timeStamps = new StringBuilder();
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,syncTimeStamp);
            ps.setString(2,"COMPLETED");
            ps.setString(3,"COMPLETED");
            ps.setBoolean(4,false);
            rs = AMConnectionPool.executeQuery(ps);
            boolean firstEntry = true;
            while (rs.next()) {
                // The separator goes before every entry except the first, so no leading or
                // trailing comma appears.
                if (!firstEntry) {
                    qpmNames.append(",");
                    checkSums.append(",");
                    timeStamps.append(",");
                }
                qpmNames.append(rs.getString("QPMNAME"));
                checkSums.append(rs.getString("CHECKSUM"));
                // MODIFIEDTIME is read as text here, so the decimal digits of the stored
                // millisecond value are appended.
                timeStamps.append(rs.getString("MODIFIEDTIME"));
                firstEntry = false;
            }
            qpmDetailsMap.put("quickFix_names", qpmNames.toString());
            qpmDetailsMap.put("quickFix_checkSums", checkSums.toString());
            qpmDetailsMap.put("quickFix_timeStamps", timeStamps.toString());
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil :: getQPMDetailsForMasSync : Error executing query: " + query + ". Exception message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return qpmDetailsMap;
    }

    /**
     * Runs the already-bound statement with a plain executeQuery, not through the pool helper, and
     * maps SERVERID, BUILDNUMBER, QPMNAME, both statuses and MODIFIEDTIME into DTOs collected in a
     * HashSet. The statement stays open for the caller to close. Unlike most methods here, an
     * exception is printed and rethrown after the result set is closed.
     */
    public static Set<QPMDetailsDTO> getQPMDetailsObject(PreparedStatement ps) throws UserTransactionException, SQLException, NmsStorageException {
        Set<QPMDetailsDTO> qpmDetailsDTOList = new HashSet<>();
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            while(rs.next()){
                QPMDetailsDTO qpmDetailsDTO = new QPMDetailsDTO();
                qpmDetailsDTO.setServerId(rs.getInt("SERVERID"));
                qpmDetailsDTO.setBuildNumber(rs.getString("BUILDNUMBER"));
                qpmDetailsDTO.setQpmName(rs.getString("QPMNAME"));
                qpmDetailsDTO.setDownloadStatus(rs.getString("DOWNLOADSTATUS"));
                qpmDetailsDTO.setUpgradeStatus(rs.getString("UPGRADESTATUS"));
                qpmDetailsDTO.setModifiedTime(rs.getLong("MODIFIEDTIME"));
                qpmDetailsDTOList.add(qpmDetailsDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if(rs != null) {
                rs.close();
            }
        }
        return qpmDetailsDTOList;
    }

    /**
     * Sets both statuses on the row for this server and name and stamps MODIFIEDTIME with the
     * current time. That stamp matters: hasQPMApplied returns it, and updateSkippedQPMDetails
     * compares other rows against it. Errors are logged and swallowed, so callers cannot tell
     * whether the row changed. A caller connection is used directly and not closed.
     */
    private static void updateQPMDetails(int serverID, String downloadStatus, String upgradeStatus, String qpmName, Connection connection) {
        String updateQuery = "update AM_QPM_DETAILS set DOWNLOADSTATUS =?, UPGRADESTATUS=?, MODIFIEDTIME=? where SERVERID=? and QPMNAME=? ";
        PreparedStatement ps = null;

        try {
            ps = connection != null ? connection.prepareStatement(updateQuery) : AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setString(1, downloadStatus);
            ps.setString(2, upgradeStatus);
            ps.setLong(3, System.currentTimeMillis());
            ps.setInt(4, serverID);
            ps.setString(5, qpmName);
            if (connection != null) {
                ps.executeUpdate();
            } else AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::updateQPMDetails: Exception occurred while updating the QPMDetails table with values [ServerID=" + serverID + ", DOWNLOADSTATUS=" + downloadStatus + ", UPGRADESTATUS=" + upgradeStatus + "].");
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns names that are downloaded but whose upgrade is NONE, INPROGRESS or SKIPPED, so rows
     * already COMPLETED or FAILED are left out. The statuses are literals in the SQL text and only
     * the server ID is bound. On an error the set holds whatever was read before it, possibly
     * nothing.
     */
    public static Set<String> getInProgressQPM(int serverID) {
        Set<String> qpmNameList = new HashSet<>();
        String uninstalledQPMQuery = "select QPMNAME from AM_QPM_DETAILS where SERVERID = ? and DOWNLOADSTATUS = 'COMPLETED' and (UPGRADESTATUS = 'NONE' OR UPGRADESTATUS = 'INPROGRESS' OR UPGRADESTATUS = 'SKIPPED')";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(uninstalledQPMQuery);
            ps.setInt(1, serverID);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                qpmNameList.add(rs.getString("QPMNAME"));
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getInProgressQPM: Exception occurred while retrieving uninstalled QPMs from the AM_QPM_DETAILS table for serverID: " + serverID + ".");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return qpmNameList;
    }

    /**
     * Acts as a guarded insert with three outcomes. When no row exists for the server and name,
     * every DTO field is inserted. When the existing row is FAILED, it is reset: upgrade goes to
     * NONE and the download status, checksum, admin flag and time are refreshed, while BUILDNUMBER
     * stays. Any other existing row is left alone. Returns true only when the statement that ran
     * changed at least one row.
     */
    private static boolean insertQPMDetails(QPMDetailsDTO qpmDetailsDTO) {
        String selectQuery = "SELECT * FROM AM_QPM_DETAILS WHERE SERVERID = ? AND QPMNAME = ?";
        String updateQuery = "UPDATE AM_QPM_DETAILS SET DOWNLOADSTATUS = ?, UPGRADESTATUS = ?, MODIFIEDTIME = ?, CHECKSUM = ?, APPLYONLYONADMIN = ? WHERE SERVERID = ? AND QPMNAME = ?";
        String insertQuery = "INSERT INTO AM_QPM_DETAILS (SERVERID, BUILDNUMBER, QPMNAME, DOWNLOADSTATUS, UPGRADESTATUS, MODIFIEDTIME, CHECKSUM, APPLYONLYONADMIN) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        ResultSet rs = null;
        int rowsUpdated = 0;

        try {
            ps = AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setLong(1, qpmDetailsDTO.getServerId());
            ps.setString(2, qpmDetailsDTO.getQpmName());
            rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    String currentUpgradeStatus = rs.getString("UPGRADESTATUS");
                    if ("FAILED".equals(currentUpgradeStatus)) {
                        AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: The QPM file " + qpmDetailsDTO.getQpmName()
                                + " has failed to apply previously at " + rs.getString("MODIFIEDTIME") +
                                ". Updating the status to NONE.");
                        // The select's result set and statement are closed before ps is reused for
                        // the write. Setting rs to null marks that a write statement is ready; the
                        // check after this block relies on it.
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                        rs = null;
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setString(1, qpmDetailsDTO.getDownloadStatus());
                        // The upgrade status is forced to NONE whatever the DTO holds, so the fix
                        // is picked up again as not yet applied.
                        ps.setString(2, "NONE");
                        // The time written is now, not the DTO's modified time, unlike the insert
                        // branch below, which keeps the DTO's value.
                        ps.setLong(3, System.currentTimeMillis());
                        ps.setString(4, qpmDetailsDTO.getCheckSum());
                        ps.setBoolean(5, qpmDetailsDTO.isApplyOnlyOnAdminServer());
                        ps.setLong(6, qpmDetailsDTO.getServerId());
                        ps.setString(7, qpmDetailsDTO.getQpmName());
                    }
                } else {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    rs = null;
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);
                    ps.setLong(1, qpmDetailsDTO.getServerId());
                    ps.setString(2, qpmDetailsDTO.getBuildNumber());
                    ps.setString(3, qpmDetailsDTO.getQpmName());
                    ps.setString(4, qpmDetailsDTO.getDownloadStatus());
                    ps.setString(5, qpmDetailsDTO.getUpgradeStatus());
                    ps.setLong(6, qpmDetailsDTO.getModifiedTime());
                    ps.setString(7, qpmDetailsDTO.getCheckSum());
                    ps.setBoolean(8, qpmDetailsDTO.isApplyOnlyOnAdminServer());
                }
            // A row in any other state is left as it is.
            rowsUpdated = rs == null ? ps.executeUpdate() : 0;
            // rowsUpdated stays 0 when an existing non-FAILED row was skipped. If the write
            // throws, the catch runs instead and this line is not logged.
            AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetails: Number of rows updated for the data " + qpmDetailsDTO + " is " + rowsUpdated + ".");
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::insertQPMDetails: Exception occurred while inserting or updating data " + qpmDetailsDTO + " into the AM_QPM_DETAILS table.");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return rowsUpdated > 0;
    }

    /**
     * Returns the stored CHECKSUM for the server and name, or null when there is no row, the
     * column is NULL or the query throws. downloadQPMFromAdmin compares a downloaded file against
     * this value.
     */
    private static String getCheckSumFromDB(String qpmFile, int serverID) {
        String query = "select CHECKSUM from AM_QPM_DETAILS where SERVERID=? and QPMNAME=?";
        String checkSum = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, serverID);
            ps.setString(2, qpmFile);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                checkSum = rs.getString("CHECKSUM");
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getCheckSumFromDB: Exception occurred while fetching the checksum for the file: " + qpmFile + ".");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return checkSum;
    }

    /**
     * Records a fix already present on this server as downloaded but not yet applied. The checksum
     * is computed from the file in the quick fixes folder and may be null if that file is missing
     * or its checksum fails validation; null is stored as it is. The build number comes from
     * AppManagerUtil here, while insertManagedQPMDetails uses SWMgmtUtil.getRunningBuildNumber.
     */
    public static boolean insertAdminQPMDetails(int serverId, String qpmName, Boolean isApplyOnlyOnAdminServer) {
        QPMDetailsDTO qpmDetailsDTO = new QPMDetailsDTO();
        qpmDetailsDTO.setServerId(serverId);
        qpmDetailsDTO.setQpmName(qpmName);
        qpmDetailsDTO.setBuildNumber(AppManagerUtil.getAPMBuildNumber());
        qpmDetailsDTO.setDownloadStatus("COMPLETED");
        qpmDetailsDTO.setUpgradeStatus("NONE");
        qpmDetailsDTO.setModifiedTime(System.currentTimeMillis());
        qpmDetailsDTO.setCheckSum(getCheckSumForQPMFIle(qpmName));
        qpmDetailsDTO.setApplyOnlyOnAdminServer(isApplyOnlyOnAdminServer);
        return insertQPMDetails(qpmDetailsDTO);
    }

    /**
     * Resolves the name inside QUICKFIXES_FOLDER through AMSecurityUtil.getSecureFile and returns
     * SWMgmtUtil.fileChecksum of that file. Returns null when the path is not an existing regular
     * file, when the checksum is null or fails isValidCheckSum, or when anything throws.
     */
    private static String getCheckSumForQPMFIle(String qpmName) {
        String checkSum = null;
        try {
            File qpmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, qpmName);
            if (qpmFile.exists() && qpmFile.isFile()) {
                checkSum = SWMgmtUtil.fileChecksum(qpmFile);
                if(checkSum == null || !isValidCheckSum(checkSum)) {
                    AMLog.logQuickFixErr("QPMDetailsUtil :: getCheckSumForQPMFile : Invalid checksum for file " + qpmName);
                    return null;
                }
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getCheckSumForQPMFile: Exception occurred while generating checksum for the file: " + qpmName + ".");
            e.printStackTrace();
        }

        return checkSum;
    }

    /**
     * Accepts exactly 64 hexadecimal digits in either case. A 64-character string of 0-9 and a-F
     * passes; 63 characters, 65 characters or any letter past "f" fail.
     */
    private static boolean isValidCheckSum(String checkSum) {
        String regex = "^[a-fA-F0-9]{64}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(checkSum);
        return matcher.matches();
    }

    /**
     * Names for this server with both statuses still NONE, which is the state
     * insertManagedQPMDetails writes. A query error gives an empty set through getQPMData.
     */
    public static Set<String> getDownloadPendingQPM(int serverID) {
        return getQPMData(serverID, "NONE", "NONE")
                .stream()
                .map(QPMDetailsDTO::getQpmName)
                .collect(Collectors.toSet());
    }

    /**
     * Downloads the files one after another. The returned map holds only successes, each mapped to
     * true; a failed name is logged and left out rather than mapped to false. Every file is
     * targeted at WORKING_DIR/appliedQuickFixes/<name>.
     */
    public static Map<String,Boolean> downloadEachQPM(Set<String> toBeInstalledQPM,int serverID){
        String adminAppliedQPMPath = QPMConstants.WORKING_DIR + File.separator + "appliedQuickFixes";
        Map<String,Boolean> downloadedQPMMap = new HashMap<>();
        for(String qpmName : toBeInstalledQPM) {
            boolean isFileDownloaded = downloadQPMFromAdmin(qpmName,adminAppliedQPMPath,serverID);
            if(isFileDownloaded) downloadedQPMMap.put(qpmName,true);
            else AMLog.logQuickFixErr("QPMDetailsUtil::downloadEachQPM: Failed to download the QPM file " + qpmName);
        }
        return downloadedQPMMap;
    }

    /**
     * Runs download.bat through cmd.exe /C on Windows, or download.sh through /bin/sh elsewhere,
     * waits for it to exit, then checks the result. Returns true only when the file exists in the
     * quick fixes folder and its checksum equals the stored one ignoring case; the row then
     * becomes COMPLETED/NONE. A mismatch sets FAILED/FAILED and deletes the file. The script's
     * exit code is only logged and does not decide the outcome.
     */
    private static boolean downloadQPMFromAdmin(String qpmFile, String adminAppliedQPMPath,int serverID) {

        String qpmFullPath = adminAppliedQPMPath + File.separator + qpmFile;
        String websiteLocation = "https://QUICKFIX";
        boolean isWindows = false;
        String[] commandPath;
        if (System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().contains("windows")) {
            isWindows = true;
            commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
        } else {
            commandPath = new String[]{"/bin/sh"};
        }

        List<String> scriptArgs = new ArrayList<>();

        String adminServerHost = EnterpriseUtil.getAdminServerHost();
        String adminServerPort = EnterpriseUtil.getAdminServerPort();
        String adminServerProtocol = "https";
        // The Windows script path is relative and resolves against WORKING_DIR, which is set as
        // the process directory below; the shell script path is absolute.
        String downloadScriptPath = isWindows ? "bin" + File.separator + "download.bat" : QPMConstants.WORKING_DIR + File.separator + "bin" + File.separator + "download.sh";

        if (isWindows) {
            scriptArgs.add("/C");
        }

        // Arguments take fixed positions in the order they are added. The two masking indexes are
        // read from size() at the moment the secret is added, so they stay correct if arguments
        // are inserted earlier in the list.
        scriptArgs.add(downloadScriptPath);
        scriptArgs.add(websiteLocation);
        scriptArgs.add(adminServerHost);
        scriptArgs.add(adminServerPort);
        scriptArgs.add(adminServerProtocol);
        scriptArgs.add(qpmFullPath);
        scriptArgs.add("true");
        // Positions of secret arguments, masked when the command is logged
        int syncKeyIndex = scriptArgs.size();
        scriptArgs.add(Constants.getSyncKey());
        scriptArgs.add("NONE");
        scriptArgs.add("NONE");
        scriptArgs.add("NONE");
        scriptArgs.add("NONE");
        // -1 means no proxy password is passed, so nothing beyond the sync key is masked.
        int proxyPwdIndex = -1;

        // When the admin host needs a proxy, four more arguments follow the NONE values. A
        // property missing from the proxy settings becomes a null element, and
        // ProcessBuilder.start throws NullPointerException on a null command element; the catch
        // below turns that into a false result.
        if (ProxyUtil.isProxyRequired(adminServerHost)) {
            Properties props = ProxyUtil.getProxyProps();
            String proxyHost = props.getProperty("host");
            String proxyPort = props.getProperty("port");
            String proxyUserName = props.getProperty("username");
            String proxyPwd = props.getProperty("password");
            scriptArgs.add(proxyHost);
            scriptArgs.add(proxyPort);
            scriptArgs.add(proxyUserName);
            proxyPwdIndex = scriptArgs.size();
            scriptArgs.add(proxyPwd);
        }

        try {
            // The result of parseLong is discarded, so only an exception from it changes the flow,
            // and the catch turns that into false. The value "N.A" skips the check.
            if(!"N.A".equals(adminServerPort)){
                AMSecurityUtil.parseLong(adminServerPort);
            }
            ProcessBuilder processBuilder = new ProcessBuilder(commandPath);
            processBuilder.directory(new File(QPMConstants.WORKING_DIR));
            // The full command is commandPath followed by scriptArgs. On Unix the sync key sits at
            // index 7 of scriptArgs and index 8 of the command; on Windows the extra "/C" moves it
            // to 8 and 9.
            processBuilder.command().addAll(scriptArgs);
            Process downloadProcess = processBuilder.start();
            List<String> loggedCommand = new ArrayList<>(processBuilder.command());
            // Masking is applied to a copy made after the process started, so the script receives
            // the real values and only the log line shows "*****".
            loggedCommand.set(commandPath.length + syncKeyIndex, "*****");
            if (proxyPwdIndex >= 0) {
                loggedCommand.set(commandPath.length + proxyPwdIndex, "*****");
            }
            AMLog.logQuickFixInfo("QPMDetailsUtil :: downloadQPMFromAdmin : Process builder command arguments for QPM download - " + String.join("+", loggedCommand));
            AMLog.logQuickFixInfo("QPMDetailsUtil :: downloadQPMFromAdmin : Download process started for the QPM file - " + qpmFile);
            InputStream inputStream = downloadProcess.getInputStream();
            InputStream errorStream = downloadProcess.getErrorStream();
            // Both output streams go to their own threads before waitFor blocks; a child process
            // whose output pipe is never read can stall once that pipe fills.
            ReaderThread inpThread = new ReaderThread(inputStream);
            ReaderThread errThread = new ReaderThread(errorStream);
            inpThread.start();
            errThread.start();
            // Unlike applyQPM, there is no timeout here, so this call blocks for as long as the
            // script runs.
            int code = downloadProcess.waitFor();
            AMLog.logQuickFixInfo("QPMDetailsUtil :: downloadQPMFromAdmin : Download process completed for the QPM file - " + qpmFile + " with the code " + code + " from the processbuilder");
            // Both sides must be non-null to match: a missing row gives a null stored checksum,
            // and equalsIgnoreCase(null) is false, so the mismatch branch runs.
            String checkSum = QPMDetailsUtil.getCheckSumForQPMFIle(qpmFile);
            String adminServerChecksum = QPMDetailsUtil.getCheckSumFromDB(qpmFile,serverID);
            File downloadedFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, qpmFile);
            if(downloadedFile.exists() && downloadedFile.isFile()){
                if (checkSum != null && checkSum.equalsIgnoreCase(adminServerChecksum)) {
                    updateQPMDetails(serverID, "COMPLETED", "NONE", qpmFile, null);
                    return true;
                } else {
                    AMLog.logQuickFixInfo("QPMDetailsUtil::downloadQPMFromAdmin: Checksum mismatch detected. The downloaded file's checksum does not match the admin server's checksum. File: " + qpmFile + "and the checksum value is " + checkSum);
                    updateQPMDetails(serverID, "FAILED", "FAILED", qpmFile, null);
                    // The delete happens while the message string is built, and its boolean result
                    // is what gets logged.
                    AMLog.logQuickFixInfo("QPMDetailsUtil::downloadQPMFromAdmin: The file at path " + downloadedFile.getAbsolutePath() + " appears to be tampered. Deleting the file: " + downloadedFile.delete());
                }
            } else{
                // No status update on this path: the row keeps its earlier values and the method
                // returns false.
                AMLog.logQuickFixInfo("QPMDetailsUtil::downloadQPMFromAdmin: The QPM file "+downloadedFile.getAbsolutePath()+" does not exist or is not a valid file.");
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil :: downloadQPMFromAdmin : Exception in executing download script for the file [" + qpmFile + "]");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks in <webnms.rootdir>/quickfixes for names ending in ".ppm" that contain "quick_fix" and
     * handles only the most recently modified one per call. That file is applied unless
     * hasQPMApplied reports it done, in which case it is deleted. Other matching files are left
     * untouched. A missing folder does nothing.
     */
    public static void initiateQPMDeployment(int serverID) {
        File qpmFolder = new File(System.getProperty("webnms.rootdir") + File.separator + "quickfixes");

        try {
            if(qpmFolder.exists() && qpmFolder.isDirectory()){
                File[] qpmFiles = qpmFolder.listFiles(file -> file.getName().endsWith(".ppm") && file.getName().contains("quick_fix"));

                if (qpmFiles == null || qpmFiles.length == 0) {
                AMLog.logQuickFixInfo("QPMDetailsUtil :: initiateQPMDeployment : No Quick Fix (QPM) files found in the quickfixes directory.");
                    return;
                }

                // Arguments are compared in reverse order, so the sort is newest first: files
                // modified at 100 and 300 sort as 300, 100.
                Comparator<File> lastModifiedComparator = (f1, f2) ->
                Long.compare(f2.lastModified(), f1.lastModified());

                Arrays.sort(qpmFiles, lastModifiedComparator);
                File qpmFile = qpmFiles[0];
                long qpmAppliedTime = QPMDetailsUtil.hasQPMApplied(qpmFile.getName(), serverID, null);
                // 0 covers both "no fully completed row" and a failed lookup, and both go on to
                // applyQPM, which reads the row again.
                if (qpmAppliedTime <= 0) {
                    // A null sqlDetails makes applyQPM and its helpers use the pool.
                    applyQPM(qpmFile,serverID,null);
                } else {
                    AMLog.logQuickFixInfo("QPMDetailsUtil :: initiateQPMDeployment : QPM already applied in the startup. QPM File : " + qpmFile.getName() + ".Hence deleting the QPM file :" + qpmFile.delete());
                }
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil :: initiateQPMDeployment : Exception in applying QPM in the startup . Message :" + e.getMessage());
            e.printStackTrace();
        }
    }

   public static void updateQPMStatus(File[] files){

   }

    /**
     * Stores the flag under the global config key "am.qpm.auto.restart" through AppManagerUtil.
     */
    public static void updateAutoRestartKeyValue(boolean isAutoRestartEnabled){
        AppManagerUtil.enableorDisableGlobalConfigSetting("am.qpm.auto.restart", isAutoRestartEnabled);
    }

    /**
     * Branches on the upgrade status of this file's downloaded row. COMPLETED deletes the file.
     * FAILED only logs. NONE marks INPROGRESS, starts APMEasyUpgrade, shuts the server down and
     * waits up to 10 minutes. INPROGRESS checks specs.xml: on success it moves the file, marks
     * COMPLETED and marks older NONE rows SKIPPED; otherwise it marks FAILED and deletes the file.
     * A connection taken from sqlDetails is closed in the finally, so the caller must not use it
     * afterwards.
     */
    public static void applyQPM(File qpmFile, int serverID, HashMap sqlDetails) {
        boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        String query = "select * from AM_QPM_DETAILS where SERVERID=? and QPMNAME=? and DOWNLOADSTATUS=?";
        Connection connection = null;
        PreparedStatement ps = null;
        InputStream inputStream = null;
        InputStream errorStream = null;

        try {
            // connection is assigned only when the map holds a non-null "connection" entry.
            // Otherwise it stays null, and every helper called below falls back to the pool as
            // well.
            if (sqlDetails != null && (connection = (Connection) sqlDetails.get("connection")) != null) {
                ps = connection.prepareStatement(query);
            } else {
                ps = AMConnectionPool.getPreparedStatement(query);
            }

            ps.setInt(1, serverID);
            ps.setString(2, qpmFile.getName());
            ps.setString(3, "COMPLETED");
            Set<QPMDetailsDTO> qpmData = QPMDetailsUtil.getQPMDetailsObject(ps);
            QPMDetailsDTO qpmDetailsDTO = null;

            // Only one element is used. insertQPMDetails adds a row only when none exists for the
            // server and name, so rows written through it produce at most one match here.
            for (QPMDetailsDTO qpmDatum : qpmData) {
                qpmDetailsDTO = qpmDatum;
                break;
            }

            // null means no downloaded row exists for this file, which leads to the final else.
            String upgradeStatus = qpmDetailsDTO != null ? qpmDetailsDTO.getUpgradeStatus() : null;

            if ("COMPLETED".equals(upgradeStatus)) {
                AMLog.logQuickFixInfo("The qpmFile " + qpmDetailsDTO.getQpmName() + " is already deployed on " + new Date(qpmDetailsDTO.getModifiedTime()) + ". Hence deleting the file " + qpmFile.delete());
            } else if ("FAILED".equalsIgnoreCase(upgradeStatus)) {
                AMLog.logQuickFixErr("QPMDetails :: applyQPM : QPM application failed already");
            } else if ("NONE".equals(upgradeStatus)) {
                // INPROGRESS is written before the script starts. A later call for the same file
                // then takes the verification branch instead of launching the upgrade again.
                updateQPMDetails(serverID, "COMPLETED", "INPROGRESS", qpmFile.getName(), connection);
                AMLog.logQuickFixInfo("The qpmFile " + qpmDetailsDTO.getQpmName() + "installation process begins on " + new Date());
                String[] commandPath = null;
                List<String> scriptArgs = new ArrayList<>();
                String easyUpgradeBatPath = "";
                if (isWindows) {
                    easyUpgradeBatPath = "bin" + File.separator + "APMEasyUpgrade.bat";
                    commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
                    scriptArgs.add("/C");
                    scriptArgs.add(easyUpgradeBatPath);
                    // Passes the path from "quickfixes" onward, resolved against WORKING_DIR:
                    // "...\quickfixes\a.ppm" becomes "quickfixes\a.ppm". If the path lacks
                    // "quickfixes", indexOf returns -1 and substring throws; the catch then logs
                    // it, with the row already at INPROGRESS.
                    scriptArgs.add(qpmFile.getAbsolutePath().substring(qpmFile.getAbsolutePath().indexOf("quickfixes")));
                } else {
                    easyUpgradeBatPath = QPMConstants.WORKING_DIR + File.separator + "bin" + File.separator + "APMEasyUpgrade.sh";
                    scriptArgs.add(easyUpgradeBatPath);
                    commandPath = new String[]{"/bin/sh"};
                    // Passes the canonical absolute path on non-Windows systems.
                    scriptArgs.add(qpmFile.getCanonicalPath());
                }

                ProcessBuilder processBuilder = new ProcessBuilder(commandPath);
                processBuilder.directory(new File(QPMConstants.WORKING_DIR));
                processBuilder.command().addAll(scriptArgs);
                // The upgrade process is started before the shutdown call, so the script is
                // already running while the server stops.
                Process qpmUpgradeProcess = processBuilder.start();

                AMLog.logQuickFixInfo("QPMDetailsUtil :: applyQPM :Shutting Down Applications Manager through the shutDownNMSServer");
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                AMLog.logQuickFixInfo("QPMDetailsUtil :: applyQPM :  Wait for build to start after shutdown webnms shutdown");

                inputStream = qpmUpgradeProcess.getInputStream();
                errorStream = qpmUpgradeProcess.getErrorStream();
                ReaderThread inpThread = new ReaderThread(inputStream);
                ReaderThread errThread = new ReaderThread(errorStream);
                inpThread.start();
                errThread.start();
                // waitFor returns false if the process is still alive after 10 minutes, and then
                // it is killed. Either way the row stays INPROGRESS in this branch.
                boolean completed = qpmUpgradeProcess.waitFor(10, TimeUnit.MINUTES);
                if (!completed) {
                    qpmUpgradeProcess.destroyForcibly();
                    AMLog.logQuickFixErr("QPMDetailsUtil :: applyQPM : QPM upgrade process exceeded the timeout of 10 minutes. Killing the process.");
                }
                AMLog.logQuickFixInfo("QPMDetailsUtil :: applyQPM : wait for finished for the qpmUpgradeprocess");
            } else if ("INPROGRESS".equals(upgradeStatus)) {
                // True only when specs.xml lists this exact name and its details could be read.
                // The inserts it makes swallow their own errors, so true does not prove the rows
                // were written.
                boolean isDataPersisted = QPMDetailsUtil.fetchAndPersistQPMDetails(qpmFile.getName(), connection);
                if (isDataPersisted) {
                    QPMDetailsUtil.moveFileToAppliedQuickFixes(qpmFile);
                    // COMPLETED must be written before updateSkippedQPMDetails runs, because that
                    // method reads this row's new MODIFIEDTIME through hasQPMApplied as its
                    // cutoff.
                    updateQPMDetails(serverID, "COMPLETED", "COMPLETED", qpmDetailsDTO.getQpmName(), connection);
                    // With this fix stamped at 5000, a downloaded NONE row at 4000 becomes
                    // SKIPPED, while one at 6000 stays NONE.
                    updateSkippedQPMDetails(serverID, qpmDetailsDTO.getQpmName(), connection);
                } else {
                    updateQPMDetails(serverID, "COMPLETED", "FAILED", qpmDetailsDTO.getQpmName(), connection);
                    FileUtils.delete(qpmFile);
                }
            } else {
                AMLog.logQuickFixInfo("No DB entry found for the file  " + qpmFile.getName());
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while applying the QPM file: " + qpmFile.getName());
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while closing the prepared statement.");
                    e.printStackTrace();
                }
            }

            // The connection is closed even when the caller supplied it through sqlDetails.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while closing the connection.");
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while closing the input stream.");
                    e.printStackTrace();
                }
            }

            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::applyQPM: Exception occurred while closing the error stream.");
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * This marks as SKIPPED every downloaded row of this server still at NONE whose MODIFIEDTIME
     * is older than the fix just completed. Without a connection the pool is used. If
     * hasQPMApplied returns 0, no row has MODIFIEDTIME below it in normal data.
     */
    private static void updateSkippedQPMDetails(int serverID, String qpmName, Connection connection) {
        long qpmAppliedTime = hasQPMApplied(qpmName, serverID, connection);
        Set<String> skippedQPMs = new HashSet<>();
        String selectQuery = "select QPMNAME from AM_QPM_DETAILS where SERVERID=? and DOWNLOADSTATUS=? and UPGRADESTATUS=? and MODIFIEDTIME<?";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = connection != null ? connection.prepareStatement(selectQuery) : AMConnectionPool.getPreparedStatement(selectQuery);
            ps.setInt(1, serverID);
            ps.setString(2, "COMPLETED");
            ps.setString(3, "NONE");
            // The comparison is strict, so a NONE row stamped at the same millisecond as the
            // completed fix is not selected.
            ps.setLong(4, qpmAppliedTime);
            rs = connection != null ? ps.executeQuery() : AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                skippedQPMs.add(rs.getString("QPMNAME"));
            }
            // The skipped names are updated on the same connection, or through the pool when it is
            // null.
            updateSkippedQPMInBatch(skippedQPMs, serverID, connection);
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::updateSkippedQPMDetails: Exception occurred while updating the skipped QPM details.");
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rows are matched by QPMNAME and SERVERID. Without a connection the pool is used.
     * result.length is the number of batched statements, not rows changed: three names log 3
     * whatever each update touched.
     */
    private static void updateSkippedQPMInBatch(Set<String> skippedQPMs, int serverID, Connection connection) {
        // An empty set returns before any statement is prepared, so nothing runs against the
        // database.
        if (skippedQPMs.isEmpty()) return;
        // Every row in the batch gets the same timestamp.
        long currentTimeMillis = System.currentTimeMillis();

        String updateQuery = "update AM_QPM_DETAILS set UPGRADESTATUS=?, MODIFIEDTIME=? where QPMNAME=? and SERVERID=?";
        PreparedStatement ps = null;

        try {
            ps = connection != null ? connection.prepareStatement(updateQuery) : AMConnectionPool.getPreparedStatement(updateQuery);
            for(String qpmName : skippedQPMs) {
                ps.setString(1, "SKIPPED");
                ps.setLong(2, currentTimeMillis);
                ps.setString(3, qpmName);
                ps.setInt(4, serverID);
                ps.addBatch();
            }
            int[] result = ps.executeBatch();
            AMLog.logQuickFixInfo("QPMDetailsUtil::updateSkippedQPMInBatch: Number of rows updated for the skipped QPMs is " + result.length);
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::updateSkippedQPMInBatch: Exception occurred while updating the skipped QPM details in batch."+"Message :"+e.getMessage());
            e.printStackTrace();
        } finally{
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves the file under the same name into APPLIED_QUICKFIXES_FOLDER, creating missing parent
     * folders first. If the target path cannot be resolved, the method returns and the file stays
     * where it was. File.renameTo reports failure by returning false instead of throwing, so a
     * failed move is only logged; applyQPM still marks the row COMPLETED afterwards.
     */
    private static void moveFileToAppliedQuickFixes(File qpmFile) {
        File appliedQuickFixes;
        try {
            appliedQuickFixes = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLIED_QUICKFIXES_FOLDER, qpmFile.getName());
            File parentDir = appliedQuickFixes.getParentFile();

            if (parentDir != null && !parentDir.exists()) {
                boolean isDirCreated = parentDir.mkdirs();
                AMLog.logQuickFixInfo("QPMDetailsUtil::moveFileToAppliedQuickFixes: The directory " + parentDir.getAbsolutePath() + " does not exist. Attempted to create it, and the result is: " + isDirCreated);
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::moveFileToAppliedQuickFixes: Exception occurred while getting the file path for the Applied Quick Fixes folder.");
            e.printStackTrace();
            return;
        }

        if (qpmFile.renameTo(appliedQuickFixes)) {
            AMLog.logQuickFixInfo("QPMDetailsUtil::moveFileToAppliedQuickFixes: The QPM file " + qpmFile.getName() + " has been moved to the Applied Quick Fixes folder.");
        } else {
            AMLog.logQuickFixErr("QPMDetailsUtil::moveFileToAppliedQuickFixes: The QPM file " + qpmFile.getName() + " could not be moved to the Applied Quick Fixes folder.");
        }
    }

    /**
     * Parses PATCH_FOLDER/specs.xml with the DocumentBuilder from SecurityUtil and scans VERSION
     * elements for a PatchName equal to qpmName. The first match is written to AM_APPLIED_QPM and
     * the JSON file, and the method returns true. Returns false when the file is missing, no
     * element matches, or anything throws. An earlier VERSION lacking a PatchName, Size or Date
     * attribute makes getNamedItem return null; the resulting exception ends the scan with false,
     * even if a later element would match.
     */
    private static boolean fetchAndPersistQPMDetails(String qpmName, Connection connection) {
        try {
            File specsXML = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCH_FOLDER, "specs.xml");

            if (specsXML.exists() && specsXML.isFile()) {
                DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
                Document document = documentBuilder.parse(specsXML);

                if (document != null) {
                    NodeList versionDetailsList = document.getElementsByTagName("VERSION");
                    AppliedQPMDTO appliedQPMDTO = null;

                    for (int i = 0; i < versionDetailsList.getLength(); i++) {
                        Node versionNode = versionDetailsList.item(i);

                        if (versionNode != null) {
                            NamedNodeMap attributesMap = versionNode.getAttributes();
                            String patchName = attributesMap.getNamedItem("PatchName").getNodeValue();
                            // Size must be a whole number of bytes, or parseLong throws and the
                            // method returns false.
                            long patchSizeInBytes = Long.parseLong(attributesMap.getNamedItem("Size").getNodeValue());
                            String installedTime = attributesMap.getNamedItem("Date").getNodeValue();

                            if (qpmName.equals(patchName)) {
                                // Date must match "dd MMMM yyyy h:mm a" with English month names
                                // and an AM/PM marker; dateToMillis throws on anything else, which
                                // also yields false.
                                appliedQPMDTO = fetchAppliedQPMDetailsFromFile(patchName, installedTime, patchSizeInBytes);
                                insertIntoAppliedQPMDetailsTable(appliedQPMDTO, connection);
                                QPMDetailsUtil.insertQPMDetailsFile(appliedQPMDTO);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::fetchAndPersistQPMDetails: Exception in getting data from the specs.xml file . Message -> " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps a JSON array in CONF_QUICKFIX_FOLDER/qpmDetails_<running build>.json. If an entry with
     * the same qpmName is already there, nothing is written. Otherwise one object is appended and
     * the whole file is rewritten. Errors are logged with their message only, and the caller is
     * not told.
     */
    private static void insertQPMDetailsFile(AppliedQPMDTO appliedQPMDTO) {
        String fileName = "qpmDetails_" + SWMgmtUtil.getRunningBuildNumber() + ".json";
        JSONArray qpmDetails = new JSONArray();
        try{
            File qpmDetailsFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.CONF_QUICKFIX_FOLDER, fileName);
            boolean isFileCreated = false;
            if (!qpmDetailsFile.exists()) {
                isFileCreated = qpmDetailsFile.createNewFile();
                AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetailsFile: File created status for the file \"" + qpmDetailsFile.getAbsolutePath() + "\" is " + isFileCreated);
            }
            // isFileCreated is true only when this call created the file, so there is nothing to
            // read yet. An existing file, even an empty one, is read first.
            if (!isFileCreated) {
                try (BufferedReader reader = new BufferedReader(new FileReader(qpmDetailsFile))) {
                    StringBuilder content = new StringBuilder();
                    String line;
                    // Lines are joined without newlines; whitespace between JSON tokens is
                    // optional, so the array still parses.
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }
                    if (content.length() > 0) { // Check if content is empty
                        qpmDetails = new JSONArray(content.toString());
                        for (int i = 0; i < qpmDetails.length(); i++) {
                            JSONObject obj = qpmDetails.getJSONObject(i);
                            if (obj.getString("qpmName").equals(appliedQPMDTO.getQpmName())) {
                                return;
                            }
                        }
                    }
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("qpmName", appliedQPMDTO.getQpmName());
            jsonObject.put("bugID", appliedQPMDTO.getBugId());
            jsonObject.put("description", appliedQPMDTO.getDescription());
            // installedTime is the millisecond value that dateToMillis derived from the Date
            // attribute in specs.xml.
            jsonObject.put("installedTime", appliedQPMDTO.getModifiedTime());
            qpmDetails.put(jsonObject);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(qpmDetailsFile))) {
                // FileWriter truncates the file, so the full array, pretty-printed with a 4-space
                // indent, replaces the old content.
                writer.write(qpmDetails.toString(4));
            }
            AMLog.logQuickFixInfo("QPMDetailsUtil::insertQPMDetailsFile: Data inserted successfully into file: " + fileName);
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::insertQPMDetailsFile: Exception occurred while inserting data into " + fileName + ": " + e.getMessage());
        }
    }


    /**
     * This uses the caller's connection, or the pool without one, and does not close it. QPMSIZE
     * is stored as text with " MB", e.g. "1.5 MB".
     */
    private static void insertIntoAppliedQPMDetailsTable(AppliedQPMDTO appliedQPMDTO, Connection connection) {
        String query = "insert into AM_APPLIED_QPM (BUILDNUMBER,QPMNAME,MODIFIEDFILES,BUGID,DESCRIPTION,QPMSIZE,MODIFIEDTIME) values (?,?,?,?,?,?,?)";
        PreparedStatement ps = null;

        try {
            ps = connection != null ? connection.prepareStatement(query) : AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, appliedQPMDTO.getBuildNumber());
            ps.setString(2, appliedQPMDTO.getQpmName());
            ps.setString(3, appliedQPMDTO.getModifiedFiles());
            ps.setString(4, appliedQPMDTO.getBugId());
            ps.setString(5, appliedQPMDTO.getDescription());
            ps.setString(6, appliedQPMDTO.getQpmSize() + " MB");
            ps.setLong(7, appliedQPMDTO.getModifiedTime());
            if (connection != null) {
                ps.executeUpdate();
            } else AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::insertIntoAppliedQPMDetailsTable: Exception occurred while inserting data " + appliedQPMDTO + " into the AM_APPLIED_QPM_DETAILS table.");
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::insertIntoAppliedQPMDetailsTable: Exception occurred while closing the prepared statement.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the AM_APPLIED_QPM record. The size is bytes / 1048576, rounded to two decimals with
     * the ROOT locale so the decimal separator is "." and parseFloat accepts it: 1572864 bytes
     * gives "1.50", which becomes 1.5; 1000000 bytes gives 0.9537, which becomes "0.95".
     */
    private static AppliedQPMDTO fetchAppliedQPMDetailsFromFile(String patchName, String installedTime, long patchSizeInBytes) {
        AppliedQPMDTO appliedQPMDTO = new AppliedQPMDTO();
        appliedQPMDTO.setBuildNumber(SWMgmtUtil.getRunningBuildNumber());
        appliedQPMDTO.setQpmName(patchName);
        appliedQPMDTO.setModifiedTime(dateToMillis(installedTime, DateTimeFormatter.ofPattern("dd MMMM yyyy h:mm a", Locale.ENGLISH)));
        appliedQPMDTO.setQpmSize(Float.parseFloat(String.format(Locale.ROOT, "%.2f", (double) patchSizeInBytes / (1024 * 1024))));
        getModifiedFileAndDescription(appliedQPMDTO);
        return appliedQPMDTO;
    }

    /**
     * The text is read as a local date-time and placed in the JVM's default zone before conversion
     * to epoch milliseconds, so the same text gives different values on servers in different
     * zones. A mismatch with the formatter throws DateTimeParseException to the caller.
     */
    private static long dateToMillis(String installedTime, DateTimeFormatter formatter) {
        LocalDateTime localDateTime = LocalDateTime.parse(installedTime, formatter);
        long millis = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return millis;
    }

    /**
     * True when the name exists in either the quick fixes or the applied quick fixes folder. If
     * the path cannot be resolved, the result is false, the same as for an absent file.
     */
    public static boolean isQPMFileAlreadyPresent(String fileName) {
        try {
            return AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.QUICKFIXES_FOLDER, fileName).exists()
                    || AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APPLIED_QUICKFIXES_FOLDER, fileName).exists();
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::isQPMFileAlreadyPresent: Exception occurred while checking file '" + fileName + "': " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads qpmDetails.json from inside the .ppm archive in PATCH_FOLDER, opened as a zip.
     * "description" and "bugId" become their own fields; the remaining JSON text is stored as the
     * modified files. getString throws if a key is missing: description is set before bugId, so a
     * missing bugId leaves the description set and bugId unset. A missing archive or entry leaves
     * all three fields unset.
     */
    private static void getModifiedFileAndDescription(AppliedQPMDTO appliedQPMDTO) {
        StringBuilder modifiedFilesDetails = new StringBuilder(5000);
        try {
            File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCH_FOLDER, appliedQPMDTO.getQpmName());
            if (ppmFile.exists() && ppmFile.isFile()) {
                try (ZipFile zipFile = new ZipFile(ppmFile)) {
                    ZipEntry zipEntry = zipFile.getEntry("qpmDetails.json");
                    if (zipEntry != null) {
                        try (InputStream inputStream = zipFile.getInputStream(zipEntry);
                             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                modifiedFilesDetails.append(line);
                            }
                        }
                        if (modifiedFilesDetails.length() > 0) {
                            JSONObject qpmDetails = new JSONObject(modifiedFilesDetails.toString());
                            appliedQPMDTO.setDescription(qpmDetails.getString("description"));
                            appliedQPMDTO.setBugId(qpmDetails.getString("bugId"));
                            qpmDetails.remove("description");
                            qpmDetails.remove("bugId");
                            appliedQPMDTO.setModifiedFiles(qpmDetails.toString());
                        }
                    } else {
                        AMLog.logQuickFixErr("QPMDetailsUtil::getModifiedFileAndDescription: File qpmDetails.json not found in the archive" + appliedQPMDTO.getQpmName());
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getModifiedFileAndDescription: Exception occurred while reading the modified files for the QPM file: " + appliedQPMDTO.getQpmName());
            e.printStackTrace();
        }
    }

    /**
     * Returns SYNCTIMESTAMP for the given ID, or 0 when there is no row or the query throws.
     * Passing 0 to getQPMDetailsForMasSync selects every qualifying row with a positive
     * MODIFIEDTIME.
     */
    public static long getSyncTimeStamp(int masId) {
        long syncTimeStamp = 0;
        String syncTimStampQuery = "SELECT SYNCTIMESTAMP from AM_QUICKFIX_TIMESTAMP_DETAILS where SERVERID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(syncTimStampQuery);
            ps.setInt(1, masId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                syncTimeStamp = rs.getLong("SYNCTIMESTAMP");
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getSyncTimeStamp: Exception occurred while fetching the sync timestamp for the MAS ID: " + masId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return syncTimeStamp;
    }

    /**
     * Registers a fix reported from elsewhere as pending download, with both statuses NONE and the
     * given checksum and timestamp. timeStamp must be a decimal long; parseLong sits outside any
     * try, so NumberFormatException reaches the caller before any database work. Through
     * insertQPMDetails an existing non-FAILED row stays unchanged, and a FAILED row is reset with
     * the current time instead of timeStamp.
     */
    public static void insertManagedQPMDetails(int serverId, String qpmNameStr, String checkSum, String timeStamp) {
        QPMDetailsDTO qpmDetailsDTO = new QPMDetailsDTO();
        qpmDetailsDTO.setServerId(serverId);
        qpmDetailsDTO.setQpmName(qpmNameStr);
        qpmDetailsDTO.setBuildNumber(SWMgmtUtil.getRunningBuildNumber());
        qpmDetailsDTO.setDownloadStatus("NONE");
        qpmDetailsDTO.setUpgradeStatus("NONE");
        qpmDetailsDTO.setModifiedTime(Long.parseLong(timeStamp));
        qpmDetailsDTO.setCheckSum(checkSum);
        qpmDetailsDTO.setApplyOnlyOnAdminServer(false);
        boolean isInserted = insertQPMDetails(qpmDetailsDTO);
        AMLog.logQuickFixInfo("QPMDetailsUtil::insertManagedQPMDetails: The QPM details for the QPM file " + qpmNameStr + " have been inserted into the AM_QPM_DETAILS table -> " + isInserted + " .");
    }

    /**
     * Returns the largest MODIFIEDTIME for the server. MAX over no rows yields SQL NULL, which
     * getLong reads as 0, so "no rows" and an error both give 0.
     */
    public static long getMaxTimeStamp(int serverId) {
        String maxQuery = "SELECT MAX(MODIFIEDTIME) as MAXTIME from AM_QPM_DETAILS where SERVERID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        long maxTimeStamp = 0;

        try {
            ps = AMConnectionPool.getPreparedStatement(maxQuery);
            ps.setInt(1, serverId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                maxTimeStamp = rs.getLong("MAXTIME");
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getMaxTimeStamp: Exception occurred while fetching the max timestamp for the server ID: " + serverId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return maxTimeStamp;
    }

    /**
     * Looks up SERVERID by the address returned from InetAddress.getLocalHost. Returns 101 when no
     * row matches or anything throws, including a null connection. The caller's connection is used
     * but not closed.
     */
    public static int getServerID(Connection connection) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int serverId = 101;

        try {
            String ipAddress = InetAddress.getLocalHost().getHostAddress();
            ps = connection.prepareStatement("SELECT SERVERID from AM_SERVERID_IP where hostaddress=?");
            ps.setString(1,ipAddress);
            rs = ps.executeQuery();
            if(rs.next()){
                serverId = rs.getInt("SERVERID");
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getServerID: Exception occurred while fetching the server ID from the AM_SERVERID_IP table.");
        } finally {
            if(ps != null) {
                try {
                    ps.close();
                } catch(SQLException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::getServerID: Exception occurred while closing the prepared statement.");
                    e.printStackTrace();
                }
            }
            if(rs != null) {
                try {
                    rs.close();
                } catch(SQLException e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::getServerID: Exception occurred while closing the result set.");
                    e.printStackTrace();
                }
            }
        }

        return serverId;
    }

    /**
     * Works in two phases. First, if issue_compromise.txt holds IDs, it flags every AM_APPLIED_QPM
     * row whose BUGID list contains any of them. Second, for each flagged row, it clears the flag
     * when every ID in the row's list appears in accepted_changes.txt. Returns true when no update
     * ran, false at once on a database exception, and otherwise whether the last update executed
     * changed any row.
     */
    public static boolean updateCompromisedBugs() {
        File issueCompromiseFile = new File(QPMConstants.WORKING_DIR + File.separator + "conf" + File.separator + "QuickFix" + File.separator + "issue_compromise.txt");
        File acceptedChanges = new File(QPMConstants.WORKING_DIR + File.separator + "conf" + File.separator + "QuickFix" + File.separator + "accepted_changes.txt");
        boolean isDBUpdated = true;
        if(issueCompromiseFile.exists() ) {
            HashSet<Long> compromisedBugs = readFileContent(issueCompromiseFile);

            if(!compromisedBugs.isEmpty()) {

            // The boolean is written as a literal chosen for PostgreSQL or the other database. The
            // statement is built by concatenation because the number of OR terms depends on the
            // set; every value in it comes from a Long.
            String updateQuery = "UPDATE AM_APPLIED_QPM  SET ISCOMPROMISED="+(DBQueryUtil.isPgsql() ? "true" : "1") +" where  ";
            int i = 0;
                for (Long bugId : compromisedBugs) {
                    // An ID must match a whole entry of the comma list, so 12 matches a BUGID
                    // of "4,12" but not "4,112".
                    updateQuery += "(BUGID = '" + bugId + "' OR BUGID like '" + bugId + ",%' OR BUGID like '%," + bugId + "' OR BUGID like '%," + bugId + ",%')";
                    // The last term ends with ";" and the others are joined by " OR ". For the set
                    // {5, 7} the text becomes "... where (terms for 5) OR (terms for 7);".
                    // Set order does not matter for OR.
                    if(i==compromisedBugs.size()-1){
                        updateQuery += ";";
                    }
                    else{
                        updateQuery += " OR ";
                    }
                    i++;
                }
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement(updateQuery);
                    int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
                    // false when no row matched, e.g. every ID in the file belongs to no applied
                    // fix.
                    isDBUpdated = rowsAffected > 0;
                    AMLog.logQuickFixInfo("QPMDetailsUtil::updateCompromisedBugs: The compromised bugs have been updated in the AM_APPLIED_QPM table.The compromised bug in this release for the version " + AppManagerUtil.getAPMBuildNumber() + " is " + compromisedBugs);
                } catch (Exception e) {
                    AMLog.logQuickFixErr("QPMDetailsUtil::updateCompromisedBugs: Exception occurred while updating the compromised bugs in the AM_APPLIED_QPM table.");
                    e.printStackTrace();
                    return false;
                }
                finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
        }

        // Runs whether or not the first phase ran, so rows flagged earlier are checked again on
        // every call.
        HashSet<AppliedQPMDTO> compromisedBugsFromDB = getCompromisedBugsFromDB();

        if(!compromisedBugsFromDB.isEmpty()) {
            // If accepted_changes.txt is missing, the set is empty and no row is unflagged.
            HashSet<Long> acceptedChangesBugs = readFileContent(acceptedChanges);
            for (AppliedQPMDTO appliedQPMDTO : compromisedBugsFromDB) {
                // BUGID is split on commas. This line and the parsing in checkIsBugResolved are
                // outside any try, so a NULL BUGID or an entry such as " 14" throws out of this
                // method.
                String[] bugID = appliedQPMDTO.getBugId().split(",");
                if(checkIsBugResolved(bugID,acceptedChangesBugs)){
                    String updateQuery = "UPDATE AM_APPLIED_QPM  SET ISCOMPROMISED=? where QPMNAME=?";
                    PreparedStatement ps = null;
                    try {
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        ps.setBoolean(1, Boolean.FALSE);
                        ps.setString(2, appliedQPMDTO.getQpmName());
                        int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
                        // Each unflag overwrites the result: if the first resolved fix updates 1
                        // row and the second 0, the method returns false.
                        isDBUpdated = rowsAffected > 0;
                    } catch (Exception e) {
                        AMLog.logQuickFixErr("QPMDetailsUtil::updateCompromisedBugs: Exception occurred while updating the compromised bugs in the AM_APPLIED_QPM table.");
                        e.printStackTrace();
                        return false;
                    }
                    finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            }
        }
        return isDBUpdated;
    }

    /**
     * True only when every ID in the list is accepted: ["4","12"] against {4, 12, 30} is true,
     * while against {4} it is false at the first missing ID.
     */
    private static boolean checkIsBugResolved(String[] bugID, HashSet<Long> acceptedChangesBugs) {
        for(String bug : bugID) {
            if(!acceptedChangesBugs.contains(Long.parseLong(bug))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Loads every flagged row with all its columns. On an error the set holds whatever was read
     * before it, possibly nothing, so the second phase may skip rows.
     */
    private static HashSet<AppliedQPMDTO> getCompromisedBugsFromDB() {
        HashSet<AppliedQPMDTO> compromisedBugs = new HashSet<>();
        String query = "SELECT * from AM_APPLIED_QPM where ISCOMPROMISED=?";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setBoolean(1, true);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                AppliedQPMDTO appliedQPMDTO = new AppliedQPMDTO();
                appliedQPMDTO.setBuildNumber(rs.getString("BUILDNUMBER"));
                appliedQPMDTO.setQpmName(rs.getString("QPMNAME"));
                appliedQPMDTO.setModifiedFiles(rs.getString("MODIFIEDFILES"));
                appliedQPMDTO.setCompromised(rs.getBoolean("ISCOMPROMISED"));
                appliedQPMDTO.setBugId(rs.getString("BUGID"));
                appliedQPMDTO.setDescription(rs.getString("DESCRIPTION"));
                appliedQPMDTO.setModifiedTime(rs.getLong("MODIFIEDTIME"));
                compromisedBugs.add(appliedQPMDTO);
            }
        } catch (Exception e) {
            AMLog.logQuickFixErr("QPMDetailsUtil::getCompromisedBugsFromDB: Exception occurred while fetching the compromised bugs from the AM_APPLIED_QPM table.");
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return compromisedBugs;
    }

    /**
     * Reads one ID per line; each line is trimmed, blank lines are skipped and duplicates
     * collapse: lines "12", " 14 ", "" and "12" give {12, 14}. A non-numeric line throws
     * NumberFormatException, which the IOException catch does not handle, so it reaches the
     * caller. A missing file gives an empty set and an info log.
     */
    private static HashSet<Long> readFileContent(File file) {
        HashSet<Long> bugIds = new HashSet<>();

        if (file.exists()) {
            try (Stream<String> lines = Files.lines(file.toPath())) {
                bugIds = lines
                        .map(String::trim)
                        .filter(line -> !line.isEmpty())
                        .map(Long::parseLong)
                        .collect(Collectors.toCollection(HashSet::new));
            } catch (IOException e) {
                AMLog.logQuickFixErr("Exception in reading the data from the file {" + file.getName() +"}");
                e.printStackTrace();
            }
        } else AMLog.logQuickFixInfo("File {"+ file.getName() + "} does not exist for getting bug IF details " );

        return bugIds;
    }
}
