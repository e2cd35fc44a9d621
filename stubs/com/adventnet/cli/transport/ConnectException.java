/*
 * Stand-in for the CLI library (com.adventnet.cli.transport): the remote host could not be
 * reached.
 */
package com.adventnet.cli.transport;

public class ConnectException extends Exception {
    public ConnectException(String msg) {
        super(msg);
    }

    public ConnectException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
