/*
 * Checked exception with no fields, no message and only the default constructor.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

@SuppressWarnings("serial")
public class CACertListKOException extends Exception {

}
