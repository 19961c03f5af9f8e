/*
 * Integration tests against the PostgreSQL database and template described by
 * ejemplo/reporte.json. The example script is loaded once, and each test writes its PDFs into a
 * temporary folder. They cover Principal end to end, an empty query, a password-protected PDF, the
 * viewer opening subreports through zoom links, a choice among several subreports, and zoom error
 * messages. Helpers find frames by title and answer JOptionPane dialogs from a background thread.
 * Every window is disposed after each test.
 */
package pypdf;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.engine.base.JRBasePrintHyperlink;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.MyHyperLink;
import utils.Utils;

/** Usa la base de datos, los datos y la plantilla del ejemplo (ejemplo/reporte.json). */
class ReporteTest {

    /**
     * Loaded once and shared. Tests that add sub_reporte entries change it for every later test in
     * the class.
     */
    private static JsonObject ejemplo;
    private static Consultar consultar;

    @TempDir
    Path salida;

    @BeforeAll
    static void cargarEjemplo() throws Exception {
        ejemplo = JsonParser.parseString(Files.readString(Path.of("ejemplo/reporte.json"))).getAsJsonObject();
        consultar = new Consultar(texto("host"), texto("port"), texto("database"), texto("user"), texto("password"), true);
        // Runs the example SQL script once over the shared connection before any test.
        consultar.getConexion().createStatement().execute(Files.readString(Path.of("ejemplo/ejemplo.sql")));
    }

    @AfterEach
    void cerrarVentanas() {
        // Disposing every window keeps frames from one test out of the title lookups in the next.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private static String texto(String clave) {
        return ejemplo.get(clave).getAsString();
    }

    private Reporte clientes() {
        // Uses template ejemplo/ventas/listado.jrxml and writes clientes.pdf in the temporary
        // folder. The whole example JSON serves as zoom data.
        Reporte reporte = new Reporte(consultar, "ejemplo", "ventas", "listado", "clientes", Utils.jsonToMap(ejemplo.getAsJsonObject("parametros")), salida.toString(), false);
        reporte.setZoomData(Utils.jsonToMap(ejemplo));
        reporte.setVersion_wimax("9.9");
        return reporte;
    }

    // Muestra el reporte de clientes en el visor y devuelve el visor
    private MyHyperLink visor() throws Exception {
        Reporte reporte = clientes();
        reporte.setVerVisor(true);
        assertTrue(reporte.createReport(texto("sql")));
        // Takes the viewer as the first content component of the frame titled "Clientes".
        return (MyHyperLink) ventana("Clientes").getContentPane().getComponent(0);
    }

    private static JFrame ventana(String titulo) throws Exception {
        // The empty task returns only after earlier queued events have run, so windows opened
        // through invokeLater are showing before the search.
        SwingUtilities.invokeAndWait(() -> { });
        // Returns null when no showing frame has that title.
        return (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals(titulo)).findFirst().orElse(null);
    }

    private static JRBasePrintHyperlink enlace(Object zoomId, Object codigo) {
        // Builds the link a click would deliver. zoom_id is left out when null, to test the
        // missing-id case.
        JRBasePrintHyperlink enlace = new JRBasePrintHyperlink();
        if (zoomId != null) {
            enlace.addHyperlinkParameter(new JRPrintHyperlinkParameter("zoom_id", "java.lang.Object", zoomId));
        }
        enlace.addHyperlinkParameter(new JRPrintHyperlinkParameter("codigo", "java.lang.Object", codigo));
        return enlace;
    }

    // Los PDF de los subreportes; el del reporte principal es clientes.pdf
    private File[] listados() {
        return salida.toFile().listFiles((carpeta, nombre) -> nombre.startsWith("listado"));
    }

    private String textoDelListado() throws Exception {
        // Exactly one subreport PDF must exist; only its first page is read.
        assertEquals(1, listados().length);
        return new PdfTextExtractor(new PdfReader(listados()[0].getPath())).getTextFromPage(1);
    }

    // Responde al proximo JOptionPane con la opcion (null: Cancelar); devuelve sus opciones, o su mensaje
    private static CompletableFuture<Object> responder(Object opcion) {
        // Polls every 50 ms on the common pool until a showing JDialog holds a JOptionPane, so
        // get() blocks if no dialog ever appears.
        return CompletableFuture.supplyAsync(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        // The dialog is answered on the event thread. An uninitialized input with
                        // CANCEL_OPTION acts as Cancel, and any other value is submitted with OK.
                        SwingUtilities.invokeLater(() -> {
                            pane.setInputValue(opcion == null ? JOptionPane.UNINITIALIZED_VALUE : opcion);
                            pane.setValue(opcion == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
                        });
                        // A list dialog reports its options as text, such as "[A, B]"; a plain
                        // message dialog reports its message.
                        return pane.getSelectionValues() != null ? Arrays.toString(pane.getSelectionValues()) : pane.getMessage();
                    }
                }
                LockSupport.parkNanos(50_000_000);
            }
        });
    }

    @Test
    void principalEscribeElPdfDelEjemplo() throws Exception {
        // The deep copy keeps the shared example unchanged. The boolean false becomes "false"
        // through jsonToMap, so Principal opens no viewer.
        JsonObject datos = ejemplo.deepCopy();
        datos.addProperty("path", "ejemplo");
        datos.addProperty("rep_folder", salida.toString());
        datos.addProperty("ver_visor", false);
        Path json = salida.resolve("reporte.json");
        Files.writeString(json, datos.toString());
        Principal.main(new String[]{json.toString()});
        // Principal names its output from the reporte member plus a timestamp, so listados finds
        // it.
        assertTrue(textoDelListado().contains("Ana Torres"));
    }

    @Test
    void sinFilasNoEscribeNiMuestraNada() throws Exception {
        Reporte reporte = clientes();
        reporte.setVerVisor(true);
        // "where false" returns no rows, so the folder must stay empty and no "Clientes" frame may
        // appear.
        assertFalse(reporte.createReport(texto("sql").replace("from cliente", "from cliente where false")));
        assertEquals(0, salida.toFile().list().length);
        assertNull(ventana("Clientes"));
    }

    @Test
    void conPassElPdfQuedaProtegido() throws Exception {
        Reporte reporte = clientes();
        reporte.setPass("clave");
        assertTrue(reporte.createReport(texto("sql")));
        String pdf = salida.resolve("clientes.pdf").toString();
        // Opening without the password must throw, while "clave" opens it and shows the data.
        assertThrows(BadPasswordException.class, () -> new PdfReader(pdf));
        assertTrue(new PdfTextExtractor(new PdfReader(pdf, "clave".getBytes())).getTextFromPage(1).contains("Ana Torres"));
    }

    @Test
    void visorYZoomAbrenElSubreporte() throws Exception {
        MyHyperLink visor = visor();
        JFrame principal = ventana("Clientes");
        // The main viewer exits on close because recusivo was never set.
        assertEquals(JFrame.EXIT_ON_CLOSE, principal.getDefaultCloseOperation());
        Container barra = (Container) visor.getComponent(0);
        // The last toolbar component is the version label MyJRViewer appends, with its leading
        // spaces trimmed here.
        assertEquals("9.9", ((JLabel) barra.getComponent(barra.getComponentCount() - 1)).getText().trim());

        visor.gotoHyperlink(enlace("pedidos", 1));
        String texto = textoDelListado();
        assertTrue(texto.contains("Distribuidora Sur: cliente 1") && texto.contains("Antena") && !texto.contains("Cable"), texto);
        // The subreport frame only disposes itself, so closing it leaves the main viewer running.
        assertEquals(JFrame.DISPOSE_ON_CLOSE, ventana("Pedidos del cliente").getDefaultCloseOperation());

        // El subreporte no cambia los parametros del reporte que lo abre
        JsonObject ruta = ejemplo.getAsJsonArray("sub_reporte").get(0).getAsJsonObject().deepCopy();
        ruta.addProperty("zoom_id", "ruta");
        ruta.getAsJsonObject("parametros").addProperty("subtitulo", "$P{subtitulo}");
        // The added "ruta" entry remains in the shared example after this test.
        ejemplo.getAsJsonArray("sub_reporte").add(ruta);
        // Deletes the first subreport's PDF so textoDelListado again finds exactly one file.
        listados()[0].delete();
        visor.gotoHyperlink(enlace("ruta", 1));
        assertTrue(textoDelListado().contains("Todos los clientes"));

        // Closing the viewer must dispose the main frame.
        visor.cerrarVentana();
        assertFalse(principal.isDisplayable());
    }

    @Test
    void reporteMultiplePreguntaCualMostrar() throws Exception {
        MyHyperLink visor = visor();
        // Cancelling the choice returns the listed options and must write no PDF.
        CompletableFuture<Object> opciones = responder(null);
        visor.gotoHyperlink(enlace("opciones", "1"));
        assertEquals("[Detalle del pedido, Pedidos del mismo producto]", opciones.get());
        assertEquals(0, listados().length);

        // The second attempt picks an option by its text, which opens that subreport.
        responder("Pedidos del mismo producto");
        visor.gotoHyperlink(enlace("opciones", "1"));
        assertTrue(textoDelListado().contains("Marta Diaz"));
    }

    @Test
    void erroresDelZoom() throws Exception {
        // Adds one entry without sql and one with a numeric zoom_id whose query names a table that
        // does not exist.
        ejemplo.getAsJsonArray("sub_reporte").add(JsonParser.parseString("{'zoom_id': 'sin_sql', 'parametros': {'modulo': 'ventas', 'reporte': 'listado', 'nombre_reporte': 'X'}}"));
        ejemplo.getAsJsonArray("sub_reporte").add(JsonParser.parseString("{'zoom_id': 7, 'parametros': {'modulo': 'ventas', 'reporte': 'listado', 'nombre_reporte': 'X', 'sql': 'select * from no_existe'}}"));
        MyHyperLink visor = visor();
        // Covers a link with no zoom_id, the entry without sql, and "pedidos" with a null codigo,
        // each with its expected dialog message.
        String[][] casos = {{null, "Hubo un interno problema mostrando el nuevo reporte..."},
            {"sin_sql", "Hubo un problema mostrando el nuevo reporte..."}, {"pedidos", "El documento solicitado no arroja datos..."}};
        for (String[] caso : casos) {
            // An empty answer closes the message dialog with OK.
            CompletableFuture<Object> mensaje = responder("");
            visor.gotoHyperlink(enlace(caso[0], null));
            assertEquals(caso[1], mensaje.get());
        }

        ByteArrayOutputStream errores = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Captures stderr for the numeric-id case, which must report the error there and write no
        // PDF; the original stream is restored right after.
        System.setErr(new PrintStream(errores, true));
        visor.gotoHyperlink(enlace(7, "1"));
        System.setErr(err);
        assertTrue(errores.toString().contains("Error generando el nuevo informe"));
        assertEquals(0, listados().length);
    }
}
