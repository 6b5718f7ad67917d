/*
 * Declares the class Ra, which has no fields or methods.
 */
package org.dalralio.aca2.pojos;

public class Ra {
}
