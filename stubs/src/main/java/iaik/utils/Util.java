/*
 * Stand-in for IAIK-JCE iaik.utils.Util (IAIK-JCE is served by no registry): only the members the project
 * calls.
 */
package iaik.utils;

import iaik.x509.X509Certificate;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Certificate chain and byte helpers. */
public final class Util {

	private Util() {
	}

	/** The certificates as iaik.x509.X509Certificate (re-read from their encoding when of another class). */
	public static X509Certificate[] convertCertificateChain(Certificate[] chain) throws CertificateException {
		X509Certificate[] result = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			result[i] = chain[i] instanceof X509Certificate ? (X509Certificate) chain[i] : new X509Certificate(chain[i].getEncoded());
		}
		return result;
	}

	/**
	 * Orders the certificates from the end entity up to the root, each followed by its issuer; with
	 * rootFirst the other way round. Returns null when they do not make one chain.
	 */
	public static X509Certificate[] arrangeCertificateChain(X509Certificate[] certs, boolean rootFirst) {
		X509Certificate leaf = null;
		for (X509Certificate c : certs) {
			boolean issuesAnother = false;
			for (X509Certificate other : certs) {
				issuesAnother |= other != c && other.getIssuerX500Principal().equals(c.getSubjectX500Principal());
			}
			if (!issuesAnother) {
				if (leaf != null) {
					return null;
				}
				leaf = c;
			}
		}
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		for (X509Certificate c = leaf; c != null && !chain.contains(c);) {
			chain.add(c);
			X509Certificate next = null;
			for (X509Certificate other : certs) {
				if (other != c && other.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
					next = other;
				}
			}
			c = next;
		}
		if (chain.size() != certs.length) {
			return null;
		}
		if (rootFirst) {
			Collections.reverse(chain);
		}
		return chain.toArray(new X509Certificate[0]);
	}

	/** Hexadecimal, bytes separated by ':'. */
	public static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(i > 0 ? ":" : "").append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	public static byte[] getUTF8EncodingFromCharArray(char[] chars) {
		ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		return Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
	}

	public static int calculateHashCode(byte[] bytes) {
		return Arrays.hashCode(bytes);
	}
}
