/*
 * Tests the command-line entry point Japng.main. One test writes three solid-colour PNG frames to
 * a temporary folder, runs main with delay, loop and output options, and reads the result back to
 * check its animation chunks. The other test passes malformed argument lists and expects the usage
 * text as an IllegalArgumentException message, with no output file left behind.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JapngTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void assemblesThePngFilesNamedOnTheCommandLine() throws Exception {
        File out = new File(tmp.getRoot(), "out.png");
        // The three empty slots at indexes 6 to 8 are placeholders that the loop below fills with
        // frame paths, so the frames come after the options and the output path.
        String[] args = { "-d", "250", "-l", "3", "-s", out.getPath(), "", "", "" };
        for (int i = 0; i < 3; i++) {
            args[6 + i] = Pngs.file(tmp.getRoot(), i + ".png", 10, 10, new Color(i * 100, 0, 0)).getPath();
        }
        Japng.main(args);

        PngImage png = Pngs.read(out);
        ActlChunk actl = Pngs.chunks(png, ActlChunk.class).get(0);
        // Three files go in but the actl chunk counts two frames; the test expects this result
        // when -s is passed.
        assertEquals(2, actl.getNumFrames());
        assertEquals(3, actl.getNumPlays());
        // Pngs.chunks also reaches fcTL chunks held inside other fcTL chunks, so every frame's
        // delay is checked against the value given with -d.
        for (FcTLChunk fcTL : Pngs.chunks(png, FcTLChunk.class)) {
            assertEquals(250, fcTL.getDelayNum());
        }
    }

    @Test
    public void aWrongCallShowsTheUsageAndWritesNothing() throws Exception {
        String out = new File(tmp.getRoot(), "out.png").getPath();
        String frame = Pngs.file(tmp.getRoot(), "frame.png", 10, 10, Color.RED).getPath();
        // Each call is wrong in exactly one way: only an output path, an unknown option, a delay
        // that is not a number, and -l with nothing after it.
        String[][] calls = { { out }, { "-x", out, frame }, { "-d", "soon", out, frame }, { "-l" } };
        for (String[] args : calls) {
            try {
                Japng.main(args);
                fail("accepted " + Arrays.toString(args));
            } catch (IllegalArgumentException e) {
                assertEquals(CommandLine.USAGE, e.getMessage());
            }
        }
        // The output file must not exist after any of the four rejected calls.
        assertFalse(new File(out).exists());
    }
}
