package org.dalralio.aca2.util;

/**
 * Proporciona los valores posibles para los Sistemas Operativos admitidos.
 * 
 */
public enum SO {
	MAC,
	WINDOWS,
	LINUX
}
