/*
 * Provides one lazily created instance that wraps a single static FeedPoller. The constructor sets
 * the poller's database connection source and the "ServiceDeskPlus" criteria. fetchRss then sets
 * the given handler as the listener, initializes the poller and fetches. Failures in either step
 * are rethrown as RuntimeException with the cause attached.
 */
package com.adventnet.appmanager.util;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.rss.core.DBConnectionListener;
import com.adventnet.rss.core.FeedReceiveListener;
import com.adventnet.rss.poller.FeedPoller;

import java.sql.Connection;
import java.sql.SQLException;

public class RssConnector{

	private static RssConnector rssConnector;

    /**
     * This poller is static and shared, so each fetchRss call replaces the listener set by the
     * previous call.
     */
    private static FeedPoller feedPoll = new FeedPoller();


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RssConnector getInstance(){
        if (rssConnector == null)
            rssConnector = new RssConnector();
        return rssConnector;
    }


    private RssConnector(){
        try{
            //Initialize and set DB connection to poller
            feedPoll.setDBConnectionListener((DBConnectionListener)new DBConnection());
            feedPoll.setCriteria("ServiceDeskPlus");
        }catch(Exception e){
            throw new RuntimeException("Error occurred while trying to connect to RSS feed", e);
        }
    }

    public void fetchRss(RetreiveFeedHandler rfh){
        try{
            FeedReceiveListener feedListener = (FeedReceiveListener)rfh;
            feedPoll.setFeedReceiveListener(feedListener);
            feedPoll.initialize();
            feedPoll.fetchRss();
        }catch(Exception e) {
            throw new RuntimeException("Error occurred while trying to connect to RSS feed", e);
        }
    }


    class DBConnection implements DBConnectionListener{
        public Connection getConnection()throws SQLException{
            // Each call asks NmsUtil.relapi for a connection.
            return NmsUtil.relapi.getConnection();
        }
    }
}
