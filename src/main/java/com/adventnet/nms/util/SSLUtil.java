package com.adventnet.nms.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS support of the server's own connections. The trust material is the JVM's (the
 * javax.net.ssl.trustStore the start sets); host names are checked by SSLHostnameVerifier.
 */
public class SSLUtil
{
    private static SSLContext context = null;

    /**
     * Sets up the SSL context and makes it the default for HTTPS connections.
     */
    public static synchronized void loadSSLUtil() throws Exception
    {
        if (context == null)
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            context = sc;
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * @return a connection to the https URL using the server's SSL context and host name check
     */
    public static URLConnection getHttpsURLConnection(URL url) throws IOException
    {
        try
        {
            loadSSLUtil();
        }
        catch (Exception e)
        {
            throw new IOException("SSL could not be set up: " + e.getMessage(), e);
        }
        URLConnection con = url.openConnection();
        if (con instanceof HttpsURLConnection)
        {
            HttpsURLConnection https = (HttpsURLConnection) con;
            https.setSSLSocketFactory(context.getSocketFactory());
            https.setHostnameVerifier(SSLHostnameVerifier.getHostnameVerifier());
        }
        return con;
    }
}
