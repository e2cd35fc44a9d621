package com.adventnet.nms.util;

import com.adventnet.nms.admin.ShutDownAPI;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startnms.GenericSessionBE;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Shuts a running server down from another process. The server's back-end port (-tp, NMS_BE_PORT,
 * 2000 when not given) is asked first whether a back end answers there (the generic request 804
 * of the back-end protocol); then the server's ShutDownAPI is looked up in the RMI registry of
 * the host (-h, localhost; -rp, 1099 when not given) and called. -wp, -u and -p are accepted.
 * Exit code 0 when the server was told to shut down, 1 when it does not run or could not be
 * reached.
 */
public class StandAloneShutDown
{
    public static void main(String[] args)
    {
        System.exit(shutDown(args) ? 0 : 1);
    }

    /**
     * @return true when the server was told to shut down
     */
    public static boolean shutDown(String[] args)
    {
        String host = "localhost";
        int rmiPort = Registry.REGISTRY_PORT;
        int bePort = 2000;
        for (int i = 0; args != null && i + 1 < args.length; i += 2)
        {
            String value = args[i + 1];
            if (value == null || value.trim().length() == 0)
            {
                continue;
            }
            try
            {
                if (args[i].equals("-h"))
                {
                    host = value.trim();
                }
                else if (args[i].equals("-rp"))
                {
                    rmiPort = Integer.parseInt(value.trim());
                }
                else if (args[i].equals("-tp"))
                {
                    bePort = Integer.parseInt(value.trim());
                }
            }
            catch (NumberFormatException e)
            {
                System.err.println(NmsUtil.GetString("Invalid port ") + value + NmsUtil.GetString(" for ") + args[i]);
                return false;
            }
        }
        if (!isBackEnd(host, bePort))
        {
            System.out.println(NmsUtil.GetString("The server is not running on ") + host + ":" + bePort);
            return false;
        }
        try
        {
            Registry registry = LocateRegistry.getRegistry(host, rmiPort);
            ShutDownAPI api = (ShutDownAPI) registry.lookup("ShutDownAPI");
            System.out.println(NmsUtil.GetString("Shutting down the server on ") + host);
            try
            {
                api.shutDownNMSServer(true);
            }
            catch (java.rmi.UnmarshalException | java.rmi.ConnectException e)
            {
                // the server ended its JVM before the call returned
            }
            System.out.println(NmsUtil.GetString("The server has been shut down."));
            return true;
        }
        catch (Exception e)
        {
            System.out.println(NmsUtil.GetString("Could not shut down the server on ") + host + " : " + e);
            return false;
        }
    }

    /**
     * @return whether a back end answers the generic request 804 ("which server is this") on the
     * port
     */
    static boolean isBackEnd(String host, int port)
    {
        try (Socket s = new Socket())
        {
            s.connect(new InetSocketAddress(host, port), 5000);
            s.setSoTimeout(15000);
            java.io.ByteArrayOutputStream request = new java.io.ByteArrayOutputStream();
            new java.io.DataOutputStream(request).writeInt(GenericSessionBE.SERVER_TYPE_REQUEST);
            byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU("GENERIC_ID", "1", request.toByteArray()));
            java.io.DataOutputStream out = new java.io.DataOutputStream(s.getOutputStream());
            out.writeInt(pdu.length);
            out.write(pdu);
            out.flush();
            java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            java.io.DataInputStream data = new java.io.DataInputStream(new java.io.ByteArrayInputStream(NmsPDU.deSerializeNmsPDU(answer).data));
            return data.readInt() == 1 && "BE".equals(data.readUTF());
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
