/*
 * Lets Jackson pick CustomDashboardRequestDTO or ApplogDashboardRequestDTO from a dashboard type
 * id, and write that id back out when serializing. Reading resolves the id through DashboardType,
 * and writing checks the value's class with instanceof.
 */
package com.me.apm.dashboard.client.api.v3.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.me.apm.dashboard.server.constants.DashboardType;

/**
 * TypeIdResolver for polymorphic dashboard create request deserialization.
 * Maps the dashboard type id to the corresponding concrete request class.
 *
 * Type IDs:
 * - "GLOBAL" → CustomDashboardRequestDTO
 * - "APPLOG" → ApplogDashboardRequestDTO
 */
public class DashboardTypeResolver extends TypeIdResolverBase {

	@Override
	public String idFromValue(Object value) {
		// A null value throws NullPointerException here.
		return idFromValueAndType(value, value.getClass());
	}

	@Override
	public String idFromValueAndType(Object value, Class<?> suggestedType) {
		if (value instanceof CustomDashboardRequestDTO) {
			return DashboardType.GLOBAL.name();
		}
		if (value instanceof ApplogDashboardRequestDTO) {
			return DashboardType.APPLOG.name();
		}
		// Any other class yields null, meaning no type id.
		return null;
	}

	@Override
	public JavaType typeFromId(DatabindContext context, String id) {
		// Upper-casing makes "applog" match APPLOG. A null id throws NullPointerException, and an
		// unknown name makes valueOf throw IllegalArgumentException before the switch is reached.
		DashboardType dashboardType = DashboardType.valueOf(id.toUpperCase());
		switch (dashboardType) {
		case GLOBAL:
			return context.constructType(CustomDashboardRequestDTO.class);
		case APPLOG:
			return context.constructType(ApplogDashboardRequestDTO.class);
		default:
			throw new IllegalArgumentException("No DashboardRequestDTO mapping for type: " + id);
		}
	}

	@Override
	public JsonTypeInfo.Id getMechanism() {
		return JsonTypeInfo.Id.CUSTOM;
	}

}
