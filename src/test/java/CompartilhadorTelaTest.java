/*
 * Drives CompartilhadorTela, the Swing window that starts and stops a CompartilhadorServer,
 * through its connection screen. geraTelaLogin is reached by reflection with the listening port,
 * destination IP, destination port and a state flag: with "0" the window shows disconnected, with
 * "1" it connects at once while hidden. conectado checks the fields, the buttons and the tray
 * tooltip together, and the echo helpers of CompartilhadorServerTest confirm that traffic passes.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuEvent;

/** The connection screen, reached behind the licence check by calling geraTelaLogin. */
public class CompartilhadorTelaTest
{
    static void telaLogin(CompartilhadorTela t, String porta, String ip, String portaDest, String estado) throws Exception {
        Method m = CompartilhadorTela.class.getDeclaredMethod("geraTelaLogin", String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(t, porta, ip, portaDest, estado);
    }

    static String dicaDaBandeja(CompartilhadorTela t) throws Exception {
        // toolTip is a private field with no getter here, so it is read by reflection; it holds
        // the text with or without a system tray.
        Field f = SysTrayMenu.class.getDeclaredField("toolTip");
        f.setAccessible(true);
        return (String) f.get(t.menu);
    }

    static void conectado(CompartilhadorTela t, boolean sim) throws Exception {
        assertEquals(!sim, t.jtfPortaSrv.isEnabled());
        assertEquals(!sim, t.jtfIpCvpn.isEnabled());
        assertEquals(!sim, t.jtfPortaCvpn.isEnabled());
        assertEquals(!sim, t.jbtConectar.isEnabled());
        assertEquals(sim, t.jbtDesconectar.isEnabled());
        // msgs[0] is expected as the disconnected tooltip and msgs[1] as the connected one.
        assertEquals(CompartilhadorTela.msgs[sim ? 1 : 0], dicaDaBandeja(t));
    }

    static String digita(JTextField campo, String texto) throws Exception {
        // The characters go through the field's own key handling on the event thread, and
        // invokeAndWait returns only after all are handled.
        SwingUtilities.invokeAndWait(() -> {
            campo.setText("");
            for (char c : texto.toCharArray()) {
                // Swing requires KEY_TYPED events to carry VK_UNDEFINED as key code, with the
                // character in keyChar.
                campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        return campo.getText();
    }

    @Test
    public void conectarDesconectarFecharEMostrar() throws Exception {
        CompartilhadorTela t = CompartilhadorTela.getInstance("", "", "", "");
        int porta = CompartilhadorServerTest.portaLivre();
        telaLogin(t, "" + porta, "127.0.0.1", "" + CompartilhadorServerTest.servidorEco(), "0");
        assertTrue(t.isVisible());
        conectado(t, false);

        t.jbtConectar.doClick();
        conectado(t, true);
        try (Socket s = CompartilhadorServerTest.conecta(porta)) {
            assertEquals("ola", CompartilhadorServerTest.ida(s, "ola"));
        }

        // Kept before Desconectar so the join waits on the thread that was running, whatever the
        // handler does to t.cs.
        CompartilhadorServer cs = t.cs;
        t.jbtDesconectar.doClick();
        conectado(t, false);
        cs.join(5000);
        try {
            new Socket("127.0.0.1", porta).close();
            fail("accepted a connection after Desconectar");
        } catch (ConnectException esperado) {}

        t.jbtFechar.doClick();
        assertFalse(t.isVisible());
        // The menu item with action command "compartilhador" is expected to show the window again
        // after Fechar hid it.
        t.ctl.menuItemSelected(new SysTrayMenuEvent(t.menu, "compartilhador"));
        assertTrue(t.isVisible());
    }

    @Test
    public void filtrosDeTecla() throws Exception {
        CompartilhadorTela t = CompartilhadorTela.getInstance("", "", "", "");
        telaLogin(t, "", "", "", "0");
        // Port fields are expected to keep only digits and the IP field digits and dots: "1a.2/ :"
        // gives "12", "10./0a:.2 " gives "10.0.2".
        assertEquals("12", digita(t.jtfPortaSrv, "1a.2/ :"));
        assertEquals("34", digita(t.jtfPortaCvpn, "3-4x"));
        assertEquals("10.0.2", digita(t.jtfIpCvpn, "10./0a:.2 "));
    }

    @Test
    public void estadoUmConectaComJanelaEscondida() throws Exception {
        // A fresh window is hidden before geraTelaLogin so state "1" can be seen connecting
        // without showing it.
        CompartilhadorTela t = new CompartilhadorTela("", "", "", "");
        t.setVisible(false);
        int porta = CompartilhadorServerTest.portaLivre();
        telaLogin(t, "" + porta, "127.0.0.1", "" + CompartilhadorServerTest.servidorEco(), "1");
        assertFalse(t.isVisible());
        conectado(t, true);
        try (Socket s = CompartilhadorServerTest.conecta(porta)) {
            assertEquals("oculto", CompartilhadorServerTest.ida(s, "oculto"));
        }
        // Disconnects directly so the server thread releases the port after the test.
        t.jbtDesconectarOnAction();
    }

    @Test
    public void desconectarComPortaOcupada() throws Exception {
        CompartilhadorTela t = CompartilhadorTela.getInstance("", "", "", "");
        try (ServerSocket ocupada = new ServerSocket(0)) {
            telaLogin(t, "" + ocupada.getLocalPort(), "127.0.0.1", "" + CompartilhadorServerTest.servidorEco(), "0");
            t.jbtConectar.doClick();
            // The taken port should make the server thread end, yet Desconectar must still bring
            // the screen back to disconnected.
            t.cs.join(5000);
            t.jbtDesconectar.doClick();
            conectado(t, false);
        }
    }
}
