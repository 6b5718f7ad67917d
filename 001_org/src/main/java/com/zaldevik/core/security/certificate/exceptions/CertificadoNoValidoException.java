/*
 * Checked exception without message or cause; only its type informs.
 */
package com.zaldevik.core.security.certificate.exceptions;

public class CertificadoNoValidoException extends Exception {
}
