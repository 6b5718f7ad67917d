/*
 * Drives a desktop tool that renews a certificate stored on a PKCS#11 card through a web service,
 * across three screens built in the frame winMain: language choice, configuration download with
 * card reading, and the certificate form. Screens replace each other by hiding the old panels and
 * adding new ones to the same BorderLayout regions. The configuration step runs from a one-shot
 * two-second Swing timer. Clicks arrive at actionPerformed, which signs the certificate serial on
 * the card, may check census data and calls renovar. Instance fields carry configuracion, the card
 * lists and the renewal data from step to step.
 */
package org.dalralio.aca2;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import org.dalralio.aca2.apprenovaciononline.erroresws.ErroresWsException;
import org.dalralio.aca2.apprenovaciononline.erroresws.TimeOutWsException;
import org.dalralio.aca2.apprenovaciononline.exceptions.ClavesDisasociadasException;
import org.dalralio.aca2.apprenovaciononline.exceptions.DescargaConfiguracionException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoAborrarNoExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoYaExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayCertficadoAImportar;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.RenovacionTarjeta;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;
import org.dalralio.aca2.pojos.CfgApp;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCenso;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Tarjeta;
import org.dalralio.aca2.pojos.Version;
import org.dalralio.aca2.tarjeta.util.Firma;
import org.dalralio.aca2.tarjeta.util.MetodosGenericos;
import org.dalralio.aca2.tarjeta.util.UtilsTarjeta;
import org.dalralio.aca2.util.ComboObject;
import org.dalralio.aca2.util.LoggerRenovacion;
import org.dalralio.aca2.util.Util;
import org.dalralio.aca2.util.UtilCertificados;
import org.dalralio.aca2.util.UtilConfiguracion;
import org.dalralio.aca2.util.UtilProperties;
import org.dalralio.aca2.wsclient.ClienteRenovacionOnline;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Screens are built in the separate frame winMain, not in this inherited frame. This object is
 * registered as listener on the screen buttons and on the certificate combo, so actionPerformed
 * receives those clicks and tells them apart by comparing the event source with the current button
 * and combo fields.
 */
public class AppWindow extends JFrame implements ActionListener {

	/**
	 * Logger para las trazas.
	 */
	private static final Logger logger = LoggerRenovacion.getLoggerRenovacion("apprenovaciononline");

	/**
	 * Tracer shared by the whole class. It is handed to the web-service client, the card
	 * utilities, UtilProperties and every localised text lookup. Static fields are set before
	 * instance fields, so it already exists when utilProperties is created.
	 */
	static TrazasSingleton trazas = TrazasSingleton.getInstance(System.getProperty("java.home"), "ACA2RENOVACIONONLINE",
			null, 0, 1);
	/**
	 * Nombre de la clase para las trazas.
	 */
	private static String nombreClase = AppWindow.class.getName();

	/**
	 * OID_SCD_COLEGIADO
	 */
	private static String OID_SCD_COLEGIADO = "1.3.6.1.4.1.16533.10.2.1";
	/**
	 * Tipo de renovacion simple.
	 */
	private static String RENOVACION_SIMPLE = "S";
	/**
	 * Tipo de renovacionCompleja.
	 */
	private static String RENOVACION_COMPLEJA = "C";

	/**
	 * MAX_CARACTERES_MOSTRAR
	 */
	private static int MAX_CARACTERES_MOSTRAR = 103;
	/**
	 * MAX_CARACTERES_MOSTRAR_MAC
	 */
	private static int MAX_CARACTERES_MOSTRAR_MAC = 104;
	/**
	 * MAX_CARACTERES_MOSTRAR_LINUX
	 */
	private static int MAX_CARACTERES_MOSTRAR_LINUX = 104;
	/**
	 * AJUSTE_WINDOWS
	 */
	private static int AJUSTE_WINDOWS = 0;

	/**
	 * VERSION_APP
	 */
	private static String VERSION_APP = "1.8";

	/**
	 * Holds the operating-system key chosen in the constructor. After the configuration download
	 * it also holds the driver library that UtilConfiguracion.getDll picks for that system, which
	 * cargarModules reads back in descargarConfiguracion and recargar.
	 */
	public CfgApp cfgApp = new CfgApp();

	/**
	 * sIdiomaSeleccionado
	 */
	public String sIdiomaSeleccionado = "";

	/**
	 * ENTORNO_DEMO
	 */
	private static String ENTORNO_DEMO = "demo";

	/**
	 * ENTORNO_INTEGRACION
	 */
	private static String ENTORNO_INTEGRACION = "integracion";

	/**
	 * Bold system font chosen in the constructor: Verdana 12 on Windows, Arial 10 elsewhere. It is
	 * applied to the configuration and certificate panels and to the form labels.
	 */
	Font fuenteSistema;

	/**
	 * Centre panel of the certificate screen, holding the form and the message strip.
	 * removePanelCertificados hides it when the refresh button is pressed.
	 */
	JPanel pCertificados;

	/**
	 * Footer of the certificate screen that wraps the button row.
	 */
	JPanel pPie;

	/**
	 * Row holding the renew button, added only while bTarjetaBloqueada is false, followed by the
	 * close button.
	 */
	JPanel buttonP;

	/**
	 * AWT GridBag form of the certificate screen. setNumeroIntentos finds the PIN label as its
	 * sixth child, so the order in which pantallaCertificado adds children must stay as it is.
	 */
	Panel pFormulario;

	/**
	 * Message strip of the certificate screen. Its first child must be the JLabel labelError,
	 * because showMsg, showErr and deleteMsg cast getComponent(0) to JLabel.
	 */
	Panel pMensajes;

	/**
	 * Repainted at once together with the form and the message strip before renewal starts. The
	 * work that follows keeps the event thread busy, so normal repaints would not run until it
	 * ends.
	 */
	Panel pBotonera;

	Panel fDescargarConfiguracion;

	/**
	 * Starts renewal. It stays disabled until a real certificate, not the prompt entry at index 0,
	 * is chosen in cmbCertificados.
	 */
	JButton renovarB;

	/**
	 * Closes the application from the certificate screen through Control.cerrarApp and
	 * System.exit.
	 */
	JButton cerrarB;

	/**
	 * Cancel button. It is first created on the language screen and created again by botonCancelar
	 * on the configuration screen. Either instance ends the process.
	 */
	JButton bCerrarConfiguracion;

	/**
	 * Retry button. It stays hidden until errorDescargaConfiguracion shows it. A click restores
	 * the waiting panel and schedules another download.
	 */
	JButton bReintentarConfiguracion;

	/**
	 * Next button on the language screen. Its click fixes sIdiomaSeleccionado and moves on to the
	 * configuration screen.
	 */
	JButton bSiguienteConfiguracion;

	/**
	 * Refresh icon on the certificate screen. It hides that screen and reruns the whole
	 * configuration and card-reading step.
	 */
	JButton bAtualizar;

	/**
	 * Entry 0 is a prompt with value 0, and entries 1..n carry certificate CNs with value i + 1
	 * for listaCertificados index i. With no certificates it holds a plain String message instead
	 * of ComboObjects.
	 */
	JComboBox cmbCertificados = new JComboBox<Object>();

	/**
	 * Language list whose entry values 0..4 map to Spanish, English, Catalan, Galician and Basque.
	 * The combo listener and the Next branch of actionPerformed both read the values in this
	 * order.
	 */
	JComboBox cmbIdiomas = new JComboBox<Object>();

	/**
	 * Masked PIN field, disabled until a certificate is picked. Its text is read again by renovar,
	 * recargar and the renewal methods, so it must keep the typed PIN from confirmation until
	 * renewal ends.
	 */
	TextField pinTarjeta;

	/**
	 * Long run of spaces used as label text so that a label requests a wide preferred size. It is
	 * also the idle text of labelError on the certificate screen.
	 */
	String espacios = "                                                                                                                                                                                                                                                                                    ";

	String sPrepararComboCertificados = "                                                                                                    ";

	/**
	 * Replaced in activePanelConfiguracion and added to pMensajeConfiguracion, then added again to
	 * pMensajes in pantallaCertificado. An AWT container removes a component from its old parent
	 * when it is added to a new one, so the label ends up only in pMensajes.
	 */
	JLabel labelError = new JLabel(espacios);

	/**
	 * Row 2 of pMensajeConfiguracion. It shows the download message, or the error text after
	 * errorDescargaConfiguracion.
	 */
	JLabel labelConfiguracion;

	/**
	 * Must be ticked before renewal. This single instance is added to every rebuilt certificate
	 * form, so its ticked state survives a refresh.
	 */
	JCheckBox checkCondiciones = new JCheckBox();
	/**
	 * Instancia al cliente de los servicios web.
	 */
	ClienteRenovacionOnline cliente;

	/**
	 * Instancia para obtener la información de la Tarjeta.
	 */
	UtilsTarjeta utils = new UtilsTarjeta();

	/**
	 * Not set to true anywhere in this class. While it is false, pantallaCertificado adds the
	 * renew button.
	 */
	boolean bTarjetaBloqueada = false;

	/**
	 * Certificates that UtilCertificados.validarCertificados accepted from the cards. Its order
	 * defines the combo values, so it is rebuilt together with the combo on every configuration
	 * pass.
	 */
	List<DatosCertificado> listaCertificados;

	/**
	 * Configuration screen (logo, message grid, buttons) placed in the centre of winMain. It is
	 * hidden once the cards have been read successfully.
	 */
	JPanel pDescargaConfiguracion;

	/**
	 * Four-row grid made of a blank label, the wait or error icon, the message label and
	 * labelError. updateDescargaConfiguracion, errorDescargaConfiguracion and showErr reach rows 1
	 * and 2 by index.
	 */
	JPanel pMensajeConfiguracion;

	/**
	 * Logo panel, created again by each screen. removePanelCertificados hides the certificate
	 * screen's copy.
	 */
	JPanel pLogoAca;

	JPanel pBanderas;

	JPanel pSeleccionIdiomaTextos;

	/**
	 * Centre panel of the language screen combining logo, prompt and combo.
	 * removePanelSeleccionIdioma hides it.
	 */
	JPanel pSeleccionIdiomasGeneral;

	/**
	 * Button row of the configuration screen. botonCancelar adds its button first and
	 * botonReintentar adds its button second, and errorDescargaConfiguracion relies on that order
	 * by taking child 1.
	 */
	JPanel pBotonConectar;

	JPanel pEspacioIdioma;

	/**
	 * South bar of the language screen, holding the version text, a spacer and the Next and Cancel
	 * buttons.
	 */
	JPanel pInformacion;

	/**
	 * iNumeroIntentosPin
	 */
	int iNumeroIntentosPin = 3;

	/**
	 * limitePin
	 */
	int limitePin = 100;

	/**
	 * dialog
	 */
	JDialog dialog;

	/**
	 * sMensajeDescargaConfiguracion
	 */
	String sMensajeDescargaConfiguracion = "";

	/**
	 * Per-card token data from getTokenTarjeta. actionPerformed reads the certificate count of the
	 * selected card at the same index it has in listTarjeta.
	 */
	List<Tarjeta> listDatosTarjeta;

	/**
	 * Card holding the selected certificate. actionPerformed sets it by matching the slot id, and
	 * recargar replaces it after a reload. obtenerFirmaDatos signs with its first token.
	 */
	TarjetaTO tarjeta;

	/**
	 * Cards found by obtenerTarjeta. descargarConfiguracion and recargar rebuild this list.
	 */
	List<TarjetaTO> listTarjeta;

	/**
	 * Local property lookup for fixed texts, language codes, the endpoint and the fallback
	 * conditions URL.
	 */
	UtilProperties utilProperties = new UtilProperties(trazas);

	/**
	 * Remote configuration downloaded in descargarConfiguracion. Texts, parameters, versions,
	 * drivers and policies are read from it afterwards, so every step after the configuration
	 * screen needs that download to have succeeded.
	 */
	Configuracion configuracion;

	/**
	 * Visible frame. Each screen adds its panels to the north, centre and south regions of its
	 * content pane.
	 */
	JFrame winMain;

	// Datos de la renovacion obtenidos
	String sBase64;

	String[] firmaDatosarr;

	/**
	 * Signature over the certificate serial, made on the card by obtenerFirmaDatos. It is sent
	 * with the census query and with every renewal and finalisation call.
	 */
	String firmaDatos;

	/**
	 * Serial of the chosen certificate. It is signed, shown in the confirmation text and passed to
	 * RenovacionTarjeta.
	 */
	String numSerie;

	/**
	 * S or C, taken from the certificate data. renovar uses it to choose between renewing with the
	 * existing keys and generating new ones.
	 */
	String tipoRenovacion;

	/**
	 * Policy OID of the chosen certificate. It is compared with OID_SCD_COLEGIADO for the census
	 * check and passed to Util.getNewSubject.
	 */
	String oidPolitica;

	/**
	 * Subject of the chosen certificate. For renewal with new keys, Util.getNewSubject derives the
	 * subject of the new request from it, the policy OID and the configured policies.
	 */
	String subject;

	/**
	 * Passed together with the new subject to generarPKCS10 when renewing with new keys.
	 */
	String san;

	/**
	 * config_caracteres
	 */
	int config_caracteres;

	/**
	 * taskPerformer
	 */
	ActionListener taskPerformer = new ActionListener() {
		// Swing timers fire on the event dispatch thread, so the download and card reading started
		// here block the window until they finish.
		public void actionPerformed(ActionEvent evt) {
			try {
				descargarConfiguracion();
			} catch (IOException e) {
				// All other exceptions are caught inside the download, so the only IOException
				// that reaches here comes from errorDescargaConfiguracion reading its icon. It is
				// logged and the screen is left as it is.
				logger.error("actionPerformed - [IOException] Se ha producido un error " + e.getMessage());
			}
		}
	};

	/**
	 * Constructor of the class
	 */
	public AppWindow() {

		// winMain, not this frame, is the visible window. descargarConfiguracion replaces its
		// generic title once the server version is known.
		winMain = new JFrame("E-Renovación Online");
		winMain.setVisible(false);
		winMain.setBackground(new java.awt.Color(255, 255, 255));
		// The close box does nothing by itself. The listener below routes it to onExit, so
		// Control.cerrarApp runs before System.exit.
		winMain.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		winMain.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				onExit();
			}
		});
		// Fixed 700 x 500 size, centred on screen and not resizable.
		winMain.setSize(700, 500);
		winMain.setLocationRelativeTo(null);
		winMain.setResizable(false);
		// The frame is shown empty here. controller later adds the language screen and calls
		// setVisible again.
		winMain.setVisible(true);

		// os.name selects the font, the operating-system key and the message width used by showMsg
		// and showErr: Windows gets 103 characters, Mac and any other system 104.
		String osname = System.getProperty("os.name", "");
		if (osname.startsWith("Windows")) {
			fuenteSistema = new Font("Verdana", Font.BOLD, 12);
			cfgApp.setSo(utilProperties.getProperty("so.windows"));
			config_caracteres = MAX_CARACTERES_MOSTRAR;
		} else {
			fuenteSistema = new Font("Arial", Font.BOLD, 10);
			if (osname.startsWith("Mac")) {
				cfgApp.setSo(utilProperties.getProperty("so.mac"));
				config_caracteres = MAX_CARACTERES_MOSTRAR_MAC;
			} else {
				cfgApp.setSo(utilProperties.getProperty("so.linux"));
				config_caracteres = MAX_CARACTERES_MOSTRAR_LINUX;
			}
		}
		// These JSSE trust store properties are set before any SSL context is created. Later
		// connections that use the default context then read their trust anchors from
		// acacacerts.jks, resolved against the working directory.
		System.setProperty("javax.net.ssl.trustStore", "acacacerts.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	// *** End of constructor ********************************************

	public void onExit() {
		// Used by the window-close listener and when the renewal service is flagged inactive.
		// Control.cerrarApp runs before the JVM stops.
		System.err.println("Exit");
		Control control = new Control();
		control.cerrarApp();
		System.exit(0);
	} // *** End of method exit

	/**
	 * Method init
	 * 
	 */
	public void controller() throws IOException {
		// Also called by the language combo listener, which rebuilds the language screen with the
		// newly set default locale.
		seleccionIdioma();
	}

	/**
	 * Builds the first screen from the JVM default locale. es_ES, en_EN, ca_ES, gl_ES and eu_ES
	 * each get their own prompt, button texts and preselected combo entry, and any other locale
	 * gets the Spanish texts. The space string ajuste is shortened once per language and once per
	 * environment, then used as a spacer label between the version text and the buttons.
	 */
	public void seleccionIdioma() throws IOException {
		Locale idioma = Locale.getDefault();

		ImageIcon imagenLogo = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/logo_aca.jpg")));
		ImageIcon iconoEscalaLogo = new ImageIcon(imagenLogo.getImage().getScaledInstance(290, 136, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelLogo = new JLabel(iconoEscalaLogo);
		lLabelLogo.updateUI();

		String sMensaje = "";
		String botonSig = "";
		String botonCan = "";
		String ajuste = "                                                                                                                                                                                                                  ";

		String version = "";

		String idioStr = idioma.toString();

		// Index preselected in the combo: es 0, en 1, ca 2, gl 3, eu 4, matching the order of
		// names in sMensaje.
		int idiomaSel = 0;
		JLabel labelIdioma;
		if (idioStr.equals("es_ES")) {
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.espanol"));
			sMensaje = "Español--Inglés--Catalán--Gallego--Euskera";
			botonSig = "Siguiente";
			botonCan = "Cancelar";
			version = "Versión";
			idiomaSel = 0;
			// Each language trims the spacer differently: one leading character plus 17, 5 or 22
			// trailing ones.
			ajuste = ajuste.substring(1, ajuste.length() - 17);
		} else if (idioStr.equals("en_EN")) {
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.ingles"));
			sMensaje = "Spanish--English--Catalan--Galician--Euskera";
			botonSig = "Next";
			botonCan = "Cancel";
			version = "Version";
			idiomaSel = 1;
			ajuste = ajuste.substring(1, ajuste.length() - 5);
		} else if (idioStr.equals("ca_ES")) {
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.catalan"));
			sMensaje = "Espanyol--Anglès--Català--Gallego--Euskera";
			botonSig = "Següent";
			botonCan = "Cancel";
			version = "Versió";
			idiomaSel = 2;
			ajuste = ajuste.substring(1, ajuste.length() - 5);
		} else if (idioStr.equals("gl_ES")) {
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.gallego"));
			sMensaje = "Español--Inglés--Catalán--Gallego--Euskera";
			botonSig = "Seguinte";
			botonCan = "Cancelar";
			version = "Versión";
			idiomaSel = 3;
			ajuste = ajuste.substring(1, ajuste.length() - 17);
		} else if (idioStr.equals("eu_ES")) {
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.vasco"));
			sMensaje = "Gaztelera--Ingelesa--Catalan--Gallego--Euskera";
			botonSig = "Hurrengo";
			botonCan = "Bertan behera";
			version = "Bertsio";
			idiomaSel = 4;
			ajuste = ajuste.substring(1, ajuste.length() - 22);
		} else {
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.espanol"));
			sMensaje = "Español--Inglés--Catalán--Gallego--Euskera";
			botonSig = "Siguiente";
			botonCan = "Cancelar";
			version = "Versión";
			idiomaSel = 0;
			ajuste = ajuste.substring(1, ajuste.length() - 5);
		}

		pLogoAca = new JPanel();
		JLabel lLabelTransparente = new JLabel(
				"                                                           ");
		// pLogoAca keeps the FlowLayout that JPanel uses by default, which ignores the
		// BorderLayout constraints. Components are placed in add order and wrap by width, so the
		// wide blank labels take the place of the north and south slots.
		pLogoAca.add(lLabelTransparente, BorderLayout.NORTH);
		pLogoAca.add(lLabelLogo, BorderLayout.CENTER);
		lLabelTransparente = new JLabel("                                                                  ");
		pLogoAca.add(lLabelTransparente, BorderLayout.SOUTH);

		pSeleccionIdiomaTextos = new JPanel();
		lLabelTransparente = new JLabel("                                                                                          ");
		pSeleccionIdiomaTextos.add(lLabelTransparente, BorderLayout.NORTH);
		pSeleccionIdiomaTextos.add(labelIdioma, BorderLayout.CENTER);
		lLabelTransparente = new JLabel("                                                                                          ");
		pSeleccionIdiomaTextos.add(lLabelTransparente, BorderLayout.SOUTH);

		pBanderas = new JPanel();
		cmbIdiomas = new JComboBox<Object>();
		cmbIdiomas.setForeground(new Color(0, 0, 0));
		cmbIdiomas.setPreferredSize(new Dimension(200, 30));

		// Every branch above sets sMensaje to a non-empty value. Splitting on -- yields five
		// entries with values 0 to 4.
		if (!sMensaje.equals("")) {
			String[] aIdiomas = sMensaje.split("--");
			for (int i = 0; i < aIdiomas.length; i++) {
				cmbIdiomas.addItem(new ComboObject(i, aIdiomas[i]));
				cmbIdiomas.repaint();
			}
			// Se seleciona el idioma del sistema
			if (aIdiomas.length > idiomaSel) {
				// Selection happens before cbActionListener is attached, so neither addItem nor
				// setSelectedIndex triggers the listener while the combo is being filled.
				cmbIdiomas.setSelectedIndex(idiomaSel);
			}
		}

		// Picking another language switches the JVM default locale and rebuilds the whole screen
		// through controller. removePanelSeleccionIdioma hides the old panels first, because the
		// new ones go into the same regions of winMain. Each rebuild creates a new combo with a
		// new listener.
		ActionListener cbActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ComboObject idiomaElegido = (ComboObject) cmbIdiomas.getSelectedItem();
				// Value 0..4 follows the combo order. The English choice sets en_EN, the string
				// that seleccionIdioma tests for English.
				switch (idiomaElegido.getValue()) {
				case 0:
					Locale.setDefault(new Locale("es", "ES"));
					break;
				case 1:
					Locale.setDefault(new Locale("en", "EN"));
					break;
				case 2:
					Locale.setDefault(new Locale("ca", "ES"));
					break;
				case 3:
					Locale.setDefault(new Locale("gl", "ES"));
					break;
				case 4:
					Locale.setDefault(new Locale("eu", "ES"));
					break;
				default:
					break;
				}
				try {
					removePanelSeleccionIdioma();
					controller();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		};
		cmbIdiomas.addActionListener(cbActionListener);

		/*** traductor ***/

		GridBagConstraints config2 = new GridBagConstraints();
		// These GridBag constraints do not position the combo, because pBanderas also keeps the
		// default FlowLayout, which ignores them.
		config2.gridx = 1;
		config2.gridy = 0;
		config2.weightx = 1;
		config2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		pBanderas.add(cmbIdiomas, config2);

		pSeleccionIdiomasGeneral = new JPanel();
		pSeleccionIdiomasGeneral.setSize(new Dimension(500, 400));
		pSeleccionIdiomasGeneral.add(pLogoAca, BorderLayout.NORTH);
		pSeleccionIdiomasGeneral.add(pSeleccionIdiomaTextos, BorderLayout.CENTER);
		pSeleccionIdiomasGeneral.add(pBanderas, BorderLayout.SOUTH);
		pSeleccionIdiomasGeneral.updateUI();

		// Espacio que da centrado los datos
		pEspacioIdioma = new JPanel();
		lLabelTransparente = new JLabel(espacios);
		pEspacioIdioma.add(lLabelTransparente, BorderLayout.NORTH);

		/*** botones ***/

		pInformacion = new JPanel();

		JLabel lLabelInformacion;
		// The renewal endpoint property marks the environment. A URL containing demo or
		// integracion adds that word to the version text and trims the spacer more: 120 or 130
		// characters instead of 110 in the branches that run. AJUSTE_WINDOWS is 0, so the second
		// branch of each pair is the one used.
		String entorno = utilProperties.getProperty("endpoint.ws.renovar");
		if (entorno.contains(ENTORNO_DEMO)) {
			lLabelInformacion = new JLabel(version + ": " + VERSION_APP + " (" + ENTORNO_DEMO + ")");
			if (AJUSTE_WINDOWS == 1) {
				ajuste = ajuste.substring(1, ajuste.length() - 80);
			} else {
				ajuste = ajuste.substring(1, ajuste.length() - 120);
			}

		} else if (entorno.contains(ENTORNO_INTEGRACION)) {
			lLabelInformacion = new JLabel(version + ": " + VERSION_APP + " (" + ENTORNO_INTEGRACION + ")");
			if (AJUSTE_WINDOWS == 1) {
				ajuste = ajuste.substring(1, ajuste.length() - 90);
			} else {
				ajuste = ajuste.substring(1, ajuste.length() - 130);
			}
		} else {
			lLabelInformacion = new JLabel(version + ": " + VERSION_APP);
			if (AJUSTE_WINDOWS == 1) {
				ajuste = ajuste.substring(1, ajuste.length() - 70);
			} else {
				ajuste = ajuste.substring(1, ajuste.length() - 110);
			}
		}

		JPanel pIn = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pIn.add(lLabelInformacion);
		pInformacion.add(pIn);

		JPanel espacioPan = new JPanel();
		lLabelTransparente = new JLabel(ajuste);
		espacioPan.add(lLabelTransparente);
		pInformacion.add(espacioPan);

		JPanel pIn2 = new JPanel();
		// Both buttons report to actionPerformed: Next stores the chosen language and opens the
		// configuration screen, and Cancel ends the process.
		bSiguienteConfiguracion = new JButton(botonSig);
		bSiguienteConfiguracion.addActionListener(this);

		pIn2.add(bSiguienteConfiguracion);

		bCerrarConfiguracion = new JButton(botonCan);
		bCerrarConfiguracion.addActionListener(this);
		pIn2.add(bCerrarConfiguracion);

		pInformacion.add(pIn2);

		// Later screens hide these panels and add their own to the same three regions.
		winMain.add(pEspacioIdioma, BorderLayout.NORTH);
		winMain.add(pSeleccionIdiomasGeneral, BorderLayout.CENTER);
		winMain.add(pInformacion, BorderLayout.SOUTH);

		winMain.setVisible(true);

	}

	/**
	 * Dispatches clicks by their source. For renewal it validates the PIN and the conditions,
	 * copies the chosen certificate into the shared fields and finds its card by slot. It then
	 * asks for confirmation, checks that the service is active and that the card has room, signs
	 * the serial, optionally checks the census and calls renovar. Everything runs on the event
	 * thread, so the explicit paintAll calls push messages out before the long steps start.
	 */
	public void actionPerformed(ActionEvent e) {
		String sMensaje = "";
		boolean datosCoincidenCenso = true;
		String idSlot = "";
		String numDocumento = "";
		String codigoColegio = "";
		String cn = "";
		String ou = "";
		String dn = "";

		if (e.getSource() == renovarB) {
			// Resets the message strip to a single space before the new attempt is validated.
			deleteMsg(pMensajes);

			/**
			 * Validación del pin
			 */
			if (pinTarjeta.getText().equals("")) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.debe.introducir.pin.tarjeta",
						sIdiomaSeleccionado, configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
			} else if (!checkCondiciones.isSelected()) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.seleccinar.condicion.uso", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
			} else {
				// Five zero entries are prepared up front and each card in the loop appends one
				// more, so the list is always longer than listTarjeta. Only the entry at the
				// selected card's index receives its certificate count.
				List<Integer> listNumTarjetasPorSlot = new ArrayList<Integer>();
				listNumTarjetasPorSlot.add(new Integer(0));
				listNumTarjetasPorSlot.add(new Integer(0));
				listNumTarjetasPorSlot.add(new Integer(0));
				listNumTarjetasPorSlot.add(new Integer(0));
				listNumTarjetasPorSlot.add(new Integer(0));

				/*** Obtengo el certificado ***/
				if (listaCertificados != null) {
					// Combo value i + 1 belongs to listaCertificados index i, so subtracting 1
					// maps it back: the second certificate has value 2 and reads index 1. The CN
					// comparison checks that the entry still names that certificate before the
					// shared fields are overwritten; otherwise they keep their earlier values.
					ComboObject item = (ComboObject) cmbCertificados.getSelectedItem();
					int value = item.getValue() - 1;
					DatosCertificado datosCertificado = listaCertificados.get(value);
					if (datosCertificado != null && cmbCertificados.getSelectedItem().toString().equals(datosCertificado.getCn())) {
						sBase64 = datosCertificado.getBase64();
						tipoRenovacion = datosCertificado.getTipoRenovacion();
						numSerie = datosCertificado.getNumSerie();
						idSlot = datosCertificado.getIdSlot();
						san = datosCertificado.getSan();
						subject = datosCertificado.getSubject();
						oidPolitica = datosCertificado.getPolitica();
						numDocumento = datosCertificado.getNumDocumento();
						codigoColegio = datosCertificado.getColegio();
						cn = datosCertificado.getCn();
						ou = datosCertificado.getOu();
						dn = datosCertificado.getCert().getSubjectDN().toString();
						
					}
				}

				TarjetaTO auxTarjeta;
				// Cards are matched by slot id, and the match stores the size of the certificate
				// list at the same index of listDatosTarjeta. For example, a certificate on the
				// card at index 1 that holds three certificates sets entry 1 to 3.
				for (Iterator<TarjetaTO> it = listTarjeta.iterator(); it.hasNext();) {
					auxTarjeta = it.next();
					listNumTarjetasPorSlot.add(new Integer(0));
					if (auxTarjeta.getIdSlot().equals(idSlot)) {
						tarjeta = auxTarjeta;
						listNumTarjetasPorSlot.set(listTarjeta.indexOf(tarjeta), listDatosTarjeta.get(listTarjeta.indexOf(tarjeta)).getDatosCertificado().size());
					}
				}

				String msgCofmRenovacion = "";
				String textoMsg = UtilConfiguracion.getTexto("aca.erenovacion.mensaje.renovacion.certificado",
						sIdiomaSeleccionado, configuracion.getTextos(), trazas);
				// The localised text marks line breaks with <br>. They become newlines for the
				// dialog before the <DN> and <numserie> placeholders are replaced.
				String[] parts = textoMsg.split("<br>");

				for (int i = 0; i < parts.length; i++) {
					msgCofmRenovacion = msgCofmRenovacion + parts[i] + "\n";
				}
				// The subject DN is split at every comma onto its own line. For example, CN=A,OU=B
				// gives a newline, five spaces and CN=A, then a newline, four spaces and OU=B,
				// then a newline and four spaces.
				parts = dn.split(",");
				String dn_str = "\n     ";
				for (int i = 0; i < parts.length; i++) {
					dn_str = dn_str + parts[i] + "\n    ";
				}
				msgCofmRenovacion = msgCofmRenovacion.replace("<DN>", dn_str);
				msgCofmRenovacion = msgCofmRenovacion.replace("<numserie>", numSerie);

				String aceptar = UtilConfiguracion.getTexto("aca.erenovacion.boton.aceptar", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				String cancelar = UtilConfiguracion.getTexto("aca.erenovacion.boton.cancelar", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);

				// The accept text is option 0, so YES_OPTION (0) means the first button. Closing
				// the dialog returns -1 and, like the cancel button, ends in the cancel branch.
				int seleccion = JOptionPane.showOptionDialog(null, msgCofmRenovacion, "Renovación Certificado",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { aceptar, cancelar }, aceptar);

				if (JOptionPane.YES_OPTION == seleccion) {
					// Si la opción es Aceptar
					String activoWS = UtilConfiguracion.getParametro(configuracion.getParametros(), "ACTIVO_WS_RENOVACION");
					// ACTIVO_WS_RENOVACION must be exactly SI. Any other value shows the
					// maintenance message and ends the process through onExit.
					if (!activoWS.equals("SI")) {
						sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.ws.mantenimiento", sIdiomaSeleccionado,
								configuracion.getTextos(), trazas);

						JOptionPane.showMessageDialog(null, sMensaje, "Renovación Certificado", JOptionPane.ERROR_MESSAGE);
						onExit();
					} else {
						sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.iniciando.renovacion", sIdiomaSeleccionado,
								configuracion.getTextos(), trazas);

						showMsg(pMensajes, " " + sMensaje + " ");
						// paintAll repaints the three panels immediately, because this handler
						// holds the event thread until renewal returns.
						pFormulario.paintAll(pFormulario.getGraphics());
						pMensajes.paintAll(pMensajes.getGraphics());
						pBotonera.paintAll(pBotonera.getGraphics());
						// Validación del tipo de certificado a renovar.
						int indiceTarjeta = listTarjeta.indexOf(tarjeta);

						// Renewal with new keys is refused when the selected card already holds
						// three or more certificates; renewal with existing keys has no such limit
						// here. For example, a count of 3 with type C shows the
						// maximum-certificates message and returns.
						if (listNumTarjetasPorSlot.get(indiceTarjeta) >= 3 && tipoRenovacion.equals(RENOVACION_COMPLEJA)) {
							sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.numero.maximo.certificados",
									sIdiomaSeleccionado, configuracion.getTextos(), trazas);
							showErr(pMensajes, " " + sMensaje + " ");
							return;
						} else {
							try {
								// The serial is signed before any network call, so a wrong or
								// locked PIN is reported first.
								firmaDatos = obtenerFirmaDatos(sBase64, numSerie, pinTarjeta.getText());

								// The census is queried only for certificates whose policy equals
								// OID_SCD_COLEGIADO and when CONSULTA_CENSO is SI in any letter
								// case. Any failure of the query sets datosCoincidenCenso to
								// false, which blocks renewal.
								String consultaCenso = UtilConfiguracion.getParametro(configuracion.getParametros(), "CONSULTA_CENSO");

								// Si es un colegiado consultar primero con el CENSO.
								if (oidPolitica.equals(OID_SCD_COLEGIADO) && consultaCenso.toUpperCase().equals("SI")) {
									logger.debug("COLEGIADO");
									// LLAMAR AL CENSO
									try {
										// A web-service error looks up the text whose key is the
										// exception message, and any other exception uses generic
										// message 18. In both cases the mismatch text shown next
										// is written to the same label.
										datosCoincidenCenso = llamarCenso(numDocumento, codigoColegio, cn, ou, sBase64, firmaDatos);
									} catch (ErroresWsException e1) {
										// Tratar los posibles errores.
										logger.debug("ErroresWsException " + e1.getMessage());
										sMensaje = UtilConfiguracion.getTexto(e1.getMessage(), sIdiomaSeleccionado,
												configuracion.getTextos(), trazas);
										showErr(pMensajes, " " + sMensaje + " ");
										datosCoincidenCenso = false;
									} catch (Exception e1) {
										logger.debug("Exception " + e1.getMessage());
										sMensaje = UtilConfiguracion.getTexto("error.ws.mensaje.generico18", sIdiomaSeleccionado,
												configuracion.getTextos(), trazas);
										showErr(pMensajes, " " + sMensaje + " ");
										datosCoincidenCenso = false;
									}
								} else {
									logger.debug("noo COLEGIADO");
								}

								if (datosCoincidenCenso == true) {
									sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.proceso.largo", sIdiomaSeleccionado,
											configuracion.getTextos(), trazas);
									showMsg(pMensajes, " " + sMensaje + " ");
									// renovar pauses three seconds, then runs the chosen renewal.
									// On success it ends the process; on failure it returns with
									// an error shown.
									renovar();
								} else {
									// No coinciden los datos del certificado con el CENSO.
									sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.datos.no.coinciden", sIdiomaSeleccionado,
											configuracion.getTextos(), trazas);
									showErr(pMensajes, " " + sMensaje + " ");
								}
							} catch (PinIncorrectException e2) {
								// El pin es incorrecto
								iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
								// A wrong PIN makes the code read the remaining tries from the
								// card and show them next to the PIN label.
								setNumeroIntentos(iNumeroIntentosPin);
							} catch (PinBloqueadoException e2) {
								logger.error("Error PinBloqueadoException " + e2.getMessage());
								String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada",
										sIdiomaSeleccionado, configuracion.getTextos(), trazas);
								showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
							} catch (ErrorAlFirmarException e2) {
								logger.error("Error ErrorAlFirmarException " + e2.getMessage());
								String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("error.ws.mensaje.generico5",
										sIdiomaSeleccionado, configuracion.getTextos(), trazas);
								showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
							}
						}
					}
				} else {
					// Parar el proceso.
					String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.mensaje.cancela.renovacion",
							sIdiomaSeleccionado, configuracion.getTextos(), trazas);
					showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
				}
			}

		} else if (e.getSource() == cerrarB) {
			// Both close buttons end the process like onExit, without its stderr line.
			Control control = new Control();
			control.cerrarApp();
			System.exit(0);
		} else if (e.getSource() == bCerrarConfiguracion) {
			Control control = new Control();
			control.cerrarApp();
			System.exit(0);
		} else if (e.getSource() == bReintentarConfiguracion) {
			try {
				// Retry restores the waiting icon and message, then downloads again after two
				// seconds through the same timer callback as the first attempt.
				updateDescargaConfiguracion();
			} catch (IOException e1) {
				logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
			}
			Timer timer = new Timer(2000, taskPerformer);
			timer.setRepeats(false);
			timer.start();
		} else if (e.getSource() == cmbCertificados) {
			// Index 0 is the prompt or the no-certificates message, so the PIN field and the renew
			// button stay disabled until a real certificate is chosen.
			if (cmbCertificados.getSelectedIndex() != 0) {
				pinTarjeta.setEnabled(true);
				renovarB.setEnabled(true);
			} else {
				pinTarjeta.setEnabled(false);
				renovarB.setEnabled(false);
			}
			labelError.updateUI();
			cmbCertificados.updateUI();
		} else if (e.getSource() == bAtualizar) {
			// Refresh hides the certificate screen and builds the configuration screen again,
			// which downloads the configuration and rereads the cards after two seconds.
			removePanelCertificados();
			try {
				activePanelConfiguracion();
			} catch (IOException e1) {
				logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
			}
		} else if (e.getSource() == bSiguienteConfiguracion) {
			Object item = cmbIdiomas.getSelectedItem();
			// Combo value 0..4 picks the matching language code from the properties, and any other
			// value falls back to Spanish. Later screens choose their texts by comparing this code
			// with the same property keys.
			int value = ((ComboObject) item).getValue();
			if (value == 0) {
				sIdiomaSeleccionado = utilProperties.getProperty("idioma.espanol");
			} else if (value == 1) {
				sIdiomaSeleccionado = utilProperties.getProperty("idioma.ingles");
			} else if (value == 2) {
				sIdiomaSeleccionado = utilProperties.getProperty("idioma.catalan");
			} else if (value == 3) {
				sIdiomaSeleccionado = utilProperties.getProperty("idioma.gallego");
			} else if (value == 4) {
				sIdiomaSeleccionado = utilProperties.getProperty("idioma.euskera");
			} else {
				// Cualquier otro caso se lanza en idioma por defecto.
				sIdiomaSeleccionado = utilProperties.getProperty("idioma.espanol");
			}

			// The language screen is hidden before the configuration screen is added to the same
			// regions of the frame.
			removePanelSeleccionIdioma();
			try {
				activePanelConfiguracion();
			} catch (IOException e1) {
				logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
			}
		}
	} // *** End of method actionPerformed
		// ------------------------------------------------------------------------

	private String obtenerFirmaDatos(String sBase64, String numSerieFirma, String pinTarjetaStr) throws PinIncorrectException,
			PinBloqueadoException, ErrorAlFirmarException {
		// Signs the certificate serial on the card and returns the text produced by
		// Firma.firmaTextoXades. A serial of odd length gets a leading zero, so ABC becomes 0ABC.
		logger.debug("Inicio Firma TEXTO: " + numSerieFirma);
		String numSerieCert = numSerieFirma;
		String firma;
		// Si el nº serie tiene longitud impar hay que poner un 0 delante
		if (numSerieFirma.length() % 2 != 0) {
			numSerieCert = "0" + numSerieFirma;
		}

		Session session = null;
		// Only the first token of the card is used for the session.
		Token token = (Token) tarjeta.getListaToken().get(0);

		// Abrir sesión o obtener la sesión
		if (pinTarjetaStr.equals("")) {
			// An empty PIN opens the session through the overload that takes no PIN.
			session = MetodosGenericos.openAuthorizedSession(token, true, trazas);
		} else {
			try {
				session = MetodosGenericos.openAuthorizedSession(token, true, pinTarjetaStr.trim(), trazas);
			} catch (PinBloqueadoException ee) {
				throw ee;
			} catch (Exception ee) {
				trazas.trazaError(nombreClase, "firmaFicheroByteArray. El error es: " + ee.toString());
				// A locked PIN is rethrown as it is. Any other failure is judged by its text:
				// CKR_USER_ALREADY_LOGGED_IN reopens the session without the PIN, and anything
				// else becomes PinIncorrectException.
				if (ee.toString().indexOf("CKR_USER_ALREADY_LOGGED_IN") >= 0) {
					// Si ya estamos logados es entonces cuando tenemos la
					// sesion como antes
					session = MetodosGenericos.openAuthorizedSession(token, true, trazas);
				} else {
					throw new PinIncorrectException();
				}
			}
		}

		// The session is closed after signing whether signing succeeds or throws
		// ErrorAlFirmarException. A failure to close is only printed and does not change the
		// result.
		try {
			firma = Firma.firmaTextoXades(numSerieCert, session);
			try {
				session.closeSession();
			} catch (TokenException e) {
				e.printStackTrace();
			}
		} catch (ErrorAlFirmarException e) {
			try {
				session.closeSession();
			} catch (TokenException e1) {
				e1.printStackTrace();
			}
			throw e;
		}
		return firma;
	}

	/**
	 * Queries the census service for the holder and compares the answer with the certificate. It
	 * returns true when the service returns no data, or when both the name and the membership
	 * number match, and false when either differs. Exceptions from the client propagate to
	 * actionPerformed.
	 */
	private boolean llamarCenso(String numDocumento, String codigoColegio, String cn, String ou, String certificadoB64,
			String firmaDatos) throws ErroresWsException, Exception {
		try {
			cliente = new ClienteRenovacionOnline(trazas);
			DatosCenso datosCenso = cliente.checkDatosCenso(numDocumento, codigoColegio, certificadoB64, firmaDatos, trazas);
			// Sin datos del censo no hay nada que comparar y se da por válido.
			if (datosCenso == null) {
				return true;
			}
			// The name is the CN text between NOMBRE followed by a space and - NIF, trimmed. It
			// must equal surname 1, surname 2 and name from the census joined by single spaces.
			// For example, a CN of NOMBRE AP1 AP2 NOM - NIF X yields AP1 AP2 NOM.
			int iBuscar = cn.indexOf("NOMBRE ");
			int iBuscar2 = cn.indexOf("- NIF");
			String nbApdoCN = cn.substring(iBuscar + 7, iBuscar2);
			String nbApdoCenso = datosCenso.getApellido1() + " " + datosCenso.getApellido2() + " " + datosCenso.getNombre();

			if (!nbApdoCN.trim().equals(nbApdoCenso)) {
				return false;
			}

			// The membership number is everything after the first slash and space in the OU, so an
			// OU of X / 123 yields 123. Without that separator indexOf gives -1, and the text from
			// index 1 onward is compared.
			iBuscar = ou.indexOf("/ ");
			String numColegiadoOU = ou.substring(iBuscar + 2, ou.length());

			if (numColegiadoOU.equals(datosCenso.getNumColegiado())) {
				return true;
			}
			return false;
		} catch (ErroresWsException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Método por el que se verifica si se trata de una renovacion simple o con claves
	 * 
	 */
	public void renovar() {
		try {
			// renovar is reached from actionPerformed, so this three-second pause also blocks the
			// event thread.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Type S reissues the certificate for the keys already on the card. Type C builds a new
		// subject, generates new keys and, on success, reloads the cards before closing. Any other
		// type does nothing.
		if (tipoRenovacion.equals(RENOVACION_SIMPLE)) {
			if (renovarSinClaves(sBase64, numSerie, pinTarjeta.getText(), tarjeta, firmaDatos)) {
				cerrar();
			}
		} else if (tipoRenovacion.equals(RENOVACION_COMPLEJA)) {
			String newSubject = Util.getNewSubject(subject, oidPolitica, configuracion.getPoliticas());
			if (renovarConClaves(sBase64, numSerie, pinTarjeta.getText(), tarjeta, san, newSubject, firmaDatos)) {
				recargar();
				cerrar();
			}
		}

	}

	/**
	 * Recarga las tarjetas esto es necesario para cuando se ha generado la clave
	 * 
	 */
	private void recargar() {
		// Rereads modules, cards, token data and valid certificates with the current driver
		// library. The reload produces new card objects, so for new-key renewal the card is found
		// again by its old slot id before orphan keys on that slot are deleted. Every error is
		// only printed, so cerrar still runs afterwards.
		ArrayList listaLibrerias = utils.cargarModules(trazas, nombreClase, cfgApp.getDll());
		try {
			listTarjeta = utils.obtenerTarjeta(listaLibrerias, trazas, nombreClase);
			listDatosTarjeta = utils.getTokenTarjeta(listTarjeta, trazas, nombreClase, cfgApp.getDll());
			listaCertificados = UtilCertificados.validarCertificados(listDatosTarjeta, configuracion, trazas);
			if (tipoRenovacion.equals(RENOVACION_COMPLEJA)) {
				String idSlot = tarjeta.getIdSlot();
				for (TarjetaTO auxTarjeta : listTarjeta) {
					if (auxTarjeta.getIdSlot().equals(idSlot)) {
						tarjeta = auxTarjeta;
					}
				}
				try {
					RenovacionTarjeta renovar = new RenovacionTarjeta(pinTarjeta.getText(), tarjeta);
					renovar.eliminarClavesHuerfanas(tarjeta.getPkcs11Module(), tarjeta.getIdSlot());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TokenException e) {
			e.printStackTrace();
		} catch (NoHayTarjetaException e) {
			e.printStackTrace();
		} catch (TarjetaNoSoportadaException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método llamado para cerrar el programa
	 * 
	 */
	private void cerrar() {
		// Shows the success message in a modal dialog, which blocks until dismissed, then stops
		// the process.
		String sMensaje;
		sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.certificado.renovado", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);
		JOptionPane.showMessageDialog(null, sMensaje);
		Control control = new Control();
		control.cerrarApp();
		System.exit(0);
	}

	/**
	 * Método llamado para cerrar el programa
	 * 
	 */
	private WindowListener closeListener = new WindowAdapter() {
		// Ends the application the same way as the close buttons.
		public void windowClosing(WindowEvent e) {
			Control control = new Control();
			control.cerrarApp();
			System.exit(0);

		}
	}; // *** End of method windowClosing

	/**
	 * Método que renueva un certificado en el caso de que no haya que generar las claves
	 * 
	 * @param sCertificadoRenovar
	 * @param numSerie
	 * @param pin
	 * @param tarjeta
	 * @param firmaDatos
	 */
	public boolean renovarSinClaves(String sCertificadoRenovar, String numSerie, String pin, TarjetaTO tarjeta, String firmaDatos) {
		// Reissues a certificate for the existing keys. It requests the new certificate, checks
		// it, removes the old certificate from the card, imports the new one and optionally the
		// root, then reports completion to the service. It returns true once the import succeeds,
		// even if that final report fails. On any error it shows a message and returns false.
		logger.debug(" Inicio renovarSinClaves ");
		RenovacionTarjeta renovar;
		String sCertificadoRenovado = "";
		// Generic error text for branches that have no specific message.
		String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);
		String sMensaje;

		try {
			// Bound to the serial, the PIN and the card; the later delete and import calls act on
			// this card.
			renovar = new RenovacionTarjeta(numSerie, pin, tarjeta);
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.estableciendo.conexion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showMsg(pMensajes, " " + sMensaje + " ");
			cliente = new ClienteRenovacionOnline(trazas);
			try {
				// A timeout is retried once after TIEMPO_REINTENTO_RENOVACION seconds, so a value
				// of 5 waits 5000 ms. A second timeout or a non-numeric parameter goes to the
				// outer handlers and fails the renewal.
				sCertificadoRenovado = cliente.renovarCertificadoSinClaves(sCertificadoRenovar, firmaDatos, trazas);
			} catch (TimeOutWsException t) {
				logger.info("Error de conexión con el WS, reintentamos una vez");
				String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(), "TIEMPO_REINTENTO_RENOVACION");
				int milisegundos = Integer.parseInt(tiempoReintento) * 1000;
				delay(milisegundos);
				sCertificadoRenovado = cliente.renovarCertificadoSinClaves(sCertificadoRenovar, firmaDatos, trazas);
			}

			// A null or blank answer, or one that comprobarSiEsValido rejects, becomes
			// NoHayCertficadoAImportar before the card is changed, which shows generic message 1.
			if (sCertificadoRenovado == null || sCertificadoRenovado.trim().equals("")) {
				throw new NoHayCertficadoAImportar();
			} else {
				try {
					renovar.comprobarSiEsValido(sCertificadoRenovado);
				} catch (Exception e) {
					throw new NoHayCertficadoAImportar();
				}
			}
			// Writes -- into the message label, which showMsg then overwrites with the import
			// message.
			showErr(pMensajes, " -- ");
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.importando.claves", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showMsg(pMensajes, " " + sMensaje + " ");
			// The old certificate is removed before the new one is imported. The two parameters
			// read next control the optional root import.
			renovar.eliminarCertificadoAntiguo();
			String descargaCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "DESCARGA_CERTIFICATE");
			String raizCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "CERTIFICATE_RAIZ");

			logger.debug(" ********************************INICIO IMPORTACION CERTIFICADO ");
			// The second argument is false for the renewed certificate and true for the root
			// import below.
			renovar.importarCertificado(sCertificadoRenovado, false);
			logger.debug(" ********************************FIN IMPORTACION CERTIFICADO ");

			try {
				// When DESCARGA_CERTIFICATE is S, the CERTIFICATE_RAIZ content is imported too. A
				// root that already exists, or one with disassociated keys, is only logged.
				if (descargaCertificate.equals("S")) {
					renovar.importarCertificado(raizCertificate, true);
				}
			} catch (CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado raíz, por lo que no se importa de nuevo ");
			} catch (ClavesDisasociadasException e) {
				logger.debug(" Ceritifcado raiz tiene claves disasociadas en renovar sin claves");
			}

			try {
				// Completion is reported with status 1, the new certificate and the signature. A
				// timeout is retried once after the configured delay, and every failure here is
				// only logged, so the method still returns true.
				cliente.FinalizarRenovacion(sCertificadoRenovado, 1, firmaDatos, trazas);
			} catch (TimeOutWsException t) {
				logger.info("Error de conexión con el WS, reintentamos una vez");
				try {
					String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),
							"TIEMPO_REINTENTO_RENOVACION");
					int milisegundos = Integer.parseInt(tiempoReintento) * 1000;
					delay(milisegundos);
					cliente.FinalizarRenovacion(sCertificadoRenovado, 1, firmaDatos, trazas);
				} catch (Exception e) {
					logger.debug(" Fallo la finalizacion" + e.getMessage());
				}
			} catch (Exception e) {
				logger.debug(" Fallo la finalizacion" + e.getMessage());
			}

			logger.debug(" Fin renovarSinClaves ");
			return true;
		} catch (ErroresWsException ws) {
			sMensajeErrorRenovacion = UtilConfiguracion.getTexto(ws.getMessage(), sIdiomaSeleccionado, configuracion.getTextos(),
					trazas);
			showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			return false;
		} catch (TokenException e) {
			// PKCS#11 errors are told apart by the return-code name in the exception text. A wrong
			// or locked PIN refreshes the remaining tries shown, CKR_DEVICE_MEMORY shows the
			// card-full text, and anything else the generic text.
			if (e.toString().indexOf("CKR_PIN_INCORRECT") >= 0) {
				// El pin es incorrecto
				iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);

			} else if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0) {
				// PIN bloqueado
				iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);

			} else if (e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0) {
				// No hay espacio en el dispositivo
				sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			} else {
				showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			}
			return false;
		} catch (PinIncorrectException e) {
			iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
			setNumeroIntentos(iNumeroIntentosPin);

			return false;
		} catch (PinBloqueadoException e) {
			// PIN bloqueado
			sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			return false;
		} catch (CertificadoAborrarNoExisteException e) {
			// Error encontrado
			showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			return false;
		} catch (NoHayCertficadoAImportar e) {
			sMensajeErrorRenovacion = UtilConfiguracion.getTexto("error.ws.mensaje.generico1", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			return false;
		} catch (ClavesDisasociadasException e) {
			// Claves disociadas
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.claves.disociadas", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (Exception e) {
			// Error encontrado
			showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			return false;
		} catch (Throwable e) {
			// Error encontrado
			showErr(pMensajes, " " + sMensajeErrorRenovacion + " ");
			return false;
		}
	}

	/**
	 * Sleeps the calling thread, which is the event thread when called from the renewal methods.
	 * An interrupt is logged and ends the wait early.
	 */
	private void delay(int tiempo) {
		logger.debug(" Delay de " + tiempo);
		try {
			Thread.sleep(tiempo);
		} catch (InterruptedException e) {
			logger.debug("Erro Delay " + e.getMessage());
		}
	}

	/**
	 * Renews with new keys. It cleans orphan keys, generates a request on the card and sends it
	 * with the old certificate. It then checks and imports the new certificate, optionally imports
	 * the root and reports completion. generarPKCS10 reports card problems through marker strings
	 * instead of exceptions; any other return value is taken as the request.
	 */
	public boolean renovarConClaves(String sCertificadoRenovar, String numSerie, String pin, TarjetaTO tarjeta, String san,
			String subject, String firmaDatos) {
		logger.debug(" Inicio renovarConClaves ");
		RenovacionTarjeta renovar;
		String sCertificadoRenovado = "";
		String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);
		try {

			renovar = new RenovacionTarjeta(numSerie, pin, tarjeta);
			// Orphan keys on the slot are removed before new keys are generated.
			renovar.eliminarClavesHuerfanas(tarjeta.getPkcs11Module(), tarjeta.getIdSlot());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.generando.claves", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showMsg(pMensajes, " " + sMensaje + " ");

			String pkcs10 = renovar.generarPKCS10(subject, san);
			// Each marker returns false before any network call. TARJETA_LLENA shows the card-full
			// text, TOKEN_KO and GEN_PKCS10_KO the card error, PIN_TARJETA_INCORRECTA the
			// remaining tries, and PIN_TARJETA_BLOQUEADA the blocked-card text.
			if (pkcs10.equals("TARJETA_LLENA")) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
				return false;
			} else if (pkcs10.equals("TOKEN_KO")) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
				return false;
			} else if (pkcs10.equals("PIN_TARJETA_INCORRECTA")) {
				iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
				return false;
			} else if (pkcs10.equals("PIN_TARJETA_BLOQUEADA")) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
				return false;
			} else if (pkcs10.equals("GEN_PKCS10_KO")) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
				return false;
			}
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.estableciendo.conexion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showMsg(pMensajes, " " + sMensaje + " ");
			cliente = new ClienteRenovacionOnline(trazas);
			try {
				// Same single retry on timeout as renovarSinClaves, here with the PKCS#10 request
				// sent alongside the old certificate.
				sCertificadoRenovado = cliente.renovarCertificadoConClaves(sCertificadoRenovar, pkcs10, firmaDatos, trazas);
			} catch (TimeOutWsException t) {
				logger.info("Error de conexión con el WS, reintentamos una vez");
				String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(), "TIEMPO_REINTENTO_RENOVACION");
				int milisegundos = Integer.parseInt(tiempoReintento) * 1000;
				delay(milisegundos);
				sCertificadoRenovado = cliente.renovarCertificadoConClaves(sCertificadoRenovar, pkcs10, firmaDatos, trazas);
			}

			// A null or empty answer, or one that comprobarSiEsValido rejects, fails with generic
			// message 1 before the card is changed.
			if (sCertificadoRenovado == null || sCertificadoRenovado.equals("")) {
				throw new NoHayCertficadoAImportar();
			} else {
				try {
					renovar.comprobarSiEsValido(sCertificadoRenovado);
				} catch (Exception e) {
					throw new NoHayCertficadoAImportar();
				}
			}
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.importando.claves", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showMsg(pMensajes, " " + sMensaje + " ");
			renovar.eliminarCertificadoAntiguo();
			String descargaCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "DESCARGA_CERTIFICATE");
			String raizCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "CERTIFICATE_RAIZ");
			try {
				// A certificate that is already present is tolerated and the flow continues.
				// Disassociated keys stop the renewal with their own message.
				renovar.importarCertificado(sCertificadoRenovado, false);
			} catch (CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado a importar, por lo que no se importa de nuevo ");
			} catch (ClavesDisasociadasException e) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.claves.disociadas", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
				return false;
			}
			try {
				if (descargaCertificate.equals("S")) {
					renovar.importarCertificado(raizCertificate, true);
				}
			} catch (CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado raíz, por lo que no se importa de nuevo ");
			} catch (ClavesDisasociadasException e) {
				logger.debug(" Ceritifcado raiz tiene claves disasociadas en renovar con claves");
			}
			try {
				// Failures while reporting completion are only logged, as in renovarSinClaves.
				cliente.FinalizarRenovacion(sCertificadoRenovado, 1, firmaDatos, trazas);
			} catch (TimeOutWsException t) {
				logger.info("Error de conexión con el WS, reintentamos una vez");
				try {
					String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),
							"TIEMPO_REINTENTO_RENOVACION");
					int milisegundos = Integer.parseInt(tiempoReintento) * 1000;
					delay(milisegundos);
					cliente.FinalizarRenovacion(sCertificadoRenovado, 1, firmaDatos, trazas);
				} catch (Exception e) {
					logger.debug(" Fallo la finalizacion" + e.getMessage());
				}
			} catch (Exception e) {
				logger.debug(" Fallo la finalizacion" + e.getMessage());
			}
			logger.debug(" Fin renovarConClaves ");
			return true;
		} catch (ErroresWsException ws) {
			logger.debug("texto: " + configuracion.getTextos());
			logger.debug("mensaje: " + ws.getMessage());
			sMensaje = UtilConfiguracion.getTexto(ws.getMessage(), sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (TokenException e) {
			logger.error("Error TokenException " + e.getMessage());
			// Same return-code checks as renovarSinClaves, except that an unmatched PKCS#11 error
			// shows the no-card text instead of the generic one.
			if (e.toString().indexOf("CKR_PIN_INCORRECT") >= 0) {
				// El pin es incorrecto
				iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
			} else if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0) {
				// PIN bloqueado
				iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
			} else if (e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0) {
				// No hay espacio en el dispositivo
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
			} else {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.sin.tarjeta", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				showErr(pMensajes, " " + sMensaje + " ");
			}
			return false;
		} catch (PinIncorrectException e) {
			logger.error("Error PinIncorrectException " + e.getMessage());
			iNumeroIntentosPin = utils.dameNumeroIntentosPin(tarjeta);
			setNumeroIntentos(iNumeroIntentosPin);
			return false;
		} catch (PinBloqueadoException e) {
			logger.error("Error PinBloqueadoException " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (NoSuchAlgorithmException e) {
			logger.error("Error NoSuchAlgorithmException " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (CertificadoAborrarNoExisteException e) {
			logger.error("Error CertificadoAborrarNoExisteException " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (CertificateException e) {
			logger.error("Error CertificateException " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (NoSuchProviderException e) {
			logger.error("Error NoSuchProviderException " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (NoHayCertficadoAImportar e) {
			logger.error("Error NoHayCertficadoAImportar " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("error.ws.mensaje.generico1", sIdiomaSeleccionado, configuracion.getTextos(),
					trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (Exception e) {
			logger.error("Error Exception " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		} catch (Throwable e) {
			logger.error("Error Throwable " + e.getMessage());
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
			return false;
		}
	}

	/**
	 * Method removePanelCertificados
	 * 
	 */
	public void removePanelCertificados() {
		// Hides the certificate screen rather than removing it: every child of pCertificados, the
		// logo and the button row become invisible, and the panels added next take their regions
		// in winMain.
		Component[] components = pCertificados.getComponents();
		for (Component comp : components) {
			comp.setEnabled(false);
			comp.setVisible(false);
		}
		pLogoAca.setVisible(false);
		pLogoAca.updateUI();
		pCertificados.setVisible(false);
		pCertificados.updateUI();
		buttonP.setVisible(false);
		buttonP.updateUI();

	}

	/**
	 * Hides the language screen the same way: its children, the north spacer, the centre panel and
	 * the south bar. It runs before both the rebuild on a language change and the move to the
	 * configuration screen.
	 */
	public void removePanelSeleccionIdioma() {
		Component[] components = pSeleccionIdiomasGeneral.getComponents();
		for (Component comp : components) {
			comp.setEnabled(false);
			comp.setVisible(false);
		}
		pEspacioIdioma.setVisible(false);
		pEspacioIdioma.updateUI();
		pSeleccionIdiomasGeneral.setVisible(false);
		pSeleccionIdiomasGeneral.updateUI();
		pInformacion.setVisible(false);
		pInformacion.updateUI();

	}

	/**
	 * Puts the configuration screen back into its waiting state before a retry. Row 1 of
	 * pMensajeConfiguracion gets the wait animation again and row 2 gets the download message in
	 * black, undoing errorDescargaConfiguracion. The indices follow the add order in
	 * activePanelConfiguracion.
	 */
	public void updateDescargaConfiguracion() throws IOException {
		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/espera.gif")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelImagen = (JLabel) pMensajeConfiguracion.getComponent(1);
		lLabelImagen.setIcon(iconoEscala);
		lLabelImagen.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelImagen.updateUI();

		JLabel lLabelMsg = (JLabel) pMensajeConfiguracion.getComponent(2);
		lLabelMsg.setForeground(Color.black);
		lLabelMsg.setText(sMensajeDescargaConfiguracion);
		lLabelMsg.setVisible(true);
		lLabelMsg.updateUI();
	}

	/**
	 * Shows a download or card error on the configuration screen: the error icon in row 1, red
	 * text in row 2 and the retry button made visible.
	 */
	public void errorDescargaConfiguracion(String msg) throws IOException {
		String msg_str = "";
		// Pads the message with one space on each side until it reaches 90 characters, and splits
		// anything longer after character 90 into a two-line HTML label. An 88-character message
		// grows to 90 and stays on one line; an 89-character one grows to 91 and its last
		// character moves to the second line.
		int config_caracteres = 90;
		if (msg != null) {
			while (msg.length() < config_caracteres) {
				msg = " " + msg + " ";
			}
		}
		msg_str = msg;
		if (msg.length() > config_caracteres) {
			msg_str = "<html><p>&nbsp;&nbsp&nbsp;&nbsp;" + msg.substring(0, config_caracteres) + "<br>&nbsp;&nbsp&nbsp;&nbsp;"
					+ msg.substring(config_caracteres, msg.length()) + "</p></html>";
		}

		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/ico_error.png")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelImagen = (JLabel) pMensajeConfiguracion.getComponent(1);
		lLabelImagen.setIcon(iconoEscala);
		lLabelImagen.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelImagen.updateUI();

		JLabel labelErr = (JLabel) pMensajeConfiguracion.getComponent(2);
		labelErr.setForeground(Color.red);
		labelErr.setVisible(true);
		labelErr.setText(msg_str);
		labelErr.updateUI();

		// Child 1 of pBotonConectar is the retry button, because botonCancelar adds its button
		// first.
		JButton botonRenviar = (JButton) pBotonConectar.getComponent(1);
		botonRenviar.setVisible(true);
		botonRenviar.updateUI();

	}

	/**
	 * Builds the configuration screen in the centre of winMain: the logo, the four-row message
	 * grid, and a cancel button plus a hidden retry button, with texts chosen by
	 * sIdiomaSeleccionado. It then schedules descargarConfiguracion on a one-shot two-second
	 * timer, so the screen can paint before the blocking download starts.
	 */
	public void activePanelConfiguracion() throws IOException {

		ImageIcon imagenLogo = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/logo_aca.jpg")));
		ImageIcon iconoEscalaLogo = new ImageIcon(imagenLogo.getImage().getScaledInstance(290, 136, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelLogo = new JLabel(iconoEscalaLogo);
		lLabelLogo.updateUI();

		JPanel pEspacio = new JPanel();
		JLabel lLabelTransparente = new JLabel(espacios);
		pEspacio.add(lLabelTransparente, BorderLayout.NORTH);

		pLogoAca = new JPanel();
		pLogoAca.add(lLabelLogo, BorderLayout.CENTER);
		pLogoAca.add(pEspacio, BorderLayout.SOUTH);

		pDescargaConfiguracion = new JPanel();
		pDescargaConfiguracion.setSize(new Dimension(500, 400));
		pDescargaConfiguracion.setForeground(new Color(0, 0, 0));
		pDescargaConfiguracion.setFont(fuenteSistema);
		pDescargaConfiguracion.setLayout(new BorderLayout());

		pMensajeConfiguracion = new JPanel();
		labelConfiguracion = new JLabel(espacios);

		labelConfiguracion.setOpaque(true);

		// The message is chosen by comparing the language code with each property. If none
		// matches, sMensajeDescargaConfiguracion keeps its previous value, which is the empty
		// string on first use.
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sMensajeDescargaConfiguracion = utilProperties.getProperty("descarga.configuracion.espanol");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sMensajeDescargaConfiguracion = utilProperties.getProperty("descarga.configuracion.ingles");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sMensajeDescargaConfiguracion = utilProperties.getProperty("descarga.configuracion.catalan");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sMensajeDescargaConfiguracion = utilProperties.getProperty("descarga.configuracion.vasco");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sMensajeDescargaConfiguracion = utilProperties.getProperty("descarga.configuracion.gallego");
		}

		pBotonConectar = new JPanel();

		// Order matters: the cancel button becomes child 0 of pBotonConectar and the retry button
		// child 1.
		botonCancelar();
		botonReintentar(false);

		labelConfiguracion.setForeground(java.awt.Color.black);

		Font fuente = new Font("Arial", Font.BOLD, 14);
		labelConfiguracion.setFont(fuente);
		labelConfiguracion.setText(sMensajeDescargaConfiguracion);
		labelConfiguracion.setVisible(true);
		labelConfiguracion.updateUI();
		labelConfiguracion.setHorizontalAlignment(SwingConstants.CENTER);

		winMain.add(pDescargaConfiguracion, BorderLayout.CENTER);

		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/espera.gif")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));

		JLabel lLabelImagen = new JLabel(iconoEscala);
		lLabelImagen.updateUI();

		// Rows are added in a fixed order (blank, icon, message, error label), and other methods
		// read rows 1 and 2 by index.
		pMensajeConfiguracion.setLayout(new GridLayout(4, 1));

		pMensajeConfiguracion.add(new JLabel(""));
		pMensajeConfiguracion.add(lLabelImagen);
		pMensajeConfiguracion.add(labelConfiguracion);

		// A new labelError is created here. pantallaCertificado later moves this same label into
		// pMensajes.
		labelError = new JLabel("");
		labelError.setHorizontalAlignment(SwingConstants.CENTER);
		pMensajeConfiguracion.add(labelError);

		pMensajeConfiguracion.setVisible(true);
		pDescargaConfiguracion.add(pLogoAca, BorderLayout.NORTH);
		pDescargaConfiguracion.add(pMensajeConfiguracion, BorderLayout.CENTER);
		pDescargaConfiguracion.add(pBotonConectar, BorderLayout.SOUTH);

		pDescargaConfiguracion.updateUI();
		// Non-repeating timer, so each configuration screen or retry triggers one download.
		Timer timer = new Timer(2000, taskPerformer);
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Creates the localised cancel button, adds it to pBotonConectar and stores it in
	 * bCerrarConfiguracion, replacing the language screen's button in that field. The returned
	 * title is empty when the language code matches none of the five.
	 */
	private String botonCancelar() {
		String sTitleBotonCerrar = "";

		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sTitleBotonCerrar = utilProperties.getProperty("title.boton.cerrar.espanol");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sTitleBotonCerrar = utilProperties.getProperty("title.boton.cerrar.ingles");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sTitleBotonCerrar = utilProperties.getProperty("title.boton.cerrar.catalan");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sTitleBotonCerrar = utilProperties.getProperty("title.boton.cerrar.vasco");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sTitleBotonCerrar = utilProperties.getProperty("title.boton.cerrar.gallego");
		}

		bCerrarConfiguracion = new JButton(sTitleBotonCerrar);
		bCerrarConfiguracion.addActionListener(this);
		pBotonConectar.add(bCerrarConfiguracion);

		return sTitleBotonCerrar;
	}

	/**
	 * Creates the localised retry button as the next child of pBotonConectar and stores it in
	 * bReintentarConfiguracion. It starts visible only when mostrar is true;
	 * activePanelConfiguracion passes false.
	 */
	private String botonReintentar(Boolean mostrar) {
		String sTitleBotonReintentar = "";

		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sTitleBotonReintentar = utilProperties.getProperty("title.boton.reintentar.espanol");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sTitleBotonReintentar = utilProperties.getProperty("title.boton.reintentar.ingles");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sTitleBotonReintentar = utilProperties.getProperty("title.boton.reintentar.catalan");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sTitleBotonReintentar = utilProperties.getProperty("title.boton.reintentar.vasco");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sTitleBotonReintentar = utilProperties.getProperty("title.boton.reintentar.gallego");
		}

		bReintentarConfiguracion = new JButton(sTitleBotonReintentar);
		bReintentarConfiguracion.addActionListener(this);
		bReintentarConfiguracion.setVisible(mostrar);
		pBotonConectar.add(bReintentarConfiguracion);

		return sTitleBotonReintentar;
	}

	/**
	 * Descargar la Configuracion
	 * 
	 * @throws IOException
	 */
	public void descargarConfiguracion() throws IOException {
		// Downloads the remote configuration and enforces the minimum client version. It then sets
		// the window title and the driver library, loads the PKCS#11 modules and reads the cards
		// and their valid certificates. Finally it replaces the configuration screen with the
		// certificate screen. Each failure is turned into a localised error on the configuration
		// screen with the retry button; only an IOException from that error display propagates.
		logger.debug("*** Inicio descargarConfiguracion");

		ArrayList listaLibrerias = null;

		String sMensajeErrorFicheroConfiguracion = "";
		String sMensajeErrorNoHayTarjetaDispositivo = "";
		String sMensajeErrorDescargaConfiguracion = "";

		// These error texts come from local properties, so they are available even when the
		// download itself fails.
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sMensajeErrorFicheroConfiguracion = utilProperties.getProperty("error.fichero.configuracion.espanol");
			sMensajeErrorNoHayTarjetaDispositivo = utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.espanol");
			sMensajeErrorDescargaConfiguracion = utilProperties.getProperty("error.descarga.configuracion.espanol");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sMensajeErrorFicheroConfiguracion = utilProperties.getProperty("error.fichero.configuracion.ingles");
			sMensajeErrorNoHayTarjetaDispositivo = utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.ingles");
			sMensajeErrorDescargaConfiguracion = utilProperties.getProperty("error.descarga.configuracion.ingles");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sMensajeErrorFicheroConfiguracion = utilProperties.getProperty("error.fichero.configuracion.catalan");
			sMensajeErrorNoHayTarjetaDispositivo = utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.catalan");
			sMensajeErrorDescargaConfiguracion = utilProperties.getProperty("error.descarga.configuracion.catalan");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sMensajeErrorFicheroConfiguracion = utilProperties.getProperty("error.fichero.configuracion.vasco");
			sMensajeErrorNoHayTarjetaDispositivo = utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.vasco");
			sMensajeErrorDescargaConfiguracion = utilProperties.getProperty("error.descarga.configuracion.vasco");
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sMensajeErrorFicheroConfiguracion = utilProperties.getProperty("error.fichero.configuracion.gallego");
			sMensajeErrorNoHayTarjetaDispositivo = utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.gallego");
			sMensajeErrorDescargaConfiguracion = utilProperties.getProperty("error.descarga.configuracion.gallego");
		}

		String sConfiguracion = "";
		try {
			cliente = new ClienteRenovacionOnline(trazas);
			configuracion = cliente.descargarConfiguracion(trazas);
			int idClienteCompatible = 0;
			// Versions are compared as integers with the dots removed, so 1.8 becomes 18. An empty
			// minimum version counts as 0.
			int versionCliente = Integer.parseInt(VERSION_APP.replace(".", ""));

			if (!configuracion.getVersionComApp().getId().trim().isEmpty()) {
				idClienteCompatible = Integer.parseInt(configuracion.getVersionComApp().getId().trim().replace(".", ""));
			}

			// An update is forced only when the server's current version differs from VERSION_APP
			// and the minimum compatible version is higher. A minimum of 1.9 gives 19 > 18 and
			// closes the app; a minimum of 1.8 gives 18 and continues.
			if (!configuracion.getVersionApp().getId().equals(VERSION_APP) && idClienteCompatible > versionCliente) {
				logger.error("Hay una nueva versión del programa: " + configuracion.getVersionApp().getId());
				String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.nueva.version", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				String acceder = UtilConfiguracion.getTexto("aca.erenovacion.boton.acceder", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);
				String cerrar = UtilConfiguracion.getTexto("aca.erenovacion.boton.cerrar", sIdiomaSeleccionado,
						configuracion.getTextos(), trazas);

				int seleccion = JOptionPane.showOptionDialog(null, sMensaje, "Control de versiones",
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { acceder, cerrar }, acceder);

				// Only the first button, together with desktop support, opens the download URL.
				// Either way the process ends afterwards.
				if (seleccion == JOptionPane.YES_OPTION && Desktop.isDesktopSupported()) {
					try {
						Version vConfig = configuracion.getUrlDownloadApp();
						Desktop dk = Desktop.getDesktop();
						dk.browse(new URI(vConfig.getId()));
					} catch (Exception e) {
						logger.error("Error al abrir URL: " + e.getMessage());
					} catch (Throwable e) {
						logger.error("Error al abrir URL: " + e.getMessage());
					}
				}

				Control control = new Control();
				control.cerrarApp();
				System.exit(0);
			}
			// The title shows the server's current version and, as on the language screen, demo or
			// integracion when the endpoint property contains it.
			String entorno = utilProperties.getProperty("endpoint.ws.renovar");
			String texto_ventana = "E-Renovación Online v." + configuracion.getVersionApp().getId();

			if (entorno.contains(ENTORNO_DEMO)) {
				texto_ventana += "   -" + ENTORNO_DEMO + "-";
			} else if (entorno.contains(ENTORNO_INTEGRACION)) {
				texto_ventana += "   -" + ENTORNO_INTEGRACION + "-";
			}

			winMain.setTitle(texto_ventana);
			// The driver library for this operating system is chosen from the configured drivers
			// and must be set before cargarModules below.
			cfgApp.setDll(UtilConfiguracion.getDll(configuracion.getDrivers(), cfgApp.getSo()));

			trazas.trazaInfo(nombreClase, "ModuleName: -" + sConfiguracion + "-");
			logger.debug("ModuleName: -" + sConfiguracion + "-");

			// Modules, cards, token data and certificate validation run in this order, each
			// feeding the next. actionPerformed expects listTarjeta and listDatosTarjeta to share
			// indexes.
			listaLibrerias = utils.cargarModules(trazas, nombreClase, cfgApp.getDll());
			logger.debug("Carga Modulos ok");
			listTarjeta = utils.obtenerTarjeta(listaLibrerias, trazas, nombreClase);
			logger.debug("Tarjetas obtenidas");
			listDatosTarjeta = utils.getTokenTarjeta(listTarjeta, trazas, nombreClase, cfgApp.getDll());
			logger.debug("Token Tarjeta ok");
			listaCertificados = UtilCertificados.validarCertificados(listDatosTarjeta, configuracion, trazas);
			logger.debug("Certificados validados");

			// The configuration screen is hidden only after every read has succeeded. On failure
			// it stays and shows the error.
			pDescargaConfiguracion.setVisible(false);
			pantallaCertificado();

		} catch (DescargaConfiguracionException c) {
			errorDescargaConfiguracion(sMensajeErrorFicheroConfiguracion);
		} catch (NoHayTarjetaException n) {
			errorDescargaConfiguracion(sMensajeErrorNoHayTarjetaDispositivo);
		} catch (UnsatisfiedLinkError e) {
			// When a native library cannot be linked, the message depends on the JVM data model
			// property: 32 uses the key error.link.dll.64, and any other value uses
			// error.link.dll.32.
			String javaType = System.getProperty("sun.arch.data.model");
			String mensaje = "";
			if (javaType.equals("32")) {
				mensaje = UtilConfiguracion.getTexto("error.link.dll.64", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			} else {
				mensaje = UtilConfiguracion.getTexto("error.link.dll.32", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			}
			errorDescargaConfiguracion(mensaje);

		} catch (Exception e) {
			errorDescargaConfiguracion(sMensajeErrorDescargaConfiguracion);
		} catch (Throwable e) {
			errorDescargaConfiguracion(sMensajeErrorDescargaConfiguracion);
		}
		logger.debug("*** Fin descargarConfiguracion");

	}

	/**
	 * Builds the certificate screen: a 4x4 GridBag form (certificate combo with refresh button,
	 * masked PIN, conditions checkbox with a clickable text), the message strip, the renew and
	 * close buttons and a new logo. setNumeroIntentos and the message helpers reach widgets by
	 * child index, so the add order here is part of their contract.
	 */
	public void pantallaCertificado() throws IOException {
		logger.debug("*** Inicio pantallaCertificado");
		String sMensaje = "";
		String sMensajeCertificado = "";
		pCertificados = new JPanel();
		pCertificados.setSize(new Dimension(280, 40));
		pCertificados.setForeground(new Color(0, 0, 0));
		pCertificados.setFont(fuenteSistema);
		pCertificados.setLayout(new BorderLayout());
		pFormulario = new Panel();
		pFormulario.setBounds(100, 50, 520, 180);
		pFormulario.setLayout(new GridBagLayout());

		// Línea de espacio en blanco
		GridBagConstraints config0 = new GridBagConstraints();
		config0.gridx = 0;
		config0.gridy = 0;
		config0.weightx = 0;
		Label label0 = new Label("");
		JPanel p_aux0 = new JPanel();
		p_aux0.add(label0);
		pFormulario.add(p_aux0, config0);

		// Texto "Certificado"
		GridBagConstraints config1 = new GridBagConstraints();
		config1.gridx = 1;
		config1.gridy = 0;
		config1.weightx = 0;
		config1.anchor = java.awt.GridBagConstraints.WEST;

		sMensajeCertificado = UtilConfiguracion.getTexto("aca.erenovacion.certificados", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);
		Label label1 = new Label(sMensajeCertificado);
		label1.setFont(new Font("Serif", Font.BOLD, 14));
		label1.setForeground(Color.BLACK);
		label1.setFont(fuenteSistema);
		JPanel p_aux1 = new JPanel();
		p_aux1.add(label1);
		pFormulario.add(p_aux1, config1);

		// Combo de certificación
		GridBagConstraints config2 = new GridBagConstraints();
		config2.gridx = 2;
		config2.gridy = 0;
		config2.fill = GridBagConstraints.HORIZONTAL;
		cmbCertificados = new JComboBox<Object>();
		cmbCertificados.setPreferredSize(new Dimension(388, 30));
		cmbCertificados.setForeground(new Color(0, 0, 0));

		// With certificates, the prompt becomes entry 0 with value 0 and each CN follows with
		// value i + 1. With none, a plain message string is the only entry, and because index 0
		// keeps the controls disabled, renewal cannot start.
		if (listaCertificados != null && listaCertificados.size() > 0) {
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.seleccione.opcion", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			cmbCertificados.remove(0);
			cmbCertificados.addItem(new ComboObject(0, sMensaje));
			cmbCertificados.repaint();
			for (int i = 0; i < listaCertificados.size(); i++) {
				cmbCertificados.addItem(new ComboObject(i + 1, listaCertificados.get(i).getCn()));
				cmbCertificados.repaint();
			}
		} else {
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.no.hay.certificados", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			cmbCertificados.remove(0);
			cmbCertificados.addItem(sMensaje);
			cmbCertificados.repaint();
		}

		// Seleccionamos por defecto el primero
		cmbCertificados.setSelectedIndex(0);
		// The listener is attached after the initial selection, so filling the combo does not fire
		// actionPerformed.
		cmbCertificados.addActionListener(this);
		cmbCertificados.updateUI();
		JPanel p_aux2 = new JPanel();
		p_aux2.add(cmbCertificados);
		pFormulario.add(p_aux2, config2);

		// Icono de actualizar
		GridBagConstraints config3 = new GridBagConstraints();
		config3.gridx = 3;
		config3.gridy = 0;
		config3.weightx = 1;
		config3.fill = GridBagConstraints.WEST;

		ImageIcon imagenActualizar = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/icon_sync.png")));
		ImageIcon iconoEscalaActualizar = new ImageIcon(imagenActualizar.getImage().getScaledInstance(17, 17,
				java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelActualizar = new JLabel(iconoEscalaActualizar);
		lLabelActualizar.updateUI();

		bAtualizar = new JButton();
		bAtualizar.setIcon(iconoEscalaActualizar);
		bAtualizar.setToolTipText("Actualizar");
		bAtualizar.addActionListener(this);

		JPanel p_aux3 = new JPanel();
		p_aux3.setSize(20, 20);
		p_aux3.add(bAtualizar);
		pFormulario.add(p_aux3, config3);

		// Línea de espacio en blanco
		GridBagConstraints config4 = new GridBagConstraints();
		config4.gridx = 0;
		config4.gridy = 1;
		config4.weightx = 0;
		Label label4 = new Label("");
		JPanel p_aux4 = new JPanel();
		p_aux0.add(label4);
		pFormulario.add(p_aux4, config4);

		// Texto "PIN"
		GridBagConstraints config5 = new GridBagConstraints();
		config5.gridx = 1;
		config5.gridy = 1;
		config5.weightx = 0;
		config5.anchor = java.awt.GridBagConstraints.WEST;
		sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.pin", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		Label label5 = new Label(sMensaje);
		label5.setFont(new Font("Serif", Font.BOLD, 14));
		label5.setForeground(Color.BLACK);
		label5.setFont(fuenteSistema);
		JPanel p_aux5 = new JPanel();
		p_aux5.add(label5);
		pFormulario.add(p_aux5, config5);

		// PIN de la tarjeta
		GridBagConstraints config6 = new GridBagConstraints();
		config6.gridx = 2;
		config6.gridy = 1;
		config6.weightx = 1;
		config6.fill = GridBagConstraints.HORIZONTAL;

		// AJUSTE_WINDOWS is 0, so the PIN field is 43 columns wide.
		if (AJUSTE_WINDOWS == 1) {
			pinTarjeta = new TextField(47);
		} else {
			pinTarjeta = new TextField(43);
		}

		pinTarjeta.setForeground(new Color(0, 0, 0));
		pinTarjeta.setEchoChar('*');
		pinTarjeta.setEnabled(false);
		pinTarjeta.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyTyped(KeyEvent e) {
				// Typing stops at limitePin characters: once the text is 100 long, further typed
				// keys are consumed.
				if (pinTarjeta.getText().length() == limitePin) {
					e.consume();
				}
			}
		});

		JPanel p_aux6 = new JPanel();
		p_aux6.add(pinTarjeta);
		pFormulario.add(p_aux6, config6);

		// Etiqueta en blanco
		GridBagConstraints config7 = new GridBagConstraints();
		config7.gridx = 3;
		config7.gridy = 1;
		config7.weightx = 0;

		Label label7 = new Label("");
		pFormulario.add(label7, config7);

		// Línea de espacio en blanco
		GridBagConstraints config8 = new GridBagConstraints();
		config8.gridx = 0;
		config8.gridy = 2;
		config8.weightx = 0;
		Label label8 = new Label("");
		pFormulario.add(label8, config8);

		// Espacio en blanco
		GridBagConstraints config9 = new GridBagConstraints();
		config9.gridx = 1;
		config9.gridy = 2;
		config9.weightx = 0;
		config9.fill = GridBagConstraints.EAST;
		Label label9 = new Label("     ");
		Panel p_aux9 = new Panel();
		p_aux6.add(label9);
		pFormulario.add(p_aux9, config9);

		// Acepto las condiciones
		GridBagConstraints config10 = new GridBagConstraints();
		config10.gridx = 2;
		config10.gridy = 2;
		config10.weightx = 1;
		config10.fill = java.awt.GridBagConstraints.HORIZONTAL;
		sMensaje = "<html><body>";
		sMensaje += UtilConfiguracion.getTexto("aca.erenovacion.aceptar.condiciones", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);

		// The conditions text is wrapped in HTML and padded with a different number of
		// non-breaking spaces for each language, which sets the label's width.
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sMensaje = sMensaje
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			sMensaje += "</body></html>";
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sMensaje = sMensaje
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			sMensaje += "</body></html>";
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sMensaje = sMensaje
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			sMensaje += "</body></html>";
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sMensaje = sMensaje
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			sMensaje += "</body></html>";
		} else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sMensaje = sMensaje
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			sMensaje += "</body></html>";
		} else {
			sMensaje = sMensaje
					+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			sMensaje += "</body></html>";
		}

		JLabel label10 = new JLabel();
		label10.setCursor(new Cursor(Cursor.HAND_CURSOR));
		label10.setText(sMensaje);
		// Clicking the conditions text opens the configured URL, or the local url.condiciones.uso
		// property when the configuration has none. Errors, including missing desktop support, are
		// only logged.
		label10.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
				try {
					Desktop dk = Desktop.getDesktop();
					if (configuracion.getUrlCondicionesApp() != null) {
						Version ver = configuracion.getUrlCondicionesApp();
						dk.browse(new URI(ver.getId()));
					} else {
						dk.browse(new URI(utilProperties.getProperty("url.condiciones.uso")));
					}

				} catch (Exception e) {
					logger.error("Error al abrir URL: " + e.getMessage());
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}
		});
		JPanel p_aux10 = new JPanel();
		p_aux10.add(checkCondiciones);
		p_aux10.add(label10);
		pFormulario.add(p_aux10, config10);

		// Columna derecha
		GridBagConstraints config11 = new GridBagConstraints();
		config11.gridx = 3;
		config11.gridy = 2;
		config11.weightx = 0;
		config11.fill = GridBagConstraints.EAST;
		Label label11 = new Label("");
		Panel p_aux11 = new Panel();
		p_aux11.add(label11);
		pFormulario.add(p_aux11, config11);

		// Espacio en blanco
		GridBagConstraints config12 = new GridBagConstraints();
		config12.gridx = 0;
		config12.gridy = 3;
		config12.weightx = 0;
		config12.fill = GridBagConstraints.HORIZONTAL;
		sMensaje = "                   ";
		JLabel label12 = new JLabel();
		label12.setText(sMensaje);
		pFormulario.add(label12, config12);

		// Espacio en blanco
		GridBagConstraints config13 = new GridBagConstraints();
		config13.gridx = 1;
		config13.gridy = 3;
		config13.weightx = 0;
		config13.fill = GridBagConstraints.HORIZONTAL;
		sMensaje = "                   ";
		JLabel label13 = new JLabel();
		label13.setText(sMensaje);
		pFormulario.add(label13, config13);

		// Espacio en blanco
		GridBagConstraints config14 = new GridBagConstraints();
		config14.gridx = 2;
		config14.gridy = 3;
		config14.weightx = 0;
		config14.fill = GridBagConstraints.HORIZONTAL;
		JLabel label14 = new JLabel("");
		pFormulario.add(label14, config14);

		pFormulario.repaint();

		// labelError becomes the only child of pMensajes, at index 0, which showMsg, showErr and
		// deleteMsg depend on.
		pMensajes = new Panel();
		labelError.setText(espacios);
		labelError.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		pMensajes.add(labelError);
		pMensajes.repaint();

		pCertificados.add(pFormulario, BorderLayout.CENTER);
		pCertificados.add(pMensajes, BorderLayout.SOUTH);

		pPie = new JPanel();
		pBotonera = new Panel();
		sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.boton.iniciar.renovacion", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);
		renovarB = new JButton(sMensaje);
		renovarB.addActionListener(this);

		sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.boton.cerrar", sIdiomaSeleccionado, configuracion.getTextos(),
				trazas);
		cerrarB = new JButton(sMensaje);
		cerrarB.addActionListener(this);
		buttonP = new JPanel();
		buttonP.setFont(fuenteSistema);

		// bTarjetaBloqueada stays false in this class, so the renew button is added on every
		// build.
		if (!bTarjetaBloqueada) {
			buttonP.add(renovarB);
		}
		buttonP.setBorder(new LineBorder(new Color(238, 238, 238), 12));
		buttonP.add(cerrarB);

		pBotonera.add(buttonP);
		pPie.add(pBotonera, BorderLayout.SOUTH);

		ImageIcon imagenLogo = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/logo_aca.jpg")));
		ImageIcon iconoEscalaLogo = new ImageIcon(imagenLogo.getImage().getScaledInstance(290, 136, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelLogo = new JLabel(iconoEscalaLogo);
		lLabelLogo.updateUI();

		JPanel pEspacio = new JPanel();
		JLabel lLabelTransparente = new JLabel(espacios);
		pEspacio.add(lLabelTransparente, BorderLayout.NORTH);

		pLogoAca = new JPanel();
		pLogoAca.add(lLabelLogo, BorderLayout.CENTER);
		pLogoAca.add(pEspacio, BorderLayout.SOUTH);
		// A new logo panel goes into the north region of winMain; removePanelCertificados hides
		// this one on refresh.
		winMain.add(pLogoAca, BorderLayout.NORTH);

		winMain.add(pCertificados, BorderLayout.CENTER);
		winMain.add(pPie, BorderLayout.SOUTH);

		// renovarB stays disabled until the combo branch of actionPerformed sees a non-zero
		// selection.
		renovarB.setEnabled(false);
		pCertificados.updateUI();
		pPie.updateUI();
		buttonP.updateUI();
		winMain.repaint();
		logger.debug("*** Fin pantallaCertificado");

	}

	private void showErr(JPanel panel, String msg) {
		// Writes the message in red to child 2 of a panel laid out like pMensajeConfiguracion and
		// repaints it at once.
		JLabel labelErr = (JLabel) panel.getComponent(2);
		labelErr.setForeground(Color.red);
		labelErr.setVisible(true);
		labelErr.setText(msg);
		labelErr.updateUI();
		panel.paintAll(panel.getGraphics());
	}

	/**
	 * Pads the message with one space on each side until it reaches config_caracteres, splits
	 * anything longer into a two-line HTML label and writes it in red to child 0. On Windows
	 * (103), a 6-character message grows to 104 and is split after 103, leaving one space on the
	 * second line, while a 7-character one stops at 103 on one line. With 104 on Mac and Linux,
	 * the parity is reversed.
	 */
	private void showErr(Panel panel, String msg) {
		// Crear etiquetas
		String msg_str = "";
		// Every caller passes a string built by concatenation, so msg is not null in practice.
		if (msg != null) {
			while (msg.length() < config_caracteres) {
				msg = " " + msg + " ";
			}
		}
		msg_str = msg;
		if (msg.length() > config_caracteres) {
			msg_str = "<html><p>" + msg.substring(0, config_caracteres) + "<br>"
					+ msg.substring(config_caracteres, msg.length()) + "</p></html>";
		}

		// The target is the first child of pMensajes, labelError.
		JLabel labelErr = (JLabel) panel.getComponent(0);
		labelErr.setForeground(Color.red);
		labelErr.setVisible(true);
		labelErr.setOpaque(true);
		labelErr.setText(msg_str);
		labelErr.updateUI();
		panel.paintAll(panel.getGraphics());
	}

	private void showEspera(Panel panel, String msg) throws IOException {
		// Crear etiquetas
		JLabel lLabelImagen = (JLabel) panel.getComponent(0);

		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader()
				.getResourceAsStream("img/espera.gif")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));
		lLabelImagen = new JLabel(iconoEscala);
		lLabelImagen.setForeground(Color.blue);
		lLabelImagen.setVisible(true);
		lLabelImagen.setText(msg);
		lLabelImagen.updateUI();
		panel.paintAll(panel.getGraphics());
	}

	/**
	 * Same padding and two-line split as showErr, written in blue for progress messages. A
	 * 9-character message on Windows grows to 103 and stays on one line.
	 */
	private void showMsg(Panel panel, String msg) {
		// Crear etiquetas
		String msg_str = "";
		if (msg != null) {
			while (msg.length() < config_caracteres) {
				msg = " " + msg + " ";
			}
		}
		msg_str = msg;
		if (msg.length() > config_caracteres) {
			msg_str = "<html><p>" + msg.substring(0, config_caracteres) + "<br>"
					+ msg.substring(config_caracteres, msg.length()) + "</p></html>";
		}

		JLabel labelErr = (JLabel) panel.getComponent(0);
		labelErr.setForeground(Color.BLUE);
		labelErr.setVisible(true);
		labelErr.setOpaque(true);
		labelErr.setText(msg_str);
		labelErr.updateUI();
		panel.paintAll(panel.getGraphics());
	}

	private void deleteMsg(Panel panel) {
		// Crear etiquetas

		JLabel labelErr = (JLabel) panel.getComponent(0);
		// Resets child 0 of the panel to a single space.
		labelErr.setVisible(true);
		labelErr.setText(" ");
		labelErr.updateUI();

	}

	/**
	 * Shows the remaining PIN tries read from the card. The PIN label becomes the PIN text plus
	 * the count in brackets. The message strip gets the blocked message when the count is 0 or
	 * less, and otherwise the wrong-PIN message followed by the count; with 2 tries it ends in 2.
	 */
	private void setNumeroIntentos(int numIntentos) {
		String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.pin", sIdiomaSeleccionado, configuracion.getTextos(),
				trazas);
		String sIntentos = UtilConfiguracion.getTexto("aca.erenovacion.pin.intentos", sIdiomaSeleccionado,
				configuracion.getTextos(), trazas);

		// Etiqueta del PIN, dentro de su panel contenedor
		Label label = (Label) ((JPanel) pFormulario.getComponent(5)).getComponent(0);

		// Child 5 of pFormulario is p_aux5 from pantallaCertificado, and its child 0 is the AWT
		// PIN label. Its text is rebuilt from the base PIN text on each call, so counts do not
		// accumulate.
		label.setText(sMensaje + " (" + numIntentos + " " + sIntentos + ")");
		if (numIntentos <= 0) {
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.pin.bloqueado", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " ");
		} else {
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.pin.incorrecto.intentos", sIdiomaSeleccionado,
					configuracion.getTextos(), trazas);
			showErr(pMensajes, " " + sMensaje + " " + numIntentos);
		}
	}

}
