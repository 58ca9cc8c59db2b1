/*
 * Keeps a tIME chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class TimeChunk extends Chunk {
	private byte[] data;
	
	private TimeChunk() {
		super(ChunkType.tIME.getBytes());
	}
	
	public TimeChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
