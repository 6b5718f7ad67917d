package com.zaldevik.core.mail.objetos;

/**
 * Resultado de un envio masivo: direcciones enviadas y no enviadas.
 */
public class ResultadoEnvioTO {

	private int sentAddress;
	private int unsentAddress;

	public int getSentAddress() {
		return sentAddress;
	}

	public void setSentAddress(int sentAddress) {
		this.sentAddress = sentAddress;
	}

	public int getUnsentAddress() {
		return unsentAddress;
	}

	public void setUnsentAddress(int unsentAddress) {
		this.unsentAddress = unsentAddress;
	}
}
