// Stand-in for the vendor framework's alert notification: the operation done and the alert or
// alerts it was done on.
package com.adventnet.nms.alertdb;

import java.io.Serializable;
import java.util.Vector;

public class AlertActionInformer implements Serializable
{
    private int operation = 0;
    private Alert alert = null;
    private Vector alertList = null;
    private boolean batchUpdate = false;

    public int getOperation() { return operation; }
    public void setOperation(int operation) { this.operation = operation; }
    public Alert getAlert() { return alert; }
    public void setAlert(Alert alert) { this.alert = alert; }
    public Vector getAlertList() { return alertList; }
    public void setAlertList(Vector alertList) { this.alertList = alertList; }
    public boolean isBatchUpdate() { return batchUpdate; }
    public void setBatchUpdate(boolean batchUpdate) { this.batchUpdate = batchUpdate; }
}
