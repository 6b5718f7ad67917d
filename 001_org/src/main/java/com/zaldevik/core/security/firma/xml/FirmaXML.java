/*
 * Signs XML built from Java beans with an XML Signature, using an RSA key and certificate read
 * from a PKCS#12 store, and checks such signatures against that same store.
 * obtenerElementXMLSignature turns the bean into a JDOM document, has the five-argument
 * obtenerDocumentXMLSignature sign it (reached through the three-argument overload, which reads
 * the store path and password from settings), and returns the first element named elementoFirma.
 * validarXML turns the bean into XML again and passes it to comprobarXMLSignature, which re-parses
 * it, finds the signature and tests both the certificate and the signature value. The static
 * settings and logger are shared by every instance, and the store is read again on each call.
 */
package com.zaldevik.core.security.firma.xml;

import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.trace.UtilTrazas;
import com.zaldevik.core.xml.XMLBeanWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FirmaXML {
	
	private static ISettings settings = SettingsSingleton.getInstance();
	private static ILog logger = LogFactory.getCoreLog(FirmaXML.class.getName());
    
    /**
     * Este método genera el xml del objeto, lo firma y devuelve el elemento que contiene la firma
     * @param objeto objeto a firmar
     * @return XML generado
     */
    public  Element obtenerElementXMLSignature(Object objeto, String identificador, String elementoFirma)
    		throws IOException, java.beans.IntrospectionException, InstantiationException, IllegalAccessException,
    		iaik.pkcs.PKCSException, XMLSecurityException{

		XMLBeanWriter xmlBeanWriter = new XMLBeanWriter();
		Document document = null;
	
		try {
			// writeXMLBean is called with false here but with true in validarXML. Each checked
			// exception is logged and then rethrown unchanged, so the caller still sees the
			// original type.
			document = xmlBeanWriter.writeXMLBean(objeto, false);
		} catch (IOException e1) {
			UtilTrazas.errorStackTrace(logger, e1);
			throw e1;
		} catch (java.beans.IntrospectionException e1) {
			UtilTrazas.errorStackTrace(logger, e1);
			throw e1;
		} catch (InstantiationException e1) {
			UtilTrazas.errorStackTrace(logger, e1);
			throw e1;
		} catch (IllegalAccessException e1) {
			UtilTrazas.errorStackTrace(logger, e1);
			throw e1;
		}
		
		// The signed document replaces the unsigned one; the signature now sits as the last child
		// of the first element named elementoFirma.
		document = obtenerDocumentXMLSignature(document, identificador, elementoFirma);
	
		org.w3c.dom.Element xmlSigsElement = null;
		
		// convertToDOM wraps any failure in DOMException, which is unchecked, so this method does
		// not declare it.
		org.w3c.dom.Document docu = this.convertToDOM(document);  
		 
    	try{
    		// getElementsByTagName matches the exact qualified name in document order, and only
    		// the first match is used; any exception here is only logged.
    		NodeList xmlSigs = docu.getElementsByTagName(elementoFirma); 
			xmlSigsElement = (org.w3c.dom.Element)xmlSigs.item(0);
    	}catch(Exception e){
    		UtilTrazas.errorStackTrace(logger, e);
    	}

		DOMBuilder domBuilder = new DOMBuilder();
		// The DOM element is rebuilt as a JDOM element with its whole subtree, so the caller gets
		// the node that holds the ds:Signature.
		return domBuilder.build(xmlSigsElement);
	}
    
    
    public Document obtenerDocumentXMLSignature(Document xmlAFirmar, String identificador, String elementoFirma)
    		throws IOException, iaik.pkcs.PKCSException, XMLSecurityException{
    	
    	// If the configuration lookup fails, the error is only logged and these empty strings are
    	// passed on, so the failure shows up when the keystore file is opened.
    	String keyStore="";
		String keyStorePass="";
		
    	try {
			keyStore = (String)settings.getConfiguration().get("xml.firma.almacenCertificadoFirma.ruta");
			keyStorePass = (String)settings.getConfiguration().get("xml.firma.almacenCertificadoFirma.pwd");
		} catch (ConfigurationException e1) {
			UtilTrazas.errorStackTrace(logger, e1);
		}
    	
    	return obtenerDocumentXMLSignature(keyStore, keyStorePass, xmlAFirmar, identificador, elementoFirma);
    	
    }
    
    /**
     * Este método genera la firma y la añade al xml en el nodo signature
     * @param keyStore ruta del almacén PKCS12 con la clave privada
     * @param keyStorePass contraseña del almacén
     * @param xmlAFirmar xml obtenido del objeto a firmar
     * @return Document Documento con la firma (genera un documento org.jdom.Document)
     */
    public Document obtenerDocumentXMLSignature(String keyStore, String keyStorePass, Document xmlAFirmar, String identificador, String elementoFirma)
    		throws IOException, iaik.pkcs.PKCSException, XMLSecurityException{
    	
    	java.security.PrivateKey privKey = null;
		iaik.pkcs.pkcs12.PKCS12 pkcs12 = null;
		
		
		//Obtenemos la clave privada para firmar
        try{
			// decrypt must run before getKeyBag, because the key and certificate bags cannot be
			// read until the store is decrypted with its password.
			pkcs12 = new iaik.pkcs.pkcs12.PKCS12(new java.io.FileInputStream(keyStore));
			pkcs12.decrypt(keyStorePass.toCharArray());
			privKey = pkcs12.getKeyBag().getPrivateKey();
        }catch(java.io.FileNotFoundException e){
        	UtilTrazas.errorStackTrace(logger, e);
        	throw e;
        }catch(java.io.IOException e){
        	UtilTrazas.errorStackTrace(logger, e);
        	throw e;
        }catch(iaik.pkcs.PKCSParsingException e){
        	UtilTrazas.errorStackTrace(logger, e);
        	throw e;
        }catch(iaik.pkcs.PKCSException e){
        	UtilTrazas.errorStackTrace(logger, e);
        	throw e;
        }
       
    	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		docFactory.setNamespaceAware(true);
		try{
		    docBuilder = docFactory.newDocumentBuilder();
		}catch(ParserConfigurationException e){
			UtilTrazas.errorStackTrace(logger, e);
		}
		
		org.w3c.dom.Document docFirma = null; 
		//Se convierte el documento de jdom a dom
		try{
			// The catch only rethrows; a failed conversion arrives as the unchecked DOMException
			// from convertToDOM.
			docFirma = convertToDOM(xmlAFirmar);
		}catch(Exception e){
			throw e;
		}
		
		// With an empty base URI, the reference "#"+identificador is a same-document reference.
		// For example, identificador "datos" signs the element whose ID is datos.
		String BaseURI="";
		XMLSignature xmlSig = null;
		// Creamos la firma
		try {
			// Init.init registers the algorithms and resolvers of the security library and must
			// run before any XMLSignature is created; comprobarXMLSignature calls it as well.
			org.apache.xml.security.Init.init();
			// Creacion de la firma
			xmlSig = new XMLSignature(docFirma, BaseURI, XMLSignature.ALGO_ID_SIGNATURE_RSA);
			xmlSig.addDocument("#"+identificador);
		} catch (XMLSecurityException e4) {
			UtilTrazas.errorStackTrace(logger, e4);
			throw e4;
		}
		
		//Establecemos el certificado en keyinfo
		iaik.x509.X509Certificate iaikX509 = 
			iaik.pkcs.pkcs12.CertificateBag.getCertificates(pkcs12.getCertificateBags())[0];
		// The first certificate of the store goes into KeyInfo. comprobarXMLSignature later
		// accepts only a signature whose embedded certificate equals that same first certificate,
		// so both sides rely on the store's order. sign computes the digests and the signature
		// value with the private key.
		try{
				xmlSig.addKeyInfo(iaikX509);
				xmlSig.sign(privKey);
				
		}catch(DOMException e){
			UtilTrazas.errorStackTrace(logger, e);
		}catch(FactoryConfigurationError e){
			UtilTrazas.errorStackTrace(logger, e);
		}catch(XMLSecurityException e){
			UtilTrazas.errorStackTrace(logger, e);
			throw e;
		}
		
		org.w3c.dom.Element xmlSigsElement = null;
		// The signature element is created with docFirma as its owner but is not yet in its tree;
		// appendChild places it under the first element named elementoFirma.
		org.w3c.dom.Element sigElement = xmlSig.getElement();
		//Se debe introducir el elemento de firma en el nodo correcto
		try{
			NodeList xmlSigs = docFirma.getElementsByTagName(elementoFirma);  
			xmlSigsElement = (org.w3c.dom.Element)xmlSigs.item(0);
			
			xmlSigsElement.appendChild(sigElement);
			
		}catch(Exception e){
			UtilTrazas.errorStackTrace(logger, e);
			throw e;
		}
		
		DOMBuilder domBuilder = new DOMBuilder();
		// The whole signed DOM is converted back to JDOM, so the result contains both the signed
		// data and the signature.
		return domBuilder.build(docFirma);
        
    }
    
    
    /**
     * Este método retorna si el objeto ha sido correctamente firmado o no
     * @param objeto objeto a verificar
     * @return boolean  (true - false)
     */
    
    public boolean validarXML(Object objeto) {
		
    	XMLBeanWriter objXML = new XMLBeanWriter();		
		
		Document document = null;
	
		try {
			document = objXML.writeXMLBean(objeto, true);
		}catch (IOException e2) {
			UtilTrazas.errorStackTrace(logger, e2);
			return false;
		}catch (java.beans.IntrospectionException e2) {
			UtilTrazas.errorStackTrace(logger, e2);
			return false;
		}catch (InstantiationException e2) {
			UtilTrazas.errorStackTrace(logger, e2);
			return false;
		}catch (IllegalAccessException e2) {
			UtilTrazas.errorStackTrace(logger, e2);
			return false;
		}
		
		// Any serialization failure returns false before the signature is checked.
		return comprobarXMLSignature(document);
    }
    
  
    /**
     * Comprueba que el xml haya sido firmado correctamente
     * @param jdoc Document xml firmado
     * @return boolean  (true - false)
     */
    public boolean comprobarXMLSignature(Document jdoc){
	
	    boolean resultado = false;
	    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		docFactory.setNamespaceAware(true);
		ByteArrayInputStream bai = null;
		// The JDOM document is written to bytes and parsed again with a namespace-aware DOM
		// parser, so the ds: elements carry real namespaces, as the signature library needs.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLOutputter outputter = new XMLOutputter();
		try{
			outputter.output(jdoc, baos);
		}catch(java.io.IOException e){
			UtilTrazas.errorStackTrace(logger, e);
		}
		bai = new ByteArrayInputStream(baos.toByteArray());
		org.w3c.dom.Document doc = null;
		
		try {
		    // No se resuelven entidades externas
		    docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    docBuilder = docFactory.newDocumentBuilder();
		    doc = docBuilder.parse(bai);
		} catch (ParserConfigurationException e1) {
		    UtilTrazas.errorStackTrace(logger, e1);
		    return false;
		} catch (SAXException e) {
		    UtilTrazas.errorStackTrace(logger, e);
		    return false;
		} catch (IOException e) {
			UtilTrazas.errorStackTrace(logger, e);
			return false;
		}
		org.apache.xml.security.Init.init();
		
		org.w3c.dom.Element xmlSigsElement = null;
		java.security.cert.X509Certificate pkCert = null;
		try{			
			// The search is by the literal qualified name "ds:Signature", so a signature written
			// with another prefix is not found. Any exception in this block leaves resultado
			// false.
			NodeList xmlSigs = doc.getElementsByTagName("ds:Signature");  
			xmlSigsElement = (org.w3c.dom.Element)xmlSigs.item(0);
			   
		    XMLSignature xmlSig = new XMLSignature(xmlSigsElement,null);
		    xmlSig.getKeyInfo().getPublicKey();
			pkCert = xmlSig.getKeyInfo().getX509Certificate();
			// Solo vale el certificado del almacen de firma de la configuracion
			iaik.pkcs.pkcs12.PKCS12 pkcs12 = new iaik.pkcs.pkcs12.PKCS12(new ByteArrayInputStream(java.nio.file.Files.readAllBytes(
					java.nio.file.Paths.get((String)settings.getConfiguration().get("xml.firma.almacenCertificadoFirma.ruta")))));
			pkcs12.decrypt(((String)settings.getConfiguration().get("xml.firma.almacenCertificadoFirma.pwd")).toCharArray());
		    // A signature is trusted only if its embedded certificate equals the first certificate
		    // of the configured store. The && short-circuits, so checkSignatureValue runs only
		    // after that match.
		    resultado = pkCert.equals(iaik.pkcs.pkcs12.CertificateBag.getCertificates(pkcs12.getCertificateBags())[0])
		    		&& xmlSig.checkSignatureValue(pkCert);
		   
		}catch(Exception e){
			UtilTrazas.errorStackTrace(logger, e);
		}
	    
	    // Stays false unless the whole check above completes with both conditions true.
	    return resultado;
	}
    
    /**
     * Convierte un documento jdom a dom
     *  @param jdomDoc documento jdom
     */
	private org.w3c.dom.Document convertToDOM(Document jdomDoc)throws DOMException{
		org.w3c.dom.Document document = null;
		DOMOutputter outputter = new DOMOutputter();
		try{
			// Any exception from DOMOutputter is rethrown as DOMException INVALID_STATE_ERR
			// carrying the original exception's text.
			document = outputter.output(jdomDoc);
		}catch(Exception e){
			throw new DOMException(DOMException.INVALID_STATE_ERR, e.toString());
		}
		return document;
	}
}
