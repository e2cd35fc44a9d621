// Stand-in for the vendor framework's mail sender: plain text mails through an SMTP server,
// sent with JavaMail.
package com.adventnet.nms.smtp;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SmtpMailer
{
    private final Session session;
    private final String from;
    private final String[] to;
    private final String subject;

    public SmtpMailer(String smtpHost, String from, String[] to, String subject)
    {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        this.session = Session.getInstance(props);
        this.from = from;
        this.to = to;
        this.subject = subject;
    }

    public void sendMessage(String body) throws MessagingException
    {
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++)
        {
            addresses[i] = new InternetAddress(to[i].trim());
        }
        msg.setRecipients(Message.RecipientType.TO, addresses);
        msg.setSubject(subject);
        msg.setText(body != null ? body : "");
        Transport.send(msg);
    }

    /**
     * Nothing is held open between mails.
     */
    public void close()
    {
    }
}
