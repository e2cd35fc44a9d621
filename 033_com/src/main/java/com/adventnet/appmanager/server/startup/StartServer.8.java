package com.adventnet.appmanager.server.startup;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerStartup;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.SSLUtil;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.Validation;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class StartServer {

    private static boolean iswindows = true;
    private static boolean isService = false;
    private static String host = "localhost";

    private static String natAddress = null;
    private static String sychKeyFromAdmin = null;
    private static String proxyServerHost = null;
    private static String proxyServerPort = null;
    private static String proxyUserName = null;
    private static String proxyPassword = null;

    public static void getOsArch()
    {
        try
        {
            String[] cmd = {"/bin/sh", "-c","arch"};
            if(iswindows) {
                // findstr /VI removes the OSARCHITECTURE header line, so the first line read is
                // the value itself.
                cmd = new String[]{"cmd.exe", "/C", "wmic os get osarchitecture | findstr /VI OSARCHITECTURE"};
            }

            executeCommand(cmd);
        }catch(Exception e)
        {
            StartUtil.printErrStr("Exception when getting os architecture : "+e.getMessage());
            e.printStackTrace();
        }
    }

    // Runs the command and stores "64" or "32" in the cmd.os.arch system property from its first output line
    private static void executeCommand(String[] cmd) {

        String osArch="";
        Process p=null;
        BufferedReader reader = null;

        try
        {
            ProcessBuilder pb=new ProcessBuilder(cmd);
            p=pb.start();

            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String readline;
            if((readline=reader.readLine())!=null){
                osArch=readline.trim().contains("64") ? "64" : "32";
                System.setProperty("cmd.os.arch",osArch);
            }

            // exitValue throws if the process is still running after five seconds. That exception
            // is caught and logged, and the process is destroyed in finally either way.
            p.waitFor(5, TimeUnit.SECONDS);
            StartUtil.printStr("exitcode : "+p.exitValue());
        }catch(Exception e)
        {
            StartUtil.printErrStr("Execption in executeCommand() : "+e.getMessage());
            e.printStackTrace();
        }finally{

            if(reader != null){
                try {
                    reader.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(p!=null){
                p.destroy();
            }
        }
    }

    /**
     * This drains standard output fully before reading standard error. resultVal becomes false and
     * stays false once a line reports that the command was not recognized.
     */
    class ScriptOutputReader extends Thread{

        Process p = null;
        Boolean resultVal = true;

        public ScriptOutputReader(String name,Process p) {
            super(name);
            this.p =p;
        }

        public void run()
        {
            try{

                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while ((s = reader.readLine()) != null) {
                    StartUtil.printStr("Stream::"+s);
                }

                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((s =reader.readLine()) != null)
                {
                    // The break keeps a later line from resetting the result to true.
                    if(s.indexOf("recognized as an internal or external command")!=-1){
                        resultVal = false;
                        break;
                    }else
                        resultVal = true;
                }
                reader.close();
            }
            catch(Exception e){
            }
        }
    }



    /**
     * This starts the tray icon, then polls every two seconds until the server reports it is
     * initialized, and then switches the icon to the started state.
     */
    public static class Trayicon extends Thread{

        public void run() {
            try {
                String[] args = new String[5];
                AMUtilsTrayIcon.main(args);
                while (!Constants.NMS_INITIALIZED) {
                    this.currentThread().sleep(2 * 1000);
                }
                AMUtilsTrayIcon.serverStarted();
            } catch (Exception e) {
                System.err.println("Thread Interrupted : Tray Icon");
            }
        }
    }


    /**
     * Once set to true, isService is never reset by this method.
     */
    private static boolean checkIfService() {
        String service = System.getProperty("am.server.service");
        if ("true".equals(service)) {
            isService = true;
        }
        return isService;
    }

    /**
     * Returns false when the managed server must not continue starting. Servers that are not
     * managed servers, or that have no ServerType, return true without contacting an admin server.
     */
    private static boolean checkIfDistribution(Properties installTxtProp) {

        String serverType = installTxtProp.getProperty("ServerType");
        System.out.println("Checking if distributed setup - ServerType : "
                + serverType);
        if (serverType != null) {
            System.out.println("Server Type for distribution " + serverType);
            if (serverType.equals(EnterpriseUtil.MANAGED_SERVER)) {

                try {

                    if (installTxtProp.getProperty("ProxyServerHost") != null) {

                        proxyServerHost = installTxtProp
                                .getProperty("ProxyServerHost");
                        proxyServerPort = installTxtProp
                                .getProperty("ProxyServerPort");
                        // ProxyServerPort is required whenever ProxyServerHost is present.
                        // Otherwise parseInt fails and startup is aborted by the outer catch.
                        int proxyPort = Integer.parseInt(proxyServerPort);
                        String user = null;

                        if (installTxtProp.getProperty("ProxyUserName") != null) {
                            proxyUserName = installTxtProp
                                    .getProperty("ProxyUserName");
                            System.setProperty("proxyServerUserName",
                                    proxyUserName);
                        }

                        if (installTxtProp.getProperty("ProxyPassword") != null) {

                            proxyPassword = installTxtProp
                                    .getProperty("ProxyPassword");
                            System.setProperty("ProxyServerPassword",
                                    proxyPassword);
                        }
                        System.out.println("proxyServerHost ---> "
                                + proxyServerHost + "   proxyServerPort "
                                + proxyPort + "  proxyUserName--> "
                                + proxyUserName);

                        HTTPConnection.setProxyServer(proxyServerHost,
                                proxyPort);
                        // Addresses in the 192.168.x.x range bypass the configured proxy.
                        HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");

                    }
                    long time = System.currentTimeMillis();
                    String adminHost = installTxtProp
                            .getProperty("AdminServerHost");
                    String adminPort = installTxtProp
                            .getProperty("AdminServerPort");
                    // A failure to load SSL support is only logged, and the HTTPS calls below are
                    // still attempted.
                    try {
                        SSLUtil.loadSSLUtil();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String serverNotStartingMessage = null;
                    String[] serverNotStartingMessageCheck = new String[5];

                    String urlStr2 = "https://" + adminHost + ":" + adminPort
                            + "/unauthenticatedservlets"
                            + "/com.adventnet.nms.servlets.ConnectionCheckServlet";
                    try {
                        // The cookie policy handler is installed before the first request to the
                        // admin server.
                        CookieModule.setCookiePolicyHandler(new AMStartupCookiePolicyHandler());
                        URL url2 = new URL(urlStr2);
                        HTTPConnection con2 = new HTTPConnection(url2);
                        HTTPResponse rsp = con2.Get(url2.getFile(), "");
                        String responseAsString = rsp.getText();
                        // Only a reply that lacks "Successfully connected" aborts here. If the
                        // check cannot connect at all, the exception is only logged and
                        // registration is still attempted below.
                        if (responseAsString.indexOf("Successfully connected") == -1) {
                            String errorMessage = "The server running is not a valid Applications Manager instance. Kindly verify. URL : " + urlStr2;
                            errorMessage += ". Response received : " + responseAsString;
                            // Output is switched to the console before printing so the message is
                            // visible to the person starting the server.
                            System.setOut(StartUtil.CONSOLE);
                            System.out.println(errorMessage);
                            return false;
                        }
                    } catch (Exception e) {
                        StartUtil.printStr("StartServer : checkIfDistribution - Unable to connect to " + urlStr2 + ". Error Message : " + e.getMessage());
                        e.printStackTrace();
                    }


                    System.out
                            .println("[NAT-CONFIG] StartServer : NAT ADDRESS "
                                    + natAddress);
                    // When a NAT address is set, it replaces the host sent to the admin server.
                    // This lets the central server reach the managed server through the NAT.
                    if (!(natAddress == null || natAddress.equals(""))) {
                        System.out
                                .println("[NAT-CONFIG] Setting NAT ADDRESS as host name to access from Central Server . NAT Address is :"
                                        + natAddress);
                        host = natAddress;
                    }
                    String probRegKey = installTxtProp.getProperty("ProbeKey");

                    // Eight slots are allocated, but slots 6 and 7 are filled only when isConsole
                    // is "true". Otherwise they stay null.
                    NVPair[] form_data = new NVPair[8];

                    form_data[0] = new NVPair("host", host); // host equals
                    // 'localhost'
                    // by default
                    form_data[1] = new NVPair("port",
                            installTxtProp.getProperty("WebServerPort"));
                    form_data[2] = new NVPair("ProbeRegistrationKey",
                            EnterpriseUtil.encodeString(probRegKey));
                    form_data[3] = new NVPair("command", "Register_Me_MAS");
                    form_data[4] = new NVPair("time_stamp", String.valueOf(time));
                    File aboutpropsFile = null;
                    FileInputStream fis = null;
                    Properties p = new Properties();
                    try {
                        aboutpropsFile = new File(".." + File.separator + "conf"
                                + File.separator + "About.properties");
                        fis = new FileInputStream(aboutpropsFile);
                        p.load(fis);
                        form_data[5] = new NVPair("bn",
                                (String) p.getProperty("product.build.number"));
                        if ("true".equalsIgnoreCase(System
                                .getProperty("isConsole"))) {
                            form_data[6] = new NVPair("sslport",
                                    AMAutomaticPortChanger.getsslport());
                            form_data[7] = new NVPair("Edition",
                                    EnterpriseUtil.getEditionType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StartUtil
                                .printStr("StartServer : Registering the managed server to admin server : Error while parsing the response : error message : "
                                        + e.getMessage());
                        StartUtil.printStr(" aboutpropsFile is " + aboutpropsFile);
                        StartUtil
                                .printStr("Error in reading EnglishToNative.properties for getting product build number");
                        // Without the build number from About.properties, registration cannot
                        // proceed, so startup is aborted.
                        return false;

                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            StartUtil
                                    .printStr("StartServer : Registering the managed server to admin server : Error while closing the FileInputStream : error message : "
                                            + e.getMessage());
                        }
                    }
                    int timeout=60 * 1000;
                    try {
                        String servletUrlStr = "https://" + adminHost + ":" + adminPort
                                + "/servlet/aam_servercmd";

                        URL urlObject = new URL(servletUrlStr);
                        HTTPConnection conn = new HTTPConnection(urlObject);
                        String adminConnectionSocketTimeOut = installTxtProp.getProperty("adminConnectionSocketTimeOut");
                        if (adminConnectionSocketTimeOut != null && !(adminConnectionSocketTimeOut.trim().isEmpty())) {
                            // The configured value is read as seconds and multiplied by four, so
                            // adminConnectionSocketTimeOut=60 gives 60 * 4 * 1000 = 240000 ms.
                            // Without the key the timeout stays at 60000 ms. A non-numeric value
                            // throws here and ends in the generic handler below.
                            timeout =(Integer.valueOf(adminConnectionSocketTimeOut) * 4) * 1000;
                        }
                        conn.setTimeout(timeout);

                        StartUtil.printStr("Registering the Managed server to admin server :" + servletUrlStr + " adminConnectionSocketTimeOut " + adminConnectionSocketTimeOut + " timeout " + timeout + " ms");
                        HTTPResponse rep = conn.Post(urlObject.getFile(),form_data);

                        Properties props = new Properties();
                        props.load(rep.getInputStream());
                        // Any errorcode in the registration reply stops startup after showing the
                        // error page. Only code 3001 fills the suggestion list, which is why that
                        // array has a single slot.
                        if (props.get("errorcode") != null) {
                            int errorCode = Integer.parseInt(props.get("errorcode") + "");
                            String errorMessage = "";
                            String[] errorMessageCheck = new String[1];
                            if (errorCode == 2004) {
                                errorMessage = "This seems to be StandAlone server. Please provide correct Admin Server details. \n";
                            } else if (errorCode == 2005) {
                                errorMessage = "This seems to be Managed server. Please provide correct Admin Server details. \n";
                            } else if (errorCode == 2007) {
                                errorMessage = "Incompatible build version. Please verify the Managed Server's build version matches the Admin Server build version.";
                            } else if (errorCode == 2012) {
                                errorMessage = "Incompatible build version. Please verify the Managed Server's build version matches the Admin Server build version.";
                            } else if (errorCode == 1100) {
                                errorMessage = "Managed Server has already been registered with the Admin Server. If this is a new installation and if the product has not yet started, check if an existing entry for a managed server with the same hostname and port exists in the Admin Server. If yes, delete it and start Applications Manager again.";
                            } else if (errorCode == 3001) {
                                String apmworking = System.getProperty("webnms.rootdir");
                                File file = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                                String home = file.getCanonicalPath();
                                errorMessage = "Probe Registration key is invalid. \n";
                                errorMessageCheck[0] = "Please check whether the Probe Registration key in \'install.txt\' file [" + home + "] is same as the Probe Registration key available in Admin server (under Settings -> Product Settings -> Product License). If the Probe Registration key is not the same, then copy the Probe Registration key from the Admin server (under Settings -> Product Settings -> Product License) and replace it with \'ProbeKey\' value in the \'install.txt\' file, then Save the file and restart Managed Server.";
                            }else{
                                errorMessage = "Unidentifiable error. Error code : "+errorCode;
                            }
                            String formatErrorMessage = formatErrorMessage(errorMessage, errorMessageCheck);
                            AMServerStartup.openErrorPage(formatErrorMessage);
                            return false;
                        }

                        if (props.get("syncKey") != null) {
                            // The key is stored decoded, and only a mask is logged so the key
                            // itself never reaches the log.
                            sychKeyFromAdmin = EnterpriseUtil.decodeString((String) props.get("syncKey"),"UTF-8");
                            Constants.setSyncKey(sychKeyFromAdmin);
                            try {
                                StartUtil.printStr("Sync key from admin is retrieved [1]: " + (sychKeyFromAdmin != null ? "****" : "[null]"));
                            } catch (Exception e) {
                                StartUtil.printStr(e.getMessage());
                            }
                        }

                        // The admin server's response must carry "range". A missing value is null,
                        // and both System.setProperty and Properties.setProperty below throw on a
                        // null value, which sends startup to the generic error handler.
                        String globalRange = (String) props.get("range");
                        EnterpriseUtil.setDistributedStartResourceId(globalRange);

                        StartUtil.printStr("StartServer.checkIfDistribution() :: [ID Range check] :: Response from Admin Server for distribution range is:: [" + globalRange + "]");

                        String admindbtype = (String) props.get("admindbtype");
                        if(admindbtype != null){
                            System.setProperty("admin.dbserver.type", admindbtype);
                        }

                        System.setProperty("globalRange", globalRange);
                        installTxtProp.setProperty("am.server.startresidrange",globalRange);

                        if (PluginUtil.isPlugin()) {
                            try {
                                String pluginLicFilePath = System.getProperty("user.dir") + File.separator + "classes" + File.separator + "ApmPlugin_AdventNetLicense.xml";
                                File pluginLicFile = new File(pluginLicFilePath);
                                // Only the first user listed in the license file is used. The file
                                // is deleted after a successful registration, so it is applied on
                                // one startup only.
                                if(pluginLicFile.exists()) {
                                    AMLog.logLicenseRegisterInfo("StartServer: Applying Plugin License..");
                                    CMDClass cmd = new CMDClass();
                                    Vector users = cmd.getUserList(pluginLicFilePath);
                                    if (users != null && users.size() > 0) {
                                        String user = (String) users.elementAt(0);
                                        AMLog.logLicenseRegisterInfo("StartServer: Registering license using user:" + user);
                                        String workingdir = new File(".").getCanonicalPath();
                                        String homedir = new File(workingdir).getCanonicalPath();
                                        Validation valid = Validation.getInstance();
                                        boolean success = valid.doValidation(homedir, user, "./classes/ApmPlugin_AdventNetLicense.xml", false, false);
                                        if (success) {
                                            valid.copyLicenseFile(homedir, "./classes/ApmPlugin_AdventNetLicense.xml");
                                            FreeEditionDetails.getFreeEditionDetails().update();
                                            if (pluginLicFile.exists()) {
                                                pluginLicFile.delete();
                                            }
                                            AMLog.logLicenseRegisterInfo("StartServer: Successfully registered License using file ApmPlugin_AdventNetLicense.xml");
                                        } else {
                                            AMLog.logLicenseRegisterErr("StartServer: Failed to register License using file ApmPlugin_AdventNetLicense.xml");
                                        }
                                    } else {
                                        AMLog.logLicenseRegisterInfo("StartServer: Inside else of  Users is null or Users size is 0");
                                    }

                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The license upgrade uses the build number loaded from About.properties
                        // above.
                        EnterpriseUtil.upgradeLicenseFromAdminServer(adminHost, adminPort, p.getProperty("product.build.number"));
                        EnterpriseUtil.getMasterLicenseFromAdminServer(adminHost, adminPort);
                    } catch (ConnectException ce) {
                        serverNotStartingMessage = "Connection refused as Admin Server is Not Running. Hence aborting of starting server.";
                        serverNotStartingMessageCheck[0] = "Check whether admin server https://" + adminHost + ":" + adminPort + " is running, or Admin ssl port given may be wrong";
                        ce.printStackTrace();
                    } catch (NoRouteToHostException ne) {
                        serverNotStartingMessage = "Host can not be Reached because of an intervening firewall, or if an intermediate router is down. Hence aborting of starting server.";
                        serverNotStartingMessageCheck[0] = "Check whether admin server https://" + adminHost + ":" + adminPort + " is reachable";
                        ne.printStackTrace();
                    } catch (UnknownHostException ue) {
                        serverNotStartingMessage = "Invalid Host Name. Hence aborting of starting server.";
                        serverNotStartingMessageCheck[0] = "Check whether Admin Host  " + adminHost + " is correct";
                        ue.printStackTrace();
                    } catch (SocketTimeoutException ste){
                        String apmworking = System.getProperty("webnms.rootdir");
                        File file = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                        String home = file.getCanonicalPath();
                        // This reports the timeout actually used, in seconds: 240000 ms shows as
                        // 240 secs and the default shows as 60 secs.
                        serverNotStartingMessage = "Admin server doesn't respond within timeout period: "+timeout / 1000+" secs. \n";
                        int i = 0;
                        // This uses four of the five slots in serverNotStartingMessageCheck.
                        // Adding steps beyond five would overflow the array.
                        serverNotStartingMessageCheck[i++] = "Stop the Managed Server.";
                        serverNotStartingMessageCheck[i++] = "Go to <b>install.txt</b> file locates under [" + home + "] directory, add this key \"adminConnectionSocketTimeOut=60\" and save the file.";
                        serverNotStartingMessageCheck[i++] = "Go to Admin Server and delete the Managed server if it is already added.";
                        serverNotStartingMessageCheck[i++] = "Start the Managed Server.";

                        ste.printStackTrace();
                    }catch (Exception e)
                    {
                        String apmworking = System.getProperty("webnms.rootdir");
                        File installFile = new File(apmworking + File.separator + ".." + File.separator + "conf" + File.separator + "install.txt");
                        String installFileHome = installFile.getCanonicalPath();
                        File logFolderHome = new File(apmworking + File.separator + ".." + File.separator + "logs");
                        String logFolder = logFolderHome.getCanonicalPath();
                        serverNotStartingMessage = "Error occured while connecting with Admin server. Error message : "+e.getMessage()+". \n";
                        int i = 0;
                        serverNotStartingMessageCheck[i++] = "Check the details in the install.txt file located under ["+installFileHome+"] directory.";
                        serverNotStartingMessageCheck[i++] = "Check the error traces in the most recent StartUpLogs_err.txt log file located under ["+logFolder+"] directory.";
                        e.printStackTrace();
                    }

                    // A non-null message means one of the connection failures above occurred, so
                    // the error page is shown and startup stops.
                    if(serverNotStartingMessage != null ) {
                        String formatedErrorMessage = formatErrorMessage(serverNotStartingMessage, serverNotStartingMessageCheck);
                        AMServerStartup.openErrorPage(formatedErrorMessage);
                        return false;
                    }

                } catch (Exception e) {
                    System.out.println("Fatal Error starting the Managed Server."
                            + e.getMessage());
                    e.printStackTrace();
                    System.setOut(StartUtil.CONSOLE);
                    System.out.println("Fatal Error starting the Managed Server."+ e.getMessage());
                    return false;
                }

            } else {
                // Any server type other than the managed one starts with no registration.
                return true;
            }
            // The registered status is set only after every check and the registration call have
            // succeeded.
            EnterpriseUtil.setMASRegisteredStatus(true);
        } else
            return true;
        return true;
    }

    /**
     * This builds the HTML error text for the error page. If formatting fails, the raw message and
     * suggestions are printed instead, and whatever was built so far is returned.
     */
    private static String formatErrorMessage(String errorMessage, String[] errorMessageCheck) {
        StringBuilder errMsg = new StringBuilder();
        try {
            errMsg.append(errorMessage + "\n");
            // The suggestion list is rendered only when the first entry is non-empty. Numbering
            // follows the array index, so a null entry leaves a gap in the numbers.
            if( errorMessageCheck[0] != null && !errorMessageCheck[0].isEmpty()){
                errMsg.append("</br>Try these solution </br>");
                errMsg.append("<ul style=\"margin-left:50px;\">");
                for (int i = 0; i < errorMessageCheck.length; i++) {
                    if (errorMessageCheck[i] != null) {
                        errMsg.append("<li>(" + (i + 1) + ") " + errorMessageCheck[i] + "</li>\n");
                    }
                }
                errMsg.append("</ul></br>");
            }
            // Tags are stripped for the log copy and the console copy. The returned string keeps
            // the HTML for the error page.
            StartUtil.printStr(errMsg.toString().replaceAll("<.+?>", ""));
            // The message is printed twice: once to the current output and once after switching to
            // the console.
            System.setOut(StartUtil.CONSOLE);
            StartUtil.printStr(errMsg.toString().replaceAll("<.+?>", ""));
        }catch(Exception e){
            StartUtil.printStr("Error while formating the MAS First time start up error message :" + e.getMessage());
            StartUtil.printStr("ENTERPRISE : " + errorMessage);
            StartUtil.printStr(Arrays.toString(errorMessageCheck));
            System.setOut(StartUtil.CONSOLE);
            StartUtil.printStr(errorMessage);
            StartUtil.printStr(Arrays.toString(errorMessageCheck));
        }
        return errMsg.toString();
    }
}
