/*
 * Signs data with an RSA private key held on a PKCS#11 token, choosing the key whose certificate
 * has a requested serial number. selectKeyAndCertificate finds the signing keys on the session,
 * pairs each with the certificate that shares its ID, and returns the first pair whose serial
 * matches. Both signing methods call it first. firmaTexto then builds a PKCS#7 SignedData that
 * embeds the content and has the token sign its authenticated attributes. firmaTextoXades instead
 * hands the key and certificate to an XAdES-BES generator and returns the resulting XML as Base64.
 */
package org.dalralio.aca2.tarjeta.util;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.dalralio.aca2.apprenovaciononline.firma.core.B64.Base64;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoNotFoundException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.CertificadoP12TO;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.KeyAndCertificate;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.xadesBESGenerator;

public class Firma {
	
	private static final String FROM_TO_DEFAULT = "default@default.com";
	/**
	 * Class name passed as the source of the trace calls in firmaTexto.
	 */
	private static String nombreClase = Firma.class.getName();

	/**
	 * Scans keys in the order the token returned them and stops at the first whose certificate
	 * serial matches. Keys with no certificate of the same ID are skipped. Throws
	 * CertificadoNotFoundException when no key matches the template or no serial matches.
	 */
	public static KeyAndCertificate selectKeyAndCertificate(Session session,
			RSAPrivateKey keyTemplate, String numeroSerieCertificado)
			throws TokenException, IOException, CertificadoNotFoundException, CertificateException {
		boolean encontrado = false;
		Vector keyList = new Vector();
		// Objects are pulled one at a time until an empty array comes back. findObjectsFinal must
		// close this search before the next findObjectsInit on the same session.
		session.findObjectsInit(keyTemplate);
		while (true) {
			Object[] matchingKeys = session.findObjects(1);
			if (matchingKeys.length <= 0)
				break;
			keyList.addElement(matchingKeys[0]);
		}
		session.findObjectsFinal();

		Hashtable keyToCertificateTable = new Hashtable();
		for (Enumeration keyListEnumeration = keyList.elements(); keyListEnumeration
				.hasMoreElements();) {
			PrivateKey signatureKey = (PrivateKey) keyListEnumeration
					.nextElement();
			byte keyID[] = signatureKey.getId().getByteArrayValue();

			X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
			// Only the ID is set on the template, so the search returns certificates whose ID
			// equals this key's ID.
			certificateTemplate.getId().setByteArrayValue(keyID);
			session.findObjectsInit(certificateTemplate);
			Object correspondingCertificates[] = session.findObjects(1);
			// Only the first certificate with that ID is kept. A key with none gets no entry, so
			// the lookup below yields null for it.
			if (correspondingCertificates.length > 0)
				keyToCertificateTable.put(signatureKey,
						correspondingCertificates[0]);
			session.findObjectsFinal();
		}
		Key selectedKey = null;
		X509PublicKeyCertificate correspondingCertificate = null;
		if (keyList.size() == 0)
			throw new CertificadoNotFoundException();
		String numSerie = "";
		for (int i = 0; i < keyList.size(); i++) {
			selectedKey = (Key) keyList.elementAt(i);
			correspondingCertificate = (X509PublicKeyCertificate) keyToCertificateTable
					.get(selectedKey);
			if (correspondingCertificate != null) {
				// The serial is written in hex and padded to whole bytes, so a serial of 0xABC
				// becomes "abc" and then "0abc" before the comparison.
				numSerie = new X509Certificate(correspondingCertificate.getValue().getByteArrayValue())
						.getSerialNumber().toString(16);
				if (numSerie.length() % 2 != 0)
					numSerie = "0"+ numSerie;
				if (MetodosGenericos.compararNumerosSerie(numSerie,numeroSerieCertificado.trim())) {
					// Setting i to the size ends the loop while selectedKey and
					// correspondingCertificate still hold the match. Later passes would overwrite
					// them otherwise.
					i = keyList.size();
					encontrado = true;
				}
			}
		}
		// The flag is needed because after a full loop without a match, selectedKey still points
		// at the last key.
		if(encontrado)
			return new KeyAndCertificate(selectedKey, correspondingCertificate);
		else
			throw new CertificadoNotFoundException();
	}

	/**
	 * Returns null for a null certificate. Otherwise it decodes the DER value and gives IAIK's
	 * detailed text, falling back to the PKCS#11 object's own string if decoding fails.
	 */
	public static String toString(
			X509PublicKeyCertificate certificate) {
		String certificateString = null;
		if (certificate != null) {
			try {
				X509Certificate correspondingCertificate = new X509Certificate(
						certificate.getValue().getByteArrayValue());
				certificateString = correspondingCertificate.toString(true);
			} catch (Exception ex) {
				certificateString = certificate.toString();
			}
		}
		return certificateString;
	}

	/**
	 * Reads the whole stream and returns {"CERTIFICADO_FOUND", Base64 of a PKCS#7 ContentInfo}
	 * with the content embedded. The stream is not closed here.
	 */
	public static String[] firmaTexto(InputStream dataInputStream,	String numeroSerieCertFirma, Session session, TrazasSingleton trazas)throws ErrorAlFirmarException, CertificadoNotFoundException {
		String pKcs7b64 = "";
		X509Certificate signerCertificate = null;
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
		try {

	        MessageDigest digestEngine = MessageDigest.getInstance("SHA-256");
			ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
			byte[] dataBuffer = new byte[1024];
			int bytesRead;
			// Each chunk is both hashed and buffered. The hash becomes the messageDigest attribute
			// and the buffer becomes the embedded content.
			while ((bytesRead = dataInputStream.read(dataBuffer)) >= 0) {
				digestEngine.update(dataBuffer, 0, bytesRead);
				contentBuffer.write(dataBuffer, 0, bytesRead);
			}

			// digest() also resets the engine, which lets the same engine hash the attributes
			// further down.
			byte[] contentHash = digestEngine.digest();

			contentBuffer.close();

			RSAPrivateKey privateSignatureKeyTemplate = new RSAPrivateKey();
			// The template matches only private RSA keys whose sign flag is true.
			privateSignatureKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);

			KeyAndCertificate selectedSignatureKeyAndCertificate = selectKeyAndCertificate(
					session, privateSignatureKeyTemplate, numeroSerieCertFirma);
			
			PrivateKey selectedSignatureKey = (PrivateKey) selectedSignatureKeyAndCertificate
					.getKey();
			X509PublicKeyCertificate pkcs11SignerCertificate = selectedSignatureKeyAndCertificate
					.getCertificate();
			signerCertificate = pkcs11SignerCertificate!=null?new X509Certificate(pkcs11SignerCertificate.getValue().getByteArrayValue()):null;				

			trazas.trazaInfo(nombreClase,"Certificado recuperado \n\n");
			
			// IMPLICIT mode places the content inside the SignedData rather than leaving it
			// detached.
			SignedData signedData = new SignedData(contentBuffer
					.toByteArray(), SignedData.IMPLICIT);
			
			signedData.setCertificates(new X509Certificate[] { signerCertificate});
	
			SignerInfo signerInfo = new SignerInfo(new IssuerAndSerialNumber(
					signerCertificate), AlgorithmID.sha256, null);
			
			// Once authenticated attributes are present, the signature covers these three
			// attributes (content type, current signing time and content hash) instead of the raw
			// content.
			Attribute[] authenticatedAttributes = {
					new Attribute(ObjectID.contentType, new ASN1Object[] { ObjectID.pkcs7_data }),
					new Attribute(ObjectID.signingTime,new ASN1Object[] { new ChoiceOfTime().toASN1Object() }),
					new Attribute(ObjectID.messageDigest,new ASN1Object[] { new OCTET_STRING(contentHash) }) };

			signerInfo.setAuthenticatedAttributes(authenticatedAttributes);
			
	
			// The attributes are DER-encoded as a sorted SET. The signature input must carry the
			// SET tag, not the implicit tag they get inside SignerInfo, or verifiers will compute
			// a different hash.
			byte[] toBeSigned = DerCoder.encode(ASN.createSetOf(
					authenticatedAttributes, true));			
			
			byte[] hashToBeSigned = digestEngine.digest(toBeSigned);			
	
			// CKM_RSA_PKCS only pads and does not hash. The algorithm ID and hash are therefore
			// wrapped in a DigestInfo here to give a standard PKCS#1 v1.5 signature.
			DigestInfo digestInfoEngine = new DigestInfo(AlgorithmID.sha256, 	hashToBeSigned);
			
			byte[] toBeEncrypted = digestInfoEngine.toByteArray();
	
			// Initialises a single-part sign on the session with the selected key, and the next
			// call completes it.
			session.signInit(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), selectedSignatureKey);
			
			byte[] firma=session.sign(toBeEncrypted);
		

			signerInfo.setEncryptedDigest(firma);
			signedData.addSignerInfo(signerInfo);
			 firma =Base64.normalABase64(signedData.getEncoded());
			signedData.toASN1Object();
			// The SignedData is wrapped in a ContentInfo so the output carries its content type,
			// and only this encoding is returned.
			ContentInfo ci = new ContentInfo(signedData);
			byte[] encoded = ci.toByteArray();
			 firma =Base64.normalABase64(encoded);
			 pKcs7b64=new String(firma);
			 String[] sol = new String[2];
				sol[0] = "CERTIFICADO_FOUND";
				sol[1] = pKcs7b64;	
				trazas.trazaInfo(nombreClase,"Firma realizada \n\n");
				return sol;	
			
		} catch (CertificadoNotFoundException cfe) {
			cfe.printStackTrace(printWriter); 
			throw new CertificadoNotFoundException();
		} catch (NoSuchAlgorithmException nse) {
			nse.printStackTrace(printWriter); 
			throw new ErrorAlFirmarException(nse.toString());
		} catch (PKCSException pkse) {
			pkse.printStackTrace(printWriter); 
			pkse.printStackTrace();
			throw new ErrorAlFirmarException(pkse.toString());
		} catch (Exception e) {
			e.printStackTrace(printWriter); 
			e.printStackTrace();
			throw new ErrorAlFirmarException(e.toString());
		}finally {
			trazas.trazaInfo(Firma.class.getName(),"REGISTRAMOS LA FIRMA , VALIDANDO EL CERTIFICADO");
			trazas.trazaInfo(nombreClase,"RESULTADO REGISTRADO:");
			trazas.trazaInfo(Firma.class.getName(),"FIN FIRMA\n\n");
		}
	}

	/**
	 * The key is chosen by the raw serial that was passed in. The text that gets signed is a
	 * different value, derived from that serial and upper-cased.
	 */
	public static String firmaTextoXades(String numeroSerieCertFirma, Session session ) throws ErrorAlFirmarException{
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		String numSerieToSign =   UtilsTarjeta.obtenerNumSerieParaFirmar(numeroSerieCertFirma).toUpperCase();
		trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades:######INICIOOOOOOOOOOOOOOOOOO   #######   TEXTO: " + numSerieToSign);
		try {
		
			RSAPrivateKey privateSignatureKeyTemplate = new RSAPrivateKey();
			privateSignatureKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);
			KeyAndCertificate selectedSignatureKeyAndCertificate = Firma.selectKeyAndCertificate( session, privateSignatureKeyTemplate, numeroSerieCertFirma);
			 
					trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: tenemos certificado");
					
					// A key of another class would raise ClassCastException here, which the
					// generic catch turns into ErrorAlFirmarException.
					RSAPrivateKey selectedSignatureKey = (RSAPrivateKey) selectedSignatureKeyAndCertificate.getKey();
					trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: RSAPrivateKey");
 
					X509PublicKeyCertificate pkcs11SignerCertificate = selectedSignatureKeyAndCertificate.getCertificate();
					trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: X509PublicKeyCertificate");
					X509Certificate signerCertificate = pkcs11SignerCertificate!=null?new X509Certificate(pkcs11SignerCertificate.getValue().getByteArrayValue()):null;		
					trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: X509Certificate");
					
					 CertificadoP12TO certificado = new CertificadoP12TO();
					 certificado.setCert(signerCertificate);
					 certificado.setPrivateKey(selectedSignatureKey);

					 trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: CertificadoP12TO");

				     // The generator receives "action" and the serial-derived "signtext" as
				     // invisible properties, while the visible property set stays empty.
				     Properties invisibleProps = new Properties();
				     invisibleProps.put("action","logon");    
				     invisibleProps.put("signtext", numSerieToSign);
				     
				     xadesBESGenerator generador = new xadesBESGenerator();
				     trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: invisibleProps");
				     
				     Properties visibleProps = new Properties();
				     // The text is UTF-8 encoded and then Base64 encoded, and that Base64 string
				     // is the content handed to getSignature.
				     byte[] signtx = Base64.encode(((String)invisibleProps.get("signtext")).getBytes("UTF-8"));


				     trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: signtx "+signtx);
				     
				     trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: pre-getSignature ");

				     trazas.trazaInfo(Firma.class.getName(),"TRAZA session "+ session);
				     trazas.trazaInfo(Firma.class.getName(),"TRAZA certificado "+ certificado);
				     trazas.trazaInfo(Firma.class.getName(),"TRAZA signtx "+ signtx);
				     trazas.trazaInfo(Firma.class.getName(),"TRAZA signtx "+ new String(signtx, "UTF-8"));
				     
				     StringBuffer documentoXML = generador.getSignature(session, certificado, new StringBuffer(new String(signtx, "UTF-8")), visibleProps, invisibleProps);
				     trazas.trazaInfo(Firma.class.getName(),"TRAZA firmaTextoXades: getSignature ");
				     
					 trazas.trazaInfo(Firma.class.getName(),documentoXML.toString());
			
				 	// The generated XML is returned as Base64 of its UTF-8 bytes.
				 	return new String(Base64.encode(documentoXML.toString().getBytes("UTF-8")));
			 
		} catch(UnsupportedEncodingException e){
			trazas.trazaInfo(Firma.class.getName(),"Error UnsupportedEncodingException en la clase Firma "+ e.toString());
			throw new ErrorAlFirmarException(e.toString());
		} catch (Exception e) {
			trazas.trazaInfo(Firma.class.getName(),"Error Exception en la clase Firma "+ e.toString());
			 throw new ErrorAlFirmarException(e.toString());
		} catch (Throwable e) {
			trazas.trazaInfo(Firma.class.getName(),"Error Throwable en la clase Firma "+ e.toString());
			e.printStackTrace();
			throw new ErrorAlFirmarException(e.toString());
		} 
		 
	}



}
