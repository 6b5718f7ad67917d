/*
 * Stand-in for IAIK-JCE's javax.crypto.IaikSecurity (not served by any registry), which the
 * in-tree javax.crypto.Cipher and SecretKeyFactory copies use to find an implementation: the
 * first provider (or the named one) serving the algorithm for the service type.
 */
package javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

class IaikSecurity {

  private final Object implementation;
  private final Provider provider;

  IaikSecurity(String algorithm, String type, String providerName)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    Provider[] providers;
    if (providerName == null) {
      providers = Security.getProviders();
    } else {
      Provider named = Security.getProvider(providerName);
      if (named == null) {
        throw new NoSuchProviderException(providerName);
      }
      providers = new Provider[] {named};
    }
    for (Provider p : providers) {
      Provider.Service service = p.getService(type, algorithm);
      if (service != null) {
        implementation = service.newInstance(null);
        provider = p;
        return;
      }
    }
    throw new NoSuchAlgorithmException(type + " " + algorithm);
  }

  Object getImplementation() {
    return implementation;
  }

  Provider getProvider() {
    return provider;
  }
}
