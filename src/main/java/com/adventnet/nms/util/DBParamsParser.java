package com.adventnet.nms.util;

import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.security.authorization.Coding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads database_params.conf. Lines starting with '#' are comments. The connection lines are
 * "name value [modules]", the value being the second blank-separated token:
 * <pre>
 * drivername org.postgresql.Driver
 * url jdbc:postgresql://localhost:5432/amdb AppModules
 * username amuser AppModules
 * password secret AppModules            (or: encryptedpassword &lt;AES text&gt; AppModules)
 * su_username=postgres                  su_password=... (or su_encryptedpassword=...)
 * ro_username=rouser                    ro_password=... (or ro_encryptedpassword=...)
 * databasename pgsql
 * </pre>
 * An "encryptedpassword" / "ro_encryptedpassword" value is AES text under the AMCryptKey of
 * &lt;home&gt;/conf/DB_Crypt.properties; an "su_encryptedpassword" value is Coding-encoded. Several
 * url lines may name different modules; getURLTable gives them all, getURL the first.
 */
public class DBParamsParser
{
    private static Hashtable instances = new Hashtable();

    private File file = null;
    private String url = null;
    private String userName = null;
    private String password = null;
    private String encryptedPassword = null;
    private String driverName = null;
    private String databaseName = null;
    private String suUserName = null;
    private String suPassword = null;
    private String suEncryptedPassword = null;
    private String roUserName = null;
    private String roPassword = null;
    private String roEncryptedPassword = null;
    private Hashtable urlTable = new Hashtable();

    public DBParamsParser()
    {
    }

    /**
     * @return the parsed contents of the file, read once and then kept
     */
    public static DBParamsParser getInstance(File file) throws IOException
    {
        String key = file.getCanonicalPath();
        DBParamsParser parser = (DBParamsParser) instances.get(key);
        if (parser == null)
        {
            parser = getLatestInstance(file);
        }
        return parser;
    }

    /**
     * Reads the file again and keeps the new contents for later getInstance calls.
     */
    public static DBParamsParser getLatestInstance(File file) throws IOException
    {
        DBParamsParser parser = new DBParamsParser();
        parser.parse(file);
        instances.put(file.getCanonicalPath(), parser);
        return parser;
    }

    private void parse(File f) throws IOException
    {
        this.file = f;
        BufferedReader br = new BufferedReader(new FileReader(f));
        try
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().indexOf(' ') == -1 && line.substring(0, eq).trim().indexOf('\t') == -1)
                {
                    // name=value line
                    String name = line.substring(0, eq).trim();
                    String value = line.substring(eq + 1).trim();
                    setKeyValue(name, value, null);
                    continue;
                }
                StringTokenizer st = new StringTokenizer(line);
                String name = st.nextToken();
                String value = st.hasMoreTokens() ? st.nextToken() : "";
                String module = st.hasMoreTokens() ? st.nextToken() : null;
                setKeyValue(name, value, module);
            }
        }
        finally
        {
            br.close();
        }
    }

    private void setKeyValue(String name, String value, String module)
    {
        String key = name.toLowerCase();
        if (key.equals("url"))
        {
            if (url == null)
            {
                url = value;
            }
            String tableKey = (module != null) ? module : "url" + urlTable.size();
            if (!urlTable.containsKey(tableKey))
            {
                urlTable.put(tableKey, value);
            }
        }
        else if (key.equals("username"))
        {
            if (userName == null) userName = value;
        }
        else if (key.equals("password"))
        {
            if (password == null) password = value;
        }
        else if (key.equals("encryptedpassword"))
        {
            if (encryptedPassword == null) encryptedPassword = value;
        }
        else if (key.equals("drivername"))
        {
            driverName = value;
        }
        else if (key.equals("databasename"))
        {
            databaseName = value;
        }
        else if (key.equals("su_username"))
        {
            suUserName = value;
        }
        else if (key.equals("su_password"))
        {
            suPassword = value;
        }
        else if (key.equals("su_encryptedpassword"))
        {
            suEncryptedPassword = value;
        }
        else if (key.equals("ro_username"))
        {
            roUserName = value;
        }
        else if (key.equals("ro_password"))
        {
            roPassword = value;
        }
        else if (key.equals("ro_encryptedpassword"))
        {
            roEncryptedPassword = value;
        }
    }

    public String getURL()
    {
        return url;
    }

    /**
     * @return the url of each url line, keyed by the module the line names
     */
    public Hashtable getURLTable()
    {
        return urlTable;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * @return the plain password, decrypting an encryptedpassword value
     */
    public String getPassword()
    {
        if (password != null)
        {
            return password;
        }
        if (encryptedPassword != null)
        {
            return decryptWithCryptKey(encryptedPassword);
        }
        return null;
    }

    public String getDriverName()
    {
        return driverName;
    }

    /**
     * @return the user name for each module of getURLTable (this file gives one for all)
     */
    public Hashtable getUserNameTable()
    {
        return perModule(getUserName());
    }

    /**
     * @return the password for each module of getURLTable (this file gives one for all)
     */
    public Hashtable getPasswordTable()
    {
        return perModule(getPassword());
    }

    /**
     * @return the driver class for each module of getURLTable (this file gives one for all)
     */
    public Hashtable getDriverNameTable()
    {
        return perModule(getDriverName());
    }

    private Hashtable perModule(String value)
    {
        Hashtable table = new Hashtable();
        if (value != null)
        {
            for (java.util.Enumeration keys = urlTable.keys(); keys.hasMoreElements();)
            {
                table.put(keys.nextElement(), value);
            }
        }
        return table;
    }

    /**
     * @return the database kind: pgsql, mssql, mysql ...
     */
    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getSUUserName()
    {
        return suUserName;
    }

    public String getSUPassword()
    {
        if (suPassword != null)
        {
            return suPassword;
        }
        if (suEncryptedPassword != null)
        {
            try
            {
                return Coding.convertFromBase(suEncryptedPassword);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getROUserName()
    {
        return roUserName;
    }

    public String getROPassword()
    {
        if (roPassword != null)
        {
            return roPassword;
        }
        if (roEncryptedPassword != null)
        {
            return decryptWithCryptKey(roEncryptedPassword);
        }
        return null;
    }

    /**
     * The conf format has no setting for updating the database user, so this is false.
     */
    public boolean isUpdateDBUser()
    {
        return false;
    }

    /**
     * Replaces the host of every url (the part after "//" up to the port, path or options),
     * e.g. to retry with 127.0.0.1 instead of localhost.
     */
    public void setHostName(String hostName)
    {
        if (hostName == null)
        {
            return;
        }
        url = replaceHost(url, hostName);
        Hashtable table = new Hashtable();
        java.util.Enumeration keys = urlTable.keys();
        while (keys.hasMoreElements())
        {
            Object k = keys.nextElement();
            table.put(k, replaceHost((String) urlTable.get(k), hostName));
        }
        urlTable = table;
    }

    private static String replaceHost(String jdbcUrl, String hostName)
    {
        if (jdbcUrl == null)
        {
            return null;
        }
        int start = jdbcUrl.indexOf("//");
        if (start == -1)
        {
            return jdbcUrl;
        }
        start += 2;
        int end = start;
        while (end < jdbcUrl.length() && ":/;\\?".indexOf(jdbcUrl.charAt(end)) == -1)
        {
            end++;
        }
        return jdbcUrl.substring(0, start) + hostName + jdbcUrl.substring(end);
    }

    /**
     * Decrypts AES text with the AMCryptKey of DB_Crypt.properties in the conf directory of the
     * home (webnms.rootdir/../conf, else two levels above this file).
     */
    private String decryptWithCryptKey(String encrypted)
    {
        try
        {
            File cryptFile;
            String rootDir = System.getProperty("webnms.rootdir");
            if (rootDir != null)
            {
                cryptFile = new File(rootDir + File.separator + ".." + File.separator + "conf" + File.separator + "DB_Crypt.properties");
            }
            else
            {
                File home = file.getAbsoluteFile().getParentFile().getParentFile().getParentFile();
                cryptFile = new File(home, "conf" + File.separator + "DB_Crypt.properties");
            }
            Properties cryptProps = new Properties();
            FileInputStream fis = new FileInputStream(cryptFile);
            try
            {
                cryptProps.load(fis);
            }
            finally
            {
                fis.close();
            }
            String key = cryptProps.getProperty("AMCryptKey");
            if (key == null)
            {
                System.err.println("DBParamsParser : no AMCryptKey in " + cryptFile);
                return null;
            }
            return AMEncryption.decrypt_AES_CBC_withKey(AMEncryption.BASE16_DECODE(key.trim()), encrypted);
        }
        catch (Exception e)
        {
            System.err.println("DBParamsParser : could not decrypt the database password : " + e);
            return null;
        }
    }
}
