package com.adventnet.nms.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File and serialization helpers shared by the modules.
 */
public class CommonUtil
{
    /**
     * Opens the file through the application's NmsCommonUtil, or directly when none is set.
     */
    public static InputStream openFile(File file) throws IOException
    {
        NmsCommonUtil common = CommonUtilCarrier.getInstance();
        if (common != null)
        {
            return common.openFile(file);
        }
        return new FileInputStream(file);
    }

    /**
     * @return the Java serialized form of the object, or null when it cannot be serialized
     */
    public static byte[] serializeObject(Object obj)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            try
            {
                oos.writeObject(obj);
            }
            finally
            {
                oos.close();
            }
            return bos.toByteArray();
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not serialize ") + obj, e);
            return null;
        }
    }

    /**
     * @return the object of the serialized form, or null when it cannot be read
     */
    public static Object deSerializeObject(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        try
        {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try
            {
                return ois.readObject();
            }
            finally
            {
                ois.close();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not deserialize an object "), e);
            return null;
        }
    }
}
