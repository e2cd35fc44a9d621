/*
 * Waits until Constants.NMS_INITIALIZED is true, checking every 10 s, then reads URL monitor
 * settings from the database. It builds a UrlMonitor for each URL of a standalone URL monitor and
 * a UrlSequence for each URL that is a child of a URL sequence. It sets unavailability text,
 * timeout and verify flag on each object. The created objects are not kept by this method after
 * configuration.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;
import com.adventnet.appmanager.util.Constants;

import java.util.ArrayList;

class StartDataCollection implements Runnable {
	public void run() {
		try {
			while (true) {
				// Sleeps before the first check, so at least 10 s always pass.
				Thread.sleep(10 * 1000);
				if (Constants.NMS_INITIALIZED) {
					break;
				}
			}
		} catch (InterruptedException ie) {
			// IGNORE
		}
		// Reached when the flag turns true or when the wait is interrupted; in both cases loading
		// goes on.
		AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
		// Columns are read by position, so indexes 0-10 follow the select list.
		ArrayList rows = handler
				.getRows("select AM_URL.URLID,AM_URL.URL,AM_URL.USERID,"+DBQueryUtil.decode("AM_URL.PASSWORD")+" AS PASSWORD,AM_URL.QUERYSTRING,AM_URL.METHOD,AM_URL.AVAILABILITYSTRING,AM_URL.POLLINTERVAL,AM_URL.UNAVAILABILITYSTRING,AM_URL.TIMEOUT,AM_URL.VERIFY from AM_URL,AM_ManagedObject where AM_ManagedObject.resourceid=AM_URL.urlid and AM_ManagedObject.type='UrlMonitor'");
		for (int i = 0; i < rows.size(); i++) {
			ArrayList row = (ArrayList) rows.get(i);
			// Every column arrives as a String; a non-numeric id or interval throws
			// NumberFormatException, which is not caught and ends the run.
			int urlid = Integer.parseInt((String) (row.get(0)));
			String msUrl = (String) row.get(1);
			String msUserId = (String) row.get(2);
			String msPassword = (String) row.get(3);
			String msQueryString = (String) row.get(4);
			String msMethod = (String) row.get(5);
			String msAvailabilityString = (String) row.get(6);
			// Parsed as int, then widened to long for the constructor.
			long mnPollInterval = Integer.parseInt((String) (row.get(7)));
			AMLog.debug("UrlDataCollector : Poll Interval is "
					+ mnPollInterval);
			UrlMonitor monitor = new UrlMonitor(urlid, msUrl, msUserId,
					msPassword, msQueryString, msMethod, msAvailabilityString,
					mnPollInterval, false);

			monitor.setUnAvailabilityString((String) row.get(8));
			monitor.setTimeout(Integer.parseInt((String) (row.get(9))));
			// Only the exact string "1" enables verification; any other value leaves it off.
			monitor.setVerifyerror((row.get(10)).equals("1") ? true : false);

			AMLog.debug("UrlDataCollector : " + "Configuring URL monitor for "
					+ msUrl);
		}

		// resourceid is appended after the AM_URL columns and read at index 11 as the sequence id.
		// Ordering by resourceid, urlid keeps each sequence's steps together in urlid order.
		rows = handler
				.getRows("select AM_URL.URLID,AM_URL.URL,AM_URL.USERID,"+DBQueryUtil.decode("AM_URL.PASSWORD")+" AS PASSWORD,AM_URL.QUERYSTRING,AM_URL.METHOD,AM_URL.AVAILABILITYSTRING,AM_URL.POLLINTERVAL,AM_URL.UNAVAILABILITYSTRING,AM_URL.TIMEOUT,AM_URL.VERIFY,AM_ManagedObject.resourceid from AM_URL,AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_URL.URLID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.resourceid and AM_ManagedObject.type='UrlSeq' order by resourceid,urlid ");
		for (int i = 0; i < rows.size(); i++) {
			ArrayList row = (ArrayList) rows.get(i);
			int urlid = Integer.parseInt((String) (row.get(0)));
			String msUrl = (String) row.get(1);
			String msUserId = (String) row.get(2);
			String msPassword = (String) row.get(3);
			String msQueryString = (String) row.get(4);
			String msMethod = (String) row.get(5);
			String msAvailabilityString = (String) row.get(6);
			long mnPollInterval = Integer.parseInt((String) (row.get(7)));
			// The parent sequence's resource id, parsed below as the first constructor argument.
			String urlsequenceid = (String) (row.get(11));
			UrlSequence monitor = new UrlSequence(Integer
					.parseInt(urlsequenceid), urlid, msUrl, msUserId,
					msPassword, msQueryString, msMethod, msAvailabilityString,
					mnPollInterval);
			monitor.setUnAvailabilityString((String) row.get(8));
			monitor.setTimeout(Integer.parseInt((String) (row.get(9))));
			monitor.setVerifyerror((row.get(10)).equals("1") ? true : false);

			AMLog.debug("UrlDataCollector : " + "Configuring URL monitor for "
					+ msUrl);
		}
	}
}
