package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

public class ObjectIDACA  {


	private static final String oidStrCIF = "1.3.6.1.4.1.4710.1.3.2";
	private static final String nameCIF = "oidCIF";
	private static final String shortNameCIF = "1.3.6.1.4.1.4710.1.3.2";

	
	private static final String StrApellido1 = "1.3.6.1.4.1.16533.30.1"; 
	private static final String nameApellido1 = "oidPrimerApellido";
	private static final String shortApellido1 = "1.3.6.1.4.1.16533.30.12";

	private static final String oidStrApellido1 = "OID.1.3.6.1.4.1.16533.30.1"; 
	private static final String oidnameApellido1 = "oidPrimerApellido";
	private static final String oidshortApellido1 = "1.3.6.1.4.1.16533.30.1";

	//OID del CIF
	private static final ObjectID oidCIF = null;
	//OID del primer apellido
	private final ObjectID oidSurName = null;

	
	private static final ObjectID oidNifResponsable = null;
	private static final String oidStrNifResponsable = "1.3.6.1.4.1.18838.1.1";
	private static final String nameNifResponsable = "oidNifResponsable";
	private static final String shortNifResponsable  = "1.3.6.1.4.1.18838.1.1";

	private static final String oidStrNifAutor = "1.3.6.1.4.1.16533.30.2";
	private static final String nameNifAutor = "oidNifAutor";
	private static final String shortNifAutor  = "1.3.6.1.4.1.16533.30.2";



	private static final String oidStrNifVates = "2.5.4.97";
	private static final String nameNifVates = "oidNifVates";
	private static final String shortNifVates  = "2.5.4.97";
	
	public static Name obtenerSubjectName (String subject ){
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		
		trazas.trazaInfo(ObjectIDACA.class.getName(), "___________________INICIO TRATAR SUBJECT");
		
		trazas.trazaInfo(ObjectIDACA.class.getName(), "Name ObtenerSubjectNAme_: " + subject);
		
		Name Subject_name = new Name();
		
		StringTokenizer st = new StringTokenizer(subject, ",");

		while (st.hasMoreTokens()) {
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
			
			ObjectID oid = obtenerObjectID(st2.nextToken().trim());

			if (st2.hasMoreTokens()){
				
				String valor = st2.nextToken();
				trazas.trazaInfo(ObjectIDACA.class.getName(), "VALOR: " + valor);
				Subject_name.addRDN(oid, valor);
			} else{
				Subject_name.addRDN(oid, "");
			}
		
		
		}
			
		trazas.trazaInfo(ObjectIDACA.class.getName(), "___________________fin TRATAR SUBJECT");
		

		trazas.trazaInfo(ObjectIDACA.class.getName(), "Subject_name: " + Subject_name);
		return Subject_name;
	
	}
		
	
	public static Name obtenerSubjectName (){
		
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		Name Subject_name = new Name();

		ObjectID oid = obtenerObjectID("CN");
		Subject_name.addRDN(oid, "www.entidad-ejemplo.example");
		oid = obtenerObjectID("OU");
		Subject_name.addRDN(oid, "IT ENTEJ");
		oid = obtenerObjectID("O");
		Subject_name.addRDN(oid, "Entidad Certificadora Ejemplo");
		oid = obtenerObjectID("L");
		Subject_name.addRDN(oid, "Madrid");
		oid = obtenerObjectID("S");
		Subject_name.addRDN(oid, "Madrid");
		oid = obtenerObjectID("C");
		Subject_name.addRDN(oid, "ES");
		

		return Subject_name;
	
	}
	
	
	/**
	 * convert a subject DN string to ObjectID
	 */
	public static ObjectID obtenerObjectID(String oidStr) {
		TrazasSingleton trazas = TrazasSingleton.getInstance();
		trazas.trazaInfo(ObjectIDACA.class.getName(), "OIDSTR: " + oidStr);
		if (oidStr.equals("C"))
			return ObjectID.country;
		else if (oidStr.equals("O"))
			return ObjectID.organization;
		else if (oidStr.equals("OU"))
			return ObjectID.organizationalUnit;
		else if (oidStr.equals("E"))
			return ObjectID.emailAddress;
		else if (oidStr.equals("ST"))
			return ObjectID.stateOrProvince;
		else if (oidStr.equals("S"))
			return ObjectID.stateOrProvince;
		else if (oidStr.equals("L"))
			return ObjectID.locality;
		else if (oidStr.equals("TITLE"))
			return ObjectID.title;
		else if (oidStr.equals("2.5.4.12"))
			return ObjectID.title;
		else if (oidStr.equals("T"))
			return ObjectID.title;
		else if (oidStr.equals("G"))
			return ObjectID.givenName;
		else if (oidStr.equals("GIVENNAME"))
			return ObjectID.givenName;
		else if (oidStr.equals("2.5.4.42"))
			return ObjectID.givenName;
		else if (oidStr.equals("SN"))
			return ObjectID.surName;
		else if (oidStr.equals("SURNAME"))
			return ObjectID.surName;
		else if (oidStr.equals("2.5.4.4"))
			return ObjectID.surName;
		else if (oidStr.equals("CN"))
			return ObjectID.commonName;
		else if (oidStr.equals("2.5.4.5"))
			return ObjectID.serialNumber;
		else if (oidStr.equals("SERIALNUMBER"))
			return ObjectID.serialNumber;
		else if (oidStr.equals(oidStrCIF)){
			trazas.trazaInfo(ObjectIDACA.class.getName(), "CIF");
			ObjectID oidCIF = (new ObjectID(oidStrCIF,nameCIF,shortNameCIF));			
			return oidCIF;
		}else if (oidStr.equals(StrApellido1)){
			trazas.trazaInfo(ObjectIDACA.class.getName(), "APELLIDO");
			ObjectID oidCIF = (new ObjectID(StrApellido1,nameApellido1,shortApellido1));
			trazas.trazaInfo(ObjectIDACA.class.getName(), "RETURN APELLIDO");
			return oidCIF;
		} else if (oidStr.equals(oidStrApellido1)){
			trazas.trazaInfo(ObjectIDACA.class.getName(), "APELLIDO");
			ObjectID oidCIF = (new ObjectID(StrApellido1,oidnameApellido1,oidshortApellido1));
			trazas.trazaInfo(ObjectIDACA.class.getName(), "RETURN APELLIDO");
			return oidCIF;
		} else if (oidStr.equals(oidStrNifResponsable)){
			trazas.trazaInfo(ObjectIDACA.class.getName(), "NifResponsable");
			ObjectID oidCIF = (new ObjectID(oidStrNifResponsable,nameNifResponsable,shortNifResponsable));
			return oidCIF;
		} else if (oidStr.equals(oidStrNifAutor)){
			trazas.trazaInfo(ObjectIDACA.class.getName(), "NifAutor");
			ObjectID oidCIF = (new ObjectID(oidStrNifAutor,nameNifAutor,shortNifAutor));
			return oidCIF;
		} else if (oidStr.equals(oidStrNifVates)){
			trazas.trazaInfo(ObjectIDACA.class.getName(), "NifVates");
			ObjectID oidCIF = (new ObjectID(oidStrNifVates,nameNifVates,shortNifVates));
			return oidCIF;
		}else if (oidStr.equals("DESCRIPTION"))
			return ObjectID.description;
		else if (oidStr.equals("2.5.4.13"))
			return ObjectID.description;
		

		
		return null;
	}
	
}
