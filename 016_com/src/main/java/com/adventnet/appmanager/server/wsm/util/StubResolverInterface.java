/*
 * Supplies the Axis operation descriptors for a loaded stub.
 */
package com.adventnet.appmanager.server.wsm.util;

import org.apache.axis.description.OperationDesc;

public interface StubResolverInterface{

    public OperationDesc[] getOperationDescs();
    
}
