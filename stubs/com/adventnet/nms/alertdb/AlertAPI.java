// Stand-in for the vendor framework's alert module (API name "AlertAPI"): the alert listeners
// and operations on the alerts of the Alert table. An alert checked out is held for the caller
// until it is unlocked or deleted.
package com.adventnet.nms.alertdb;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AlertAPI
{
    private final Vector listeners = new Vector();
    private final Vector checkedOut = new Vector();

    public AlertAPI()
    {
    }

    public boolean addAlertListener(AlertListener listener)
    {
        if (listener == null)
        {
            return false;
        }
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
        return true;
    }

    /**
     * @return the registered listeners
     */
    public Vector getAlertListeners()
    {
        return (Vector) listeners.clone();
    }

    /**
     * @return the alert of the entity, held for the caller, or null when there is none or it is
     * held already
     */
    public Alert checkOutIfAvailable(String entity) throws NmsStorageException
    {
        if (entity == null)
        {
            return null;
        }
        synchronized (checkedOut)
        {
            if (checkedOut.contains(entity))
            {
                return null;
            }
            Alert alert = readAlert(entity);
            if (alert != null)
            {
                checkedOut.addElement(entity);
            }
            return alert;
        }
    }

    /**
     * Releases an alert checked out.
     */
    public void unlock(Alert alert)
    {
        if (alert != null)
        {
            checkedOut.removeElement(alert.getEntity());
        }
    }

    /**
     * Deletes the alert of the entity.
     * @param release whether to release it when it was checked out
     */
    public void deleteAlert(Alert alert, boolean release) throws NmsStorageException
    {
        if (alert == null)
        {
            return;
        }
        update("delete from Alert where ENTITY=?", null, alert.getEntity(), false);
        if (release)
        {
            unlock(alert);
        }
    }

    /**
     * Clears who has picked up the alert.
     */
    public void unPickAlert(Alert alert, String who, boolean release) throws NmsStorageException
    {
        if (alert == null)
        {
            return;
        }
        update("update Alert set WHO=? where ENTITY=?", null, alert.getEntity(), true);
        alert.setWho(null);
        if (release)
        {
            unlock(alert);
        }
    }

    private static void update(String sql, String first, String entity, boolean twoParams) throws NmsStorageException
    {
        try
        {
            Connection con = NmsUtil.relapi.getConnection();
            PreparedStatement ps = con.prepareStatement(sql);
            try
            {
                if (twoParams)
                {
                    ps.setString(1, first);
                    ps.setString(2, entity);
                }
                else
                {
                    ps.setString(1, entity);
                }
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    private static Alert readAlert(String entity) throws NmsStorageException
    {
        try
        {
            Connection con = NmsUtil.relapi.getConnection();
            PreparedStatement ps = con.prepareStatement("select ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,OWNERNAME,WHO,WEBNMS from Alert where ENTITY=?");
            try
            {
                ps.setString(1, entity);
                ResultSet rs = ps.executeQuery();
                try
                {
                    if (!rs.next())
                    {
                        return null;
                    }
                    Alert a = new Alert();
                    a.setId(rs.getInt(1));
                    a.setGroupName(rs.getString(2));
                    a.setCategory(rs.getString(3));
                    a.setSeverity(rs.getInt(4));
                    a.setPreviousSeverity(rs.getInt(5));
                    a.setEntity(rs.getString(6));
                    a.setCreateTime(rs.getLong(7));
                    a.setModTime(rs.getLong(8));
                    a.setMessage(rs.getString(9));
                    a.setSource(rs.getString(10));
                    a.setOwnerName(rs.getString(11));
                    a.setWho(rs.getString(12));
                    a.setWebNMS(rs.getString(13));
                    return a;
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
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }
}
