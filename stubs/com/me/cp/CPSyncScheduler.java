// Stand-in for the credential provider (password manager vault) integration: the scheduler that
// fetches the monitors' credentials from the vault. No vault is set up in this build, so
// initScheduler only records that.
package com.me.cp;

import com.adventnet.appmanager.logging.AMLog;

public class CPSyncScheduler {

    public CPSyncScheduler() {
    }

    /**
     * @param runNow whether to sync at once as well as on the schedule
     */
    public void initScheduler(boolean runNow) {
        AMLog.debug("CPSyncScheduler :: no password manager vault is set up; credential sync not scheduled");
    }
}
