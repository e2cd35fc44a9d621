/*
 * Stand-in for the HTTPClient library (package HTTPClient): a java.net.HttpURLConnection whose
 * requests use the proxy, proxy exclusions, SSL socket factory and authorization settings of
 * HTTPConnection. The work is done by a JDK connection opened on first use; the settings made
 * on this object before that are handed to it.
 */
package HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpURLConnection extends java.net.HttpURLConnection {
    private java.net.HttpURLConnection delegate = null;

    public HttpURLConnection(URL url) throws ProtocolNotSuppException, IOException {
        super(url);
        String p = url.getProtocol().toLowerCase();
        if (!p.equals("http") && !p.equals("https")) {
            throw new ProtocolNotSuppException("Unsupported protocol '" + url.getProtocol() + "'");
        }
    }

    private synchronized java.net.HttpURLConnection delegate() throws IOException {
        if (delegate == null) {
            java.net.HttpURLConnection d = HTTPConnection.openConnection(url);
            d.setRequestMethod(method);
            d.setDoInput(doInput);
            d.setDoOutput(doOutput);
            d.setUseCaches(useCaches);
            d.setAllowUserInteraction(allowUserInteraction);
            d.setConnectTimeout(getConnectTimeout());
            d.setReadTimeout(getReadTimeout());
            d.setInstanceFollowRedirects(instanceFollowRedirects);
            d.setIfModifiedSince(ifModifiedSince);
            if (fixedContentLengthLong >= 0) {
                d.setFixedLengthStreamingMode(fixedContentLengthLong);
            } else if (fixedContentLength >= 0) {
                d.setFixedLengthStreamingMode(fixedContentLength);
            } else if (chunkLength > 0) {
                d.setChunkedStreamingMode(chunkLength);
            }
            for (Map.Entry<String, List<String>> e : super.getRequestProperties().entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                for (String v : e.getValue()) {
                    d.addRequestProperty(e.getKey(), v);
                }
            }
            delegate = d;
        }
        return delegate;
    }

    public void setRequestProperty(String key, String value) {
        super.setRequestProperty(key, value);
        if (delegate != null) {
            delegate.setRequestProperty(key, value);
        }
    }

    public void addRequestProperty(String key, String value) {
        super.addRequestProperty(key, value);
        if (delegate != null) {
            delegate.addRequestProperty(key, value);
        }
    }

    public void connect() throws IOException {
        delegate().connect();
        connected = true;
    }

    public void disconnect() {
        java.net.HttpURLConnection d;
        synchronized (this) {
            d = delegate;
        }
        if (d != null) {
            d.disconnect();
        }
        connected = false;
    }

    public boolean usingProxy() {
        java.net.HttpURLConnection d;
        synchronized (this) {
            d = delegate;
        }
        return d != null && d.usingProxy();
    }

    public OutputStream getOutputStream() throws IOException {
        OutputStream out = delegate().getOutputStream();
        connected = true;
        return out;
    }

    public InputStream getInputStream() throws IOException {
        InputStream in = delegate().getInputStream();
        connected = true;
        return in;
    }

    public InputStream getErrorStream() {
        java.net.HttpURLConnection d;
        synchronized (this) {
            d = delegate;
        }
        return d == null ? null : d.getErrorStream();
    }

    public int getResponseCode() throws IOException {
        int code = delegate().getResponseCode();
        connected = true;
        return code;
    }

    public String getResponseMessage() throws IOException {
        return delegate().getResponseMessage();
    }

    public String getHeaderField(String name) {
        try {
            return delegate().getHeaderField(name);
        } catch (IOException e) {
            return null;
        }
    }

    public String getHeaderField(int n) {
        try {
            return delegate().getHeaderField(n);
        } catch (IOException e) {
            return null;
        }
    }

    public String getHeaderFieldKey(int n) {
        try {
            return delegate().getHeaderFieldKey(n);
        } catch (IOException e) {
            return null;
        }
    }

    public Map<String, List<String>> getHeaderFields() {
        try {
            return delegate().getHeaderFields();
        } catch (IOException e) {
            return java.util.Collections.emptyMap();
        }
    }
}
