// Stand-in for the vendor framework's database creation tool: parses JDBC URLs and creates the
// database a URL names on its server.
package jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

public class CreateWebNmsDB
{
    /**
     * Set by the start when it started a bundled database server itself.
     */
    public static boolean isDemonstarted = false;

    public CreateWebNmsDB()
    {
    }

    /**
     * Arguments: NMS_HOME dir, URL jdbcUrl, CREATE_DB true, and optionally USER name and
     * PASSWORD secret (default: those of NMS_HOME/conf/database_params.conf). With CREATE_DB
     * true the database of the URL is created when it does not exist.
     */
    public static void main(String[] args)
    {
        String home = null;
        String url = null;
        String user = null;
        String password = null;
        boolean create = false;
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if (args[i].equals("NMS_HOME"))
            {
                home = args[i + 1];
            }
            else if (args[i].equals("URL"))
            {
                url = args[i + 1];
            }
            else if (args[i].equals("CREATE_DB"))
            {
                create = "true".equalsIgnoreCase(args[i + 1]);
            }
            else if (args[i].equals("USER"))
            {
                user = args[i + 1];
            }
            else if (args[i].equals("PASSWORD"))
            {
                password = args[i + 1];
            }
        }
        if (!create || url == null)
        {
            return;
        }
        String driver = null;
        if (home != null)
        {
            try
            {
                com.adventnet.nms.util.DBParamsParser params = com.adventnet.nms.util.DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
                if (user == null)
                {
                    user = params.getUserName();
                }
                if (password == null)
                {
                    password = params.getPassword();
                }
                driver = params.getDriverName();
            }
            catch (Exception e)
            {
                System.err.println("CreateWebNmsDB : could not read database_params.conf : " + e.getMessage());
            }
        }
        try
        {
            new CreateWebNmsDB().createDatabase(url, user, password, driver);
        }
        catch (SQLException e)
        {
            System.err.println("CreateWebNmsDB : could not create the database of " + url + " : " + e.getMessage());
        }
    }

    /**
     * Splits a JDBC URL: HOST (as written, e.g. "host\instance" for SQL Server), PORT, DBNAME
     * and each option "name=value" of the URL under its own name.
     * @return the parts, empty for null
     */
    public Properties parseURL(String url)
    {
        Properties p = new Properties();
        if (url == null)
        {
            return p;
        }
        int start = url.indexOf("//");
        if (start == -1)
        {
            return p;
        }
        start += 2;
        int end = start;
        while (end < url.length() && "/;?".indexOf(url.charAt(end)) == -1)
        {
            end++;
        }
        String authority = url.substring(start, end);
        String host = authority;
        int colon = authority.lastIndexOf(':');
        int bracket = authority.lastIndexOf(']');
        if (colon != -1 && colon > bracket)
        {
            host = authority.substring(0, colon);
            p.setProperty("PORT", authority.substring(colon + 1));
        }
        if (host.length() > 0)
        {
            p.setProperty("HOST", host);
        }
        String rest = url.substring(end);
        if (rest.startsWith("/"))
        {
            int stop = 1;
            while (stop < rest.length() && ";?".indexOf(rest.charAt(stop)) == -1)
            {
                stop++;
            }
            String db = rest.substring(1, stop);
            if (db.length() > 0)
            {
                p.setProperty("DBNAME", db);
            }
            rest = rest.substring(stop);
        }
        StringTokenizer st = new StringTokenizer(rest, ";?&");
        while (st.hasMoreTokens())
        {
            String option = st.nextToken();
            int eq = option.indexOf('=');
            if (eq > 0)
            {
                p.setProperty(option.substring(0, eq).trim(), option.substring(eq + 1).trim());
            }
        }
        return p;
    }

    /**
     * Creates the database named in the URL on its server, when it is not there. The database
     * name must be a plain name (letters, digits, '_').
     */
    public void createDatabase(String url, String user, String password, String driver) throws SQLException
    {
        Properties parts = parseURL(url);
        String dbName = parts.getProperty("DBNAME", parts.getProperty("databaseName"));
        if (dbName == null)
        {
            throw new SQLException("The URL " + url + " names no database");
        }
        if (!dbName.matches("[A-Za-z0-9_]+"))
        {
            throw new SQLException("The database name " + dbName + " is not a plain name");
        }
        if (driver != null)
        {
            try
            {
                Class.forName(driver);
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("JDBC driver " + driver + " not found");
            }
        }
        String serverUrl = serverURL(url, dbName);
        Properties props = new Properties();
        if (user != null)
        {
            props.put("user", user);
        }
        if (password != null)
        {
            props.put("password", password);
        }
        Connection con = DriverManager.getConnection(serverUrl, props);
        try
        {
            if (databaseExists(con, url, dbName))
            {
                return;
            }
            Statement st = con.createStatement();
            try
            {
                st.executeUpdate("CREATE DATABASE " + dbName);
                System.out.println("CreateWebNmsDB : created the database " + dbName);
            }
            finally
            {
                st.close();
            }
        }
        finally
        {
            con.close();
        }
    }

    private static boolean databaseExists(Connection con, String url, String dbName) throws SQLException
    {
        String sql;
        if (url.startsWith("jdbc:postgresql:"))
        {
            sql = "select 1 from pg_database where datname = ?";
        }
        else if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:"))
        {
            sql = "select 1 from information_schema.schemata where schema_name = ?";
        }
        else
        {
            sql = "select 1 from sys.databases where name = ?";
        }
        java.sql.PreparedStatement ps = con.prepareStatement(sql);
        try
        {
            ps.setString(1, dbName);
            java.sql.ResultSet rs = ps.executeQuery();
            try
            {
                return rs.next();
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * @return the URL of the server's own database: "postgres" for PostgreSQL, none for MySQL,
     * "master" for SQL Server
     */
    private static String serverURL(String url, String dbName)
    {
        if (url.startsWith("jdbc:postgresql:"))
        {
            return url.replaceFirst("/" + dbName + "(?=([?;]|$))", "/postgres");
        }
        if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:"))
        {
            return url.replaceFirst("/" + dbName + "(?=([?;]|$))", "/");
        }
        if (url.indexOf("databaseName=") != -1)
        {
            return url.replaceFirst("databaseName=" + dbName, "databaseName=master");
        }
        return url.replaceFirst("/" + dbName + "(?=([?;]|$))", "/master");
    }

    /**
     * Stops the database server the start brought up itself. This stand-in starts none, so
     * there is nothing to stop; a bundled server is left to its own scripts.
     */
    public static void stopMysqld()
    {
        if (isDemonstarted)
        {
            System.out.println("CreateWebNmsDB : the bundled database server was started by its scripts and is stopped by them");
        }
    }
}
