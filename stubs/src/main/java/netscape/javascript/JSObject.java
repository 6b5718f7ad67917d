/*
 * Stand-in for the browser Java plug-in's netscape.javascript.JSObject (not served by any registry;
 * JDK 17's jdk.jsobject has no getWindow(Applet)). Only the members the project calls. The host that
 * runs the applet hands in the page: its AppletContext is the page window, a JSObject.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject {

	public abstract Object getMember(String name) throws JSException;

	public abstract Object call(String methodName, Object[] args) throws JSException;

	public static JSObject getWindow(Applet applet) throws JSException {
		AppletContext contexto = applet.getAppletContext();
		if (contexto instanceof JSObject) {
			return (JSObject) contexto;
		}
		throw new JSException("No page window for this applet");
	}
}
