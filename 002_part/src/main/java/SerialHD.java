import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SerialHD
{
    public static String getSerialHD()
    { // Lê o serial do volume pela saída do comando "dir"
        String retorno = "";
        String OS = System.getProperty("os.name").toLowerCase();
        // Unlike CompartilhadorTela, any name containing "nt", "windows" or "2003" takes the
        // cmd.exe path; only other names use command.com.
        if ((OS.indexOf("nt")      > -1)  ||
            (OS.indexOf("windows") > -1)  ||
            (OS.indexOf("2003")    > -1))
        {
            retorno = serialHDWinX();
        }
        else
        {
            retorno = serialHDWin9X();
        }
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
        catch (Exception e)
        {
            retorno = "Erro: " + e.getMessage();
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
        catch (Exception e)
        {
            retorno = "Erro: " + e.getMessage();
        }
        return retorno;
    }
    
    private static String pegaSerialHDWindows(Process p, String win) throws Exception
    {
        String retorno = "";
        BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));
        
        entrada.readLine(); // Pula linha 1
        if (win == "9X")
        {
            entrada.readLine(); // Pula linha 2 (Exclusivo do win 98)
        }
        String linha = entrada.readLine();
        if (linha != null)
        {
            for (int i = (linha.length() - 1); i >= 0 ; i--)
            {
                if (linha.charAt(i) != ' ')
                {
                    retorno = linha.charAt(i) + retorno;
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            retorno = "Erro: Serial do HD não encontrado.";
        }
        return retorno;
    }
    
    private static String serialHDLinux()
    {
        String retorno = "";
        
        try
        {
            String dev = pegaDEV();
            // substring(0, 5) throws if dev is shorter than five characters; the catch below turns
            // that into an "Erro:" text.
            if (dev.substring(0, 5).equals("Erro:") == false)
            {
                Process p = Runtime.getRuntime().exec("hdparm -I " + dev);
                BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String linha = entrada.readLine();
                
                while ((linha != null) && (linha.indexOf("Serial Number:") == -1))
                {
                    linha = entrada.readLine();
                }
                if ((linha != null) && (linha.indexOf("Serial Number:") != -1))
                {
                    // Skips the 14-character label plus one more character, then any further
                    // spaces, and keeps the token up to the next space.
                    int i = linha.indexOf("Serial Number:") + 15;
                    while ((i <= linha.length() - 1) && (linha.charAt(i) == ' '))
                    {
                        i++;
                    }
                    if ((i <= linha.length() - 1) && (linha.charAt(i) != ' '))
                    {
                        while ((i <= linha.length() - 1) && (linha.charAt(i) != ' '))
                        {
                            retorno += linha.charAt(i);
                            i++;
                        }
                    }
                    else
                    {
                        retorno = "Erro: Serial do HD não encontrado.";
                    }
                }
                else
                {
                    retorno = "Erro: Serial do HD não encontrado.";
                }
            }
            else
            {
                retorno = dev;
            }
        }
        catch (Exception e)
        {
            retorno = "Erro: " + e.getMessage();
        }
        return retorno;
    }
    
    private static String pegaDEV() throws Exception
    {
        String retorno = "";
        
        Process p = Runtime.getRuntime().exec("fdisk -l");
        BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String linha = entrada.readLine();
        linha = entrada.readLine();
        // Only the second line of fdisk output is checked, and it must begin with "Disk /".
        if ((linha != null) && (linha.substring(0, 6).equals("Disk /") == true))
        {
            // Copies from index 5 up to the colon, e.g. "Disk /dev/sda: ..." gives "/dev/sda". The
            // colon test runs before the bounds test, so a line with no colon throws.
            for (int i = 5; (linha.charAt(i) != ':') && (i <= linha.length() - 1); i++)
            {
                retorno += linha.charAt(i);
            }
        }
        else
        {
            retorno = "Erro: DEV não encontrado.";
        }
        return retorno;
    }
    
    public static void main(String args[])
    {
        System.out.print(getSerialHD());
    }
}
