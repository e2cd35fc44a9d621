/*
 * Carries MS SQL connection failures and turns a driver error text into a user message by testing
 * substrings in a fixed order, where the first match wins. A text holding both "Network error
 * IOException" and "Connection refused" therefore gets the network branch's server configuration
 * message. Messages come from FormatUtil keys, and most end with the driver's text after an HTML
 * line break.
 */
package com.calvodex.appmanager.mssql;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

/**
 * A failed connection to an MS SQL server, and the user message for a driver's error text.
 */
public class MSSQLConnectivityException extends Exception {

    public MSSQLConnectivityException(String message) {
        super(message);
    }

    public MSSQLConnectivityException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Turns a driver's error text into the message shown to the user: the likely reason, then the
     * driver's own text. Texts of no known kind are returned as they are.
     */
    public static String getMsSQLErrorProps(String error, String host, String port, String authType) {
        // A null error gives a generic unable-to-connect message with no driver text.
        if (error == null) {
            return FormatUtil.getString("am.unabletoopenorconnect.mssql");
        }
        boolean kerberos = "Kerberos".equalsIgnoreCase(authType); // No I18N
        // Built up front because most branches append this localized wrapper of the raw text.
        String driverText = FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
        if (error.indexOf("Cannot open database") != -1) {
            return FormatUtil.getString("am.mysql.databasename.wrong") + "<br>" + driverText;
        } else if (error.indexOf("SELECT permission denied") != -1 || error.indexOf("SELECT permission was denied") != -1) {
            return FormatUtil.getString("am.mssql.databaseuser.permissions", new String[]{"", DBUtil.getHelpLink()}) + "<br>" + driverText;
        } else if (error.indexOf("Network error IOException") != -1) {
            // Within a network error, refused and timed-out connections get messages naming host
            // and port; any other gets a general network-settings reason.
            if (error.indexOf("Connection refused") != -1) {
                return FormatUtil.getString("am.mssql.databaseserver.config", new String[]{host, port}) + "<br>" + driverText;
            } else if (error.indexOf("Connection timed out") != -1) {
                return FormatUtil.getString("am.mssql.database.timeout", new String[]{host, port}) + "<br>" + driverText;
            }
            return FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text") + "<br>" + driverText;
        } else if (error.indexOf("Login failed") != -1) {
            // Login failures are split by authType: Kerberos adds its prerequisites note and NTLM
            // gets its own message.
            if (kerberos) {
                return FormatUtil.getString("am.db2.authentication.wrong") + ". " + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication") + "<br>" + driverText;
            } else if ("NTLM".equalsIgnoreCase(authType)) { // No I18N
                return FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error2") + "<br>" + driverText;
            }
            return FormatUtil.getString("am.db2.authentication.wrong") + "<br>" + driverText;
        } else if (error.indexOf("I/O Error") != -1) {
            // A closed-connection I/O error points to encryption; any other I/O error says the
            // server is not running on the port.
            if (error.indexOf("I/O Error: DB server closed connection") != -1) {
                return FormatUtil.getString("am.mssql.connection.encryption.error") + "<br>" + driverText;
            }
            return FormatUtil.getString("am.mssql.databaseserver.notrunning", new String[]{port}) + "<br>" + driverText;
        } else if (error.indexOf("Connection refused") != -1) {
            // This branch alone leaves out the driver text.
            return FormatUtil.getString("am.webclient.mssql.connection.error", new String[]{host, "" + port});
        } else if (kerberos) {
            // With Kerberos and no known text, the driver text comes first, then the prerequisites
            // note.
            return driverText + "<br>" + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication");
        }
        // Unknown texts under other auth types are returned raw.
        return error;
    }
}
