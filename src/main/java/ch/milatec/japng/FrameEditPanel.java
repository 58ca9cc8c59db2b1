/*
 * Edits playback properties of animation frames: display time, dispose and blend operations, and
 * x/y offsets, applied either to the selected frames or to every frame in the model. Fields and
 * combos start blank and are cleared again whenever the list selection settles, and a blank field
 * or the blank first combo entry means that property is left unchanged. On apply, typed values are
 * parsed, clamped and written back into the fields, set on each frame, each frame fires its
 * change, and the model is notified once. The value controls and Apply to all are enabled whenever
 * the model has frames; Apply to selected also needs a non-empty selection.
 */
package ch.milatec.japng;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FrameEditPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(FrameEditPanel.class.getName());

	
	private EditorFrame editor;
	private FrameListModel model;
	private ListSelectionModel selectionModel;
	
	private JButton applyAllButton;
	private JButton applySelectedButton;
	private JComboBox blendCombo;
	private JTextField displayTimeField;
	private JComboBox disposeCombo;
	private JLabel offsetsLabel;
	private JLabel blendLabel;
	private JLabel disposeLabel;
	private JLabel displayTimeLabel;
	private JLabel msLabel;
	private JPanel buttonPanel;
	private JPanel optionsPanel;
	private JLabel slashLabel;
	private JTextField offsetXField;
	private JTextField offsetYField;
	
	
	/**
	 * The selection model must be the one behind the editor's frame list, since refreshControls
	 * reads the selection through the editor while being triggered by this model's events.
	 */
	public FrameEditPanel(EditorFrame editor, FrameListModel model, ListSelectionModel selectionModel) {
		this.editor = editor;
		this.model = model;
		this.selectionModel = selectionModel;
		
		optionsPanel = new JPanel();
		displayTimeLabel = new JLabel();
		disposeLabel = new JLabel();
		blendLabel = new JLabel();
		offsetsLabel = new JLabel();
		displayTimeField = new JTextField();
		msLabel = new JLabel();
		offsetXField = new JTextField();
		slashLabel = new JLabel();
		offsetYField = new JTextField();
		disposeCombo = new JComboBox();
		blendCombo = new JComboBox();
		buttonPanel = new JPanel();
		applySelectedButton = new JButton();
		applyAllButton = new JButton();
		
		displayTimeLabel.setText("Display time");
		displayTimeLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		disposeLabel.setText("Dispose operation");
		disposeLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		blendLabel.setText("Blend operation");
		blendLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		offsetsLabel.setText("Offsets (x/y)");
		displayTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
		msLabel.setText("ms");
		offsetXField.setHorizontalAlignment(SwingConstants.RIGHT);
		slashLabel.setText("/");
		offsetYField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		GroupLayout gl_optionsPanel = new GroupLayout(optionsPanel);
		optionsPanel.setLayout(gl_optionsPanel);
		gl_optionsPanel.setHorizontalGroup(
			gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_optionsPanel.createSequentialGroup()
					.addGroup(gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addComponent(displayTimeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(disposeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(blendLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(offsetsLabel))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addGroup(gl_optionsPanel.createSequentialGroup()
							.addComponent(displayTimeField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(msLabel))
						.addGroup(gl_optionsPanel.createSequentialGroup()
							.addComponent(offsetXField, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(slashLabel)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(offsetYField, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
						.addComponent(blendCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(disposeCombo, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		gl_optionsPanel.setVerticalGroup(
			gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_optionsPanel.createSequentialGroup()
					.addGroup(gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(displayTimeLabel)
						.addComponent(displayTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(msLabel))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(disposeLabel)
						.addComponent(disposeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(blendLabel)
						.addComponent(blendCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(gl_optionsPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(offsetsLabel)
						.addComponent(slashLabel)
						.addComponent(offsetYField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(offsetXField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		);
		
		
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// One row of equal-width cells with 5-pixel gaps, so the two apply buttons share the width
		// evenly.
		buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));
		applySelectedButton.setText("Apply to selected");
		applySelectedButton.setOpaque(false);
		applySelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applySelected();
			}
		});
		
		buttonPanel.add(applySelectedButton);
		applyAllButton.setText("Apply to all");
		applyAllButton.setOpaque(false);
		applyAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyToAll();
			}
		});
		
		buttonPanel.add(applyAllButton);

		GroupLayout gl_this = new GroupLayout(this);
		this.setLayout(gl_this);
		
		gl_this.setHorizontalGroup(
			gl_this.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, gl_this.createSequentialGroup()
					.addGap(10, 10, 10)
					.addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap())
				.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
		);
		
		gl_this.setVerticalGroup(
			gl_this.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_this.createSequentialGroup()
					.addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		
		// The empty string at index 0 is the neutral choice; applyOptions only applies a combo
		// whose selected index is above 0, and only then casts the item to the enum.
		disposeCombo.setModel(new DefaultComboBoxModel(new Object[]{"", DisposeOp.NONE, DisposeOp.BACKGROUND, DisposeOp.PREVIOUS}));
		blendCombo.setModel(new DefaultComboBoxModel(new Object[]{"", BlendOp.SOURCE, BlendOp.OVER}));
		
		
		// attach listeners; the buttons got theirs above
		
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Skips intermediate events while the user is still dragging a selection,
				// refreshing once it settles.
				if ((evt == null) || !evt.getValueIsAdjusting()) {
					refreshControls();
				}
			}
		});
		
		// apply properties
		refreshControls();
	}
	
	
	/**
	 * The wait cursor is set before the work and cleared in finally, so it is reset even when
	 * applying throws; any failure is logged and shown in an error dialog instead of propagating
	 * to the Swing event thread.
	 */
	private void applySelected() {
		try {
			editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			applyOptions(editor.getSelectedFrames());
			// Notifies the model after all frames are changed, so listeners see one update for the
			// whole batch.
			model.notifyChanged();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "", ex);
			ErrorDialog.showException(editor, ex);
		} finally {
			editor.setCursor(null);
		}
	}
	
	
	/**
	 * Same flow as applySelected, but over every frame in the model regardless of selection.
	 */
	private void applyToAll() {
		try {
			editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			applyOptions(model.getFrames());
			model.notifyChanged();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "", ex);
			ErrorDialog.showException(editor, ex);
		} finally {
			editor.setCursor(null);
		}
	}
	
	
	/**
	 * Resets every value control to blank rather than showing the selected frames' current values,
	 * so an apply only touches properties the user fills in afterwards.
	 */
	private void refreshControls() {
		List<ApngFrame> frames = editor.getSelectedFrames();
		// With no frames, every value control and both buttons are disabled.
		boolean frameControlsEnabled = model.getFrameCount() > 0;
		boolean selectionControlsEnabled = frames.size() > 0;
		
		// update values
		displayTimeField.setText("");
		disposeCombo.setSelectedItem("");
		blendCombo.setSelectedItem("");
		offsetXField.setText("");
		offsetYField.setText("");
		
		// update states
		displayTimeField.setEnabled(frameControlsEnabled);
		disposeCombo.setEnabled(frameControlsEnabled);
		blendCombo.setEnabled(frameControlsEnabled);
		offsetXField.setEnabled(frameControlsEnabled);
		offsetYField.setEnabled(frameControlsEnabled);
		applySelectedButton.setEnabled(selectionControlsEnabled);
		applyAllButton.setEnabled(frameControlsEnabled);
	}
	
	
	/**
	 * Each text field yields -1 when blank or unparsable, which means leave that property alone; a
	 * parsed value is clamped and written back so the field shows what was actually applied.
	 */
	private void applyOptions(List<ApngFrame> frames) {
		// retrieve settings
		int displayTime = -1;
		String displayText = displayTimeField.getText().trim();
		if (!"".equals(displayText)) {
			try {
				// Clamps to 0..32767; for example "40000" becomes 32767 and "-20" becomes 0.
				displayTime = Math.min(Short.MAX_VALUE, Math.max(0, Integer.parseInt(displayText)));
				displayTimeField.setText(String.valueOf(displayTime));
			} catch (NumberFormatException ex) {
				// Unparsable text such as "abc" clears the field and leaves display time
				// unchanged.
				displayTime = -1;
				displayTimeField.setText("");
			}
		}
		
		int xOffset = -1;
		String xOffsetText = offsetXField.getText().trim();
		if (!"".equals(xOffsetText)) {
			try {
				// Negative offsets become 0 here; the upper bound depends on each frame and is
				// applied in the loop.
				xOffset = Math.max(0, Integer.parseInt(xOffsetText));
				offsetXField.setText(String.valueOf(xOffset));
			} catch (NumberFormatException ex) {
				xOffset = -1;
				offsetXField.setText("");
			}
		}
		
		int yOffset = -1;
		String yOffsetText = offsetYField.getText().trim();
		if (!"".equals(yOffsetText)) {
			try {
				yOffset = Math.max(0, Integer.parseInt(yOffsetText));
				offsetYField.setText(String.valueOf(yOffset));
			} catch (NumberFormatException ex) {
				yOffset = -1;
				offsetYField.setText("");
			}
		}
		
		// apply settings
		for (ApngFrame frame : frames) {
			// The -1 sentinel cannot clash with a real value, since parsed values are clamped to
			// at least 0.
			if (displayTime != -1) {
				frame.setDisplayMillis(displayTime);
			}
			if (disposeCombo.getSelectedIndex() > 0) {
				frame.setDisposeOp((DisposeOp) disposeCombo.getSelectedItem());
			}
			if (blendCombo.getSelectedIndex() > 0) {
				frame.setBlendOp((BlendOp) blendCombo.getSelectedItem());
			}
			if (xOffset != -1) {
				// Caps the offset so the frame fits inside the canvas; with canvas width 100 and
				// frame width 30, a typed 90 becomes 70. A frame wider than the canvas gives a
				// negative cap, which then wins over the non-negative input.
				frame.setXOffset(Math.min(model.getWidth() - frame.getWidth(), xOffset));
			}
			if (yOffset != -1) {
				frame.setYOffset(Math.min(model.getHeight() - frame.getHeight(), yOffset));
			}
			// Fires a change per frame so per-frame listeners, such as list thumbnails, update.
			frame.fireChange();
		}
	}
	
	
}
