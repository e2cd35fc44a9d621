package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * The monitor group rules (AM_MG_RULEMANAGER): monitors that match a rule's CONDITION join the
 * monitor group MONITORGROUPHAID.
 */
public class RuleManagerUtil {

    private static final RuleManagerUtil instance = new RuleManagerUtil();

    private RuleManagerUtil() {
    }

    public static RuleManagerUtil getInstance() {
        return instance;
    }

    /**
     * @return each rule as its row's columns (upper-case names), an empty list when there are none
     */
    public ArrayList<Properties> getMonitorGroupRuleList() {
        ArrayList<Properties> rules = new ArrayList<Properties>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select * from AM_MG_RULEMANAGER"); // No I18N
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Properties rule = new Properties();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    if (rs.getString(i) != null) {
                        rule.setProperty(md.getColumnName(i).toUpperCase(Locale.ROOT), rs.getString(i));
                    }
                }
                rules.add(rule);
            }
        } catch (Exception e) {
            AMLog.debug("RuleManagerUtil : getMonitorGroupRuleList : " + e.getMessage()); // No I18N
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return rules;
    }
}
