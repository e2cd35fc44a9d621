package com.me.apm.enterprise.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * The enterprise (admin server) calls: the probes (managed servers) of the setup.
 */
public class EnterpriseService {

    /** The columns of a probe that are listed; its API key and password are not. */
    private static final String[][] PROBE_FIELDS = { { "SERVERID", "id" }, { "DISPLAYNAME", "displayName" }, { "HOST", "host" },
            { "PORT", "port" }, { "SSLPORT", "sslPort" }, { "STATE", "state" }, { "SERVERSTATUS", "status" },
            { "MONITORSCOUNT", "monitorsCount" }, { "LICENSESTATUS", "licenseStatus" }, { "LASTDC", "lastDataCollection" } };

    /** The probes that are up (AM_MAS_SERVER, STATE 1000), in the order they were added. */
    public APMAPIResponseDTO listProbes() throws APMAPIException {
        try {
            List<Map<String, Object>> probes = new ArrayList<>();
            for (Object server : EnterpriseUtil.getDistributedServers()) {
                Map<?, ?> row = (Map<?, ?>) server;
                Map<String, Object> probe = new LinkedHashMap<>();
                for (String[] field : PROBE_FIELDS) {
                    probe.put(field[1], row.get(field[0]));
                }
                probes.add(probe);
            }
            APMAPIResponseDTO response = new APMAPIResponseDTO();
            response.setData(probes);
            return response;
        } catch (Exception e) {
            AMLog.debug("EnterpriseService :: listProbes() :: Error while listing the probes :: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
}
