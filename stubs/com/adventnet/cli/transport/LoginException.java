/*
 * Stand-in for the CLI library (com.adventnet.cli.transport): the remote host refused the
 * login, or the login did not finish in time.
 */
package com.adventnet.cli.transport;

public class LoginException extends Exception {
    public LoginException(String msg) {
        super(msg);
    }
}
