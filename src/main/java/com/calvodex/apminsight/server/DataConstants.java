package com.calvodex.apminsight.server;

import com.calvodex.apminsight.server.dao.ResourceLimit;

/**
 * Defaults of the data an APM Insight user may keep.
 */
public interface DataConstants {

    /**
     * Limits used when the global settings give none: 350 web transactions, 300 background
     * transactions, 500 database operations, 200 components, 150 exceptions, 50 application
     * parameters, raw data kept 10 days, 100 key transactions.
     */
    ResourceLimit RES_DEFAULT_LIMIT = new ResourceLimit(350, 300, 500, 200, 150, 50, 10, 100);
}
