/*
 * Probes a web server by requesting its connection-check servlet and reading the reply until a
 * line containing "Successfully" appears or the stream ends. The protocol and port are chosen from
 * system properties before the URL is built, and for HTTPS a JVM-wide socket factory is installed
 * first. URL and I/O errors are printed rather than thrown, and the connection is disconnected in
 * every case.
 */
package com.adventnet.nms.util;

import javax.net.ssl.SSLContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;

public class CheckWebServerConnection {

	public void checkWebServerConnection(String webServerName, String webServerPort) throws Exception {
		NmsUtil.getProtocolName();
		String protocol = "http";
		String serverType = System.getProperty("serverType");
		String is_am_sslEnabled = System.getProperty("am.ssl.enabled");
		URL url = null;
		// HTTP is kept only when serverType is set to something other than AAM or MAS and
		// am.ssl.enabled is exactly "false"; for example serverType=AAM always gives HTTPS, and
		// then the caller's port is replaced by the ssl.port property.
		if(serverType == null || serverType.equals("AAM") || serverType.equals("MAS") || is_am_sslEnabled == null || !is_am_sslEnabled.equals("false")) {
			protocol = "https";
			webServerPort = System.getProperty("ssl.port");
			}
		URLConnection urlc = null;
		try {
			url = new URL(protocol+"://"+webServerName+":"+webServerPort+"/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet");
			if(protocol.equalsIgnoreCase("https")) {
				initSSLFactory();
				urlc = SSLUtil.getHttpsURLConnection(url);
			} else {
				urlc = url.openConnection();
			}
			InputStream in = urlc.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String readLine = null;
			try {
				// read until the servlet reports a successful connection or the response ends
				while ((readLine = br.readLine()) != null) {
					if (readLine.indexOf("Successfully") != -1) {
						break;
					}
				}
			} finally {
				br.close();
			}

		}
		catch (MalformedURLException murle) {
			murle.printStackTrace();
		}
		catch (java.net.ConnectException ce) {
			ce.printStackTrace();
		}
		catch (java.net.UnknownHostException uhe) {
			uhe.printStackTrace();
		}
		catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			// HttpsURLConnection extends HttpURLConnection, so this check also releases the HTTPS
			// connection.
			if (urlc instanceof java.net.HttpURLConnection) {
				((java.net.HttpURLConnection) urlc).disconnect();
			}
		}
	}

	/** 
	  * Gets display string corresponding to the key.
	 */
	private String getString(String key) {
		return NmsUtil.GetString(key);
	}

	/**
	 * Null key and trust managers make the SSLContext use the platform defaults; setting the
	 * default factory affects every later HttpsURLConnection in the JVM, and if creation fails the
	 * earlier factory stays in place.
	 */
	private static void initSSLFactory() {
		// Use the platform's default trust managers in the SSLContext
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
