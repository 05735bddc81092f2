/*
 * Runs SerialHD in a separate JVM from target/classes with HD_SERIAL set or removed in its
 * environment, and compares its output: the serial unchanged, or a message starting "Erro: Serial
 * do HD n" when it is missing.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** SerialHD as a program, reading the stand-in disk of stubs/bin (first on PATH in the tests). */
public class SerialHDTest
{
    static String serialHD(String serial) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                               "-cp", "target/classes", "SerialHD");
        if (serial == null) {
            pb.environment().remove("HD_SERIAL");
        } else {
            pb.environment().put("HD_SERIAL", serial);
        }
        Process p = pb.start();
        // Output is read to the end before waitFor so the child never blocks on a full pipe.
        String saida = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return saida;
    }

    @Test
    public void imprimeOSerialDoDisco() throws Exception {
        assertEquals("WD-WCC4E1234567", serialHD("WD-WCC4E1234567"));
        assertTrue(serialHD(null).startsWith("Erro: Serial do HD n"));
    }
}
