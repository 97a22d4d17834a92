/*
 * Holds its own copy of a byte range; getData returns that array itself, not a new one.
 */
package app.crypto;

public class ByteBlock
{

	public byte[] data = null;

	public ByteBlock(byte[] bArray)
	{
		this(bArray, 0, bArray.length);
	}

	public byte[] getData()
	{
		return data;
	}

	public ByteBlock(byte[] bArray, int offset, int length)
	{
		data = new byte[length];
		System.arraycopy(bArray, offset, this.data, 0, length);
	}
}
