/*
 * Turns connection settings filled in by setters and subclasses into a JavaMail Session, a
 * connected Store and the opened INBOX; callers go getSession, getStore, getFolder, then
 * disconnectStore. With ssl set, the protocol name gets an "s" ("imap" becomes "imaps"), and that
 * same name keys every session property and the store, so the two agree.
 */
package com.calvodex.eum.mail.datacollection;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * What the POP3 and IMAP clients share: host, port, SSL or STARTTLS, login and timeout; a session,
 * the connected store and its INBOX.
 */
abstract class MailFetchClient {

    String host;
    int port;
    boolean ssl;
    boolean tls;
    /**
     * In milliseconds, used both as the connect timeout and the read timeout of the session.
     */
    int timeout = 60000;
    String userName;
    String password;

    /** "pop3" or "imap". */
    abstract String protocol();

    public void setConnectionTimeout(int millis) {
        this.timeout = millis;
    }

    public void setTLS(boolean tls) {
        this.tls = tls;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Session getSession() {
        String p = ssl ? protocol() + "s" : protocol();
        Properties props = new Properties();
        props.setProperty("mail.store.protocol", p);
        props.setProperty("mail." + p + ".host", host);
        props.setProperty("mail." + p + ".port", String.valueOf(port));
        props.setProperty("mail." + p + ".connectiontimeout", String.valueOf(timeout));
        props.setProperty("mail." + p + ".timeout", String.valueOf(timeout));
        // STARTTLS follows tls on its own, whatever ssl is set to.
        props.setProperty("mail." + p + ".starttls.enable", String.valueOf(tls));
        return Session.getInstance(props);
    }

    public Store getStore(Session session) throws MessagingException {
        Store store = session.getStore(ssl ? protocol() + "s" : protocol());
        // Host and port are passed to connect directly, as well as being in the session
        // properties.
        store.connect(host, port, userName, password);
        return store;
    }

    /** The INBOX, opened for reading and deleting. */
    public Folder getFolder(Store store) throws MessagingException {
        Folder folder = store.getFolder("INBOX");
        folder.open(Folder.READ_WRITE);
        return folder;
    }

    public void disconnectStore(Store store) throws MessagingException {
        // A null or already disconnected store is skipped, so this can run after getStore failed.
        if (store != null && store.isConnected()) {
            store.close();
        }
    }
}
