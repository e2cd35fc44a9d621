/*
 * Enumerates three view modes, declared without fields or behaviour.
 */
package com.me.apm.dashboard.server.constants;

public enum ViewMode {
    NORMAL,
    PUBLISH,
    NOC
}
