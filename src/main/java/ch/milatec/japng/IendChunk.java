/*
 * Represents the end-of-image chunk, whose body must be empty: parsing rejects any data with a
 * PngException, and serializing returns a zero-length array.
 */
package ch.milatec.japng;

final class IendChunk extends Chunk {

	private static final byte[] EMPTY = new byte[0];
	
	
	public IendChunk() {
		super(ChunkType.IEND.getBytes());
	}
	
	
	public IendChunk(byte[] data) throws Exception {
		this();
		
		if (data.length > 0) {
			throw new PngException("IEND length must be 0, but was: " + data.length);
		}
	}
	
	
	@Override
	protected final byte[] serialize() throws Exception {
		return EMPTY;
	}
	
	
}
