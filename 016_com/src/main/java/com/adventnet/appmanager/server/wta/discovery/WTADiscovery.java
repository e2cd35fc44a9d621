/*
 * Checks whether a host and port answer as a web transaction agent whose major version is 2.
 * checkResourceType copies the target, port and mode into instance fields, then starts a
 * DiscoveryThread that reads those fields. The caller waits no longer than the timeout, and stops
 * the thread if it is still running. On success it stores the port back into the DiscoveryInfo;
 * otherwise it stores an error message there. The thread reports back through its result and
 * error_message fields.
 */
package com.adventnet.appmanager.server.wta.discovery;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * This class helps in  discovery of web transaction resource
 */

public class WTADiscovery implements ResourceTypeIfc {

    /**
     * Allow-list used by the response stream's resolveClass. Any other class in the reply makes
     * readObject throw InvalidClassException, which the generic catch turns into a failed
     * discovery. Number is listed because reading an Integer or Long also resolves its superclass
     * descriptor.
     */
    private static final Set<String> AGENT_RESPONSE_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.Hashtable",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Short",
            "java.lang.Byte",
            "java.lang.Double",
            "java.lang.Float",
            "java.lang.Boolean",
            "java.lang.Character"));

    /**
     * These fields are per instance and are overwritten on every checkResourceType call. The inner
     * thread reads them while it runs.
     */
    String target = "";
    int portNo = -1;
    /**
     * Holds the timeout in milliseconds, converted from the seconds argument.
     */
    int tout = -1;
    /**
     * When true, the thread makes no connection and reports success.
     */
    boolean useWebServerPort = false;

    /**
     * Lookup process to discover if the given resource is WTA or not
     * @param discoveryInfo  discovery info related to the testing resource
     * @param timeout  timeout of lookup in seconds
     * @return true if the resource is WTA else false
     */

    public boolean checkResourceType(DiscoveryInfo discoveryInfo, int timeout) {
        target = discoveryInfo.getTargetAddress();
        portNo = discoveryInfo.getPortNo();
        // Boolean.valueOf gives false for null or for any text other than "true" in any case.
        useWebServerPort = Boolean.valueOf(discoveryInfo.getUserProperty("useWebServerPort")); 
        boolean discoveredOrNot = false;        
        DiscoveryThread thread = new DiscoveryThread();
        ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ") + portNo + " " + target, 1);
        // For example, a timeout of 5 seconds becomes 5000 ms.
        tout = timeout * 1000;
        thread.setName("WTADiscovery-" + discoveryInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
        thread.start();
        long time = System.currentTimeMillis();
        try {
            // Waits the timeout plus one nanosecond. An interruption here is ignored, and the
            // checks below decide from the thread's state.
            thread.join(timeout * 1000, 1);
        } catch (Exception ex) {
        }
        // Runs when the probe is still going, or when the wait took longer than allowed (for
        // example 5003 ms against a 5 s timeout). close is called first, then interrupt only if
        // the thread is still alive.
        if (thread.isAlive() || (System.currentTimeMillis() - time) > (timeout * 1000)) {
            try {
                if (thread.isAlive()) {
                    thread.close();
                }
                if (thread.isAlive()) {
                    thread.interrupt();
                }
            } catch (Exception e) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("WTADISC Exception in thread closing for ") + discoveryInfo.getTargetAddress() + ":", e);
            }
        }
        // There is no further wait, so a probe still running counts as not discovered unless it
        // has already set result.
        if (thread.isAlive()) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("WTA DISC QUITTING:") + discoveryInfo.getTargetAddress(), null);
        }

        // On failure, the message key or text held in error_message is passed through
        // FormatUtil.getString before it is stored.
        if (thread.result == true) {
            discoveredOrNot = true;
            discoveryInfo.setPortNo(portNo);
        } else {
            discoveryInfo.setUserProperty("error_message", FormatUtil.getString(thread.error_message));
        }
        thread = null;
        return discoveredOrNot;
    }

    /**
     * Thread that asks the agent for its version and checks compatibility
     */

    class DiscoveryThread extends Thread {
        /**
         * Stays false on connection failure, on any exception, or when the reply is never read.
         */
        boolean result = false;
        /**
         * Resource key for a generic failure. It is replaced only when the version does not match.
         */
        String error_message = "webtransaction.discovery.error.normal";

        @Override
        public void run() {
            Socket soc = null;
            try {
                if (useWebServerPort == false) {
                    try {
                        soc = new Socket(target, portNo);
                        System.out.println("SUCCESS CREATING SOCKET");
                        // The request, a Hashtable with command=version, is flushed before the
                        // input stream is built. The ObjectInputStream constructor blocks until it
                        // reads the agent's stream header, so the request must already be sent.
                        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(soc.getOutputStream()));
                        Hashtable comhash = new Hashtable();
                        comhash.put("command", "version");
                        oos.writeObject(comhash);
                        oos.flush();

                        ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(soc.getInputStream())) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!AGENT_RESPONSE_CLASSES.contains(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "Unexpected class in agent response");
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        Hashtable hash = (Hashtable) ois.readObject();
                        // A missing version gives null, and parseDouble then throws
                        // NullPointerException, which the generic catch handles.
                        String version = (String) hash.get("version");
                        System.out.println("Web Transaction Agent Version in " + target + " is " + version);
                        double dep_ver = Double.parseDouble(version);

                        // Compares only the integer part: "2.5" is accepted, while "1.9" and "3.0"
                        // are rejected.
                        if ((int) dep_ver != 2) {
                            result = false;
                            error_message = FormatUtil.getString("webtransaction.discovery.error1.incompatible",new String[]{OEMUtil.getOEMString("am.wtajarname.text")});
                        } else {
                            result = true;
                        }

                        oos.close();
                        ois.close();

                    } catch (ConnectException ce) {
                        // Every failure path leaves error_message at the generic key.
                        result = false;
                    } catch (IOException e) {
                        result = false;
                    } catch (Exception ex) {
                        result = false;
                    }
                } else {
                    result = true; //for Web Server Mode
                }

            } finally {
                // The socket is closed on every path. The object streams are closed only after a
                // reply has been read.
                if (soc != null) {
                    try {
                        soc.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        public void close() {
        }


    }

}
