/*
 * Tests CompartilhadorServer, a thread built from a listening port, a destination IP and a
 * destination port given as strings, by pointing it at a local echo server and checking that
 * client bytes come back unchanged. The helpers run in order: portaLivre picks the port,
 * servidorEco starts the destination, conecta waits until the server listens, and ida does one
 * round trip. Each test stops the server by closing its sstServidor field and interrupting the
 * thread.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class CompartilhadorServerTest
{
    /** Echo server on 127.0.0.1 standing for the destination; returns its port. */
    static int servidorEco() throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort reads back at the end.
        ServerSocket eco = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = eco.accept();
                    // Each accepted connection gets its own thread so several clients echo at
                    // once; transferTo copies input to output until the client ends its side.
                    new Thread(() -> {
                        try {
                            s.getInputStream().transferTo(s.getOutputStream());
                            s.close();
                        } catch (Exception e) {}
                    }).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // The accept loop never ends by itself, so the daemon flag lets the JVM exit after the
        // tests.
        t.setDaemon(true);
        t.start();
        return eco.getLocalPort();
    }

    static int portaLivre() throws Exception {
        // The probe socket closes on return, so the port is free again for the server to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends the text on the socket and reads as many bytes back. */
    static String ida(Socket s, String texto) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write(texto.getBytes());
        out.flush();
        InputStream in = s.getInputStream();
        // readNBytes blocks until that many bytes arrive, bounded by the 5000 ms timeout set in
        // conecta; the character count matches the byte count for the ASCII texts used here.
        byte[] b = in.readNBytes(texto.length());
        return new String(b);
    }

    static Socket conecta(int porta) throws Exception {
        // Retries every 100 ms while refused, since the thread binds its port some time after
        // start; the refusal at i = 51 is rethrown, about five seconds in all.
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("127.0.0.1", porta);
                s.setSoTimeout(5000);
                return s;
            } catch (ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void encaminhaCadaConexaoAteDesconectar() throws Exception {
        int porta = portaLivre();
        CompartilhadorServer cs = new CompartilhadorServer("" + porta, "127.0.0.1", "" + servidorEco());
        cs.start();
        try (Socket a = conecta(porta); Socket b = conecta(porta)) {
            assertEquals("primeiro", ida(a, "primeiro"));
            assertEquals("segundo cliente", ida(b, "segundo cliente"));
            assertEquals("de novo", ida(a, "de novo"));
        }
        // Closing sstServidor unblocks its accept so the thread can end within the join.
        cs.sstServidor.close();
        cs.interrupt();
        cs.join(5000);
        assertFalse(cs.isAlive());
        try {
            new Socket("127.0.0.1", porta).close();
            fail("accepted a connection after Desconectar");
        } catch (ConnectException esperado) {}
    }

    @Test
    public void portaOcupadaEDestinoFora() throws Exception {
        Throwable[] erro = new Throwable[1];
        // With the port already bound, the server thread is expected to end by itself and throw
        // nothing uncaught.
        try (ServerSocket ocupada = new ServerSocket(0)) {
            CompartilhadorServer cs = new CompartilhadorServer("" + ocupada.getLocalPort(), "127.0.0.1", "" + servidorEco());
            cs.setUncaughtExceptionHandler((t, e) -> erro[0] = e);
            cs.start();
            cs.join(5000);
            assertFalse(cs.isAlive());
            assertNull(erro[0]);
        }

        int porta = portaLivre();
        // Nothing listens on the second free port, so the destination refuses and the client
        // should see end of stream (-1).
        CompartilhadorServer cs = new CompartilhadorServer("" + porta, "127.0.0.1", "" + portaLivre());
        cs.start();
        try (Socket s = conecta(porta)) {
            assertEquals("the client is closed when the destination refuses", -1, s.getInputStream().read());
        }
        cs.sstServidor.close();
        cs.interrupt();
    }
}
