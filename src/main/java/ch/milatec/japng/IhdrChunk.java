/*
 * Parses and writes the 13-byte image header payload. It holds width and height as big-endian
 * ints, then one byte each for bit depth, colour type, compression, filter and interlace. Only
 * width and height can be changed after parsing, and serialize writes whatever the fields hold at
 * that moment.
 */
package ch.milatec.japng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

final class IhdrChunk extends Chunk {
	private int width;
	private int height;
	/**
	 * These are kept as Java's signed bytes exactly as read, with no range check on any field;
	 * callers compare them with != as raw values.
	 */
	private byte bitDepth;
	private byte colourType;
	private byte compression;
	private byte filter;
	private byte interlace;
	
	private IhdrChunk() {
		super(ChunkType.IHDR.getBytes());
	}
	
	public IhdrChunk(byte[] data) throws Exception {
		this();
		// The payload is 4 + 4 + 5 × 1 = 13 bytes. Any other length is rejected before anything is
		// read.
		if (data.length != 13) {
			throw new PngException("IHDR length must be 13, but was " + data.length);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInput in = new DataInputStream(bais);
		width = in.readInt();
		height = in.readInt();
		bitDepth = in.readByte();
		colourType = in.readByte();
		compression = in.readByte();
		filter = in.readByte();
		interlace = in.readByte();
	}

	@Override
	protected final byte[] serialize() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(13);
		DataOutput out = new DataOutputStream(baos);
		out.writeInt(width);
		out.writeInt(height);
		out.writeByte(bitDepth);
		out.writeByte(colourType);
		out.writeByte(compression);
		out.writeByte(filter);
		out.writeByte(interlace);
		return baos.toByteArray();
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final byte getBitDepth() {
		return bitDepth;
	}

	public final byte getColourType() {
		return colourType;
	}

	public final byte getCompression() {
		return compression;
	}

	public final byte getFilter() {
		return filter;
	}

	public final byte getInterlace() {
		return interlace;
	}

	@Override
	public final String toString() {
		return "IHDR[width=" + width + ", height=" + height + ", bitDepth=" + bitDepth + ", colourType=" + colourType + ", compression=" + compression + ", filter=" + filter + ", interlace=" + interlace + "]";
	}
}
