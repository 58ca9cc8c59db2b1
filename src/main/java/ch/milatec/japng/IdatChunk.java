package ch.milatec.japng;

/**
 * Holds one piece of the compressed image data; the body is kept as read and written back
 * unchanged.
 */
final class IdatChunk extends Chunk {
	private byte[] data;
	
	private IdatChunk() {
		super(ChunkType.IDAT.getBytes());
	}

	public IdatChunk(byte[] data) throws Exception {
		this();
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}

	public final byte[] getData() {
		return data;
	}
}
