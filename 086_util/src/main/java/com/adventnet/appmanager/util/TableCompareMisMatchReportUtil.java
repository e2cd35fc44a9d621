package com.adventnet.appmanager.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command-line tool that runs each query from a file on the local database and, through the
 * AppManager REST endpoints, on the counterpart server. It writes rows missing on either side to a
 * report under user.home. It can also apply delete lines on both sides and insert missing rows.
 * The connection and timeout are static state shared by all calls.
 */
public class TableCompareMisMatchReportUtil {

    private static final Logger LOGGER = Logger.getLogger(TableCompareMisMatchReportUtil.class.getName());
    /**
     * Maps a table name to the columns whose values get KEYWORDS stripped. Keys are matched as
     * substrings of the query text. Column names must match the keys from getColumnName and the
     * remote JSON.
     */
    private static final HashMap<String, List<String>> COLUMN_NAME_MAP = new HashMap<>();
    /**
     * Literal, case-sensitive suffixes that removeKeywords strips from the mapped columns of both
     * local and remote rows before comparison. For example, "Disk Alert (Admin)" becomes "Disk
     * Alert ", and the trailing space is ignored because areJSONObjectsEqual trims.
     */
    private static final String[] KEYWORDS = {"(Admin)", "(Central)"};
    /**
     * Milliseconds, applied to every HTTP client built later. main sets it before runComparison
     * starts.
     */
    private static int timeout = 30000; // Default timeout in milliseconds 
    /**
     * Whole-string match of letters, digits, hyphen, underscore and space. Schema-qualified names
     * such as public.T, quoted names, and tokens with a trailing comma or semicolon all fail it,
     * and their query is skipped.
     */
    public static final String APM_TABLENAME_REGEX = "^[0-9a-zA-Z\\-_ ]+$";
    /**
     * Set through getConnection. Callers reassign it from getConnection(), which returns the same
     * instance once it exists. Like timeout, it is static state shared by the whole process.
     */
    private static Connection cachedConnection = null;

    static {
        // Static block to initialize the COLUMN_NAME_MAP
        // This map stores table names and their corresponding column names
        // that need to be processed for specific keywords.
        // For example, the table "AM_THRESHOLDCONFIG" has its column "NAME" processed.
        COLUMN_NAME_MAP.put("AM_THRESHOLDCONFIG", Arrays.asList("NAME"));
        COLUMN_NAME_MAP.put("AM_ACTIONPROFILE", Arrays.asList("NAME"));
    }

    /**
     * Only masId, apiKey and queryFilePath are required. Later arguments are positional, so
     * setting batchSize needs every earlier one too. Invalid optional values fall back to defaults
     * rather than stopping.
     */
    public static void main(String[] args) {
        configureLogger(LOGGER);

        // Check if the minimum required arguments are provided
        if (args.length < 3) {
            LOGGER.log(Level.INFO, "Usage: java TableCompareMisMatchReportUtil <masId> <apiKey> <queryFilePath> <direction> <asInsertQuery> <isMissingEntriesNeedToInsert> <batchSize> <timeoutInSeconds>");
            LOGGER.log(Level.INFO, "Possible values for <direction>: BD, MAS-NOT-IN-ADMIN, ADMIN-NOT-IN-MAS");
            LOGGER.log(Level.INFO, "Default value for <direction> is BD (Both Direction Compare) if not provided.");
            LOGGER.log(Level.INFO, "Default value for <asInsertQuery> is false if not provided.");
            LOGGER.log(Level.INFO, "Default value for <isMissingEntriesNeedToInsert> is false if not provided.");
            LOGGER.log(Level.INFO, "Default value for <batchSize> is 100 if not provided.");
            LOGGER.log(Level.INFO, "Default value for <timeoutInSeconds> is 30 seconds if not provided.");
            System.exit(1);

        }

        // Extract command-line arguments
        String masId = args[0];
        String apiKey = args[1];
        String queryFilePath = args[2];
        // The check below is case-sensitive, so "bd" or "mas-not-in-admin" fall back to BD, even
        // though compareData compares ignoring case.
        String direction = args.length > 3 ? args[3] : "BD"; // Default to BD if not provided
        // Validate the direction argument
        if (!( direction.equals("BD")) && !(direction.equals("MAS-NOT-IN-ADMIN")) && !(direction.equals("ADMIN-NOT-IN-MAS"))) {
            LOGGER.log(Level.INFO, "Wrong value for direction provided. Taking default value: BD");
            direction = "BD"; // Default to BD if invalid value is provided
        } else {
            LOGGER.log(Level.INFO, "Comparison direction will be: " + direction);

        }

        // Boolean.parseBoolean never throws; anything other than "true" in any case, including a
        // typo, gives false.
        boolean asInsertQuery = args.length > 4 ? Boolean.parseBoolean(args[4]) : false; // Default to false if not provided
        boolean isMissingEntriesNeedToInsert = false;
        if (args.length > 5) {
            try {
                isMissingEntriesNeedToInsert = Boolean.parseBoolean(args[5]);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Invalid value for isMissingEntriesNeedToInsert, defaulting to false");
            }
        }

        // Initialize batch size with the default value
        int batchSize = 100;

        // If batchSize is provided, try to parse it
        // If it is not a valid integer, use the default value
        if (args.length > 6) {
            try {
                // The value must be at least 1 for the paging in fetchDataFromAPI and
                // sendQueriesToRemoteServer, so smaller values fall back to the default.
                batchSize = Integer.parseInt(args[6]);
                if (batchSize < 1) {
                    LOGGER.log(Level.WARNING, "Invalid value for batchSize, defaulting to 100");
                    batchSize = 100;
                }
            } // If parsing fails, log a warning and use the default value
            catch (NumberFormatException e) {
                LOGGER.log(Level.WARNING, "Invalid value for batchSize, defaulting to 100", e);
            }
        }

        // If timeoutInSeconds is provided, try to parse it
        // If it is not a valid integer, use the default value
        if (args.length > 7) {
            try {
                int timeoutInSeconds = Integer.parseInt(args[7]);
                // For example, 45 gives 45000 ms. Values above 2147483 seconds overflow int.
                timeout = timeoutInSeconds * 1000; // Convert seconds to milliseconds
                LOGGER.log(Level.INFO, "Timeout set to: " + timeout + " milliseconds");
            } // If parsing fails, log a warning and use the default value
            catch (NumberFormatException e) {
                LOGGER.log(Level.WARNING, "Invalid value for timeoutInSeconds, keeping default timeout: " + (timeout / 1000) + " seconds", e);
            }
        }

        // runComparison logs its own failures, so the catch below only sees exceptions that escape
        // them.
        try {
            // Call the main processing method
            runComparison(masId, apiKey, direction, batchSize, queryFilePath, asInsertQuery, isMissingEntriesNeedToInsert);
        } catch (Exception ex) {
            // Handle any exceptions that may occur during the comparison process
            // Log the error and print the stack trace
            LOGGER.log(Level.SEVERE, "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private static void runComparison(String masId, String apiKey, String direction, int batchSize, String queryFilePath, boolean asInsertQuery, boolean isMissingEntriesNeedToInsert) {
        try {
            Properties serverProps = getAMServerProperties();
            String serverType = serverProps.getProperty("am.server.type");

            if (serverType == null || serverType.trim().isEmpty()) {
                LOGGER.log(Level.SEVERE, "Server type from AMServer.properties is null or empty");
                return;
            }

            String adminHostName = null;
            String adminSSLPort = null;

            // Determine API URL based on server type
            if ("AAM".equals(serverType)) {
                // The managed server ID selects its global range; for example, ID 3 gives
                // 30000000. A non-numeric masId throws NumberFormatException, which is caught
                // below. Only the first matching row is used.
                long masIdLong = Long.parseLong(masId) * 10000000L; // Multiplier gives the allotted global range
                String query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE=" + masIdLong + " AND SERVERSTATUS=1";
                JSONArray result = fetchDataFromDatabase(query);

                if (result.length() > 0) {
                    JSONObject serverDetails = result.getJSONObject(0);
                    // These are strings because convertToJson stores every column as text.
                    // PostgreSQL names the columns in lower case.
                    adminHostName = serverDetails.has("HOST") ? serverDetails.getString("HOST") : serverDetails.getString("host");
                    adminSSLPort = serverDetails.has("SSLPORT") ? serverDetails.getString("SSLPORT") : serverDetails.getString("sslport");
                } else {
                    LOGGER.log(Level.INFO, "No server details found for the given Managed Server ID.");
                    return;
                }
            } else if ("MAS".equals(serverType)) {
                // For MAS, the admin server details are read from AMServer.properties
                adminHostName = serverProps.getProperty("am.adminserver.host");
                // If either key is missing, the null is concatenated into apiUrl as the text
                // "null".
                adminSSLPort = serverProps.getProperty("am.adminserver.port");
            } else {
                LOGGER.log(Level.INFO, "Invalid server type or edition type: " + serverType);
                return;
            }

            String apiUrl = "https://" + adminHostName + ":" + adminSSLPort;

            // Set mismatch report path under user.home
            String userHome = System.getProperty("user.home");
            // Each run gets its own report file, and all queries in the run append to it. The
            // pattern avoids colons, which Windows does not allow in file names.
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH_mm_ss"));
            String mismatchReportDir = userHome + File.separator + "APM_MisMatchReports";
            File dir = new File(mismatchReportDir);
            if (!dir.exists()) {
                // If the directory cannot be created, the FileWriter in compareData throws later.
                dir.mkdirs();
            }
            String mismatchReport = mismatchReportDir + File.separator + "mismatch_report_from_" + serverType + "_" + timestamp + ".txt";

            // Calculate range for the Managed Server ID
            long startRange = Long.parseLong(masId) * 10000000L; // Multiplier (10^7)
            long endRange = startRange + 10000000L; // (10^7)

            // Never changes in this method, so every remote fetch sends isFiveMillionRange=false.
            boolean isFiveMillionRange = false;

            if (queryFilePath != null && !queryFilePath.isEmpty()) {
                File queryFile = new File(queryFilePath);
                if (queryFile.exists()) {
                    // Each non-empty line is one complete query; a statement split across lines is
                    // read as several queries.
                    List<String> queries = Files.readAllLines(queryFile.toPath());
                    boolean dataFound = false;

                    for (String query : queries) {
                        if (query.trim().isEmpty()) {
                            continue; // Skip empty lines
                        }

                        // Check if the query is valid before executing it
                        // If the query is invalid, skip it and log a warning
                        if (!isValidQuery(query)) {
                            LOGGER.log(Level.WARNING, "Invalid query detected. Skipping query: " + query);
                            continue;
                        }

                        // The table name is the token right after the first "from", taken
                        // verbatim. "select * from AM_ACTIONPROFILE where ..." gives
                        // AM_ACTIONPROFILE, while "from T;" gives "T;", which sanitizeTableName
                        // rejects. In a join only the first table is taken. This name is used in
                        // generated INSERT statements and in logs.
                        String tableName = getTableNameFromQuery(query);
                        // Sanitize the table name to ensure it matches the required pattern
                        // If the table name does not match the pattern, skip the query
                        tableName = sanitizeTableName(tableName);
                        if (tableName.isEmpty()) {
                            LOGGER.log(Level.WARNING, "Sanitized table name is empty. Skipping query: " + query);
                            continue;
                        }

                        // No need to fetch data from local database for delete queries,
                        // as they are executed directly on the local database.
                        // Hence, skip fetching data from the database and API for delete queries.
                        if (query.trim().toLowerCase().startsWith("delete from")) {
                            // Handle delete query locally
                            LOGGER.log(Level.INFO, "\n\nCleanup action detected. Executing delete query locally: " + query);
                            // Delete lines are detected by a lower-cased prefix with exactly one
                            // space, so "DELETE  FROM" with two spaces falls through to the select
                            // path. The local delete runs first, and the same text goes to the
                            // remote server only if it succeeded. If either step fails, the
                            // operator is asked on standard input. Any answer other than yes ends
                            // the process with exit status 0.
                            LOGGER.log(Level.INFO, "\nExecuting delete query locally: " + query);

                            // Flag to track the success of the cleanup action
                            boolean cleanupSuccess = true;

                            // Execute the delete query locally
                            cachedConnection = getConnection();
                            // The Statement is closed by try-with-resources, while the shared
                            // connection stays open for later queries.
                            try (Statement stmt = cachedConnection.createStatement()) {
                                // Check if the query is valid before executing it
                                // If the query is invalid, skip it and log a warning
                                if (isValidQuery(query)) {
                                    stmt.executeUpdate(query);
                                    LOGGER.log(Level.INFO, "Successfully executed delete query locally.");
                                } else {
                                    LOGGER.log(Level.WARNING, "Skipping invalid query: " + query);
                                    continue;
                                }
                            } catch (SQLException e) {
                                cleanupSuccess = false; // Set the flag to false on failure
                                LOGGER.log(Level.SEVERE, "Error executing delete query locally: " + query, e);
                            }

                            // Send the delete query to the remote server
                            if (cleanupSuccess) {
                                List<String> deleteQueries = new ArrayList<>();
                                deleteQueries.add(query);
                                try {
                                    // The remote endpoint is the same for inserts and deletes; the
                                    // action argument only changes log and error texts in
                                    // sendQueriesToRemoteServer. With a one-element list,
                                    // batchSize does not matter.
                                    sendQueriesToRemoteServer(deleteQueries, apiUrl + "/AppManager/json/ModifyTableData", apiKey, tableName, batchSize, "DELETE");
                                } catch (Exception e) {
                                    cleanupSuccess = false; // Set the flag to false on failure
                                    LOGGER.log(Level.SEVERE, "Error sending delete query to remote server: " + query, e);
                                }
                            }

                            // If either the local or the remote execution failed, prompt the user
                            if (!cleanupSuccess) {
                                LOGGER.log(Level.WARNING, "\nCleanup action failed. Do you want to proceed further? (yes/no)");
                                Scanner scanner = new Scanner(System.in);
                                // If standard input is closed, nextLine throws and the outer catch
                                // ends the whole run.
                                String userInput = scanner.nextLine().trim().toLowerCase();
                                if (!userInput.equals("yes")) {
                                    LOGGER.log(Level.INFO, "User chose not to proceed further. Exiting.");
                                    System.out.println("Exiting as per user choice.");
                                    System.exit(0);
                                }
                            }

                            continue;

                        }

                        // Remote data is fetched only when the local query returns rows. Rows that
                        // exist only on the remote side are therefore never reported for a query
                        // whose local result is empty. A query rejected by isValidQuery also comes
                        // back empty here.
                        JSONArray dataA = fetchDataFromDatabase(query); // Local DB data

                        if (dataA != null && dataA.length() > 0) {
                            JSONArray dataB = fetchDataFromAPI(apiUrl, query, masId, apiKey, batchSize, isFiveMillionRange); // Remote API data

                            if (dataB != null && dataB.length() > 0) {
                                dataFound = true;
                                // queryA and queryB are the same text. The start time is taken
                                // after both fetches, so "Time Taken" in the report covers only
                                // the comparison.
                                compareData(dataA, dataB, mismatchReport, query, query, Instant.now(), direction, asInsertQuery, tableName, apiUrl, apiKey, isMissingEntriesNeedToInsert, batchSize, serverType);
                            } else {
                                LOGGER.log(Level.INFO, "No data found on the remote server for query: " + query + "\n");
                            }
                        } else {
                            LOGGER.log(Level.INFO, "No Data found in the local database for query: " + query);

                        }
                    }

                    if (!dataFound) {
                        LOGGER.log(Level.INFO, "No data found for any of the queries. \n\n");
                    } else {
                        LOGGER.log(Level.INFO, "\n\n#####################################################################################################################################");
                        LOGGER.log(Level.INFO, "\nMismatch report generated: " + mismatchReport);
                        LOGGER.log(Level.INFO, "\n#######################################################################################################################################");
                    }
                } else {
                    LOGGER.log(Level.INFO, "Query file not found: " + queryFilePath + "\n\n");
                }
            }
        } catch (Exception e) {
            // Handle specific exceptions such as invalid API key or timeout error

            String message = e.getMessage() == null ? "" : e.getMessage();
            // Check if the exception is related to invalid API key
            if (message.contains("Invalid API key")) {
                // These checks match message text from the exceptions thrown in fetchDataFromAPI
                // and sendQueriesToRemoteServer, and "timed out" from socket timeout messages.
                // Rewording those messages changes which branch logs them. Exceptions are logged
                // here rather than rethrown.
                LOGGER.log(Level.SEVERE, "Invalid API key provided", e);
            } // Check if the exception is related to timeout error
            else if (message.contains("timed out")) {
                LOGGER.log(Level.SEVERE, "Timeout error during API call", e);
            } // Check if the exception is related to query validation
            else if (message.contains("Query cannot be executed as it contains restricted words.")) {
                LOGGER.log(Level.SEVERE, "Query cannot be executed as it contains restricted words.", e);
            } // Catch all generic error
            // If the message does not match any of the above conditions, log a generic error message
            // along with the error message    
            else {
                LOGGER.log(Level.SEVERE, "Error: " + e, e);
            }
        }
    }

    // Method to extract the table name from the query
    // This method splits the query into tokens and looks for the keyword "from"
    // to find the table name. It returns the next token after "from" as the table name.
    private static String getTableNameFromQuery(String query) {

        // Split the query into tokens based on whitespace
        // and iterate through them to find the "from" keyword
        String[] tokens = query.split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            // Check if the current token is "from" (case insensitive)
            // and if there is a next token available
            if (tokens[i].equalsIgnoreCase("from") && i + 1 < tokens.length) {
                return tokens[i + 1];
            }
        }
        // If no table name is found after "from", return an empty string
        return "";
    }

    private static String sanitizeTableName(String tableName) {
        try {
            // Check if the table name is not null and matches the required pattern
            // If it does, return the trimmed table name. If not, log a warning and return an empty string.
            if (tableName != null && tableName.matches(APM_TABLENAME_REGEX)) {
                return tableName.trim();
            } else {
                LOGGER.log(Level.WARNING, "Table name does not match the required pattern: " + tableName);
                return "";
            }
        } catch (Exception e) {
            // Log any exceptions that occur during sanitization
            LOGGER.log(Level.SEVERE, "Error sanitizing table name: " + tableName, e);
            return "";
        }
    }

    // Configure logger to show only messages without additional metadata
    public static void configureLogger(Logger logger) {
        // Remove existing handlers
        // This is to ensure that we have a clean slate for the logger configuration
        Logger rootLogger = Logger.getLogger("");
        // Removes every root handler and installs one that prints only the message text. Level,
        // time and any Throwable passed to LOGGER.log never reach the console, and {0} parameters
        // are not substituted. ConsoleHandler writes to System.err, while progress lines use
        // System.out.
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }

        // Create a new handler for the root logger
        // This handler will format log records to show only the message
        ConsoleHandler handler = new ConsoleHandler();
        handler.setFormatter(new SimpleFormatter() {
            @Override
            public String format(LogRecord record) {
                return record.getMessage() + System.lineSeparator();
            }
        });

        // Add the custom handler to the logger
        rootLogger.addHandler(handler);
    }

    // Method to get the server properties from AMServer.properties file
    // This method loads the properties from the file and returns them as a Properties object.
    // It handles exceptions during file loading and logs an error message if it fails.
    public static Properties getAMServerProperties() {
        Properties newprops = new Properties();
        // The path is relative to the working directory, so the tool must be started from a
        // directory whose parent holds conf. On any load failure an empty Properties is
        // returned, and runComparison then stops on the missing am.server.type.
        try (FileInputStream in = new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties"))) {
            newprops.load(in);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in loading AMServer.properties", e);
        }
        return newprops;
    }

    /**
     * Runs the query only if isValidQuery accepts it; otherwise it returns an empty array, which
     * callers treat the same as no rows. The whole result is held in memory. The ResultSet and
     * Statement are closed here, but the shared connection stays open.
     */
    private static JSONArray fetchDataFromDatabase(String query) throws SQLException {

        Statement stmt = null;
        ResultSet rs = null;
        try {
            cachedConnection = getConnection();
            stmt = cachedConnection.createStatement();
            LOGGER.log(Level.INFO, "\n\nExecuting query: " + query);

            // Check if the query is valid before executing it
            // If the query is invalid, skip it and log a warning  
            if (isValidQuery(query)) {
                rs = stmt.executeQuery(query);
                JSONArray jsonArray = convertToJson(rs);
                processData(query, jsonArray);
                return jsonArray;
            } else {
                LOGGER.log(Level.WARNING, "Invalid query detected: " + query);
                return new JSONArray();
            }
        } catch (SQLException e) {
            // Log the error message and rethrow the exception
            // This will propagate the exception to the caller for further handling
            LOGGER.log(Level.INFO, "Error fetching data from database with query: " + query, e);

            throw e;
        } catch (JSONException e) {
            // Log the error message and throw a new SQLException
            // This will propagate the error to the caller for further handling
            LOGGER.log(Level.SEVERE, "Error processing JSON data", e);
            throw new SQLException("Error processing JSON data", e);
        } finally {
            // Close the ResultSet and Statement to release resources
            closeQuietly(rs, stmt);
        }

    }

    // Method to process data and replace keywords in specific columns
    // This method is called to process the JSONArray data fetched from the database or API
    private static JSONArray processData(String query, JSONArray jsonArray) throws JSONException {

        // Iterate through the COLUMN_NAME_MAP to find the relevant columns to process
        // If the query contains any of the table names in the map, process those columns
        for (String tableName : COLUMN_NAME_MAP.keySet()) {

            // Check if the query contains the table name
            // If it does, retrieve the column names to process from the map
            // and iterate through the jsonArray to process those columns
            // If a column name is found in the JSONObject, retrieve its value,
            // remove any keywords from it, and update the JSONObject with the new value
            if (query.contains(tableName)) {
                // Get the column names to process for this table
                List<String> columnNames = COLUMN_NAME_MAP.get(tableName);
                // A table applies when its name appears anywhere in the query text,
                // case-sensitively. A lower-case am_actionprofile is not matched, while a longer
                // name containing AM_ACTIONPROFILE is. Rows are changed in place, and the same
                // array is returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    for (String columnName : columnNames) {

                        // Check if the JSONObject contains the column name
                        // If it does, retrieve its value, remove keywords, and update the JSONObject
                        if (row.has(columnName)) {
                            String value = row.getString(columnName);
                            value = removeKeywords(value);
                            row.put(columnName, value);
                        }
                    }
                }
            }
        }

        // Return the processed jsonArray
        return jsonArray;
    }

    // Method to remove predefined keywords from a string
    // This method iterates through the KEYWORDS array and removes each keyword from the input string
    private static String removeKeywords(String value) {

        // Iterate through the KEYWORDS array and remove each keyword from the input string
        // Replace each keyword with an empty string to effectively remove it from the value
        for (String keyword : KEYWORDS) {
            // Literal, case-sensitive replacement of every occurrence; for example, "A (Admin)
            // (Admin)" becomes "A  ".
            value = value.replace(keyword, "");
        }
        return value;
    }

    /**
     * Creates the connection once and reuses it for the rest of the process; it is not closed
     * here. The StartServer method is looked up by name and invoked with a null target, so it must
     * be static, take no arguments, and return a HashMap holding the connection under
     * "connection". Any am.dbserver.type other than pgsql (ignoring case) selects getConnection.
     */
    private static Connection getConnection() throws SQLException {
        // Initialize the connection if it is null
        // If the cachedConnection is null, create a new connection using the StartServer class
        // This is done to avoid creating multiple connections in the same session
        if (cachedConnection == null) {
            // Log that we are creating a new database connection
            LOGGER.log(Level.INFO, "Creating new database connection");
            HashMap<String, Object> sqlDetails = null;

            // Determine the database type (pgsql or others) from system properties
            // This allows us to handle different types of database connections
            String dbType = System.getProperty("am.dbserver.type", "pgsql");
            try {
                // Load the StartServer class using reflection
                // This allows us to invoke the method to get the database connection details
                // without needing to compile against the class directly
                Class<?> startServerClass = Class.forName("com.adventnet.appmanager.server.startup.StartServer");
                // Invoke the method to get the database connection
                Method getConnectionMethod = dbType.equalsIgnoreCase("pgsql")
                        ? startServerClass.getMethod("getPGSQLConnection")
                        : startServerClass.getMethod("getConnection");
                // Execute the method to get the SQL details
                // The method is invoked without any arguments (null) since it's a static method
                sqlDetails = (HashMap<String, Object>) getConnectionMethod.invoke(null);
            } catch (Exception e) {
                // Handle exceptions that may occur during reflection or method invocation
                // Log the error and throw a new SQLException
                // This will propagate the error to the caller for further handling
                LOGGER.log(Level.SEVERE, "Error invoking StartServer method", e);
                throw new SQLException("Failed to get database connection", e);
            }
            // Store the connection in the cachedConnection variable
            // This will be reused for subsequent calls to getConnection
            // to avoid creating multiple connections in the same session
            cachedConnection = (Connection) sqlDetails.get("connection");
        }
        return cachedConnection;
    }

    // Method to convert ResultSet to JSONArray
    // This method iterates through the ResultSet and converts each row to a JSONObject,
    // then adds it to a JSONArray. It is used to process the data fetched from the database.
    private static JSONArray convertToJson(ResultSet rs) throws SQLException {

        // Create a JSONArray to hold the rows of data
        JSONArray jsonArray = new JSONArray();

        // Get the metadata of the ResultSet to retrieve column names
        ResultSetMetaData metaData = rs.getMetaData();

        // Create a list to hold the column names
        List<String> columnNames = new ArrayList<>();

        // Iterate through the column count to get the names of all columns
        // Add each column name to the list
        // This will be used to create JSON objects for each row
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            columnNames.add(metaData.getColumnName(i));
        }

        // Iterate through the ResultSet rows
        // For each row, create a JSONObject and populate it with column names and values
        while (rs.next()) {
            JSONObject rowObject = new JSONObject();
            // Iterate through the column names and retrieve the value for each column
            // If the value is null, store an empty string
            // Use try-catch to handle JSON exceptions if any occur during the put operation
            for (String columnName : columnNames) {
                // Every column is read as text, and SQL NULL becomes "", so NULL and empty string
                // cannot be told apart after this point. Keys are the names from getColumnName, so
                // two selected columns with the same name collapse into one key.
                String columnValue = rs.getString(columnName);
                try {
                    // Put the column name and value into the JSONObject
                    // If the value is null, store an empty string to avoid null values in JSON
                    rowObject.put(columnName, columnValue != null ? columnValue : "");
                } catch (JSONException e) {
                    LOGGER.log(Level.SEVERE, "Error converting column to JSON: " + columnName, e);
                }
            }
            // Add the row object to the JSONArray 
            jsonArray.put(rowObject);
        }

        return jsonArray;
    }

    // Method to fetch data from the API (remote server)
    // This method sends a POST request to the specified API URL with the provided parameters
    // It handles pagination by fetching data in batches and returns the result as a JSONArray
    // It also handles errors such as invalid API keys and timeouts  
    private static JSONArray fetchDataFromAPI(String apiUrl, String query, String masId, String apiKey, int batchSize, boolean isFiveMillionRange) throws Exception {
        // Pages through the remote result by offset until a page is shorter than batchSize. With
        // 250 rows and batchSize 100 it requests offsets 0, 100 and 200, and stops after the third
        // page of 50. With exactly 200 rows it needs a third request that returns an empty array.
        // batchSize must be at least 1, because a page can never be shorter than 0. "Processed" on
        // the console is the offset, not the row count, so 250 rows print 300.
        LOGGER.log(Level.INFO, "API URL: " + apiUrl);
        LOGGER.log(Level.INFO, "Query: " + query);
        LOGGER.log(Level.INFO, "Managed Server ID: " + masId);
        LOGGER.log(Level.INFO, "API Key: ******");
        JSONArray jsonArray = new JSONArray();
        int offset = 0;
        int counter = 0;
        boolean moreData = true;
        String remoteUrl = apiUrl + "/AppManager/json/GetAlltableData";
        try {
            // Create an HttpClient with the configured timeout
            try ( CloseableHttpClient client = createHttpClientWithNoSslValidation()) {
                LOGGER.log(Level.INFO, "Fetching data from remote server : " + apiUrl + " ...");

                // Fetch data in batches until there is no more data to fetch
                // The loop continues until the number of records fetched is less than the batch size
                // This allows for pagination of large datasets from the remote server
                while (moreData) {

                    // Create a new POST request to the remote URL
                    // The URL is constructed using the base apiUrl and the specific endpoint for fetching all table data
                    HttpPost request = new HttpPost(remoteUrl);
                    List<NameValuePair> formData = new ArrayList<>();
                    // Add the required parameters to the request
                    // These parameters include the API key, managed server ID, query, batch size, offset, and a flag for five million range
                    formData.add(new BasicNameValuePair("apikey", apiKey));
                    formData.add(new BasicNameValuePair("masId", masId));
                    formData.add(new BasicNameValuePair("query", query));
                    formData.add(new BasicNameValuePair("batchSize", String.valueOf(batchSize)));
                    formData.add(new BasicNameValuePair("offset", String.valueOf(offset)));
                    formData.add(new BasicNameValuePair("isFiveMillionRange", String.valueOf(isFiveMillionRange)));

                    // Set the entity for the request
                    // The entity contains the form data to be sent in the request
                    // UrlEncodedFormEntity is used to encode the form data properly for the POST request
                    request.setEntity(new UrlEncodedFormEntity(formData));

                    // The body is read before the status check so its text can also be searched. A
                    // 400 status, a 4004 status or a body field "response-code":"4004" are all
                    // reported as an invalid API key. The message must keep "Invalid API key",
                    // because the catch blocks here and in runComparison branch on it. The
                    // endpoint must return a JSON array; any other body makes the JSONArray
                    // constructor throw, and that exception is logged and rethrown below.
                    try ( CloseableHttpResponse response = client.execute(request)) {

                        // Read the response body as a string
                        String responseBody = EntityUtils.toString(response.getEntity());
                        // Check the status code of the response
                        if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 4004 || responseBody.contains("\"response-code\":\"4004\"")) {

                            // A status of 400 or 4004 indicates an invalid API key
                            // Throw an exception with a message indicating the error
                            throw new Exception("Error: Invalid API key. HTTP Status: " + response.getStatusLine());
                        } else if (response.getStatusLine().getStatusCode() == 4444) {
                            // If the status code is 4444, it means that the query is restricted
                            // Throw an exception with a message indicating the error and the reason for the restriction
                            throw new Exception("Error: Unable to fetch data. Error Message: " + FormatUtil.getString("am.restapi.query.readonly"));
                        } // If the status code is not 200, it means that the API call was not successful
                        // Throw an exception with a message indicating the error
                        else if (response.getStatusLine().getStatusCode() != 200) {
                            throw new Exception("Error: Unable to fetch data. HTTP Status: " + response.getStatusLine());
                        }
                        // Parse the response body as a JSONArray
                        // If the response body is not a valid JSON array, an exception will be thrown
                        JSONArray batchData = new JSONArray(responseBody);
                        // If the number of records fetched is less than the batch size, it indicates that there is no more data to fetch
                        if (batchData.length() < batchSize) {
                            moreData = false;
                        }

                        // Append the fetched data to the main JSONArray
                        // This allows us to accumulate all the data fetched in batches into a single JSONArray
                        // The data is appended as JSONObjects, which are the individual rows of data returned from the remote server
                        for (int i = 0; i < batchData.length(); i++) {
                            // getJSONObject throws if an element of the page is not an object.
                            jsonArray.put(batchData.getJSONObject(i));
                        }
                        // Increment the offset for the next batch fetch
                        // This allows us to fetch the next batch of data starting from the current offset
                        offset += batchSize;

                        // Increment the counter for batch number
                        counter++;
                        // Update the console with the current batch number and processed records count
                        // This provides feedback to the user on the progress of data fetching
                        System.out.print(String.format("\rFetching batch %d | Processed: %d", counter, offset));

                    }
                }

                // Print the completion message
                System.out.println("\nData fetching completed.");

            }

        } catch (Exception e) {
            // If the error message contains "Invalid API key", log a severe error indicating that the API key is invalid
            // If the error message contains "timed out", log a severe error indicating a timeout issue
            // For all other exceptions, log a general error message with the query and exception details
            String message = e.getMessage() == null ? "" : e.getMessage();
            if (message.contains("Invalid API key")) {
                LOGGER.log(Level.SEVERE, "Invalid API key provided", e);
            } else if (message.contains("timed out")) {
                LOGGER.log(Level.SEVERE, "Timeout error during API call", e);
            } else {
                LOGGER.log(Level.INFO, "Error fetching data from API with query: " + query + " Exception " + e.getMessage(), e);

            }
            throw e; // Rethrow 

        }
        // Remote rows get the same keyword stripping as local rows, so names that differ only by
        // those suffixes compare equal.
        return processData(query, jsonArray);
    }

    // Method to create an HTTP client for the remote server
    // The method uses the platform's default SSL context and host name verification
    // and applies the configured timeout to the HttpClient
    private static CloseableHttpClient createHttpClientWithNoSslValidation() throws Exception {

        // Create an SSLConnectionSocketFactory with the default SSL context and host name verifier
        SSLConnectionSocketFactory socketFactory = SSLConnectionSocketFactory.getSocketFactory();
        // SSLConnectionSocketFactory.getSocketFactory() uses the JVM's default SSL context and
        // hostname verifier. The admin server certificate must therefore be trusted by the JVM and
        // match the host in apiUrl. The same timeout in milliseconds applies to connecting,
        // waiting for data and leasing a pooled connection.
        return HttpClients.custom().setSSLSocketFactory(socketFactory)
                .setDefaultRequestConfig(RequestConfig.custom().setSocketTimeout(timeout)
                        .setConnectTimeout(timeout).setConnectionRequestTimeout(timeout).build()).build();
    }

    // Method to write JSONArray data to a file
    // This method takes a JSONArray and a file name as parameters, then writes the data to the specified file.
    // It uses a BufferedWriter to write the data in a formatted JSON string. 
    // The JSONArray is pretty printed with an indentation of 4 spaces for better readability.
    // If an error occurs during writing, it logs the error.  
    private static void writeToFile(JSONArray data, String fileName) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName))) {

            // Convert the JSONArray to a string and write it to the file
            // The JSONArray is pretty printed with an indentation of 4 spaces for readability
            writer.write(data.toString(4));
        } catch (IOException e) {
            // Log the error if writing fails
            LOGGER.log(Level.INFO, "Error writing data to file: " + fileName, e);
            LOGGER.log(Level.SEVERE, "writeToFile : Error: " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Method to compare data between two JSONArrays
    // This method compares two JSONArrays (dataA and dataB) and writes the mismatches to the report
    private static void compareData(JSONArray dataA, JSONArray dataB, String mismatchReport, String queryA, String queryB, Instant startTime, String comparisonDirection, boolean asInsertQuery, String tableName, String apiUrl, String apiKey, boolean isMissingEntriesNeedToInsert, int batchSize, String serverType) throws IOException, JSONException {
        // dataA is always the local result and dataB the remote one, so the direction labels swap
        // with serverType. On a MAS, A-not-in-B is "MAS not in ADMIN"; on AAM it is "ADMIN not in
        // MAS". insertQueriesA holds rows missing on the remote side and is sent there.
        // insertQueriesB holds rows missing locally and is run locally. The report is opened in
        // append mode, so every query of one run lands in the same file.
        LOGGER.log(Level.INFO, "\nComparison started for table: " + tableName + " with query: " + queryA);
        try ( BufferedWriter writer = new BufferedWriter(new FileWriter(mismatchReport, true))) {

            // Date-time format used in the report for the report generation time
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

            // Write the mismatch report header
            writer.write("#################################################################################\n");
            writer.write("Mismatches between Admin and Managed Server for query: " + queryA + "\n");
            writer.write("#################################################################################\n");

            int mismatchesA = 0;
            int mismatchesB = 0;

            List<String> insertQueriesA = new ArrayList<>();
            List<String> insertQueriesB = new ArrayList<>();

            // Compare data based on the server type and comparison direction
            // If the server type is MAS, compare data for MAS-NOT-IN-ADMIN and ADMIN-NOT-IN-MAS
            // If the server type is AAM, compare data for ADMIN-NOT-IN-MAS and MAS-NOT-IN-ADMIN
            if (serverType.equalsIgnoreCase("MAS")) {
                if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
                    mismatchesA = compareDirectionally(dataA, dataB, writer, "MAS not in ADMIN", asInsertQuery, tableName, insertQueriesA, isMissingEntriesNeedToInsert);
                }
                if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
                    mismatchesB = compareDirectionally(dataB, dataA, writer, "ADMIN not in MAS", asInsertQuery, tableName, insertQueriesB, isMissingEntriesNeedToInsert);
                }
            } else if (serverType.equalsIgnoreCase("AAM")) {
                if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
                    mismatchesA = compareDirectionally(dataA, dataB, writer, "ADMIN not in MAS", asInsertQuery, tableName, insertQueriesA, isMissingEntriesNeedToInsert);
                }
                if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
                    mismatchesB = compareDirectionally(dataB, dataA, writer, "MAS not in ADMIN", asInsertQuery, tableName, insertQueriesB, isMissingEntriesNeedToInsert);
                }
            }
            Instant finish = Instant.now();
            // Measured from startTime, which the caller takes after both fetches.
            long timeElapsed = Duration.between(startTime, finish).toMillis();

            // Write the mismatch report summary
            // This summary will include the total mismatched rows for each direction,
            // the query used for comparison, the report generation time, and the time taken for comparison
            writer.write("\n### Mismatch Report Summary ###\n");
            writer.write("---------------------------------------------------------------------------------\n");

            // Write the mismatch report summary based on the comparison direction
            // If the server type is MAS, include mismatched rows for MAS not in ADMIN and ADMIN not in MAS
            // If the server type is AAM, include mismatched rows for ADMIN not in MAS and MAS not in ADMIN
            if (serverType.equalsIgnoreCase("MAS")) {
                if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
                    writer.write("* Total mismatched rows in MAS not in ADMIN: " + mismatchesA + "\n");
                }
                if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
                    writer.write("* Total mismatched rows in ADMIN not in MAS: " + mismatchesB + "\n");
                }
            } else if (serverType.equalsIgnoreCase("AAM")) {
                if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
                    writer.write("* Total mismatched rows in ADMIN not in MAS: " + mismatchesA + "\n");
                }
                if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
                    writer.write("* Total mismatched rows in MAS not in ADMIN: " + mismatchesB + "\n");
                }
            }

            writer.write("* Query Used : " + queryA + "\n");
            writer.write(String.format("* Report Generation Time: %s\n", LocalDateTime.now().format(formatter)));
            writer.write(String.format("* Time Taken: %d milliseconds\n", timeElapsed) + "\n");

            writer.write("================================================================================\n");

            LOGGER.log(Level.INFO, "Comparison Result: Success"); //Message shown at cmd prompt

            // Both lists are filled only when isMissingEntriesNeedToInsert is true, so this
            // section appears only in that mode. Remote insertion runs before local insertion, and
            // a failure in one does not stop the other.
            if ((isMissingEntriesNeedToInsert && !insertQueriesA.isEmpty()) || (!insertQueriesB.isEmpty())) {
                writer.write("#################################################################################\n");
                writer.write("                 Missing Entries Insertion Report                                \n");
                writer.write("#################################################################################\n");

                try {
                    // Send insert queries to the remote server
                    // This will send the queries to the remote server endpoint for inserting missing rows
                    // The queries are sent in batches
                    // The result of this operation will be logged in the mismatch report
                    if (!insertQueriesA.isEmpty()) {
                        String remoteURL = apiUrl + "/AppManager/json/ModifyTableData";
                        sendQueriesToRemoteServer(insertQueriesA, remoteURL, apiKey, tableName, batchSize, "INSERT");
                        // Write the result of the operation to the mismatch report
                        writer.write("---------------------------------------------------------------------------------\n");
                        writer.write("**Missing Entries Sent to Remote Server**\n");
                        writer.write("---------------------------------------------------------------------------------\n");
                        writer.write("API URL: " + apiUrl + "\n");
                        writer.write("Table Name: " + tableName + "\n");
                        writer.write("Total insert queries sent to remote server: " + insertQueriesA.size() + "\n");
                        writer.write("Result: Success" + "\n");
                        writer.write("================================================================================\n");
                    }
                } // If sending the insert queries to the remote server fails, write the failure to the report
                catch (Exception e1) {
                    writer.write("---------------------------------------------------------------------------------\n");
                    writer.write("**Missing Entries Sent to Remote Server**\n");
                    writer.write("---------------------------------------------------------------------------------\n");
                    writer.write("API URL: " + apiUrl + "\n");
                    writer.write("Table Name: " + tableName + "\n");
                    writer.write("Error sending insert queries to remote server: " + e1.getMessage() + "\n");
                    writer.write("Result: Failure" + "\n");
                    writer.write("================================================================================\n");
                }
                try {
                    if (!insertQueriesB.isEmpty()) {
                        // "Success" below means executeInsertQueriesLocally returned. When it
                        // falls back to single statements, any row that fails or is skipped
                        // makes it throw.
                        executeInsertQueriesLocally(insertQueriesB, tableName);
                        writer.write("---------------------------------------------------------------------------------\n");
                        writer.write("**Missing Entries Inserted Locally**  \n");
                        writer.write("---------------------------------------------------------------------------------\n");
                        writer.write("Table Name: " + tableName + "\n");
                        writer.write("Total insert queries executed locally: " + insertQueriesB.size() + "\n");
                        writer.write("Result: Success" + "\n");
                        writer.write("================================================================================\n");
                    }
                } catch (Exception e1) {
                    // If executing the insert queries locally fails, write the failure to the report
                    writer.write("---------------------------------------------------------------------------------\n");
                    writer.write("**Missing Entries Sent to Remote Server**\n");
                    writer.write("---------------------------------------------------------------------------------\n");
                    writer.write("Error executing insert queries locally: " + e1.getMessage() + "\n");
                    writer.write("Result: Failure" + "\n");
                    writer.write("================================================================================\n");
                }
            }

        }

    }

    // Method to execute insert queries locally
    // This method takes a list of insert queries and a table name, then executes them in the local database
    private static void executeInsertQueriesLocally(List<String> insertQueries, String tableName) throws SQLException {
        // All valid queries go into one JDBC batch. If the batch fails, the whole list is replayed
        // one statement at a time, and each failure is logged. This method throws when getting
        // the connection, creating the statement or adding to the batch fails, or when any
        // replayed statement fails or is skipped.
        Statement stmt = null;
        try {
            cachedConnection = getConnection();
            stmt = cachedConnection.createStatement();
            LOGGER.log(Level.INFO, "\n\nStarted inserting missing data locally for table: " + tableName + " ...");
            for (String query : insertQueries) {
                // Check if the query is valid before adding it to the batch
                // If the query is invalid, skip it and log a warning
                if (isValidQuery(query)) {
                    stmt.addBatch(query);
                } else {
                    LOGGER.log(Level.WARNING, "Skipping invalid query: " + query);
                }
            }
            // If the batch execution fails, handle the exception and execute queries individually
            // This allows us to handle specific errors for each query and continue with the rest
            try {
                stmt.executeBatch();
                LOGGER.log(Level.INFO, "\nSuccessfully inserted the missing rows locally for table: " + tableName);

            } catch (SQLException batchException) {
                LOGGER.log(Level.WARNING, "Batch execution failed, executing queries individually", batchException);
                int failedCount = 0;
                for (String query : insertQueries) {
                    try {
                        // Check if the query is valid before executing it
                        if (isValidQuery(query)) {
                            stmt.executeUpdate(query);
                        } // If the query is invalid, skip it and log a warning
                        else {
                            LOGGER.log(Level.WARNING, "Skipping invalid query: " + query);
                            failedCount++;
                        }
                    } // Catch any SQL exceptions that occur during individual query execution
                    // This allows us to handle specific errors for each query and continue with the rest
                    catch (SQLException individualException) {
                        LOGGER.log(Level.SEVERE, "Error executing individual insert query: " + query, individualException);
                        failedCount++;
                    }
                }
                if (failedCount > 0) {
                    throw new SQLException(failedCount + " of " + insertQueries.size() + " insert queries failed or were skipped for table: " + tableName);
                }

            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Error executing insert queries locally", e);
            throw e;
        } finally {
            closeQuietly(stmt);
        }
    }

    // Method to send insert or delete queries to the remote server
    // This method sends a list of queries to the specified API URL in batches.
    private static void sendQueriesToRemoteServer(List<String> queries, String apiUrl, String apiKey, String tableName, int batchSize, String action) throws Exception {
        // Queries are sent in groups of batchSize, joined with "|||" into one form field, so that
        // sequence must not occur inside a query. For example, 250 queries with batchSize 100 give
        // three requests of 100, 100 and 50, logged as batch 1 to 3 of 3 by the ceiling (250 + 99)
        // / 100. The first non-200 response stops the loop, and earlier batches have already been
        // sent.
        try ( CloseableHttpClient client = createHttpClientWithNoSslValidation()) {
            // Iterate through the queries in batches
            // This allows us to send a subset of queries to the remote server at a time
            for (int i = 0; i < queries.size(); i += batchSize) {
                // Get a sublist of queries for the current batch
                // The sublist is created using the subList method, which returns a view of the original list
                List<String> batch = queries.subList(i, Math.min(i + batchSize, queries.size()));

                // Create a new HttpPost request to the specified API URL
                HttpPost request = new HttpPost(apiUrl);

                // Create a list of NameValuePairs to hold the form data
                // This will include the API key and the queries to be sent
                List<NameValuePair> formData = new ArrayList<>();
                formData.add(new BasicNameValuePair("apikey", apiKey));
                formData.add(new BasicNameValuePair("queries", String.join("|||", batch)));

                // Set the entity for the request
                // The entity contains the form data to be sent in the request
                // UrlEncodedFormEntity is used to encode the form data properly for the POST request
                request.setEntity(new UrlEncodedFormEntity(formData));

                // Check if the action is DELETE
                if (action.equalsIgnoreCase("DELETE")) {
                    // Log the action being performed
                    LOGGER.log(Level.INFO, "Sending delete query for table: " + tableName + " to Remote Server URL: " + apiUrl);
                } // For other actions, log the batch number and total number of batches
                else {
                    // If it's the first batch, log the start of sending queries
                    if (i == 0) {
                        LOGGER.log(Level.INFO, "\n\nSending the Missing rows in batches for table: " + tableName + " to " + action + " on Remote Server URL: " + apiUrl);

                    }
                    LOGGER.log(Level.INFO, "Sending batch " + ((i / batchSize) + 1) + " of " + ((queries.size() + batchSize - 1) / batchSize));
                }

                // Execute the request and close the response
                // This ensures that the response is properly handled and resources are released  
                try ( CloseableHttpResponse response = client.execute(request)) {

                    // Check the status code of the response
                    if (response.getStatusLine().getStatusCode() == 400) {
                        // Only 400 maps to the invalid API key message here; 4004 falls into the
                        // generic non-200 branch.
                        throw new Exception("Error: Invalid API key. HTTP Status: " + response.getStatusLine());
                    } else if (response.getStatusLine().getStatusCode() == 4444) {
                        throw new Exception("Error: Unable to " + action + " data. Error Message: " + FormatUtil.getString("am.restapi.query.cannot.execute"));
                    } else if (response.getStatusLine().getStatusCode() != 200) {
                        throw new Exception("Error: Unable to " + action + " data. HTTP Status: " + response.getStatusLine());
                    }

                }
            }
            // Log the success message based on the action performed
            // This will indicate whether the missing rows were inserted or stray rows were deleted
            if (action.equalsIgnoreCase("INSERT")) {
                // If the action is INSERT, log that the missing rows were inserted successfully
                LOGGER.log(Level.INFO, "Successfully inserted the missing rows in table: " + tableName + " on remote server: " + apiUrl);
            } else {
                // For other actions, log that the stray rows were deleted successfully
                LOGGER.log(Level.INFO, "Successfully deleted the stray rows in table: " + tableName + " on remote server: " + apiUrl);
            }
        } // Catch any exceptions that occur during the process
        // This allows us to handle specific errors related to timeouts or general exceptions
        catch (Exception e) {
            // Check if the exception is related to a timeout
            // If the message contains "timed out", log a severe error
            if (e.getMessage() != null && e.getMessage().contains("timed out")) {
                LOGGER.log(Level.SEVERE, "sendQueriesToRemoteServer : Timeout error during API call for action: " + action, e);
            } // If the exception is not related to a timeout, log a general error message
            // The error message includes the type of action (INSERT or DELETE) being performed
            else {
                LOGGER.log(Level.SEVERE, "sendQueriesToRemoteServer : Error sending " + action.toLowerCase() + " queries to remote server", e);
            }

            throw e;

        }
    }

    // Method to compare two JSONArrays directionally
    // This method compares two JSONArrays (source and target) to find mismatches
    // It writes the mismatched rows to a BufferedWriter and optionally generates insert queries
    // for the missing rows. It returns the count of mismatched rows found.
    private static int compareDirectionally(JSONArray source, JSONArray target, BufferedWriter writer, String message, boolean asInsertQuery, String tableName, List<String> insertQueries, boolean isMissingEntriesNeedToInsert) throws IOException, JSONException {

        // Variable to keep track of the number of mismatched rows
        int mismatchCount = 0;
        if (source.length() > 0) {
            JSONObject firstRow = source.getJSONObject(0);
            writer.write("***** Row(s) in " + message + " *****\n");
            writer.write("---------------------------------------------------------------------------------\n");

            // Write the header row for the mismatches
            // This will include the column names from the first row of the source array
            // The header will be used to map the values in the subsequent rows  
            Iterator<String> keys = firstRow.keys();
            // Headers come from the first source row only. Later rows are read with optString, so
            // a key missing from a row is written and inserted as "". The order is the JSONObject
            // key order, which org.json does not tie to the SELECT order. The INSERT column list
            // and the value list both walk this same list, so they stay aligned.
            List<String> headers = new ArrayList<>();
            while (keys.hasNext()) {
                String header = keys.next();
                headers.add(header);
                writer.write(header + ",");
            }
            writer.write("\n\n");

            // Initialize a counter for processing rows
            // This will be used to display progress in the console
            int counter = 0;

            // Find the mismatched rows by comparing each row in source with each row in target
            for (int i = 0; i < source.length(); i++) {
                JSONObject sourceRow = source.getJSONObject(i);
                boolean matchFound = false;
                // Every source row is checked against every target row, so the work grows as
                // source × target. With 10,000 rows on each side that is up to 100 million
                // comparisons. A source row counts as present if any target row matches.
                // Duplicates are therefore not counted: two identical source rows against one
                // matching target row report nothing.
                for (int j = 0; j < target.length(); j++) {
                    if (areJSONObjectsEqual(sourceRow, target.getJSONObject(j))) {
                        matchFound = true;
                        break;
                    }
                }

                if (!matchFound) {
                    mismatchCount++;
                    // If insert queries are requested or needed, build the INSERT query for the mismatched row
                    if (asInsertQuery || isMissingEntriesNeedToInsert) {
                        // Build the INSERT query for the mismatched row
                        StringBuilder insertQuery = new StringBuilder("INSERT INTO " + tableName + " (");

                        // Add the column names to the insert query
                        for (String header : headers) {
                            insertQuery.append(header).append(",");
                        }
                        insertQuery.setLength(insertQuery.length() - 1); // Remove trailing comma

                        // Add the values to the insert query
                        insertQuery.append(") VALUES (");

                        // For each column value, add it to the insert query with single quotes escaped
                        for (String header : headers) {
                            // Every value is quoted as a string literal with single quotes
                            // doubled; for example, it's becomes 'it''s'. convertToJson turned SQL
                            // NULL into "", so a NULL column is re-inserted as an empty string.
                            // Numeric columns receive quoted text.
                            insertQuery.append("'").append(sourceRow.optString(header, "").replace("'", "''"))
                                    .append("',");
                        }
                        insertQuery.setLength(insertQuery.length() - 1); // Remove trailing comma
                        insertQuery.append(");");

                        // Write the insert query to the writer if asInsertQuery is true
                        if (asInsertQuery) {
                            writer.write(insertQuery.toString() + "\n");
                        }

                        // If asInsertQuery is false, write the mismatched rows directly to the writer
                        // This will include all the column values in a comma-separated format
                        else {
                            for (String header : headers) {
                                // A comma inside a value is written as \, so the line still splits
                                // into one field per header. The header line and each row end with
                                // a trailing comma.
                                writer.write(sourceRow.optString(header, "").replace(",", "\\,") + ",");
                            }
                            writer.write("\n");

                        }
                        // If the missing entries need to be inserted, add the insert query to the list
                        // This will be used later to execute the queries in the remote server or local database
                        if (isMissingEntriesNeedToInsert) {
                            // This is the only place the insert lists are filled, so the Missing
                            // Entries section in compareData is written only when
                            // isMissingEntriesNeedToInsert is true.
                            insertQueries.add(insertQuery.toString());
                        }
                    } // Otherwise, write the mismatched rows directly to the writer in a comma-separated format
                    else {
                        for (String header : headers) {
                            writer.write(sourceRow.optString(header, "").replace(",", "\\,") + ",");

                        }
                        writer.write("\n");
                    }
                }
                counter++;
                // <No of processed rows>/<total rows>
                System.out.print("\r" + message + " : Processing row " + counter + " of " + source.length());
            }
            // After processing all rows, print a newline to the console
            System.out.println();
        }

        // If no mismatched rows are found, write a message to the writer indicating this
        if (mismatchCount == 0) {
            // Also written when source is empty, since the header block above is skipped then.
            writer.write("(No mismatched rows found) \n");
        }
        writer.write("================================================================================\n");

        return mismatchCount;
    }

    // Method to compare two JSONObjects
    // This method checks if two JSONObjects are equal by comparing their keys and values
    private static boolean areJSONObjectsEqual(JSONObject objA, JSONObject objB) {
        // Check if the lengths of the JSONObjects are equal
        // If they are not equal, they cannot be equal and the method returns false  
        if (objA.length() != objB.length()) {
            return false;
        }

        // Get the keys of the first JSONObject
        // Iterate through the keys and compare the values of corresponding keys in both objects
        Iterator<String> keys = objA.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            // If the key does not exist in the second JSONObject, they cannot be equal
            if (!objB.has(key)) {
                return false;
            }
            // Compare the values of the keys in both JSONObjects
            Object valueA = objA.opt(key);
            Object valueB = objB.opt(key);

            // If both values are not null, compare them as trimmed strings
            if (valueA != null && valueB != null) {
                // Rows are equal when they have the same number of keys, every key of objA exists
                // in objB, and each pair of values matches after String.valueOf, trim and a
                // case-insensitive compare. So " Disk" matches "DISK", and a JSON null becomes the
                // text "null", which matches the string "null". Local values are always strings,
                // and SQL NULL was already stored as "", so NULL and empty string also match.
                String strValueA = String.valueOf(valueA).trim();
                String strValueB = String.valueOf(valueB).trim();
                // Compare the values in a case-insensitive manner
                if (!strValueA.equalsIgnoreCase(strValueB)) {
                    return false;
                }
            } else if (valueA != valueB) {
                return false;
            }
        }
        return true;
    }

    // Utility method to close resources quietly
    // This method takes a varargs of AutoCloseable resources and attempts to close each one
    // If an exception occurs while closing a resource, it logs a warning and continues  
    private static void closeQuietly(AutoCloseable... closeables) {

        // Closes in the given order and skips nulls. Close failures are logged, not thrown, so a
        // finally block using this cannot replace the original exception.
        for (AutoCloseable c : closeables) {
            // Check if the resource is not null and close it
            // If the resource is null, skip it
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                    LOGGER.log(Level.WARNING, "Failed to close resource", ignored);
                }
            }
        }
    }

    /**
     * Rejects a query if any listed text appears anywhere in it, ignoring case. Pattern.quote
     * makes each entry literal. Because this is a substring match, "AM_URL" also rejects any
     * longer name that starts with AM_URL, and "HostDetails" also rejects AM_HOSTDETAILS.
     * Generated INSERT statements are checked too. So a row whose text holds "--", "//" (as in a
     * URL) or a backslash yields an INSERT that executeInsertQueriesLocally skips.
     */
    public static boolean isValidQuery(String query) {
        String[] restrictedStrings = {
            // Comment markers and special sequences
            "--", "**", "/*", "*/", "//", "\\", "!!",
            // Administrative commands
            "show databases", "mysql.", "\\l", "\\g", "pgp_", "information_schema.",
            // Critical tables and configurations
            "AM_SAP_CONFIG", "AM_SCRIPTHOSTDETAILS", "AM_PLUGIN_AUTHKEY", "AM_UserTokenDetails",
            "SERVICEDESK_RESTAPI", "AM_INTEGRATEDPRODUCTS", "AM_MYPAGE_PUBLISHKEYS",
            "AM_MYFIELDS_LOCATION", "AM_UserPasswordHistory", "AM_DOMAINCONTROLLERS",
            "AM_UserPasswordTable", "AM_MAS_SERVER_EXT", "SWDETAILS", "AM_ProxyServerConfig", "AM_URL",
            "RESTAPISEQUENCE_CHILD_DETAILS", "AM_WSM_Config", "AM_SAML_ADFS_DETAILS",
            "AM_OAUTHPROVIDER", "AM_OAUTH_AUTHCODEGRANT", "AM_OAUTH_CLIENTCREDGRANT",
            "AM_OAUTH_RESOWNERGRANT", "AM_WEB_TOKEN_DETAILS", "AM_APACHE_CONFIG",
            "HostDetails", "AM_OVM_ARGS", "AM_RHEV_ARGS", "AM_VCENTER_ARGS",
            "AM_VMHORIZON_ARGS", "AM_ARGS_", "AM_RESOURCECONFIG", "AM_EXPORTINFO",
            "DBPoll", "USMTABLE", "AM_SNMP_EXT_INFO", "AM_HOSTINFO",
            "AM_V1_TRAPACTION", "AM_V2_TRAPACTION", "AM_V3_TRAPACTION", "AM_MAILSETTINGS",
            "AM_SMSGATEWAY", "AM_RESTAPI_ACTION"
        };

        // Check for restricted strings in the query (case insensitive)
        for (String checkString : restrictedStrings) {
            Pattern pattern = Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE);
            if (pattern.matcher(query).find()) {
                return false;
            }
        }

        return true;
    }

}
