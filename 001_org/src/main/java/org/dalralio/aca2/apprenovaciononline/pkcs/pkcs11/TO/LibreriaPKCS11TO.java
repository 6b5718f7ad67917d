package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO;

import iaik.pkcs.pkcs11.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Una libreria PKCS#11 cargada: su nombre, el CSP (Windows) y el modulo.
 */
public class LibreriaPKCS11TO {
	private static final List<Module> modulosCargados = new ArrayList<Module>();

	private String dllName;
	private String cspName;
	private Module moduloPKCS11;

	public String getDllName() {
		return dllName;
	}

	public void setDllName(String dllName) {
		this.dllName = dllName;
	}

	public String getCspName() {
		return cspName;
	}

	public void setCspName(String cspName) {
		this.cspName = cspName;
	}

	public Module getModuloPKCS11() {
		return moduloPKCS11;
	}

	public void setModuloPKCS11(Module moduloPKCS11) {
		this.moduloPKCS11 = moduloPKCS11;
		synchronized (modulosCargados) {
			if (!modulosCargados.contains(moduloPKCS11)) {
				modulosCargados.add(moduloPKCS11);
			}
		}
	}

	/**
	 * Los modulos PKCS#11 cargados hasta ahora (para finalizarlos al cerrar).
	 */
	public static List<Module> getModulosCargados() {
		return modulosCargados;
	}
}
