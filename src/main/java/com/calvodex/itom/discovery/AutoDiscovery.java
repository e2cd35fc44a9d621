package com.calvodex.itom.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Type;

/**
 * Finds the servers of the Active Directory domain the server belongs to: the domain
 * controllers through DNS (_ldap._tcp.dc._msdcs.&lt;domain&gt;), the computers through an LDAP
 * search of the domain with the account of {@link DiscoveryConstants}.
 */
public class AutoDiscovery {

    public AutoDiscovery() {
    }

    /**
     * The DNS domain of this server: the configured ad.domain, the USERDNSDOMAIN of Windows, or
     * what follows the first dot of the server's full name ("" when none).
     */
    public String getDnsSuffixWindows() {
        String domain = DiscoveryConstants.getProperty("ad.domain", null); // No I18N
        if (domain != null && domain.trim().length() > 0) {
            return domain.trim();
        }
        String env = System.getenv("USERDNSDOMAIN"); // No I18N
        if (env != null && env.trim().length() > 0) {
            return env.trim().toLowerCase();
        }
        try {
            String fqdn = InetAddress.getLocalHost().getCanonicalHostName();
            int dot = fqdn.indexOf('.');
            if (dot != -1 && !Character.isDigit(fqdn.charAt(0))) {
                return fqdn.substring(dot + 1);
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("AutoDiscovery :: getDnsSuffixWindows :: " + e.getMessage());
        }
        return "";
    }

    /**
     * The domain controllers of the domain, by DNS SRV priority: "Primary DomainController" is the
     * first, "DomainControllers" all of them (List of names). Their addresses are added to
     * ipAddressList and each one to deviceMap (name -&gt; Properties).
     */
    public Map getDomainControllersForWindows(String dnsSuffix, List ipAddressList, Map deviceMap) {
        Map<String, Object> result = new HashMap<String, Object>();
        List<String> controllers = new ArrayList<String>();
        if (dnsSuffix == null || dnsSuffix.trim().length() == 0) {
            result.put("DomainControllers", controllers);
            return result;
        }
        try {
            Record[] records = new Lookup("_ldap._tcp.dc._msdcs." + dnsSuffix.trim(), Type.SRV).run(); // No I18N
            if (records != null) {
                List<SRVRecord> srv = new ArrayList<SRVRecord>();
                for (Record r : records) {
                    if (r instanceof SRVRecord) {
                        srv.add((SRVRecord) r);
                    }
                }
                srv.sort(Comparator.comparingInt(SRVRecord::getPriority).thenComparing(Comparator.comparingInt(SRVRecord::getWeight).reversed()));
                for (SRVRecord r : srv) {
                    String name = r.getTarget().toString(true);
                    if (controllers.contains(name)) {
                        continue;
                    }
                    controllers.add(name);
                    Properties device = new Properties();
                    device.setProperty("DeviceName", name); // No I18N
                    device.setProperty("DNSName", name); // No I18N
                    device.setProperty("DeviceType", "Windows"); // No I18N
                    device.setProperty("Role", "DomainController"); // No I18N
                    try {
                        String ip = InetAddress.getByName(name).getHostAddress();
                        device.setProperty("IPAddress", ip); // No I18N
                        if (ipAddressList != null && !ipAddressList.contains(ip)) {
                            ipAddressList.add(ip);
                        }
                    } catch (Exception e) {
                        AMLog.logDiscoveryInfo("AutoDiscovery :: " + name + " cannot be resolved : " + e.getMessage());
                    }
                    if (deviceMap != null) {
                        deviceMap.put(name, device);
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("AutoDiscovery :: getDomainControllersForWindows :: " + dnsSuffix + " : " + e.getMessage());
        }
        if (!controllers.isEmpty()) {
            result.put("Primary DomainController", controllers.get(0)); // No I18N
        }
        result.put("DomainControllers", controllers); // No I18N
        return result;
    }

    /**
     * The computers of the domain: name -&gt; Properties (DeviceName, DNSName, DeviceType = the
     * operating system, IPAddress when it resolves). Empty when the domain or its controllers
     * cannot be found or the search fails.
     */
    public Map<String, Properties> permformADDiscovery() {
        Map<String, Properties> devices = new LinkedHashMap<String, Properties>();
        String domain = getDnsSuffixWindows();
        Map controllers = getDomainControllersForWindows(domain, new ArrayList(), new HashMap());
        String dc = (String) controllers.get("Primary DomainController");
        if (dc == null) {
            AMLog.logDiscoveryInfo("AutoDiscovery :: no domain controller found for domain '" + domain + "'");
            return devices;
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); // No I18N
        env.put(Context.PROVIDER_URL, "ldap://" + dc + ":" + DiscoveryConstants.getProperty("ad.ldap.port", "389")); // No I18N
        env.put("com.sun.jndi.ldap.connect.timeout", "30000"); // No I18N
        env.put("com.sun.jndi.ldap.read.timeout", "120000"); // No I18N
        String user = DiscoveryConstants.getProperty("ad.username", null); // No I18N
        if (user != null && user.length() > 0) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); // No I18N
            env.put(Context.SECURITY_PRINCIPAL, user.indexOf('@') == -1 && user.indexOf('\\') == -1 ? user + "@" + domain : user);
            env.put(Context.SECURITY_CREDENTIALS, DiscoveryConstants.getProperty("ad.password", "")); // No I18N
        }
        DirContext ctx = null;
        try {
            ctx = new InitialDirContext(env);
            StringBuilder base = new StringBuilder();
            for (String part : domain.split("\\.")) {
                if (base.length() > 0) {
                    base.append(',');
                }
                base.append("DC=").append(part); // No I18N
            }
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(new String[]{"cn", "dNSHostName", "operatingSystem"}); // No I18N
            NamingEnumeration<SearchResult> results = ctx.search(base.toString(), "(objectCategory=computer)", controls); // No I18N
            while (results.hasMore()) {
                Attributes attrs = results.next().getAttributes();
                String cn = value(attrs.get("cn")); // No I18N
                String dns = value(attrs.get("dNSHostName")); // No I18N
                String os = value(attrs.get("operatingSystem")); // No I18N
                String name = dns != null ? dns : cn;
                if (name == null) {
                    continue;
                }
                Properties device = new Properties();
                device.setProperty("DeviceName", cn != null ? cn : name); // No I18N
                device.setProperty("DNSName", name); // No I18N
                device.setProperty("DeviceType", os != null ? os : "unknown"); // No I18N
                try {
                    device.setProperty("IPAddress", InetAddress.getByName(name).getHostAddress()); // No I18N
                } catch (Exception e) {
                    // kept without an address; the addition step resolves it again
                }
                devices.put(name, device);
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("AutoDiscovery :: permformADDiscovery :: " + dc + " : " + e.getMessage());
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) {
                    AMLog.logDiscoveryInfo("AutoDiscovery :: close :: " + e.getMessage());
                }
            }
        }
        return devices;
    }

    private static String value(Attribute attribute) throws Exception {
        if (attribute == null || attribute.size() == 0) {
            return null;
        }
        Object v = attribute.get();
        return v == null ? null : String.valueOf(v);
    }
}
