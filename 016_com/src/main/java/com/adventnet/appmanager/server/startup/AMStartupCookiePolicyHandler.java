/*
 * Cookie policy for the HTTPClient library: it sends every cookie with every request, and it
 * accepts every received cookie after adding it to CookieModule's store.
 */
package com.adventnet.appmanager.server.startup;

import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

class AMStartupCookiePolicyHandler implements CookiePolicyHandler
{
    public boolean sendCookie(Cookie cookie, RoRequest req) 
    {
        return true;
    }

    public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp) 
   {
        CookieModule.addCookie(cookie);
        return true;
    }
}
