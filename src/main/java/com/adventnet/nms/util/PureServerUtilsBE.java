package com.adventnet.nms.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The back-end server socket, on the port NMS_BE_PORT that the start scripts know the server by.
 * Each connection (a front-end server or a tool) gets a main session (MainSocketSessionBE) that
 * reads its messages on a thread of its own.
 */
public class PureServerUtilsBE
{
    /**
     * The TCP listener, null in RMI mode or before initializeServerSocketBE.
     */
    public static ServerSocketBE serverSocketBE = null;

    /**
     * The generic listener; the same as serverSocketBE.
     */
    public static ServerSocketBE genericServerSocketBE = null;

    /**
     * True while the APIs are reachable through the RMI registry.
     */
    public static boolean rmiBind = false;

    /**
     * Front ends use RMI: no socket is opened.
     */
    public static void initializeServerSocketBE(String mode)
    {
        if ("RMI".equalsIgnoreCase(mode))
        {
            rmiBind = true;
        }
    }

    /**
     * Opens the back-end socket on the port; 0 takes a free port. A port already in use is
     * reported and leaves the socket unset.
     */
    public static synchronized void initializeServerSocketBE(int port)
    {
        if (serverSocketBE != null)
        {
            return;
        }
        try
        {
            serverSocketBE = new ServerSocketBE(port);
            genericServerSocketBE = serverSocketBE;
            serverSocketBE.start();
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not open the BackEnd server socket on port ") + port, e);
            System.err.println(NmsUtil.GetString("Could not open the BackEnd server socket on port ") + port + " : " + e.getMessage());
        }
    }

    /**
     * Listener thread of the back-end port.
     */
    public static class ServerSocketBE extends Thread
    {
        private final ServerSocket socket;

        ServerSocketBE(int port) throws IOException
        {
            super("ServerSocketBE");
            setDaemon(true);
            socket = new ServerSocket(port);
        }

        public int getLocalPort()
        {
            return socket.getLocalPort();
        }

        public void run()
        {
            while (!socket.isClosed())
            {
                try
                {
                    Socket client = socket.accept();
                    NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Connection on the BackEnd port from ") + client.getInetAddress().getHostAddress(), 3);
                    Thread session = new Thread(new com.adventnet.nms.startnms.MainSocketSessionBE(client), "MainSocketSessionBE");
                    session.setDaemon(true);
                    session.start();
                }
                catch (IOException e)
                {
                    if (socket.isClosed())
                    {
                        return;
                    }
                }
            }
        }

        /**
         * Makes the sessions of the modules for a front end that is ready. No module of this
         * build serves front-end sessions of its own; the generic session is made when its first
         * message comes.
         */
        public void createSessions(com.adventnet.nms.startnms.MainSocketSessionBE session)
        {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Front end ready on the BackEnd port from ") + session.getHostName(), 3);
        }

        public void close()
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
