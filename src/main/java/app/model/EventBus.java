package app.model;

import app.logging.Logger;
import app.welvilia.util.ErrorReporter;

@SuppressWarnings("unchecked")
public class EventBus {

  /**
   * Log lines omit thread and method details.
   */
  private static Logger logger = Logger.builder().withThreadInfo(false).withMethodInfo(false).build();

  /**
   * Null is ignored. Debug and info failures are swallowed silently.
   */
  public static void logDebug(Object o) {
    try {
      if (o == null) return;
      logger.debug(o);

    } catch (Throwable ignored) { }
  }

  public static void logInfo(Object o) {
    try {
      if (o == null) return;
      logger.info(o);

    } catch (Throwable ignored) { }
  }

  /**
   * Unlike debug and info, failures at warning level and above are passed to ErrorReporter.
   */
  public static void logWarning(Object o) {
    try {
      if (o == null) return;
      logger.warning(o);

    } catch (Throwable t) { ErrorReporter.report(t); }

  }

  public static void logError(Object o) {
    try {
      if (o == null) return;
      logger.error(o);

    } catch (Throwable t) { ErrorReporter.report(t); }
  }

  public static void logFatal(Object o) {
    try {
      if (o == null) return;
      logger.fatal(o);

    } catch (Throwable t) { ErrorReporter.report(t); }
  }

  public static interface EventListener {

  }

}
