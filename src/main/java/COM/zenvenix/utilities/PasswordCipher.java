package COM.zenvenix.utilities;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class PasswordCipher {
	private static String oddBufferMessage = NdStrings.getString(
			"DecryptedBufferContainsOddNumberOf");
	private static String inflateErrorMessage = NdStrings.getString(
			"ErrorInflatingInput");

	/**
	 * Compresses the input buffer (raw deflate, no ZLIB wrapper)
	 * and XORs the compressed bytes with the 16-bit bytes of the
	 * password as a repeating key.  The SHA-1 digest of the
	 * password bytes is prepended unencrypted, so that a reader
	 * can check whether the correct password was supplied.
	 *
	 * @param inputBuffer data to be compressed and encrypted.
	 * @param password Contains the user-supplied password.  Must not
	 * be null.
	 * @throws NoSuchAlgorithmException SHA-1 support does not
	 * exist in the current environment.
	 * @throws DecodeException Compression error.
	 */
	public static byte [] compressAndEncrypt (byte [] inputBuffer, 
			String password) 
			throws NoSuchAlgorithmException, DecodeException {
		byte [] key = toUtf16Bytes (password);

		// Compute the digest for this key.  It will be prepended
		// to the result allowing the byte buffer to be verified
		// as written by a client that "knows" the correct password.
		MessageDigest digester = MessageDigest.getInstance ("SHA-1");
		byte [] hash = digester.digest (key);

		// resultStream.write (hash + encrypt (compressed input))
		ByteArrayOutputStream resultStream = new ByteArrayOutputStream ();
		resultStream.write (hash, 0, hash.length);

		Deflater deflater = new Deflater (Deflater.BEST_COMPRESSION, 
				true /*no ZLIB wrapper*/);
		deflater.setInput (inputBuffer, 0, inputBuffer.length);

		// All input has been supplied.
		deflater.finish ();
		// The output buffer grows in 4KB chunks.
		int maxChunkSize = 0x1000;
		byte [] compressedBuffer = new byte [maxChunkSize];
		int compressedDataLength = 0;
		// bytes [0, compressedDataLength) have valid data.
		// Deflate in batches until the deflater tells us it's done.
		boolean finished = false;
		while (!finished) {
			int bytesAdded = deflater.deflate (compressedBuffer, 
				compressedDataLength, compressedBuffer.length-compressedDataLength);
			if (bytesAdded == 0) {
				deflater.end ();
				throw new DecodeException (NdStrings.getString(
						"ErrorDeflatingInput"));
			}
			compressedDataLength += bytesAdded;
			if (deflater.finished()) {
				finished = true;
			}
			else {
				// Allocate another chunk's worth of space, then resume filling.
				if (compressedDataLength == compressedBuffer.length) {
					// Allocate a new buffer, that is chunk bigger than
					// before.
					byte[] newBuffer = new byte[maxChunkSize +
							compressedDataLength];
					// Copy existing data to front of new buffer.
					System.arraycopy (compressedBuffer, 0, newBuffer, 0,
						compressedDataLength);
					compressedBuffer = newBuffer;
				}
			}
		}

		deflater.end ();
		// encrypt each byte and write out to destination stream.
		int keyCtr = 0;
		for (int bufCtr=0; bufCtr<compressedDataLength; bufCtr++) {
			// mask the bytes to ensure that we don't sign-extend them...
			resultStream.write ((compressedBuffer [bufCtr] & 0xFF) ^
				(key.length == 0 ? 0 : key [keyCtr] & 0xFF));
			if (++keyCtr == key.length) {
				keyCtr = 0;
			}
		}
		return resultStream.toByteArray();
	}

	/**
	 * Writes out the lines, each followed by '\n', as 16-bit
	 * characters encrypted using compressAndEncrypt.
	 */
	public static byte [] encryptLines (String [] lines, String password) 
			throws NoSuchAlgorithmException, DecodeException {
		StringBuffer sb = new StringBuffer ();
		for (int linesCtr=0; linesCtr<lines.length; linesCtr++) {
			sb.append (lines [linesCtr]);
			sb.append ('\n');
		}
		char [] chars = sb.toString ().toCharArray ();
		byte [] bytes = new byte [chars.length*2];
		for (int ctr=0; ctr<chars.length; ctr++) {
			bytes [2*ctr] = (byte)((chars [ctr] >> 8) & 0xFF);
			bytes [2*ctr+1] = (byte)(chars [ctr] & 0xFF);
		}
		return compressAndEncrypt (bytes, password);
	}

	/**
	 * Decrypts the array of bytes created by compressAndEncrypt.
	 *
	 * If the SHA-1 digest of the user-supplied password doesn't match
	 * the digest at the start of the input buffer, throws a
	 * DecodeException.
	 *
	 * @param inputBuffer Buffer containing compressed and encrypted data.
	 * @throws NoSuchAlgorithmException SHA-1 support does not
	 * exist in the current environment.
	 * @return The bytes decoded from the inputBuffer.  This could easily
	 * be an empty array.
	 * @throws DecodeException Wrong password or corrupt input.
	 */
	public static byte [] decryptAndInflate (byte [] inputBuffer,
			String password)
			throws NoSuchAlgorithmException, DecodeException {
		// Compute the digest for the given password.
		byte [] key = toUtf16Bytes (password);

		// Digest of the key.  First part of the input buffer is the
		// unencrypted hash.
		MessageDigest digester = MessageDigest.getInstance ("SHA-1");
		byte [] keyHash = digester.digest (key);

		// Compare the given password to hash that prefixes the buffer.
		int ctr;
		if (inputBuffer.length < keyHash.length) {
			throw new DecodeException (inflateErrorMessage);
		}
		for (ctr=0; ctr<keyHash.length; ctr++) {
			if (inputBuffer [ctr] != keyHash [ctr]) {
				throw new DecodeException (
					NdStrings.getString("InvalidPassword"));
			}
		}

		// XOR the bytes after the hash with the repeating key.
		byte [] encryptedInputBuffer = new byte [inputBuffer.length-
				keyHash.length];
		int outputKeyCtr = 0;
		int initialOffset = keyHash.length;
		for (ctr=0; ctr<encryptedInputBuffer.length; ctr++) {
			encryptedInputBuffer [ctr] = (byte)((inputBuffer [ctr+initialOffset] 
					& 0xFF) ^ (key.length == 0 ? 0 : key [outputKeyCtr] & 0xFF));
			if (++outputKeyCtr == key.length) {
				outputKeyCtr = 0;
			}
		}

		Inflater inflater = new Inflater (true /*no ZLIB wrapper*/);
		inflater.setInput (encryptedInputBuffer, 0, 
				encryptedInputBuffer.length);
		byte [] decompressedBuffer = new byte [0x1000/*4K*/];
		int decompressedDataLength = 0; // Bytes inflated so far.
		// Inflate in batches until inflater tells us it's done.
		boolean finished = false;
		while (!finished) {
			int bytesInflated;
			try {
				bytesInflated = inflater.inflate (decompressedBuffer, 
					decompressedDataLength, 
					decompressedBuffer.length-decompressedDataLength);
			}
			catch (DataFormatException e) {
				inflater.end ();
				throw new DecodeException (inflateErrorMessage + "\n" 
					+ e.getMessage ());
			}
			// No progress means the input is truncated or corrupt.
			if (bytesInflated == 0 && !inflater.finished ()) {
				inflater.end ();
				throw new DecodeException (inflateErrorMessage);
			}
			decompressedDataLength += bytesInflated;
			if (inflater.finished ()) {
				finished = true;
			}
			else {
				// Allocate another chunk's worth of space, then resume filling.
				if (decompressedDataLength == decompressedBuffer.length) {
					// Allocate a new buffer, that is chunk bigger than
					// before.
					byte[] newBuffer = new byte[0x1000 + 
							decompressedDataLength];
					// Copy existing data to front of new buffer.
					System.arraycopy (decompressedBuffer, 0, newBuffer, 0,
						decompressedDataLength);
					decompressedBuffer = newBuffer;
				}
			}
		}
		inflater.end ();
		byte [] finalBuffer = new byte [decompressedDataLength];
		System.arraycopy (decompressedBuffer, 0, finalBuffer, 0, 
				decompressedDataLength);
		return finalBuffer;
	}

	/**
	 * The string array should be composed of lines as written
	 * by encryptLines.  
	 */
	public static String[] decryptLines (byte [] inputBuffer, String password)
			throws NoSuchAlgorithmException, DecodeException {
		byte [] bytes = decryptAndInflate (inputBuffer, password);
		if ((bytes.length % 2) != 0) {
			throw new DecodeException (oddBufferMessage);
		}
		char [] chars = new char [bytes.length/2];
		Vector lineVector = new Vector ();
		int charCtr=0;
		for (int byteCtr=0; byteCtr < bytes.length; byteCtr+=2) {
			chars [charCtr] = (char)((((int)bytes [byteCtr])<<8) & 0xFF00
					| (bytes [byteCtr+1] & 0xFF));
			if (chars [charCtr] == '\n') {
				lineVector.addElement (new String (chars, 0, charCtr));
				charCtr = 0;
			}
			else {
				++charCtr;
			}
		}
		// Finish off any incomplete lines.
		if (charCtr != 0) {
			lineVector.addElement (new String (chars, 0, charCtr));
		}
		String [] lines = new String [lineVector.size ()];
		lineVector.copyInto (lines);
		return lines;
	}

	public static String decryptToString (byte [] inputBuffer,
			String password)
			throws NoSuchAlgorithmException, DecodeException {
		byte [] bytes = decryptAndInflate (inputBuffer, password);
		if ((bytes.length % 2) != 0) {
			throw new DecodeException (oddBufferMessage);
		}
		char [] chars = new char [bytes.length/2];
		for (int ctr=0; ctr<bytes.length; ctr+=2) {
			chars [ctr/2] = (char)((bytes [ctr] << 8 & 0xFF00)
				| (bytes [ctr+1] & 0xFF));
		}
		return new String (chars);
	}

	/**
	 * Takes a string and converts it to 16-bit bytes,
	 * high byte first for each character.
	 */
	private static byte [] toUtf16Bytes (String str)
			throws NoSuchAlgorithmException {
		char [] chars = str.toCharArray ();
		byte [] bytes = new byte [2*chars.length];
		for (int ctr=0; ctr<chars.length; ctr++) {
			bytes [2*ctr] = (byte)((chars [ctr] >> 8) & 0xFF);
			bytes [2*ctr+1] = (byte)(chars [ctr] & 0xFF);
		}
		return bytes;
	}
} // PasswordCipher
