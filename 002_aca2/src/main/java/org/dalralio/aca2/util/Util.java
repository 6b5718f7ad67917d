/*
 * Rebuilds a certificate subject string from a template. getNewSubject picks the DN template that
 * Politicas holds for the given policy OID, pulls attribute values out of the incoming subject,
 * and substitutes them for the bracketed placeholders in that template. Two helpers extract the
 * values: each finds a marker such as "CN=" by its first occurrence and cuts either up to the next
 * comma or to the end of the string. Each group of policy OIDs has its own set of attributes and
 * placeholder mapping. An OID outside every group yields an empty string.
 */
package org.dalralio.aca2.util;

import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.Politicas;

public class Util {

    Configuracion configuracion;

    /**
     * Nuevo método
     * Dependiendo del oidPolitica, se montará el subject correspondiente
     *
     * @param subject
     * @param oidPolitica
     * @param politicas
     * @return
     */
    public static String getNewSubject(String subject, String oidPolitica, Politicas politicas) {

        // Stays "" when oidPolitica matches none of the groups below, so the caller gets an empty
        // string rather than null; oidPolitica must be non-null because every branch calls equals
        // on it.
        String dn = "";

        //Variables donde las metemos de casa según el oidPolitica
        String email = null;
        // Each branch fills only the variables it needs and passes only those to replace, which
        // matters because String.replace throws NullPointerException for a null replacement.
        String cn = null;
        String o = null;
        String ou = null;
        String c = null;
        String oid13614116533301 = null;
        String surname = null;
        String givenName = null;
        String serialNumber = null;
        String title = null;
        String st = null;
        String oid1361414710132 = null;
        String oid13614116533302 = null;
        String oid25497 = null;
        String oid25413 = null;

        //Variables donde están los strings de búsqueda
        String cEMAIL = "EMAILADDRESS=";
        // Every marker ends in '=' so the extracted value starts right after it; matching uses the
        // first occurrence in subject, so a marker must not appear earlier inside another
        // attribute's name or value.
        String cCN = "CN=";
        String cOU = "OU=";
        String cO = "O=";
        String cC = "C=";
        String cOid13614116533301 = "OID.1.3.6.1.4.1.16533.30.1=";
        String cOid1361414710132 = "OID.1.3.6.1.4.1.4710.1.3.2=";
        String cOid13614116533302 = "OID.1.3.6.1.4.1.16533.30.2=";
        String cOid25497 = "OID.2.5.4.97=";
        String cSurname = "SURNAME=";
        String cGivenName = "GIVENNAME=";
        String cSerialNumber = "SERIALNUMBER=";
        // The leading space keeps this marker from matching the T= inside ST=: in "ST=Madrid,
        // T=Abogado," a plain "T=" would hit ST first and return "Madrid", while " T=" yields
        // "Abogado". T therefore has to follow a separator that ends in a space.
        String cT = " T=";
        String cST = "ST=";
        String cOid25413 = "OID.2.5.4.13=";


        // Policies are compared by value against the OIDs Politicas exposes; the first matching
        // group wins, and each later group pairs an SCD OID with a TSJS OID that share one
        // mapping.
        if (oidPolitica.equals(politicas.getOID_ADMINISTRACION())) {
            //email, CN, OU, O, c
            email = getStringIntermedio(subject, cEMAIL);
            // In this group C is read with getStringFinal, so it must be the last attribute of
            // subject; every other value here ends at the first comma after its marker.
            cn = getStringIntermedio(subject, cCN);
            ou = getStringIntermedio(subject, cOU);
            o = getStringIntermedio(subject, cO);
            c = getStringFinal(subject, cC);

            // The template comes from Politicas for this exact OID; replace leaves alone any
            // placeholder the template lacks, and trim removes whitespace a substitution leaves at
            // either end.
            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            // The whole composite CN placeholder is swapped for the certificate's CN as one
            // literal, so its inner tokens are never filled one by one in this group.
            dn = dn.replace("[NOMBRE] [APELLIDO1] [APELLIDO2] / [NIF] ([ABR])".toUpperCase(), cn).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), ou).trim();
            dn = dn.replace("[CODRA] / [DESRIPCIONRA] / [LITERALRA]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();

        } else if (oidPolitica.equals(politicas.getOID_SCD_COLEGIADO()) ||
                oidPolitica.equals(politicas.getOID_TSJS_COLEGIADO())) {
            //oid13614116533301, surname, givenName, serialNumber, title, st, c, ou, o, cn, email
            oid13614116533301 = getStringFinal(subject, cOid13614116533301);
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            title = getStringIntermedio(subject, cT);
            st = getStringIntermedio(subject, cST);
            c = getStringIntermedio(subject, cC);
            ou = getStringIntermedio(subject, cOU);
            o = getStringIntermedio(subject, cO);
            cn = getStringIntermedio(subject, cCN);
            email = getStringIntermedio(subject, cEMAIL);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            // The composite CN placeholder must be replaced before the single tokens [APELLIDO1],
            // [NOMBRE] and [NIF]; doing those first would consume the tokens inside it, the
            // composite literal would no longer match, and the CN would stay half filled.
            dn = dn.replace("NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]".toUpperCase(), cn).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[DESRIPCIONRA] / [LITERALRA] / [CODRA]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            // [APELLIDO2] takes the value read to the end of subject after the
            // OID.1.3.6.1.4.1.16533.30.1 marker, so that attribute is expected last in the
            // subject.
            dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301).trim();
            dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
            dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[S]".toUpperCase(), st).trim();
            // OU fills this two-part placeholder as a single value.
            dn = dn.replace("[CP] / [NUMCOLEGIADO]".toUpperCase(), ou).trim();

        } else if (oidPolitica.equals(politicas.getOID_SCD_EMPLEADO()) ||
                oidPolitica.equals(politicas.getOID_TSJS_EMPLEADO())) {
            //oid13614116533301, surname, givenName, serialNumber, oid1361414710132, title, st, c, ou, o, cn, email
            oid13614116533301 = getStringFinal(subject, cOid13614116533301);
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            // Unlike the colegiado group, this one also reads the OID.1.3.6.1.4.1.4710.1.3.2
            // value, which later fills [CIFRA].
            oid1361414710132 = getStringIntermedio(subject, cOid1361414710132);
            title = getStringIntermedio(subject, cT);
            st = getStringIntermedio(subject, cST);
            c = getStringIntermedio(subject, cC);
            ou = getStringIntermedio(subject, cOU);
            o = getStringIntermedio(subject, cO);
            cn = getStringIntermedio(subject, cCN);
            email = getStringIntermedio(subject, cEMAIL);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            dn = dn.replace("NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]".toUpperCase(), cn).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[DESRIPCIONRA] / [LITERALRA] / [CODRA]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301).trim();
            dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
            dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[S]".toUpperCase(), st).trim();
            // [DEPARTAMENTO] receives OU here, where the colegiado mapping put OU into a combined
            // placeholder instead.
            dn = dn.replace("[DEPARTAMENTO]".toUpperCase(), ou).trim();
            dn = dn.replace("[CIFRA]".toUpperCase(), oid1361414710132).trim();

        } else if (oidPolitica.equals(politicas.getOID_SCD_LSS()) ||
                oidPolitica.equals(politicas.getOID_TSJS_LSS())) {
            // c, title, ou, o, email, serialNumber, surname, givenName, cn
            c = getStringFinal(subject, cC);
            // C is the trailing attribute read with getStringFinal in this group, so C must close
            // the subject and every other attribute must be followed by a comma.
            title = getStringIntermedio(subject, cT);
            ou = getStringIntermedio(subject, cOU);
            o = getStringIntermedio(subject, cO);
            email = getStringIntermedio(subject, cEMAIL);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            cn = getStringIntermedio(subject, cCN);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            // The two-token name placeholder is replaced as one unit before the single [APELLIDO1]
            // and [NOMBRE] tokens, for the same ordering reason as in the other groups.
            dn = dn.replace("[NOMBRE] [APELLIDO1]".toUpperCase(), cn).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[DESRIPCIONRA]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
            dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
        } else if (oidPolitica.equals(politicas.getOID_SCD_COLEUROPEO()) ||
                oidPolitica.equals(politicas.getOID_TSJS_COLEUROPEO())) {
            //oid13614116533301, surname, givenName, serialNumber, oid1361414710132, title, st, c, o, ou, cn, email
            oid13614116533301 = getStringFinal(subject, cOid13614116533301);
            // Extracts the same attributes as the empleado group; only the composite CN
            // replacement has to precede the single-token replacements that follow.
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            oid1361414710132 = getStringIntermedio(subject, cOid1361414710132);
            title = getStringIntermedio(subject, cT);
            st = getStringIntermedio(subject, cST);
            c = getStringIntermedio(subject, cC);
            o = getStringIntermedio(subject, cO);
            ou = getStringIntermedio(subject, cOU);
            cn = getStringIntermedio(subject, cCN);
            email = getStringIntermedio(subject, cEMAIL);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            dn = dn.replace("NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]".toUpperCase(), cn).trim();
            // [NUMCOLEGIADO] receives OU in this group.
            dn = dn.replace("[NUMCOLEGIADO]".toUpperCase(), ou).trim();
            dn = dn.replace("[DESRIPCIONRA] / [LITERALRA] / [CODRA]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            dn = dn.replace("[S]".toUpperCase(), st).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[CIFRA]".toUpperCase(), oid1361414710132).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
            dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
            dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301).trim();
        } else if (oidPolitica.equals(politicas.getOID_SCD_PROFESIONES()) ||
                oidPolitica.equals(politicas.getOID_TSJS_PROFESIONES())) {
            //oid13614116533301, surname, givenName, serialNumber, oid1361414710132, title, st, c, o, ou, cn, email
            oid13614116533301 = getStringFinal(subject, cOid13614116533301);
            // Extraction matches the colegiado europeo group exactly; the only mapping difference
            // is that OU fills [DEPARTAMENTO] instead of [NUMCOLEGIADO].
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            oid1361414710132 = getStringIntermedio(subject, cOid1361414710132);
            title = getStringIntermedio(subject, cT);
            st = getStringIntermedio(subject, cST);
            c = getStringIntermedio(subject, cC);
            o = getStringIntermedio(subject, cO);
            ou = getStringIntermedio(subject, cOU);
            cn = getStringIntermedio(subject, cCN);
            email = getStringIntermedio(subject, cEMAIL);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            dn = dn.replace("NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]".toUpperCase(), cn).trim();
            dn = dn.replace("[DEPARTAMENTO]".toUpperCase(), ou).trim();
            dn = dn.replace("[DESRIPCIONRA] / [LITERALRA] / [CODRA]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            dn = dn.replace("[S]".toUpperCase(), st).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[CIFRA]".toUpperCase(), oid1361414710132).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
            dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
            dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301).trim();
        } else if (oidPolitica.equals(politicas.getOID_SCD_AUTORIZADO()) ||
                oidPolitica.equals(politicas.getOID_TSJS_AUTORIZADO())) {
            //oid13614116533302, oid13614116533301, surname, givenName, serialNumber, title, st, c, o, ou, cn, email
            oid13614116533302 = getStringIntermedio(subject, cOid13614116533302);
            // This group additionally reads the OID.1.3.6.1.4.1.16533.30.2 value, which fills
            // [NIFAUTOR], while OU and O fill [NOMBREAUTOR] and [OAUTOR].
            oid13614116533301 = getStringFinal(subject, cOid13614116533301);
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            title = getStringIntermedio(subject, cT);
            st = getStringIntermedio(subject, cST);
            c = getStringIntermedio(subject, cC);
            o = getStringIntermedio(subject, cO);
            ou = getStringIntermedio(subject, cOU);
            cn = getStringIntermedio(subject, cCN);
            email = getStringIntermedio(subject, cEMAIL);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            dn = dn.replace("NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]".toUpperCase(), cn).trim();
            dn = dn.replace("[NOMBREAUTOR]".toUpperCase(), ou).trim();
            dn = dn.replace("[OAUTOR]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            dn = dn.replace("[S]".toUpperCase(), st).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[NIFAUTOR]".toUpperCase(), oid13614116533302).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
            dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
            dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301).trim();


        } else if (oidPolitica.equals(politicas.getOID_SCD_REPRESENTANTE()) ||
                oidPolitica.equals(politicas.getOID_TSJS_REPRESENTANTE())) {
            // oid25413,oid13614116533301, surname, givenName, serialNumber, title, c, o, oid25497, cn, email
            oid25413 = getStringIntermedio(subject, cOid25413);
            // No OU or ST is read here; the OID.2.5.4.13 and OID.2.5.4.97 values are taken
            // instead, and C is read with getStringIntermedio.
            oid13614116533301 = getStringFinal(subject, cOid13614116533301);
            surname = getStringIntermedio(subject, cSurname);
            givenName = getStringIntermedio(subject, cGivenName);
            serialNumber = getStringIntermedio(subject, cSerialNumber);
            title = getStringIntermedio(subject, cT);
            c = getStringIntermedio(subject, cC);
            o = getStringIntermedio(subject, cO);
            oid25497 = getStringIntermedio(subject, cOid25497);
            cn = getStringIntermedio(subject, cCN);
            email = getStringIntermedio(subject, cEMAIL);

            dn = politicas.getDN(oidPolitica);
            dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
            // This composite CN placeholder embeds [NIF] and the representative name tokens, so it
            // is replaced first, before any of those tokens can be consumed.
            dn = dn.replace("[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])".toUpperCase(), cn).trim();
            // The OID.2.5.4.97 value replaces the whole VATES- literal together with its bracketed
            // suffix.
            dn = dn.replace("VATES-[OID_1_3_6_1_4_1_18838_1_1]".toUpperCase(), oid25497).trim();
            // In this group [NOMBRE] takes O, while the given name goes to both
            // [NOMBREREPRESENTANTE] and [GIVENNAME], and the trailing OID.1.3.6.1.4.1.16533.30.1
            // value fills [APELLIDO2REPRESENTANTE].
            dn = dn.replace("[NOMBRE]".toUpperCase(), o).trim();
            dn = dn.replace("[C]".toUpperCase(), c).trim();
            dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
            dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
            dn = dn.replace("[NOMBREREPRESENTANTE]".toUpperCase(), givenName).trim();
            dn = dn.replace("[APELLIDO1REPRESENTANTE]".toUpperCase(), surname).trim();
            dn = dn.replace("[APELLIDO2REPRESENTANTE]".toUpperCase(), oid13614116533301).trim();
            dn = dn.replace("[GIVENNAME]".toUpperCase(), givenName).trim();
            dn = dn.replace("[DESCRIPTION]".toUpperCase(), oid25413).trim();

        }
        // Returns the template after its last trimmed substitution, or "" when no policy group
        // matched.
        return dn;
    }

    //AUXILIAR PARA RECOGER EL STRING FINAL DESDE CADENA HASTA EL FINAL DEL SUBJECT
    private static String getStringFinal(String subject, String cadena) {
        int indice1 = subject.indexOf(cadena);
        // Takes everything after the first occurrence of cadena up to the end of subject, or ""
        // when the marker does not occur. Example: "CN=Ana, O=Colegio, C=ES" with "C=" finds index
        // 19, starts at 21 and returns "ES".
        return indice1 == -1 ? "" : subject.substring(indice1 + cadena.length(), subject.length());
    }

    //AUXILIAR PARA RECOGER EL STRING ENTRE DOS COMAS
    private static String getStringIntermedio(String subject, String cadena) {
        int indice1 = subject.indexOf(cadena);
        int indice2 = subject.indexOf(",", indice1);
        // A value that itself contains a comma is cut at that comma; with no comma after it, such
        // as the last one in subject, it runs to the end. A marker that does not occur gives "".
        return indice1 == -1 ? "" : subject.substring(indice1 + cadena.length(), indice2 == -1 ? subject.length() : indice2);
    }


}
