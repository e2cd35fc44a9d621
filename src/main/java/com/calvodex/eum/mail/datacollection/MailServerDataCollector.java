/*
 * Measures one mail round trip. startDatacollection builds a mark from "mid" and the clock, and
 * send puts that mark in the subject and body of a message sent over SMTP or SMTPS. When
 * "fetchEnabled" is set, fetch then polls the POP3 or IMAP mailbox once a second until a message
 * whose subject holds the mark shows up. The times go as attributes on the root of a DC document,
 * and a failure in either step turns the whole poll into an unavailable result carrying the
 * exception message. One "Timeout" value, in seconds, bounds the SMTP sockets, the fetch client's
 * connection and the total fetch wait.
 */
package com.calvodex.eum.mail.datacollection;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The round trip of a test mail: sends one through the SMTP server ("HostName", "port",
 * "sslEnabled", "authRequired", "userName", "password") to "emailId" with "mailSubject" and a
 * unique mark, and, with "fetchEnabled", reads it back from the POP3 ("fetchType" 1) or IMAP (2)
 * server ("fsHost", "fsport", "fsSSLEnabled", "fsTLSEnabled", "fsUserName", "fsPassword") and
 * deletes it. Reports the send time, the fetch time and the total.
 */
public class MailServerDataCollector implements DataCollectorInterface {

    /**
     * If building the document or the map throws, the stack trace is logged and the map is
     * returned as filled so far, which may be empty.
     */
    public HashMap startDatacollection(Hashtable config) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            // For example, mid 42 at clock value 5000 gives "APM-42-5000", so fetch looks for this
            // poll's mail rather than a leftover from an earlier poll.
            String mark = "APM-" + config.get("mid") + "-" + System.currentTimeMillis();
            long start = System.currentTimeMillis();
            try {
                send(config, mark);
                long sendTime = System.currentTimeMillis() - start;
                root.setAttribute("SendTime", String.valueOf(sendTime));
                // Stays 0 when fetching is off, so FetchTime is reported either way.
                long fetchTime = 0;
                if (yes(config.get("fetchEnabled"))) {
                    long fetchStart = System.currentTimeMillis();
                    fetch(config, mark);
                    fetchTime = System.currentTimeMillis() - fetchStart;
                }
                root.setAttribute("FetchTime", String.valueOf(fetchTime));
                root.setAttribute("script_availability", "0");
                // The total is taken from the same start as SendTime, so it covers sending,
                // fetching and the work in between; for example, a 300 ms send and a 2100 ms fetch
                // give a little over 2400.
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
            } catch (Exception e) {
                EUMLog.log("MailServerDataCollector : " + config.get("mid") + " : " + e);
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                // String.valueOf turns a null exception message into the text "null".
                root.setAttribute("script_message", String.valueOf(e.getMessage()));
                root.setAttribute("custom_dc_error_message", String.valueOf(e.getMessage()));
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("MailServerDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    /**
     * Only "true" or "yes", in any case, count; null, "1", "on" and everything else give false.
     */
    static boolean yes(Object value) {
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "yes".equalsIgnoreCase(value.toString()));
    }

    /**
     * Turns "Timeout" seconds into milliseconds, so "15" gives 15000; a missing key becomes the
     * text "null" and, like any non-number, falls back to 60000.
     */
    static int timeoutMillis(Hashtable config) {
        try {
            return Integer.parseInt(String.valueOf(config.get("Timeout")).trim()) * 1000;
        } catch (NumberFormatException e) {
            return 60000;
        }
    }

    static void send(Hashtable config, String mark) throws Exception {
        boolean ssl = yes(config.get("sslEnabled"));
        // The property keys are built from the protocol name, so they must match the protocol
        // passed to getTransport below.
        String protocol = ssl ? "smtps" : "smtp";
        Properties props = new Properties();
        props.setProperty("mail." + protocol + ".host", String.valueOf(config.get("HostName")));
        props.setProperty("mail." + protocol + ".port", String.valueOf(config.get("port")));
        props.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(timeoutMillis(config)));
        props.setProperty("mail." + protocol + ".timeout", String.valueOf(timeoutMillis(config)));
        props.setProperty("mail." + protocol + ".starttls.enable", String.valueOf(yes(config.get("tlsEnabled"))));
        boolean auth = yes(config.get("authRequired"));
        props.setProperty("mail." + protocol + ".auth", String.valueOf(auth));
        Session session = Session.getInstance(props);
        MimeMessage message = new MimeMessage(session);
        String to = String.valueOf(config.get("emailId"));
        // A userName without "@" is not used as a sender; the message is then sent from the
        // recipient address to itself, so "monitor" gives from = emailId.
        String from = config.get("userName") != null && String.valueOf(config.get("userName")).contains("@") ? String.valueOf(config.get("userName")) : to;
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        // With no "mailSubject", the subject reads "Mail server test APM-42-5000" in the example
        // above.
        message.setSubject(config.getOrDefault("mailSubject", "Mail server test") + " " + mark);
        message.setSentDate(new Date());
        message.setText(mark);
        Transport transport = session.getTransport(protocol);
        try {
            // With auth, host, port and login are passed explicitly, and a non-numeric "port"
            // throws NumberFormatException, which the caller reports as a failure. Without auth,
            // connect() takes host and port from the session properties.
            if (auth) {
                transport.connect(String.valueOf(config.get("HostName")), Integer.parseInt(String.valueOf(config.get("port"))), String.valueOf(config.get("userName")), String.valueOf(config.get("password")));
            } else {
                transport.connect();
            }
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            // Runs whether or not connecting or sending threw.
            transport.close();
        }
    }

    /** Waits (up to the timeout) for the mail with the mark to arrive, then deletes it. */
    static void fetch(Hashtable config, String mark) throws Exception {
        MailFetchClient client;
        // Only "2" selects IMAP; anything else, including a missing "fetchType", uses POP3.
        if ("2".equals(String.valueOf(config.get("fetchType")))) {
            IMAPClient imap = new IMAPClient();
            imap.setImapHost(String.valueOf(config.get("fsHost")));
            // "fsport" must be numeric, or NumberFormatException ends the poll as a failure.
            imap.setImapPort(Integer.parseInt(String.valueOf(config.get("fsport")).trim()));
            imap.setImapS(yes(config.get("fsSSLEnabled")));
            client = imap;
        } else {
            POP3Client pop = new POP3Client();
            pop.setPopHost(String.valueOf(config.get("fsHost")));
            pop.setPopPort(Integer.parseInt(String.valueOf(config.get("fsport")).trim()));
            pop.setPopS(yes(config.get("fsSSLEnabled")));
            client = pop;
        }
        client.setTLS(yes(config.get("fsTLSEnabled")));
        client.setConnectionTimeout(timeoutMillis(config));
        client.setUserName(String.valueOf(config.get("fsUserName")));
        client.setPassword(String.valueOf(config.get("fsPassword")));
        // This deadline limits the whole wait for the mail and is separate from the per-connection
        // timeout set on the client.
        long deadline = System.currentTimeMillis() + timeoutMillis(config);
        Session session = client.getSession();
        // Each pass gets a store and folder again from the client and scans every message, so mail
        // that arrived since the last pass is looked at.
        while (true) {
            Store store = client.getStore(session);
            try {
                Folder folder = client.getFolder(store);
                for (Message message : folder.getMessages()) {
                    // Messages without a subject are skipped, and the first subject that contains
                    // the mark ends the search.
                    if (message.getSubject() != null && message.getSubject().contains(mark)) {
                        message.setFlag(javax.mail.Flags.Flag.DELETED, true);
                        // close(true) expunges the flagged message; the finally block still
                        // disconnects the store before the return completes.
                        folder.close(true);
                        return;
                    }
                }
                // close(false) leaves the mailbox unchanged when the mark was not found.
                folder.close(false);
            } finally {
                client.disconnectStore(store);
            }
            // The deadline is checked only after a scan, so at least one scan runs even when the
            // timeout is 0.
            if (System.currentTimeMillis() > deadline) {
                throw new Exception("The test mail did not arrive in the mailbox of " + config.get("fsUserName") + " at " + config.get("fsHost")); // No I18N
            }
            // The one-second pause sets the polling rate; an InterruptedException propagates and
            // is reported as a failure.
            Thread.sleep(1000);
        }
    }
}
