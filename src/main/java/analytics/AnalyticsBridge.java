/*
 * Passes analytics events and listener registrations to an analytics connector that arrives later
 * through a Deferred. Until the connector arrives, the registrar and event logger given at
 * construction are used, and callbacks added while the registrar is a NoOpRegistrar are also
 * queued. When the connector arrives, an AnalyticsEventListener is registered with it. Under the
 * object's lock, the queued callbacks are then replayed into a BufferingEventSink, and the two
 * fields are swapped for that buffer and a TimeoutEventSink. The lambdas from createEventLogger
 * and createListener read these fields on every call, so callers that got them early still see the
 * swap.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;
import events.AnalyticsConnectorAdapter;
import events.BufferingEventSink;
import events.EventLogger;
import events.NoOpEventLogger;
import events.TimeoutEventSink;
import listeners.AnalyticsListenerCallback;
import listeners.ListenerRegistrar;
import listeners.NoOpRegistrar;
import logging.Logger;
import deferred.Deferred;
import deferred.DeferredHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Forwards analytics events and listener registrations to an analytics connector
 * once it becomes available. Listeners added before then are kept and handed over.
 */
public class AnalyticsBridge {
  private final Deferred<AnalyticsConnector> analyticsProvider;

  /**
   * Volatile because logEvent reads it without taking the lock; writes happen inside synchronized
   * blocks.
   */
  private volatile ListenerRegistrar listener;
  /**
   * Guarded by this. It only grows while the registrar is still a NoOpRegistrar, and
   * onConnectorAvailable replays it into the buffer sink.
   */
  private final List<AnalyticsListenerCallback> pendingListeners;
  private volatile EventLogger eventLogger;

  public AnalyticsBridge(Deferred<AnalyticsConnector> provider) {
    this(provider, new NoOpRegistrar(), new NoOpEventLogger());
  }

  /**
   * A queued callback is still passed to the current registrar as well, so it reaches the
   * NoOpRegistrar and is later registered again with the buffer.
   */
  private void addListener(AnalyticsListenerCallback callback) {
    synchronized (this) {
      if (listener instanceof NoOpRegistrar) {
        pendingListeners.add(callback);
      }
      listener.register(callback);
    }
  }

  /**
   * Runs as the Deferred's availability callback. handler.get() is cast to AnalyticsConnector, so
   * the Deferred must hold that type.
   */
  private void onConnectorAvailable(DeferredHandler handler) {
    Logger.getInstance().debug("AnalyticsConnector now available.");

    AnalyticsConnector firebaseAnalytics = (AnalyticsConnector) handler.get();
    AnalyticsConnectorAdapter analyticsBridge =
        new AnalyticsConnectorAdapter(firebaseAnalytics);
    AnalyticsEventListener clxFirebaseListener = new AnalyticsEventListener();

    AnalyticsConnector.ConnectorHandle handle =
        registerCrashlyticsListener(firebaseAnalytics, clxFirebaseListener);

    // A null handle means neither the "clx" nor the "crash" origin was accepted. The fields then
    // keep their construction-time values, and queued callbacks are never replayed.
    if (handle != null) {
      Logger.getInstance().debug("Registered Firebase Analytics listener.");

      BufferingEventSink buffer = new BufferingEventSink();
      // Wraps the connector adapter with a 500 millisecond limit. This sink becomes both the "clx"
      // route and the bridge's event logger.
      TimeoutEventSink timeout = new TimeoutEventSink(analyticsBridge, 500, TimeUnit.MILLISECONDS);

      // Replay and swap share one lock with addListener. Without it, a callback added after the
      // loop but before the swap would be queued and never replayed.
      synchronized (this) {
        for (AnalyticsListenerCallback callback: pendingListeners) {
          buffer.register(callback);
        }

        // Events whose params carry "_o" equal to "clx" go to the timeout sink; all others go to
        // the buffer that holds the replayed callbacks.
        clxFirebaseListener.setCrashListener(buffer);
        clxFirebaseListener.setClxListener(timeout);

        listener = buffer;
        eventLogger = timeout;
      }
    } else {
      Logger.getInstance().warn(
          "Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  /**
   * Registers {@code listener} under the "clx" origin, falling back to the "crash"
   * origin. Returns {@code null} if neither registration succeeded.
   */
  private static AnalyticsConnector.ConnectorHandle registerCrashlyticsListener(
      AnalyticsConnector analytics, AnalyticsEventListener listener) {
    // Tries the "clx" origin first. The "crash" origin is tried only when the connector returns
    // null for "clx".
    AnalyticsConnector.ConnectorHandle handle = analytics.registerListener("clx", listener);
    if (handle == null) {
      Logger.getInstance().debug(
          "Could not register AnalyticsConnectorListener with Crashlytics origin.");
      // Fall back to the "crash" origin.
      handle = analytics.registerListener("crash", listener);
      if (handle != null) {
        Logger.getInstance().warn(
            "A new version of the Google Analytics for Firebase SDK is now available. "
                + "For improved performance and compatibility with Crashlytics, "
                + "please update to the latest version.");
      }
    }
    return handle;
  }

  public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsProvider,
      ListenerRegistrar listener, EventLogger logger) {
    this.analyticsProvider = analyticsProvider;
    this.listener = listener;
    pendingListeners = new ArrayList<>();
    eventLogger = logger;
    // Runs last, so every field is set before the availability callback can touch them.
    subscribeToProvider();
  }

  private void subscribeToProvider() {
    analyticsProvider.whenAvailable(handler -> onConnectorAvailable(handler));
  }

  private void logEvent(String name, Bundle extras) {
    eventLogger.logEvent(name, extras);
  }

  public EventLogger createEventLogger() {
    // The lambda reads eventLogger on each call rather than capturing it, so events logged after
    // the swap go to the timeout sink.
    return (name, extras) -> logEvent(name, extras);
  }

  public ListenerRegistrar createListener() {
    return callback -> addListener(callback);
  }
}
