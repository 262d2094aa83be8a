package app.ui;

import androidx.lifecycle.r_2;

/**
 * Implementations are attached to views by ViewTagsKt.setStoreOwner.
 */
public interface StoreOwner extends r_2 {

  Store getStore();
}
