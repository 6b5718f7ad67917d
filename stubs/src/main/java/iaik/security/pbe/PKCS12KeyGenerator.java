/*
 * Stand-in for IAIK-JCE's PKCS#12 key generators (not served by any registry), served by the
 * stand-in provider "IAIK" as KeyGenerator "PKCS#12" (key material, ID 1) and "PKCS#12-IV" (IV,
 * ID 2): the PKCS#12 (RFC 7292 B.2) derivation with SHA-1, done by BouncyCastle, from a
 * PBEKeyAndParameterSpec.
 */
package iaik.security.pbe;

import iaik.security.cipher.SecretKey;
import iaik.security.spec.PBEKeyAndParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class PKCS12KeyGenerator extends KeyGeneratorSpi {

  private PBEKeyAndParameterSpec spec;

  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(params instanceof PBEKeyAndParameterSpec)) {
      throw new InvalidAlgorithmParameterException("PBEKeyAndParameterSpec required");
    }
    spec = (PBEKeyAndParameterSpec) params;
  }

  protected void engineInit(SecureRandom random) {
    throw new IllegalStateException("PBEKeyAndParameterSpec required");
  }

  protected void engineInit(int keysize, SecureRandom random) {
    throw new IllegalStateException("PBEKeyAndParameterSpec required");
  }

  protected javax.crypto.SecretKey engineGenerateKey() {
    PKCS12ParametersGenerator gen = new PKCS12ParametersGenerator(new SHA1Digest());
    gen.init(spec.getPassword(), spec.getSalt(), spec.getIterationCount());
    return new SecretKey(derive(gen, spec.getDerivedKeyLength() * 8), "PKCS#12");
  }

  byte[] derive(PKCS12ParametersGenerator gen, int bits) {
    return ((KeyParameter) gen.generateDerivedParameters(bits)).getKey();
  }

  /** "PKCS#12-IV": the IV material. */
  public static class IV extends PKCS12KeyGenerator {
    byte[] derive(PKCS12ParametersGenerator gen, int bits) {
      return ((ParametersWithIV) gen.generateDerivedParameters(8, bits)).getIV();
    }
  }
}
