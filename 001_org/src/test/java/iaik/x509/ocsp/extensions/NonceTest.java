/*
 * Builds the OCSP nonce extension from the same eight bytes, once with BouncyCastle and once with
 * Nonce. It checks that the object identifiers match and that Nonce's value encodes to
 * BouncyCastle's extension value bytes, an OCTET STRING around the nonce. It also checks that
 * decoding those bytes gives back the original nonce.
 */
package iaik.x509.ocsp.extensions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import iaik.asn1.DerCoder;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.junit.jupiter.api.Test;

/** Nonce encodes and decodes the OCSP nonce extension value as BouncyCastle does. */
class NonceTest {

  @Test
  void matchesBouncyCastleOcspNonce() throws Exception {
    byte[] nonce = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    Extension bc = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
        new DEROctetString(nonce).getEncoded());

    Nonce ours = new Nonce(nonce);
    assertEquals(bc.getExtnId().getId(), ours.getObjectID().getID());
    assertArrayEquals(bc.getExtnValue().getOctets(), ours.toASN1Object().toByteArray());

    Nonce read = new Nonce();
    // init takes an already decoded ASN.1 object, so the DER bytes of the extension value are
    // parsed with DerCoder first.
    read.init(DerCoder.decode(bc.getExtnValue().getOctets()));
    assertArrayEquals(nonce, read.getValue());
  }
}
