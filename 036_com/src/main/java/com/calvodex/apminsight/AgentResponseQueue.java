/*
 * Holds at most one pending ResponseCode per resource id. A later add replaces an earlier one, and
 * the metric handler reads the code and then removes it.
 */
package com.calvodex.apminsight;

import com.calvodex.apminsight.common.response.ResponseCode;

import java.util.concurrent.ConcurrentHashMap;

public final class AgentResponseQueue {

    private static ConcurrentHashMap<Long, ResponseCode> responseQueue = new ConcurrentHashMap<Long, ResponseCode>();

    private AgentResponseQueue() {

    }

    public static void add(Long[] ids, ResponseCode rcode) {
        // Each id is unboxed, so a null element throws partway through, after earlier ids were
        // added.
        for(long id : ids) {
            add(id, rcode);
        }
    }

    public static void add(Long resourceId, ResponseCode responseCode) {
        responseQueue.put(resourceId, responseCode);
    }

    public static ResponseCode get(Long resourceId) {
        return responseQueue.get(resourceId);
    }

    public static void remove(Long resourceId) {
        responseQueue.remove(resourceId);
    }
}
