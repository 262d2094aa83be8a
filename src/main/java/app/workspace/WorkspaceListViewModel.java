/*
 * Keeps one LiveData of all workspace rows, taken from the database's workspace DAO when the view
 * model is created; it re-runs its query when the workspace table changes while observed.
 */
package app.workspace;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import us.evveno.android.db.CalcDatabase;

public class WorkspaceListViewModel extends AndroidViewModel {

    private final LiveData<List<Workspace>> workspaces;

    public WorkspaceListViewModel(Application application) {
        super(application);
        CalcDatabase database = CalcDatabase.getInstance(application);
        workspaces = database.workspaceDao().getAll();
    }

    public LiveData<List<Workspace>> getWorkspaces() {
        return workspaces;
    }
}
