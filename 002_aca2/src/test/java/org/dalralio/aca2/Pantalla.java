package org.dalralio.aca2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import stubs.servicio.ServicioRenovacion;

/**
 * What the tests share: the card, the renewal service stand-in with a copy of its configuration the test may
 * change, and finding the program's components on the screen.
 */
class Pantalla {

	static final Path TARJETA = Paths.get(System.getProperty("tarjeta.dir"));
	static final Path CONFIGURACION = TARJETA.resolve("configuracion.xml");
	static final String CN = "NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z";

	private static boolean tarjetaHecha;
	private static ServicioRenovacion servicio;

	/** A SoftHSM2 token with a certificate valid for 20 days (policy colegiado), made once. */
	static synchronized void tarjeta() throws Exception {
		if (!tarjetaHecha) {
			Process p = new ProcessBuilder("bash", System.getProperty("stubs.dir") + "/tarjeta/crear-tarjeta.sh",
					TARJETA.toString(), "20").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("crear-tarjeta.sh failed");
			}
			tarjetaHecha = true;
		}
	}

	/** Writes the service's configuration document, with each pair (from, to) replaced. */
	static void configuracion(String... cambios) throws Exception {
		String doc = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "servicio",
				"configuracion.xml")), StandardCharsets.UTF_8);
		for (int i = 0; i < cambios.length; i += 2) {
			doc = doc.replace(cambios[i], cambios[i + 1]);
		}
		Files.write(CONFIGURACION, doc.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the program's window as Main does, on the Swing thread. */
	static void arrancar() throws Exception {
		enPantalla(() -> {
			try {
				new AppWindow().controller();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static synchronized void arrancarServicio() throws Exception {
		if (servicio == null) {
			ServicioRenovacion s = new ServicioRenovacion(TARJETA, CONFIGURACION);
			s.start(18080);
			servicio = s;
		}
	}

	static synchronized void pararServicio() {
		if (servicio != null) {
			servicio.stop();
			servicio = null;
		}
	}

	/** Output of the command run on the token of the folder's softhsm2.conf; asserts that it ended with status 0. */
	static String ejecutar(Path tarjeta, String... comando) throws Exception {
		Path salida = tarjeta.resolve("salida.log");
		ProcessBuilder pb = new ProcessBuilder(comando).redirectErrorStream(true).redirectOutput(salida.toFile());
		pb.environment().put("SOFTHSM2_CONF", tarjeta.resolve("softhsm2.conf").toString());
		Process p = pb.start();
		boolean terminado = p.waitFor(90, TimeUnit.SECONDS);
		p.destroyForcibly();
		String texto = new String(Files.readAllBytes(salida), StandardCharsets.UTF_8);
		assertTrue(terminado, texto);
		assertEquals(0, p.exitValue(), texto);
		return texto;
	}

	/** The command running the class's main in a JVM of its own like this one (classpath, PKCS#11 exports, Spanish). */
	static String[] java(Class<?> programa, String... args) {
		String[] comando = { Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports=jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", "-Duser.language=es",
				"-Duser.country=ES", "-Dtarjeta.dir=" + TARJETA, "-cp", System.getProperty("java.class.path"),
				programa.getName() };
		String[] todo = Arrays.copyOf(comando, comando.length + args.length);
		System.arraycopy(args, 0, todo, comando.length, args.length);
		return todo;
	}

	/** The first showing component of the type that matches, waiting for it up to 30 s. */
	static <T extends Component> T buscar(Class<T> tipo, Predicate<T> condicion) throws Exception {
		long fin = System.currentTimeMillis() + 30000;
		while (true) {
			AtomicReference<T> hallado = new AtomicReference<T>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					for (Component c : componentes(w)) {
						if (hallado.get() == null && tipo.isInstance(c) && c.isShowing() && condicion.test(tipo.cast(c))) {
							hallado.set(tipo.cast(c));
						}
					}
				}
			});
			if (hallado.get() != null) {
				return hallado.get();
			}
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("not on the screen: " + tipo.getSimpleName());
			}
			Thread.sleep(100);
		}
	}

	static <T extends AbstractButton> T boton(Class<T> tipo, String texto) throws Exception {
		return buscar(tipo, b -> texto.equals(b.getText()));
	}

	/** Clicks the button the way a user does, without waiting for what the click starts. */
	static void pulsar(AbstractButton boton) {
		SwingUtilities.invokeLater(() -> boton.doClick());
	}

	static void enPantalla(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void cerrarVentanas() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private static List<Component> componentes(Container raiz) {
		List<Component> lista = new ArrayList<Component>();
		lista.add(raiz);
		for (Component c : raiz.getComponents()) {
			if (c instanceof Container) {
				lista.addAll(componentes((Container) c));
			} else {
				lista.add(c);
			}
		}
		return lista;
	}
}
