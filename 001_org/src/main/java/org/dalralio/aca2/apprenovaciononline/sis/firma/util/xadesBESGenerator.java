/*
 * Builds an enveloping XML signature with XAdES signed properties, as text, and signs it with an
 * RSA key held behind a PKCS#11 session. getSignature drives the work in a fixed order. It first
 * builds the signed-properties object and the text object, each carrying its own id and SHA-256
 * hash. It then writes a SignedInfo that references both by those ids and hashes, signs that exact
 * SignedInfo string through obtenerSignature, and appends KeyInfo and both objects. The class
 * shares one lazily created Random and three static flags across every instance and call.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs7.DigestInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.getX509DataException;

/**
 * Each digest here is taken over the exact UTF-8 bytes of a hand-built string. Changing
 * whitespace, attribute order or line breaks in any emitted fragment changes the hashes that
 * SignedInfo must carry.
 */
public  class xadesBESGenerator {

	
	
	  public static final String NS_W3_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";
	  public static final String NS_XADES = "http://uri.etsi.org/01903/v1.3.2#";
	  public static final String NS_XADES_NV = "http://uri.etsi.org/01903#";
	  public static final String NS_DSS = "urn:oasis:names:tc:dss:1.0:core:schema";
	  public static final String CANONICAL_ALGORITHM = "http://www.w3.org/2001/10/xml-exc-c14n#";
	  public static final String DIGEST_ALGORITHM = "http://www.w3.org/2001/04/xmlenc#sha256";
	  public static final String SIGNATURE_ALGORITHM = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	  public static final String OBJ_SIGNED_PROPS = "http://uri.etsi.org/01903#SignedProperties";
	  public static final String TOBESIGNEDTYPE = "tobesignedtype";
	  public static final String ACTION = "action";
	  public static final String ACTION_SIGN = "sign";
	  public static final String SIGNTEXT = "signtext";
	  public static final String ACTION_LOGON = "logon";
	  /**
	   * Line width for wrapped Base64 blocks in SignatureValue, X509Certificate and the document
	   * data.
	   */
	  static final int BASE64_LINELENGTH = 76;
	  /**
	   * Static and created on first use by getRandom, so every instance draws ids from the same
	   * generator.
	   */
	  private static Random random;

	  /**
	   * Static, so the values set by initToBeSignedType persist across calls and instances until
	   * another recognised type overwrites them.
	   */
	  private static boolean isObjectSigned = false;
	  private static boolean isDocumentPresent = true;
	  private static boolean compatibleV10 = false;

	  /**
	   * Shadows java.lang.Object inside this class. It pairs the id a Reference points to, the
	   * Base64 SHA-256 hash of the referenced XML, and the XML text to emit.
	   */
	  protected class Object {
	    String objectData;
	    String toBeSignedId;
	    String toBeSignedHash;
	    
	    Object(String id, String hash, String data) {
	      this.toBeSignedId = id;
	      this.toBeSignedHash = hash;
	      this.objectData = data;
	    }
	    
	    Object(String id, String hash) {
	      this.objectData = null;
	      this.toBeSignedId = id;
	      this.toBeSignedHash = hash;
	    }
	    
	    public void setObjectData(String data) {
	      this.objectData = data;
	    }
	    
	    public String getObjectData() {
	      return this.objectData;
	    }
	    
	    public String getToBeSignedId() {
	      return this.toBeSignedId;
	    }
	    
	    public String getToBeSignedHash() {
	      return this.toBeSignedHash;
	    }
	  }

	/**
	 * Returns the complete signature document. The output order is XML declaration, Signature
	 * start, SignedInfo, SignatureValue, KeyInfo, properties object, text object, then the closing
	 * tag.
	 */
	public StringBuffer getSignature(Session sesion, CertificadoP12TO certificateHandler, StringBuffer signText, java.util.Properties visibleProps, java.util.Properties invisibleProps) throws Exception {
		
		
		TrazasSingleton trazas = TrazasSingleton.getInstance();

		
		trazas.trazaInfo(Firma.class.getName(),"1");		
		  // The same id becomes the QualifyingProperties Target, so the properties point back at
		  // this Signature element.
		  String signatureId = getRandomId();
		  trazas.trazaInfo(Firma.class.getName(),"2");

		  StringBuffer sb = new StringBuffer();
		    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");

		  sb.append("<ds:Signature xmlns:ds=\"" + NS_W3_XMLDSIG + "\" " + "Id=\"" + signatureId + "\">\n");

			trazas.trazaInfo(Firma.class.getName(),"3");

		  // This writes into the caller's Properties object, so the type stays set there after the
		  // call.
		  invisibleProps.put(TOBESIGNEDTYPE, "object");

		  initToBeSignedType(invisibleProps);
		  
			trazas.trazaInfo(Firma.class.getName(),"4 "+signatureId);

		  // Both objects must exist before SignedInfo is built, because SignedInfo embeds their
		  // ids and hashes.
		  Object propertiesObject = getPropertiesObject(certificateHandler, signatureId);
			trazas.trazaInfo(Firma.class.getName(),"4a");

		  // getTextObject returns a non-null object on both of its branches.
		  Object textObject = getTextObject(signText);
			trazas.trazaInfo(Firma.class.getName(),"4b");

		  // Passing null makes getObjectsForAttachments return null, so SignedInfo gets no
		  // attachment references.
		  Object[] attachmentObjects = getObjectsForAttachments(null);
		  
			trazas.trazaInfo(Firma.class.getName(),"5");

		  
			// The same string is both emitted and signed. Any change between these two uses would
			// make the signature fail to verify.
			String signedInfo = getSignedInfo(textObject, propertiesObject, attachmentObjects);
			sb.append(signedInfo).append("\n");

			trazas.trazaInfo(Firma.class.getName(),"6");

		
			sb.append(getSignatureValue(certificateHandler, signedInfo, sesion));
		    sb.append(getKeyInfo(certificateHandler));

		  // The properties object is emitted after KeyInfo, and its XML text is the one whose
		  // SignedProperties hash went into SignedInfo.
		  sb.append(propertiesObject.getObjectData()).append("\n");

			trazas.trazaInfo(Firma.class.getName(),"7");

		  
		  if(textObject != null) {
		    sb.append(textObject.getObjectData()).append("\n");
		  }
		  
		  sb.append("</ds:Signature>");
		  
			trazas.trazaInfo(Firma.class.getName(),"8 "+sb);

		  return sb;
		}

		/**
		 * Wraps the X509Data block, which holds the full signing certificate, in KeyInfo.
		 */
		private String getKeyInfo(CertificadoP12TO certificateHandler) throws IOException, getX509DataException
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("<ds:KeyInfo>\n");
			sb.append(getX509Data(certificateHandler));

			sb.append("</ds:KeyInfo>\n");
			return sb.toString();

		}
		  /**
		   * Maps the type string to the static flags. An unrecognised or missing value leaves the
		   * flags as they were, and compatibleV10 is only ever set to true here, never cleared.
		   */
		  private void initToBeSignedType(Properties invisibleProps)
		  {
		    String toBeSignedType = invisibleProps.getProperty(TOBESIGNEDTYPE);
		    
		    if("document".equals(toBeSignedType)) {
		      isObjectSigned = false;
		      isDocumentPresent = true;
		    } else if("object".equals(toBeSignedType)) {
		      isObjectSigned = true;
		      isDocumentPresent = true;
		    } else if("objectonly".equals(toBeSignedType)) {
		      isObjectSigned = true;
		      isDocumentPresent = false;
		    } else if("objectv10".equals(toBeSignedType)) {
		      isObjectSigned = true;
		      isDocumentPresent = true;
		      compatibleV10 = true;
		    }
		  }

		  /**
		   * Formats the absolute value of a random long in base 36 after the prefix "Id". For
		   * example, 35 gives "Idz" and 36 gives "Id10".
		   */
		  private String getRandomId()  {
		     return "Id" + Long.toString(Math.abs(getRandom().nextLong()), 36);
		  }
		  
		  /**
		   * Lazy creation on first call; later calls reuse the same instance.
		   */
		  private Random getRandom() {
		    if(random == null) {
		      random = new Random();
		    }
		    return random;
		  }
		  
		  /**
		   * Returns an Object whose id is the SignedProperties Id. Its hash covers only the
		   * SignedProperties element, while its data is the whole ds:Object wrapper.
		   */
		  private Object getPropertiesObject(CertificadoP12TO certificateHandler, String signatureId) 
		    throws  IOException, Exception
		  {
				TrazasSingleton trazas = TrazasSingleton.getInstance();

				trazas.trazaInfo(Firma.class.getName(),"getPropertiesObject1");		

			  String signedPropertiesId = getRandomId();
		    StringBuffer toBeSigned = new StringBuffer();
		    
		    // SignedProperties declares the xades namespace itself, so its text can be hashed as a
		    // standalone fragment.
		    toBeSigned.append("<xades:SignedProperties xmlns:xades=\"" + NS_XADES + "\" " + "Id=\"" + signedPropertiesId + "\">\n");
		    toBeSigned.append("<xades:SignedSignatureProperties Id=\"" + getRandomId() + "\">\n");
		    toBeSigned.append("<xades:SigningTime>");
		    // The literal 'Z' is correct only because the formatter's zone is set to UTC on the
		    // next line. The value has whole-second precision.
		    SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		    zulu.setTimeZone(TimeZone.getTimeZone("UTC"));
		    toBeSigned.append(zulu.format(new Date()));
			trazas.trazaInfo(Firma.class.getName(),"getPropertiesObject2");		
		    toBeSigned.append("</xades:SigningTime>\n");
		    toBeSigned.append(getSigningCertificate(certificateHandler)).append("\n");
		    toBeSigned.append("</xades:SignedSignatureProperties>\n");
		    toBeSigned.append("</xades:SignedProperties>");
			trazas.trazaInfo(Firma.class.getName(),"getPropertiesObject3");		
		    
		    StringBuffer sb = new StringBuffer();
		    
		    // This wrapper is emitted but falls outside the digest, because getDigestValue
		    // receives toBeSigned and not sb.
		    sb.append("<ds:Object Id=\"" + getRandomId() + "\">\n");
		    sb.append("<xades:QualifyingProperties xmlns:xades=\"" + NS_XADES + "\" " + "Target=\"#" + signatureId + "\">\n");
		    sb.append(toBeSigned);
			trazas.trazaInfo(Firma.class.getName(),"getPropertiesObject4");		
		    sb.append("</xades:QualifyingProperties></ds:Object>");
			trazas.trazaInfo(Firma.class.getName(),"getPropertiesObject5");		
		    Object object = new Object(signedPropertiesId, getDigestValue(toBeSigned.toString().getBytes("UTF8")), sb.toString());
			trazas.trazaInfo(Firma.class.getName(),"getPropertiesObject6 "+object.toString());
			
		    return object;
		  }
		  
		  /**
		   * Builds the SigningCertificate element. Its digest covers the certificate's DER
		   * encoding with SHA-256, matching the DigestMethod declared just above it.
		   */
		  private String getSigningCertificate(CertificadoP12TO certificateHandler) throws  IOException, Exception {
			  StringBuffer sb = new StringBuffer();
				TrazasSingleton trazas = TrazasSingleton.getInstance();

				trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate1");		

			  sb.append("<xades:SigningCertificate>\n");
		    sb.append("<xades:Cert>\n");
		    sb.append("<xades:CertDigest>\n");
		    sb.append("<ds:DigestMethod xmlns:ds=\"" + NS_W3_XMLDSIG);
		    sb.append("\" Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"></ds:DigestMethod>\n");
		    sb.append("<ds:DigestValue xmlns:ds=\"" + NS_W3_XMLDSIG + "\">");
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate2");		
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate2 "+certificateHandler);		
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate2 "+certificateHandler.getCert());		
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate2 "+certificateHandler.getCert().getEncoded());		

		    sb.append(getDigestValue(certificateHandler.getCert().getEncoded()));
		    sb.append("</ds:DigestValue>\n");
		    sb.append("</xades:CertDigest>\n");
		     sb.append("<xades:IssuerSerial>\n");
		    sb.append("<ds:X509IssuerName xmlns:ds=\"" + NS_W3_XMLDSIG + "\">"); 
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate3");		

		    // The issuer name is placed in element text, so only <, > and & need escaping.
		    sb.append(encode(certificateHandler.getCert().getIssuerDN().getName()));
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate4");		
		    sb.append("</ds:X509IssuerName>\n");
		    sb.append("<ds:X509SerialNumber xmlns:ds=\"" + NS_W3_XMLDSIG + "\">");
		    // The serial number is written in decimal.
		    sb.append(certificateHandler.getCert().getSerialNumber().toString());
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate5");		
		    sb.append("</ds:X509SerialNumber>\n");
		    sb.append("</xades:IssuerSerial>\n");

		    sb.append("</xades:Cert>\n");
		    sb.append("</xades:SigningCertificate>");
			trazas.trazaInfo(Firma.class.getName(),"getSigningCertificate5"+sb.toString());		

		    return sb.toString();
		  }
		 private String getDigestValue2(byte[] data) throws Exception {
			    MessageDigest digestEngine  = MessageDigest.getInstance("SHA-1");
			    InputStream dataInputStream = new ByteArrayInputStream(data);

			    ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
			    byte[] dataBuffer = new byte[1024];
			    int bytesRead;
			    while((bytesRead = dataInputStream.read(dataBuffer)) >= 0) {
			      digestEngine.update(dataBuffer, 0, bytesRead);
			      contentBuffer.write(dataBuffer, 0, bytesRead);
			    }
			    byte[] contentHash = digestEngine.digest();

			    contentBuffer.close();
			    return new String(Base64.encode(contentHash));
	 }
		  
	/**
	 * Converts CRLF to LF before UTF-8 encoding, so text with Windows line endings hashes the same
	 * as text with Unix ones.
	 */
	private String getDigestValue(String signText) throws Exception {
			String dos2unix = signText.replaceAll("\r\n", "\n");
			byte[] data = dos2unix.getBytes("UTF8");
			return getDigestValue(data);
	}
	  /**
	   * Returns the standard Base64 form of the SHA-256 digest of the given bytes, used for every
	   * DigestValue and for the document id.
	   */
	  private String getDigestValue(byte[] data) throws Exception {
			TrazasSingleton trazas = TrazasSingleton.getInstance();

			trazas.trazaInfo(Firma.class.getName(),"getDigestValue1");		
		 	String dos2unix = new	String(data, "UTF8");

			trazas.trazaInfo(Firma.class.getName(),"getDigestValue2");		
		    MessageDigest digest = MessageDigest.getInstance("SHA-256");
			trazas.trazaInfo(Firma.class.getName(),"getDigestValue3");	
		    digest.update(data);
			trazas.trazaInfo(Firma.class.getName(),"getDigestValue4");	
		    byte [] result = digest.digest();
			trazas.trazaInfo(Firma.class.getName(),"getDigestValue5 "+result);	

		    return new String(Base64.encode(result),"UTF-8");
		  }
		  
		  /**
		   * When signText is null, wrapLines returns null, and StringBuffer writes that null as
		   * the four characters null into Base64Data.
		   */
		  private Object getTextObject(StringBuffer signText) throws UnsupportedEncodingException, Exception {

		      if(signText != null) {
		        return getToBeSignedObject(signText.toString(), "text/plain");
		      }
		      return getToBeSignedObject(null, "text/plain");
		  }
		  
		  /**
		   * The ID depends on a hash of the document taken before the ID exists. The reference
		   * digest is then taken after the ID is inserted, so these two hashes differ.
		   */
		  private Object getToBeSignedObject(String data, String mimeType) throws UnsupportedEncodingException, Exception {
		    StringBuffer sbToBeSigned = new StringBuffer();
		    String idAttrName = "ID";
		    
		    int idOffset = 0;
		    
		    sbToBeSigned.append("<dss:Document xmlns:dss=\"" + NS_DSS + "\"");
		    
		    // the ID attribute is inserted here once the document hash is known
		    idOffset = sbToBeSigned.length();
		    
		    sbToBeSigned.append(">\n");
		    sbToBeSigned.append("<dss:Base64Data MimeType=\"" + mimeType + "\">\n");
		    sbToBeSigned.append(wrapLines(data, BASE64_LINELENGTH)).append("\n");
		    sbToBeSigned.append("</dss:Base64Data>\n");
		    sbToBeSigned.append("</dss:Document>");
		    
		    
		    String hashSource = sbToBeSigned.toString();
		    // The id is Base64 of the Base64 digest text. Each '=' becomes a space, and trim drops
		    // those at the ends, so a value ending "abc=" gives "abc".
		    String tbsId = new String(Base64.encode(getDigestValue(hashSource).getBytes("UTF8")), "UTF8").replace('=', ' ').trim();
		    
		    // The insert at idOffset lands right after the namespace declaration, giving
		    // <dss:Document xmlns:dss="..." ID="...">.
		    sbToBeSigned.insert(idOffset, " " + idAttrName + "=\"" + tbsId + "\"");
		    // Line endings are normalised before the final hash, so the hash matches what
		    // getDigestValue(String) would produce for the same text.
		    String toBeSigned = sbToBeSigned.toString().replaceAll("\r\n", "\n");

		    String digest = getDigestValue(toBeSigned.getBytes("UTF8"));

		    // Only the inner dss:Document is hashed. The ds:Object wrapper and its random Id fall
		    // outside the digest.
		    String strObject = "<ds:Object xmlns:ds=\"" + NS_W3_XMLDSIG + "\" " + "Id=\"" + getRandomId() + "\">\n" 
		      + toBeSigned + "\n</ds:Object>";

		    return new Object(tbsId, digest, strObject);
		  }
		  
		  /**
		   * Escapes only <, > and &. Quotes pass through unchanged, so the result is fit for
		   * element content but not for attribute values.
		   */
		  private static String encode(String s) {
			    StringBuffer sb = new StringBuffer();
			    for (int i=0; i < s.length(); i++) {
			      switch (s.charAt(i)) {
			        case '<' : sb.append("&lt;"); break;
			        case '>' : sb.append("&gt;"); break;
			        case '&' : sb.append("&amp;"); break;
			        default : sb.append(s.charAt(i));
			      }
			    }
			    return sb.toString(); 
			  }

		  /**
		   * Splits s into chunks of len characters joined by "\n", with no trailing newline. For
		   * example, 170 characters at width 76 give lines of 76, 76 and 18.
		   */
		  private static String wrapLines(String s, int len) {
		    
		    if(s == null) {
		      return null;
		    }
		    
		    StringBuffer r = new StringBuffer();
		    // An empty input skips the loop and returns an empty string.
		    while(s.length() > 0) {
		      r.append(r.length() > 0 ? "\n" : "");
		      if(s.length() <= len) {
		        r.append(s);
		        s = "";
		        continue;
		      }
		      r.append(s.substring(0, len));
		      s = s.substring(len);
		    }
		    return r.toString();
		  }
		  
		  
		  /**
		   * Returns null both when the argument is null and otherwise.
		   */
		  private Object[] getObjectsForAttachments(String attachments) throws Exception 
		  {
		    if(attachments == null)
		      return null;
		    
		    return null;
		  }
		  
		  /**
		   * References are written in a fixed order: text, then attachments, then signed
		   * properties. Each null argument skips its part.
		   */
		  private String getSignedInfo(Object textObject, Object signedPropertiesObject, Object[] attachmentObjects) throws Exception {
		    StringBuffer sb = new StringBuffer();
		    
			    sb.append("<ds:SignedInfo xmlns:ds=\"" + NS_W3_XMLDSIG + "\" " + "Id=\"" + getRandomId() + "\">\n");
			    sb.append("<ds:CanonicalizationMethod Algorithm=\"" + CANONICAL_ALGORITHM + "\">" + "</ds:CanonicalizationMethod>\n");
			    sb.append("<ds:SignatureMethod Algorithm=\"" + SIGNATURE_ALGORITHM + "\">" + "</ds:SignatureMethod>\n");
		    
		    // The URI points at the dss:Document ID, and the digest is the one taken after that ID
		    // was inserted.
		    if(textObject != null) {
		      sb.append("<ds:Reference Id=\"" + getRandomId() + "\" URI=\"#" + textObject.toBeSignedId + "\">\n");
		      sb.append("<ds:Transforms>\n");
		      sb.append("<ds:Transform Algorithm=\"" + CANONICAL_ALGORITHM + "\"></ds:Transform>\n");
		      sb.append("</ds:Transforms>\n");
		      sb.append("<ds:DigestMethod Algorithm=\"" + DIGEST_ALGORITHM + "\"></ds:DigestMethod>\n");
		      sb.append("<ds:DigestValue>");
		      sb.append(textObject.toBeSignedHash);
		      sb.append("</ds:DigestValue>\n");
		      sb.append("</ds:Reference>\n");
		    }
		    
		    if(attachmentObjects != null) {
		      for(int i = 0; i < attachmentObjects.length; i++) {
		        sb.append("<ds:Reference Id=\"" + getRandomId() + "\" URI=\"#" + attachmentObjects[i].toBeSignedId + "\">\n");
		        sb.append("<ds:Transforms>\n");
		        sb.append("<ds:Transform Algorithm=\"" + CANONICAL_ALGORITHM + "\"></ds:Transform>\n");
		        sb.append("</ds:Transforms>\n");
		        sb.append("<ds:DigestMethod Algorithm=\"" + DIGEST_ALGORITHM + "\"></ds:DigestMethod>\n");
		        sb.append("<ds:DigestValue>");
		        sb.append(attachmentObjects[i].toBeSignedHash);
		        sb.append("</ds:DigestValue>\n");
		        sb.append("</ds:Reference>\n");
		      }
		    }
		    
		    // The Type attribute marks this Reference as pointing to SignedProperties. Its URI is
		    // the SignedProperties Id, not the enclosing ds:Object Id.
		    if(signedPropertiesObject != null) {
		      sb.append("<ds:Reference Id=\"" + getRandomId() + "\" Type=\"" + OBJ_SIGNED_PROPS + "\" URI=\"#" + signedPropertiesObject.toBeSignedId + "\">\n");
		      sb.append("<ds:Transforms>\n");
		      sb.append("<ds:Transform Algorithm=\"" + CANONICAL_ALGORITHM + "\"></ds:Transform>\n");
		      sb.append("</ds:Transforms>\n");
		      sb.append("<ds:DigestMethod Algorithm=\"" + DIGEST_ALGORITHM + "\"></ds:DigestMethod>\n");
		      sb.append("<ds:DigestValue>");
		      sb.append(signedPropertiesObject.toBeSignedHash);
		      sb.append("</ds:DigestValue>\n");
		      sb.append("</ds:Reference>\n");
		    }
		    
		    sb.append("</ds:SignedInfo>");
		    return sb.toString();
		  }
		  
		  /**
		   * Signs the SignedInfo text and returns a SignatureValue element holding the signature
		   * in Base64, wrapped at 76 characters.
		   */
		  private String getSignatureValue(CertificadoP12TO certificateHandler, String signedInfo, Session sesion) throws  IOException, Exception 
		  {
		    StringBuffer sb = new StringBuffer();
		    byte[] data = signedInfo.getBytes("UTF8");
		    String test = new String(data);
		    sb.append("<ds:SignatureValue Id=\"" + getRandomId() + "\">\n");
		    
		    // The session signs the raw SignedInfo string passed in, so its bytes must match what
		    // is emitted byte for byte.
		    sb.append(wrapLines(new String(Base64.encode(obtenerSignature(signedInfo,certificateHandler, sesion)),"UTF-8"), BASE64_LINELENGTH)).append("\n");
		      
		    sb.append("</ds:SignatureValue>\n");
		    
		    return sb.toString();
		  }
		  
		  /**
		   * A CertificateEncodingException while encoding the certificate is turned into
		   * getX509DataException.
		   */
		  private String getX509Data(CertificadoP12TO certificateHandler) throws getX509DataException 
		  {
		    StringBuffer sb = new StringBuffer();
		    
		    try {
		      sb.append("<ds:X509Data>\n");
		      sb.append("<ds:X509Certificate>\n");
		      sb.append(wrapLines(new String(Base64.encode(certificateHandler.getCert().getEncoded())), BASE64_LINELENGTH)).append("\n");
		      sb.append("</ds:X509Certificate>\n");
		      sb.append("</ds:X509Data>\n");
		    }
		    catch(CertificateEncodingException e) 
		    {
		    	throw new getX509DataException();
		    }
		    return sb.toString();
		  }
		 
			/**
			 * Solicita a la tarjeta la firma de un bloque de datos utilizando el mecanismo RSA-SHA256.
			 * @param datos Datos a firmar.
			 * @param certificateHandler Certificado
			 * @param sesion Sesion con el lector.
			 * @return Byte array con los datos firmados.
			 * @throws ErrorAlFirmarException En caso de que no se pueda envolver el objeto en la tarjeta y/o de que no se pueda firmar el bloque de datos.
			 */
			public byte [] obtenerSignature (String datos, CertificadoP12TO certificateHandler, Session sesion) throws ErrorAlFirmarException {
				
				// Only TokenException and NoSuchAlgorithmException are caught. Each is printed and
				// rethrown as ErrorAlFirmarException, carrying the original exception's text.
				try{
					MessageDigest digestEngine  = MessageDigest.getInstance("SHA-256");
					// CKM_RSA_PKCS: the SHA-256 DigestInfo is built here and signed with plain RSA
					Mechanism signatureMechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS);
					
					// signInit must come before sign on the same session. It binds the mechanism
					// to the certificate's private key on the token.
					sesion.signInit(signatureMechanism,certificateHandler.getPrivateKey());
					
					byte [] digest = digestEngine.digest(datos.getBytes());
					
					// CKM_RSA_PKCS does no hashing of its own, so the DER DigestInfo holding the
					// SHA-256 algorithm id and hash is built here. The token then applies PKCS#1
					// v1.5 padding and RSA.
					DigestInfo digestInfoObject = new DigestInfo(AlgorithmID.sha256, digest);
					
					byte [] digestInfo = digestInfoObject.toByteArray();
					
					// Returns the raw RSA signature bytes, which getSignatureValue encodes as
					// Base64.
					return sesion.sign(digestInfo);
				} catch (TokenException e) {
					e.printStackTrace();
					throw new ErrorAlFirmarException(e.toString());
				}
				catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					throw new ErrorAlFirmarException(e.toString());
				}
			
		}

		
	}
