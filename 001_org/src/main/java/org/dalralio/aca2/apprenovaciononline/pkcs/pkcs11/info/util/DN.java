/*
 * Pulls single attribute values out of a distinguished name given as text, such as a certificate
 * subject or issuer. The string constructor strips double quotes and wraps the name in commas.
 * Each Obtener_ method then works on that shared string in the same way: it finds the first
 * occurrence of an attribute tag, skips past it, and cuts the value up to the next comma. A
 * missing tag gives an empty string, and no escaping is honoured, so a comma inside a value ends
 * it.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

public class DN {
	/**
	 * Normalised name text. It stays null with the no-argument constructor, so every Obtener_
	 * method needs the string constructor to have run first.
	 */
	String dn;
	static final String SEPARADOR = ",";

	static final String CN_TOKEN = "CN=";
	static final String EMAILADDRESS_TOKEN = "EMAILADDRESS=";
	// E= se busca con un blanco delante o, si no aparece, con la "," delante (no dentro de SURNAME=, TITLE=...)
	static final String E_TOKEN = " E=";
	/**
	 * Same length as the blank-led form, which lets Obtener_e_dn skip either tag with
	 * E_TOKEN.length().
	 */
	static final String E_TOKEN_BIS = ",E=";
	static final String EMAIL_TOKEN = "EMAIL=";
	static final String OU_TOKEN = "OU=";
	static final String O_TOKEN = "O=";
	// L= se busca con un blanco delante o, si no aparece, con la "," delante
	static final String L_TOKEN = " L=";
	static final String L_TOKEN_BIS = ",L=";
	static final String T_TOKEN = " T=";
	static final String T_TOKEN_BIS = ",T=";
	static final String NUM_SERIE_TOKEN = "SERIALNUMBER=";
	// C= se busca con un blanco delante o, si no aparece, con la "," delante
	static final String C_TOKEN = " C=";
	static final String C_TOKEN_BIS = ",C=";
	static final String S_TOKEN =",S=";
	static final String S_TOKEN_BIS ="ST=";


	static final String NIF_EMISOR_TOKEN = "1.3.6.1.4.1.4710.1.3.2=";
	static final String NIF_EMISOR_TOKEN2 = "1.3.6.1.4.1.16533.30.2=";

	public DN(){

	}
	public DN(String dn_str){
		dn = dn_str;
		dn = dn.replaceAll("\"", "");
		// The leading comma lets the comma-prefixed tags match an attribute at the very start. The
		// trailing comma ensures every value is followed by a separator. Example: "CN=Ana, C=ES"
		// becomes ",CN=Ana, C=ES,".
		dn = SEPARADOR + dn + SEPARADOR;
	}
	public String Obtener_e_dn(){
		String e="";
		 int longEtiquetaMail=0;


		//Buscamos el mail con diferentes etiquetas
		 int indice_e = dn.indexOf(EMAILADDRESS_TOKEN);
		if (indice_e == -1){
		indice_e = dn.indexOf(EMAIL_TOKEN);
		if (indice_e == -1){
			indice_e = dn.indexOf(E_TOKEN);
			if (indice_e == -1)
				indice_e = dn.indexOf(E_TOKEN_BIS);
			if (indice_e == -1)
				return e;
			longEtiquetaMail=E_TOKEN.length();

		}else{
			longEtiquetaMail=EMAIL_TOKEN.length();
		}
		}else{
			longEtiquetaMail=EMAILADDRESS_TOKEN.length();
		}
		 indice_e += longEtiquetaMail;

		 String substring_dn = dn.substring(indice_e);
		 substring_dn += SEPARADOR;
		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		 e = substring_dn.substring(0, indice_e_fin);
		return e;
	}
	public String Obtener_ou_dn(){
		// Si hay varias ocurrencias de OU nos quedamos con la primera
		String ou="";
		int indice_e = dn.indexOf(OU_TOKEN);

		if (indice_e == -1)
		return ou;

		indice_e += OU_TOKEN.length();
		String substring_dn = dn.substring(indice_e);

		// Any tag match ends before the constructor's trailing comma, so indexOf always finds a
		// separator here, even for the last attribute.
		int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		ou = substring_dn.substring(0, indice_e_fin);

		return ou;
	}
	public String Obtener_o_dn(){
		String o="";
		 int indice_e = dn.indexOf(O_TOKEN);
		if (indice_e == -1)
		return o;

		indice_e += O_TOKEN.length();

		 String substring_dn = dn.substring(indice_e);

		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		o = substring_dn.substring(0, indice_e_fin);

		return o;
	}

	public String Obtener_t_dn(){
		String t="";

		 // The blank-led form is preferred; the comma form catches a T attribute written with no
		 // space after the preceding comma. Both tags are three characters long.
		 int indice_e = dn.indexOf(T_TOKEN);
		if (indice_e == -1){
			indice_e = dn.indexOf(T_TOKEN_BIS);
			if (indice_e == -1)
			return t;

		}
		indice_e += T_TOKEN.length();

		 String substring_dn = dn.substring(indice_e);

		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		t = substring_dn.substring(0, indice_e_fin);

		return t;
	}

	public String Obtener_cn_dn(){
		String cn="";

		 int indice_cn = dn.indexOf(CN_TOKEN);
		if (indice_cn == -1)
		return cn;
		String substring_dn = dn.substring(indice_cn+CN_TOKEN.length());

		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		cn = substring_dn.substring(0, indice_e_fin);

	return 	cn;
	}
	public String Obtener_l_dn(){
		String l="";

		 int indice_l = dn.indexOf(L_TOKEN);
		if (indice_l == -1){
			indice_l = dn.indexOf(L_TOKEN_BIS);
			if (indice_l == -1)
			return l;
		}

		indice_l += L_TOKEN.length();

		 String substring_dn = dn.substring(indice_l);

		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		l = substring_dn.substring(0, indice_e_fin);
		return l;
	}

	public String Obtener_num_serie_dn(){
		//El SERIALNUMBER puede estar al final y no tener coma
		String nun_ser="";

		 // The search runs on an upper-cased copy so the tag matches in any case, while the value
		 // is cut from the original text at the same index.
		 int indice_e =dn.toUpperCase().indexOf(NUM_SERIE_TOKEN);

		if (indice_e == -1)
		return nun_ser;

		indice_e += NUM_SERIE_TOKEN.length();

		 String substring_dn = dn.substring(indice_e);
		 // The extra comma means a separator is always found. An index of 0 means the value is
		 // empty, and then the else branch returns the whole remaining text instead.
		 substring_dn += SEPARADOR;
		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		if (indice_e_fin >0)
			nun_ser = substring_dn.substring(0, indice_e_fin);
		else
			nun_ser=substring_dn;

		return nun_ser;
	}


	 public  String Obtener_nif_emisor_dn() {
		String nif_emisor = "";

		// The first OID tag wins when both appear; the second is only tried if the first is
		// absent, and each is skipped by its own length.
		int indice_e = dn.toUpperCase().indexOf(NIF_EMISOR_TOKEN);
		if (indice_e == -1){
			indice_e = dn.toUpperCase().indexOf(NIF_EMISOR_TOKEN2);
			if (indice_e == -1)
				return nif_emisor;
			indice_e += NIF_EMISOR_TOKEN2.length();
		}else{
			indice_e += NIF_EMISOR_TOKEN.length();
		}
		String substring_dn = dn.substring(indice_e);
		substring_dn += SEPARADOR;
		int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		if (indice_e_fin >0)
			nif_emisor = substring_dn.substring(0, indice_e_fin);
		else
			nif_emisor=substring_dn;
		return nif_emisor;
}

	public String Obtener_c_dn(){
		String c="";

		 // Example: ",CN=Ana, C=ES," matches the blank-led tag, while ",CN=Ana,C=ES," falls back
		 // to ",C="; both give "ES".
		 int indice_e = dn.indexOf(C_TOKEN);
		if (indice_e == -1){
			indice_e = dn.indexOf(C_TOKEN_BIS);
			if (indice_e == -1)
			return c;
		}
		indice_e += C_TOKEN.length();

		 String substring_dn = dn.substring(indice_e);

		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		c = substring_dn.substring(0, indice_e_fin);

		return c;
	}

public String Obtener_s_dn(){
		String st="";

		 int indice_e = dn.indexOf(S_TOKEN);
		if (indice_e == -1){
			indice_e = dn.indexOf(S_TOKEN_BIS);
			if (indice_e == -1)
			return st;
		}
		indice_e += S_TOKEN.length();

		 String substring_dn = dn.substring(indice_e);

		 int indice_e_fin = substring_dn.indexOf(SEPARADOR);

		st = substring_dn.substring(0, indice_e_fin);

		return st;
	}
}
