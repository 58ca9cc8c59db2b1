/*
 * Runs the editor window against a three-frame APNG that setUp writes and then opens on the event
 * thread. Tests reach widgets by walking the component tree with all, find buttons and menu items
 * by their text, and wait for modal windows with waitFor. That is why actions that open a dialog
 * are queued with invokeLater rather than invokeAndWait. Each test leaves no windows open and no
 * stored preferences, so bounds saved by one test cannot reach the next.
 */
package ch.milatec.japng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the editor window as JapngEditor builds it; needs a display.
 */
public class EditorFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A preferences node of its own, removed after every test.
     */
    private Preferences preferences = Preferences.userRoot().node("ch/milatec/japng/EditorFrameTest");
    private FrameListModel model = new FrameListModel();
    private EditorFrame editor;
    private File anim;

    @Before
    public void setUp() throws Exception {
        anim = new File(tmp.getRoot(), "anim.png");
        Apng apng = ApngFactory.createApng();
        apng.setPlayCount(1);
        // Frames of 40, 60 and 80 ms; the green one is 8 by 4 at offset 2, 3, and the file plays
        // once.
        apng.addFrame(Pngs.image(20, 10, BufferedImage.TYPE_INT_ARGB, Color.RED), 40);
        apng.addFrame(Pngs.image(8, 4, BufferedImage.TYPE_INT_ARGB, Color.GREEN), 60, DisposeOp.BACKGROUND, BlendOp.OVER, 2, 3);
        apng.addFrame(Pngs.image(20, 10, BufferedImage.TYPE_INT_ARGB, Color.BLUE), 80, DisposeOp.PREVIOUS, BlendOp.SOURCE);
        apng.assemble(anim);
        // Swing components are built and used on the event thread; invokeAndWait makes setUp wait
        // until the file is open.
        SwingUtilities.invokeAndWait(() -> {
            editor = new EditorFrame(model, preferences);
            editor.setVisible(true);
            editor.open(anim);
        });
    }

    @After
    public void tearDown() throws Exception {
        for (Window window : Window.getWindows()) {
            SwingUtilities.invokeAndWait(window::dispose);
        }
        preferences.removeNode();
    }

    @Test
    public void opensEveryFrameOfAnApng() throws Exception {
        assertTrue(model.isAnimated());
        assertEquals(1, model.getLoopCount());
        // the default image, then one frame per fcTL
        assertEquals(4, model.getFrameCount());
        // The writer's skip flag is not set, so the red frame is both the default image and the
        // first fcTL frame, and frame 2 is therefore the green one.
        assertEquals(Color.RED.getRGB(), model.getFrame(0).getImage().getRGB(0, 0));
        ApngFrame green = model.getFrame(2);
        assertEquals(Arrays.asList(60, 8, 4, 2, 3), Arrays.asList(green.getDisplayMillis(),
                green.getWidth(), green.getHeight(), green.getXOffset(), green.getYOffset()));
        assertEquals(DisposeOp.BACKGROUND, green.getDisposeOp());
        assertEquals(BlendOp.OVER, green.getBlendOp());
        assertEquals(Color.GREEN.getRGB(), green.getImage().getRGB(0, 0));
        assertEquals(DisposeOp.PREVIOUS, model.getFrame(3).getDisposeOp());
        // A name is the file's base name, an underscore and the frame index.
        assertEquals("anim_3.png", model.getFrame(3).getName());
    }

    @Test
    public void animatesThePreviewAndStopsAgain() throws Exception {
        ApngPanel preview = all(editor, ApngPanel.class).get(0);
        AbstractButton animate = button("Animate");
        SwingUtilities.invokeAndWait(animate::doClick);
        // one loop of 40 + 60 + 80 ms, after which the last frame stays shown
        Thread.sleep(1000);
        assertEquals(Color.BLUE.getRGB(), previewCentre(preview));
        SwingUtilities.invokeAndWait(animate::doClick);
        // Once stopped, the preview shows the red frame again.
        assertEquals(Color.RED.getRGB(), previewCentre(preview));
    }

    private int previewCentre(ApngPanel preview) throws Exception {
        // Paints the panel into an image of its own size on the event thread and samples the
        // centre pixel.
        BufferedImage shot = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> preview.paint(shot.getGraphics()));
        return shot.getRGB(preview.getWidth() / 2, preview.getHeight() / 2);
    }

    @Test
    public void savesEditedFramesThatOpenAgainWithTheEdits() throws Exception {
        File saved = new File(tmp.getRoot(), "saved.png");
        SwingUtilities.invokeAndWait(() -> {
            // Only frames 2 and 3 are selected, so frame 1's 40 ms shows that unselected frames
            // keep their values.
            all(editor, JList.class).get(0).setSelectedIndices(new int[] { 2, 3 });
            all(editor, JTextField.class).get(0).setText("500");
            for (JComboBox<?> combo : all(editor, JComboBox.class)) {
                // Each combo is told apart by its second item: a blend combo gets OVER, and a
                // dispose combo gets NONE.
                combo.setSelectedItem(combo.getItemAt(1) instanceof BlendOp ? BlendOp.OVER : DisposeOp.NONE);
            }
            button("Apply to selected").doClick();
            editor.saveAs(saved);
            // Reopening the saved file still gives four frames, because saveAs marks frame 0 as
            // the default image of an animated file.
            editor.open(saved);
        });
        assertEquals(4, model.getFrameCount());
        assertEquals(40, model.getFrame(1).getDisplayMillis());
        for (ApngFrame frame : model.getFrames().subList(2, 4)) {
            assertEquals(500, frame.getDisplayMillis());
            assertEquals(DisposeOp.NONE, frame.getDisposeOp());
            assertEquals(BlendOp.OVER, frame.getBlendOp());
        }
        // The offset was not edited and survives the round trip.
        assertEquals(2, model.getFrame(2).getXOffset());
    }

    @Test
    public void exportsTheSelectedFrames() throws Exception {
        File dir = tmp.newFolder("frames");
        SwingUtilities.invokeAndWait(() -> all(editor, JList.class).get(0).setSelectedIndices(new int[] { 1, 3 }));
        // The export chooser is modal, so the click is queued with invokeLater and the test thread
        // looks for the dialog instead of blocking.
        SwingUtilities.invokeLater(button("Export selected frames...")::doClick);
        JFileChooser chooser = waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(dir);
            chooser.approveSelection();
        });
        // An empty task on the event thread returns only after the tasks queued before it have
        // run.
        SwingUtilities.invokeAndWait(() -> { });
        // dir.list gives no fixed order, hence the sort; frames 0 and 2 must not be exported.
        assertEquals(Arrays.asList("anim_1.png", "anim_3.png"), sorted(dir.list()));
        assertEquals(Color.BLUE.getRGB(), ImageIO.read(new File(dir, "anim_3.png")).getRGB(0, 0));
    }

    @Test
    public void showsTheAboutBox() throws Exception {
        SwingUtilities.invokeLater(button("About...")::doClick);
        AboutDialog about = waitFor(AboutDialog.class);
        // Hiding the dialog ends its modal setVisible call, after which the About action disposes
        // it.
        SwingUtilities.invokeAndWait(() -> about.setVisible(false));
    }

    @Test
    public void showsAnErrorForAFileThatIsNoImageAndGoesOn() throws Exception {
        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        // Queued because the error dialog is modal; the failed load must leave the four frames and
        // the window as they were.
        SwingUtilities.invokeLater(() -> editor.open(text));
        ErrorDialog error = waitFor(ErrorDialog.class);
        // The ErrorDialog found is a component inside a window, so its window ancestor is the one
        // hidden.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(error).setVisible(false));
        assertEquals(4, model.getFrameCount());
        assertTrue(editor.isShowing());
    }

    @Test
    public void remembersTheWindowBounds() throws Exception {
        Rectangle bounds = new Rectangle(30, 40, 700, 500);
        SwingUtilities.invokeAndWait(() -> editor.setBounds(bounds));
        // Gives the window's move and resize events time to reach the bounds tracker before the
        // close.
        Thread.sleep(500);
        // Runs the same closing listener a user's close would, which stores the bounds in the
        // preferences.
        SwingUtilities.invokeAndWait(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
        EditorFrame[] again = new EditorFrame[1];
        SwingUtilities.invokeAndWait(() -> again[0] = new EditorFrame(new FrameListModel(), preferences));
        assertEquals(bounds, again[0].getBounds());
        // Built narrower than list, preview and edit panel want, then widened: the list has its cell width again.
        SwingUtilities.invokeAndWait(() -> again[0].setVisible(true));
        SwingUtilities.invokeAndWait(() -> {
            again[0].setSize(1200, 500);
            again[0].validate();
        });
        JList<?> list = all(again[0], JList.class).get(0);
        try {
            // The list's parent is the scroll pane's viewport, which must be at least the fixed
            // cell width of 470.
            assertTrue(list.getParent().getWidth() >= list.getFixedCellWidth());
        } finally {
            SwingUtilities.invokeAndWait(again[0]::dispose);
        }
    }

    private AbstractButton button(String text) {
        List<Component> components = new ArrayList<>(all(editor, Component.class));
        // Menu items are not children of the frame's component tree, so each menu's items are
        // added separately.
        for (JMenu menu : all(editor.getJMenuBar(), JMenu.class)) {
            components.addAll(Arrays.asList(menu.getMenuComponents()));
        }
        for (Component component : components) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Searches depth first and includes the starting component itself.
     */
    private static <T> List<T> all(Component component, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** Waits for a window that is or holds a component of the given type. */
    private static <T> T waitFor(Class<T> type) throws Exception {
        // Polls up to 100 times, 100 ms apart, for about ten seconds, and returns only components
        // of windows that are showing.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                List<T> found = all(window, type);
                if (window.isShowing() && !found.isEmpty()) {
                    return found.get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
