package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Site24X7Util;

import java.util.List;
import java.util.Map;

/**
 * Full refresh of the cloud monitoring service integrations (AM_INTEGRATEDPRODUCTS rows of PRODUCT_NAME, the
 * API key kept as their password): the monitors' status and details are fetched again, monitors
 * gone from the service are removed, and monitors whose group name matches a monitor group are added
 * to it.
 */
public class Site24x7IntegUpdate {

    public static final String PRODUCT_NAME = "Site24x7";

    public void fullUpdate() {
        List listOfExtProd = ProdIntegUpdate.getProdList();
        for (int i = 0; i < listOfExtProd.size(); i++) {
            Map jobInfo = (Map) listOfExtProd.get(i);
            if (!PRODUCT_NAME.equals(jobInfo.get("PRODUCTNAME")) || !"true".equals(jobInfo.get("STATUS"))) {
                continue;
            }
            int pid = (Integer) jobInfo.get("ID");
            try {
                String apiKey = (String) jobInfo.get("PASSWORD");
                boolean fetched = Site24X7Util.fetchSite24x7data(true, apiKey, pid, true, false);
                AMLog.debug("Integration : cloud service full update of integration " + pid + " : " + (fetched ? "done" : "failed"));
            } catch (Exception e) {
                AMLog.debug("Integration : cloud service full update of integration " + pid + " failed : " + e.getMessage());
            }
        }
    }
}
