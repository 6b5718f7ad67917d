/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.EncryptedContentInfoStream (IAIK-JCE is served by no registry).
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;

/** The encrypted content of an EnvelopedData: its type and the content encryption algorithm. */
public class EncryptedContentInfoStream {

	private final ObjectID contentType;
	private final AlgorithmID contentEncryptionAlgorithm;

	EncryptedContentInfoStream(ObjectID contentType, AlgorithmID contentEncryptionAlgorithm) {
		this.contentType = contentType;
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
	}

	public ObjectID getContentType() {
		return contentType;
	}

	public AlgorithmID getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}
}
