// Stand-in for the snoozesoft.systray4j tray library, which no registry serves: only what the
// Compartilhador calls, handed on to the JDK's java.awt.SystemTray.
package snoozesoft.systray4j;

import java.awt.MenuItem;
import java.util.ArrayList;
import java.util.List;

public class SysTrayMenuItem
{
    final MenuItem menuItem;
    private final List<SysTrayMenuListener> listeners = new ArrayList<>();

    public SysTrayMenuItem(String label, String actionCommand) {
        menuItem = new MenuItem(label);
        menuItem.addActionListener(e -> {
            for (SysTrayMenuListener l : listeners) {
                l.menuItemSelected(new SysTrayMenuEvent(this, actionCommand));
            }
        });
    }

    public void addSysTrayMenuListener(SysTrayMenuListener listener) {
        listeners.add(listener);
    }
}
