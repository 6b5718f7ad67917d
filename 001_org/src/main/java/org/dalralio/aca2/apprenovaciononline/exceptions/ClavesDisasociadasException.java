package org.dalralio.aca2.apprenovaciononline.exceptions;

/**
 * Excepción que salta cuando las claves de login y firma no coinciden.
 */
public class ClavesDisasociadasException
   extends Exception{

   private static final long serialVersionUID = 1L;
   
   /**
    * Constructor
    */
   public ClavesDisasociadasException(){
      super();
   }
   
   /**
    * Constructor
    * @param message Mensaje
    */
   public ClavesDisasociadasException(String message){
      super (message);
   }
}
