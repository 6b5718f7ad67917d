/*
 * Stand-in for IAIK-JCE's provider class iaik.security.provider.IAIK (IAIK-JCE is served by no registry):
 * registering "the IAIK provider" registers BouncyCastle's, which does the work of the stand-in.
 */
package iaik.security.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Registers the cryptographic provider. */
public final class IAIK {

	private IAIK() {
	}

	/**
	 * Adds BouncyCastle after the JDK's providers (once). The argument (whether the JDK's providers are to
	 * be replaced) is not followed: the JDK's providers stay first for the rest of the program.
	 */
	public static void addAsProvider(boolean replaceJdkProviders) {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static void addAsJDK14Provider() {
		addAsProvider(false);
	}
}
