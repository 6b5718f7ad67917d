/*
 * Splits distinguished-name text into its common attributes by plain substring search. The String
 * constructor strips double quotes, then takes each value as the text after its label, up to the
 * next comma. Email, CN, OU and O must be present or it throws; title and serial number fall back
 * to "" when missing, and so do C, ST and L. The unmodified input is kept in dn, which
 * Obtener_cn_dn() and Obtener_valor_dn read again later. Each search finds the first occurrence of
 * its label and is case-sensitive, except for SERIALNUMBER.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinCNException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinEException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinNumSerieException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinOUException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.DNSinTException;

public class DN implements Serializable{

    String cn;
    String o;
    String ou;
    String email;
    String t;
    String num_serie;
    String c;
    String st;
    String l;
    /**
     * Holds the text exactly as passed to the constructor, quotes included; the parsed fields come
     * from a copy with the quotes stripped.
     */
    String dn; 

    static final String SEPARADOR = ",";
    static final String CN_TOKEN = "CN=";
    static final String EMAILADDRESS_TOKEN = "EMAILADDRESS=";
    static final String E_TOKEN = "E=";
    static final String EMAIL_TOKEN = "EMAIL=";
    static final String OU_TOKEN = "OU=";
    static final String O_TOKEN = "O=";
    /**
     * The leading space or comma keeps this label from matching the tail of ST=. Both forms are
     * three characters long, so one length serves either.
     */
    static final String T_TOKEN = " T=";
    static final String T_TOKEN_BIS = ",T=";
    static final String NUM_SERIE_TOKEN = "SERIALNUMBER=";
    static final String SN_TOKEN = "SN=";
    static final String L_TOKEN = "L=";
    static final String ST_TOKEN = "ST=";
    static final String C_TOKEN = "C=";
    
    
    
    private static final String COMODIN_OPERADOR = "(Op.)";
    private static final String COMODIN_ADMINISTRADOR = "(Adm.)";
    
    /**
     * Empty instance with every field set to "". Obtener_valor_dn lookups on it return "", and
     * Obtener_cn_dn() throws DNSinCNException.
     */
    public DN(){
        cn="";
        o="";
        ou="";
        email="";
        t="";
        num_serie="";
        c="";
        st="";
        l="";
        dn="";
        
    }


    /**
     * Email is read first, so a DN without any email label fails before the other fields are
     * parsed. A missing O is also reported as DNSinOUException.
     */
    public DN(String dn) throws DNSinEException, DNSinCNException, DNSinOUException {

         String campo_dn = dn.replaceAll("\"", "");
         email = this.Obtener_e_dn(campo_dn);
         cn = this.Obtener_cn_dn(campo_dn);
         this.ou = this.Obtener_ou_dn(campo_dn);
         this.o = this.Obtener_o_dn(campo_dn);
         
         try{
            t = this.Obtener_t_dn(campo_dn);
         }catch(DNSinTException e1){
             t="";
         }
         
         try{
            num_serie = this.Obtener_num_serie_dn(campo_dn);
         }catch(DNSinNumSerieException e1){
             num_serie="";
         }
         
         c = Obtener_c_dn(campo_dn);
         st = Obtener_st_dn(campo_dn);
         l = Obtener_l_dn(campo_dn);

         this.dn = dn;
         
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getNum_serie() {
        return num_serie;
    }

    public void setNum_serie(String num_serie) {
        this.num_serie = num_serie;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * Tries EMAILADDRESS=, then EMAIL=, then E=, and skips the length of whichever label matched.
     * A comma is appended so that the end index exists even for the last attribute: "CN=A,E=x"
     * gives "x".
     */
    private String Obtener_e_dn(String dn) throws DNSinEException{
        String e="";
        int indice_e, indice_e_fin;

        int longEtiquetaMail = 0;
        indice_e = dn.indexOf(EMAILADDRESS_TOKEN);

        if(indice_e==-1){
            indice_e = dn.indexOf(EMAIL_TOKEN);
            if(indice_e==-1){
                indice_e = dn.indexOf(E_TOKEN);
                if(indice_e==-1){
                    throw new DNSinEException();
                }
                longEtiquetaMail = E_TOKEN.length();
            }else{
                longEtiquetaMail = EMAIL_TOKEN.length();
            }
        }else{
            longEtiquetaMail = EMAILADDRESS_TOKEN.length();
        }

        indice_e +=longEtiquetaMail;
        String substring_dn = dn.substring(indice_e);
        substring_dn += SEPARADOR;
        indice_e_fin = substring_dn.indexOf(SEPARADOR);
        e = substring_dn.substring(0, indice_e_fin);
        return e;
    }

    /**
     * Takes the text after CN= up to the next comma through StringTokenizer, and gives "" when
     * nothing follows the label.
     */
    private String Obtener_cn_dn(String dn) throws DNSinCNException{

        String el_cn = "";
        int indice_cn;


        indice_cn = dn.indexOf(CN_TOKEN);
        if (indice_cn == -1){
            throw new DNSinCNException();
        }else{
            String substring_dn = dn.substring(indice_cn+CN_TOKEN.length());
            StringTokenizer st = new StringTokenizer(substring_dn, SEPARADOR);
            if (st.hasMoreTokens()) el_cn = st.nextToken();
        }
        return el_cn;

    }


    /**
     * With no following comma the value runs to the end of the string: "CN=A,OU=B" gives "B".
     */
    private String Obtener_ou_dn(String dn) throws DNSinOUException{
        String el_ou = "";
        int indice_e, indice_e_fin;


        indice_e = dn.indexOf(OU_TOKEN);
        if(indice_e==-1){
            throw new DNSinOUException();
        }


        indice_e+=OU_TOKEN.length();
        String substring_dn = dn.substring(indice_e);
        indice_e_fin = substring_dn.indexOf(SEPARADOR);
        if (indice_e_fin==-1) el_ou = substring_dn;
        else el_ou = substring_dn.substring(0, indice_e_fin);

        return el_ou;
    }
    
    private String Obtener_o_dn(String dn) throws DNSinOUException{
        String el_o = "";
        int indice_e, indice_e_fin;


        indice_e = dn.indexOf(O_TOKEN);
        if(indice_e==-1){
            throw new DNSinOUException();
        }


        indice_e+=O_TOKEN.length();
        String substring_dn = dn.substring(indice_e);
        indice_e_fin = substring_dn.indexOf(SEPARADOR);
        if (indice_e_fin==-1) el_o = substring_dn;
        else el_o = substring_dn.substring(0, indice_e_fin);

        return el_o;
    }

    /**
     * Throws DNSinTException when neither " T=" nor ",T=" occurs; the constructor turns that into
     * "".
     */
    private String Obtener_t_dn(String dn) throws DNSinTException{
        String t = "";
        int indice_e, indice_e_fin;


        indice_e = dn.indexOf(T_TOKEN);
        String substring_dn;
        if(indice_e==-1){

            indice_e = dn.indexOf(T_TOKEN_BIS);
            if (indice_e==-1){
                throw new DNSinTException();
            }
        }


        indice_e+=T_TOKEN.length();
        substring_dn = dn.substring(indice_e);
        indice_e_fin = substring_dn.indexOf(SEPARADOR);
        if (indice_e_fin==-1) t = substring_dn;
        else t = substring_dn.substring(0, indice_e_fin);



        return t;
    }
    
    private String Obtener_num_serie_dn(String dn) throws DNSinNumSerieException{

        String nun_ser = "";

        int indice_e, indice_e_fin;

        int longEtiquetaSerialNumber = 0;

        // SERIALNUMBER= is searched in an upper-cased copy, so any letter case matches, while the
        // SN= fallback is case-sensitive. The index found is then applied to the original text.
        indice_e = dn.toUpperCase().indexOf(NUM_SERIE_TOKEN);

        if(indice_e==-1){
            indice_e = dn.indexOf(SN_TOKEN);
            if(indice_e==-1){
                throw new DNSinNumSerieException();
            }
            longEtiquetaSerialNumber =  SN_TOKEN.length();
        }else{
            longEtiquetaSerialNumber = NUM_SERIE_TOKEN.length();
        }
        indice_e+=longEtiquetaSerialNumber;

        String substring_dn =dn.substring(indice_e) + SEPARADOR;
        indice_e_fin = substring_dn.indexOf(SEPARADOR);

        if (indice_e_fin>0){
            nun_ser = substring_dn.substring(0, indice_e_fin);
        }else{
            nun_ser = substring_dn;
        }

        return nun_ser;
    }
    
    /**
     * L, ST and C are optional, so a missing label gives "" instead of an exception.
     */
    private String Obtener_l_dn(String dn){

        String l = "";

        int indice_e, indice_e_fin;

        indice_e = dn.indexOf(L_TOKEN);

        if(indice_e==-1){
            l = "";
        }else{
            indice_e+=L_TOKEN.length();
            String substring_dn =dn.substring(indice_e);
            indice_e_fin = substring_dn.indexOf(SEPARADOR);
            if (indice_e_fin==-1) l = substring_dn;
            else l = substring_dn.substring(0, indice_e_fin);
        }

        return l;

    }

    private String Obtener_st_dn(String dn){

        String st = "";

        int indice_e, indice_e_fin;

        indice_e = dn.indexOf(ST_TOKEN);

        if(indice_e==-1){
            st = "";
        }else{
            indice_e+=ST_TOKEN.length();
            String substring_dn =dn.substring(indice_e);
            indice_e_fin = substring_dn.indexOf(SEPARADOR);
            if (indice_e_fin==-1) st=substring_dn;
            else st = substring_dn.substring(0, indice_e_fin);
        }

        return st;

    }
    
    private String Obtener_c_dn(String dn){

        String c = "";

        int indice_e, indice_e_fin;

        indice_e = dn.indexOf(C_TOKEN);

        if(indice_e==-1){
            c = "";
        }else{
            indice_e+=C_TOKEN.length();
            String substring_dn =dn.substring(indice_e);
            indice_e_fin = substring_dn.indexOf(SEPARADOR);
            if (indice_e_fin==-1) c=substring_dn;
            else c = substring_dn.substring(0, indice_e_fin);
        }

        return c;

    }
    
    /**
     * True when the CN contains either marker, "(Adm.)" or "(Op.)", anywhere in its value.
     */
    public boolean eCertificadoACA(){       
              
         if((cn.indexOf( COMODIN_ADMINISTRADOR)) >= 0 || (cn.indexOf( COMODIN_OPERADOR)) >= 0){
        	 	return true;
         }
    	
        	
        return false;
    }

    /**
     * Unlike the constructor, this reads the stored original dn, so any double quotes in the CN
     * are kept.
     */
    public String Obtener_cn_dn() throws DNSinCNException {
        return Obtener_cn_dn (dn);
    }

    /**
     * These getters go through Obtener_valor_dn and return "" when the attribute is absent. getSn
     * reads the same SN= label that the constructor uses as the fallback for the serial number.
     */
    public String getGivenName() {
        return Obtener_valor_dn("G=");
    }

    public String getSn() {
        return Obtener_valor_dn("SN=");
    }

    public String getOid1_3_6_1_4_1_16533_30_1() {
        return Obtener_valor_dn("1.3.6.1.4.1.16533.30.1=");
    }

    /** Valor del atributo de etiqueta dada (la de DnPoliticas; sin el prefijo "OID."), o "" si falta. */
    private String Obtener_valor_dn(String etiqueta) {
        // A comma is prefixed, and every comma, with any spaces and an optional "OID." after it,
        // becomes a bare comma. Each attribute then starts with ",label", so the search matches
        // whole labels only: "CN=X, SN=Y" becomes ",CN=X,SN=Y".
        String campos = SEPARADOR + dn.replaceAll("\"", "").replaceAll(",\\s*(OID\\.)?", SEPARADOR);
        int indice = campos.indexOf(SEPARADOR + etiqueta);
        if (indice == -1) return "";
        // Appending a comma guarantees that the closing index exists for the last attribute:
        // ",CN=X,SN=Y" yields "Y," and then "Y".
        String valor = campos.substring(indice + SEPARADOR.length() + etiqueta.length()) + SEPARADOR;
        return valor.substring(0, valor.indexOf(SEPARADOR));
    }
}
