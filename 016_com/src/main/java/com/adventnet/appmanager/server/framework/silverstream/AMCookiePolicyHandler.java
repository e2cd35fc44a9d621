package com.adventnet.appmanager.server.framework.silverstream;

import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

class AMCookiePolicyHandler implements CookiePolicyHandler 
{
	/**
	 * Checks if the specified cookie should be sent to the server or not.
	 * @param cookie  - the cookie 
	 * @param req - the request 
	 * @return the value true or false.
	 */
	
	public boolean sendCookie(Cookie cookie, RoRequest req) 
	{
		// Always returns true, so every stored cookie is sent with every request, whatever the
		// cookie's domain or path.
		return true;
	}
	
		/**
		 * Checks if the cookie should be accepted or not.
		 * @param cookie  - the cookie 
		 * @param req - the request generating this response. 
		 * @param resp - the response containing the cookie in the header. 
		 * @return the value true or false.
		 */
	public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp) 
	{
			
		// Each accepted cookie is also added to CookieModule's static store before true is
		// returned.
		CookieModule.addCookie(cookie);
		return true;
	}		
}
