/*
 * Stand-in for IAIK-JCE iaik.asn1.ASN1Object (IAIK-JCE is served by no registry): only the members the
 * project calls. The encoding is done by BouncyCastle: each object turns into a BouncyCastle ASN1Primitive
 * (toPrimitive) and back (fromPrimitive).
 */
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1BitString;

/** An ASN.1 value. */
public abstract class ASN1Object implements ASN1Type {

	/** The value: BigInteger for INTEGER, byte[] for OCTET/BIT STRING, the dotted String for an OID. */
	public abstract Object getValue();

	/** The BouncyCastle form of this object. */
	public abstract ASN1Primitive toPrimitive();

	public ASN1Object getComponentAt(int index) {
		throw new IllegalStateException("not a constructed ASN.1 object: " + getClass().getName());
	}

	public int countComponents() {
		return 0;
	}

	public ASN1Object toASN1Object() {
		return this;
	}

	/** DER encoding. */
	public byte[] toByteArray() {
		try {
			return toPrimitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return String.valueOf(getValue());
	}

	/** The object for a BouncyCastle ASN.1 value; SEQUENCE and SET are converted component by component. */
	public static ASN1Object fromPrimitive(ASN1Encodable encodable) {
		ASN1Primitive p = encodable.toASN1Primitive();
		if (p instanceof ASN1ObjectIdentifier) {
			return new ObjectID(((ASN1ObjectIdentifier) p).getId());
		}
		if (p instanceof ASN1Integer) {
			return new INTEGER(((ASN1Integer) p).getValue());
		}
		if (p instanceof ASN1OctetString) {
			return new OCTET_STRING(((ASN1OctetString) p).getOctets());
		}
		if (p instanceof ASN1BitString && ((ASN1BitString) p).getPadBits() == 0) {
			return new BIT_STRING(((ASN1BitString) p).getOctets());
		}
		if (p instanceof ASN1Sequence || p instanceof ASN1Set) {
			ConstructedASN1Object c = (p instanceof ASN1Sequence) ? (ConstructedASN1Object) new SEQUENCE() : new SET();
			for (ASN1Encodable e : (p instanceof ASN1Sequence) ? ((ASN1Sequence) p).toArray() : ((ASN1Set) p).toArray()) {
				c.addComponent(fromPrimitive(e));
			}
			return c;
		}
		return new Other(p);
	}

	/** Any other type (strings, times, NULL, BOOLEAN, tagged values), kept in its BouncyCastle form. */
	static final class Other extends ASN1Object {
		private final ASN1Primitive primitive;

		Other(ASN1Primitive primitive) {
			this.primitive = primitive;
		}

		/** A string's text, else the BouncyCastle object. */
		public Object getValue() {
			return primitive instanceof ASN1String ? ((ASN1String) primitive).getString() : primitive;
		}

		public ASN1Primitive toPrimitive() {
			return primitive;
		}
	}
}
