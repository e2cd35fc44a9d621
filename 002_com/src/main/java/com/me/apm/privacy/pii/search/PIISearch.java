/*
 * Runs every search query configured for a PII type with the search text as a contains pattern,
 * and groups each matching value by module along with its table and column. The search descriptors
 * come back in a list parallel to the queries.
 */
package com.me.apm.privacy.pii.search;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.me.apm.privacy.pii.PIIConstants;
import com.me.apm.privacy.pii.PIITypeConfiguration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PIISearch implements PIIConstants {

    private static final String ANON_VALUE = "xxxxx";
    /**
     * Returns a map from module name to rows, each row holding "Table", "Column" and "Value";
     * modules with no match are absent, so no matches gives an empty map.
     */
    public static Map<String,ArrayList<HashMap<String,String>>> getPiiSearchResults(String piiType, String searchStr) {

        Map<String, ArrayList<HashMap<String,String>>> response=new HashMap<>();
        ArrayList<String> responseModules=new ArrayList<>();
        // The loop reads responseModules by the same index as queryList, so the two lists must
        // line up one to one.
        ArrayList<String> queryList=PIITypeConfiguration.getSearchQueryList(piiType,responseModules);
        // SQL % wildcards on both sides let a LIKE parameter match the text anywhere in a value,
        // e.g. "abc" becomes "%abc%".
        searchStr= "%" +searchStr+"%";
        for(int i=0; i<queryList.size(); i++){

            PreparedStatementWrapper psw = null;
            ResultSet rs = null;
            try {
                String query = queryList.get(i);
                int psid = AMConnectionPool.getPreparedStatementID(query);
                psw = AMConnectionPool.fetchPreparedStatement(psid);
                PreparedStatement ps = psw.getPreparedStatement();
                ps.setString(1, searchStr);
                rs = ps.executeQuery();
                while(rs.next()) {
                    HashMap<String,String> queryOutput=new HashMap<>();
                    ArrayList<HashMap<String,String>> resultList=new ArrayList<>();
                    String tableVsColVsModule=responseModules.get(i);
                    // Descriptors have the form table#column$module, e.g. "T#C$M" yields table
                    // "T", column "C" and module "M".
                    String module= tableVsColVsModule.substring(tableVsColVsModule.indexOf("$")+1,tableVsColVsModule.length());
                    String table=tableVsColVsModule.substring(0,tableVsColVsModule.indexOf("#"));
                    String column=tableVsColVsModule.substring(tableVsColVsModule.indexOf("#")+1, tableVsColVsModule.indexOf("$"));
                    queryOutput.put("Table",table);
                    queryOutput.put("Column",column);
                    queryOutput.put("Value",rs.getString(1));
                    // Rows for a module already seen are appended to its existing list; otherwise
                    // the new list is stored.
                    if(response.get(module)!=null && response.get(module).size()>0){
                        resultList=response.get(module);
                    }
                    resultList.add(queryOutput);
                    response.put(module,resultList);
                }

            } catch (Exception e) {
                // A failing query is only printed, and the remaining queries still run.
                e.printStackTrace();
            } finally {
                // Runs on every iteration so each query's result set is closed and its statement
                // returned to the pool.
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.returnPreparedStatement(psw);
            }

        }
        AMLog.debug("PIITypeConfiguration - getQueryResults - response: " + response);
        return response;

    }

}
