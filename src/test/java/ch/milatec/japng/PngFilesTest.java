/*
 * Tests PngFiles against an animation assembled in memory from two 4x4 frames. Reading it and
 * writing it back must reproduce the exact bytes. Damaged input must raise a PngException whose
 * message names the fault, either the signature or the CRC.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PngFilesTest {

    /**
     * Builds a two-frame APNG, one red frame and one green frame, each with delay 100, and returns
     * the file bytes.
     */
    private byte[] animation() throws Exception {
        Apng apng = ApngFactory.createApng();
        apng.addFrame(Pngs.image(4, 4, BufferedImage.TYPE_INT_RGB, Color.RED), 100);
        apng.addFrame(Pngs.image(4, 4, BufferedImage.TYPE_INT_RGB, Color.GREEN), 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        apng.assemble(out);
        return out.toByteArray();
    }

    @Test
    public void writesBackWhatItReads() throws Exception {
        byte[] apng = animation();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PngFiles.writePng(PngFiles.readPng(new ByteArrayInputStream(apng)), out);
        // Byte-for-byte equality means readPng keeps every chunk and writePng emits them in the
        // same order.
        assertArrayEquals(apng, out.toByteArray());
    }

    @Test
    public void rejectsAWrongSignatureAndABadCrc() throws Exception {
        assertRejected("no PNG at all".getBytes(), "signature");
        byte[] apng = animation();
        // the last byte of the IHDR body
        apng[28] ^= 1;
        // Flipping one bit leaves the signature intact but no longer matches the stored CRC, so
        // the message must mention the CRC.
        assertRejected(apng, "CRC");
    }

    /**
     * Passes only when readPng throws a PngException whose message contains the given word; the
     * message doubles as the assertion text, so a failure shows it.
     */
    private void assertRejected(byte[] data, String message) throws Exception {
        try {
            PngFiles.readPng(new ByteArrayInputStream(data));
            fail("no PngException");
        } catch (PngException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
