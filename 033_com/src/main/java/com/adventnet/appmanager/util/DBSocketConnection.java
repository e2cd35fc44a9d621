/*
 * Opens a JDBC connection on a worker thread so that a hung driver cannot block the caller past a
 * fixed timeout. connect copies the caller's properties into fields, starts the inner thread and
 * waits on join. It then takes the instance lock to mark the attempt abandoned, replacing the
 * outcome with a "Login timed out" SQLException if the worker is still running without a
 * Connection. The worker loads the driver, builds driver-specific properties and calls
 * Driver.connect. Under the same lock it either stores the Connection or exception in con, or
 * closes a Connection that arrived too late. connect throws a stored SQLException, returns a
 * stored Connection, and otherwise returns null, keeping Oracle driver exceptions in exception for
 * connectWithException.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class DBSocketConnection {
    String urlName = null;
    String userName = null;
    String passWord = null;
    String driverName = null;
    String servername = null;
    boolean migration = false;
    int connectTimeout = 5;
    /**
     * Multiplied by 1000 before it is passed to the driver, so the default of 20 becomes "20000".
     */
    int connectTimeoutHANA = 20;
    /**
     * Multiplied by 60 for the SAP DB driver, so the default of 5 becomes "300".
     */
    int sessionTimeout = 5;
    /**
     * Multiplied by 1000 for the Oracle read timeout.
     */
    int oracleSocketTimeout = 300;
    /**
     * Holds the worker's outcome: null, a Connection, or an Exception. It is written under the
     * instance lock by whichever side finishes last.
     */
    Object con = null;
    /**
     * Set by connect once it stops waiting. After that, the worker must not publish a result and
     * closes any Connection it gets.
     */
    boolean abandoned = false;
    String sslEncryption = null;
    String keyStoreType = null;
    String keyStorePath = null;
    String keyStorePass = null;
    String trustStoreType = null;
    String trustStorePath = null;
    String trustStorePass = null;
    String mssqlKerberosAuth = null;
    public Exception exception = null;

    public Connection connect(Properties connectProp) throws SQLException {
        // For example, a socketTimeOut of 5 gives 5*4*1000+1000 = 21000 ms, one second more than
        // four socket timeouts.
        int timeout = Constants.socketTimeOut * 4 * 1000 + 1000;
        this.urlName = connectProp.getProperty("url");
        this.userName = connectProp.getProperty("userName");
        this.passWord = connectProp.getProperty("passWord");
        this.driverName = connectProp.getProperty("driverName");
        this.connectTimeout = timeout;
        this.abandoned = false;
        this.con = null;
        // Only the SAP HANA timeout is overridden here. A value that is not an integer throws
        // NumberFormatException before any thread starts.
        if (connectProp.getProperty("connectTimeout") != null) {
            this.connectTimeoutHANA = Integer.parseInt(connectProp.getProperty("connectTimeout"));
        }
        // A missing "timeout" falls back to "5". A value that is not numeric throws
        // NumberFormatException at this point.
        this.sessionTimeout = Integer.parseInt(connectProp.getProperty("timeout", "5"));
        if (connectProp.getProperty("servername") != null) {
            this.servername = connectProp.getProperty("servername");
        }
        this.sslEncryption = connectProp.getProperty("ssl");
        this.mssqlKerberosAuth = connectProp.getProperty("kerberos");
        // The default is 20 × socketTimeOut, for example 100 when socketTimeOut is 5.
        this.oracleSocketTimeout = Integer.parseInt(connectProp.getProperty("oracleSocketTimeout", String.valueOf(5 * (4 * Constants.socketTimeOut))));
        try {
            // parseBoolean returns false for null or any text other than "true" in any case.
            this.migration = Boolean.parseBoolean(connectProp.getProperty("migration"));
        } catch (Exception e) {
            this.migration = false;
        }
        this.keyStorePath = connectProp.getProperty("javax.net.ssl.keyStore");
        this.keyStorePass = connectProp.getProperty("javax.net.ssl.keyStorePassword");
        this.trustStorePath = connectProp.getProperty("javax.net.ssl.trustStore");
        this.trustStorePass = connectProp.getProperty("javax.net.ssl.trustStorePassword");

        // Both store types come from the same FIPS-dependent lookup, so they are never null only
        // if that call never returns null.
        this.keyStoreType = FIPSUtil.getKeyStoreType();
        this.trustStoreType = FIPSUtil.getKeyStoreType();
        // Every field the worker reads is assigned above, so this start has to come after them.
        dbSoketThread thread = new dbSoketThread();
        thread.setName("DBConnection -" + this.urlName + "-Time-" + new Date().toString());
        thread.start();
        try {
            // Waits at most timeout ms plus one nanosecond. If the wait is interrupted, the
            // thread's interrupt flag is set again for callers further up.
            thread.join(timeout, 1);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            // Setting abandoned under the lock means the worker either stored its result before
            // this point or will see the flag and close its Connection. Exactly one side owns a
            // late Connection.
            synchronized (this) {
            abandoned = true;
            // A worker that is still alive without a Connection has its outcome replaced by the
            // timeout exception, even if it had already stored a different one.
            if (thread.isAlive() && !(this.con instanceof Connection)) {
                AMLog.debug("DBSocketConnection interrupting the thread which is alive more than " + timeout
                        + " ms. for urlname:" + this.urlName + " with userName::" + this.userName);
                thread.interrupt();
                this.con = new SQLException("Login timed out");
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A SQLException outcome is thrown and a Connection is returned. Any other exception is
        // only recorded, and only when the Oracle driver is in use. Every other case returns null.
        if (this.con != null) {
            if (this.con instanceof SQLException) {
                throw ((SQLException) this.con);
            }
            if (this.con instanceof Connection) {
                return (Connection) this.con;
            }
            if (driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1 && this.con instanceof Exception) {
                this.exception = (Exception) con;
            }
            return null;
        }
        return null;
    }

    /**
     * Adds one thing to connect: if connect returned null and exception holds a value, that
     * exception is thrown instead of returning null.
     */
    public Connection connectWithException(Properties connectProp) throws SQLException, Exception {
        Connection conn = null;
        try {
            conn = connect(connectProp);
        } catch (SQLException exception) {
            throw exception;
        } catch (Exception e) {
            throw e;
        }
        if (conn == null && this.exception != null) {
            throw this.exception;
        }
        return conn;
    }

    /**
     * Runs one connection attempt, reading the outer instance's fields and writing its outcome
     * back to con.
     */
    class dbSoketThread extends Thread {
        public void run() {
            Driver d = null;
            try {
                // A load failure becomes the result as an SQLException, so the caller sees its cause.
                d = (Driver) Class.forName(DBSocketConnection.this.driverName).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                DBSocketConnection.this.con = new SQLException(e.toString(), e);
                return;
            }

            Properties p1 = new Properties();
            // A null user name, or the literal text "NULL" in any case, is sent as an empty
            // string. The password follows the same rule.
            if ((DBSocketConnection.this.userName != null) && (!DBSocketConnection.this.userName.equalsIgnoreCase("NULL"))) {
                p1.put("user", DBSocketConnection.this.userName);
            } else {
                p1.put("user", "");
            }
            if ((DBSocketConnection.this.passWord != null) && (!DBSocketConnection.this.passWord.equalsIgnoreCase("NULL"))) {
                p1.put("password", DBSocketConnection.this.passWord);
            } else {
                p1.put("password", "");
            }
            if (DBSocketConnection.this.servername != null) {
                p1.put("servername", DBSocketConnection.this.servername);
            }

            // The property set is chosen by a substring of the driver class name, and only the
            // first matching branch applies. The sybase check further down is separate and can add
            // to any branch.
            if (DBSocketConnection.this.driverName.indexOf("postgresql") != -1) {
                // These values are plain multiples of socketTimeOut with no ×1000, for example 20
                // and 50 when socketTimeOut is 5.
                p1.put("loginTimeout", Integer.toString(4 * Constants.socketTimeOut));
                p1.put("connectTimeout", Integer.toString(10 * Constants.socketTimeOut));
                p1.put("socketTimeout", Integer.toString(10 * Constants.socketTimeOut));
                p1.put("ApplicationName", "ApplicationsManager");
            } else if (DBSocketConnection.this.driverName.indexOf("net.sourceforge.jtds.jdbc.Driver") != -1) {
                p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
                p1.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut));
                p1.put("appName", "ApplicationsManager");
                // Kerberos is turned on either by the "kerberos" property or by the URL. The
                // helper removes "user" before useKerberos is set.
                if ("true".equalsIgnoreCase(mssqlKerberosAuth) || DBSocketConnection.this.urlName.indexOf("useKerberos=true") != -1) {
                    p1 = configureKerberosParametersForMSSQL(p1);
                    p1.put("useKerberos", "true");
                }
                if (DBSocketConnection.this.urlName.indexOf("domain=") != -1) {
					p1.put("useNTLMv2", "true");
				}
                // During migration, ssl=request is always sent, whatever the "ssl" setting is.
                if (!DBSocketConnection.this.migration) {
                    if ("request".equalsIgnoreCase(DBSocketConnection.this.sslEncryption)) {
                        p1.put("ssl", "request");
                    }
                } else {
                    p1.put("ssl", "request");
                }
            } else if (DBSocketConnection.this.driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver") != -1) {
                // This driver receives the user under the key "userName", so the generic "user"
                // entry is moved there.
                p1.put("userName", p1.getProperty("user"));
                p1.remove("user");
                p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
                // Unlike its login timeout, this value is in milliseconds, for example 5 × 10 ×
                // 1000 = 50000.
                p1.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut * 1000));
                p1.put("applicationName", "ApplicationsManager");
                p1.put("sendStringParametersAsUnicode", "true");
                p1.put("queryTimeout", DBUtil.getServerConfigValue("am.query.timeout"));
                if ("true".equalsIgnoreCase(mssqlKerberosAuth) || DBSocketConnection.this.urlName.indexOf("authenticationScheme=JavaKerberos") != -1) {
                    p1 = configureKerberosParametersForMSSQL(p1);
                    p1.put("integratedSecurity", "true");
                    p1.put("authenticationScheme", "JavaKerberos");
                }
				// This check runs after the Kerberos one, so a URL with both "domain=" and
				// Kerberos ends up with authenticationScheme NTLM.
				if (DBSocketConnection.this.urlName.indexOf("domain=") != -1) {
					p1.put("integratedSecurity", "true");
					p1.put("authenticationScheme", "NTLM");
				}
                // TLSv1.2 is requested only when ssl equals "request" in any case.
                if("request".equalsIgnoreCase(DBSocketConnection.this.sslEncryption)){
                    p1.put("sslProtocol" , "TLSv1.2");
                }
            } else if (DBSocketConnection.this.driverName.indexOf("com.ibm.db2.jcc.DB2Driver") != -1) {
                p1.put("connectionTimeout", String.valueOf(4 * Constants.socketTimeOut));
                p1.put("commandTimeout", String.valueOf(10 * Constants.socketTimeOut));
                // For this driver SSL needs ssl to be "true", not "request". The certificates come
                // from the product truststore rather than the caller's store properties.
                if ("true".equalsIgnoreCase(DBSocketConnection.this.sslEncryption) ) { //db2 ssl authentication
                    p1.put("sslConnection", "true");
                    p1.put("sslTrustStoreLocation", Constants.APM_TRUSTSTORE_PATH);
                    p1.put("sslTrustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
                    p1.put("sslTrustStoreType",FIPSUtil.getKeyStoreType());
                    AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for DB2 Server with url"+DBSocketConnection.this.urlName);
                }
            } else if (DBSocketConnection.this.driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1) {
                p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
                p1.put("oracle.jdbc.ReadTimeout", String.valueOf(DBSocketConnection.this.oracleSocketTimeout * 1000));
                // The type is filled in from FIPSUtil, so in practice the caller's path and
                // password decide whether the store is configured. Both are needed.
                if ((DBSocketConnection.this.trustStoreType != null)
                        && (DBSocketConnection.this.trustStorePath != null)
                        && (DBSocketConnection.this.trustStorePass != null)) {
                    p1.put("javax.net.ssl.trustStoreType", DBSocketConnection.this.trustStoreType);
                    p1.put("javax.net.ssl.trustStore", DBSocketConnection.this.trustStorePath);
                    p1.put("javax.net.ssl.trustStorePassword", DBSocketConnection.this.trustStorePass);
                }
                if ((DBSocketConnection.this.keyStoreType != null)
                        && (DBSocketConnection.this.keyStorePath != null)
                        && (DBSocketConnection.this.keyStorePass != null)) {
                    p1.put("javax.net.ssl.keyStoreType", DBSocketConnection.this.keyStoreType);
                    p1.put("javax.net.ssl.keyStore", DBSocketConnection.this.keyStorePath);
                    p1.put("javax.net.ssl.keyStorePassword", DBSocketConnection.this.keyStorePass);
                }
            } else if ((DBSocketConnection.this.driverName.indexOf("org.gjt.mm.mysql.Driver") != -1)
                    || (DBSocketConnection.this.driverName.indexOf("org.mariadb.jdbc.Driver") != -1)) {
                // Both values are in milliseconds, for example 20000 when socketTimeOut is 5.
                p1.put("connectTimeout", String.valueOf(4 * Constants.socketTimeOut * 1000));
                p1.put("socketTimeout", String.valueOf(4 * Constants.socketTimeOut * 1000));
                if ("true".equalsIgnoreCase(DBSocketConnection.this.sslEncryption)) {
                    p1.put("verifyServerCertificate", "true");
                    p1.put("requireSSL", "true");
                    p1.put("sslMode", "VERIFY_CA");
                   	// The store settings are added only for the MySQL driver, and the client and
                   	// trust entries both point to the same truststore file.
                   	if (DBSocketConnection.this.driverName.indexOf("org.gjt.mm.mysql.Driver") != -1) {
                   		p1.put("useSSL", "true");
                   		p1.put("trustCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH);
                   		p1.put("trustCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
                   		p1.put("clientCertificateKeyStoreUrl", "file:"+Constants.APM_TRUSTSTORE_PATH);
                   		p1.put("clientCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
                   	}
                    AMLog.info("[DBSocketConnection.java : connect] - Force authentication for MySQL Server with url"+DBSocketConnection.this.urlName);
                } else {
                    p1.put("useSSL", "false");
                    AMLog.info("[DBSocketConnection.java : connect] - non-SSL authentication for MySQL Server with url"+DBSocketConnection.this.urlName);
                }
            } else if (DBSocketConnection.this.driverName.indexOf("DriverSapDB") != -1) {
                // Milliseconds, for example 20000 when socketTimeOut is 5.
                p1.put("connectiontimeout", String.valueOf(4 * Constants.socketTimeOut * 1000));
                p1.put("timeout", String.valueOf(DBSocketConnection.this.sessionTimeout * 60));
            } else if (DBSocketConnection.this.driverName.indexOf("com.sap.db.jdbc.Driver") != -1) {
                p1.put("connectTimeout", String.valueOf(DBSocketConnection.this.connectTimeoutHANA * 1000));
            }
            // Sybase drivers always get password encryption with the BouncyCastle provider, on top
            // of whatever the branch above set.
            if (DBSocketConnection.this.driverName.indexOf("sybase") != -1) {
                p1.setProperty("ENCRYPT_PASSWORD", "true");
                p1.setProperty("JCE_PROVIDER_CLASS", "org.bouncycastle.jce.provider.BouncyCastleProvider");
            }
            Object result;
            try {
                // Driver.connect returns null when the driver does not accept the URL. That null
                // is stored, so connect returns null without an exception.
                result = d.connect(DBSocketConnection.this.urlName, p1);
            } catch (Exception e) {
                result = e;
            }
            // A connection that comes after the caller stopped waiting is closed, not kept.
            synchronized (DBSocketConnection.this) {
                if (!abandoned) {
                    DBSocketConnection.this.con = result;
                } else if (result instanceof Connection) {
                    try {
                        ((Connection) result).close();
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    /**
     * Removes "user" and a blank password so that Kerberos credentials are used instead. It sets
     * process-wide system properties, so every later Kerberos login in the JVM sees them. The
     * object passed in is changed and returned.
     */
    public Properties configureKerberosParametersForMSSQL(Properties p1) {
        p1.remove("user");
        if (p1.getProperty("password") != null && p1.getProperty("password").trim().isEmpty()) {
            p1.remove("password");
        }
        String home = System.getProperty("user.dir");
        String filePath = home + File.separator + "conf" + File.separator + "KerberosConfigurations" + File.separator + "MSSQL";
        // Looks for krb5.ini on Windows and krb5.conf elsewhere, under
        // conf/KerberosConfigurations/MSSQL in the working directory. The config property is set
        // only when that file exists.
        boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");

        if (iswindows) {
            if (new File(filePath + File.separator + "krb5.ini").exists()) {
                System.setProperty("java.security.krb5.conf", filePath + File.separator + "krb5.ini");
            }
        } else {
            if (new File(filePath + File.separator + "krb5.conf").exists()) {
                System.setProperty("java.security.krb5.conf", filePath + File.separator + "krb5.conf");
            }
        }
        // Set on every call, so GSS can obtain credentials without a JAAS Subject already being in
        // place.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

        return p1;
    }
}
