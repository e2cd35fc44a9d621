package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.EventMgr;

/**
 * This extends <tt>com.adventnet.nms.eventdb.EventMgr</tt> and overrides the
 * <tt>callMain(String[] args)</tt> method to delay the start of the event
 * manager until it is allowed to start.
 */
public class AMEventProcess extends EventMgr {
  /**
   * Overrides the <tt>callMain(String[])</tt> method of the <tt>
   * com.adventnet.nms.eventdb.EventMgr</tt> class. On a server that is not the
   * admin server, waits until the event manager may start.
   */
  @Override
  public void callMain(String[] args) {
    try {
      // The admin server starts at once; any other server polls every 500 ms with no limit, and an
      // interrupt during the wait ends up in the catch, so the event manager never starts.
      if(!EnterpriseUtil.isAdminServer()){
        while(!EnterpriseUtil.canEventMgrStart()){
          Thread.currentThread().sleep(500);
        }
      }
      super.callMain(args);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
