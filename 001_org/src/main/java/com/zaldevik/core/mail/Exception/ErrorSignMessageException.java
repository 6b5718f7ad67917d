/*
 * Checked exception without message or cause; callers distinguish it by type.
 */
package com.zaldevik.core.mail.Exception;

public class ErrorSignMessageException extends Exception {
}
