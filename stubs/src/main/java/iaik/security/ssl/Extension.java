/*
 * Stand-in for the IAIK TLS library's iaik.security.ssl.Extension (not served by any registry): a
 * TLS extension of some type whose body the subclass writes and reads.
 */
package iaik.security.ssl;

import java.io.IOException;

public abstract class Extension implements Cloneable {

  private final ExtensionType type;

  Extension(ExtensionType type) {
    this.type = type;
  }

  public ExtensionType getType() {
    return type;
  }

  /** Writes the extension body. */
  abstract void write(ExtensionOutput out) throws IOException;

  /** Reads the extension body; returns the number of bytes read. */
  abstract int read(ExtensionInput in) throws IOException;

  /** Combines this extension with another of the same type, or null. */
  abstract Extension merge(Extension e);

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
