/*
 * Runs a DefaultAction subclass through execute with proxy servlet objects and a mapping that
 * holds the forwards success, fail and failInterno. The subclass throws whatever error the test
 * has set, and each case checks the forward chosen and what is left behind. A PRAException's
 * message goes to the servlet context's log. Data-access and naming errors leave an ActionMessages
 * under the Struts error key. An unchecked exception also ends in failInterno.
 */
package com.zaldevik.core.struts.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.exception.PRAException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.junit.jupiter.api.Test;

/** DefaultAction sends a subclass's errors to their forwards and messages. */
class DefaultActionTest {

    /**
     * doExecute rethrows the set error with its own checked type, or returns the success forward
     * when none is set.
     */
    static class Accion extends DefaultAction {
        /**
         * The same action instance is reused, so each assignment replaces the previous case.
         */
        Exception error;

        Accion() {
            super("prueba.accion");
        }

        @Override
        protected ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                HttpServletResponse response) throws PRAException, NamingException, ErrorDataAccess {
            if (error instanceof PRAException) throw (PRAException) error;
            if (error instanceof ErrorDataAccess) throw (ErrorDataAccess) error;
            if (error instanceof NamingException) throw (NamingException) error;
            // Only unchecked errors may reach this line; any other checked type would fail the
            // cast.
            if (error != null) throw (RuntimeException) error;
            return mapping.findForward(SUCCESS);
        }
    }

    private static <T> T proxy(Class<T> tipo, java.lang.reflect.InvocationHandler h) {
        return tipo.cast(Proxy.newProxyInstance(DefaultActionTest.class.getClassLoader(), new Class<?>[] {tipo}, h));
    }

    @Test
    void enviaCadaErrorASuDestino() throws Exception {
        List<String> registro = new ArrayList<>();
        // Each ServletContext call records its first argument, so the list holds the log messages.
        ServletContext contexto = proxy(ServletContext.class, (p, m, a) -> registro.add((String) a[0]));
        // Each ServletConfig method returns the context, which is how getServletContext reaches
        // it.
        ServletConfig servletConfig = proxy(ServletConfig.class, (p, m, a) -> contexto);
        Map<String, Object> atributos = new HashMap<>();
        // setAttribute and removeAttribute go to the map, and every other request call returns
        // null, so the action's error messages can be read from the map.
        HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("setAttribute")
                ? atributos.put((String) a[0], a[1]) : m.getName().equals("removeAttribute") ? atributos.remove(a[0]) : null);
        ActionMapping mapping = new ActionMapping();
        for (String destino : new String[] {"success", "fail", "failInterno"}) {
            mapping.addForwardConfig(new ActionForward(destino, "/" + destino + ".jsp", false));
        }
        Accion accion = new Accion();
        // Overriding getServletConfig gives the action a servlet context without starting a real
        // ActionServlet.
        accion.setServlet(new ActionServlet() {
            @Override
            public ServletConfig getServletConfig() {
                return servletConfig;
            }
        });

        assertEquals("success", accion.execute(mapping, null, request, null).getName());

        accion.error = new PRAException("sin permiso");
        assertEquals("fail", accion.execute(mapping, null, request, null).getName());
        assertEquals("[sin permiso]", registro.toString());

        accion.error = new ErrorDataAccess("ORA-12541");
        assertEquals("fail", accion.execute(mapping, null, request, null).getName());
        // The message key and property name are compared exactly as the action stores them.
        assertEquals("ifaz.pra.bbdd.error", mensaje(atributos, "errorBaseDatosd"));

        accion.error = new NamingException("jdbc/x");
        assertEquals("failInterno", accion.execute(mapping, null, request, null).getName());
        assertEquals("ifaz.pra.errorInterno", mensaje(atributos, "errorBaseDatos"));

        // IllegalStateException is none of the three checked types and still ends in failInterno.
        accion.error = new IllegalStateException();
        assertEquals("failInterno", accion.execute(mapping, null, request, null).getName());
    }

    /**
     * Takes the first message stored for the property in the ActionMessages under
     * Globals.ERROR_KEY and returns its key; it fails if there is none.
     */
    private static String mensaje(Map<String, Object> atributos, String propiedad) {
        Iterator<?> it = ((ActionMessages) atributos.get(Globals.ERROR_KEY)).get(propiedad);
        return ((ActionMessage) it.next()).getKey();
    }
}
