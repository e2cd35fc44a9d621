/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon): the tray icon could not be
 * created.
 */
package com.jeans.trayicon;

public class TrayIconException extends Exception {
    public TrayIconException(String msg) {
        super(msg);
    }
}
