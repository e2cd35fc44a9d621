package com.adventnet.nms.startnms;

/**
 * The back-end side of one kind of session of a front end (or tool) connected to the back-end
 * port: it gets the messages of its kind and answers through its MainSocketSessionBE.
 */
public interface SocketSessionConnectionBE
{
    void receive(String sessionKey, byte[] data);

    void close() throws Exception;
}
