/*
 * Stand-in for the RSS feed library (com.adventnet.rss.poller): fetches the RSS 2.0 feed of a
 * product and hands its channel to the listener. The feed's address is the URL of the product's
 * FEED_URL row (FEED_NAME = the criteria); the login of its FEED_LOGIN_PARAMS row, when there is
 * one, is sent as basic authentication.
 */
package com.adventnet.rss.poller;

import com.adventnet.rss.core.ChannelIF;
import com.adventnet.rss.core.DBConnectionListener;
import com.adventnet.rss.core.FeedReceiveListener;
import com.adventnet.rss.core.ItemIF;
import com.adventnet.rss.core.RssEvent;
import com.adventnet.rss.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Callers set both listeners and the criteria, then call initialize, which reads the address and
 * optional login over the database listener's connection, and only then call fetchRss. fetchRss
 * parses the response with DOCTYPE declarations refused. It builds the channel from the first
 * title element under the first channel element and from every item element anywhere in the
 * document. Any failure goes to the feed listener's errorOccured instead of being thrown.
 */
public class FeedPoller {
    private DBConnectionListener dbListener;
    private FeedReceiveListener feedListener;
    private String criteria;
    private String feedUrl;
    private String userName;
    private String password;

    public void setDBConnectionListener(DBConnectionListener listener) {
        this.dbListener = listener;
    }

    public void setFeedReceiveListener(FeedReceiveListener listener) {
        this.feedListener = listener;
    }

    /** The name of the product whose feed is fetched. */
    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    /** Reads the feed's address and login. */
    public void initialize() throws Exception {
        Connection con = dbListener.getConnection();
        try (PreparedStatement ps = con.prepareStatement("select URL from FEED_URL where FEED_NAME=?")) {
            ps.setString(1, criteria);
            try (ResultSet rs = ps.executeQuery()) {
                feedUrl = rs.next() ? rs.getString(1) : null;
            }
        }
        try (PreparedStatement ps = con.prepareStatement("select USERNAME, PASSWORD from FEED_LOGIN_PARAMS where PRODUCT_NAME=?")) {
            ps.setString(1, criteria);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    userName = rs.getString(1);
                    password = Utils.convertFromBase(rs.getString(2));
                }
            }
        }
        if (feedUrl == null) {
            throw new IllegalStateException("No feed address for " + criteria);
        }
    }

    /** Fetches the feed; the listener gets the channel, or the error. */
    public void fetchRss() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(feedUrl).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            if (userName != null) {
                String login = userName + ":" + (password == null ? "" : password);
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            }
            Document doc;
            try (InputStream in = con.getInputStream()) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                doc = f.newDocumentBuilder().parse(in);
            }
            feedListener.processFeed(new RssEvent(channel(doc), null));
        } catch (Exception e) {
            feedListener.errorOccured(new RssEvent(null, e));
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static ChannelIF channel(Document doc) {
        Element channel = (Element) doc.getElementsByTagName("channel").item(0);
        final String title = channel == null ? null : text(channel, "title");
        final List<ItemIF> items = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            final String guid = text(item, "guid");
            final String itemTitle = text(item, "title");
            final String description = text(item, "description");
            final String link = text(item, "link");
            items.add(new ItemIF() {
                public String getGuid() {
                    return guid;
                }

                public String getTitle() {
                    return itemTitle;
                }

                public String getDescription() {
                    return description;
                }

                public URL getLink() {
                    try {
                        return link == null ? null : new URL(link.trim());
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        }
        return new ChannelIF() {
            public String getTitle() {
                return title;
            }

            public Collection getItems() {
                return items;
            }
        };
    }
}
