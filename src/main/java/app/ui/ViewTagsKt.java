/*
 * Attaches a StoreOwner to a View as a keyed tag, replacing any earlier one.
 */
package app.ui;

import android.view.View;

public final class ViewTagsKt {

  public static final void setStoreOwner(View $this$storeOwner, StoreOwner storeOwner) {
    $this$storeOwner.setTag(ViewTagIds.viewTagId, storeOwner);
  }
}
