package app.ads;

import android.content.Context;
import android.view.View;

// Интерфейс для создания View
public interface AdViewFactory {
    /**
     * Creates the ad View from the supplied Context.
     */
    View createView(Context context);
}
