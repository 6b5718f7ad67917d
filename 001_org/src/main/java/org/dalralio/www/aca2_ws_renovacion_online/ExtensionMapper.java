/*
 * Resolves an XML schema type, given as a namespace URI and local type name, to the data-binding
 * class that can read it, and returns the object that class's Factory parses from the supplied
 * stream reader. Every check pairs the same service namespace with one type name, and the first
 * matching pair returns at once, so the reader goes to at most one parser. A pair with no match
 * ends in an exception, never a null result.
 */
package org.dalralio.www.aca2_ws_renovacion_online;

/**
 * ExtensionMapper class
 */

public class ExtensionMapper {

    /**
     * Both strings are compared by calling equals on the literals, so a null namespace or type
     * name fails every check and reaches the final throw instead of raising a
     * NullPointerException.
     */
    public static Object getTypeObject(String namespaceURI,
            String typeName,
            javax.xml.stream.XMLStreamReader reader)
        throws java.lang.Exception
    {

      
        // Matching is exact and case-sensitive: a lower-case type name or a namespace without its
        // trailing slash selects nothing here.
        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "NumColegiado_type1".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.NumColegiado_type1.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "DatosCertificadoType".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.DatosCertificadoType.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "Nombre_type1".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.Nombre_type1.Factory.parse(reader);
               }
          

        // ErrorsType and ErrorType are distinct types; each is matched by its own whole-string
        // test, not by a shared prefix.
        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "ErrorsType".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.ErrorsType.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "Apellido1_type1".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.Apellido1_type1.Factory.parse(reader);
               }
          

        // The success, warning and error types all pass through this same lookup.
        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "SuccessType".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.SuccessType.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "WarningsType".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.WarningsType.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "Apellido2_type1".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.Apellido2_type1.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "NumColegiado_type1".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.NumColegiado_type1.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "WarningType".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.WarningType.Factory.parse(reader);
               }
          

        if (
            "http://www.dalralio.org/aca2-ws-renovacion-online/".equals(namespaceURI) &&
                  "ErrorType".equals(typeName)){

          return  org.dalralio.www.aca2_ws_renovacion_online.ErrorType.Factory.parse(reader);
               }
          

        // Reached for any unmatched namespace and type name, null inputs included; both values go
        // into the exception text.
        throw new org.apache.axis2.databinding.ADBException("Unsupported type " + namespaceURI + " " + typeName);
    }

    }
