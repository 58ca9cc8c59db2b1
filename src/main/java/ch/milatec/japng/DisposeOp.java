package ch.milatec.japng;

/**
 * Identifies the action taken immediately after the frame
 * associated with this dispose op has been displayed.
 */
public enum DisposeOp {

	/** No action. */
	NONE,
	
	/** Frame area reverts to background. */
	BACKGROUND,
	
	/** Frame area reverts to previous content. */
	PREVIOUS;
	
}
