/*
 * Keeps a physical pixel dimensions chunk's body as opaque bytes and serializes the same array
 * unchanged.
 */
package ch.milatec.japng;

final class PhysChunk extends Chunk {

	private byte[] data;
	
	
	private PhysChunk() {
		super(ChunkType.pHYs.getBytes());
	}

	
	public PhysChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}
	
	
	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
	
	
}
