package com.zaldevik.core.dataAccess.oracle;

/**
 * Valor de un parametro CLOB para OracleObjectDataAccess.insertUpdateClob.
 */
public class OracleCLOB {

	private String valor;

	public OracleCLOB(String valor) {
		this.valor = valor;
	}

	public String getValor() {
		return valor;
	}
}
