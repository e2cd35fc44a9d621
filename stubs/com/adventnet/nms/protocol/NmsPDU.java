// Stand-in for the vendor framework's protocol unit: one message between the back end and the
// front ends (or a tool) on the back-end socket: its type (id), the session it belongs to
// (uniqueID) and its data. On the socket each message is framed as a 4-byte length followed by
// serializeNmsPDU's bytes: the type and session as UTF strings, then the data's length and bytes.
package com.adventnet.nms.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NmsPDU
{
    public String id;
    public String uniqueID;
    public byte[] data;

    public NmsPDU(String id, String uniqueID, byte[] data)
    {
        this.id = id;
        this.uniqueID = uniqueID;
        this.data = (data == null) ? new byte[0] : data;
    }

    public static byte[] serializeNmsPDU(NmsPDU pdu) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(pdu.id == null ? "" : pdu.id);
        out.writeUTF(pdu.uniqueID == null ? "" : pdu.uniqueID);
        out.writeInt(pdu.data.length);
        out.write(pdu.data);
        out.flush();
        return bytes.toByteArray();
    }

    public static NmsPDU deSerializeNmsPDU(byte[] bytes) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        String id = in.readUTF();
        String uniqueID = in.readUTF();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new NmsPDU(id, uniqueID, data);
    }
}
