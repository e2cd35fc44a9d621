package com.me.apm.dashboard.client.api.v3.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.me.apm.dashboard.server.constants.WidgetTypes;

/**
 * Abstract base class for all widget create request DTOs.
 * Uses widgetType as a discriminator field to determine the concrete subclass during deserialization.
 *
 * This enables polymorphic deserialization so each widget type can have its own DTO
 * with only the fields relevant to that widget type (no irrelevant nulls).
 *
 * During deserialization, the JSON property "widgetType" is read first to determine
 * which concrete class to instantiate (e.g., MetricVizWidgetRequestDTO for type=metric_viz).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "widgetType", visible = true)
@JsonTypeIdResolver(WidgetTypeIdResolver.class)
public abstract class WidgetRequestDTO {

	private int widgetId;

	/**
	 * Subclass constructors preset this, so it is set before Jackson fills the other fields.
	 */
	private WidgetTypes widgetType;

	private String displayName;

	private String description;

	public WidgetRequestDTO() {}

	public int getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public WidgetTypes getWidgetType() { return widgetType; }

	public void setWidgetType(WidgetTypes widgetType) {
		this.widgetType = widgetType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns whether this widget type requires a widget size change based on chart type.
	 */
	public boolean requiresWidgetSizeChange() {
		// Subclasses decide from their own chartType. The base answer is always false.
		return false;
	}

	/**
	 * Default width 6. Both subclasses shown override it with 3.
	 */
	public int getPositionWidth() {
		return 6;
	}

}
