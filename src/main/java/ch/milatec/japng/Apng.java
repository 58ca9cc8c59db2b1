/*
 * Describes a builder that collects PNG frames, each with a delay, optional dispose and blend
 * operations, and optional x and y offsets. Frames can come from a file, a stream or a
 * BufferedImage, and assemble then writes them out as one animated PNG to a file or stream.
 */
package ch.milatec.japng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembles a set of PNG frames into an animated PNG (APNG).
 */
public interface Apng {

    /**
     * A play count of 0 stands for endless looping.
     */
    int INFINITE_LOOPING = 0;

    void setPlayCount(int playCount);

    void setSkipFirstFrame(boolean skipFirstFrame);

    void addFrame(File pngSource, int delay);

    void addFrame(File pngSource, int delay, DisposeOp disposeOp, BlendOp blendOp);

    void addFrame(File pngSource, int delay, DisposeOp disposeOp, BlendOp blendOp,
            int xOffset, int yOffset);

    void addFrame(InputStream pngStream, int delay);

    void addFrame(InputStream pngStream, int delay, DisposeOp disposeOp, BlendOp blendOp);

    void addFrame(InputStream pngStream, int delay, DisposeOp disposeOp, BlendOp blendOp,
            int xOffset, int yOffset);

    void addFrame(BufferedImage bufferedImage, int delay);

    void addFrame(BufferedImage bufferedImage, int delay, DisposeOp disposeOp, BlendOp blendOp);

    void addFrame(BufferedImage bufferedImage, int delay, DisposeOp disposeOp, BlendOp blendOp,
            int xOffset, int yOffset);

    void assemble(File apngFile) throws JapngException;

    void assemble(OutputStream outputStream) throws JapngException;

    void reset();
}
