/*
 * Reads and writes the mode-specific row of an SMS action, keyed by the same ID as its
 * AM_ACTIONPROFILE row. The three getters and six writers share read and write, which bind the ID
 * and translate each failure into an ActionException. getSMSActionDetails first lists the SMS
 * profiles, then calls the getter that matches each profile's type, and keeps only the profiles
 * that have a row in their mode's table.
 */
package com.me.apm.actions.sms.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.actions.sms.model.SMSActionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the SMS actions, which share their ID with AM_ACTIONPROFILE: AM_SMSACTION (through a
 * mail server), AM_SMSGATEWAYACTION (through an SMS gateway), AM_SMSMODEMACTION (through a modem).
 */
public class SMSActionDAO {

    public SMSActionDTO getSMSEmailModeActionDetails(Long actionID) throws ActionException {
        // The mode constant is stored on the result, and read uses it to decide which columns to
        // fetch.
        return read("select FROMADDRESS, TOADDRESS, MESSAGE, APPENDMESSAGE from AM_SMSACTION where ID=?", actionID, ActionsConstants.EMAIL_BASED_SMS_ACTION_MODE); //No I18N
    }

    public SMSActionDTO getSMSGateWayActionDetails(Long actionID) throws ActionException {
        return read("select MOBILENO, PROVIDER, MESSAGE, APPENDMESSAGE from AM_SMSGATEWAYACTION where ID=?", actionID, ActionsConstants.SMS_GATEWAY_ACTION_MODE); //No I18N
    }

    public SMSActionDTO getSMSModemActionDetails(Long actionID) throws ActionException {
        return read("select MOBILENO, MESSAGE, APPENDMESSAGE from AM_SMSMODEMACTION where ID=?", actionID, ActionsConstants.SMS_MODEM_ACTION_MODE); //No I18N
    }

    public void addSMSEmailModeActionEntry(SMSActionDTO action) throws ActionException {
        // The SQL must list MESSAGE, APPENDMESSAGE and ID last, in that order, because write binds
        // them after the given values.
        write("insert into AM_SMSACTION (FROMADDRESS, TOADDRESS, MESSAGE, APPENDMESSAGE, ID) values (?,?,?,?,?)", action, //No I18N
                ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR, action.getFromEmail(), action.getToEmail());
    }

    public void addSMSGateWayActionEntry(SMSActionDTO action) throws ActionException {
        write("insert into AM_SMSGATEWAYACTION (MOBILENO, PROVIDER, MESSAGE, APPENDMESSAGE, ID) values (?,?,?,?,?)", action, //No I18N
                ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR, action.getMobileNo(), action.getProvider());
    }

    public void addSMSModemActionEntry(SMSActionDTO action) throws ActionException {
        // With one value, MOBILENO takes index 1, MESSAGE 2, APPENDMESSAGE 3 and ID 4.
        write("insert into AM_SMSMODEMACTION (MOBILENO, MESSAGE, APPENDMESSAGE, ID) values (?,?,?,?)", action, //No I18N
                ActionsErrorCodesImpl.ACTION_PROFILE_INSERT_DB_ERROR, action.getMobileNo());
    }

    public void updateSMSEmailModeActionEntry(SMSActionDTO action) throws ActionException {
        // In the updates, ID sits in the WHERE clause so that it is still the last placeholder.
        write("update AM_SMSACTION set FROMADDRESS=?, TOADDRESS=?, MESSAGE=?, APPENDMESSAGE=? where ID=?", action, //No I18N
                ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR, action.getFromEmail(), action.getToEmail());
    }

    public void updateSMSGateWayActionEntry(SMSActionDTO action) throws ActionException {
        write("update AM_SMSGATEWAYACTION set MOBILENO=?, PROVIDER=?, MESSAGE=?, APPENDMESSAGE=? where ID=?", action, //No I18N
                ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR, action.getMobileNo(), action.getProvider());
    }

    public void updateSMSModemActionEntry(SMSActionDTO action) throws ActionException {
        write("update AM_SMSMODEMACTION set MOBILENO=?, MESSAGE=?, APPENDMESSAGE=? where ID=?", action, //No I18N
                ActionsErrorCodesImpl.ACTION_PROFILE_UPDATE_DB_ERROR, action.getMobileNo());
    }

    /** Every SMS action of the three modes, with its profile's name and type. */
    public List<SMSActionDTO> getSMSActionDetails() throws ActionException {
        List<SMSActionDTO> actions = new ArrayList<SMSActionDTO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<long[]> profiles = new ArrayList<long[]>();
        List<String> names = new ArrayList<String>();
        try {
            // Only the three SMS action types are listed, ordered by ID.
            ps = AMConnectionPool.getPreparedStatement("select ID, NAME, TYPE from AM_ACTIONPROFILE where TYPE in (?,?,?) order by ID"); //No I18N
            ps.setInt(1, ActionsConstants.EMAIL_BASED_SMS_ACTION);
            ps.setInt(2, ActionsConstants.SMS_GATEWAY_ACTION);
            ps.setInt(3, ActionsConstants.SMS_MODEM_ACTION);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Each ID and TYPE pair is kept in a long array, with names at the same index in
                // the parallel list.
                profiles.add(new long[] {rs.getLong("ID"), rs.getInt("TYPE")});
                names.add(rs.getString("NAME"));
            }
        } catch (Exception e) {
            AMLog.debug("SMSActionDAO :: getSMSActionDetails :: " + e.getMessage());
            // A failing profile query ends the whole listing.
            throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID, e);
        } finally {
            // The profile statement is closed before the loop below opens a new statement for each
            // action.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (int i = 0; i < profiles.size(); i++) {
            long id = profiles.get(i)[0];
            int type = (int) profiles.get(i)[1];
            // The type picks the table; any type other than the first two falls to the modem
            // table.
            SMSActionDTO action = type == ActionsConstants.EMAIL_BASED_SMS_ACTION ? getSMSEmailModeActionDetails(id)
                    : type == ActionsConstants.SMS_GATEWAY_ACTION ? getSMSGateWayActionDetails(id) : getSMSModemActionDetails(id);
            // A profile without a row in its mode's table is left out of the list.
            if (action != null) {
                action.setDisplayName(names.get(i));
                // The type comes from the profile, while the mode was already set by read.
                action.setType(type);
                actions.add(action);
            }
        }
        return actions;
    }

    /** The action of the mode's row; null when the mode's table has no row of that id. */
    private SMSActionDTO read(String query, Long actionID, String mode) throws ActionException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // Every query passed to read has a single placeholder, the ID.
            ps.setLong(1, actionID);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            SMSActionDTO action = new SMSActionDTO();
            action.setActionId(actionID);
            action.setMode(mode);
            action.setMessage(rs.getString("MESSAGE"));
            // Only 1 means true; a SQL NULL reads as 0 through getInt and so gives false.
            action.setAppendRCA(rs.getInt("APPENDMESSAGE") == 1);
            // Only the columns that the mode's query selects are read, so a column from another
            // mode is never asked for.
            if (ActionsConstants.EMAIL_BASED_SMS_ACTION_MODE.equals(mode)) {
                action.setFromEmail(rs.getString("FROMADDRESS"));
                action.setToEmail(rs.getString("TOADDRESS"));
            } else {
                action.setMobileNo(rs.getString("MOBILENO"));
                if (ActionsConstants.SMS_GATEWAY_ACTION_MODE.equals(mode)) {
                    action.setProvider(rs.getString("PROVIDER"));
                }
            }
            return action;
        } catch (Exception e) {
            // Any failure, SQL or otherwise, is reported as INVALID_ACTION_ID with the id recorded
            // on that constant.
            throw new ActionException(ActionsErrorCodesImpl.INVALID_ACTION_ID.setInfo("Action ID:", actionID), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Binds the mode's own values, then MESSAGE, APPENDMESSAGE and ID, in that order. */
    private void write(String query, SMSActionDTO action, ActionsErrorCodesImpl error, String... values) throws ActionException {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // For a gateway insert, MOBILENO is 1, PROVIDER 2, MESSAGE 3, APPENDMESSAGE 4 and ID
            // 5.
            int i = 1;
            for (String value : values) {
                ps.setString(i++, value);
            }
            ps.setString(i++, action.getMessage());
            // Stored as 1 or 0, matching how read turns it back into a boolean.
            ps.setInt(i++, action.isAppendRCA() ? 1 : 0);
            ps.setLong(i, action.getActionId());
            // The row count is not checked, so an update that matches no row still completes
            // without an error.
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            // The caller's error code decides whether this reports an insert or an update failure.
            throw new ActionException(error.setInfo("Action ID:", action.getActionId()), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
