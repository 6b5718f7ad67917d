/*
 * Stand-in for IAIK-JCE's provider class iaik.security.provider.IAIK (IAIK-JCE is served by no registry):
 * the provider "IAIK" with the services the in-tree PBE cipher asks it for; registering "the IAIK
 * provider" also registers BouncyCastle's, which does the work of the rest of the stand-in.
 */
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IAIK extends Provider {

	private static final long serialVersionUID = 1L;

	public IAIK() {
		super("IAIK", 1.0, "IAIK-JCE stand-in");
		put("KeyGenerator.PKCS#12", "iaik.security.pbe.PKCS12KeyGenerator");
		put("KeyGenerator.PKCS#12-IV", "iaik.security.pbe.PKCS12KeyGenerator$IV");
		put("AlgorithmParameterGenerator.PBE", "iaik.security.pbe.PBEParameterGenerator");
		put("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", "iaik.security.cipher.PbeWithSHAAnd3_KeyTripleDES_CBC");
	}

	/**
	 * Adds this provider and BouncyCastle after the JDK's providers (once). The argument (whether the JDK's
	 * providers are to be replaced) is not followed: the JDK's providers stay first for the rest of the program.
	 */
	public static void addAsProvider(boolean replaceJdkProviders) {
		if (Security.getProvider("IAIK") == null) {
			Security.addProvider(new IAIK());
		}
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static void addAsJDK14Provider() {
		addAsProvider(false);
	}
}
