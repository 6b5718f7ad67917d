/*
 * Carries RC5 version, round count and word size, plus an optional 8-byte IV. The IV stays null
 * unless given; otherwise it is copied in, and getIV returns a copy.
 */
package javax.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class RC5ParameterSpec implements AlgorithmParameterSpec {

	private int version;
	private int rounds;
	private int wordsize;
   	private byte[] iv;

	public RC5ParameterSpec(int version, int rounds, int wordsize) {
    	this.version = version;
		this.rounds = rounds;
		this.wordsize = wordsize;
	}

	public RC5ParameterSpec(int version, int rounds, int wordsize, byte[] iv) {
    	this.version = version;
		this.rounds = rounds;
		this.wordsize = wordsize;
		this.iv = new byte[8];
		System.arraycopy(iv, 0, this.iv, 0, 8);
	}

	public RC5ParameterSpec(int version, int rounds, int wordsize, byte[] iv,
		int offset) {
			this.version = version;
			this.rounds = rounds;
			this.wordsize = wordsize;
			this.iv = new byte[8];
			// Exactly 8 bytes are read from offset; later bytes are ignored, and too few bytes
			// make arraycopy throw.
			System.arraycopy(iv, offset, this.iv, 0, 8);
	}

   	public byte[] getIV() {
		if (iv == null) {
		  return null;
		}
	    return this.iv.clone();
 	}	

	public int getVersion() {
		return this.version;
	}

	public int getRounds() {
		return this.rounds;
	}

	public int getWordSize() {
		return this.wordsize;
	}

}
