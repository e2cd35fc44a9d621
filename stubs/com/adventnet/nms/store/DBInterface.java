// Stand-in for the vendor framework's storable object: an object of the relational store,
// read and written as its properties.
package com.adventnet.nms.store;

import java.util.Properties;

public interface DBInterface
{
    Properties getProperties();

    void setProperties(Properties props);
}
