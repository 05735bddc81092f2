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
    static final SysTrayMenuIcon icones[] = {
        new SysTrayMenuIcon("icones/Desconectado"),
        new SysTrayMenuIcon("icones/Conectado")
    };
    
    static final String msgs[] = {
        "Compartilhador de Conexões - (Desconectado)",
        "Compartilhador de Conexões - (Conectado)"
    };


    /*** Menu ***/
    SysTrayMenu menu;
    
    /*** Login ***/
    JLabel jllPortaSrv;
    JTextField jtfPortaSrv;
    JLabel jllIpCvpn;
    JTextField jtfIpCvpn;
    JLabel jllPortaCvpn;
    JTextField jtfPortaCvpn;
    JButton jbtConectar;
    JButton jbtDesconectar;
    JButton jbtFechar;
    
    /*** Alerta ***/
    JLabel jblNaoHabilitado;
    JButton jbtNaoHabilitadoOk;
    
    /*** Novo Cliente ***/
    JLabel jblNR;
    JLabel jblICliente;
    JTextField  jtfICliente;
    JButton jbtIClienteRegistrar;
    
    
    CompartilhadorServer cs;
    CompartilhadorTelaListener ctl;
    Socket srv[]= new Socket[256], cli[] = new Socket[256];
    
    private static CompartilhadorTela compartilhadorTela = null;

    public static CompartilhadorTela getInstance(String portaSrv, String ipCvpn, 
                                          String portaCvpn, String estado) {
        if (compartilhadorTela == null) {
            compartilhadorTela = new CompartilhadorTela(portaSrv, ipCvpn, 
                                                        portaCvpn, estado);
        }
        return compartilhadorTela;
    }

    public CompartilhadorTela(String portaSrv, String ipCvpn, String portaCvpn, String estado) {
        ChecaRegistro(portaSrv, ipCvpn, portaCvpn, estado);
    }

    private void ChecaRegistro(String portaSrv, String ipCvpn, String portaCvpn, String estado) {
        String databaseURL = "jdbc:firebirdsql:db1.example/3050:/opt/firebird/Compartilhador.fdb";
        String databaseURL2 = "jdbc:firebirdsql:db2.example/3050:/opt/firebird/Compartilhador.fdb";
        String databaseURL3 = "jdbc:firebirdsql:db3.example/3050:/opt/firebird/Compartilhador.fdb";
        String databaseURL4 = "jdbc:firebirdsql:db4.example/3050:/opt/firebird/Compartilhador.fdb";
        String user = "COMPARTILHADOR";
        String password = "<DB_PASSWORD>";
        Driver d = null;
        Connection c = null;
        
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
             Class.forName("org.firebirdsql.jdbc.FBDriver");
             try {
                c = DriverManager.getConnection(databaseURL, user, password);
             } catch (SQLException e) {
                 try {
                     c = DriverManager.getConnection(databaseURL2, user, password);
                 } catch (SQLException e2) {
                    try {
                        c = DriverManager.getConnection(databaseURL3, user, password);
                    } catch (SQLException e3) {
                        c = DriverManager.getConnection(databaseURL4, user, password);
                    }
                 }
             }
             c.setAutoCommit(true);

             ps = c.prepareStatement("select * from compartilhador "+
                                   "where (com_mac = ?) and (com_hd = ?)");
             ps.setString (1, getSerialHD());
             ps.setString (2, getSerialHD());
             rs = ps.executeQuery();
             if (rs.next()) {
                 if (rs.getString("com_estado").equals("T")) {
                     geraTelaLogin(portaSrv, ipCvpn, portaCvpn, estado);
                 } else {
                     geraTelaAlerta();
                 }
             } else {
                 geraTelaNovoCliente();
             }
             try {
                 c.close();
             } catch (SQLException e) {
                 System.out.println("não desconectou");
             }
        } catch (java.lang.ClassNotFoundException e) {
            System.out.println("Não achou o driver");
            System.out.println(e.getMessage());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void geraTelaLogin(String portaSrv, String ipCvpn, String portaCvpn,
                               String estado) {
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

        FormLayout layout = new FormLayout("4dlu, 25dlu, 4dlu, 50dlu , " +
                "4dlu, 25dlu, 4dlu, 55dlu, 4dlu, 55dlu, 4dlu, 44dlu", "4dlu, pref," +
                " pref, 4dlu");

        CellConstraints cc = new CellConstraints();
        JPanel jpl = new JPanel(layout);

        jpl.add(jllPortaSrv, cc.xy(2, 2));
        jpl.add(jtfPortaSrv, cc.xy(2, 3));
        jpl.add(jllIpCvpn, cc.xy(4, 2));
        jpl.add(jtfIpCvpn, cc.xy(4, 3));
        jpl.add(jllPortaCvpn, cc.xy(6, 2));
        jpl.add(jtfPortaCvpn, cc.xy(6,3));
        jpl.add(jbtConectar, cc.xy(8,3));
        jpl.add(jbtDesconectar, cc.xy(10, 3));
        jpl.add(jbtFechar, cc.xy(12, 3));
        
        this.setTitle("Compatilhador");
        this.getContentPane().add(jpl);
        this.setSize(570,95);

        criaMenu();
        
        if (estado.equals("1")) {
            this.jbtConectarOnAction();
        } else {
            setVisible(true);
        }
    }

    private void geraTelaNovoCliente() {
        ctl = new CompartilhadorTelaListener();

        jblNR = new JLabel("Cliente não registrado, favor informar descrição "+
                           "do cliente e Registrar.");
        jblICliente = new JLabel("Cliente:");
        jtfICliente = new JTextField();
        jtfICliente.setName("jtfICliente");
        jtfICliente.addKeyListener(ctl);

        jbtIClienteRegistrar = new JButton("Registrar");
        jbtIClienteRegistrar.setName("jbtIClienteRegistrar");
        jbtIClienteRegistrar.addActionListener(ctl);
        jbtIClienteRegistrar.setEnabled(true);
        jbtIClienteRegistrar.setMnemonic('R');

        FormLayout layout = new FormLayout("4dlu, pref, 200dlu, 50dlu , "+
                                           "44dlu", "4dlu, pref,"+
                                           " pref, pref, 4dlu");
        
        CellConstraints cc = new CellConstraints();
        JPanel jpl = new JPanel(layout);

        jpl.add(jblNR, cc.xyw(2, 2, 4));
        jpl.add(jblICliente, cc.xy(2, 3));
        jpl.add(jtfICliente, cc.xy(3, 3));
        jpl.add(jbtIClienteRegistrar, cc.xy(4, 3));
        
        this.setTitle("Compatilhador");
        this.getContentPane().add(jpl);
        this.setSize(570,95);

        criaMenu();
        
        setVisible(true);
    }

    private void geraTelaAlerta() {
        ctl = new CompartilhadorTelaListener();

        jblNaoHabilitado = new JLabel("Acesso não habilitado, favor entrar em contato. Tel:(00) 5555-0100. Email: suporte@empresa.example");
        jbtNaoHabilitadoOk = new JButton("Ok");
        jbtNaoHabilitadoOk.setName("jbtNaoHabilitadoOk");
        jbtNaoHabilitadoOk.addActionListener(ctl);
        jbtNaoHabilitadoOk.setEnabled(true);
        jbtNaoHabilitadoOk.setMnemonic('O');

        JPanel jpl = new JPanel();

        jpl.add(jblNaoHabilitado);
        jpl.add(jbtNaoHabilitadoOk);

        this.setTitle("Compatilhador");
        this.getContentPane().add(jpl);
        this.setSize(570,95);
        
        criaMenu();
        
        setVisible(true);
    }

    private void criaMenu() {
        SysTrayMenuItem itemSair = new SysTrayMenuItem("Sai", "sair");
        itemSair.addSysTrayMenuListener(ctl);
        SysTrayMenuItem itemCompartilhador = new SysTrayMenuItem("Compartilhador", "compartilhador");
        itemCompartilhador.addSysTrayMenuListener(ctl);
        
        menu = new SysTrayMenu(icones[0], msgs[0]);
        menu.addItem(itemSair);
        menu.addSeparator();
        menu.addItem(itemCompartilhador);
    }

    private void setEstadoIcone(int estado) {
        menu.setIcon(icones[estado]);
        menu.setToolTip(msgs[estado]);
    }
    
    public void jbtConectarOnAction() {
        cs = new CompartilhadorServer(jtfPortaSrv.getText(), jtfIpCvpn.getText(),
                                      jtfPortaCvpn.getText());
        cs.start();
        jtfPortaSrv.setEnabled(false);
        jtfIpCvpn.setEnabled(false);
        jtfPortaCvpn.setEnabled(false);
        jbtConectar.setEnabled(false);
        jbtDesconectar.setEnabled(true);
        setEstadoIcone(1);
    }

    public void jbtDesconectarOnAction() {
        try {
            cs.sstServidor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cs.interrupt();
        System.gc();
        jtfPortaSrv.setEnabled(true);
        jtfIpCvpn.setEnabled(true);
        jtfPortaCvpn.setEnabled(true);
        jbtConectar.setEnabled(true);
        jbtDesconectar.setEnabled(false);
        setEstadoIcone(0);
    }

    public void jbtFecharOnAction() {
        System.exit(0);
    }

    public void jbtNaoHabilitadoOkOnAction() {
        System.exit(0);
    }

    public void jbtIClienteRegistrarOnAction() {
        JOptionPane jop = new JOptionPane();
        jop.showMessageDialog(this.getComponent(0), (this.geraRegistro()+" Tel.:(00) 5555 - 0100, e-mail: suporte@empresa.example"), "Status da transação", JOptionPane.ERROR_MESSAGE);
        System.exit(0);
    }
    
    
    public String geraRegistro() {
        String msg = "";
        String databaseURL = "jdbc:firebirdsql:db1.example/3050:/opt/firebird/Compartilhador.fdb";
        String user = "COMPARTILHADOR";
        String password = "<DB_PASSWORD>";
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
                 rs = s.executeQuery("select gen_id(gencom_codigo, 1) from rdb$database");
                 int gen_id = 0;
                 if (rs.next()) {
                     gen_id = rs.getInt("gen_id");
                     ps = c.prepareStatement("Insert into compartilhador (com_codigo, com_mac, com_hd, com_estado, com_descricao) values (?,?,?,?,?)");
                     ps.setInt(1, gen_id);
                     ps.setString(2, getSerialHD());
                     ps.setString(3, getSerialHD());
                     ps.setString(4, "F");
                     if (jtfICliente.getText().length() > 60) {
                         ps.setString(5, jtfICliente.getText().substring(0, 59));
                         
                     } else {
                         ps.setString(5, jtfICliente.getText());
                     }
                     if (ps.executeUpdate() == 1) {
                         msg = "Registro Efetuado com sucesso, favor entrar em contato tendo em mãos seguinte Código: "+gen_id+".";
                     } else {
                         msg = "Erro ao gerar novo Registro.";
                     }
                } else {
                    msg = "Não foi possível gerar um novo indice.";
                }
             } catch (SQLException e) {
                 msg = e.getMessage();
             } finally {
                 try {
                    if (c != null) {
                        c.close();
                    }
                 } catch (SQLException e1) {
                     msg = "Erro ao fechar a conexão."+e1.getMessage();
                 }
             }
         } catch (ClassNotFoundException e) {
             msg = "Não foi possível achar o driver de conexão."+e.getMessage();
         }
        return msg;
    }

    
    public void jtfPortaOnKeyTyped(KeyEvent key) {
        if (((key.getKeyChar() < '0' ) || (key.getKeyChar() > '9'))) {
            key.consume();
        }
    }

    public void jtfIpCvpnOnKeyTyped(KeyEvent key) {
        if (((key.getKeyChar() < '0' ) && (key.getKeyChar() < '.')) || 
            (key.getKeyChar() > '9')) {
            key.consume();
        }
    }

    public void jbtMostraOnItemSelected() {
        if (this.isVisible()) {
            this.setVisible(false);
        } else {
            this.setVisible(true);
        }
    }
    
    public String getSerialHD() {
        String retorno = "";
        String OS = System.getProperty("os.name").toLowerCase();

        if (OS.indexOf("windows 9") > -1) {
            retorno = this.serialHDWin9X();
        } else if (OS.indexOf("nt") > -1 || OS.indexOf("windows 2000") > -1 || OS.indexOf("windows xp") > -1) {
            retorno = this.serialHDWinX();
        }
        return retorno;
    }

    private String serialHDWinX() {
        String retorno = "";
        try {
            Process p = Runtime.getRuntime().exec("cmd.exe /C dir");
            retorno = this.pegaSerialHDWindows(p, "X");
        } catch (Exception e) {
            retorno = "Erro: " + e.getMessage();
        }
        return retorno;
    }

    private String serialHDWin9X() {
        String retorno = "";
        try {
            Process p = Runtime.getRuntime().exec("command.com /C dir");
            retorno = this.pegaSerialHDWindows(p, "9X");
        } catch (Exception e) {
            retorno = "Erro: " + e.getMessage();
        }
        return retorno;
    }
    
    private String pegaSerialHDWindows(Process p, String win) throws Exception {
        String retorno = "";
        String linha;
        BufferedReader entrada = new BufferedReader(new InputStreamReader(p.getInputStream()));

        entrada.readLine();
        
        if (win == "9X") {
            entrada.readLine();
        }
        
        linha = entrada.readLine();

        if (linha != null) {
            for (int i=linha.length()-1; i >= 0; i--) {
                if (linha.charAt(i) != ' ') {
                    retorno =linha.charAt(i)+retorno;
                } else {
                    break;
                }
            }
        } else {
            retorno = "Erro: Serial do HD não encontrado.";
        }
        return retorno;
    }
}
