/*
 * Server-side helpers for real-browser monitors: they keep Selenium script records and files,
 * rewrite recorded scripts, store uploaded screenshot archives and answer queries about agents.
 * Test playback runs through getTestPlayBackData, which picks a 'Yet to Check' row and builds
 * properties with getTestPlayBackProperties from the decrypted test script and the props cached by
 * setScriptPropsCache. It then marks the row initialized through updateTestScriptTable. Screenshot
 * uploads go through saveImageInDisk, unzipFile and insertFileInfoInDB, and getRBMFiles later
 * reads them back by collection time, naming them through getStepId and getStepIdVsName. State
 * shared across callers lives in static fields: one-shot script results, the script-properties
 * cache and the playback-available flag.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Has no instance fields, so instance methods behave the same on any object, which is why
 * getTestPlayBackProperties can call marshallScript on a new instance.
 */
public class RealBrowserUtil {

    public static final int RBM_AVAILABILITY_ID = 8110;
    public static final int RBM_HEALTH_ID = 8111;

    /**
     * Returned by the public no-argument getFileExtension; the private getFileExtension(String)
     * overload further down parses a file name instead and does not use this value.
     */
    private static final String FILE_EXTENSION = "py";
    /**
     * Paths are relative, so they resolve against the process working directory; the test folder
     * sits inside SCRIPT_LOCATION.
     */
    private static final String TEST_SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "test";
    private static final String SCRIPT_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts";
    /**
     * Base of the archive path that saveImageInDisk passes to AMSecurityUtil.getSecureFile; later
     * lookups pass only the stored folder name together with the RBM_SCREENSHOTS folder.
     */
    public static final String SCREENSHOTS_LOCATION = "." + File.separator + "projects" + File.separator + "webscripts" + File.separator + "ScreenShots";

    /**
     * Results posted by setScriptResult and consumed once by getScriptResult. Properties is a
     * Hashtable, so each single call is synchronized, and null keys or values are rejected with
     * NullPointerException.
     */
    private static Properties scriptResult = new Properties();
    /**
     * Process-wide flag changed only through setTestPlayBackAvailable; nothing in this class reads
     * it besides its getter.
     */
    private static boolean isTestPlayBackAvailable = false;
    /**
     * Used as a regular expression, where the star applies only to the last 'p'; with Matcher.find
     * this matches any line that contains 'begin_ste' anywhere, not just at its start.
     * getMatchpattern returns the same text for appendURLMapperInStep.
     */
    private static final String PATTERN = "begin_step*";

    /**
     * Script properties keyed by script name, read by getTestPlayBackProperties. A plain HashMap,
     * so it is touched only through the two synchronized static accessors; nothing in this class
     * removes entries, so each stays until overwritten.
     */
    private static HashMap<String, Properties> scriptCache = new HashMap<>();

    /**
     * Removes while reading, so a result is handed out once; a second call for the same id, or a
     * call before setScriptResult, returns null.
     */
    public static String getScriptResult(String scriptId) {
        return (String) scriptResult.remove(scriptId);
    }

    /**
     * A later result for the same id replaces one that was not yet read; a null result throws
     * NullPointerException, as Properties is a Hashtable.
     */
    public static void setScriptResult(String scriptId, String result) {
        scriptResult.setProperty(scriptId, result);
    }

    public static String getFileExtension() {
        return FILE_EXTENSION;
    }

    /**
     * Inserts a test-script row or, when the insert is rejected as a duplicate, updates only its
     * STATUS by script name. It reads scriptName, status, agentId and browserType from props;
     * browserType defaults to 1 when absent or not a number. Non-duplicate SQL errors are
     * rethrown, and the statement goes back to the pool in finally. Example: {scriptName=s1,
     * status=initialized, agentId=5} inserts (s1, initialized, 5, 1).
     */
    public void updateTestScriptTable(Properties props) throws SQLException {
        int browserType = 1;
        PreparedStatement ps = null;
        try {
            // Positional insert with no column list, so the values must follow the table's column
            // order: script name, status, agent id, browser type.
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SeleniumTestScriptData values(?,?,?,?)");//No I18N
            String scriptName = props.getProperty("scriptName"); //No I18N
            String status = props.getProperty("status");//No I18N
            String agentId = props.getProperty("agentId");//No I18N
            try {
                // Uses props.get rather than getProperty, so a non-String value such as an Integer
                // also works: it is turned into text before parsing.
                if (props.get("browserType") != null) {//No I18N
                    browserType = Integer.parseInt(props.get("browserType") + "");//No I18N
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ps.setString(1, scriptName);
            ps.setString(2, status);
            // agentId must be numeric; a NumberFormatException here is not an SQLException, so it
            // leaves the method after finally closes the statement.
            ps.setInt(3, Integer.parseInt(agentId));
            ps.setInt(4, browserType);
            ps.executeUpdate();
        } catch (SQLException e) {
            // Duplicate detection relies on the driver's message text containing 'duplicate'; the
            // lowercased copy makes the check case-insensitive.
            String message = e.getMessage().toLowerCase();
            AMLog.logRBMDebug("Exception Message : " + message);//No I18N
            AMLog.logRBMDebug("Exception Contains duplicate : " + message.contains("duplicate"));//No I18N
            AMLog.logRBMDebug("Exception Update Props : " + props);//No I18N
            if (message.contains("duplicate")) {//No I18N
                try {
                    // The failed insert statement is closed before ps is reused, so finally only
                    // needs to close the update statement.
                    AMConnectionPool.closePreparedStatement(ps);
                    // Only STATUS changes on this path; an agent id or browser type passed in
                    // props is not written for an existing script.
                    ps = AMConnectionPool.getConnection().prepareStatement("update AM_SeleniumTestScriptData set STATUS=? where SCRIPTNAME=?");//No I18N
                    String scriptName = props.getProperty("scriptName");//No I18N
                    String status = props.getProperty("status");//No I18N
                    ps.setString(1, status);
                    ps.setString(2, scriptName);
                    ps.executeUpdate();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Any other SQL error reaches the caller; getTestPlayBackData catches it per row.
                throw e;
            }
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static String getTestScriptLocation() {
        return TEST_SCRIPT_LOCATION;
    }

    public static boolean isTestPlayBackAvailable() {
        return isTestPlayBackAvailable;
    }

    public static void setTestPlayBackAvailable(boolean isAvailable) {
        RealBrowserUtil.isTestPlayBackAvailable = isAvailable;
    }

    public static String getScriptLocation() {
        return SCRIPT_LOCATION;
    }

    /**
     * Numbers each begin_step line with a sequential id starting at 10000000000000001 and copies
     * every other line as is; every output line ends with a newline. Example: lines
     * begin_step("Login"), click_element(...), begin_step("Search") become
     * begin_step("10000000000000001","Login"), the unchanged click line, and
     * begin_step("10000000000000002","Search"). getStepId subtracts 10000000000000000 from such an
     * id, so these map back to 1 and 2.
     */
    public String marshallScript(String scriptName, String script) {
        StringBuffer toReturn = new StringBuffer();
        Pattern pattern = Pattern.compile(PATTERN);
        // Splitting on newline leaves any carriage return on the lines and drops trailing empty
        // lines, so the result never ends with blank lines.
        String splitScript[] = script.split("\n");//No I18N
        long stepId = 10000000000000001L;
        for (String str : splitScript) {
            Matcher matcher = pattern.matcher(str);
            // find matches anywhere in the line, so a line that mentions begin_step inside other
            // text is renumbered too.
            if (matcher.find()) {
                toReturn.append(replaceStepWithId(str, stepId)).append("\n");
                stepId++;
            } else {
                toReturn.append(str).append("\n");
            }
        }
        return toReturn.toString();
    }

    public String replaceStepWithId(String str, long stepId) {
        StringBuffer toReturn = new StringBuffer();
        String stepName = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));//No I18N
        AMLog.logRBMDebug("Step Name : " + stepName);
        toReturn.append("begin_step").append("(").append("\"").append(stepId).append("\"").append(",").append("\"").append(stepName).append("\"").append(")");
        AMLog.logRBMDebug("Modified Begin step : " + toReturn);
        return toReturn.toString();
    }

    /**
     * Builds the properties sent for one test playback: the numbered, URL-encoded test script plus
     * thinkTime, pageLoadTime and acceptUntrustedCert from the cached props. setScriptPropsCache
     * must have stored props for scriptName first; otherwise props is null and props.get throws
     * NullPointerException. A key missing from the cached props becomes the text "null" through
     * String.valueOf.
     */
    public Properties getTestPlayBackProperties(String scriptName) {
        AMLog.logRBMInfo("AgentUtil : getTestPlayBackProperties : scriptName : " + scriptName);
        Properties toReturn = new Properties();
        Properties props = getScriptPropsCache(scriptName);
        // Decrypts the stored test script by name from the RBM_WEBSCRIPTS_TEST folder before it is
        // renumbered.
        String script = FileEncryptUtil.decryptFile(scriptName, AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS_TEST, false);

        script = new RealBrowserUtil().marshallScript(scriptName, script);
        AMLog.logRBMInfo("Modified script : " + script);//No I18N
        toReturn.setProperty("testPlay", "true");//No I18N
        try {
            // URLEncoder turns spaces into '+' and newlines into %0A, so the multi-line script
            // travels as one property value; if encoding failed the script key would be absent.
            toReturn.setProperty("script", URLEncoder.encode(script, "UTF-8"));//No I18N
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        toReturn.setProperty("ScriptName", scriptName);//No I18N
        toReturn.setProperty("type", "RBM");//No I18N
        toReturn.setProperty("thinkTime", String.valueOf(props.get("thinkTime")));//No I18N
        toReturn.setProperty("pageLoadTime", String.valueOf(props.get("pageLoadTime")));//No I18N
        toReturn.setProperty("acceptUntrustedCert", String.valueOf(props.get("acceptUntrustedCert")));//No I18N
        // Current time in milliseconds as a resource id, so each call gets a different value
        // unless two calls fall in the same millisecond.
        toReturn.setProperty("resourceid", System.currentTimeMillis() + "");//No I18N
        return toReturn;
    }

    /**
     * Cuts at the first dot, so "shop.v2.py" gives "shop"; a name without a dot makes substring(0,
     * -1) throw StringIndexOutOfBoundsException.
     */
    public static String removeExtension(String scriptFileName) {
        return scriptFileName.substring(0, scriptFileName.indexOf("."));//No I18N
    }

    /**
     * Picks scripts with status 'Yet to Check' for this agent or for agent -1, which any agent may
     * take. The first one processed is marked initialized, and its playback properties with
     * agentid and browserType are returned. Returns null when no row matched.
     */
    public Properties getTestPlayBackData(String agentId) {
        Properties toReturn = new Properties();
        ResultSet result = null;
        PreparedStatement ps = null;
        try {
            // The agent id is bound as an int next to the text literal '-1', so shared rows and
            // this agent's rows come back from one query.
            ps = AMConnectionPool.getConnection().prepareStatement("select * from AM_SeleniumTestScriptData where status='Yet to Check' and AGENTID IN ('-1',?)");//No I18N
            ps.setInt(1, Integer.parseInt(agentId));
            result = AMConnectionPool.executeQuery(ps);
            // A row whose processing throws is printed and skipped, and the loop moves on to the
            // next row; break ends the loop after the first row that completes.
            while (result.next()) {
                try {
                    String scriptName = result.getString("SCRIPTNAME");//No I18N
                    int browserType = result.getInt("BROWSERTYPE");
                    // Only the first row processed is returned and marked initialized; the
                    // others stay 'Yet to Check' for a later call.
                    toReturn = getTestPlayBackProperties(scriptName);
                    toReturn.setProperty("agentid", agentId);//No I18N
                    toReturn.setProperty("browserType", browserType + "");//No I18N
                    AMLog.logRBMInfo("Test PlayBack Properties :" + toReturn);//No I18N
                    Properties properties = new Properties();
                    properties.setProperty("scriptName", scriptName);//No I18N
                    properties.setProperty("status", "initialized");//No I18N
                    properties.setProperty("agentId", agentId);//No I18N
                    properties.setProperty("browserType", browserType + "");//No I18N
                    // updateTestScriptTable tries an insert first and falls back to updating
                    // STATUS by script name when the database reports a duplicate.
                    updateTestScriptTable(properties);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
        // toReturn holds the properties of the last row whose getTestPlayBackProperties call
        // succeeded, even if that row's status update then failed; with no such row it is still
        // empty and null is returned.
        if (!toReturn.isEmpty()) {
            return toReturn;
        }
        return null;
    }

    /**
     * Parses the XML with SecurityUtil's DocumentBuilder and returns the first DC element whose
     * mid attribute equals resourceId, serialized without an XML declaration. Returns null when
     * none matches or parsing fails; a null resourceId throws NullPointerException once a DC
     * element is reached.
     */
    public String getNodeAsString(String xmlString, String resourceId) {
        try {
            DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
            // IOUtils.toInputStream(String) encodes with the platform default charset, so
            // non-ASCII text reads back correctly only when that charset matches what the parser
            // expects.
            InputStream xmlStream = IOUtils.toInputStream(xmlString);
            Document doc = dBuilder.parse(xmlStream);
            // normalize merges adjacent text nodes so the serialized node has no split text.
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("DC");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String nodeResId = element.getAttribute("mid");//No I18N
                    if (resourceId.equals(nodeResId)) {
                        return getNodeAsString(node);
                    }
                }
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes a DOM node with indentation and no XML declaration; on a TransformerException
     * only a debug line is logged and whatever was written so far, possibly an empty string, is
     * returned.
     */
    private String getNodeAsString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            AMLog.logRBMDebug("nodeToString Transformer Exception");//No I18N
        }
        return sw.toString();
    }

    public String appendURLMapperInStep(String script, HashMap<String, String> urlMapper) {
        StringBuffer toReturn = new StringBuffer();//No I18N
        String[] lines = script.split("\n");//No I18N
        Pattern pattern = Pattern.compile(getMatchpattern());
        for (String line : lines) {
            Matcher match = pattern.matcher(line);
            if (match.find()) {
                String stepName = getArguments(line)[0];
                String mappedURL = urlMapper.get(stepName);
                toReturn.append("begin_step").append("(").append("\"").append(stepName).append("\"").append(",").append("\"").append(mappedURL).append("\"").append(")");
            } else {
                toReturn.append(line);
            }
            toReturn.append("\n");//No I18N
        }
        // Only empty when splitting left no lines, as for a script made only of newlines; an empty
        // script still yields one newline.
        if (toReturn.length() > 0) {
            return toReturn.toString();
        }
        return null;
    }

    /**
     * Same pattern text as PATTERN, so both callers match the same lines.
     */
    public static String getMatchpattern() {
        return "begin_step*";//No I18N
    }

    /**
     * Returns the first two double-quoted substrings without their quotes, found non-greedily left
     * to right. begin_step("A","B") gives [A, B]; a single argument leaves index 1 null; a third
     * quoted value overflows the two-slot array with ArrayIndexOutOfBoundsException. Escaped
     * quotes are not recognized, so a value containing a quote splits early.
     */
    public String[] getArguments(String beginStep) {
        String arguments[] = new String[2];
        String regex = "\".*?\"";//No I18N
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(beginStep); // get a matcher object
        int i = 0;
        while (m.find()) {
            arguments[i++] = beginStep.substring(m.start() + 1, m.end() - 1);
        }
        return arguments;
    }

    /**
     * Returns the URL-encoded script of the given resource, or null when it is empty.
     */
    public String getSeleniumScript(String resourceid) throws IOException, FileNotFoundException {
        String toReturn = "";//No I18N
        // The full file path comes from AM_SeleniumScriptData; the decrypted text is then encoded
        // the same way as in getTestPlayBackProperties.
        String scriptLocation = getScriptPathForResource(resourceid);
        AMLog.logRBMInfo("Script File Path : " + scriptLocation);
        toReturn = FileEncryptUtil.decryptFile(scriptLocation);
        if (toReturn != null && toReturn.length() > 0) {
            return URLEncoder.encode(toReturn, "UTF-8");
        }
        return null;
    }

    /**
     * Records where a resource's script lives. On MSSQL it sends a literal statement with N''
     * Unicode strings and quotes doubled; on other databases it uses a prepared statement. All
     * failures are printed and swallowed, so callers cannot tell whether the row was written.
     */
    public void insertInScriptTable(int resourceId, String fileLocation, String fileName) {
        try {
            if (DBQueryUtil.isMssql()) { // specific query for mssql
                try {
                    // quotes are doubled so the values stay string literals
                    String query = "insert into AM_SeleniumScriptData (RESOURCEID,SCRIPTLOCATION,SCRIPTNAME) values(" + resourceId + ",N'" + StringUtils.replace(fileLocation, "'", "''") + "',N'" + StringUtils.replace(fileName, "'", "''") + "')";//No I18N
                    AMConnectionPool.executeUpdateStmt(query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The MSSQL branch ends here whether or not the insert worked; the
                // prepared-statement path below is only for other databases.
                return;
            }
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SeleniumScriptData (RESOURCEID,SCRIPTLOCATION,SCRIPTNAME) values(?,?,?)");//No I18N
                ps.setInt(1, resourceId);
                ps.setString(2, fileLocation);
                ps.setString(3, fileName);
                ps.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    ps.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Full script file path for the resource, or null; see the two-argument form.
     */
    public static String getScriptPathForResource(String resourceid) {
        return getScriptPathForResource(resourceid, false);
    }

    /**
     * Reads the first AM_SeleniumScriptData row for the resource. With getFolder it returns
     * SCRIPTLOCATION alone, otherwise SCRIPTLOCATION plus the separator plus SCRIPTNAME: location
     * ./projects/webscripts/Shop and name Shop.py give ./projects/webscripts/Shop/Shop.py. Returns
     * null when no row exists, when resourceid is not an integer, or on any query error.
     */
    public static String getScriptPathForResource(String resourceid, boolean getFolder) {
        PreparedStatement ps = null;
        ResultSet result = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select SCRIPTLOCATION,SCRIPTNAME from AM_SeleniumScriptData where RESOURCEID=?");//No I18N
            ps.setInt(1, Integer.parseInt(resourceid));
            result = ps.executeQuery();
            if (result.next()) {
                if (getFolder) {
                    return result.getString("SCRIPTLOCATION");//No I18N
                }
                return result.getString("SCRIPTLOCATION") + File.separator + result.getString("SCRIPTNAME");//No I18N
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeResultSet(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Synchronized on the class together with setScriptPropsCache, so reads and writes of the
     * HashMap never overlap. Returns null for an unknown script id.
     */
    public static synchronized Properties getScriptPropsCache(String scriptId) {
        return scriptCache.get(scriptId);
    }

    /**
     * Replaces any earlier properties for the same id; HashMap.put stores the reference, so later
     * changes by the caller to that Properties object show through the cache.
     */
    public static synchronized void setScriptPropsCache(String scriptId, Properties script) {
        scriptCache.put(scriptId, script);
    }

    /**
     * @param resourceName
     * @return true when there is a resource with same name exist
     */
    public static boolean checkResourceAlreadyExist(String resourceName) {
        // Any non-null id from DBUtil.getResourceIdForResourceName counts as an existing resource.
        if (DBUtil.getResourceIdForResourceName(resourceName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Receives a zipped screenshot upload in the request body, writes it under the ScreenShots
     * folder, extracts it and records the extracted folder for the resource. The resource comes
     * from the mid header and the time from the collectionTime header. The zip is deleted in
     * finally whether or not extraction worked, so only the extracted folder remains. Errors after
     * the file path is accepted are printed, not thrown.
     */
    public void saveImageInDisk(HttpServletRequest request) throws IOException {
        request.getHeader("fileName");
        String resourceId = request.getHeader("mid");
        String collectionTime = request.getHeader("collectionTime");
        String displayName = DBUtil.getDisplaynameforResourceID(resourceId);
        File saveFile;

        // File name is <displayName>-<dd_MM_yyyy_HH_mm_ss>.zip; two uploads for one monitor in the
        // same second get the same name, and the later one overwrites the earlier zip.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String file = SCREENSHOTS_LOCATION + File.separator + displayName + "-" + sdf.format(new Date()) + ".zip";

        try {
            // When AMSecurityUtil.getSecureFile rejects the path, the upload is dropped with a
            // debug log and the request body is never read.
            saveFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, file, true);
        } catch (Exception ex) {
            AMLog.logRBMDebug("saveImageInDisk | Invalid File path: " + file);
            return;
        }
        InputStream is = request.getInputStream();
        FileOutputStream fos = null;
        try {
            // Creates missing parent folders before the file; FileOutputStream truncates an
            // existing file of the same name.
            if (!saveFile.exists()) {
                saveFile.getParentFile().mkdirs();
                saveFile.createNewFile();
            }
            fos = new FileOutputStream(saveFile);
            int bytesRead;
            byte[] buffer = new byte[4096];
            bytesRead = -1;
            // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

            // unzip the file on server
            String dirPath = unzipFile(saveFile.getCanonicalPath());
            // entry in AM_SELENIUMIMAGEDATA , for instance.
            insertFileInfoInDB(resourceId, dirPath, collectionTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                // Runs even when extraction failed, so a bad archive leaves at most a partly
                // filled folder and no zip.
                FileUtils.deleteQuietly(saveFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getScreenshotsLocation() {
        return SCREENSHOTS_LOCATION;
    }

    /**
     * Inserts one AM_SELENIUMIMAGEDATA row of resource id, folder name and collection time, in
     * table column order. The time is the collectionTime header when present, else the one derived
     * by getRBMCollectionTime. A non-numeric header or resource id throws before the insert, and
     * no row is written.
     */
    private void insertFileInfoInDB(String resourceId, String dirPath, String collectionTime) {
        // AM_SELENIUMIMAGEDATA
        PreparedStatement ps = null;
        try {
            long dcTime = System.currentTimeMillis();
            if (StringUtils.isNotEmpty(collectionTime)) {
                dcTime = Long.parseLong(collectionTime);
            } else {
                dcTime = getRBMCollectionTime(dirPath);
            }
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_SELENIUMIMAGEDATA values(?,?,?)");
            ps.setInt(1, Integer.parseInt(resourceId));
            ps.setString(2, dirPath);
            ps.setLong(3, dcTime);
            ps.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the collection time from the extracted file names: the fourth underscore-separated
     * field, cut at its first dot, so x_y_z_1234.png gives 1234. Files are tried in listFiles
     * order, which is unsorted, and unparseable names are logged and skipped; with no usable name,
     * or when the folder cannot be resolved, the current time is returned.
     */
    private long getRBMCollectionTime(String dirPath) {
        long collectionTime = System.currentTimeMillis();
        try {
            File folder = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, dirPath, false);
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filename = null;
                    try {
                        filename = file.getName();
                        // A name with fewer than four fields throws
                        // ArrayIndexOutOfBoundsException, which the per-file catch treats like any
                        // other bad name.
                        filename = filename.split("_")[3].split("\\.")[0];
                        collectionTime = Long.parseLong(filename);
                        // the time of the first file whose name parses is used
                        break;
                    } catch (Exception ex) {
                        AMLog.logRBMDebug("RealBrowserUtil :: getRBMCollectionTime :: Exception occured while getting ct from file name :: " + filename);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logRBMDebug("RealBrowserUtil :: getRBMCollectionTime :: Exception in getting collection time :: message :: " + e.getMessage());
        }
        return collectionTime;
    }

    /**
     * Extracts the archive into a sibling folder named like the file without its extension, e.g.
     * .../ScreenShots/Shop-x.zip into .../ScreenShots/Shop-x, and returns that folder's name
     * Shop-x. The first failing entry, including one rejected by the path check, stops the loop;
     * the error is printed and the entries extracted so far stay. The ZipFile is closed in
     * finally.
     */
    public String unzipFile(String file) throws IOException {
        AMLog.logRBMDebug("file absoluteFilePath : " + file);//No I18N
        File folder = new File(FilenameUtils.removeExtension(file));
        folder.mkdirs();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            //get the zipped file list entry
            Enumeration files = zipFile.entries();
            while (files.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) files.nextElement();
                ze.getName();
                // The canonical folder path is passed so that the prefix checks in unzipEntry and
                // createDir compare canonical forms on both sides; a relative or non-canonical
                // outputDir would fail that check for ordinary entries.
                unzipEntry(zipFile, ze, folder.getCanonicalPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return folder.getName();
    }

    // entries resolving outside the target dir are rejected (zip slip)
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws Exception {
        // Directory entries only create folders; createDir applies the same prefix rule.
        if (entry.isDirectory()) {
            createDir(outputDir, new File(outputDir, entry.getName()));
            return;
        }
        File outputFile = new File(outputDir, entry.getName());
        String destFilePath = outputFile.getCanonicalPath();
        // Canonical paths follow '..' segments and symbolic links before the check: outputDir /s/x
        // and entry ../y.png give /s/y.png, which lacks the /s/x/ prefix and throws, ending
        // extraction in unzipFile.
        if (!destFilePath.startsWith(outputDir + File.separator)) {
            throw new Exception("Entry is outside of the target dir: " + outputFile.getAbsolutePath());
        }
        // Archives may list a file before, or without, its folder entry, so missing parents are
        // created here.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputDir, outputFile.getParentFile());
        }

        AMLog.logRBMDebug("Extracting: " + entry);
        BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
        // An existing file of the same name is replaced; both streams are closed in finally,
        // output first so its buffered bytes are flushed.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            IOUtils.copy(is, os);
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * Creates a folder inside outputDir. A folder outside it is printed and skipped rather than
     * thrown, unlike files in unzipEntry, so extraction continues with the next entry.
     */
    private void createDir(String outputDir, File dir) {
        try {
            String destFilePath = dir.getCanonicalPath();
            if (!destFilePath.startsWith(outputDir + File.separator)) {
                throw new Exception("Entry is outside of the target dir: " + dir.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AMLog.logRBMDebug("Creating dir " + dir.getName());
        // A false result from mkdirs raises a RuntimeException, which unzipFile catches, ending
        // extraction at this entry.
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Turns the error code in props into a health message. When getMessageForErrorCode returns
     * text, script_health is set to "1" and script_health_message to that text; props is changed
     * in place, and getMessageForErrorCode may also set the availability keys.
     */
    public void handleErrorCodesForSelenium(Hashtable props) {

        String errorMsg = getMessageForErrorCode(props);
        if (errorMsg != null) {
            props.put("script_health", "1");//No I18N
            props.put("script_health_message", errorMsg);//No I18N
        }
    }

    /**
     * Maps error_code to one localized message, filling its arguments from the step URL, expected
     * and found titles, element, step name, captured URL, frame locator, page load time or window
     * name. As a side effect it sets script_availability to "1" and script_message from ucc or
     * acc. Returns null when the code is 0 or unlisted, and also when error_code is missing or not
     * numeric, in which case the ucc and acc handling is skipped.
     */
    public String getMessageForErrorCode(Hashtable props) {
        int errorCode = 0;
        ArrayList<String> errorList = new ArrayList<String>();
        // Values are cast to String, so a non-String value in props throws ClassCastException,
        // caught below so the method returns null.
        String stepURL = (String) props.get("stepUrl");//No I18N
        String assertTitle = (String) props.get("assert_title");//No I18N
        String titleFound = (String) props.get("title_found");//No I18N
        String elementDName = (String) props.get("dispName");//No I18N
        String element = (String) props.get("element");//No I18N
        String stepName = (String) props.get("stepName");//No I18N
        String capturedURL = (String) props.get("capturedURL");//No I18N
        String frameLocator = (String) props.get("frameLocator");//No I18N
        String pageLoadTime = (String) props.get("pageLoadTime");//No I18N
        String windowName = (String) props.get("windowName");//No I18N
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing error_code jumps
            // straight to the catch.
            errorCode = Integer.parseInt((String) props.get("error_code"));//No I18N
            if (errorCode != 0) {
                switch (errorCode) {
                    case 5301:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5301", new String[]{stepURL}));//No I18N
                        break;
                    case 5306:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5306", new String[]{stepURL}));//No I18N
                        break;
                    case 5314:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5314", new String[]{stepURL}));//No I18N
                        break;
                    case 5315:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5315"));//No I18N
                        break;
                    case 5403:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5403"));//No I18N
                        break;
                    case 5404:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5404", new String[]{stepURL}));//No I18N
                        break;
                    case 5405:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5405", new String[]{stepURL}));//No I18N
                        break;
                    case 5406:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.5406"));//No I18N
                        break;
                    case 9000:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9000", new String[]{stepURL}));//No I18N
                        break;
                    case 9001:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9001", new String[]{stepURL, assertTitle, titleFound}));//No I18N
                        break;
                    case 9004:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9004", new String[]{pageLoadTime, stepURL}));//No I18N
                        break;
                    case 9005:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9005", new String[]{element}));//No I18N
                        break;
                    case 9006:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9006", new String[]{element}));//No I18N
                        break;
                    case 9007:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9007"));//No I18N
                        break;
                    case 9008:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9008", new String[]{element}));//No I18N
                        break;
                    case 9009:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9009", new String[]{windowName}));//No I18N
                        break;
                    case 9010:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9010", new String[]{element}));//No I18N
                        break;
                    case 9011:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9011"));//No I18N
                        break;
                    case 9016:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.9016", new String[]{element, stepURL}));//No I18N
                        break;
                    case 90024:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.90024", new String[]{frameLocator, stepName, stepURL}));//No I18N
                        break;
                    case 5407:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5407", new String[]{elementDName, element, stepName, capturedURL, stepURL}));//No I18N
                        break;
                    case 5408:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5408", new String[]{elementDName, element, stepName, stepURL}));//No I18N
                        break;
                    case 5409:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5409", new String[]{element, stepName, capturedURL, stepURL}));//No I18N
                        break;
                    case 5410:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5410", new String[]{element, stepName, stepURL}));//No I18N
                        break;
                    case 5411:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5411", new String[]{elementDName, element, stepName, capturedURL, stepURL}));//No I18N
                        break;
                    case 5413:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5413", new String[]{element, stepName, capturedURL, stepURL}));//No I18N
                        break;
                    case 5414:
                        errorList.add(FormatUtil.getString("eum.dc.errorcode.testplay.5414", new String[]{element, stepName, stepURL}));//No I18N
                        break;
                    // Codes not listed add nothing, so the method returns null for them.
                    default:
                        break;
                }
            }
            StringBuffer errorMsg = new StringBuffer();
            // When both ucc and acc are present, acc is handled second and its message is the one
            // left in props.
            if (props.get("ucc") != null) {//No I18N
                String script_message = FormatUtil.getString("am.selenium.contentAvailable", new String[]{(String) props.get("uccStr")});//No I18N
                props.put("script_availability", "1");//No I18N
                props.put("script_message", script_message);//No I18N
            }
            if (props.get("acc") != null) {//No I18N
                String script_message = FormatUtil.getString("am.selenium.contentNotAvailable", new String[]{(String) props.get("accStr")});//No I18N
                props.put("script_availability", "1");//No I18N
                props.put("script_message", script_message);//No I18N
            }
            if (errorList.isEmpty()) {
                return null;
            }
            errorMsg = new StringBuffer();
            // The list holds at most one entry, since one code picks one case, so the result is
            // "1.<message><br>".
            for (int i = 0; i < errorList.size(); i++) {
                String msg = errorList.get(i);
                errorMsg.append(i + 1).append(".").append(msg).append("<br>");
            }
            return errorMsg.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Encrypts the new script over the resource's script file, then stamps updatedTime in the RBM
     * argument table for the resource and, when it is a parent, for each child monitor too. All
     * rows get the same timestamp. Errors are printed and not passed on.
     */
    public static void modiFyRBMScript(String resourceId, String script) {
        String fileLocation = RealBrowserUtil.getScriptPathForResource(resourceId);
        try {
            AMSecurityUtil.AMFolders folder = AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS;
            FileEncryptUtil.encryptFile(script, fileLocation, folder);

            // update the updatedTime arg of the resource and of its child monitors
            Vector<String> resIds = new Vector<String>();
            if (RealBrowserUtil.isEUMParent(resourceId, "RBM")) {
                Vector<String> parentId = new Vector<String>();
                parentId.add(AMSecurityUtil.parseLongtoStr(resourceId, false));
                // Child ids are looked up with the parent id in the form produced by
                // AMSecurityUtil.parseLongtoStr, and the method's own id is added after them.
                resIds = DBUtil.getChildMonitors(parentId);
            }
            resIds.add(resourceId);
            String argsID = DBUtil.getBaseId("RBM");//No I18N
            // The argument table is named after DBUtil.getBaseId("RBM"): base id N gives
            // AM_ARGS_N.
            String table = "AM_ARGS_" + argsID;//No I18N
            String updatedTime = System.currentTimeMillis() + "";
            for (String resId : resIds) {
                updateScriptProps(resId, updatedTime, table);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the updatedTime column of one resource in the given argument table. A non-numeric
     * updatedTime is replaced by the current time, so the stored text always parses as a long. The
     * table name is concatenated into the SQL, while the column name goes through
     * DBQueryUtil.escapeDBColumn. Failures are printed and the statement is closed in finally.
     */
    private static void updateScriptProps(String resourceId, String updatedTime, String table) {
        PreparedStatement ps1 = null;
        try {
            try {
                Long.parseLong(updatedTime);
            } catch (Exception e) {
                updatedTime = System.currentTimeMillis() + "";
                e.printStackTrace();
            }
            ps1 = AMConnectionPool.getConnection().prepareStatement("update " + table + " set " + DBQueryUtil.escapeDBColumn("updatedTime") + "=? where RESOURCEID=?");//No i18N
            // The value is bound as a string even though it was checked as a long, so the column
            // receives its decimal text.
            ps1.setString(1, updatedTime);
            ps1.setInt(2, Integer.parseInt(resourceId));
            ps1.executeUpdate();
        } catch (Exception se) {
            se.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Tells whether a resource is a parent monitor of the given type by reading isParent from
     * AM_ARGS_<baseId>. A baseId of "-1" returns false without a query. Any row whose isParent
     * text is exactly "true" makes the result true; other casing counts as false. A null isParent,
     * a non-numeric baseId or resId, or a query error ends in the catch and returns the value
     * found so far.
     */
    public static boolean isEUMParent(String resId, String type) {
        PreparedStatement ps = null;
        String baseId = DBUtil.getBaseId(type);
        boolean isEumParent = false;
        if (!"-1".equals(baseId)) {//No I18N
            ResultSet rs = null;
            try {
                Long argsId = Long.parseLong(baseId);
                ps = AMConnectionPool.getConnection().prepareStatement("select " + DBQueryUtil.escapeDBColumn("isParent") + " from AM_ARGS_" + argsId + " where RESOURCEID=?");//No I18N
                ps.setInt(1, Integer.parseInt(resId));
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    String isparent = rs.getString("isParent");//No I18N
                    if (isparent.equals("true")) {//No I18N
                        isEumParent = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return isEumParent;
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return isEumParent;
    }

    /**
     * Deletes a resource's script folder from disk. It first looks up SCRIPTLOCATION; when no row
     * is found it falls back to ./projects/webscripts/<RESOURCENAME>. A parent monitor loses the
     * whole folder, while any other resource loses only the subfolder named after its display
     * name. When a location is found but no longer exists nothing is deleted, and the fallback is
     * not tried.
     */
    public static void deleteSeleniumScript(int resourceid) {
        PreparedStatement ps = null;
        ResultSet file_rs = null;
        ResultSet folder_rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select SCRIPTLOCATION from AM_SeleniumScriptData where RESOURCEID=?");//No I18N
            ps.setInt(1, resourceid);
            file_rs = AMConnectionPool.executeQuery(ps);
            // Checks for null before next, so a missing result set takes the fallback branch just
            // like an empty one.
            if (file_rs != null && file_rs.next()) {
                File file = new File(file_rs.getString(1));
                if (file.exists()) {
                    if (RealBrowserUtil.isEUMParent(resourceid + "", "RBM")) {
                        com.adventnet.utilities.file.FileUtils.deleteDir(file);
                    } else {
                        String agentMonName = DBUtil.getDisplaynameforResourceID(resourceid + "");
                        File perfFile = new File(file_rs.getString(1) + File.separator + agentMonName);
                        if (perfFile.exists()) {
                            com.adventnet.utilities.file.FileUtils.deleteDir(perfFile);
                        }
                    }
                }
            } else {
                // The first statement is closed before ps is reused; file_rs stays open until
                // finally closes it.
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");//No I18N
                ps.setLong(1, resourceid);
                folder_rs = AMConnectionPool.executeQuery(ps);
                if (folder_rs != null && folder_rs.next()) {
                    // Builds the same path as SCRIPT_LOCATION followed by the resource name.
                    File folder = new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + folder_rs.getString(1));//No I18N
                    if (folder.exists()) {
                        if (RealBrowserUtil.isEUMParent(resourceid + "", "RBM")) {
                            com.adventnet.utilities.file.FileUtils.deleteDir(folder);
                        } else {
                            String agentMonName = DBUtil.getDisplaynameforResourceID(resourceid + "");
                            File perfFile = new File("." + File.separator + "projects" + File.separator + "webscripts" + File.separator + folder_rs.getString(1) + File.separator + agentMonName);//No I18N
                            if (perfFile.exists()) {
                                com.adventnet.utilities.file.FileUtils.deleteDir(perfFile);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closeResultSet(file_rs);
            AMConnectionPool.closeResultSet(folder_rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Builds the agent picker JSON: locations1 holds one object mapping group names to arrays of
     * agents, and pollFreq holds the selectable intervals. On an admin server agents are grouped
     * by the display name of the managed server whose range holds their id; otherwise all go under
     * "All Agents". Each agent carries AgentId, AgentName, AgentVersion and one key per browser.
     * Throws when no agent was found, so callers get an exception instead of an empty list.
     */
    public static JSONObject getEUMAgentList() throws SQLException, JSONException, Exception {
        boolean isAdminServer = EnterpriseUtil.isAdminServer();
        Hashtable MSAgents = new Hashtable();
        JSONArray agentList = new JSONArray();
        try {
            ArrayList<Properties> eumAgents = getRunningEUMAgentList();
            for (Properties agentProps : eumAgents) {
                JSONObject agentObject = new JSONObject();
                agentObject.put("AgentId", agentProps.getProperty("agentId"));//No I18N
                agentObject.put("AgentName", agentProps.getProperty("agentName"));//No I18N
                agentObject.put("AgentVersion", agentProps.getProperty("agentVersion"));//No I18N
                try {
                    String supportedBrowsers = agentProps.getProperty("supportedBrowsers");//No I18N
                    if (supportedBrowsers != null && !"".equals(supportedBrowsers)) {//No I18N
                        // supportedBrowsers is a comma list of name:value pairs, so
                        // firefox:true,chrome:false gives keys firefox=true and chrome=false;
                        // entries without exactly one colon are skipped.
                        String[] browsersArray = supportedBrowsers.split(",");//No I18N
                        for (String browserStatus : browsersArray) {
                            if (browserStatus != null && browserStatus.split(":").length == 2) {//No I18N
                                agentObject.put(browserStatus.split(":")[0], browserStatus.split(":")[1]);//No I18N
                            }
                        }
                    }
                } catch (Exception e) {
                    // If parsing fails, firefox is marked true for this agent and the pairs read
                    // so far are kept.
                    agentObject.put("firefox", "true");//No I18N
                    AMLog.logRBMDebug("RealBrowserUtil.getEUMAgentList() : Exception while parsing the supportedBrowsers : " + e.getMessage());
                    e.printStackTrace();
                }
                agentList.put(agentObject);
                if (isAdminServer) {
                    // getAllotedRange maps the agent id to its managed server, whose display name
                    // becomes the group key.
                    String name = EnterpriseUtil.getMangagedServerDisplayName(EnterpriseUtil.getAllotedRange(agentProps.getProperty("agentId")));
                    if (MSAgents.containsKey(name)) {
                        JSONArray agents = (JSONArray) MSAgents.get(name);
                        agents.put(agentObject);
                        MSAgents.put(name, agents);
                    } else {
                        JSONArray agents = new JSONArray();
                        agents.put(agentObject);
                        MSAgents.put(name, agents);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Thrown outside the try, so it reaches the caller; the catch above only covers errors
        // while reading agents, which keep the agents gathered so far.
        if (agentList.length() == 0) {
            throw new Exception("No EUM Agent is in running state");
        }

        JSONObject allAgent = new JSONObject();
        JSONArray agentMap = new JSONArray();
        JSONObject toReturn = new JSONObject();
        if (isAdminServer) {
            Enumeration e = MSAgents.keys();
            while (e.hasMoreElements()) {
                String ms_name = e.nextElement().toString();
                allAgent.put(ms_name, MSAgents.get(ms_name));
            }
        } else {
            if (agentList.length() > 0) {
                allAgent.put("All Agents", agentList);//No I18N
            }
        }

        // locations1 is an array holding one object, whose keys are group names.
        agentMap.put(allAgent);

        toReturn.put("locations1", agentMap);//No I18N
        AMLog.logRBMDebug("getEUMAgentList : locations : " + toReturn);
        //poll frequency
        String pollInterval = "[{\"10 mins\":\"502\"},{\"15 mins\":\"503\"},{\"30 mins\":\"504\"},{\"1 hr\":\"505\"}]";//No I18N
        pollInterval = pollInterval.replaceAll("mins", FormatUtil.getString("am.webclient.server.config.minutes"));
        pollInterval = pollInterval.replaceAll("hr", FormatUtil.getString("Hours"));
        JSONArray pollFrequency = new JSONArray(pollInterval);
        toReturn.put("pollFreq", pollFrequency);//No I18N
        AMLog.logRBMDebug("getEUMAgentList : pollFrequency : " + toReturn);
        return toReturn;
    }

    /**
     * Lists agents that are not local: the id equal to
     * EnterpriseUtil.getDistributedStartResourceId, names ending in '(Local)', and STATUS 1 or 3
     * are all excluded. Each agent becomes a Properties with agentId, agentVersion, agentName from
     * DISPLAYNAME, and supportedBrowsers. A null column makes setProperty throw
     * NullPointerException, which ends the scan and returns the agents read so far; the result is
     * never null.
     */
    public static ArrayList<Properties> getRunningEUMAgentList() {

        ArrayList<Properties> toReturn = new ArrayList<Properties>();
        PreparedStatement ps = null;
        ResultSet result = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select AGENTID,AGENTVERSION,DISPLAYNAME,SUPPORTEDBROWSERS from AM_RBMAGENTDATA where AGENTID NOT IN(?) and AGENTNAME NOT LIKE ('%(Local)') and STATUS!=1 and STATUS!=3");//No I18N
            ps.setInt(1, Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()));
            result = AMConnectionPool.executeQuery(ps);
            while (result.next()) {
                Properties tempProps = new Properties();
                tempProps.setProperty("agentId", result.getString("AGENTID"));//No I18N
                tempProps.setProperty("agentVersion", result.getString("AGENTVERSION"));//No I18N
                tempProps.setProperty("agentName", result.getString("DISPLAYNAME"));//No I18N
                tempProps.setProperty("supportedBrowsers", result.getString("SUPPORTEDBROWSERS"));    //No I18N
                toReturn.add(tempProps);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return toReturn;
        } finally {
            AMConnectionPool.closeResultSet(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    /**
     * validating file while ever it is an selenium recorded file
     *
     * @param fileContent Selenium Script
     * @param isJSON if it is true then it'll validate JSON file
     * @throws Exception when here is a invalid recorded script
     */
    public static void validateFile(String fileContent, boolean isJSON) throws Exception {
        if (!isJSON) {
            // A non-JSON script must contain the text selenium.base and also parse as XML; a parse
            // failure leaves as SAXException or IOException rather than as the localized message.
            if (fileContent.indexOf("selenium.base") == -1) {//No I18N
                throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
            }
            InputStream is = IOUtils.toInputStream(fileContent);
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            docBuilder.parse(is);
        } else if (isJSON) {
            // For JSON the first test must have a non-empty commands array; a missing key, a wrong
            // type or malformed JSON all surface as the same localized message.
            try {
                JSONObject selTC = new JSONObject(fileContent);
                int length = selTC.getJSONArray("tests").getJSONObject(0).getJSONArray("commands").length();//No I18N
                if (length < 1) {
                    throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
                }
            } catch (Exception e) {
                throw new Exception(FormatUtil.getString("am.webclient.rbm.notvalideTC"));
            }
        }
    }

    /**
     * Parses an XML response and returns the attributes of its root element as given by
     * XMLNode.getAttributeList.
     */
    public static Hashtable getAttributes(String pbResponse) {
        InputStream is = IOUtils.toInputStream(pbResponse);
        XMLDataReader dataReader = new XMLDataReader(is);
        XMLNode node = dataReader.getRootNode();
        return node.getAttributeList();
    }

    /**
     * Returns the agent mapped to the resource as text, from the first mapping row; null when
     * there is none, when resourceId is not an integer, or on error.
     */
    public static String getAgentId(String resourceId) {
        PreparedStatement ps = null;
        ResultSet result = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=?");//No I18N
            ps.setInt(1, Integer.parseInt(resourceId));
            result = AMConnectionPool.executeQuery(ps);
            if (result.next()) {
                return String.valueOf(result.getInt("AGENTID"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AMConnectionPool.closeStatement(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns every screenshot collection time of the resource as text, newest first; returns null
     * rather than an empty list when there are none or the query fails.
     */
    public static ArrayList<String> getAllSSCTimes(String resourceId) {
        PreparedStatement ps = null;
        ArrayList<String> toReturn = new ArrayList<String>();
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select COLLECTIONTIME from AM_SELENIUMIMAGEDATA where RESOURCEID=? order by COLLECTIONTIME desc");//No I18N
            ps.setInt(1, Integer.parseInt(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                toReturn.add(rs.getString("COLLECTIONTIME"));//No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        if (!toReturn.isEmpty()) {
            return toReturn;
        }
        return null;
    }

    /**
     * Transforms the RBM script to a test playback script. Each action is
     * rewritten to its *_test_play method, taking the element's id, name, css,
     * xpath and link locators from the intelligent play candidates.
     *
     * @param playBackScript
     * @return testPlayBackScript, or the given script when it cannot be converted
     */
    public static String getTestPlayBackScript(String playBackScript) {
        // Works line by line and keeps only two values across lines: stepUrl, the URL of the
        // current step, and actionCount, the position of a line within its step. Every other
        // variable is reset per line to the two-character literal "", which is how an absent
        // argument appears in the output call. Any exception, such as a line not in the expected
        // form, discards the partial result and returns the input script.
        String[] steps = playBackScript.split("\n");//No I18N
        String step = "";//No I18N
        String testPlayBackScript = "";//No I18N
        String id = "\"\"";//No I18N
        String name = "\"\"";//No I18N
        String css = "\"\"";//No I18N
        String xpath = "\"\"";//No I18N
        String link = "\"\"";//No I18N
        String baseUrl = "";//No I18N
        String stepUrl = "";//No I18N
        String method = "\"\"";//No I18N
        String by = "\"\"";//No I18N
        String value = "\"\"";//No I18N
        String cmdTar = "\"\"";//No I18N
        String displayName = "\"\"";//No I18N
        String intelligentPlayCandidates[];//No I18N
        String intelligentPlayString = "\"\"";//No I18N  
        String type = "\"\"";//No I18N
        String typeVal = "\"\"";//No I18N
        int actionCount = 0;
        try {
            for (int i = 0; i < steps.length; i++) {
                step = steps[i];
                id = "\"\"";//No I18N
                name = "\"\"";//No I18N
                css = "\"\"";//No I18N
                xpath = "\"\"";//No I18N
                link = "\"\"";//No I18N
                method = "\"\"";//No I18N
                by = "\"\"";//No I18N
                cmdTar = "\"\"";//No I18N
                displayName = "\"\"";//No I18N
                intelligentPlayString = "\"\"";//No I18N
                type = "\"\"";//No I18N
                typeVal = "\"\"";//No I18N
                intelligentPlayCandidates = new String[0];
                if (step.startsWith("begin_step")) {

                    actionCount = 0; //On every new begin_step reset the count to zero
                    if (i == 0) { // original file to be send with an additional argument stepUrl
                        String elements[] = step.split(",");//No I18N
                        if (elements.length > 1) {
                            baseUrl = elements[1].substring(elements[1].indexOf("\"") + 1, elements[1].indexOf("\")"));//No I18N
                        } else {
                            baseUrl = step.substring(step.indexOf("Loading -") + 10, step.indexOf(")") - 1).trim();//No I18N
                            step = step.replace(")", ",\"" + baseUrl + "\")");//No I18N
                        }
                        stepUrl = baseUrl;
                        testPlayBackScript += step + "\n";//No I18N
                        // The line after the first begin_step is copied without conversion and the
                        // loop skips it; a one-line script makes steps[i] throw and the input is
                        // returned.
                        i++;
                        step = steps[i];
                        testPlayBackScript += step + "\n";//No I18N
                    } else {
                        String beginStep = step;
                        // Looks ahead without advancing i: an @href in the next line sets stepUrl
                        // before this begin_step is written, and that line is still converted on
                        // the next pass. A begin_step on the last line makes steps[i + 1] throw.
                        step = steps[i + 1];
                        if (step.contains("@href")) {//No I18N
                            String subString = step.substring(step.indexOf("@href"));//No I18N
                            subString = subString.substring(subString.indexOf("'") + 1);//No I18N
                            stepUrl = subString.substring(0, subString.indexOf("')")).trim();//No I18N
                        }
                        String[] elements = beginStep.split(",");//No I18N
                        if (elements.length < 2) {
                            beginStep = beginStep.substring(0, beginStep.indexOf("\")")) + "\",\"" + stepUrl + "\")";//No I18N
                        }
                        testPlayBackScript += beginStep + "\n";
                    }
                } else if (step.startsWith("click_element") || step.startsWith("double_click") || step.startsWith("context_menu") || step.startsWith("check") || step.startsWith("uncheck") || step.startsWith("focus_by")) {
                    // Only the exact method names carry a leading locator-kind argument; longer
                    // names such as click_element_by_id are parsed from the target onward. Fields
                    // are split at each '",' and keep their quotes, so by, cmdTar and displayName
                    // are quoted strings ready to place in the output call.
                    method = step.substring(0, step.indexOf("("));//No I18N
                    if ("click_element".equals(method) || "double_click".equals(method) || "context_menu".equals(method) || "check".equals(method) || "uncheck".equals(method) || "focus_by".equals(method)) {
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        by = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    } else {
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    }
                    if (!"\"\"".equals(intelligentPlayString)) {//No I18N
                        // The candidates string is cut from the first #SEP up to the closing quote
                        // and split on #SEP#. Example:
                        // click_element("xpath","//a","Buy","#SEP#id=buy#SEP#css=a.b") yields the
                        // pieces '', id=buy and css=a.b, so id is "buy", css is "a.b" and the line
                        // becomes click_element_test_play("buy","","a.b","","","Buy").
                        intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length() - 1).split("#SEP#");//No I18N
                    }
                    String testPlayBackMethod = "click_element_test_play";//No I18N
                    // A later candidate of the same kind overwrites an earlier one, so the last
                    // id=, name=, css=, xpath= or link= entry wins; other prefixes are ignored.
                    for (int j = 0; j < intelligentPlayCandidates.length; j++) {
                        String element = intelligentPlayCandidates[j];
                        if (element.startsWith("id=")) {//No I18N
                            id = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("name=")) {//No I18N
                            name = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("css=")) {//No I18N
                            css = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("xpath=") || element.startsWith("//")) {//No I18N
                            xpath = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("link=") || element.startsWith("linktext=")) {//No I18N
                            link = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        }
                    }
                    // The test-play name follows the method's prefix; anything else, including
                    // click_element and its longer forms, stays click_element_test_play.
                    if (method.startsWith("double_click")) {
                        testPlayBackMethod = "double_click_test_play";//No I18N
                    } else if (method.startsWith("context_menu")) {
                        testPlayBackMethod = "context_menu_test_play";//No I18N
                    } else if (method.startsWith("focus_by")) {
                        testPlayBackMethod = "focus_test_play";//No I18N
                    } else if (method.startsWith("check")) {
                        testPlayBackMethod = "check_test_play";//No I18N
                    } else if (method.startsWith("uncheck")) {
                        testPlayBackMethod = "uncheck_test_play";//No I18N
                    }
                    step = testPlayBackMethod + "(" + id + "," + name + "," + css + "," + xpath + "," + link + "," + displayName + ")";//No I18N
                    testPlayBackScript += step + "\n";//No I18N
                } else if (step.startsWith("set_text") || step.startsWith("type_keys") || step.startsWith("set_password")) {
                    value = "\"\"";//No I18N
                    // Same parsing as the click branch with one more field, the typed value, which
                    // the output places before the display name.
                    method = step.substring(0, step.indexOf("("));//No I18N
                    if ("set_text".equals(method) || "type_keys".equals(method) || "set_password".equals(method)) {//No I18N
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        by = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        value = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    } else {
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        value = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    }
                    // Here the last argument must contain #SEP; without it indexOf gives -1,
                    // substring throws, and the catch returns the input script unchanged.
                    intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length() - 1).split("#SEP#");//No I18N
                    String testPlayBackMethod = "set_text_test_play";//No I18N
                    for (int j = 0; j < intelligentPlayCandidates.length; j++) {
                        String element = intelligentPlayCandidates[j];
                        if (element.startsWith("id=")) {//No I18N
                            id = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("name=")) {//No I18N
                            name = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("css=")) {//No I18N
                            css = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("xpath=") || element.startsWith("//")) {//No I18N
                            xpath = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("link=") || element.startsWith("linktext=")) {//No I18N
                            link = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        }
                    }
                    if (method.startsWith("type_keys")) {
                        testPlayBackMethod = "type_keys_test_play";//No I18N
                    } else if (method.startsWith("set_password")) {
                        testPlayBackMethod = "set_password_test_play";//No I18N
                    }
                    step = testPlayBackMethod + "(" + id + "," + name + "," + css + "," + xpath + "," + link + "," + value + "," + displayName + ")";//No I18N
                    testPlayBackScript += step + "\n";//No I18N
                } else if (step.startsWith("select_item")) {
                    // select_item lines keep both the target and the chosen value, typeVal, and
                    // become select_text_test_play calls.
                    method = step.substring(0, step.indexOf("("));//No I18N
                    if ("select_item".equals(method)) {//No I18N
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        by = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        typeVal = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    } else {
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        typeVal = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    }
                    // As in the set_text branch, a #SEP is required in the last argument.
                    intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length() - 1).split("#SEP#");//No I18N
                    for (int j = 0; j < intelligentPlayCandidates.length; j++) {
                        String element = intelligentPlayCandidates[j];
                        if (element.startsWith("id=")) {//No I18N
                            id = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("name=")) {//No I18N
                            name = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("css=")) {//No I18N
                            css = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("xpath=") || element.startsWith("//")) {//No I18N
                            xpath = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("link=") || element.startsWith("linktext=")) {//No I18N
                            link = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        }
                    }
                    if (method.startsWith("select_index")) {
                        type = "\"index\"";//No I18N
                    } else if (method.startsWith("select_value")) {
                        type = "\"value\"";//No I18N
                    } else if (method.startsWith("select_text")) {
                        type = "\"text\"";//No I18N
                    }
                    step = "select_text_test_play(" + id + "," + name + "," + css + "," + xpath + "," + link + "," + type + "," + typeVal + "," + displayName + ")";//No I18N
                    testPlayBackScript += step + "\n";//No I18N
                } else if (step.startsWith("select_frame")) {
                    // Frame steps carry a single argument, copied raw with its quotes into the
                    // matching slot of select_frame_test_play(id, name, src, index); select_frame
                    // with no suffix counts as a name. Example: select_frame_by_index("2") gives
                    // select_frame_test_play("","","","2").
                    method = step.substring(0, step.indexOf("("));//No I18N
                    String src = "\"\"";//No I18N
                    String index = "\"\"";//No I18N
                    if ("select_frame".equals(method)) {//No I18N
                        name = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    } else if ("select_frame_by_id".equals(method)) {//No I18N
                        id = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    } else if ("select_frame_by_name".equals(method)) {//No I18N
                        name = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    } else if ("select_frame_by_index".equals(method)) {//No I18N
                        index = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    } else if ("select_frame_by_src".equals(method)) {//No I18N
                        src = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    }
                    step = "select_frame_test_play(" + id + "," + name + "," + src + "," + index + ")";//No I18N
                    testPlayBackScript += step + "\n";//No I18N
                } else if (step.startsWith("select_window") || step.startsWith("close_window")) {
                    // Window steps use the by_name, by_title or by_index suffix to fill one of
                    // three slots; an unknown suffix leaves all three as "". Example:
                    // close_window_by_title("Cart") gives close_window_test_play("","Cart","").
                    method = step.substring(0, step.indexOf("("));//No I18N
                    name = "\"\"";//No I18N
                    String title = "\"\"";//No I18N
                    String index = "\"\"";//No I18N
                    if ("select_window_by_name".equals(method) || "close_window_by_name".equals(method)) {//No I18N
                        name = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    } else if ("select_window_by_title".equals(method) || "close_window_by_title".equals(method)) {//No I18N
                        title = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    } else if ("select_window_by_index".equals(method) || "close_window_by_index".equals(method)) {//No I18N
                        index = step.substring(step.indexOf("(") + 1, step.length() - 1);
                    }
                    method = method.startsWith("select_window") ? "select_window_test_play" : "close_window_test_play";//No I18N
                    step = method + "(" + name + "," + title + "," + index + ")";//No I18N
                    testPlayBackScript += step + "\n";//No I18N
                } else if (step.startsWith("mouse_over")) {
                    // mouse_over also passes actionCount, the line's position within its step.
                    // begin_step sets the count to 0 and the increment at the end of that same
                    // pass makes it 1, so the first action after a begin_step gets 1 and the
                    // second gets 2. After the first begin_step the copied line shares that pass,
                    // so the line after it gets 1.
                    method = step.substring(0, step.indexOf("("));//No I18N
                    if ("mouse_over".equals(method)) {//No I18N
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        by = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    } else {
                        step = step.substring(step.indexOf("(") + 1, step.length() - 1);
                        cmdTar = step.substring(0, step.indexOf("\",") + 1);
                        step = step.substring(step.indexOf("\",") + 2, step.length());
                        displayName = step.substring(0, step.indexOf("\",") + 1);
                        intelligentPlayString = step.substring(step.indexOf("\",") + 2);
                    }
                    if (!"\"\"".equals(intelligentPlayString)) {//No I18N
                        intelligentPlayCandidates = intelligentPlayString.substring(intelligentPlayString.indexOf("#SEP"), intelligentPlayString.length() - 1).split("#SEP#");//No I18N
                    }
                    for (int j = 0; j < intelligentPlayCandidates.length; j++) {
                        String element = intelligentPlayCandidates[j];
                        if (element.startsWith("id=")) {//No I18N
                            id = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("name=")) {//No I18N
                            name = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("css=")) {//No I18N
                            css = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("xpath=") || element.startsWith("//")) {//No I18N
                            xpath = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        } else if (element.startsWith("link=") || element.startsWith("linktext=")) {//No I18N
                            link = "\"" + element.substring(element.indexOf("=") + 1) + "\"";//No I18N
                        }
                    }
                    method = "mouse_over_test_play";//No I18N
                    step = method + "(" + id + "," + name + "," + css + "," + xpath + "," + link + "," + actionCount + "," + displayName + ")";//No I18N
                    testPlayBackScript += step + "\n";//No I18N
                } else {
                    // Lines of any other kind are copied unchanged.
                    testPlayBackScript += step + "\n";//No I18N
                }
                actionCount++; // After encountering any action increase the count.
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logRBMDebug("RealBrowserUtil :: getTestPlayBackScript() :: Exception while converting RBM script to Test playback script :: " + e.getMessage());
            // Any parse error returns the whole input, never a partial conversion.
            testPlayBackScript = playBackScript;
        }
        return testPlayBackScript;
    }

    /**
     * Applies locator fixes from a playback response to an RBM script and reports, as
     * {isScriptUpdated, updatedScript}, whether any line changed. Each child node of the response
     * names a step by mid % 100 and gives new candidate locators; nodes are applied in order with
     * one cursor over the script, so they must follow the script's order. For each node, lines are
     * copied until the first action of the begin_step numbered stepId is reached, and that one
     * line is kept or rewritten. Remaining lines are appended at the end.
     */
    public static JSONObject updateRealBrowserScript(String script, String pbResponse) {
        String updatedScript = "";//No I18N
        String step = "";//No I18N
        String candidate = "";//No I18N
        String tempStep = "";//No I18N
        String displayName = "";//No I18N
        String by = "";//No I18N
        String method = "";//No I18N
        String candidateElement = "";//No I18N
        String candidateStr = "";//No I18N
        String intelligentPlayCandidate = "";//No I18N
        JSONObject returnObject = new JSONObject();
        boolean isScriptUpdated = false;
        try {
            String steps[] = script.split("\n");//No I18N
            int stepCount = 0;
            int id = 0;
            InputStream is = IOUtils.toInputStream(pbResponse);
            XMLDataReader dataReader = new XMLDataReader(is);
            Vector cNodes = dataReader.getRootChildNodes();
            for (int i = 0; i < cNodes.size(); i++) {
                XMLNode mNode = (XMLNode) cNodes.elementAt(i);
                Hashtable stepProps = mNode.getAttributeList();
                long mid = Long.parseLong(stepProps.get("mid") + "");//No I18N
                // Only the last two decimal digits select the step: mid 4502 gives stepId 2.
                int stepId = (int) (mid % 100);
                JSONArray candidateArr = new JSONArray(stepProps.get("candidate").toString());//No I18N
                candidateStr = "";//No I18N
                candidateElement = "";//No I18N
                intelligentPlayCandidate = "";//No I18N
                // Only the first candidate is used, split at its first '=' into locator kind and
                // value: id=buy gives candidateElement id and candidateStr buy. With no candidate
                // both stay empty.
                if (candidateArr.length() > 0) {
                    candidateStr = candidateArr.getString(0);
                    candidateElement = candidateStr.substring(0, candidateStr.indexOf("=")).trim();
                    candidateStr = candidateStr.substring(candidateStr.indexOf("=") + 1).trim();
                }
                // The first intelligent candidate string is copied whole into the rewritten step's
                // last argument.
                JSONArray intelligentCandidateArr = new JSONArray(stepProps.get("intelligentPlayCandidates").toString());//No I18N
                if (intelligentCandidateArr.length() > 0) {
                    intelligentPlayCandidate = intelligentCandidateArr.getString(0);
                }
                step = "";//No I18N
                candidate = "";//No I18N
                displayName = "";//No I18N
                by = "";//No I18N
                method = "";//No I18N
                tempStep = "";//No I18N

                // Walks forward from where the previous node stopped; id counts begin_step lines,
                // so it equals stepId only inside that step. If stepId names a step already
                // passed, nothing matches and the loop copies the rest of the script, leaving
                // later nodes nothing to change.
                while (stepCount < steps.length) {
                    step = steps[stepCount];
                    if (step.startsWith("begin_step")) {
                        // id is incremented before the line is copied, so the first begin_step is
                        // step 1.
                        id++;
                        updatedScript += step + "\n";//No I18N
                        stepCount++;
                    } else if (step.startsWith("click_element") || step.startsWith("double_click") || step.startsWith("context_menu") || step.startsWith("check") || step.startsWith("uncheck") || step.startsWith("focus_by")) {
                        tempStep = step;
                        method = tempStep.substring(0, tempStep.indexOf("(")).trim();//No I18N
                        if ("click_element".equals(method) || "double_click".equals(method) || "context_menu".equals(method) || "check".equals(method) || "uncheck".equals(method) || "focus_by".equals(method)) {
                            tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                            by = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                            candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                            displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                        } else {
                            tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                            candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                            displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                        }
                        // Only the first action line inside step stepId is considered; the break
                        // ends this node's walk whether the line is kept or rewritten.
                        if (id == stepId) {
                            // An unchanged locator keeps the line as it was and does not mark the
                            // script updated.
                            if (candidate.equals(candidateStr)) {
                                stepCount++;
                                updatedScript += step + "\n";//No I18N
                                break;
                            }
                            // Exact method names keep their locator kind and only swap target and
                            // candidates: click_element("xpath","//a","Buy",...) with id=buy
                            // becomes click_element("xpath","buy","Buy","<candidate>").
                            if ("click_element".equals(method) || "double_click".equals(method) || "context_menu".equals(method) || "check".equals(method) || "uncheck".equals(method) || "focus_by".equals(method)) {
                                step = method + "(\"" + by + "\",\"" + candidateStr + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N                                
                            } else {
                                // For suffixed names the last underscore part is replaced by the
                                // new locator kind: click_element_by_xpath with candidate id=buy
                                // becomes click_element_by_id("buy","Buy","<candidate>").
                                String splitedMethod[] = method.split("_");//No I18N
                                if (!splitedMethod[splitedMethod.length - 1].equals(candidateElement)) {
                                    method = "";
                                    for (int element = 0; element < splitedMethod.length - 1; element++) {
                                        method += splitedMethod[element] + "_";
                                    }
                                    method += candidateElement;
                                }
                                step = method + "(\"" + candidateStr + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N
                            }
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                            isScriptUpdated = true;
                            break;
                        } else {
                            // Actions in other steps are copied and the walk continues.
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                        }
                    } else if (step.startsWith("set_text") || step.startsWith("type_keys") || step.startsWith("set_password")) {
                        // Unlike the click branch, these lines are parsed only when they are in
                        // the target step; the value argument is kept in the rewritten call.
                        if (id == stepId) {
                            String value = "";//No I18N
                            tempStep = step;
                            method = tempStep.substring(0, tempStep.indexOf("(")).trim();//No I18N
                            if ("set_text".equals(method) || "type_keys".equals(method) || "set_password".equals(method)) {//No I18N
                                tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                                by = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf(",") + 1, tempStep.length()).trim();
                                candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                value = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            } else {
                                tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                                candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                value = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            }
                            if (candidate.equals(candidateStr)) {
                                stepCount++;
                                updatedScript += step + "\n";//No I18N
                                break;
                            }
                            if ("set_text".equals(method) || "type_keys".equals(method) || "set_password".equals(method)) {//No I18N
                                step = method + "(\"" + by + "\",\"" + candidateStr + "\",\"" + value + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N
                            } else {
                                String splitedMethod[] = method.split("_");//No I18N
                                if (!splitedMethod[splitedMethod.length - 1].equals(candidateElement)) {
                                    method = "";
                                    for (int element = 0; element < splitedMethod.length - 1; element++) {
                                        method += splitedMethod[element] + "_";
                                    }
                                    method += candidateElement;
                                }
                                step = method + "(\"" + candidateStr + "\",\"" + value + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N

                            }
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                            isScriptUpdated = true;
                            break;
                        } else {
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                        }
                    } else if (step.startsWith("select_item")) {
                        // select_item keeps the selected value, typeVal, in the rewritten call.
                        if (id == stepId) {
                            tempStep = step;
                            method = tempStep.substring(0, tempStep.indexOf("(")).trim();//No I18N
                            String typeVal = "";//No I18N
                            if ("select_item".equals(method)) {//No I18N
                                tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                                by = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                typeVal = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            } else {
                                tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                                candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                typeVal = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            }
                            if (candidate.equals(candidateStr)) {
                                stepCount++;
                                updatedScript += step + "\n";//No I18N
                                break;
                            }
                            if ("select_item".equals(method)) {//No I18N
                                step = method + "(\"" + by + "\",\"" + candidateStr + "\",\"" + typeVal + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N

                            } else {
                                String splitedMethod[] = method.split("_");//No I18N
                                if (!splitedMethod[splitedMethod.length - 1].equals(candidateElement)) {
                                    method = "";
                                    for (int element = 0; element < splitedMethod.length - 1; element++) {
                                        method += splitedMethod[element] + "_";
                                    }
                                    method += candidateElement;
                                }
                                step = method + "(\"" + candidateStr + "\",\"" + typeVal + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N

                            }
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                            isScriptUpdated = true;
                            break;
                        } else {
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                        }
                    } else if (step.startsWith("mouse_over")) {
                        if (id == stepId) {
                            tempStep = step;
                            method = tempStep.substring(0, tempStep.indexOf("(")).trim();//No I18N
                            if ("mouse_over".equals(method)) {//No I18N
                                tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                                by = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            } else {
                                tempStep = tempStep.substring(tempStep.indexOf("(") + 1, tempStep.length() - 1);
                                candidate = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                                tempStep = tempStep.substring(tempStep.indexOf("\",") + 2, tempStep.length()).trim();
                                displayName = tempStep.substring(1, tempStep.indexOf("\",")).trim();
                            }
                            if (candidate.equals(candidateStr)) {
                                stepCount++;
                                updatedScript += step + "\n";//No I18N
                                isScriptUpdated = true;
                                break;
                            }
                            if ("mouse_over".equals(method)) {//No I18N
                                step = method + "(\"" + by + "\",\"" + candidateStr + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N
                            } else {
                                String splitedMethod[] = method.split("_");//No I18N
                                if (!splitedMethod[splitedMethod.length - 1].equals(candidateElement)) {
                                    method = "";
                                    for (int element = 0; element < splitedMethod.length - 1; element++) {
                                        method += splitedMethod[element] + "_";
                                    }
                                    method += candidateElement;
                                }
                                step = method + "(\"" + candidateStr + "\",\"" + displayName + "\",\"" + intelligentPlayCandidate + "\")";//No I18N
                            }
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                            isScriptUpdated = true;
                            break;
                        } else {
                            stepCount++;
                            updatedScript += step + "\n";//No I18N
                        }
                    } else {
                        stepCount++;
                        updatedScript += step + "\n";//No I18N
                    }

                    // With no intelligent candidates the node handles just one line: whatever line
                    // was copied, the walk stops and the next node starts from the following line.
                    if (intelligentCandidateArr.length() == 0) {
                        break;
                    }
                }
            }
            // After the last node the rest of the script is copied; a response with no child nodes
            // returns the script exactly as given, without the trailing newline the copy would
            // add.
            if (cNodes.size() > 0) {
                while (stepCount < steps.length) {
                    step = steps[stepCount];
                    updatedScript += step + "\n";//No I18N
                    stepCount++;
                }
            } else {
                updatedScript = script;
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logRBMDebug("RealBrowserUtil :: updateRealBrowserScript() :: Exception while updating RBM Script :: " + e.getMessage());
            // On error the result falls back to the original script with isScriptUpdated false.
            updatedScript = script;
            isScriptUpdated = false;
        }
        try {
            returnObject.put("isScriptUpdated", isScriptUpdated);
            returnObject.put("updatedScript", updatedScript);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObject;
    }

    /**
     * True when at least one non-local agent has STATUS 0; errors are logged and give false.
     */
    public static boolean isAgentRunning() {

        boolean isAgentRunning = false;
        String query = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME NOT LIKE ('%(Local)') and STATUS=0";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {

            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isAgentRunning = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logRBMDebug("RealBrowserUtil :: isAgentRunning() :: Exception while checking agent running status :: " + ex.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closeResultSet(rs);
        }
        return isAgentRunning;

    }

    /**
     * Collects the screenshot and HTML files of one collection for a resource, returning absolute
     * paths, and fills fileVsName with a readable name per file. html files are kept only when the
     * server setting rbm.attach.html.files is on, png only with rbm.attach.img.files; other files
     * are skipped. Names come from the step id in the file name: x_10000000000000003_y.png maps to
     * step 3, named through getStepIdVsName, e.g. Checkout.png, or Step-3.png when the step is
     * unknown.
     */
    public static ArrayList<String> getRBMFiles(int resourceId, long dcTime, HashMap<String, String> fileVsName) {
        AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Going to fetch screenshot :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
        ArrayList<String> fileList = new ArrayList<String>();
        File directory;
        String imageLocation = RealBrowserUtil.getScreenshotPath(resourceId, dcTime);
        if (StringUtils.isNotEmpty(imageLocation)) {
            AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Going to fetch screenshot from image location :: " + imageLocation + " :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
            try {
                // The stored IMAGELOCATION is a folder name, resolved inside AMSecurityUtil's
                // RBM_SCREENSHOTS folder.
                directory = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, imageLocation, false);
                File[] files = directory.listFiles();
                if (files != null) {
                    String filename;
                    HashMap<Long, String> idVsName = getStepIdVsName(resourceId, dcTime);
                    for (File file : files) {
                        filename = file.getName();
                        String extension = getFileExtension(filename);
                        // The server settings are read again for every file.
                        if (("html".equalsIgnoreCase(extension) && DBUtil.getServerConfigValueasBoolean("rbm.attach.html.files"))
                                || ("png".equalsIgnoreCase(extension) && DBUtil.getServerConfigValueasBoolean("rbm.attach.img.files"))) {
                            fileList.add(file.getAbsolutePath());
                            long stepId = getStepId(filename);
                            // Files without a step id are still returned in fileList but get no
                            // entry in fileVsName.
                            if (stepId > 0) {
                                String tempName = idVsName.getOrDefault(stepId, "Step-" + stepId);
                                fileVsName.put(filename, tempName + "." + extension);
                            } else {
                                AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Unable to get the step id :: filename :: " + filename + " :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
                            }
                        }
                    }
                } else {
                    AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: No files found under the imagelocation :: " + imageLocation + " :: monitor :: " + resourceId + " :: dctime :: " + dcTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AMLog.logRBMDebug("RealBrowserUtil :: getRBMFiles() :: Image location is empty for the monitor :: " + resourceId + " :: dctime :: " + dcTime);
        }
        return fileList;
    }

    /**
     * Returns IMAGELOCATION for the exact resource and collection time; a collection time of -1
     * returns an empty string without a query, as do a missing row and a query error.
     */
    private static String getScreenshotPath(int resourceId, long collectionTime) {
        String imageLocation = "";
        if (collectionTime != -1) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("SELECT IMAGELOCATION FROM AM_SELENIUMIMAGEDATA WHERE RESOURCEID=? AND COLLECTIONTIME=?");
                ps.setInt(1, resourceId);
                ps.setLong(2, collectionTime);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    imageLocation = rs.getString("IMAGELOCATION");
                }
            } catch (Exception e) {
                AMLog.logRBMDebug("RealBrowserUtil :: getScreenshotPath() :: Exception while getting image path :: monitor :: " + resourceId + " :: dctime :: " + collectionTime + " :: Message :: " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return imageLocation;
    }

    /**
     * Text after the last dot, or empty: photo.png gives png, .hidden gives nothing because the
     * dot is at index 0, and name. gives nothing because the dot is last.
     */
    private static String getFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex > 0 && dotIndex < (fileName.length() - 1)) ? fileName.substring(dotIndex + 1) : "";
    }

    /**
     * Reads the second underscore-separated field as the step id made by marshallScript and
     * subtracts its base 10000000000000000: x_10000000000000003_y.png gives 3. Fewer than two
     * fields, or a field that is not a number, give -1; img_10000000000000003.png fails because
     * the field still ends in .png.
     */
    private static long getStepId(String filename) {
        try {
            String[] splitArray = filename.split("_");
            if (splitArray.length < 2) {
                return -1;
            }
            long id = Long.parseLong(splitArray[1]);
            return id - 10000000000000000L;
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Maps step id to step name for one collection, reading the per-month table chosen by
     * getConfTableName and joining on AM_PARENTCHILDMAPPER so rows of the monitor's child
     * resources count. The quoted column names keep their exact case. Non-positive ids are
     * skipped; a missing table or other error is logged and gives an empty map, so getRBMFiles
     * falls back to Step-N names.
     */
    private static HashMap<Long, String> getStepIdVsName(int resourceid, long collectiontime) {
        HashMap<Long, String> idVsName = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String confTable = getConfTableName(collectiontime);
            // The table name is computed from the timestamp and concatenated, while the two values
            // are bound as parameters.
            String query = "SELECT RBM.\"stepId\", RBM.\"stepName\" FROM " + confTable + " AS RBM JOIN AM_PARENTCHILDMAPPER AS MO ON RBM.RESOURCEID=MO.CHILDID WHERE RBM.COLLECTIONTIME=? AND MO.PARENTID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, collectiontime);
            ps.setInt(2, resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long stepId = rs.getLong(1);
                if (stepId > 0) {
                    idVsName.put(stepId, rs.getString(2));
                }
            }
        } catch (Exception e) {
            AMLog.logRBMDebug("RealBrowserUtil :: getStepIdVsName() :: Exception while getting step id vs name mapping :: monitor :: " + resourceid + " :: dctime :: " + collectiontime + " :: Message :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return idVsName;
    }

    /**
     * The table name is AM_RBM_RBMURL_ plus week-of-month, English short month and two-digit year,
     * uppercased: a time in week 2 of March gives 2MAR followed by the year's last two digits. A
     * new formatter per call keeps calls independent, as SimpleDateFormat instances are not
     * thread-safe; format accepts the long, boxed to Long, as epoch milliseconds.
     */
    private static String getConfTableName(long collectiontime) {
        SimpleDateFormat sdf = new SimpleDateFormat("WMMMyy", new Locale("en", "US"));
        String tableName = "AM_RBM_RBMURL_" + sdf.format(collectiontime).toUpperCase();
        return tableName;
    }
}
