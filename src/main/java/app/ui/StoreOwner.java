/*
 * A LifecycleOwner that also exposes a ViewModelStore through getStore.
 */
package app.ui;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

public interface StoreOwner extends LifecycleOwner {

  ViewModelStore getStore();
}
