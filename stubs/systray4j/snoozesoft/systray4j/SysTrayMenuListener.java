// Stand-in for the snoozesoft.systray4j tray library, which no registry serves: only what the
// Compartilhador calls, handed on to the JDK's java.awt.SystemTray.
package snoozesoft.systray4j;

public interface SysTrayMenuListener
{
    void menuItemSelected(SysTrayMenuEvent e);

    void iconLeftClicked(SysTrayMenuEvent e);

    void iconLeftDoubleClicked(SysTrayMenuEvent e);
}
