package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;

import iaik.pkcs.pkcs11.Module;

import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;

/**
 * Runs the program from its start in its own JVM (its exits end that JVM) and does what a user would:
 * cancelar (language screen), cerrar (certificates screen), ventana (closing the window), version (new-version
 * dialog, Cerrar). At exit it prints whether the PKCS#11 module it loaded was finalised.
 */
public class ProgramaGuiado {

	public static void main(String[] args) throws Exception {
		AtomicReference<Module> modulo = new AtomicReference<Module>();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				if (modulo.get() != null) {
					modulo.get().getInfo();
					System.out.println("modulo finalizado: false");
				}
			} catch (Exception e) {
				System.out.println("modulo finalizado: " + e.toString().contains("CKR_CRYPTOKI_NOT_INITIALIZED"));
			}
		}));
		Main.main(args);
		if (args[0].equals("cancelar")) {
			pulsar(boton(JButton.class, "Cancelar"));
		} else if (args[0].equals("version")) {
			pulsar(boton(JButton.class, "Siguiente"));
			JOptionPane dialogo = buscar(JOptionPane.class, p -> true);
			System.out.println("dialogo: " + dialogo.getMessage());
			pulsar(buscar(JButton.class, b -> "Cerrar".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, dialogo)));
		} else {
			pulsar(boton(JButton.class, "Siguiente"));
			buscar(JComboBox.class, c -> c.getItemCount() == 2 && CN.equals(c.getItemAt(1).toString()));
			modulo.set(LibreriaPKCS11TO.getModulosCargados().get(0));
			if (args[0].equals("cerrar")) {
				pulsar(boton(JButton.class, "Cerrar"));
			} else {
				JFrame ventana = buscar(JFrame.class, f -> f.getTitle().startsWith("E-Renovación Online"));
				SwingUtilities.invokeLater(() -> ventana.dispatchEvent(new WindowEvent(ventana, WindowEvent.WINDOW_CLOSING)));
			}
		}
		Thread.sleep(30000);
		System.out.println("the program did not end");
	}
}
