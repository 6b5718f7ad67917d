/*
 * Signs a text string with an RSA private key held on a PKCS#11 token and returns the result
 * either as a Base64 PKCS#7 SignedData that embeds the text, or as a Base64 XAdES-BES XML document
 * built by xadesBESGenerator. Both signing methods first call selectKeyAndCertificate, which lists
 * the session's signing-capable RSA keys, pairs each with the certificate sharing its ID, and
 * picks the one whose hex serial number matches the request. Results come back as a String array:
 * "CERTIFICADO_FOUND" plus the signature, or only "CERTIFICADO_NOT_FOUND". The caller supplies the
 * Session, and each token search is opened and closed before the next one starts.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs7.ContentInfo;
import iaik.pkcs.pkcs7.DigestInfo;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignedData;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoNotFoundException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoP12KOException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;

public class Firma {
	
	
	
	/**
	 * Builds a detached-key CMS signature: the content and its SHA-256 hash are computed in
	 * software, and only the final RSA operation runs on the token. Returns
	 * {"CERTIFICADO_NOT_FOUND"} when no key matches the serial; any other failure surfaces as
	 * ErrorAlFirmarException.
	 */
	public static String[] firmaTexto(String texto, String numeroSerieCertFirma,Session session) throws ErrorAlFirmarException{
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		trazas.trazaInfo(Firma.class.getName(), "TRAZA Firma.firmaTexto:######INICIOOOOOOOOOOOOOOOOOO"+"   #######   TEXTO: "+ texto);
		// getBytes() without a charset uses the platform default encoding, so the signed bytes
		// depend on the JVM's settings.
		InputStream dataInputStream_ = new ByteArrayInputStream(texto.getBytes());
		String msg = "";
		try{
			String firmaStrB64 = "";
			X509CertSelector certificateToFind = new X509CertSelector();
			String pKcs7b64 = "";
			MessageDigest digestEngine = MessageDigest.getInstance("SHA-256");
			ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
			byte[] dataBuffer = new byte[1024];
			int bytesRead;
			// One pass both hashes the content and copies it into contentBuffer, which later
			// becomes the embedded content of the SignedData.
			while ((bytesRead = dataInputStream_.read(dataBuffer)) >= 0) {
				digestEngine.update(dataBuffer, 0, bytesRead);
				contentBuffer.write(dataBuffer, 0, bytesRead);
			}
			// This hash of the raw content becomes the messageDigest signed attribute.
			byte[] contentHash = digestEngine.digest();
			contentBuffer.close();

			try {
				RSAPrivateKey privateSignatureKeyTemplate = new RSAPrivateKey();
				// Setting CKA_SIGN in the template limits the token search to private keys that
				// may sign.
				privateSignatureKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);
				KeyAndCertificate selectedSignatureKeyAndCertificate = selectKeyAndCertificate(session, privateSignatureKeyTemplate,numeroSerieCertFirma);
				PrivateKey selectedSignatureKey = (PrivateKey) selectedSignatureKeyAndCertificate.getKey();
				X509PublicKeyCertificate pkcs11SignerCertificate =  selectedSignatureKeyAndCertificate.getCertificate();
				
				X509Certificate signerCertificate = (pkcs11SignerCertificate != null) ? new X509Certificate(pkcs11SignerCertificate.getValue().getByteArrayValue()) : null;
	
				// IMPLICIT mode embeds the content inside the SignedData rather than leaving it
				// detached.
				SignedData signedData = new SignedData(contentBuffer.toByteArray(), SignedData.IMPLICIT);
				signedData.setCertificates(new X509Certificate[] { signerCertificate });

				// The private key argument is null because the signature value is produced on the
				// token and set later with setEncryptedDigest.
				SignerInfo signerInfo = new SignerInfo(new IssuerAndSerialNumber(signerCertificate), AlgorithmID.sha256, null);

				
		
		// The three attributes are the signed attributes: content type data, signing time, and the
		// content hash. The RSA signature covers these, not the content directly.
		Attribute[] authenticatedAttributes = new Attribute[3];
				authenticatedAttributes[0] = new Attribute(ObjectID.contentType, new ASN1Object[] { ObjectID.pkcs7_data });
				authenticatedAttributes[1] = new Attribute(ObjectID.signingTime,
						new ASN1Object[] { new ChoiceOfTime().toASN1Object() });
				authenticatedAttributes[2] = new Attribute(ObjectID.messageDigest, new ASN1Object[] { new OCTET_STRING(contentHash) });
				signerInfo.setAuthenticatedAttributes(authenticatedAttributes);

				
				// The signature is computed over the DER encoding of the attributes as a SET OF;
				// the true flag sorts them as DER requires, so the bytes match what a verifier
				// re-encodes.
				byte[] toBeSigned = DerCoder.encode(ASN.createSetOf(authenticatedAttributes, true));
				
				// digest() at the earlier hash reset the engine, so this call hashes only
				// toBeSigned.
				byte[] hashToBeSigned = digestEngine.digest(toBeSigned);
				
				// CKM_RSA_PKCS applies only PKCS#1 v1.5 padding, so the hash must already be
				// wrapped in a DER DigestInfo naming SHA-256.
				DigestInfo digestInfoEngine = new DigestInfo(AlgorithmID.sha256, hashToBeSigned);
				byte [] toBeEncrypted = digestInfoEngine.toByteArray();
				
				session.signInit(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), selectedSignatureKey);
				byte[] firma =  session.sign(toBeEncrypted);

				signerInfo.setEncryptedDigest(firma);

				signedData.addSignerInfo(signerInfo);
				firma = Base64.normalABase64(signedData.getEncoded());

				signedData.toASN1Object();
				firma = Base64.normalABase64(signedData.getEncoded());


				// Wrapping the SignedData in a ContentInfo yields the standard PKCS#7 envelope,
				// and its encoding is the Base64 value returned.
				ContentInfo ci = new ContentInfo(signedData);

				byte[] encoded = ci.toByteArray();
				firma = Base64.normalABase64(encoded);
				
				pKcs7b64 = new String(firma);
				return new String[] {"CERTIFICADO_FOUND", pKcs7b64};

			} catch (CertificadoNotFoundException ex) {
				// A missing key or no serial-number match both end here as a normal result, not an
				// exception.
				return new String[] {"CERTIFICADO_NOT_FOUND"};
			} catch (NoSuchAlgorithmException ex) {
				throw new ErrorAlFirmarException(ex.toString());
			} catch (PKCSException ex) {
				ex.printStackTrace();
				throw new ErrorAlFirmarException(ex.toString());
			}
		} catch (Throwable throwable) {
			// This also catches the ErrorAlFirmarException thrown by the inner handlers, so those
			// arrive wrapped a second time with the earlier message as text.
			trazas.trazaInfo(Firma.class.getName(), "No ha tirado");
			throwable.printStackTrace();
			throw new ErrorAlFirmarException(throwable.toString());
		}
	}
	
	/**
	 * Same key lookup as firmaTexto, but the XML signature is built by xadesBESGenerator using the
	 * token session and the located key. Returns the signed XML as Base64 of its UTF-8 bytes.
	 */
	public static String[] firmaTextoXades(String texto, String numeroSerieCertFirma,Session session) throws Exception{
		
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades:######INICIOOOOOOOOOOOOOOOOOO"+"   #######   TEXTO: "+ texto);
		
		try {

			
				
				RSAPrivateKey privateSignatureKeyTemplate = new RSAPrivateKey();

				privateSignatureKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);
				
				KeyAndCertificate selectedSignatureKeyAndCertificate = selectKeyAndCertificate(session, privateSignatureKeyTemplate,numeroSerieCertFirma);
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: tenemos certificado");
				
				// The cast holds because the search template is an RSAPrivateKey, so the token
				// returns only RSA private key objects.
				RSAPrivateKey selectedSignatureKey =  (RSAPrivateKey) selectedSignatureKeyAndCertificate.getKey();
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: RSAPrivateKey");
				
				X509PublicKeyCertificate pkcs11SignerCertificate =  selectedSignatureKeyAndCertificate.getCertificate();
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: X509PublicKeyCertificate");
				
				X509Certificate signerCertificate = (pkcs11SignerCertificate != null) ? new X509Certificate(pkcs11SignerCertificate.getValue().getByteArrayValue()) : null;
			
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: X509Certificate");
				
				// The transfer object carries the certificate together with the token key handle,
				// not raw key material.
				CertificadoP12TO certificado = new CertificadoP12TO();
				certificado.setCert(signerCertificate);
				certificado.setPrivateKey(selectedSignatureKey);
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: CertificadoP12TO");
				

				
				// The text to sign travels inside invisibleProps under "signtext", next to a fixed
				// "action" of "logon".
				Properties invisibleProps = new Properties();
				invisibleProps.put("action", "logon");
				invisibleProps.put("signtext", texto);
				

				
				xadesBESGenerator generador = new xadesBESGenerator();		
				
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: invisibleProps");
				
				Properties visibleProps = new Properties();

				// The generator receives the UTF-8 bytes of the text in Base64 form. For example,
				// "hola" becomes "aG9sYQ==".
				byte[] signtx = Base64.encode(((String) invisibleProps.get("signtext")).getBytes("UTF-8"));
				
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: signtx "+signtx);
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: pre-getSignature ");
				
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA session "+session);
				trazas.trazaInfo(Firma.class.getName(), "TRAZA certificado "+certificado);
				trazas.trazaInfo(Firma.class.getName(), "TRAZA signtx "+signtx);
				trazas.trazaInfo(Firma.class.getName(), "TRAZA signtx "+new String(signtx, "UTF-8"));
				StringBuffer documentoXML = generador.getSignature(  session,certificado,new StringBuffer(new String(signtx, "UTF-8")),visibleProps, invisibleProps);
				
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: getSignature ");
				
				trazas.trazaInfo(Firma.class.getName(), documentoXML.toString());
				// The returned value is the generator's XML output, UTF-8 encoded and then Base64
				// encoded.
				String firmaXadesb64 = new String(Base64.encode(documentoXML.toString().getBytes("UTF-8")));
				String[] args = {"CERTIFICADO_FOUND", firmaXadesb64};
				trazas.trazaInfo(Firma.class.getName(), "TRAZA firmaTextoXades: args"+args);
				return args;

		} catch (CertificadoP12KOException e){
			trazas.trazaInfo(Firma.class.getName(), "Error CertificadoP12KOException en la clase Firma "+e.toString());
			// A CertificadoP12KOException is turned into the not-found result, as firmaTexto does
			// for a missing certificate.
			return new String[] {"CERTIFICADO_NOT_FOUND"};
		} catch(UnsupportedEncodingException e){
			trazas.trazaInfo(Firma.class.getName(), "Error UnsupportedEncodingException en la clase Firma "+e.toString());
			// Both this handler and the next rethrow with only the original message text, not the
			// original exception object.
			throw new UnsupportedEncodingException(e.toString());
		} catch (Exception e){
			trazas.trazaInfo(Firma.class.getName(), "Error Exception en la clase Firma "+e.toString());
			throw new Exception(e.toString());
		} catch (Throwable throwable) {
			trazas.trazaInfo(Firma.class.getName(), "Error Throwable en la clase Firma "+throwable.toString());
			throwable.printStackTrace();
			throw new ErrorAlFirmarException(throwable.toString());
		
		}
	}
	/**
	 * Appends cert to the SignedData certificate list and adds a SignerInfo that uses SHA-1 and a
	 * signature value already computed by the caller, together with its signed attributes.
	 */
	private static void addSigner(SignedData signedData, int size, X509Certificate cert,java.security.PrivateKey clavePrivada,byte[] firma, Attribute[] authenticatedAttributes) throws NoSuchAlgorithmException {
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		X509Certificate[] certs = signedData.getCertificates();
		X509Certificate[] newCerts = new X509Certificate[certs.length + 1];
		System.arraycopy(certs, 0, newCerts, 0, certs.length);
		newCerts[certs.length] = cert;
		signedData.setCertificates(newCerts);

		
		
		IssuerAndSerialNumber certID =new IssuerAndSerialNumber(cert);
		SignerInfo signerInfo = new SignerInfo(new IssuerAndSerialNumber(cert), AlgorithmID.sha1, clavePrivada);
		
		signerInfo.setEncryptedDigest(firma);
		signerInfo.setAuthenticatedAttributes(authenticatedAttributes);
	
		
		try {
			// The digest is computed only for the log line, and any failure is printed and
			// ignored, so the signer is still added.
			trazas.trazaInfo(Firma.class.getName(), "addSigner___________>>>>>>>>>>>>>sinfo.getDigest(signed_data1.getCertificate(sinfo.getIssuerAndSerialNumber()).getPublicKey()) "+new String(Base64.normalABase64(signerInfo.getDigest(signedData.getCertificate(signerInfo.getIssuerAndSerialNumber()).getPublicKey()))));
		} catch (InvalidKeyException e) {
			
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (PKCSException e) {
			e.printStackTrace();
		}

	
		signedData.addSignerInfo(signerInfo);
	}


	/**
	 * Returns the token key whose paired certificate has the given serial number, as lowercase hex
	 * with spaces allowed. Throws CertificadoNotFoundException when the token has no matching keys
	 * or no serial matches.
	 */
	public  static  KeyAndCertificate selectKeyAndCertificate(Session session,
			RSAPrivateKey keyTemplate, String numeroSerieCertificado)
			throws TokenException, IOException, CertificadoNotFoundException, CertificateException {
		
		String numSerieSinBlancos = "";
	    // Removes spaces from the requested serial. For example, "01 a2 ff" becomes "01a2ff".
	    StringTokenizer st2 = new StringTokenizer(numeroSerieCertificado, " ");
	    while(st2.hasMoreElements()){
	     numSerieSinBlancos = numSerieSinBlancos + st2.nextToken();
	    }
	    numeroSerieCertificado=numSerieSinBlancos;
	    TrazasSingleton trazas = TrazasSingleton.getInstance();
	    trazas.trazaInfo(Firma.class.getName(), "selectKeyAndCertificate   ===>>>   buscando claves");
		Vector keyList = new Vector();
		session.findObjectsInit(keyTemplate);
		Object[] matchingKeys;
		// Objects are fetched one at a time until findObjects returns an empty array.
		while ((matchingKeys = session.findObjects(1)).length > 0) {
			keyList.addElement(matchingKeys[0]);
		}
		session.findObjectsFinal();

		Hashtable keyToCertificateTable = new Hashtable();
		Enumeration keyListEnumeration = keyList.elements();
		while (keyListEnumeration.hasMoreElements()) {
			PrivateKey signatureKey = (PrivateKey) keyListEnumeration.nextElement();
			// A key and its certificate are paired by a shared CKA_ID. Keys with no such
			// certificate stay out of the table and can never be chosen.
			byte[] keyID = signatureKey.getId().getByteArrayValue();
			X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
			certificateTemplate.getId().setByteArrayValue(keyID);

			session.findObjectsInit(certificateTemplate);
			Object[] correspondingCertificates = session.findObjects(1);
			// If several certificates share the ID, only the first one returned is kept.
			if (correspondingCertificates.length > 0) {
				keyToCertificateTable.put(signatureKey,correspondingCertificates[0]);
			}
			session.findObjectsFinal();
		}


		Key selectedKey = null;
		X509PublicKeyCertificate correspondingCertificate = null;
		boolean encontrado = false;
		
		
		if (keyList.size() == 0) {
			throw new CertificadoNotFoundException();
		} 
		else {
			trazas.trazaInfo(Firma.class.getName(),"numero de certificados encontrados: "+keyList.size());
			String numSerie="";
			for(int i=0;i<keyList.size();i++){
				trazas.trazaInfo(Firma.class.getName(), "certificados : "+i);
				selectedKey = (Key) keyList.elementAt(i);
				trazas.trazaInfo(Firma.class.getName(), "certificados : "+selectedKey);
				correspondingCertificate = (X509PublicKeyCertificate)
							keyToCertificateTable.get(selectedKey);
				if (correspondingCertificate != null) {
					
					// The serial number is rendered as lowercase hex without leading zeros.
					numSerie=new X509Certificate(correspondingCertificate.getValue().getByteArrayValue()).getSerialNumber().toString(16);
					// Pads to an even digit count so the serial matches byte-wise input. For
					// example, 0x1A2 gives "1a2", which becomes "01a2".
					if (numSerie.length()%2 != 0) numSerie="0"+numSerie;	
					trazas.trazaInfo(Firma.class.getName(), "Numero de serie del certificado de firma: "+numeroSerieCertificado+". Numero de serie a comparar: " + numSerie );
					// The comparison is case-sensitive, so an uppercase request such as "01A2"
					// never matches.
					if(numSerie.trim().equals(numeroSerieCertificado.trim())){
						trazas.trazaInfo(Firma.class.getName(), "========================================>>>>>>>>>>>>>>> ENCONTRADO el certificado de firma: "+numeroSerieCertificado+". Numero de serie a comparar: "+numSerie );
						// Ends the loop early, so selectedKey and correspondingCertificate keep
						// the values of the matching entry.
						i=keyList.size();
						encontrado = true;
					}
	
					
				}
				
			}
		}
		if (encontrado) {
			trazas.trazaInfo(Firma.class.getName(), "DEvolvemos el certificado");
			return  new KeyAndCertificate(selectedKey ,correspondingCertificate);
		
		}
		else{
			throw new CertificadoNotFoundException();		    
		 }
		
	}


	/**
	 * Gives IAIK's detailed text for the certificate value. Falls back to the PKCS#11 object's own
	 * text if parsing fails, and returns null for null input.
	 */
	public static String toString(X509PublicKeyCertificate pkcs11X509Certificate) {
		String certificateString = null;
		if (pkcs11X509Certificate != null) {
			try {
				X509Certificate correspondingCertificate = new X509Certificate(pkcs11X509Certificate.getValue().getByteArrayValue());
				certificateString = correspondingCertificate.toString(true);
			} catch (Exception ex) {
				certificateString = pkcs11X509Certificate.toString();
			}
		}

		return certificateString;
	}
}
