/*
 * Stand-in for IAIK-JCE iaik.asn1.ConstructedASN1Object (IAIK-JCE is served by no registry).
 */
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;

/** A SEQUENCE or SET: an ordered list of components. */
public abstract class ConstructedASN1Object extends ASN1Object {

	final List<ASN1Object> components = new ArrayList<ASN1Object>();

	public void addComponent(ASN1Object component) {
		components.add(component);
	}

	public ASN1Object getComponentAt(int index) {
		return components.get(index);
	}

	public int countComponents() {
		return components.size();
	}

	/** The components. */
	public Object getValue() {
		return components.toArray(new ASN1Object[0]);
	}

	ASN1EncodableVector vector() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (ASN1Object c : components) {
			v.add(c.toPrimitive());
		}
		return v;
	}
}
