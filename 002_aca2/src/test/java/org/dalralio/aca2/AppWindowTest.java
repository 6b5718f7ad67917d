package org.dalralio.aca2;

import static org.dalralio.aca2.Pantalla.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Label;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.util.UtilEntorno;
import org.dalralio.aca2.util.UtilProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The program's window up to the certificates screen, with the renewal service stand-in and a SoftHSM2 token. */
class AppWindowTest {

	@BeforeEach
	void antes() throws Exception {
		// configuracion() with no pairs restores the unchanged stub document, undoing what an
		// earlier test changed.
		tarjeta();
		configuracion();
		Locale.setDefault(new Locale("es", "ES"));
	}

	@AfterEach
	void despues() throws Exception {
		// Windows are disposed before the service stops, so the next test's searches cannot match
		// anything left over.
		cerrarVentanas();
		pararServicio();
	}

	/** The certificates combo once it shows the given first item. */
	private static JComboBox<?> certificados(String primero) throws Exception {
		// Item 0 is a prompt or message, so the first item tells which state the screen is in.
		return buscar(JComboBox.class, c -> c.getItemCount() > 0 && primero.equals(c.getItemAt(0).toString()));
	}

	@Test
	void idiomaElegidoEnElComboYSiguiente() throws Exception {
		arrancarServicio();
		arrancar();
		// The language combo is the one with five items.
		JComboBox<?> idiomas = buscar(JComboBox.class, c -> c.getItemCount() == 5);
		assertEquals("Español", idiomas.getSelectedItem().toString());
		boton(JButton.class, "Cancelar");

		// Index 3 is Gallego. The label and combo are then searched for afresh instead of reusing
		// idiomas.
		enPantalla(() -> idiomas.setSelectedIndex(3));
		buscar(JLabel.class, l -> "Seleccione o idioma".equals(l.getText()));
		JComboBox<?> gallego = buscar(JComboBox.class, c -> c.getItemCount() == 5);
		assertEquals("Gallego", gallego.getSelectedItem().toString());

		pulsar(boton(JButton.class, "Seguinte"));
		buscar(JLabel.class, l -> "Descargando a configuración...".equals(l.getText()));
		certificados("Seleccione un certificado");
		buscar(Label.class, l -> "Certificado".equals(l.getText()));
		boton(JButton.class, "Pechar");
	}

	@Test
	void configuracionDescargadaYTarjetaLeida_trasReintentar() throws Exception {
		// The service is not started yet, so the configuration download fails and the error screen
		// offers Reintentar.
		arrancar();
		pulsar(boton(JButton.class, "Siguiente"));
		buscar(JLabel.class, l -> String.valueOf(l.getText()).contains("Error en el fichero de configuración"));
		JButton reintentar = boton(JButton.class, "Reintentar");

		// Starting the service before the retry makes the second download succeed.
		arrancarServicio();
		pulsar(reintentar);
		JComboBox<?> combo = certificados("Seleccione un certificado");
		assertEquals(CN, combo.getItemAt(1).toString());
		// The two items are the prompt plus the single certificate on the token.
		assertEquals(2, combo.getItemCount());
	}

	/** The service URLs when the properties file lacks "entorno" (and "ejecucionEclipse") or names another one. */
	@Test
	void sinEntornoOConOtroEntorno_lasUrlsDeProduccion() {
		// A missing entorno and "PRE" must both give the production URLs.
		for (String entorno : new String[] { null, "PRE" }) {
			UtilProperties propiedades = new UtilProperties(TrazasSingleton.getInstance()) {
				@Override
				public String getProperty(String clave) {
					// Only these two keys are overridden; every other key comes from the real
					// properties file.
					return clave.equals("entorno") ? entorno : clave.equals("ejecucionEclipse") ? null : super.getProperty(clave);
				}
			};
			UtilEntorno utilEntorno = new UtilEntorno(propiedades);
			assertEquals(propiedades.getProperty("url.descargar.configuracion.pro"), utilEntorno.getURLConfiguracion());
			assertEquals(propiedades.getProperty("endpoint.ws.renovar.pro"), utilEntorno.getURLEndPointDescarga());
		}
	}

	@Test
	void soloLosCertificadosEnSuVentanaDeRenovacion_actualizar() throws Exception {
		// The token's certificate is valid for 20 days. With diasRenovar at 10 it falls outside
		// the window and nothing is listed. Restoring 60 and pressing Actualizar, found by its
		// tooltip, lists it.
		configuracion("diasRenovar=\"60\"", "diasRenovar=\"10\"");
		arrancarServicio();
		arrancar();
		pulsar(boton(JButton.class, "Siguiente"));
		certificados("No hay certificados para renovar");

		configuracion();
		pulsar(buscar(JButton.class, b -> "Actualizar".equals(b.getToolTipText())));
		assertEquals(CN, certificados("Seleccione un certificado").getItemAt(1).toString());
	}
}
