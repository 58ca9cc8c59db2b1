/*
 * Keeps a tRNS chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class TrnsChunk extends Chunk {
	private byte[] data;
	
	private TrnsChunk() {
		super(ChunkType.tRNS.getBytes());
	}

	public TrnsChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
