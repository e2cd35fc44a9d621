/*
 * Makes TLS client sockets for the Commons HTTP client from one TLS context, built lazily with the
 * JVM's default key managers, trust managers and random source. Every createSocket overload gets
 * its factory from getSocketFactory, so the first call builds the context and later calls reuse
 * it. Only the overload that takes connection parameters applies a connect timeout, and a zero
 * timeout falls back to the plain overload.
 */
package com.calvodex.httpservice.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * TLS sockets for the Commons HTTP client ("https" protocol), made from a TLS context with the
 * JVM's key and trust stores; honours the connection timeout of the client's parameters.
 */
public class CustomSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    /**
     * Built on the first getSocketFactory call and kept for the factory's lifetime; that method's
     * lock guards it.
     */
    private SSLContext sslContext = null;

    public CustomSSLProtocolSocketFactory() {
    }

    private synchronized SSLSocketFactory getSocketFactory() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS"); // No I18N
                // Null managers and a null random source make init use the defaults, so keys and
                // trust come from the JVM's configured stores.
                context.init(null, null, null);
                // Assigned only after init succeeds, so a failed attempt leaves the field null and
                // the next call tries again.
                sslContext = context;
            } catch (GeneralSecurityException e) {
                throw new IOException("Unable to create the TLS context: " + e.getMessage(), e); // No I18N
            }
        }
        return sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null"); // No I18N
        }
        int timeout = params.getConnectionTimeout();
        // Zero means no connect timeout, so the delegate factory connects with no limit.
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        // Created unconnected so that binding and a connect with a timeout can be done as separate
        // steps.
        Socket socket = getSocketFactory().createSocket();
        SocketAddress local = new InetSocketAddress(localAddress, localPort);
        SocketAddress remote = new InetSocketAddress(host, port);
        try {
            socket.bind(local);
            socket.connect(remote, timeout);
        } catch (java.net.SocketTimeoutException e) {
            // Both failure paths close the half-made socket before throwing; a timeout becomes the
            // client's ConnectTimeoutException, naming host, port and milliseconds.
            socket.close();
            throw new ConnectTimeoutException("Connection to " + host + ":" + port + " timed out after " + timeout + " ms"); // No I18N
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances are equal and share one hash code, as they hold no settings beyond the
        // lazily built context.
        return obj != null && obj.getClass().equals(getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
