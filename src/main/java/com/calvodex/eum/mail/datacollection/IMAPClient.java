/*
 * Sets up the shared mail client for IMAP with a default port of 143. Each port or SSL setter
 * re-picks the port, so the order of the setter calls does not matter.
 */
package com.calvodex.eum.mail.datacollection;

/**
 * Reads a mailbox over IMAP (or IMAPS) through JavaMail.
 */
public class IMAPClient extends MailFetchClient {

    private Integer imapPort;
    private Integer imapSslPort;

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
        this.imapPort = port;
        choosePort();
    }

    public void setImapSslPort(int port) {
        this.imapSslPort = port;
        choosePort();
    }

    public void setImapS(boolean ssl) {
        this.ssl = ssl;
        choosePort();
    }

    private void choosePort() {
        // The port that matches the SSL choice comes first, then the other one if only that was
        // set; e.g. SSL with only imapPort 143 gives 143, and with neither set the port keeps its
        // current value.
        Integer chosen = ssl ? imapSslPort : imapPort;
        if (chosen == null) {
            chosen = ssl ? imapPort : imapSslPort;
        }
        if (chosen != null) {
            port = chosen;
        }
    }
}
