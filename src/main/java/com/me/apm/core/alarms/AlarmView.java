package com.me.apm.core.alarms;

/**
 * JSON views of an alarm (see APMJSonViews): the extended view shows the basic fields too.
 */
public class AlarmView {

    public interface Basic {
    }

    public interface Extended extends Basic {
    }
}
