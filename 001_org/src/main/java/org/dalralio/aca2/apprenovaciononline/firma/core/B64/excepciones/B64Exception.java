/*
 * Checked exception that can only be built with a description text.
 */
package org.dalralio.aca2.apprenovaciononline.firma.core.B64.excepciones;

public class B64Exception extends Exception {
   public B64Exception(java.lang.String excdesc){
      super(excdesc);
   }

}
