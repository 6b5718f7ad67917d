/*
 * Stand-in for IAIK-JCE iaik.x509.V3Extension (IAIK-JCE is served by no registry): only the members the
 * project calls.
 */
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/** An X.509 v3 extension: its OID and its value as an ASN.1 object. */
public abstract class V3Extension {

	public abstract ObjectID getObjectID();

	/** Takes the extension value (the contents of extnValue). */
	public abstract void init(ASN1Object value) throws X509ExtensionInitException;

	public abstract ASN1Object toASN1Object();
}
