/*
 * Base for PNG chunks: keeps the raw type bytes, shows them as ASCII text, and leaves payload
 * encoding to subclasses.
 */
package ch.milatec.japng;

abstract class Chunk {

    private byte[] type;

    public Chunk(final byte[] type) {

        super();

        this.type = type;
    }

    public final byte[] getType() {

        return type;
    }

    protected abstract byte[] serialize()
            throws Exception;

    @Override
    public String toString() {

        return TextCodec.decodeAscii(type);
    }
}
