package com.me.apm.core.common.monitors;

/**
 * JSON views of monitors and monitor types (see APMJSonViews): the extended view shows the basic
 * fields too.
 */
public class MonitorView {

    public interface Basic {
    }

    public interface Extended extends Basic {
    }

    public interface NewMonitor {
    }

    public interface MonitorTableView {
    }
}
