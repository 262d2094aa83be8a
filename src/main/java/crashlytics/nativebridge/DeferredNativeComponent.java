/*
 * Stands in for a native crash component that may only become available later. The constructor
 * registers a callback with the Deferred that stores the real component once it is delivered.
 * Until then, the query methods answer false, and file lookups return a provider whose directories
 * are all null. Opening a session is not dropped while waiting: each call hands its own callback
 * to the Deferred, to run against the provided component.
 */
package crashlytics.nativebridge;

import inject.Deferred;
import inject.Provider;
import session.StaticSessionData;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeComponent implements NativeComponent {
  private static final NativeFileProvider EMPTY_FILES = new NullFileProvider();

  /**
   * Null until onNativeAvailable runs. Each method reads it once into a local, so its null check
   * and the call after it see the same component.
   */
  private final AtomicReference<NativeComponent> nativeComponent = new AtomicReference<>(null);

  private final Deferred<NativeComponent> deferredProvider;


  public DeferredNativeComponent(Deferred<NativeComponent> deferredProvider) {
    this.deferredProvider = deferredProvider;
    deferredProvider.whenAvailable(this::onNativeAvailable);
  }

  private void onNativeAvailable(Provider<NativeComponent> br) {
    Logger2.getInstance().debug("Crashlytics native component now available.");
    nativeComponent.set(br.get());
  }

  @Override
  public NativeFileProvider getFilesForSession(String sessionId) {
    NativeComponent currentComponent = nativeComponent.get();
    return currentComponent == null ? EMPTY_FILES : currentComponent.getFilesForSession(sessionId);
  }

  @Override
  public boolean isAvailable() {
    NativeComponent currentComponent = nativeComponent.get();
    return currentComponent != null && currentComponent.isAvailable();
  }

  @Override
  public boolean hasSession(String sessionId) {
    NativeComponent currentComponent = nativeComponent.get();
    return currentComponent != null && currentComponent.hasSession(sessionId);
  }

  @Override
  public void openSession(
          String sessionId, String appQualitySessionId, long startedAtSeconds, StaticSessionData staticSessionData) {
    Logger2.getInstance().verbose("Deferring native open session: " + sessionId);
    // This is not gated on nativeComponent, so a session opened before the component arrives still
    // reaches it through the Deferred.
    deferredProvider.whenAvailable(
            provider ->
                    DeferredNativeComponent.openSessionDeferred(
                            sessionId, appQualitySessionId, startedAtSeconds, staticSessionData, provider));
  }

  private static void openSessionDeferred(
          String sessionId,
          String appQualitySessionId,
          long startedAtSeconds,
          StaticSessionData staticSessionData,
          Provider<NativeComponent> provider) {
    provider
            .get()
            .openSession(sessionId, appQualitySessionId, startedAtSeconds, staticSessionData);
  }

  private static final class NullFileProvider implements NativeFileProvider {

    @Override
    public File getNativeDir() {
      return null;
    }

    @Override
    public File getMinidumpDir() {
      return null;
    }

    @Override
    public File getSessionDir() {
      return null;
    }

    @Override
    public File getCrashDir() {
      return null;
    }

    @Override
    public File getEventsDir() {
      return null;
    }

    @Override
    public File getMetadataDir() {
      return null;
    }
  }
}
