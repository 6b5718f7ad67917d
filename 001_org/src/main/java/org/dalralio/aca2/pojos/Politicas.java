/*
 * Holds the list of Politica entries and finds the OID of each known policy kind by its
 * description. Every getOID_ getter runs the same lazy lookup. If its field is still null, it
 * scans the list, upper-cases each description and compares it with the matching Constantes value,
 * then stores the OID found. The scan therefore repeats only until a match is cached. Setters
 * overwrite the cached OID directly, and getDN looks up a DN by OID instead of by description.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

public class Politicas {
	/**
	 * Starts as an empty list, so lookups on a new object scan nothing and return null instead of
	 * failing.
	 */
	private List<Politica> politicas = new ArrayList<Politica>();
	/**
	 * Each OID field is a cache filled on the first successful lookup; null means either not
	 * looked up yet or not found.
	 */
	private String OID_ADMINISTRACION = null, OID_SCD_EMPLEADO = null, OID_SFT_EMPLEADO = null;
	private String OID_SCD_COLEGIADO = null, OID_SFT_COLEGIADO = null, OID_SCD_PJURIDICA = null, OID_SFT_PJURIDICA = null;
	private String OID_SCD_PROFESIONES = null, OID_SCD_COLEUROPEO = null, OID_SCD_LSS = null, OID_SCD_AUTORIZADO = null;
	private String OID_SCD_REPRESENTANTE = null;
	private String OID_TSJS_COLEGIADO = null, OID_TSJS_EMPLEADO = null, OID_TSJS_COLEUROPEO = null;
	private String OID_TSJS_PROFESIONES = null, OID_TSJS_LSS = null;
	private String OID_TSJS_AUTORIZADO = null, OID_TSJS_REPRESENTANTE = null;
	private String dn = null;

	/**
	 * Returns the DN of the first entry whose OID equals the argument exactly, case included. It
	 * returns null when no entry matches or the list is empty. A null argument matches nothing,
	 * because equals is called on the stored OID.
	 */
	public String getDN(String OID) {
		for (Politica politica : politicas) {
			if (politica.getOidPolitica().equals(OID)) {
				return politica.getDn();
			}
		}
		return null;
	}

	/**
	 * Recreates an empty list when setPoliticas stored null, so callers can always add entries to
	 * the returned list, which is the live field.
	 */
	public List<Politica> getPoliticas() {
		if (politicas == null) {
			politicas = new ArrayList<Politica>();
		}
		return politicas;
	}

	/**
	 * Replacing the list does not clear OIDs the getters have already cached, so those keep the
	 * values from the old list until they are set explicitly.
	 */
	public void setPoliticas(List<Politica> politicas) {
		this.politicas = politicas;
	}

	/**
	 * Example: an entry described as administracion upper-cases to ADMINISTRACION, which equals
	 * Constantes.POL_ADMINISTRADOR, so its OID is cached and returned; a later call skips the
	 * loop.
	 */
	public String getOID_ADMINISTRACION() {
		if (OID_ADMINISTRACION == null) {
			// The loop does not stop at a match, so when two entries share the description, the
			// last one in list order wins.
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_ADMINISTRADOR)) {
					OID_ADMINISTRACION = politica.getOidPolitica();
				}
			}
		}
		// When nothing matched, the field stays null, so the next call scans the list again and
		// can pick up entries added since.
		return OID_ADMINISTRACION;
	}

	/**
	 * Setting a value skips the lookup from then on; setting null turns the lookup back on for the
	 * next get.
	 */
	public void setOID_ADMINISTRACION(String oID_ADMINISTRACION) {
		OID_ADMINISTRACION = oID_ADMINISTRACION;
	}

	public String getOID_SCD_EMPLEADO() {
		if (OID_SCD_EMPLEADO == null) {
			for (Politica politica : politicas) {
				// Matching is exact after upper-casing, so surrounding spaces or a different
				// separator in the description, such as SCD EMPLEADO, leave the OID null.
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_EMPLEADO)) {
					OID_SCD_EMPLEADO = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_EMPLEADO;
	}

	/**
	 * Uses the TSJS description; the SCD, SFT and TSJS variants of a role have separate
	 * descriptions and separate caches.
	 */
	public String getOID_TSJS_EMPLEADO() {
		if (OID_TSJS_EMPLEADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_EMPLEADO)) {
					OID_TSJS_EMPLEADO = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_EMPLEADO;
	}

	public void setOID_SCD_EMPLEADO(String oID_SCD_EMPLEADO) {
		OID_SCD_EMPLEADO = oID_SCD_EMPLEADO;
	}

	public void setOID_TSJS_EMPLEADO(String oID_TSJS_EMPLEADO) {
		OID_TSJS_EMPLEADO = oID_TSJS_EMPLEADO;
	}

	public String getOID_SFT_EMPLEADO() {
		if (OID_SFT_EMPLEADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SFT_EMPLEADO)) {
					OID_SFT_EMPLEADO = politica.getOidPolitica();
				}
			}
		}
		return OID_SFT_EMPLEADO;
	}

	public void setOID_SFT_EMPLEADO(String oID_SFT_EMPLEADO) {
		OID_SFT_EMPLEADO = oID_SFT_EMPLEADO;
	}

	/**
	 * Returns null, not an empty string, when no entry has this description, so calling equals on
	 * the result needs a null check first.
	 */
	public String getOID_SCD_COLEGIADO() {
		if (OID_SCD_COLEGIADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_COLEGIADO)) {
					OID_SCD_COLEGIADO = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_COLEGIADO;
	}

	public void setOID_SCD_COLEGIADO(String oID_SCD_COLEGIADO) {
		OID_SCD_COLEGIADO = oID_SCD_COLEGIADO;
	}

	public String getOID_TSJS_COLEGIADO() {
		if (OID_TSJS_COLEGIADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_COLEGIADO)) {
					OID_TSJS_COLEGIADO = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_COLEGIADO;
	}

	public void setOID_TSJS_COLEGIADO(String oID_TSJS_COLEGIADO) {
		OID_TSJS_COLEGIADO = oID_TSJS_COLEGIADO;
	}

	public String getOID_SFT_COLEGIADO() {
		if (OID_SFT_COLEGIADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SFT_COLEGIADO)) {
					OID_SFT_COLEGIADO = politica.getOidPolitica();
				}
			}
		}
		return OID_SFT_COLEGIADO;
	}

	public void setOID_SFT_COLEGIADO(String oID_SFT_COLEGIADO) {
		OID_SFT_COLEGIADO = oID_SFT_COLEGIADO;
	}

	public String getOID_SCD_PJURIDICA() {
		if (OID_SCD_PJURIDICA == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_PJURIDICA)) {
					OID_SCD_PJURIDICA = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_PJURIDICA;
	}

	public void setOID_SCD_PJURIDICA(String oID_SCD_PJURIDICA) {
		OID_SCD_PJURIDICA = oID_SCD_PJURIDICA;
	}

	public String getOID_SFT_PJURIDICA() {
		if (OID_SFT_PJURIDICA == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SFT_PJURIDICA)) {
					OID_SFT_PJURIDICA = politica.getOidPolitica();
				}
			}
		}
		return OID_SFT_PJURIDICA;
	}

	public void setOID_SFT_PJURIDICA(String oID_SFT_PJURIDICA) {
		OID_SFT_PJURIDICA = oID_SFT_PJURIDICA;
	}

	public String getOID_SCD_PROFESIONES() {
		if (OID_SCD_PROFESIONES == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_PROFESIONES)) {
					OID_SCD_PROFESIONES = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_PROFESIONES;
	}

	public void setOID_SCD_PROFESIONES(String oID_SCD_PROFESIONES) {
		OID_SCD_PROFESIONES = oID_SCD_PROFESIONES;
	}

	public String getOID_TSJS_PROFESIONES() {
		if (OID_TSJS_PROFESIONES == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_PROFESIONES)) {
					OID_TSJS_PROFESIONES = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_PROFESIONES;
	}

	public void setOID_TSJS_PROFESIONES(String oID_TSJS_PROFESIONES) {
		OID_TSJS_PROFESIONES = oID_TSJS_PROFESIONES;
	}

	public String getOID_SCD_COLEUROPEO() {
		if (OID_SCD_COLEUROPEO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_COLEUROPEO)) {
					OID_SCD_COLEUROPEO = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_COLEUROPEO;
	}

	public void setOID_SCD_COLEUROPEO(String oID_SCD_COLEUROPEO) {
		OID_SCD_COLEUROPEO = oID_SCD_COLEUROPEO;
	}

	public String getOID_TSJS_COLEUROPEO() {
		if (OID_TSJS_COLEUROPEO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_COLEUROPEO)) {
					OID_TSJS_COLEUROPEO = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_COLEUROPEO;
	}

	public void setOID_TSJS_COLEUROPEO(String oID_TSJS_COLEUROPEO) {
		OID_TSJS_COLEUROPEO = oID_TSJS_COLEUROPEO;
	}

	/**
	 * The LSS lookups follow the same pattern; only the Constantes value differs.
	 */
	public String getOID_SCD_LSS() {
		if (OID_SCD_LSS == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_LSS)) {
					OID_SCD_LSS = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_LSS;
	}

	public void setOID_SCD_LSS(String oID_SCD_LSS) {
		OID_SCD_LSS = oID_SCD_LSS;
	}

	public String getOID_TSJS_LSS() {
		if (OID_TSJS_LSS == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_LSS)) {
					OID_TSJS_LSS = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_LSS;
	}

	public void setOID_TSJS_LSS(String oID_TSJS_LSS) {
		OID_TSJS_LSS = oID_TSJS_LSS;
	}

	public String getOID_SCD_AUTORIZADO() {
		if (OID_SCD_AUTORIZADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_AUTORIZADO)) {
					OID_SCD_AUTORIZADO = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_AUTORIZADO;
	}

	public void setOID_SCD_AUTORIZADO(String oID_SCD_AUTORIZADO) {
		OID_SCD_AUTORIZADO = oID_SCD_AUTORIZADO;
	}

	public String getOID_TSJS_AUTORIZADO() {
		if (OID_TSJS_AUTORIZADO == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_AUTORIZADO)) {
					OID_TSJS_AUTORIZADO = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_AUTORIZADO;
	}

	public void setOID_TSJS_AUTORIZADO(String oID_TSJS_AUTORIZADO) {
		OID_TSJS_AUTORIZADO = oID_TSJS_AUTORIZADO;
	}

	/**
	 * Matches SCD-REPRESENTANTEPJ, the constant's value, so an entry described only as
	 * SCD-REPRESENTANTE is not found.
	 */
	public String getOID_SCD_REPRESENTANTE() {
		if (OID_SCD_REPRESENTANTE == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_SCD_REPRESENTANTE)) {
					OID_SCD_REPRESENTANTE = politica.getOidPolitica();
				}
			}
		}
		return OID_SCD_REPRESENTANTE;
	}

	public void setOID_SCD_REPRESENTANTE(String oID_SCD_REPRESENTANTE) {
		OID_SCD_REPRESENTANTE = oID_SCD_REPRESENTANTE;
	}

	/**
	 * Likewise matches TSJS-REPRESENTANTEPJ, with the PJ suffix.
	 */
	public String getOID_TSJS_REPRESENTANTE() {
		if (OID_TSJS_REPRESENTANTE == null) {
			for (Politica politica : politicas) {
				if (politica.getPolDesc().toUpperCase().equals(Constantes.POL_TSJS_REPRESENTANTE)) {
					OID_TSJS_REPRESENTANTE = politica.getOidPolitica();
				}
			}
		}
		return OID_TSJS_REPRESENTANTE;
	}

	public void setOID_TSJS_REPRESENTANTE(String oID_TSJS_REPRESENTANTE) {
		OID_TSJS_REPRESENTANTE = oID_TSJS_REPRESENTANTE;
	}
}
