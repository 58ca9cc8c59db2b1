/*
 * Keeps an international text chunk's body as raw unparsed bytes and serializes the very array it
 * was given.
 */
package ch.milatec.japng;

final class ItxtChunk extends Chunk {

	private byte[] data;
	
	
	private ItxtChunk() {
		super(ChunkType.iTXt.getBytes());
	}

	
	public ItxtChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}
	
	
	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
	
	
}
