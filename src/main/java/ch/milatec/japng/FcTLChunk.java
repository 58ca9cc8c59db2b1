/*
 * Holds the fields of one APNG frame control chunk and converts them to and from its 26-byte
 * payload. The writer builds it from values; the byte-array constructor reads a payload in the
 * same field order that serialize() writes. fdAT chunks can be attached to it and read back as a
 * list.
 */
package ch.milatec.japng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

final class FcTLChunk extends Chunk {

    private int sequenceNumber;
    private int width;
    private int height;
    private int xOffset;
    private int yOffset;
    private short delayNum;
    private short delayDen;
    private byte disposeOp;
    private byte blendOp;
    /**
     * Frame data chunks attached through addChunk; getChunks returns this list itself, not a copy.
     */
    private List<FdatChunk> extraChunks = new ArrayList<>();

    /**
     * Only sets the chunk type; the public constructors fill in the fields.
     */
    private FcTLChunk() {
        super(ChunkType.fcTL.getBytes());
    }

    public FcTLChunk(final int sequenceNumber, final int width,
            final int height, final int xOffset, final int yOffset,
            final short delayNum, final short delayDen, final byte disposeOp,
            final byte blendOp)
            throws Exception {

        this();

        this.sequenceNumber = sequenceNumber;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.delayNum = delayNum;
        // delays are always stored in milliseconds
        this.delayDen = 1000;
        this.disposeOp = disposeOp;
        this.blendOp = blendOp;
    }

    public FcTLChunk(final byte[] data)
            throws Exception {

        this();

        // 26 bytes is five 4-byte ints, two 2-byte shorts and two single bytes: 20 + 4 + 2.
        if (data.length != 26) {
            throw new PngException("fcTL length must be 26, but was "
                    + data.length);
        }

        final ByteArrayInputStream bis = new ByteArrayInputStream(data);
        // DataInput reads big-endian, which is the byte order of PNG chunk fields.
        final DataInput in = new DataInputStream(bis);

        // Reads in exactly the order serialize() writes, so parsing and writing give the same
        // payload.
        sequenceNumber = in.readInt();
        width = in.readInt();
        height = in.readInt();
        xOffset = in.readInt();
        yOffset = in.readInt();
        delayNum = in.readShort();
        delayDen = in.readShort();
        // The ops are kept as raw bytes; the writer fills them from the enum ordinals.
        disposeOp = in.readByte();
        blendOp = in.readByte();
    }

    @Override
    protected final byte[] serialize()
            throws Exception {

        // 26 is only the starting buffer size; the fields written always add up to 26 bytes.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(26);
        final DataOutput out = new DataOutputStream(bos);

        out.writeInt(sequenceNumber);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(xOffset);
        out.writeInt(yOffset);
        out.writeShort(delayNum);
        out.writeShort(delayDen);
        out.writeByte(disposeOp);
        out.writeByte(blendOp);

        return bos.toByteArray();
    }

    public final int getWidth() {

        return width;
    }

    public final int getHeight() {

        return height;
    }

    public final int getXOffset() {

        return xOffset;
    }

    public final int getYOffset() {

        return yOffset;
    }

    public final short getDelayNum() {

        return delayNum;
    }

    public final short getDelayDen() {

        return delayDen;
    }

    public final byte getDisposeOp() {

        return disposeOp;
    }

    public final byte getBlendOp() {

        return blendOp;
    }

    public final void addChunk(final FdatChunk chunk) {

        extraChunks.add(chunk);
    }

    public final List<FdatChunk> getChunks() {

        return extraChunks;
    }

    @Override
    public final String toString() {

        return "fcTL[seq=" + sequenceNumber + ", width=" + width + ", height=" + height + ", x_off=" + xOffset + ", y_off=" + yOffset + ", num=" + delayNum + ", den=" + delayDen + ", dispose=" + disposeOp + ", blend=" + blendOp + "]";
    }
}
