/*
 * Exposes a widget's integer type id, the contract WidgetTypes implements.
 */
package com.me.apm.dashboard.server.constants;

public interface WidgetType {

    int getType();
}
