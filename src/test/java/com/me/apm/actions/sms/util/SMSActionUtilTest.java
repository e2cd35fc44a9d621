/*
 * Stores SMS actions through SMSActionUtil and AMActionsDAO, reads them back, and runs a gateway
 * action through AMActionExecuter. Before all methods, the back end starts, a small HTTP server on
 * a free loopback port records every query sent to /send, a custom gateway row pointing at that
 * server is inserted, and the gateway flag is set. Each stored action first gets a profile row,
 * then its SMS settings under the same id. All methods share one back end, so each one uses its
 * own action ids.
 */
package com.me.apm.actions.sms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.actions.api.v3.dao.AMActionsDAO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SMS actions kept through SMSActionUtil (by mail, gateway or modem) and sent by the program's
 * action executer to an SMS gateway on this machine.
 */
class SMSActionUtilTest {

    /**
     * Holds the raw query strings the gateway received, one per request; it is a copy-on-write
     * list because the server's handler threads add to it while the test thread reads it.
     */
    static final List<String> sent = new CopyOnWriteArrayList<>();
    static HttpServer gateway;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // Port 0 lets the system pick a free port; the real port is read back when the gateway row
        // is written.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/send", exchange -> {
            sent.add(exchange.getRequestURI().getRawQuery());
            // The reply body equals the SUCCESSRES value given in the gateway row.
            byte[] ok = "STATUS:SENT".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        gateway.start();
        // URL, PARAMS and REQUESTHEADER are written through DBQueryUtil.encode of a placeholder
        // and bound below; the other columns are fixed literals, such as a 30-second timeout.
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("insert into AM_SMSGATEWAY (PROVIDER,METHOD,URL,PARAMS,REQUESTHEADER,SSLENABLED,PAYLOADTYPE,ISENCODE,AUTHTYPE,SUCCESSRES,FAILURERES,TIMEOUT,INDIVIDUALAPICALL) values ('custom','GET',"
                + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",'false','F','T','NA','STATUS:SENT','',30,false)")) {
            ps.setString(1, "http://127.0.0.1:" + gateway.getAddress().getPort() + "/send");
            // The ~mobileno~ and ~message~ markers are where the executer puts the action's number
            // and text, as the query check in the gateway method expects.
            ps.setString(2, "to=~mobileno~&text=~message~");
            ps.setString(3, "NA");
            ps.executeUpdate();
        }
        // Sets the global flag that marks an SMS gateway as configured.
        DBUtil.insertOrUpdateGlobalConfigValue("smsGatewayConfigured", "true");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /**
     * Sets only the id, name, type and mode; each caller adds what its kind of action needs.
     */
    static SMSActionDTO sms(long id, String name, int type, String mode) {
        SMSActionDTO action = new SMSActionDTO();
        action.setActionId(id);
        action.setDisplayName(name);
        action.setType(type);
        action.setMode(mode);
        return action;
    }

    @Test
    void gatewaySmsKeptByTheUtilIsSentToTheGateway() throws Exception {
        // The mode is given here as "Gateway" but is expected back as "gateway".
        SMSActionDTO action = sms(940001, "oncall", ActionsConstants.SMS_GATEWAY_ACTION, "Gateway");
        action.setProvider("custom");
        action.setMobileNo("5550199");
        action.setMessage("Disk alarm");
        action.setAppendRCA(false);
        // The prerequisites are checked before anything is stored.
        SMSActionUtil.checkPreRequisites(action);
        // The profile row goes in first; the SMS settings are then saved under the same action id.
        new AMActionsDAO().insertIntoActionProfileTable(action);
        SMSActionUtil.saveSMSConfig(action);

        SMSActionDTO stored = SMSActionUtil.getActionDetails(940001L);
        assertEquals("gateway", stored.getMode());
        assertEquals("oncall", stored.getDisplayName());
        assertEquals("5550199", stored.getMobileNo());
        assertEquals(false, stored.isUseBH());

        // The count check right after this call expects the executer to have sent exactly one
        // request before returning.
        AMActionExecuter.executeAction(940001);
        assertEquals(1, sent.size(), sent.toString());
        // The handler keeps the query undecoded, so it is URL-decoded here before the number and
        // message are matched.
        String query = URLDecoder.decode(sent.get(0), StandardCharsets.UTF_8);
        assertTrue(query.startsWith("to=5550199&text=") && query.contains("Disk alarm"), query);
    }

    @Test
    void mailAndModemActionsAreKeptWithTheirBusinessHour() throws Exception {
        SMSActionDTO mail = sms(940002, "bymail", ActionsConstants.EMAIL_BASED_SMS_ACTION, "mail");
        mail.setFromEmail("apm@localhost");
        mail.setToEmail("5550100@sms.localhost");
        mail.setMessage("Mail SMS");
        new AMActionsDAO().insertIntoActionProfileTable(mail);
        SMSActionUtil.saveSMSConfig(mail);
        ActionBHConfig bh = new ActionBHConfig();
        // Business hour 7, acting only outside that hour, is stored separately after the SMS
        // settings; reading the action back should then report useBH as true, with that setting.
        bh.setBusinessHourId(7L);
        bh.setExecuteWhen("outsideBH");
        new AMActionsDAO().insertBusinessHourConfigForAction(940002, bh);
        SMSActionDTO stored = SMSActionUtil.getActionDetails(940002L);
        assertEquals("5550100@sms.localhost", stored.getToEmail());
        assertTrue(stored.isUseBH());
        assertEquals("outsideBH", stored.getBusinessHourConfig().getExecuteWhen());

        SMSActionDTO modem = sms(940003, "bymodem", ActionsConstants.SMS_MODEM_ACTION, "modem");
        modem.setMobileNo("5550111");
        modem.setMessage("Modem SMS");
        new AMActionsDAO().insertIntoActionProfileTable(modem);
        SMSActionUtil.saveSMSConfig(modem);
        // Only the number changes, and updateSMSConfig must replace the stored one.
        modem.setMobileNo("5550112");
        SMSActionUtil.updateSMSConfig(modem);
        assertEquals("5550112", SMSActionUtil.getActionDetails(940003L).getMobileNo());
    }

    @Test
    void actionsWithoutTheirMeansOfSendingAreRefused() {
        // The gateway flag is set, but no gateway row has the provider NOSUCH, so the check
        // reports the gateway as not configured.
        SMSActionDTO unknownProvider = sms(940010, "x", ActionsConstants.SMS_GATEWAY_ACTION, "gateway");
        unknownProvider.setProvider("NOSUCH");
        assertEquals(ActionsErrorCodesImpl.SMS_GATEWAY_NOT_CONFIGURED, assertThrows(ActionException.class, () -> SMSActionUtil.checkPreRequisites(unknownProvider)).getErrorCode());
        // No modem is set up here, so a modem action is refused.
        assertEquals(ActionsErrorCodesImpl.SMS_MODEM_NOT_CONFIGURED, assertThrows(ActionException.class, () -> SMSActionUtil.checkPreRequisites(sms(940011, "x", ActionsConstants.SMS_MODEM_ACTION, "modem"))).getErrorCode());
        // "pigeon" is not a known mode, so saving fails with the unsupported-type code.
        assertEquals(ActionsErrorCodesImpl.UNSUPPORTED_ACTION_TYPE, assertThrows(ActionException.class, () -> SMSActionUtil.saveSMSConfig(sms(940012, "x", ActionsConstants.EMAIL_BASED_SMS_ACTION, "pigeon"))).getErrorCode());
        SMSActionDTO noHour = sms(940013, "x", ActionsConstants.SMS_GATEWAY_ACTION, "gateway");
        noHour.setProvider("custom");
        noHour.setUseBH(true);
        // The action asks for a business hour but gives a config with no id.
        noHour.setBusinessHourConfig(new ActionBHConfig());
        assertEquals(ActionsErrorCodesImpl.INVALID_BUSINESS_HOUR_ID, assertThrows(ActionException.class, () -> SMSActionUtil.checkPreRequisites(noHour)).getErrorCode());
        // No action was stored with id 949999.
        assertEquals(ActionsErrorCodesImpl.INVALID_ACTION_ID, assertThrows(ActionException.class, () -> SMSActionUtil.getActionDetails(949999L)).getErrorCode());
    }
}
