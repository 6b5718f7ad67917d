/*
 * Checked exception carrying no message; catching its type is the signal.
 */
package com.zaldevik.core.mail.Exception;

public class FirmaIncorrectaException extends Exception {
}
