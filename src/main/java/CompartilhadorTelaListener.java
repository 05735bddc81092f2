/*
 * Routes Swing button clicks, text-field keystrokes and system-tray events to handler methods on
 * the CompartilhadorTela instance. The handler is chosen by the component's name or the menu
 * item's action command. Each call fetches the instance through getInstance, passing four empty
 * strings.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JTextField;

import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuListener;

public class CompartilhadorTelaListener implements KeyListener, ActionListener, SysTrayMenuListener
{

    // Implementação das Interfaces
    public void actionPerformed(ActionEvent acao) {
        // Only JButton sources are handled, and they are matched by getName. Each button needs one
        // of these exact names set, because an unnamed button returns null and the equals call
        // then throws NullPointerException.
        if (acao.getSource() instanceof javax.swing.JButton) {
            if (((JButton)acao.getSource()).getName().equals("jbtConectar")) {
                CompartilhadorTela.getInstance("", "", "", "").
                                                      jbtConectarOnAction();
            } else if (((JButton)acao.getSource()).getName().
                                                       equals("jbtDesconectar")) {
                CompartilhadorTela.getInstance("", "", "", "").
                                                   jbtDesconectarOnAction();
            } else if (((JButton)acao.getSource()).getName().
                                                              equals("jbtFechar")) {
                // The button named jbtFechar is routed to jbtMostraOnItemSelected, the same
                // handler the tray's compartilhador item and double-click use.
                CompartilhadorTela.getInstance("","","","").
                                                  jbtMostraOnItemSelected();
            } else if (((JButton)acao.getSource()).getName().
                                                    equals("jbtNaoHabilitadoOk")) {
                CompartilhadorTela.getInstance("","","","").
                                                  jbtNaoHabilitadoOkOnAction();
            } else if (((JButton)acao.getSource()).getName().
                                              equals("jbtIClienteRegistrar")) {
                CompartilhadorTela.getInstance("","","","").
                                              jbtIClienteRegistrarOnAction();
            }
        }
    }

    /**
     * keyTyped is the only key hook used. Both port fields share jtfPortaOnKeyTyped, which
     * receives the event itself.
     */
    public void keyTyped(KeyEvent tecla) {
        if (tecla.getSource() instanceof javax.swing.JTextField) {
            if (((JTextField)tecla.getSource()).getName().
                                                equals("jtfPortaSrv")) {
                CompartilhadorTela.getInstance("","","","").
                                            jtfPortaOnKeyTyped(tecla);
            } else if (((JTextField)tecla.getSource()).getName().
                                                               equals("jtfIpCvpn")) {
                CompartilhadorTela.getInstance("","","","").
                                              jtfIpCvpnOnKeyTyped(tecla);
            } else if (((JTextField)tecla.getSource()).getName().
                                                          equals("jtfPortaCvpn")){
                CompartilhadorTela.getInstance("","","","").
                                            jtfPortaOnKeyTyped(tecla);
            }
        }
    }

    /**
     * Pressed and released events are ignored.
     */
    public void keyPressed(KeyEvent tecla) {
    }

    public void keyReleased(KeyEvent tecla) {
    }

    /**
     * Tray items are told apart by action command: sair calls jbtFecharOnAction and compartilhador
     * calls jbtMostraOnItemSelected, while any other command is ignored.
     */
    public void menuItemSelected(SysTrayMenuEvent stme) {
        if (stme.getActionCommand().equals("sair")) {
            CompartilhadorTela.getInstance("", "", "", "").
                                                      jbtFecharOnAction();
        } else if (stme.getActionCommand().equals("compartilhador")) {
            CompartilhadorTela.getInstance("", "", "", "").
                                               jbtMostraOnItemSelected();
        }
    }
    public void iconLeftClicked(SysTrayMenuEvent stme) {
    }
    /**
     * Double-clicking the tray icon calls the same handler as the compartilhador menu item, while
     * a single left click does nothing.
     */
    public void iconLeftDoubleClicked(SysTrayMenuEvent stme) {
        CompartilhadorTela.getInstance("","","","").
                                                  jbtMostraOnItemSelected();
    }

}
