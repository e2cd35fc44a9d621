/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): the
 * connection to the server was lost during a client call.
 */
package com.adventnet.adaptors.clients;

public class ConnectionLostException extends ClientRuntimeException {
    public ConnectionLostException(String msg, Throwable target) {
        super(msg, target);
    }
}
