/*
 * Cookie policy that sends every cookie with every request, and accepts every received cookie
 * after passing it to CookieModule.addCookie.
 */
package com.adventnet.appmanager.server.framework.OracleEBS;

import HTTPClient.Cookie;
import HTTPClient.CookieModule;
import HTTPClient.CookiePolicyHandler;
import HTTPClient.RoRequest;
import HTTPClient.RoResponse;

class AMCookiePolicyHandler implements CookiePolicyHandler {

    public boolean sendCookie(Cookie cookie, RoRequest req) {
        return true;
    }

    public boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp) {
        CookieModule.addCookie(cookie);
        return true;
    }
}
