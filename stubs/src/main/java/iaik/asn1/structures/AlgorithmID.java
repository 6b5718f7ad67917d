/*
 * Stand-in for IAIK-JCE iaik.asn1.structures.AlgorithmID (IAIK-JCE is served by no registry): only the
 * members the project calls.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** AlgorithmIdentifier: an algorithm OID with optional parameters. */
public class AlgorithmID implements ASN1Type, Cloneable {

	private static final ASN1Object NULL = ASN1Object.fromPrimitive(DERNull.INSTANCE);

	public static final AlgorithmID sha1 = new AlgorithmID(new ObjectID("1.3.14.3.2.26", "SHA", null), NULL);
	public static final AlgorithmID sha256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1", "SHA256", null), NULL);
	public static final AlgorithmID rsaEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.1", "RSA", null), NULL);
	public static final AlgorithmID rc2_CBC = new AlgorithmID(new ObjectID("1.2.840.113549.3.2", "RC2/CBC/PKCS5Padding", null), null);
	/** X9.42 Diffie-Hellman public number (ESDH keys). */
	public static final AlgorithmID esdh = new AlgorithmID(new ObjectID("1.2.840.10046.2.1", "ESDH", null), null);

	private ObjectID algorithm;
	private ASN1Object parameter;

	public AlgorithmID(ObjectID algorithm, ASN1Object parameter) {
		this.algorithm = algorithm;
		this.parameter = parameter;
	}

	/** Decodes an AlgorithmIdentifier SEQUENCE. */
	public AlgorithmID(ASN1Object sequence) throws CodingException {
		if (!(sequence instanceof SEQUENCE) || sequence.countComponents() < 1
				|| !(sequence.getComponentAt(0) instanceof ObjectID)) {
			throw new CodingException("not an AlgorithmIdentifier");
		}
		this.algorithm = (ObjectID) sequence.getComponentAt(0);
		this.parameter = sequence.countComponents() > 1 ? sequence.getComponentAt(1) : null;
	}

	public ObjectID getAlgorithm() {
		return algorithm;
	}

	public ASN1Object getParameter() {
		return parameter;
	}

	public void setParameter(ASN1Object parameter) {
		this.parameter = parameter;
	}

	public ASN1Object toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(algorithm);
		if (parameter != null) {
			seq.addComponent(parameter);
		}
		return seq;
	}

	/** The BouncyCastle form. */
	public AlgorithmIdentifier toAlgorithmIdentifier() {
		return AlgorithmIdentifier.getInstance(toASN1Object().toPrimitive());
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return algorithm.getName();
	}
}
