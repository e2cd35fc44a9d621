package com.calvodex.eum.mail.datacollection;

/**
 * Reads a mailbox over POP3 (or POP3S) through JavaMail.
 */
public class POP3Client extends MailFetchClient {

    public POP3Client() {
        port = 110;
    }

    String protocol() {
        return "pop3";
    }

    public void setPopHost(String host) {
        this.host = host;
    }

    public void setPopPort(int port) {
        this.port = port;
    }

    public void setPopS(boolean ssl) {
        this.ssl = ssl;
    }
}
