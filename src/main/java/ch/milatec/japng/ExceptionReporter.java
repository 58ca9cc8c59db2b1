/*
 * Reports uncaught exceptions from any thread. The stack trace is printed at once on the failing
 * thread, while logging and the error dialog run later on the Swing event thread, where UI work
 * must happen.
 */
package ch.milatec.japng;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	final Logger logger;
	
	ExceptionReporter(final Logger logger) {
		this.logger = logger;
	}

	@Override
	public final void uncaughtException(final Thread t, final Throwable throwable) {
		throwable.printStackTrace();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				logger.log(Level.WARNING, "Uncaught exception", throwable);
				ErrorDialog.showExceptionWithMessage(null, "Uncaught exception:", throwable);
			}
		});
	}
}
