package com.me.apm.privacy.pii;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Where personal data (PII) of each kind is stored, read from conf/PIITypeConfiguration.xml:
 *
 * &lt;PIIType name="EMAIL"&gt;&lt;Column module="Users" table="AM_UserPasswordTable" column="EMAILID"/&gt;&lt;/PIIType&gt;
 */
public class PIITypeConfiguration {

    public static final String CONFIG_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + "PIITypeConfiguration.xml"; // No I18N

    /** PII type -&gt; its columns as {module, table, column} */
    private static final Map<String, List<String[]>> typeColumns = new LinkedHashMap<String, List<String[]>>();

    private PIITypeConfiguration() {
    }

    public static synchronized void init() {
        typeColumns.clear();
        File file = new File(CONFIG_FILE);
        if (!file.isFile()) {
            AMLog.debug("PIITypeConfiguration :: " + CONFIG_FILE + " not present");
            return;
        }
        try {
            Document doc = SecurityUtil.getDocumentBuilder().parse(file);
            NodeList types = doc.getElementsByTagName("PIIType"); // No I18N
            for (int i = 0; i < types.getLength(); i++) {
                Element type = (Element) types.item(i);
                List<String[]> columns = new ArrayList<String[]>();
                NodeList cols = type.getElementsByTagName("Column"); // No I18N
                for (int c = 0; c < cols.getLength(); c++) {
                    Element col = (Element) cols.item(c);
                    String table = col.getAttribute("table"); // No I18N
                    String column = col.getAttribute("column"); // No I18N
                    // only plain identifiers go into the queries
                    if (table.matches("[A-Za-z0-9_]+") && column.matches("[A-Za-z0-9_]+")) {
                        columns.add(new String[]{col.getAttribute("module"), table, column}); // No I18N
                    }
                }
                typeColumns.put(type.getAttribute("name"), columns); // No I18N
            }
            AMLog.debug("PIITypeConfiguration :: PII types loaded : " + typeColumns.keySet());
        } catch (Exception e) {
            AMLog.debug("PIITypeConfiguration :: " + CONFIG_FILE + " : " + e.getMessage());
        }
    }

    /**
     * One query per column of the PII type, taking the search pattern as its one parameter; for
     * each, "table#column$module" is added to responseModules at the same index.
     */
    public static synchronized ArrayList<String> getSearchQueryList(String piiType, ArrayList<String> responseModules) {
        ArrayList<String> queries = new ArrayList<String>();
        if (typeColumns.isEmpty()) {
            init();
        }
        List<String[]> columns = typeColumns.get(piiType);
        if (columns == null) {
            return queries;
        }
        for (String[] col : columns) {
            queries.add("SELECT " + col[2] + " FROM " + col[1] + " WHERE " + col[2] + " LIKE ?"); // No I18N
            responseModules.add(col[1] + "#" + col[2] + "$" + col[0]);
        }
        return queries;
    }
}
