/*
 * Stand-in for IAIK-JCE iaik.asn1.structures.Name (IAIK-JCE is served by no registry): only the members
 * the project calls. Values are encoded as BouncyCastle's BCStyle does (PrintableString for C and
 * serialNumber, IA5String for e-mail, else UTF8String).
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.util.encoders.Hex;

/**
 * An X.500 distinguished name. It prints its attributes in encoding order, "C=ES,O=...,CN=...", with the
 * short names CN, O, OU, E, C, ST, L, T, SN, G, SERIALNUMBER and dotted OIDs for the others.
 */
public class Name implements Principal {

	private final List<RDN> rdns = new ArrayList<RDN>();

	public Name() {
	}

	/** The name in a DER-encoded X.500 Name. */
	public Name(byte[] der) {
		for (RDN rdn : X500Name.getInstance(der).getRDNs()) {
			rdns.add(rdn);
		}
	}

	/** Adds a relative distinguished name with one attribute. */
	public void addRDN(ObjectID type, String value) {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(type.getID());
		rdns.add(new RDN(oid, BCStyle.INSTANCE.stringToValue(oid, value)));
	}

	public byte[] getEncoded() {
		try {
			return toX500Name().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private X500Name toX500Name() {
		return new X500Name(rdns.toArray(new RDN[0]));
	}

	public String getName() {
		return toString();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (RDN rdn : rdns) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			AttributeTypeAndValue[] avas = rdn.getTypesAndValues();
			for (int i = 0; i < avas.length; i++) {
				if (i > 0) {
					sb.append('+');
				}
				ASN1Encodable v = avas[i].getValue();
				sb.append(ObjectID.shortNameOf(avas[i].getType().getId())).append('=');
				sb.append(v instanceof ASN1String ? ((ASN1String) v).getString() : "#" + Hex.toHexString(encode(v)));
			}
		}
		return sb.toString();
	}

	private static byte[] encode(ASN1Encodable v) {
		try {
			return v.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
