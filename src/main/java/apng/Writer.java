/*
 * An ImageJ plugin that saves the current multi-slice image as one animated PNG. The constructor
 * checks the preconditions and records the result in canRun, which run consults first. run shows
 * an options dialog, stores the choices in ImageJ Prefs, and locks the image. It then asks for an
 * output file and writes each slice to a temporary PNG, optionally turning one key colour fully
 * transparent. Each temporary file is added to an Apng builder with a delay and dispose and blend
 * ops; the builder assembles the output, the temporary files are deleted, and the lock is released
 * in the finally block.
 */
package apng;

import ch.milatec.japng.Apng;
import ch.milatec.japng.ApngFactory;
import ch.milatec.japng.BlendOp;
import ch.milatec.japng.DisposeOp;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Animated PNG writer
 *  Converts stack into animated PNG
 */
public class Writer implements PlugIn {

    /**
     * Shared prefix for every Prefs key this plugin reads or writes, so a key such as "msDelay" is
     * stored as "Animated_PNG_Writer.msDelay".
     */
    static final String APNG_WRITER_PREF_KEY = "Animated_PNG_Writer.";

    /**
     * Holds the ID of the image processed in the previous run of this instance; zero forces the
     * next run to take a snapshot.
     */
    int previousId;
    boolean canRun = true;

    /**
     * Each option field starts from its stored preference and is overwritten in run after the
     * dialog closes, so the dialog reopens with the last accepted values.
     */
    String currentDir =
            Prefs.get(APNG_WRITER_PREF_KEY + "currentDir", null);
    boolean useTransparency =
            Prefs.get(APNG_WRITER_PREF_KEY + "useTransparency", false);
    boolean revertToPrevious =
            Prefs.get(APNG_WRITER_PREF_KEY + "revertToPrevious", false);
    boolean skipFirstFrame =
            Prefs.get(APNG_WRITER_PREF_KEY + "skipFirstFrame", false);
    /**
     * Prefs.get returns a double here, so it is cast down to int; the default is one second per
     * frame.
     */
    int msDelay = (int) Prefs.get(APNG_WRITER_PREF_KEY + "msDelay", 1000);
    int numLoops = (int) Prefs.get(APNG_WRITER_PREF_KEY + "numLoops", 1);
    int transpRed = (int) Prefs.get(APNG_WRITER_PREF_KEY + "red", 255);
    int transpGreen = (int) Prefs.get(APNG_WRITER_PREF_KEY + "green", 255);
    int transpBlue = (int) Prefs.get(APNG_WRITER_PREF_KEY + "blue", 255);

    /** Creates the plugin instance and performs a quick initial check of the current image */
    public Writer() {
        // The checks below set canRun to false instead of throwing, and run returns immediately
        // when it is false.
        if (!IJ.isJava15()) {
            IJ.showMessage("A Java 5 JVM must be used to run this plugin.");
            canRun = false;
        }
        else {
            ImagePlus imp = WindowManager.getCurrentImage();
            if (imp == null) {
                IJ.noImage();
                canRun = false;
            }
            else if (imp.getStackSize() == 1) {
                IJ.showMessage("This plugin needs a stack to work with.");
                canRun = false;
            }
        }
    }

    /** Runs the plugin to save the current image stack as an
     *  animated PNG file.  User is prompted about options to
     *  use for delays, looping, transparency, etc.
     *
     *  @param arg  Command argument; not used by the plugin
     */
    public void run(String arg) {
        if (!canRun) {
            return;
        }

        ImagePlus imp = WindowManager.getCurrentImage();

        // Options
        GenericDialog gd = new GenericDialog("Animated PNG Writer");
        // The order of the add calls must match the order of the getNext calls below: numbers are
        // read as delay, loops, red, green, blue, and checkboxes as skip, transparency, revert.
        gd.addNumericField("Delay in milliseconds: ", msDelay, 0);
        gd.addNumericField("Number of loops: ", numLoops, 0);
        gd.addCheckbox("Skip first frame", skipFirstFrame);
        // Some space before the following options
        gd.addMessage("");
        // Transparency
        gd.addCheckbox("Use transparency", useTransparency);
        gd.addNumericField("Red", transpRed, 0);
        gd.addNumericField("Green", transpGreen, 0);
        gd.addNumericField("Blue", transpBlue, 0);
        gd.addCheckbox("Revert to previous", revertToPrevious);

        // Get options from the dialog
        gd.showDialog();
        if (gd.wasCanceled()) {
            return;
        }
        msDelay = (int) gd.getNextNumber();
        // A non-numeric delay aborts the run before any preference is changed.
        if (gd.invalidNumber()) {
            IJ.showMessage("Animated PNG Writer",
                    "Please enter a valid number.");
            return;
        }
        // Delays below one millisecond are raised to 1, so an entry of 0 becomes a 1 ms frame.
        if (msDelay < 1) {
            msDelay = 1;
        }
        Prefs.set(APNG_WRITER_PREF_KEY + "msDelay", msDelay);
        numLoops = (int) gd.getNextNumber();
        // Negative counts fall back to 1, while 0 is kept and matches Apng.INFINITE_LOOPING.
        if (numLoops < 0) {
            numLoops = 1;
        }
        Prefs.set(APNG_WRITER_PREF_KEY + "numLoops", numLoops);
        skipFirstFrame = gd.getNextBoolean();
        Prefs.set(APNG_WRITER_PREF_KEY + "skipFirstFrame", skipFirstFrame);
        useTransparency = gd.getNextBoolean();
        Prefs.set(APNG_WRITER_PREF_KEY + "useTransparency", useTransparency);
        transpRed = (int) gd.getNextNumber();
        // A channel outside 0..255 is not saved and switches transparency off for this run only;
        // the checkbox value stored just above is left unchanged. For example, a red of 300 keeps
        // the old red preference and writes opaque frames.
        if (transpRed >= 0 && transpRed <= 255) {
            Prefs.set(APNG_WRITER_PREF_KEY + "red", transpRed);
        }
        else {
            useTransparency = false;
        }
        transpGreen = (int) gd.getNextNumber();
        if (transpGreen >= 0 && transpGreen <= 255) {
            Prefs.set(APNG_WRITER_PREF_KEY + "green", transpGreen);
        }
        else {
            useTransparency = false;
        }
        transpBlue = (int) gd.getNextNumber();
        if (transpBlue >= 0 && transpBlue <= 255) {
            Prefs.set(APNG_WRITER_PREF_KEY + "blue", transpBlue);
        }
        else {
            useTransparency = false;
        }
        revertToPrevious = gd.getNextBoolean();
        Prefs.set(APNG_WRITER_PREF_KEY + "revertToPrevious",
                revertToPrevious);

        // previousId is cleared so the next successful run takes a fresh snapshot. The lock is taken
        // before the try, so the finally block only unlocks a lock that this run holds.
        if (!imp.lock()) {
            previousId = 0;
            return;
        }
        try {
            ImageProcessor ip = imp.getProcessor();
            if (imp.getID() != previousId) {
                ip.snapshot();
            }
            previousId = imp.getID();

            ImageStack stack = imp.getStack();
            int slices = stack.getSize();
            // A new hidden Frame acts as the owner of the AWT save dialog; without a remembered
            // directory the dialog opens in the working directory.
            Frame parent = new Frame();
            FileDialog fd =
                    new FileDialog(parent, "Save file as",
                            FileDialog.SAVE);
            if (currentDir == null) {
                fd.setDirectory(System.getProperty("user.dir"));
            }
            else {
                fd.setDirectory(currentDir);
            }
            fd.setVisible(true);
            // The dialog has closed, so its owner frame is released; the chosen name stays readable.
            parent.dispose();
            // A null file name means the dialog was cancelled, so nothing is written.
            if (fd.getFile() == null) {
                fd.dispose();
            }
            else {
                currentDir = fd.getDirectory();
                Prefs.set(APNG_WRITER_PREF_KEY + "currentDir", currentDir);
                String fileName = fd.getFile();
                // The extension is added only when the name has no dot at all: "anim" becomes
                // "anim.png", but "anim.gif" is kept as typed.
                if (fileName.indexOf(".") < 0) {
                    fileName += ".png";
                }
                File output = new File(currentDir, fileName);
                fd.dispose();
                IJ.showStatus("Saving APNG...");

                // Prefix from current time and slice numbers for unique temporary file naming
                String filePrefix = "" + System.currentTimeMillis();
                // JAPNG
                String path;
                // Frames are added in slice order and only reference the temporary files; those
                // files must still exist when assemble runs, so they are deleted only afterwards.
                Apng apng = ApngFactory.createApng();
                apng.setSkipFirstFrame(skipFirstFrame);
                apng.setPlayCount(numLoops);

                List<File> files = new ArrayList<File>();
                for (int i = 0; i < slices; i++) {
                    // i+1 since stack indices are 1-based
                    path =
                            currentDir + File.separator + filePrefix + "_" + i + ".png";
                    // The slice's processor is wrapped in its own ImagePlus so that its type and
                    // colour model can be read per slice.
                    ImagePlus imPlus =
                            new ImagePlus(filePrefix + "_" + i, stack.getProcessor(i + 1));
                    if (useTransparency) {
                        int[] pixelArr = null;
                        switch (imPlus.getType()) {
                        // Indexed and 8-bit grey slices are expanded through their lookup table
                        // into ARGB integers.
                        case ImagePlus.GRAY8:
                        case ImagePlus.COLOR_256:
                            byte[] byteArr =
                                    (byte[]) (imPlus.getProcessor().getPixels());
                            IndexColorModel cm =
                                    (IndexColorModel) (imPlus.getProcessor().getColorModel());
                            byte[] reds = new byte[256];
                            byte[] greens = new byte[256];
                            byte[] blues = new byte[256];
                            cm.getReds(reds);
                            cm.getGreens(greens);
                            cm.getBlues(blues);
                            pixelArr = new int[byteArr.length];
                            for (int idx = 0; idx < byteArr.length; idx++) {
                                // The colour model's tables hold signed bytes, so values above 127
                                // read as negative and are shifted back; for example, a stored
                                // 0xC8 reads as -56 and becomes 200.
                                int red = reds[byteArr[idx] & 0xFF];
                                if (red < 0) {
                                    red += 256;
                                }
                                int green = greens[byteArr[idx] & 0xFF];
                                if (green < 0) {
                                    green += 256;
                                }
                                int blue = blues[byteArr[idx] & 0xFF];
                                if (blue < 0) {
                                    blue += 256;
                                }
                                // The pixel is packed with an alpha of zero, so a pixel that
                                // matches the key colour stays fully transparent while keeping its
                                // RGB value.
                                pixelArr[idx] = (red << 16) | (green << 8) | blue;
                                if (useTransparency) {
                                    boolean isTransparent =
                                            (red == transpRed) && (blue == transpBlue) && (green == transpGreen);
                                    if (!isTransparent) {
                                        // Any pixel that does not match the key receives full
                                        // alpha 255.
                                        pixelArr[idx] |= 0xFF000000;
                                    }
                                }
                            }
                            break;
                        case ImagePlus.GRAY16:
                        case ImagePlus.GRAY32:
                            // Mapped through the display range to grey RGB, then keyed as an RGB
                            // slice.
                            imPlus.setProcessor(imPlus.getProcessor().convertToRGB());
                            // falls through
                        case ImagePlus.COLOR_RGB:
                            // RGB pixels already carry packed colour, so only the alpha byte is
                            // changed.
                            pixelArr =
                                    (int[]) (imPlus.getProcessor().getPixels());
                            for (int idx = 0; idx < pixelArr.length; idx++) {
                                int red = (pixelArr[idx] >> 16) & 0xFF;
                                int green = (pixelArr[idx] >> 8) & 0xFF;
                                int blue = pixelArr[idx] & 0xFF;
                                if (useTransparency) {
                                    boolean isTransparent =
                                            (red == transpRed) && (blue == transpBlue) && (green == transpGreen);
                                    if (isTransparent) {
                                        // Clearing the top byte makes a key-coloured pixel fully
                                        // transparent, for example 0xFFFFFFFF with key 255,255,255
                                        // becomes 0x00FFFFFF.
                                        pixelArr[idx] &= 0x00FFFFFF;
                                    }
                                    else {
                                        pixelArr[idx] |= 0xFF000000;
                                    }
                                }
                            }
                            break;
                        }
                        // The ARGB pixels are copied straight into the image's backing int array,
                        // which uses the same 0xAARRGGBB layout.
                        BufferedImage bi =
                                new BufferedImage(imp.getWidth(), imp.getHeight(),
                                        BufferedImage.TYPE_INT_ARGB);
                        WritableRaster wr = bi.getRaster();
                        DataBufferInt db = (DataBufferInt) wr.getDataBuffer();
                        int[] biPixels = db.getData();
                        System.arraycopy(pixelArr, 0, biPixels, 0, biPixels.length);
                        ImageIO.write(bi, "png", new File(path));
                    }
                    else {
                        // Without transparency each slice is written as ImageJ renders it.
                        ImageIO.write(imPlus.getBufferedImage(), "png",
                                new File(path));
                    }
                    File out = new File(path);
                    files.add(out);

                    // The threshold is 0, or 1 when the first frame is skipped. The first frame,
                    // or the first two frames when skipping, always gets NONE and SOURCE. For
                    // example, i = 1 with skipping gives 1 > 1, which is false.
                    boolean disposePrevious =
                            revertToPrevious && i > (skipFirstFrame ? 1 : 0);
                    boolean blendOver =
                            useTransparency && i > (skipFirstFrame ? 1 : 0);
                    apng.addFrame(out, msDelay,
                            disposePrevious ? DisposeOp.PREVIOUS : DisposeOp.NONE,
                            blendOver ? BlendOp.OVER : BlendOp.SOURCE);
                }
                // The assembled APNG goes to the file chosen by the user, not to the temporary
                // directory path.
                apng.assemble(output);

                for (File f : files) {
                    f.delete();
                }
            }
        } catch (Exception ex) {
            // Any failure while writing or assembling is shown to the user and printed; the
            // finally block still unlocks the image and clears the status line.
            IJ.showMessage("A problem occurred: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            imp.unlock();
            IJ.showStatus("");
        }
    }
}
