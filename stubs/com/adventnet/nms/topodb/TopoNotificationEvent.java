// Stand-in for the vendor framework's topology notification: what happened ("Added",
// "Modified", "Deleted") to which object.
package com.adventnet.nms.topodb;

import java.io.Serializable;

public class TopoNotificationEvent implements Serializable
{
    private final String updateType;
    private final ManagedObject newManagedObject;

    public TopoNotificationEvent(String updateType, ManagedObject newManagedObject)
    {
        this.updateType = updateType;
        this.newManagedObject = newManagedObject;
    }

    public String getUpdateType()
    {
        return updateType;
    }

    public ManagedObject getNewManagedObject()
    {
        return newManagedObject;
    }
}
