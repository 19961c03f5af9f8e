/*
 * Shows a borderless, always-on-top HTML notification in the bottom-right corner of the screen.
 * The constructor builds the components, places the window and styles the editor for the message
 * type. setText then fills in an icon, a heading and a body, and hilo starts a thread that
 * disposes the dialog after a delay. Escape hides it sooner, and links in the body open in the
 * system browser.
 */
package main;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class Dialogo extends JDialog {

    public Dialogo(Frame parent, boolean modal, int tipo) {
        super(parent, modal);

        initComponents();

        // Bottom-right placement: if pack gives 410x141 on a 1920x1080 screen with a 40-pixel
        // bottom inset, then x = 1920-410-20 = 1490 and y = 1080-40-141 = 899. This must run after
        // initComponents, because the size comes from pack.
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        Insets toolHeight = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        setLocation(scrSize.width - getWidth() - 20, (scrSize.height - toolHeight.bottom - getHeight()));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        propiedadesEditorPanel(tipo);
    }

    /**
     * Maps the type to a CSS color declaration for the heading; 1, -1 and -2 each get a color. Any
     * other value, such as the 0 default from Notify2, returns an empty string, so the h3 rule
     * only centers the text.
     */
    private String selColor(int tipo) {
        String color = "";
        switch (tipo) {
            case 1:
                color = "color: #2D7B1F;";
                break;
            case -1:
                color = "color: #ECA436;";
                break;
            case -2:
                color = "color: #DF2323;";
                break;
        }
        return color;
    }

    private void propiedadesEditorPanel(int tipo) {
        HTMLEditorKit kit = new HTMLEditorKit();
        editorPanel.setEditorKit(kit);

        StyleSheet styleSheet = kit.getStyleSheet();
        styleSheet.addRule("body {color:#000; font-family:times; margin: 4px; }");
        styleSheet.addRule("h3 {" + selColor(tipo) + " text-align: center}");
        styleSheet.addRule("p {color: #ff0000;}");
        styleSheet.addRule("pre {font : 10px monaco; color : black; background-color : #fafafa; }");

        // The document is created from the kit so that it renders with the rules added above.
        Document doc = kit.createDefaultDocument();
        editorPanel.setDocument(doc);
        // This listener receives hyperlink events because initComponents makes the pane
        // non-editable.
        editorPanel.addHyperlinkListener((HyperlinkEvent hle) -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    if (hle.getURL() != null) {
                        // URI and I/O failures are ignored, so a bad link does nothing.
                        desktop.browse(hle.getURL().toURI());
                    }
                } catch (URISyntaxException | IOException use) {
                }
            } else if (HyperlinkEvent.EventType.ENTERED.equals(hle.getEventType())) {
                if (hle.getURL() != null) {
                    // The tooltip is never reset, so it keeps the last link hovered.
                    editorPanel.setToolTipText(hle.getURL().toString());
                }
            }

        });
    }

    public void setText(String titulo, String texto) {
        String imgsrc = "";
        try {
            // Looks up the icon next to this class. If it is missing, getResource returns null and
            // toString throws, and the catch leaves imgsrc empty, so the first cell is blank.
            imgsrc = getClass().getResource("wimax36.png").toString();
            imgsrc = "<img src='" + imgsrc + "'> </img>";
        } catch (Exception e) {
        }
        // The title and text are inserted unescaped, so any HTML in them renders as markup.
        String htmlString = "<html> <body> \n"
                + "<table>\n"
                + "  <tr>\n"
                + "    <td>" + imgsrc + "</td>\n"
                + "    <td><h3>  " + titulo + "</h3></td>\n"
                + "  </tr>\n"
                + "</table>"
                + texto + "</body>";
        editorPanel.setText(htmlString);
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        editorPanel = new JEditorPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(null);
        setMinimumSize(null);
        // With no title bar, the dialog closes only through Escape or the timer.
        setUndecorated(true);

        jScrollPane1.setBorder(null);

        editorPanel.setEditable(false);
        editorPanel.setBorder(null);
        editorPanel.setContentType("text/html"); // NOI18N
        editorPanel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                editorPanelKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(editorPanel);

        editorPanel.getAccessibleContext().setAccessibleDescription("");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
        );

        // Sizes the dialog to the 410x141 scroll pane, the size the constructor uses for
        // placement.
        pack();
    }

    private void editorPanelKeyPressed(KeyEvent evt) {
        int keyCode = evt.getExtendedKeyCode();
        // Escape hides the dialog
        if (keyCode == KeyEvent.VK_ESCAPE) {
            // Only hides the dialog; for a modal dialog this still returns control to the caller
            // blocked in setVisible(true).
            this.setVisible(false);
        }
    }

    // Closes the dialog after the given number of seconds
    public void hilo(int segundos) {
        // Converts seconds to milliseconds; for example, 5 gives 5000.
        final long time = segundos * 1000;
        (new Thread() {
            @Override
            public void run() {
                try {
                    sleep(time);
                    // Disposing also ends the modal wait in the caller's setVisible(true).
                    dispose();
                } catch (InterruptedException ex) {
                    // An interrupt skips dispose, so the dialog stays open.
                    Logger.getLogger(Dialogo.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }).start();
    }

    private JEditorPane editorPanel;
    private JScrollPane jScrollPane1;
    // End of variables declaration

}
