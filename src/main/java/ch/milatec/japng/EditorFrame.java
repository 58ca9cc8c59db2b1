package ch.milatec.japng;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

/**
 * The editor window: the frame list on the left, the preview in the middle and the edit panel on
 * the right. Its normal bounds are kept in the preferences between runs.
 */
public class EditorFrame extends JFrame {

	private static final Logger logger = Logger.getLogger(EditorFrame.class.getName());
	
	private FrameListModel model;
	private JList frameList;
	private FrameCellRenderer renderer;
	private ApngPanel preview;
	private JFileChooser fileChooser = new JFileChooser();
	
	
	public EditorFrame(FrameListModel model, final Preferences preferences) {
		this.model = model;
		
		setTitle("JapngEditor");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		frameList = new JList(model);
		renderer = new FrameCellRenderer(this, model, frameList);
		// The renderer places its labels at fixed bounds, so it has no preferred size of its own.
		frameList.setFixedCellWidth(470);
		frameList.setFixedCellHeight(50);
		frameList.setCellRenderer(renderer);
		preview = new ApngPanel(this, model);
		FrameEditPanel editPanel = new FrameEditPanel(this, model, frameList.getSelectionModel());
		final JToggleButton animateButton = new JToggleButton("Animate");
		animateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				preview.setAnimate(animateButton.isSelected());
			}
		});
		
		JPanel sidePanel = new JPanel(new BorderLayout());
		sidePanel.add(editPanel, BorderLayout.NORTH);
		sidePanel.add(animateButton, BorderLayout.SOUTH);
		JScrollPane listScrollPane = new JScrollPane(frameList);
		// The list keeps its cell width in a narrow window, so the preview gives way and grows again.
		listScrollPane.setMinimumSize(listScrollPane.getPreferredSize());
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane, preview), BorderLayout.CENTER);
		getContentPane().add(sidePanel, BorderLayout.EAST);
		
		JMenuItem openItem = new JMenuItem("Open...");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (fileChooser.showOpenDialog(EditorFrame.this) == JFileChooser.APPROVE_OPTION) {
					open(fileChooser.getSelectedFile());
				}
			}
		});
		JMenuItem saveItem = new JMenuItem("Save as...");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (fileChooser.showSaveDialog(EditorFrame.this) == JFileChooser.APPROVE_OPTION) {
					saveAs(fileChooser.getSelectedFile());
				}
			}
		});
		JMenuItem aboutItem = new JMenuItem("About...");
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				AboutDialog about = new AboutDialog(EditorFrame.this);
				about.setVisible(true);
				// Its Close button only hides it.
				about.dispose();
			}
		});
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(new ExportFramesAction(this, model, preferences));
		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(aboutItem);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);
		
		setBounds(preferences.getInt("window.x", 100), preferences.getInt("window.y", 100),
				preferences.getInt("window.width", 1100), preferences.getInt("window.height", 650));
		final WindowBoundsTracker boundsTracker = new WindowBoundsTracker(this);
		addComponentListener(boundsTracker);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// A running animation thread would keep the program alive.
				preview.setAnimate(false);
				Rectangle bounds = boundsTracker.getRestoreBounds();
				preferences.putInt("window.x", bounds.x);
				preferences.putInt("window.y", bounds.y);
				preferences.putInt("window.width", bounds.width);
				preferences.putInt("window.height", bounds.height);
			}
		});
	}
	
	
	/**
	 * Shows the frames of a PNG or APNG file; a failure is shown and the old frames stay.
	 */
	final void open(File file) {
		try {
			model.load(file);
			renderer.refreshCells();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "", ex);
			ErrorDialog.showException(this, ex);
		}
	}
	
	
	/**
	 * Writes the frames as edited. In an animated file frame 0 is only the default image.
	 */
	final void saveAs(File file) {
		try {
			ApngWriter writer = new ApngWriter();
			writer.setPlayCount(model.getLoopCount());
			writer.setSkipFirstFrame(model.isAnimated());
			for (ApngFrame frame : model.getFrames()) {
				writer.addFrame(frame);
			}
			writer.writeTo(file);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "", ex);
			ErrorDialog.showException(this, ex);
		}
	}
	
	
	public final List<ApngFrame> getSelectedFrames() {
		List<ApngFrame> selected = new ArrayList<ApngFrame>();
		for (int index : frameList.getSelectedIndices()) {
			selected.add(model.getFrame(index));
		}
		return selected;
	}
}
