/*
 * Keeps a zTXt chunk's payload unparsed and returns that same array from serialize, so the bytes
 * go out unchanged.
 */
package ch.milatec.japng;

final class ZtxtChunk extends Chunk {
	private byte[] data;
	
	private ZtxtChunk() {
		super(ChunkType.zTXt.getBytes());
	}
	
	public ZtxtChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
