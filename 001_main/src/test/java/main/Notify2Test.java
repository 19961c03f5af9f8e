/*
 * Runs main.Notify2 in a child JVM with the same java binary and classpath, so its exit status can
 * be checked without ending the test JVM. It expects status 0 for a full argument list, 255 with
 * the usage line when the time is missing, and 1 with a NumberFormatException when the time is not
 * a number.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class Notify2Test {

    // Inicia Notify2 en otro proceso y devuelve su codigo de salida y lo que escribio
    private static String[] ejecutar(String... args) throws Exception {
        List<String> comando = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "main.Notify2"));
        comando.addAll(List.of(args));
        // Merging stderr into stdout lets a single read capture both usage messages and stack
        // traces.
        Process proceso = new ProcessBuilder(comando).redirectErrorStream(true).start();
        // waitFor returns false if the process is still running after 30 s, which fails the test.
        assertTrue(proceso.waitFor(30, TimeUnit.SECONDS));
        return new String[]{String.valueOf(proceso.exitValue()), new String(proceso.getInputStream().readAllBytes())};
    }

    @Test
    void muestraLaNotificacionYTerminaConCero() throws Exception {
        assertEquals("0", ejecutar("Aviso", "<p>Hay un mensaje</p>", "1", "-1")[0]);
    }

    @Test
    void usoIncorrecto() throws Exception {
        String[] salida = ejecutar("Aviso", "<p>Hay un mensaje</p>");
        assertEquals("255", salida[0]);
        assertTrue(salida[1].contains("Error en los parametros (titulo, mensaje, time [tipo_mensaje])"));
        salida = ejecutar("Aviso", "<p>Hay un mensaje</p>", "uno");
        // A non-numeric time must end with status 1, the status the JVM gives when main ends with
        // an uncaught exception.
        assertEquals("1", salida[0]);
        assertTrue(salida[1].contains("NumberFormatException"));
    }
}
