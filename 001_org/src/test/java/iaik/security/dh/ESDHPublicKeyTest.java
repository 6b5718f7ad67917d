/*
 * Generates X9.42 DH parameters and a key with the openssl command in a temporary directory and
 * reads the public key as DER. ESDHPublicKey's decoding is compared with Bouncy Castle's.
 * Re-encoding, both from the DER and from Y plus the parameters, must reproduce the same bytes.
 * validatePublicKey must accept the real key and reject Y = 1.
 */
package iaik.security.dh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An X9.42 DH public key made by openssl decodes, encodes back byte for byte, validates. */
class ESDHPublicKeyTest {

  /**
   * JUnit supplies a fresh directory for each test, and openssl runs inside it.
   */
  @TempDir
  File dir;

  /**
   * Runs openssl in the temp directory, merges stderr into stdout and reads it to the end so the
   * process cannot block on a full pipe. A non-zero exit fails with the command line as the
   * message.
   */
  private void openssl(String... args) throws Exception {
    String[] cmd = new String[args.length + 1];
    cmd[0] = "openssl";
    System.arraycopy(args, 0, cmd, 1, args.length);
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    while (p.getInputStream().read() >= 0) {
      // drain
    }
    assertEquals(0, p.waitFor(), String.join(" ", cmd));
  }

  @Test
  void decodesEncodesAndValidatesOpensslKey() throws Exception {
    // DHX asks for X9.42 parameters: a 1024-bit prime p with a 160-bit subgroup order q.
    openssl("genpkey", "-genparam", "-algorithm", "DHX", "-pkeyopt", "dh_paramgen_prime_len:1024",
        "-pkeyopt", "dh_paramgen_subprime_len:160", "-out", "p.pem");
    openssl("genpkey", "-paramfile", "p.pem", "-out", "k.pem");
    // Writes the public key alone, in DER, as the input for both decoders.
    openssl("pkey", "-in", "k.pem", "-pubout", "-outform", "DER", "-out", "pub.der");
    byte[] der = Files.readAllBytes(new File(dir, "pub.der").toPath());

    ESDHPublicKey key = new ESDHPublicKey(der);
    javax.crypto.interfaces.DHPublicKey bc = (javax.crypto.interfaces.DHPublicKey) KeyFactory
        .getInstance("DH", new BouncyCastleProvider()).generatePublic(new X509EncodedKeySpec(der));
    assertEquals(bc.getY(), key.getY());
    assertEquals(bc.getParams().getP(), key.getParams().getP());
    assertEquals(bc.getParams().getG(), key.getParams().getG());
    assertArrayEquals(der, key.getEncoded());
    ESDHParameterSpec params = (ESDHParameterSpec) key.getParams();
    // Rebuilding from Y and the decoded parameters must give the same bytes, so the parameter
    // encoding survives a round trip.
    assertArrayEquals(der, new ESDHPublicKey(key.getY(), params).getEncoded());

    ESDHPublicKey.validatePublicKey(key);
    // Y = 1 is rejected with InvalidKeyException.
    assertThrows(InvalidKeyException.class,
        () -> ESDHPublicKey.validatePublicKey(new ESDHPublicKey(BigInteger.ONE, params)));
  }
}
