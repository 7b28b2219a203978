package com.list.ontobase.core.util;

import com.list.ontobase.core.common.CoreException;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The shared static Deflater and Inflater hold state, so calls are synchronized on the class to keep
 * them from corrupting each other's results.
 */
public class CompressUtil
{
	/**
	 * nowrap true writes raw deflate data without a zlib header, so only the matching nowrap
	 * Inflater can read it.
	 */
	private static Deflater compresser = new Deflater(Deflater.BEST_SPEED, true);

	private static Inflater decompresser = new Inflater(true);

	public static synchronized int compress(byte[] input, int iOff, int iLen, byte[] output, int oOff, int oLen)
			throws CoreException
	{
		try
		{
			compresser.reset();
			compresser.setInput(input, iOff, iLen);
			compresser.finish();
			// One deflate call is made; if oLen is too small, the output is cut short and the
			// returned length is what fit.
			int compressedDataLength = compresser.deflate(output, oOff, oLen);
			return compressedDataLength;
		}
		catch (Exception e)
		{
			throw new CoreException(e);
		}
	}

	public static synchronized int decompress(byte[] input, int iOff, int iLen, byte[] output, int oOff, int oLen)
			throws CoreException
	{
		try
		{
			// Reset before inflating so each call starts from a clean stream.
			decompresser.reset();
			decompresser.setInput(input, iOff, iLen);
			int resultLength = decompresser.inflate(output, oOff, oLen);
			return resultLength;
		}
		catch (Exception e)
		{
			throw new CoreException(e);
		}
	}
}
