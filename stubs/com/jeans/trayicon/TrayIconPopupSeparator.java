/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon): a separator line of the
 * popup menu.
 */
package com.jeans.trayicon;

public class TrayIconPopupSeparator implements TrayIconPopupItem {
    public TrayIconPopupSeparator() {
    }
}
