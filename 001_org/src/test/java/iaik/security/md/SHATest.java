/*
 * Compares SHA with the JDK's SHA-1 over prefixes of one seeded random buffer. Each input is fed
 * in two halves, with the digest cloned between them, so the original and the clone must finish to
 * the same hash.
 */
package iaik.security.md;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** SHA gives the JDK's SHA-1, also for a clone taken mid-message. */
class SHATest {

  @Test
  void digestsAsJdkSha1AlsoAfterClone() throws Exception {
    byte[] msg = new byte[200];
    new Random(1).nextBytes(msg);
    // The lengths cover the empty input and a short one. They also cover 55 and 56 bytes: at 55
    // the padding and the 8-byte length still fit in one 64-byte block, and at 56 they do not.
    // Then come a full block and multi-block inputs.
    for (int len : new int[] {0, 3, 55, 56, 64, 119, 200}) {
      byte[] expected = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(msg, len));
      SHA sha = new SHA();
      // For length 55 the first half is 27 bytes and the second is 28; for length 0 both halves
      // are empty.
      sha.update(msg, 0, len / 2);
      MessageDigest copy = (MessageDigest) sha.clone();
      sha.update(msg, len / 2, len - len / 2);
      copy.update(msg, len / 2, len - len / 2);
      assertArrayEquals(expected, sha.digest(), "length " + len);
      assertArrayEquals(expected, copy.digest(), "clone, length " + len);
    }
  }
}
