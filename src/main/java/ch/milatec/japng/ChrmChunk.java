/*
 * Keeps a cHRM chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class ChrmChunk extends Chunk {
	private byte[] data;
	
	private ChrmChunk() {
		super(ChunkType.cHRM.getBytes());
	}
	
	public ChrmChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
