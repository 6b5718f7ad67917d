/*
 * Stand-in for IAIK-JCE iaik.asn1.structures.Attribute (IAIK-JCE is served by no registry): only the
 * members the project calls.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;

/** Attribute ::= SEQUENCE { type OBJECT IDENTIFIER, values SET OF ANY }. */
public class Attribute implements ASN1Type {

	private final ObjectID type;
	private final ASN1Object[] values;

	public Attribute(ObjectID type, ASN1Object[] values) {
		this.type = type;
		this.values = values.clone();
	}

	/** Decodes an Attribute SEQUENCE. */
	public Attribute(ASN1Object sequence) throws CodingException {
		if (sequence.countComponents() != 2 || !(sequence.getComponentAt(0) instanceof ObjectID)) {
			throw new CodingException("not an Attribute");
		}
		this.type = (ObjectID) sequence.getComponentAt(0);
		ASN1Object set = sequence.getComponentAt(1);
		this.values = new ASN1Object[set.countComponents()];
		for (int i = 0; i < values.length; i++) {
			values[i] = set.getComponentAt(i);
		}
	}

	public ObjectID getType() {
		return type;
	}

	public ASN1Object[] getValue() {
		return values.clone();
	}

	public ASN1Object toASN1Object() {
		SET set = new SET();
		for (ASN1Object v : values) {
			set.addComponent(v);
		}
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(type);
		seq.addComponent(set);
		return seq;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(type.getName()).append(':');
		for (ASN1Object v : values) {
			sb.append(' ').append(v);
		}
		return sb.toString();
	}
}
