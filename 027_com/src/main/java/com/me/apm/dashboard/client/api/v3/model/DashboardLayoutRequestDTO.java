/*
 * Wraps a list of WidgetPositionDTO entries as one request body; the list is null until set and is
 * stored as given.
 */
package com.me.apm.dashboard.client.api.v3.model;

import com.me.apm.dashboard.server.model.WidgetPositionDTO;

import java.util.List;

public class DashboardLayoutRequestDTO {

	private List<WidgetPositionDTO> widgetPositions;

	public List<WidgetPositionDTO> getWidgetPositions() {
		return widgetPositions;
	}

	public void setWidgetPositions(List<WidgetPositionDTO> widgetPositions) {
		this.widgetPositions = widgetPositions;
	}

}
