/*
 * Provides helpers for report builder reports: it loads a report's name, description and file
 * names from the database, builds their paths under the root directory, and deletes per-report
 * config folders. It also builds download URLs, checks whether a user may download a report, and
 * picks output file names that don't collide with existing ones. getReportConfigDetails supplies
 * the file names that getTemplateFilePath and getConfigurationFilePath turn into full paths.
 * isReportAccessAvailable matches a user against a stored URL built with the same prefix and
 * encoding that constructReportDownloadUrl uses.
 */
package com.adventnet.appmanager.reportbook.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.reportbook.dto.ReportBookConfigurationDTO;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.io.File;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ReportBuilderUtils {

    /**
     * Config files sit in one subfolder per report ID under this folder, as the two path builders
     * below show.
     */
    public static final String REPORT_BOOK_CONFIG_FILE_PATH = System.getProperty("webnms.rootdir") + File.separator + "reportbook";
    public static final String REPORT_BOOK_OP_FILE_PATH = System.getProperty("webnms.rootdir") + File.separator + "ReportFiles" + File.separator;
    public static final String REPORT_DOWNLOAD_URL = "/client/api/v3/reports/download?filePath=";
    public static final String REPORT_BOOK_FOLDER_NAME = "Report Builder";
    public static final String DOCX_FILE_EXTENSION = ".docx";
    public static final String XLSX_FILE_EXTENSION = ".xlsx";


    /**
     * Throws SQLException when no details row exists. Parameter rows other than the two file keys
     * are ignored, and if a key repeats, the last row read wins. Missing keys leave that file name
     * unset on the DTO.
     */
    public static  ReportBookConfigurationDTO getReportConfigDetails(long reportBuilderId) throws SQLException {
        ResultSet rs = null;
        try {
            final ReportBookConfigurationDTO reportBookConfigurationDTO = new ReportBookConfigurationDTO();

            rs = AMConnectionPool.executeQueryStmt("SELECT NAME,DESCRIPTION FROM AM_REPORT_DETAILS_1003 WHERE REPORTID = " + reportBuilderId);
            if (rs.next()) {
                reportBookConfigurationDTO.setName(rs.getString("NAME"));
                reportBookConfigurationDTO.setDescription(rs.getString("DESCRIPTION"));
            } else {
                throw new SQLException("Report ID does not exist: " + reportBuilderId);
            }

            // The first result set must be closed here because rs is reused; the finally block
            // only closes whichever set rs holds last.
            AMConnectionPool.closeResultSet(rs);

            rs = AMConnectionPool.executeQueryStmt("SELECT KEYCOLUMN,VALUECOLUMN FROM AM_REPORT_PARAMS_1003 WHERE REPORTID = " + reportBuilderId);
            while (rs.next()) {
                String keyColumn = rs.getString("KEYCOLUMN");
                String valueColumn = rs.getString("VALUECOLUMN");

                if("CONFIGURATION_FILE_PATH".equals(keyColumn)){
                    reportBookConfigurationDTO.setConfigurationFileName(valueColumn);
                }else if("TEMPLATE_FILE_PATH".equals(keyColumn)){
                    reportBookConfigurationDTO.setTemplateFileName(valueColumn);
                }
            }

            return reportBookConfigurationDTO;
        } catch (Exception exception) {
            exception.printStackTrace();
            // Exceptions are logged and rethrown, so callers still see the failure.
            throw exception;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static String getTemplateFilePath(String templateFileName, long reportBuilderId){
        // A blank name gives null. For example, ID 7 with "t.docx" gives
        // <root>/reportbook/7/t.docx.
        return StringUtils.isNotBlank(templateFileName) ? REPORT_BOOK_CONFIG_FILE_PATH+File.separator+reportBuilderId+File.separator+templateFileName : null;
    }

    public static String getConfigurationFilePath(String configurationFileName, long reportBuilderId){
        // Unlike the template path, there is no blank check, so a null name becomes the text
        // "null" in the path.
        return REPORT_BOOK_CONFIG_FILE_PATH+File.separator+reportBuilderId+File.separator+configurationFileName;
    }

    public static void deleteReportBookConfigFiles(String[] reportBuilderIds) throws Exception {
        for(String reportBuilderId : reportBuilderIds) {
            // Each ID is resolved through getSecureFile under the config folder, and IDs with no
            // folder are skipped.
            File filePath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORTBOOK_CONFIG, reportBuilderId);
            if (filePath.exists()) {
                FileUtils.deleteDirectory(filePath);
            }
        }
    }

    public static String getFormattedDateForFolderName() {
        // Uses the server's local date in zero-padded year-month-day form.
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    public static String constructReportDownloadUrl(String filePath){
        /*
        Make sure the file path starts with a separator before it is encoded into the download URL
         */
        String normalizedPath = filePath.startsWith(File.separator) ? filePath : File.separator + filePath;
        // The single-argument encode also encodes the separators, so "/a b.docx" becomes
        // "%2Fa+b.docx" after the prefix.
        return REPORT_DOWNLOAD_URL + URLEncoder.encode(normalizedPath);
    }

    public static boolean isReportAccessAvailable(String filePath, long userId, String role){

        ResultSet rs = null;
        PreparedStatement ps = null;


        // Admin roles are granted access without a database lookup.
        if("ADMIN".equals(role) || "ENTERPRISEADMIN".equals(role)){
            return true;
        }

        try{
            String query = "SELECT um.NOTIFICATIONID FROM AM_INAPP_NOTIFICATION_DETAILS nd " +
                    "inner join AM_INAPP_NOTIFICATION_USER_MAPPING um on " +
                    "um.NOTIFICATIONID = nd.NOTIFICATIONID and nd.URL =? and um.USERID = ?";

            ps = AMConnectionPool.getPreparedStatement(query);

            // No leading separator is added here, so a stored URL matches only if filePath arrives
            // in the same form it had when that URL was built.
            filePath = REPORT_DOWNLOAD_URL+ URLEncoder.encode(filePath);
            ps.setString(1, filePath);
            ps.setLong(2, userId);

            rs = AMConnectionPool.executeQuery(ps);

            // Any matching notification row grants access. Errors are logged and fall through to
            // false.
            if(rs.next()){
                return true;
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        return false;
    }

    /***
     * Get Unique File Name to avoid overriding previous download file
     */
    public static String generateUniqueFilePath(String basePath, String format) {
        String extension = DOCX_FILE_EXTENSION;

        try {
            // A format ending in "xlsx" or "excel" selects .xlsx; anything else, including null,
            // keeps .docx.
            extension = format != null && (format.endsWith("xlsx") || format.endsWith("excel")) ? XLSX_FILE_EXTENSION : extension;
            String basePathWithoutExtension = basePath;
            // Only a known extension is stripped. For example, "r.docx" with format "excel"
            // becomes "r", then "r.xlsx".
            if(basePath.endsWith(DOCX_FILE_EXTENSION) || basePath.endsWith(XLSX_FILE_EXTENSION)) {
                int lastDotIndex = basePath.lastIndexOf('.');
                basePathWithoutExtension = basePath.substring(0, lastDotIndex);
            }

            String fullPath = basePathWithoutExtension + extension;
            File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, fullPath);
            if (!file.exists()) {
                return fullPath;
            }

            int counter = 1;

            while (true) {
                // If "r.xlsx" exists, this tries "r(1).xlsx", "r(2).xlsx" and so on. The loop ends
                // only on a free name or an exception.
                String uniquePath = basePathWithoutExtension + "(" + counter + ")" + extension;
                File uniqueFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, File.separator + uniquePath);
                if (!uniqueFile.exists()) {
                    return uniquePath;
                }
                counter++;
            }
        }catch (Exception e){
            e.printStackTrace();
            // The fallback does no existence check: it keeps basePath if it has a known extension,
            // otherwise it appends the chosen one.
            return basePath.endsWith(DOCX_FILE_EXTENSION) || basePath.endsWith(XLSX_FILE_EXTENSION) ? basePath : (basePath + extension);
        }
    }
}
