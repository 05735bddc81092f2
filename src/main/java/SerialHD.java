/*
 * Reads a disk serial number by running a shell command and scraping its text output. getSerialHD
 * picks the route from the lowercased os.name: Windows names take the last word of a line from a
 * dir listing, and anything else finds the device with fdisk -l and then reads hdparm -I. Errors
 * are returned as strings starting with "Erro:", not thrown.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SerialHD
{
	public static String getSerialHD()
	{
		String retorno = "";
		String OS = System.getProperty("os.name").toLowerCase();
		
		if( OS.indexOf( "windows 9" ) > -1 )
			retorno = serialHDWin9X();
		else if( OS.indexOf( "nt" ) > -1 ||
				 OS.indexOf( "windows 2000" ) > -1 ||
				 OS.indexOf( "windows xp" ) > -1 )
			retorno = serialHDWinX();	
		else
			retorno = serialHDLinux();
		
		return retorno;
	}
	
	private static String serialHDWinX()
	{
		String retorno = "";
		
		try
		{
			Process p = Runtime.getRuntime().exec("cmd.exe /C dir");
			retorno = pegaSerialHDWindows(p, "X");
		}
		catch(Exception e)
		{
			retorno = "Erro: "+e.getMessage();
		}
		
		return retorno;
	}
	
	private static String serialHDWin9X()
	{
		String retorno = "";
		
		try
		{
			Process p = Runtime.getRuntime().exec("command.com /C dir");
			retorno = pegaSerialHDWindows(p, "9X");
		}
		catch(Exception e)
		{
			retorno = "Erro: "+e.getMessage();
		}
		
		return retorno;
	}
	
	private static String pegaSerialHDWindows(Process p, String win) throws Exception
	{
		String retorno = "";
		
		BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// The first output line is skipped; for 9X a second one is too, so the serial is taken
		// from the line after that.
		entrada.readLine();
		if (win=="9X")
			entrada.readLine();
		String linha = entrada.readLine();
		if (linha!=null)
		{
			// Walks back from the end to the first space, so a line ending "is 1A2B-3C4D" yields
			// "1A2B-3C4D".
			for(int i=linha.length()-1;i>=0 ;i--)
				if(linha.charAt(i)!=' ')
					retorno = linha.charAt(i) + retorno;
				else
					break;
		}
		else
			retorno = "Erro: Serial do HD não encontrado.";
		
		return retorno;
	}
	
	private static String serialHDLinux()
	{
		String retorno = "";
		
		try
		{
			String dev = pegaDEV();
			// A device string shorter than five characters throws here, and the catch below turns
			// that into an "Erro:" result.
			if(!dev.substring(0,5).equals("Erro:"))
			{
				Process p = Runtime.getRuntime().exec("hdparm -I "+dev);
				BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String linha = entrada.readLine();
				while(!(linha==null || linha.indexOf("Serial Number:") != -1)) linha = entrada.readLine();
				if (linha != null && linha.indexOf("Serial Number:") != -1)
				{
					// The offset of 15 is the 14-character label plus one more character; spaces
					// are then skipped and the token runs to the next space.
					int i = linha.indexOf("Serial Number:")+15;
					while (i<=linha.length()-1 && linha.charAt(i)==' ') i++;
					if (i<=linha.length()-1 && linha.charAt(i)!=' ')
					{
						while (i<=linha.length()-1 && linha.charAt(i)!=' ')
						{
							retorno += linha.charAt(i);
							i++;
						}
					}
					else
						retorno = "Erro: Serial do HD não encontrado.";
				}
				else
					retorno = "Erro: Serial do HD não encontrado.";
			}
			else
				retorno = dev;
		}
		catch(Exception e)
		{
			retorno = "Erro: "+e.getMessage();
		}
			
		return retorno;
	}
	
	private static String pegaDEV() throws Exception
	{
		String retorno = "";
		
		Process p = Runtime.getRuntime().exec("fdisk -l");
		BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String linha = entrada.readLine();
		// Only the second line of fdisk output is examined.
		linha = entrada.readLine();
		if (linha!=null && linha.startsWith("Disk /"))
		{
			// Index 5 is just past "Disk ", so "Disk /dev/sda: 500 GB" gives "/dev/sda".
			int i = 5;
			while (i <= linha.length()-1 && linha.charAt(i) != ':')
			{
				retorno += linha.charAt(i);
				i++;
			}
		}
		else
			retorno = "Erro: DEV não encontrado.";
		
		return retorno;
	}
	
	public static void main(String[] x)
	{
		System.out.print(getSerialHD());
	}
}
