/*
 * Drives the ImageJ plug-in apng.Writer end to end. Each test makes an image the current one
 * through WindowManager and hands the plug-in its dialog answers as macro options on the current
 * thread. A helper thread fills in and hides the file dialog, pointing it at a temporary folder.
 * The saved file is parsed with Pngs to check frames, loops, delays and dispose and blend
 * operators, and decoded with ImageIO to check transparency. The first test saves twice and relies
 * on options remembered in ImageJ preferences, so the order of its two saves matters.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import apng.Writer;
import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.Prefs;
import ij.WindowManager;
import ij.process.ImageProcessor;

/**
 * Runs the ImageJ plug-in as ImageJ does; its dialog takes macro options and the save dialog is
 * answered from another thread. Needs a display.
 */
public class WriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void savesTheStackAsAnApngAndRemembersTheOptions() throws Exception {
        // A 16x12 RGB stack of three white slices; the loop paints the left half (x 0 to 7) of
        // each slice red, green or blue and leaves the right half white.
        ImagePlus stack = IJ.createImage("stack", "RGB white", 16, 12, 3);
        Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        for (int slice = 1; slice <= 3; slice++) {
            ImageProcessor processor = stack.getStack().getProcessor(slice);
            processor.setColor(colors[slice - 1]);
            processor.fillRect(0, 0, 8, 12);
        }
        // Makes the stack the image the plug-in works on without showing a window.
        WindowManager.setTempCurrentImage(stack);

        // Delay 120, two loops, the skip option and white as the transparency colour; the name has
        // no extension, so save expects anim.png.
        PngImage png = save("delay=120 number=2 skip use red=255 green=255 blue=255 revert", "anim");
        ActlChunk actl = Pngs.chunks(png, ActlChunk.class).get(0);
        assertEquals(2, actl.getNumFrames());
        assertEquals(2, actl.getNumPlays());
        List<FcTLChunk> fcTLs = Pngs.chunks(png, FcTLChunk.class);
        assertEquals(120, fcTLs.get(0).getDelayNum());
        // In APNG terms the first frame has dispose NONE and blend SOURCE, and the second has
        // dispose PREVIOUS and blend OVER.
        assertEquals(Arrays.asList(0, 0, 2, 1), Arrays.asList((int) fcTLs.get(0).getDisposeOp(),
                (int) fcTLs.get(0).getBlendOp(), (int) fcTLs.get(1).getDisposeOp(), (int) fcTLs.get(1).getBlendOp()));
        // white is the transparency colour
        File file = new File(tmp.getRoot(), "anim.png");
        // ImageIO decodes the default image: at x 12 the white half has alpha 0, while at x 0 the
        // left half stays opaque red.
        assertEquals(0, ImageIO.read(file).getRGB(12, 0) >>> 24);
        assertEquals(Color.RED.getRGB(), ImageIO.read(file).getRGB(0, 0));

        // delay and loops left out of the options come from the preferences
        png = save("", "again.png");
        assertEquals(2, Pngs.chunks(png, ActlChunk.class).get(0).getNumPlays());
        assertEquals(120, Pngs.chunks(png, FcTLChunk.class).get(0).getDelayNum());
        // the frames' temporary files are gone
        assertEquals(Arrays.asList("again.png", "anim.png"), Arrays.asList(sorted(tmp.getRoot().list())));
    }

    @Test(timeout = 60000)
    public void savesSixteenBitStacksWithTransparencyAndTimeSeries() throws Exception {
        // A 16-bit stack of three black slices; on each slice the loop sets the right half (x 8 to
        // 15) to 1000.
        ImagePlus stack = IJ.createImage("16-bit", "16-bit black", 16, 12, 3);
        for (int slice = 1; slice <= 3; slice++) {
            ImageProcessor processor = stack.getStack().getProcessor(slice);
            processor.setValue(1000);
            processor.fillRect(8, 0, 8, 12);
        }
        // With the display range 0 to 1000, the value 1000 sits at the top of the range, which the
        // test expects to come out white.
        stack.setDisplayRange(0, 1000);
        WindowManager.setTempCurrentImage(stack);
        save("delay=100 number=1 use red=0 green=0 blue=0", "sixteen");
        // black is the transparency colour, and the top of the display range shows white
        BufferedImage image = ImageIO.read(new File(tmp.getRoot(), "sixteen.png"));
        // Pixel (0,0) is black, the transparency colour, so its alpha is 0; pixel (12,0) holds
        // 1000 and must be opaque white.
        assertEquals(0, image.getRGB(0, 0) >>> 24);
        assertEquals(Color.WHITE.getRGB(), image.getRGB(12, 0));

        // one z-slice over three time points
        WindowManager.setTempCurrentImage(IJ.createImage("time", "8-bit ramp", 16, 12, 1, 1, 3));
        // The image has one channel, one slice and three time points; without skip, all three time
        // points must become frames.
        PngImage png = save("delay=100 number=1", "time");
        assertEquals(3, Pngs.chunks(png, ActlChunk.class).get(0).getNumFrames());
    }

    @Test(timeout = 60000)
    public void writesNothingWithoutAStack() throws Exception {
        // Points the plug-in's remembered directory at the temporary folder, so the final count
        // would see any file it wrote there.
        Prefs.set("Animated_PNG_Writer.currentDir", tmp.getRoot().getPath());
        setOptions("delay=120");
        // a file dialog would block until the timeout
        WindowManager.setTempCurrentImage(null);
        new Writer().run("");
        WindowManager.setTempCurrentImage(IJ.createImage("single", "8-bit black", 16, 12, 1));
        // A single image with one slice is not a stack either.
        new Writer().run("");
        // Neither run may leave a file in the folder.
        assertEquals(0, tmp.getRoot().list().length);
    }

    /** ImageJ hands macro options only to threads named as its command threads. */
    private static void setOptions(String options) {
        // Renames the calling thread itself, so the options stored for it on the next line reach
        // the plug-in running on this same thread.
        Thread.currentThread().setName("Run$_" + WriterTest.class.getSimpleName());
        Macro.setOptions(Thread.currentThread(), options);
    }

    private PngImage save(String options, String name) throws Exception {
        setOptions(options);
        // Polls every 100 ms for a showing FileDialog, sets its directory and file name, then
        // hides it; it returns after the first dialog, so each save expects exactly one.
        Thread answer = new Thread(() -> {
            try {
                while (true) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof FileDialog && window.isShowing()) {
                            FileDialog dialog = (FileDialog) window;
                            dialog.setDirectory(tmp.getRoot().getPath());
                            dialog.setFile(name);
                            // Hiding the modal dialog ends its show call with the directory and
                            // file already set, as if the user had confirmed.
                            dialog.setVisible(false);
                            return;
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // the test ended
            }
        });
        answer.start();
        new Writer().run("");
        // The join makes sure the answering thread has finished before the file is read.
        answer.join();
        // When the name has no dot, the test expects the plug-in to have added .png.
        return Pngs.read(new File(tmp.getRoot(), name.contains(".") ? name : name + ".png"));
    }

    /**
     * Sorts in place and returns the same array, since File.list gives no guaranteed order.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
