/*
 * Checks the APNG writer end to end by assembling frames and reading the result back through Pngs
 * and ImageIO. One test covers the three ways of adding a frame, sequence numbering, timing,
 * dispose and blend codes, offsets, repeated assembly and reset. One covers skipping the first
 * frame, and one covers when the output colour type changes to truecolour with alpha.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApngTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void assemblesFramesFromFileStreamAndImage() throws Exception {
        File red = Pngs.file(tmp.getRoot(), "red.png", 20, 10, Color.RED);
        File green = Pngs.file(tmp.getRoot(), "green.png", 20, 10, Color.GREEN);
        Apng apng = ApngFactory.createApng();
        apng.setPlayCount(2);
        apng.addFrame(red, 100);
        boolean[] closed = { false };
        // The stream subclass records its close call, so the test can see that assemble closes a
        // stream it was given.
        apng.addFrame(new ByteArrayInputStream(Files.readAllBytes(green.toPath())) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, 200, DisposeOp.BACKGROUND, BlendOp.OVER);
        apng.addFrame(Pngs.image(8, 4, BufferedImage.TYPE_INT_RGB, Color.BLUE), 300,
                DisposeOp.PREVIOUS, BlendOp.SOURCE, 5, 6);
        File out = tmp.newFile("anim.png");
        apng.assemble(out);
        // each frame's stream is closed once it has been read
        assertTrue(closed[0]);

        BufferedImage defaultImage = ImageIO.read(out);
        assertEquals(20, defaultImage.getWidth());
        assertEquals(Color.RED.getRGB(), defaultImage.getRGB(0, 0));
        PngImage png = Pngs.read(out);
        ActlChunk actl = Pngs.chunks(png, ActlChunk.class).get(0);
        assertEquals(3, actl.getNumFrames());
        assertEquals(2, actl.getNumPlays());
        List<FcTLChunk> fcTLs = Pngs.chunks(png, FcTLChunk.class);
        // Sequence numbers run over fcTL and fdAT together: fcTL 0, then the first frame's image
        // goes into IDAT without a number, then fcTL 1 with fdAT 2 and fcTL 3 with fdAT 4.
        assertEquals(Arrays.asList(0, 1, 3), Pngs.sequences(fcTLs));
        assertEquals(Arrays.asList(2, 4), Pngs.sequences(Pngs.chunks(png, FdatChunk.class)));
        // Each row is delay, dispose code and blend code. The first frame takes codes 0 and 0 from
        // the two-argument addFrame; BACKGROUND writes 1, OVER writes 1 and PREVIOUS writes 2.
        int[][] expected = { { 100, 0, 0 }, { 200, 1, 1 }, { 300, 2, 0 } };
        for (int i = 0; i < 3; i++) {
            FcTLChunk fcTL = fcTLs.get(i);
            assertEquals(expected[i][0], fcTL.getDelayNum());
            // Delays are written as milliseconds over a denominator of 1000, so 200 ms becomes
            // 200/1000 s.
            assertEquals(1000, fcTL.getDelayDen());
            assertEquals(expected[i][1], fcTL.getDisposeOp());
            assertEquals(expected[i][2], fcTL.getBlendOp());
        }
        FcTLChunk last = fcTLs.get(2);
        assertEquals(Arrays.asList(8, 4, 5, 6),
                Arrays.asList(last.getWidth(), last.getHeight(), last.getXOffset(), last.getYOffset()));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Assembling a second time, into a stream, must give the same bytes as the file.
        apng.assemble(stream);
        assertArrayEquals(Files.readAllBytes(out.toPath()), stream.toByteArray());

        // After reset, only the frame added next is counted.
        apng.reset();
        apng.addFrame(green, 100);
        apng.assemble(out);
        assertEquals(1, Pngs.chunks(Pngs.read(out), ActlChunk.class).get(0).getNumFrames());
    }

    @Test
    public void skipFirstFrameLeavesTheDefaultImageOutOfTheAnimation() throws Exception {
        Apng apng = ApngFactory.createApng();
        apng.setSkipFirstFrame(true);
        for (Color color : new Color[] { Color.RED, Color.GREEN, Color.BLUE }) {
            apng.addFrame(Pngs.image(6, 6, BufferedImage.TYPE_INT_RGB, color), 100);
        }
        File out = tmp.newFile("skip.png");
        apng.assemble(out);

        PngImage png = Pngs.read(out);
        // Three frames are added but only two are animated; sequence numbers 0 and 2 fit fcTL,
        // fdAT, fcTL, fdAT, with the first image left in IDAT.
        assertEquals(2, Pngs.chunks(png, ActlChunk.class).get(0).getNumFrames());
        List<FcTLChunk> fcTLs = Pngs.chunks(png, FcTLChunk.class);
        assertEquals(Arrays.asList(0, 2), Pngs.sequences(fcTLs));
        List<Chunk> chunks = png.getChunks();
        // The IDAT comes before the first fcTL, so the default image is not one of the animation
        // frames.
        assertTrue(chunks.indexOf(png.getDataChunks().get(0)) < chunks.indexOf(fcTLs.get(0)));
    }

    @Test
    public void convertsToTrueColourWithAlphaWhenFramesDoNotMatch() throws Exception {
        // In PNG, colour type 6 is truecolour with alpha and 3 is indexed; here two indexed frames
        // stay indexed only with SOURCE blending.
        assertEquals(6, colourType(BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB, BlendOp.SOURCE));
        assertEquals(6, colourType(BufferedImage.TYPE_BYTE_INDEXED, BufferedImage.TYPE_BYTE_INDEXED, BlendOp.OVER));
        assertEquals(3, colourType(BufferedImage.TYPE_BYTE_INDEXED, BufferedImage.TYPE_BYTE_INDEXED, BlendOp.SOURCE));

        // Palettes of the same size with other colours: converted, and each frame keeps its own colours.
        Apng apng = ApngFactory.createApng();
        apng.addFrame(indexed(Color.RED), 100);
        apng.addFrame(indexed(Color.GREEN), 100);
        File out = tmp.newFile();
        apng.assemble(out);
        PngImage png = Pngs.read(out);
        assertEquals(6, png.getHeader().getColourType());
        assertEquals(Color.RED.getRGB(), ImageIO.read(out).getRGB(0, 0));
        FdatChunk fdat = Pngs.chunks(png, FdatChunk.class).get(0);
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // The fdAT payload is wrapped as IDAT under the file's IHDR, giving a PNG of the second
        // frame alone; this works because both frames are 6 by 6.
        PngFiles.writePng(new PngImage(Arrays.asList(png.getHeader(), new IdatChunk(fdat.getPayload()), new IendChunk())), second);
        assertEquals(Color.GREEN.getRGB(), ImageIO.read(new ByteArrayInputStream(second.toByteArray())).getRGB(0, 0));
    }

    /** A 2-bit image in the given colour, with a palette of four entries. */
    private static BufferedImage indexed(Color color) {
        // A new image's pixels are all index 0, so every pixel shows the given colour, which is
        // entry 0 of the palette.
        int[] palette = {color.getRGB(), Color.WHITE.getRGB(), Color.BLACK.getRGB(), Color.GRAY.getRGB()};
        return new BufferedImage(6, 6, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(2, 4, palette, 0, false, -1, DataBuffer.TYPE_BYTE));
    }

    private int colourType(int firstType, int secondType, BlendOp blendOp) throws Exception {
        Apng apng = ApngFactory.createApng();
        apng.addFrame(Pngs.image(6, 6, firstType, Color.RED), 100);
        // Only the second frame gets the blend op under test; the colour type is read back from
        // the written IHDR.
        apng.addFrame(Pngs.image(6, 6, secondType, Color.RED), 100, DisposeOp.NONE, blendOp);
        File out = tmp.newFile();
        apng.assemble(out);
        return Pngs.read(out).getHeader().getColourType();
    }
}
