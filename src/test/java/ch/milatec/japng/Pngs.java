/*
 * Helpers shared by the tests. The image and file methods make single-colour inputs, with file
 * saving them as PNGs through ImageIO. The read method parses a file with PngFiles.readPng. The
 * chunks and sequences methods pull typed chunks, and the sequence numbers at the start of their
 * bodies, out of a parsed PngImage.
 */
package ch.milatec.japng;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helpers: makes single-colour images and reads APNG chunks back.
 */
final class Pngs {

    static BufferedImage image(int width, int height, int type, Color color) {
        BufferedImage image = new BufferedImage(width, height, type);
        // The graphics context is disposed once the whole width by height area is filled, so every
        // pixel has the colour.
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    static File file(File dir, String name, int width, int height, Color color) throws Exception {
        File file = new File(dir, name);
        // Always TYPE_INT_RGB, so the written file carries no alpha channel.
        ImageIO.write(image(width, height, BufferedImage.TYPE_INT_RGB, color), "png", file);
        return file;
    }

    static PngImage read(File file) throws Exception {
        // try-with-resources closes the stream even when readPng throws.
        try (InputStream in = new FileInputStream(file)) {
            return PngFiles.readPng(in);
        }
    }

    /** The chunks of the given class in file order; an fcTL's fdAT chunks follow it. */
    static <T extends Chunk> List<T> chunks(PngImage png, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Chunk chunk : png.getChunks()) {
            // Nested chunks are searched only inside FcTLChunk; every other chunk is matched on
            // its own.
            List<Chunk> all = new ArrayList<>();
            all.add(chunk);
            if (chunk instanceof FcTLChunk) {
                all.addAll(((FcTLChunk) chunk).getChunks());
            }
            for (Chunk c : all) {
                // isInstance also matches subclasses of the requested type.
                if (type.isInstance(c)) {
                    found.add(type.cast(c));
                }
            }
        }
        return found;
    }

    /** The sequence numbers that start the bodies of fcTL or fdAT chunks. */
    static List<Integer> sequences(List<? extends Chunk> chunks) throws Exception {
        List<Integer> sequences = new ArrayList<>();
        for (Chunk chunk : chunks) {
            // ByteBuffer reads big-endian by default, so this takes the first four body bytes as a
            // big-endian int; a body shorter than four bytes throws BufferUnderflowException.
            sequences.add(ByteBuffer.wrap(chunk.serialize()).getInt());
        }
        return sequences;
    }
}
