/*
 * Serves a plain-text status report of the running server, one "Label:value" line at a time,
 * grouped under bare header lines. It gathers JVM memory figures from getMemoryUsage, server-wide
 * counters from TomcatPerformanceData, and per-context and per-URI tables from
 * ApplicationPerformanceData. Per-second and per-request averages are derived with whole-number
 * division over the monitored time. Both data stores are reset at the end of every GET, so each
 * request reports only what has accumulated since the previous one.
 */
package com.adventnet.appmanager.tomcatagent.ver4.servlet;

import com.adventnet.appmanager.tomcatagent.ver4.data.ApplicationPerformanceData;
import com.adventnet.appmanager.tomcatagent.ver4.data.TomcatPerformanceData;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class DataServlet extends HttpServlet {

    /**
     * The servlet keeps no instance fields; every figure in the report comes from the static calls
     * made in doGet.
     */
    public void init() throws ServletException {
        
    }

    public void doGet(HttpServletRequest request, 
                      HttpServletResponse response)
                throws IOException, ServletException {
        JspFactory factory=null;
        factory = JspFactory.getDefaultFactory();
        PageContext pageContext =null;
        // A page context is borrowed from the default JSP factory only to reach the
        // ServletContext, then released at once; only that context reference is kept, for the
        // server-info section at the end.
        pageContext=factory.getPageContext(this, request, response,
                                          null, true, 8192, true);
        ServletContext application = pageContext.getServletContext();
        factory.releasePageContext(pageContext);
        PrintWriter writer = response.getWriter();

        // The memory snapshot is taken per request, so the figures reflect the heap at the moment
        // of this GET.
        Hashtable mem = getMemoryUsage();
        response.setContentType("text/plain");
        writer.println("AgentVersion:6003");
        writer.println("TomcatVersion:4");
        writer.println("MemoryDetails");
        writer.println("Free:"+mem.get("free"));
        writer.println("Total:"+mem.get("total"));
        writer.println("Used:"+mem.get("used"));
        writer.println("ServerPerformance");
        //server performance info
        writer.println("Total Request:"+TomcatPerformanceData.getcount());
        writer.println("Total Processing Time:"+TomcatPerformanceData.getprocessingtime());
        writer.println("Average Processing Time:"+TomcatPerformanceData.getavgprocessingtime());
        writer.println("Average RequestPerSecond:"+TomcatPerformanceData.getreqpersecond());
        writer.println("Average BytesPer Second:"+TomcatPerformanceData.getbytespersecond());
        writer.println("Total Bytes:"+TomcatPerformanceData.getbytessent());
        writer.println("ServerResponses");
        //data for the responses from the server
        writer.println("1XX Responses:"+TomcatPerformanceData.getXX1());
        writer.println("2XX Responses:"+TomcatPerformanceData.getXX2());
        writer.println("3XX Responses:"+TomcatPerformanceData.getXX3());
        writer.println("4XX Responses:"+TomcatPerformanceData.getXX4());
        writer.println("5XX Responses:"+TomcatPerformanceData.getXX5());
        writer.println("ContextDetails");
        //context related data
        Hashtable appdata = ApplicationPerformanceData.getContextData();
        // Each entry is expected to be a Properties holding Long values under "Count",
        // "ProcessingTime" and "BytesSent"; null entries are skipped without printing their key.
        Enumeration e = appdata.keys();
        while(e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Properties p = (Properties) appdata.get(key);
            if(p != null) {
                writer.println("Context:"+key);
                long count = ((Long)p.get("Count")).longValue();
                long ptime = ((Long)p.get("ProcessingTime")).longValue();
                long bytes = ((Long)p.get("BytesSent")).longValue();
                long monsecs = TomcatPerformanceData.getmonitoredtime();
                long avgreqsec = 0;
                long avgres = 0;
                long avgbytessec = 0;
                // The guard avoids dividing by zero before any request or monitored time exists.
                // Example: count 50, ptime 2000, bytes 10000, monsecs 20 gives 2 requests/s, 40
                // per request, 500 bytes/s; count 5 over 20 seconds truncates to 0 requests/s.
                if(count == 0 || monsecs == 0) {
                    avgreqsec = 0;
                    avgres = 0;
                    avgbytessec = 0;
                }
                else {
                    avgreqsec = count/monsecs;
                    avgres = ptime/count;
                    avgbytessec = bytes/monsecs;
                }
                writer.println("Total Request:"+count);
                writer.println("Total Processing Time:"+ptime);
                writer.println("Average Processing Time:"+avgres);
                writer.println("Average RequestPerSecond:"+avgreqsec);
                writer.println("Average BytesPer Second:"+avgbytessec);
                writer.println("Total Bytes:"+bytes);

            }
        }
        writer.println("ContextDataEnd");
        writer.println("ApplicationDataStart");
        // the application data start here
        Hashtable apptabledata = ApplicationPerformanceData.getURIData();
        Enumeration uriEnum = apptabledata.keys();
        while(uriEnum.hasMoreElements()) {
            String key = (String) uriEnum.nextElement();
            // URI entries share the shape of the context entries, plus a "Context" property naming
            // the context that owns the URI.
            Properties p = (Properties) apptabledata.get(key);
            if(p != null) {
                writer.println("URI:"+key);
                long count = ((Long)p.get("Count")).longValue();
                long ptime = ((Long)p.get("ProcessingTime")).longValue();
                long bytes = ((Long)p.get("BytesSent")).longValue();
                long monsecs = TomcatPerformanceData.getmonitoredtime();
                long avgreqsec = 0;
                long avgres = 0;
                long avgbytessec = 0;
                if(count == 0 || monsecs == 0) {
                    avgreqsec = 0;
                    avgres = 0;
                    avgbytessec = 0;
                }
                else {
                    avgreqsec = count/monsecs;
                    avgres = ptime/count;
                    avgbytessec = bytes/monsecs;
                }
                // Unlike the context section, the key line is followed by the owning context
                // before the counters.
                writer.println("Context:"+p.get("Context"));
                writer.println("Total Request:"+count);
                writer.println("Total Processing Time:"+ptime);
                writer.println("Average Processing Time:"+avgres);
                writer.println("Average RequestPerSecond:"+avgreqsec);
                writer.println("Average BytesPer Second:"+avgbytessec);
                writer.println("Total Bytes:"+bytes);
            }
        }
        writer.println("ApplicationDataEnd");
        writer.println("ServerInfoStart");
        // With no ServletContext, the section has only its header in the report, and the notice
        // goes to standard output instead.
        if(application == null){
            System.out.println("application is null");
        }
        else {

            // These labels have no colon, so each value follows its label directly.
            writer.println("Version"+application.getServerInfo());
            writer.println("jdk"+System.getProperty("java.version"));
            writer.println("jdkvendor"+System.getProperty("java.vm.vendor"));
        }
        // Resetting after the report is written makes each call consume the counters, so two
        // clients polling the same servlet each see only part of the traffic.
        TomcatPerformanceData.reset();
        ApplicationPerformanceData.reset();
        



    }
    /**
     * Values are bytes from the JVM Runtime, stored as Long under the lowercase keys that doGet
     * reads. Used is derived as total minus free: total 64 MB with 24 MB free gives 40 MB used.
     */
    public Hashtable getMemoryUsage() {
        Hashtable memprops = new Hashtable();
        long free = Runtime.getRuntime().freeMemory();
        long total = Runtime.getRuntime().totalMemory();
        long used = total - free;
        memprops.put("free", new Long(free));
        memprops.put("total", new Long(total));
        memprops.put("used", new Long(used));
        return memprops;

    }

}
