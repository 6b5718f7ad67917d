/*
 * Keeps the raw body of an extension as one opaque block that is read and written with a 16-bit
 * length prefix. Clones get their own copy of the bytes.
 */
package iaik.security.ssl;

import java.io.IOException;

public class UnknownExtension extends Extension implements Cloneable
{
	private byte[] data;

	@Override
	void write(ExtensionOutput out) throws IOException
	{
		out.writeOpaque16(data);
	}

	@Override
	public String toString()
	{
		if (data != null)
		{
			return Utils.toString(data);
		}
		// Empty text when no body has been read yet.
		return "";
	}

	@Override
	int read(ExtensionInput input) throws IOException
	{
		data = input.readOpaque16();
		// Adds the two length bytes, so a 5-byte body reports 7 bytes consumed.
		return data.length + 2;
	}

	public byte[] getData()
	{
		return data;
	}

	@Override
	public Object clone()
	{
		try
		{
			UnknownExtension e = (UnknownExtension) super.clone();
			// Copies the array so the clone and the original never share it.
			e.data = data.clone();
			return e;
		}
		catch (Throwable t)
		{
			throw UnknownExtension.<RuntimeException>sneakyThrow(t);
		}
	}

	@Override
	Extension merge(Extension e)
	{
		return null;
	}

	UnknownExtension(ExtensionType type)
	{
		super(type);
	}

	// Rethrows the given throwable unchanged, without wrapping checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
