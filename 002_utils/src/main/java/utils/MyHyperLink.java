/*
 * Shows a Jasper report in a viewer and turns clicks on its hyperlinks into new drill-down
 * reports. On a click, gotoHyperlink takes the zoom_id link parameter and finds the matching entry
 * in the sub_reporte array of zoomData. When that entry has reporte_multiple, the user picks one
 * of several reports. It then fills $P{...} placeholders in the SQL and subtitle from the current
 * report's parameters and $F{...} placeholders from the link's parameters, and builds a new
 * Reporte with the same connection, password, zoomData and version. openReport must run before
 * cerrarVentana, because it creates the frame that cerrarVentana disposes.
 */
package utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewerPanel;
import net.sf.jasperreports.view.JRHyperlinkListener;

import pypdf.Reporte;

public class MyHyperLink extends MyJRViewer implements JRHyperlinkListener {

    private static final long serialVersionUID = -6429615130889276357L;

    /**
     * Report currently shown; its parameters, connection and folders seed each drill-down report.
     */
    private final Reporte reporte;              

    /**
     * Holds the sub_reporte array that describes the drill-downs; when it is null, clicks do
     * nothing.
     */
    private final HashMap<Object, Object> zoomData;

    /**
     * When true, the new window goes behind other windows instead of being brought to the front
     * and focused.
     */
    private final boolean minimizado;
    /**
     * Assigned only inside openReport's queued Swing task, so it is null until that task has run.
     */
    private JFrame frame;
    
    public MyHyperLink(JasperPrint jrPrint, Reporte reporte, String version_wimax, HashMap<Object, Object> zoomData, boolean minimizado) {
        super(jrPrint, version_wimax);
        this.reporte = reporte;        
        this.zoomData = zoomData;
        this.minimizado = minimizado;        
    }

    @Override
    protected JRViewerPanel createViewerPanel() {
        JRViewerPanel panel = new JRViewerPanel(viewerContext);
        // Registering this object routes each hyperlink click in the panel to gotoHyperlink.
        panel.addHyperlinkListener(this);
        return panel;
    }

    /**
     * Returns the parameters of the first element whose zoom_id equals zoomId. For a
     * reporte_multiple element these are the fields of the option the user picks by
     * nombre_reporte; otherwise they are its parametros object as a map. Returns null if the user
     * cancels and an empty map if no element matches.
     */
    private HashMap<Object, Object> recorreParametros(JsonArray wimaxArg, String zoomId){
        
        HashMap<Object,Object> parametros=new HashMap<>();
        for (int i = 0; i < wimaxArg.size(); i++) {
            JsonObject jo = (JsonObject) wimaxArg.get(i);

            HashMap<Object, Object> properies= Utils.jsonToMap(jo);
            HashMap<Object, HashMap> opcionRepor= new HashMap<>();
            if(!properies.get("zoom_id").equals(zoomId)){
                continue;                
            }                    
            if(properies.containsKey("reporte_multiple")){

                JsonArray ja= (JsonArray) properies.get("reporte_multiple");
                for (int j = 0; j < ja.size(); j++) {
                    JsonObject element = (JsonObject) ja.get(j);
                    HashMap<String,String> selecRepor= new HashMap<>();

                    Set<Map.Entry<String, JsonElement>> entrySet = element.entrySet();
                    for (Map.Entry<String, JsonElement> entry : entrySet) {                            
                        // Every field is read as a string, so all option values become Strings.
                        selecRepor.put(entry.getKey(), entry.getValue().getAsString()); 
                    }
                    opcionRepor.put(element.get("nombre_reporte").getAsString(),selecRepor);
                }

                /*
                 *LLAMAR AL MESSAGE DIALOG
				 */
                Object[] arrayToShow=opcionRepor.keySet().toArray();
                // Sorted so the options appear alphabetically in the dialog.
                Arrays.sort(arrayToShow);

                Object showInputDialog = JOptionPane.showInputDialog(this, "Ver informe", "Por favor seleccione una opcion", JOptionPane.QUESTION_MESSAGE, null, arrayToShow, null);
                if(showInputDialog==null){       
                    return null;
                }
                parametros= opcionRepor.get(showInputDialog);
            }else{
                parametros = Utils.jsonToMap((JsonObject)properies.get("parametros"));
            }
            // Only the first matching element is used.
            break;
        }
        return parametros;
    }
    
    @Override
    public void gotoHyperlink(JRPrintHyperlink arg) {        
        if(zoomData==null){
            return;
        }

        JsonArray elements = (JsonArray) zoomData.get("sub_reporte");        
        if(elements==null){
            return;
        }

        List<JRPrintHyperlinkParameter> array = arg.getHyperlinkParameters().getParameters();       
        HashMap<Object, Object> templateArgs=new HashMap<>();        
        String zoomId=null;
        // zoom_id is kept aside as the lookup key; every other link parameter is kept for $F{}
        // substitution.
        for (Iterator<JRPrintHyperlinkParameter> it = array.iterator(); it.hasNext();) {
            JRPrintHyperlinkParameter jlink= it.next();            
            if(jlink.getName().equals("zoom_id")){
                zoomId=jlink.getValue()==null ? null : jlink.getValue().toString();                
            }else{
                templateArgs.put(jlink.getName(), jlink.getValue());                
            }    
        }
                
        // Without zoom_id no sub-report entry can be selected.
        if(zoomId==null){
            System.err.println("Parametros incompletos Parametros:\nesquema,reporte,nombre,sql,parametros(arg user..opcional)");
            JOptionPane.showMessageDialog(this, "Hubo un interno problema mostrando el nuevo reporte...");
            return;
        } 
        
        String esquema=null;
        String ireport=null;
        String nombre=null;
        String sql="";
        String subtitulo="";       
        
        HashMap<Object, Object> parametros=recorreParametros(elements,zoomId);
        // A cancelled choice (null) or no matching entry (empty) ends the click without a message.
        if(parametros==null || parametros.isEmpty()){
            return;
        }
        
        Iterator<Object> it = parametros.keySet().iterator();
        while (it.hasNext()) {
            String key=(String) it.next();
            String valor= (String) parametros.get(key);

            // Recognised keys set the module, report file, name, SQL and subtitle. Other keys are
            // only logged here, but they still reach the new report through putAll below.
            switch (key) {
                case "modulo":
                    esquema=valor;
                    break;
                case "reporte":
                    ireport=valor;
                    break;
                case "nombre_reporte":
                    nombre=valor;
                    break;
                case "sql":
                    sql=valor;
                    break;
                case "subtitulo":
                    subtitulo=valor;
                    break;
                default:
                    System.out.println("Parametro en el reporte "+key+" no aplicado: \n" + valor);                    
                    break;
            }            
        }                
               
        // Example: with parameter cliente=7, the text $P{cliente} in sql and subtitulo becomes 7.
        // Null values leave their placeholder untouched.
        for (Object key_ : reporte.getParametros().keySet()) {
            Object valor_= reporte.getParametros().get(key_);
            if(valor_==null){
                continue;
            }
            if(!(valor_ instanceof String)){
                valor_=String.valueOf(valor_);
            }
            
            String replace = (String) valor_;            
            String old="$P{"+key_+"}";
            sql=sql.replace(old, replace);
            subtitulo=subtitulo.replace(old, replace);
        }
        
        // Runs after the $P pass, so a $P value that itself contains $F{...} is also replaced
        // here.
        for (Object key_ : templateArgs.keySet()) {
            String replace =String.valueOf(templateArgs.get(key_));            
            String old="$F{"+key_+"}";
            sql=sql.replace(old, replace);
            subtitulo=subtitulo.replace(old, replace);
        }
        
        // The module, report file and name must be present and the SQL must be non-empty after
        // substitution.
        if(esquema==null || ireport==null || nombre==null || sql.equals("") ){
            System.err.println("Parametros incompletos Parametros:\nmodulo,reporte,nombre_reporte,sql, arg user..opcional");
            JOptionPane.showMessageDialog(this, "Hubo un problema mostrando el nuevo reporte...");
            return;
        }
        
        // Appending a yyMMddHHmmss stamp gives drill-downs opened in different seconds different
        // output names.
        String ireport_out=ireport+new SimpleDateFormat("yyMMddHHmmss").format(new Date());        
        // Current parameters come first, then sub-report values overwrite duplicate keys, and then
        // the substituted subtitle overrides both.
        HashMap newParametros = new HashMap(reporte.getParametros());
        newParametros.putAll(parametros);
        newParametros.put("subtitulo", subtitulo);
        
        // The new report is set to open in the viewer and as recursive, and gets the same
        // password, zoomData and version as the current one.
        Reporte newReporte=new Reporte(reporte.getConsultar(),reporte.getPath(),esquema,ireport,ireport_out,newParametros,reporte.getRep_folder(),false);  
        newReporte.setPass(reporte.getPass());
        newReporte.setZoomData(zoomData);
        newReporte.setVerVisor(true);
        newReporte.setRecusivo(true);
        newReporte.setVersion_wimax(reporte.getVersion_wimax());
        
        try {
            // {puerto_db} is resolved last, with the current connection's port.
            sql=sql.replace("{puerto_db}",reporte.getConsultar().getPort());           
            // A false result is shown to the user as a report that returned no data.
            if(!newReporte.createReport(sql)) {
                JOptionPane.showMessageDialog(this, "El documento solicitado no arroja datos...");   
            }            
        } catch (JRException | IOException ex) {
            // Errors are printed only in debug mode; otherwise the user sees nothing.
            if(reporte.getConsultar().isDebug()){                
                System.err.println("Error generando el nuevo informe :\n"+ireport+" "+ex.getMessage());
            }
        }   
    }

   /**
    * Builds the window on the event dispatch thread, so frame is assigned after this method
    * returns.
    */
   public void openReport(final String title, final int defaultCloseOperation, final MyJRViewer hyperLinkReport) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            frame = new JFrame(title);
            frame.setDefaultCloseOperation(defaultCloseOperation);
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(hyperLinkReport, BorderLayout.CENTER);
            frame.pack();            
            frame.setLocationRelativeTo( null );

            frame.setVisible(true);                    
            // The icon is loaded from /images/Wimax.png on the classpath.
            frame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/Wimax.png")));            
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            
            /**
             * forzar el foco sobre la ventana.
             */
            if(minimizado){
                // Pushes the window behind others so that opening it does not take the user's
                // focus.
                frame.toBack();                
            }else{
                frame.toFront();  
                frame.requestFocus();               
            }            
        }
      });
    }

    public void cerrarVentana(){
        // Needs the frame created by openReport's queued task.
        frame.dispose();
    }
}
