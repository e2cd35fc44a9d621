/*
 * Stand-in for the sibling network monitoring product's OPMDBParamsParser (com.adventnet.opm.util):
 * reads that product's database_params.conf, whose lines are "name value [...]" ('#' starts a
 * comment), for the JDBC URL ("url") and the user name ("username").
 */
package com.adventnet.opm.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class OPMDBParamsParser {
    private String url = null;
    private String userName = null;

    private OPMDBParamsParser() {
    }

    /**
     * Reads the file.
     */
    public static OPMDBParamsParser getInstance(File file) throws IOException {
        OPMDBParamsParser p = new OPMDBParamsParser();
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(line);
                String key = st.nextToken();
                if (!st.hasMoreTokens()) {
                    continue;
                }
                String value = st.nextToken();
                if (key.equals("url") && p.url == null) {
                    p.url = value;
                } else if (key.equals("username") && p.userName == null) {
                    p.userName = value;
                }
            }
        } finally {
            br.close();
        }
        return p;
    }

    /**
     * The first "url" value, or null.
     */
    public String getURL() {
        return url;
    }

    /**
     * The first "username" value, or null.
     */
    public String getUserName() {
        return userName;
    }
}
