package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *
 * HttpClient to get http response. Uses HTTPClient jar for http requests.
 */
public class HttpClient {

	/**
	 *
	 * @param url - URL of the website
	 * @return true - if the website is reachable through http. false - if the website is not reachable through http.
	 */
	public static boolean isNetworkReachable(String url) {

		try {
			URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
			// Any completed request counts as reachable, whatever its status. A request that
			// fails with an exception gives false.
			con.Get(getURI(url), "");
		} catch (java.net.ConnectException ce) {
			return false;
		} catch (Exception e) {
			String message = e.getMessage();
			if (message != null && message.startsWith("Network is unreachable")) {
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 *
	 * @param url - website url
	 * @param method - http method . GET or POST
	 * @param queryString - query string to send to the website. for method post the value should be in <name=value>&<name=value> format.
	 * @return website html page.
	 */
	public static String getResponse(String url, String method, String queryString) {

		try {
			URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
			HTTPResponse rsp = null;
			// Only "P" sends a POST; any other value sends a GET.
			if (method.equals("P")) {
				StringTokenizer tokens = new StringTokenizer(queryString, "&");
				NVPair formelements[] = null;
				ArrayList list = new ArrayList();
				while (tokens.hasMoreTokens()) {
					String keyvalue = (String) tokens.nextToken();
					// Splits on "=", and a later piece overwrites the value: "a=b=c" gives name
					// "a" and value "c". A pair with no "=" gets an empty value.
					StringTokenizer keyvaluetokens = new StringTokenizer(keyvalue, "=");
					int i = 0;
					String paramname = "";
					String paramvalue = "";
					while (keyvaluetokens.hasMoreTokens()) {
						if (i == 0) {
							paramname = (String) keyvaluetokens.nextToken();
						} else {
							paramvalue = (String) keyvaluetokens.nextToken();
						}
						i++;
					}
					NVPair nvpair = new NVPair(paramname, paramvalue);
					list.add(nvpair);
				}
				formelements = new NVPair[list.size()];
				for (int i = 0; i < list.size(); i++) {
					formelements[i] = (NVPair) list.get(i);
				}
				rsp = con.Post(getURI(url), formelements);
			} else {
				String tempuri = getURI(url);
				// The query is joined with "&" when the path already has a "?", otherwise with
				// "?".
				if (queryString != null && queryString.trim().length() > 0) {
					if (tempuri.indexOf('?') == -1) {
						tempuri += "?" + queryString;
					} else {
						tempuri += "&" + queryString;
					}

				}

				rsp = con.Get(tempuri);
			}
			byte rsponse[] = rsp.getData();
			String wsResponse = new String(rsponse);

			String effectiveuri = rsp.getEffectiveURI().toExternalForm();
			if (effectiveuri != null) {
				// The base tag points relative links in the page at the effective URI of the
				// response.
				wsResponse = "<base href=\"" + effectiveuri + "\"> " + wsResponse;
			}
			return wsResponse;
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		// Every failure gives "" rather than null.
		return "";
	}

	private static String getURI(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		while (tokens.hasMoreTokens()) {
			if (i < 2) {
				tokens.nextToken();
			} else {
				uri.append("/").append(tokens.nextToken());
			}
			i++;
		}
		if (uri.length() == 0) {
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}

	private static String getHostPort(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return (http + "//" + hostport + "/");
	}

	public static void main(String arg[]) {
		System.out.println("hmmmmm");
		System.out.println(getResponse("http://webhost.example:9090/jsp/Login.do", "G", "password=<password>&userName=root&clienttype=html"));
	}
}
