// Stand-in for the vendor web client's alarm operations: picking up an alarm for a user and
// releasing it, on the Alert table.
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AlarmOperationsUtility
{
    private static AlarmOperationsUtility instance = null;

    private AlarmOperationsUtility()
    {
    }

    public static synchronized AlarmOperationsUtility getInstance()
    {
        if (instance == null)
        {
            instance = new AlarmOperationsUtility();
        }
        return instance;
    }

    /**
     * Records the user as the one who picked up the alarm of the entity.
     */
    public void pickTheAlert(String who, String entity)
    {
        setWho(who, entity);
    }

    /**
     * Clears who picked up the alarm of the entity.
     */
    public void unPickTheAlert(String who, String entity)
    {
        setWho(null, entity);
    }

    private static void setWho(String who, String entity)
    {
        try
        {
            Connection con = NmsUtil.relapi.getConnection();
            PreparedStatement ps = con.prepareStatement("update Alert set WHO=? where ENTITY=?");
            try
            {
                ps.setString(1, who);
                ps.setString(2, entity);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            NmsLogMgr.ALERTERR.fail("Could not change who picked up the alert of " + entity, e);
        }
    }
}
