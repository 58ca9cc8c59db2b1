/*
 * Keeps a 48x48 list icon for one animation frame: the full canvas scaled to fit over a
 * checkerboard, the frame's image at its scaled offset, a translucent dark outline around the
 * canvas and a translucent red outline around the frame. The icon is built in the constructor and
 * rebuilt when the frame reports a property change, after which only that frame's list cell is
 * repainted. A rebuild is skipped unless the frame's offsets differ from those last drawn.
 */
package ch.milatec.japng;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;

final class FrameThumbnail {

	private static final Color outlineColor = new Color(0, 0, 0, 128);
	private static final Color highlightColor = new Color(255, 0, 0, 128);
	
	
	private ApngFrame frame;
	private JList list;
	private BufferedImage image;
	private BufferedImage thumbnail;
	private int imageWidth;
	private int imageHeight;
	private int cachedX;
	private int cachedY;
	
	
	public FrameThumbnail(ApngFrame frame, final JList list, int imageWidth, int imageHeight) {
		this.frame = frame;
		this.list = list;
		
		image = frame.getImage();
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		// -1 marks that nothing has been drawn yet, so the first render runs unless the frame's
		// offsets are themselves -1.
		cachedX = -1;
		cachedY = -1;
		
		frame.addListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				renderThumbnail();
				// Repaints only the list cell whose index equals the frame's sequence number.
				list.repaint(list.getCellBounds(frame.getSequenceNumber(), frame.getSequenceNumber()));
			}
		});
		
		renderThumbnail();
	}
	
	
	private void renderThumbnail() {
		// query position of sub-image
		int oldX = cachedX;
		int oldY = cachedY;
		cachedX = frame.getXOffset();
		cachedY = frame.getYOffset();
		// Changes that leave both offsets as they were, such as a new display time, keep the
		// existing icon.
		if ((oldX == cachedX) && (oldY == cachedY)) {
			return;
		}
		
		// setup icon dimensions
		double scale;
		int w;
		int h;
		int x;
		int y;
		// The longer side is scaled to 48 and the other is centered; a 200x100 canvas gives scale
		// 0.24, w 48, h 24, x 0, y 12. Square canvases take the else branch.
		if (imageWidth > imageHeight) {
			scale = 48.0 / imageWidth;
			w = 48;
			h = (int) Math.round(imageHeight * scale);
			x = 0;
			y = (int) Math.round((48 - h) / 2.0);
		} else {
			scale = 48.0 / imageHeight;
			w = (int) Math.round(imageWidth * scale);
			h = 48;
			x = (int) Math.round((48 - w) / 2.0);
			y = 0;
		}
		
		// create icon
		thumbnail = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gr = thumbnail.createGraphics();
		// The Clear composite makes the whole icon transparent, so only the canvas box drawn next
		// is visible.
		gr.setComposite(AlphaComposite.Clear);
		gr.setColor(Color.WHITE);
		gr.fillRect(0, 0, 48, 48);
		gr.setComposite(AlphaComposite.SrcOver);
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gr.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		gr.setClip(x, y, w, h);
		gr.translate(x, y);
		gr.setColor(Color.WHITE);
		gr.fillRect(0, 0, 48, 48);
		gr.setColor(Color.LIGHT_GRAY);
		// Fills 6-pixel squares where both coordinates share the same remainder mod 12, giving an
		// alternating checkerboard.
		for (int i = 0; i < 48; i += 6) {
			for (int j = 0; j < 48; j += 6) {
				if (i % 12 == j % 12) {
					gr.fillRect(i, j, 6, 6);
				}
			}
		}
		
		// draw scaled sub-image into the icon
		int xx = (int) Math.round(scale * cachedX);
		int yy = (int) Math.round(scale * cachedY);
		int ww = (int) Math.round(scale * image.getWidth());
		int hh = (int) Math.round(scale * image.getHeight());
		gr.drawImage(image, xx, yy, ww, hh, null);

		// draw border
		gr.setColor(outlineColor);
		gr.drawRect(0, 0, w - 1, h - 1);
		gr.setColor(highlightColor);
		gr.drawRect(xx, yy, ww - 1, hh - 1);
		gr.dispose();
	}
	
	
	public final BufferedImage getThumbnail() {
		return thumbnail;
	}
	
	
}
