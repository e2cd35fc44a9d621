// Stand-in for the vendor framework's schema tool: drops the tables of conf/DatabaseSchema.conf
// from the database of conf/database_params.conf, so that the next start creates them, with
// their default data, anew.
package jdbc;

import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class DropSchema
{
    /**
     * Arguments: MODE mode (the mode is reported), optionally NMS_HOME rootDir (the current
     * folder when not given).
     * @return the number of tables dropped
     */
    public int doreinitialize(String[] args) throws Exception
    {
        String root = "." + File.separator;
        String mode = null;
        for (int i = 0; args != null && i + 1 < args.length; i += 2)
        {
            if ("NMS_HOME".equals(args[i]))
            {
                root = args[i + 1].endsWith(File.separator) ? args[i + 1] : args[i + 1] + File.separator;
            }
            else if ("MODE".equals(args[i]))
            {
                mode = args[i + 1];
            }
        }
        DBParamsParser params = DBParamsParser.getLatestInstance(new File(root + "conf" + File.separator + "database_params.conf"));
        RelationalUtil.readSchema(root);
        Properties props = new Properties();
        if (params.getUserName() != null)
        {
            props.put("user", params.getUserName());
        }
        if (params.getPassword() != null)
        {
            props.put("password", params.getPassword());
        }
        Vector tables = RelationalUtil.getTableNames();
        int dropped = 0;
        try (Connection con = DriverManager.getConnection(params.getURL(), props); Statement st = con.createStatement())
        {
            for (int i = tables.size() - 1; i >= 0; i--)
            {
                String table = (String) tables.elementAt(i);
                try
                {
                    st.execute("drop table if exists " + table);
                    dropped++;
                }
                catch (SQLException e)
                {
                    System.err.println("DropSchema : table " + table + " not dropped : " + e.getMessage());
                }
            }
        }
        System.out.println("DropSchema : " + (mode == null ? "" : mode + " : ") + "dropped " + dropped + " of " + tables.size() + " tables");
        return dropped;
    }
}
