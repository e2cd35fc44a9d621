package com.calvodex.apminsight.server.dataprocessor;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/**
 * Summarises a thread dump an agent uploaded: how many threads it holds and how many are in each
 * state. The summary is stored with the dump's trace record.
 *
 * <p>A thread starts with a line beginning with a double quote (its name), and its state is the
 * line "java.lang.Thread.State: STATE"; threads without such a line are counted as UNKNOWN.
 */
public class ThreadDumpFileProcessor implements Runnable {

    private static final String STATE_PREFIX = "java.lang.Thread.State:";

    private final Long applicationId;
    private final Long instanceId;
    private final File dumpFile;
    private final Map<String, Integer> threadStates = new TreeMap<String, Integer>();
    private int threadCount;
    private boolean processed;

    public ThreadDumpFileProcessor(Long applicationId, Long instanceId, File dumpFile) {
        this.applicationId = applicationId;
        this.instanceId = instanceId;
        this.dumpFile = dumpFile;
    }

    @Override
    public void run() {
        threadStates.clear();
        threadCount = 0;
        String pendingThread = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dumpFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("\"")) {
                    if (pendingThread != null) {
                        count("UNKNOWN");
                    }
                    pendingThread = trimmed;
                    threadCount++;
                } else if (trimmed.startsWith(STATE_PREFIX) && pendingThread != null) {
                    String state = trimmed.substring(STATE_PREFIX.length()).trim();
                    int space = state.indexOf(' ');
                    count(space > 0 ? state.substring(0, space) : state);
                    pendingThread = null;
                }
            }
            if (pendingThread != null) {
                count("UNKNOWN");
            }
            processed = true;
        } catch (IOException ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the thread dump " + dumpFile + " of instance " + instanceId, ex);
        }
    }

    private void count(String state) {
        Integer current = threadStates.get(state);
        threadStates.put(state, current == null ? 1 : current + 1);
    }

    /**
     * The summary as JSON text: {"application":..,"instance":..,"file":..,"threads":..,
     * "states":{"RUNNABLE":..,..}}. Before run, or when the file could not be read, threads is 0
     * and states is empty.
     */
    public String getMetaParameters() {
        JSONObject meta = new JSONObject();
        meta.put("application", applicationId);
        meta.put("instance", instanceId);
        meta.put("file", dumpFile == null ? null : dumpFile.getName());
        meta.put("threads", processed ? threadCount : 0);
        JSONObject states = new JSONObject();
        if (processed) {
            states.putAll(threadStates);
        }
        meta.put("states", states);
        return meta.toJSONString();
    }
}
