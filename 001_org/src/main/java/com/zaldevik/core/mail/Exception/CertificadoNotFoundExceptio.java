/*
 * Checked exception with no message; only its type carries meaning.
 */
package com.zaldevik.core.mail.Exception;

public class CertificadoNotFoundExceptio extends Exception {
}
