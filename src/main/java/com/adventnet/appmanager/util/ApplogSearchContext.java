package com.adventnet.appmanager.util;

import com.adventnet.logsearch.search.Constraint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one AppLog search request on the current thread: the log type's columns, the search
 * conditions built from the query, and the paging data sent back by the client.
 */
public class ApplogSearchContext {

    public static final ThreadLocal<ApplogSearchContext> REQUEST_CTX = new ThreadLocal<>();

    public List<String> columnList;
    public Constraint[] luceneConstraintArr;
    public Map<String, Object> userDataMap = new HashMap<>();

    /** The current request's context; one is installed when the thread has none. */
    public static ApplogSearchContext ctx() {
        ApplogSearchContext context = REQUEST_CTX.get();
        if (context == null) {
            context = new ApplogSearchContext();
            REQUEST_CTX.set(context);
        }
        return context;
    }
}
