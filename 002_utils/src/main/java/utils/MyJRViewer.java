package utils;

import javax.swing.JLabel;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

public class MyJRViewer extends JRViewer {

    private static final long serialVersionUID = 1L;

    public MyJRViewer(JasperPrint jrPrint, String version_wimax) {
        super(jrPrint);
        // La version se muestra al final de la barra de herramientas del visor
        tlbToolBar.add(new JLabel("  " + version_wimax));
    }
}
