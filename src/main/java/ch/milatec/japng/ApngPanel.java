/*
 * Shows an APNG frame model in a Swing component, either as the first frame alone or as an
 * animation played by a background thread. restart() stops any running thread, centres the image
 * and then picks the still image or calls buildFrames(). buildFrames() composes every frame onto a
 * shared canvas, following its blend and dispose ops, and keeps one full-size image and one delay
 * per frame. AnimationThread then steps frameIndex and calls repaint(), and paint() draws the
 * image at that index. Both threads use frameIndex, frameCount, frameImages and the offsets.
 */
package ch.milatec.japng;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class ApngPanel extends JComponent {

    private static final Logger LOG = Logger.getLogger(ApngPanel.class.getName());
    private EditorFrame editor;
    private FrameListModel model;
    /**
     * Chooses what restart() builds: false shows only frame 0 of the model, true prepares and
     * plays the composed frames.
     */
    private boolean animate;
    /**
     * Frame 0's image, drawn when no animation thread exists; null when the model has no frames.
     */
    private BufferedImage staticImage;
    /**
     * Top-left corner of the drawn image inside the panel, set by centerImage().
     */
    private int offsetX;
    private int offsetY;
    /**
     * Copied from the model in buildFrames(); 0 makes AnimationThread loop without end.
     */
    private int loopCount;
    private int frameCount;
    /**
     * Written by AnimationThread and read by paint(); once the last loop ends it equals
     * frameCount.
     */
    private int frameIndex;
    /**
     * Full-size, fully composed images, one per played frame, so paint() draws one whole image and
     * never blends.
     */
    private BufferedImage[] frameImages;
    private long[] frameDelays;
    /**
     * Stays non-null after its loops end, so paint() keeps showing the last frame until restart()
     * replaces it.
     */
    private AnimationThread animationThread;

    public ApngPanel(final EditorFrame editor, final FrameListModel model) {

        super();

        this.editor = editor;
        this.model = model;

        // The component does not fill all its pixels, so the parent shows through transparent
        // parts of the frames.
        setOpaque(false);

        addComponentListener(new ComponentAdapter() {

            @Override
            public final void componentResized(final ComponentEvent e) {

                centerImage();
                repaint();
            }
        });

        // Registers the panel with the model through its change hook.
        model.setOnChange(this);
    }

    @Override
    public void paint(final Graphics g) {

        // A thread that exists, even one that has finished, decides the branch, so the animation
        // is preferred over the still image.
        if (animationThread != null) {
            // After the last loop the index has run past the last frame, which then stays shown.
            g.drawImage(frameImages[Math.min(frameIndex, frameCount - 1)], offsetX, offsetY, null);
        } else if (staticImage != null) {
            g.drawImage(staticImage, offsetX, offsetY, null);
        }
    }

    public final void setAnimate(boolean animate) {

        this.animate = animate;

        restart();
    }

    /**
     * Stop first, then rebuild, so the old thread can no longer touch frameIndex or frameImages
     * while new frames are built.
     */
    public final void restart() {

        try {

            if (animationThread != null) {
                // join() waits until run() has left its loop; interrupt() ends the sleep with
                // InterruptedException, which run() takes as the stop signal.
                animationThread.interrupt();
                animationThread.join();
                animationThread = null;
                frameImages = null;
            }

        } catch (InterruptedException e) {

            // An interrupt of the calling thread while it waits is passed on unchecked.
            throw new RuntimeException(e);
        }

        // Recentred here as well, since the model's size may have changed since the last resize
        // event.
        centerImage();

        if (model.getFrameCount() <= 0) {
            staticImage = null;
        } else if (!animate) {
            staticImage = model.getFrame(0).getImage();
        } else {
            buildFrames();
        }

        repaint();
    }

    /**
     * Centres the frame and never lets an offset go negative. A 500 px wide panel with a 200 px
     * frame gives (500 - 200) / 2 = 150; a 100 px panel gives max(0, -50) = 0, so the image is
     * pinned to the left edge and cut off on the right.
     */
    private void centerImage() {

        final int frameWidth = model.getWidth();
        final int frameHeight = model.getHeight();

        final int width = getWidth();
        final int height = getHeight();

        offsetX = Math.max(0, ((width - frameWidth) / 2));
        offsetY = Math.max(0, ((height - frameHeight) / 2));
    }

    private void buildFrames() {

        final int totalFrames = model.getFrameCount();
        loopCount = model.getLoopCount();

        // the first frame is only the default image and not part of the animation
        frameCount = model.isAnimated() ? totalFrames - 1 : totalFrames;

        frameImages = new BufferedImage[frameCount];
        frameDelays = new long[frameCount];

        final int frameWidth = model.getWidth();
        final int frameHeight = model.getHeight();
        // The canvas holds what stays on screen between frames; each frame is built on a copy of
        // it.
        final BufferedImage canvas = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_ARGB);

        final Graphics2D canvasGraphics = canvas.createGraphics();
        // The Clear rule makes the filled pixels fully transparent, so the colour has no effect.
        canvasGraphics.setComposite(AlphaComposite.Clear);
        canvasGraphics.setColor(Color.BLACK);
        canvasGraphics.fillRect(0, 0, frameWidth, frameHeight);

        for (int i = 0; i < frameCount; i++) {

            // Frame model index 1 becomes played frame 0 when the first frame is only the default
            // image.
            final int index = model.isAnimated() ? i + 1 : i;
            final ApngFrame frame = model.getFrame(index);

            final BufferedImage frameImage = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_ARGB);

            final Graphics2D frameImageGraphics = frameImage.createGraphics();
            // Starts the frame from the canvas left by the earlier frames.
            frameImageGraphics.drawImage(canvas, 0, 0, null);

            // SOURCE replaces the covered canvas pixels with the frame's pixels, transparency
            // included; OVER blends the frame over the canvas by alpha. Any other op keeps the
            // graphics' default composite.
            switch (frame.getBlendOp()) {
                case SOURCE:
                    frameImageGraphics.setComposite(AlphaComposite.Src);
                    break;
                case OVER:
                    frameImageGraphics.setComposite(AlphaComposite.SrcOver);
                    break;
                default:
                    break;
            }

            frameImageGraphics.drawImage(frame.getImage(), frame.getXOffset(), frame.getYOffset(), null);

            frameImageGraphics.dispose();

            // NONE keeps the composed frame as the next frame's base, and BACKGROUND clears just
            // this frame's rectangle to transparent. Any other op leaves the canvas as it was
            // before this frame, so the next frame starts from the earlier state.
            switch (frame.getDisposeOp()) {
                case NONE:
                    canvasGraphics.setComposite(AlphaComposite.Src);
                    canvasGraphics.drawImage(frameImage, 0, 0, null);
                    break;
                case BACKGROUND:
                    canvasGraphics.setComposite(AlphaComposite.Clear);
                    canvasGraphics.setColor(Color.BLACK);
                    canvasGraphics.fillRect(frame.getXOffset(), frame.getYOffset(), frame.getWidth(), frame.getHeight());
                    break;
                default:
                    break;
            }

            frameImages[i] = frameImage;

            frameDelays[i] = frame.getDisplayMillis();
        }

        canvasGraphics.dispose();

        // Reset before start() so paint() never indexes past an array built for fewer frames.
        frameIndex = 0;
        animationThread = new AnimationThread();
        animationThread.start();
    }

    /**
     * Plays the frames: in each loop it shows every frame in order and sleeps for that frame's
     * delay.
     */
    private final class AnimationThread extends Thread {

        @Override
        public final void run() {

            try {
                // a loop count of 0 means endless
                for (int l = 0; loopCount == 0 || l < loopCount; l++) {

                    frameIndex = 0;
                    while (frameIndex < frameCount) {
                        repaint();

                        // A delay under 5 ms is raised to 5 ms, so a 0 ms frame is still held for
                        // 5 ms and the loop never runs without pausing.
                        Thread.sleep(Math.max(5, frameDelays[frameIndex]));
                        frameIndex++;
                    }
                }
            } catch (InterruptedException e) {
                // stopped by restart()
            } catch (Exception e) {
                // Any other failure is logged and shown in a dialog over the editor, and the
                // thread ends.
                LOG.log(Level.WARNING, "", e);
                ErrorDialog.showException(editor, e);
            }
        }
    }
}
