/*
 * Turns distinguished-name text into IAIK Name objects. obtenerSubjectName(String) splits a
 * subject string into attribute=value pairs. For each pair it asks obtenerObjectID to map the
 * label to an ObjectID, then adds an RDN in input order; the no-argument overload builds a fixed
 * subject the same way. obtenerObjectID is a case-sensitive lookup that accepts short labels, long
 * names and dotted OIDs for standard attributes and builds a new ObjectID for each recognised
 * private OID. For anything else it throws IllegalArgumentException, which escapes from
 * obtenerSubjectName as well.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

public class ObjectIDACA {

	public ObjectIDACA(){

	}

	//OID propios para CIF, nifResponsables, primerApellido...
		private final static String oidStrCIF = "1.3.6.1.4.1.4710.1.3.2";
		private final static String oidStrCIF_new = "1.3.6.1.4.1.16533.30.2";
		private final static String nameCIF = "oidCIF";
		private final static String shortNameCIF ="1.3.6.1.4.1.4710.1.3.2";
		private final static String shortNameCIF_new ="1.3.6.1.4.1.16533.30.2";

//		PrimerAPellido1
		private final static String StrApellido1 = "1.3.6.1.4.1.16533.30.1";
		private final static String nameApellido1 = "oidPrimerApellido";
		private final static String shortApellido1 = "1.3.6.1.4.1.16533.30.12";
	    /**
	     * Prefixed form of the first-surname OID; obtenerObjectID maps it to an ObjectID whose
	     * number has no "OID." prefix.
	     */
	    private final static String oidStrApellido1 = "OID.1.3.6.1.4.1.16533.30.1";
		private final static String oidnameApellido1 = "oidPrimerApellido";
		private final static String oidshortApellido1 = "1.3.6.1.4.1.16533.30.1";

//		RaCOl

		private final static String oidStrRaCol = "1.3.6.1.4.1.16533.30.3";
		private final static String nameRaCol = "oidRaCol";
		private final static String shortRaCol = "1.3.6.1.4.1.16533.30.3";



		private final static ObjectID oidCIF = null;
		private final ObjectID oidSurName=null;
		private final static  ObjectID oidNifResponsable=null;
		private final static String oidStrNifResponsable ="1.3.6.1.4.1.18838.1.1";
		private final static String nameNifResponsable ="oidNifResponsable";
		private final static String shortNifResponsable ="1.3.6.1.4.1.18838.1.1";

		private final static String oidStrNifAutor ="1.3.6.1.4.1.16533.30.2";
		private final static String nameNifAutor ="oidNifAutor";
		private final static String shortNifAutor ="1.3.6.1.4.1.16533.30.2";

		private final static String oidStrNifVates ="2.5.4.97";
		private final static String nameNifVates ="oidNifVates";
		private final static String shortNifVates ="2.5.4.97";



	public  static Name obtenerSubjectName(String subject){
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		trazas.trazaInfo(ObjectIDACA.class.getName(),"___________________INICIO TRATAR SUBJECT");
		trazas.trazaInfo(ObjectIDACA.class.getName(),"Name ObtenerSubjectNAme_: "+ subject);
		Name Subject_name = new Name();
		// StringTokenizer skips empty tokens, so doubled commas add nothing, and no quoting is
		// honoured: a comma inside a value splits it into two pairs.
		StringTokenizer st = new StringTokenizer(subject, ",");
		while (st.hasMoreTokens()){
			// Only the first two "="-separated parts are used: for "CN=a=b" the value is "a" and
			// the rest is dropped. A pair that is only "=" has no first token, so nextToken throws
			// NoSuchElementException.
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
			 // The label is trimmed, so " O" after ", " still matches, but the value keeps its
			 // leading blank: ", O= Acme" yields " Acme".
			 ObjectID oid = ObjectIDACA.obtenerObjectID(st2.nextToken().trim());
			 if (st2.hasMoreTokens()){
				 String valor = st2.nextToken();
				 trazas.trazaInfo(ObjectIDACA.class.getName(),"VALOR: "+valor);
                 Subject_name.addRDN(oid,valor);
			 }else{
				  // A pair with no "=" or with nothing after it still gets an RDN, with an empty
				  // value.
				  Subject_name.addRDN(oid,"");
			 }
		}
		trazas.trazaInfo(ObjectIDACA.class.getName(),"___________________fin TRATAR SUBJECT");
		trazas.trazaInfo(ObjectIDACA.class.getName(),"Subject_name: " + Subject_name);
		return Subject_name;
		}

	/**
	 * Fixed subject: CN, OU, O, L, state (through the "S" label) and C, added in that order.
	 */
	public  static Name obtenerSubjectName(){



		 TrazasSingleton trazas = TrazasSingleton.getInstance();

		 Name Subject_name = new Name();

		 ObjectID oid = ObjectIDACA.obtenerObjectID("CN");
		 Subject_name.addRDN(oid,"www.entidad.example");

		 oid = ObjectIDACA.obtenerObjectID("OU");
		 Subject_name.addRDN(oid,"IT Entidad");

		 oid = ObjectIDACA.obtenerObjectID("O");
		 Subject_name.addRDN(oid,"Entidad Certificadora de Ejemplo");

		 oid = ObjectIDACA.obtenerObjectID("L");
		 Subject_name.addRDN(oid,"Madrid");

		 oid = ObjectIDACA.obtenerObjectID("S");
		 Subject_name.addRDN(oid,"Madrid");

		 oid = ObjectIDACA.obtenerObjectID("C");
		 Subject_name.addRDN(oid,"ES");

		 return Subject_name;
		}


	public static ObjectID obtenerObjectID(String oidStr){
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		trazas.trazaInfo(ObjectIDACA.class.getName(),"OIDSTR: "+ oidStr);
		if (oidStr.equals("C"))return ObjectID.country;
		else if (oidStr.equals("O"))return ObjectID.organization;
		else if (oidStr.equals("OU"))return ObjectID.organizationalUnit;
		else if (oidStr.equals("E"))return ObjectID.emailAddress;
		else if (oidStr.equals("ST"))return ObjectID.stateOrProvince;
		else if (oidStr.equals("S"))return ObjectID.stateOrProvince;
		else if (oidStr.equals("L"))return ObjectID.locality;
		else if (oidStr.equals("TITLE"))return ObjectID.title;
		else if (oidStr.equals("2.5.4.12"))return ObjectID.title;
		else if (oidStr.equals("T"))return ObjectID.title;
		else if (oidStr.equals("G"))return ObjectID.givenName;
		else if (oidStr.equals("GIVENNAME"))return ObjectID.givenName;
		else if (oidStr.equals("2.5.4.42"))return ObjectID.givenName;
		else if (oidStr.equals("SN"))return ObjectID.surName; //SURNAME
		else if (oidStr.equals("SURNAME"))return ObjectID.surName;
		else if (oidStr.equals("2.5.4.4"))return ObjectID.surName;
		else if (oidStr.equals("CN"))return ObjectID.commonName;
		else if (oidStr.equals("2.5.4.5"))return ObjectID.serialNumber;
		else if (oidStr.equals("SERIALNUMBER"))return ObjectID.serialNumber; //SERIALNUMBER 2.5.4.5
		else if (oidStr.equals(oidStrCIF)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"CIF");
			 // A fresh ObjectID is built on each call for the private OIDs, storing the long name
			 // and short name beside the number.
			 return new ObjectID(oidStrCIF,nameCIF,shortNameCIF);
		}else if (oidStr.equals(oidStrCIF_new)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"CIF");
			 return new ObjectID(oidStrCIF_new,nameCIF,shortNameCIF_new);

		}else if (oidStr.equals(StrApellido1)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"APELLIDO");
 			 ObjectID oidApellido = new ObjectID(StrApellido1,nameApellido1,shortApellido1);
 			trazas.trazaInfo(ObjectIDACA.class.getName(),"RETURN APELLIDO");

			 return oidApellido;
		}else if (oidStr.equals(oidStrApellido1)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"APELLIDO");
			 // The "OID."-prefixed label is matched here, but the ObjectID is built from the
			 // dotted number alone.
			 ObjectID oidApellido = new ObjectID(oidshortApellido1,oidnameApellido1,oidshortApellido1);
 			trazas.trazaInfo(ObjectIDACA.class.getName(),"RETURN APELLIDO");

			 return oidApellido;
		}

		else if (oidStr.equals(oidStrNifResponsable)){
 			trazas.trazaInfo(ObjectIDACA.class.getName(),"NifResponsable");
 			return new ObjectID(oidStrNifResponsable,nameNifResponsable,shortNifResponsable);
		}else if (oidStr.equals(oidStrNifAutor)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"NifAutor");
 			 return new ObjectID(oidStrNifAutor,nameNifAutor,shortNifAutor);
		}else if (oidStr.equals(oidStrNifVates)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"NifVates");
 			 return new ObjectID(oidStrNifVates,nameNifVates,shortNifVates);

		}else if (oidStr.equals(oidStrRaCol)){
			trazas.trazaInfo(ObjectIDACA.class.getName(),"oidStrRaCol");
 			 return new ObjectID(oidStrRaCol,nameRaCol,shortRaCol);


		}else if (oidStr.equals("DESCRIPTION"))return (ObjectID.description);
		else if (oidStr.equals("2.5.4.13"))return (ObjectID.description);

		else throw new IllegalArgumentException("Tipo de atributo desconocido: " + oidStr);
	}

}
