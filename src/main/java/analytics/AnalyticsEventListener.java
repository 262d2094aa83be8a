/*
 * Receives connector events and takes the "name" string and the "params" bundle from each one.
 * Events without a name are dropped. Each event is then routed on the "_o" key inside params:
 * "clx" goes to the clx sink and anything else to the crash sink. Both sinks are set after
 * construction, and while a chosen sink is null, its events are discarded.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;
import events.EventSink;
import logging.Logger;

import java.util.Locale;

/**
 * An analytics event listener that dispatches incoming messages to one of two
 * sinks, depending on their origin string.
 */
class AnalyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener {
  private EventSink crashListener;
  private EventSink clxListener;

  private void dispatchEvent(String name, Bundle extras) {
    EventSink listener = clxListener;
    // The bundle here is the params bundle, not the raw extras. A missing "_o", or any value but
    // "clx", picks the crash sink.
    if (!"clx".equals(extras.getString("_o"))) {
      listener = crashListener;
    }
    forwardEvent(listener, name, extras);
  }

  @Override
  public void onEvent(int origin, Bundle extras) {
    Logger.getInstance().verbose(String.format(Locale.US,
        "Analytics listener received message. ID: %d, Extras: %s", origin, extras));

    if (extras == null) {
      return;
    }

    String actionName =
        extras.getString("name");

    if (actionName != null) {
      Bundle params     =
          extras.getBundle("params");
      // An empty bundle lets dispatchEvent read "_o" without a null check, which routes the event
      // to the crash sink.
      if (params == null) {
        params = new Bundle();
      }
      dispatchEvent(actionName, params);
    }
  }

  private static void forwardEvent(EventSink listener, String name, Bundle extras) {
    if (listener == null) {
      return;
    }
    listener.send(name, extras);
  }

  public void setCrashListener(EventSink listener) {
    this.crashListener = listener;
  }

  public void setClxListener(EventSink listener) {
    this.clxListener = listener;
  }
}
