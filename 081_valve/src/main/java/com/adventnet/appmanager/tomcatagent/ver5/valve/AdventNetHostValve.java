/*
 * Tomcat valve that times each request it passes down the pipeline and, for URIs containing .do,
 * records hit count, elapsed time, bytes written and status class in TomcatPerformanceData, plus
 * per-application figures keyed by getcontext. Before passing the request on, it carries a
 * PRINTER_FRIENDLY flag. A MyPage.do request with PRINTER_FRIENDLY and from_singlesignon both true
 * stores the flag in the session, and later requests in that session get the parameter added back.
 * The listener methods keep no state.
 */
package com.adventnet.appmanager.tomcatagent.ver5.valve;

import com.adventnet.appmanager.tomcatagent.ver4.data.ApplicationPerformanceData;
import com.adventnet.appmanager.tomcatagent.ver4.data.TomcatPerformanceData;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public final class AdventNetHostValve extends ValveBase   implements ServletContextListener {
	
	
    public AdventNetHostValve() {
    }
    
     public void contextInitialized(ServletContextEvent sce) {
	ServletContext servletContext = sce.getServletContext();
	 servletContext.getServletContextName();
    
    }
    public void contextDestroyed(ServletContextEvent sce) {
        sce.getServletContext();
    }
    public final void invoke(Request request, Response response) throws IOException, ServletException {
        request.setCharacterEncoding("UTF-8");
        // Taken before the next valve runs, so the measured time includes all downstream
        // processing.
        long startTime=System.currentTimeMillis();
        String requri=request.getRequestURI();
        
        if(requri.indexOf("/MyPage.do")!=-1){
        	if("true".equalsIgnoreCase(request.getParameter("PRINTER_FRIENDLY"))){
        		if("true".equalsIgnoreCase(request.getParameter("from_singlesignon"))){
        			if(request.getSession()!=null){
        				request.getSession().setAttribute("PRINTER_FRIENDLY", "true");
        			}
        		}
        	}
        }
        
        if(request.getSession()!=null && "true".equalsIgnoreCase((String)request.getSession().getAttribute("PRINTER_FRIENDLY"))){
        	// Adding to the low-level request parameters makes getParameter return the flag on
        	// every request of that session.
        	request.getCoyoteRequest().getParameters().addParameter("PRINTER_FRIENDLY", "true");
        }
        // Statistics are gathered only after the rest of the pipeline returns, so the status and
        // bytes written are final.
        getNext().invoke(request, response);
        // Only .do requests are counted in the performance data
        if(requri == null || requri.indexOf(".do")!=-1){
        	TomcatPerformanceData.updatecount();
        	long endTime=System.currentTimeMillis();
        	TomcatPerformanceData.updateprocessingtime(endTime-startTime);
        	long bytesSent = response.getContentWritten();
        	TomcatPerformanceData.updatebytessent(bytesSent);
       	int status = (int)response.getStatus();
        	// Each status adds to exactly one class counter, and a status below 100 adds to none.
        	if(status >= 100 && status < 200){
        		TomcatPerformanceData.updateXX1();
        	}
        	else if(status >= 200 && status < 300){
        		TomcatPerformanceData.updateXX2();
        	}
        	else if(status >= 300 && status < 400){
        		TomcatPerformanceData.updateXX3();
        	}
        	else if(status >= 400 && status < 500){
        		TomcatPerformanceData.updateXX4();
        	}
        	else if(status >= 500){
        		TomcatPerformanceData.updateXX5();
        	}
           ApplicationPerformanceData.updateApplicationData(requri,getcontext(requri),endTime-startTime,bytesSent);
        }
    }
   
   
    /**
     * Returns the first path segment without its slash, for example "/app/page.do" gives "app",
     * and an empty URI gives "/".
     */
    public static String getcontext(String uri){
    String to;
    	 StringTokenizer st= new StringTokenizer(uri,"/");
    	  to="/";
    	 
    	 if(st.hasMoreTokens()){
    	  
    	  to=st.nextToken();
    	  // A lone segment whose second slash is missing or at index 2 or less maps to root, so
    	  // "/x.do" gives "/", while "/app/" gives "app" because its second slash is at index 4.
    	  if(!st.hasMoreTokens() && uri.indexOf("/",1)<=2 ){
    	  to="/";
    	  }
    	 
    	 }
    	 return to;
    }

}
