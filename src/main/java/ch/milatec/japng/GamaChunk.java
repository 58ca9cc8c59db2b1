/*
 * Keeps a gAMA chunk's raw payload bytes and returns them unchanged when serialized, without
 * reading or checking them.
 */
package ch.milatec.japng;

final class GamaChunk extends Chunk {

    private byte[] data;

    private GamaChunk() {
        super(ChunkType.gAMA.getBytes());
    }

    public GamaChunk(final byte[] data)
            throws Exception {

        this();

        this.data = data;
    }

    @Override
    protected final byte[] serialize()
            throws Exception {

        return data;
    }
}
