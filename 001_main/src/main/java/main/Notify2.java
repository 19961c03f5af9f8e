/*
 * Command-line entry point that reads a title, a message, a number of seconds and an optional
 * type, then shows one modal Dialogo.
 */
package main;

import java.awt.EventQueue;

import javax.swing.JFrame;

import utils.LookAndFeel;

public class Notify2 {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("Error en los parametros (titulo, mensaje, time [tipo_mensaje])");
            System.exit(-1);
        }
        final int time = Integer.parseInt(args[2]);
        final int tipo = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        final String titulo = args[0];
        final String detalle = args[1];
        LookAndFeel.setLook();

        // setVisible(true) blocks until the timer or Escape closes the dialog, so hilo runs first
        // and exit follows.
        EventQueue.invokeLater(() -> {
            Dialogo dialogo = new Dialogo(new JFrame(), true, tipo);
            dialogo.setText(titulo, detalle);
            dialogo.hilo(time);
            dialogo.setVisible(true);
            System.exit(0);
        });
    }

}
