/*
 * Replaces the registered ApplnDataCollectionAPI with one whose getCollectData fails three times
 * before returning a ResourceConfig, then runs ScheduleDataCollection. The recorded call times
 * show whether the failed lookups were retried only after pauses. TopoAPI is emptied during the
 * run, and both APIs are put back in finally.
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The .Net monitor's scheduling (ScheduleDotNetDataCollection) while its collect data is looked up. */
class ScheduleDotNetDataCollectionTest {

    @Test
    void aLookupThatThrowsIsTriedAgainOnlyAfterThePause() {
        List<Long> calls = new ArrayList<>();
        Object data = NmsUtil.getAPI("ApplnDataCollectionAPI");
        Object topo = NmsUtil.getAPI("TopoAPI");
        NmsUtil.setAPI("TopoAPI", null);
        NmsUtil.setAPI("ApplnDataCollectionAPI", new ApplnDataCollectionAPI() {
            @Override
            public CollectData getCollectData(String resourceName, String componentName) throws NmsStorageException {
                calls.add(System.currentTimeMillis());
                // Calls 1 to 3 throw and call 4 succeeds, so exactly four calls mean the schedule
                // stopped retrying at the first success.
                if (calls.size() < 4) {
                    throw new NmsStorageException("not yet");
                }
                return new ResourceConfig();
            }
        });
        try {
            Properties p = new Properties();
            p.setProperty("pollinterval", "300");
            p.setProperty("name", "dotnet-test");
            // Returns only after the lookups end, since the calls are counted right after it.
            new ScheduleDotNetDataCollection().ScheduleDataCollection(p);
        } finally {
            NmsUtil.setAPI("ApplnDataCollectionAPI", data);
            NmsUtil.setAPI("TopoAPI", topo);
        }
        assertEquals(4, calls.size());
        // Three pauses lie between call 1 and call 4, and together they must reach at least 800
        // ms.
        assertTrue(calls.get(3) - calls.get(0) >= 800, calls.toString());
    }
}
