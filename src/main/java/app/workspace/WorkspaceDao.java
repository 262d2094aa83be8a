/*
 * Contract for workspace rows, carried out with SQL by WorkspaceDaoImpl.
 */
package app.workspace;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface WorkspaceDao {

    void insert(Workspace workspace);

    void update(Workspace workspace);

    LiveData<Workspace> getById(long id);

    LiveData<List<Workspace>> getAll();

}
