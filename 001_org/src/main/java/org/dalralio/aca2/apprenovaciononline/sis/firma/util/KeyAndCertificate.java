/*
 * Pairs a PKCS#11 key with its certificate object, as returned by selectKeyAndCertificate and read
 * by the signing methods in Firma.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

public class KeyAndCertificate {
	
	protected Key key_;
	protected X509PublicKeyCertificate certificate_;
	
	
	
	/**
	 * Both references are stored as given, and the setters can replace them later.
	 */
	public KeyAndCertificate(Key selectedKey, X509PublicKeyCertificate correspondingCertificate){
		
		this.key_ = selectedKey;
		this.certificate_=correspondingCertificate;
	}
	


	
	public X509PublicKeyCertificate   getCertificate() {
	
		return certificate_;
	}

	public Key  getKey() {
	
		return key_;
	}
	
	public void setCertificate( X509PublicKeyCertificate cert){
		certificate_ = cert;
	}
	
	public void  setKey(Key pk) {
	
		this.key_ = pk;
	}
	

	
	
	


}
