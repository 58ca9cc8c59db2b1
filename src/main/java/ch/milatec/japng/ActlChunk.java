/*
 * Holds the animation control chunk, which is a frame count and a play count. It reads them from
 * an 8-byte payload, or writes them back out, as two big-endian ints in that order.
 */
package ch.milatec.japng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

final class ActlChunk extends Chunk {
	private int numFrames;
	private int numPlays;
	
	/**
	 * Every public constructor chains here, so the chunk type is always acTL whichever way the
	 * chunk was built.
	 */
	private ActlChunk() {
		super(ChunkType.acTL.getBytes());
	}

	public ActlChunk(int numFrames, int numPlays) throws Exception {
		this();
		this.numFrames = numFrames;
		this.numPlays = numPlays;
	}
	
	public ActlChunk(byte[] data) throws Exception {
		this();
		// The payload is exactly two 4-byte ints. Any other length is rejected before anything is
		// read.
		if (data.length != 8) {
			throw new PngException("acTL length must be 8, but was " + data.length);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInput in = new DataInputStream(bais);
		numFrames = in.readInt();
		numPlays = in.readInt();
	}

	@Override
	protected final byte[] serialize() throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
		DataOutput out = new DataOutputStream(baos);
		out.writeInt(numFrames);
		out.writeInt(numPlays);
		return baos.toByteArray();
	}

	public final int getNumFrames() {
		return numFrames;
	}

	public final int getNumPlays() {
		return numPlays;
	}

	@Override
	public final String toString() {
		return "acTL[num_frames=" + numFrames + ", num_plays=" + numPlays + "]";
	}
}
