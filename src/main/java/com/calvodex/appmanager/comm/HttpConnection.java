/*
 * Sends one GET or POST per call through the shared pool of ConcurrentHttpClient. doRequest splits
 * the target into a path and a query, and puts form fields in the body for a POST or appends them
 * to the query for a GET. It then sets the headers, a read timeout and no redirects, and wraps the
 * status, headers and body stream in an HTTPResponse. The method stays on the response so its body
 * can still be read, and it is released here only when execution throws.
 */
package com.calvodex.appmanager.comm;

import com.adventnet.appmanager.util.ConcurrentHttpClient;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Sends GET and POST requests (form fields and headers as {@link NVPair}s) through the shared
 * pooled HTTP client. Redirects are not followed.
 */
public class HttpConnection {

    private final String url;
    /**
     * At -1, or any value of 0 or less, the shared client's socket timeout stays in force.
     */
    private long timeout = -1;

    public HttpConnection(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Read timeout in milliseconds for the requests of this connection.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public HTTPResponse Post(String file, NVPair[] formelements, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception {
        return doRequest(file, true, formelements, headers);
    }

    public HTTPResponse Get(String file, NVPair[] formelements, NVPair[] headers) throws ConnectException, SocketTimeoutException, Exception {
        return doRequest(file, false, formelements, headers);
    }

    private HTTPResponse doRequest(String file, boolean post, NVPair[] formelements, NVPair[] headers) throws Exception {
        String target = file != null ? file : url;
        String path = target;
        String queryString = "";
        // Everything after the first '?' is the query, so "status.do?a=1 b" gives path "status.do"
        // and query "a=1 b", which encodeQuery sends as "a=1%20b".
        int q = target.indexOf('?');
        if (q != -1) {
            path = target.substring(0, q);
            queryString = target.substring(q + 1);
        }
        HttpMethod method;
        if (post) {
            PostMethod postMethod = new PostMethod(path);
            if (formelements != null) {
                for (NVPair pair : formelements) {
                    if (pair != null) {
                        // setParameter replaces an earlier field of the same name, so a POST with
                        // duplicate names sends only the last value.
                        postMethod.setParameter(pair.getName(), pair.getValue());
                    }
                }
            }
            method = postMethod;
        } else {
            method = new GetMethod(path);
            // Form fields go after the target's query, and encodeWithinQuery escapes '&' and '='
            // inside them, so "a=1" plus x="p&q" gives "a=1&x=p%26q".
            StringBuilder query = new StringBuilder(URIUtil.encodeQuery(queryString.trim()));
            if (formelements != null) {
                for (NVPair pair : formelements) {
                    if (pair == null) {
                        continue;
                    }
                    if (query.length() > 0) {
                        query.append('&');
                    }
                    query.append(URIUtil.encodeWithinQuery(pair.getName())).append('=').append(URIUtil.encodeWithinQuery(pair.getValue()));
                }
            }
            if (query.length() > 0) {
                method.setQueryString(query.toString());
            }
            // Cleared so the step below cannot overwrite the merged GET query.
            queryString = null;
        }
        // Only a POST reaches here with a query, which stays on the URL while its fields go in the
        // body.
        if (queryString != null && queryString.trim().length() > 0) {
            method.setQueryString(URIUtil.encodeQuery(queryString.trim()));
        }
        if (headers != null) {
            for (NVPair pair : headers) {
                if (pair != null) {
                    method.setRequestHeader(pair.getName(), pair.getValue());
                }
            }
        }
        method.setFollowRedirects(false);
        if (timeout > 0) {
            // Clamped to the int that setSoTimeout takes, so any timeout above Integer.MAX_VALUE
            // ms becomes Integer.MAX_VALUE.
            method.getParams().setSoTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
        }
        HTTPResponse response = new HTTPResponse();
        try {
            int status = ConcurrentHttpClient.getHttpClient().executeMethod(method);
            response.setStatusCode(status);
            response.setResponseHeaders(method.getResponseHeaders());
            response.setInputStream(method.getResponseBodyAsStream());
            response.setHttpMethod(method);
        } catch (Exception e) {
            // No response will be handed out to release the pooled connection, so it is freed
            // before rethrowing.
            method.releaseConnection();
            throw e;
        }
        return response;
    }
}
