package iaik.x509.ocsp.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.utils.Util;
import iaik.x509.V3Extension;

/**
 * Implements the Nonce extension.
 *
 */
public class Nonce extends V3Extension
{
    public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.2", "Nonce", null, false);

    private byte[] value;

    /**
     * Creates an empty Nonce object.
     */
    public Nonce()
    {}

    public Nonce(byte[] value)
    {
       this.value = value;
    }

    /**
     * Gets the object id of the Nonce extension.
     * @return the object id
     */
    public ObjectID getObjectID()
    {
        return oid;
    }


    public void init(ASN1Object der) {
        value = (byte[]) der.getValue();
    }


    /**
     * Gets the value of this extension as an ASN.1 DER encoded OCTET STRING object.
     * @return the extension value as an ASN.1 DER encoded OCTET STRING object
     */
    public ASN1Object toASN1Object()
    {
      return new OCTET_STRING(value);
    }

    /**
     * Sets the value of the Nonce object.
     * @param value the new value of the Nonce object
     */
    public void setValue(byte[] value) {
    	this.value = value;
    }

    /**
     * Gets the current nonce value.
     * @return the current nonce value
     */
    public byte[] getValue() {
        return value;
    }

    public int hashCode() {
        return oid.hashCode();
    }

    public String toString() {
        String result;
        if (value != null) {
            result = Util.toString(value);
        } else {
            result = "";
        }
        return result;
    }

}
