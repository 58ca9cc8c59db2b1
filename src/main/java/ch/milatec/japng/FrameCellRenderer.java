/*
 * Draws every row of the frame list with one reused panel. getListCellRendererComponent fills
 * fixed-position labels from the frame at that row, and paintComponent then adds the frame's
 * thumbnail. Thumbnails come from an array that refreshCells builds from the model, indexed by
 * sequence number. So refreshCells must run before any row is painted, and again after frames are
 * added or removed. The row index given to the configure call is kept in currentIndex, so the
 * paint that follows picks the matching thumbnail.
 */
package ch.milatec.japng;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Implements the raw ListCellRenderer type, so the value argument arrives as an Object and is
 * ignored; each frame is looked up in the model by row index instead.
 */
class FrameCellRenderer extends JPanel implements ListCellRenderer {
	private FrameListModel model;
	private JList list;
	/**
	 * Holds one thumbnail per frame, stored in the slot equal to that frame's sequence number.
	 */
	private FrameThumbnail[] cells;
	private JLabel indexLabel;
	private JLabel displayLabel;
	private JLabel nameLabel;
	private JLabel slashLabel;
	private JLabel widthLabel;
	private JLabel xLabel;
	private JLabel heightLabel;
	private JLabel xOffsetLabel;
	private JLabel yOffsetLabel;
	private JLabel disposeOpLabel;
	private JLabel blendOpLabel;

	private static final Color selectedColor = new Color( 0xaaaaff );
	/**
	 * A 1-pixel grey line under each row separates the rows. The focused row also gets a blue
	 * 1-pixel outline inside that line.
	 */
	private static final Border plainBorder = new MatteBorder( 0, 0, 1, 0, Color.GRAY );
	private static final Border selectedBorder = new CompoundBorder( plainBorder, new MatteBorder( 1, 1, 1, 1, Color.BLUE ) );
	/**
	 * Written on each configure call and read by the next paint, because Swing paints this same
	 * panel for every row right after configuring it.
	 */
	private int currentIndex;
	
	public FrameCellRenderer( EditorFrame editorFrame, FrameListModel model, JList list ) {
		indexLabel = new JLabel();
		displayLabel = new JLabel();
		nameLabel = new JLabel();
		slashLabel = new JLabel();
		widthLabel = new JLabel();
		xLabel = new JLabel();
		heightLabel = new JLabel();
		xOffsetLabel = new JLabel();
		yOffsetLabel = new JLabel();
		disposeOpLabel = new JLabel();
		blendOpLabel = new JLabel();
		
		// Uses absolute positions. The index takes the left 30 pixels, the thumbnail is drawn from
		// x 30, and text starts at x 90. The top line shows the delay, dispose op, blend op, x/y
		// offset and w x h, and the name fills the second line.
		setLayout( null );
		
		indexLabel.setFont( new Font( "Tahoma", Font.BOLD, 11 ) );
		indexLabel.setHorizontalAlignment( SwingConstants.CENTER );
		indexLabel.setText( "-" );
		add( indexLabel );
		indexLabel.setBounds( 0, 0, 30, 50 );

		displayLabel.setHorizontalAlignment( SwingConstants.LEFT );
		displayLabel.setText( "[display]" );
		add( displayLabel );
		displayLabel.setBounds( 90, 5, 60, 20 );

		nameLabel.setText( "[frame name]" );
		add( nameLabel );
		nameLabel.setBounds( 90, 25, 380, 20 );

		slashLabel.setHorizontalAlignment( SwingConstants.CENTER );
		slashLabel.setText( "/" );
		add( slashLabel );
		slashLabel.setBounds( 340, 5, 10, 20 );

		widthLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		widthLabel.setText( "[w]" );
		widthLabel.setHorizontalTextPosition( SwingConstants.RIGHT );
		add( widthLabel );
		widthLabel.setBounds( 390, 5, 30, 20 );

		xLabel.setHorizontalAlignment( SwingConstants.CENTER );
		xLabel.setText( "x" );
		add( xLabel );
		xLabel.setBounds( 420, 5, 10, 20 );

		heightLabel.setHorizontalAlignment( SwingConstants.LEFT );
		heightLabel.setText( "[h]" );
		add( heightLabel );
		heightLabel.setBounds( 430, 5, 30, 20 );

		xOffsetLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		xOffsetLabel.setText( "[x]" );
		add( xOffsetLabel );
		xOffsetLabel.setBounds( 310, 5, 30, 20 );

		yOffsetLabel.setHorizontalAlignment( SwingConstants.LEFT );
		yOffsetLabel.setText( "[y]" );
		add( yOffsetLabel );
		yOffsetLabel.setBounds( 350, 5, 30, 20 );
		disposeOpLabel.setText( "[dispose op]" );
		add( disposeOpLabel );
		disposeOpLabel.setBounds( 160, 5, 80, 20 );

		blendOpLabel.setText( "[blend op]" );
		add( blendOpLabel );
		blendOpLabel.setBounds( 250, 5, 50, 20 );

		this.model = model;
		this.list = list;
	}

	public final void refreshCells() {
		List<ApngFrame> frames = model.getFrames();
		// Each frame's sequence number must be a distinct index below the frame count. Otherwise
		// the store below throws, or a slot is left null for paintComponent.
		cells = new FrameThumbnail[frames.size()];
		for ( ApngFrame frame : frames ) {
			// Every thumbnail gets the model's overall width and height, not the frame's own size.
			cells[frame.getSequenceNumber()] = new FrameThumbnail( frame, list, model.getWidth(), model.getHeight() );
		}
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		currentIndex = index;
		ApngFrame frame = model.getFrame( index );
		indexLabel.setText( String.valueOf( frame.getSequenceNumber() ) );
		displayLabel.setText( frame.getDisplayMillis() + " ms" );
		xOffsetLabel.setText( String.valueOf( frame.getXOffset() ) );
		yOffsetLabel.setText( String.valueOf( frame.getYOffset() ) );
		widthLabel.setText( String.valueOf( frame.getWidth() ) );
		heightLabel.setText( String.valueOf( frame.getHeight() ) );
		disposeOpLabel.setText( frame.getDisposeOp().toString() );
		blendOpLabel.setText( frame.getBlendOp().toString() );
		nameLabel.setText( frame.getName() );
		
		setBackground( isSelected ? selectedColor : Color.WHITE );
		setBorder( cellHasFocus ? selectedBorder : plainBorder );
		return this;
	}

	@Override
	protected void paintComponent( Graphics g ) {
		super.paintComponent( g );
		// The thumbnail goes between the index column and the text, one pixel below the top
		// border.
		g.drawImage( cells[currentIndex].getThumbnail(), 30, 1, null );
	}
}
