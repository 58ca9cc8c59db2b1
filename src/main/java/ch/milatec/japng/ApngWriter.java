/*
 * Collects frames and writes them as one animated PNG. Frames are added with their delay, offsets
 * and dispose and blend ops. write() loads and checks every frame, converts all of them to true
 * colour when needed, and then builds the output from a copy of the first frame's chunk list. It
 * puts acTL, and possibly a first fcTL, after the header, and adds fcTL and fdAT chunks for each
 * later frame before the last chunk. A shared counter numbers fcTL and fdAT chunks together. Every
 * frame input stream and the output stream are closed once writing ends, whether or not it failed.
 */
package ch.milatec.japng;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

class ApngWriter implements Apng {

    private static final Logger LOG = Logger.getLogger(ApngWriter.class.getName());
    /**
     * Written into acTL; write() rejects negative values.
     */
    private int playCount = 0;
    /**
     * When true the first frame is left out of the animation and only acts as the default image.
     */
    private boolean skipFirstFrame = false;
    /**
     * The first entry supplies the header, base chunks and image data, and later frames are
     * checked against it.
     */
    private List<ApngFrame> frames = new ArrayList<>();

    public ApngWriter() {

        super();
    }

    public final void setPlayCount(final int playCount) {

        this.playCount = playCount;
    }

    public final void setSkipFirstFrame(final boolean skipFirstFrame) {

        this.skipFirstFrame = skipFirstFrame;
    }

    /**
     * Adds the frame as given, without setting its sequence number, delay, ops or offsets.
     */
    public final void addFrame(final ApngFrame frame) {

        frames.add(frame);
    }

    /**
     * These shorter overloads default to DisposeOp.NONE, BlendOp.SOURCE and offsets 0, 0.
     */
    public final void addFrame(final File pngSource, final int delay) {

        addFrame(pngSource, delay, DisposeOp.NONE, BlendOp.SOURCE);
    }

    public final void addFrame(final File pngSource, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp) {

        addFrame(pngSource, delay, disposeOp, blendOp, 0, 0);
    }

    public final void addFrame(final File pngSource, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp,
            final int xOffset, final int yOffset) {

        final ApngFrame frame = new ApngFrame();
        frame.setSourceFile(pngSource);
        addFrame(frame, delay, disposeOp, blendOp, xOffset, yOffset);
    }

    public final void addFrame(final InputStream pngStream, final int delay) {

        addFrame(pngStream, delay, DisposeOp.NONE, BlendOp.SOURCE);
    }

    public final void addFrame(final InputStream pngStream, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp) {

        addFrame(pngStream, delay, disposeOp, blendOp, 0, 0);
    }

    public final void addFrame(final InputStream pngStream, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp,
            final int xOffset, final int yOffset) {

        final ApngFrame frame = new ApngFrame();
        frame.setInputStream(pngStream);
        addFrame(frame, delay, disposeOp, blendOp, xOffset, yOffset);
    }

    public final void addFrame(final BufferedImage bufferedImage, final int delay) {

        addFrame(bufferedImage, delay, DisposeOp.NONE, BlendOp.SOURCE);
    }

    public final void addFrame(final BufferedImage bufferedImage, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp) {

        addFrame(bufferedImage, delay, disposeOp, blendOp, 0, 0);
    }

    /**
     * The image is handed on as PNG bytes, so it is loaded and checked like any other frame.
     */
    public final void addFrame(final BufferedImage bufferedImage, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp,
            final int xOffset, final int yOffset) {

        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, "png", png);
        } catch (IOException e) {
            // A failure to encode the image is thrown unchecked, since the overload declares no
            // checked exception.
            throw new UncheckedIOException(e);
        }
        addFrame(new ByteArrayInputStream(png.toByteArray()), delay, disposeOp, blendOp, xOffset, yOffset);
    }

    /**
     * The sequence number is the list size before the add, so the third frame added this way gets
     * 2.
     */
    private void addFrame(final ApngFrame frame, final int delay,
            final DisposeOp disposeOp, final BlendOp blendOp,
            final int xOffset, final int yOffset) {

        frame.setSequenceNumber(frames.size());
        frame.setDisplayMillis(delay);
        frame.setDisposeOp(disposeOp);
        frame.setBlendOp(blendOp);
        frame.setXOffset(xOffset);
        frame.setYOffset(yOffset);
        frames.add(frame);
    }

    /**
     * Both assemble methods give the PngException's message and cause to a JapngException.
     */
    public final void assemble(final File apngFile)
            throws JapngException {

        try {
            writeTo(apngFile);
        } catch (PngException e) {
            throw new JapngException(e.getMessage(), e);
        }
    }

    public final void assemble(final OutputStream outputStream)
            throws JapngException {

        try {
            write(outputStream);
        } catch (PngException e) {
            throw new JapngException(e.getMessage(), e);
        }
    }

    /**
     * Only the frames are dropped; playCount and skipFirstFrame keep their values.
     */
    public final void reset() {

        frames.clear();
    }

    public final void writeTo(final File file)
            throws PngException {

        // The stream is opened here but closed by write()'s finally block.
        try {
            final OutputStream out = new FileOutputStream(file);

            write(out);
        } catch (PngException e) {
            throw e;
        } catch (Exception e) {
            throw new PngException(e);
        }
    }

    private void write(OutputStream out)
            throws PngException {

        try {

            // Loading comes first because the checks and the header need each frame's parsed
            // structure; with no frames nothing is loaded and the empty check throws.
            prepareFrames();

            if (frames.isEmpty()) {
                throw new PngException("no frames have been added");
            }
            if (playCount < 0) {
                throw new PngException("playCount must be positive, but was: " + playCount);
            }
            // The first frame fills the whole canvas, so it must have zero offsets.
            getFirstFrame().checkOffsetsZero();
            // Index 0 is included and is checked against itself.
            for (int i = 0; i < frames.size(); i++) {
                frames.get(i).validateAgainst(getFirstFrame());
            }

            // Needed when some frame differs from the first in format, or when a palette frame
            // blends with OVER; then every frame is composited so all share one format.
            if (needsTrueColor()) {
                LOG.info("Converting all frames to true color with alpha.");
                convertToTrueColor();
            }

            // A copy, so inserting chunks does not change the first frame's own list; the first
            // frame's image data stays in it as the default image.
            final List<Chunk> workingCopy = new ArrayList<>(getFirstFrame().getPngStructure().getChunks());
            // One counter for fcTL and fdAT, so their sequence numbers run on across both kinds in
            // write order.
            final IdCounter ids = new IdCounter();

            // Index 1 puts acTL right after IHDR. With skipFirstFrame the first frame is left out
            // of the frame count and gets no fcTL, so it is only the default image.
            workingCopy.add(1, new ActlChunk(
                    skipFirstFrame ? frames.size() - 1 : frames.size(),
                    playCount));

            // Without skipping, the first frame gets an fcTL at full header size and zero offsets,
            // which makes its image the first animation frame.
            if (!skipFirstFrame) {
                final ApngFrame frame = getFirstFrame();
                final IhdrChunk header = frame.getPngStructure().getHeader();
                FcTLChunk fcTL = new FcTLChunk(ids.nextId(),
                        header.getWidth(),
                        header.getHeight(),
                        0,
                        0,
                        (short) frame.getDisplayMillis(),
                        (short) 1000,
                        (byte) frame.getDisposeOp().ordinal(),
                        (byte) frame.getBlendOp().ordinal());
                // Index 2 places it after IHDR and the acTL inserted at 1.
                workingCopy.add(2, fcTL);
            }

            addFrameChunks(workingCopy, ids);

            // Goes before the last chunk too, after all frame chunks.
            workingCopy.add(workingCopy.size() - 1, new TextChunk("Software", JapngVersion.getVersionString()));

            PngFiles.writePng(new PngImage(workingCopy), out);

        } catch (PngException e) {
            throw e;
        } catch (Exception e) {
            throw new PngException(e);
        } finally {
            // Each frame stream is closed even on success; a failure to close is only logged, so
            // it cannot hide the main exception.
            for (final ApngFrame frame : frames) {
                final InputStream in = frame.getInputStream();
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                        LOG.log(Level.WARNING, "could not close input stream for frame " + frame.describe(), ex);
                    }
                }
            }
            try {
                // The output stream is always closed, including one handed to
                // assemble(OutputStream).
                out.close();
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "could not close output stream", ex);
            }
        }
    }

    /**
     * Starts at index 1 because the first frame is already in the list. With three frames of one
     * IDAT each and the counter at n, frame 1 gets fcTL n+0 and fdAT n+1, and frame 2 gets fcTL
     * n+2 and fdAT n+3.
     */
    private void addFrameChunks(final List<Chunk> workingCopy,
            final IdCounter ids)
            throws Exception {

        for (int i = 1; i < frames.size(); i++) {
            final ApngFrame frame = frames.get(i);
            final IhdrChunk header = frame.getPngStructure().getHeader();

            final FcTLChunk fcTL = new FcTLChunk(ids.nextId(),
                    header.getWidth(),
                    header.getHeight(),
                    frame.getXOffset(),
                    frame.getYOffset(),
                    (short) frame.getDisplayMillis(),
                    (short) 1000,
                    (byte) frame.getDisposeOp().ordinal(),
                    (byte) frame.getBlendOp().ordinal());
            // Each insert goes before the last chunk, so frames keep their order and the last
            // chunk stays at the end.
            workingCopy.add(workingCopy.size() - 1, fcTL);

            for (final IdatChunk idat : frame.getPngStructure().getDataChunks()) {
                // Each IDAT payload is reused unchanged, and every chunk gets its own sequence
                // number.
                workingCopy.add(workingCopy.size() - 1, new FdatChunk(ids.nextId(), idat.getData()));
            }
        }
    }

    private ApngFrame getFirstFrame() {

        return frames.get(0);
    }

    private void prepareFrames()
            throws Exception {

        for (final ApngFrame frame : frames) {
            try {
                frame.load();
            } catch (PngException e) {
                throw e;
            } catch (Exception e) {
                throw new PngException("could not read input for frame " + frame.describe(), e);
            }
        }
    }

    private boolean needsTrueColor() {

        boolean needed = false;
        final ApngFrame first = getFirstFrame();
        for (final ApngFrame frame : frames) {
            if (!frame.isCompatibleWith(first)) {
                needed = true;
                break;
            }
        }
        for (final ApngFrame frame : frames) {
            // Colour type 3 is a palette image in the PNG standard.
            if (frame.isPng()
                    && frame.getPngStructure().getHeader().getColourType() == 3
                    && frame.getBlendOp() == BlendOp.OVER) {
                needed = true;
                break;
            }
        }
        return needed;
    }

    private void convertToTrueColor()
            throws Exception {

        for (final ApngFrame frame : frames) {
            frame.composite();
        }
    }
}
