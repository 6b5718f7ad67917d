/*
 * Stand-in for IAIK-JCE iaik.x509.PublicKeyInfo (IAIK-JCE is served by no registry): the base of a public
 * key read from or written as an X.509 SubjectPublicKeyInfo. Only the members the in-tree key classes use.
 */
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PublicKey;

import org.bouncycastle.util.io.Streams;

/** SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }. */
public abstract class PublicKeyInfo implements PublicKey {

	protected AlgorithmID public_key_algorithm;

	private byte[] encoded;

	protected PublicKeyInfo() {
	}

	public PublicKeyInfo(byte[] spki) throws InvalidKeyException {
		try {
			decodeInfo(DerCoder.decode(spki));
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public PublicKeyInfo(ASN1Object spki) throws InvalidKeyException {
		decodeInfo(spki);
	}

	public PublicKeyInfo(InputStream in) throws IOException, InvalidKeyException {
		this(Streams.readAll(in));
	}

	private void decodeInfo(ASN1Object spki) throws InvalidKeyException {
		try {
			if (!(spki instanceof SEQUENCE) || spki.countComponents() != 2 || !(spki.getComponentAt(1) instanceof BIT_STRING)) {
				throw new InvalidKeyException("not a SubjectPublicKeyInfo");
			}
			public_key_algorithm = new AlgorithmID(spki.getComponentAt(0));
			decode((byte[]) spki.getComponentAt(1).getValue());
			encoded = spki.toByteArray();
		} catch (CodingException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/** Decodes the subjectPublicKey bits. */
	protected abstract void decode(byte[] publicKey) throws InvalidKeyException;

	/** Encodes the subjectPublicKey bits. */
	public abstract byte[] encode();

	/** Builds the SubjectPublicKeyInfo from public_key_algorithm and encode(). */
	protected void createPublicKeyInfo() {
		SEQUENCE spki = new SEQUENCE();
		spki.addComponent(public_key_algorithm.toASN1Object());
		spki.addComponent(new BIT_STRING(encode()));
		encoded = spki.toByteArray();
	}

	public byte[] getEncoded() {
		return encoded == null ? null : encoded.clone();
	}

	public String getFormat() {
		return "X.509";
	}
}
