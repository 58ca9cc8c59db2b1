package ch.milatec.japng;

/**
 * To deliver APNG exception
 */
public class JapngException extends Exception {

    /**
     * Initializes a new instance of the <code>JapngException</code> class.
     */
    public JapngException() {
    }

    /**
     * Initializes a new instance of the <code>JapngException</code> class with
     * a specified error message.
     */
    public JapngException(final String message) {
        super(message);
    }

    /**
     * Initializes a new instance of the <code>JapngException</code> class with
     * a specified embedded reference to another <code>Exception</code>.
     */
    public JapngException(final Throwable cause) {
        // With only a cause, getMessage returns the cause's toString(), which is what Writer's
        // message box then shows.
        super(cause);
    }

    /**
     * Initializes a new instance of the <code>JapngException</code> class with
     * a specified error message and a reference to the inner exception (
     * <code>cause</code>) that resulted in this exception.
     */
    public JapngException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
