// Stand-in for the snoozesoft.systray4j tray library, which no registry serves: only what the
// Compartilhador calls, handed on to the JDK's java.awt.SystemTray. Where there is no tray it
// keeps its tooltip and shows nothing.
package snoozesoft.systray4j;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class SysTrayMenu
{
    private String toolTip;
    private final PopupMenu popup = new PopupMenu();
    private final List<SysTrayMenuListener> listeners = new ArrayList<>();
    private TrayIcon trayIcon;

    public SysTrayMenu(SysTrayMenuIcon icon, String toolTip) {
        this.toolTip = toolTip;
        if (SystemTray.isSupported()) {
            trayIcon = new TrayIcon(icon.image, toolTip, popup);
            trayIcon.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() != MouseEvent.BUTTON1) return;
                    SysTrayMenuEvent evento = new SysTrayMenuEvent(SysTrayMenu.this, null);
                    for (SysTrayMenuListener l : listeners) {
                        if (e.getClickCount() == 2) l.iconLeftDoubleClicked(evento);
                        else if (e.getClickCount() == 1) l.iconLeftClicked(evento);
                    }
                }
            });
            try {
                SystemTray.getSystemTray().add(trayIcon);
            } catch (AWTException e) {
                trayIcon = null;
            }
        }
    }

    public void addItem(SysTrayMenuItem item) {
        popup.add(item.menuItem);
    }

    public void addSeparator() {
        popup.addSeparator();
    }

    public void addSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.add(listener);
    }

    public void setIcon(SysTrayMenuIcon icon) {
        if (trayIcon != null) trayIcon.setImage(icon.image);
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
        if (trayIcon != null) trayIcon.setToolTip(toolTip);
    }
}
