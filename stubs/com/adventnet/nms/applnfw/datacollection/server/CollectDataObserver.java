// Stand-in for the vendor framework's CollectData listener: told when a resource's collection
// settings are added (1), changed (2) or deleted (3).
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

public interface CollectDataObserver
{
    void update(int type, CollectData collectData);
}
