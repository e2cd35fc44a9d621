/*
 * Answers each GET with line-based text: fixed version lines, the JVM's free, total and used
 * memory in bytes, then a marker followed by the server info, Java version and VM vendor.
 */
package com.adventnet.appmanager.tomcatagent.ver3.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class DataServlet extends HttpServlet{

    public void init() throws ServletException {

    }

    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
		JspFactory factory = null;
		factory = JspFactory.getDefaultFactory();
		PageContext pageContext = null;
		// A page context is taken here only to reach the servlet context; it must be handed back
		// through the factory.
		pageContext = factory.getPageContext( this, request, response, null, true, 8192, true);
		try {
		ServletContext application = pageContext.getServletContext();
		PrintWriter out = response.getWriter();
                long freeMemory = Runtime.getRuntime().freeMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();
                // Used memory is derived as allocated minus free; for example, 64000000 total and
                // 16000000 free gives Used:48000000.
                long usedMemory = totalMemory - freeMemory;
		
		response.setContentType("text/html");
		out.println("AgentVersion:6003");
		out.println("TomcatVersion:3");
                out.println("MemoryDetails");
                out.println( "Free:"+freeMemory);
                out.println( "Total:"+totalMemory);
                out.println( "Used:"+usedMemory);
				out.println("ServerInfoStart");
		// With no servlet context the message goes to the server's standard output, so the
		// response ends right after ServerInfoStart.
		if(application ==null){
			System.out.println("application is null");
		}else{
			out.println("Version" + application.getServerInfo());
			out.println("jdk" + System.getProperty("java.version"));
			out.println("jdkvendor" + System.getProperty("java.vm.vendor"));
		}
		} finally {
			// Releasing in finally returns the page context even when writing the response throws.
			factory.releasePageContext(pageContext);
		}
    }
}
