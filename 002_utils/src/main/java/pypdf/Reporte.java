/*
 * Compiles a JasperReports template, runs a SQL query on the shared Consultar connection, and
 * fills the template with the result rows. It exports the result as a PDF, encrypted when a
 * password is set, and can open it in a MyHyperLink viewer that receives this Reporte.
 * createReport reads pass, verVisor, zoomData, recusivo and version_wimax when it runs, so their
 * setters must be called first.
 */
package pypdf;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JFrame;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;

import utils.MyHyperLink;

public class Reporte {

    private final Consultar consultar;
    private final String path;
    private final String esquema;
    private final String ireport;
    private final String ireport_out;
    /**
     * Passed as is to the fill as report parameters. It is also read for "nombre_reporte", which
     * becomes the viewer title.
     */
    private final HashMap parametros;
    private final String rep_folder;
    private final boolean minimizado;
    /**
     * The empty default means the PDF is written unencrypted unless setPass provides a value.
     */
    private String pass = "";
    private HashMap<Object, Object> zoomData;
    private boolean verVisor;
    /**
     * Chooses the viewer's close operation: true disposes only its window, false exits the JVM.
     */
    private boolean recusivo;
    private String version_wimax = "";

    public Reporte(Consultar consultar, String path, String esquema, String ireport, String ireport_out, HashMap parametros, String rep_folder, boolean minimizado) {
        this.consultar = consultar;
        this.path = path;
        this.esquema = esquema;
        this.ireport = ireport;
        this.ireport_out = ireport_out;
        this.parametros = parametros;
        this.rep_folder = rep_folder;
        this.minimizado = minimizado;
    }

    /**
     * Llena la plantilla <path>/<esquema>/<ireport>.jrxml con las filas de sql y escribe
     * <rep_folder>/<ireport_out>.pdf. Devuelve false, sin escribir ni mostrar nada, si la consulta
     * no arroja filas.
     */
    public boolean createReport(String sql) throws JRException, IOException {
        // The template is compiled on every call. With path "ejemplo", esquema "ventas" and
        // ireport "listado", it reads ejemplo/ventas/listado.jrxml.
        JasperReport plantilla = JasperCompileManager.compileReport(path + File.separator + esquema + File.separator + ireport + ".jrxml");
        JasperPrint print;
        // The try closes the statement and result set on every exit, including the early return,
        // but leaves the shared connection open.
        try (Statement st = consultar.getConexion().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // isBeforeFirst is false for an empty result, so the method returns before filling,
            // exporting or opening anything.
            if (!rs.isBeforeFirst()) {
                return false;
            }
            // The fill reads the rows inside the try, before the result set is closed.
            print = JasperFillManager.fillReport(plantilla, parametros, new JRResultSetDataSource(rs));
        } catch (SQLException ex) {
            // SQL failures are rethrown as JRException, so callers handle a single exception type
            // for query and report errors.
            throw new JRException(ex);
        }

        JRPdfExporter exporter = new JRPdfExporter();
        exporter.setExporterInput(new SimpleExporterInput(print));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(rep_folder + File.separator + ireport_out + ".pdf"));
        // A null or empty password leaves the default unencrypted configuration.
        if (pass != null && !pass.isEmpty()) {
            SimplePdfExporterConfiguration configuracion = new SimplePdfExporterConfiguration();
            configuracion.setEncrypted(true);
            // Encrypts with a 128-bit key and requires the user password to open the file.
            configuracion.set128BitKey(true);
            configuracion.setUserPassword(pass);
            exporter.setConfiguration(configuracion);
        }
        exporter.exportReport();

        if (verVisor) {
            Object titulo = parametros.get("nombre_reporte");
            MyHyperLink visor = new MyHyperLink(print, this, version_wimax, zoomData, minimizado);
            // The title falls back to the template name when nombre_reporte is absent.
            visor.openReport(titulo != null ? titulo.toString() : ireport, recusivo ? JFrame.DISPOSE_ON_CLOSE : JFrame.EXIT_ON_CLOSE, visor);
        }
        return true;
    }

    public Consultar getConsultar() {
        return consultar;
    }

    public String getPath() {
        return path;
    }

    public String getRep_folder() {
        return rep_folder;
    }

    public HashMap getParametros() {
        return parametros;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setZoomData(HashMap<Object, Object> zoomData) {
        this.zoomData = zoomData;
    }

    public void setVerVisor(boolean verVisor) {
        this.verVisor = verVisor;
    }

    public void setRecusivo(boolean recusivo) {
        this.recusivo = recusivo;
    }

    public String getVersion_wimax() {
        return version_wimax;
    }

    public void setVersion_wimax(String version_wimax) {
        this.version_wimax = version_wimax;
    }
}
