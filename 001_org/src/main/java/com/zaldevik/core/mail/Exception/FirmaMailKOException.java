/*
 * Checked exception with no message; its type alone reports the failure.
 */
package com.zaldevik.core.mail.Exception;

public class FirmaMailKOException extends Exception {
}
