/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.DigestInfo (IAIK-JCE is served by no registry): encoded by
 * BouncyCastle.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

/** DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING } (PKCS#1). */
public class DigestInfo {

	private final org.bouncycastle.asn1.x509.DigestInfo info;

	public DigestInfo(AlgorithmID digestAlgorithm, byte[] digest) {
		this.info = new org.bouncycastle.asn1.x509.DigestInfo(digestAlgorithm.toAlgorithmIdentifier(), digest);
	}

	DigestInfo(byte[] der) {
		this.info = org.bouncycastle.asn1.x509.DigestInfo.getInstance(der);
	}

	public byte[] getDigest() {
		return info.getDigest();
	}

	public byte[] toByteArray() {
		try {
			return info.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
