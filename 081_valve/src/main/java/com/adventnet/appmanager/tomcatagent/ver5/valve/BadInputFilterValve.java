package com.adventnet.appmanager.tomcatagent.ver5.valve;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.util.ParameterMap;
import org.apache.catalina.valves.RequestFilterValve;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/* A filter implementation that handles various security attacks where the attacker will try to use
*  malformed requests as a way to interrupt normal operations.
*/

public class BadInputFilterValve extends RequestFilterValve {

	// The map to check the request input and perform suitable replacements
	public static HashMap checkMap = new HashMap();

	static {
		checkMap.put("\"", "&quot;");
		checkMap.put("'", "&#39;");
		checkMap.put("`", "&#96;");
		checkMap.put("<", "&lt;");
		checkMap.put(">", "&gt;");

		checkMap.put("document(.*)\\.(.*)cookie", "document&#46;&#99;ookie");
		checkMap.put("eval(\\s*)\\(", "eval&#40;");
		checkMap.put("setTimeout(\\s*)\\(", "setTimeout$1&#40;");
		checkMap.put("setInterval(\\s*)\\(", "setInterval$1&#40;");
		checkMap.put("execScript(\\s*)\\(", "execScript$1&#40;");
		checkMap.put("javascript:", "javascript&#58;");
		checkMap.put("alert(\\s*)\\(", "alert$1&#40;");
	}

	@Override
	protected Log getLog() {
		return LogFactory.getLog(BadInputFilterValve.class);
	}

	public void invoke(Request request, Response response) throws IOException, ServletException {
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;

			String servletPath = httpRequest.getServletPath();
			if (servletPath != null && servletPath.endsWith("/showReports.do")) {
				getNext().invoke(request, response);
				return;
			}

			checkAndReplaceParameters(request);
			getNext().invoke(request, response);
		} else {
			getNext().invoke(request, response);
		}
	}

	/**
	 * Replaces attack strings found in the request's parameter names and values.
	 * @param request the request whose parameters are to be checked for attack strings
	 */
	private void checkAndReplaceParameters(Request request) {
		// Unlock the parameter map so parameters can be replaced.
		// Parameter Map will be locked again after the execution of this block
		ParameterMap paramMap = (ParameterMap) ((HttpServletRequest) request).getParameterMap();
		paramMap.setLocked(false);
		try {
			ArrayList tobeRemoved = new ArrayList();
			HashMap tobeAdded = new HashMap();

			for (Iterator keyItr = checkMap.keySet().iterator(); keyItr.hasNext();) {
				String checkMapKey = (String) keyItr.next();
				Pattern pattern = Pattern.compile(checkMapKey);
			
				for (Iterator paramItr = paramMap.keySet().iterator(); paramItr.hasNext();) {
					String paramName = (String) paramItr.next();
					String[] values = (String[]) paramMap.get(paramName);

					boolean nameMatch = false;
					String changedName = paramName;
					synchronized (pattern) { 
						nameMatch = pattern.matcher(paramName).find();
					}
					if (nameMatch) {
						synchronized (pattern) { 
							changedName = pattern.matcher(paramName).replaceAll((String) checkMap.get(checkMapKey));
						}
						tobeAdded.put(changedName, values);
						tobeRemoved.add(paramName);
					}

					if (values != null) {
						for (int i = 0; i < values.length; i++) {
							boolean valueMatch = false;
							String paramValue = (String) values[i];
							String changedValue = paramValue;
							synchronized (pattern) {
								valueMatch = pattern.matcher(paramValue).find();
							}
							if (valueMatch) {
								synchronized (pattern) { 
									changedValue = pattern.matcher(paramValue).replaceAll((String) checkMap.get(checkMapKey));
								}
								values[i] = changedValue;
							}
						}
					}
				}

				// Add the parameters under their new names, then remove the original names
				paramMap.putAll(tobeAdded);
				tobeAdded.clear();
				for (int i = 0; i < tobeRemoved.size(); i++) {
					try {
						paramMap.remove(tobeRemoved.get(i));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// The request's own parameters (what getParameter reads) take the checked values
			org.apache.tomcat.util.http.Parameters parameters = request.getCoyoteRequest().getParameters();
			parameters.recycle();
			for (Iterator nameItr = paramMap.keySet().iterator(); nameItr.hasNext();) {
				String name = (String) nameItr.next();
				for (String value : (String[]) paramMap.get(name)) {
					parameters.addParameter(name, value);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			paramMap.setLocked(true);
		}	
	}
}
