package com.eldenia.utils;

/**
 * Base64 text encoding of byte arrays.
 */
public class Base64
{
	// Characters outside the Base64 alphabet (line breaks) are skipped; a malformed text gives null.
	public static byte[] decodeBase64(String text)
	{
		if (text == null)
			return null;
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// Lines of 76 characters, each ended by CRLF.
	public static String encodeBase64String(byte[] data)
	{
		if (data == null)
			return null;
		String s = java.util.Base64.getMimeEncoder().encodeToString(data);
		return s.length() == 0 ? s : s + "\r\n";
	}

	// One line without line breaks.
	public static String encodeBase64StringUnChunked(byte[] data)
	{
		if (data == null)
			return null;
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
