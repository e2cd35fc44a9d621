/*
 * Connects to a TLS server, takes the certificate chain it presents without judging it during the
 * handshake, and reports on the server's own certificate as attributes of a DC document.
 * startDatacollection reads the settings and times the fetch. fetchChain opens a plain socket,
 * directly or through an HTTP proxy, layers TLS over it with a trust manager that accepts any
 * chain, and returns the peer certificates. The checks then run separately on that chain:
 * isTrusted against the JVM's default trust managers, and matchesHost against the subject
 * alternative names and subject CN, with matches handling wildcards. A failure while fetching
 * marks the poll unavailable with the exception message.
 */
package com.calvodex.eum.sslceritificate.datacollection;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the certificate that an HTTPS (TLS) server presents and reports its validity: days left
 * before it expires, issuer, subject, validity dates, whether it is self-signed, trusted by the
 * JVM's trust store, and issued for the host name.
 *
 * Settings: "domain", "port" (default 443), "Timeout" (seconds, default 30);
 * with a proxy "proxyHost" and "proxyPort".
 */
public class SSLCertificateDataCollector implements DataCollectorInterface {

    /**
     * The inner try turns a fetch failure into availability "1" with a message. A failure outside
     * it, such as a non-numeric port or timeout, is only logged.
     */
    public HashMap startDatacollection(Hashtable config) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            String host = String.valueOf(config.get("domain")).trim();
            // getOrDefault applies only when the key is absent. A port that is present but not
            // numeric throws here, before the inner try.
            int port = Integer.parseInt(String.valueOf(config.getOrDefault("port", "443")).trim());
            // Seconds become milliseconds, e.g. 30 gives 30000, used for both the connect and the
            // read timeout.
            int timeout = Integer.parseInt(String.valueOf(config.getOrDefault("Timeout", "30")).trim()) * 1000;
            long start = System.currentTimeMillis();
            try {
                X509Certificate[] chain = fetchChain(host, port, timeout, config);
                X509Certificate cert = chain[0];
                // Covers the connect and the handshake only, taken before any of the checks below
                // run.
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                root.setAttribute("script_availability", "0");
                // Whole days, truncated toward zero: 36 hours left gives 1, 12 hours past gives 0
                // and 36 hours past gives -1.
                long daysLeft = (cert.getNotAfter().getTime() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
                // Dates are formatted in the JVM's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                root.setAttribute("DaysToExpiry", String.valueOf(daysLeft));
                root.setAttribute("ValidFrom", format.format(cert.getNotBefore()));
                root.setAttribute("ValidTo", format.format(cert.getNotAfter()));
                root.setAttribute("Issuer", cert.getIssuerX500Principal().getName());
                root.setAttribute("Subject", cert.getSubjectX500Principal().getName());
                // Lowercase hexadecimal without leading zeros.
                root.setAttribute("SerialNumber", cert.getSerialNumber().toString(16));
                root.setAttribute("SignatureAlgorithm", cert.getSigAlgName());
                // Judged only by the subject and issuer names being equal; no signature is
                // verified here.
                root.setAttribute("SelfSigned", cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) ? "Yes" : "No");
                root.setAttribute("Trusted", isTrusted(chain) ? "Yes" : "No");
                root.setAttribute("HostNameMatch", matchesHost(cert, host) ? "Yes" : "No");
                // Compared with the current time, so this can say No while DaysToExpiry already
                // shows 0.
                root.setAttribute("Expired", cert.getNotAfter().before(new Date()) ? "Yes" : "No");
            } catch (Exception e) {
                // Time until the failure, so a timeout shows about the configured wait.
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", String.valueOf(e.getMessage()));
                root.setAttribute("custom_dc_error_message", String.valueOf(e.getMessage()));
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("SSLCertificateDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    /** The server's certificate chain, read without judging it (the checks come after). */
    static X509Certificate[] fetchChain(String host, int port, int timeout, Hashtable config) throws Exception {
        // Every chain is accepted, so the handshake also completes for expired, self-signed or
        // mismatched certificates, and the later checks report on them.
        TrustManager[] acceptAll = {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null random source means the
        // default one.
        context.init(null, acceptAll, null);
        String proxyHost = (String) config.get("proxyHost");
        Socket plain;
        if (proxyHost != null && proxyHost.length() > 0) {
            // proxyPort must be numeric whenever proxyHost is set, or parsing throws and the poll
            // fails.
            plain = new Socket(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(String.valueOf(config.get("proxyPort")).trim()))));
        } else {
            plain = new Socket();
        }
        // The same millisecond value is then set as the read timeout, so a stalled handshake also
        // ends.
        plain.connect(new InetSocketAddress(host, port), timeout);
        plain.setSoTimeout(timeout);
        // autoClose true means closing the TLS socket at the end of the try also closes the plain
        // socket beneath it. Passing host gives the handshake the server name.
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true)) {
            socket.startHandshake();
            // The peer's own certificate comes first, followed by the issuers in the order the
            // server sent them.
            Certificate[] certs = socket.getSession().getPeerCertificates();
            X509Certificate[] chain = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                chain[i] = (X509Certificate) certs[i];
            }
            return chain;
        }
    }

    /**
     * Initialising the factory with a null KeyStore loads the JVM's default trust store.
     * checkServerTrusted throws on an untrusted chain, which reaches the outer catch and gives
     * false.
     */
    static boolean isTrusted(X509Certificate[] chain) {
        try {
            javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            factory.init((java.security.KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    // Auth type "UNKNOWN" is tried first and "RSA" only if that is rejected. A
                    // rejection under RSA too propagates to the outer catch.
                    try {
                        ((X509TrustManager) manager).checkServerTrusted(chain, "UNKNOWN");
                    } catch (java.security.cert.CertificateException signatureUsage) {
                        ((X509TrustManager) manager).checkServerTrusted(chain, "RSA");
                    }
                    // Only the first X509TrustManager decides. With none, the loop ends and false
                    // is returned.
                    return true;
                }
            }
        } catch (Exception e) {
            EUMLog.log("SSLCertificateDataCollector : not trusted : " + e.getMessage());
        }
        return false;
    }

    /**
     * Alternative names are tried first, then every CN of the subject. An exception while reading
     * them gives false.
     */
    static boolean matchesHost(X509Certificate cert, String host) {
        try {
            if (cert.getSubjectAlternativeNames() != null) {
                for (java.util.List<?> name : cert.getSubjectAlternativeNames()) {
                    // Index 1 of each entry holds the name itself. String.valueOf turns entries
                    // that are not text into a form that does not equal a host name.
                    if (matches(String.valueOf(name.get(1)), host)) {
                        return true;
                    }
                }
            }
            String subject = cert.getSubjectX500Principal().getName();
            for (String part : subject.split(",")) {
                if (part.trim().startsWith("CN=") && matches(part.trim().substring(3), host)) {
                    return true;
                }
            }
        } catch (Exception e) {
            EUMLog.log("SSLCertificateDataCollector : " + e.getMessage());
        }
        return false;
    }

    static boolean matches(String pattern, String host) {
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equalsIgnoreCase(pattern.substring(1));
        }
        // Otherwise the comparison is exact and case-insensitive.
        return pattern.equalsIgnoreCase(host);
    }
}
