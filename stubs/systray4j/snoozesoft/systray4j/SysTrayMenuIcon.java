// Stand-in for the snoozesoft.systray4j tray library, which no registry serves: only what the
// Compartilhador calls, handed on to the JDK's java.awt.SystemTray.
package snoozesoft.systray4j;

import java.awt.Image;
import java.awt.Toolkit;

public class SysTrayMenuIcon
{
    final Image image;

    /** The icon is the file fileName + ".png", relative to the working folder. */
    public SysTrayMenuIcon(String fileName) {
        image = Toolkit.getDefaultToolkit().getImage(fileName + ".png");
    }
}
