package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.util.StartUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Connection test of the MSSQL debug tool for Kerberos authentication: args are the fully
 * qualified host name, the port, "Kerberos", the password (any text when a ticket cache or
 * keytab is configured) and optionally the instance name. The Microsoft JDBC driver connects with
 * integrated security over Java Kerberos and prints the server version or the error.
 */
public class MSSQLKerberosAuthenticationTest {

    public static void getKerberosConnection(String[] args) {
        String host = args[0];
        String port = args[1];
        String password = args.length > 3 ? args[3] : "";
        String instance = args.length > 4 ? args[4] : "";
        StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(host).append(':').append(port); //No I18N
        url.append(";integratedSecurity=true;authenticationScheme=JavaKerberos;encrypt=true;trustServerCertificate=true"); //No I18N
        if (instance.trim().length() > 0) {
            url.append(";instanceName=").append(instance.trim()); //No I18N
        }
        Properties props = new Properties();
        if (password != null && password.length() > 0) {
            props.setProperty("password", password); //No I18N
        }
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        long start = System.currentTimeMillis();
        try {
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); //No I18N
            connection = DriverManager.getConnection(url.toString(), props);
            stmt = connection.createStatement();
            rs = stmt.executeQuery("SELECT @@VERSION, SYSTEM_USER"); //No I18N
            if (rs.next()) {
                StartUtil.printStr("Connected to " + host + ":" + port + " as " + rs.getString(2) + " in " + (System.currentTimeMillis() - start) + " ms\n" + rs.getString(1)); //No I18N
            }
        } catch (Exception e) {
            StartUtil.printStr("Kerberos connection to " + host + ":" + port + " failed after " + (System.currentTimeMillis() - start) + " ms : " + e.getMessage()); //No I18N
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                // closing only
            }
        }
    }
}
