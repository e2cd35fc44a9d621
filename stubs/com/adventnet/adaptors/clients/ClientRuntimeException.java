/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): a
 * failure of a client call, wrapping the exception raised by the server or transport.
 */
package com.adventnet.adaptors.clients;

public class ClientRuntimeException extends RuntimeException {
    private final Throwable target;

    public ClientRuntimeException(String msg, Throwable target) {
        super(msg, target);
        this.target = target;
    }

    public ClientRuntimeException(Throwable target) {
        this(target == null ? null : target.toString(), target);
    }

    /**
     * The wrapped exception (null when there is none).
     */
    public Throwable getTargetException() {
        return target;
    }
}
