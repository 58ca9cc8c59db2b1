package ch.milatec.japng;

/**
 * Identifies how the frame is to be composited with the output buffer.
 */
public enum BlendOp {

	/** All color components of the frame, including alpha, overwrite the current
	 * contents of the frame's output buffer region. */
	SOURCE,
	
	/** The frame should be composited onto the output buffer based on its alpha,
	 * using a simple OVER operation. */
	OVER;
	
}
