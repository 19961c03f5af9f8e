/*
 * Tests for Dialogo, a notification window. They check that it sits at the bottom-right of the
 * screen, is undecorated and always on top, and shows its title in an h3 with an image. They also
 * cover the title colour for each type, closing after the seconds given to hilo, Escape hiding a
 * modal dialog, and a hovered link showing its URL as the tooltip. Each test reaches the editor
 * pane through panel and disposes the dialog when it ends.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DialogoTest {

    private static JEditorPane panel(Dialogo dialogo) {
        // Assumes the first content-pane component is a JScrollPane whose viewport holds a
        // JEditorPane; any other layout fails here with a ClassCastException.
        return (JEditorPane) ((JScrollPane) dialogo.getContentPane().getComponent(0)).getViewport().getView();
    }

    @Test
    void muestraTituloYMensajeAbajoALaDerecha() {
        Dialogo dialogo = new Dialogo(new JFrame(), false, 0);
        dialogo.setText("Aviso", "<p>Hay un mensaje</p>");
        Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
        Insets barra = Toolkit.getDefaultToolkit().getScreenInsets(dialogo.getGraphicsConfiguration());
        // The right edge must stop 20 pixels short of the screen's right edge, and the bottom edge
        // must rest on the bottom screen inset, such as a taskbar.
        assertEquals(pantalla.width - 20, dialogo.getX() + dialogo.getWidth());
        assertEquals(pantalla.height - barra.bottom, dialogo.getY() + dialogo.getHeight());
        assertTrue(dialogo.isUndecorated() && dialogo.isAlwaysOnTop());
        String html = panel(dialogo).getText();
        // The HTML is passed as the failure message so a mismatch shows the whole content.
        assertTrue(html.contains("wimax36.png") && html.contains("<h3>") && html.contains("Aviso") && html.contains("Hay un mensaje"), html);
        dialogo.dispose();
    }

    /**
     * Types 1, -1 and -2 each give a colour. Type 5 leaves the h3 rule with no colour attribute,
     * which the test compares as an empty string.
     */
    @ParameterizedTest
    @CsvSource({"1, #2D7B1F", "-1, #ECA436", "-2, #DF2323", "5, ''"})
    void colorDelTituloSegunTipo(int tipo, String color) {
        // Los HTMLEditorKit comparten la hoja de estilos: se quita la regla del dialogo anterior
        new HTMLEditorKit().getStyleSheet().removeStyle("h3");
        Dialogo dialogo = new Dialogo(new JFrame(), false, tipo);
        // Reads the colour from the style sheet of the pane's own document, not from the shared
        // kit sheet cleared above.
        Object valor = ((HTMLDocument) panel(dialogo).getDocument()).getStyleSheet().getRule("h3").getAttribute(CSS.Attribute.COLOR);
        assertEquals(color, valor == null ? "" : valor.toString());
        dialogo.dispose();
    }

    @Test
    void seCierraTrasLosSegundos() throws Exception {
        Dialogo dialogo = new Dialogo(new JFrame(), false, 1);
        // Asks for the dialog to close after one second. It must still be displayable at 0.5 s and
        // disposed by 2 s.
        dialogo.hilo(1);
        dialogo.setVisible(true);
        Thread.sleep(500);
        assertTrue(dialogo.isDisplayable());
        Thread.sleep(1500);
        assertFalse(dialogo.isDisplayable());
    }

    @Test
    @Timeout(30)
    void escapeOcultaElDialogoModal() throws Exception {
        Dialogo dialogo = new Dialogo(new JFrame(), true, 1);
        // A modal setVisible blocks until the dialog hides, so it runs on its own thread while
        // this thread sends the key.
        Thread mostrar = new Thread(() -> dialogo.setVisible(true));
        mostrar.start();
        // Robot keys go to the focused component, so Escape is sent only once the pane owns focus.
        while (!panel(dialogo).isFocusOwner()) {
            Thread.sleep(100);
        }
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_ESCAPE);
        robot.keyRelease(KeyEvent.VK_ESCAPE);
        mostrar.join(5000);
        // A live thread after the 5 s join means setVisible is still blocked, so the dialog never
        // hid.
        assertFalse(mostrar.isAlive());
        assertFalse(dialogo.isVisible());
        dialogo.dispose();
    }

    @Test
    void enlaceMuestraSuDireccion() throws Exception {
        Dialogo dialogo = new Dialogo(new JFrame(), false, 0);
        JEditorPane panel = panel(dialogo);
        // Fires the ENTERED event directly, so no real mouse movement is needed.
        panel.fireHyperlinkUpdate(new HyperlinkEvent(panel, HyperlinkEvent.EventType.ENTERED, new URL("http://localhost/ayuda")));
        assertEquals("http://localhost/ayuda", panel.getToolTipText());
        dialogo.dispose();
    }
}
