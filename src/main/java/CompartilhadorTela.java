/*
 * Decides at startup which screen to show, by looking up the value returned by
 * SerialHD.getSerialHD() in a Firebird "compartilhador" table. A row with com_estado "T" gets a
 * connection screen, any other row gets a blocking alert, and no row gets a registration form. The
 * connection screen starts and stops a CompartilhadorServer thread with the typed server port,
 * destination IP and destination port, and switches the system tray icon to match. Each screen
 * creates the shared CompartilhadorTelaListener in ctl before criaMenu attaches it to the tray
 * items. The class also reads a drive serial from the output of a shell dir command.
 */
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;

public class CompartilhadorTela extends JFrame
{
    //Objetos gráficos para o menu
    static final SysTrayMenuIcon[] icones =   {new SysTrayMenuIcon("icones/Desconectado"),
                                               new SysTrayMenuIcon("icones/Conectado")
                                              };
    /**
     * Indexed in parallel with icones: index 0 is the disconnected state and index 1 the connected
     * one, chosen through setEstadoIcone.
     */
    static final String[] msgs =    {"Compartilhador de Conexões - (Desconectado)",
                                     "Compartilhador de Conexões - (Conectado)"
                                    };
    /**
     * Created by criaMenu on every screen, so setEstadoIcone works once any screen has been built.
     */
    SysTrayMenu menu;

    //Objetos gráficos (Parte de IP e Portas)
    JLabel jllPortaSrv;
    /**
     * These fields and buttons are only created by geraTelaLogin, so the connect and disconnect
     * handlers need that screen to have been built.
     */
    JTextField jtfPortaSrv;
    JLabel jllIpCvpn;
    JTextField jtfIpCvpn;
    JLabel jllPortaCvpn;
    JTextField jtfPortaCvpn;
    JButton jbtConectar;
    JButton jbtDesconectar;
    JButton jbtFechar;

    //Objetos gráficos (Cliente não habilitado)
    JLabel jblNaoHabilitado;
    JButton jbtNaoHabilitadoOk;

    //Objetos gráficos (Novo cliente)
    JLabel jblNR;
    JLabel jblICliente;
    JTextField jtfICliente;
    JButton jbtIClienteRegistrar;

    //Outros
    CompartilhadorServer cs;
    CompartilhadorTelaListener ctl;
    /**
     * Fixed arrays of 256 socket slots each.
     */
    Socket srv[] = new Socket[256];
    Socket cli[] = new Socket[256];

    /**
     * Holds the single frame handed out by getInstance, which is built on the first call.
     */
    private static CompartilhadorTela compartilhadorTela = null;

    /**
     * Arguments after the first call are ignored, since the existing frame is returned unchanged.
     */
    public static CompartilhadorTela getInstance(String portaSrv, String ipCvpn, String portaCvpn, String estado)
    {
        if (compartilhadorTela == null)
        {
            compartilhadorTela = new CompartilhadorTela(portaSrv, ipCvpn, portaCvpn, estado);
        }
        return compartilhadorTela;
    }

    /**
     * Só libera o uso se o serial do HD deste servidor estiver registrado.
     */

    public CompartilhadorTela(String portaSrv, String ipCvpn, String portaCvpn, String estado)
    {
        // All screen building happens inside this check, so a failed database lookup leaves the
        // frame empty and never shown.
        ChecaRegistro(portaSrv, ipCvpn, portaCvpn, estado);
    }

    /**
     * Uses one connection for a single query and closes it once the chosen screen has been built.
     */
    private void ChecaRegistro(String portaSrv, String ipCvpn, String portaCvpn, String estado)
    {
        String databaseURL  = "jdbc:firebirdsql:db1.example/3050:/opt/firebird/Compartilhador.fdb";
        String databaseURL2 = "jdbc:firebirdsql:db2.example/3050:/opt/firebird/Compartilhador.fdb";
        String databaseURL3 = "jdbc:firebirdsql:db3.example/3050:/opt/firebird/Compartilhador.fdb";
        String databaseURL4 = "jdbc:firebirdsql:db4.example/3050:/opt/firebird/Compartilhador.fdb";
        String user         = "COMPARTILHADOR";
        String password     = "<senha>";

        Driver d = null;
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // Loads the Firebird JDBC driver class so DriverManager can resolve the
            // jdbc:firebirdsql URLs.
            Class.forName("org.firebirdsql.jdbc.FBDriver");
            // Tries the four servers in order and keeps the first connection that opens. For
            // example, if the first fails and the second opens, the third and fourth are never
            // tried.
            try
            {
                c = DriverManager.getConnection(databaseURL, user, password);
            }
            catch(SQLException e1)
            {
                try
                {
                    c = DriverManager.getConnection(databaseURL2, user, password);
                }
                catch(SQLException e2)
                {
                    try
                    {
                        c = DriverManager.getConnection(databaseURL3, user, password);
                    }
                    catch(SQLException e3)
                    {
                        // A failure here is not caught locally, so it goes to the outer
                        // SQLException handler and no screen is built.
                        c = DriverManager.getConnection(databaseURL4, user, password);
                    }
                }
            }

            c.setAutoCommit(true);

            // Both parameters receive the same SerialHD.getSerialHD() value, so a row matches only
            // when com_mac and com_hd both equal it.
            ps = c.prepareStatement("select * from compartilhador where (com_mac = ?) and (com_hd = ?)");
            ps.setString(1, SerialHD.getSerialHD());
            ps.setString(2, SerialHD.getSerialHD());
            rs = ps.executeQuery();

            // Only the first matching row is read.
            if (rs.next())
            {
                // Only the exact string "T" enables the connection screen. geraRegistro inserts
                // new rows with "F", so a newly registered machine gets the alert until the row is
                // changed.
                if (rs.getString("com_estado").equals("T"))
                {
                     geraTelaLogin(portaSrv, ipCvpn, portaCvpn, estado);
                }
                else
                {
                    geraTelaAlerta(); // Clientes não habilitados
                }
            }
            else
            {
                geraTelaNovoCliente(); // Novo Cliente
            }

            try
            {
               c.close();
            }
            catch(SQLException e)
            {
               System.out.println("não desconectou");
            }
        }
        catch(ClassNotFoundException e)
        {
            System.out.println("Não achou o driver");
            System.out.println(e.getMessage());
        }
        catch(SQLException e)
        {
            // A query failure is only printed, so the frame stays empty and the connection is not
            // closed here.
            e.printStackTrace();
        }
    }

    /**
     * The three strings seed the text fields. estado "1" connects at once and leaves the frame
     * hidden, while any other value shows the frame. A null estado throws when compared.
     */
    private void geraTelaLogin(String portaSrv, String ipCvpn, String portaCvpn, String estado)
    {
        // Must exist before the fields, buttons and criaMenu register it as their listener.
        ctl = new CompartilhadorTelaListener();

        jllPortaSrv = new JLabel("P.Serv.");
        jtfPortaSrv = new JTextField(portaSrv);
        jtfPortaSrv.setName("jtfPortaSrv");
        jtfPortaSrv.addKeyListener(ctl);

        jllIpCvpn = new JLabel("IP Destino");
        jtfIpCvpn = new JTextField(ipCvpn);
        jtfIpCvpn.setName("jtfIpCvpn");
        jtfIpCvpn.addKeyListener(ctl);

        jllPortaCvpn = new JLabel("P.Dest.");
        jtfPortaCvpn = new JTextField(portaCvpn);
        jtfPortaCvpn.setName("jtfPortaCvpn");
        jtfPortaCvpn.addKeyListener(ctl);

        jbtConectar = new JButton("Conectar");
        jbtConectar.setName("jbtConectar");
        jbtConectar.addActionListener(ctl);
        jbtConectar.setEnabled(true);
        jbtConectar.setMnemonic('C');

        jbtDesconectar = new JButton("Desconectar");
        jbtDesconectar.setName("jbtDesconectar");
        jbtDesconectar.addActionListener(ctl);
        jbtDesconectar.setEnabled(false);
        jbtDesconectar.setMnemonic('D');

        jbtFechar = new JButton("Fechar");
        jbtFechar.setName("jbtFechar");
        jbtFechar.addActionListener(ctl);
        jbtFechar.setEnabled(true);
        jbtFechar.setMnemonic('F');

        // Twelve columns: the odd ones are 4dlu gaps and the even ones hold the widgets. Row 2
        // holds the labels and row 3 the inputs and buttons, so "P.Serv." sits at (2,2) above its
        // field at (2,3).
        FormLayout layout = new FormLayout("4dlu, 25dlu, 4dlu, 50dlu " +
                                           ", 4dlu, 25dlu, 4dlu, 55dlu" +
                                           ", 4dlu, 55dlu, 4dlu, 44dlu",

                                           "4dlu, pref, pref, 4dlu");
        CellConstraints cc = new CellConstraints();
        JPanel jpl = new JPanel(layout);

        jpl.add(jllPortaSrv    , cc.xy(2, 2));
        jpl.add(jtfPortaSrv    , cc.xy(2, 3));
        jpl.add(jllIpCvpn      , cc.xy(4, 2));
        jpl.add(jtfIpCvpn      , cc.xy(4, 3));
        jpl.add(jllPortaCvpn   , cc.xy(6, 2));
        jpl.add(jtfPortaCvpn   , cc.xy(6, 3));
        jpl.add(jbtConectar    , cc.xy(8, 3));
        jpl.add(jbtDesconectar , cc.xy(10, 3));
        jpl.add(jbtFechar      , cc.xy(12, 3));

        this.setTitle("Compatilhador");
        getContentPane().add(jpl);
        setSize(570, 95);
        criaMenu();
        // Connecting immediately disables the fields and sets the connected icon without ever
        // calling setVisible.
        if (estado.equals("1"))
        {
            jbtConectarOnAction();
        }
        else
        {
            setVisible(true);
        }
    }

    /**
     * The registration form also ends the program: its button calls jbtIClienteRegistrarOnAction,
     * which exits after reporting.
     */
    private void geraTelaNovoCliente()
    {
        ctl = new CompartilhadorTelaListener();

        jblNR = new JLabel("Cliente não registrado, favor informar descrição do cliente e Registrar.");

        jblICliente = new JLabel("Cliente:");
        jtfICliente = new JTextField();
        jtfICliente.setName("jtfICliente");
        jtfICliente.addKeyListener(ctl);

        jbtIClienteRegistrar = new JButton("Registrar");
        jbtIClienteRegistrar.setName("jbtIClienteRegistrar");
        jbtIClienteRegistrar.addActionListener(ctl);
        jbtIClienteRegistrar.setEnabled(true);
        jbtIClienteRegistrar.setMnemonic('R');

        // Five columns. The message label spans columns 2 through 5 through xyw(2, 2, 4), and the
        // last pref row stays empty.
        FormLayout layout = new FormLayout("4dlu, pref, 200dlu, 50dlu " +
                                           ", 44dlu",

                                           "4dlu, pref, pref, pref, 4dlu");
        CellConstraints cc = new CellConstraints();
        JPanel jpl = new JPanel(layout);

        jpl.add(jblNR               , cc.xyw(2, 2, 4));
        jpl.add(jblICliente         , cc.xy(2, 3));
        jpl.add(jtfICliente         , cc.xy(3, 3));
        jpl.add(jbtIClienteRegistrar, cc.xy(4, 3));

        this.setTitle("Compatilhador");
        getContentPane().add(jpl);
        setSize(570, 95);
        criaMenu();
        setVisible(true);
    }

    private void geraTelaAlerta()
    {
        ctl = new CompartilhadorTelaListener();

        jblNaoHabilitado = new JLabel("Acesso não habilitado, favor entrar em contato. Tel:(00) 5555-0100. Email: suporte@empresa.example");
        jbtNaoHabilitadoOk = new JButton("Ok");
        jbtNaoHabilitadoOk.setName("jbtNaoHabilitadoOk");
        jbtNaoHabilitadoOk.addActionListener(ctl);
        jbtNaoHabilitadoOk.setEnabled(true);
        jbtNaoHabilitadoOk.setMnemonic('O');

        // A JPanel with no layout argument uses FlowLayout, so the label and button are laid out
        // in a row and wrap if the 570 width is too small.
        JPanel jpl = new JPanel();
        jpl.add(jblNaoHabilitado);
        jpl.add(jbtNaoHabilitadoOk);

        this.setTitle("Compatilhador");
        getContentPane().add(jpl);
        setSize(570, 95);
        criaMenu();
        setVisible(true);
    }

    /**
     * Reads ctl, so every screen assigns ctl before calling this. The menu starts in the
     * disconnected state (index 0).
     */
    private void criaMenu()
    { //Define icones, mensagens de menu
        SysTrayMenuItem itemSair = new SysTrayMenuItem("Sai", "sair");
        itemSair.addSysTrayMenuListener(ctl);
        SysTrayMenuItem itemCompartilhador = new SysTrayMenuItem("Compartilhador", "compartilhador");
        itemCompartilhador.addSysTrayMenuListener(ctl);
        menu = new SysTrayMenu(icones[0], msgs[0]);
        menu.addSysTrayMenuListener(ctl);
        menu.addItem(itemSair);
        menu.addSeparator();
        menu.addItem(itemCompartilhador);
    }

    /**
     * Accepts only 0 or 1, and any other value throws ArrayIndexOutOfBoundsException from the
     * icones lookup.
     */
    private void setEstadoIcone(int estado)
    {
        menu.setIcon(icones[estado]);
        menu.setToolTip(msgs[estado]);
    }

    /**
     * Passes the field texts as typed, including empty ones, to a new CompartilhadorServer thread.
     * The fields and Conectar are then disabled so the running server's settings cannot be edited
     * until disconnect.
     */
    public void jbtConectarOnAction()
    {
        cs = new CompartilhadorServer(jtfPortaSrv.getText(), jtfIpCvpn.getText(), jtfPortaCvpn.getText());
        cs.start();
        jtfPortaSrv.setEnabled(false);
        jtfIpCvpn.setEnabled(false);
        jtfPortaCvpn.setEnabled(false);
        jbtConectar.setEnabled(false);
        jbtDesconectar.setEnabled(true);

        setEstadoIcone(1);
    }

    /**
     * Needs cs from a prior jbtConectarOnAction. The Desconectar button is only enabled after that
     * call.
     */
    public void jbtDesconectarOnAction()
    {
        try
        {
            // The server socket is closed before interrupt, since a thread blocked in accept does
            // not react to the interrupt alone.
            // It is null when the port could not be bound.
            if (cs.sstServidor != null)
                cs.sstServidor.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        // Runs after the socket close so the thread's accept loop is already unblocked when it
        // sees the interrupt.
        cs.interrupt();
        System.gc();
        jtfPortaSrv.setEnabled(true);
        jtfIpCvpn.setEnabled(true);
        jtfPortaCvpn.setEnabled(true);
        jbtConectar.setEnabled(true);
        jbtDesconectar.setEnabled(false);

        setEstadoIcone(0);

    }

    public void jbtFecharOnAction()
    {//Encerra a aplicação.
        System.exit(0);
    }

    public void jbtNaoHabilitadoOkOnAction()
    {//Encerra a aplicação.
        System.exit(0);
    }

    /**
     * The message from geraRegistro is always shown with the error icon, whether it reports
     * success or failure, and the program then exits.
     */
    public void jbtIClienteRegistrarOnAction()
    {
        JOptionPane.showMessageDialog(getComponent(0),
                                      geraRegistro() + " Tel.:(00) 5555 - 0100, e-mail: suporte@empresa.example",
                                      "Status da transação",
                                      JOptionPane.ERROR_MESSAGE);
        System.exit(0);
    }

    /**
     * Opens only the first database URL, with no fallback. The result is a message: the new code
     * on success, or text describing the failure.
     */
    public String geraRegistro()
    {
        String msg = "";
        String databaseURL  = "jdbc:firebirdsql:db1.example/3050:/opt/firebird/Compartilhador.fdb";
        String user         = "COMPARTILHADOR";
        String password     = "<senha>";
        Driver d = null;
        Connection c = null;
        Statement s = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            Class.forName("org.firebirdsql.jdbc.FBDriver");
            try {
                c = DriverManager.getConnection(databaseURL, user, password);
                c.setAutoCommit(true);
                s = c.createStatement();

                // Advances the gencom_codigo generator by one and reads the value, giving each
                // registration a distinct com_codigo.
                rs = s.executeQuery("select gen_id(gencom_codigo, 1) from rdb$database");

                int gen_id = 0;
                if (rs.next())
                {
                    gen_id = rs.getInt("gen_id");
                    // Adquiri um novo código agora registra ele para o cliente

                    ps = c.prepareStatement("Insert into compartilhador (com_codigo, com_mac, com_hd, com_estado, com_descricao) values (?,?,?,?,?)");
                    // Stores the machine value in both com_mac and com_hd, matching the two equal
                    // parameters that ChecaRegistro queries.
                    ps.setInt(1, gen_id);
                    ps.setString(2, SerialHD.getSerialHD());
                    ps.setString(3, SerialHD.getSerialHD());
                    // "F" marks the new row as not enabled, so ChecaRegistro shows the alert
                    // screen next time.
                    ps.setString(4, "F");

                    // Text longer than 60 characters is cut to its first 60, what com_descricao
                    // holds.
                    if (jtfICliente.getText().length() > 60)
                    {
                        ps.setString(5, jtfICliente.getText().substring(0, 60));
                    }
                    else
                    {
                        ps.setString(5, jtfICliente.getText());
                    }
                    // One affected row means the insert succeeded, and the code in the message is
                    // the one the user must quote.
                    if (ps.executeUpdate() == 1)
                    {
                        msg = "Registro Efetuado com sucesso, favor entrar em contato tendo em mãos seguinte Código: " + gen_id + ".";
                    }
                    else
                    {
                        msg = "Erro ao gerar novo Registro.";
                    }
                }
                else
                {
                    msg = "Não foi possível gerar um novo indice.";
                }
            }
            catch(SQLException e)
            {
                // Any SQL failure, including one in the generator query, replaces the message with
                // the driver's text.
                msg = e.getMessage();
            }
            finally
            {
                try
                {
                    if (c != null)
                    {
                        c.close();
                    }
                }
                catch(SQLException e)
                {
                    // A close failure overwrites any earlier message, including a success message.
                    msg = "Erro ao fechar a conexão." + e.getMessage();
                };
            }
        }
        catch(ClassNotFoundException e)
        {
            msg = "Não foi possível achar o driver de conexão." +  e.getMessage();
        };
        return msg;
    }

    /**
     * Used for the port fields. Any typed character outside '0'..'9' is consumed, so it never
     * reaches the field.
     */
    public void jtfPortaOnKeyTyped(KeyEvent key)
    {
        if ((key.getKeyChar() < '0') || (key.getKeyChar() > '9'))
        {
            key.consume();
        }
    }

    public void jtfIpCvpnOnKeyTyped(KeyEvent key)
    {
        // Allows the digits and '.'. For example, '.' (below '0') passes its own check, while '/'
        // (also below '0') and 'a' (above '9') are consumed.
        if (((key.getKeyChar() < '0') && (key.getKeyChar() != '.')) || (key.getKeyChar() > '9'))
        {
            key.consume();
        }
    }

    /**
     * Toggles the frame, so a frame left hidden by an automatic connect can be shown again.
     */
    public void jbtMostraOnItemSelected()
    {
        if (isVisible())
        {
            setVisible(false);
        }
        else
        {
            setVisible(true);
        }
    }

    //----------------- Inicio metodos para pegar serial do HD -----------------
    public String getSerialHD()
    {
        String retorno = "";
        // Any os.name containing "windows 9" uses command.com. Every other name, including
        // non-Windows systems, goes through cmd.exe.
        String OS = System.getProperty("os.name").toLowerCase();
        if (OS.indexOf("windows 9") > -1)
        {
            retorno = serialHDWin9X();
        }
        else
        {
            retorno = serialHDWinX();
        }
        return retorno;
    }

    /**
     * Any exception, such as cmd.exe failing to start, is returned as text beginning "Erro: "
     * instead of being thrown.
     */
    private String serialHDWinX()
    {
        String retorno = "";

        try
        {
            // The volume serial is read from the header lines that dir prints before the file
            // list.
            Process p = Runtime.getRuntime().exec("cmd.exe /C dir");
            retorno = pegaSerialHDWindows(p, "X");
        }
        catch (Exception e)
        {
            retorno = "Erro: " + e.getMessage();
        }
        return retorno;
    }

    /**
     * Same error handling as serialHDWinX, but using command.com and the 9X line layout.
     */
    private String serialHDWin9X()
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

    /**
     * The win value chooses how many header lines to skip before the serial line.
     */
    private String pegaSerialHDWindows(Process p, String win) throws Exception
    {
        String retorno = "";
        BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));

        // One header line is skipped on both variants, and "9X" skips one more, so the next line
        // read holds the serial.
        entrada.readLine(); // Pula linha 1
        if (win == "9X")
        {
            entrada.readLine(); // Pula linha 2 (Exclusivo do win 98)
        }
        String linha = entrada.readLine();
        if (linha != null)
        {
            // Collects characters from the end of the line back to the last space. For example,
            // "Volume Serial Number is 1A2B-3C4D" gives "1A2B-3C4D". A line ending in a space
            // stops at once and yields an empty string.
            for (int i = (linha.length() - 1); i >= 0; i--)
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
            // Reached when the output ends before the expected line.
            retorno = "Erro: Serial do HD não encontrado.";
        }
        return retorno;
    }
    //----------------- Final metodos para pegar serial do HD ------------------
}
