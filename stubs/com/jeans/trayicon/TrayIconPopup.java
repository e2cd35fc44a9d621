/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon): the popup menu of the tray
 * icon.
 */
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class TrayIconPopup {
    private final List<TrayIconPopupItem> items = new ArrayList<TrayIconPopupItem>();

    public TrayIconPopup() {
    }

    public void addMenuItem(TrayIconPopupItem item) {
        items.add(item);
    }
}
