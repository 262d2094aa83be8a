package crashlytics.library;

import android.content.Context;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

/**
 * Convenience methods for creating components that provide LibraryInfo instances.
 */
public class LibraryComponents {

  /**
   * An interface for clients to provide a library version based on an Android context.
   *
   * @param <T> The type of context.
   */
  public interface VersionResolver<T> {

    /**
     * Returns a version string for the library.
     *
     * @param context the context to resolve the version from
     * @return A version string.
     */
    String resolveVersion(T context);
  }

  /**
   * Returns a component which uses known library information to create an instance of LibraryInfo.
   */
  public static Component<?> createLibraryComponent(String name, String version) {
    // The version is known up front, so the LibraryInfo instance is built now rather than by a
    // factory.
    return Component.of(LibraryInfo.create(name, version), LibraryInfo.class);
  }

  /**
   * Returns a component that requires a Context to be passed through which is then resolved by a
   * VersionResolver into a LibraryInfo with the given library name.
   */
  public static Component<?> createContextComponent(
      String name, VersionResolver<Context> versionProvider) {
    // The version is resolved lazily, when the container builds LibraryInfo. The declared Context
    // dependency must be present for the factory to get one.
    return Component.builder(LibraryInfo.class)
        .add(Dependency.required(Context.class))
        .factory(c -> LibraryComponents.resolveLibraryVersion(name, versionProvider, c))
        .build();
  }

  /**
   * Fetches the Context from the container and hands it to the resolver. The resolver's result
   * becomes the version.
   */
  private static LibraryInfo resolveLibraryVersion(
      String libraryName, VersionResolver versionProvider, ComponentContainer c) {
    return LibraryInfo.create(libraryName, versionProvider.resolveVersion(c.get(Context.class)));
  }
}
