/*
 * Checks the licence path of CompartilhadorTela against a Firebird database over JDBC, keyed by
 * the disk serial in the HD_SERIAL environment variable, read once at class load. With no row for
 * the serial the constructor shows the new-client screen, geraRegistro inserts a row and returns a
 * message with its code, and once that row exists a new window shows the not-enabled alert. Moving
 * the row to another serial brings the new-client screen back.
 */
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The licence check and the new-client registration on the real Firebird server of db/setup.sh,
 * with the stand-in disk's serial HD_SERIAL that the build gives the tests.
 */
public class RegistroTest
{
    static final String SERIAL = System.getenv("HD_SERIAL");
    /**
     * A second serial derived from SERIAL, used to hand the row to another machine.
     */
    static final String OUTRO = SERIAL + "-OUTRO";

    static Connection conecta() throws Exception {
        return DriverManager.getConnection("jdbc:firebirdsql:db1.example/3050:/opt/firebird/Compartilhador.fdb",
                                           "COMPARTILHADOR", "<senha>");
    }

    static void executa(Connection c, String sql, String... valores) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1; every value is bound as a string.
            for (int i = 0; i < valores.length; i++) ps.setString(i + 1, valores[i]);
            ps.executeUpdate();
        }
    }

    /** Checks the one row of this serial and returns its code. */
    static int linha(Connection c, String descricao) throws Exception {
        // Exactly one row is expected for the serial, with com_mac equal to it, com_estado "F" and
        // the given description; a second row fails the check.
        try (PreparedStatement ps = c.prepareStatement("select * from compartilhador where com_hd = ?")) {
            ps.setString(1, SERIAL);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(SERIAL, rs.getString("com_mac"));
            assertEquals("F", rs.getString("com_estado"));
            assertEquals(descricao, rs.getString("com_descricao"));
            int codigo = rs.getInt("com_codigo");
            assertFalse(rs.next());
            return codigo;
        }
    }

    @Test
    public void novoClienteNaoHabilitadoEOutraMaquina() throws Exception {
        try (Connection c = conecta()) {
            // Clears both serials first so rows left by earlier runs cannot put the constructor on
            // the alert screen.
            executa(c, "delete from compartilhador where com_hd in (?, ?)", SERIAL, OUTRO);

            CompartilhadorTela nova = new CompartilhadorTela("", "", "", "");
            assertNotNull("new-client screen", nova.jtfICliente);
            // A 70-character name; the stored description is expected to be its first 60
            // characters.
            String setenta = "0123456789".repeat(7);
            nova.jtfICliente.setText(setenta);
            String msg = nova.geraRegistro();
            int codigo = linha(c, setenta.substring(0, 60));
            assertTrue(msg, msg.startsWith("Registro Efetuado com sucesso") && msg.endsWith("Código: " + codigo + "."));

            CompartilhadorTela alerta = new CompartilhadorTela("", "", "", "");
            assertNotNull("not-enabled alert", alerta.jbtNaoHabilitadoOk);
            assertNull(alerta.jtfICliente);

            // The row becomes another machine's: this serial is a new client again, with its own code.
            executa(c, "update compartilhador set com_mac = ?, com_hd = ? where com_hd = ?", OUTRO, OUTRO, SERIAL);
            CompartilhadorTela outra = new CompartilhadorTela("", "", "", "");
            assertNotNull("new-client screen", outra.jtfICliente);
            outra.geraRegistro();
            // Registering again with an empty name must give a new com_codigo, not the moved
            // row's.
            assertNotEquals(codigo, linha(c, ""));
        }
    }
}
