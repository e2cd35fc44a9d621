package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The generic session of a connection to the back-end port ("GENERIC_ID" messages): requests
 * that need no session of their own. A request is an int id; the answer, sent back as a
 * GENERIC_ID message with the same session key, is an int state (1 done, 0 unknown request)
 * and a text. Request 804 asks which server answers: a back end answers "BE".
 */
public class GenericSessionBE implements SocketSessionConnectionBE
{
    public static final int SERVER_TYPE_REQUEST = 804;

    private final MainSocketSessionBE main;

    public GenericSessionBE(MainSocketSessionBE main)
    {
        this.main = main;
        main.setGenericSession(this);
    }

    public void receive(String sessionKey, byte[] data)
    {
        int request = -1;
        try
        {
            request = new DataInputStream(new ByteArrayInputStream(data)).readInt();
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Invalid generic request"), null);
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (request == SERVER_TYPE_REQUEST)
            {
                out.writeInt(1);
                out.writeUTF("BE");
            }
            else
            {
                out.writeInt(0);
                out.writeUTF("UNKNOWN_REQUEST " + request);
            }
            out.flush();
            main.scheduleSend("GENERIC_ID", sessionKey, bytes.toByteArray());
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not answer the generic request ") + request, e);
        }
    }

    public void close()
    {
    }
}
