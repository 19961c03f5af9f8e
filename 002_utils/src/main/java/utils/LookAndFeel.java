/*
 * Picks a Swing look and feel from the os.name property (Windows, GTK+ on Linux, Metal otherwise)
 * and installs the first installed look and feel with that exact name.
 */
package utils;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LookAndFeel {
    
    public static void setLook()   
    {   
        String tema="Metal";
        if (System.getProperty("os.name").contains("Windows"))
            tema="Windows";
        else if (System.getProperty("os.name").contains("Linux"))
            tema="GTK+";
                        
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if (tema.equals(info.getName())) {
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                    // A failed install is only printed, so the application keeps its previous look
                    // and feel.
                    System.err.println("Error UI Managet:"+ex.getMessage());
                }
                break;
            }
        }
    }
    
}
