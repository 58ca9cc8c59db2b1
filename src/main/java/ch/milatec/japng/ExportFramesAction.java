/*
 * Swing action that saves the frames selected in the editor as PNG files in a directory the user
 * picks. actionPerformed asks for the directory, starting from the one stored in preferences, and
 * offers to create it if it is missing. It then saves the path and calls exportFrames() under a
 * wait cursor. Any failure is logged and shown in an error dialog.
 */
package ch.milatec.japng;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportFramesAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(ExportFramesAction.class.getName());
    private EditorFrame parent;
    private Preferences preferences;

    public ExportFramesAction(final EditorFrame parent,
                              final FrameListModel model,
                              final Preferences preferences) {

        super();

        this.parent = parent;
        this.preferences = preferences;

        putValue(Action.ACTION_COMMAND_KEY, "ExportSelectedFrames");
        putValue(Action.NAME, "Export selected frames...");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The last export directory is stored under this key; with no entry the chooser opens its
        // default directory.
        final String path = preferences.get("frames.export.dir", null);
        if (path != null) {
            chooser.setCurrentDirectory(new File(path));
        }

        // Cancelling or closing the chooser ends the action with nothing written.
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        final File dir = chooser.getSelectedFile();
        if (!dir.exists()) {
            if (JOptionPane.showConfirmDialog(parent,
                    "Create directory?\n" + dir.getAbsolutePath(),
                    null,
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            try {
                // mkdirs() reports failure by returning false, so it is turned into an exception
                // and reported like other errors.
                if (!dir.mkdirs()) {
                    throw new Exception("Could not create directory: " + dir.getAbsolutePath());
                }
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "", ex);
                ErrorDialog.showException(parent, ex);
                return;
            }
        }

        // Stored before the export runs, so the directory is remembered even if writing fails.
        preferences.put("frames.export.dir", dir.getAbsolutePath());

        try {
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            exportFrames(dir);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "", ex);
            ErrorDialog.showException(parent, ex);
        } finally {
            // Runs on success and on failure, so the wait cursor never stays.
            parent.setCursor(null);
        }
    }

    private void exportFrames(final File dir)
            throws Exception {

        // With an empty selection both loops do nothing and no file is written.
        final List<ApngFrame> frames = parent.getSelectedFrames();

        // ask once if any of the target files already exists
        for (final ApngFrame frame : frames) {
            final File file = new File(dir, frame.getName());
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(parent,
                        "Overwrite existing files?",
                        null,
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }

                // One yes covers every file, so the question is asked at most once.
                break;
            }
        }

        for (final ApngFrame frame : frames) {
            final File file = new File(dir, frame.getName());
            // Written in PNG format under the frame's name, whatever extension that name has.
            ImageIO.write(frame.getImage(), "png", file);
        }
    }
}
