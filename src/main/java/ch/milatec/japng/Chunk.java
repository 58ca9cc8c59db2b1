package ch.milatec.japng;

/**
 * Base chunk holding the four type bytes. Subclasses keep their payload separately and produce it
 * through serialize().
 */
abstract class Chunk {

    private byte[] data;

    public Chunk(final byte[] data) {

        super();

        this.data = data;
    }

    public final byte[] getData() {

        return data;
    }

    protected abstract byte[] serialize()
            throws Exception;

    @Override
    public String toString() {

        // Shows the chunk type as ASCII text.
        return TextCodec.decodeAscii(data);
    }
}
