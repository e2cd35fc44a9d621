package com.me.apm.dashboard.server.widgets;

import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.WidgetDTO;

/**
 * WidgetService calls the no-argument methods on the instance that
 * WidgetFactory.getWidget(context) returned. deleteConfig declares no checked exception, and the
 * caller goes on to remove the widget's mapping and row.
 */
public interface IAPMWidget {
    /**
     * Unlike the other methods, this receives the context explicitly.
     */
    Object getData(WidgetDTO context) throws WidgetException;

    /**
     * Create a new widget's configuration.
     * Implementation should persist widget-specific metadata.
     *
     * @throws WidgetException if creation fails
     */
    void create() throws WidgetException;

    /**
     * Update an existing widget's configuration.
     * Implementation should update the widget-specific metadata.
     *
     * @throws WidgetException if update fails
     */
    void updateConfig() throws WidgetException;

    /**
     * Delete a widget's configuration and all associated metadata.
     * Implementation should remove all widget-specific records from database.
     */
    void deleteConfig();

    /**
     * Build config for returning the widget to edit/settings UI / before update.
     *
     * @return WidgetDTO representing the configuration of the widget.
     *
     * @throws WidgetException if config read fails
     */
    WidgetDTO getConfig() throws WidgetException;
}
