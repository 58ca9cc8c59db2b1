/*
 * Keeps an iCCP chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class IccpChunk extends Chunk {
	private byte[] data;
	
	private IccpChunk() {
		super(ChunkType.iCCP.getBytes());
	}

	public IccpChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
