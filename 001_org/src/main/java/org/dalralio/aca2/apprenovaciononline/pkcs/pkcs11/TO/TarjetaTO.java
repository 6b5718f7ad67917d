/*
 * Finds the initialized tokens in the slots of loaded PKCS#11 libraries and wraps each one with
 * its library, slot id as text, label, model, manufacturer and token. obtenerTarjeta scans a
 * single library, and obtenterDatosTarjetaActual tries libraries in list order, returning the
 * first card of the first library that yields any. Both end in NoHayTarjetaException when nothing
 * is found. The library's module must be set beforehand, because slots are read through it.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.AccesoTarjetaKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.detectorTarjeta;

/**
 * Una tarjeta: el token inicializado de un slot de una libreria PKCS#11.
 */
public class TarjetaTO {
	private LibreriaPKCS11TO libreria;
	private String idSlot;
	private String label;
	private String model;
	private String fabricante;
	private ArrayList listaToken = new ArrayList();
	private Integer numIntentosRestantes;

	/**
	 * Las tarjetas (slots con token inicializado) de la libreria.
	 * 
	 * @throws NoHayTarjetaException si no hay ninguna
	 * @throws TarjetaNoSoportadaException si no se puede leer la informacion del token
	 */
	public static List<TarjetaTO> obtenerTarjeta(LibreriaPKCS11TO libreria) throws IOException, TokenException,
			NoHayTarjetaException, TarjetaNoSoportadaException {
		List<TarjetaTO> tarjetas = new ArrayList<TarjetaTO>();
		// Passing true asks the module only for slots that have a token present.
		for (Slot slot : libreria.getModuloPKCS11().getSlotList(true)) {
			Token token = slot.getToken();
			TokenInfo info = token.getTokenInfo();
			// Uninitialized tokens are skipped rather than treated as errors.
			if (!info.isTokenInitialized()) {
				continue;
			}
			// A single failed check ends the whole scan with TarjetaNoSoportadaException, and
			// cards already collected are dropped.
			try {
				new detectorTarjeta(info).comprobarTarjeta();
			} catch (AccesoTarjetaKOException e) {
				throw new TarjetaNoSoportadaException();
			}
			TarjetaTO tarjeta = new TarjetaTO();
			tarjeta.libreria = libreria;
			tarjeta.idSlot = Long.toString(slot.getSlotID());
			// Label, model and manufacturer are trimmed before eliminarNullString is applied.
			tarjeta.label = detectorTarjeta.eliminarNullString(info.getLabel().trim());
			tarjeta.model = detectorTarjeta.eliminarNullString(info.getModel().trim());
			tarjeta.fabricante = detectorTarjeta.eliminarNullString(info.getManufacturerID().trim());
			tarjeta.listaToken.add(token);
			tarjetas.add(tarjeta);
		}
		// Throwing on an empty list lets callers take get(0) without a size check.
		if (tarjetas.isEmpty()) {
			throw new NoHayTarjetaException();
		}
		return tarjetas;
	}

	/**
	 * La tarjeta presente en la primera de las librerias que tenga una.
	 */
	public static TarjetaTO obtenterDatosTarjetaActual(String tipoTarjeta, ArrayList librerias, boolean todas)
			throws IOException, TokenException, NoHayTarjetaException, TarjetaNoSoportadaException {
		for (Object libreria : librerias) {
			// Only NoHayTarjetaException moves on to the next library; any other exception stops
			// the search.
			try {
				return obtenerTarjeta((LibreriaPKCS11TO) libreria).get(0);
			} catch (NoHayTarjetaException e) {
				// se prueba con la siguiente libreria
			}
		}
		// Reached when the list is empty or no library has a card.
		throw new NoHayTarjetaException();
	}

	public Module getPkcs11Module() {
		return libreria.getModuloPKCS11();
	}

	public LibreriaPKCS11TO getLibreria() {
		return libreria;
	}

	public String getIdSlot() {
		return idSlot;
	}

	public String getLabel() {
		return label;
	}

	public String getModel() {
		return model;
	}

	public String getFabricante() {
		return fabricante;
	}

	public ArrayList getListaToken() {
		return listaToken;
	}

	public void setNumIntentosRestantes(Integer numIntentosRestantes) {
		this.numIntentosRestantes = numIntentosRestantes;
	}
}
