/*
 * Keeps a bKGD chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class BkgdChunk extends Chunk {
	private byte[] data;
	
	private BkgdChunk() {
		super(ChunkType.bKGD.getBytes());
	}
	
	public BkgdChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
