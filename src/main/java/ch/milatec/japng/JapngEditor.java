/*
 * Starts the editor. It installs the uncaught exception reporter first, so later setup failures
 * are also shown. It then switches Swing to the system look and feel before any component exists,
 * and opens the editor window with an empty frame list and a per-user preferences node.
 */
package ch.milatec.japng;

import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

public class JapngEditor {
	public static void main(String[] args) throws Exception {
		final Logger logger = Logger.getLogger(JapngEditor.class.getName());
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(logger));
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		final Preferences pref = Preferences.userRoot().node("ch/sample_dev/JapngEditor");
		
		FrameListModel listModel = new FrameListModel();
		EditorFrame frame = new EditorFrame(listModel, pref);
		frame.setVisible(true);
	}
}
