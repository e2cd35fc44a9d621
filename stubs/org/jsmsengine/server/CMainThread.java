/*
 * Stand-in for the SMS server engine (org.jsmsengine.server): the worker that owns the SMS
 * service (GSM modem).
 */
package org.jsmsengine.server;

import org.smslib.CService;

public class CMainThread {
    private final CService service = new CService();

    CMainThread() {
    }

    public CService getService() {
        return service;
    }
}
