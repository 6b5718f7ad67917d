/*
 * Supplies JNDI contexts backed by one static map that every context and thread shares, so a name
 * bound through any InitialContext is found by later lookups from another. Each context is a
 * dynamic proxy that handles only lookup, bind, rebind and close, and it ignores the environment
 * it is given.
 */
package com.zaldevik.core;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Test helper named by jndi.properties: every new InitialContext() of the tests binds and looks up
 * in one map, as an application server's naming service would.
 */
public class ContextoMapaFactory implements InitialContextFactory {

    private static final Map<String, Object> NOMBRES = new ConcurrentHashMap<>();

    @Override
    public Context getInitialContext(Hashtable<?, ?> entorno) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
                (proxy, metodo, args) -> {
                    switch (metodo.getName()) {
                    case "lookup":
                        // Names are keyed by their string form, so a Name object and the equal
                        // string reach the same entry.
                        Object valor = NOMBRES.get(String.valueOf(args[0]));
                        if (valor == null) {
                            throw new NameNotFoundException(String.valueOf(args[0]));
                        }
                        return valor;
                    // bind and rebind behave alike here: either one overwrites an existing entry
                    // under that name.
                    case "bind":
                    case "rebind":
                        NOMBRES.put(String.valueOf(args[0]), args[1]);
                        return null;
                    case "close":
                        return null;
                    // Any other Context method, such as list or unbind, throws instead of
                    // returning a default.
                    default:
                        throw new OperationNotSupportedException(metodo.getName());
                    }
                });
    }
}
