// Stand-in for the snoozesoft.systray4j tray library, which no registry serves: only what the
// Compartilhador calls, handed on to the JDK's java.awt.SystemTray.
package snoozesoft.systray4j;

import java.util.EventObject;

public class SysTrayMenuEvent extends EventObject
{
    private final String actionCommand;

    public SysTrayMenuEvent(Object source, String actionCommand) {
        super(source);
        this.actionCommand = actionCommand;
    }

    public String getActionCommand() {
        return actionCommand;
    }
}
