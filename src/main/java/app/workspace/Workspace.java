/*
 * Plain row of the workspace table; selection holds the selected expression's index.
 */
package app.workspace;

public class Workspace {

    public long id;

    public String name;

    public String settings;

    public float offsetY;

    public int position;

    public int selection;

    public long modified;

}
