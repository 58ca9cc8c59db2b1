package ch.milatec.japng;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Static helpers that convert between strings and bytes in US-ASCII and ISO-8859-1. Charset.encode
 * and decode substitute replacement characters for unmappable input instead of throwing.
 */
final class TextCodec {

	private static final Charset ASCII = Charset.forName("US-ASCII");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	
	
	/**
	 * Encodes UNICODE text into ASCII characters
	 */
	public static byte[] encodeAscii(String text) {
		return ASCII.encode(text).array();
	}
	
	
	/**
	 * Decodes ASCII characters into a UNICODE string
	 */
	public static String decodeAscii(byte[] data) {
		return ASCII.decode(ByteBuffer.wrap(data)).toString();
	}
	
	
	/**
	 * Encodes UNICODE text into Latin-1 characters
	 */
	public static byte[] encodeLatin1(String text) {
		return LATIN1.encode(text).array();
	}
	

	/**
	 * Decodes Latin-1 characters into a UNICODE string
	 */
	public static String decodeLatin1(byte[] data) {
		return LATIN1.decode(ByteBuffer.wrap(data)).toString();
	}
	
	
}
