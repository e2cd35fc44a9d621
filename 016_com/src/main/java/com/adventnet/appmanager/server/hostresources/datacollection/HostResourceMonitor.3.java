/*
 * Turns the text lines of a process listing into one Vector per process, holding the process name,
 * CPU share, memory and command, plus a handle count in WMI mode. Each row is split through the
 * getStringAtToken helpers and added to the caller's toreturn Vector, which is then returned. The
 * CPU figure is divided by the processor count that HostUtil reports for the same listing.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    // Parses process listing output into rows of name, CPU, memory and command values
    // (plus the handle count in WMI mode).
    public Vector parseVector(Vector listOfProcessesRunning, Vector toreturn, String resourceType, String mode) {
        Vector v = null;
        String runname="Null";
        String runcommand = "";
        int l = 0;
        // Every CPU value is later divided by this count.
        int numOfProcessors = HostUtil.getNumberOfProcessor(resourceType , listOfProcessesRunning);

        // l is how far past the CPU column the command starts: two in WMI rows (CPU, memory,
        // handles, command) and one in the others (CPU, memory, command).
        if (mode.equalsIgnoreCase("WMI")) {
            l = 4;
        } else {
            l = 2;
        }
        for (int j = 0; j < listOfProcessesRunning.size(); j++) {
            String pri = (String) listOfProcessesRunning.get(j);
            pri = pri.toLowerCase();
            // Row 0 is always skipped, as are banner lines and any line that holds a "%cpu"
            // header.
            if (pri.indexOf("windows script host version") == -1 && pri.indexOf("microsoft corporation") == -1 && pri.indexOf("%cpu") == -1 && pri.indexOf("%CPU") == -1 && j != 0) {
                v = new Vector();
                String runnameToAdd ="";
                String pcpu = "Null";
                String pcpu1 = "Null";
                String pmem = "Null";
                int c = 2;
                runname = getStringAtToken(1, j, listOfProcessesRunning);
                runname = runname.trim();

                try {
                    // Token 2 is kept as the CPU value if the scan below finds no number; if
                    // reading it fails, pcpu stays "Null" and the finally block turns it into -1.
                    pcpu = getStringAtToken(2, j, listOfProcessesRunning);
                    pcpu = pcpu.trim();
                c = 2;
                // Scan the next tokens for the first numeric value; non-numeric tokens belong to the name
                while (c < 6) {
                    try {
                        String checkRun = getStringAtToken(c, j, listOfProcessesRunning);
                        checkRun = checkRun.trim();
                        try {
                            double perc = Double.parseDouble(checkRun);
                            pcpu1 = Double.toString(perc);
                        } catch (Exception ex1) {
                            String copyOfCheckRun = checkRun;

                            if (checkRun.indexOf(",") != -1) {
                                checkRun = findReplace(checkRun, ",", ".");
                            }
                            try {
                                double perc = Double.parseDouble(checkRun);
                                pcpu1 = Double.toString(perc);
                            } catch (Exception ex2) {
                                // A token that fails to parse even after a comma becomes a dot is
                                // taken as part of a name with spaces. For example, with tokens
                                // "foo", "bar", "1.5", the name becomes "foo bar" and the CPU
                                // value is 1.5 at c = 3.
                                runname = runname + " " + copyOfCheckRun;
                            }
                        }
                        if (!pcpu1.equals("Null")) {
                            pcpu = pcpu1;
                            break;
                        }
                        c++;
                    } catch (Exception erf) {
                        break;
                    }
                }
                } catch (Exception e) {
                } finally {
                    if (pcpu.equals("Null")) {
                        int cp = -1;
                        pcpu = Integer.toString(cp);
                    }
                }

                // If the token at c + l is numeric, the value at c is taken as one more name word,
                // so every column moves one place to the right.
                if (getStringAtToken(c + l, j, listOfProcessesRunning) != null) {
                    String runcommand1 = getStringAtToken(c + l, j, listOfProcessesRunning);
                    runcommand1 = runcommand1.trim();
                    try {
                        double d = Double.parseDouble(runcommand1);
                        runnameToAdd = getStringAtToken(c, j, listOfProcessesRunning);
                        runnameToAdd = runnameToAdd.trim();
                        runname = runname + " " + runnameToAdd;
                        c++;
                        pcpu = getStringAtToken(c, j, listOfProcessesRunning);
                        pcpu = pcpu.trim();
                    } catch (Exception esf) {
                    }
                }
                v.add(runname);
                try {
                   // The -1 marker is left as it is. Otherwise the value is divided by the
                   // processor count and rounded to two decimals: 12.345 on 2 processors gives
                   // 6.1725, then floor(617.25 + 0.5) / 100 = 6.17.
                   double d = Double.parseDouble(pcpu);
                   if (d != -1) {
                       d = (double)(d/numOfProcessors);
                       pcpu = String.valueOf(Math.floor(d*100+0.5)/100);
                   }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                v.add(pcpu);

                try {

                    // Memory sits just after CPU. A comma decimal is changed to a dot here, as it
                    // was for CPU.
                    pmem = getStringAtToken(c + 1, j, listOfProcessesRunning);
                    pmem = pmem.trim();
                    pmem = findReplace(pmem, ",", ".");
                } catch (Exception e2) {
                } finally {
                    if (pmem.equals("Null")) {
                        int me = -1;
                        pmem = Integer.toString(me);
                    }
                }
                v.add(pmem);
                // The command is read from the column at c + l onward, so a command with spaces is
                // kept whole.
                runcommand = getStringAtTokenGreaterThan(c + l, j, listOfProcessesRunning);
                runcommand = runcommand.trim();
                v.add(runcommand);
                if (mode.equalsIgnoreCase("WMI")) {
                    // In WMI rows the handle count is the column just before the command.
                    String phandles = getStringAtToken(c + l - 1, j, listOfProcessesRunning);
                    phandles = phandles.trim();
                    v.add(phandles);
                }
                toreturn.add(v);
            }

        }
        return toreturn;
    }
}
