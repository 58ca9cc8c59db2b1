/*
 * Drives one shared Apng into each invalid state and expects assemble to fail with a
 * JapngException whose message names the problem. assertRejected resets the instance afterwards,
 * so one test can check two cases in a row.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Each check of the writer reaches the caller as a JapngException.
 */
public class ApngChecksTest {

    private Apng apng = ApngFactory.createApng();
    private BufferedImage image = Pngs.image(10, 10, BufferedImage.TYPE_INT_RGB, Color.RED);
    private BufferedImage small = Pngs.image(5, 5, BufferedImage.TYPE_INT_RGB, Color.RED);

    private void assertRejected(String message) {
        try {
            apng.assemble(new ByteArrayOutputStream());
            fail("no JapngException");
        } catch (JapngException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
        // Without the reset, the next case would still hold the frames added for the previous one.
        apng.reset();
    }

    @Test
    public void rejectsAnAnimationWithoutFrames() {
        assertRejected("no frames");
    }

    @Test
    public void rejectsANegativePlayCount() {
        apng.setPlayCount(-1);
        apng.addFrame(image, 100);
        assertRejected("playCount");
    }

    @Test
    public void rejectsDelaysOutsideTheRange() {
        // Each bad delay is checked on its own, because the reset in assertRejected removes the
        // first frame before the second is added.
        apng.addFrame(image, 32768);
        assertRejected("displayMillis");
        apng.addFrame(image, -1);
        assertRejected("displayMillis");
    }

    @Test
    public void rejectsFramesThatDoNotFitInTheFirst() {
        apng.addFrame(image, 100);
        // The first frame is 10 wide, and 6 plus the second frame's width of 5 is 11, one past its
        // edge; the y case below is the same, with 6 plus 5 against a height of 10.
        apng.addFrame(small, 100, DisposeOp.NONE, BlendOp.SOURCE, 6, 0);
        assertRejected("x_offset");
        apng.addFrame(image, 100);
        apng.addFrame(small, 100, DisposeOp.NONE, BlendOp.SOURCE, 0, 6);
        assertRejected("y_offset");
    }

    @Test
    public void rejectsAFirstFrameOffTheOrigin() {
        apng.addFrame(image, 100, DisposeOp.NONE, BlendOp.SOURCE, 1, 0);
        assertRejected("0/0");
    }

    @Test
    public void rejectsInputThatIsNoImage() {
        // Plain text bytes carry no image signature.
        apng.addFrame(new ByteArrayInputStream("no image".getBytes()), 100);
        assertRejected("unknown image format");
    }
}
