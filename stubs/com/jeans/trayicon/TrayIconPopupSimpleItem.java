/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon): a labelled entry of the
 * popup menu; choosing it sends an ActionEvent whose source is the item.
 */
package com.jeans.trayicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class TrayIconPopupSimpleItem implements TrayIconPopupItem {
    private final String name;
    private boolean enabled = true;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public TrayIconPopupSimpleItem(String name) {
        this.name = name;
    }

    /**
     * The label of the item.
     */
    public String getName() {
        return name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /**
     * Choosing the item: informs the listeners when the item is enabled.
     */
    void select() {
        if (!enabled) {
            return;
        }
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name);
        for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
            l.actionPerformed(e);
        }
    }
}
