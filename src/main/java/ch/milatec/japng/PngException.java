/*
 * Checked exception that the chunk and frame code throws for bad data and failed loads, offered
 * with the four usual constructor forms.
 */
package ch.milatec.japng;

public final class PngException extends Exception {
	public PngException() {
	}

	public PngException( String message ) {
		super( message );
	}

	public PngException( Throwable cause ) {
		super( cause );
	}

	public PngException( String message, Throwable cause ) {
		super( message, cause );
	}
}
