package com.adventnet.adaptors.clients.jboss;

/**
 * Connecting to a JBoss server failed; the cause (the target exception) tells why, e.g.
 * "jndi not bound" or "HostUnavailable".
 */
public class JBossConnectException extends Exception {
    private final Throwable target;

    public JBossConnectException(Throwable target) {
        super(target == null ? null : target.getMessage(), target);
        this.target = target;
    }

    /**
     * The exception that made the connection fail.
     */
    public Throwable getTargetException() {
        return target;
    }
}
