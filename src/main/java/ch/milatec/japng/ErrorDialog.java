/*
 * Shows an exception in a resizable error dialog that holds a message label above a scrollable
 * stack trace. A static helper builds the panel, fills it from the message and the throwable,
 * wraps it in a JOptionPane dialog, shows it and disposes it afterwards. Because dialogs made by
 * createDialog are modal, the call returns only after the user closes it.
 */
package ch.milatec.japng;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class ErrorDialog extends JPanel {

    public static void showException(Component parent, Throwable t) {

        // The throwable's toString(), usually class name and message, is used as the heading.
        showExceptionWithMessage(parent, t.toString(), t);
    }

    public static void showExceptionWithMessage(Component parent,
                                                String message,
                                                Throwable t) {

        final ErrorDialog dialog = new ErrorDialog();
        if (message != null) {
            // HTML with <br> lets the JLabel show a message that spans several lines.
            dialog.messageLabel.setText("<html>" + message.replace("\n", "<br>") + "</html>");
        }
        if (t != null) {
            final StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            dialog.textArea.setText(writer.toString());
            // Moves the caret to the start so the top of the trace shows first.
            dialog.textArea.setCaretPosition(0);
        }

        // The panel is the message of an error-type option pane, so it gets the standard error
        // icon and an OK button.
        final JOptionPane op = new JOptionPane(dialog, JOptionPane.ERROR_MESSAGE);
        final JDialog dl = op.createDialog(parent, "Exception");
        dl.setResizable(true);
        dl.setVisible(true);
        dl.dispose();
    }

    public ErrorDialog() {

        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        messageLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();

        messageLabel.setText("messageLabel");
        messageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        messageLabel.setRequestFocusEnabled(false);

        textArea.setColumns(20);
        textArea.setRows(5);
        textArea.setOpaque(false);
        scrollPane.setViewportView(textArea);

        // Both widgets stretch across the width from a preferred 813 px; the label sits above the
        // scroll pane, which starts at 232 px high and takes any extra height.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 813, Short.MAX_VALUE)
            .add(messageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 813, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(messageLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE))
        );
    }
    private javax.swing.JLabel messageLabel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextArea textArea;
}
