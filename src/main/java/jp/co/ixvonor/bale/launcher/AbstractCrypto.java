/*
 * Turns the stream-based decode and encode hooks that subclasses implement into the byte-array
 * decrypt and encrypt methods of Crypto. Each wraps the input array in a ByteArrayInputStream,
 * collects output in a ByteArrayOutputStream and returns those bytes only when the hook reports
 * success. Null input or a false return from the hook gives null. Both streams are closed in
 * finally, and close errors are only logged.
 */
package jp.co.ixvonor.bale.launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.ixvonor.bale.Crypto;
import jp.co.ixvonor.bale.Log;

public abstract class AbstractCrypto implements Crypto
{
	/**
	 * Returns false on failure, in which case decrypt discards whatever was already written to
	 * out.
	 */
	public abstract boolean decode(InputStream in, OutputStream out);

	/**
	 * size is the full length of the input array, as passed by encrypt.
	 */
	public abstract boolean encode(InputStream in, int size, OutputStream out);

	/**
	 * @see Crypto#decrypt(byte[])
	 */
	@Override
	public byte[] decrypt(byte[] cypherData)
	{
		if (cypherData == null)
		{
			Log.print("cypherData is null");
			return null;
		}

		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;

		byte[] clearData = null;

		try
		{
			inputStream = new ByteArrayInputStream(cypherData);
			outputStream = new ByteArrayOutputStream();

			if (!decode(inputStream, outputStream))
			{
				Log.print("failed to decode");
				// Returning here still runs the finally block, so both streams are closed on
				// failure too.
				return null;
			}

			clearData = outputStream.toByteArray();
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception exception)
				{
					Log.print(exception);
				}
			}

			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception exception)
				{
					Log.print(exception);
				}
			}
		}

		return clearData;
	}

	/**
	 * @see Crypto#encrypt(byte[])
	 */
	@Override
	public byte[] encrypt(byte[] clearData)
	{
		if (clearData == null)
		{
			Log.print("clearData is null");
			return null;
		}

		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;

		byte[] cypherData = null;

		try
		{
			inputStream = new ByteArrayInputStream(clearData);
			outputStream = new ByteArrayOutputStream();

			if (!encode(inputStream, clearData.length, outputStream))
			{
				Log.print("failed to encode");
				// As in decrypt, partial output is dropped and null is returned.
				return null;
			}

			cypherData = outputStream.toByteArray();
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception exception)
				{
					Log.print(exception);
				}
			}

			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception exception)
				{
					Log.print(exception);
				}
			}
		}

		return cypherData;
	}
}
