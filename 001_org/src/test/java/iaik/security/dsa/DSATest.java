/*
 * Checks that the DSA signature class and the JDK's SHA1withDSA accept each other's signatures
 * over one 1024-bit key pair. The JDK verifies a signature made by DSA, and DSA verifies one made
 * by the JDK. DSA must then reject that same signature once the message differs.
 */
package iaik.security.dsa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.jupiter.api.Test;

/** SHAwithDSA against the JDK's SHA1withDSA, both ways; a changed message fails. */
class DSATest {

  @Test
  void interoperatesWithJdkSha1WithDsa() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
    kpg.initialize(1024);
    KeyPair kp = kpg.generateKeyPair();
    byte[] msg = "solicitud de renovación".getBytes(StandardCharsets.UTF_8);
    // Flipping the lowest bit of the first byte makes a message that differs from msg in exactly
    // one bit, so the last verify must return false.
    byte[] changed = msg.clone();
    changed[0] ^= 1;

    Signature ours = new DSA();
    ours.initSign(kp.getPrivate());
    ours.update(msg);
    byte[] sigOurs = ours.sign();
    Signature jdk = Signature.getInstance("SHA1withDSA");
    jdk.initVerify(kp.getPublic());
    jdk.update(msg);
    assertTrue(jdk.verify(sigOurs));

    jdk.initSign(kp.getPrivate());
    jdk.update(msg);
    byte[] sigJdk = jdk.sign();
    ours.initVerify(kp.getPublic());
    ours.update(msg);
    assertTrue(ours.verify(sigJdk));
    // Initialising again starts from an empty message, so only the changed bytes are hashed for
    // the negative check.
    ours.initVerify(kp.getPublic());
    ours.update(changed);
    assertFalse(ours.verify(sigJdk));
  }
}
