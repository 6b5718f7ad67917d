/*
 * Loads the certificates of a JKS keystore file once and indexes them by their subject key
 * identifier, written as hex text, so a key identifier can be resolved to its stored certificate.
 * getInstance creates the single shared instance on the first call. The constructor reads the
 * store and fills the table, and the other methods only read that table. Load errors are printed
 * and swallowed, which leaves the table empty or partly filled.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSException;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoNoAutorizadoException;
import org.dalralio.aca2.util.UtilCertificados;

public class CertificadosRaiz {

        private static CertificadosRaiz instancia_CertificadosRaizSingleton=null;

        /**
         * Keys are hex key identifiers and values are IAIK X509Certificate objects. When two
         * certificates share an identifier, the one enumerated later replaces the earlier one.
         */
        Hashtable certificadosRaiz = null;
        
        private static final String PWD_TRUSTED_STORE_DEFAULT = "changeit";
        
        @Deprecated
        private CertificadosRaiz(final String pathAlmacen) {
            
            // Runs the load with the permissions of this class's own code rather than those of its
            // callers.
            AccessController.doPrivileged (
    			new PrivilegedAction () {
    				public Object run() throws JSException {
    					certificadosRaiz = new Hashtable();
    					
    					try{
    					        
    						    KeyStore ksjks = KeyStore.getInstance("JKS");
    						    
    						    FileInputStream almacen = new FileInputStream(pathAlmacen);
    						    try {
    						    	ksjks.load(almacen, PWD_TRUSTED_STORE_DEFAULT.toCharArray());
    						    } finally {
    						    	almacen.close();
    						    }
    					    	
    						    for (Enumeration e = ksjks.aliases(); e.hasMoreElements(); ) {
    					            String alias = (String) e.nextElement();
    					            Certificate certificado = ksjks.getCertificate(alias);
    					            certificado.getEncoded();
    								X509Certificate raiz = new X509Certificate(certificado.getEncoded());
    								byte[] ski = raiz.getExtensionValue("2.5.29.14");
    								if (ski != null) {
    									// The extension value arrives DER-encoded as an OCTET
    									// STRING that wraps another OCTET STRING. Dropping four
    									// bytes skips both short-form headers: a 20-byte
    									// identifier arrives as 24 bytes.
    									String idClave = UtilCertificados.bin2hex(Arrays.copyOfRange(ski, 4, ski.length));
    									certificadosRaiz.put(idClave, raiz);
    								}
    					        }

    					    }catch (KeyStoreException e) {
    							e.printStackTrace();
    					    } catch (CertificateEncodingException e) {
    							e.printStackTrace();	
    					    } catch (CertificateException e) {
    							e.printStackTrace();
    					    } catch (NoSuchAlgorithmException e) {
    							e.printStackTrace();
    					    } catch (FileNotFoundException e) {
    							e.printStackTrace();
    					    } catch (IOException e) {
    							e.printStackTrace();
    					    }
    					
    				return null;
    			}			    
    		});
        }
        
        public static CertificadosRaiz getInstance(String pathAlmacen){

            // Only the path given on the first call is used; later calls return the same instance
            // whatever path they pass.
            if (instancia_CertificadosRaizSingleton==null) {
               instancia_CertificadosRaizSingleton = new CertificadosRaiz(pathAlmacen);
            }

           return instancia_CertificadosRaizSingleton;
        }

        public int obtenerNumeroCertificados() {
            return certificadosRaiz.size();
        }

        public X509Certificate obtenerCertificado(String idClaveEntidadEmisora) throws  CertificadoNoAutorizadoException{
            // Lookup is an exact match on the trimmed key, so callers must pass the identifier in
            // the same hex form that bin2hex produced. No match throws
            // CertificadoNoAutorizadoException.
            X509Certificate cert = (X509Certificate) certificadosRaiz.get(idClaveEntidadEmisora.trim());
            if (cert == null) throw new CertificadoNoAutorizadoException();
            return cert ;
        }
    
}
