/*
 * Creates ExpressionListViewModel for ViewModelProvider, passing the context and workspace id
 * given to the factory; the requested class is ignored and the result is cast to T without a
 * check.
 */
package app.workspace;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ExpressionListViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;
    private final long workspaceId;

    public ExpressionListViewModelFactory(Context context, long workspaceId) {
        this.context = context;
        this.workspaceId = workspaceId;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        //noinspection unchecked
        return (T) new ExpressionListViewModel(context, workspaceId);
    }

}
