/*
 * Checked exception without message or cause; only the type informs callers.
 */
package com.zaldevik.core.mail.Exception;

public class MensajeKOException extends Exception {
}
