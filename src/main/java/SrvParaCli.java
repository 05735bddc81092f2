import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SrvParaCli extends Thread
{
	/**
	* Conexão do servidor para o cliente.
	*/
	Socket srv;
	
	/**
	* Conexão do cliente para o servidor.
	*/
	Socket cli;
	
	/**
	* Construtor.
	* 
	* @param  srv  Conexão do servidor para o cliente
	* @param  cli  Conexão do cliente para o servidor
	*/
	public SrvParaCli(Socket srv,Socket cli)
	{
		this.srv = srv;
		this.cli = cli;
	}
	
	/**
	* Método que se encarrega de passar o fluxo de dados do servidor para o cliente. A cada byte lido do servidor, será gravo no OutputStream Stream do cliente.
	*/
	@Override
	public void run()
	{
		int t = 0;
		// Ends when the server stream reaches end of stream or a read/write fails; either path
		// calls interrupt() so the loop exits.
		while(!isInterrupted() && srv.isConnected() && cli.isConnected())
		{
			InputStream srv_in = null;
			OutputStream cli_out = null;
			try
			{
				srv_in = srv.getInputStream();
				cli_out = cli.getOutputStream();
				
				t = srv_in.read();
				while(t != -1)
				{
					cli_out.write(t);
					// Flushes after every byte so the client sees data as soon as it arrives, at
					// the cost of one write per byte.
					cli_out.flush();
					t = srv_in.read();
				}
				
				if(cli.isConnected())
					cli.close();
				// This tests cli, not srv, after cli was just closed, so srv.close() depends on
				// cli still reporting connected.
				if(cli.isConnected())
					srv.close();
				
				interrupt();
			}
			catch(IOException e)
			{
				interrupt();
			}
		}
	}
}
