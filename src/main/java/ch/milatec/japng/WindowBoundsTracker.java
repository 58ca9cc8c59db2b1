package ch.milatec.japng;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * Remembers the window's normal bounds so they can be restored while it is maximized.
 */
final class WindowBoundsTracker extends ComponentAdapter {

    private JFrame window;
    private Rectangle currentBounds;
    private Rectangle previousBounds;

    public WindowBoundsTracker(final JFrame window) {

        super();

        this.window = window;

        currentBounds = window.getBounds();
        previousBounds = window.getBounds();
    }

    @Override
    public final void componentMoved(ComponentEvent e) {

        saveBounds();
    }

    @Override
    public final void componentResized(ComponentEvent e) {

        saveBounds();
    }

    private void saveBounds() {

        final int state = window.getExtendedState();
        // Only normal-state bounds are recorded, so maximized bounds never replace them.
        if (state == JFrame.NORMAL) {
            previousBounds = currentBounds;
            currentBounds = window.getBounds();
        }
    }

    public final Rectangle getRestoreBounds() {

        final int state = window.getExtendedState();
        // Only a fully maximized window matches. If the resize to the maximized bounds was saved
        // while the state still read normal, the bounds from one save before the latest are
        // returned.
        if (state == JFrame.MAXIMIZED_BOTH
                && currentBounds.equals(window.getBounds())) {
            return previousBounds;
        }

        return currentBounds;
    }
}
