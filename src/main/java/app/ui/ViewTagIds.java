package app.ui;

public final class ViewTagIds {

  // Resource id used as the view tag key for the store owner.
  public static final int viewTagId;

  static {
      // View.setTag(int, Object) rejects keys that are not app resource ids.
      viewTagId = 2131296807;
  }
}
