/*
 * Keeps an hIST chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class HistChunk extends Chunk {
	private byte[] data;
	
	private HistChunk() {
		super(ChunkType.hIST.getBytes());
	}

	public HistChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
