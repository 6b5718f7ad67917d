/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.EnvelopedDataStream (IAIK-JCE is served by no registry): only the
 * members the project calls. Read and decrypted by BouncyCastle's CMSEnvelopedData.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

/** A PKCS#7 EnvelopedData message read from a stream. */
public class EnvelopedDataStream {

	private final CMSEnvelopedData enveloped;
	private final List<RecipientInformation> recipients;
	private byte[] content;

	public EnvelopedDataStream(InputStream in) throws PKCSParsingException, IOException {
		try {
			enveloped = new CMSEnvelopedData(in);
		} catch (org.bouncycastle.cms.CMSException e) {
			throw new PKCSParsingException("not an EnvelopedData: " + e, e);
		}
		recipients = new ArrayList<RecipientInformation>(enveloped.getRecipientInfos().getRecipients());
	}

	public EncryptedContentInfoStream getEncryptedContentInfo() {
		EncryptedContentInfo eci = EnvelopedData.getInstance(enveloped.toASN1Structure().getContent()).getEncryptedContentInfo();
		try {
			return new EncryptedContentInfoStream(new ObjectID(eci.getContentType().getId()),
					new AlgorithmID(ASN1Object.fromPrimitive(eci.getContentEncryptionAlgorithm())));
		} catch (iaik.asn1.CodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key transport recipients, in the order of the message. */
	public RecipientInfo[] getRecipientInfos() {
		List<RecipientInfo> result = new ArrayList<RecipientInfo>();
		for (org.bouncycastle.asn1.ASN1Encodable ri : EnvelopedData.getInstance(enveloped.toASN1Structure().getContent()).getRecipientInfos()) {
			try {
				result.add(new RecipientInfo(ASN1Object.fromPrimitive(org.bouncycastle.asn1.cms.RecipientInfo.getInstance(ri).getInfo())));
			} catch (iaik.asn1.CodingException e) {
				// not a key transport recipient
			}
		}
		return result.toArray(new RecipientInfo[0]);
	}

	/** Decrypts the content key of recipient number recipientIndex with its private key, then the content. */
	public void setupCipher(PrivateKey key, int recipientIndex) throws InvalidKeyException, NoSuchAlgorithmException, PKCSException {
		if (recipientIndex < 0 || recipientIndex >= recipients.size()) {
			throw new PKCSException("no recipient number " + recipientIndex);
		}
		try {
			content = recipients.get(recipientIndex).getContent(new JceKeyTransEnvelopedRecipient(key));
		} catch (org.bouncycastle.cms.CMSException e) {
			throw new PKCSException("content cannot be decrypted: " + e, e);
		}
	}

	/** The decrypted content (after setupCipher). */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}
}
