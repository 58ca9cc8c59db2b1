/*
 * Holds one frame-data chunk of an animated PNG, whose body is a 4-byte big-endian sequence number
 * followed by image data. It is built either from the two parts or by parsing a chunk body, and
 * serialize writes the same layout back, so parsing then serializing yields identical bytes.
 */
package ch.milatec.japng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

final class FdatChunk extends Chunk {

	private int sequence;
	private byte[] payload;
	
	
	private FdatChunk() {
		super(ChunkType.fdAT.getBytes());
	}
	
	
	public FdatChunk(int sequence, byte[] payload) {
		this();
		this.sequence = sequence;
		this.payload = payload;
	}
	
	
	/**
	 * A body shorter than 4 bytes makes readInt throw EOFException; otherwise every byte after the
	 * sequence number becomes the payload.
	 */
	public FdatChunk(byte[] data) throws Exception {
		this();
		
		// read fields
		DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
		sequence = din.readInt();
		this.payload = new byte[data.length - 4];
		System.arraycopy(data, 4, this.payload, 0, this.payload.length);
	}
	
	
	@Override
	protected final byte[] serialize() throws Exception {
		// write fields
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutput dout = new DataOutputStream(bout);
		dout.writeInt(sequence);
		dout.write(payload);
		
		return bout.toByteArray();
	}
	
	
	/**
	 * Returns the held array itself, so changes to it alter what serialize writes.
	 */
	public final byte[] getPayload() {
		return payload;
	}

	
	@Override
	public final String toString() {
		return "fdAT[seq=" + sequence + "]";
	}
	
	
}
