/*
 * Checks whether one configured gateway URL answers over HTTP and records the outcome in static
 * fields shared by all callers. urlEnabledAndNameCheck loads the URL, its enabled flag, the proxy
 * flag and the mail addresses from AM_GLOBALCONFIG. isURLReachable sets reason and responsecode,
 * and sendMailIfCheckFails builds and sends an alert from those same fields. For the mail to
 * describe the right URL and result, the loader and the check must run before it. Character-set
 * helpers decode response bodies, and convertUnicode turns decimal character references into
 * characters.
 */
package com.adventnet.appmanager.server.urlmonitor;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UrlCheck {

    private static Properties props = new Properties();
    public static Hashtable threadurlid = new Hashtable();
    static FileInputStream fis = null;
    static Log log1 = LogFactory.getLog("UrlDataCollector");
    /**
     * getCharSet accepts a charset only if it is listed here in its own, lower or upper case.
     * Nothing in this class adds entries, so while the list is empty every charset is rejected.
     */
    static ArrayList availablecharsets = new ArrayList();
    private static boolean urlcheck = false;
    public static String urlname = null;
    /**
     * Starts as the host-unavailable text and is replaced by every isURLReachable call, on success
     * with "Ok.".
     */
    public static String reason = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
    public static boolean urlenabled = false;
    public static String isuseproxy = "false";
    public static String mailaddress = null;
    public static String fromaddress = null;
    /**
     * Updated only when a response arrives. When an exception ends the check, it keeps the code
     * from the previous check.
     */
    public static int responsecode = 200;
    /**
     * Cleared by sendMailIfCheckFails just before it sends.
     */
    public static boolean tosend = true;

    /**
     *
     *
     * @param url - url name
     * @return true if url is reachable
     * false and else which part goes wrong
     */
    public static boolean isURLReachable(String url) {
        try {
            URI uri = new URI(getHostPort(url));
            HTTPConnection con = new HTTPConnection(uri);
            con.Get(getURI(url), "");
            HTTPResponse rsp=null;
            String tempuri = getURI(url);
            int available = 1;
            NVPair nvpair = new NVPair("Pragma", "no-cache");
            NVPair[] headers = {nvpair};
            rsp = con.Get(tempuri.trim(), "", headers);
            String response1 = "";
            byte[] wbresponse = rsp.getData();
            String contentype = rsp.getHeader("Content-Type");
            // A missing Content-Type header makes getCharSet fail inside its own catch and return
            // null, so the body is decoded with the platform default charset.
            String charset = getCharSet(contentype);
            if (wbresponse != null) {
                if (charset == null) {
                    response1 = new String(wbresponse);
                } else {
                    response1 = readInput(wbresponse, charset);
                    if (log1.isDebugEnabled()) {
                        System.out.println("Content type is in network url availablity method" + contentype + "response for " + charset + "\n");
                    }

                }
            } else {
                wbresponse = new byte[0];
            }
            long responsetime = System.currentTimeMillis();
            responsecode = rsp.getStatusCode();
            // Mapping: 200 is true; 400 and 401–500 are false; any other code below 400 (e.g. 302)
            // is true; 502 and 503 are false. Above that, including 501, the result is false
            // with the gateway-timeout text.
            if (responsecode == 200) {
                reason = "Ok.";
                return true;
            } else if (responsecode == 400) {
                reason = FormatUtil.getString("am.webclient.urlavailability.badrequestreason.text");

                return false;
            } else if ((responsecode > 400) && (responsecode <= 500)) {
                reason = FormatUtil.getString("am.webclient.urlavailability.urlcannotreason.text");

                return false;

            } else if (responsecode < 500) {

                return true;
            } else if (responsecode == 502) {
                reason = FormatUtil.getString("am.webclient.urlavailability.badgatewayreason.text");

                return false;
            } else if (responsecode == 503) {
                reason = FormatUtil.getString("am.webclient.urlavailability.serviceunavailablereason.text");

                return false;

            } else {
                //remaining codes above 500, such as 504
                reason = FormatUtil.getString("am.webclient.urlavailability.gatewaytimeoutreason.text");
                return false;
            }

        } catch (ConnectException ce) {
            //unable to connect
            reason = FormatUtil.getString("am.webclient.urlavailability.unabletoconnectreason.text", new String[]{url});

            return false;
        } catch (UnknownHostException ee) {
            //Host is unreachable
            reason = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");

            return false;
        } catch (NoRouteToHostException nre) {
            reason = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");;
            return false;
        } catch (InterruptedIOException soc) {
            //connection time out
            reason = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");

            return false;
        } catch (ProtocolException pr) {
            reason = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
            return false;
        } catch (EOFException e) {
            reason = FormatUtil.getString("am.webclient.urlavailability.unabletorespondreason.text", new String[]{url});
            return false;
        } catch (Exception e) {
            //two possible answers - NetworkUnreachable or Exception
            String message = e.getMessage();
            // A non-null message that starts with the network-unreachable text is reported like
            // NoRouteToHostException. Any other exception, including one from parsing a malformed
            // URL, gets the generic reason.
            if (message != null) {
                if (message.startsWith("Network is unreachable.")) {
                    //NetworkUnreachable
                    reason = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");

                } else {
                    //Exception
                    reason = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
                }
            } else {
                //Exception
                reason = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");

            }
            return false;
        }
    }

    private static String getHostPort(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        String http = tokens.nextToken();
        String hostport = tokens.nextToken();
        return http + "//" + hostport + "/";
    }

    private static String getURI(String url) {
        StringTokenizer tokens = new StringTokenizer(url, "/");
        StringBuffer uri = new StringBuffer();
        int i = 0;
        i = 0;
        while (tokens.hasMoreTokens()) {
            if (i < 2) {
                tokens.nextToken();
            } else {
                uri.append("/");
                uri.append(tokens.nextToken());
            }
            i++;
        }
        if (i < 2) {
            uri = new StringBuffer().append("/");
        }
        return uri.toString();
    }

    /**
     * For "text/html; charset=UTF-8" the result is "UTF-8" if listed. A second part that is not
     * charset= falls back to ISO-8859-1, which must also be listed. Returns null when there is no
     * ';', when the header is null, or when the charset is not listed.
     */
    private static String getCharSet(String contenttype) {
        try {
            StringTokenizer tokens = new StringTokenizer(contenttype, ";");
            tokens.nextToken();
            if (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                token = token.trim();
                tokens = new StringTokenizer(token, "=");
                String charset = "ISO-8859-1";
                if (tokens.hasMoreTokens()) {
                    token = tokens.nextToken();
                    token = token.trim();
                    if (token.equalsIgnoreCase("charset")) {
                        // "charset" with no value after '=' throws NoSuchElementException, which
                        // is caught, so the method returns null.
                        charset = tokens.nextToken().trim();
                    }
                }
                if (availablecharsets.contains(charset) || availablecharsets.contains(charset.toLowerCase()) || availablecharsets.contains(charset.toUpperCase())) {
                    AMLog.debug(charset + " is supported");
                    return charset;
                } else {
                    log1.warn(charset + " is not available in the system. ");
                }
            }
        } catch (Exception e) {
        }
        AMLog.debug("Using default charset");
        return null;
    }

    /**
     * The second parameter is a charset name. An unsupported name raises
     * UnsupportedEncodingException, an IOException, so the method returns null. The body is read
     * one char at a time into the buffer.
     */
    public static String readInput(byte[] buf, String contenttype) {
        StringBuffer buffer = new StringBuffer();
        try {

            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            InputStreamReader isr = new InputStreamReader(bis, contenttype);

            Reader in = new BufferedReader(isr);
            int ch;
            while ((ch = in.read()) > -1) {
                buffer.append((char) ch);
            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file is created, or truncated, before the writer is built. With an unsupported charset
     * the finally block closes the stream and the file is left empty.
     */
    static void writeOutput(String str, String charset, String filename) {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                Writer out = new OutputStreamWriter(fos, charset);
                out.write(str);
                out.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * '&' and '#' are each separate delimiters, so a lone one in the text also splits it. Example:
     * "A&#65;B" gives "AAB".
     */
    public static String convertUnicode(String unicode) {
        StringTokenizer tokens = new StringTokenizer(unicode, "&#");
        StringBuffer sbf = new StringBuffer();
        int count = 0;
        while (tokens.hasMoreElements()) {
            String token = (String) tokens.nextToken();

            // The part before the first ';' is read as a decimal number; anything after it is
            // copied through unchanged.
            StringTokenizer tokens1 = new StringTokenizer(token, ";");
            boolean successfullyparsed = false;
            if (tokens1.hasMoreTokens()) {
                String decimalelement = tokens1.nextToken();
                try {
                    long decimalvalue = Long.parseLong(decimalelement);
                    // Values up to 65535 fit in a char. A parsed negative value also passes this
                    // test and is cast, so -1 becomes char 65535.
                    if (decimalvalue <= 65535) {
                        System.out.println("deciaml value is " + decimalvalue);
                        char c = (char) decimalvalue;
                        System.out.println(c);
                        sbf.append(c);
                        successfullyparsed = true;
                    } else {
                        // "&#" is put back only before tokens after the first. So "&#99999;x"
                        // gives "99999;x", while "a&#99999;" gives "a&#99999;".
                        if (count != 0) {
                            sbf.append("&#");
                        }
                        sbf.append(decimalelement);
                        successfullyparsed = false;
                    }
                } catch (NumberFormatException ned) {
                    if (count != 0) {
                        sbf.append("&#");
                    }
                    sbf.append(decimalelement);
                    successfullyparsed = false;
                }
            }
            if (tokens1.hasMoreTokens()) {
                // An empty delimiter set makes the rest of the token one piece starting at the
                // ';'. substring(1) drops that ';', and it is re-added only when the number was
                // not converted.
                String nextelement = tokens1.nextToken("").substring(1);
                if (!successfullyparsed) {
                    sbf.append(";");
                }
                sbf.append(nextelement);
            }
            count++;
        }
        System.out.println(unicode);
        return sbf.toString();
    }

    public String getUrlName() {
        return urlname;
    }

    /**
     * urlname is static, so setting it through any instance changes it for every instance and for
     * the mail text.
     */
    public void setUrlName(String v) {
        urlname = v;
    }

    /**
     * Each missing row leaves the field's previous value in place. urlenabled becomes true only
     * for "true" in any case. An exception on one query skips all the queries after it.
     */
    public static void urlEnabledAndNameCheck() {
        AMConnectionPool.getInstance();
        String query = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='URLGATEWAY'";
        String query1 = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='GATEWAYURL_CHECK_ENABLED'";
        String query2 = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='useproxy'";
        String query3 = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='sendmailforurlavailability'";
        String query4 = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='frommailforurlavailability'";
        String name = null, enabling = null;
        ResultSet set = null;
        try {
            set = AMConnectionPool.executeQueryStmt(query1);
            if (set.next()) {
                enabling = set.getString("VALUE");
                if (enabling != null && enabling.equalsIgnoreCase("true")) {
                    urlenabled = true;
                } else {
                    urlenabled = false;
                }
            }
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                name = set.getString("VALUE");
                urlname = name;
            }

            set = AMConnectionPool.executeQueryStmt(query2);
            if (set.next()) {
                isuseproxy = set.getString("VALUE");
            }

            set = AMConnectionPool.executeQueryStmt(query3);
            if (set.next()) {
                mailaddress = set.getString("VALUE");
            }

            set = AMConnectionPool.executeQueryStmt(query4);
            if (set.next()) {
                fromaddress = set.getString("VALUE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (set != null) {
                    set.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The HTML template is filled by a chain of placeholder replacements, each taking the previous
     * result as input. The filled template uses urlname, reason and responsecode, and the mail is
     * addressed from fromaddress to mailaddress. tosend is cleared before sendMessage, so it stays
     * false even if sending throws.
     */
    public static void sendMailIfCheckFails()
    {
        try {
            String host = InetAddress.getLocalHost().getHostName();
            String port = System.getProperty("webserver.port");
            String htmlmess = FaultUtil.getHTMLMailTemplate();
            String from = fromaddress;
            Hashtable hash = new Hashtable();


            String fline = FormatUtil.findReplace(htmlmess, "~topheading~",
                    FormatUtil.getString("am.webclient.managermail.heading.text"));
            String mon = FormatUtil.findReplace(fline, "~monitor~",
                    FormatUtil.getString("am.monitortab.tableview.url.text"));
            String resource = FormatUtil.findReplace(mon, "~source~",
                    urlname);
            String Nattri = FormatUtil.findReplace(resource, "~attri~",
                    FormatUtil.getString("am.webclient.rca.attribute"));
            String attr = FormatUtil.findReplace(Nattri, "~attribute~",
                    FormatUtil.getString("am.webclient.managermail.availability.text"));
            String reas = FormatUtil.findReplace(attr, "~reason~",
                    FormatUtil.getString("webclient.fault.customview.reason"));
            String messa = FormatUtil.findReplace(reas, "~message~",
                    FormatUtil.getString("am.webclient.urlcheck.availmessage.text"));
            String rc = FormatUtil.findReplace(messa, "~rc~",
                    FormatUtil.getString("am.webclient.managermail.rootcause.text"));
            String root = FormatUtil.findReplace(rc, "~rootcause~",
                    FormatUtil.getString("am.webclient.urlcheck.rcamessage.text", new String[]{urlname}));
            String addinfo = FormatUtil.findReplace(root, "~addinfo~",
                    FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
            // reason and the code are joined without a separator, so a successful check gives
            // "Ok.ReponseCode -200".
            String user = FormatUtil.findReplace(addinfo, "~userinfo~",
                    reason + "ReponseCode -" + responsecode);
            String myt = FormatUtil.findReplace(user, "~mytable~", " ");
            String repby = FormatUtil.findReplace(myt, "~reportby~",
                    FormatUtil.getString("am.webclient.managermail.reportby.text"));
            String hostFilled = FormatUtil.findReplace(repby, "~host~", host);
            String nameFilled = FormatUtil.findReplace(hostFilled, "~product name~", OEMUtil.getOEMString("product.name"));
            String portFilled = FormatUtil.findReplace(nameFilled, "~port~", port);

            SmtpMailer mailer = new SmtpMailer(from, mailaddress, "", FormatUtil.getString("am.webclient.urlcheck.subject.text"));
            tosend=false;
            mailer.sendMessage(FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[]{OEMUtil.getOEMString("product.name")}), null, portFilled);


        }
        catch(Exception e) {
            e.printStackTrace();
            }
    }


}
