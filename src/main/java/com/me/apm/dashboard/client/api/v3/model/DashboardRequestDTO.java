package com.me.apm.dashboard.client.api.v3.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * Body of a dashboard request. The JSON "type" (a DashboardType name such as "GLOBAL" or
 * "APPLOG") picks the concrete request class through DashboardTypeResolver.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonTypeIdResolver(DashboardTypeResolver.class)
public abstract class DashboardRequestDTO extends DashboardDTO {
}
