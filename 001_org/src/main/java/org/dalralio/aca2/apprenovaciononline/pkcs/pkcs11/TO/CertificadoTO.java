/*
 * Serializable holder that ties an IAIK X509Certificate to its PKCS#11 public and private key
 * objects, their shared ID attribute, their object handles, and the Module and Token they came
 * from. Whenever a certificate is given, through a constructor or setCertificado, a
 * ContenidoCertTO with its display fields is built from it, and a null certificate clears that
 * content; errors while building it reach the caller as FechaCaducidadException or
 * DNSinCNException. num_instancias starts at 1 when a constructor receives a non-null certificate
 * and 0 otherwise, and after that changes only through its setter.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO;

import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.x509.X509Certificate;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.FechaCaducidadException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinCNException;

public class CertificadoTO implements java.io.Serializable {

    public iaik.pkcs.pkcs11.Module getModulo() {
        return modulo;
    }

    public void setModulo(iaik.pkcs.pkcs11.Module modulo) {
        this.modulo = modulo;
    }


    public String getPkcs7File() {
        return pkcs7File;
    }

    public void setPkcs7File(String pkcs7File) {
        this.pkcs7File = pkcs7File;
    }

    iaik.pkcs.pkcs11.Token token;

    public iaik.pkcs.pkcs11.Token getToken() {
        return token;
    }

    public void setToken(iaik.pkcs.pkcs11.Token token) {
        this.token = token;
    }

    iaik.pkcs.pkcs11.Module modulo;

    X509Certificate certificado;

    PrivateKey clavePrivada;

    PublicKey clavePublica;

    ContenidoCertTO contenido;

    ByteArrayAttribute id;

    /**
     * Set by the constructors from whether a certificate was supplied; setCertificado leaves it
     * unchanged.
     */
    int num_instancias;

    /**
     * The three handle fields stay 0 until their setters run; no constructor assigns them.
     */
    long handleCertificado;

    long handleClavePublica;

    long handleClavePrivada;

    /**
     * Held as a string and filled only through its setter; no constructor sets it.
     */
    String longClavePublica;

    /**
     * Default target passed by the no-argument generarFormatoCER; setPkcs7File changes it.
     */
    private String pkcs7File = "c:\\certificadoTarjetaOK.cer";

    public String getLongClavePublica() {
        return longClavePublica;
    }

    public void setLongClavePublica(String longClavePublica) {
        this.longClavePublica = longClavePublica;
    }

    public long getHandleCertificado() {
        return handleCertificado;
    }

    public void setHandleCertificado(long handleCertificado) {
        this.handleCertificado = handleCertificado;
    }

    public long getHandleClavePrivada() {
        return handleClavePrivada;
    }

    public void setHandleClavePrivada(long handleClavePrivada) {
        this.handleClavePrivada = handleClavePrivada;
    }

    public long getHandleClavePublica() {
        return handleClavePublica;
    }

    public void setHandleClavePublica(long handleClavePublica) {
        this.handleClavePublica = handleClavePublica;
    }

    public int getNum_instancias() {
        return num_instancias;
    }

    public void setNum_instancias(int num_instancias) {
        this.num_instancias = num_instancias;
    }

    public ByteArrayAttribute getId() {
        return id;
    }

    public void setId(ByteArrayAttribute id) {
        this.id = id;
    }

    public ContenidoCertTO getContenido() {
        return contenido;
    }

    public void setContenido(ContenidoCertTO contenido) {
        this.contenido = contenido;
    }

    /**
     * Leaves certificate, keys, ID and handles unset; fill them through the setters, using
     * setCertificado so that contenido follows the certificate.
     */
    public CertificadoTO() {
        System.out.println("ENTRA: CertificadoTO");
        num_instancias = 0;
        contenido = null;
        System.out.println("SALE: CertificadoTO");
    }

    public CertificadoTO(ByteArrayAttribute id, X509Certificate certificado, PublicKey clavePublica,
            PrivateKey clavePrivada) throws FechaCaducidadException, DNSinCNException {
        this.certificado = certificado;
        this.clavePublica = clavePublica;
        this.clavePrivada = clavePrivada;
        // contenido is built before id is stored, so a certificate whose content cannot be built
        // makes the whole construction fail.
        this.contenido = certificado != null ? new ContenidoCertTO(certificado) : null;
        this.id = id;
        if (certificado != null) {
            num_instancias = 1;
        } else {
            num_instancias = 0;
        }

    }

    /**
     * Public-key-only holder; num_instancias keeps its default 0.
     */
    public CertificadoTO(ByteArrayAttribute id, PublicKey clavePublica) {
        this.certificado = null;
        this.clavePublica = clavePublica;
        this.clavePrivada = null;
        this.contenido = null;
        this.id = id;

    }

    public CertificadoTO(ByteArrayAttribute id, PrivateKey clavePrivada) {
        this.certificado = null;
        this.clavePublica = null;
        this.clavePrivada = clavePrivada;
        this.contenido = null;
        this.id = id;
        num_instancias = 0;

    }

    public CertificadoTO(ByteArrayAttribute id, X509Certificate certificado)
            throws FechaCaducidadException, DNSinCNException {
        this.certificado = certificado;
        this.clavePublica = null;
        this.clavePrivada = null;
        this.id = id;
        if (certificado != null) {
            this.contenido = new ContenidoCertTO(certificado);
            num_instancias = 1;
        } else {
            num_instancias = 0;
            this.contenido = null;
        }
    }

    public X509Certificate getCertificado() {
        return certificado;
    }

    /**
     * Each call with a non-null certificate parses it again through ContenidoCertTO, so setting
     * the same certificate twice repeats the DN and date formatting.
     */
    public void setCertificado(X509Certificate certificado) throws FechaCaducidadException, DNSinCNException {
        System.out.println("ENTRA: setCertificado: " + certificado);
        this.certificado = certificado;
        if (certificado != null) {
            System.out.println("Llamamos anew ContenidoCertTO(certificado)");
            this.contenido = new ContenidoCertTO(certificado);
        } else {
            this.contenido = null;
        }
        System.out.println("SALE: setCertificado");
    }

    public PrivateKey getClavePrivada() {
        return clavePrivada;
    }

    public void setClavePrivada(PrivateKey clavePrivada) {
        this.clavePrivada = clavePrivada;
    }

    public PublicKey getClavePublica() {
        return clavePublica;
    }

    public void setClavePublica(PublicKey clavePublica) {
        this.clavePublica = clavePublica;
    }

    public void generarFormatoCER() {
        generarFormatoCER(pkcs7File);
    }

    public void generarFormatoCER(String fichero) {
    }


}
