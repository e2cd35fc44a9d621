// Stand-in for the vendor framework's schema tool: creates the tables of conf/DatabaseSchema.conf
// that the database of conf/database_params.conf does not have yet.
package jdbc;

import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class CreateSchema
{
    private Connection connection = null;

    public CreateSchema()
    {
    }

    /**
     * Arguments: NMS_HOME rootDir.
     */
    public static void main(String[] args)
    {
        CreateSchema schema = new CreateSchema();
        schema.init(args);
        schema.closeAllConnections();
    }

    /**
     * Creates the missing tables, with their indexes, in the order of DatabaseSchema.conf. A
     * database that does not exist yet is created first; on PostgreSQL the pgcrypto extension is
     * then created (if missing) before the tables. When none of the schema's tables
     * existed before, the start counts as a fresh start (NmsUtil.isFreshStart).
     */
    public void init(String[] args)
    {
        String root = com.adventnet.nms.util.PureUtils.rootDir;
        for (int i = 0; args != null && i + 1 < args.length; i += 2)
        {
            if ("NMS_HOME".equals(args[i]))
            {
                root = args[i + 1];
            }
        }
        if (!root.endsWith("/") && !root.endsWith(File.separator))
        {
            root = root + File.separator;
        }
        DBParamsParser params;
        try
        {
            params = DBParamsParser.getLatestInstance(new File(root + "conf" + File.separator + "database_params.conf"));
            RelationalUtil.readSchema(root);
        }
        catch (Exception e)
        {
            System.err.println("CreateSchema : could not read the database settings of " + root + "conf : " + e);
            return;
        }
        try
        {
            connection = connect(params);
        }
        catch (SQLException e)
        {
            System.err.println("CreateSchema : could not connect to " + params.getURL() + " : " + e.getMessage());
            return;
        }
        if (params.getURL() != null && params.getURL().startsWith("jdbc:postgresql:"))
        {
            // The encode/decode forms of DBQueryUtil use pgcrypto (pgp_sym_encrypt/pgp_sym_decrypt).
            try
            {
                execute("CREATE EXTENSION IF NOT EXISTS pgcrypto");
            }
            catch (SQLException e)
            {
                System.err.println("CreateSchema : extension pgcrypto not created : " + e.getMessage());
            }
        }
        Vector tables = RelationalUtil.getTableNames();
        int existing = 0;
        int created = 0;
        for (int i = 0; i < tables.size(); i++)
        {
            String table = (String) tables.elementAt(i);
            try
            {
                if (tableExists(table))
                {
                    existing++;
                    continue;
                }
                execute(RelationalUtil.getCreateStatement(table));
                Vector indexes = RelationalUtil.getIndexStatements(table);
                for (int j = 0; j < indexes.size(); j++)
                {
                    try
                    {
                        execute((String) indexes.elementAt(j));
                    }
                    catch (SQLException e)
                    {
                        System.err.println("CreateSchema : index of " + table + " not created : " + e.getMessage());
                    }
                }
                created++;
            }
            catch (SQLException e)
            {
                System.err.println("CreateSchema : table " + table + " not created : " + e.getMessage());
            }
        }
        if (created > 0)
        {
            System.out.println("CreateSchema : created " + created + " of " + tables.size() + " tables");
        }
        if (existing == 0 && created > 0)
        {
            NmsUtil.setFreshStart(true);
        }
    }

    private Connection connect(DBParamsParser params) throws SQLException
    {
        String driver = params.getDriverName();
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
        Properties props = new Properties();
        if (params.getUserName() != null)
        {
            props.put("user", params.getUserName());
        }
        String password = params.getPassword();
        if (password != null)
        {
            props.put("password", password);
        }
        try
        {
            return DriverManager.getConnection(params.getURL(), props);
        }
        catch (SQLException e)
        {
            if (!isMissingDatabase(e))
            {
                throw e;
            }
            new CreateWebNmsDB().createDatabase(params.getURL(), params.getUserName(), password, driver);
            return DriverManager.getConnection(params.getURL(), props);
        }
    }

    /**
     * PostgreSQL 3D000, MySQL 1049, SQL Server 4060: the database of the URL is not there.
     */
    private static boolean isMissingDatabase(SQLException e)
    {
        return "3D000".equals(e.getSQLState()) || e.getErrorCode() == 1049 || e.getErrorCode() == 4060;
    }

    private boolean tableExists(String table) throws SQLException
    {
        DatabaseMetaData md = connection.getMetaData();
        String[] names = {table, table.toLowerCase(), table.toUpperCase()};
        for (int i = 0; i < names.length; i++)
        {
            ResultSet rs = md.getTables(connection.getCatalog(), null, names[i], new String[] {"TABLE"});
            try
            {
                if (rs.next())
                {
                    return true;
                }
            }
            finally
            {
                rs.close();
            }
        }
        return false;
    }

    private void execute(String sql) throws SQLException
    {
        Statement st = connection.createStatement();
        try
        {
            st.execute(sql);
        }
        finally
        {
            st.close();
        }
    }

    /**
     * Closes the connection opened by init.
     */
    public void closeAllConnections()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (SQLException e)
            {
            }
            connection = null;
        }
    }
}
