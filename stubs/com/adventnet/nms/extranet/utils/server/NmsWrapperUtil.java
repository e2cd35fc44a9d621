// Stand-in for the vendor framework's module helpers: the server's topology API and severity
// table, and whether front and back end run apart (they never do in this server).
package com.adventnet.nms.extranet.utils.server;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class NmsWrapperUtil
{
    public static TopoAPI getTopoAPI()
    {
        return (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    public static SeverityInfo getSeverityInfo()
    {
        return SeverityInfo.getInstance();
    }

    /**
     * @return the severity of the entity's alert, clear when it has none
     */
    public static int getSeverityForEntity(String entity)
    {
        try
        {
            java.sql.PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("select SEVERITY from Alert where ENTITY=?");
            try
            {
                ps.setString(1, entity);
                java.sql.ResultSet rs = ps.executeQuery();
                try
                {
                    if (rs.next())
                    {
                        return rs.getInt(1);
                    }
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
        catch (Exception e)
        {
            // no alert can be read: taken as clear
        }
        return SeverityInfo.getInstance().getClear();
    }

    /**
     * @return false: the front end runs in the back end's process
     */
    public static boolean isDistributed()
    {
        return false;
    }
}
