/*
 * Static wrappers over android.util.Log that build each log tag by passing "TransportRuntime." and
 * the caller's tag to ExceptionMessages.concat. The debug and warning methods format their
 * messages with String.format, while info and error log their message text as given.
 */
package app.transport;

import android.util.Log;

import util.ExceptionMessages;

public final class TransportLogger {

  public static void debug(String tag, String format, Object param1) {
    Log.d(tagFor(tag), String.format(format, param1));
  }

  /**
   * A format with more specifiers than params makes String.format throw
   * MissingFormatArgumentException instead of logging.
   */
  public static void debug(String tag, String format, Object... params) {
    Log.d(tagFor(tag), String.format(format, params));
  }

  public static void error(String tag, String message, Throwable throwable) {
    Log.e(tagFor(tag), message, throwable);
  }

  private static String tagFor(String tag) {
    return ExceptionMessages.concat("TransportRuntime.", tag);
  }

  public static void info(String tag, String message) {
    Log.i(tagFor(tag), message);
  }

  public static void warn(String tag, String format, Object param1) {
    Log.w(tagFor(tag), String.format(format, param1));
  }
}
