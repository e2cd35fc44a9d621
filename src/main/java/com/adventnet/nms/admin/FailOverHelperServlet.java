package com.adventnet.nms.admin;

import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The primary's side of the requests a standby posts to /servlet/FailOverHelperServlet
 * (BEFailOverManager.sendRequestToRemoteWebServer, BackUpConf), by the "operation" parameter:
 * <ul>
 * <li>registerstandy: "standbyprops" holds the standby's Properties in their toString form
 * ({HOSTNAME=..., WEBSERVER_PORT=..., ...}); the answer's line is the standby id, or -1 when
 * another standby is registered (GenericBEAPIImpl.registerForStandByServer).</li>
 * <li>checkheartbeat: the answer's line is this primary's heartbeat count, -1 when this server
 * holds none (it is no primary).</li>
 * <li>listdirectory: "rootDirectory" a folder of conf/confbackupfiles.txt; the first line is this
 * server's working folder followed by a separator, then one line for each file below the folder
 * by its full path, so that the standby gets the working-relative name by cutting the first line's
 * folder off.</li>
 * <li>copyfile: "fileName" (working-relative or full path) a file of conf/confbackupfiles.txt or
 * below one of its folders; the answer is the file's bytes, its length as the content length.</li>
 * </ul>
 * Files are served only to the address of a STANDBY row of BEFailOver, and only those named by
 * this server's conf/confbackupfiles.txt inside its conf folder.
 */
public class FailOverHelperServlet extends HttpServlet
{
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String operation = request.getParameter("operation");
        if ("registerstandy".equals(operation))
        {
            Properties props = parseProperties(request.getParameter("standbyprops"));
            reply(response, GenericBEAPIImpl.getInstance().registerForStandByServer(props));
        }
        else if ("checkheartbeat".equals(operation))
        {
            long count = -1;
            try
            {
                count = GenericBEAPIImpl.getInstance().checkHeartBeat();
            }
            catch (Exception e)
            {
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No heart beat in this server : ") + e, 3);
            }
            reply(response, Long.toString(count));
        }
        else if ("listdirectory".equals(operation) || "copyfile".equals(operation))
        {
            if (!isStandby(request.getRemoteAddr()))
            {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            File root = new File(PureUtils.rootDir).getCanonicalFile();
            String name = "listdirectory".equals(operation) ? request.getParameter("rootDirectory") : request.getParameter("fileName");
            File file = name == null ? null : new File(name.replace('\\', '/'));
            if (file != null && !file.isAbsolute())
            {
                file = new File(root, file.getPath());
            }
            file = file == null ? null : file.getCanonicalFile();
            if (file == null || !isBackedUp(root, file, "copyfile".equals(operation)))
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            if ("copyfile".equals(operation))
            {
                response.setContentType("application/octet-stream");
                response.setContentLengthLong(file.length());
                Files.copy(file.toPath(), response.getOutputStream());
            }
            else
            {
                List<File> files = new ArrayList<File>();
                listFiles(file, files);
                response.setContentType("text/plain");
                PrintWriter out = response.getWriter();
                out.println(root.getPath() + File.separator);
                for (File f : files)
                {
                    out.println(f.getPath());
                }
            }
        }
        else
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    private static void reply(HttpServletResponse response, String line) throws IOException
    {
        response.setContentType("text/plain");
        response.getWriter().println(line);
    }

    /** Properties.toString form: {KEY=value, KEY2=value2}. */
    private static Properties parseProperties(String text)
    {
        Properties props = new Properties();
        if (text == null)
        {
            return props;
        }
        text = text.trim();
        if (text.startsWith("{") && text.endsWith("}"))
        {
            text = text.substring(1, text.length() - 1);
        }
        for (String entry : text.split(", "))
        {
            int eq = entry.indexOf('=');
            if (eq > 0)
            {
                props.setProperty(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        return props;
    }

    /** The address has a STANDBY row in BEFailOver (doFailOver makes it before the backup). */
    private static boolean isStandby(String address)
    {
        try
        {
            Connection con = NmsUtil.relapi.getConnection();
            PreparedStatement ps = con.prepareStatement("select HOSTADDRESS from BEFailOver where HOSTADDRESS = ? and SERVERROLE = 'STANDBY'");
            try
            {
                ps.setString(1, address);
                ResultSet rs = ps.executeQuery();
                boolean found = rs.next();
                rs.close();
                return found;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while checking the standby server"), e);
            return false;
        }
    }

    /**
     * The file (a regular file for copyfile, else a folder) is an entry of conf/confbackupfiles.txt
     * or lies below a folder entry, inside the conf folder.
     */
    private static boolean isBackedUp(File root, File file, boolean regularFile) throws IOException
    {
        if (regularFile ? !file.isFile() : !file.isDirectory())
        {
            return false;
        }
        File conf = new File(root, "conf");
        File list = new File(conf, "confbackupfiles.txt");
        if (!list.isFile())
        {
            return false;
        }
        String confPath = conf.getCanonicalPath() + File.separator;
        BufferedReader in = new BufferedReader(new FileReader(list));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith("#") || line.equals(""))
                {
                    continue;
                }
                File entry = new File(conf, line).getCanonicalFile();
                if (!entry.getPath().startsWith(confPath))
                {
                    continue;
                }
                if (file.equals(entry) || (entry.isDirectory() && file.getPath().startsWith(entry.getPath() + File.separator)))
                {
                    return true;
                }
            }
        }
        finally
        {
            in.close();
        }
        return false;
    }

    private static void listFiles(File dir, List<File> files)
    {
        File[] children = dir.listFiles();
        if (children == null)
        {
            return;
        }
        for (File child : children)
        {
            if (child.isDirectory())
            {
                listFiles(child, files);
            }
            else if (child.isFile())
            {
                files.add(child);
            }
        }
    }
}
