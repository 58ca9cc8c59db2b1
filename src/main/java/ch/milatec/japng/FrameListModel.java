package ch.milatec.japng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The frames shown and edited by the editor. Frame 0 is the file's default image; every fcTL of an
 * APNG adds one more frame, so in an animated file frame 0 is not part of the animation.
 */
final class FrameListModel extends AbstractListModel {
	
	private List<ApngFrame> frames = new ArrayList<ApngFrame>();
	private int width;
	private int height;
	private int loopCount;
	private boolean animated;
	private ApngPanel onChange;
	
	
	/**
	 * Reads a PNG or APNG file. The current frames are kept when reading fails.
	 */
	public final void load(File file) throws Exception {
		PngImage png;
		InputStream in = new FileInputStream(file);
		try {
			png = PngFiles.readPng(in);
		}
		finally {
			in.close();
		}
		IhdrChunk header = png.getHeader();
		// Chunks such as PLTE and tRNS that each frame's own PNG needs before its image data.
		List<Chunk> beforeData = new ArrayList<Chunk>();
		List<FcTLChunk> frameControls = new ArrayList<FcTLChunk>();
		ActlChunk actl = null;
		boolean dataSeen = false;
		for (Chunk chunk : png.getChunks()) {
			if (chunk instanceof IdatChunk) {
				dataSeen = true;
			}
			else if (chunk instanceof ActlChunk) {
				actl = (ActlChunk) chunk;
			}
			else if (chunk instanceof FcTLChunk) {
				frameControls.add((FcTLChunk) chunk);
			}
			else if (!dataSeen && !(chunk instanceof IhdrChunk)) {
				beforeData.add(chunk);
			}
		}
		
		String baseName = file.getName().replaceFirst("\\.[^.]*$", "");
		List<ApngFrame> loaded = new ArrayList<ApngFrame>();
		loaded.add(createFrame(0, baseName, header, header.getWidth(), header.getHeight(), beforeData, png.getDataChunks()));
		for (FcTLChunk fcTL : frameControls) {
			// Only the fcTL before the IDAT chunks has no fdAT: its frame is the default image.
			List<Chunk> data = new ArrayList<Chunk>(png.getDataChunks());
			if (!fcTL.getChunks().isEmpty()) {
				data.clear();
				for (FdatChunk fdat : fcTL.getChunks()) {
					data.add(new IdatChunk(fdat.getPayload()));
				}
			}
			ApngFrame frame = createFrame(loaded.size(), baseName, header, fcTL.getWidth(), fcTL.getHeight(), beforeData, data);
			// A denominator of 0 stands for 100, so the delay is in hundredths of a second.
			int delayDen = fcTL.getDelayDen() == 0 ? 100 : fcTL.getDelayDen();
			frame.setDisplayMillis(fcTL.getDelayNum() * 1000 / delayDen);
			frame.setDisposeOp(DisposeOp.values()[fcTL.getDisposeOp()]);
			frame.setBlendOp(BlendOp.values()[fcTL.getBlendOp()]);
			frame.setXOffset(fcTL.getXOffset());
			frame.setYOffset(fcTL.getYOffset());
			loaded.add(frame);
		}
		
		int oldSize = frames.size();
		frames = loaded;
		width = header.getWidth();
		height = header.getHeight();
		animated = actl != null;
		loopCount = animated ? actl.getNumPlays() : 0;
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		fireIntervalAdded(this, 0, frames.size() - 1);
		onChange.restart();
	}
	
	
	/**
	 * Builds a PNG of its own for one frame: the file's IHDR with the frame's size, the chunks
	 * before the image data, the frame's image data and IEND.
	 */
	private ApngFrame createFrame(int index, String baseName, IhdrChunk header, int frameWidth, int frameHeight,
			List<Chunk> beforeData, List<? extends Chunk> data) throws Exception {
		IhdrChunk frameHeader = new IhdrChunk(header.serialize());
		frameHeader.setWidth(frameWidth);
		frameHeader.setHeight(frameHeight);
		List<Chunk> chunks = new ArrayList<Chunk>();
		chunks.add(frameHeader);
		chunks.addAll(beforeData);
		chunks.addAll(data);
		chunks.add(new IendChunk());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PngFiles.writePng(new PngImage(chunks), out);
		
		ApngFrame frame = new ApngFrame();
		frame.setSequenceNumber(index);
		frame.setName(baseName + "_" + index + ".png");
		frame.setInputStream(new ByteArrayInputStream(out.toByteArray()));
		frame.load();
		return frame;
	}
	
	
	/**
	 * Tells the list that frames were edited and restarts the preview with them.
	 */
	public final void notifyChanged() {
		fireContentsChanged(this, 0, frames.size() - 1);
		onChange.restart();
	}
	
	
	public final void setOnChange(ApngPanel onChange) {
		this.onChange = onChange;
	}
	
	
	@Override
	public final int getSize() {
		return frames.size();
	}
	
	
	@Override
	public final Object getElementAt(int index) {
		return frames.get(index);
	}
	
	
	public final List<ApngFrame> getFrames() {
		return frames;
	}
	
	
	public final ApngFrame getFrame(int index) {
		return frames.get(index);
	}
	
	
	public final int getFrameCount() {
		return frames.size();
	}
	
	
	public final int getWidth() {
		return width;
	}
	
	
	public final int getHeight() {
		return height;
	}
	
	
	public final int getLoopCount() {
		return loopCount;
	}
	
	
	public final boolean isAnimated() {
		return animated;
	}
}
