/*
 * Keeps an sRGB chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class SrgbChunk extends Chunk {
	private byte[] data;
	
	private SrgbChunk() {
		super(ChunkType.sRGB.getBytes());
	}
	
	public SrgbChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
