/*
 * Checked exception with two constructors, one bare and one taking the error message text.
 */
package org.dalralio.aca2.apprenovaciononline.exceptions;

public class ValidacionTotalEstablecidaException extends Exception{
      public ValidacionTotalEstablecidaException(){

        super();
    }
    public ValidacionTotalEstablecidaException(String sMensajeError){

        super(sMensajeError);
    }     
}
