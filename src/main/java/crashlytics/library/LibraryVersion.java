/*
 * Immutable name-and-version value that rejects null for either field and compares equal to any
 * LibraryInfo holding the same two strings.
 */
package crashlytics.library;

import javax.annotation.Nonnull;

final class LibraryVersion extends LibraryInfo {

  private final String libraryName;
  private final String version;

  LibraryVersion(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    } else {
      this.libraryName = libraryName;
      if (version == null) {
        throw new NullPointerException("Null version");
      } else {
        this.version = version;
      }
    }
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof LibraryInfo) {
      LibraryInfo that = (LibraryInfo)o;
      // Compares through the LibraryInfo getters, so another LibraryInfo subclass with matching
      // strings also counts as equal.
      return this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion());
    } else {
      return false;
    }
  }

  public int hashCode() {
    // Mixes both string hashes with XOR and the multiplier 1000003, using only the fields equals
    // compares, so equal values hash alike.
    return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
  }

  @Nonnull
  public String getLibraryName() {
    return this.libraryName;
  }

  @Nonnull
  public String getVersion() {
    return this.version;
  }

  public String toString() {
    return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
  }
}
