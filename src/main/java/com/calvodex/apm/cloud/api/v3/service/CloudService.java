package com.calvodex.apm.cloud.api.v3.service;

import com.calvodex.apm.cloud.api.v3.dao.CloudDAO;
import com.me.apm.common.api.utils.APMAPIException;

/** The cloud API's reads. */
public class CloudService {

    /** The services supported for a cloud type (supported-cloud-services.json), or null. */
    public Object getCloudServices(String cloudType, String user) throws APMAPIException {
        return CloudDAO.getCloudServices(cloudType, user);
    }
}
