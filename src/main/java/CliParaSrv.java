/*
 * Relays bytes one at a time from the cli socket's input to the srv socket's output on its own
 * thread, flushing after each byte.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CliParaSrv extends Thread
{
    Socket srv, cli;

    public CliParaSrv(Socket Srv, Socket Cli) {
       srv = Srv;
       cli = Cli;
    }

    public void run() {
      int t;
      OutputStream srv_out = null;
      InputStream cli_in = null;
      while (!(isInterrupted()) && srv.isConnected() && cli.isConnected()) {
         try {
            srv_out = srv.getOutputStream();
            cli_in = cli.getInputStream();
            t = cli_in.read();
            while (t != -1) {
                srv_out.write(t);
                srv_out.flush();
                t = cli_in.read();
            }
            // isConnected stays true after close, so the next loop pass throws on the closed
            // socket and the catch interrupts the thread to leave the loop.
            if (cli.isConnected()) cli.close();
            if (srv.isConnected()) srv.close();
         } catch (IOException e) {
            this.interrupt();
         }
      }
   }
}
