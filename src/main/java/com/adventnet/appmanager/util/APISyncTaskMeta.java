package com.adventnet.appmanager.util;

import java.util.HashMap;

/**
 * A v3 REST request that the admin server passes on to its managed servers: parameters, path,
 * method, target ("all" or a server id), type and priority.
 */
public class APISyncTaskMeta {

    private final HashMap<String, String> params;
    private final String path;
    private final String method;
    private final String target;
    private final int type;
    private final int priority;

    public APISyncTaskMeta(HashMap<String, String> params, String path, String method, String target, int type, int priority) {
        this.params = params;
        this.path = path;
        this.method = method;
        this.target = target;
        this.type = type;
        this.priority = priority;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    public String getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }
}
