package org.dalralio.aca2;

import iaik.pkcs.pkcs11.Module;

import java.util.List;

import org.apache.log4j.LogManager;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;

/**
 * Cierre de la aplicacion: finaliza los modulos PKCS#11 cargados y las trazas. No termina el programa.
 */
public class Control {

	public void cerrarApp() {
		List<Module> modulos = LibreriaPKCS11TO.getModulosCargados();
		synchronized (modulos) {
			for (Module modulo : modulos) {
				try {
					modulo.finalize(null);
				} catch (Exception e) {
					System.err.println("No se puede finalizar el modulo " + modulo + ": " + e);
				}
			}
			modulos.clear();
		}
		TrazasSingleton.getInstance().finalizar();
		LogManager.shutdown();
	}
}
