/*
 * Base for widget responses, holding an untyped data payload and a view mode that stays NORMAL
 * unless set.
 */
package com.me.apm.dashboard.client.api.v3.model;

import com.me.apm.dashboard.server.constants.ViewMode;

public class WidgetResponseDTO {

	private Object data;

	private ViewMode viewMode = ViewMode.NORMAL;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public ViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}

}
