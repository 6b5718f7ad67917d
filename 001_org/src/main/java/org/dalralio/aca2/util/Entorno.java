package org.dalralio.aca2.util;

/**
 * Proporciona los valores de Entorno de implantacion posibles.
 * 
 */
public enum Entorno {
	INTEGRACION,
	DEMO,
	PRODUCCION
}
