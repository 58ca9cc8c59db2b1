/*
 * Holds one animation frame: its delay, placement, dispose and blend settings, and the decoded
 * image. load() buffers the bytes from a file or a stream and decodes them with ImageIO. When the
 * bytes start with the PNG signature, load() also parses them into a PngImage. isCompatibleWith
 * compares those parsed headers, while validateAgainst and checkOffsetsZero check timing and
 * placement against the first frame. composite() redraws the image as ARGB and re-parses the
 * result, and listeners are only told of changes when fireChange is called.
 */
package ch.milatec.japng;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

class ApngFrame {
	private static final Logger logger = Logger.getLogger(ApngFrame.class.getName());
	
	/**
	 * Used as the frame's label in error messages, and by the list renderer as an array index.
	 */
	private int sequenceNumber = 0;
	private File sourceFile = null;
	private InputStream inputStream = null;
	private BufferedImage image = null;
	/**
	 * Defaults that hold until the setters are called: one second per frame, no disposal and
	 * source blending.
	 */
	private int displayMillis = 1000;
	private DisposeOp disposeOp = DisposeOp.NONE;
	private BlendOp blendOp = BlendOp.SOURCE;
	private int xOffset = 0;
	private int yOffset = 0;
	
	private String name;
	private int width;
	private int height;
	
	/**
	 * Holds the whole file or stream content after load, so the same bytes can be decoded by
	 * ImageIO and then parsed a second time as PNG.
	 */
	private byte[] rawData;
	private boolean isPng;
	/**
	 * Stays null unless the data carried the PNG signature; composite() replaces it with a freshly
	 * parsed structure.
	 */
	private PngImage pngStructure = null;
	
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );
	
	public ApngFrame() {
	}
		
	public final int getSequenceNumber() {
		return sequenceNumber;
	}
	public final void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public final void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}
	public final InputStream getInputStream() {
		return inputStream;
	}
	public final void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	public final int getDisplayMillis() {
		return displayMillis;
	}
	public final void setDisplayMillis(int displayMillis) {
		this.displayMillis = displayMillis;
	}
	public final DisposeOp getDisposeOp() {
		return disposeOp;
	}
	public final void setDisposeOp(DisposeOp disposeOp) {
		this.disposeOp = disposeOp;
	}
	public final BlendOp getBlendOp() {
		return blendOp;
	}
	public final void setBlendOp(BlendOp blendOp) {
		this.blendOp = blendOp;
	}
	public final int getXOffset() {
		return xOffset;
	}
	public final void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}
	public final int getYOffset() {
		return yOffset;
	}
	public final void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final BufferedImage getImage() {
		return image;
	}
	public final PngImage getPngStructure() {
		return pngStructure;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
	
	public final boolean isPng() {
		return isPng;
	}

	/**
	 * A source file takes precedence over a stream, and each call opens the file afresh, so load
	 * can be repeated. With neither a file nor a stream set, the call leaves every field as it
	 * was.
	 */
	public final void load() throws Exception {
		if ( sourceFile != null ) {
			try {
				inputStream = new FileInputStream( sourceFile );
			}
			catch ( Exception e ) {
				throw new PngException( "could not open image file for frame " + describe(), e );
			}
		}
		if ( inputStream != null ) {
			readInputStream();
			try {
				image = ImageIO.read( new ByteArrayInputStream( rawData ) );
			}
			catch ( Exception e ) {
				throw new PngException( "could not read image for frame " + describe(), e );
			}
			// ImageIO.read returns null, rather than throwing, when no installed reader recognizes
			// the data.
			if ( image == null ) {
				throw new PngException( "unknown image format for frame " + describe() );
			}
			width = image.getWidth();
			height = image.getHeight();
			// The signature check runs only after a successful decode, so bytes that ImageIO
			// cannot read are never parsed as PNG. Data in formats such as GIF or JPEG still gets
			// an image but no pngStructure.
			checkPngSignature();
			if ( isPng ) {
				pngStructure = PngFiles.readPng( new ByteArrayInputStream( rawData ) );
			}
		}
	}

	private void readInputStream() throws Exception {
		try {
			// The buffer starts at 100 KiB and grows as needed. Reading goes 1 KiB at a time until
			// read reports the end of the stream with -1.
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 1024 * 100 );
			byte[] buffer = new byte[1024];
			int actualLength;
			while ( ( actualLength = inputStream.read( buffer ) ) > 0 ) {
				baos.write( buffer, 0, actualLength );
			}
			rawData = baos.toByteArray();
			// The stream is closed and dropped once it has been consumed. A later load() without a
			// source file keeps the buffered data as it is.
			inputStream.close();
			inputStream = null;
		}
		catch ( Exception e ) {
			throw new PngException( "could not read input stream for frame " + describe(), e );
		}
	}
	
	private void checkPngSignature() {
		isPng = true;
		// Data shorter than the signature cannot be PNG. Otherwise the first byte that differs
		// from the signature settles the result.
		if ( rawData.length < PngFiles.PNG_SIGNATURE.length ) {
			isPng = false;
		}
		else {
			for ( int i = 0; i < PngFiles.PNG_SIGNATURE.length; i++ ) {
				if ( rawData[i] != PngFiles.PNG_SIGNATURE[i] ) {
					isPng = false;
					break;
				}
			}
		}
	}

	public final String describe() {
		// Returns the sequence number, followed by the quoted absolute path when the frame came
		// from a file, e.g. 4 ('/path/to/frame.png').
		String desc = "" + sequenceNumber;
		if ( sourceFile != null ) {
			desc += " ('" + sourceFile.getAbsolutePath() + "')";
		}
		return desc;
	}

	/**
	 * Only the default frame is held to zero offsets; every other frame is checked with
	 * validateAgainst instead.
	 */
	public final void checkOffsetsZero() throws Exception {
		if ( ( xOffset == 0 ) && ( yOffset == 0 ) ) {
			//  ok
		}
		else {
			throw new PngException( "x/y offsets of the default/first frame have to be 0/0, but were: " + xOffset + "/" + yOffset );
		}
	}

	public final void validateAgainst( ApngFrame defaultFrame ) throws Exception {
		// The delay must fit the signed 16-bit range, which is 0 to 32767 ms.
		if ( ( displayMillis < 0 ) || ( displayMillis > Short.MAX_VALUE ) ) {
			throw new PngException( "displayMillis (" + displayMillis + ") must be in range [0, " + Short.MAX_VALUE + "]. Problematic frame: " + describe() );
		}
		// Example: the default frame is 100 wide and this frame is 40 wide at x offset 70, which
		// gives 110 and throws.
		if ( xOffset + width > defaultFrame.width ) {
			throw new PngException( "x_offset (" + xOffset + ") plus width (" + width + ") cannot be greater than the default/first frame width (" + defaultFrame.width + "). Problematic frame: " + describe() );
		}
		if ( yOffset + height > defaultFrame.height ) {
			throw new PngException( "y_offset (" + yOffset + ") plus height (" + height + ") cannot be greater than the default/first frame height (" + defaultFrame.height + "). Problematic frame: " + describe() );
		}
	}

	/**
	 * Needs load() to have run on both frames, because the headers come from pngStructure. A
	 * non-PNG frame is never compatible. Every header field is checked instead of stopping at the
	 * first mismatch, so each difference is logged at FINE before false is returned.
	 */
	public final boolean isCompatibleWith( ApngFrame defaultFrame ) {
		boolean compatible = true;

		if ( !this.isPng || !defaultFrame.isPng ) {
			compatible = false;
		}
		else {
			IhdrChunk defaultFrameHeader = defaultFrame.pngStructure.getHeader();
			IhdrChunk thisHeader = this.pngStructure.getHeader();
			if ( defaultFrameHeader.getBitDepth() != thisHeader.getBitDepth() ) {
				logger.fine( "bit depth of frame " + describe() + " is not compatible with default frame." );
				compatible = false;
			}
			if ( defaultFrameHeader.getColourType() != thisHeader.getColourType() ) {
				logger.fine( "color type of frame " + describe() + " is not compatible with default frame." );
				compatible = false;
			}
			if ( defaultFrameHeader.getCompression() != thisHeader.getCompression() ) {
				logger.fine( "compression method of frame " + describe() + " is not compatible with default frame." );
				compatible = false;
			}
			if ( defaultFrameHeader.getFilter() != thisHeader.getFilter() ) {
				logger.fine( "filter method of frame " + describe() + " is not compatible with default frame." );
				compatible = false;
			}
			if ( defaultFrameHeader.getInterlace() != thisHeader.getInterlace() ) {
				logger.fine( "interlace method of frame " + describe() + " is not compatible with default frame." );
				compatible = false;
			}
			// Colour type 3 is indexed colour, where both palettes must also hold the same entries,
			// since every frame is read with the default frame's PLTE.
			if ( ( defaultFrameHeader.getColourType() == 3 ) && ( thisHeader.getColourType() == 3 ) ) {
				if ( !Arrays.equals( defaultFrame.pngStructure.getPalette().serialize(), this.pngStructure.getPalette().serialize() ) ) {
					logger.fine( "palette entries of frame " + describe() + " are not compatible with default frame." );
					compatible = false;
				}
			}
		}
		return compatible;
	}

	public final void composite() throws Exception {
		// The new image starts fully transparent. Drawing with SrcOver then copies the old image
		// into it at the same size, alpha included.
		BufferedImage im = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		Graphics2D graphics = im.createGraphics();
		graphics.setComposite( AlphaComposite.Clear );
		graphics.setColor( Color.WHITE );
		graphics.fillRect( 0, 0, width, height );
		graphics.setComposite( AlphaComposite.SrcOver );
		graphics.drawImage( image, 0, 0, null );
		graphics.dispose();
		image = im;
		
		// Encoding the ARGB image to PNG in memory and parsing it again makes pngStructure
		// describe the redrawn pixels instead of the original file. rawData and isPng are left
		// unchanged.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write( image, "PNG", baos );
		pngStructure = PngFiles.readPng( new ByteArrayInputStream( baos.toByteArray() ) );
	}

	public final void addListener( PropertyChangeListener listener ) {
		changeSupport.addPropertyChangeListener( listener );
	}

	public final void fireChange() {
		// The property name is null and the new value is never null, so PropertyChangeSupport
		// always delivers the event as one generic change notice.
		changeSupport.firePropertyChange( null, null, this );
	}
}
