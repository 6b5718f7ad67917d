/*
 * Stand-in for IAIK-JCE iaik.pkcs.pkcs7.SignerInfo (IAIK-JCE is served by no registry): only the members
 * the project calls. Encoded by BouncyCastle (org.bouncycastle.asn1.cms.SignerInfo), RSA by the JDK.
 */
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.pkcs.PKCSException;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.SignerIdentifier;

/** One signer of a SignedData: who signs, with which digest, the signed attributes and the signature. */
public class SignerInfo {

	private final IssuerAndSerialNumber issuerAndSerialNumber;
	private final AlgorithmID digestAlgorithm;
	private final AlgorithmID signatureAlgorithm;
	private final PrivateKey privateKey;
	private Attribute[] authenticatedAttributes;
	private Attribute[] unauthenticatedAttributes;
	private byte[] encryptedDigest;

	/**
	 * A signer. With a private key the signature is made when the SignedData is encoded, unless
	 * setEncryptedDigest gave it already.
	 */
	public SignerInfo(IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmID digestAlgorithm, PrivateKey privateKey)
			throws NoSuchAlgorithmException {
		MessageDigest.getInstance(digestAlgorithm.getAlgorithm().getID());
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.digestAlgorithm = digestAlgorithm;
		this.signatureAlgorithm = AlgorithmID.rsaEncryption;
		this.privateKey = privateKey;
	}

	/** Decodes a SignerInfo SEQUENCE. */
	public SignerInfo(ASN1Object signerInfo) throws CodingException {
		try {
			org.bouncycastle.asn1.cms.SignerInfo si = org.bouncycastle.asn1.cms.SignerInfo.getInstance(signerInfo.toPrimitive());
			ASN1Encodable sid = si.getSID().getId();
			org.bouncycastle.asn1.cms.IssuerAndSerialNumber isn = sid instanceof org.bouncycastle.asn1.cms.IssuerAndSerialNumber
					? (org.bouncycastle.asn1.cms.IssuerAndSerialNumber) sid : null;
			this.issuerAndSerialNumber = isn == null ? null
					: new IssuerAndSerialNumber(isn.getName(), isn.getSerialNumber().getValue());
			this.digestAlgorithm = new AlgorithmID(ASN1Object.fromPrimitive(si.getDigestAlgorithm()));
			this.signatureAlgorithm = new AlgorithmID(ASN1Object.fromPrimitive(si.getDigestEncryptionAlgorithm()));
			this.authenticatedAttributes = attributes(si.getAuthenticatedAttributes());
			this.unauthenticatedAttributes = attributes(si.getUnauthenticatedAttributes());
			this.encryptedDigest = si.getEncryptedDigest().getOctets();
			this.privateKey = null;
		} catch (IllegalArgumentException e) {
			throw new CodingException("not a SignerInfo: " + e.getMessage());
		}
	}

	private static Attribute[] attributes(ASN1Set set) throws CodingException {
		if (set == null) {
			return null;
		}
		Attribute[] result = new Attribute[set.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Attribute(ASN1Object.fromPrimitive(set.getObjectAt(i)));
		}
		return result;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setAuthenticatedAttributes(Attribute[] attributes) {
		this.authenticatedAttributes = attributes;
	}

	public Attribute[] getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public Attribute[] getUnauthenticatedAttributes() {
		return unauthenticatedAttributes;
	}

	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}

	/** The digest inside the signature, recovered with the signer's RSA public key. */
	public byte[] getDigest(PublicKey key) throws InvalidKeyException, SignatureException {
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			return new DigestInfo(rsa.doFinal(encryptedDigest)).getDigest();
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new SignatureException("signature cannot be read: " + e);
		}
	}

	/** The BouncyCastle form; signs first when it has a private key and no signature yet. */
	org.bouncycastle.asn1.cms.SignerInfo toBC(byte[] content) throws PKCSException {
		try {
			ASN1Set signed = set(authenticatedAttributes);
			if (encryptedDigest == null && privateKey != null) {
				MessageDigest md = MessageDigest.getInstance(digestAlgorithm.getAlgorithm().getID());
				byte[] hash = md.digest(signed != null ? signed.getEncoded("DER") : content);
				Signature rsa = Signature.getInstance("NONEwithRSA");
				rsa.initSign(privateKey);
				rsa.update(new DigestInfo(digestAlgorithm, hash).toByteArray());
				encryptedDigest = rsa.sign();
			}
			if (encryptedDigest == null) {
				throw new PKCSException("no signature for " + issuerAndSerialNumber);
			}
			return new org.bouncycastle.asn1.cms.SignerInfo(new SignerIdentifier(issuerAndSerialNumber.toBC()),
					digestAlgorithm.toAlgorithmIdentifier(), signed, signatureAlgorithm.toAlgorithmIdentifier(),
					new DEROctetString(encryptedDigest), set(unauthenticatedAttributes));
		} catch (PKCSException e) {
			throw e;
		} catch (Exception e) {
			throw new PKCSException("SignerInfo cannot be encoded: " + e, e);
		}
	}

	private static ASN1Set set(Attribute[] attributes) throws CodingException {
		if (attributes == null) {
			return null;
		}
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (Attribute a : attributes) {
			v.add(a.toASN1Object().toPrimitive());
		}
		return new DERSet(v);
	}

	public String toString() {
		return "SignerInfo: " + issuerAndSerialNumber + ", digest " + digestAlgorithm;
	}
}
