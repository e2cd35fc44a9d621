package com.adventnet.nms.startnms;

/**
 * The connection of a front end running in the back end's JVM: messages for it are handed over
 * directly instead of through a socket.
 */
public interface SocketConnectionBE
{
    boolean isInitialized();

    void receive(String type, String sessionKey, byte[] data);
}
