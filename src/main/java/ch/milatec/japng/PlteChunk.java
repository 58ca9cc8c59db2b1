/*
 * Holds a palette payload made of 3-byte colour entries and rejects any length that is not a
 * multiple of 3. getPaletteSize gives the number of entries, e.g. 48 bytes gives 16.
 */
package ch.milatec.japng;

final class PlteChunk extends Chunk {
	private byte[] data;
	
	private PlteChunk() {
		super(ChunkType.PLTE.getBytes());
	}

	public PlteChunk(byte[] data) throws Exception {
		this();
		if (data.length % 3 != 0) {
			throw new PngException("PLTE length must be divisible by 3: " + data.length);
		}
		this.data = data;
	}

	@Override
	protected final byte[] serialize() {
		return data;
	}

	public final int getPaletteSize() {
		return data.length / 3;
	}
}
