/*
 * Listens on a local port and, for each accepted connection, opens a socket to a fixed remote host
 * and port. It then starts a SrvParaCli and a CliParaSrv thread that share both sockets, and loops
 * until interrupted.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class CompartilhadorServer extends Thread
{
    ServerSocket sstServidor;
    Socket srv, cli;

    private int portaSrv;
    private String ipCvpn;
    private int portaCvpn;
    
    public CompartilhadorServer(String PortaSrv, String IpCvpn, String PortaCvpn) {
        // A non-numeric port string throws NumberFormatException here, in the constructing thread.
        portaSrv = Integer.parseInt(PortaSrv);
        ipCvpn = IpCvpn;
        portaCvpn = Integer.parseInt(PortaCvpn);
    }

    public void run() {
        try {
            sstServidor = new ServerSocket(portaSrv);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        while (!isInterrupted()) {
            try {
                srv = sstServidor.accept();
                try {
                    cli = new Socket(ipCvpn, portaCvpn);
                } catch (IOException e) {
                    // If the remote connection fails, the accepted socket is closed before
                    // rethrowing, and the empty catch below discards the error so accepting
                    // continues.
                    srv.close();
                    throw e;
                }
                SrvParaCli spc = new SrvParaCli(srv, cli);
                spc.start();
                CliParaSrv cps = new CliParaSrv(srv, cli);
                cps.start();
            } catch (IOException e) {
            }
        }
    }
}
