package org.dalralio.aca2;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Arranque del programa de renovacion: crea la ventana y la pone en marcha en el hilo de Swing.
 */
public class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					new AppWindow().controller();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
