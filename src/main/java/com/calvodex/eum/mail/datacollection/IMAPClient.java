package com.calvodex.eum.mail.datacollection;

/**
 * Reads a mailbox over IMAP (or IMAPS) through JavaMail.
 */
public class IMAPClient extends MailFetchClient {

    public IMAPClient() {
        port = 143;
    }

    String protocol() {
        return "imap";
    }

    public void setImapHost(String host) {
        this.host = host;
    }

    public void setImapPort(int port) {
        this.port = port;
    }

    public void setImapSslPort(int port) {
        this.port = port;
    }

    public void setImapS(boolean ssl) {
        this.ssl = ssl;
    }
}
