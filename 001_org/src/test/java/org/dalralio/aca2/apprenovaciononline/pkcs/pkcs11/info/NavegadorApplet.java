package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;

/**
 * Example: the browser's part for the card applet testTarjeta. It gives the applet its parameters and a page
 * window, calls init, start, getTokenTarjeta (as the page's script did), stop and destroy, and prints what the
 * page's interpretarResultado received. examples/applet.sh runs it (the stubs' JSObject, the module aetpkss1.dll).
 */
public class NavegadorApplet {

	/** A page object: its members, and the calls its functions received. */
	static class ObjetoJS extends JSObject {
		final Map<String, Object> miembros = new HashMap<String, Object>();
		final List<String> llamadas = new ArrayList<String>();

		public Object getMember(String nombre) {
			return miembros.get(nombre);
		}

		public Object call(String funcion, Object[] args) {
			llamadas.add(funcion + Arrays.toString(args));
			return null;
		}
	}

	/** The page window (document.location.href); JSObject.getWindow finds it as the applet's context. */
	static class Ventana extends ObjetoJS implements AppletContext {
		Ventana(String href) {
			ObjetoJS location = new ObjetoJS();
			location.miembros.put("href", href);
			ObjetoJS document = new ObjetoJS();
			document.miembros.put("location", location);
			miembros.put("document", document);
		}

		public AudioClip getAudioClip(URL url) { return null; }
		public Image getImage(URL url) { return null; }
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return null; }
		public void showDocument(URL url) { }
		public void showDocument(URL url, String target) { }
		public void showStatus(String status) { }
		public void setStream(String key, InputStream stream) { }
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return null; }
	}

	/** Creates the applet in the page with the parameters of its applet tag. */
	static testTarjeta cargar(final Ventana ventana, String limit, String numFicherosStr) {
		final Map<String, String> parametros = new HashMap<String, String>();
		parametros.put("limit", limit);
		parametros.put("numFicherosStr", numFicherosStr);
		testTarjeta applet = new testTarjeta();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return parametros.get(name); }
			public AppletContext getAppletContext() { return ventana; }
			public void appletResize(int width, int height) { }
		});
		return applet;
	}

	public static void main(String[] args) {
		Ventana ventana = new Ventana("http://localhost/tarjeta.html");
		testTarjeta applet = cargar(ventana, "1", "3");
		applet.init();
		applet.start();
		applet.getTokenTarjeta();
		applet.stop();
		applet.destroy();
		System.out.println("The page received: " + ventana.llamadas);
	}
}
