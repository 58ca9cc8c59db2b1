/*
 * Carries any chunk by its raw type bytes and hands the payload back unchanged from serialize.
 */
package ch.milatec.japng;

final class GenericChunk extends Chunk {
	private byte[] data;
	
	public GenericChunk(byte[] type, byte[] data) throws Exception {
		super(type);
		this.data = data;
	}

	@Override
	protected final byte[] serialize() throws Exception {
		return data;
	}
}
