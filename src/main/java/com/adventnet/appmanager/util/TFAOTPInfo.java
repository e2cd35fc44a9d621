package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APMMultiFactorAuthUtil.TFA_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * The second factor of one user: the TOTP secret of the authenticator app (and whether the app is
 * set up), or the one-time password sent by mail with its validity. Mail sends are limited: after
 * MAX_MAIL_SENDS within RESEND_WINDOW a new one waits until the oldest leaves the window.
 */
public class TFAOTPInfo {

    static final int MAX_MAIL_SENDS = 3;
    static final long RESEND_WINDOW = 5 * 60 * 1000L;

    private final TFA_TYPE type;
    private String secret;
    private boolean configured;
    private long validity = -1;
    private final List<Long> mailSends = new ArrayList<>();

    public TFAOTPInfo(TFA_TYPE type, String secret, boolean configured) {
        this.type = type;
        this.secret = secret;
        this.configured = configured;
    }

    public TFAOTPInfo(TFA_TYPE type, String secret) {
        this(type, secret, false);
    }

    public TFA_TYPE getType() {
        return type;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean isConfigured() {
        return configured;
    }

    public long getValidity() {
        return validity;
    }

    public void setValidity(long validity) {
        this.validity = validity;
    }

    /** The seconds until another mail may be sent, 0 when one may be sent now. */
    public synchronized int isResendMailOTPAttemptLocked() {
        long now = System.currentTimeMillis();
        mailSends.removeIf(sent -> sent < now - RESEND_WINDOW);
        if (mailSends.size() < MAX_MAIL_SENDS) {
            return 0;
        }
        return (int) Math.max(1, (mailSends.get(0) + RESEND_WINDOW - now) / 1000);
    }

    /** Counts a mail send now. */
    public synchronized void recordMailOTPSentAttempt() {
        mailSends.add(System.currentTimeMillis());
    }

    /** Sends the one-time password to the user's mail address through the configured mail server. */
    public boolean sendOTPInMail(Long userId, String userName, String fromMailId, String toMailId) {
        try {
            SmtpEMailer mailer = new SmtpEMailer(fromMailId, toMailId, "", FormatUtil.getString("am.webclient.twofactor.mail.subject")); // No I18N
            String text = FormatUtil.getString("am.webclient.twofactor.mail.content", new String[] {userName, secret}); // No I18N
            mailer.sendMessage(text, null, true, text, SmtpEMailer.MAILFORMAT_PLAIN, null);
            return true;
        } catch (Exception e) {
            AMLog.debug("TFAOTPInfo.sendOTPInMail:: mail to " + toMailId + " of user " + userId + " failed : " + e.getMessage());
            return false;
        }
    }
}
