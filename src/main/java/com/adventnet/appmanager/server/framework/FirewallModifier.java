package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * On Windows, opens the web server and SSL ports of the server in the Windows firewall (an
 * inbound TCP allow rule per port, added only when no rule of that name exists). Elsewhere the
 * firewall is left to the administrator and nothing is done. Returns true when every port has a
 * rule.
 */
public class FirewallModifier implements Callable<Boolean> {

    private static final String RULE_PREFIX = "Monitoring server port "; //No I18N

    @Override
    public Boolean call() throws Exception {
        if (!AMAutomaticPortChanger.isWindows()) {
            return Boolean.FALSE;
        }
        boolean allAdded = true;
        List<String> ports = new ArrayList<String>();
        ports.add(AMAutomaticPortChanger.getwebserverport());
        ports.add(AMAutomaticPortChanger.getsslport());
        for (String port : ports) {
            if (port == null || port.trim().length() == 0 || "0".equals(port.trim())) {
                continue;
            }
            if (Thread.currentThread().isInterrupted()) {
                return Boolean.FALSE;
            }
            String ruleName = RULE_PREFIX + port.trim();
            if (run(new String[]{"netsh", "advfirewall", "firewall", "show", "rule", "name=" + ruleName}) == 0) { //No I18N
                continue;
            }
            int exit = run(new String[]{"netsh", "advfirewall", "firewall", "add", "rule", "name=" + ruleName, "dir=in", "action=allow", "protocol=TCP", "localport=" + port.trim()}); //No I18N
            if (exit != 0) {
                allAdded = false;
                AMLog.debug("FirewallModifier : unable to add the firewall rule for port " + port + " (exit code " + exit + ")");
            } else {
                AMLog.debug("FirewallModifier : firewall rule added for port " + port);
            }
        }
        return Boolean.valueOf(allAdded);
    }

    private int run(String[] command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            while (reader.readLine() != null) {
                // drain the output so the command can finish
            }
        } finally {
            reader.close();
        }
        return process.waitFor();
    }
}
