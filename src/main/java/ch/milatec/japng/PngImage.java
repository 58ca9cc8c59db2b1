package ch.milatec.japng;

import java.util.ArrayList;
import java.util.List;

/**
 * A PNG as its list of chunks, in file order. The fdAT chunks of an APNG frame are held by the
 * fcTL before them, not by this list.
 */
final class PngImage {
	private List<Chunk> chunks;
	
	public PngImage(List<Chunk> chunks) {
		this.chunks = chunks;
	}

	public final List<Chunk> getChunks() {
		return chunks;
	}

	/**
	 * Null when the chunks hold no IHDR.
	 */
	public final IhdrChunk getHeader() {
		for (Chunk chunk : chunks) {
			if (chunk instanceof IhdrChunk) {
				return (IhdrChunk) chunk;
			}
		}
		return null;
	}

	/**
	 * The IDAT chunks in file order; together their bodies are the compressed image.
	 */
	public final List<IdatChunk> getDataChunks() {
		List<IdatChunk> dataChunks = new ArrayList<IdatChunk>();
		for (Chunk chunk : chunks) {
			if (chunk instanceof IdatChunk) {
				dataChunks.add((IdatChunk) chunk);
			}
		}
		return dataChunks;
	}

	/**
	 * Null when the image has no PLTE.
	 */
	public final PlteChunk getPalette() {
		for (Chunk chunk : chunks) {
			if (chunk instanceof PlteChunk) {
				return (PlteChunk) chunk;
			}
		}
		return null;
	}
}
