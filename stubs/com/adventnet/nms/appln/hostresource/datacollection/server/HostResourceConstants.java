// Stand-in for the vendor framework's host resource constants.
package com.adventnet.nms.appln.hostresource.datacollection.server;

public interface HostResourceConstants
{
}
