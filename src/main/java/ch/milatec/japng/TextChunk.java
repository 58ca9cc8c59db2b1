/*
 * Converts a tEXt body to a keyword and a text and back. The byte constructor splits at the first
 * NUL and serialize rejoins the parts with one NUL, so "Title\0Hi" gives keyword "Title" and text
 * "Hi".
 */
package ch.milatec.japng;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Holds a tEXt entry. The body is the Latin-1 keyword, a NUL separator, then the Latin-1 text.
 */
final class TextChunk extends Chunk {
	private String keyword;
	private String text;
	
	private TextChunk() {
		super(ChunkType.tEXt.getBytes());
	}

	public TextChunk(String keyword, String text) throws Exception {
		this();
		this.keyword = keyword;
		this.text = text;
	}

	public TextChunk(byte[] data) throws Exception {
		this();
		int separator = 0;
		// Stops at the first NUL, so any later NUL bytes stay in the text.
		while (separator < data.length && data[separator] != 0) {
			separator++;
		}
		// Also covers an empty body, where separator and length are both 0.
		if (separator == data.length) {
			throw new PngException("tEXt has no NUL separator");
		}
		keyword = TextCodec.decodeLatin1(Arrays.copyOfRange(data, 0, separator));
		text = TextCodec.decodeLatin1(Arrays.copyOfRange(data, separator + 1, data.length));
	}

	@Override
	protected final byte[] serialize() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(TextCodec.encodeLatin1(keyword));
		baos.write(0);
		baos.write(TextCodec.encodeLatin1(text));
		return baos.toByteArray();
	}

	@Override
	public final String toString() {
		return "tEXt[keyword=" + keyword + ", text=" + text + "]";
	}
}
