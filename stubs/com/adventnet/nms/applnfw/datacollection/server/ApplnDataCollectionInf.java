// Stand-in for the vendor framework's collector contract: a data collector class named in a
// resource's CollectData (dcClass).
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

public interface ApplnDataCollectionInf
{
    /**
     * @param xmlName the collector's conf file (CollectData dcXmlName), may be null
     */
    void initialize(String xmlName);

    /**
     * Polls the resource once.
     */
    ApplnData[] getCollectedData(CollectData collectData);
}
