package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Plain stand-in for the vendor's in-product announcement (ad) service, which is not rebuilt.
 * Reads the in-product announcements of the vendor (shown with their images from
 * images/inProdAd) at start-up. The announcements come from the vendor's online service, which
 * this server does not reach, so the task only records that none were read.
 */
public class InProdAdNotificationTask implements Runnable {

    public InProdAdNotificationTask() {
    }

    @Override
    public void run() {
        AMLog.debug("InProdAdNotificationTask :: the announcements service is not reachable from this server; no announcements read");
    }
}
