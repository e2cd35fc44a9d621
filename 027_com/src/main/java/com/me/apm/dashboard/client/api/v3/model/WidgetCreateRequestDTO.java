package com.me.apm.dashboard.client.api.v3.model;

import java.util.List;

/**
 * Wrapper DTO for batch widget creation.
 * Contains the widgets array for batch creation.
 *
 * Example JSON:
 * {
 *   "widgets": [
 *     {
 *       "displayName": "CPU Usage by APM Instance",
 *       "description": "Monitor CPU for APM instances",
 *       "chartType": "line",
 *       "resourceType": "APM_INSTANCE",
 *       "metricIds": [1],
 *       "resourceIds": ["10000007150307", "10000007150308"],
 *       "aggregation": "avg",
 *       "timePeriod": "Last 24 Hours",
 *       "graphType": "line"
 *     },
 *     {
 *       "displayName": "Error Logs Table",
 *       "description": "Shows recent errors",
 *       "logTypeId": "10900000000004007",
 *       "logProfileId": "10900000000004017",
 *       "savedSearchId": "10900000000004027",
 *       "chartType": "TABLE",
 *       "timePeriod": "today",
 *       "isDefault": false
 *     }
 *   ]
 * }
 */
public class WidgetCreateRequestDTO {

	/**
   * Array of widget create request objects.
   * Each element is a polymorphic WidgetRequestDTO (resolved by widgetType discriminator).
   * Can contain MetricVizWidgetRequestDTO, ApplogWidgetRequestDTO, etc.
   */
	private List<WidgetRequestDTO> widgets;

	/**
	 * May return null when the JSON has no "widgets" key. No empty-list default is set.
	 */
	public List<WidgetRequestDTO> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<WidgetRequestDTO> widgets) {
		this.widgets = widgets;
	}

	@Override
	public String toString() {
		// Prints only the element count, with null treated as 0, not the widgets themselves.
		return "WidgetCreateRequestDTO{" +
				"widgets=" + (widgets != null ? widgets.size() : 0) +
				'}';
	}

}
