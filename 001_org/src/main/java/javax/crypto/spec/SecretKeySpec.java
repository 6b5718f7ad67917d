/*
 * Serves as both a key spec and a SecretKey, holding raw key bytes and an algorithm name; the
 * bytes are copied on the way in and on the way out.
 */
package javax.crypto.spec;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

public class SecretKeySpec implements KeySpec, SecretKey {

	private final static long serialVersionUID = -6700998889271883302L;

	private byte[] key_material;
	private String algorithm;

	public SecretKeySpec(byte[] key, String algorithm) {

		this.key_material = key.clone();
		this.algorithm = algorithm;

	}

	public SecretKeySpec(byte[] key, int offset, int len, String algorithm) {

		this.key_material = new byte[len];
		System.arraycopy(key, offset, this.key_material, 0, len);
		this.algorithm = algorithm;

	}

	public String getAlgorithm() {

		return this.algorithm;

	}

	public String getFormat() {

		return "RAW";

	}

	public byte[] getEncoded() {

		return this.key_material.clone();

	}

	public boolean equals(Object another_object) {

		if (this == another_object) {
			return true;
		}

		if (another_object instanceof SecretKey) {
			// Any SecretKey with the same algorithm name and the same encoded bytes counts as
			// equal, not only another SecretKeySpec.
			if (((SecretKey) another_object).getAlgorithm().equals(algorithm)) {
				if (equalsBlock(((SecretKey) another_object).getEncoded(),
						this.key_material)) {
					return true;
				}
			}
		}
		return false;
	}

	public int hashCode() {

		int hash = 0;

		for (int i = 0; i < this.key_material.length; i++) {
			// Each byte is weighted by its index, so the first byte never counts: for bytes {5, 7}
			// the sum is 0 + 7 = 7 before the algorithm hash is XORed in.
			hash += this.key_material[i] * i;
		}

		hash = hash ^ this.algorithm.hashCode();

		return hash;
	}

	private static boolean equalsBlock(byte[] a, byte[] b) {

		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

}
