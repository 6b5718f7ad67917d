package org.dalralio.aca2.util;

/**
 * Elemento de un combo: un valor y el texto que se muestra.
 */
public class ComboObject {

	private int value;
	private String label;

	public ComboObject(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return label;
	}
}
