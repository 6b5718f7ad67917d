/*
 * Maps protocol names to URL stream handlers, lowercasing each name on store and lookup so
 * matching ignores case; "https" is preset to Handler, and unregistered protocols return null.
 */
package iaik.protocol.https;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

public class HttpsURLStreamHandlerFactory  implements URLStreamHandlerFactory {
    private HashMap handlers = new HashMap();
    
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return  (URLStreamHandler)handlers.get(protocol.toLowerCase()); 
    }

    public void addHandler(String protocol, URLStreamHandler handler) {
        handlers.put(protocol.toLowerCase(), handler);
    }

    public HttpsURLStreamHandlerFactory() {
        handlers.put("https", new Handler());
    }
}
