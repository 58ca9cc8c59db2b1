/*
 * Checks that WindowBoundsTracker reports the bounds a window had before it was maximized,
 * whichever arrives first, the state change or the resize. The anonymous JFrame returns the test's
 * state field from getExtendedState, so the test can switch between normal and maximized without a
 * window manager.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import javax.swing.JFrame;

import org.junit.Test;

public class WindowBoundsTrackerTest {

    private int state = JFrame.NORMAL;

    private final JFrame window = new JFrame() {
        @Override
        public int getExtendedState() {
            return state;
        }
    };

    @Test
    public void givesTheNormalBoundsOfAMaximizedWindow() {
        Rectangle normal = new Rectangle(10, 20, 300, 200);
        Rectangle maximized = new Rectangle(0, 0, 1280, 900);
        window.setBounds(new Rectangle(0, 0, 100, 100));
        // The tracker is created while the window is 100x100, then fed resize events by direct
        // calls with a null event.
        WindowBoundsTracker tracker = new WindowBoundsTracker(window);
        window.setBounds(normal);
        tracker.componentResized(null);

        // the state changes before the resize arrives
        state = JFrame.MAXIMIZED_BOTH;
        window.setBounds(maximized);
        tracker.componentResized(null);
        assertEquals(normal, tracker.getRestoreBounds());

        // the resize arrives while the state still reads normal
        state = JFrame.NORMAL;
        tracker.componentResized(null);
        state = JFrame.MAXIMIZED_BOTH;
        // Even though the state read normal during that last resize, the restore bounds must stay
        // the 300x200 rectangle and not become the 1280x900 one.
        assertEquals(normal, tracker.getRestoreBounds());
    }
}
