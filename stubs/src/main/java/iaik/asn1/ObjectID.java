/*
 * Stand-in for IAIK-JCE iaik.asn1.ObjectID (IAIK-JCE is served by no registry): only the members the
 * project calls. Encoded by BouncyCastle's ASN1ObjectIdentifier.
 */
package iaik.asn1;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/** ASN.1 OBJECT IDENTIFIER; its value is the dotted string. */
public class ObjectID extends ASN1Object {

	private static final Map<String, String> SHORT_NAMES = new HashMap<String, String>();

	public static final ObjectID commonName = known("2.5.4.3", "commonName", "CN");
	public static final ObjectID surName = known("2.5.4.4", "surName", "SN");
	public static final ObjectID serialNumber = known("2.5.4.5", "serialNumber", "SERIALNUMBER");
	public static final ObjectID country = known("2.5.4.6", "country", "C");
	public static final ObjectID locality = known("2.5.4.7", "locality", "L");
	public static final ObjectID stateOrProvince = known("2.5.4.8", "stateOrProvince", "ST");
	public static final ObjectID organization = known("2.5.4.10", "organization", "O");
	public static final ObjectID organizationalUnit = known("2.5.4.11", "organizationalUnit", "OU");
	public static final ObjectID title = known("2.5.4.12", "title", "T");
	public static final ObjectID description = new ObjectID("2.5.4.13", "description", "2.5.4.13");
	public static final ObjectID givenName = known("2.5.4.42", "givenName", "G");
	public static final ObjectID emailAddress = known("1.2.840.113549.1.9.1", "emailAddress", "E");
	public static final ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1", "pkcs7-data", null);
	public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "contentType", null);
	public static final ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4", "messageDigest", null);
	public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "signingTime", null);

	private final String id;
	private final String name;
	private final String shortName;

	public ObjectID(String id) {
		this(id, null, null);
	}

	public ObjectID(String id, String name, String shortName) {
		new ASN1ObjectIdentifier(id); // checks the dotted form
		this.id = id;
		this.name = name;
		this.shortName = shortName;
	}

	/** The last argument (register the names for name look-ups) has no use here. */
	public ObjectID(String id, String name, String shortName, boolean register) {
		this(id, name, shortName);
	}

	private static ObjectID known(String id, String name, String shortName) {
		SHORT_NAMES.put(id, shortName);
		return new ObjectID(id, name, shortName);
	}

	/** The short name printed in distinguished names (CN, O, ...), else the dotted OID. */
	public static String shortNameOf(String id) {
		String s = SHORT_NAMES.get(id);
		return s != null ? s : id;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name != null ? name : id;
	}

	public Object getValue() {
		return id;
	}

	public ASN1Primitive toPrimitive() {
		return new ASN1ObjectIdentifier(id);
	}

	public boolean equals(Object o) {
		return o instanceof ObjectID && ((ObjectID) o).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
