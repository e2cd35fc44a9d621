/*
 * Sends a feedback mail as a Runnable so the caller does not block. The superclass is built with a
 * fixed sender. The real sender address and user name are appended to the message body instead.
 * setUserName must be called before setMessage, because setMessage reads requsername when it
 * builds the text.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import java.io.IOException;

public class AsyncSendMail
    extends SmtpMailer
    implements Runnable {
  private String fromaddress = ""; // To Store the SenderEmail
  private String requsername = "";

  public AsyncSendMail(String from, String to, String ccAddress, String sub) throws
      Exception {
    super("noreply@mailer.example", to, ccAddress, sub);
    this.fromaddress = from;
  }

  private String message = "";

  public void setMessage(String message) {
    // For example, "Slow page" becomes "Slow page.\n\n Requested by <name>.\n Email Address
    // <from>".
    this.message = message + ".\n\n Requested by " + requsername +
        ".\n Email Address  " + fromaddress;
  }

  public void setUserName(String username) {
    this.requsername = username;
  }

  public void run() {
    try {
      sendMail();
    }
    catch (IOException ioex) {
      ioex.printStackTrace();
      AMLog.debug("MAIL : Exception thrown while sending mail");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void sendMail() throws Exception {
    String returnedVal = super.sendMessage(message, "talkback", null);
    // Success is detected when sendMessage returns the same tag that was passed in. Any other
    // value is treated as the failure reason and triggers a second attempt with a new SmtpMailer,
    // no cc and the subject "FeedBack".
    if (!returnedVal.equals("talkback")) {
      AMLog.debug("MAIL : Sending Mail Failed Miserably!!");
      AMLog.debug("MAIL : Message --------" + message);
      AMLog.debug("MAIL : Reason for failure--------" + returnedVal);
      SmtpMailer smtpmailer = new SmtpMailer("noreply@mailer.example",
                                             super.toAddr, "", "FeedBack");
      smtpmailer.sendMessage(message, "talkback", true, null);
    }
  }
}
