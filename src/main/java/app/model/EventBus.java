package app.model;

import app.welvilia.util.ErrorReporter;

@SuppressWarnings("unchecked")
public class EventBus {

  /**
   * Events nobody subscribes to are dropped without a log line or a NoSubscriberEvent.
   */
  private static de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

  /**
   * Null is ignored. Failures to post are swallowed silently.
   */
  public static void post(Object o) {
    try {
      if (o == null) return;
      bus.post(o);

    } catch (Throwable ignored) { }
  }

  public static void postSticky(Object o) {
    try {
      if (o == null) return;
      bus.postSticky(o);

    } catch (Throwable ignored) { }
  }

  /**
   * Unlike posting, failures to register or unregister are passed to ErrorReporter.
   */
  public static void register(Object o) {
    try {
      if (o == null) return;
      bus.register(o);

    } catch (Throwable t) { ErrorReporter.report(t); }

  }

  public static void registerSticky(Object o) {
    try {
      if (o == null) return;
      bus.registerSticky(o);

    } catch (Throwable t) { ErrorReporter.report(t); }
  }

  public static void unregister(Object o) {
    try {
      if (o == null) return;
      bus.unregister(o);

    } catch (Throwable t) { ErrorReporter.report(t); }
  }

  public static interface EventListener {

  }

}
