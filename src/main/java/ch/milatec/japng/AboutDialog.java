package ch.milatec.japng;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

final class AboutDialog extends JDialog {

	private JButton closeButton;
	private JLabel titleLabel;
	private JLabel copyrightLabel;
	private JLabel urlLabel;
	private JLabel emailLabel;
	private JLabel rightsLabel;
	private JPanel buttonPanel;
	private JLabel revisionLabel;

	
	/**
	 * Passing true to the superclass makes the dialog modal, so showing it blocks input to the
	 * parent until it is hidden or disposed.
	 */
	public AboutDialog(JFrame parent) {
		super(parent, true);

		buttonPanel = new JPanel();
		closeButton = new JButton();
		titleLabel = new JLabel();
		copyrightLabel = new JLabel();
		urlLabel = new JLabel();
		emailLabel = new JLabel();
		rightsLabel = new JLabel();
		revisionLabel = new JLabel();

		// Closing through the window's close box disposes the dialog, unlike the Close button
		// below.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("About JapngEditor");
		setModal(true);
		setResizable(false);
		buttonPanel.setLayout(new GridBagLayout());

		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only hides the dialog, so the same instance can be shown again.
				setVisible(false);
			}
		});

		buttonPanel.add(closeButton, new GridBagConstraints());

		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("JapngEditor");

		copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		copyrightLabel.setText("Copyright \u00A9 2008  Alex Example");

		urlLabel.setHorizontalAlignment(SwingConstants.CENTER);
		urlLabel.setText("http://www.apng-editor.example/japng");

		emailLabel.setHorizontalAlignment(SwingConstants.CENTER);
		emailLabel.setText("contact@apng-editor.example");

		rightsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rightsLabel.setText("All rights reserved.");

		revisionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder text, replaced once the revision has been read further down.
		revisionLabel.setText("[Revision]");

		GroupLayout dialogLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(dialogLayout);
		// Every component sits in one column between container gaps, preferring 295 pixels and
		// free to stretch, so the centered labels stay centered at any width.
		dialogLayout
				.setHorizontalGroup(dialogLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(
								dialogLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												dialogLayout
														.createParallelGroup(
																GroupLayout.LEADING)
														.add(GroupLayout.TRAILING,
																buttonPanel,
																GroupLayout.DEFAULT_SIZE,
																295,
																Short.MAX_VALUE)
														.add(copyrightLabel,
																GroupLayout.DEFAULT_SIZE, 295,
																Short.MAX_VALUE)
														.add(rightsLabel,
																GroupLayout.DEFAULT_SIZE,
																295,
																Short.MAX_VALUE)
														.add(emailLabel,
																GroupLayout.DEFAULT_SIZE,
																295,
																Short.MAX_VALUE)
														.add(urlLabel,
																GroupLayout.DEFAULT_SIZE,
																295,
																Short.MAX_VALUE)
														.add(titleLabel,
																GroupLayout.DEFAULT_SIZE,
																295,
																Short.MAX_VALUE)
														.add(revisionLabel,
																GroupLayout.DEFAULT_SIZE,
																295,
																Short.MAX_VALUE))
										.addContainerGap()));
		dialogLayout
				.setVerticalGroup(dialogLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(
								GroupLayout.TRAILING,
								dialogLayout
										.createSequentialGroup()
										.add(28, 28, 28)
										.add(titleLabel)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(revisionLabel)
										.add(26, 26, 26)
										.add(copyrightLabel)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(rightsLabel)
										.add(29, 29, 29)
										.add(emailLabel)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(urlLabel)
										.addPreferredGap(
												LayoutStyle.RELATED,
												49, Short.MAX_VALUE)
										.add(buttonPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));

		// First layout pass, done before the revision label gets its real text.
		pack();

		// Any exception from reading the revision, not only I/O failures, leaves the label at a
		// question mark instead of aborting construction.
		try {
			int rev = JapngVersion.readRevision();
			revisionLabel.setText("Revision " + rev);
		} catch (Exception ex) {
			revisionLabel.setText("Revision ?");
		}
		
		// Making Close the default button lets Enter dismiss the dialog.
		getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();
		// Packing again fits the final revision text; centering comes after so it uses that final
		// size.
		pack();
		setLocationRelativeTo(parent);
	}

}
