/*
 * Stand-in for the Windows tray icon library (com.jeans.trayicon), whose native part exists
 * only on Windows: a plain stand-in that keeps the icon's settings and shows nothing.
 */
package com.jeans.trayicon;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

public class WindowsTrayIcon {
    private static String applicationName = null;

    private Image image;
    private int width;
    private int height;
    private String toolTipText = null;
    private TrayIconPopup popup = null;
    private boolean visible = false;
    private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();
    private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();

    /**
     * The library's constructor waits for its native window thread, hence InterruptedException.
     */
    public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
        if (applicationName == null) {
            throw new TrayIconException("initTrayIcon must be called first");
        }
        setImage(image, width, height);
    }

    /**
     * Whether another running application uses this name for its tray icon: no other one is
     * seen by this stand-in.
     */
    public static boolean isRunning(String name) {
        return false;
    }

    public static void initTrayIcon(String name) {
        applicationName = name;
    }

    /**
     * Ends the use of tray icons by the application.
     */
    public static void cleanUp() {
        applicationName = null;
    }

    public void setImage(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public void setToolTipText(String text) {
        toolTipText = text;
    }

    public void setPopup(TrayIconPopup popup) {
        this.popup = popup;
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    public void addMouseListener(MouseListener l) {
        mouseListeners.add(l);
    }

    /**
     * Keeps the icon when the desktop's task bar restarts (nothing to keep here).
     */
    public void keepAlive() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Shows a notice next to the icon; printed here, as there is no icon.
     */
    public void showBalloon(String text, String title, int timeout, int flags) {
        System.out.println(title + ": " + text);
    }

    /**
     * Removes the icon.
     */
    public void freeIcon() {
        visible = false;
    }
}
