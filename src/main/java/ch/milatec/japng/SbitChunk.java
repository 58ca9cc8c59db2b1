/*
 * Keeps an sBIT chunk's raw payload bytes and returns them unchanged when serialized, without
 * reading or checking them.
 */
package ch.milatec.japng;

final class SbitChunk extends Chunk {

    private byte[] data;

    private SbitChunk() {
        super(ChunkType.sBIT.getBytes());
    }

    public SbitChunk(final byte[] data)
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
