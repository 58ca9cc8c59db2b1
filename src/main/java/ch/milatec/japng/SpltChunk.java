/*
 * Keeps an sPLT chunk's raw payload bytes and returns them unchanged when serialized, without
 * reading or checking them.
 */
package ch.milatec.japng;

final class SpltChunk extends Chunk {

    private byte[] data;

    private SpltChunk() {
        super(ChunkType.sPLT.getBytes());
    }

    public SpltChunk(final byte[] data)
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
