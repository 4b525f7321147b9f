/*
 * Sends log calls tagged "JOBS" to the application context: debug goes through logConditional,
 * warning and error go through logError, and info is dropped. isLoggable reports false whatever is
 * passed in. Each message is built with String.format from the format string and its args.
 */
package au.id.mcdonalds.ixlavia;

import app.log.LogDelegate;

class ApplicationJobLogger implements LogDelegate {

	final ApplicationContext app;
	
	ApplicationJobLogger( ApplicationContext app ) {
		this.app = app;
	}
	
	@Override
	public boolean isLoggable() {
		return false;
	}
	
	@Override
	public void debug(String format, Object... args) {
		this.app.logConditional("JOBS", String.format(format, args), false);
	}

	@Override
	public void info(String format, Object... args) {
	}

	@Override
	public void warning(String format, Object... args) {
		// A warning has no throwable of its own, so a new Exception with a fixed message is passed
		// in its place.
		this.app.logError("JOBS", String.format(format, args), new Exception("Generic Error"));
	}

	@Override
	public void error(Throwable error, String format, Object... args) {
		// A Throwable that is not an Exception is wrapped as the cause of one.
		this.app.logError("JOBS", String.format(format, args), (error == null || error instanceof Exception) ? (Exception)error : new Exception(error));
	}

}
