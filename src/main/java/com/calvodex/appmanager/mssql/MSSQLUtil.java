package com.calvodex.appmanager.mssql;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Connection settings of MS SQL servers, for the jTDS and the Microsoft JDBC drivers.
 */
public class MSSQLUtil {

    public static final String JTDS_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver"; // No I18N
    public static final String MICROSOFT_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver"; // No I18N

    /**
     * Label of each backup type code of msdb's backupset.type (AM_MSSQL_BACKUP.BKUPTYPE).
     */
    public static final Map<String, String> backupType;
    static {
        Map<String, String> types = new HashMap<String, String>();
        types.put("D", "Full"); // No I18N
        types.put("I", "Differential"); // No I18N
        types.put("L", "Log"); // No I18N
        types.put("F", "File or Filegroup"); // No I18N
        types.put("G", "Differential File"); // No I18N
        types.put("P", "Partial"); // No I18N
        types.put("Q", "Differential Partial"); // No I18N
        backupType = Collections.unmodifiableMap(types);
    }

    private MSSQLUtil() {
    }

    /**
     * Fills dbConProp with what DBSocketConnection and the JDBC driver need to reach the server:
     * "url", "driverName", "userName"/"passWord" and "user"/"password", "ssl" and "kerberos".
     * A user given as DOMAIN\name logs in with Windows (NTLM) authentication on that domain.
     *
     * @param authType "SQL", "NTLM", "Kerberos" or "NativeAuthentication"
     * @param useJTDS  true for the jTDS driver, false for the Microsoft driver
     */
    public static void constructMssqlDBProps(String host, int port, String dbName, String instance, String userWithDomainName, String password,
            boolean encryption, String authType, Properties dbConProp, boolean useJTDS) {
        if (dbName == null || dbName.trim().length() == 0 || "null".equalsIgnoreCase(dbName)) {
            dbName = "master"; // No I18N
        }
        boolean hasInstance = instance != null && instance.trim().length() > 0 && !"null".equalsIgnoreCase(instance)
                && !"MSSQLSERVER".equalsIgnoreCase(instance); // No I18N
        String user = userWithDomainName == null ? "" : userWithDomainName;
        String domain = null;
        int slash = user.indexOf('\\');
        if (slash != -1) {
            domain = user.substring(0, slash);
            user = user.substring(slash + 1);
        }
        boolean kerberos = "Kerberos".equalsIgnoreCase(authType); // No I18N
        StringBuilder url = new StringBuilder();
        if (useJTDS) {
            url.append("jdbc:jtds:sqlserver://").append(host).append(':').append(port).append('/').append(dbName); // No I18N
            if (hasInstance) {
                url.append(";instance=").append(instance.trim()); // No I18N
            }
            if (kerberos) {
                url.append(";useKerberos=true"); // No I18N
            } else if (domain != null && domain.length() > 0) {
                url.append(";domain=").append(domain); // No I18N
            }
            dbConProp.setProperty("driverName", JTDS_DRIVER_CLASS);
        } else {
            url.append("jdbc:sqlserver://").append(host).append(':').append(port); // No I18N
            url.append(";databaseName=").append(dbName); // No I18N
            if (hasInstance) {
                url.append(";instanceName=").append(instance.trim()); // No I18N
            }
            if (kerberos) {
                url.append(";integratedSecurity=true;authenticationScheme=JavaKerberos"); // No I18N
            } else if (domain != null && domain.length() > 0) {
                url.append(";domain=").append(domain); // No I18N
            }
            dbConProp.setProperty("driverName", MICROSOFT_DRIVER_CLASS);
        }
        dbConProp.setProperty("url", url.toString());
        dbConProp.setProperty("userName", user);
        dbConProp.setProperty("user", user);
        dbConProp.setProperty("passWord", password == null ? "" : password);
        dbConProp.setProperty("password", password == null ? "" : password);
        dbConProp.setProperty("servername", host);
        if (encryption) {
            dbConProp.setProperty("ssl", "request"); // No I18N
        }
        if (kerberos) {
            dbConProp.setProperty("kerberos", "true"); // No I18N
        }
    }

    /**
     * The value cut to three decimals, as the SQL Server collector keeps its counters (12.34567
     * gives 12.345).
     */
    public static double formatDouble(double value) {
        String text = String.valueOf(value);
        int point = text.indexOf('.');
        if (point < 0 || text.indexOf('E') >= 0 || text.length() <= point + 4) {
            return value;
        }
        return Double.parseDouble(text.substring(0, point + 4));
    }
}
