/*
 * HTTPClient cookie policy that sends every cookie and accepts every cookie. Each accepted cookie
 * is stored under the request connection's context when that can be obtained, and in the default
 * store otherwise.
 */
package com.adventnet.appmanager.server.framework;

import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

class AMCookiePolicyHandler implements CookiePolicyHandler {
	public boolean sendCookie(Cookie c, RoRequest r) {
		return true;
	}

	public boolean acceptCookie(Cookie c, RoRequest r, RoResponse resp) {
		Object	context = null;
		try
		{
			context = r.getConnection().getContext();
		}catch ( Exception exc )
		{
			exc.printStackTrace();
		}
		
		if ( context != null )
		{
			CookieModule.addCookie( c, context );
		}
		else
		{
			CookieModule.addCookie( c );
		}

		return true;
	}
}
