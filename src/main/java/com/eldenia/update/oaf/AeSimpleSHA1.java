/*
 * Computes a SHA-1 digest of a string's ISO-8859-1 bytes and renders it as lowercase hexadecimal,
 * two characters per byte, high nibble first.
 */
package com.eldenia.update.oaf;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {
	/**
	 * Each byte yields its high nibble and then its low nibble, so the byte 0xAB becomes "ab" and
	 * a 20-byte digest becomes 40 characters.
	 */
	public static String convertToHex(byte[] data) { 
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) { 
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        // Runs twice per byte, because the post-increment test passes only while two_halfs is
	        // 0.
	        do { 
	            buf.append((0 <= halfbyte) && (halfbyte <= 9)
	                    ? (char) ('0' + halfbyte)
	                    : (char) ('a' + (halfbyte - 10)));
	            halfbyte = b & 0x0F;
	        } while(two_halfs++ < 1);
	    } 
	    return buf.toString();
	} 
	
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    byte[] sha1hash;
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}

}
