package com.calvodex.eum.adm.util;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parts of a JDBC URL: database type, host, port, database and the URL's own attributes.
 * Understands the MySQL / MariaDB, PostgreSQL, MS SQL (Microsoft and jTDS), Oracle thin, DB2,
 * Sybase (jConnect and jTDS) and Informix forms.
 */
public class JDBCUrl {

    private final String url;
    private String databaseType = "";
    private String hostName = "";
    private int portNumber = -1;
    private String database = null;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public JDBCUrl(String url) {
        if (url == null || !url.trim().toLowerCase().startsWith("jdbc:")) {
            throw new IllegalArgumentException("Not a JDBC URL: " + url); // No I18N
        }
        this.url = url.trim();
        parse();
    }

    private void parse() {
        String rest = url.substring(5);
        String lower = rest.toLowerCase();
        if (lower.startsWith("mysql:") || lower.startsWith("mariadb:")) {
            databaseType = "mysql"; // No I18N
            parseSlashForm(rest.substring(rest.indexOf(':') + 1), 3306, '?', '&');
        } else if (lower.startsWith("postgresql:")) {
            databaseType = "postgres"; // No I18N
            parseSlashForm(rest.substring(rest.indexOf(':') + 1), 5432, '?', '&');
        } else if (lower.startsWith("sqlserver:")) {
            databaseType = "mssql"; // No I18N
            String body = rest.substring(rest.indexOf(':') + 1);
            if (body.startsWith("//")) {
                body = body.substring(2);
            }
            String[] parts = body.split(";");
            setHostPort(parts[0], 1433);
            for (int i = 1; i < parts.length; i++) {
                addAttribute(parts[i]);
            }
            database = firstAttribute("databaseName", "database"); // No I18N
        } else if (lower.startsWith("jtds:sqlserver:")) {
            databaseType = "mssql"; // No I18N
            parseSlashForm(rest.substring("jtds:sqlserver:".length()), 1433, ';', ';');
        } else if (lower.startsWith("jtds:sybase:")) {
            databaseType = "sybase"; // No I18N
            parseSlashForm(rest.substring("jtds:sybase:".length()), 5000, ';', ';');
        } else if (lower.startsWith("sybase:tds:")) {
            databaseType = "sybase"; // No I18N
            parseSlashForm("//" + rest.substring("sybase:tds:".length()), 5000, '?', '&');
        } else if (lower.startsWith("db2:")) {
            databaseType = "db2"; // No I18N
            String body = rest.substring(4);
            int colonSemi = body.indexOf(':', body.indexOf('/', 2) + 1);
            parseSlashForm(colonSemi != -1 ? body.substring(0, colonSemi) : body, 50000, '?', '&');
            if (colonSemi != -1) {
                for (String a : body.substring(colonSemi + 1).split(";")) {
                    addAttribute(a);
                }
            }
        } else if (lower.startsWith("informix-sqli:")) {
            databaseType = "informix"; // No I18N
            String body = rest.substring("informix-sqli:".length());
            int colon = body.indexOf(':', body.indexOf('/', 2) + 1);
            parseSlashForm(colon != -1 ? body.substring(0, colon) : body, 9088, '?', '&');
            if (colon != -1) {
                for (String a : body.substring(colon + 1).split(";")) {
                    addAttribute(a);
                }
            }
        } else if (lower.startsWith("oracle:")) {
            databaseType = "oracle"; // No I18N
            int at = rest.indexOf('@');
            String body = at != -1 ? rest.substring(at + 1) : "";
            if (body.startsWith("//")) {
                parseSlashForm(body, 1521, '?', '&');
            } else if (body.startsWith("(")) {
                hostName = descriptorValue(body, "HOST"); // No I18N
                String port = descriptorValue(body, "PORT"); // No I18N
                portNumber = port.length() > 0 ? Integer.parseInt(port) : 1521;
                String service = descriptorValue(body, "SERVICE_NAME"); // No I18N
                database = service.length() > 0 ? service : nullIfEmpty(descriptorValue(body, "SID")); // No I18N
            } else {
                String[] parts = body.split(":");
                hostName = parts.length > 0 ? parts[0] : "";
                portNumber = parts.length > 1 && parts[1].length() > 0 ? Integer.parseInt(parts[1]) : 1521;
                database = parts.length > 2 ? parts[2] : null;
            }
        } else {
            int colon = rest.indexOf(':');
            databaseType = colon != -1 ? rest.substring(0, colon) : rest;
            int slashes = rest.indexOf("//");
            if (slashes != -1) {
                parseSlashForm(rest.substring(slashes), -1, '?', '&');
            }
        }
    }

    /**
     * //host[:port][/database][&lt;sep&gt;attributes]
     */
    private void parseSlashForm(String body, int defaultPort, char attributeStart, char attributeSeparator) {
        String b = body.startsWith("//") ? body.substring(2) : body;
        String attrs = null;
        int attrAt = b.indexOf(attributeStart);
        if (attrAt != -1) {
            attrs = b.substring(attrAt + 1);
            b = b.substring(0, attrAt);
        }
        int slash = b.indexOf('/');
        String hostPort = slash != -1 ? b.substring(0, slash) : b;
        if (slash != -1) {
            database = nullIfEmpty(b.substring(slash + 1));
        }
        int comma = hostPort.indexOf(',');
        if (comma != -1) {
            hostPort = hostPort.substring(0, comma);
        }
        setHostPort(hostPort, defaultPort);
        if (attrs != null) {
            for (String a : attrs.split(String.valueOf(attributeSeparator))) {
                addAttribute(a);
            }
        }
    }

    private void setHostPort(String hostPort, int defaultPort) {
        String hp = hostPort.trim();
        String portText = null;
        if (hp.startsWith("[")) {
            int end = hp.indexOf(']');
            hostName = hp.substring(1, end);
            if (end + 1 < hp.length() && hp.charAt(end + 1) == ':') {
                portText = hp.substring(end + 2);
            }
        } else {
            int colon = hp.lastIndexOf(':');
            if (colon != -1 && hp.indexOf(':') == colon) {
                hostName = hp.substring(0, colon);
                portText = hp.substring(colon + 1);
            } else {
                hostName = hp;
            }
        }
        int backslash = hostName.indexOf('\\');
        if (backslash != -1) {
            attributes.put("instance", hostName.substring(backslash + 1)); // No I18N
            hostName = hostName.substring(0, backslash);
        }
        if (hostName.length() == 0) {
            hostName = "localhost"; // No I18N
        }
        portNumber = portText != null && portText.trim().length() > 0 ? Integer.parseInt(portText.trim()) : defaultPort;
    }

    private void addAttribute(String pair) {
        if (pair == null || pair.trim().length() == 0) {
            return;
        }
        int eq = pair.indexOf('=');
        if (eq == -1) {
            attributes.put(pair.trim(), "");
        } else {
            attributes.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    private String firstAttribute(String... names) {
        for (String name : names) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private static String descriptorValue(String descriptor, String key) {
        String upper = descriptor.toUpperCase();
        int at = upper.indexOf("(" + key + "=");
        if (at == -1) {
            at = upper.indexOf("(" + key + " =");
            if (at == -1) {
                return "";
            }
        }
        int start = descriptor.indexOf('=', at) + 1;
        int end = descriptor.indexOf(')', start);
        return end == -1 ? "" : descriptor.substring(start, end).trim();
    }

    private static String nullIfEmpty(String s) {
        return s == null || s.trim().length() == 0 ? null : s.trim();
    }

    public String getUrl() {
        return url;
    }

    /** mysql, postgres, mssql, oracle, db2, sybase, informix, or the URL's sub-protocol */
    public String getDatabaseType() {
        return databaseType;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * The IP address of the host; the host name itself when it cannot be resolved.
     */
    public String getHostIp() {
        try {
            return InetAddress.getByName(hostName).getHostAddress();
        } catch (Exception e) {
            return hostName;
        }
    }

    public int getPortNumber() {
        return portNumber;
    }

    public String getDatabase() {
        return database;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
