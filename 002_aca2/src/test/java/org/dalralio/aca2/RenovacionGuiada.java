package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;

import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the program from Main in its own JVM and renews the card's certificate as a user would (PIN 1234, conditions
 * ticked, confirmation accepted). It prints the message of the dialog that ends the program or, given a piece of an
 * error message as argument, that error once on the screen; then it closes the program.
 */
public class RenovacionGuiada {

	public static void main(String[] args) throws Exception {
		try {
			Main.main(args);
			pulsar(boton(JButton.class, "Siguiente"));
			iniciarRenovacion("1234", true);
			JOptionPane confirmacion = buscar(JOptionPane.class, p -> true);
			pulsar(botonDe(confirmacion, "Aceptar"));
			if (args.length > 0) {
				System.out.println("error: " + texto(buscar(Component.class, c -> texto(c).contains(args[0]))).trim());
				pulsar(boton(JButton.class, "Cerrar"));
			} else {
				JOptionPane dialogo = buscar(JOptionPane.class, p -> p != confirmacion);
				System.out.println("dialogo: " + dialogo.getMessage());
				pulsar(botonDe(dialogo, "Aceptar"));
			}
			Thread.sleep(30000);
			System.out.println("the program did not end");
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		System.exit(1);
	}

	/** Chooses the card's certificate, types the PIN, ticks the conditions and starts the renewal. */
	static void iniciarRenovacion(String pin, boolean aceptarCondiciones) throws Exception {
		JComboBox<?> combo = buscar(JComboBox.class, c -> c.getItemCount() == 2 && CN.equals(c.getItemAt(1).toString()));
		enPantalla(() -> combo.setSelectedIndex(1));
		TextField campoPin = buscar(TextField.class, t -> true);
		JCheckBox condiciones = buscar(JCheckBox.class, c -> true);
		enPantalla(() -> {
			campoPin.setText(pin);
			condiciones.setSelected(aceptarCondiciones);
		});
		pulsar(boton(JButton.class, "Iniciar renovación"));
	}

	static JButton botonDe(JOptionPane dialogo, String texto) throws Exception {
		return buscar(JButton.class, b -> texto.equals(b.getText()) && SwingUtilities.isDescendingFrom(b, dialogo));
	}

	static String texto(Component c) {
		String texto = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof Label ? ((Label) c).getText() : null;
		return texto == null ? "" : texto;
	}
}
