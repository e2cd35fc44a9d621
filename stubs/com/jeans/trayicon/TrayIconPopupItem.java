/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon): an entry of the tray
 * icon's popup menu.
 */
package com.jeans.trayicon;

public interface TrayIconPopupItem {
}
