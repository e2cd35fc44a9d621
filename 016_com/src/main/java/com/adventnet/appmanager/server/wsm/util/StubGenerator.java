/*
 * Turns a WSDL URL into a registered web service monitor. It resolves the endpoint host and port,
 * reads proxy settings when needed, parses the WSDL, creates a managed object, runs a WSDL-to-Java
 * helper in a child JVM, compiles the generated sources in process, stores a configuration row and
 * builds operation scripts from the compiled stub classes. startStubGeneration drives these steps
 * in that order. Most helpers read fields that earlier steps fill in (host, port, servicename,
 * stub_pack, prefix, resourceid), so they must run in the same order. Failures come back as an
 * "error" property, and a failure after the managed object exists removes it and its directory.
 */
package com.adventnet.appmanager.server.wsm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.utilities.os.RunCmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.axis.utils.WSDLUtils;
import org.apache.axis.wsdl.gen.Parser;
import org.eclipse.jdt.internal.compiler.batch.Main;

public class StubGenerator {

    /**
     * Relative to the working directory; each monitor's files go under
     * monitorName/prefix/servicename/WSDL_STUBS, with src and classes subfolders.
     */
    String monitorName = "users" + File.separator + "WSM";
    String host = "";
    /**
     * Holds the port as text; setEndPoint replaces it only for an explicit port or an https URL,
     * so http without a port keeps 80.
     */
    String port = "80";
    /**
     * Set to host_port_resourceid in startStubGeneration once the managed object exists, and used
     * as the monitor's directory name.
     */
    String prefix = "";
    String wsdlurl = "";
    /**
     * Base package; addServiceProperties rewrites it as the lower-cased service name plus this
     * base, for example MyService gives myservice.temp.
     */
    String stub_pack = "temp";
    String stubname = "";
    ArrayList stubs = new ArrayList();
    String portaddress = "";
    String servicename = "";
    int pollinterval = 5;
    /**
     * Stays -1 until createMO succeeds; startStubGeneration treats -1 from createMO as a failed
     * creation.
     */
    int resourceid = -1;
    boolean proxyRequired = false;

    String proxyUser = "";
    String proxyPass = "";
    String proxyHost = "";
    String proxyPort = "";

    String username = ""; //NO I18N
    String password = ""; //NO I18N
    String timeout = "";   //NO I18N

    /**
     * True only when username and password are both non-empty; then both go to the WSDL parser and
     * to the helper process.
     */
    boolean isURLAuthenticated = false;


    /**
     * A non-numeric pollinterval throws NumberFormatException here. A missing proxyRequired parses
     * as false. A missing timeout stays null and is later stored as SQL null.
     */
    public StubGenerator(Properties props) {
        wsdlurl = props.getProperty("wsdlurl"); //NO I18N
        pollinterval = Integer.parseInt(props.getProperty("pollinterval", String.valueOf(pollinterval))); //NO I18N
        proxyRequired = Boolean.parseBoolean(props.getProperty("proxyRequired")); //NO I18N
        username = props.getProperty("username", "");   //NO I18N
        password = props.getProperty("password", "");       //NO I18N
        timeout = props.getProperty("timeout");         //NO I18N
        if (!username.equals("") && !password.equals("")) ///NO I18N
            isURLAuthenticated = true;
    }

    /**
     * Fills host and port from the URL and, when a proxy is required, fills the proxy fields from
     * the first row of AM_ProxyServerConfig. A malformed URL or a missing proxy row throws, and
     * startStubGeneration reports that as a proxy-settings error.
     */
    public void setEndPoint(String urlstring) throws Exception {
        java.net.URL url = new java.net.URL(urlstring);
        this.host = url.getHost();
        int portint = 80;
        if (host != null) {
            portint = url.getPort();
            if (portint != -1) {
                port = String.valueOf(portint);
            } else {
                if (url.getProtocol().startsWith("https")) { //NO I18N
                    portint = 443;
                    port = String.valueOf(portint);
                }

            }

            ProxyUtil.setProxyProperties(host, proxyRequired);
            if (proxyRequired) {

                String query = "select proxyhost,proxyport,proxyusername,decode(proxypassword,'" + Constants.ENCODEKEY + "') as proxypassword from AM_ProxyServerConfig"; //NO I18N
                ResultSet rs = AMConnectionPool.executeQueryStmt(query);
                try {
                    if (rs.next()) {
                        proxyUser = rs.getString("proxyusername"); //NO I18N
                        proxyPass = rs.getString("proxypassword"); //NO I18N
                        proxyHost = rs.getString("proxyhost"); //NO I18N
                        proxyPort = rs.getString("proxyport"); //NO I18N

                    }
                    else {
                        throw new Exception("Proxy settings is not configured");
                    }
                }
                finally {
                    // Runs both after a row is read and after the missing-row exception, closing
                    // the result set and then its statement.
                    Statement stmt = rs.getStatement();
                    rs.close();
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }

        }
    }

    /**
     * Returns Properties with an "error" key on failure, or with resourceid and servicename on
     * success. The steps run as endpoint, WSDL parse, managed object, stub generation,
     * compilation, config insert and script creation. The result of createScripts is only logged,
     * so a script failure still returns the success properties.
     */
    public Properties startStubGeneration() {
        try {
            setEndPoint(wsdlurl);
        }
        catch (Exception e) {
            e.printStackTrace();
            Properties p = new Properties();
            p.setProperty("error",FormatUtil.getString("am.webclient.wsm.proxysetting.text")); //NO I18N
            return p;
        }

        // Also sets servicename, stub_pack, stubname and portaddress, which every later step
        // reads.
        Properties p = addServiceProperties();
        String error = p.getProperty("error"); //NO I18N
        if (error == null) {
            resourceid = createMO(wsdlurl ,servicename);
            if (resourceid == -1) {
                p.setProperty("error", "Error : Managed object creation failed"); //NO I18N
                return p;
            }
            // For example, host ws.local, port 8080 and resourceid 10001 give ws.local_8080_10001,
            // so each new managed object gets its own directory.
            prefix = host + "_" + port + "_" + resourceid; //NO I18N

            String result = null;
            try {
                result = generateStubs(wsdlurl);
                System.out.println("Result : generate stubs " + result); //NO I18N
                // generateStubs reports success as exactly SUCCESS, while compileStubs reports
                // STUBCOMPILATION SUCCESS, so a substring test covers both.
                if (result.indexOf("SUCCESS") >= 0) { //NO I18N
                    result = compileStubs();
                    System.out.println("Result : compile stubs " + result); //NO I18N
                    if (result.indexOf("SUCCESS") >= 0) { //NO I18N
                        // Generated successfully so create scripts

                        int proxyrequired = 0;
                        if (proxyRequired) {
                            proxyrequired = 1;
                        }
                        // Most text values go through escapeQuotes so embedded quotes stay inside
                        // their literals; resourceid, port and pollinterval go in unquoted. A
                        // non-numeric timeout makes parseInt throw, and the outer catch turns that
                        // into an error and a deleteMO.
                        String query = "insert into AM_WSM_Config (RESOURCEID,WSDLPATH,HOST,PORT,BINDNAME,PACKAGE,ENDPOINT,SERVICENAME,POLLINTERVAL,PROXYREQUIRED,TIMEOUT,USERNAME,PASSWORD) values (" //NO I18N
                                + resourceid + ",'" + escapeQuotes(wsdlurl) + "','" + escapeQuotes(host) + "'," + port + ",'" + escapeQuotes(stubname) + "','" + escapeQuotes(stub_pack) + "','" + escapeQuotes(portaddress) + "','" + escapeQuotes(servicename) + "'," + pollinterval + "," + proxyrequired + "," + (timeout == null ? "null" : String.valueOf(Integer.parseInt(timeout.trim()))) + ",'" + escapeQuotes(username) + "'," + DBQueryUtil.encode(password, Constants.ENCODEKEY)+ ")"; //NO I18N

                        try {
                            AMConnectionPool.executeUpdateStmt(query);
                        }
                        catch (SQLException e) {
                            e.printStackTrace();
                            // Rethrown so the outer catch records the error and removes the
                            // managed object.
                            throw e;
                        }

                        p.setProperty("resourceid", String.valueOf(resourceid)); //NO I18N
                        p.setProperty("servicename", servicename); //NO I18N
                        // Loads classes from this monitor's compiled stub directory, so it can
                        // only run after compilation succeeded.
                        result = createScripts(servicename, portaddress);
                        System.out.println("Result : Script Generation " + result); //NO I18N

                    }
                    else {
                        result = "Compilation Error: " + result; //NO I18N
                        p.setProperty("error",result); //NO I18N
                        // Removes the managed object created above and its directory, since no
                        // configuration row was written.
                        deleteMO();
                    }
                }
                else {
                    result = "Generation Error: " + result; //NO I18N
                    p.setProperty("error",result); //NO I18N
                    deleteMO();
                }
            }
            catch (Exception e) {
                System.out.println("Exception in stubGeneration " + e.toString()); //NO I18N
                result = "Error :" + e.getMessage(); //NO I18N
                p.setProperty("error",result); //NO I18N
                deleteMO();
            }
        }

        System.out.println("Result : Stub Generation " + error); //NO I18N
        return p;
    }

    /** Doubles single quotes so the value can be placed inside a quoted SQL literal */
    private static String escapeQuotes(String value) {
        if (value == null) {
            return null;
        }
        // For example, O'Brien becomes O''Brien.
        return value.replace("'", "''");
    }

    /**
     * Uses the resourceid and prefix fields, so it must run after both are set. It removes only a
     * 'Web Service' row with that id, then deletes monitorName/prefix. Errors are logged and not
     * rethrown, so cleanup does not replace the error already recorded.
     */
    private void deleteMO() {
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where type='Web Service' and resourceid=" + resourceid); //NO I18N
            FileUtil.deleteFile(new File(monitorName + File.separator + prefix));
        }
        catch (Exception e) {
            System.out.println("Exception while cleaning up WSM " + e); //NO I18N
        }
    }

    /**
     * Parses the WSDL with the Axis parser and, for each service and port, sets servicename,
     * stub_pack, stubname and portaddress; after the loops these fields hold the last service and
     * its last port. Returns empty Properties on success, or an "error" property when the WSDL
     * can't be read or declares no services.
     */
    public Properties addServiceProperties() {
        //form the property file for adding the service bean and properties

        Parser wsdlParser = null;
        try {
            wsdlParser = new Parser();
            if (isURLAuthenticated) {
                wsdlParser.setUsername(username);
                wsdlParser.setPassword(password);
            }
            wsdlParser.run(wsdlurl);
        }
        catch (NoRouteToHostException nrth) {
            nrth.printStackTrace();
            Properties p = new Properties();
            p.setProperty("error",FormatUtil.getString("am.webclient.wsm.proxysetting1.text")+" : "+nrth); //NO I18N
            return p;

        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            Properties p = new Properties();
            p.setProperty("error", FormatUtil.getString("am.webclient.wsm.wsdlaccess.text")+" : " + ioe); //NO I18N
            return p;

        }
        catch (Exception e) {
            System.out.println("Exception in WSDLParser " + wsdlurl + " " + e.toString()); //NO I18N
            e.printStackTrace();
            Properties p = new Properties();
            p.setProperty("error", FormatUtil.getString("am.webclient.wsm.invalidwsdl.text")+" : " + e); //NO I18N
            return p;

        }
        Properties p = new Properties();


        Definition definition = wsdlParser.getCurrentDefinition();
        Map servicesMap = definition.getServices();
        Iterator<QName> sit = servicesMap.keySet().iterator();
        // Kept so each service's package is built from the base, not from the previous service's
        // package.
        String basePack = stub_pack;

        if (servicesMap.size() > 0) {
            // services available in the WSDL
            while (sit.hasNext()) {
                QName sname = sit.next();
                servicename = sname.getLocalPart();
                    //package name is prefixed with the lower-cased service name
                stub_pack = servicename.toLowerCase() + "." + basePack; //NO I18N

                System.out.println("PropertyFile generation for " + servicename); //NO I18N
                Service service = (Service) servicesMap.get(sname);
                Map portMap = service.getPorts();
                    // port available in each service within a wsdl file
                Iterator pit = portMap.keySet().iterator();
                while (pit.hasNext()) {
                    String portName = (String) pit.next();
                    Port port = (Port) portMap.get(portName);
                     //  Name of the bind available in the port.
                    String bindingname = port.getBinding().getQName().getLocalPart();
                    stubname = bindingname + "Stub";
                     // address of the service
                   portaddress = WSDLUtils.getAddressFromPort(port);
                    stubname = stubname + ";" + stubname; //NO I18N
                }
                // Each port sets stubname to name;name, for example
                // FooSoapBindingStub;FooSoapBindingStub, and this cut keeps the part before the
                // last semicolon, FooSoapBindingStub.
                stubname = stubname.substring(0, stubname.lastIndexOf(";")); //NO I18N
                writeServiceProperties(servicename, stubname);

            }


            return p;

        }
        else {
            p.setProperty("error", FormatUtil.getString("am.webclient.wsm.invalidwsdl.text")); //NO I18N
            return p;
        }
    }

    /**
     * Builds the binding properties from the fields rather than from the service argument; only
     * the stubname argument is used, for example myservice.temp plus FooSoapBindingStub gives
     * bind_name myservice.temp.FooSoapBindingStub. TIMEOUT is fixed at 60000 whatever timeout was
     * configured.
     */
    public Properties writeServiceProperties(String service, String stubname) {
        Properties bindprop = new Properties();
        bindprop.put("servicename", servicename); //NO I18N
        bindprop.put("wsdlURI", wsdlurl); //NO I18N
        bindprop.put("endpoint", portaddress); //NO I18N
        bindprop.put("bind_name", stub_pack + "." + stubname); //NO I18N
        bindprop.put("package", stub_pack); //NO I18N
        bindprop.put("TIMEOUT","60000"); //timeout NO I18N
        bindprop.put("SESSION_MAINTAIN_PROPERTY","false"); //NO I18N
        if (host != null) {
            bindprop.put("host", host); //NO I18N
        }
        if (port != null) {
            bindprop.put("port", port); //NO I18N
        }

        return bindprop;
    }

    /** This method will generate the stubs using the wsdl URL. This will call the
     *"WSDL2JavaHelper.java" with the command required to execute on runtime with the correct parameters
     *@param wsdlurl - String the URL of the WSDL file
     *@return String - "SUCCESS" or an error message
     */
    public String generateStubs(String wsdlurl) {

        try {
            // The list form goes to ProcessBuilder, so each argument reaches the child JVM as-is
            // without a shell; the joined string below is used only for logging.
            List<String> commandArgs = getToolArguments(servicename);
            commandArgs.add(wsdlurl);
            String command = getToolCommand(servicename);
            command = command + " " + wsdlurl; //NO I18N
            // hide passwords before logging the command
            String logCommand = command;
            if (isURLAuthenticated) {
                // getToolCommand joins arguments with single spaces, so the password appears right
                // after " -P ", which is the exact text masked here.
                logCommand = logCommand.replace(" -P " + password, " -P ****"); //NO I18N
            }
            if (proxyPass != null && proxyPass.length() > 0) {
                logCommand = logCommand.replace("-Dhttp.proxyPassword=" + proxyPass, "-Dhttp.proxyPassword=****"); //NO I18N
            }
            System.out.println("***********************");
            System.out.println("command is " + logCommand); //NO I18N
            System.out.println("***********************");

            ProcessBuilder builder = new ProcessBuilder(commandArgs);
            // Merging stderr into stdout lets one read drain all output, and reading it fully
            // before waitFor keeps the child from blocking on a full pipe.
            builder.redirectErrorStream(true);
            Process proc = builder.start();
            String output = readStream(proc.getInputStream());
            // A non-zero exit code counts as failure, and the captured output is returned with the
            // message.
            if (proc.waitFor() != 0) {
                System.out.println(output);
                return "Command execution error " + output;
            }
            System.out.println("Stub generation output " + output); //NO I18N
            return "SUCCESS"; //NO I18N

        }
        catch (Exception x) {
            System.out.println("Exception in generateStubs " + x.toString()); //NO I18N
            return "STUB GENERATION ERROR " + x.getMessage(); //NO I18N
        }
    }
    private String getToolCommand(String servicename) {
        StringBuilder command = new StringBuilder();
        for (String arg : getToolArguments(servicename)) {
            if (command.length() > 0) {
                command.append(' ');
            }
            command.append(arg);
        }
        return command.toString();
    }

    /**
     * Builds the child JVM command: this JVM's java binary, the classpath from getClassPath,
     * optional proxy system properties, the helper main class, the output directory, the package,
     * -O 60 and optional credentials. It reads prefix and stub_pack, so it must run after
     * addServiceProperties and the prefix assignment.
     */
    private List<String> getToolArguments(String servicename) {
        String javaHome = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"; //NO I18N
        List<String> args = new ArrayList<String>();
        args.add(javaHome);
        args.add("-cp"); //NO I18N
        args.add(getClassPath());

        // Proxy flags are added only when a proxy is required and a host was resolved; the https
        // branch passes host and port but no credentials.
        if (!host.equals("") && proxyRequired) { //NO I18N
            if (wsdlurl.startsWith("https")) { //NO I18N
                args.add("-Djava.protocol.handler.pkgs=com.sun.net.ssl.internal.www.protocol"); //NO I18N
                args.add("-Dhttps.proxyHost=" + proxyHost); //NO I18N
                args.add("-Dhttps.proxyPort=" + proxyPort); //NO I18N
                // If this JVM has no nonProxyHosts property, getProperty returns null and the flag
                // carries the text null.
                args.add("-Dhttps.nonProxyHosts=" + System.getProperty("https.nonProxyHosts")); //NO I18N
            }
            else {
                args.add("-Dhttp.proxyUser=" + proxyUser); //NO I18N
                args.add("-Dhttp.proxyPassword=" + proxyPass); //NO I18N
                args.add("-Dhttp.proxyHost=" + proxyHost); //NO I18N
                args.add("-Dhttp.proxyPort=" + proxyPort); //NO I18N
                args.add("-Dhttp.nonProxyHosts=" + System.getProperty("http.nonProxyHosts")); //NO I18N
            }
        }
        args.add("com.adventnet.appmanager.server.wsm.util.WSDL2JavaHelper"); //NO I18N
        args.add("-o"); //NO I18N
        // This is the same directory that compileStubs and getStubClasses use as their source
        // path.
        args.add(monitorName + File.separator + prefix + File.separator + servicename + File.separator + "WSDL_STUBS" + File.separator + "src"); //NO I18N
        args.add("-p"); //NO I18N
        args.add(stub_pack);
        args.add("-O"); //NO I18N
        args.add("60"); //NO I18N
        if(isURLAuthenticated)
        {
            args.add("-U"); //NO I18N
            args.add(username);
            args.add("-P"); //NO I18N
            args.add(password);
        }
        return args;
    }

    /**
     * Reads with the platform default charset until end of stream, ending every line with \n
     * whatever separator the process used.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        finally {
            reader.close();
        }
        return out.toString();
    }

    /**
     * Compiles the generated sources inside this JVM with the JDT batch compiler into the classes
     * folder next to src. Returns STUBCOMPILATION SUCCESS, STUBCOMPILATION FAILED when the
     * compiler reports errors, or the exception text when setup throws.
     */
    public String compileStubs() {
        String srcpath = "." + File.separator + monitorName + File.separator + prefix + File.separator + servicename + File.separator+ "WSDL_STUBS"  + File.separator + "src";//NO I18N
        String destpath = "." + File.separator + monitorName + File.separator + prefix + File.separator + servicename + File.separator+ "WSDL_STUBS"  + File.separator + "classes";//NO I18N

        String classpath = getClassPath();
        // The compile classpath is a fixed list of jars under classes, relative to the working
        // directory.
        classpath = "classes/activation.jar" + File.pathSeparator + "classes/axis/axis.jar" + File.pathSeparator +
                "classes/axis/saaj.jar" + File.pathSeparator + "classes/axis/jaxrpc.jar"+File.pathSeparator +
                "classes/axis/wsdl4j-1.5.1.jar" + File.pathSeparator + "classes/axis/commons-discovery-0.2.jar" + File.pathSeparator + "classes/AdventNetAppManager.jar"; //NO I18N

        String result = "STUBCOMPILATION SUCCESS";  //NO I18N
        Vector filesVec = new Vector();
        try {
            File srcFile = new File(srcpath);
            if (srcFile.exists()) {
                if (srcFile.isDirectory()) {
                    listAllFiles(srcpath, "java", filesVec); //NO I18N

                }
                else {

                   filesVec.addElement(srcpath);
                }
            }

            // Eight fixed slots hold the options, then one slot per source file; if srcpath is
            // missing, only the options are passed.
            String[] args = new String[8+filesVec.size()];
        args[0] = "-d"; //NO I18N
        args[1] = destpath;
                args[2] = "-cp"; //NO I18N
        args[3] = classpath;
                args[4] = "-nowarn"; //NO I18N
                args[5] = "-target"; //NO I18N
                args[6] = "1.4"; //NO I18N
                args[7] = "-noExit"; //NO I18N

        File destdir = new File(args[1]);
        destdir.mkdirs();

            for(int x = 0;x < filesVec.size(); x++){
                String filename = (String)filesVec.elementAt(x);
                args[x+8] = filename;
            }

             System.out.println("command args " + Arrays.asList(args)); //NO I18N
            // The false argument and -noExit keep the compiler from calling System.exit, which
            // would end this JVM.
            boolean compiled = new Main(new PrintWriter(System.out), new PrintWriter(System.err), false).compile(args);
            if (!compiled) {
                result = "STUBCOMPILATION FAILED"; //NO I18N
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }

        return result;
    }

    /**
     * Loads the compiled stub classes and hands each one, with the monitor's id, prefix, service,
     * endpoint and WSDL URL, to a StubReader that generates its operation scripts. Returns
     * SUCCESS, NO STUB CLASS FOUND when no stub class was found, or the message of the first
     * exception.
     */
    public String  createScripts(String servicename, String servaddress) {
        try {

            String stubnames = "";

            ArrayList stubs = getStubClasses(servicename);
            if (stubs == null || stubs.isEmpty()) {
                System.out.println("Stub Generator : No Stub Classes found"); //NO I18N
                return "NO STUB CLASS FOUND"; //NO I18N
            }
            for (int i = 0; i < stubs.size(); i++) {

                Class stubClass = (Class) stubs.get(i);
                StubReader reader = new StubReader(resourceid, prefix, servicename, servaddress, stubClass,wsdlurl);
                reader.generateOperationScripts();
                stubnames = stubnames + stubClass.getName() + ",";
            }
            stubnames = stubnames.substring(0, stubnames.length() - 1);
            return "SUCCESS"; //NO I18N
        }
        catch (Exception ex) {
            System.out.println("Exception in createScripts " + ex.toString()); //NO I18N
            return ex.getMessage();
        }

    }

    /**
     * Finds every generated class whose direct superclass is org.apache.axis.client.Stub. Each
     * .java path is turned into a class name, loaded through JarAndClassFileLoader for this prefix
     * and service, and checked; a file that fails to load is logged and skipped.
     */
    public ArrayList getStubClasses(String servicename) {
        ArrayList stubs = new ArrayList();
        try {
            String srcpath = "." + File.separator + monitorName + File.separator + prefix + File.separator + servicename + File.separator + "WSDL_STUBS" + File.separator +
                               "src"; //NO I18N
            Vector filesVec = new Vector();

            FileUtil.listAllFiles(srcpath, "java", filesVec); //NO I18N
            String[] toloadarray = new String[filesVec.size()+5];

            //loading files from the src dir
            String wsdlsrchome = "." + File.separator + monitorName + File.separator + prefix + File.separator + servicename + File.separator + "WSDL_STUBS" + File.separator +
                         "src"; //NO I18N

            for (int i = 0; i < filesVec.size(); i++) {
                String apiname = (String) filesVec.elementAt(i);
                // Strips the source directory, its separator and the five characters of .java; for
                // example ./users/WSM/h_80_7/MyService/WSDL_STUBS/src/myservice/temp/FooStub.java
                // gives myservice/temp/FooStub and then myservice.temp.FooStub. This assumes each
                // listed path starts with wsdlsrchome exactly as written.
                apiname = apiname.substring(wsdlsrchome.length() +1, apiname.length() - 5);
                apiname = apiname.replace(File.separatorChar, '.');

                try {
                    JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                    Class cls = jfl.getClassInstance(prefix, servicename, apiname);
                    // Interfaces have a null superclass, so skipping them avoids a
                    // NullPointerException on toString.
                    if (!cls.isInterface()) {
                        Class superclass = cls.getSuperclass();
                        String superclassname = superclass.toString();

                        // Class.toString puts "class " before the name, hence the compared text.
                        if (superclassname.equals("class org.apache.axis.client.Stub")) {
                            System.out.println("Stub class " + apiname + " " + "Found"); //NO I18N
                            stubs.add(cls);
                        }
                    }
                }
                catch (Exception x) {
                    System.out.println("Exception in getStubClasses " + x.toString()); //NO I18N
                }

            }

        }
        catch (Exception x) {
            System.out.println("Exception in getStubClasses " + x.toString()); //NO I18N
        }
        return stubs;
    }

     /**
      * Adds this monitor's compiled stub directory to this JVM's classpath.
      */
     public String getClassPath() {
    	 String destpath =  "." + File.separator + monitorName + File.separator + prefix + File.separator + servicename + File.separator + "WSDL_STUBS" + File.separator +
                          "classes"; //NO I18N

		 String classpath = System.getProperty("java.class.path"); //NO I18N
		 classpath = classpath + File.pathSeparator + destpath;
		 return classpath;
   }



    /** Takes the tokens seperated by a deliminter and converts to a String array */
       public static String[] tokenizeStringToArray(String str, String delimiter) {
           java.util.StringTokenizer stok = new java.util.StringTokenizer(str, delimiter);
           // countTokens sizes the array exactly; runs of delimiters give no empty tokens, so
           // "a;;b" with ";" gives {"a","b"}.
           String[] s = new String[stok.countTokens()];
           int i = 0;
           while (stok.hasMoreTokens()) {
               s[i] = stok.nextToken();
               i++;
           }

           return s;
       }

       /**
        * Walks dir recursively and adds each file path whose absolute path ends with a dot and
        * ext; a missing dir adds nothing. Returns the vector it was given, so results accumulate
        * across calls.
        */
       public Vector listAllFiles(String dir, String ext, Vector vec){
            File[] modulelist = null;
            File dirname = new File(dir);
            if(dirname.exists()){
                if(dirname.isDirectory()){
                    modulelist = dirname.listFiles();
                    for(int i =0; i < modulelist.length; i++){
                        listAllFiles(modulelist[i].getPath(), ext, vec);
                    }
                }
                else{
                    if(dirname.getAbsolutePath().endsWith("."+ext)){ //NO I18N
                        vec.addElement(dirname.getPath());
                    }
                }
            }
            return vec;
    }

       /**
        * Creates a 'Web Service' managed object named by the WSDL URL, then adds its dependent
        * attributes and an AM_RESOURCECONFIG row with empty credentials. Returns -1 when creation
        * fails; if a later step throws, the id read after create is still returned and the error
        * is only printed.
        */
       private int createMO( String wsdlurl,String dispName) {
           int resid = -1;
           try {
               AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
               AMManagedObject mo = new AMManagedObject();
               mo.setRESOURCENAME(wsdlurl);
               mo.setDISPLAYNAME(dispName);
               mo.setDESCRIPTION("Managed object for Web Service " + dispName); //NO I18N
               mo.setType("Web Service");
               dao.create(mo);
               resid = mo.getRESOURCEID();
               AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
               adder.addDependentAttributes(5, resid);
               adder.addInterDependentAttributes(resid);

               AMConnectionPool.executeUpdateStmt("insert into AM_RESOURCECONFIG (RESOURCEID,USERNAME,PASSWORD,DATABASENAME,ERRORMSG) values (" + resid + ",'','','','WSDL URL invoked successfully')"); //NO I18N

           }
           catch (Exception e) {
               e.printStackTrace();
           }
           return resid;
       }

       /**
        * Runs the whole generation with only a WSDL URL, so pollinterval, proxy and credentials
        * take their defaults.
        */
       public static void main(String args[])
       {
           
           Properties prop = new Properties();          
           prop.setProperty("wsdlurl","http://wsm-host.example/public/am/AdventNetSOAPAgent.wsdl"); //NO I18N
           StubGenerator sg = new StubGenerator(prop);

           sg.startStubGeneration();
       }
}
