// Stand-in for the vendor framework's resource type check: tells whether the service at a
// discovery request's address and port is of a resource type.
package com.adventnet.nms.applnfw.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

public interface ResourceTypeIfc
{
    boolean checkResourceType(DiscoveryInfo discInfo, int timeout);
}
