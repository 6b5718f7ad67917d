/*
 * Turns an IAIK X509Certificate into the strings shown for a card certificate: subject and issuer
 * common names, a label, multi-line subject and issuer summaries, serial number, validity dates,
 * key algorithm, version and extended key usage. The certificate constructor does all the parsing
 * through DN and util, while the ten-argument and empty constructors let callers set fields
 * directly. Some getters reshape stored values on the way out: the serial number goes through
 * util.obtenerNumSeriePretty, the version gets a V prefix and the key usages are turned into names
 * by oidConstant.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.FechaCaducidadException;
import org.dalralio.aca2.apprenovaciononline.genericClass.util;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.DN;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.oidConstant;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinCNException;

/**
 * Objeto de transferencia que contiene la información relevante del certificado
 * leido en tarjeta.
 */

public class ContenidoCertTO implements java.io.Serializable {

    // Emitido para
    String emitidoPara;
    // Emitido por
    String emitidoPor;
    // Fecha de vencimiento
    String fechaCaducidad;
    // Descriptor del certificado, similar a friendly name
    String etiqueta;
    /**
     * La version del certificado
     */
    String version;
    /**
     * El numero de serie del certificado
     */
    String num_serie;

    /**
     * Start of validity, formatted the same way as fechaCaducidad.
     */
    String validoDesde;
    String emisor;
    String asunto;
    /**
     * Holds the public key's algorithm name, such as RSA, not the key itself; getClavePublico and
     * getClavePublica both return it.
     */
    String clavePublica;
    /**
     * Los usos de clave del certificado
     */
     List usoClave;
    /**
     * La longitud de la clave publica del certificado
     */
    long longitudClavePublica;
    /**
     * La ruta de certificacion del certificado
     */
    ArrayList rutaCertificacion;

    /**
     * la cadena separadora de linea
     */
    final static String SEPARADOR = ",";
    /**
     * la cadena separadora tras el salto de linea
     */
    final static String SEPARADOR_SALTO = ",\n";
    /**
     * el prefijo que se aplica al numero de version del certificado
     */
    final static String PREFIJO_VERSION = "V";

    final static String ALMACEN_INTERMEDIO = "CAs Intermedias";

    final static String ALMACEN_ROOT = "CAs Root";

    /**
     * Genera el contenido a partir de un X509Certificate
     */

    public ContenidoCertTO(X509Certificate iaikX509Cert) throws FechaCaducidadException, DNSinCNException {

        DN dn_subject = new DN(iaikX509Cert.getSubjectDN().toString());
        DN dn_emisor = new DN(iaikX509Cert.getIssuerDN().toString());

        emitidoPara = dn_subject.Obtener_cn_dn();
        emitidoPor = dn_emisor.Obtener_cn_dn();
        // The label joins the two common names: subject CN "Usuario" and issuer CN "CA1" give
        // "Usuario's CA1 ID".
        etiqueta = emitidoPara + "'s " + emitidoPor + " ID";
        // Nine subject values in the order e, cn, ou, o, c, s, t, nif_emisor, num_serie, joined by
        // SEPARADOR_SALTO, which makes eight comma-newline breaks.
        asunto = dn_subject.Obtener_e_dn() + SEPARADOR_SALTO + dn_subject.Obtener_cn_dn() + SEPARADOR_SALTO
                + dn_subject.Obtener_ou_dn() + SEPARADOR_SALTO + dn_subject.Obtener_o_dn() + SEPARADOR_SALTO
                + dn_subject.Obtener_c_dn() + SEPARADOR_SALTO + dn_subject.Obtener_s_dn() + SEPARADOR_SALTO
                + dn_subject.Obtener_t_dn() + SEPARADOR_SALTO + dn_subject.Obtener_nif_emisor_dn() + SEPARADOR_SALTO
                + dn_subject.Obtener_num_serie_dn();
        // Issuer summary in the order cn, o, ou, l, e, c, which gives six lines.
        emisor = dn_emisor.Obtener_cn_dn() + SEPARADOR_SALTO + dn_emisor.Obtener_o_dn() + SEPARADOR_SALTO
                + dn_emisor.Obtener_ou_dn() + SEPARADOR_SALTO + dn_emisor.Obtener_l_dn() + SEPARADOR_SALTO
                + dn_emisor.Obtener_e_dn() + SEPARADOR_SALTO + dn_emisor.Obtener_c_dn();
        // getSerialNumber returns a BigInteger, so the serial is stored in decimal; getNum_serie
        // reformats it for display.
        num_serie = iaikX509Cert.getSerialNumber().toString();
        // util.formatearFecha receives the output of Date.toString, whose text depends on the
        // default time zone.
        fechaCaducidad = util.formatearFecha(iaikX509Cert.getNotAfter().toString());
        validoDesde = util.formatearFecha(iaikX509Cert.getNotBefore().toString());
        clavePublica = iaikX509Cert.getPublicKey().getAlgorithm();
        rutaCertificacion = obtenerCadenaCertificados(iaikX509Cert);
        // The certificate reports 1, 2 or 3 here; getVersion on this object adds the prefix later,
        // so 3 shows as V3.
        version = Integer.toString(iaikX509Cert.getVersion());
        try {
            // getExtendedKeyUsage returns null when the certificate has no extended key usage
            // extension, and a parsing failure also leaves null; getUsoClaveStr treats both cases
            // as empty.
            usoClave = iaikX509Cert.getExtendedKeyUsage();
        } catch (CertificateParsingException e) {
            System.out.println("ContenidoCertTO" + e.toString());
            usoClave = null;
        }

    }


    /**
     * Takes the key algorithm string as clavePublico and does not set emisor, validoDesde or
     * longitudClavePublica.
     */
    public ContenidoCertTO(String emitidoPara, String emitidoPor, String fechaCaducidad, String etiqueta,
                           String version, String num_serie, String asunto, String clavePublico, List usoClave, ArrayList rutaCertificacion) {
        this.emitidoPara = emitidoPara;
        this.emitidoPor = emitidoPor;
        this.fechaCaducidad = fechaCaducidad;
        this.etiqueta = etiqueta;
        this.version = version;
        this.num_serie = num_serie;
        this.asunto = asunto;
        this.clavePublica = clavePublico;
        this.usoClave = usoClave;
        this.rutaCertificacion = rutaCertificacion;
    }

    public ContenidoCertTO() {
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getClavePublico() {
        return clavePublica;
    }

    public void setClavePublico(String clavePublica) {
        this.clavePublica = clavePublica;
    }

    public String getEmitidoPara() {
        return emitidoPara;
    }

    public void setEmitidoPara(String emitidoPara) {
        this.emitidoPara = emitidoPara;
    }

    public String getEmitidoPor() {
        return emitidoPor;
    }

    public void setEmitidoPor(String emitidoPor) {
        this.emitidoPor = emitidoPor;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public void setEtiqueta(String etiqueta) {
        this.etiqueta = etiqueta;
    }

    public String getFechaCaducidad() {
        return fechaCaducidad;
    }

    public void setFechaCaducidad(String fechaCaducidad) {
        this.fechaCaducidad = fechaCaducidad;

    }

    /**
     * A null serial yields an empty string rather than reaching util.obtenerNumSeriePretty.
     */
    public String getNum_serie() {
        if (num_serie == null) {
            return "";
        }
        return util.obtenerNumSeriePretty(num_serie);
    }

    public void setNum_serie(String num_serie) {
        this.num_serie = num_serie;
    }

    public ArrayList getRutaCertificacion() {
        return rutaCertificacion;
    }

    public void setRutaCertificacion(ArrayList rutaCertificacion) {
        this.rutaCertificacion = rutaCertificacion;
    }

    public List getUsoClave() {
        return this.usoClave;
    }

    public void setUsoClave(List usoClaveStr) {
        this.usoClave = usoClaveStr;
    }

    /**
     * The prefix is added on every read, so setVersion expects the bare number: setVersion("3")
     * reads back as V3.
     */
    public String getVersion() {
        return PREFIJO_VERSION + version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each element must be an OID string, as the cast requires; every mapped name is followed by a
     * semicolon, so two usages give "name1;name2;" and a null or empty list gives "".
     */
    public String getUsoClaveStr() {
        ListIterator listaDeClaves;
        String lista = "";
        if (usoClave != null) {
            for (listaDeClaves = usoClave.listIterator(); listaDeClaves.hasNext();) {
                lista += oidConstant.ObtenerStrOid((String) listaDeClaves.next()) + ";";
            }
        }
        return lista;
    }

    public String getClavePublica() {
        return clavePublica;
    }

    public void setClavePublica(String clavePublica) {
        this.clavePublica = clavePublica;
    }

    public String getEmisor() {
        return emisor;
    }

    public void setEmisor(String emisor) {
        this.emisor = emisor;
    }

    public String getValidoDesde() {
        return validoDesde;
    }

    public void setValidoDesde(String validoDesde) {
        this.validoDesde = validoDesde;
    }

    private ArrayList obtenerCadenaCertificados(X509Certificate certificado) {
        return new ArrayList();
    }

}
