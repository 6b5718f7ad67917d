/*
 * Encrypts with the IAIK cipher and decrypts with the JDK's PBEWithSHA1AndDESede, then the other
 * way round, using one password, salt and iteration count. It finally checks how PBEKey encodes a
 * password.
 */
package iaik.security.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import iaik.security.provider.IAIK;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;

/** The IAIK provider's PKCS#12 PBE 3DES cipher against the JDK's PBEWithSHA1AndDESede, both ways; PBEKey. */
class PbeWithSHAAnd3_KeyTripleDES_CBCTest {

  @Test
  void interoperatesWithJdkPbeWithSha1AndDesede() throws Exception {
    // Registers the IAIK provider so the cipher can be requested by the provider name "IAIK".
    IAIK.addAsProvider(true);
    final String password = "clave secreta 1";
    // The IAIK side receives the password as UTF-16BE with a terminating zero character (format
    // RAW_BMP), the BMPString form that PKCS#12 key derivation uses. The JDK side receives plain
    // chars through PBEKeySpec.
    SecretKey bmpKey = new SecretKey() {
      public String getAlgorithm() {
        return "PBE";
      }

      public String getFormat() {
        return "RAW_BMP";
      }

      public byte[] getEncoded() {
        return (password + "\0").getBytes(StandardCharsets.UTF_16BE);
      }
    };
    // Both ciphers share this 8-byte salt and 1000 iterations; any difference would derive a
    // different key.
    PBEParameterSpec spec = new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1000);
    SecretKey jdkKey = SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
        .generateSecret(new PBEKeySpec(password.toCharArray()));
    Cipher jdk = Cipher.getInstance("PBEWithSHA1AndDESede");
    Cipher ours = Cipher.getInstance("PbeWithSHAAnd3_KeyTripleDES_CBC", "IAIK");
    // The text is longer than one 8-byte block, so CBC chaining and padding are both exercised.
    byte[] plain = "datos del certificado, más de un bloque".getBytes(StandardCharsets.UTF_8);

    ours.init(Cipher.ENCRYPT_MODE, bmpKey, spec);
    byte[] byOurs = ours.doFinal(plain);
    jdk.init(Cipher.DECRYPT_MODE, jdkKey, spec);
    assertArrayEquals(plain, jdk.doFinal(byOurs));

    jdk.init(Cipher.ENCRYPT_MODE, jdkKey, spec);
    byte[] byJdk = jdk.doFinal(plain);
    ours.init(Cipher.DECRYPT_MODE, bmpKey, spec);
    assertArrayEquals(plain, ours.doFinal(byJdk));

    // PBEKey encodes its password as UTF-8: "contraseña" has 10 characters but 11 bytes, because ñ
    // takes two.
    assertArrayEquals("contraseña".getBytes(StandardCharsets.UTF_8), new PBEKey("contraseña").getEncoded());
  }
}
