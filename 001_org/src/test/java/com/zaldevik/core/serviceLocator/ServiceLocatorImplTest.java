/*
 * Binds objects in the test naming context and reads them back through the locator from
 * ServiceLocatorFactory. A DataSource is cached after its first lookup, so rebinding its name does
 * not change what the locator returns. Typed getters return strings, booleans and URLs. A missing
 * name, or an EJB home whose create fails, comes back as a ServiceLocatorException with the
 * original failure as its cause.
 */
package com.zaldevik.core.serviceLocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** JNDI lookups through the test naming service (jndi.properties); DataSources are cached. */
class ServiceLocatorImplTest {

    /**
     * A DataSource proxy whose methods all return null; only its identity matters, for assertSame.
     */
    private static DataSource fuente() {
        return (DataSource) Proxy.newProxyInstance(ServiceLocatorImplTest.class.getClassLoader(),
                new Class<?>[] {DataSource.class}, (p, m, a) -> null);
    }

    @Test
    void buscaYCachea() throws Exception {
        InitialContext ic = new InitialContext();
        DataSource primera = fuente();
        ic.rebind("jdbc/localizador", primera);
        ic.rebind("java:comp/env/titulo", "Colegio");
        ic.rebind("java:comp/env/activo", Boolean.TRUE);
        // The URL is only bound and compared, never opened.
        ic.rebind("java:comp/env/servicio", new URL("http://localhost:18080/servicio"));

        IServiceLocator sl = ServiceLocatorFactory.getServiceLocator();
        assertSame(primera, sl.getDataSource("jdbc/localizador"));
        // A different DataSource under the same name still yields the first one, so cached entries
        // are not refreshed from JNDI.
        ic.rebind("jdbc/localizador", fuente());
        assertSame(primera, sl.getDataSource("jdbc/localizador"));

        assertEquals("Colegio", sl.getString("java:comp/env/titulo"));
        assertTrue(sl.getBoolean("java:comp/env/activo"));
        assertEquals(new URL("http://localhost:18080/servicio"), sl.getUrl("java:comp/env/servicio"));
        ServiceLocatorException e = assertThrows(ServiceLocatorException.class, () -> sl.getDataSource("jdbc/no-existe"));
        // The NameNotFoundException from the lookup is kept as the cause.
        assertTrue(e.getCause() instanceof NameNotFoundException);
    }

    /**
     * Home interface with a no-argument create; an InvocationTargetException as the cause further
     * down shows the locator calls create by reflection.
     */
    public interface HomeRemoto extends EJBHome {
        Object create() throws CreateException, RemoteException;
    }

    @Test
    void getRemoteEjbLlamaCreate() throws Exception {
        InitialContext ic = new InitialContext();
        // This proxy answers create, like every other method, with the string "bean".
        ic.rebind("ejb/conPlazas", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HomeRemoto.class}, (p, m, a) -> "bean"));
        ic.rebind("ejb/sinPlazas", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HomeRemoto.class}, (p, m, a) -> { throw new CreateException("sin plazas"); }));
        IServiceLocator sl = ServiceLocatorFactory.getServiceLocator();
        assertEquals("bean", sl.getRemoteEjb("ejb/conPlazas"));
        ServiceLocatorException e = assertThrows(ServiceLocatorException.class, () -> sl.getRemoteEjb("ejb/sinPlazas"));
        assertTrue(e.getCause() instanceof InvocationTargetException);
    }
}
